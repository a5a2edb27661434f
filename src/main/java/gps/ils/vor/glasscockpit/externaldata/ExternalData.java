/*
 * Links the app to its optional external sensors: one Bluetooth source and one Wi-Fi source, each
 * chosen by an int code that is read from shared preferences into static fields. start() builds
 * the decoder object for the selected Wi-Fi source, opens a Bluetooth socket for a device-backed
 * source and schedules a TickTask every 500 ms, and stop() releases all of them. Bluetooth lines
 * arrive through processLine and Wi-Fi NMEA datagrams through NmeaUdpListener, and both refresh
 * lastDataTime. Readers such as hasValue and getValue ask the Wi-Fi source first and the Bluetooth
 * source second. A failed Bluetooth connection starts a blackout with a one-shot timer whose task
 * ends in restoreNormalMode and a new attempt.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.location.BluetoothGpsReader;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

/**
 * External data sources: the Bluetooth devices (NMEA GPS, Skylab Flybox engine data, NMEA
 * altimeter) and the Wi-Fi sources (Aeolus Sense, Stratux GDL90, NMEA over UDP). Positions and
 * air data go to the {@link DataChangedListener}; the other values are read with
 * {@link #getValue(int)}. Data types: see {@link #hasValue(int)}.
 */
public final class ExternalData {

    /** Serial port profile of the Bluetooth devices */
    public static final UUID DEFAULT_SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int NO_TYPE = 0;

    /**
     * Only BLUETOOTH_SKYLAB_FLYBOX and BLUETOOTH_NMEA_ALTIMETER make this class open an RFCOMM
     * socket. BLUETOOTH_NMEA only affects hasValue and getPositionSource.
     */
    public static final int BLUETOOTH_OFF = 0;
    public static final int BLUETOOTH_NMEA = 1;
    public static final int BLUETOOTH_SKYLAB_FLYBOX = 2;
    public static final int BLUETOOTH_NMEA_ALTIMETER = 3;

    /**
     * Wi-Fi codes begin at 101, so getPositionSource can return a Wi-Fi code, BLUETOOTH_NMEA (1)
     * or 0 in one int without overlap.
     */
    public static final int WIFI_OFF = 0;
    public static final int WIFI_AEOLUS_SENSE = 101;
    public static final int WIFI_STRATUX = 102;
    public static final int WIFI_NMEA = 103;

    /** Data type of the traffic targets */
    public static final int TRAFFIC = 200;

    /**
     * The two name keys hold the bonded device name that connectBluetooth compares with
     * BluetoothDevice.getName.
     */
    public static final String BLUETOOTH_SOURCE_KEY = "externalBluetoothSource";
    public static final String WIFI_SOURCE_KEY = "externalWiFiSource";
    public static final String SKYLAB_FLYBOX_NAME_KEY = "BluetoothDeviceNameSkylabFlybox";
    public static final String NMEA_ALTIMETER_NAME_KEY = "BluetoothDeviceNameNMEA_Altimeter";

    /**
     * Used as both the first delay and the period of the TickTask scheduled in start.
     */
    private static final long TIMER_RATE_MILLIS = 500;
    /** After a failed Bluetooth connection the next try waits this long */
    private static final long BLACKOUT_MILLIS = 5000;
    /** Traffic and data older than this are not recent */
    private static final long MAX_DATA_AGE_MILLIS = 5000;

    /**
     * These are static, so all instances share them. The constructor and start() reload them, and
     * saveSource changes what a running instance sees.
     */
    private static int bluetoothSource = BLUETOOTH_OFF;
    private static int wifiSource = WIFI_OFF;
    private static String bluetoothDeviceName = "";
    /**
     * This flag is read and written only through isDataIncoming and setDataIncoming. Because it is
     * volatile, a write from one thread is visible to others.
     */
    private static volatile boolean dataIncoming = false;

    private final Activity activity;
    private final DataChangedListener listener;

    /**
     * Set in connectBluetooth and nulled by closeBluetooth. It is package-private rather than
     * private, so other classes of this package can reach it.
     */
    BluetoothSocket bluetoothSocket = null;
    /**
     * Non-null from a successful socket creation until onConnectFailed or clearReaderThread. While
     * it is set, connectBluetooth returns early, so a second reader is never started.
     */
    private BluetoothReaderThread readerThread = null;
    /**
     * True from onConnectFailed until restoreNormalMode, and connectBluetooth refuses to run while
     * it is set.
     */
    private boolean blackOut = false;
    /**
     * Non-null only between start() and stop(). restoreNormalMode relies on this to avoid
     * reconnecting after stop.
     */
    private Timer tickTimer = null;
    private Timer timeoutTimer = null;

    /**
     * Created once per instance and kept across stop and start. Only onConnectionLost resets them.
     */
    private final EngineDataParser engineData;
    private final LK8ExDataParser altimeterData;
    /**
     * Only start() creates these and only stop() nulls them. Every reader checks for null, because
     * they stay null while their source is off or stopped.
     */
    private AeolusSenseData aeolusSenseData = null;
    private Gdl90Decoder gdl90Decoder = null;
    private WifiNmeaUdp wifiNmea = null;

    /** Last RMC position of the Wi-Fi NMEA stream and the altitude of its last GGA */
    private double nmeaAltitude = -1000000;
    /**
     * Wall-clock millis of the last Bluetooth line or well-formed NMEA sentence. isExDataAvailable
     * compares it with MAX_DATA_AGE_MILLIS.
     */
    private volatile long lastDataTime = 0;
    private int calibrationStatus = -1;

    public ExternalData(Activity activity, DataChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
        engineData = new EngineDataParser(listener);
        altimeterData = new LK8ExDataParser(listener);
        // Loading the sources here lets hasValue and getValue answer by source type even before
        // start().
        loadSources(PreferenceManager.getDefaultSharedPreferences(activity));
    }

    //====================================================================================
    // Settings
    //====================================================================================

    private static void loadSources(SharedPreferences prefs) {
        // Missing keys give BLUETOOTH_OFF and WIFI_OFF, both 0.
        bluetoothSource = prefs.getInt(BLUETOOTH_SOURCE_KEY, BLUETOOTH_OFF);
        wifiSource = prefs.getInt(WIFI_SOURCE_KEY, WIFI_OFF);
        // Only the two device-backed sources have a stored device name. Any other source leaves
        // the name empty, which makes connectBluetooth return at once.
        switch (bluetoothSource) {
            case BLUETOOTH_NMEA_ALTIMETER:
                bluetoothDeviceName = prefs.getString(NMEA_ALTIMETER_NAME_KEY, "");
                break;
            case BLUETOOTH_SKYLAB_FLYBOX:
                bluetoothDeviceName = prefs.getString(SKYLAB_FLYBOX_NAME_KEY, "");
                break;
            default:
                bluetoothDeviceName = "";
        }
    }

    /** Stores the Bluetooth source */
    public static void saveSource(SharedPreferences prefs, int source) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(BLUETOOTH_SOURCE_KEY, source);
        // commit() writes synchronously. bluetoothDeviceName is not reloaded here, so a new
        // device-backed source keeps the old name until the next loadSources.
        editor.commit();
        bluetoothSource = source;
    }

    /** The active Wi-Fi source, 0 when none */
    public static int getSourceType() {
        return wifiSource;
    }

    public void loadPreferences(SharedPreferences prefs) {
        GarminRadioController.loadPreferences(prefs);
        // Refreshes the settings of the chosen Wi-Fi source without restarting it. The
        // WIFI_STRATUX and WIFI_NMEA loaders are static, so they run even when start() has created
        // no decoder.
        switch (wifiSource) {
            case WIFI_AEOLUS_SENSE:
                if (aeolusSenseData != null) aeolusSenseData.loadPreferences(prefs);
                break;
            case WIFI_STRATUX:
                Gdl90Decoder.loadPreferences(prefs);
                break;
            case WIFI_NMEA:
                WifiNmeaUdp.loadPreferences(prefs);
                break;
        }
    }

    //====================================================================================
    // Start and stop
    //====================================================================================

    /** Starts the selected sources and the tick timer */
    public void start() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Because the sources are reloaded here, a source changed in the settings takes effect at
        // the next start().
        loadSources(prefs);
        GarminRadioController.loadPreferences(prefs);
        switch (wifiSource) {
            case WIFI_AEOLUS_SENSE:
                UdpThread.loadPreferences(prefs);
                aeolusSenseData = new AeolusSenseData(listener);
                aeolusSenseData.loadPreferences(prefs);
                aeolusSenseData.start();
                break;
            case WIFI_STRATUX:
                Gdl90Decoder.loadPreferences(prefs);
                gdl90Decoder = new Gdl90Decoder(listener, activity);
                gdl90Decoder.startReceiving();
                break;
            case WIFI_NMEA:
                WifiNmeaUdp.loadPreferences(prefs);
                wifiNmea = new WifiNmeaUdp(activity, new NmeaUdpListener(this));
                wifiNmea.onCreate();
                break;
        }
        // BLUETOOTH_NMEA does not connect here. Only these two sources go through
        // connectBluetooth.
        if (bluetoothSource == BLUETOOTH_SKYLAB_FLYBOX || bluetoothSource == BLUETOOTH_NMEA_ALTIMETER)
            connectBluetooth();
        // The null check keeps a repeated start() from scheduling a second tick timer.
        if (tickTimer == null) {
            tickTimer = new Timer();
            tickTimer.schedule(new TickTask(this), TIMER_RATE_MILLIS, TIMER_RATE_MILLIS);
        }
    }

    /** Stops all sources and timers */
    public void stop() {
        if (tickTimer != null) tickTimer.cancel();
        // Nulling tickTimer makes restoreNormalMode skip reconnecting, even if a blackout timeout
        // still fires during shutdown.
        tickTimer = null;
        cancelTimeout();
        if (aeolusSenseData != null) aeolusSenseData.stop();
        aeolusSenseData = null;
        if (gdl90Decoder != null) gdl90Decoder.stop();
        gdl90Decoder = null;
        if (wifiNmea != null) wifiNmea.onDestroy();
        wifiNmea = null;
        // readerThread is not cleared here. Only clearReaderThread and onConnectFailed null it.
        closeBluetooth();
    }

    //====================================================================================
    // Timer
    //====================================================================================

    /** Periodic tick: time-outs, old traffic and the Wi-Fi network check */
    public void sendTick() {
        if (aeolusSenseData != null) aeolusSenseData.checkTimeouts();
        if (gdl90Decoder != null) {
            gdl90Decoder.removeStaleTraffic();
            // startReceiving is called again on every tick, not only once in start().
            gdl90Decoder.startReceiving();
        }
        if (wifiNmea != null) wifiNmea.onNetworkChanged();
    }

    /** Ends the blackout after a failed connection (from the {@link TimeoutTask}) */
    public static void blackOutToNormalMode(ExternalData data) {
        // The timer is dropped first, so if the reconnect fails at once, cancelTimeout in
        // onConnectFailed has nothing to cancel and a fresh 5 s timer starts.
        data.timeoutTimer = null;
        data.restoreNormalMode();
    }

    private void cancelTimeout() {
        if (timeoutTimer != null) timeoutTimer.cancel();
        timeoutTimer = null;
    }

    //====================================================================================
    // Bluetooth devices
    //====================================================================================

    public static Context getContext(ExternalData data) {
        return data.activity;
    }

    public static boolean isDataIncoming() {
        return dataIncoming;
    }

    public static void setDataIncoming(boolean incoming) {
        dataIncoming = incoming;
    }

    public static void clearReaderThread(ExternalData data) {
        data.readerThread = null;
    }

    /** Connects the Bluetooth device of the settings and starts reading it */
    private void connectBluetooth() {
        // These guards return without a blackout, so a missing permission, a missing adapter or
        // Bluetooth switched off set no retry timer.
        if (blackOut || readerThread != null || bluetoothDeviceName.isEmpty())
            return;
        if (!EditPreferences.hasBluetoothPermissions(activity))
            return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled())
            return;
        try {
            BluetoothDevice device = null;
            // Matching is by exact display name among bonded devices only. The first match in the
            // set returned by getBondedDevices wins.
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            for (BluetoothDevice d : devices) {
                if (bluetoothDeviceName.equals(d.getName())) {
                    device = d;
                    break;
                }
            }
            if (device == null) {
                // A device that is not found counts as a failure, so the 5 s blackout and retry
                // apply.
                onConnectFailed();
                return;
            }
            if (adapter.isDiscovering()) adapter.cancelDiscovery();
            // The socket is only created in this method, not connected. The reader thread started
            // below receives this instance.
            bluetoothSocket = device.createRfcommSocketToServiceRecord(DEFAULT_SPP_UUID);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the lookup or socket creation leads to the same blackout as a
            // missing device.
            onConnectFailed();
            return;
        }
        readerThread = new BluetoothReaderThread(this);
        readerThread.start();
    }

    private void closeBluetooth() {
        if (bluetoothSocket != null) {
            try {
                // Close errors are ignored and the field is nulled either way, so isConnected
                // reports false for Bluetooth afterwards.
                bluetoothSocket.close();
            } catch (Exception ignored) {
            }
        }
        bluetoothSocket = null;
    }

    /** The connection could not be made: wait, then try again */
    public void onConnectFailed() {
        // readerThread is nulled so that the guard in connectBluetooth lets the retry through.
        // Calling cancelTimeout first keeps two blackout timers from being pending at once.
        readerThread = null;
        blackOut = true;
        cancelTimeout();
        timeoutTimer = new Timer();
        // One-shot timer: the task runs once, BLACKOUT_MILLIS (5000 ms) later.
        timeoutTimer.schedule(new TimeoutTask(this), BLACKOUT_MILLIS);
    }

    /** The connection broke: the values of the device are no longer valid */
    public void onConnectionLost() {
        // Engine values are reset whatever the source, while altimeter values are reset only when
        // the altimeter source is active.
        engineData.reset();
        if (bluetoothSource == BLUETOOTH_NMEA_ALTIMETER)
            altimeterData.reset();
    }

    /** Back to normal mode: connects again when a device is selected */
    public void restoreNormalMode() {
        blackOut = false;
        // Reconnects only while started (tickTimer set) and a device-backed source is chosen.
        // Otherwise leaving the blackout is all that happens.
        if (tickTimer != null && (bluetoothSource == BLUETOOTH_SKYLAB_FLYBOX || bluetoothSource == BLUETOOTH_NMEA_ALTIMETER))
            connectBluetooth();
    }

    /** One line read from the Bluetooth device */
    public static void processLine(ExternalData data, String line) {
        if (line == null)
            return;
        // Any non-null line refreshes lastDataTime, even one that is not parsed below.
        data.lastDataTime = System.currentTimeMillis();
        switch (bluetoothSource) {
            case BLUETOOTH_SKYLAB_FLYBOX:
                // Parameters of the style Dx=value, where x is the field.
                String[] res = line.trim().split("[= ]");
                // Example: "D12=345" splits into "D12" and "345", so field 12 gets "345". "D=5"
                // fails the length check, and "DA=5" throws in parseInt and is only logged.
                if (res.length >= 2 && res[0].length() >= 2 && res[0].charAt(0) == 'D') {
                    try {
                        data.engineData.updateField(Integer.parseInt(res[0].substring(1)), res[1]);
                    } catch (NumberFormatException e) {
                        Log.d("AAA", "Skylab Flybox: " + line);
                    }
                }
                break;
            case BLUETOOTH_NMEA_ALTIMETER:
                // Trimmed lines go to altimeterData whole. For other sources the line only
                // refreshes the timestamp.
                data.altimeterData.parseSentence(line.trim());
                break;
        }
    }

    //====================================================================================
    // Wi-Fi NMEA
    //====================================================================================

    /**
     * One datagram of the Wi-Fi NMEA stream: each RMC sentence gives a position, with the altitude
     * of the last GGA sentence.
     */
    public static void processNmeaPacket(ExternalData data, DatagramPacket packet) {
        // Only the received bytes between offset and length are decoded, not the whole buffer.
        String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.US_ASCII);
        // A datagram may carry several sentences, handled in order, so a GGA earlier in the same
        // datagram already sets the altitude for a following RMC.
        for (String sentence : text.split("[\r\n]+")) {
            String[] elem = sentence.trim().split("[,*]");
            // Splitting on ',' and '*' puts the checksum in its own element. A tag such as
            // "$GPRMC" must be six characters, and substring(3) then gives "RMC" for any talker
            // prefix.
            if (elem.length < 10 || elem[0].length() != 6 || !elem[0].startsWith("$"))
                continue;
            String type = elem[0].substring(3);
            data.lastDataTime = System.currentTimeMillis();
            if (type.equalsIgnoreCase("GGA")) {
                try {
                    // elem[9] is the GGA altitude. A blank or bad value resets it to -1000000, so
                    // an earlier altitude is not reused.
                    data.nmeaAltitude = Double.parseDouble(elem[9]);
                } catch (NumberFormatException e) {
                    data.nmeaAltitude = -1000000;
                }
            } else if (type.equalsIgnoreCase("GSA")) {
                ExternalDataSink.sendGsaData(elem);
            } else if (type.equalsIgnoreCase("RMC") && elem[2].equalsIgnoreCase("A")) {
                float lat = BluetoothGpsReader.parseNmeaCoordinate(elem[3], elem[4]);
                float lon = BluetoothGpsReader.parseNmeaCoordinate(elem[5], elem[6]);
                // A coordinate equal to the -1000000 sentinel drops the whole sentence.
                if (lat == -1000000 || lon == -1000000)
                    continue;
                Location loc = new Location("WifiNmea");
                loc.setLatitude(lat);
                loc.setLongitude(lon);
                // elem[9] is the RMC date and elem[1] the time. A result of 0 falls back to the
                // device clock.
                long time = BluetoothGpsReader.parseNmeaTime(elem[9], elem[1]);
                loc.setTime(time != 0 ? time : System.currentTimeMillis());
                // Example: 10 kn × 1.852 = 18.52 km/h, and 18.52 / 3.6 = 5.14 m/s. A blank speed
                // or course only leaves that field unset.
                try {
                    // Knots to m/s
                    loc.setSpeed(Float.parseFloat(elem[7]) * 1.852f / 3.6f);
                } catch (NumberFormatException ignored) {
                }
                try {
                    loc.setBearing(Float.parseFloat(elem[8]));
                } catch (NumberFormatException ignored) {
                }
                if (data.nmeaAltitude != -1000000)
                    loc.setAltitude(data.nmeaAltitude);
                // Each valid RMC reaches the listener directly, on the thread that called this
                // method.
                data.listener.onLocationChanged(loc);
            }
        }
    }

    //====================================================================================
    // Values
    //====================================================================================

    /**
     * Whether the active external sources give a value of this type: 1-6 EGT, 20-25 CHT,
     * 40 static pressure, 41 pitot pressure, 42 IAS, 43 vertical speed, 50 oil pressure, 70 fuel,
     * 80 ambient temperature, 90 voltage, 100-102 engine, 120 GPS, 121 attitude, 122 compass,
     * 123 slip, 124 rate of turn, 125 G-meter, 126 pitch, 127 roll, 200 traffic.
     */
    public boolean hasValue(int type) {
        // The Wi-Fi switch only ever returns true. A false result falls through to the Bluetooth
        // switch, so either source can supply a type.
        switch (wifiSource) {
            case WIFI_AEOLUS_SENSE:
                if (AeolusSenseData.isSensorEnabled(type)) return true;
                break;
            case WIFI_STRATUX:
                if (Gdl90Decoder.isDataTypeEnabled(type)) return true;
                // Pitch and roll count as present whenever the attitude type 121 is enabled.
                if ((type == 126 || type == 127) && Gdl90Decoder.isDataTypeEnabled(121)) return true;
                break;
            case WIFI_NMEA:
                if (type == 120) return true;
                break;
        }
        switch (bluetoothSource) {
            case BLUETOOTH_NMEA:
                return type == 120;
            case BLUETOOTH_SKYLAB_FLYBOX:
                // Types 40 and 80 depend on an EngineDataParser setting, while the rest of this
                // list is fixed.
                if (type == 40 || type == 80) return EngineDataParser.isSourceUsed(type);
                return type == 1 || type == 2 || type == 20 || type == 21 || type == 50 || type == 70
                        || type == 90 || type == 100 || type == 101 || type == 102 || type == 120 || type == 121;
            case BLUETOOTH_NMEA_ALTIMETER:
                return LK8ExDataParser.isUsed(type);
        }
        return false;
    }

    /** The value of this type, -1000000 when there is none */
    public float getValue(int type) {
        // aeolusSenseData answers only types its settings enable. Slip, pitch and roll have their
        // own getters, and every other type goes to its getValue.
        if (wifiSource == WIFI_AEOLUS_SENSE && aeolusSenseData != null && AeolusSenseData.isSensorEnabled(type)) {
            switch (type) {
                case 123: return aeolusSenseData.getSlip();
                case 126: return aeolusSenseData.getPitch();
                case 127: return aeolusSenseData.getRoll();
                default: return aeolusSenseData.getValue(type);
            }
        }
        if (wifiSource == WIFI_STRATUX && gdl90Decoder != null) {
            // The GDL90 decoder supplies only these four types. Any other type falls through to
            // the Bluetooth source rather than to the sentinel.
            switch (type) {
                case 123: return gdl90Decoder.getSlip();
                case 125: return gdl90Decoder.getLoad();
                case 126: return gdl90Decoder.getPitch();
                case 127: return gdl90Decoder.getRoll();
            }
        }
        switch (bluetoothSource) {
            case BLUETOOTH_SKYLAB_FLYBOX:
                // Types 101 and 102 are read with getTime instead of getValue.
                if (type == 101 || type == 102) return engineData.getTime(type);
                return engineData.getValue(type);
            case BLUETOOTH_NMEA_ALTIMETER:
                return altimeterData.getValue(type);
        }
        return -1000000f;
    }

    /** Number of samples to average the static pressure, -1 without an external one */
    public int getAltitudeSource() {
        return wifiSource == WIFI_AEOLUS_SENSE ? AeolusSenseData.getStaticPressureId() : -1;
    }

    /** Number of samples to average the IAS, -1 without an external one */
    public int getPressureSource() {
        return wifiSource == WIFI_AEOLUS_SENSE ? AeolusSenseData.getPitotPressureId() : -1;
    }

    /**
     * The source of the position: 0 built in GPS, 1 Bluetooth GPS, or the Wi-Fi source that gives
     * the position.
     */
    public int getPositionSource() {
        // A Wi-Fi position source wins over a Bluetooth GPS. WIFI_NMEA claims the position even
        // before any data has arrived.
        switch (wifiSource) {
            case WIFI_AEOLUS_SENSE:
                if (AeolusSenseData.isSensorEnabled(120)) return wifiSource;
                break;
            case WIFI_STRATUX:
                if (Gdl90Decoder.isGpsEnabled()) return wifiSource;
                break;
            case WIFI_NMEA:
                return wifiSource;
        }
        if (bluetoothSource == BLUETOOTH_NMEA)
            return BLUETOOTH_NMEA;
        return 0;
    }

    /** The object of the Wi-Fi position source that can be stopped */
    public static Gdl90Decoder getGdl90Decoder(ExternalData data) {
        return data.gdl90Decoder;
    }

    public static AeolusSenseData getAeolusSenseData(ExternalData data) {
        return data.aeolusSenseData;
    }

    /** Levels the attitude of the external source with the current values */
    public OperationResult createOrientationResult(Context context) {
        OperationResult result;
        if (wifiSource == WIFI_AEOLUS_SENSE && aeolusSenseData != null)
            result = aeolusSenseData.calibrate(context);
        else if (wifiSource == WIFI_STRATUX && gdl90Decoder != null)
            result = gdl90Decoder.calibrateStratux();
        else
            result = new OperationResult("No external attitude source", OperationResult.EXTERNAL_DEVICE_NOT_CONNECTED);
        // The code is stored for every result, failures included.
        calibrationStatus = result.getCode();
        return result;
    }

    /**
     * Code of the last calibration: 0 OK, 6 device not connected, 7 no valid GPS position
     * (OperationResult codes), -1 before any
     */
    public int getCalibrationStatus() {
        return calibrationStatus;
    }

    //====================================================================================
    // Connection state and traffic
    //====================================================================================

    /** True while data of an external source comes in */
    public boolean isExDataAvailable() {
        // && binds tighter than ||, so this reads: (connected and data within 5000 ms) or GDL90
        // UDP connected. The GDL90 branch needs no recent data.
        return isConnected() && System.currentTimeMillis() - lastDataTime <= MAX_DATA_AGE_MILLIS
                || gdl90Decoder != null && gdl90Decoder.isUdpConnected();
    }

    /** True while an external source is connected */
    public boolean isConnected() {
        // Bluetooth counts only when a reader exists and the socket itself reports that it is
        // connected.
        if (readerThread != null && bluetoothSocket != null && bluetoothSocket.isConnected()) return true;
        if (gdl90Decoder != null && gdl90Decoder.isUdpConnected()) return true;
        if (wifiNmea != null && wifiNmea.isConnectionAlive()) return true;
        return false;
    }

    /** Counter of the traffic reports received, to tell new data */
    public int getReceiveCounter() {
        return gdl90Decoder == null ? 0 : gdl90Decoder.getTrafficReceivedNum();
    }

    public int getCount() {
        return getReceiveCounter();
    }

    /** True when data of this type (200 = traffic) is received */
    public boolean hasTrafficData(int type) {
        // All four must hold: type 200, a running decoder, traffic enabled in its settings and a
        // UDP connection.
        return type == TRAFFIC && gdl90Decoder != null && Gdl90Decoder.isDataTypeEnabled(TRAFFIC) && gdl90Decoder.isUdpConnected();
    }

    public boolean isReceiving(int type) {
        return hasTrafficData(type);
    }

    /** True when data of this type came in lately */
    public boolean isRecent(int type) {
        // This check uses SystemClock.elapsedRealtime, not the wall clock that lastDataTime uses.
        return hasTrafficData(type) && android.os.SystemClock.elapsedRealtime() - gdl90Decoder.getLastParsedTime() <= MAX_DATA_AGE_MILLIS;
    }

    /** The traffic targets (the live list: synchronize on it), or null */
    @SuppressWarnings("unchecked")
    public ArrayList<TrafficTarget> getTrafficTargets() {
        // This is an unchecked cast of the decoder's list. It also returns null whenever the GDL90
        // source has not been started.
        return gdl90Decoder == null ? null : (ArrayList<TrafficTarget>) gdl90Decoder.getTrafficList();
    }

    public ArrayList<TrafficTarget> getObjects() {
        return getTrafficTargets();
    }

    /**
     * Listener of the Wi-Fi NMEA stream
     */
    private static final class NmeaUdpListener implements WifiNmeaUdp.OnDataReceivedListener {
        /**
         * Routes WifiNmeaUdp callbacks back to this instance: a disconnect calls
         * listener.onFixLost, and each datagram goes to processNmeaPacket.
         */
        final ExternalData owner;

        NmeaUdpListener(ExternalData owner) {
            this.owner = owner;
        }

        @Override
        public void disconnect() {
            // Nothing in the owner is reset here, and lastDataTime keeps its value.
            owner.listener.onFixLost();
        }

        @Override
        public void dataReceived(DatagramPacket packet) {
            processNmeaPacket(owner, packet);
        }
    }
}
