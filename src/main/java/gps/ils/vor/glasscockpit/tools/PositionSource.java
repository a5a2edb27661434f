package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.externaldata.ExternalDataEngine;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

// Class managing source of user position
public class PositionSource {

	private final int MAX_STRENGHT = 5;
	// count and types of sat. strengt 0 = 0, 1 = 5...		
	private int[] mSatStrength = new int[MAX_STRENGHT + 1];		
	
	// Simulator is ON
	private static boolean mSimActive = false;		
	// Position listeners are attached or not		
	private static boolean mPosListen = false;		 		
	// Source of position: 0 = internal GPS, 1 = external Bluetooth GPS
	private static int mPositionSource = 0;
	// Type of signal lost detection
	private static int mGPSSignalLostType = 2;
	
	private int mGPSSignalLostDlgID = -1; // dialog ID with GPS signal lost
	
	private long mApplicationCreateTime = 0; // when application was created (OnCreate())
	private boolean mPossibleAskForGPSSettings = true;
	
	public static boolean IsSimulatorActive() {
		return mSimActive;
	}	 
	
	private Activity mOwnerActivity = null;		
	private Context mOwnerContext = null;		
	private boolean mIsActivityDestroyed = false;     // is activity destroyed
	
	// OnNewLocationListener
	private static PositionSource.OnNewLocationListener mNewLocListener = null;
	private NavigationEngine mNavEngine = null;

	/**
	 * -1000000 marks a value as not set; the simulator skips any step that needs it.
	 */
	public static double mSimLatitude = -1000000;
	public static double mSimLongitude = -1000000;
	public static float mSimSpeed = -1000000;
	public static float mSimVSpeed = -1000000;
	public static float mSimAltitude = -1000000;
	public static float mSimDirection = -1000000;
	public static float mSimBank = 0;
	private static long mSimLastTime = 0;	
	
	private static String mBluetoothDeviceName = "";
	
	// constant with settings by default
	public static final int DEF_MILIS_TO_DISABLE_GPS = 3000;

	// miliseconds ago positin was lost
	public static long mMiliSecFromLostPos = 0;
	// count of position lost
	public static int mLostPosCount = 0; 
	// miliseconds ago with a new position
	public static long mMiliSecFromNewLocation = 0; 
	public static long mMilisecToDisableGPS = 3000;	 // default value
	// calendar for GMT	time	
	private static Calendar mGMTCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT")); 

	// -----------------------------------------------------------
	public PositionSource(NavigationEngine NavEngine, Context owner, Activity activity, PositionSource.OnNewLocationListener listener) {		
			mNavEngine = NavEngine;
			mNewLocListener = listener;
			mOwnerActivity = activity;
			mOwnerContext = owner;
			mSimActive = false;				
			
			// load first simulator data
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(owner);
			// Static simulator values are loaded first, then settings; LoadPreferences reads
			// mNavEngine, so it must be set above.
			LoadPreferencesInConstructor(sharedPreferences);
			LoadPreferences(sharedPreferences);
			
			// set sat. counts - weak sat. stregt to 0
			ResetSatStrength(); // counts and types of sat. strengt 0 = 0, 1 = 5...			
			OpenGLLabel.mSatelitesAll = 0;
			OpenGLLabel.mSatelitesOK = 0;
			InitBasePositionVariables();
	}
	
	// reset context and activity
	public void setContextAndActivity(Context owner, Activity activity) {
		mOwnerActivity = activity;
		mOwnerContext = owner;		
	}	
	
	// must be called in activity.OnCreate()
	public void  OnCreate(Activity activity) {
		mOwnerActivity = activity;
		mIsActivityDestroyed = false;
		
		mApplicationCreateTime = SystemClock.elapsedRealtime();
		
		// A running simulator survives an activity restart because its state is static; otherwise
		// real listeners are attached.
		if(mSimActive) {					
			SetSimulatorON(true, activity);
		} else {			
			SetLocationListeners();			
		}		
	}
	
	/**
	 * Must run after LoadPreferences so mPositionSource is known; for Bluetooth the receiver is
	 * made before the adapter is checked.
	 */
	public void InitBasePositionVariables() {
		switch(mPositionSource) {
			case 0: InitInternalGPS(); break;
			case 1: 
				CreateBroadcastReceiver();					
				InitBluetooth();							
				break;
		}				 
	}
	
	public void SetLocationListeners() {
		switch(mPositionSource) {
			case 0: SetGPSListeners(); break;
			case 1:
				RegisterBluetoothBroadcastReceiver();
				InitBluetoothConnection();
				break;
		}				 
	}
	
	public void OnDestroy(Activity activity) {
		mIsActivityDestroyed = true;
		
		RemoveLocationListeners();
	}
	
	public void  FinishApp(Context owner) {
		// remove sim. timer
		RemoveSimTimer();
		// remove Bluetooth timer
		RemoveBluetoothTimer();			
		
		// save sim data
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(owner);		
		SavePreferencesInFinishApp(sharedPreferences);				
	}
	
	// get position source
	public static int getPositionSource() {
		return mPositionSource;
	}
	
	// read static variables to constructor - global values
	public static void LoadPreferencesInConstructor(SharedPreferences sharedPreferences) {
		mSimLongitude = sharedPreferences.getFloat("simLongitude", -1000000);
		mSimLatitude = sharedPreferences.getFloat("simLatitude", -1000000);
		mSimSpeed = sharedPreferences.getFloat("simSpeed", -1000000);
		mSimVSpeed = sharedPreferences.getFloat("simVSpeed", -1000000);
		mSimAltitude = sharedPreferences.getFloat("simAltitude", -1000000);
		mSimDirection = sharedPreferences.getFloat("simDirection", -1000000);
		mBluetoothDeviceName = sharedPreferences.getString("BluetoothDeviceName", "");
	}

	// read changed settings
	public void LoadPreferences(SharedPreferences sharedPreferences) {
		// save old data, prepare for later checking
		String oldBluetoothDeviceName = mBluetoothDeviceName;
						
		mPositionSource = mNavEngine.getExternalGPSSource(sharedPreferences);		
		// A non-number setting throws NumberFormatException; the default is 2 (warn only when
		// moving).
		mGPSSignalLostType = Integer.valueOf(sharedPreferences.getString("gpsSignalLostType", "2")); 		
		mMilisecToDisableGPS = getMilisecondsToDisableGPS(sharedPreferences);
		mBluetoothDeviceName = sharedPreferences.getString("BluetoothDeviceName", "");
		
		// Bluetooth source and device name was changed - remove and add location listeners
		if( (mPositionSource == 1) && !(oldBluetoothDeviceName.equals(mBluetoothDeviceName)) ) {			
			RemoveLocationListeners();
			SetLocationListeners();							
		}		
	}
	
	// get milisec to disable GPS
	public static long getMilisecondsToDisableGPS(SharedPreferences sharedPreferences) {
		// The stored text must be a number of milliseconds; the default is 3000, also for other text.
		try {
			return Long.valueOf(sharedPreferences.getString("milisecondsToDisableGPS", DEF_MILIS_TO_DISABLE_GPS+""));
		} catch (NumberFormatException e) {
			return DEF_MILIS_TO_DISABLE_GPS;
		}
	}

	public static void SavePreferencesInFinishApp(SharedPreferences sharedPreferences) {
		// save sim data
		SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("simLongitude", (float) mSimLongitude);
        editor.putFloat("simLatitude", (float) mSimLatitude);
        editor.putFloat("simSpeed", (float) mSimSpeed);
        editor.putFloat("simVSpeed", (float) mSimVSpeed);
        editor.putFloat("simAltitude", (float) mSimAltitude);
        editor.putFloat("simDirection", (float) mSimDirection);
        editor.commit();
	}
	
	// ----------------------------------------------------
	// LOC FOR INTERNAL GPS    /////////////////////

	// Internal location listener
	private LocationListener mLocListener = null;
	// Internal location manager	
	private LocationManager mLocManager = null;

	// class for internal GPS location listener
    private class InternalGPSLocationlistener implements LocationListener {

		// handler for new location
		@Override
		public void onLocationChanged(Location location) {
			// if location OK
			if (location != null) {
				// Real fixes are ignored while the simulator runs, so the two sources never mix.
				if(!IsSimulatorActive()) {
					// remove time from last lost GPS position		
					mMiliSecFromLostPos = 0;
					// remember time of the new location				
					mMiliSecFromNewLocation = SystemClock.elapsedRealtime();

					FIFLicence.NewLocation();
					
					mNewLocListener.NewLocationPS(location);
					GPSSignalOK();
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
 			OpenGLLabel.mSatelitesAll = 0; 
			OpenGLLabel.mSatelitesOK = 0;
			GPSSignalLost();
		}
	
        @Override
        public void onProviderEnabled(String provider) {        	
   			// Zero means "no fix since enable", which NotifyGPSSignalLost reads as a loss already
   			// reported.
   			mMiliSecFromNewLocation = 0;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        	// if not such information -> GPS signal lost
        	if(status == LocationProvider.OUT_OF_SERVICE)
        		GPSSignalLost();
        }
	}	
    
    // init location listeners
    private void InitInternalGPS() {  	
    	mLocManager = (LocationManager) mOwnerActivity.getSystemService(Context.LOCATION_SERVICE);
    	if (mLocManager != null)
			mLocListener = new InternalGPSLocationlistener();
    }    
	
	// remove location listeners
	public void RemoveLocationListeners() {		
		OpenGLLabel.mSatelitesAll = 0; 
		OpenGLLabel.mSatelitesOK = 0;
		NavigationEngine.mACC_m = -1000000;
		NavigationEngine.mACC_ft = -1000000;
		
		switch(mPositionSource) {
			case 0: RemoveGPSListeners(); break;
			case 1: {
				// The reading thread checks this flag only between lines, so it stops after the
				// next line arrives or the read fails.
				mCloseConnection = true;
				UnregisterBluetoothBroadcastReceiver();			
			}
			break;
		}
	}

	/*
	 set GPS location and status listeners
	 
	 desc:  Ask the user if they want to enable GPS (GPS OFF)
	        or register for location updates.
	 */
	
	int mSetGPSListenerCount = 0;
	
	// init GPS listeners
	private boolean SetGPSListeners() {
		boolean returnValue = false;
		
		// check if location manager is Ok
		if(mLocManager == null)
			return returnValue;
		
		// check if location listener is OK
		if(mLocListener == null)
			return returnValue;
		
		// check if in the phone exist any GPS source
		try {
			if( mLocManager.getProvider(LocationManager.GPS_PROVIDER) != null ) {		
				// set GPS listener
				mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocListener);
				mPosListen = true;
	
				// set ona GPS status changed listener
				mLocManager.addGpsStatusListener(onGpsStatusChange);
				// invoke status changes
				onGpsStatusChange.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
	
				// The "GPS off" message is shown only on the first call; the offer to open GPS
				// settings is added only once per instance.
				if (mSetGPSListenerCount == 0 && !mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					ButtonsAction buttonAction = null;
					if (mPossibleAskForGPSSettings) {
						buttonAction = new ButtonsAction(mOwnerContext.getString(R.string.dialogs_GPS_settings),
								66, "", 0);
						mPossibleAskForGPSSettings = false;
					}
					InfoEngine.AddSimpleMessage(mOwnerActivity
							.getString(R.string.dialogs_GPS), mOwnerActivity
							.getString(R.string.PositionSource_GPSSwitchedOff),
							"", 20000L, 6,
							2, false, buttonAction);
				} 
								
				returnValue = true;
			} else {
				if (mSetGPSListenerCount == 0) {
					InfoEngine.AddSimpleMessage(mOwnerActivity
							.getString(R.string.dialogs_GPS), mOwnerActivity
							.getString(R.string.PositionSource_GPSNotAvailable),
							"", 20000L, 6,
							2, false, null);
				}
				// set default criteria
				Criteria criteria = new Criteria();
	
				// Without a GPS provider, the best enabled provider under default criteria is used
				// instead.
				String bestProvider = mLocManager.getBestProvider(criteria, true);
				// check if best provider exists
				if(bestProvider != null) {					
					mPosListen = true;
					// set best provider
					mLocManager.requestLocationUpdates(bestProvider, 0, 0, mLocListener);
				}
			}
		} catch(SecurityException ex) {
			ex.printStackTrace();
			InfoEngine.AddSimpleMessage(mOwnerActivity.getString(R.string.dialogs_GPS), mOwnerActivity.getString(R.string.PositionSource_GpsSecurityProblem),
					"", 20000L, 6, 2, false, null);
			mPosListen = false;
		}

		// Called on every path, so navigation waits for a fresh fix after listeners are
		// (re)attached.
		mNavEngine.DisableGPS();
		mSetGPSListenerCount++;
		return returnValue;
	}
	
	public void RemoveGPSListeners() {
		// remove GPS listener
		if(mLocManager != null)
			if(mLocListener != null) {
				mLocManager.removeUpdates(mLocListener);
				
				// remove GPS status listener
				mLocManager.removeGpsStatusListener(onGpsStatusChange);
				
				mNavEngine.DisableGPS(); 
				mPosListen = false;
			}
	}
	
	// get mPosListen - are location/satus listeners attached 
	public static boolean GetPosListen() {
		return mPosListen;
	}
	
	// ON GPS SIGNAL LOST
		
	// check if time from last position is longer than mMilisecToDisableGPS miliseconds
	public boolean CheckGPSSignalLostAction() {
		long currentTime = SystemClock.elapsedRealtime();
		// check if last new position is not older than timeLimit miliseconds 
		if(currentTime - mMiliSecFromNewLocation > mMilisecToDisableGPS) {
			GPSSignalLost();
			return true;
		} 
		return false;
	}
	
	// return if GPS signal lost warning is allowed - switched On/Off
	// or special conditions are met
	public boolean GPSSignalLostWaringEnable() {
		// if application was created in last 5000 milisec -> do not show GPS lost!
		if(SystemClock.elapsedRealtime() - mApplicationCreateTime < 5000)
			return false;
		
		switch(mGPSSignalLostType) {
			case 1: return true; // always report GPS signal lost
			// Type 2 warns only while moving faster than 10 kt; any value other than 1 or 2 turns
			// the warning off.
			case 2: return mNavEngine.mMGS_kt > 10; // report GPS signal lost only when Gs is higher than 10 kt	
			default: return false;
		}		
	}
	
	// GPS signal is lost
	public void GPSSignalLost() {		
		if(!IsSimulatorActive()) {
			// A loss is counted and reported only once until a new position resets
			// mMiliSecFromLostPos to 0.
			if(mMiliSecFromLostPos == 0) {
				mMiliSecFromLostPos = SystemClock.elapsedRealtime();
				// increase lost position count 
				mLostPosCount++;
				mNavEngine.GPSSignalLost();
				// if GPS signal lost warning enabled by settings
				if(GPSSignalLostWaringEnable())
					NotifyGPSSignalLost();
			}	
		}
		// force GPS signal sat. count actualization
		FIFRenderer.Render();
	}
		
	private void GPSSignalOK() {
		if(mGPSSignalLostDlgID >= 0) {
			InfoEngine.RemoveMessage(mGPSSignalLostDlgID);
			mGPSSignalLostDlgID = -1;
		}
	}
	
	// notify about lost GPS signal
	/*
	 * NotifyGPSSignalLost
	 * check:
		1. If there is NOT already a dialog box
		2. If this method was not already invoked(after new location (that means GPS correct signal!))
		3. If there was a previous position, 
		Then create a new dialog box and notify the user. 
	 */
	private void NotifyGPSSignalLost() {
		// 1. If there is NOT already a dialog box
		if(mGPSSignalLostDlgID >= 0) return;
		
		// 2. If this method was not already invoked(after new location (that means GPS correct signal!))
		if(mMiliSecFromNewLocation == 0) return;
		// Cleared so a second call before the next fix does not add another dialog.
		mMiliSecFromNewLocation = 0; // important!
		
		// 3. If there was a previous position
		mGPSSignalLostDlgID = InfoEngine.AddSimpleMessage(mOwnerActivity.getString(R.string.PositionSource_NoGPSSignal), 
				mOwnerActivity.getString(R.string.PositionSource_GPSLost), 
				"", MsgHeader.GPSLossDuration, 11, 2, true, null);
	}
	
	/*
	 * onGpsStatusChange update sat. count and update status.
	 */
	final GpsStatus.Listener onGpsStatusChange = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
				GpsStatus status;
				
				// get status
				try {
					status = mLocManager.getGpsStatus(null);
				} catch(SecurityException ex) {
					ex.printStackTrace();
					OpenGLLabel.mSatelitesAll = 0; 
					OpenGLLabel.mSatelitesOK = 0;
					FIFRenderer.Render();
					return;
				}
				// get satelites 	
				Iterable<GpsSatellite> satellites = status.getSatellites(); 
				// iterator for satelites
				Iterator<GpsSatellite> satI = satellites.iterator();
				
				OpenGLLabel.mSatelitesAll = 0; 
				OpenGLLabel.mSatelitesOK = 0;
				
				// add sat. to sat strength array
				while(satI.hasNext()) {
					OpenGLLabel.mSatelitesAll++;

					GpsSatellite satI1 = satI.next();
					if(satI1.usedInFix()) {
						// Only the first 12 used satellites get a strength entry, as the OpenGL
						// array has 12 places; the count is capped to match below.
						if(OpenGLLabel.mSatelitesOK < 12) {
							OpenGLLabel.mSatStrength[OpenGLLabel.mSatelitesOK] = GetFIFSateliteStrength((int) satI1.getSnr());													
						}
						OpenGLLabel.mSatelitesOK++;
					}					
				}
				
				// if satelite count is higher than maximum -> use maximum
				if(OpenGLLabel.mSatelitesOK > 12)
					OpenGLLabel.mSatelitesOK = 12;
				
				// check if GPS signal lost
				CheckGPSSignalLostAction();				
			}  
			FIFRenderer.Render(); 
		}		
	};
		
	// ----------------------------------------------------------------------------------------------------
	// SIMULATOR    //////////////////////////////////////
			
	private static Timer mSimTimer = null;
	
	// count with new direction regarding bank and speed (V)
	private static void CountNewDirection(float timeDiff) {
		// skip if bank == 0 -> straight flight
		if(mSimBank == 0)
			return;
			
		// if zero speed
		if( (mSimSpeed > -1) && (mSimSpeed < 1) )
			return;
		
		// get bank angle
		double bankAngle = (mSimBank < 0) ? -mSimBank  : mSimBank;  // degrees
		double bankAngleRad = bankAngle * Math.PI / 180;
			
		// turn radius r = v * v / (g * tg(bank))
		// turn circumference = 2 pi r, rotation period T = 2 pi r / v

		// convert to [m/s]
		double speed = mSimSpeed/3.6f;
		
		// Circumference 2*pi*r with r = v*v/(g*tan(bank)), v in m/s. Example: 360 km/h (100 m/s)
		// at 30 deg bank gives r of about 1766 m.
		double circumference = speed * 2 * Math.PI * speed / ( Math.tan(bankAngleRad) * 9.81f );
		// rotation period T in sec per 360 deg
		double rotationPeriod = circumference / mSimSpeed * 3.6;
		// direction difference in deg for the time diff
		double courseDiffInDeg = (timeDiff * 360.0f) / rotationPeriod;
		
		float newDirection;
		// left (-) or right (+) bank
		newDirection = ((mSimBank  < 0)? (mSimDirection - (float) courseDiffInDeg) : (mSimDirection + (float) courseDiffInDeg));
		mSimDirection = NavigationEngine.RepairCourse(newDirection);		
	}
	
	public static void SetNewSimulatorLocation() {
		if(!mSimActive) return;
		
		long newSimTime = SystemClock.elapsedRealtime();
		// Seconds since the last step; a negative or over-10-second gap counts as 0, so a paused
		// simulator does not jump.
		float timeDiff = (newSimTime - mSimLastTime) / 1000.0f;
		if(timeDiff < 0) timeDiff = 0;
		// if time between two locations in more than 10 sec -> do not make long jump - just set new coordinates and new speed (Direction) etc (with time diff = 0)
		if(timeDiff > 10) timeDiff = 0;			
		  
		Location loc = new Location("Simulator");			
		
		// count new direction and position only when position, direction and speed are set
		if( !((mSimLatitude == -1000000) || (mSimLongitude == -1000000) || (mSimSpeed == -1000000) || (mSimDirection == -1000000)) ) {
			CountNewDirection(timeDiff);
			
			// convert speed to [m/s]
			float speedInMs = mSimSpeed/3.6f;
		
			// Distance is converted from metres to feet (divided by 0.3048) before
			// CountNewCoordinatesI; at 100 m/s and 1 s that is 328 ft.
			float distance = speedInMs * timeDiff / 0.3048f; // new distance in actual time diff
		
			double[] newCoord = new double[2];
			NavItem.CountNewCoordinatesI(mSimLatitude, mSimLongitude, mSimDirection, distance, newCoord);
	
			// CountNewCoordinatesI returns longitude in index 0 and latitude in index 1.
			mSimLongitude = newCoord[0];
			mSimLatitude = newCoord[1];
			loc.setLatitude(mSimLatitude);
			loc.setLongitude(mSimLongitude);
			loc.setBearing(mSimDirection);
		}
		
		if(mSimSpeed != -1000000)
			loc.setSpeed(mSimSpeed / 3.6f);		
		// count new altitude
		if(mSimVSpeed != -1000000)
			if(mSimAltitude != -1000000) {
				// Vertical speed is added per second of elapsed time; altitude is held within
				// 0..20000.
				mSimAltitude += mSimVSpeed * timeDiff;
				if(mSimAltitude < 0) mSimAltitude = 0;
				if(mSimAltitude > 20000) mSimAltitude = 20000;
				loc.setAltitude(mSimAltitude);
				Log.d("AAA", "SimAlt = " + mSimAltitude);
			}
		loc.setAccuracy(1);
							
		loc.setTime(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis());
		mSimLastTime = newSimTime;
		
		// send new location to a listener in a main activity
		if(mSimActive)
			mNewLocListener.NewLocationPS(loc);
	}
	
	public static void RemoveSimTimer() {
		if(mSimTimer != null) {
			mSimTimer.cancel();
			mSimTimer = null;			
		}
	}
	
	// turn off Simulator
	public void SetSimulatorOFF() {
		// if Sim is not ON
		if(!mSimActive)	return;	
		
		RemoveSimTimer();
		mNavEngine.DisableGPS();
		// close application in automatic logbook
		mNavEngine.mAutoLogbook.CloseApplication(0);
		SetLocationListeners();
		mSimActive = false;
	}
	
	// turn on Simulator
	public void SetSimulatorON(boolean initiation, Activity actualActivity) {
		// if Sim is ON and this is not initiation - go away
		if((mSimActive) && (!initiation))	return;	

		if(!initiation) {
			RemoveLocationListeners();
			mNavEngine.DisableGPS();
			// close application in automatic logbook
			mNavEngine.mAutoLogbook.CloseApplication(0);
		}
		
		// Start simulator with new coordinates - will be set on the place from the previous mode
		mMiliSecFromNewLocation = 0;
		OpenGLLabel.mSatelitesOK = 0;
		OpenGLLabel.mSatelitesAll = 0;
		mSimActive = true;
		// set last time of simulation (for new locations)
		mSimLastTime = SystemClock.elapsedRealtime();		
		if(mSimTimer == null) {
			mSimTimer = new Timer();
		    // Starts at once and repeats every second; the task reads only static fields, so it
		    // keeps running until RemoveSimTimer.
		    mSimTimer.schedule(new TimerTask() {
		    	@Override
		    	public void run() {
		    		SetNewSimulatorLocation();			    		
		    	}
		    }, 0, 1000); // update in fixed  time - timer
		}
		FIFRenderer.Render();
	}

	// ---------------------------------------------------------------------------------------------------
	// Bluetooth
	
	private BluetoothAdapter mBluetoothAdapter = null;
	private BroadcastReceiver mBluetoothReceiver = null;
	private static Timer mBluetoothTimer = null;
	private boolean mIsInInitBluetoothConnection = false; // define if is already activated
	private boolean mCloseConnection = false; // define if connection is closed by the application
	private String lastIdent = "";
	private static boolean mBluetoothErrorNoticed = false; // is bluetooth error noticed
	
	private void CreateBroadcastReceiver() {
		mBluetoothReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				
				if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
					// Only STATE_ON starts a connection; other states are ignored, and a dropped
					// link is found by the read failing.
					switch (state) {
						case BluetoothAdapter.STATE_ON:
							// Bluetooth is switched On - we can do anything with Bluetooth					
							InitBluetoothConnection();
							break;
					}
				}					
			}
		};
	}
	
	public void RemoveBluetoothTimer() {
		if(mBluetoothTimer != null) {
			mBluetoothTimer.cancel();
			mBluetoothTimer = null;
		}		
	}

	public void InitBluetoothTimer() {
		if(mBluetoothTimer == null) {
			// if activity is not destroyed
			if(!mIsActivityDestroyed) {
				mBluetoothTimer = new Timer();
				// first attempt after 1 sec, then repeated
				mBluetoothTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						InitBluetoothConnection();
					}
				}, 1000, 900 );
			}
		}
	}
	
	private void InitBluetooth() {
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if(mBluetoothAdapter == null) {
			InfoEngine.AddSimpleMessage(mOwnerActivity.getString(R.string.PositionSource_Bluetooth), 
					mOwnerActivity.getString(R.string.PositionSource_NoBluetooth), "", 20000L, 
					6, 2, false, null);
			return;
		}
		
		// check if Bluetooth is ON
		if(!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// 10125 is the request code that the owner activity's onActivityResult sees for the
			// enable-Bluetooth request.
			mOwnerActivity.startActivityForResult(enableBtIntent, 10125);			
		}			
	}
	
	private void RegisterBluetoothBroadcastReceiver() {
		if(mBluetoothReceiver != null) {
			IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);				
			mOwnerActivity.registerReceiver(mBluetoothReceiver, filter);
		}
	}
	
	private void UnregisterBluetoothBroadcastReceiver() {
		if(mBluetoothReceiver != null) {
			try {
				mOwnerActivity.unregisterReceiver(mBluetoothReceiver);
			} catch(Exception ex) { // receiver not registered...
				
			}
		}
	}

	private void InitBluetoothConnection() {
		// be sure that activity is not finishing
		if(mOwnerActivity.isFinishing() || mIsActivityDestroyed) {
			RemoveBluetoothTimer();
			return;
		}				
		
		// check if Bluetooth is available
		if(mBluetoothAdapter == null) return;
		// check if Bluetooth is enabled
		if(!mBluetoothAdapter.isEnabled()) return;
		
		// already is in the connection routine - reinit timer and return
		if(mIsInInitBluetoothConnection) {
			RemoveBluetoothTimer();
			InitBluetoothTimer();
			return;
		} 								        
		
		RemoveBluetoothTimer();
		// init all parameters 
		mCloseConnection = false;
		ResetSatStrength();
		
		if(mBluetoothAdapter.isDiscovering())
			mBluetoothAdapter.cancelDiscovery();
		
		// already in the routite
		mIsInInitBluetoothConnection = true;
		
		// find correct device and works with it
		BluetoothDevice device = FindDevice();
			 
		// create Socket
		final BluetoothSocket bluetoothSocket;   
		// try to create a socket
		if(device != null) try {
			bluetoothSocket = device.createRfcommSocketToServiceRecord(ExternalDataEngine.DEFAULT_SPP_UUID);
		} catch (IOException e) {
			InitBluetoothTimer(); // try to init again by timer
			mIsInInitBluetoothConnection = false;
			return;
		} catch (Exception e) {
			InitBluetoothTimer(); // try to init again by timer
			mIsInInitBluetoothConnection = false;
			return;
		} else {
			InitBluetoothTimer(); // try to init again by timer
			mIsInInitBluetoothConnection = false;
			return;
		} 
		
		// START READING THREAD
		Thread connectedThread = new Thread() {
		    @Override
		    public void run() {			    		
				try {
					bluetoothSocket.connect();
				} catch(IOException ex) {
					try {
						bluetoothSocket.close();
					} catch(IOException ex2) {}							
					
					InitBluetoothTimer(); // try to init again by timer
			        
					mIsInInitBluetoothConnection = false;
					return;
				}
				
				// if connection is OK -> read data from the device
				InputStream readLineFrom_inputStream = null;
				try {
					readLineFrom_inputStream = bluetoothSocket.getInputStream();
				} catch (IOException e) {
					try {
						bluetoothSocket.close();
					} catch(IOException ex2) {}	
					
			    	InitBluetoothTimer(); // try to init again by timer
					mIsInInitBluetoothConnection = false;
					return;
				} 
				InputStreamReader readLineFrom_InputStreamReader = new InputStreamReader(readLineFrom_inputStream);
				BufferedReader readLineFrom_bufferedReader = new BufferedReader(readLineFrom_InputStreamReader);						   					

				while(!mCloseConnection) {
					// try to read device input stream 									
					String line = null;
					try {						
						line = readLineFrom_bufferedReader.readLine();
						if(line == null) throw new IOException();

						// in here -> device is responding						
						DecodeNMEA(line);							    	
					
						// reset bluetooth connection error
						mBluetoothErrorNoticed = false;							
					// if socket is closed = not return value -> close all streams and reset line
					} catch (IOException e) { 							
						// The lost-connection message is shown once until a line is read again.
						if(!mBluetoothErrorNoticed) {
							InfoEngine.AddSimpleMessage(mOwnerActivity.getString(R.string.PositionSource_BluetoothError), 
								mOwnerActivity.getString(R.string.PositionSource_BluetoothLost), "", MsgHeader.GPSLossDuration, 
								11, 2, true, null);
							// remember that we send message about connection error
							mBluetoothErrorNoticed = true;
						}
						
				    	ResetBluetoothPosition();												    	
						InitBluetoothTimer(); // try to init again by timer
						
						// The loop ends here; the timer set above makes a new connection attempt.
						break; // exit loop, connection is lost and application will reset Bluetooth
					}
				}
				
				// close reading streams
				try {
					readLineFrom_bufferedReader.close();
				} catch (IOException e2) {}
				try {
					readLineFrom_InputStreamReader.close();
				} catch (IOException e2) {}
				try {
					readLineFrom_inputStream.close();
				} catch (IOException e2) {}
				
				try {
					bluetoothSocket.close();
				} catch (IOException e1) {}
				
				mIsInInitBluetoothConnection = false;
		    }
		};
		
		connectedThread.start();

	}
	
	// reset position engine
	private void ResetBluetoothPosition() {
		OpenGLLabel.mSatelitesAll = 0; 
		OpenGLLabel.mSatelitesOK = 0;
		mNavEngine.GPSSignalLost();
	}
	
	private BluetoothDevice FindDevice() {				
		if(mBluetoothAdapter == null)
			return null;
		
		// An empty name means no device is selected; only paired devices whose name matches
		// exactly are used.
		if(mBluetoothDeviceName.length() == 0)
			return null;
								        
		// check all already paired devices
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        
        if(pairedDevices.size() > 0) {
        	for(BluetoothDevice dev : pairedDevices) {
        		if(mBluetoothDeviceName.equals(dev.getName())) {
        			return dev;
        		}
        	}
        }				
		
		return null;
	}
	
	private void DecodeNMEA(String NMEAStr) {
		// Fields are split on both ',' and '*', so the checksum after '*' becomes the last item
		// and indices match the NMEA field numbers with the talker/type word at index 0.
		String [] NMEAItems = NMEAStr.split("[,*]");
		
		if(NMEAItems.length < 2)
			return;
		// Only a six-character first item is accepted, e.g. "$GPRMC" (with '$') or "GPGGA" style
		// ids of that length; the type is taken from index 3 on, so "$GPRMC" yields "RMC".
		if(NMEAItems[0].length() != 6)
			return;
		// check prezentace $GPRMC - GP is device type, RMC is next 3 characters
		final String identification = NMEAItems[0].substring(3);
		
		if(identification.equalsIgnoreCase("GGA")) {
			DecodeGGA(NMEAItems);
		}

		// GPS DOP and active satellites
		if(identification.equalsIgnoreCase("GSA")) {
			DecodeGSA(NMEAItems);
		}			
		
		// RECOMMENDED MINIMUM SENTENCE C
		if(identification.equalsIgnoreCase("RMC")) {
			DecodeRMC(NMEAItems);
		}    
				
		// if last identification number was GSV and new identification number is not GSV
		// actualize sat. strength
        if(lastIdent.equalsIgnoreCase("GSV") && !identification.equalsIgnoreCase("GSV"))							        	
        	CopySatStrengthToOpenGL();
		
		// GPS Satellites in view
		if(identification.equalsIgnoreCase("GSV")) {
			// The counts are cleared only at the start of a GSV run, so all sentences of one run
			// add into the same histogram.
			if(!lastIdent.equals(identification)) {
				// reset sat. strenth
				ResetSatStrength();
			}			
			DecodeGSV(NMEAItems);
		}
			
		lastIdent = identification;
	}
	
	// -----------------------------------------------------------------------------------------------
	
	private void DecodeRMC(String [] sentence) {
		Location loc = new Location("BluetoothReceiver");
		
		try { 
			// latitude = 3, 4, longitude = 5, 6
			// time = 1, date = 9, 
			float latitude = GetCoordinate(sentence[3], sentence[4]);
			float longitude = GetCoordinate(sentence[5], sentence[6]);
			// if longitude and latitude are OK
			if((longitude != -1000000) && (latitude != -1000000)) {			
				loc.setLatitude(latitude);
				loc.setLongitude(longitude);
				// remove time from last lost GPS position		
				mMiliSecFromLostPos = 0;
				// remember time of the new location				
				mMiliSecFromNewLocation = SystemClock.elapsedRealtime();
				// date + time				
				long time = GetTime(sentence[9], sentence[1]);
				if(time != 0) loc.setTime(time);
				// speed
				float groundSpeed = GetGS(sentence[7]);
				if(groundSpeed != -1000000) loc.setSpeed(groundSpeed);
				// bearing
				float bearing = GetTRK(sentence[8]);
				if(bearing != -1000000) loc.setBearing(bearing);
				// accuracy from GSA sentence
				if(mLastACC != -1000000)
					loc.setAccuracy(mLastACC);
				// altitude from GGA sentence
				if(mLastALT != -1000000)
					loc.setAltitude(mLastALT);
				// post new location
				mNewLocListener.NewLocationPS(loc);
				GPSSignalOK();
			} // else - GPS signal lost (checked in another place)
		} catch(Exception ex) {}		 		
	}

	// reset sat. strength array
	private void ResetSatStrength() {
		for(int i = 0; i < mSatStrength.length ; i++)
			mSatStrength[i] = 0;		
	}

	// copy sat strength to OpenGL
	private void CopySatStrengthToOpenGL() {
		int position = 0;
		// do strongest first
		
		for(int strength = MAX_STRENGHT; strength >= 0; strength--) {
			// Satellites are written strongest first and at most 12 are shown, since the OpenGL
			// array holds 12 entries; both counters get the number written, so tracked but not
			// used satellites count as OK here.
			for(int i = 0; (i < mSatStrength[strength]) && (position < 12); i++, position++)
				OpenGLLabel.mSatStrength[position] = strength;
		}
		OpenGLLabel.mSatelitesAll = position;
		OpenGLLabel.mSatelitesOK = position;
	}

	private void DecodeGSV(String [] sentence) {
		try {
			// for every satelite - write satelite number
			AddSatellitesFromGSV(sentence);	
		} catch(Exception ex) {}
	}

	// sentence fields
	// GPGSV, mesgcnt, msgnbr, satalites in view (0,..12), PRN, elevation, azimuth, SN PNR {, PRN1, elevation1, azimuth1, SN1), *checksum
	private void AddSatellitesFromGSV(String [] sentence) {		
		// Each GSV sentence has 4 header items and then groups of 4 per satellite; the SNR is the
		// 4th item of a group. Example: 21 items (with the checksum) give (21-4)/4 = 4 satellites,
		// SNR at indices 7, 11, 15, 19.
		int SatVSN = (sentence.length - 4) / 4;
		for(int i = 0; i < SatVSN; i++) {
			int strengthImdex = 4 + i*4 + 3;
			try {
				// An empty SNR means the satellite is not tracked and is not counted; a parse
				// failure ends the scan for this sentence.
				if(sentence[strengthImdex].length() != 0)  				
					mSatStrength[GetFIFSateliteStrength(Integer.valueOf(sentence[strengthImdex]))]++; 
			} catch(Exception ex) {
				break;
			}
		}		
	}
	
	private void DecodeGSA(String [] sentence) {
		// accuracy on position
		try {
			// GSA field 15 is read as accuracy and rounded to the nearest whole number, e.g. 1.6
			// becomes 2; field 2 is the fix mode (1 no fix, 2 = 2D, 3 = 3D).
			mLastACC = (int) (Float.valueOf(sentence[15]) + 0.5f);
			mLastDimensions = Integer.valueOf(sentence[2]);
		} catch(Exception e) {
			mLastACC = -1000000;
			mLastDimensions = 1;
		}
		
		// no fix
		if(mLastDimensions <= 1) {
			mLastACC = -1000000;		
			CheckGPSSignalLostAction();
		} 
	}
	
	// GLOBAL POSITION SYSTEM FIX DATA
	float mLastACC = -1000000; // Global position accuracy
	int mLastDimensions = 1; // position dimensions
	float mLastALT = -1000000; // Global position altitude
	
	private void DecodeGGA(String [] sentence) {
		// altitude only with 3D fix
		if(mLastDimensions != 3) {
			mLastALT = -1000000;		
			return;
		}
		
		try {
			mLastALT = Float.valueOf(sentence[9]);		
			// Geoidal Height -- antenna height above/below mean-sea-level
			if(sentence[11].length() != 0)
				mLastALT += Float.valueOf(sentence[11]);
		} catch(Exception e) {
			// On a parse failure the accuracy, not the altitude, is reset, so mLastALT keeps its
			// value from before.
			mLastACC = -1000000;
		}	 
	}		
		
	// input string format = NMEA
	// example: GPRMC,114216,A,4600.661,N,01321.464,E,0.18,101.69,201214,,*05
	private float GetCoordinate(String coord, String direction) {
		try {
			// find decimal dot
			int dotPos = coord.indexOf('.');
			// Latitude comes as ddmm.mmm (dot at 4) and longitude as dddmm.mmm (dot at 5);
			// anything else gives the -1000000 "no value" marker.
			if((dotPos != 4) && (dotPos != 5))
				return -1000000;
			
			// The two digits before the dot begin the minutes. Example: "4600.661" gives 46 +
			// 0.661/60 = 46.011 degrees; "01321.464" gives 13 + 21.464/60 = 13.358.
			float gradeFraciton = Float.valueOf(coord.substring(0, dotPos - 2));
			float minutesFraciton = Float.valueOf(coord.substring(dotPos - 2, coord.length()));
			float resultCoordinate = gradeFraciton + minutesFraciton / 60.0f;
			if(direction.equalsIgnoreCase("S") || direction.equalsIgnoreCase("W"))
				resultCoordinate = -resultCoordinate;
			
			return resultCoordinate;			
		} catch(Exception e) {
			return -1000000;
		}
	}
	
	private static long GetTime(String date, String time) {
		int year, month, day, hour, minute, second;
		
		try {		
			// Both checks must fail for the early return; a short string otherwise throws in
			// substring and also gives 0, which the caller reads as "no time".
			if((date.length() != 6) && (time.length() < 8))
				return 0;
			
			day = Integer.valueOf(date.substring(0, 2));
			month = Integer.valueOf(date.substring(2, 4));
			// A two-digit year is taken as 20yy.
			year = Integer.valueOf(date.substring(4, 6)) + 2000;
			
			hour = Integer.valueOf(time.substring(0, 2));
			minute = Integer.valueOf(time.substring(2, 4));
			second = Integer.valueOf(time.substring(4, 6));
								
			// set time and date 
			mGMTCalendar.set(year, month - 1, day, hour, minute, second);
			return mGMTCalendar.getTimeInMillis();
			
		} catch(Exception ex) {
			return 0;
		}		
	}
	
	// ground speed in knots -> [m/s]
	private static float GetGS(String value) {
		float speed;
		
		try {
			speed = Float.valueOf(value);
		} catch(Exception e) {
			return -1000000;
		}
		
		// Knots to km/h (factor 1.85166) and then to m/s, as Location.setSpeed expects. Example:
		// 10 kt gives 18.52 km/h, about 5.14 m/s.
		return (speed * 1.85166f) / 3.6f;
	}
	
	private static float GetTRK(String value) {
		try { 
			return Float.valueOf(value);
		} catch(Exception e) {
			return -1000000;
		}		
	}

	// sateliste strengt converter
	final int GetFIFSateliteStrength(int INT_Strength) {
		int SatIcon;	
	
		// SNR is mapped to an icon level 0..5, which also indexes mSatStrength (MAX_STRENGHT + 1
		// entries). Example: SNR 30 gives level 4.
		if(INT_Strength < 8) 
			SatIcon = 0;
		else if(INT_Strength < 13) 
			SatIcon = 1;
		else if (INT_Strength < 20)
			SatIcon = 2;
		else if (INT_Strength < 28)
			SatIcon = 3;
		else if (INT_Strength < 35)
			SatIcon = 4;
		else 
			SatIcon = 5;
		
		return SatIcon;
	}

	
	
	// -----------------------------------------------------------------------------------------------
	// LISTENERS INTERFACE
	
 	// callback interface for external messaging 
	public interface OnNewLocationListener {			
		public void NewLocationPS(Location location);
	}	

}
