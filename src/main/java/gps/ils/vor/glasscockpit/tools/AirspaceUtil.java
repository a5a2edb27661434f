/*
 * Turns raw Android accelerometer, magnetic-field and gravity sensor events into slip angle, G
 * load, compass heading, pitch and roll for the cockpit display. The owner routes each event
 * through onSensorChanged, which smooths the readings with moving averages and stores the results
 * in fields that the getters read. Many fields are static, so several instances share heading, G
 * and sensor-status state. Call updateOrientation (or startSlipCalibration) after a screen
 * rotation so axis choice and offsets match the display, and call setMaxAcceleration before
 * accelerometer events arrive. Unavailable values are reported as -1000000.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

public final class AirspaceUtil {
	/**
	 * Values 0 to 2 index the x, y and z entries of sensor value arrays; the *_REVERT codes mark
	 * the same axis with its sign reversed, for use in mMainAccelerationAxis.
	 */
	private static final int X = 0;
	private static final int Y = 1;
	private static final int Z = 2;
	private static final int X_REVERT = 3;
	private static final int Y_REVERT = 4;
	private static final int Z_REVERT = 5;
	
	private Context mOwnerContext;
	private float[] 	mLastMagneticField = new float[3];
	private ExpMovingAverage mSlip = new ExpMovingAverage();
	private static ExpMovingAverage mHeadingSin;
	private static ExpMovingAverage mHeadingCos;
	private ExpMovingAverage mAcceleratorX = new ExpMovingAverage();
	private ExpMovingAverage mAcceleratorY = new ExpMovingAverage();
	private ExpMovingAverage mAcceleratorZ = new ExpMovingAverage();
	private ExpMovingAverage mGravityX = new ExpMovingAverage();
	private ExpMovingAverage mGravityY = new ExpMovingAverage();
	private ExpMovingAverage mGravityZ = new ExpMovingAverage();
	private boolean mIgnoreUnreliableStatus = false;
	private int	mOrientation = Surface.ROTATION_0;
	private static boolean mHasAccelerometer = false;
	private static boolean mHasGravity = false;
	private boolean mFlatOrientation = false; 
	/**
	 * Number of accelerometer samples still to collect for slip calibration; zero means no
	 * calibration is running.
	 */
	private int mSlipCalibrateNum = 0;
	/**
	 * Offset in degrees added to every slip angle, set from the screen rotation or from the last
	 * calibration.
	 */
	private float mSlipCalibrateVector = 0;
	private float mSlipCalibrateVectorTemporary = 0;
	private float[] mLastAccelerometer = new float[3];
	private float[] mLastGravity = new float[3];
	/**
	 * Static and set back to -1000000 by each constructor and loadPreferences, so a new instance
	 * or new settings clears the shown heading until fresh magnetic samples arrive.
	 */
	private static float mMagCompassHeading = -1000000;
	private static boolean mMagneticFieldOK = true;
	private static boolean mAccelerometerOK = true;
	private static boolean mGravityOK = true;
	private static int mMainAccelerationAxis = 0;
	private static float mG = -1000000;
	private static float mMaxG = 1.0f;
	private static float mMinG = 1.0f;
	private static float mMaxAccelerationTest;
	private static float mMaxAcceleration;
	private static float mMinAccelerationTest;
	private static boolean mIsAccelerometerOutOfRange;
	private static boolean mHasMagneticField = false;
	private static boolean MagneticFieldUnreliableReported = false;
	private static boolean AccelerometerUnreliableReported = false;
	private static boolean GravityUnreliableReported = false;
	public final static int SENSOR_RATE_MAG = SensorManager.SENSOR_DELAY_GAME;
	public final static int SENSOR_RATE_ACC = SensorManager.SENSOR_DELAY_GAME;
	public final static int SENSOR_RATE_GRA = SensorManager.SENSOR_DELAY_GAME;
	private final static int SLIP_CALIBRATE_NUM = 15;
	private float mPitch = -1000000;
	private float mRoll = -1000000;
	
	/**
	 * Builds new static heading averages, so any earlier instance loses its heading history, and
	 * sets gravity, pitch, roll and heading to the -1000000 sentinel until sensor data comes in.
	 */
	public AirspaceUtil(Context context)
	{
		 mOwnerContext = context;
		 mHeadingSin = new ExpMovingAverage();
		 mHeadingCos = new ExpMovingAverage();
		 mAcceleratorX.setAverageCount(8);
		 mAcceleratorY.setAverageCount(8);
		 mAcceleratorZ.setAverageCount(8);
		 mLastGravity[X] = -1000000;
		 mLastGravity[Y] = -1000000;
		 mLastGravity[Z] = -1000000;
		 mPitch = -1000000;
		 mRoll = -1000000;
		 mMagCompassHeading = -1000000;
	}
	
	/**
	 * Stored preferences are numeric strings; Integer.parseInt throws NumberFormatException if one
	 * is not a number. Heading, whose averages may now use a new length, is cleared to the
	 * sentinel.
	 */
	public final void loadPreferences(SharedPreferences sharedPreferences)
	{
	   String preference = sharedPreferences.getString
	    		   ("aveSlipValues", "20");
	   mSlip.setAverageCount(Integer.parseInt(preference));
	   preference = sharedPreferences.getString
    		   ("aveHeadingValues", "25");
	   int value = Integer.parseInt(preference);
	   mHeadingSin.setAverageCount(value);
	   mHeadingCos.setAverageCount(value);
	   preference = sharedPreferences.getString
 		   ("aveGravityValues", "5");
	   value = Integer.parseInt(preference);
	   mGravityX.setAverageCount(value);
	   mGravityY.setAverageCount(value);
	   mGravityZ.setAverageCount(value);
	   mIgnoreUnreliableStatus = sharedPreferences.getBoolean
	    		   ("ignoreUnreliableStatus", false);
	   mMagCompassHeading = -1000000;
	}
	
    /**
     * Angle of the vector (x, y) measured from the y axis, plus offset, folded into about
     * -180..180. Example: x=1, y=0 gives 90; with offset -270 that is -180, which the third test
     * moves to 180 and the fourth back to -180.
     */
    public static float calcHeading(float x, float y, float offset)
    {
		float heading = (float) Math.toDegrees(Math.atan2(x, y)) + offset;
		if(heading >= 360)
			heading -= 360;
		if(heading <= -360)
			heading += 360;
		if(heading <= -180)
			heading += 360;
		if(heading >= 180)
			heading -= 360;
		return heading;
    }
    
	
	/**
	 * Reads the display rotation, then picks the slip offset and the axis whose sign decides
	 * positive or negative G. Rotating 90 degrees swaps the main axis from Y to X.
	 */
	public final void updateOrientation()
	{
        WindowManager windowManager = (WindowManager) mOwnerContext.getSystemService(Context.WINDOW_SERVICE); 
        Display display = windowManager.getDefaultDisplay();
        mOrientation = display.getOrientation();
        switch (mOrientation) 
        {
             case Surface.ROTATION_0:
                  mSlipCalibrateVector = 0.0f;
                  mMainAccelerationAxis = Y; 
                  break; 
             case Surface.ROTATION_90:
            	  mSlipCalibrateVector = -90.0f;
            	  mMainAccelerationAxis = X; 
                  break; 
             case Surface.ROTATION_180:
            	  mSlipCalibrateVector = -180.0f;
            	  mMainAccelerationAxis = Y_REVERT; 
                  break; 
             case Surface.ROTATION_270:
            	  mSlipCalibrateVector = -270.0f;
            	  mMainAccelerationAxis = X_REVERT; 
                  break;
        }
	}

	public final boolean isSlipCalibrating()
	{
		return ( mSlipCalibrateNum > 0 );
	}
	
	/**
	 * Refreshes the rotation first so the calibration starts from the current screen axes; the
	 * next 15 accelerometer events are then summed in onSensorChanged.
	 */
	public final void startSlipCalibration()
	{
		updateOrientation();
		mSlipCalibrateNum = SLIP_CALIBRATE_NUM;
		mSlipCalibrateVectorTemporary = 0;
	}

	public final float getPitch()
	{
		return mPitch;
	}

	public final float getRoll()
	{
		return mRoll;
	}

	public final float getSlipValue()
	{
		return mHasAccelerometer ? mSlip.getAverage() : -1000000;
	}

	
    public static float getMaxAccelerationInG()
    {
        // Divides by 9.806 m/s², standard gravity, to express the limit in g.
        return mMaxAcceleration / 9.806f;
    }

    /**
     * Out-of-range tests sit 0.1 m/s² inside the limit, e.g. a limit of 19.6 flags readings at or
     * beyond ±19.5. Until this runs both limits are 0.
     */
    public static void setMaxAcceleration(float maxAcceleration)
    {
		mMaxAcceleration = maxAcceleration;
		mMaxAccelerationTest = maxAcceleration - 0.1f;
		mMinAccelerationTest = -maxAcceleration + 0.1f;
    }
    
    
	public static float getMagCompassHeading()
	{
		return mMagCompassHeading;
	}

	public static float getG()
	{
		return mG;
	}
	
	public static float getMaxG()
	{
		return mMaxG;
	}
	
	public static float getMinG()
	{
		return mMinG;
	}
	
	/**
	 * Both extremes restart at 1 g, the level reading, so the next samples widen the range from
	 * there.
	 */
	public static void resetMinMaxG()
	{
		mMaxG = 1.0f;
		mMinG = 1.0f;
	}

	public static boolean isMagneticFieldOK() 
	{
		return mMagneticFieldOK;
	}
	
	public static boolean isAccelerometerOK() 
	{
		return mAccelerometerOK;
	}

	public static boolean isAccelerometerOutOfRange() 
	{
		return mIsAccelerometerOutOfRange;
	}
	
	public static void setHasAccelerometer(boolean value) 
	{
		mHasAccelerometer = value;
	}

	public static void setHasGravity(boolean value) 
	{
		mHasGravity = value;
	}
	
	public static void setHasMagneticField(boolean value) 
	{
		mHasMagneticField = value;
	}
	
	public final void onSensorChanged(SensorEvent event)
	{
		// Accuracy 0 is SensorManager.SENSOR_STATUS_UNRELIABLE. Unless the user chose to ignore
		// it, the sensor is marked not OK, a message is shown once per sensor type for the whole
		// process (the reported flags are static), and the event is dropped.
		if((event.accuracy == 0) && (!mIgnoreUnreliableStatus))
		{
			switch(event.sensor.getType())
			{
				case Sensor.TYPE_ACCELEROMETER:
					mAccelerometerOK = false;
					if(!AccelerometerUnreliableReported)
					{
						AccelerometerUnreliableReported = true;
						 InfoDialogManager.addMessage(mOwnerContext
								.getString
    				           	     ( R.string.OrientationEngine_SensorError),
    				           	     mOwnerContext.getString
    				           	       (R.string.OrientationEngine_AccelerometerUnreliable),
    				           	       "", 10000, 
    				           	       5, 
    				           	       2, true, null);
					}
					return;
				case Sensor.TYPE_MAGNETIC_FIELD:
					mMagneticFieldOK = false;
					if(!MagneticFieldUnreliableReported)
					{
						MagneticFieldUnreliableReported = true;
						 InfoDialogManager.addMessage(mOwnerContext
								.getString
    				           	     ( R.string.OrientationEngine_SensorError),
    				           	     mOwnerContext.getString
    				           	       (R.string.OrientationEngine_MagneticUnreliable),
    				           	       "", 10000, 
    				           	       5, 
    				           	       2, true, null);
					}
					return;
				case Sensor.TYPE_GRAVITY:
					mGravityOK = false;
					if(!GravityUnreliableReported)
					{
						GravityUnreliableReported = true;
						 InfoDialogManager.addMessage(mOwnerContext
								.getString
    				           	     ( R.string.OrientationEngine_SensorError),
    				           	     mOwnerContext.getString
    				           	       (R.string.OrientationEngine_GravityUnreliable),
    				           	       "", 10000, 
    				           	       5, 
    				           	       2, true, null);
					}
					return;
			}
		}
		// A reliable event marks its sensor OK again before its data is used.
		switch(event.sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER:
				mAccelerometerOK = true;
				if(mHasAccelerometer)
				{
					mAcceleratorX.addValue(event.values[X]);
					mAcceleratorY.addValue(event.values[Y]);
					mAcceleratorZ.addValue(event.values[Z]);
					// When the smoothed value equals the -1000000 sentinel the raw reading is used
					// instead, so the first events still give a value.
					mLastAccelerometer[X] = mAcceleratorX.getAverage();
					if(mLastAccelerometer[X] == -1000000)
					{
						mLastAccelerometer[X] = event.values[X];
					}
					mLastAccelerometer[Y] = mAcceleratorY.getAverage();
					if(mLastAccelerometer[Y] == -1000000)
					{
						mLastAccelerometer[Y] = event.values[Y];
					}
					mLastAccelerometer[Z] = mAcceleratorZ.getAverage();
					if(mLastAccelerometer[Z] == -1000000)
					{
						mLastAccelerometer[Z] = event.values[Z];
					}

					
					// Slip is the tilt of the x/y acceleration vector from the screen's vertical
					// axis, corrected by the rotation or calibration offset, then smoothed.
					float heading = calcHeading(mLastAccelerometer[X], 
							mLastAccelerometer[Y], mSlipCalibrateVector);
					mSlip.addValue(heading);
					if(mSlipCalibrateNum > 0)
					{
						// During calibration the uncorrected angle is summed; after 15 samples the
						// offset becomes minus their mean, e.g. a mean of 5 degrees gives -5, so a
						// level device then reads 0 slip.
						heading = calcHeading(mLastAccelerometer[X], 
								mLastAccelerometer[Y], 0.0f);
						mSlipCalibrateVectorTemporary += heading;
						mSlipCalibrateNum--;
						if(mSlipCalibrateNum == 0)
							mSlipCalibrateVector = -mSlipCalibrateVectorTemporary / SLIP_CALIBRATE_NUM;
					}
					double radiusXY = Math.sqrt((mLastAccelerometer[X] * 
									mLastAccelerometer[X]) + 
									 (mLastAccelerometer[Y] * mLastAccelerometer[Y]));
					// The device counts as lying flat when acceleration along z outweighs the x/y
					// part; this selects how the compass azimuth is computed.
					if(Math.abs(mLastAccelerometer[Z]) > radiusXY)
					{
						mFlatOrientation = true;
					}
					else
					{
						mFlatOrientation = false;
					}
					// Total acceleration in g; a still device gives about 1.0.
					mG = (float) (Math.sqrt
							((mLastAccelerometer[X] * mLastAccelerometer[X]) + 
							 (mLastAccelerometer[Y] * mLastAccelerometer[Y]) + 
							 (mLastAccelerometer[Z] * mLastAccelerometer[Z])))
							/ 9.806f;
					// Negative G from the main acceleration axis
					float tresholdRev = Math.abs(mLastAccelerometer[Z]) * 0.15f;
					// The sign and min/max update run only when this test passes. Example: device
					// flat with z=9.8 and x=y=0 gives mG 1.0 and a threshold of 1.47, so sign and
					// extremes stay unchanged.
					if(!(tresholdRev > mG))
					{
						// G is made negative when the reading on the main axis points opposite to
						// the direction expected for the current rotation.
						switch(mMainAccelerationAxis)
						{
							case X:
								if(mLastAccelerometer[X] < 0)
									mG = -mG;
								break;
							case Y:
								if(mLastAccelerometer[Y] < 0)
									mG = -mG;
								break;
							case X_REVERT:
								if(mLastAccelerometer[X] > 0)
									mG = -mG;
								break;
							case Y_REVERT:
								if(mLastAccelerometer[Y] > 0)
									mG = -mG;
								break;
						}
						if(mG > mMaxG)
							mMaxG = mG;
						if(mG < mMinG)
							mMinG = mG;
					}
					// Uses raw, not smoothed, values so a single clipped sample near the sensor
					// limit is flagged at once.
					if(	(event.values[X] >= mMaxAccelerationTest) || 
						(event.values[Y] >= mMaxAccelerationTest) ||
						(event.values[Z] >= mMaxAccelerationTest) ||
						(event.values[X] <= mMinAccelerationTest) || 
						(event.values[Y] <= mMinAccelerationTest) ||
						(event.values[Z] <= mMinAccelerationTest))
						mIsAccelerometerOutOfRange = true;
					else
						mIsAccelerometerOutOfRange = false;
				}
				return;
 			case Sensor.TYPE_MAGNETIC_FIELD:
 				mMagneticFieldOK = true;
				// Needs a stored accelerometer vector, since the rotation matrix is built from
				// both gravity direction and magnetic field.
				if((mHasAccelerometer) && (mHasMagneticField))
				{
					mLastMagneticField = event.values.clone();
					float[] R = new float[9];
			         float[] I = new float[9];
			         float [] orientation = new float[3];
			         // getRotationMatrix returns false when the vectors are unusable, e.g. in free
			         // fall; the heading then keeps its previous value.
			         if (SensorManager.getRotationMatrix(R, I, mLastAccelerometer, mLastMagneticField))
			         {
			        	 float azimuth;
			        	 // Flat: azimuth comes straight from the device frame and the screen
			        	 // rotation is added. Upright: the frame is remapped so azimuth follows
			        	 // the axis pointing out of the screen.
			        	 if(mFlatOrientation)
			        	 {
			        		 SensorManager.getOrientation(R, orientation);
				        	 azimuth = (float) Math.toDegrees(orientation[0]);
				             switch(mOrientation) 
				             {
				                  case Surface.ROTATION_0:
				                        break; 
				                  case Surface.ROTATION_90:
					            	  azimuth += 90; 
				                      break; 
				                  case Surface.ROTATION_180:
					            	  azimuth += 180; 
				                      break; 
				                  case Surface.ROTATION_270:
									  azimuth += 270;
				                      break;
				             }
			        	 }
			        	 else
			        	 {
			        		 float[] outR = new float[9];
			        		 SensorManager.remapCoordinateSystem(R, 
			        				 				SensorManager.AXIS_X, 
			        				 				SensorManager.AXIS_Z, 
			        				 				outR);
				             SensorManager.getOrientation(outR, orientation);
				        	 azimuth = (float) Math.toDegrees(orientation[0]); // orientation contains: azimuth, pitch and roll
			        	 }
			        	 // Averaging sine and cosine instead of degrees avoids the wrap at north:
			        	 // 350 and 10 average to 0, not 180.
			        	 double sin = Math.sin(Math.toRadians(azimuth));
			        	 double cos = Math.cos(Math.toRadians(azimuth));
			        	 mHeadingSin.addValue((float)sin);
			        	 mHeadingCos.addValue((float)cos);
			        	 if(mHasAccelerometer && mHasMagneticField)
			        	 {
					        	 // The sine average equal to -1000000 is taken as no heading yet,
					        	 // and the sentinel is stored.
					        	 if(mHeadingSin.getAverage() != -1000000)
					        	 {
						        	 double aver = Math.atan2(mHeadingSin.getAverage(), mHeadingCos.getAverage());
						        	 mMagCompassHeading = (float)UnitConverter.
						        			 		 normalizeBearing(Math.toDegrees(aver));
					        	 }
					        	 else
					        	 {
					        		 mMagCompassHeading = -1000000;
					        	 }
			        	 }
			        	 else
			        	 {
			        		 mMagCompassHeading = -1000000;
			        	 }
			         }
				}
				return;
 			case Sensor.TYPE_GRAVITY:
 				mGravityOK = true;
				if(mHasGravity)
				{
					// Gravity is turned into screen axes for the current rotation, e.g. at 90
					// degrees screen x is minus device y and screen y is device x; z is never
					// changed.
					switch(mOrientation) 
		             {
		                  case Surface.ROTATION_0:
							  mGravityX.addValue(event.values[X]);
							  mGravityY.addValue(event.values[Y]);
							  mGravityZ.addValue(event.values[Z]);
		                        break; 
		                  case Surface.ROTATION_90:
							  mGravityX.addValue(-event.values[Y]);
							  mGravityY.addValue(event.values[X]);
							  mGravityZ.addValue(event.values[Z]);
		                      break; 
		                  case Surface.ROTATION_180:
							  mGravityX.addValue(-event.values[X]);
							  mGravityY.addValue(-event.values[Y]);
							  mGravityZ.addValue(event.values[Z]);
							  break;
		                  case Surface.ROTATION_270:
							  mGravityX.addValue(event.values[Y]);
							  mGravityY.addValue(-event.values[X]);
							  mGravityZ.addValue(event.values[Z]);
							  break;
		             }
					 mLastGravity[X] = mGravityX.getAverage();
					 mLastGravity[Y] = mGravityY.getAverage();
					 mLastGravity[Z] = mGravityZ.getAverage();
					 // Pitch and roll are only computed when all three smoothed axes hold real
					 // values; otherwise everything returns to the sentinel.
					 if((mLastGravity[X] != -1000000) && (mLastGravity[Y] != -1000000) &&
						(mLastGravity[Z] != -1000000))
					 {
						// Pitch is minus the angle of the z/y gravity vector and roll is the angle
						// of x against the z/y magnitude. Example: upright with gravity y=9.8,
						// x=z=0 gives pitch 0 and roll 0.
						double hxy = Math.sqrt(mLastGravity[Z] * mLastGravity[Z] +
								mLastGravity[Y] * mLastGravity[Y]);
						double pitchRad = Math.atan2(mLastGravity[Z], mLastGravity[Y]);
						mPitch = (float) Math.toDegrees(-pitchRad);
						mRoll = (float) Math.toDegrees(Math.atan2(mLastGravity[X], hxy));
					 }
					 else
					 {
						mLastGravity[X] = -1000000;
						mLastGravity[Y] = -1000000;
						mLastGravity[Z] = -1000000;
						mPitch = -1000000;
						mRoll = -1000000;
					 }
				}
				return;
		}
	}

}
