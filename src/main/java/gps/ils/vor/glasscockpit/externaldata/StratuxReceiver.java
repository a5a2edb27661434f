package gps.ils.vor.glasscockpit.externaldata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.tools.GeoidCalc;
import gps.ils.vor.glasscockpit.tools.HttpUtils;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.TimeDependentValue;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives GDL90 frames over UDP, splits each datagram into single messages and keeps ownship
 * position, traffic list, attitude, slip and G load. The traffic list is guarded by its own
 * monitor because the UDP thread writes it while the caller reads it.
 */
public class StratuxReceiver {
    public static final byte GDL90_FLAGBYTE = 0x7e;   // Start and end of a GDL90 Message
    public static final byte GDL90_ESCAPEBYTE = 0x7d; // Escapes the next byte, so a 0x7d or 0x7e in the middle of the message can be transmitted
    public static final String PROVIDER = "GDL90";  // we may receive the location fror GPS provider
    /** Setting of the device address for its web commands (calibration) */
    public static final String ADDRESS_KEY = "stratuxAddress";
    public static final String DEFAULT_ADDRESS = "192.168.10.1";

    private ExternalDataEngine.OnDataChangedListener listener = null;
    private Activity ownerActivity = null;

    private StratuxUDP udp = null;
    private int trafficReceivedNum = 0;
    private int messageCounter = 0;

    private ArrayList<Gdl90Traffic> trafficList = new ArrayList<>();                 // List of actual traffic information

    // Attitude and G meter values
    private TimeDependentValue pitch = new TimeDependentValue(500);  // positive = nose up
    private TimeDependentValue roll = new TimeDependentValue(500); // positive = bank right
    private TimeDependentValue slip = new TimeDependentValue(500); // positive = bank right
    /**
     * -1e6 marks "no value" throughout this class, for doubles and floats alike.
     */
    private double baroAltFeet = -1e6;

    private boolean isGpsPosValid = false;
    private TimeDependentValue load = new TimeDependentValue(500);

    // Parameters
    private static boolean useGPS = false;
    private static boolean useTraffic = true;
    private static boolean useAttitude = true;
    private static boolean useSlip = true;
    private static boolean useGMeter = true;
    private static boolean displayAirbornOnly = true; // display only airborn messages
    private static double upperLimit = 1e6; // show traffic below this altitude
    private static double bandWidth = 1e6;

    // Own aircraft data
    private static String activePlaneRegistration = "#####";
    private static int activePlaneXpdrAddress = -1;


    public StratuxReceiver(ExternalDataEngine.OnDataChangedListener listener, Activity ownerActivity) {
        this.listener = listener;
        this.ownerActivity = ownerActivity;
        udp = new StratuxUDP(ownerActivity, new StratuxUDP.OnDataReceivedListener() {
            @Override
            public void dataReceived(DatagramPacket packet) {
                messageCounter++;
                parsePacket(packet);
            }

            @Override
            public void disconnect() {
                listener.disableGPS();
            }
        });
        loadActiveAircraft(ownerActivity);
    }

    // To be called from activity's onCreate()
    public void onCreate() {
        udp.onCreate();
    }

    // To be called from activity's onDestroy()
    public void onDestroy() {
        udp.onDestroy();
    }

    public void onNetworkChanged() {
        udp.onNetworkChanged();
    }

    /**
     * Value ids without a matching flag return false, so callers treat them as unavailable.
     */
    public boolean has(int valueId) {
        switch (valueId) {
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

    public int getTrafficReceivedNum() {
        return trafficReceivedNum;
    }

    public ArrayList<Gdl90Traffic> getTraffic() {
        // Returns null rather than an empty list when traffic is disabled; callers must check for
        // null.
        if (!useTraffic) return null;
        return trafficList;
    }

    public boolean isConnectionAlive() {
        return udp.isConnectionAlive();
    }

    /**
     * To be called by external loop
     */
    public void checkValuesTimeout() {
        checkAge();
    }

    /**
     * To be called when parameters were changed
     *
     * @param preferences shared preferences
     */
    public static void loadPreferences(SharedPreferences preferences) {
        displayAirbornOnly = preferences.getBoolean("stratuxShowOnlyAirborn", true);
        String upperLimitStr = preferences.getString("stratuxUpperLimit", "");
        try {
            upperLimit = Double.parseDouble(upperLimitStr);
        } catch (NumberFormatException nfe) {
            upperLimit = 1e6;
        }
        // An empty or unparsable preference gives 1e6 ft, which in effect means no upper limit;
        // negative input is clamped to 0.
        if (upperLimit < 0) upperLimit = 0;

        useTraffic = preferences.getBoolean("stratuxTraffic", true);
        useAttitude = preferences.getBoolean("stratuxAttitude", true);
        useSlip = preferences.getBoolean("stratuxSlip", true);
        useGMeter = preferences.getBoolean("stratuxGForce", true);
        useGPS = preferences.getBoolean("GDL90.GPS", false);

        StratuxUDP.loadPreferences(preferences);
    }

    /**
     * To be called when active aircraft was changed
     *
     * @param context context
     */
    public static void loadActiveAircraft(Context context) {
        loadActiveAircraft(AircraftItem.getActiveAircraft(context));
    }

    /**
     * To be called when active aircraft was changed
     *
     * @param activeAircraft item represents active aircraft, it can be null
     */
    public static void loadActiveAircraft(AircraftItem activeAircraft) {
        // "#####" with address -1 means no own aircraft; address -1 never matches, since the
        // traffic filter also requires an address above 0.
        if (activeAircraft == null) {
            activePlaneRegistration = "#####";
            activePlaneXpdrAddress = -1;
        } else {
            activePlaneRegistration = activeAircraft.registration;
            activePlaneXpdrAddress = activeAircraft.transpoderAddress;
        }
    }

    /**
     * Returns the index of the first flag byte in [start, end), or -1. Any exception, such as an
     * index out of range, is also turned into -1.
     */
    private int findNextFlagByte(byte[] msg, int start, int end) {
        try {
            for (int i = start; i < end; i++) {
                if (msg[i] == GDL90_FLAGBYTE) return i;
            }
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Wraps a message so that it begins and ends with a flag byte. A message that already has both
     * is returned as the same array. Example: [0x14, ..., x] becomes [0x7e, 0x14, ..., x, 0x7e],
     * two bytes longer. The input must not be empty, because data[0] is read without a length
     * check.
     */
    public static byte[] getCorrectGDL90Message(byte[] data) {
        int startByteExists = data[0] == GDL90_FLAGBYTE ? 1 : 0;
        int endByteExists = data[data.length - 1] == GDL90_FLAGBYTE ? 1 : 0;

        if (startByteExists != 0 && endByteExists != 0) {
            return data; // this should be correct already
        }

        int STARTSTOP_BYTE_LENGTH = 1;
        int countNewFlagBytes = 0;

        int newMessageSize = data.length;
        if (startByteExists == 0) {
            countNewFlagBytes += STARTSTOP_BYTE_LENGTH;
        }
        if (endByteExists == 0) {
            countNewFlagBytes += STARTSTOP_BYTE_LENGTH;
        }
        newMessageSize += countNewFlagBytes;

        byte[] newData = new byte[newMessageSize];
        // 1 when a leading flag must be inserted, 0 otherwise; the copy starts at this index.
        int currentZeroIndex = startByteExists ^ 1;
        if (startByteExists == 0) {
            newData[0] = GDL90_FLAGBYTE;
        }
        for (int i = 0; i < data.length; i++) {
            newData[currentZeroIndex] = data[i];
            currentZeroIndex++;
        }
        if (endByteExists == 0) {
            newData[currentZeroIndex] = GDL90_FLAGBYTE;
        }
        return newData;
    }

    private void parsePacket(DatagramPacket p) {

        byte[] data = p.getData();
        if (data == null) return;

        // Splitting on the double flag byte (end of one frame plus start of the next) strips those
        // flags, so the fragments are repaired below. Only the first p.getLength() bytes are
        // valid; the rest of the buffer is stale.
        List<byte[]> singleMessages = Tools.splitByteArray(data, new byte[]{GDL90_FLAGBYTE, GDL90_FLAGBYTE}, p.getLength());

        for (byte[] msg : singleMessages) {
            msg = unescapeGDL90Message(getCorrectGDL90Message(msg));
            parseSingleMessage(msg);
        }

    }

    // Restores escaped bytes (escape byte followed by the original value XOR 0x20)
    private static byte[] unescapeGDL90Message(byte[] msg) {
        byte[] out = new byte[msg.length];
        int n = 0;
        for (int i = 0; i < msg.length; i++) {
            if (msg[i] == GDL90_ESCAPEBYTE && i + 1 < msg.length)
                out[n++] = (byte) (msg[++i] ^ 0x20);
            else
                out[n++] = msg[i];
        }
        return Arrays.copyOf(out, n);
    }

    private void parseSingleMessage(byte[] msg) {

        if (msg == null) return;

        // Needs the flag, the id and at least two more bytes; the message id is read from index 1,
        // right after the flag.
        if (msg.length < 4) {
            Log.d("AAA", "parsePacket() not valid message");
            return;
        }

        switch (msg[1]) {
            case 0x00:
                parseHeartbeat(msg, msg.length);
                break;
            case 0x0a:
                parseOwnship(msg, msg.length);
                break;
            case 0x0b:
                parseOwnshipGeoAlt(msg, msg.length);
                break;
            case 0x14:
                parseTraffic(msg, msg.length);
                break;
            case 0x4c:
                parseAHRS(msg, msg.length);
                break;
        }

    }

    private void parseHeartbeat(byte[] msg, int len) {
        if (len < 11) return;
        // Bit 7 of status byte 1 is the GPS position-valid flag. Pitch and roll are hidden while
        // it is clear.
        isGpsPosValid = (msg[2] & 0x80) != 0;

        if (this.isGpsPosValid) {
            gpsValidPosNumInRow++;
        } else {
            // The listener is told to disable GPS only after more than two valid heartbeats in a
            // row, so a single invalid one at startup does not trigger it.
            if (gpsValidPosNumInRow > 2) {
                listener.disableGPS();
            }
            gpsValidPosNumInRow = 0;
        }
    }

    private Location gpsLocation = null;

    private void parseOwnshipGeoAlt(byte[] msg, int len) {

        int alt = StratuxReceiver.getIntegerFrom2BytesSigned(msg, 2);
        // These two values mean the geometric altitude is invalid or unavailable, so any pending
        // fix is dropped.
        if (alt == 0x7fff || alt == 0x7ffe) {
            // invalid value
            if (gpsLocation != null){
                gpsLocation = null;
            }
            return;
        }

        // The altitude is in 5 ft steps; for example, 300 gives 1500. The conversion call then
        // turns this into metres.
        float altM = alt * 5;//gps ONLY val * 5

        if (gpsLocation == null) {
            gpsLocation = new Location(PROVIDER);
        }
        gpsLocation.setAltitude(NavigationEngine.convertAltitude(altM, 0, 1));
    }

    private void onGpsChanged() {
        // A fix is sent only once both the geometric altitude and the ownship speed are set. Which
        // message arrives first does not matter. After sending, it is cleared so the next pair
        // builds a new one.
        if (gpsLocation == null) return;
        if (gpsLocation.hasAltitude() && gpsLocation.hasSpeed()){
            float alt_m_gps_ell = (float) gpsLocation.getAltitude();
            // GDL90 geometric altitude is ellipsoidal, so the geoid correction is added before the
            // value is passed on.
            float correction = GeoidCalc.GetCorrection((float) gpsLocation.getLatitude(), (float) gpsLocation.getLongitude(), ownerActivity);
            gpsLocation.setAltitude( alt_m_gps_ell + correction);
            listener.gpsChanged(gpsLocation);
            gpsLocation = null;
        }
    }

    private void parseOwnship(byte[] msg, int len) {

        int idx = findNextFlagByte(msg, 1, len);
        // A complete report has its closing flag at index 31, which is the leading flag, 28
        // payload bytes and 2 CRC bytes. Any other position rejects the message.
        if (idx != 31) return;  // invalid status

        Gdl90Traffic traffic = new Gdl90Traffic();

        // Receiver current position (Ownship has the same format as Traffic Reports)
        getTrack(msg, traffic);
        idx = 6;
        traffic.latitude = getCoordinates(msg, idx);
        idx = 9;
        traffic.longitude = getCoordinates(msg, idx);
        traffic.speedKt = getSpeed(msg);
        traffic.timeStampMilis = System.currentTimeMillis();

        // Exactly 0/0 is treated as "no fix".
        if (traffic.latitude == 0 && traffic.longitude == 0) {
            // GPS has no fix -> invalid location
            if (gpsLocation != null) {
                gpsLocation = null;
            }
            return;
        }

        if (gpsLocation == null) {
            gpsLocation = new Location(PROVIDER);
        }
        gpsLocation.setLatitude(traffic.latitude);
        gpsLocation.setLongitude(traffic.longitude);
        // Knots are turned into m/s by way of km/h. For example, 100 kt gives about 51.4 m/s. An
        // invalid speed of -1e6 passes through unchanged.
        gpsLocation.setSpeed((float) (1.8516600131988525 * traffic.speedKt / 3.6));
        gpsLocation.setBearing((float) traffic.getTrk_true());
        // A large accuracy tells consumers that this position is not precise.
        gpsLocation.setAccuracy(100000);
        gpsLocation.setTime(traffic.timeStampMilis);

        Log.d("AAA", "lat = " + gpsLocation.getLatitude() + ", lon = " + gpsLocation.getLongitude() + " " + isGpsPosValid);

        onGpsChanged();
    }

    private void parseTraffic(byte[] msg, int len) {

        if (!useTraffic) return;

        int idx = findNextFlagByte(msg, 1, len);
        if (idx != 31) return;  // invalid status

        Gdl90Traffic traffic = new Gdl90Traffic();

        getTrack(msg, traffic);
        traffic.altitudeFeet = getAltitude_feet(msg);
        traffic.airborne = getAirborne(msg);
        traffic.callSign = getCallSign(msg);
        traffic.latitude = getCoordinates(msg, 6);
        traffic.longitude = getCoordinates(msg, 9);
        traffic.speedKt = getSpeed(msg);//unknown 4095 (0xfff)

        traffic.trafficAlert = getAlert(msg);
        traffic.addressType = getAddressType(msg);
        traffic.address = getIntegerFrom3Bytes(msg, 3);
        traffic.timeStampMilis = System.currentTimeMillis();

        // The placeholder is set before the own-aircraft check, so an empty callsign can never
        // match the registration.
        if (traffic.callSign.isEmpty()) traffic.callSign = "UN-KNOWN";

        // The filters are applied in order: airborne, then altitude limit, then own aircraft by
        // address, then own aircraft by callsign. A rejected report does not refresh an older
        // entry, so that entry ages out.
        if (displayAirbornOnly && !traffic.airborne) return;
        if (traffic.altitudeFeet > upperLimit) return;

        if (traffic.address > 0 && traffic.address == activePlaneXpdrAddress) {
            return; // do not show test traffic set up for debugging on own aircraft
        }

        if (!traffic.callSign.isEmpty() && !activePlaneRegistration.isEmpty() &&
                traffic.callSign.equalsIgnoreCase(activePlaneRegistration)) {
            return; // do not show test traffic set up for debugging on own aircraft
        }

        addItemToList(traffic); // New traffic received
        trafficReceivedNum++;

    }

    private void parseAHRS(byte[] got, int len) {
        double tempDouble;

        // Total length must be at least 28 bytes
        if (len < 28) return;

        if (useAttitude) {
            // The roll sign is flipped to match this class's convention, positive meaning bank
            // right. Values outside ±180 degrees, including the -1e6 invalid marker, are stored as
            // -1e6.
            tempDouble = -getDoubleFromTwoBytes(got, 5, 10.0); // Mirror X axis (angle measured on X axis)
            double newPitch = getDoubleFromTwoBytes(got, 7, 10.0);
            if (tempDouble > 180 || newPitch > 180 || tempDouble < -180 || newPitch < -180) {
                // invalid value
                roll.setFloat(-1e6f);
                pitch.setFloat(-1e6f);
            } else {
                roll.setFloat((float) tempDouble);
                pitch.setFloat((float) newPitch);
            }
        }
        if (useSlip) {
            tempDouble = -getDoubleFromTwoBytes(got, 11, 10.0); // Mirror axis
            if (tempDouble > 180 || tempDouble < -180) {
                // invalid value
                slip.setFloat(-1e6f);
            } else {
                slip.setFloat((float) tempDouble);
            }
        }
        if (useGMeter) {
            tempDouble = getDoubleFromTwoBytes(got, 15, 10.0);
            // The load factor is in tenths of a g, so ±12 g is the accepted range. Only valid
            // values update the static min and max, which are shared by all instances.
            if (tempDouble > 12 || tempDouble < -12) {
                //invalid value
                tempDouble = -1e6;
            }
            load.setFloat((float) tempDouble);
            if (tempDouble != -1e6) {
                if (tempDouble > maxG) maxG = (float) tempDouble;
                if (tempDouble < minG) minG = (float) tempDouble;
            }
        }
        // Also update barometric altitude from the AHRS message
        baroAltFeet = getDoubleFromTwoBytes(got, 19, 1.0) - 5000.5;
    }

    /**
     * Converts a integer/signed integer X as reported in the GDL90 ICD:
     * "16 bit signed integer X, expressed as 10 times the value in units" to a double
     *
     * @param value     Binary int/signed int decoded according to GDL90 ICD
     * @param firstByte The first byte (high byte) which contains the signed integer
     * @param toUnit    Number by which the output value is divided (e.g. 10.0 or 16.0)
     * @return Converted double value
     */
    private static double getDoubleFromTwoBytes(byte[] value, int firstByte, double toUnit) {
        int tempInt = (value[firstByte] & 0xff) << 8 | (value[firstByte + 1] & 0xff);
        short signedInt = (short) tempInt;

        // 0x7FFF means "invalid value" so return invalid data
        if (signedInt == 0x7FFF) return -1e6;
        else return signedInt / toUnit;
    }

    /**
     * Only for ownship and traffic message
     */
    private static void getTrack(byte[] array, Gdl90Traffic traffic) {
        //  true track angle(ownship only),magnetic heading(ownship only) or true heading
        // Get bits and convert to boolean
        boolean headingValid = (array[13] & 0b10) != 0;
        boolean trueTrack = (array[13] & 0b01) != 0;
        traffic.trackTrue = -1e6;
        traffic.headingTrue = -1e6;
        traffic.headingMag = -1e6;

        // One byte spans 360 degrees, giving about 1.41 degrees per step; for example, 64 gives
        // 90.0.
        double trk_hdg = unsignedByteToInt(array[18]) * 360.0 / 256.0;
        trk_hdg = NavigationEngine.ConsolidateBearing(trk_hdg);
        // Bits 0-1 of byte 13 select the meaning: 01 means true track, 10 means magnetic heading
        // and 11 means true heading. With 00, all three stay at -1e6.
        if (headingValid == false && trueTrack == true) {
            traffic.trackTrue = trk_hdg;
        }
        if (headingValid == true && trueTrack == false) {
            traffic.headingMag = trk_hdg;
        } else if (headingValid == true && trueTrack == true) {
            traffic.headingTrue = trk_hdg;
        }
    }

    private static String getCallSign(byte[] array) {
        try {
            //sometimes it is not correct and 0x00 is used as a separator; so correct it and use as a space
            for (int i = 0; i < 8; i++) {
                // This rewrites the caller's array in place.
                if (array[i + 20] == (byte) 0) array[i + 20] = (byte) ' ';
            }
            return new String(array, 20, 8, "ASCII").trim();
        } catch (UnsupportedEncodingException e) {
            return "ZZZZ";
        }
    }

    private static boolean getAirborne(byte[] array) {
        return ((int) array[13] & 0x08) != 0;
    }

    /**
     * Only for ownship and traffic message
     */
    private static double getAltitude_feet(byte[] array) {

        // 12-bit value: byte 12 and the upper 4 bits of byte 13
        byte firstByte = array[12], secondByte = array[13];
        // Shift the bytes together
        int tempInt = get12bitValue8_4(firstByte, secondByte);

        if (tempInt == 0xFFF) {
            // invalid altitude value
            return -1e6;
        } else {
            // 25 ft steps with a -1000 ft offset; for example, 0x028 (40) gives 0 ft, and 0xFFF
            // means invalid.
            return ((double) tempInt * 25.0) - 1000; // in feet
        }
    }

    private static double getSpeed(byte[] array) {
        double velFnl;
        int tempInt;

        //Horizontal velocity in knots
        tempInt = get12bitValue8_4(array[15], array[16]);
        // The speed is the upper 12 bits of bytes 15-16; 0xFFF means unknown.
        if (tempInt == 0xFFF) {
            // invalid speed value
            return -1e6;
        } else {
            velFnl = tempInt;
        }
        return velFnl;
    }

    public static int getIntegerFrom3Bytes(byte[] data, int offset) {
        return (unsignedByteToInt(data[offset + 0]) * 65536) + (unsignedByteToInt(data[offset + 1]) * 256) + unsignedByteToInt(data[offset + 2]);
    }

    public static int getIntegerFrom2BytesSigned(byte[] data, int offset) {
        int tempInt = (data[offset] << 8 | (data[offset + 1] & 0xff));
        return (short) tempInt;
    }

    public static int getIntegerFrom2Bytes(byte[] data, int offset) {
        return (unsignedByteToInt(data[offset + 0]) * 256) + unsignedByteToInt(data[offset + 1]);
    }

    public static double getCoordinates(byte[] msg, int offset) {
        double result = getIntegerFrom3Bytes(msg, offset);
        // A 24-bit signed fraction of a full circle; for example, 0x400000 gives about 90.0 and
        // 0xC00000 gives about -90.0.
        result = result * 360.0 / 0xFFFFFF;
        if (result > 180) {
            result -= 360;
        }

        return result;
    }

    public static int getAlert(byte[] array) {
        // Keeps the alert nibble in the high bits; it is not shifted down.
        return (array[2]) & 0xf0;
    }

    public static int getAddressType(byte[] array) {
        return (array[2]) & 0x0f;
    }

    /**
     * Traffic is identified by address type plus address. The callsign is not used.
     */
    private int findItemInList(Gdl90Traffic newTraffic) {
        int size = trafficList.size();
        for (int i = 0; i < size; i++) {
            Gdl90Traffic traffic = trafficList.get(i);

            if (traffic.addressType != newTraffic.addressType) continue;
            if (traffic.address != newTraffic.address) continue;
            return i;
        }
        return -1;
    }

    private void addItemToList(Gdl90Traffic newTraffic) {
        synchronized (trafficList) {
            int idx = findItemInList(newTraffic);
            // Remove-then-append moves a refreshed target to the end of the list, so the newest
            // reports are last.
            if (idx >= 0) {
                trafficList.remove(idx);
            }
            trafficList.add(newTraffic);
        }
    }

    private void checkAge() {
        synchronized (trafficList) {
            long now = System.currentTimeMillis();
            // The loop walks backwards so that removing an entry does not skip the next one.
            for (int i = trafficList.size() - 1; i >= 0; i--) {
                Gdl90Traffic traffic = trafficList.get(i);
                long ageMilis = now - traffic.timeStampMilis;
                if (ageMilis > MAX_AGE) {
                    trafficList.remove(i);
                }
            }
        }
    }

    private static final long MAX_AGE = 60000L; // in miliseconds -> 60 sec

    private void logTrafficList() {
        long now = System.currentTimeMillis();
        synchronized (trafficList) {
            int size = trafficList.size();
            for (int i = 0; i < size; i++) {
                Gdl90Traffic traffic = trafficList.get(i);
                long ageMilis = now - traffic.timeStampMilis;
                if (ageMilis > MAX_AGE) {
                }
            }
        }
    }

    private static final long MAX_ATTITUDE_AGE = 500L; // in miliseconds -> 500 msec
    private static final long MAX_GPS_FIX_AGE = 60000L;               // in miliseconds -> 60 sec
    private int gpsValidPosNumInRow = 0;

    public float getPitch() {
        // Attitude is only reported while the heartbeat says the GPS position is valid.
        if (!isGpsPosValid) return -1e6f;
        return pitch.getFloat();
    }

    public float getRoll() {
        if (!isGpsPosValid) return -1e6f;
        return roll.getFloat();
    }

    public float getSlip() {
        return slip.getFloat();
    }

    public boolean isGpsPosValid() {
        return isGpsPosValid;
    }

    public float getG() {
        return load.getFloat();
    }

    private static float maxG = 1.f;
    private static float minG = 1.f;

    public float getMaxG() {
        return maxG;
    }

    public float getMinG() {
        return minG;
    }

    public float getMaxPossibleG() {
        return 2.0f;
    }

    public void resetMinMaxG() {
        minG = maxG = 1.0f;
    }

    public Result calibrate(Context context) {
        if (udp.isConnectionAlive() == false) {
            return new Result(6, "Error calibrating Stratux: device not connected");
        }
        if (isGpsPosValid() == false) {
            return new Result(7, "Error calibrating Stratux: not valid GPS pos");
        }
        // The HTTP calls run on their own thread so the caller is not blocked. Calibrate is sent
        // before cage, but their replies are ignored, so an OK result only means the requests were
        // started.
        final String address = PreferenceManager.getDefaultSharedPreferences(context).getString(ADDRESS_KEY, DEFAULT_ADDRESS).trim();
        new Thread() {
            @Override
            public void run() {
                String url = "http://" + address + "/calibrateAHRS";
                HttpUtils.httpPost(url, "", false, null, false);

                url = "http://" + address + "/cageAHRS";
                HttpUtils.httpPost(url, "", false, null, false);
            }
        }.start();
        return new Result(0, "Calibrating Stratux OK");
    }

    private String dataToDecString(byte[] data, int from, int to) {
        if (to > data.length - 1) to = data.length - 1;
        StringBuffer sb = new StringBuffer();
        for (int i = from; i <= to; i++) {
            sb.append(i + "  " + data[i] + ", " + String.format("%02x", data[i]) + "\n");
        }
        return sb.toString();
    }

    public static int get12bitValue8_4(byte a, byte b) {
        // The 8 bits of a form the high part and the upper nibble of b forms the low part; for
        // example, a=0x12, b=0x34 gives 0x123.
        return (((a) & 0xff) << 4) | ((b) & 0xff) >> 4;
    }

    public static int unsignedByteToInt(byte b) {
        return (int) b & 0xFF;
    }
}
