package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/*******************************************************************************************************************
An engine that supply some orientation-related data out of sensors.
*******************************************************************************************************************/
public class OrientationEngine
{
   /** True if accelerometer is available */
   private static boolean mHasAccelerometer = false;
   /** True if gravity sensor is available */
   private static boolean mHasGravity = false;
   /** State of accelerometer */
   private static boolean mAccelerometerOK = true;
   /** State of gravity sensor */
   private static boolean mGravityOK = true;

   /** G on vertical axis. */
   private static float mG = -1000000.0f;
   /**
    * Extremes of G start at 1 g (level, unaccelerated) and are restored to 1 by resetMinMaxG.
    */
   private static float mMaxG = 1.0f;
   private static float mMinG = 1.0f;

   /** Main acceleration axis for the current phone orientation. */
   private static int mMainAccelerationAxis = 0;

   /** Sensor rates */
   public static final int SENSOR_RATE_ACC = 1;
   public static final int SENSOR_RATE_MAG = 1;
   public static final int SENSOR_RATE_GRA = 1;


   /**
    * Limit in m/s² set by SetMaxAcceleration; while it stays 0, the 0.1 margins make every sample
    * look out of range.
    */
   private static float mMaxAcceleration = 0.0f;
   private static float mMinAccelerationTest = 0.0f;
   private static float mMaxAccelerationTest = 0.0f;

   /** State of out of range alert */
   private static boolean mIsAccelerometerOutOfRange = false;

   /** True if magnetic field sensor is available */
   private static boolean mHasMagneticField = false;
   /** State of Magnetic field */
   private static boolean mMagneticFieldOK = true;

   /** Magnetic compass heading - averaged values. */
   private static float mMagCompassHeading = -1000000.0f;

   /** Number of calibration-steps for slip to be averaged. */
   private static final int SLIP_CALIBRATE_NUM = 15;

   private static final int X = 0;
   private static final int Y = 1;
   private static final int Z = 2;

   /**
    * Pseudo-axes for the 180° and 270° rotations: they mark the same physical axis as Y or X with
    * the sign reversed, and they are never used as array indices.
    */
   private static final int X_REVERT = 3;
   private static final int Y_REVERT = 4;
   private static final int Z_REVERT = 5;

   /** Only single accelerometer not OK reported */
   private static boolean AccelerometerUnreliableReported = false;
   /** Only single magnetic field not OK reported */
   private static boolean MagneticFieldUnreliableReported = false;
   private static boolean GravityUnreliableReported = false;

   /** If the 'Ignore unreliable sensors' is enabled in Preferences */
   private boolean mIgnoreUnreliableStatus = false;

   /** Last magnetic field vector */
   private float[] mLastMagneticField = new float[3];

   /** Avezraged sliping angle */
   private AveValues mSlip;
   /** Heading average values - sine and cosine. */
   private static AveValues mHeadingSin;
   private static AveValues mHeadingCos;

   /** Current phone orientation (0 normal, 1 right, 2 upside down, 3 left */
   private int mOrientation = 0;
   /** True for flat horizontal phone orientation (face up - zenith facing phone). False for all phone orientation (phone facing front or up/down) */
   private boolean mFlatOrientation = false;
   /** Calibration steps remaining. After specified number of steps, the calibration is complete, accurate slap angle becomes available */
   private int mSlipCalibrateNum = 0;
   /** Angle \ inclination to align phone orientation to accelerometer */
   private float mSlipCalibrateVector = 0.0f;
   /** Angle to align phone orientation to accelerometer */
   private float mSlipCalibrateVectorTemporary = 0.0f;
   /** Averaged values of g accelerometer */
   private AveValues mAcceleratorX;
   private AveValues mAcceleratorY;
   private AveValues mAcceleratorZ;

   /** Averaged values of gravity sensor */
   private AveValues mGravityX;
   private AveValues mGravityY;
   private AveValues mGravityZ;

   /** Last accelerometer vector */
   private float[] mLastAccelerometer = new float[3];
   /** Last gravity sensor vector */
   private float[] mLastGravity = new float[3];

   /** Owner context. */
   private Context mOwnerContext;

   private float mPitch = -1000000.0f;
   private float mRoll = -1000000.0f;

   /*******************************************************************************************************************
    Method: OrientationEngine
    Purpose: Constructor.
    *******************************************************************************************************************/
   public OrientationEngine(Context ownerContext)
   {
      mOwnerContext = ownerContext;

      mSlip = new AveValues();

      mHeadingSin = new AveValues();
      mHeadingCos = new AveValues();

      mAcceleratorX = new AveValues();
      mAcceleratorY = new AveValues();
      mAcceleratorZ = new AveValues();

      // Accelerometer averaging is fixed at 8 samples; it is not taken from preferences like the
      // other averages.
      SetAcceleratorValuesNum(8);

      mGravityX = new AveValues();
      mGravityY = new AveValues();
      mGravityZ = new AveValues();

      invalidateGravity();

      mMagCompassHeading = -1000000.0f;
   }

   /*******************************************************************************************************************
    Method: LoadPreferences()
    Purpose: Load preferences.
    @param SP Preferences.
    *******************************************************************************************************************/
   public void LoadPreferences(SharedPreferences SP)
   {
      // Preferences store the counts as strings; a value that is not numeric makes parseInt throw
      // NumberFormatException.
      String SlipValString = SP.getString("aveSlipValues", "20");
      mSlip.SetAverageValuesNum(Integer.parseInt(SlipValString));
     
      SetHeadingAverageValuesNum(Integer.parseInt(SP.getString("aveHeadingValues", "25")));

      setGravityValuesNum(Integer.parseInt(SP.getString("aveGravityValues", "5")));

      mIgnoreUnreliableStatus = SP.getBoolean("ignoreUnreliableStatus", false);

      // Invalidates the heading so a value from before the averaging change is not shown.
      mMagCompassHeading = -1000000.0f;
   }

   private void SetHeadingAverageValuesNum(int num)
   {
      mHeadingSin.SetAverageValuesNum(num);
      mHeadingCos.SetAverageValuesNum(num);
   }

   private void SetAcceleratorValuesNum(int num)
   {
      mAcceleratorX.SetAverageValuesNum(num);
      mAcceleratorY.SetAverageValuesNum(num);
      mAcceleratorZ.SetAverageValuesNum(num);
   }

   private void setGravityValuesNum(int num)
   {
      mGravityX.SetAverageValuesNum(num);
      mGravityY.SetAverageValuesNum(num);
      mGravityZ.SetAverageValuesNum(num);
   }

   /*******************************************************************************************************************
    Method: OnCreate
    Purpose: Reset calibration values and set phone orientation.
    *******************************************************************************************************************/
   public void onCreate()
   {
      ResetCalibrateVaules();
      SetOrientation();
   }

   /*******************************************************************************************************************
    Method: ResetCalibrateVaules()
    Purpose: Reset all calibrate values.
    *******************************************************************************************************************/
   private void ResetCalibrateVaules()
   {
   }

   /*******************************************************************************************************************
    Method: IsAccelerometerOK
    Purpose: Return true if the accelerometer is OK.
    @return True if accelerometer is OK.
    *******************************************************************************************************************/
   public boolean IsAccelerometerOK()
   {
      return mAccelerometerOK;
   }


   /*******************************************************************************************************************
    Method: isGravityOK
    Purpose: Return true if the gravity sensor is OK.
    @return True if the gravity sensor is OK.
    *******************************************************************************************************************/
   public boolean isGravityOK()
   {
      return mGravityOK;
   }

   /*******************************************************************************************************************
    Method: IsMagneticFieldOK()
    Purpose: Return true if the magnetic field is OK.
    @return True if magnetic field is OK.
    *******************************************************************************************************************/
   public boolean IsMagneticFieldOK()
   {
      return mMagneticFieldOK;
   }

   /*******************************************************************************************************************
    Method: onSensorChanged
    Purpose: callback used on change of sensor.
    @param event A sensor event.
    *******************************************************************************************************************/
   public void onSensorChanged( SensorEvent event)
   {
      // Unreliable samples are discarded, not averaged, unless the user chose to ignore the
      // status. Each sensor's warning is shown only once per process because the flags are static.
      if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE && !mIgnoreUnreliableStatus)
      {
         switch (event.sensor.getType())
         {
            case Sensor.TYPE_ACCELEROMETER:
               mAccelerometerOK = false;
               if (!AccelerometerUnreliableReported)
               {
                  AccelerometerUnreliableReported = true;
                  InfoEngine.AddSimpleMessage(mOwnerContext.getString(R.string.OrientationEngine_SensorError),
                          mOwnerContext.getString(R.string.OrientationEngine_AccelerometerUnreliable) ,
                          "", 10000L, 5, 2, true, null);
               }
               break;

            case Sensor.TYPE_MAGNETIC_FIELD:
               mMagneticFieldOK = false;
               if (!MagneticFieldUnreliableReported)
               {
                  MagneticFieldUnreliableReported = true;
                  InfoEngine.AddSimpleMessage(mOwnerContext.getString(R.string.OrientationEngine_SensorError),
                          mOwnerContext.getString(R.string.OrientationEngine_MagneticUnreliable),
                          "", 10000L, 5, 2, true, null);
               }

               break;

            case Sensor.TYPE_GRAVITY:
               mGravityOK = false;
               if (!GravityUnreliableReported)
               {
                  GravityUnreliableReported = true;
                  InfoEngine.AddSimpleMessage(mOwnerContext.getString(R.string.OrientationEngine_SensorError),
                          mOwnerContext.getString(R.string.OrientationEngine_GravityUnreliable),
                          "", 10000L, 5, 2, true, null);
               }

               break;
         }
      } else
      {
         switch (event.sensor.getType())
         {
            case Sensor.TYPE_ACCELEROMETER:

               mAccelerometerOK = true;

               if (mHasAccelerometer)
               {
                  mAcceleratorX.AddValue(event.values[0]);
                  mAcceleratorY.AddValue(event.values[1]);
                  mAcceleratorZ.AddValue(event.values[2]);
      
                  mLastAccelerometer[0] = mAcceleratorX.getValue();
                  // -1000000 from the average means it has no value yet, so the raw sample is used
                  // instead.
                  if (mLastAccelerometer[0] == -1000000.0f) mLastAccelerometer[0] = event.values[0];
      
                  mLastAccelerometer[1] = mAcceleratorY.getValue();
                  if (mLastAccelerometer[1] == -1000000.0f) mLastAccelerometer[1] = event.values[1];
      
                  mLastAccelerometer[2] = mAcceleratorZ.getValue();
                  if (mLastAccelerometer[2] == -1000000.0f) mLastAccelerometer[2] = event.values[2];
      
                  // Slip, flat/upright detection and G all read mLastAccelerometer, so they must
                  // run after it has been updated.
                  CountSlip();
                  CountOrientationForCompass();
                  CountG();
      
                  // Check if out of limit
                  if (   event.values[0] >= mMaxAccelerationTest
                          || event.values[1] >= mMaxAccelerationTest
                          || event.values[2] >= mMaxAccelerationTest
                          || event.values[0] <= mMinAccelerationTest
                          || event.values[1] <= mMinAccelerationTest
                          || event.values[2] <= mMinAccelerationTest )
                  {
                     mIsAccelerometerOutOfRange = true;
                  } else
                  {
                     mIsAccelerometerOutOfRange = false;
                  }
               }

               break;

            case Sensor.TYPE_MAGNETIC_FIELD:

               mMagneticFieldOK = true;

               // A heading needs an accelerometer vector for getRotationMatrix, so magnetic
               // samples are ignored without an accelerometer.
               if (mHasAccelerometer && mHasMagneticField)
               {
                  // Cloned because the platform may reuse the event's values array.
                  mLastMagneticField = event.values.clone();
                  CountHeading();
               }
               break;

            case Sensor.TYPE_GRAVITY:

                onGravityChanged(event);

               break;
         }
      }
   }

   /*******************************************************************************************************************
    Method: HasAccelerometer
    Purpose: Return true if the accelerometer has usable values.
    @return True if accelerometer values are usable.
    *******************************************************************************************************************/
   public boolean HasAccelerometer()
   {
      return mHasAccelerometer;
   }

   /*******************************************************************************************************************
    Method: SetIfHasAccelerometer
    Purpose: Set If has accelerometer value.
    @param hasIt New value.
    *******************************************************************************************************************/
   public static void SetIfHasAccelerometer(boolean hasIt)
   {
      mHasAccelerometer = hasIt;
   }


   /*******************************************************************************************************************
    Method: hasGravity
    Purpose: Return true if the gravity sensor has usable values.
    @return True if gravity sensor values are usable.
    *******************************************************************************************************************/
   public boolean hasGravity()
   {
      return mHasGravity;
   }

   /*******************************************************************************************************************
    Method: setIfHasGravity
    Purpose: Set If has gravity value.
    @param hasIt New value.
    *******************************************************************************************************************/
   public static void setIfHasGravity(boolean hasIt)
   {
      mHasGravity = hasIt;
   }

   /*******************************************************************************************************************
    Method: HasMagneticField
    Purpose: Return true if the magnetic field is usable.
    @return True if magnetic field is usable.
    *******************************************************************************************************************/
   public boolean HasMagneticField()
   {
      return mHasMagneticField;
   }

   /*******************************************************************************************************************
    Method: SetIfHasMagneticField
    Purpose: Set If has magnetic field value.
    @param hasIt New value.
    *******************************************************************************************************************/
   public void SetIfHasMagneticField(boolean hasIt)
   {
      mHasMagneticField = hasIt;
   }

   /*******************************************************************************************************************
    Method: StartCalibrating()
    Purpose: Start calibrating the device reference point, i.e. where it stands if it stands in zero attitude.
    *******************************************************************************************************************/
   public void StartCalibrating()
   {
      ResetCalibrateVaules();
      SetOrientation();
      // The next 15 accelerometer samples are summed to find the tilt, which adjusts the
      // rotation-based offset.
      mSlipCalibrateNum = SLIP_CALIBRATE_NUM;
      mSlipCalibrateVectorTemporary = 0.0f;
   }

   /*******************************************************************************************************************
    Method: SetOrientation()
    Purpose: Set phone orientation.
    *******************************************************************************************************************/
   public void SetOrientation()
   {
      Display display = ((WindowManager)mOwnerContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // The deprecated getOrientation() returns the same value as getRotation(), one of the
      // Surface.ROTATION_ constants.
      mOrientation = display.getOrientation();

      // The slip offset is the negative rotation angle, and the axis along which the phone feels
      // gravity when upright is chosen for the G sign. Example: at ROTATION_90, -90° is added and
      // X is the main axis.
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

   /*******************************************************************************************************************
    Method: CountSlip
    Purpose: Calculate slip.
    *******************************************************************************************************************/
   private void CountSlip()
   {
      // The slip is added to the average even during calibration, using whatever offset is
      // current.
      float slip = GetAngle(mLastAccelerometer[0], mLastAccelerometer[1], mSlipCalibrateVector);

      mSlip.AddValue(slip);

      if (mSlipCalibrateNum > 0)
      {
         // The rotation offset is applied, so the average of these samples is the device's own
         // tilt near 0; it is taken off the offset. Example: 15 samples summing to 45° lower it by 3°.
         float slipPerturbation = GetAngle(mLastAccelerometer[0], mLastAccelerometer[1], mSlipCalibrateVector);
         mSlipCalibrateVectorTemporary = mSlipCalibrateVectorTemporary + slipPerturbation;
         mSlipCalibrateNum--;
         if (mSlipCalibrateNum == 0) mSlipCalibrateVector = ConsolidateAngle(mSlipCalibrateVector - mSlipCalibrateVectorTemporary / SLIP_CALIBRATE_NUM);
      }
   }

   /*******************************************************************************************************************
    Method: GetAngle
    Purpose: Normalize angle.
    @param x x
    @param y y
    @param calibrate Angle to be added to calibrate.
    @return Consolidated vector-based angle.
    *******************************************************************************************************************/
   private float GetAngle(float x, float y, float calibrate)
   {
      float angle;
      // atan2(x, y) gives the angle of the X/Y vector measured from +Y, in degrees from -180 to
      // 180, before the offset is added.
      angle = (float) Math.toDegrees(Math.atan2(x, y)) + calibrate;
      return ConsolidateAngle(angle);
   }

   /*******************************************************************************************************************
    Method: ConsolidateAngle
    Purpose: Normalize angle.
    @param angle Original angle.
    @return Normalized angle.
    *******************************************************************************************************************/
   public float ConsolidateAngle(float angle)
   {
      if (angle >= 360.0f) angle -= 360.0f;
      if (angle <= -360.0f) angle += 360.0f;
      if (angle <= -180.0f) angle += 360.0f;
      if (angle >= 180.0f) angle -= 360.0f;
      return angle;
   }

   /*******************************************************************************************************************
    Method: getSlip
    Purpose: Calculate averaged slip.
    @return Averaged slip.
    *******************************************************************************************************************/
   public float getSlip()
   {
      if (!mHasAccelerometer) return -1000000.0f;
      return mSlip.getValue();
   }

   /*******************************************************************************************************************
    Method: IsInSlipCalibrating
    Purpose: Return true if the slip is in calibration state.
    @return True if in calibrating state.
    *******************************************************************************************************************/
   public boolean IsInSlipCalibrating()
   {
      return (mSlipCalibrateNum > 0);
   }

   /*******************************************************************************************************************
    Method: CountHeading
    Purpose: Calculate magnetic heading from accelerometer and magnetic field and add it to the averaged values.
    *******************************************************************************************************************/
   private void CountHeading()
   {
      float I[] = new float[9];
      float Inclination[] = new float[9];
      float Azimuth[] = new float[3];
      float Heading = 0.0f;

      // getRotationMatrix returns false in free fall or near the magnetic poles; the previous
      // heading is kept then.
      if (SensorManager.getRotationMatrix(Inclination, I, mLastAccelerometer, mLastMagneticField))
      {
         if (mFlatOrientation)
         {
            SensorManager.getOrientation(Inclination, Azimuth);
            Heading = (float) Math.toDegrees(Azimuth[0]);
     
            // When the phone lies flat, the azimuth is turned by the screen rotation so the
            // heading follows the displayed top edge. Example: 10° at ROTATION_90 gives 100°.
            switch (mOrientation)
            {
               case 0 : break;
               case 1: Heading += 90.0f; break;
               case 2: Heading += 180.0f; break;
               case 3: Heading += 270.0f; break;
            }
         } else
         {
            float R2[] = new float[9];
            // When the phone is upright, the axes are remapped so the azimuth is the direction the
            // back of the phone faces.
            SensorManager.remapCoordinateSystem(Inclination, SensorManager.AXIS_X, SensorManager.AXIS_Z, R2);
            SensorManager.getOrientation(R2, Azimuth);
            Heading = (float) Math.toDegrees(Azimuth[0]);
         }
         
         double mHeadingVectorRadian = Math.toRadians(Heading);
         double sin = Math.sin(mHeadingVectorRadian);
         double cos = Math.cos(mHeadingVectorRadian);
         mHeadingSin.AddValue((float) sin);
         mHeadingCos.AddValue((float) cos);
         mMagCompassHeading = calculateCompassMagneticHeading();
      }
   }

   /*******************************************************************************************************************
    Method: CountOrientation
    Purpose: Decide whether the phone lies flat (Z axis dominates the accelerometer vector).
    *******************************************************************************************************************/
   private void CountOrientationForCompass()
   {
      // The phone counts as flat when gravity along Z is larger than the X/Y component. Example:
      // (3, 4, 6) gives 6 > 5, so flat.
      double size = Math.sqrt(mLastAccelerometer[X]*mLastAccelerometer[X] + mLastAccelerometer[Y]*mLastAccelerometer[Y]);
      if (Math.abs(mLastAccelerometer[Z]) > size)
      {
         mFlatOrientation = true;
      } else
      {
         mFlatOrientation = false;
      }
   }

   /*******************************************************************************************************************
    Method: CountG
    Purpose: Count averaged G.
    *******************************************************************************************************************/
   private void CountG()
   {
      // Length of the acceleration vector in g (divided by 9.806).
      mG = (float) Math.sqrt(mLastAccelerometer[X]*mLastAccelerometer[X] + mLastAccelerometer[Y]*mLastAccelerometer[Y]+mLastAccelerometer[Z]*mLastAccelerometer[Z]) / 9.806f;
      // When Z carries most of the load the sign is undefined, so the magnitude is kept unsigned
      // and min/max are not updated.
      if (Math.abs(mLastAccelerometer[Z])*0.15f > mG) return;

      // The sign becomes negative when the main axis points opposite to its upright direction, so
      // negative G can be shown.
      switch (mMainAccelerationAxis)
      {
         case X:
            if (mLastAccelerometer[X] < 0.0f) mG = -mG;
            break;
         case Y:
            if (mLastAccelerometer[Y] < 0.0f) mG = -mG;
            break;
         case X_REVERT:
            if (mLastAccelerometer[X] > 0.0f) mG = -mG;
            break;
         case Y_REVERT:
            if (mLastAccelerometer[Y] > 0.0f) mG = -mG;
            break;
         default:
            return;
      }

      if (mG > mMaxG) mMaxG = mG;
      if (mG < mMinG) mMinG = mG;
   }

   /*******************************************************************************************************************
    Method: getG
    Purpose: Get G value.
    @return G value.
    *******************************************************************************************************************/
   public float getG()
   {
      return mG;
   }


   /*******************************************************************************************************************
    Method: getMaxG
    Purpose: Get maximal G value.
    @return Maximal G value.
    *******************************************************************************************************************/
   public float getMaxG()
   {
      return mMaxG;
   }

   /*******************************************************************************************************************
    Method: getMinG
    Purpose: Get minimal G value
    @return Minimal G value.
    *******************************************************************************************************************/
   public float getMinG()
   {
      return mMinG;
   }

   /*******************************************************************************************************************
    Method: resetMinMaxG
    Purpose: Reset min and max G value.
    *******************************************************************************************************************/
   public void resetMinMaxG()
   {
      mMaxG = 1.0f;
      mMinG = 1.0f;
   }

   /*******************************************************************************************************************
    Method: getCompassMagneticHeading
    Purpose: Return averaged magnetic compass heading. -1000000 means invalid.
    Factors for magnetic heading: Accelerometer, Magnetic field sensor, orientation to face zenith.
    @return Magnetic compass heading.
    *******************************************************************************************************************/
   public static float getCompassMagneticHeading()
   {
      return mMagCompassHeading;
   }

   /**
    * Returns -1000000 when the sensors are missing or no averaged sample exists; otherwise atan2
    * of the averaged sine and cosine, normalised by RepairCourse.
    */
   public static float calculateCompassMagneticHeading()
   {
      float result = -1000000.0f;

      if (!mHasAccelerometer || !mHasMagneticField) return result;

      float sin = mHeadingSin.getValue();
      if (sin != -1000000.0f) result = (float) NavigationEngine.RepairCourse(Math.toDegrees(Math.atan2(mHeadingSin.getValue(), mHeadingCos.getValue())));
      return result;
   }

   /*******************************************************************************************************************
    Method: SetMaxAcceleration
    Purpose: Sets maximal acceleration for warning.
    @param Accel New acceleration.
    *******************************************************************************************************************/
   public static void SetMaxAcceleration(float Accel)
   {
      mMaxAcceleration = Accel;

      // The 0.1 m/s² margin makes the alert trigger just below the sensor's maximum, since
      // readings may stop short of it. Example: a limit of 19.6 gives a test range of ±19.5.
      mMaxAccelerationTest = mMaxAcceleration - 0.1f;
      mMinAccelerationTest = -mMaxAcceleration + 0.1f;
   }

   /*******************************************************************************************************************
    Method: GetMaxAccelerationG
    Purpose: Return maximal acceleration (at which out of range alert should start) in multiples of G.
    @Return G.
    *******************************************************************************************************************/
   public float GetMaxAccelerationG()
   {
      return mMaxAcceleration / 9.806f;
   }

   /*******************************************************************************************************************
    Method: IsAccelerometerOutOfRange
    Purpose: Return true if the accelerometer values are out of range.
    @Return True if out of range (on any axis).
    *******************************************************************************************************************/
   public static boolean IsAccelerometerOutOfRange()
   {
      return mIsAccelerometerOutOfRange;
   }


   private void invalidateGravity()
   {
      mLastGravity[X] = -1000000.0f;
      mLastGravity[Y] = -1000000.0f;
      mLastGravity[Z] = -1000000.0f;

      mPitch = -1000000.0f;
      mRoll = -1000000.0f;
   }

   private void onGravityChanged( SensorEvent event)
   {
      mGravityOK = true;

      if (!mHasGravity) return;

      // Gravity axes are rotated into screen coordinates for the current orientation before
      // averaging, so pitch and roll follow the displayed screen.
      switch (mOrientation)
      {
         case 0:
            mGravityX.AddValue(event.values[X]);
            mGravityY.AddValue(event.values[Y]);
            mGravityZ.AddValue(event.values[Z]);
            break;
         case 1:
            mGravityX.AddValue(-event.values[Y]);
            mGravityY.AddValue(event.values[X]);
            mGravityZ.AddValue(event.values[Z]);
            break;
         case 2:
            mGravityX.AddValue(-event.values[X]);
            mGravityY.AddValue(-event.values[Y]);
            mGravityZ.AddValue(event.values[Z]);
            break;
         case 3:
            mGravityX.AddValue(event.values[Y]);
            mGravityY.AddValue(-event.values[X]);
            mGravityZ.AddValue(event.values[Z]);
            break;
      }

      mLastGravity[X] = mGravityX.getValue();
      mLastGravity[Y] = mGravityY.getValue();
      mLastGravity[Z] = mGravityZ.getValue();



      calculateAttitude();

   }

   private void calculateAttitude()
   {
      // If any axis is still the invalid marker, pitch and roll are also marked invalid instead of
      // being computed from it.
      if (mLastGravity[X] == -1000000.0f || mLastGravity[Y] == -1000000.0f || mLastGravity[Z] == -1000000.0f)
      {
         invalidateGravity();
         return;

      }

      double yz2 = Math.sqrt(mLastGravity[Y] * mLastGravity[Y] + mLastGravity[Z] * mLastGravity[Z]);
      double xy2 = Math.sqrt(mLastGravity[X] * mLastGravity[X] + mLastGravity[Y] * mLastGravity[Y]);

      // Pitch is the angle of gravity in the Y/Z plane; roll is the X component against the Y/Z
      // length, so it ranges from -90° to 90°.
      mPitch = (float) Math.toDegrees(-Math.atan2(mLastGravity[Z], mLastGravity[Y]));
      mRoll = (float) Math.toDegrees(Math.atan2(mLastGravity[X], yz2));

   }

   public float getRoll()
   {
      return mRoll;
   }

   public float getPitch()
   {
      return mPitch;
   }

}
