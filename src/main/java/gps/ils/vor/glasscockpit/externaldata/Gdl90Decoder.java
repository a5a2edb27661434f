/*
 * Decodes GDL90 frames that arrive over UDP into attitude, slip, load factor, barometric altitude,
 * an ownship GPS fix and a list of nearby traffic, and reports fixes and fix loss to a
 * DataChangedListener. The constructor creates the ExportTask receiver, and each datagram goes to
 * the static parsePacket, which splits it into frames, restores the flag bytes, removes byte
 * stuffing and dispatches on the message ID byte. Preference switches and the G extremes are
 * static and shared by every instance, while attitude values, GPS state and the traffic list
 * belong to one decoder. The traffic list is guarded by synchronizing on the list object itself,
 * and a GPS fix is only completed when an altitude message arrives before the position message.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import aircraft.Aircraft;

import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.ExpiringValue;
import gps.ils.vor.glasscockpit.tools.MagneticDeclination;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public final class Gdl90Decoder {
    /**
     * Provider name given to every Location built here from ownship altitude and position
     * messages.
     */
    public static final String PROVIDER = "GDL90";

    /**
     * Callbacks from the UDP listening thread; dataReceived runs on that thread once for each
     * datagram.
     */
    public interface Callback {
        void dataReceived(DatagramPacket packet);
        void disconnect();
    }

    /**
     * Traffic entries whose timestamp is more than 60 000 ms older than the current wall-clock
     * time are dropped by removeStaleTraffic.
     */
    private static final long MAX_AGE = 60000;
    /**
     * Pitch, roll, slip and load are all ExpiringValue objects constructed with this 500 ms age.
     */
    private static final long MAX_ATTITUDE_AGE = 500;
    private static final long MAX_GPS_FIX_AGE = MAX_AGE;
    /**
     * Each GDL90 frame starts and ends with 0x7e; inside a frame, 0x7d marks the next byte as
     * stuffed, and the real value is that byte XOR 0x20.
     */
    public static final byte GDL90_FLAG_BYTE = 0x7e;
    public static final byte GDL90_ESCAPE_BYTE = 0x7d;

    private final ExportTask udp;

    /**
     * Filled from message 76 as the raw value minus 5000.5; keeps -1_000_000 until the first such
     * message.
     */
    private double baroAltFeet = -1_000_000;
    private final ExpiringValue pitch = new ExpiringValue(MAX_ATTITUDE_AGE);
    private final ExpiringValue roll = new ExpiringValue(MAX_ATTITUDE_AGE);
    private final ExpiringValue slip = new ExpiringValue(MAX_ATTITUDE_AGE);

    /**
     * Start at 1.0 g and only widen as valid load readings arrive, until resetGForce puts both
     * back to 1.0; being static, they are shared across all decoders.
     */
    private static float maxG = 1.0f;
    private static float minG = 1.0f;

    /**
     * Set by loadPreferences; each switch decides whether its part of message 20 or 76, or the
     * forwarding of GPS fixes, is decoded at all.
     */
    private static boolean useTraffic = true;
    private static boolean useAttitude = true;
    private static boolean useSlip = true;
    private static boolean useGMeter = true;
    private static boolean useGPS = false;

    /**
     * Traffic whose altitude in feet is above this value is not added to the list; 1 000 000 is
     * used when the preference is empty or not a number.
     */
    private static double upperLimit = 1_000_000.;
    private static double bandWidth = upperLimit;
    private static boolean displayAirbornOnly = true;

    /**
     * Copied from the position-valid bit of the last heartbeat of at least 11 bytes; gates
     * getPitch, getRoll and calibrateStratux.
     */
    private boolean isGpsPosValid = false;
    /**
     * Number of consecutive heartbeats with a valid position, reset to 0 by the first invalid one.
     */
    private int gpsValidPosNumInRow = 0;
    /**
     * Partly built fix: message 11 supplies altitude and message 10 supplies position and speed;
     * set back to null after it is handed to the listener or when either message reports invalid
     * data.
     */
    private Location gpsLocation = null;

    private final ExpiringValue load = new ExpiringValue(MAX_ATTITUDE_AGE);
    private long lastParsedTime = 0;

    private final DataChangedListener listener;
    private final Activity activity;

    private int num = 0;
    /**
     * Read and written only through getMessageCounter and setMessageCounter; parsePacket never
     * changes it.
     */
    private int messageCounter = 0;

    // Active plane registration - from Aircraft class
    private static String activePlaneRegistration = "#####";
    /**
     * -1 can never equal a decoded address, because readUnsigned24 always yields 0 to 16 777 215.
     */
    private static int activePlaneXpdrAddress = -1;

    // Attributes regarding traffic
    private int trafficReceivedNum = 0;
    /**
     * Holds at most one entry per addressType and address pair; an update removes the old entry
     * and appends the new one, so the most recently heard target is last.
     */
    private ArrayList<TrafficTarget> trafficList = new ArrayList<>();

    public Gdl90Decoder(DataChangedListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        // The receiver gets a ListenerAdapter built from this decoder and the same listener, so
        // incoming data can be routed back into parsePacket.
        udp = new ExportTask(activity, new ListenerAdapter(this, listener));
        // Reads the active aircraft once here; later changes must be pushed through
        // setActivePlane.
        setActivePlane(Aircraft.getActiveAircraft(activity));
    }

    // Reset GForce
    public static void resetGForce() {
        maxG = 1.0f;
        minG = 1.0f;
    }

    // Set active plane
    public static void setActivePlane(Aircraft activeAircraft) {
        // With no aircraft, placeholders are stored so the own-ship filter in parsePacket cannot
        // match a real target's address or a typical callsign.
        if (activeAircraft == null) {
            activePlaneRegistration = "#####";
            activePlaneXpdrAddress = -1;
        }
        else {
            activePlaneRegistration = activeAircraft.callSign;
            activePlaneXpdrAddress = activeAircraft.transponderAddress;
        }
    }

    // Load preferences
    public static void loadPreferences(SharedPreferences sharedPreferences) {
        displayAirbornOnly = sharedPreferences.getBoolean("stratuxShowOnlyAirborn", true);
        String upper_limit_string = sharedPreferences.getString("stratuxUpperLimit", "");
        try {
            // An empty string, the default, throws NumberFormatException and falls back to 1 000
            // 000.
            upperLimit = Double.parseDouble(upper_limit_string);
        }
        catch (NumberFormatException e) {
            upperLimit = 1_000_000.;
        }
        // A negative limit is clamped to 0, which still lets through targets reported without
        // altitude, since their -1_000_000 sentinel is below 0.
        if (upperLimit < 0.0)
            upperLimit = 0.;
        useTraffic = sharedPreferences.getBoolean("stratuxTraffic", true);
        useAttitude = sharedPreferences.getBoolean("stratuxAttitude", true);
        useSlip = sharedPreferences.getBoolean("stratuxSlip", true);
        useGMeter = sharedPreferences.getBoolean("stratuxGForce", true);
        useGPS = sharedPreferences.getBoolean("GDL90.GPS", false);

        // Load preference settings in UDP listener class
        ExportTask.loadPreferences(sharedPreferences);
    }

    public static int getMessageCounter(Gdl90Decoder gdl90Decoder) {
        return gdl90Decoder.messageCounter;
    }

    public static void setMessageCounter(Gdl90Decoder gdl90Decoder, int i) {
        gdl90Decoder.messageCounter = i;
    }

    /**
     * Static, so it is called with the decoder to update; only the first data.getLength() bytes of
     * the packet buffer are considered.
     */
    public static void parsePacket(Gdl90Decoder gdl90Decoder, DatagramPacket data) {
        String TAG = "AAA";
        int currentMessageLength;
        byte[] packetData = data.getData();
        if (packetData != null) {
            // We may receive multiple Stratux messages in a single UDP packet
            byte flagBytes[] = {126, 126};
            // Splitting on two adjacent flag bytes separates frames where one frame's closing flag
            // meets the next frame's opening flag.
            LinkedList<byte[]> messages = AppUtils.splitBytes(data.getLength(), packetData, flagBytes);

            int size = messages.size();
            for (int j = 0; j < size; j++) {
                byte[] bytes = messages.get(j);
                // Splitting removes the flag bytes, so they are restored to keep the fixed offsets
                // below valid (payload starts at index 1); escaped bytes are restored too.
                byte[] message = unescape(addFlagBytes(bytes));
                currentMessageLength = message.length;

                // A frame needs at least the opening flag, the ID byte and some payload; shorter
                // ones are logged and skipped.
                if (currentMessageLength < 4) {
                    Log.d(TAG, "parsePacket() not valid message");
                } else {
                    byte messageID = message[1];

                    // Only IDs 0, 10, 11, 20 and 76 are handled; any other ID is ignored and does
                    // not update lastParsedTime.
                    switch (messageID) {
                        case 0: {
                            // Heartbeat message
                            if (currentMessageLength >= 11) {
                                // One bit or more of position has good value
                                gdl90Decoder.isGpsPosValid = (message[2] & 128) != 0;

                                // Example: heartbeats valid, valid, valid, invalid leave the
                                // counter at 3, so the invalid one calls onFixLost when useGPS is
                                // on; valid, invalid only reaches 1 and fires nothing.
                                if (gdl90Decoder.isGpsPosValid) {
                                    gdl90Decoder.gpsValidPosNumInRow++;
                                } else {
                                    if (gdl90Decoder.gpsValidPosNumInRow > 2 && useGPS) {
                                        DataChangedListener navEngineListener = gdl90Decoder.listener;
                                        navEngineListener.onFixLost();
                                    }
                                    gdl90Decoder.gpsValidPosNumInRow = 0;
                                }
                            }
                            gdl90Decoder.lastParsedTime = SystemClock.elapsedRealtime();
                            break;
                        }
                        case 10: {
                            // Position message
                            int idx_k;
                            try {
                                // The search starts at index 1 because index 0 holds the opening
                                // flag restored by addFlagBytes.
                                int i = 1;
                                while (true) {
                                    // Finds the closing flag; exactly index 31 means the frame has
                                    // the full length expected for this report, so shorter frames
                                    // are ignored.
                                    if (i < currentMessageLength) {
                                        if (message[i] == GDL90_FLAG_BYTE) {
                                            idx_k = i;
                                            break;
                                        }
                                        i++;
                                    } else {
                                        idx_k = -1;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                idx_k = -1;
                            }
                            // Confirm its position at index 31
                            if (idx_k == 31) {
                                // Fixed layout read below: latitude in bytes 6 to 8, longitude in
                                // 9 to 11, speed in the 12 bits across bytes 15 and 16, direction
                                // in byte 18 with its type bits in byte 13.
                                TrafficTarget newTarget = new TrafficTarget();
                                decodeTrackOrHeading(message, newTarget);
                                newTarget.latitude = decodeCoordinate(message, 6);
                                newTarget.longitude = decodeCoordinate(message, 9);
                                // Example: bytes 0x07 and 0x80 give 0x078, which is 120 kt; the
                                // all-ones value 4095 means unknown and becomes the -1_000_000
                                // sentinel.
                                int kt = (((message[15] & 0xff) << 4) | ((message[16] & 0xff) >> 4));
                                if (kt == 4095)
                                    kt = -1_000_000;
                                newTarget.speedKt = kt;
                                newTarget.timeStampMilis = System.currentTimeMillis();

                                double lat = newTarget.latitude;
                                double lon = newTarget.longitude;
                                if (lat == 0.0 && lon == 0.0) {    // Invalid position or no GPS fix
                                    // Discarding the object also discards any altitude from
                                    // message 11, so the next fix has to wait for another altitude
                                    // message.
                                    if (gdl90Decoder.gpsLocation != null)
                                        gdl90Decoder.gpsLocation = null;
                                } else {
                                    // Check if we have to initialize gpsLocation object
                                    if (gdl90Decoder.gpsLocation == null) {
                                        // A position that arrives before any altitude creates the
                                        // object without altitude, so the hasAltitude check below
                                        // holds the fix back.
                                        gdl90Decoder.gpsLocation = new Location(PROVIDER);
                                    }

                                    // We have a location fix
                                    gdl90Decoder.gpsLocation.setLatitude(newTarget.latitude);
                                    gdl90Decoder.gpsLocation.setLongitude(newTarget.longitude);
                                    // The unknown-speed sentinel clears the speed, so hasSpeed is
                                    // false and the fix is not reported; otherwise knots are
                                    // scaled by about 1.852 to km/h and divided by 3.6 to give the
                                    // metres per second that Location expects.
                                    if (newTarget.speedKt == -1_000_000)
                                        gdl90Decoder.gpsLocation.removeSpeed();
                                    else
                                        gdl90Decoder.gpsLocation.setSpeed((float) (newTarget.speedKt * 1.8516600131988525 / 3.6));
                                    // If no direction is known this stores the -1_000_000 sentinel
                                    // as the bearing.
                                    gdl90Decoder.gpsLocation.setBearing((float) newTarget.getBestHeading());
                                    gdl90Decoder.gpsLocation.setAccuracy(100000);
                                    gdl90Decoder.gpsLocation.setTime(newTarget.timeStampMilis);

                                    // Call listener if GPS option is on and location has altitude and speed
                                    if (useGPS) {
                                        // Altitude comes from message 11, which must precede this
                                        // position in the stream; hasSpeed is false when the
                                        // report marks speed as not available.
                                        if (gdl90Decoder.gpsLocation != null && gdl90Decoder.gpsLocation.hasAltitude() && gdl90Decoder.gpsLocation.hasSpeed()) {
                                            float alt = (float) gdl90Decoder.gpsLocation.getAltitude();
                                            // Altitude correction for the current position
                                            float mag_dec = MagneticDeclination.getMagneticVariation((float) gdl90Decoder.gpsLocation.getLatitude(), (float) gdl90Decoder.gpsLocation.getLongitude(), gdl90Decoder.activity);
                                            alt = alt + mag_dec;
                                            gdl90Decoder.gpsLocation.setAltitude(alt);

                                            // Call listener with gpsLocation
                                            gdl90Decoder.listener.onLocationChanged(gdl90Decoder.gpsLocation);

                                            // Set gpsLocation back to null to wait for next one
                                            gdl90Decoder.gpsLocation = null;
                                        }
                                    }
                                }
                            }

                            gdl90Decoder.lastParsedTime = SystemClock.elapsedRealtime();
                            break;
                        }
                        case 11: {
                            // Ownship altitude
                            int altitudeHigh = message[2] << 8;
                            int altitudeLow = message[3] & 255;
                            short altitudeCode = (short) (altitudeHigh | altitudeLow);
                            // Codes 32767 and 32766 are skipped, and in that case any partly built
                            // fix is dropped.
                            if (altitudeCode != 32767 && altitudeCode != 32766) {
                                float altitudeFeet = altitudeCode * 5;
                                if (gdl90Decoder.gpsLocation == null)
                                    gdl90Decoder.gpsLocation = new Location(PROVIDER);
                                gdl90Decoder.gpsLocation.setAltitude(UnitConverter.convertAltitude(altitudeFeet, 0, 1));
                            } else {
                                if (gdl90Decoder.gpsLocation != null)
                                    gdl90Decoder.gpsLocation = null;
                            }
                            gdl90Decoder.lastParsedTime = SystemClock.elapsedRealtime();
                            break;
                        }
                        case 20: {
                            // Traffic report
                            int idx_k;
                            // Unlike the position case, traffic uses message.length directly; both
                            // are equal here.
                            int messageLength = message.length;
                            if (useTraffic) {
                                try {
                                    int i = 1;
                                    while (true) {
                                        if (i < messageLength) {
                                            if (message[i] == GDL90_FLAG_BYTE) {
                                                idx_k = i;
                                                break;
                                            }
                                            i++;
                                        } else {
                                            idx_k = -1;
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    idx_k = -1;
                                }
                                // Confirm its position at index 31
                                if (idx_k == 31) {
                                    TrafficTarget newTarget = new TrafficTarget();
                                    decodeTrackOrHeading(message, newTarget);
                                    newTarget.source = 2;
                                    double altitudeFeet = -1_000_000;
                                    // Example: altitude bytes 0x1B and 0x8x give code 0x1B8, which
                                    // is 440, and 440 × 25 − 1000 = 10 000 ft; code 0 is −1000 ft
                                    // and 4095 means unknown.
                                    int altitudeHighByte = message[12];
                                    int altitudeMiscByte = message[13];
                                    int altitudeHigh = (altitudeHighByte & 255) << 4;
                                    int altitudeLow = (altitudeMiscByte & 255) >> 4;
                                    int altitudeCode = altitudeHigh | altitudeLow;
                                    if (altitudeCode != 4095) {
                                        altitudeFeet = (altitudeCode * 25.0d) - 1000;
                                    }
                                    newTarget.altitudeFeet = altitudeFeet;
                                    // Bit 3 of byte 13 is the airborne flag; bits 0 and 1 of the
                                    // same byte select the direction type in decodeTrackOrHeading.
                                    newTarget.airborne = (altitudeMiscByte & 8) != 0;
                                    String callSign = "";
                                    try {
                                        // Bytes 20 to 27 hold the callsign; zero bytes are turned
                                        // into spaces so trim removes them, and this changes the
                                        // local frame copy in place.
                                        for (int idx = 0; idx < 8; idx++) {
                                            if (message[20 + idx] == 0) {
                                                message[20 + idx] = 32;
                                            }
                                        }
                                        callSign = new String(message, 20, 8, "ASCII").trim();
                                    } catch (UnsupportedEncodingException e) {
                                        callSign = "ZZZZ";
                                    }
                                    newTarget.callSign = callSign;
                                    newTarget.latitude = decodeCoordinate(message, 6);
                                    newTarget.longitude = decodeCoordinate(message, 9);
                                    int kt = (((message[15] & 0xff) << 4) | ((message[16] & 0xff) >> 4));
                                    if (kt == 4095)
                                        kt = -1_000_000;
                                    newTarget.speedKt = kt;
                                    byte trafficAlertStatus = message[2];
                                    // The alert status is kept in its high-nibble position without
                                    // shifting; example: status byte 0x15 gives trafficAlert 0x10
                                    // and addressType 5.
                                    newTarget.trafficAlert = (trafficAlertStatus) & 0xf0;
                                    newTarget.addressType = (trafficAlertStatus) & 0x0f;
                                    newTarget.address = Gdl90Decoder.readUnsigned24(message, 3);
                                    newTarget.timeStampMilis = System.currentTimeMillis();
                                    newTarget.emitter = ((message[19]) & 0xff);
                                    if (newTarget.callSign.isEmpty())
                                        newTarget.callSign = "UN-KNOWN";

                                    // Airborne-only filtering applies when the preference is on; a
                                    // target with unknown altitude always passes the upper-limit
                                    // test because of its negative sentinel.
                                    if ((!displayAirbornOnly || newTarget.airborne) && newTarget.altitudeFeet <= upperLimit) {
                                        // Skips the own aircraft, matched either by a non-zero
                                        // transponder address equal to the active plane's or by a
                                        // case-insensitive callsign match with its registration.
                                        if (!((newTarget.address > 0 && newTarget.address == activePlaneXpdrAddress)
                                                || (!newTarget.callSign.isEmpty() && !activePlaneRegistration.isEmpty() && newTarget.callSign.equalsIgnoreCase(activePlaneRegistration)))) {
                                            synchronized (gdl90Decoder.trafficList) {
                                                // indexOfTraffic locks the same list again; this is
                                                // allowed because Java monitors are reentrant.
                                                int idx = gdl90Decoder.indexOfTraffic(newTarget);
                                                if (idx >= 0) {
                                                    gdl90Decoder.trafficList.remove(idx);
                                                }
                                                gdl90Decoder.trafficList.add(newTarget);
                                            }
                                            // Increase traffic received number
                                            gdl90Decoder.trafficReceivedNum++;

                                            // Walk through the traffic list
                                            gdl90Decoder.checkTraffic();
                                        }
                                    }
                                }
                            }
                            gdl90Decoder.lastParsedTime = SystemClock.elapsedRealtime();
                            break;
                        }
                        case 76: {
                            if (currentMessageLength >= 28) {
                                if (useAttitude) {
                                    // Example: bytes 0x01 and 0x2C give 300, which is 30.0
                                    // degrees, stored as −30.0 roll because of the negation.
                                    double roll = -readScaled(message, 5, 10.0d);
                                    double pitch = readScaled(message, 7, 10.0d);
                                    // An unavailable field (0x7FFF) reads as -1_000_000, which
                                    // becomes +1_000_000 after negation, so it always lands in
                                    // this out-of-range branch and is stored as the sentinel.
                                    if (roll > 180 || pitch > 180 || roll < -180 || pitch < -180) {
                                        gdl90Decoder.roll.setFloatValue(-1_000_000);
                                        gdl90Decoder.pitch.setFloatValue(-1_000_000);
                                    } else {
                                        gdl90Decoder.roll.setFloatValue((float) roll);
                                        gdl90Decoder.pitch.setFloatValue((float) pitch);
                                    }
                                }
                                if (useSlip) {
                                    double slip = -readScaled(message, 11, 10.0d);
                                    if (slip > 180 || slip < -180)
                                        gdl90Decoder.slip.setFloatValue(-1_000_000);
                                    else
                                        gdl90Decoder.slip.setFloatValue((float) slip);
                                }
                                if (useGMeter) {
                                    // Example: bytes 0x00 and 0x0A give 1.0 g; anything beyond ±12
                                    // g, including the unavailable code, is stored as the sentinel
                                    // and leaves maxG and minG untouched.
                                    double g24thSecond = readScaled(message, 15, 10.0d);
                                    if (g24thSecond > 12 || g24thSecond < -12)
                                        g24thSecond = -1_000_000;
                                    gdl90Decoder.load.setFloatValue((float) g24thSecond);
                                    if (g24thSecond != -1_000_000) {
                                        if (g24thSecond > maxG) maxG = (float) g24thSecond;
                                        if (g24thSecond < minG) minG = (float) g24thSecond;
                                    }
                                }
                                // Example: a raw value of 10 000 gives 4999.5 ft; the unavailable
                                // code gives -1_000_000 − 5000.5.
                                gdl90Decoder.baroAltFeet = readScaled(message, 19, 1.0d) - 5000.5d;
                            }
                            gdl90Decoder.lastParsedTime = SystemClock.elapsedRealtime();
                            break;
                        }
                    }
                }
            }
        }
    }

    // Remove GDL90 byte stuffing from a framed message
    private static byte[] unescape(byte[] message) {
        // The output can only shrink, so a buffer of the input length is enough; n counts the
        // bytes actually written.
        byte[] out = new byte[message.length];
        int n = 0;
        for (int i = 0; i < message.length; i++) {
            // Example: 0x7d 0x5e becomes 0x7e and 0x7d 0x5d becomes 0x7d; an escape byte at the
            // very end has no partner and is copied unchanged.
            if (message[i] == GDL90_ESCAPE_BYTE && i + 1 < message.length) {
                out[n++] = (byte) (message[++i] ^ 0x20);
            } else {
                out[n++] = message[i];
            }
        }
        return Arrays.copyOf(out, n);
    }

    // Whether GDL90 is used as GPS source
    public static boolean isGpsEnabled() {
        return useGPS;
    }

    // Decode coordinates
    public static double decodeCoordinate(byte[] msg, int offset) {
        // Example: 0x400000 (4 194 304) gives about 90.000005 degrees, and 0x800000 (8 388 608)
        // gives just over 180, which wraps to about −179.99998.
        double coord = readUnsigned24(msg, offset);
        coord = (coord) * 360 / 16777215;
        if (coord > 180)
            coord = coord - 360;
        return coord;
    }

    /**
     * Make sure there are GDL90 flag bytes at both ends of the message
     */
    public static byte[] addFlagBytes(byte[] message) {
        byte[] correctMessage;
        // The message must be non-empty, because index 0 is read unconditionally.
        boolean flagAtBeginning = message[0] == GDL90_FLAG_BYTE;
        boolean flagAtEnd = message[message.length - 1] == GDL90_FLAG_BYTE;
        if (flagAtBeginning && flagAtEnd)
            return message;
        // Example: a 3-byte message with neither flag gets one added at each end and becomes 5
        // bytes; with one flag present only the missing one is added.
        int preCorrections = flagAtBeginning ? 0 : 1;
        int correction = preCorrections + (flagAtEnd ? 0 : 1);
        correctMessage = new byte[message.length + correction];
        int i = 0;
        if (!flagAtBeginning)
            correctMessage[i++] = GDL90_FLAG_BYTE;
        for (int j = 0; j < message.length; j++) {
            correctMessage[i] = message[j];
            i++;
        }
        if (!flagAtEnd)
            correctMessage[i] = GDL90_FLAG_BYTE;
        return correctMessage;
    }

    // Read scaled value from message
    public static double readScaled(byte[] msg, int offset, double scale) {
        // Big-endian; example: 0xFF and 0xF6 give −10, which with scale 10 is −1.0.
        short value = (short) (((msg[offset] & 0xFF) << 8) | (msg[offset + 1] & 0xFF));    // Interpreted as short value, so negative values are possible
        // 0x7FFF is treated as unavailable and returned as -1_000_000, whatever the scale.
        return value == Short.MAX_VALUE ? -1_000_000 : (value / scale);
    }

    // Get max G
    public static float getMaxG() {
        return maxG;
    }

    // Get min G
    public static float getMinG() {
        return minG;
    }

    // Logic to decide which heading value to use:
    // - only bit 0 set: true track
    // - only bit 1 set: magnetic heading
    // - both bits set: true heading
    public static void decodeTrackOrHeading(byte[] msg, TrafficTarget target) {
        // If neither bit is set, all three direction fields keep the sentinel and getBestHeading
        // finds no direction.
        boolean useTrackTrue = (msg[13] & 0x01) != 0;
        boolean heading_true = (msg[13] & 0x02) != 0;
        // Reset all values
        target.trackTrue = -1_000_000;
        target.headingTrue = -1_000_000;
        target.headingMag = -1_000_000;
        // Measured in 256th tick at 360 deg
        double heading = UnitConverter.normalizeAngle360((msg[18] & 0xff) * 360.0 / 256.0);
        // True track
        if (!heading_true && useTrackTrue)
            target.trackTrue = heading;
        // Magnetic heading
        if (heading_true && !useTrackTrue)
            target.headingMag = heading;
        // True heading
        if (heading_true && useTrackTrue)
            target.headingTrue = heading;
    }

    // Whether the data type with the given id is taken from GDL90
    public static boolean isDataTypeEnabled(int dataType) {
        // Any id not listed returns false.
        switch (dataType) {
            case 120:
                return useGPS;
            case 121:
                return useAttitude;
            case 123:
                return useSlip;
            case 125:
                return useGMeter;
            case 200:
                return useTraffic;
            default:
                return false;
        }
    }

    public static int readUnsigned24(byte[] msg, int offset) {
        // Big-endian unsigned; example: bytes 0x01 0x02 0x03 give 66 051.
        int result = (msg[offset] & 0xff) * 256 * 256
                + (msg[offset + 1] & 0xff) * 256
                + (msg[offset + 2] & 0xff);
        return result;
    }

    // Start receiving UDP packets
    public void startReceiving() {
        udp.startReceiving();
    }

    // Reconnect UDP
    public void reconnect() {
        // The receiver is disconnected before connecting again.
        udp.disconnect();
        udp.connect();
    }

    // Stop receiving UDP packets
    public void stop() {
        udp.disconnect();
    }

    // Resume receiving UDP packets
    public void resumeReceiving() {
        // Same call as startReceiving, kept as a separate entry point for resuming.
        udp.startReceiving();
    }

    // Calibrate Stratux
    public OperationResult calibrateStratux() {
        // The checks run in order, so a disconnected device is reported even when the GPS position
        // is also invalid.
        if (!udp.isConnected()) {
            String message = "Error calibrating Stratux: device not connected";
            return new OperationResult(message, OperationResult.EXTERNAL_DEVICE_NOT_CONNECTED);
        } else if (!isGpsPosValid) {
            String message = "Error calibrating Stratux: not valid GPS pos";
            return new OperationResult(message, OperationResult.NOT_VALID_GPS_POS);
        }

        // Perform calibration of Stratux starting another thread
        (new CalibrationThread(this)).start();

        // Return a successful operation result message
        String message = "Calibrating Stratux OK";
        return new OperationResult(message, OperationResult.OK);
    }

    // Walk through the traffic targets; no alerts are evaluated
    public void checkTraffic() {
        System.currentTimeMillis();
        synchronized (trafficList) {

            int size = trafficList.size();
            for (int i = 0; i < size; i++) {
                // Get a traffic target
                TrafficTarget target = trafficList.get(i);
            }
        }
    }

    // Remove stale traffic
    public void removeStaleTraffic() {
        synchronized (trafficList) {
            long time = System.currentTimeMillis();
            // Walks backwards so that removing an entry does not shift the indices still to be
            // visited.
            for (int i = trafficList.size() - 1; i >= 0; i--) {
                if (time - trafficList.get(i).timeStampMilis > MAX_AGE) {
                    trafficList.remove(i);
                }
            }
        }
    }

    /**
     * Find the index of the traffic object with same transponder
     * type and address as target
     *
     * @param target - Traffic
     * @return index of that traffic or -1
     */
    public int indexOfTraffic(TrafficTarget target) {
        // Matching uses only addressType and address; callsign and position are ignored.
        synchronized (trafficList) {
            int size = trafficList.size();
            for (int i = 0; i < size; i++) {
                TrafficTarget t = trafficList.get(i);
                if (t.addressType == target.addressType &&
                        t.address == target.address)
                    return i;
            }
            return -1;
        }
    }

    /**
     * @return G-forces
     */
    public final float getLoad() {
        return load.getFloatValue();
    }

    /**
     * @return last data read time
     */
    public final long getLastParsedTime() {
        // Measured with SystemClock.elapsedRealtime, not wall-clock time, so compare it with that
        // clock; stays 0 until the first handled message.
        return lastParsedTime;
    }

    /**
     * @return pitch angle
     */
    public final float getPitch() {
        // Pitch and roll are withheld as -1_000_000 while the last heartbeat reports an invalid
        // position; slip and load below are not gated this way.
        return isGpsPosValid ? pitch.getFloatValue() : -1_000_000;
    }

    /**
     * @return roll angle
     */
    public final float getRoll() {
        return isGpsPosValid ? roll.getFloatValue() : -1_000_000;
    }

    /**
     * @return slip angle
     */
    public final float getSlip() {
        return slip.getFloatValue();
    }

    /**
     * @return list of traffic targets
     */
    public final ArrayList getTrafficList() {
        // Returns the same list object that parsePacket changes under its lock, not a copy, or
        // null when traffic is switched off.
        return useTraffic ? trafficList : null;
    }

    /**
     * @return traffic received number
     */
    public final int getTrafficReceivedNum() {
        return trafficReceivedNum;
    }

    /**
     * @return <tt>true</tt> if UDP transmission active
     */
    public final boolean isUdpConnected() {
        return udp.isConnected();
    }

    /**
     * @return <tt>true</tt> if position fix is valid
     */
    public final boolean isGpsPositionValid() {
        return isGpsPosValid;
    }

}
