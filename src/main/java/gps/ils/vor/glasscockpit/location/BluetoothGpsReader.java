package gps.ils.vor.glasscockpit.location;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.externaldata.ExternalDataSink;
import gps.ils.vor.glasscockpit.externaldata.ExternalData;
import gps.ils.vor.glasscockpit.opengl.SignalInfo;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.MsgHeader;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Reads NMEA data from a paired external Bluetooth GPS receiver
 * over the serial port profile and passes the positions on
 * as regular GPS data.
 */
public final class BluetoothGpsReader {

	/**
	 * Treated as a LocationServiceListener when positions, signal loss and the signal-lost dialog
	 * are reported.
	 */
	private LocationUpdateListener listener;

	private Activity activity;

	private NavigationState navEngine;

	private boolean isActivityDestroyed = false;

	private BluetoothAdapter bluetoothAdapter = null;
	private BroadcastReceiver bluetoothReceiver = null;
	/**
	 * Satellite counts per signal class, indexed by
	 * CockpitDisplayRenderer.getSignalClass; rebuilt at the start of each GSV group.
	 */
	private int[] satStrength = new int[6];

	/**
	 * Static, so the selected device name is shared by every reader instance and survives activity
	 * recreation.
	 */
	private static String bluetoothDeviceName = "";
	/**
	 * Set while a connection attempt is running; cleared on failure here, and otherwise through
	 * resetInitBluetoothConnection.
	 */
	private boolean isInInitBluetoothConnection = false;
	private boolean closeConnection = false;
	private static boolean bluetoothErrorNoticed;

	/**
	 * One retry timer for the whole process; cancelBluetoothTimer nulls it so
	 * scheduleBluetoothRetry can create a new one.
	 */
	private static Timer bluetoothTimer;

	/** Singleton instance of GMT Calendar. */
	private static Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

	/**
	 * Sensor part of the previous sentence; a change away from GSV marks the end of a GSV group.
	 */
	private String lastIdent = "";

	/** Accuracy in meters of the last position. Negative if unknown. */
	float lastAcc = NavigationState.NONE_FVALUE;

	/** Fix type of the last position: 1, 2 or 3 (none, 2D, or 3D) */
	int lastFixType = 1;

	/** Altitude of the last position. */
	float lastAlt = NavigationState.NONE_FVALUE;

	public BluetoothGpsReader(LocationUpdateListener listener, Activity activity, NavigationState navEngine) {
		this.activity = activity;
		this.navEngine = navEngine;
		this.listener = listener;
		for (int i=0; i<satStrength.length; i++)
			satStrength[i] = 0;
	}

	/**
	 * Refreshes the location and other navigation data in the view.
	 */
	public static void refreshNavigation(BluetoothGpsReader reader) {
		CockpitDisplayRenderer.resetSatellites(true);
		if (!PositionSource.isSimActive())
			reader.navEngine.resetAllData();
	}

	/**
	 * Connect to the Bluetooth device.
	 */
	public void connectBluetooth() {

		if (!EditPreferences.hasBluetoothPermissions(activity)) {
			InfoDialogManager.showToastResourceOnUi(activity, R.string.FIFActivity_NoBluetoothPermission, Toast.LENGTH_LONG);
			return;
		}		

		// A finishing or destroyed activity stops the retry cycle instead of scheduling another
		// attempt.
		if (activity.isFinishing() || isActivityDestroyed) {
			cancelBluetoothTimer();
			return;
		}

		// Return if no adapter or if not enabled
		if ((bluetoothAdapter == null) || !bluetoothAdapter.isEnabled())
			return;

		// Return if already connecting and retry later
		if (isInInitBluetoothConnection) {
			// Replaces any pending timer with a fresh retry rather than starting a second
			// connection in parallel.
			cancelBluetoothTimer();
			scheduleBluetoothRetry();
			return;
		}

		cancelBluetoothTimer();
		closeConnection = false;
		for (int i=0; i<satStrength.length; i++)
			satStrength[i] = 0;

		// Discovery is cancelled before connecting because it slows down an RFCOMM connection.
		if (bluetoothAdapter.isDiscovering())
			bluetoothAdapter.cancelDiscovery();

		// Set indication that init bluetooth connection process is active
		isInInitBluetoothConnection = true;

		// Find a paired device that matches the name stored in options
		BluetoothAdapter adapter = bluetoothAdapter;
		BluetoothDevice device = null;

		if (adapter != null && bluetoothDeviceName.length() != 0) {
			if (!EditPreferences.hasBluetoothPermissions(activity))
				InfoDialogManager.showToastResourceOnUi(activity, R.string.FIFActivity_NoBluetoothPermission, Toast.LENGTH_LONG);
			else {
				Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
				boolean found = false;

				if (devices.size() > 0) {
					for (BluetoothDevice aDevice : devices) {
						// Matching is by exact display name, so renaming the paired receiver
						// breaks the match until the preference is updated.
						if (bluetoothDeviceName.equals(aDevice.getName())) {
							found = true;
							device = aDevice;
							break;
						}
					}
				}
				if (!found)
					device = null;
			}
		}
		// No adapter, no stored name, no permission or no matching paired device all end here and
		// lead to a retry.
		if (device == null) {
			scheduleBluetoothRetry();
			isInInitBluetoothConnection = false;
			return;
		}

		// Create a connection
		BluetoothSocket socket;
		try {
			socket = device.createRfcommSocketToServiceRecord(ExternalData.DEFAULT_SPP_UUID);
		} catch (IOException e) {
			scheduleBluetoothRetry();
			isInInitBluetoothConnection = false;
			return;
		} catch (Exception e) {
			scheduleBluetoothRetry();
			isInInitBluetoothConnection = false;
			return;
		}

		// Start the reading thread
		new BluetoothReaderThread(this, socket).start();
	}

	/* Resets indication that init bluetooth connection process is active */

	public static void resetInitBluetoothConnection(BluetoothGpsReader reader) {
		reader.isInInitBluetoothConnection = false;
	}

	/* Parse a sentence from the receiver and update values:
     extracts the sentence identification and handles
     the RMC, GGA, GSA and GSV sentences.
    */
	public static void parseNmeaSentence(BluetoothGpsReader reader, String sentence) {

		// Splitting on both ',' and '*' puts the checksum in its own last element, so field
		// indexes match the NMEA field numbers.
		String[] elem = sentence.split("[,*]");
		if (elem.length < 2)
			return;

		String ident = elem[0];
		// Accepts only a 6-character ident such as "$GPRMC"; the last three characters give the
		// sentence type whatever the talker.
		if (ident.length() != 6)
			return;

		String sensor = ident.substring(3);

		Log.d("AAA", sensor+ "    "+sentence);

		// GPGGA -- Global positioning system fix data.
		// Example:
		// $GPGGA,144940.3,5050.3540,N,00545.3390,E,1,7,1.5,116.0,M,47.5,M,,*6B
		// $GPGGA,hhmmss.sss,BaLa,BO,BaLoLo,BO,A,nn,D.D,A.I.,M,X.X,M,Y.Y,.*CS
		// Field 9 is the altitude, field 11 the geoid to ellipsoid separation.


		if (sensor.equalsIgnoreCase("GGA")) {
		    // Altitude
            if (reader.lastFixType != 3)
                reader.lastAlt = NavigationState.NONE_FVALUE;
            else {
                // Altitude above the ellipsoid is field 9 plus the geoid separation in field 11,
                // e.g. 116.0 + 47.5 = 163.5.
                try {
                    reader.lastAlt = Float.valueOf(elem[9]);
                    if (elem[11].trim().length() != 0)
                        reader.lastAlt += Float.valueOf(elem[11].trim());
                } catch (Exception ignored) {
                    reader.lastAlt = NavigationState.NONE_FVALUE;
                }
            }
		}

		// GPGSA -- Global positioning system satellites active.
		// Example:
		// $GPGSA,A,3,01,20,19,13,,,,,,,,,40.4,24.4,32.2*0A
		// Field 2 is the fix mode (1 = none, 2 = 2D, 3 = 3D),
		// field 16 the horizontal DOP.
		if (sensor.equalsIgnoreCase("GSA")) {
            // Fix type
		    try {
		        reader.lastFixType = Integer.valueOf(elem[2]);
		    } catch (Exception ignored) {
		        reader.lastFixType = 1;
            }

			// Accuracy
            try {
                // HDOP rounded to the nearest integer is used as the accuracy, e.g. 24.4 gives 24.
                reader.lastAcc = (int) (Float.valueOf(elem[16]) + 0.5f);
            } catch (Exception ignored) {
                reader.lastAcc = NavigationState.NONE_FVALUE;
            }
            // With no fix, the signal is reported lost only once no new location has arrived for
            // timeToDisableGps_ms.
            if (reader.lastFixType <= 1) {
                reader.lastAcc = NavigationState.NONE_FVALUE;

                PositionSource positionSource = ((LocationServiceListener) reader.listener).positionSource;
                if (SystemClock.elapsedRealtime() - PositionSource.timeFromNewLocation_ms > PositionSource.timeToDisableGps_ms)
                    positionSource.onSignalLost();
            }

            // send external data
            ExternalDataSink.sendGsaData(elem);
		}

		// GPRMC -- Recommended minimum specific GPS/Transit data.
		// Example:
		// $GPRMC,144940.3,A,5050.3540,N,00545.3390,E,000.0,353.3,401110,000.3,W*77
		// $GPRMC,hhmmss.s,A,BaLa,BO,BaLoLo,BO,Speed,Course,DDMMYY,D,X*DS
		// Field 7 is the speed in knots, field 9 the date.
		if (sensor.equalsIgnoreCase("RMC")) {

            Location loc = new Location("BluetoothReceiver");
            try {
                // Lat, Long
                float lat, lon;
                // A malformed coordinate returns the -1000000 sentinel, and the whole sentence is
                // then dropped.
                lat = parseNmeaCoordinate(elem[3], elem[4]);
                lon = parseNmeaCoordinate(elem[5], elem[6]);
                if ((lat != NavigationState.NONE_FVALUE) && (lon != NavigationState.NONE_FVALUE)) {
                    loc.setLatitude(lat);
                    loc.setLongitude(lon);

                    // Time
                    long timeMillis = parseNmeaTime(elem[9], elem[1]);
                    if (timeMillis != 0)
                        loc.setTime(timeMillis);

                    // Speed
                    float speed = NavigationState.NONE_FVALUE;
                    try {
                        // Knots to m/s: knots times 1.85166 gives km/h, divided by 3.6 gives m/s;
                        // 10 kn becomes about 5.14 m/s.
                        speed = Float.valueOf(elem[7]) * 1.85166f / 3.6f;
                    } catch (Exception ignored) {
                    }
                    if (speed != NavigationState.NONE_FVALUE)
                        loc.setSpeed(speed);

                    // Track
                    float course = NavigationState.NONE_FVALUE;
                    try {
                        course = Float.valueOf(elem[8]);
                    } catch (Exception ignored) {
                    }
                    if (course != NavigationState.NONE_FVALUE)
                        loc.setBearing(course);

                    // ACC
                    if (reader.lastAcc != NavigationState.NONE_FVALUE)
                        loc.setAccuracy(reader.lastAcc);

                    // ALT
                    if (reader.lastAlt != NavigationState.NONE_FVALUE)
                        loc.setAltitude(reader.lastAlt);

                    // Accuracy and altitude come from the latest GSA and GGA sentences, so they
                    // may lag the RMC position by one cycle.
                    PositionSource.notifyNewLocation(((LocationServiceListener) reader.listener).positionSource, loc);
                    ((LocationServiceListener) reader.listener).positionSource.dismissSignalLostDialog();
                }

            } catch (Exception ignored) {
            }
        }

		// GPGSV -- Global positioning system satellites in view.
		// Example:
		// $GPGSV,2,1,08,01,40,083,44,02,17,308,40,12,07,344,39,14,22,228,45*75
		// $GPGSV,X,X,X,prn,elev,azim,STR,prn,elev,azim,STR*CS
		// Every satellite takes four fields; the fourth one is the
		// signal/noise ratio (0-99 dB).

		// Return GSV data to NavEngine
		if (reader.lastIdent.equalsIgnoreCase("GSV") && !sensor.equalsIgnoreCase("GSV")) {

            // One SignalInfo per satellite, listed from the highest bucket index down.
            ArrayList<SignalInfo> activeSignals = new ArrayList<>(15);
            for (int i=reader.satStrength.length-1; i>=0; i--)
            {
                for (int j=0; j<reader.satStrength[i]; j++)
                {
                    SignalInfo pi = new SignalInfo(i);
                    activeSignals.add(pi);
                }
            }
            NavigationState.setSatellites(activeSignals, 1);
		}

        if (sensor.equalsIgnoreCase("GSV")) {

            // The first GSV of a group clears the counts; later sentences of the same group add to
            // them.
            if (!reader.lastIdent.equals(sensor)) {
                for (int i=0; i<reader.satStrength.length; i++)
                    reader.satStrength[i] = 0;
            }

            try {
                int num = elem.length;
                // After ident, total, index and count, each satellite takes four fields; the
                // checksum element makes the division leave a remainder.
                num = (num - 4) / 4;

                for (int i=0; i<num; i++) {

                    // Get and parse strength
                    String snrText = elem[7+i*4];
                    // An empty SNR means the satellite is not tracked, and it is not counted.
                    if (snrText.length() != 0) {
                        float snr = Float.valueOf(snrText);
                        reader.satStrength[CockpitDisplayRenderer.getSignalClass(snr)] += 1;
                    }
                }
            } catch (Exception ignored) {
            }
        }

		// Updated last, so the GSV-end check above sees the previous sentence.
		reader.lastIdent = sensor;
	}

	/* Parse coordinate from NMEA-format string:
     Format is DDMM.mmmmmm or DDDMM.mmmmmm.
    */
	public static float parseNmeaCoordinate(String strDeg, String dir) {

		try {
			// Determine position of ".".
			// If it's either 4 or 5, go on
			int dPos;
			dPos = strDeg.indexOf('.');
			// The '.' must be at index 4 (DDMM) or 5 (DDDMM); the two digits before it are whole
			// minutes.
			if ((dPos != 4) && (dPos != 5))
				return NavigationState.NONE_FVALUE;

			// Degrees and minutes
			dPos -= 2;
			float min;
			min = Float.valueOf(strDeg.substring(0, dPos));
			// "5050.3540" gives 50 + 50.354/60, about 50.8392 degrees.
			min += Float.valueOf(strDeg.substring(dPos, strDeg.length())) / 60.0f;

			// Reverse for dir = S or W
			if (dir.equalsIgnoreCase("S") || dir.equalsIgnoreCase("W"))
				min = -min;

			return min;
		} catch (Exception e) {
			return NavigationState.NONE_FVALUE;
		}
	}

	// Parse date and time in NMEA-format string to millis
	// dateNmeaFormat: ddmmyy, timeNmeaFormat hhmmss.ss
	public static long parseNmeaTime(String dateNmeaFormat, String timeNmeaFormat) {

		try {
			// Returns 0 only when both the date and the time are malformed; any other bad input is
			// caught below.
			if (dateNmeaFormat.length() != 6 && timeNmeaFormat.length() < 8)
				return 0;

			int dd = Integer.valueOf(dateNmeaFormat.substring(0, 2));
			int mm = Integer.valueOf(dateNmeaFormat.substring(2, 4));
			// Two-digit years are taken as 2000 to 2099.
			int yy = 2000 + Integer.valueOf(dateNmeaFormat.substring(4, 6));

			int hh = Integer.valueOf(timeNmeaFormat.substring(0, 2));
			int mi = Integer.valueOf(timeNmeaFormat.substring(2, 4));
			int ss = Integer.valueOf(timeNmeaFormat.substring(4, 6));

			// Fractional seconds are dropped; the shared calendar also keeps any earlier
			// millisecond field.
			gmtCalendar.set(yy, mm - 1, dd, hh, mi, ss);
			return gmtCalendar.getTimeInMillis();
		} catch (Exception ignored) {
		}
		return 0;
	}

	/**
	 * Loads Bluetooth device name from the preferences.
	 */
	public static void loadBluetoothDeviceName(SharedPreferences st) {
		bluetoothDeviceName = st.getString("BluetoothDeviceName", "");
	}

	public void createBluetoothReceiver() {
		bluetoothReceiver = new BluetoothStateReceiver(this);
	}

	public void registerBluetoothReceiver() {
		if (bluetoothReceiver != null) {
			IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			// The last argument is the registration flags: not exported.
			ContextCompat.registerReceiver(activity,
					bluetoothReceiver,
					filter,
					ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	public void unregisterBluetoothReceiver() {
		if (bluetoothReceiver != null) {
			try {
				// Unregistering a receiver that is not registered throws, which is ignored here.
				activity.unregisterReceiver(bluetoothReceiver);
			} catch (Exception ignored) {
			}
		}
	}

	public void checkBluetoothAdapter() {

		// Open Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Notice if Bluetooth not supported, return if no adapter
		if (bluetoothAdapter == null) {
			InfoDialogManager.addMessage(activity.getString(R.string.PositionSource_Bluetooth),
					activity.getString(R.string.PositionSource_NoBluetooth), "", 20000, 6, MsgHeader.DANGER, false, null);
			return;
		}

		// If power disabled try to enable
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			if (EditPreferences.hasBluetoothPermissions(activity))
				activity.startActivityForResult(enableBtIntent, FIFActivity.BLUETOOTH_ENABLE);
		}
	}

	/*
	  Schedules a timer that retries the Bluetooth connection.
	 */
	public void scheduleBluetoothRetry() {
		if ((bluetoothTimer == null) && !isActivityDestroyed) {
			bluetoothTimer = new Timer();
			// First retry after 1 s, then every 0.9 s, until the timer is cancelled.
			bluetoothTimer.schedule(new LocationTimeoutTask(this), 1000, 900);
		}
	}

	public static Activity getActivity(BluetoothGpsReader reader) {
		return reader.activity;
	}

	public static boolean isCloseConnection(BluetoothGpsReader reader) {
		return reader.closeConnection;
	}

	public static boolean isBluetoothErrorNoticed() {
		return bluetoothErrorNoticed;
	}

	public void setActivity(FIFActivity activity) {
		this.activity = activity;
		// A new activity clears the destroyed flag, so retries can be scheduled again.
		isActivityDestroyed = false;
	}

	public static void setBluetoothErrorNoticed(boolean bluetoothErrorNoticed) {
		BluetoothGpsReader.bluetoothErrorNoticed = bluetoothErrorNoticed;
	}

	public static void cancelBluetoothTimer() {
		if (bluetoothTimer != null) {
			bluetoothTimer.cancel();
			bluetoothTimer = null;
		}
	}

	public static String getBluetoothDeviceName() {
		return bluetoothDeviceName;
	}

	public static void setBluetoothDeviceName(String bluetoothDeviceName) {
		BluetoothGpsReader.bluetoothDeviceName = bluetoothDeviceName;
	}

	public void requestCloseConnection() {
		closeConnection = true;
	}
}
