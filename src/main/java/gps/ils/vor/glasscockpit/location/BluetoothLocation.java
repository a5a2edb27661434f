package gps.ils.vor.glasscockpit.location;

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
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.externaldata.ExternalDataEngine;
import gps.ils.vor.glasscockpit.externaldata.WifiNmeaReceiver;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.MsgHeader;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

// Bluetooth receiver listening to the bluetooth SPP connection of a paired GPS
// Implements
//   opening the connection to the paired device selected in the preferences
//   decodeNMEA - NMEA sentence decoding routines
//   Getters and setters
//   Bluetooth broadcast receiver for bluetooth turned on by user
//   Timer to reconnect a lost signal
//   methods for onCreate, onDestroy

public class BluetoothLocation
{
    // --------  Initialized data  --------

    private boolean isActivityDestroyed = false; // true after onDestroy() call

    // ----------------------  Bluetooth new data section  ----------------------------

    private BluetoothAdapter bluetoothAdapter = null; // This device bluetooth adapter
	private static String bluetoothDeviceName = ""; // Bluetooth device user has selected in the preferences
	private BroadcastReceiver bluetoothReceiver = null; // Receiver of bluetooth adapter state changes
	private static Timer bluetoothTimer = null; // Timer to reinitialize a lost bluetooth GPS
    private static boolean bluetoothErrorNoticed = false; // true after the bluetooth error was noticed
                                                   //   to not repeat the bluetooth error notice
	private static Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	/**
	 * One counter per signal strength class, index 0 to 5, as returned by getFifSatelliteStrength
	 */
	private int[] satStrength = new int[6]; // Received by GSV sentence

    /**
     * Guards against starting a second read thread. It is cleared on every exit path of the setup
     * and of the read thread
     */
    private boolean isInInitBluetoothConnection = false; // true while a connection is being set up or running
	private boolean closeConnection = false; // Set to close bluetooth connection
	private String lastIdent = ""; // Last used NMEA sentence
	/**
	 * -1E06F is the "no value" marker used throughout this class
	 */
	float lastAcc = -1E06F; // Last accuracy (GSA)
	int lastFixType = 1; // Last position fix type (GSA) 1=no fix, 2=2D fix, 3=3D fix
	float lastAlt = -1E06F; // Last altitude from GGA

    // --------  Non initialized data  --------

    private Activity activity; // The main app activity
    private LocationEngine.OnLocationChangedListener listener;
    private NavigationEngine navEngine;

    // --------  Constructor  --------

    public BluetoothLocation(LocationEngine.OnLocationChangedListener listener, Activity activity, NavigationEngine navEngine) {
        this.activity = activity;
        this.navEngine = navEngine;
        this.listener = listener;

        resetSatStrength();
    }

    // --------  Methods  --------

	// Count the satellites of a GSV sentence by their signal strength
	private void addSatellitesFromGsv(String[] substrings) {
		// A GSV sentence has 4 header fields and 4 fields per satellite, with the SNR as the 4th
		// of each group. Example: 20 fields give (20-4)/4 = 4 satellites, SNR at 7, 11, 15, 19
		int sats = (substrings.length - 4) / 4; // Satellites in this sentence
		int idx = 7; // First satellite index
		for (int i = 0; i < sats; i++) {
			try {
				String sSnr = substrings[idx];
                if (sSnr.length() != 0){
                    int iSnr = OpenGLLabel.getFifSatelliteStrength(Float.valueOf(sSnr));
                    satStrength[iSnr]++;
                }
				idx += 4;
			}
			catch (Exception ignored) {
				// A missing or non-numeric field ends the scan of this sentence
				break;
			}
		}
	}

	// Copy the satellite strength data from the bluetooth GPS to OpenGL
	private void copySatStrengthToOpenGL() {
		ArrayList<OpenGLLabel.Satellite> satellites = new ArrayList<>(15);
		// Lists the strongest class first
		for (int iSnr=5; iSnr >= 0; iSnr--) {
			for (int sat=0; sat < satStrength[iSnr]; sat++) {
                OpenGLLabel.Satellite sat1 = new OpenGLLabel.Satellite(iSnr);
				satellites.add(sat1);
			}
		}
		NavigationEngine.setSatellites(satellites, 1);
	}

	// Decode GPS altitude from NMEA sentence GGA
	private void decodeGga(String[] substrings) {
				   			
		// The altitude is valid only with a 3D fix
		if (lastFixType != 3) {
			// Depends on the GSA sentence having been decoded before the GGA sentence. Without a
			// 3D fix the altitude is dropped
			lastAlt = -1E06F;
			return;
		}
		try {
			// Field 9 is the altitude above mean sea level, field 11 the geoid separation. Their
			// sum is the height above the ellipsoid
			lastAlt = Float.valueOf(substrings[9]);
            // Add the geoid separation
            if (substrings[11].trim().length() != 0)
                lastAlt += Float.valueOf(substrings[11].trim());
        }
		catch (Exception e) {
			lastAlt = -1E06F;
		}
	}

	// Decode GPS fix type and accuracy from NMEA sentence GSA
	private void decodeGsa(String[] substrings) {
		try {
			lastFixType = Integer.valueOf(substrings[2]);
		}
		catch (Exception e) {
			lastFixType = 1; // Unknown fix type
		}
		try {
			// Field 16 is rounded to a whole number. Example: 2.6 gives 3
			lastAcc = (int) (Float.valueOf(substrings[16]) + 0.5f);
		}
		catch (Exception e) {
			lastAcc = -1E06F;
		}
		// If fix is 1 (no fix), there is no accuracy
		if (lastFixType <= 1) {
            lastAcc = -1E06F;
            listener.checkGpsSignalLostActionInterface();
        }
		WifiNmeaReceiver.setSatellites(substrings);
	}

	// Decode satellite data from GSV sentence
	private void decodeGsv(String[] substrings) {
		try {
            addSatellitesFromGsv(substrings);
        }
        catch (Exception ignored) {}
    }

	// Decode NMEA input sentences. Store the decoded data to variables
	//   lastFixType, lastAcc for GPS fix type, lastAlt for altitude
	private void decodeNMEA(String single) {
		// Splitting on '*' as well puts the checksum into its own field instead of joining it to
		// the last data field
		String[] substrings = single.split("[,*]");
		if (substrings.length < 2)
			return;
		// Only talker ID plus 3-letter type identifiers such as "GPGGA" are accepted. The type is
		// the part after the first 3 characters
		if (substrings[0].length() != 6)
			return;
		String ident = substrings[0].substring(3);
        Log.d("AAA", ident + "    " + single);
		if (ident.equalsIgnoreCase("GGA")) {
			decodeGga(substrings);
		}

		if (ident.equalsIgnoreCase("GSA")) {
			decodeGsa(substrings);
		}

        if (ident.equalsIgnoreCase("RMC"))
            decodeRmc(substrings);

		// Satellite strength
		// The GSV sentences of a group are collected and copied
		// to the OpenGL satellite visualization after the last one
		if (lastIdent.equalsIgnoreCase("GSV") &&
				!ident.equalsIgnoreCase("GSV")) {
			copySatStrengthToOpenGL();
		}
		if (ident.equalsIgnoreCase("GSV")) {
			// This is a GSV sentence
			// We clear stored satStrength in the first GSV sentence
			if (!lastIdent.equals(ident))
                resetSatStrength();
			decodeGsv(substrings);
		}
		lastIdent = ident;
	}

    // Decode RMC sentence and distribute the location
    private void decodeRmc(String[] substrings)
    {
        Location loc = new Location("BluetoothReceiver");

        try {
            float lat = getCoordinate(substrings[3], substrings[4]);
            int test = 2 << 5;
            float lon = getCoordinate(substrings[5], substrings[6]);
            if (lat == -1E06F || lon == -1E06F)
                // No position data
                return;
            loc.setLatitude(lat);
            loc.setLongitude(lon);
            // We get the time
            long time = getTime(substrings[9], substrings[1]);
            if (time != 0)
                loc.setTime(time);
            // We get the GS
            float gs = getGs(substrings[7]);
            if (gs != -1E06F)
                loc.setSpeed(gs * 1.0f);
            // We get the trk
            float trk = getTrk(substrings[8]);
            if (trk != -1E06F)
                loc.setBearing(trk);

            // We get the correct accuracy
            if (lastAcc != -1E06F)
                loc.setAccuracy(lastAcc);

            // We get the correct altitude
            if (lastAlt != -1E06F)
                loc.setAltitude(lastAlt);

            // We distribute the new location
            listener.newLocationInterface(loc);
            // Reset lost signal state if initiated
            listener.onGpsSignalOkInterface();
        } catch (Exception e) {}
    }

    // Find the paired device with the name selected by the user
    private BluetoothDevice findDevice()
    {
        if (bluetoothAdapter == null)
            // Bluetooth adapter missing
            return null;

        if (bluetoothDeviceName.length() == 0)
            // No bt name selected by the user
            return null;

        if (!EditPreferences.isBluetoothPermissionsGranted(activity)) {
            InfoEngine.toastAsync(activity, R.string.FIFActivity_NoBluetoothPermission, Toast.LENGTH_LONG);
            return null;
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            // There are paired devices. Compare the name of each paired device
            for (BluetoothDevice device : pairedDevices)
                if (bluetoothDeviceName.equals(device.getName()))
                    return device;
        }
        return null;
    }

    public static String getBluetoothDeviceName() {
		return bluetoothDeviceName;
	}

    // Get the coordinate from NMEA degrees and minutes. The dot index is 4 or 5
    public static float getCoordinate(String coord, String dir)
    {
        try {
            // We find the dot index. The minutes have 2 digits before the dot
            int dotIndex = coord.indexOf('.');
            // Latitude is ddmm.mmm with the dot at 4, longitude dddmm.mmm with the dot at 5.
            // Example: "4807.038" gives 48 + 7.038/60 = 48.1173
            if (dotIndex != 4 && dotIndex != 5)
                return -1E06F;
            float coord1 = Float.valueOf(coord.substring(0, dotIndex - 2)) +
                    Float.valueOf(coord.substring(dotIndex -2, coord.length())) / 60.0f;
            // We turn south and west to negative values
            if (dir.equalsIgnoreCase("S") || dir.equalsIgnoreCase("W"))
                coord1 = - coord1;
            return coord1;
        } catch (Exception e) {
            return -1E06F;
        }
    }

    public static float getGs(String knots) {
        try {
            // Example: 10 knots gives 18.5166 km/h, which is 5.14 m/s
            float kmh = Float.valueOf(knots) * 1.85166f;
            float ms = kmh / 3.6f;
            return ms;
        } catch (Exception e) {}
        return -1E06F;
    }

    // Format example 230415.00
    public static long getTime(String utcDate, String utcTime)
    {
        try {
            // Only returns early when both lengths are wrong. Shorter strings make substring
            // throw, which also returns 0
            if (utcDate.length() != 6 && utcTime.length() < 8)
                return 0;
            int day, month, year, hour, min, sec;
            day = Integer.valueOf(utcDate.substring(0 , 2));
            month = Integer.valueOf(utcDate.substring(2 , 4));
            // A two-digit year is read as 20yy
            year = Integer.valueOf(utcDate.substring(4 , 6)) + 2000;
            hour = Integer.valueOf(utcTime.substring(0 , 2));
            min = Integer.valueOf(utcTime.substring(2 , 4));
            sec = Integer.valueOf(utcTime.substring(4 , 6));
            // The shared static calendar is not reset. Its milliseconds field stays unchanged from
            // creation, and concurrent calls would interfere
            gmtCalendar.set(year, month - 1, day, hour, min, sec);
            return gmtCalendar.getTimeInMillis();
        }
        catch (Exception ex) {
            return 0;
        }
    }

    public static float getTrk(String trk) {
        float tt;
        try {
            tt = Float.valueOf(trk);
            return tt;
        } catch (Exception e) {}
        return -1E06F;
    }

    // Show the position as lost
	private void resetBluetoothPosition() {
		OpenGLLabel.resetSatellites(true);
        navEngine.gpsSignalLost();
	}

	private void resetSatStrength() {
		for (int i=0; i < satStrength.length; i++)
			satStrength[i] = 0;
	}

    public static void setBluetoothDeviceName(String btName) {
		bluetoothDeviceName = btName;
	}

    public void UnregisterBluetoothBroadcastReceiver()
    {
        if (bluetoothReceiver != null) {
            try {
                activity.unregisterReceiver(bluetoothReceiver);
            } catch (Exception ignored) {}
        }
    }

    // Handler of bluetooth state change event
    public void createBroadcastReceiver()
    {
        bluetoothReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the adapter turning on starts a connection. Other state changes are left to
                // the read thread and the timer
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            initBluetoothConnection();
                        break;
                    }
                }
            }
        };
    }

    public void initBluetooth()
    {
        // We check if the device supports bluetooth
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            InfoEngine.addSimpleMessage(activity.getString(R.string.PositionSource_Bluetooth),
                    activity.getString(R.string.PositionSource_NoBluetooth), "",
                    20000L, 6, 2,
                    false, null);
            return;
        }
        // If bluetooth is not enabled we ask to enable it.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (EditPreferences.isBluetoothPermissionsGranted(activity))
                activity.startActivityForResult(enableBluetoothIntent, 10125);
        }
    }

    // Connection steps:
    //   Find the paired device selected by the user
    //   Internal thread reading bluetooth:
    //      Open the bluetooth socket
    //      Read the input sentences from the socket
    //      decodeNMEA - decode the sentences and store the decoded data
    //   On failure the timer retries the connection every 0.9 second
    public void initBluetoothConnection()
    {
        final BluetoothSocket bluetoothSocket; // with bluetooth device
        final BluetoothDevice bluetoothDevice; // The paired device selected by the user

        if (!EditPreferences.isBluetoothPermissionsGranted(activity)) {
            InfoEngine.toastAsync(activity, R.string.FIFActivity_NoBluetoothPermission, Toast.LENGTH_LONG);
            return;
        }

        if (activity.isFinishing() || isActivityDestroyed) {
            removeBluetoothTimer();
            return;
        }

        // Bluetooth is missing or turned off. The connection is initialized
        // again by the broadcast receiver when the user turns on the bluetooth
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
            return;

        // A connection is already being set up or running
        if (isInInitBluetoothConnection) {
            // A connection is still active, so the timer is kept ticking as a watchdog. A later
            // tick tries again once the flag clears
            removeBluetoothTimer();
            initBluetoothTimer();
            return;
        }
        removeBluetoothTimer();
        closeConnection = false;
        resetSatStrength();
        // Discovery in progress would slow down or break the RFCOMM connect
        if (bluetoothAdapter.isDiscovering())
            // Cancel discovery to establish data channel
            bluetoothAdapter.cancelDiscovery();
        isInInitBluetoothConnection = true;

        bluetoothDevice = findDevice();
        if (bluetoothDevice == null) {
            // The selected device is not paired
            // We start a 0.9 sec timer to reinitialize a lost bluetooth position
            initBluetoothTimer();
            isInInitBluetoothConnection = false;
            return;
        }

        try {
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(ExternalDataEngine.DEFAULT_SPP_UUID);
        } catch (IOException ie) {
            initBluetoothTimer();
            isInInitBluetoothConnection = false;
            return;
        }
        catch (Exception ex) {
            initBluetoothTimer();
            isInInitBluetoothConnection = false;
            return;
        }
                        
        // We create a thread to read the bluetooth messages
        Thread bluetoothReadThread = new Thread() {
            public void run() {
                try {
                    // This is a blocking call and will only return on a successful
                    // connection or an exception
                    bluetoothSocket.connect();
                }
                catch (IOException ie) {
                    // Either because of no device or closed bluetooth
                    try {
                        bluetoothSocket.close();
                    } catch (IOException ye) {}
                    // Start a 0.9 sec timer to reinitialize a lost bluetooth position
                    initBluetoothTimer();
                    isInInitBluetoothConnection = false;
                    return;
                }

                InputStream mmInputStream;
                try {
                    mmInputStream = bluetoothSocket.getInputStream();
                } catch (IOException e) {
                    try {
                        bluetoothSocket.close();
                    } catch (IOException ye) {}
                    // Start a 0.9 sec timer to reinitialize a lost bluetooth position
                    initBluetoothTimer();
                    isInInitBluetoothConnection = false;
                    return;
                }

                // We have a streamInput alive
                InputStreamReader inputStreamReader = new InputStreamReader(mmInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                // The connection is alive, read the input sentences in this thread
                // until the connection is to be closed
                while (!closeConnection) {
                    try {
                        String single = bufferedReader.readLine();
                        // At end of stream readLine returns null, which is handled as a lost
                        // connection
                        if (single == null)
                            throw new IOException();
                        decodeNMEA(single);
                        // Resetting this after good data lets a later loss be reported again
                        bluetoothErrorNoticed = false; // Enable to notice stop signal
                    } catch (IOException ex) {
                        // Notice once the error
                        if (!bluetoothErrorNoticed) {
                            InfoEngine.addSimpleMessage(activity.getString(R.string.PositionSource_BluetoothError),
                                    activity.getString(R.string.PositionSource_BluetoothLost),
                                    "",
                                    MsgHeader.gpsLossDuration,
                                    11, 2,
                                    true, null);
                            bluetoothErrorNoticed = true;
                        }
                        // Show fix lost
                        resetBluetoothPosition();
                        // Start 0.9 sec timer to reinitialize a lost bluetooth position
                        initBluetoothTimer();
                        break; // Break the inner input sentence while loop
                    }
                }
                // Close the stream connection
                try {
                    bufferedReader.close();
                } catch (IOException e) {}
                try {
                    inputStreamReader.close();
                } catch (IOException e) {}
                try {
                    mmInputStream.close();
                } catch (IOException e) {}
                try {
                    bluetoothSocket.close();
                } catch (IOException e) {}
                isInInitBluetoothConnection = false;
            }
        };
        bluetoothReadThread.start();
    }

    // Timer retrying the bluetooth connection every 0.9 second
    public void initBluetoothTimer()
    {
        if (bluetoothTimer != null || isActivityDestroyed)
            return;

        bluetoothTimer = new Timer();
        bluetoothTimer.schedule(new TimerTask() {
            public void run() {
                initBluetoothConnection();
            }
        }, 1000, 900);
    }

    public void loadPreferences(SharedPreferences sharedPrefs)
    {
        bluetoothDeviceName = sharedPrefs.getString("BluetoothDeviceName", "");
    }

    public void onCreate(Activity appActivity) {
        activity = appActivity;
        isActivityDestroyed = false;
    }

    public void onDestroy() {
        // Does not cancel an existing timer. The next tick sees this flag in
        // initBluetoothConnection and removes it
        isActivityDestroyed = true; // Prevent new bluetooth init timers
    }

    public void registerBluetoothBroadcastReceiver()
    {
        if (bluetoothReceiver != null) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The receiver gets only the system broadcast, so it is not exported to other apps
            int permission = ContextCompat.RECEIVER_NOT_EXPORTED;
            ContextCompat.registerReceiver(activity, bluetoothReceiver,
                    filter, permission);
        }
    }

    public void removeBluetoothTimer()
    {
        if (bluetoothTimer != null) {
            bluetoothTimer.cancel();
            bluetoothTimer = null;
        }
    }

    public void setCloseConnection(boolean closeConnection)
    {
        this.closeConnection = closeConnection;
    }

}
