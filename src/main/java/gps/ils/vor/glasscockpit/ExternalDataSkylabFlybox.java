/*
 * Decodes text lines from an external engine data stream, keeps the latest value of each reading
 * in a TimeDependentValue field, and pushes every update to an optional listener under a numeric
 * data code. onNewData parses a line, setNewData converts the raw text with getFloat, getLong or a
 * sensor curve, stores it and then notifies, and getFloatData and getLongData read the stored
 * values back by the same codes. A missing or unparsable value is stored as the sentinel -1E06 for
 * floats or 2147483647 for longs. A Bluetooth connection error resets every field.
 */
package gps.ils.vor.glasscockpit;

public class ExternalDataSkylabFlybox
	{
	private TimeDependentValue mFuelFlown = new TimeDependentValue();
	private TimeDependentValue mRevolution = new TimeDependentValue();
	private TimeDependentValue mEGT1 = new TimeDependentValue();
	private TimeDependentValue mEGT2 = new TimeDependentValue();
	private TimeDependentValue mCHT1 = new TimeDependentValue();
	private TimeDependentValue mCHT2 = new TimeDependentValue();
	private TimeDependentValue mWaterTemp = new TimeDependentValue();
	private TimeDependentValue mOilTemp = new TimeDependentValue();
	private TimeDependentValue mVoltage = new TimeDependentValue();
	private TimeDependentValue mAmbientTemperature = new TimeDependentValue();
	private TimeDependentValue mStaticPressure = new TimeDependentValue();
	private TimeDependentValue mOilPressure = new TimeDependentValue();
	private TimeDependentValue mTimeSinceEngineStart = new TimeDependentValue();
	private TimeDependentValue mIsEngineRunning = new TimeDependentValue();
	private TimeDependentValue mEngineTime = new TimeDependentValue();
	
	/**
	 * May be null; onFloatDataChanged and onLongDataChanged then skip the notification.
	 */
	private ExternalDataEngine.OnDataChangedListener mDataChangedListener = null;
	
	/**
	 * Static, so shared by every instance; has() returns these two flags for codes 80 and 40 and
	 * false for every other code.
	 */
	private static boolean mUseTemperature = true;
	private static boolean mUseStaticPressure = true;
	
	public ExternalDataSkylabFlybox(ExternalDataEngine.OnDataChangedListener listener)
		{
		mDataChangedListener = listener;
		}

	
	// Parses a line of the form "D<number>=<value>"
	public void onNewData(String data)
		{
		try
			{
			// Splitting on either '=' or a space turns "D7=2500" into ["D7", "2500"], giving data
			// type 7 and value "2500"; a line with no separator yields one element and is ignored.
			String [] splitted = data.split("[= ]");
			if (splitted.length >= 2)
				{
				if (splitted[0].length() >= 2 && splitted[0].charAt(0) == 'D')
					{
					// A non-numeric suffix such as "Dx" throws NumberFormatException, which the
					// catch below swallows together with any failure in setNewData, so a bad line
					// changes no stored value.
					int dataType = Integer.valueOf(splitted[0].substring(1));
					setNewData(dataType, splitted[1]);
					}
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		
		}
	/**
	 * Clears every stored reading but sends nothing to the listener, so the listener keeps its
	 * last values until new data arrives.
	 */
	public void onConnectionErrorBluetooth()
		{
		mFuelFlown.reset();
		mRevolution.reset();
		mEGT1.reset();
		mEGT2.reset();
		mCHT1.reset();
		mCHT2.reset();
		mWaterTemp.reset();
		mOilTemp.reset();
		mVoltage.reset();
		mAmbientTemperature.reset();
		mStaticPressure.reset();
		mOilPressure.reset();
		mTimeSinceEngineStart.reset();
		mIsEngineRunning.reset();
		mEngineTime.reset();
		}
	private float getFloat(String valueStr, boolean zeroIsUdefined)
		{
		// With zeroIsUdefined set, a reading of exactly 0 is treated like unparsable text and
		// becomes the sentinel -1E06.
		float udefined = -1E06F;
		
		float value;
		try
			{
			value = Float.valueOf(valueStr);
			if (zeroIsUdefined) 
				if (value == 0) value = udefined;
			}
		catch (NumberFormatException e)
			{
			value = udefined;
			}
		
		return value;
		}
	private long getLong(String valueStr, boolean zeroIsUdefined)
		{
		// Long version of getFloat with the sentinel 2147483647; text with a decimal point such as
		// "12.5" fails Long.valueOf and also becomes the sentinel.
		long udefined = 2147483647L;
		
		long value;
		try
			{
			value = Long.valueOf(valueStr);
			if (zeroIsUdefined) 
				if (value == 0) value = udefined;
			}
		catch (NumberFormatException e)
			{
			value = udefined;
			}
		
		return value;
		}	

	// Converts the sensor resistance (ohm) to temperature
	private float getLiquidTemperature(String valueStr)
		{
		float udefined = -1E06F;
		
		float R = getFloat(valueStr, true);
		if (R == udefined) return udefined;
		if (R < 0) return udefined;
		if (R > 400000) return udefined;
		// Resistance is scaled to kilo-ohms before the logarithmic curve: 10000 ohm gives ln(10) =
		// 2.303 and C = -26 * 2.303 + 127.81 = 67.9.
		R /= 1000.0f;
		
		float C = -26.0f * (float)Math.log(R) + 127.81f;
		// Results above 150 come from resistances below about 426 ohm and are reported as
		// undefined.
		if (C > 150) C = udefined;
		
		return C;
		}
	// Converts the sensor resistance (ohm) to pressure
	private float getOilPressure(String valueStr)
		{
		float udefined = -1E06F;
		
		float R = getFloat(valueStr, true);
		if (R == udefined) return udefined;
		// Only 11 to 124 ohm is accepted; the linear map gives 0.70 at 11 ohm, 6.29 at 124 ohm,
		// and 0.1603 + 4.94 = 5.10 at 100 ohm.
		if (R < 11) return udefined;
		if (R > 124) return udefined;
		
		return 0.16030f + 0.0494f*R;
		}
	/**
	 * Each case stores the converted value, then notifies the listener with the same code that
	 * getFloatData or getLongData uses for that field; data types without a case are ignored.
	 */
	private void setNewData(int dataType, String valueStr)
		{
		switch (dataType)
			{
			case 1:
				float impuls = getFloat(valueStr, true);
				// The sentinel is stored unscaled so that dividing by 20 cannot turn it into an
				// ordinary-looking value; otherwise 200 becomes 10.
				if (impuls == -1E06F) 
					{
					mFuelFlown.setFloat(impuls);
					}
				else
					{
					mFuelFlown.setFloat(impuls / 20.0f);
					}
				onFloatDataChanged(70, mFuelFlown.getFloat());
				break;
			case 2:
				float rpm = getFloat(valueStr, true);
				// Readings below 10, including 0 and the sentinel itself, are stored as undefined.
				if (rpm < 10) rpm = -1E06F;
				mRevolution.setFloat(rpm);
				onFloatDataChanged(100, mRevolution.getFloat());
				break;
			case 3:
				mEGT1.setFloat(getFloat(valueStr, true));
				onFloatDataChanged(1, mEGT1.getFloat());
				break;
			case 4:
				mEGT2.setFloat(getFloat(valueStr, true));
				onFloatDataChanged(2, mEGT2.getFloat());
				break;
			case 5:
				mCHT1.setFloat(getFloat(valueStr, true));
				onFloatDataChanged(20, mCHT1.getFloat());
				break;
			case 6:
				mCHT2.setFloat(getFloat(valueStr, true));
				onFloatDataChanged(21, mCHT2.getFloat());
				break;
			case 7:
				mWaterTemp.setFloat(getLiquidTemperature(valueStr));
				onFloatDataChanged(120, mWaterTemp.getFloat());
				break;
			case 8:
				mOilTemp.setFloat(getLiquidTemperature(valueStr));
				onFloatDataChanged(121, mOilTemp.getFloat());
				break;
			case 10:
				mVoltage.setFloat(getFloat(valueStr, true));
				onFloatDataChanged(90, mVoltage.getFloat());
				break;
			case 11:
				// Passes false because 0 is a valid ambient temperature, so only unparsable text
				// becomes undefined.
				mAmbientTemperature.setFloat(getFloat(valueStr, false));
				onFloatDataChanged(80, mAmbientTemperature.getFloat());
				break;
			case 12:
				mStaticPressure.setFloat(getFloat(valueStr, true));
				onFloatDataChanged(40, mStaticPressure.getFloat());
				break;
			case 15:
				mOilPressure.setFloat(getOilPressure(valueStr));
				onFloatDataChanged(50, mOilPressure.getFloat());
				break;
			case 16:
				long time = getLong(valueStr, true);
				// Only real values are scaled, since multiplying the sentinel would lose it: 90
				// becomes 90000.
				if (time != 2147483647) time *= 1000;
				mTimeSinceEngineStart.setLong(time);
				onLongDataChanged(101, mTimeSinceEngineStart.getLong());
				break;
			case 18:
				time = getLong(valueStr, true);
				// Same guard with factor 60000: 5 becomes 300000.
				if (time != 2147483647) time *= 60000;
				mEngineTime.setLong(time);
				onLongDataChanged(102, mEngineTime.getLong());
				break;
			}
		}
	
	public long getLongData(int dataType)
		{
		// Codes other than 101 and 102 return the long sentinel.
		long result = 2147483647L;
		switch (dataType)
				{
				case 101: result = mTimeSinceEngineStart.getLong(); break;
				case 102: result = mEngineTime.getLong(); break;
				}
		return result;
		}
	public float getFloatData(int dataType)
		{
		// Unknown codes, including the long codes 101 and 102, return the float sentinel.
		float result = -1E06F;
		switch (dataType)
			{
			case 1: result = mEGT1.getFloat(); break;
			case 2: result = mEGT2.getFloat(); break;
			case 20: result = mCHT1.getFloat(); break;
			case 21: result = mCHT2.getFloat(); break;
			case 40: result = mStaticPressure.getFloat(); break;
			case 80: result = mAmbientTemperature.getFloat(); break;
			case 50: result = mOilPressure.getFloat(); break;
			case 100: result = mRevolution.getFloat(); break;
			case 90: result = mVoltage.getFloat(); break;
			case 70: result = mFuelFlown.getFloat(); break;
			case 121: result = mOilTemp.getFloat(); break;
			case 120: result = mWaterTemp.getFloat(); break;
			}
		return result;
		}
	private void onFloatDataChanged(int dataType, float value)
		{
		if (mDataChangedListener != null) mDataChangedListener.floatDataChanged(dataType, value);
		}
	private void onLongDataChanged(int dataType, long value)
		{
		if (mDataChangedListener != null) mDataChangedListener.longDataChanged(dataType, value);
		}
	
	public boolean has(int dataType)
		{
		boolean result = false;
		switch (dataType)
			{
			case 80: result = mUseTemperature; break;
			case 40: result = mUseStaticPressure; break;
			}
		return result;
		}
	
	}
