package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.WindowManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

/**
 * Turns raw accelerometer, magnetic field and gravity events into G-load, slip, pitch, roll and
 * compass heading. -1000000f marks a value that is not yet known, and callers compare against that
 * exact number. Heading averagers, G extremes, availability and status flags are static, so every
 * instance shares them.
 */
public class OrientationEngine
{
	public static final int		SENSOR_RATE_MAG				= SensorManager.SENSOR_DELAY_GAME;			// rate for magnetic field sensor
	public static final int		SENSOR_RATE_ACC				= SensorManager.SENSOR_DELAY_GAME;			// rate for accelerometer sensor
	public static final int		SENSOR_RATE_GRA				= SensorManager.SENSOR_DELAY_GAME;			// rate for gravity sensor

	private static final int		SLIP_CALIBRATE_NUM			= 15;										// number of updates for slip calibration

	private Context						mOwnerContext				= null;										// the owner activity

	private AveValues					mSlip;																		// slip averager for accelerometer data
	private static AveValues			mHeadingSin;																// compass sine values averager
	private static AveValues			mHeadingCos;																// compass cosine values averager

	private AveValues					mAcceleratorX;																// accelerator X data averager
	private AveValues					mAcceleratorY;																// accelerator Y data averager
	private AveValues					mAcceleratorZ;																// accelerator Z data averager
	private AveValues					mGravityX;																	// gravity X data averager
	private AveValues					mGravityY;																	// gravity Y data averager
	private AveValues					mGravityZ;																	// gravity Z data averager

	private static boolean					mHasAccelerometer;															// the phone has accelerometer
	private static boolean					mHasMagneticField;															// the phone has magnetic field sensor
	private static boolean					mHasGravity;																// the phone has gravity sensor
	private static boolean					mAccelerometerOK					= true;										// accelerometer readings are OK (true=ok or not yet received)
	private static boolean					mMagneticFieldOK					= true;										// magnetic field sensor readings are OK (true=ok or not yet received)
	private static boolean					mGravityOK					= true;										// gravity sensor readings are OK (true=ok or not yet received)
	private static boolean							mIsAccelerometerOutOfRange=false;									// true after accelerometer phone out of measuring range  
	private boolean					mIgnoreUnreliableStatus		= false;									// true if unreliable status should be ignored

	private float[]					mLastAccelerometer			= new float[3];								// last accerometer data (averaged)
	private float[]					mLastGravity				= new float[3];								// last gravity data (averaged)
	private float[]					mLastMagneticField			= new float[3];								// last mag field data
	private static float							mG							= -1000000f;								// G-load
	private float							mPitch						= -1000000f;								// pitch
	private float							mRoll						= -1000000f;								// roll
	private static float							mMagCompassHeading			= -1000000f;								// heading computed from accelerator and magnetic field sensor
	private int					mOrientation				= 0;										// screen orientation, 0-0, 1-90, 2-180, 3-270 degres

	private float				mSlipCalibrateVector		= 0;										// if slip should be calibrated this is the current number of calibrating vector
	private int						mSlipCalibrateNum			= 0;										// count for slip calibration 

	private static final int				X							= 0;
	private static final int				X_REVERT					= 3;
	private static final int				Y							= 1;
	private static final int				Y_REVERT					= 4;
	private static final int				Z							= 2;
	private static final int				Z_REVERT					= 5;
	private static int								mMainAccelerationAxis;
	private static float							mMaxAcceleration			= 0;
	private static float							mMaxAccelerationTest;
	private static float							mMinAccelerationTest;
	private static float							mMaxG						= 1f;
	private static float							mMinG						= 1f;
	private float						mSlipCalibrateVectorTemporary	= 0f;
	private static boolean							AccelerometerUnreliableReported = false;
	private static boolean							MagneticFieldUnreliableReported = false;
	private static boolean							GravityUnreliableReported = false;
	private boolean mFlatOrientation =false; 
											

	public OrientationEngine(Context ownerContext)
	{
		mOwnerContext = ownerContext;
		mSlip = new AveValues();
		mHeadingSin = new AveValues();
		mHeadingCos = new AveValues();
		mAcceleratorX = new AveValues();
		mAcceleratorY = new AveValues();
		mAcceleratorZ = new AveValues();
		SetAcceleratorValuesNum(8);
		mGravityX = new AveValues();
		mGravityY = new AveValues();
		mGravityZ = new AveValues();
		invalidateGravity();
		mMagCompassHeading = -1000000f;
	}

	public void onCreate()
	{
		ResetCalibrateVaules();
		SetOrientation();
	}

	private void ResetCalibrateVaules()
	{
	}

	private void SetAcceleratorValuesNum(int valuesNum)
	{
		mAcceleratorX.SetAverageValuesNum(valuesNum);
		mAcceleratorY.SetAverageValuesNum(valuesNum);
		mAcceleratorZ.SetAverageValuesNum(valuesNum);
	}

	private void SetHeadingAverageValuesNum(int n)
	{
		mHeadingSin.SetAverageValuesNum(n);
		mHeadingCos.SetAverageValuesNum(n);
	}

	private void setGravityValuesNum(int n)
	{
		mGravityX.SetAverageValuesNum(n);
		mGravityY.SetAverageValuesNum(n);
		mGravityZ.SetAverageValuesNum(n);
	}

	
	public static void SetIfHasAccelerometer(boolean value)
	{
		mHasAccelerometer = value;
	}

	
	public static void setIfHasGravity(boolean value)
	{
		mHasGravity = value;
	}

	public void SetIfHasMagneticField(boolean value)
	{
		mHasMagneticField = value;
	}

	/**
	 * Brings an angle into [-180, 180) by whole turns. It assumes the input is within about two
	 * turns of that range.
	 */
	public float ConsolidateAngle(float angle) //to [-180, 180]
	{
		if (angle >= 360)
			angle = angle - 360;
		if (angle <= -360)
			angle = angle + 360;
		if (angle <= -180)
			angle = angle + 360;
		//angle back to [-180, 180]	
		if (angle >= 180)
			angle = angle - 360;
		return angle;
	}

	public static void SetMaxAcceleration(float maxA)
	{
		mMaxAcceleration = maxA;
		// The 0.1 m/s^2 margin flags saturation just before the sensor's reported limit, since
		// clipped values may stop slightly short of it.
		mMaxAccelerationTest = mMaxAcceleration - 0.1f;
		mMinAccelerationTest = -mMaxAcceleration + 0.1f;
	}

	private void CountG()
	{
		float x = mLastAccelerometer[0];
		float y = mLastAccelerometer[1];
		float z = mLastAccelerometer[2];

		// Magnitude in m/s^2 over 9.806 gives load in g, e.g. a reading of (0, 9.806, 0) gives
		// 1.0.
		mG = (float) Math.sqrt(x * x + y * y + z * z);
		mG = mG / 9.806f;

		// if G force is not precise because haven't y axis.
		if (0.15f * Math.abs(mLastAccelerometer[2]) > mG)
			return;

		// The main axis comes from SetOrientation, so G is signed positive when the load points
		// along the screen's upright direction.
		switch (mMainAccelerationAxis)
		{
		case (X):
			if (mLastAccelerometer[0] < 0)
				mG = -mG;
			break;
		case (Y):
			if (mLastAccelerometer[1] < 0)
				mG = -mG;
			break;
		case (X_REVERT):
			if (mLastAccelerometer[0] > 0)
				mG = -mG;
			break;
		case (Y_REVERT):
			if (mLastAccelerometer[1] > 0)
				mG = -mG;
			break;
		// No main axis set yet (SetOrientation not run or gave an unknown rotation): G keeps its
		// magnitude and min/max are left as they are.
		default:
			return;
		}
		
		if(mG>mMaxG)
			mMaxG=mG;
		if(mG<mMinG)
			mMinG=mG;
	}

	private void CountHeading()
	{
		float[] rotationMatrix = new float[9];
		float[] inclinationMatrix = new float[9];
		float azimuth;

		boolean res = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, mLastAccelerometer, mLastMagneticField);
		//Value changes often.  Consider filter.
		if (res)
		{
			// Flat phone: the plain azimuth plus the screen rotation is enough. Upright phone: the
			// Y/Z remap below keeps azimuth defined when the device stands on edge.
			if (mFlatOrientation) // for this case we dont need big precision so we can use old algorithm
			{
				float[] orientation = new float[3];

				SensorManager.getOrientation(rotationMatrix, orientation);
				azimuth = (float) Math.toDegrees(orientation[0]);

				switch (mOrientation)
				{
				case (0):
					break;
				// Rotation codes follow the display rotation, 1 = 90 degrees. The sum may pass
				// 360; sine and cosine later absorb that.
				case (1):
					azimuth = azimuth + 90;
					break;
				case (2):
					azimuth = azimuth + 180;
					break;
				case (3):
					azimuth = azimuth + 270;
					break;
				}
			}
			else
			{
				// rotate to magnetic
				float[] Rot_XZ = new float[9];
				SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, Rot_XZ);

				// get orientation
				float[] orientation = new float[3];
				SensorManager.getOrientation(Rot_XZ, orientation);

				// azimuth to degree
				azimuth = (float) Math.toDegrees(orientation[0]);
			}

			// compute of compass have to be in radiant
			double sinValue = Math.sin(Math.toRadians(azimuth));
			double cosValue = Math.cos(Math.toRadians(azimuth));
			mHeadingSin.AddValue((float) sinValue);
			mHeadingCos.AddValue((float) cosValue);
			mMagCompassHeading = calculateCompassMagneticHeading();
		}
	}

	private void CountOrientationForCompass()
	{
		float Xnorm = mLastAccelerometer[0];
		float Ynorm = mLastAccelerometer[1];
		double XYnorm = Math.sqrt(Xnorm * Xnorm + Ynorm * Ynorm);
		// phone lies flat when the z component dominates the x/y plane
		if (Math.abs(mLastAccelerometer[2]) > XYnorm)
			mFlatOrientation =true; 
			else
			mFlatOrientation =false; 	 
		
	}

	
	private void CountSlip()
	{
		float slip = GetAngle(mLastAccelerometer[0], mLastAccelerometer[1], mSlipCalibrateVector);
		
		mSlip.AddValue(slip);
		if (mSlipCalibrateNum > 0)
		{
			float slipCal = GetAngle(mLastAccelerometer[0], mLastAccelerometer[1], mSlipCalibrateVector);
			// Angles are summed relative to the per-orientation offset, so they stay near 0
			// and do not mix values from both sides of +/-180 degrees.
			mSlipCalibrateVectorTemporary+=slipCal;
			mSlipCalibrateNum--;
			if (mSlipCalibrateNum == 0)
			{
				// After 15 samples the mean slip is taken off the offset, e.g. readings averaging 3
				// degrees lower it by 3, which then cancels that tilt in later slip values. This
				// adjusts the per-orientation offset set by SetOrientation.
				mSlipCalibrateVector = ConsolidateAngle(mSlipCalibrateVector - mSlipCalibrateVectorTemporary / SLIP_CALIBRATE_NUM);
			}
		}
	}

	private float GetAngle(float x, float y, float slipCal)
	{
		// atan2(x, y) measures the tilt of the load vector away from the Y axis, so an upright
		// phone in portrait reads 0.
		float slip = (float) Math.toDegrees(Math.atan2(x, y));
		slip = slip + slipCal;
		return ConsolidateAngle(slip);
	}

	public float getG()
	{
		return mG;
	}

	public float getPitch()
	{
		return mPitch;
	}

	public float getRoll()
	{
		return mRoll;
	}

	/**
	 * Returns G-Slip.
	 * 
	 * @return
	 */
	public float getSlip()
	{
		// Slip is reported as invalid until the accelerometer is set as present, whatever the
		// averager holds.
		if (!mHasAccelerometer)
			return -1000000f;

		return mSlip.getValue();
	}

	public float GetMaxAccelerationG()
	{
		return mMaxAcceleration / 9.806f;
	}

	public boolean HasAccelerometer()
	{
		return mHasAccelerometer;
	}

	public boolean HasMagneticField()
	{
		return mHasMagneticField;
	}

	public static boolean IsAccelerometerOutOfRange()
	{
		return mIsAccelerometerOutOfRange;
	}
	
	public boolean IsAccelerometerOK()
	{
		// return true at startup or if accelerometer is OK
		return (mAccelerometerOK);
	}

	public static float calculateCompassMagneticHeading()
	{
		// check if we have accelerometer and magnetic sensor
		if (mHasAccelerometer && mHasMagneticField)
		{
			// Only the sine averager is checked for the invalid marker; sine and cosine always get
			// values together, so it is assumed both fill in step.
			if (mHeadingSin.getValue() == -1000000f)
			{
				return (-1000000f);
			}

			double bearing = Math.toDegrees(Math.atan2(mHeadingSin.getValue(), mHeadingCos.getValue()));

			return (NavigationState.normalizeCourse((float) bearing));
		}
		else
		{
			// no compass engine. Return INVALID
			return (-1000000f);
		}
	}

	public boolean IsInSlipCalibrating()
	{
		if (mSlipCalibrateNum > 0)
			return true;
		else
			return false;
	}

	public boolean IsMagneticFieldOK()
	{
		// return true at startup or if magnetic field sensor is OK
		return (mMagneticFieldOK);
	}

	public static float getCompassMagneticHeading()
	{
		return mMagCompassHeading;
	}

	private void invalidateGravity()
	{
		// invalidate the gravity variables
		mLastGravity[0] = -1000000f;
		mLastGravity[1] = -1000000f;
		mLastGravity[2] = -1000000f;
		mPitch = -1000000f;
		mRoll = -1000000f;
	}

	public void LoadPreferences(SharedPreferences prefs)
	{
		String aveValues = prefs.getString("aveSlipValues", "20");
		mSlip.SetAverageValuesNum(Integer.parseInt(aveValues));
		aveValues = prefs.getString("aveHeadingValues", "25");
		SetHeadingAverageValuesNum(Integer.parseInt(aveValues));
		aveValues = prefs.getString("aveGravityValues", "5");
		setGravityValuesNum(Integer.parseInt(aveValues));
		// read unreliable status preference. Default value is 'false' (don't ignore).
		mIgnoreUnreliableStatus= prefs.getBoolean("ignoreUnreliableStatus", false);
		// invalidate compass heading value because engine options have change
		mMagCompassHeading = -1000000f;
	}

	public void onSensorChanged(SensorEvent event)
	{
		// check if sensor reading is accurate
		if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE && !mIgnoreUnreliableStatus)
		{
			switch (event.sensor.getType())
			{

			case Sensor.TYPE_MAGNETIC_FIELD:
				// set bad status
				mMagneticFieldOK = false;
				// inform user if we are not yet done
				if (!MagneticFieldUnreliableReported)
				{
					MagneticFieldUnreliableReported = true;
					// User need to know that Compass density is not reliable
					InfoDialogManager.addMessage(mOwnerContext.getString(R.string.OrientationEngine_SensorError), mOwnerContext.getString(R.string.OrientationEngine_MagneticUnreliable), "", 10000L, 5, 2, true, null);
				}
				return;

			case Sensor.TYPE_ACCELEROMETER:
				// set bad status
				mAccelerometerOK = false;

				// inform user (only once)
				if (!AccelerometerUnreliableReported)
				{
					AccelerometerUnreliableReported = true;
					// User need to know that G-meter and Slip indication might not be reliable
					InfoDialogManager.addMessage(mOwnerContext.getString(R.string.OrientationEngine_SensorError), mOwnerContext.getString(R.string.OrientationEngine_AccelerometerUnreliable), "", 10000L, 5, 2, true, null);
				}
				return;

			case Sensor.TYPE_GRAVITY:
				// set bad status
				mGravityOK = false;
				// inform user (only once)
				if (!GravityUnreliableReported)
				{
					GravityUnreliableReported = true;
					// User need to know that G-meter, Pitch, Roll and Coordinate are not reliable
					InfoDialogManager.addMessage(mOwnerContext.getString(R.string.OrientationEngine_SensorError), mOwnerContext.getString(R.string.OrientationEngine_GravityUnreliable), "", 10000L, 5, 2, true, null);
				}
				return;
			}
		}
		// the sensor readings are accurate. Use them.
		switch (event.sensor.getType())
		{

		case Sensor.TYPE_ACCELEROMETER:
			// set good o status
			mAccelerometerOK = true;
			// manage accelerometer reading only id sensor available
			if (mHasAccelerometer)
			{
				mAcceleratorX.AddValue(event.values[0]);
				mAcceleratorY.AddValue(event.values[1]);
				mAcceleratorZ.AddValue(event.values[2]);
				mLastAccelerometer[0] = mAcceleratorX.getValue();
				// An averager that returns the invalid marker has no usable average yet, so the
				// raw sample stands in for it until one is ready.
				if (mLastAccelerometer[0] == -1000000f)
				{
					mLastAccelerometer[0] = event.values[0];
				}
				mLastAccelerometer[1] = mAcceleratorY.getValue();
				if (mLastAccelerometer[1] == -1000000f)
				{
					mLastAccelerometer[1] = event.values[1];
				}
				mLastAccelerometer[2] = mAcceleratorZ.getValue();
				if (mLastAccelerometer[2] == -1000000f)
				{
					mLastAccelerometer[2] = event.values[2];
				}
				// Order matters: slip, flatness and G all read the freshly averaged
				// mLastAccelerometer, and CountHeading uses the flatness flag set here.
				CountSlip();
				CountOrientationForCompass();
				CountG();
				// search if accelerometer is not out of range
				if (  event.values[0]>=mMaxAccelerationTest || event.values[1]>=mMaxAccelerationTest || event.values[2]>=mMaxAccelerationTest)
					mIsAccelerometerOutOfRange=true;
				else  if( event.values[0]<=mMinAccelerationTest || event.values[1]<=mMinAccelerationTest || event.values[2]<=mMinAccelerationTest)
					mIsAccelerometerOutOfRange=true;
					 else
					mIsAccelerometerOutOfRange=false;
				
			}
			return;

		case Sensor.TYPE_MAGNETIC_FIELD:
			// set good o status
			mMagneticFieldOK = true;
			// manage magnetic reading only id sensor and accelerometer are available
			if (mHasAccelerometer && mHasMagneticField)
			{
				// Cloned because the platform may reuse the event's values array after the
				// callback returns.
				mLastMagneticField = event.values.clone();
				CountHeading();
			}
			return;
		case Sensor.TYPE_GRAVITY:
			onGravityChanged(event);
			return;
		}
	}

	private void onGravityChanged(SensorEvent event)
	{
		// set good o status
		mGravityOK = true;
		// manage gravity reading only if sensor is available
		if (!mHasGravity)
			return;

		// adjust for rotation
		switch (mOrientation)
		{
		case (0):
			mGravityX.AddValue(event.values[0]);
			mGravityY.AddValue(event.values[1]);
			mGravityZ.AddValue(event.values[2]);
			break;
		case (1):
			mGravityX.AddValue(-event.values[1]);
			mGravityY.AddValue(event.values[0]);
			mGravityZ.AddValue(event.values[2]);
			break;
		case (2):
			mGravityX.AddValue(-event.values[0]);
			mGravityY.AddValue(-event.values[1]);
			mGravityZ.AddValue(event.values[2]);
			break;
		case (3):
			mGravityX.AddValue(event.values[1]);
			mGravityY.AddValue(-event.values[0]);
			mGravityZ.AddValue(event.values[2]);
			break;
		}
		mLastGravity[0] = mGravityX.getValue();
		mLastGravity[1] = mGravityY.getValue();
		mLastGravity[2] = mGravityZ.getValue();

		calculateAttitude();
	}

	private void calculateAttitude()
	{
		// Any axis still at the invalid marker means the averagers are not ready; pitch and roll
		// are reset to invalid rather than computed from a marker value.
		if (mLastGravity[0] == -1000000f || mLastGravity[1] == -1000000f || mLastGravity[2] == -1000000f)
		{
			invalidateGravity();
			return;
		}

		// calculate norm of vector AC (if AB is x axis and C is the point)
		double normYZ = Math.sqrt(mLastGravity[1] * mLastGravity[1] + mLastGravity[2] * mLastGravity[2]);
		double normXY = Math.sqrt(mLastGravity[0] * mLastGravity[0] + mLastGravity[1] * mLastGravity[1]);

		// pitch
		mPitch = (float) Math.toDegrees(-Math.atan2(mLastGravity[2], mLastGravity[1]));
		mRoll = (float) Math.toDegrees(Math.atan2(mLastGravity[0], normYZ));
	}

	/**
	 * Each rotation sets a starting slip offset that is a multiple of -90 and selects which axis
	 * gives the sign of G. A user calibration is overwritten when this runs.
	 */
	public void SetOrientation()
	{
		mOrientation = ((WindowManager) mOwnerContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
		switch (mOrientation)
		{
		case (0):
			mSlipCalibrateVector = 0;
			mMainAccelerationAxis = Y;
			break;
		case (1):
			mSlipCalibrateVector = -90.0f;
			mMainAccelerationAxis = X;
			break;
		case (2):
			mSlipCalibrateVector = -180.0f;
			mMainAccelerationAxis = Y_REVERT;
			break;
		case (3):
			mSlipCalibrateVector = -270.0f;
			mMainAccelerationAxis = X_REVERT;
			break;
		}
	}

	public void StartCalibrating()
	{
		ResetCalibrateVaules();
		SetOrientation();
		// From here CountSlip gathers SLIP_CALIBRATE_NUM accelerometer updates before applying the
		// new offset.
		mSlipCalibrateNum = SLIP_CALIBRATE_NUM;
		mSlipCalibrateVectorTemporary=0f;
	}

	
	public boolean isGravityOK()
	{
		return (mGravityOK);
	}

	public boolean hasGravity()
	{
		return mHasGravity;
	}

	public float getMaxG()
	{
		return mMaxG;
	}

	public float getMinG()
	{
		return mMinG;
	}

	public void resetMinMaxG()
	{
		// Both extremes restart at 1 g, the load at rest, so the next readings widen them from
		// there.
		mMaxG=1.0f;
		mMinG=1.0f;
	}

}
