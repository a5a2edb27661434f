/*
 * Supplies location fixes to one OnNewLocationListener from one of three sources: the Android
 * LocationManager (source 0), NMEA sentences read from a paired Bluetooth receiver over an RFCOMM
 * socket (source 1), or a one-second timer that dead-reckons a simulated aircraft. The constructor
 * loads preferences and prepares the chosen source, OnCreate starts listening or the simulator,
 * OnDestroy removes listeners, and FinishApp stops both timers and stores the simulator state.
 * Much of the state is static, so the simulator, the source choice and the fix timing are shared
 * by every instance, and the listener of the most recently constructed instance receives all
 * fixes. Loss detection compares the time since the last fix with mMilisecToDisableGPS and reports
 * each loss episode once to NavigationEngine and, when enabled, to InfoEngine.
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

/**
 * Fixes from the Bluetooth reader thread and from the simulator Timer reach the listener on those
 * background threads.
 */
public class PositionSource {

	// internal variables and constants ==========
	public static final int DEF_MILIS_TO_DISABLE_GPS = 3000;
	/**
	 * Grace period in ms after OnCreate during which GPSSignalLostWaringEnable never allows a
	 * signal-lost message.
	 */
	private static final long TIME_TO_ENABLE_GPS_LOST = 5000;
	/**
	 * 0 selects the internal LocationManager and 1 the Bluetooth NMEA receiver; every switch on it
	 * ignores other values, so no source is started for them.
	 */
	private static int mPositionSource = 0;
	/**
	 * While true, internal GPS fixes are dropped and GPSSignalLost does nothing, so only the
	 * simulator timer produces locations.
	 */
	private static boolean mSimActive = false;
	/**
	 * True from a successful requestLocationUpdates until RemoveGPSListeners; read through
	 * GetPosListen.
	 */
	private static boolean mPosListen = false;
	private static String mBluetoothDeviceName = "";
	private static Timer mBluetoothTimer = null;
	/**
	 * Keeps the Bluetooth-lost message to one per outage; it is cleared again by the first
	 * sentence that decodes.
	 */
	private static boolean mBluetoothErrorNoticed = false;
	/**
	 * 1 warns on every loss, 2 warns only above 10 kt ground speed, and any other value suppresses
	 * the warning.
	 */
	private static int mGPSSignalLostType = 2;  

	/**
	 * CheckGPSSignalLostAction declares a loss once more than this many ms pass without a fix.
	 */
	public static long mMilisecToDisableGPS = DEF_MILIS_TO_DISABLE_GPS;  
	/**
	 * Elapsed-realtime stamp of the current loss, and 0 while fixes arrive; GPSSignalLost acts
	 * only when it is 0, so one outage is counted and reported once.
	 */
	public static long mMiliSecFromLostPos = 0;  
	public static int  mLostPosCount  = 0;  
	/**
	 * Elapsed-realtime of the last fix. Once it is reset to 0, the loss check sees the whole
	 * uptime as the gap, so the next check reports a loss unless a fix arrives first.
	 */
	public static long mMiliSecFromNewLocation = 0;  

	// ---- Simulator variables -----
	public static double mSimLongitude = -1000000D;
	/**
	 * The value -1000000 marks a simulator field as unset; speeds are in km/h and are divided by
	 * 3.6 to get m/s.
	 */
	public static double mSimLatitude = -1000000D;
	public static float mSimSpeed = -1000000;
	public static float mSimVSpeed = -1000000;
	/**
	 * Changed by mSimVSpeed per second and clamped to 0..20000 in SetNewSimulatorLocation.
	 */
	public static float mSimAltitude = -1000000;
	public static float mSimDirection = -1000000;
	/**
	 * Bank in degrees; the sign picks the turn direction and 0 holds the heading.
	 */
	public static float mSimBank = 0;
	/**
	 * Elapsed-realtime of the previous simulator step, used to get the step length dt.
	 */
	private static long mSimLastTime = 0;
	private static Timer mSimTimer = null;

	
	// static variables
	private static OnNewLocationListener mNewLocListener = null;
	/**
	 * Reused by GetTime for every RMC sentence, so each call overwrites the previous date and
	 * time.
	 */
	private static Calendar mGMTCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));		

	// variable for internal GPS ==================
	private Activity mOwnerActivity = null;  
	private Context mOwnerContext = null;  

	/**
	 * Set by OnDestroy; it stops the Bluetooth retry timer from being re-armed and ends further
	 * connection attempts.
	 */
	private boolean mIsActivityDestroyed = false;  
	
	private LocationListener mLocListener = null;   
	private LocationManager mLocManager = null;
	
	// variables for Bluetooth connection =========
	private BluetoothAdapter mBluetoothAdapter = null;
	private BroadcastReceiver mBluetoothReceiver = null;

	// variables for counting position location problems 
	private final int MAX_STRENGHT = 5;
	/**
	 * Histogram for the current GSV block: the index is the 0..5 strength bucket from
	 * GetFIFSateliteStrength and the value is how many satellites fell into it.
	 */
	private int [] mSatStrength = new int [MAX_STRENGHT+1];
	/**
	 * InfoEngine id of the shown signal-lost message, or -1 when none is shown; GPSSignalOK
	 * removes it.
	 */
	private int mGPSSignalLostDlgID = -1;
	private long mApplicationCreateTime = 0;
	
	/**
	 * Lets the GPS-switched-off message carry the settings button only the first time it is shown.
	 */
	private boolean mPossibleAskForGPSSettings = true; 
	
	// input parameter for constructor
	private NavigationEngine mNavEngine = null;
	
	// interface definitions ==============
	public interface OnNewLocationListener {
		/**
		 * Called with each new fix from whichever source is active, including the simulator.
		 */
		public void NewLocationPS(Location loc);
	}

	// constructor ==============
	public PositionSource(NavigationEngine navEngine, Context context, Activity activity, OnNewLocationListener listener) {
		mNavEngine = navEngine;
		mNewLocListener = listener;
		mOwnerActivity = activity;
		mOwnerContext = context;
		mSimActive = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored simulator values and the device name are loaded first, so the name comparison in
		// LoadPreferences finds no change and does not restart listeners here.
		LoadPreferencesInConstructor(prefs);
		LoadPreferences(prefs);
		ResetSatStrength();
		// just for safety
		OpenGLLabel.mSatelitesAll = 0;
		OpenGLLabel.mSatelitesOK  = 0;
		// Only prepares the source objects and relies on mOwnerActivity set above; listening
		// itself starts in OnCreate.
		InitBasePositionVariables();
	}
	
	/**
	 * Swaps the activity and context used for system services, messages and receiver registration
	 * without restarting any source.
	 */
	public void setContextAndActivity(Context context, Activity activity)
	{
		mOwnerActivity = activity;
		mOwnerContext = context;
	}
	
	/**
	 * Must follow construction; the create time it stores starts the grace period for signal-lost
	 * warnings.
	 */
	public void OnCreate(Activity activity)
	{
		// first of all set owner activity
		mOwnerActivity = activity;
		mIsActivityDestroyed = false;
		mApplicationCreateTime = SystemClock.elapsedRealtime();
		
		// then set location listener
		if (mSimActive){
			// With isCreate true no listeners are removed, since none were started for this
			// activity yet.
			SetSimulatorON(true, activity);
		} else
			SetLocationListeners();
	}
	
	/**
	 * SetLocationListeners does nothing for a source whose objects this method has not created,
	 * because it finds a null manager, adapter or receiver.
	 */
	public void InitBasePositionVariables(){
		switch (mPositionSource) {
			case 1: 
				CreateBroadcastReceiver();
				InitBluetooth();
				break;
			case 0:
				InitInternalGPS();
				break;
		}
	}
	
	public void SetLocationListeners() {
		switch (mPositionSource) {
		case 1: 
			RegisterBluetoothBroadcastReceiver();
			InitBluetoothConnection();
			break;
		case 0:
			SetGPSListeners();
			break;
		}
	}
	
	/**
	 * Marks destruction before removing listeners, so a Bluetooth timer or connection attempt
	 * running meanwhile stops instead of re-arming.
	 */
	public void OnDestroy(Activity activity) {
		// first of all mark the owner activity as destroyed
		mIsActivityDestroyed = true;
		
		// then remove all the references on it
		RemoveLocationListeners();
	}

	/**
	 * Stops both timers and saves the simulator state; listeners are removed separately by
	 * OnDestroy.
	 */
	public void FinishApp(Context context){
		RemoveSimTimer();
		RemoveBluetoothTimer();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SavePreferencesInFinishApp(prefs);
	}
	
	public static int getPositionSource(){
		return mPositionSource;
	}
	
	/**
	 * Static so it can run without an instance; the -1000000 defaults leave the simulator unset on
	 * first run.
	 */
	public static void LoadPreferencesInConstructor(SharedPreferences prefs) {
		mSimLongitude = prefs.getFloat("simLongitude", -1000000);
		mSimLatitude = prefs.getFloat("simLatitude", -1000000);
		mSimSpeed = prefs.getFloat("simSpeed", -1000000);
		mSimVSpeed = prefs.getFloat("simVSpeed", -1000000);
		mSimAltitude = prefs.getFloat("simAltitude", -1000000);
		mSimDirection = prefs.getFloat("simDirection", -1000000);
		mBluetoothDeviceName = prefs.getString("BluetoothDeviceName", "");
}

	public void LoadPreferences(SharedPreferences prefs) {
		mPositionSource = mNavEngine.getExternalGPSSource(prefs);
		mGPSSignalLostType = Integer.valueOf(prefs.getString("gpsSignalLostType", "2"));  
		mMilisecToDisableGPS = getMilisecondsToDisableGPS(prefs);  
		
		String prefBluetoothName = mBluetoothDeviceName;  
		mBluetoothDeviceName = prefs.getString("BluetoothDeviceName", "");  
		// Only a changed device name, while Bluetooth is the source, forces a reconnect: removing
		// sets mCloseConnection so the reader loop stops, and a new connection is then started, or
		// retried by the timer if the old reader is still running.
		if (mPositionSource == 1) {  
			if (mBluetoothDeviceName.equals(prefBluetoothName) == false) {  
				// if selected Bluetooth device has changed
				// reset listener
				RemoveLocationListeners();  
				SetLocationListeners();  
			}  	
		}  	  
	}
	
	/**
	 * Non-numeric text yields 3000, the same as DEF_MILIS_TO_DISABLE_GPS.
	 */
	public static long getMilisecondsToDisableGPS(SharedPreferences prefs) {
		try {
			return Long.valueOf(prefs.getString("milisecondsToDisableGPS", "3000"));  
		} catch (NumberFormatException e) {
			return 3000;
		}
	}
	
	/**
	 * Latitude and longitude are narrowed to float for storage; the device name is not written
	 * here.
	 */
	public static void SavePreferencesInFinishApp(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("simLongitude", (float) mSimLongitude);
		editor.putFloat("simLatitude", (float) mSimLatitude);
		editor.putFloat("simSpeed", mSimSpeed);
		editor.putFloat("simVSpeed", mSimVSpeed);
		editor.putFloat("simAltitude", mSimAltitude);
		editor.putFloat("simDirection", mSimDirection);
		editor.commit();
	}

	/**
	 * mLocListener stays null when the location service is missing, which makes SetGPSListeners
	 * and RemoveGPSListeners do nothing.
	 */
	private void InitInternalGPS(){
		mLocManager = (LocationManager)
				mOwnerActivity.getSystemService(Context.LOCATION_SERVICE);
		if (mLocManager != null) {
			mLocListener = new InternalGPSLocationlistener();
		}
	}

	/**
	 * Also resets the satellite counts and the NavigationEngine accuracy to the -1000000 unset
	 * value, so displays do not keep stale data.
	 */
	public void RemoveLocationListeners() {
		// remove any source of location information
		OpenGLLabel.mSatelitesAll = 0;
		OpenGLLabel.mSatelitesOK  = 0;
		NavigationEngine.mACC_m = -1000000.0f;
		NavigationEngine.mACC_ft = -1000000.0f;
		switch (mPositionSource) {
			case 1: 
				// The reader thread checks this flag before each line, so it stops after its next
				// line or read error rather than at once.
				mCloseConnection = true;
				UnregisterBluetoothBroadcastReceiver();
				break;
			case 0:
				RemoveGPSListeners();
				break;
		}
	}
	
	/**
	 * Counts SetGPSListeners calls; the availability messages are shown only on the first call.
	 */
	private int mSetGPSListenerCount = 0;
	
	// returns true if listening to the GPS provider
	private boolean SetGPSListeners() {
		boolean res = false;
		if ((mLocManager != null) && (mLocListener != null)) {
			res = false;
			// there will be GPS listener
			if (mLocManager.getProvider(LocationManager.GPS_PROVIDER) != null){
				// Zero time and zero distance request every fix the provider produces.
				mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocListener);
				mPosListen = true;
				mLocManager.addGpsStatusListener(onGpsStatusChange);
				// Called directly so the satellite counts are refreshed at once instead of waiting
				// for the first status event.
				onGpsStatusChange.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
				res = true;
				
				if (mSetGPSListenerCount == 0){
					// The GPS provider exists here, but the user has switched it off.
					if ( ! mLocManager.isProviderEnabled("gps")){
						ButtonsAction ba = null;
						if (mPossibleAskForGPSSettings){
							ba = new ButtonsAction(mOwnerContext.getString(R.string.dialogs_GPS_settings),
									66 , "", 0);
							mPossibleAskForGPSSettings = false;
						}
						InfoEngine.AddSimpleMessage(mOwnerActivity.getString(R.string.dialogs_GPS), mOwnerActivity.getString(R.string.PositionSource_GPSSwitchedOff), "", 20000, 6, 2, false, ba);
					}
				}
			} else {
				if (mSetGPSListenerCount == 0) {
					InfoEngine.AddSimpleMessage(mOwnerActivity.getString(R.string.dialogs_GPS), mOwnerActivity.getString(R.string.PositionSource_GPSNotAvailable), "", 20000, 6, 2, false, null);
				}
			
				// Without a GPS provider, an empty Criteria picks the best enabled provider as a
				// fallback; if none is found there are no updates, and the method returns false in
				// either case.
				Criteria criteria = new Criteria();
				String mBestProvider = mLocManager.getBestProvider(criteria, true);
				if (mBestProvider != null) {
		        	mPosListen = true;
		            mLocManager.requestLocationUpdates(mBestProvider, 0, 0, mLocListener);
				}
				res = false;
			}
			mNavEngine.DisableGPS();
			mSetGPSListenerCount++;
		}
		return res;
	}

	public void RemoveGPSListeners(){
		if ((mLocManager != null) && (mLocListener != null)) {
			mLocManager.removeUpdates(mLocListener);
			mLocManager.removeGpsStatusListener(onGpsStatusChange);
			mNavEngine.DisableGPS();
			mPosListen = false;
		}
	}
	
	public static boolean GetPosListen(){
		return mPosListen;
	}

	/**
	 * Fired by the location manager and also called directly by SetGPSListeners; each satellite
	 * status event recounts the satellites and also drives the periodic signal-lost check for the
	 * internal source.
	 */
	final GpsStatus.Listener onGpsStatusChange = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				final GpsStatus xGpsStatus = mLocManager.getGpsStatus(null);
				Iterable<GpsSatellite> iSatellites = xGpsStatus.getSatellites();
				Iterator<GpsSatellite> it = iSatellites.iterator();
				OpenGLLabel.mSatelitesAll = 0;
				OpenGLLabel.mSatelitesOK = 0;
				while (it.hasNext()) {
					OpenGLLabel.mSatelitesAll++;
					GpsSatellite oSat = (GpsSatellite) it.next();
					// Only satellites used in the fix get a strength entry, and entries stop after
					// the first 12.
					if (oSat.usedInFix()){
						if (OpenGLLabel.mSatelitesOK < 12){
							OpenGLLabel.mSatStrength[OpenGLLabel.mSatelitesOK] = GetFIFSateliteStrength((int) oSat.getSnr());
						}
						OpenGLLabel.mSatelitesOK++;
					}
				}
				// The count may pass 12 inside the loop; it is capped afterwards so it never
				// exceeds the number of strength entries written.
				if (OpenGLLabel.mSatelitesOK > 12){
					OpenGLLabel.mSatelitesOK = 12;
				}
				CheckGPSSignalLostAction();
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				break;
			}
			FIFRenderer.Render();
		}
	};
	
	private class InternalGPSLocationlistener implements LocationListener {
		public void onLocationChanged(Location location) {
			// Fixes are dropped while the simulator runs; clearing mMiliSecFromLostPos releases
			// the loss latch, so the next outage is reported again.
			if ((location != null) && (IsSimulatorActive() == false)){
				mMiliSecFromLostPos = 0;
				mMiliSecFromNewLocation = SystemClock.elapsedRealtime();
				FIFLicence.NewLocation();
				mNewLocListener.NewLocationPS(location);
				GPSSignalOK();
			}
		}

		/**
		 * Treats a disabled provider as signal loss at once rather than waiting for the timeout.
		 */
		public void onProviderDisabled(String provider) {
			// reset GPS signal information
			OpenGLLabel.mSatelitesAll = 0;
			OpenGLLabel.mSatelitesOK = 0;
			// annotate that GPS signal problem has occured
			GPSSignalLost();
		}
		
		/**
		 * Zeroing the last-fix time makes the next status check report a loss unless a fix arrives
		 * first, and it keeps NotifyGPSSignalLost from showing a message until then.
		 */
		public void onProviderEnabled(String provider) {
			mMiliSecFromNewLocation = 0;
		}

		/**
		 * Only OUT_OF_SERVICE is acted on; other provider states are ignored.
		 */
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					GPSSignalLost();
					break;
			}
		}
	}
	
	/**
	 * Maps a signal-to-noise value to a 0..5 bar level; for example 25 gives 3 because 20 <= 25 <
	 * 28, and anything from 35 upward gives 5.
	 */
	final int GetFIFSateliteStrength(int snr){
		if (snr < 8) return 0;
		else if (snr < 13) return 1;
		else if (snr < 20) return 2;
		else if (snr < 28) return 3;
		else if (snr < 35) return 4;
		else return 5;
	}
	
	// GPS signal lost detection 
	public boolean CheckGPSSignalLostAction(){
		boolean res = false;
		// Example: with a 3000 ms threshold and the last fix 3500 ms ago, timeDiff 3500 > 3000
		// reports a loss, while exactly 3000 does not.
		long timeDiff = SystemClock.elapsedRealtime() - mMiliSecFromNewLocation;
		if (timeDiff > mMilisecToDisableGPS){  
			GPSSignalLost();  
			res = true;
		} 
		return res;
	}

	/**
	 * Returns true only after the grace period and when mGPSSignalLostType allows it; type 2 reads
	 * the ground speed from NavigationEngine.
	 */
	public boolean GPSSignalLostWaringEnable(){
		boolean res = false;
		long timeDiff = SystemClock.elapsedRealtime() - mApplicationCreateTime; 
		if (timeDiff >= TIME_TO_ENABLE_GPS_LOST){
			switch (mGPSSignalLostType){
			case 1:  
				res = true;
				break;
			case 2:  
				if (mNavEngine.mMGS_kt > 10)  
					res = true;  
				break;
			}
		}
		return res;
	}

	public void GPSSignalLost(){
		if (IsSimulatorActive() == false){
			// Latch: only the first call of an outage stamps the time, counts it and tells
			// NavigationEngine; later calls only re-render.
			if (mMiliSecFromLostPos == 0){
				mMiliSecFromLostPos = SystemClock.elapsedRealtime();
				mLostPosCount++;  
				mNavEngine.GPSSignalLost();
				if (GPSSignalLostWaringEnable()){
					NotifyGPSSignalLost();  
				}
			}
		}
		FIFRenderer.Render();
	}
	
	private void GPSSignalOK() {
		if (mGPSSignalLostDlgID >= 0){
			InfoEngine.RemoveMessage(mGPSSignalLostDlgID);  
			mGPSSignalLostDlgID = -1;
		}
	}
	
	/**
	 * Shows a message only if none is up and a fix was received since the last reset; zeroing
	 * mMiliSecFromNewLocation then stops it from being shown twice before a new fix.
	 */
	private void NotifyGPSSignalLost(){
		if ((mGPSSignalLostDlgID < 0) && (mMiliSecFromNewLocation != 0)){
			mMiliSecFromNewLocation = 0;
			mGPSSignalLostDlgID = InfoEngine.AddSimpleMessage(mOwnerActivity.getString(R.string.PositionSource_NoGPSSignal), mOwnerActivity.getString(R.string.PositionSource_GPSLost), "", 
					MsgHeader.GPSLossDuration, 11, 2, true, null);
		}
	}

    // start simulator orientation
    private static void CountNewDirection(float dt) {
		// A zero bank keeps the heading; speeds between -1 and 1 km/h also skip turning, since
		// they would give a near-zero turn period.
		if (mSimBank != 0) {
			if ((mSimSpeed > -1) && (mSimSpeed < 1)) {
				// skip nolze zkratit nebo otocit v klidu
			} else {
				double bankAngel;
				if (mSimBank < 0)
					bankAngel = -mSimBank * Math.PI / 180.0;
				else
					bankAngel = +mSimBank * Math.PI / 180.0;
				// Circumference of a coordinated turn, 2πv²/(g·tan bank) with v in m/s, from which
				// the turn period follows; for example 180 km/h (50 m/s) at 30° bank gives a 441.6
				// m radius, a 2775 m circle, a 55.5 s period and 6.49° per one-second step.
				double obvod = 2.0 * Math.PI * (mSimSpeed / 3.6f)
						* (mSimSpeed / 3.6f)
						/ (9.81f * Math.tan(bankAngel));
				double oneTurnTime = obvod / mSimSpeed * 3.6;
				double dAngle = 360 * dt / oneTurnTime;
				if (mSimBank < 0)
					mSimDirection = NavigationEngine
							.RepairCourse(mSimDirection - (float) dAngle);
				else
					mSimDirection = NavigationEngine
							.RepairCourse(mSimDirection + (float) dAngle);
			}
		}
	}
	// end simulator orientation
	
	public static void SetNewSimulatorLocation() {
		if (mSimActive){
			long simCurrTime = SystemClock.elapsedRealtime();
			
			// Steps longer than 10 s, or negative ones, count as 0, so a clock jump or a long
			// pause does not move the aircraft in one leap.
			float dt = ((float)((simCurrTime - mSimLastTime))) / 1000.0f; 
			if (dt < 0) dt = 0;
			if (dt > 10) dt = 0;  // změna času
			
			Location location = new Location("Simulator");
			// The position advances only when latitude, longitude, speed and direction are all
			// set; otherwise the Location keeps its default 0,0 coordinates.
			if ((mSimLatitude != -1000000) && (mSimLongitude != -1000000) && (mSimSpeed != -1000000) && (mSimDirection != -1000000)){
				// then change the position if it is necessary
				// change the sim direction
				CountNewDirection(dt);
				// Distance in feet for this step: 180 km/h for 1 s is 50 m, or 164.04 ft.
				float feetdist = mSimSpeed / 3.6f * dt / 0.3048f;  
				double [] results = new double[2];
				NavItem.CountNewCoordinatesI(mSimLatitude, mSimLongitude, mSimDirection, feetdist, results);
				// CountNewCoordinatesI writes the longitude to index 0 and the latitude to index
				// 1.
				mSimLongitude = results[0];
				mSimLatitude  = results[1];
				location.setLatitude(mSimLatitude);
				location.setLongitude(mSimLongitude);
				location.setBearing(mSimDirection);
			}
			if (mSimSpeed != -1000000) location.setSpeed(mSimSpeed / 3.6f);
			if ((mSimVSpeed != -1000000) && (mSimAltitude != -1000000)){
				mSimAltitude += mSimVSpeed * dt;
				if (mSimAltitude < 0) mSimAltitude = 0;
				if (mSimAltitude > 20000) mSimAltitude = 20000;
				location.setAltitude(mSimAltitude);
			}
			// Each simulated fix gets a fixed 1 m accuracy and the current GMT time.
			location.setAccuracy(1);  
			Calendar cal = Calendar.getInstance(TimeZone
					.getTimeZone("GMT"));
			location.setTime(cal.getTimeInMillis());
			mSimLastTime = simCurrTime;
			// Checked again so a step that overlaps SetSimulatorOFF does not publish a fix after
			// the simulator has stopped.
			if (mSimActive)
				mNewLocListener.NewLocationPS(location);			
		}
	}
	
	public static void RemoveSimTimer() {
		if (mSimTimer != null) {
			mSimTimer.cancel();
			mSimTimer = null;
		}
	}

	public static boolean IsSimulatorActive() {
		return mSimActive;
	}

	public void SetSimulatorOFF() {
		if (mSimActive){
			RemoveSimTimer();
			mNavEngine.DisableGPS();
			mNavEngine.mAutoLogbook.CloseApplication(0);
			// Listeners restart before the flag is cleared, so internal fixes arriving in between
			// are still dropped.
			SetLocationListeners();
			mSimActive = false;
		}
	}
	
	public void SetSimulatorON(boolean isCreate, Activity activity) {
		// isCreate lets OnCreate restart an already active simulator; a timer is created only when
		// none exists, so there is at most one.
		if ((mSimActive == false) || isCreate) {
			if (isCreate == false){
				RemoveLocationListeners();
				mNavEngine.DisableGPS();
				mNavEngine.mAutoLogbook.CloseApplication(0);  
			}
			mMiliSecFromNewLocation = 0;
			OpenGLLabel.mSatelitesOK = 0;  
			OpenGLLabel.mSatelitesAll = 0;  
			mSimActive = true;
			mSimLastTime = SystemClock.elapsedRealtime();
			if (mSimTimer == null) {
				mSimTimer = new Timer();
				// The first step runs at once, then one runs every 1000 ms on the Timer thread.
				mSimTimer.schedule(new TimerTask() {
							public void run() {
								SetNewSimulatorLocation();
							}
						}, 0, 1000);
			}
			FIFRenderer.Render();
		}
	}
	
	private void CreateBroadcastReceiver() {
		// Turning Bluetooth on triggers a connection attempt; the off state is ignored.
		mBluetoothReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
		        String action = intent.getAction();
		        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
				       int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				       switch (state) {
					       case BluetoothAdapter.STATE_ON:
					    	   InitBluetoothConnection();
					    	   break;
					       case BluetoothAdapter.STATE_OFF:
					    	   break;
					       }
				   }
			}
		};
	}

	public void RemoveBluetoothTimer(){
		if (mBluetoothTimer != null){
			mBluetoothTimer.cancel();
			mBluetoothTimer = null;
		}
	}
	
	/**
	 * Retries the connection after 1000 ms and then every 900 ms; it is not armed once the
	 * activity is destroyed, and at most one such timer exists.
	 */
	public void InitBluetoothTimer(){
		if ((mBluetoothTimer == null) && (mIsActivityDestroyed == false)){
			mBluetoothTimer = new Timer();
			mBluetoothTimer.schedule(new TimerTask() {
				public void run() {
					InitBluetoothConnection();
				}
			}, 1000, 900);
		}
	}
	
	/**
	 * A missing adapter only shows a message; a disabled one asks the user to turn it on, and the
	 * STATE_ON broadcast then starts the connection.
	 */
	private void InitBluetooth() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			InfoEngine.AddSimpleMessage(mOwnerActivity.getString(R.string.PositionSource_Bluetooth), mOwnerActivity.getString(R.string.PositionSource_NoBluetooth), "", 20000, 6, 2, false, null);
		} else {
			if (mBluetoothAdapter.isEnabled() == false) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mOwnerActivity.startActivityForResult(enableBtIntent,
						10125);
			}
		}
	}
	
	private void RegisterBluetoothBroadcastReceiver() {
		if (mBluetoothReceiver != null) {
			IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			mOwnerActivity.registerReceiver(mBluetoothReceiver, filter);
		}
	}
	
	/**
	 * unregisterReceiver throws when the receiver is not registered, so failures are ignored to
	 * allow repeated removal.
	 */
	private void UnregisterBluetoothBroadcastReceiver() {
		if (mBluetoothReceiver != null) {
			try {
				mOwnerActivity.unregisterReceiver(mBluetoothReceiver);
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * True from the start of a connection attempt until the reader thread ends; a second attempt
	 * during that time is deferred to the timer.
	 */
	private boolean mIsInInitBluetoothConnection = false;
	private boolean mCloseConnection = false;

	/**
	 * Each attempt first removes the retry timer, and every failure path re-arms it, so attempts
	 * repeat until a device connects and streams.
	 */
	private void InitBluetoothConnection() {
		if ((mOwnerActivity.isFinishing()) || (mIsActivityDestroyed)){
			RemoveBluetoothTimer();
		} else {
			if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
				if (mIsInInitBluetoothConnection) {
					RemoveBluetoothTimer();
					InitBluetoothTimer();
				} else {
					RemoveBluetoothTimer();
					mCloseConnection = false;
					// The strength histogram starts empty for the new connection.
					ResetSatStrength();
					// stop any running discovery before connecting
					if (mBluetoothAdapter.isDiscovering()) {
						mBluetoothAdapter.cancelDiscovery();
					}
					mIsInInitBluetoothConnection = true;
					BluetoothDevice device = FindDevice();
					if (device != null) {
						BluetoothSocket bs;
						try {
							// A failure to create the socket retries through the timer.
							bs = device.createRfcommSocketToServiceRecord(ExternalDataEngine.DEFAULT_SPP_UUID);
						} catch (IOException e) {
							InitBluetoothTimer();
							mIsInInitBluetoothConnection = false;
							return;
						} catch (Exception e){
							InitBluetoothTimer();
							mIsInInitBluetoothConnection = false;
							return;
						}
						// we need constant for runnable
						final BluetoothSocket bluetoothSocket = bs;
						// connect() blocks, so connecting and reading run on their own thread; the
						// in-progress flag is cleared only when this thread ends.
						Thread thread = new Thread() {
							public void run() {
								// do connection
								try {
									bluetoothSocket.connect();
								} catch (IOException e) {
									try {
										bluetoothSocket.close();
									} catch (IOException e1) {
									}
									InitBluetoothTimer();
									mIsInInitBluetoothConnection = false;
									return;
								}

								InputStream in;
								try {
									in = bluetoothSocket.getInputStream();
								} catch (IOException e) {
									try {
										bluetoothSocket.close();
									} catch (IOException e1) {
									}
									InitBluetoothTimer();
									mIsInInitBluetoothConnection = false;
									return;
								}
								InputStreamReader isr = new InputStreamReader(in);
								BufferedReader br = new BufferedReader(isr);

								// Reads one NMEA sentence per line until mCloseConnection is set
								// or the stream fails.
								while (mCloseConnection == false) {
									try {
										String nmeaMessage = br.readLine();
										// End of stream is handled like a read error: a message, a
										// position reset and a reconnect timer.
										if (nmeaMessage == null) throw new IOException();
										DecodeNMEA(nmeaMessage);
										mBluetoothErrorNoticed = false;
									} catch (IOException e){
										if (mBluetoothErrorNoticed == false){
											InfoEngine.AddSimpleMessage(
													mOwnerActivity.getString(R.string.PositionSource_BluetoothError), mOwnerActivity.getString(R.string.PositionSource_BluetoothLost), "", 
										    MsgHeader.GPSLossDuration, 11, 2, true, null);
											mBluetoothErrorNoticed = true;
										}
										ResetBluetoothPosition();
										InitBluetoothTimer();
										break;
									}
								}
								// Resources are closed one by one, so a failure on one does not
								// stop the rest.
								try {
									br.close();
								} catch (IOException e) {
								} // we do not need to do anything here  
								try {
									isr.close();
								} catch (IOException e) {
								}
								try {
									in.close();
								} catch (IOException e) {
								}
								try {
									bluetoothSocket.close();
								} catch (IOException e) {
								}
								// Cleared last, so a timer-driven retry cannot start while this
								// socket is still open.
								mIsInInitBluetoothConnection =false;
							}
						};
						thread.start();
					} else {
						// No paired device matched the name, so the attempt is retried through the
						// timer.
						InitBluetoothTimer();
						mIsInInitBluetoothConnection =false;
					}
				}
			}
		}
	}
	
	/**
	 * Clears the satellite counts and tells NavigationEngine the signal is lost; it does not touch
	 * the loss latch used by GPSSignalLost.
	 */
	private void ResetBluetoothPosition() {
		OpenGLLabel.mSatelitesAll = 0;
		OpenGLLabel.mSatelitesOK = 0;
		mNavEngine.GPSSignalLost();  
	}
	
	/**
	 * Matches the stored name exactly against the bonded devices and returns the first match; an
	 * empty name never matches.
	 */
	private BluetoothDevice FindDevice() {
		if (mBluetoothAdapter == null)
			return null;
		if (mBluetoothDeviceName.length() == 0)
			return null;

		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		// If there are paired devices
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
				if (mBluetoothDeviceName.equals(device.getName())) {
					return device;
				}
			}
		}
		return null;
	}
	
	private String lastIdent = "";
	
	/**
	 * Splitting on commas and the asterisk puts the sentence id at index 0 and the checksum in the
	 * last element; the id must be six characters, such as $GPRMC, and its last three letters
	 * select the decoder.
	 */
	private void DecodeNMEA(String nmea) {
		String[] splitted = nmea.split("[,*]");
		if (splitted.length >= 2) {
			if (splitted[0].length() == 6) {
				String ident = splitted[0].substring(3);
				if (ident.equalsIgnoreCase("GGA")) {
					DecodeGGA(splitted);
				}
				if (ident.equalsIgnoreCase("GSA")) {
					DecodeGSA(splitted);
				}
				if (ident.equalsIgnoreCase("RMC")) {
					DecodeRMC(splitted);
				}
				// process satellite strengths
				if (lastIdent.equalsIgnoreCase("GSV")){
					// the block of GSV messages has ended
					if (ident.equalsIgnoreCase("GSV") == false){
						// A non-GSV sentence after GSV ones closes the block, so the collected
						// strengths are published once per block.
						CopySatStrengthToOpenGL(); 
					} 
				} 
				if (ident.equalsIgnoreCase("GSV")){
					// The first GSV of a block clears the histogram; later ones add to it.
					if (lastIdent.equals(ident) == false){
						ResetSatStrength();
					}
					DecodeGSV(splitted);
				}
				lastIdent = ident;  
			}
		}
	}

	/**
	 * Accuracy from the last GSA, unset while there is no fix; it is copied into each RMC fix.
	 */
	private float mLastACC = -1000000;
	/**
	 * Fix type from the last GSA: 1 no fix, 2 two-dimensional, 3 three-dimensional.
	 */
	private int   mLastDimensions = 1;
	/**
	 * Altitude from the last GGA, kept only for three-dimensional fixes.
	 */
	private float mLastALT = -1000000;  
	
	/**
	 * RMC fields: 1 time, 3-4 latitude, 5-6 longitude, 7 speed in knots, 8 track, 9 date. Only a
	 * valid latitude and longitude make a fix; accuracy and altitude come from the preceding GSA
	 * and GGA, and any parse failure drops the sentence.
	 */
	private void DecodeRMC(String[] splitted) {
		Location location = new Location("BluetoothReceiver");
		try {
			float latitude = GetCoordinate(splitted[3], splitted[4]);
			float longitude = GetCoordinate(splitted[5], splitted[6]);
			if ((latitude != -1000000) && (longitude != -1000000)) {
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				mMiliSecFromLostPos = 0;
				mMiliSecFromNewLocation = SystemClock.elapsedRealtime();
				// 0 means the date or time could not be parsed, and the fix keeps its default
				// time.
				long time = GetTime(splitted[9], splitted[1]);
				if (time != 0) location.setTime(time);
				float gs = GetGS(splitted[7]);
				if (gs != -1000000) location.setSpeed(gs);
				float trk = GetTRK(splitted[8]);  
				if (trk != -1000000) location.setBearing(trk);  
				if (mLastACC != -1000000) location.setAccuracy(mLastACC);  
				if (mLastALT != -1000000) location.setAltitude(mLastALT);
				mNewLocListener.NewLocationPS(location);
				GPSSignalOK();
			}
		} catch (Exception e) {
		}
	}
	
	private void ResetSatStrength() {
		for (int i = 0; i < mSatStrength.length; i++) {
			mSatStrength[i] = 0;
		}
	}

	/**
	 * Writes the bar levels strongest first, up to 12, and sets both counts to the number written;
	 * for example histogram {0,0,1,2,0,1} gives levels 5,3,3,2 and a count of 4.
	 */
	private void CopySatStrengthToOpenGL() {
		int order = 0;
		for (int i = MAX_STRENGHT; i >= 0; i--) {
			for (int j = 0; j < mSatStrength[i]; j++) {
				if (order < 12) {
					OpenGLLabel.mSatStrength[order] = i;
					order++;
				}
			}
		}
		OpenGLLabel.mSatelitesAll = order;
		OpenGLLabel.mSatelitesOK  = order;
	}

	private void DecodeGSV(String[] splitted) {
		try {
			AddSatellitesFromGSV(splitted);
		} catch (Exception e) {
		}
	}
	
	private void AddSatellitesFromGSV(String[] splitted) {
		// load all satellites in GSV message in defined format
		// each satellite is defined with 4 values even if the satellite does not exist
		// this is in general message without talker id
		// "," "xx" [","] "xx" [","] "xx" [","] "xx" "*" "xx" [CR][LF]
		int satNum = (splitted.length - 4) / 4;
		// Each satellite takes four fields after the three header fields, and the checksum adds
		// one more element that the division drops; for example 21 elements give (21-4)/4 = 4
		// satellites, whose SNRs sit at indexes 7, 11, 15 and 19.
		for (int i = 0; i < satNum; i++) {
			// each block has md = 4
			int i1 = i * 4 + 4 + 3; // "," "xx" ","
			try {
				String num = splitted[i1];
				if (num.length() != 0) {
					// An empty SNR, meaning the satellite is not tracked, is skipped; a parse
					// error ends the loop.
					mSatStrength[GetFIFSateliteStrength(Integer.valueOf(num))]++;
				}
			} catch (Exception e) {
				break;
			}
		}
	}

	/**
	 * GSA field 2 is the fix type and field 15 the PDOP, rounded to a whole number, so 1.6 becomes
	 * 2. With no fix, or with an unparseable sentence, the accuracy is cleared and the loss check
	 * runs.
	 */
	private void DecodeGSA(String[] splitted) {
		try {
			mLastACC = (int) (Float.valueOf(splitted[15]) + 0.5f);
			mLastDimensions = Integer.valueOf(splitted[2]);  
		} catch (Exception e) {
			mLastACC = -1000000;
			mLastDimensions = 1;  
		}
		if (mLastDimensions <= 1) {
			mLastACC = -1000000;
			CheckGPSSignalLostAction();  
		}  
	}  
	
	/**
	 * Altitude is field 9 plus the geoid separation in field 11 when present, read only when the
	 * last GSA reported a 3D fix.
	 */
	private void DecodeGGA(String [] splitted) {
		if (mLastDimensions != 3) {
			mLastALT = -1000000;
		} else {
			try {
				mLastALT = Float.valueOf(splitted[9]);
				if (splitted[11].length() != 0)
					mLastALT += Float.valueOf(splitted[11]);  
			} catch (Exception e) {
				mLastALT = -1000000;
			}
		}
	}

	/**
	 * Takes ddmm.mmmm or dddmm.mmmm, where the dot at index 4 or 5 separates degrees from minutes;
	 * for example 4916.45 N gives 49 + 16.45/60 = 49.274, and 12311.12 W gives -123.185.
	 */
	private float GetCoordinate(String coordStr, String mole) {
		try {
			// there is 4 digit before the dot, but only 2 digits before minutes
			// first select position, it will be 4 or 5 derending of fist
			// digit
			int pos = coordStr.indexOf('.');
			if ((pos != 4) && (pos != 5))
				return -1000000;
			float res = Float.valueOf(coordStr.substring(0, pos - 2))
					+ Float.valueOf(coordStr.substring(pos - 2, coordStr.length())) / 60.0f;
			if (mole.equalsIgnoreCase("S"))
				res = -res;
			if (mole.equalsIgnoreCase("W"))
				res = -res;
			return res;
		} catch (Exception e) {
			return -1000000;
		}
	}

	/**
	 * Takes the RMC date as ddmmyy and the time as hhmmss, adds 2000 to the year and makes the
	 * month zero-based for Calendar; fractions of a second are not used.
	 */
	private static long GetTime(String date, String time) {
		try {
			// Returns 0 early only when both strings are malformed; otherwise a bad field makes
			// parsing throw, which also returns 0.
			if ((date.length() != 6) && (time.length() < 8))
				return 0;
			int day = Integer.valueOf(date.substring(0, 2));
			int month = Integer.valueOf(date.substring(2, 4));
			int year = Integer.valueOf(date.substring(4, 6)) + 2000;  
			int hour = Integer.valueOf(time.substring(0, 2));
			int min = Integer.valueOf(time.substring(2, 4));
			int sec = Integer.valueOf(time.substring(4, 6));
			mGMTCalendar.set(year, month - 1, day, hour, min, sec);
			return mGMTCalendar.getTimeInMillis();
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Knots to m/s: 10 kt becomes 10 × 1.85166 / 3.6 ≈ 5.14 m/s.
	 */
	private static float GetGS(String str) {
		try {
			return Float.valueOf(str) * 1.85166f / 3.6f;
		} catch (Exception e) {
			return -1000000;
		}
	}

	/**
	 * Track in degrees as sent, or -1000000 when it is missing or unparseable.
	 */
	private static float GetTRK(String str) {
		try {
			return Float.valueOf(str);
		} catch (Exception e) {
			return -1000000;
		}
	}
	
}
