/*
 * Receives sensor packets from an AeolusUDPThread and turns them into attitude, slip, G, compass,
 * temperature, pressure, airspeed and GPS values for an ExternalDataEngine listener. onCreate
 * starts the UDP thread. Its callback runs onDataChanged on that thread, which dispatches by
 * packet id to one handler per sensor. Each handler stores readings in TimeDependentValue holders
 * that callers read through getFloatData, getPitch and similar getters. Temperature, GPS and
 * pressure losses are reported only when a caller polls checkValuesTimeout. The mUse flags and G
 * extremes are static, so all instances share them, and loadPreferences sets them together with
 * the stored calibration offsets.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class ExternalDataAeolus
{
	private static final String		CALIBRATE_SLIP_KEY = "AeolusSenseCalibrateSlip";
	private static final String		CALIBRATE_PITCH_KEY = "AeolusSenseCalibratePitch";
	private static final String		CALIBRATE_ROLL_KEY = "AeolusSenseCalibrateRoll";
	
	/**
	 * Static switches read by has() and by the packet handlers. They start true, so every source
	 * is used until loadPreferences overwrites them.
	 */
	private static boolean			mUseAttitude = true;         // Use AEOLUS attitude data
	private static boolean			mUseSlip = true;             // Use AEOLUS slip data
	private static boolean			mUseTemperature = true;      // Use AEOLUS ambient temperature data
	private static boolean			mUseGMeter = true;           // Use AEOLUS G Meter data
	private static boolean			mUseCompass = true;          // Use AEOLUS Compass data
	private static boolean			mUseGPS = true;              // Use AEOLUS GPS data
	private static boolean			mUseStaticPressure = true;   // Use AEOLUS Static Pressure data
	private static boolean			mUsePitotPressure = true;    // Use AEOLUS Pitot Pressure data
	private static boolean			mUseRateOfTurn = true;       // AEOLUS Use RateOfTurn data

	/**
	 * Both extremes start at 1.0, so the first reading above or below 1 g moves one of them.
	 */
	private static float			mMaxG = 1.0f;                   // G force max
	private static float			mMinG = 1.0f;                   // G force min

	private AeolusUDPThread			mUDPThread;                    // AEOLUS UDP Thread.
	/**
	 * Offsets added by getSlip, getPitch and getRoll. calibrate sets each to the negated current
	 * reading, and loadPreferences restores them.
	 */
	private float					mSlipCalibrateValue = 0;
	private float					mPitchCalibrateValue = 0;
	private float					mRollCalibrateValue = 0;
	
	/**
	 * Holds the last GPS bearing only so that checkGPSTimeout can detect a loss. Its 3000 ms age
	 * limit is replaced from preferences in loadPreferences.
	 */
	private TimeDependentValue		mGPS_BRG = new TimeDependentValue(3000);   // GPS BRG value
	/**
	 * The TimeOut flags start true and turn false when data arrives, so each check method reports
	 * a loss once per transition rather than on every poll.
	 */
	private boolean					mGPSTimeOut = true;
	
	private TimeDependentValue		mAmbientTemperature = new TimeDependentValue(10000);   // Ambient temperature value
	private boolean					mAmbientTemperatureTimeOut = true;
	
	private TimeDependentValue		mPitch = new TimeDependentValue(500);                // Pitch value
	private TimeDependentValue		mRoll = new TimeDependentValue(500);                 // Roll value
	private TimeDependentValue		mSlip = new TimeDependentValue(500);                 // Slip value
	private TimeDependentValue		mCompass = new TimeDependentValue(1000);               // For compass
	private AveValues				mCompassAve = new AveValues();                  // For compass
	/**
	 * -1E06F marks that no heading has been seen yet, so the first reading is used without
	 * unwrapping.
	 */
	private float					mCompassLast = -1E06F;                          // Last heading averaged, unwrapped
	private TimeDependentValue		mG = new TimeDependentValue(1000);                   // G Meter
	
	private TimeDependentValue		mStatPressure = new TimeDependentValue(1000);          // Static pressure
	private TimeDependentValue		mPitotPressure = new TimeDependentValue(1000);         // Pitot pressure
	private TimeDependentValue		mIAS = new TimeDependentValue(1000);                    // IAS
	private boolean					mPressureTimeOut = true;
	/**
	 * Correction read from preferences and passed along with each static pressure value; it is not
	 * applied to the pressure here.
	 */
	private float					mPressureCalibrate = 0;

	private long					mStartTime = 0;                 // Start time.

	private ExternalDataEngine.OnDataChangedListener	mDataChangedListener; 
	
	// --------------------------------------------
	// Constructor.
	// --------------------------------------------
	public ExternalDataAeolus(ExternalDataEngine.OnDataChangedListener dataChangedListener)
	{
		mDataChangedListener = dataChangedListener;
		mStartTime = SystemClock.elapsedRealtime();
		// The compass average spans the last 20 headings.
		mCompassAve.SetAverageValuesNum(20);
	}
	
	// --------------------------------------------
	// OnCreate.
	// --------------------------------------------
	public void onCreate()
	{
		// The listener runs on the UDP thread, so every packet handler below writes the shared
		// holders from that thread, while the getters run on the caller's thread.
		mUDPThread = new AeolusUDPThread(new AeolusUDPThread.OnAeolusChangedListener()
		{
			// ---------------------------------
			// Data changed.
			// ---------------------------------
			@Override
			public void dataChanged(AeolusUDPThread.AeolusPacket data)
			{
				onDataChanged(data);
			}			
		});
		
	    mUDPThread.udpStart();
	}
	
	// --------------------------------------------
	// OnDestroy.
	// --------------------------------------------
	public void onDestroy()
	{
		// onCreate must have run first, because mUDPThread is created there.
		mUDPThread.udpStop();
		mAmbientTemperature.reset();
	}

	// --------------------------------------------
	// True if contains data with given data type, otherwise false.
	// --------------------------------------------
	public boolean has(int dataType) 
	{
		boolean rc;
		
		// Codes 121, 126 and 127 all depend on the attitude switch, and 41 and 42 both depend on
		// the pitot switch; unknown codes give false.
		switch (dataType)
		{
			case 80:
				rc = mUseTemperature;
				break;
			case 120:
				rc = mUseGPS;
				break;
			case 121:
				rc = mUseAttitude;
				break;
			case 122:
				rc = mUseCompass;
				break;
			case 125:
				rc = mUseGMeter;
				break;
			case 126:
				rc = mUseAttitude;
				break;
			case 127:
				rc = mUseAttitude;
				break;
			case 123:
				rc = mUseSlip;
				break;
			case 124:
				rc = mUseRateOfTurn;
				break;
			case 40:
				rc = mUseStaticPressure;
				break;
			case 41:
			case 42:
				rc = mUsePitotPressure;
				break;
			default:
				rc = false;
				break;
		}
		
		return(rc);
	}

	// --------------------------------------------
	// Get float values for given data type.
	// --------------------------------------------
	public float getFloatData(int dataType)
	{
		float rc;
	
		// Pitch, roll and slip come back raw here, without the offsets that getPitch, getRoll and
		// getSlip add. Unknown codes return the -1000000.0f no-value marker used throughout this
		// class.
		switch (dataType)
		{
			case 80:
				rc = mAmbientTemperature.getFloat();
				break;
			case 122:
				rc = mCompass.getFloat();
				break;
			case 125:
				rc = mG.getFloat();
				break;
			case 126:
				rc = mPitch.getFloat();
				break;
			case 127:
				rc = mRoll.getFloat();
				break;
			case 123:
				rc = mSlip.getFloat();
				break;
			default:
				rc = -1000000.0f;
				break;
		}
		
		return(rc);
	}
	
	// ---------------------------------------------
	// On float data changed.
	// ---------------------------------------------
	private void onFloatDataChanged(int dataType, float val)
	{
		// A null listener is allowed here; the update is then dropped.
		if ( mDataChangedListener != null )
			mDataChangedListener.floatDataChanged(dataType, val);
	}
	
	// --------------------------------------------
	// On data changed.
	// On UDP thread called.
	// --------------------------------------------
	private void onDataChanged(AeolusUDPThread.AeolusPacket data)
	{
		// Packet ids not listed are ignored.
		switch (data.id)
		{
			case 71:
				onAttitudeData(data);
				break;
			case 61:
				onPressureData(data);
				break;
			case 63:
				onAccelData(data);
				break;
			case 72:
				onCompassData(data);
				break;
			case 65:
				onTempData(data);
				break;
			case 66:
				onGPSData(data);
				break;
			default:
				break;
		}
	}

	// --------------------------------------------
	// Attitude data.
	// On UDP thread called.
	// --------------------------------------------
	private void onAttitudeData(AeolusUDPThread.AeolusPacket data)
	{
		// In every handler b[0] acts as a validity flag. A packet with it zero leaves the previous
		// values in place, and those then age out in their holders.
		if ( mUseAttitude  &&  data.b[0] != 0 )
		{
			// Angles arrive in radians and pitch is negated, so f[1] = 0.1 gives a pitch of about
			// -5.73 degrees. Slip is f[3] doubled, with no unit change.
			float roll = (float)Math.toDegrees(data.f[0]);
			float pitch = -(float)Math.toDegrees(data.f[1]);
			float slip = 2.0f * data.f[3];
			
			// Tilt data.
			mRoll.setFloat(roll);
			mPitch.setFloat(pitch);
			mSlip.setFloat(slip);
		}
	}

	// ---------------------------------------------
	// Get calibrated PITCH
	// ---------------------------------------------
	public float getPitch()
	{
		// The offset is not added when the raw value is the -1000000.0f no-data marker, so
		// callers can compare this result against that marker.
		float pitch = mPitch.getFloat();
		if ( pitch == -1000000.0f )
			return(pitch);
		return(mPitchCalibrateValue + pitch); 
	}
	
	// ---------------------------------------------
	// Get calibrated ROLL
	// ---------------------------------------------
	public float getRoll()
	{
		// As in getPitch, the marker passes through unchanged, so a missing roll is not shifted
		// into a plausible angle.
		float roll = mRoll.getFloat();
		if ( roll == -1000000.0f )
			return(roll);
		return(mRollCalibrateValue + roll); 
	}
	
	// ---------------------------------------------
	// Get calibrated SLIP
	// ---------------------------------------------
	public float getSlip()
	{
		float slip = mSlip.getFloat();
		if ( slip == -1000000.0f )
			return(slip);
		return(mSlipCalibrateValue + slip); 
	}
	
	// --------------------------------------------
	// Temperature.
	// On UDP thread called.
	// --------------------------------------------
	private void onTempData(AeolusUDPThread.AeolusPacket data)
	{
		if ( mUseTemperature  &&  data.b[0] != 0 )
		{
			float temp = data.f[0];
			
			mAmbientTemperature.setFloat(temp);
			// Clearing the flag arms checkTemperatureTimeout to report the next loss once.
			mAmbientTemperatureTimeOut = false;
			
			// The value is read back from the holder rather than taken from the packet, so the
			// listener gets what getFloatData(80) would return.
			onFloatDataChanged(80, mAmbientTemperature.getFloat());
		}
	}
		
	// --------------------------------------------
	// GPS data.
	// On UDP thread called.
	// --------------------------------------------
	public void onGPSData(AeolusUDPThread.AeolusPacket data)
	{
		if ( mUseGPS  &&  data.b[0] != 0 )
		{
			// b[2] gives the satellite count. It is capped at 12 because mSatStrength is filled
			// for at most 12 entries, and each counted satellite is shown as usable with a fixed
			// strength of 5.
			int numSats = (int)data.b[2];
			if ( numSats > 12 )
				numSats = 12;
			
			OpenGLLabel.mSatelitesAll = numSats;
			OpenGLLabel.mSatelitesOK = numSats;
			for ( int i = 0;  i < OpenGLLabel.mSatelitesOK && i < 12;  i++ )
				OpenGLLabel.mSatStrength[i] = 5;

			// b[1] gates the position fix. Without it only the satellite display is updated, and
			// neither the GPS timeout nor the listener is touched.
			if ( data.b[1] != 0 )
			{
				Location loc = new Location("AeolusSense");
				
				loc.setLatitude(data.f[0]);
				loc.setLongitude(data.f[1]);
				loc.setAltitude(data.f[2]);
				loc.setSpeed(data.f[3]);
				loc.setBearing(data.f[4]);
				// Accuracy is fixed at 100000 because the packet carries no accuracy value.
				loc.setAccuracy(100000.0f);
				
				java.util.Calendar cal = java.util.Calendar.getInstance
				(
				        java.util.TimeZone.getTimeZone("GMT")
				);
				// The fix is stamped with the current device clock, not with a time from the
				// packet.
				loc.setTime(cal.getTimeInMillis());
				
				mGPSTimeOut = false;
				// Refreshing the bearing holder keeps checkGPSTimeout from firing while fixes keep
				// arriving.
				mGPS_BRG.setFloat(data.f[4]);
				
				mDataChangedListener.gpsChanged(loc);
			}
		}		
	}

	// --------------------------------------------
	// Calibrate.
	// --------------------------------------------
	public void calibrate(Context context)
	{
		// Each offset is the negated current reading, so the present attitude then reads as zero.
		// For example, a pitch of 3.2 gives an offset of -3.2, and a later raw 5.0 is returned by
		// getPitch as 1.8. An axis with no current value keeps its old offset.
		float slip = mSlip.getFloat();
		if ( slip != -1000000.0f )
			mSlipCalibrateValue = -slip;
		
		float pitch = mPitch.getFloat();
		if ( pitch != -1000000.0f )
			mPitchCalibrateValue = -pitch;
		
		float roll = mRoll.getFloat();
		if ( roll != -1000000.0f )
			mRollCalibrateValue = -roll;
		
		// Store.
		if ( slip != -1000000.0f  &&  roll != -1000000.0f  &&  pitch != -1000000.0f )
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat(CALIBRATE_SLIP_KEY, mSlipCalibrateValue);
			editor.putFloat(CALIBRATE_PITCH_KEY, mPitchCalibrateValue);
			editor.putFloat(CALIBRATE_ROLL_KEY, mRollCalibrateValue);
			// commit writes synchronously and returns only after the values are stored.
			editor.commit();
		}
	}
	
	// --------------------------------------------
	// Load Preferences.
	// --------------------------------------------
	public void loadPreferences(SharedPreferences prefs)
	{
		// Missing keys give zero offsets and enabled sources.
		mSlipCalibrateValue = prefs.getFloat(CALIBRATE_SLIP_KEY, 0.0f);
		mPitchCalibrateValue = prefs.getFloat(CALIBRATE_PITCH_KEY, 0.0f);
		mRollCalibrateValue = prefs.getFloat(CALIBRATE_ROLL_KEY, 0.0f);
		mUseAttitude = prefs.getBoolean("AeolusSenseAttitude", true); 
		mUseSlip = prefs.getBoolean("AeolusSenseSlip", true);
		mUseTemperature = prefs.getBoolean("AeolusSenseTemperature", true);
		mUseGMeter = prefs.getBoolean("AeolusSenseGForce", true);
		mUseCompass = prefs.getBoolean("AeolusSenseCompass", true);
		mUseGPS = prefs.getBoolean("AeolusSenseGPS", true);
		mUseStaticPressure = prefs.getBoolean("AeolusSenseStaticPressure", true);
		mUsePitotPressure = prefs.getBoolean("AeolusSensePitotPressure", true);
		mUseRateOfTurn = prefs.getBoolean("AeolusSenseRateOfTurn", true);
		
		// A decimal comma is accepted by converting it to a dot first, so "1,5" parses as 1.5.
		// Empty or other non-numeric text gives 0.
		String val = prefs.getString("AeolusSensePressureCorrection", "0");
		val = val.replaceAll(",", ".");
		try
		{
			mPressureCalibrate = Float.valueOf(val);
		}
		catch (NumberFormatException e)
		{
			mPressureCalibrate = 0;
		}
		
		// GPS loss uses the same delay that PositionSource derives for disabling GPS.
		mGPS_BRG.setMaxTime(PositionSource.getMilisecondsToDisableGPS(prefs));
	}
	
	// --------------------------------------------
	// Check temperature timeout.
	// --------------------------------------------
	private void checkTemperatureTimeout()
	{
		// Fires only on the change from having data to the marker, and then sends the marker
		// itself as the temperature value.
		if ( !mAmbientTemperatureTimeOut  &&  mAmbientTemperature.getFloat() == -1000000.0f )
		{
			mAmbientTemperatureTimeOut = true;
			onFloatDataChanged(80, -1000000.0f);
		}
	}

	// --------------------------------------------
	// Check GPS timeout.
	// --------------------------------------------
	private void checkGPSTimeout()
	{
		if ( !mGPSTimeOut  &&  mGPS_BRG.getFloat() == -1000000.0f )
		{
			mGPSTimeOut = true;
			
			// Zeroing the satellite counts clears the satellite display when fixes stop.
			OpenGLLabel.mSatelitesAll = 0;
			OpenGLLabel.mSatelitesOK = 0;
			
			mDataChangedListener.disableGPS();
		}
	}

	// --------------------------------------------
	// Check pressure timeout.
	// --------------------------------------------
	private void checkPressureTimeout()
	{
		// Loss is judged from the static pressure holder alone.
		if ( !mPressureTimeOut  &&  mStatPressure.getFloat() == -1000000.0f )
		{
			mPressureTimeOut = true;
			mDataChangedListener.disableStaticPressure();
		}
	}
	
	// --------------------------------
	// Check values time out.
	// --------------------------------
	public void checkValuesTimeout()
	{
		// The owner must call this periodically, because losses are not reported between calls.
		checkTemperatureTimeout();
		checkGPSTimeout();
		checkPressureTimeout();
	}
	
	// --------------------------------------------
	// Accelerometer data.
	// --------------------------------------------
	private void onAccelData(AeolusUDPThread.AeolusPacket data)
	{
		if ( mUseGMeter  &&  data.b[0] != 0 )
		{
			// Acceleration on the third axis is negated and divided by 9.806, so f[2] = -19.612
			// gives 2.0 g. The extremes are updated before the value is stored.
			float g = -data.f[2] / 9.806f;
			if (g > mMaxG)
				mMaxG = g;
			if (g < mMinG)
				mMinG = g;
			
			mG.setFloat(g);
		}
	}
	
	// --------------------------------------------
	// G force.
	// --------------------------------------------
	public float getG()
	{
		return(mG.getFloat());
	}
	
	// --------------------------------------------
	// Maximal G.
	// --------------------------------------------
	public float getMaxG()
	{
		return(mMaxG);
	}
	
	// --------------------------------------------
	// Minimal G.
	// --------------------------------------------
	public float getMinG()
	{
		return(mMinG);
	}
	
	// --------------------------------------------
	// Reset min max G.
	// --------------------------------------------
	public void resetMinMaxG()
	{
		// Resets both extremes to 1.0, so the next reading above or below 1 g starts a new
		// extreme.
		mMaxG = 1.0f;
		mMinG = 1.0f;
	}
	
	// --------------------------------------------
	// Compass data.
	// --------------------------------------------
	private void onCompassData(AeolusUDPThread.AeolusPacket data)
	{
		// Here both b[0] and b[2] must equal exactly 1, unlike the nonzero test the other handlers
		// use.
		if ( mUseCompass  &&  data.b[0] == 1  &&  data.b[2] == 1 )
		{
			// The heading is unwrapped next to the previous one, so that readings on both sides
			// of north are not averaged to south.
			float m = data.f[0];
			if (mCompassLast != -1E06F)
				m = mCompassLast + ((((m - mCompassLast) % 360.0f) + 540.0f) % 360.0f - 180.0f);
			mCompassLast = m;
			
			// Headings are averaged over the last 20 samples, as set in the constructor, and the
			// average is brought back into one turn.
			mCompassAve.AddValue(m);
			float ave = mCompassAve.getValue();
			// The average of the unwrapped headings is reduced by % 360 and passed to
			// RepairCourse. An average equal to -1E06F is stored unchanged.
			mCompass.setFloat(ave == -1E06F ? ave : NavigationEngine.RepairCourse(ave % 360.0f));
		}
	}
	
	// --------------------------------------------
	// Pressure data.
	// --------------------------------------------
	private void onPressureData(AeolusUDPThread.AeolusPacket data)
	{
		// Any valid pressure packet clears the timeout flag, even when both pressure sources are
		// disabled.
		if ( data.b[0] != 0 )
		{
			mPressureTimeOut = false;
			
			if ( mUseStaticPressure )
			{
				// in Pa
				mStatPressure.setFloat(data.f[0]);
				// The packet timestamp is multiplied by 1.0E9 and cast to long, and -1000000.0f
				// fills the last argument.
				mDataChangedListener.staticPressureChanged(mStatPressure.getFloat(), mPressureCalibrate, (long)(data.ts * 1.0E9), -1000000.0f);				
			}
			
			if ( mUsePitotPressure )
			{
				// in Pa
				mPitotPressure.setFloat(data.f[1]);
				// in m/s
				mIAS.setFloat(data.f[2] * 3.6f);
				
			    // IAS is f[2] multiplied by 3.6 and is reported to the listener under code 42.
			    onFloatDataChanged(42, mIAS.getFloat());
			}
		}
	}
	
	// --------------------------------------------
	// Get Number of values for average Static pressure.
	// --------------------------------------------
	public int getAveNumStatPressure()
	{
		// Averaging lengths are 60 samples for static and pitot pressure and 50 for IAS, or -1
		// when the source is disabled.
		int rc;
		
		if ( mUseStaticPressure )
			rc = 60;
		else
			rc = -1;
				
		return(rc);
	}

	// --------------------------------------------
	// Get Number of values for average Pitot pressure.
	// --------------------------------------------
	public int getAveNumPitotPressure()
	{
		int rc;
		
		if ( mUsePitotPressure )
			rc = 60;
		else
			rc = -1;
		
		return(rc);
	}

	// --------------------------------------------
	// Get Number of values for average IAS.
	// --------------------------------------------
	public int getAveNumIAS()
	{
		int rc;
		
		if ( mUsePitotPressure )
			rc = 50;
		else
			rc = -1;
		
		return(rc);
	}
}
