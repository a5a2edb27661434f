/*
 * Routes external sensor data to the cockpit through one of two channels chosen in shared
 * preferences. One is a WiFi source handled by ExternalDataAeolus. The other is a Bluetooth serial
 * source whose text lines go to ExternalDataSkylabFlybox or ExternalDataNMEA_Altimeter. The
 * constructor reads the sources and builds the handlers, and onCreate and onDestroy start and stop
 * the connections and a 500 ms timeout-check timer. Bluetooth connects on a background thread, and
 * after a failure a retry timer calls initBluetoothConnection again. getFloatData and has ask the
 * WiFi source first and fall back to Bluetooth, returning sentinel values when neither supplies
 * the data.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Source selections, device name and both timers are static, so every engine instance shares them;
 * the socket, adapter, receiver and handlers belong to one instance.
 */
public class ExternalDataEngine
{

    /**
     * Compared against both source fields in isExternalDataInUse; it equals BLUETOOTH_OFF and
     * WIFI_OFF.
     */
    public static final int NO_EXTERNAL_DATA = 0;

    public static final int BLUETOOTH_NOT_PRESENT = 0;
    public static final int BLUETOOTH_PRESENT = 1;
    public static final int BLUETOOTH_ENABLED = 2;

    /**
     * Values stored under BLUETOOTH_SOURCE_KEY; the static loadPreferences uses each non-off value
     * to pick which device-name key to read.
     */
    public static final int BLUETOOTH_OFF = 0;
    public static final int BLUETOOTH_NMEA = 1;
    public static final int BLUETOOTH_SKYLAB_FLYBOX = 2;
    public static final int BLUETOOTH_NMEA_ALTIMETER = 3;

    public static final int WIFI_OFF = 0;
    /**
     * Values stored under WIFI_SOURCE_KEY; a WiFi Aeolus source takes precedence over Bluetooth in
     * getFloatData and has, and in getGPSSource only when it has GPS.
     */
    public static final int WIFI_AEOLUS_SENSE = 101;

    public static final String BLUETOOTH_SOURCE_KEY = "externalBluetoothSource";
    public static final String WIFI_SOURCE_KEY = "externalWiFiSource";
    public static final String EXTERNAL_GPS_NAME_KEY = "BluetoothDeviceName";
    public static final String SKYLAB_FLYBOX_NAME_KEY = "BluetoothDeviceNameSkylabFlybox";
    public static final String NMEA_ALTIMETER_NAME_KEY = "BluetoothDeviceNameNMEA_Altimeter";



    public static final float GPS_ACC_WHEN_FIX = 100000.0f;

    /**
     * Standard Bluetooth Serial Port Profile UUID, used to open an RFCOMM socket to the paired
     * device.
     */
    public static final UUID DEFAULT_SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Non-null only while a retry is scheduled, which lets initBluetoothTimer avoid stacking a
     * second timer.
     */
    private static Timer mBluetoothTimer = null;

    private static final int TIMER_RATE_MILIS = 500;


    private static int mBluetoothSource = 0;
    /**
     * Gates the connection-lost message. It is set false after the message is shown and before a
     * deliberate socket close, and back to true after each line read, so one loss yields one
     * message and shutdown yields none.
     */
    private static boolean mDisplayBuetoothReadError = true;
    private static String mBluetoothDeviceName = "";
    private static int mWiFiSource = 0;
    /**
     * Calls checkValuesTimeout every TIMER_RATE_MILIS; it is created only when an external source
     * is in use.
     */
    private static Timer mTimer = null;


    private Activity mOwnerActivity = null;
    /**
     * Set by onDestroy and checked so the timer and receiver callbacks stop starting new
     * connection attempts.
     */
    private boolean mIsActivityDestroyed = false;
    BluetoothSocket mBluetoothSocket = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Created only by initBluetooth, for the Flybox and NMEA altimeter sources when an adapter
     * exists; while it is null, registering and unregistering do nothing.
     */
    private BroadcastReceiver mBluetoothReceiver = null;

    private ExternalDataSkylabFlybox mSkylabFlybox = null;
    private ExternalDataAeolus mAeolusSense = null;
    private ExternalDataNMEA_Altimeter mNMEA_Altimeter = null;

    private OnDataChangedListener mDataChangedListener = null;
    /**
     * True from the start of a connection attempt until the reader thread ends or an init error is
     * handled; it keeps two attempts from sharing mBluetoothSocket.
     */
    private boolean mIsInInitBluetoothConnection = false;


    /**
     * Data type identifiers passed as dataInternType or dataType to getFloatData, getLongData, has
     * and the listener's value callbacks.
     */
    public static final int NO_TYPE                  = 0  ;
    public static final int EGT1                     = 1  ;
    public static final int EGT2                     = 2  ;
    public static final int EGT3                     = 3  ;
    public static final int EGT4                     = 4  ;
    public static final int EGT5                     = 5  ;
    public static final int EGT6                     = 6  ;

    public static final int CHT1                     = 20  ;
    public static final int CHT2                     = 21  ;
    public static final int CHT3                     = 22  ;
    public static final int CHT4                     = 23  ;
    public static final int CHT5                     = 24  ;
    public static final int CHT6                     = 25  ;

    public static final int WATER_TEMP               = 120  ;
    public static final int OIL_TEMP               = 121  ;
    public static final int GPS                    = 120  ;
    public static final int ATTITUDE               = 121  ;
    public static final int COMPASS                = 122  ;
    public static final int SLIP                = 123  ;
    public static final int RATE_OF_TURN               = 124  ;
    public static final int G_METER = 125;
    public static final int PITCH = 126;
    public static final int ROLL = 127;

    public static final int ENGINE_REVOLUTION      = 100  ;
    public static final int ENGINE_TIME_SINCE_START = 101;
    public static final int ENGINE_TOTAL_TIME  = 102  ;


    public static final int OIL_PRESSURE = 50;
    public static final int AIR_STATIC_PRESSURE = 40;
    public static final int AIR_PITOT_PRESSURE = 41;
    public static final int IAS = 42;
    public static final int BARO_VERTICAL_SPEED = 43;

    public static final int AMBIENT_TEMPERTATURE = 80;
    public static final int VOLTAGE = 90;

    public static final int FUEL_FLOWN = 70;

    /**
     * Callbacks can arrive on the Bluetooth reader thread or on a timer thread, not only on the UI
     * thread.
     */
    public interface OnDataChangedListener
    {
        public void longDataChanged(int internType, long value);
        public void floatDataChanged(int internType, float value);
        public void staticPressureChanged(float staticPressurePascals, float pressureCalibrate, long milisecondsTimestamp, float verticalSpeedMpS);
        public void gpsChanged(Location loc);
        public void disableStaticPressure();
        public void disableGPS();
    }

    /**
     * Order matters here. The static loadPreferences must set the sources before initBluetooth and
     * initWiFi switch on them, and loadPreferences(prefs) must run after the handlers exist
     * because it calls mAeolusSense. No connection is opened until onCreate.
     */
    public ExternalDataEngine(Activity ownerActivity, OnDataChangedListener listener)
    {
        mOwnerActivity = ownerActivity;
        mDataChangedListener = listener;
        loadPreferences(mOwnerActivity);
        initBluetooth();
        initWiFi();
        mSkylabFlybox = new ExternalDataSkylabFlybox(mDataChangedListener);
        mAeolusSense = new ExternalDataAeolus(mDataChangedListener);
        mNMEA_Altimeter = new ExternalDataNMEA_Altimeter(mDataChangedListener);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ownerActivity);
        loadPreferences(prefs);

    }

    /**
     * The WiFi Aeolus source answers first, then the Bluetooth handler; -1.0E6f means no value, so
     * with both sources off every type yields -1.0E6f.
     */
    public float getFloatData(int dataInternType)
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return mAeolusSense.getFloatData(dataInternType);
            default:
                switch (mBluetoothSource)
                {
                    case BLUETOOTH_SKYLAB_FLYBOX:
                        return mSkylabFlybox.getFloatData(dataInternType);
                    case BLUETOOTH_NMEA_ALTIMETER:
                        return mNMEA_Altimeter.getFloatData(dataInternType);
                    default:
                        return -1.0E6f;
                }
        }
    }

    /**
     * Consults only the Bluetooth source; Integer.MAX_VALUE means no value.
     */
    public long getLongData(int dataInternType)
    {
        switch (mBluetoothSource)
        {
            case BLUETOOTH_SKYLAB_FLYBOX:
                return mSkylabFlybox.getLongData(dataInternType);
            case BLUETOOTH_NMEA_ALTIMETER:
                return mNMEA_Altimeter.getLongData(dataInternType);
            default:
                return Integer.MAX_VALUE;
        }
    }

    public static int getBluetoothSource(SharedPreferences prefs)
    {
        return prefs.getInt(BLUETOOTH_SOURCE_KEY, BLUETOOTH_OFF);
    }

    /**
     * When the Aeolus source lacks GPS its case has no return, so control falls into the default
     * branch and the Bluetooth source decides. The method returns 0 when neither source gives GPS,
     * and prefs is never read.
     */
    public int getGPSSource(SharedPreferences prefs)
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                if (mAeolusSense.has(GPS))
                    return WIFI_AEOLUS_SENSE;
            default:
                switch (mBluetoothSource)
                {
                    case BLUETOOTH_NMEA:
                        return BLUETOOTH_NMEA;
                    default:
                        return 0;
                }
        }
    }

    public static void setBluetoothSource(SharedPreferences prefs, int source)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(BLUETOOTH_SOURCE_KEY, source);
        editor.commit();
    }

    /**
     * Static variant run from the constructor. It reads both source selections and picks the
     * paired-device name key that matches the Bluetooth source; with Bluetooth off the name keeps
     * its previous static value.
     */
    private static void loadPreferences(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mBluetoothSource = getBluetoothSource(prefs);
        switch (mBluetoothSource)
        {
            case BLUETOOTH_NMEA:
                mBluetoothDeviceName = prefs.getString(EXTERNAL_GPS_NAME_KEY, "");
                break;
            case BLUETOOTH_NMEA_ALTIMETER:
                mBluetoothDeviceName = prefs.getString(NMEA_ALTIMETER_NAME_KEY, "");
                break;
            case BLUETOOTH_SKYLAB_FLYBOX:
                mBluetoothDeviceName = prefs.getString(SKYLAB_FLYBOX_NAME_KEY, "");
                break;
            default:
        }
        mWiFiSource = getWiFiSource(prefs);
    }

    /**
     * Forwards preferences only to the WiFi handler; the Bluetooth handlers take none.
     */
    public void loadPreferences(SharedPreferences prefs)
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                mAeolusSense.loadPreferences(prefs);
                break;
        }

    }



    /**
     * Starts the receiver and the first connection attempt, the WiFi handler and the timeout
     * timer, then clears the destroyed flag so retries may be scheduled.
     */
    public void onCreate()
    {
        onCreateBluetooth();
        onCreateWiFi();

        setTimer();
        mIsActivityDestroyed = false;
    }

    /**
     * Setting mIsActivityDestroyed makes any later initBluetoothConnection from the timer or
     * receiver remove the retry timer and return.
     */
    public void onDestroy()
    {
        onDestroyBluetooth();
        onDestroyWiFi();

        killTimer();
        mIsActivityDestroyed = true;
    }

    private void onCreateBluetooth()
    {
        registerBluetoothBroadcastReceiver();
        initBluetoothConnection();
    }

    private void onDestroyBluetooth()
    {
        unregisterBluetoothBroadcastReceiver();
        if (mBluetoothSocket != null)
        {
            try
            {
                // Cleared before close so the IOException the reader thread gets from the closed
                // socket shows no lost message and schedules no retry.
                mDisplayBuetoothReadError = false;
                mBluetoothSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        removeBluetoothTimer();
    }

    private void registerBluetoothBroadcastReceiver()
    {
        // Registers only when initBluetooth created a receiver.
        if (mBluetoothReceiver != null)
        {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mOwnerActivity.registerReceiver(mBluetoothReceiver, filter);
        }
    }

    private void unregisterBluetoothBroadcastReceiver()
    {
        if (mBluetoothReceiver != null)
        {
            // unregisterReceiver throws if the receiver was never registered, and that exception
            // is swallowed here.
            try
            {
                mOwnerActivity.unregisterReceiver(mBluetoothReceiver);
            }
            catch (Exception e)
            {
            }
        }
    }


    private void initBluetooth()
    {
        // Only the Flybox and NMEA altimeter sources set up the adapter. For any other value
        // mBluetoothAdapter stays null, so later connection attempts return at once.
        switch (mBluetoothSource)
        {
            case BLUETOOTH_SKYLAB_FLYBOX:
            case ExternalDataEngine.BLUETOOTH_NMEA_ALTIMETER:
                {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter == null)
                    {
                        // No adapter on the device: a message is shown and no receiver is created.
                        InfoEngine.AddSimpleMessage(mOwnerActivity.getString(R.string.PositionSource_Bluetooth),
                                mOwnerActivity.getString(R.string.PositionSource_NoBluetooth),
                                "",
                                20000L,
                                6,
                                2, false, null);
                    }
                    else
                    {
                        createBroadcastReceiver();
                        // If Bluetooth is off, the user is asked to turn it on; the connection
                        // then starts when the receiver sees STATE_ON.
                        if (!mBluetoothAdapter.isEnabled())
                        {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            mOwnerActivity.startActivityForResult(enableBtIntent, 10125);
                        }
                    }
                }
                break;
        }
    }

    private void createBroadcastReceiver()
    {
        //  Create a BroadcastReceiver for ACTION_STATE_CHANGED.
        mBluetoothReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();

                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
                {
                    // ERROR is the default when the extra is missing, and it matches no case.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state)
                    {
                        case BluetoothAdapter.STATE_ON:
                            // The adapter has just turned on, so connect now instead of waiting
                            // for a retry tick.
                            initBluetoothConnection();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            break;
                    }
                }

            }
        };
    }

    /**
     * Returns the bonded device whose name exactly equals the stored name, so the device must be
     * paired first. Returns null when there is no adapter, the name is empty, nothing is bonded or
     * no name matches.
     */
    private BluetoothDevice findDevice()
    {
        if (mBluetoothAdapter == null)
            return null;
        if(mBluetoothDeviceName.length() == 0)
            return null;
        // If there are paired devices
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0)
        {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices)
            {
                if (mBluetoothDeviceName.equals(device.getName()))
                    return device;
            }
        }
        else
            return null;

        return null;
    }

    public void removeBluetoothTimer()
    {
        if(mBluetoothTimer != null)
        {
            mBluetoothTimer.cancel();
            mBluetoothTimer = null;
        }
    }

    /**
     * The first tick comes after 1000 ms and then one every 900 ms. Each tick calls
     * initBluetoothConnection, which cancels this timer once it starts a real attempt. Nothing is
     * scheduled if a timer exists or the activity is destroyed.
     */
    public void initBluetoothTimer()
    {
        if(mBluetoothTimer != null)
            return;
        if(mIsActivityDestroyed)
            return;
        mBluetoothTimer = new Timer();
        mBluetoothTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                initBluetoothConnection();

            }

        }, 1000, 900);  // retry the connection periodically
    }

    /**
     * Schedules the retry first and then tells the source handler. It clears the in-progress flag
     * last so the next tick can start a fresh attempt.
     */
    private void onBluetoothInitError()
    {
        initBluetoothTimer();;
        onConnectionErrorBluetooth();
        mIsInInitBluetoothConnection = false;
    }

    /**
     * Called from onCreate, from the receiver and from the retry timer thread. Device lookup and
     * socket creation run on the caller's thread. Connecting and reading run on a new thread that
     * uses mBluetoothSocket until it ends and clears mIsInInitBluetoothConnection.
     */
    private void initBluetoothConnection()
    {
        // The activity is going away, so retrying stops altogether.
        if(mOwnerActivity.isFinishing() || mIsActivityDestroyed)
        {
            removeBluetoothTimer();
            return;
        }
        // With the adapter off or absent no timer is kept; the receiver starts a new attempt on
        // STATE_ON.
        if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
            return;

        // An attempt or read loop is still active, so the retry timer is restarted to try again
        // 1000 ms later instead of opening a second socket.
        if(mIsInInitBluetoothConnection) {
            removeBluetoothTimer();
            initBluetoothTimer();
            return;
        }
        // A real attempt starts now, so any pending retry is dropped; each failure path
        // reschedules it.
        removeBluetoothTimer();

        // Cancel discovery because it will slow down a connection
        if(mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.cancelDiscovery();
        mIsInInitBluetoothConnection = true;

        BluetoothDevice device = findDevice();
        if(device == null)
        {
            onBluetoothInitError();
            return;
        }
        BluetoothSocket bs;
        try
        {
            bs = device.createRfcommSocketToServiceRecord(DEFAULT_SPP_UUID);
        }
        catch(IOException e2)
        {
            onBluetoothInitError();
            return;
        }
        catch(Exception e2)
        {
            onBluetoothInitError();
            return;
        }
        // Kept in the field so onDestroyBluetooth can close it, which makes the reader thread's
        // blocked read fail and the loop end.
        mBluetoothSocket = bs;
        final Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    // connect blocks, which is why this runs on the worker thread.
                    mBluetoothSocket.connect();
                }
                catch (IOException e1)
                {
                    try
                    {
                        mBluetoothSocket.close();
                    }
                    catch (IOException e2)
                    {
                    }
                    onBluetoothInitError();
                    return;
                }

                InputStream in;
                try
                {
                    in = mBluetoothSocket.getInputStream();
                }
                catch(IOException e)
                {
                    try
                    {
                        mBluetoothSocket.close();
                    }
                    catch (IOException e2)
                    {
                    }
                    onBluetoothInitError();
                    return;
                }


                InputStreamReader isr2 = new InputStreamReader(in);
                final BufferedReader br = new BufferedReader(isr2);
                String line = null;

                // Read lines until the connection fails
                boolean canRead = true;
                // Each whole line goes to the active source handler. A null from readLine means
                // the remote end closed and is treated like an I/O error.
                while (canRead)
                {
                    try
                    {
                        line = br.readLine();
                        if (line == null)
                            throw new IOException("End of stream");


                        onNewBluetoothData(line);

                        // A successful line re-arms the lost-connection message for the next
                        // failure.
                        mDisplayBuetoothReadError = true;
                    }
                    catch (IOException e)
                    {
                        // Only while the flag is set does a failure show the loss message,
                        // schedule a retry and notify the handler; otherwise the loop just ends.
                        if(mDisplayBuetoothReadError)
                        {
                            InfoEngine.AddSimpleMessage(mOwnerActivity.getString(R.string.PositionSource_BluetoothError),
                                    mOwnerActivity.getString(R.string.PositionSource_BluetoothLost),
                                    "",
                                    MsgHeader.GPSLossDuration,
                                    11,
                                    2, true, null);
                            mDisplayBuetoothReadError = false;
                            initBluetoothTimer();
                            onConnectionErrorBluetooth();
                        }
                        canRead = false;
                    }

                }
                // The reader, streams and socket are closed in turn, ignoring errors, before the
                // in-progress flag is cleared, so the next attempt never overlaps this socket.
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                }
                try
                {
                    isr2.close();
                }

                catch (IOException e)
                {
                }
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }

                try
                {
                    mBluetoothSocket.close();
                }

                catch (IOException e)
                {
                }

                mIsInInitBluetoothConnection = false;
            }
        };
        thread.start();
    }

    /**
     * Only the Flybox and NMEA altimeter handlers are notified; the WiFi source is unaffected.
     */
    private void onConnectionErrorBluetooth()
    {
        switch (mBluetoothSource)
        {
            case BLUETOOTH_SKYLAB_FLYBOX:
                mSkylabFlybox.onConnectionErrorBluetooth();
                break;
            case BLUETOOTH_NMEA_ALTIMETER:
                mNMEA_Altimeter.onConnectionErrorBluetooth();
                break;
        }
    }

    /**
     * Lines are dropped when the Bluetooth source has no line handler.
     */
    private void onNewBluetoothData(String line)
    {
        switch (mBluetoothSource)
        {
            case BLUETOOTH_SKYLAB_FLYBOX:
                mSkylabFlybox.onNewData(line);
                break;
            case BLUETOOTH_NMEA_ALTIMETER:
                mNMEA_Altimeter.onNewData(line);
                break;
        }
    }


    /**
     * Same precedence as getFloatData: the WiFi Aeolus source, then the Bluetooth handler,
     * otherwise false.
     */
    public boolean has(int dataType)
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return mAeolusSense.has(dataType);
            default:
                switch (mBluetoothSource)
                {
                    case BLUETOOTH_SKYLAB_FLYBOX:
                        return mSkylabFlybox.has(dataType);
                    case BLUETOOTH_NMEA_ALTIMETER:
                        return mNMEA_Altimeter.has(dataType);
                    default:
                        return false;
                }
        }
    }



    public static int getWiFiSource(SharedPreferences prefs)
    {
        return prefs.getInt(WIFI_SOURCE_KEY, WIFI_OFF);
    }

    public static void setWiFiSource(SharedPreferences prefs, int source)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(WIFI_SOURCE_KEY, source);
        editor.commit();
    }

    private void initWiFi()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
        }
    }

    private void onCreateWiFi()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                mAeolusSense.onCreate();
                break;
        }
    }

    private void onDestroyWiFi()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                mAeolusSense.onDestroy();
        }
    }

    /**
     * Pitch, roll, slip and G come only from the WiFi source and return the -1.0E6f sentinel
     * otherwise.
     */
    public float getPitch()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return mAeolusSense.getPitch();
            default:
                return -1.0E6f;
        }
    }

    public float getRoll()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return mAeolusSense.getRoll();
            default:
                return -1.0E6f;
        }
    }

    public float getSlip()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return mAeolusSense.getSlip();
            default:
                return -1.0E6f;
        }
    }
    public void calibrate(Context context)
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                mAeolusSense.calibrate(context);
        }
    }

    /**
     * True when either static source is non-zero, so setTimer and killTimer get the same answer
     * unless preferences were reloaded in between.
     */
    private static boolean isExternalDataInUse()
    {
        return (mWiFiSource != NO_EXTERNAL_DATA) || (mBluetoothSource != NO_EXTERNAL_DATA);
    }

    /**
     * Returns early when no source is in use, in which case setTimer never created a timer.
     */
    private void killTimer()
    {
        if (!isExternalDataInUse() || (mTimer == null))
            return;
        mTimer.cancel();
        mTimer = null;
    }

    /**
     * The timer runs at once and then every 500 ms. A call while it is running is ignored, since
     * mTimer is shared by all engines.
     */
    private void setTimer()
    {
        if (!isExternalDataInUse())
            return;
        if (mTimer != null)
            return;
        mTimer = new Timer();

        mTimer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                checkValuesTimeout();
            }

        }, 0, TIMER_RATE_MILIS);
    }

    /**
     * Only the WiFi handler expires stale values on these ticks; the Bluetooth handlers get none.
     */
    private void checkValuesTimeout()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                mAeolusSense.checkValuesTimeout();
        }

    }

    public float getG()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return mAeolusSense.getG();
            default:
                return -1.0E6f;
        }
    }

    /**
     * Without the WiFi source, the max and min G return 1 instead of the -1.0E6f sentinel that
     * getG uses.
     */
    public float getMaxG()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return mAeolusSense.getMaxG();
            default:
                return 1;
        }
    }

    public float getMinG()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return mAeolusSense.getMinG();
            default:
                return 1;
        }
    }

    public void resetMinMaxG()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                mAeolusSense.resetMinMaxG();
        }

    }

    /**
     * Fixed at 2 with the WiFi source and 1 otherwise; the handler is not asked.
     */
    public float GetMaxAccelerationG()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Averaging counts come from the WiFi handler, and -1 is returned when it is not the source.
     */
    public int getAveNumStatPressure()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return mAeolusSense.getAveNumStatPressure();
            default:
                return -1;
        }
    }

    public int getAveNumPitotPressure()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return mAeolusSense.getAveNumPitotPressure();
            default:
                return -1;
        }
    }

    public int getAveNumIAS()
    {
        switch (mWiFiSource)
        {
            case WIFI_AEOLUS_SENSE:
                return mAeolusSense.getAveNumIAS();
            default:
                return -1;
        }
    }

}
