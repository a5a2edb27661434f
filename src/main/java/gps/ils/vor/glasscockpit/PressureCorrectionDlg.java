/*
 * Lets the user set a static-pressure correction, saved in hPa under the key named by the XML
 * attribute, and shows raw and corrected pressure plus the altitude from an editable QNH, all in
 * the unit picked by the "pressureselect" preference. onBindDialogView reads the unit, fills the
 * views, sizes the seek bar and runs a first Recalculate before attaching listeners. After that,
 * typing calls Recalculate(true), which moves the bar, and moving the bar calls SeekRecalculate,
 * which rewrites the correction field; mRecalculateEnabled keeps these two paths from triggering
 * each other.
 */
package gps.ils.vor.glasscockpit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

public class PressureCorrectionDlg extends DialogPreference
{
	/**
	 * Correction per seek step and largest correction either side of zero, both indexed by
	 * pressure unit 0..2.
	 */
	private static final float[] mSeekStep = {(float) 0.1, (float) 0.0025, (float) 0.1};
	private static final float[] mMaxSeekStepValue = {(float) 7.0, (float) 0.200, (float) 6.0};
	/**
	 * Total seek positions, twice the per-side step count, so mMaxSeek / 2 means zero correction;
	 * unit 0 gives 140 positions with zero at 70.
	 */
	private int mMaxSeek = 0;
	private int mPressureUnit = 0;
	private TextView mRawPressure = null;
	private TextView mCalibratedPressure = null;
	private TextView mAltitude = null;
	private SeekBar mSeekCorrection = null;
	private EditText mEditCorrection = null;
	private EditText mEditQNH = null;
	/**
	 * Cleared while the code itself writes the fields or the bar, so the resulting change events
	 * do nothing instead of recursing.
	 */
	private boolean mRecalculateEnabled = false;
	private String mCorrectionKey = "";
	
    /**
     * Takes the key from the correctionKeyName attribute, matched case-insensitively; without it
     * the key stays empty and binding closes the dialog.
     */
    public PressureCorrectionDlg(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setPersistent(false); 
        setDialogLayoutResource(R.layout.pressure_correction);
        for (int i=0; i < attrs.getAttributeCount(); i++)
           if (attrs.getAttributeName(i).equalsIgnoreCase("correctionKeyName")) 
               mCorrectionKey = attrs.getAttributeValue(i);               	   
    }
	
    /**
     * Blank saves 0 and a comma counts as decimal point; the value is multiplied by the unit's
     * factor into hPa. Unparsable text skips the save but still closes the dialog; an unknown unit
     * returns before both.
     */
    private void OKClick ()
    {
    	float NewCorrection = 0;
    	try 
    	{
		  	String valueStr = mEditCorrection.getText().toString().trim().replaceAll(",", ".");
		  	if (valueStr.length() == 0)
		  		valueStr = "0";
		  	NewCorrection = Float.valueOf(valueStr);
		  	// the correction is stored in hPa
		  	switch (mPressureUnit)
		  	{
		  	case 0:
		  		break;
		  	case 1:
		  		NewCorrection *= 33.863888F;
		  		break;
		  	case 2:
		  		NewCorrection *= 1.3332239F;
		  		break;
		  	default:
		  		return;
		  	}
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
	        SharedPreferences.Editor ed = prefs.edit(); 
	        ed.putString(mCorrectionKey, "" + NewCorrection);
	        ed.commit();
    	}
    	catch (Exception e)
    	{
    	}
		try 
		{ 
			getDialog().dismiss();
		} 
		catch(Exception e)
		{
		}    	
    }
    
    /**
     * Corrected pressure is raw plus correction in the shown unit. fromCorrection true moves the
     * bar to the typed value; SeekRecalculate passes false since the bar is already the source.
     */
    private void Recalculate (boolean fromCorrection)
    {
    	// Every exit path sets this back to true.
    	mRecalculateEnabled = false;
        float statPressure;
        float correction;
    	try
    	{
            String statValueStr = mRawPressure.getText().toString().replaceAll(",", ".");
            statPressure = Float.valueOf(statValueStr);
        	String valueStr = mEditCorrection.getText().toString().replaceAll(",", ".");
          	correction = Float.valueOf(valueStr);
    	}
    	catch (Exception e)
    	{
    		// Unreadable raw pressure or correction: both results show unknown and the bar returns
    		// to zero.
    		mCalibratedPressure.setText(getContext().getString(R.string.dialogs_Unknown));
    		mAltitude.setText(getContext().getString(R.string.dialogs_Unknown));
    		mSeekCorrection.setProgress(mMaxSeek / 2);
    		mRecalculateEnabled = true;
    		return;
    	}
      	float calibratedPressure = statPressure + correction;
  		mCalibratedPressure.setText(formatPressureToString(calibratedPressure));
      	if (fromCorrection)
      		setSeek(correction);
      	float qnh;
		try 
		{
			String qnhValueStr = mEditQNH.getText().toString().replaceAll(",", "."); 
    		qnh = Float.valueOf(qnhValueStr);
		} 
		catch (Exception e)
		{
			mAltitude.setText(getContext().getString(R.string.dialogs_Unknown));
			mRecalculateEnabled = true;
			return;
		}
    	float altitudeM = AltitudeEngine.calculatePressureAltitude(qnh, calibratedPressure, 15.0);
    	float altitudeRequested = NavigationEngine.convertAltitude(altitudeM, 1, NavigationEngine.getAltUnit());
		// Rounds half up for positive values, e.g. 123.6 becomes 124.
		mAltitude.setText(""+(int)(altitudeRequested+0.5f));
    	mRecalculateEnabled = true;
    }
 
    /**
     * Unit 0 at position 82 gives (82 - 70) * 0.1 = 1.20. The field's text watcher is silenced by
     * the cleared guard, so Recalculate(false) is the only update.
     */
    private void SeekRecalculate ()
    {
    	mRecalculateEnabled = false;
    	int currentPos = mSeekCorrection.getProgress();
    	currentPos -= mMaxSeek / 2;
    	float newValue = mSeekStep[mPressureUnit] * currentPos;
      	mEditCorrection.setText(formatPressureToString(newValue));
      	Recalculate(false);
    }
 
    /**
     * Divides the stored hPa value by the unit's factor for display; a missing key reads as 0 and
     * a parse failure shows 0.
     */
    private void SetCorrectionFromPrefs (SharedPreferences keyPrefs)
    {
    	try
    	{
        	String valueStr = keyPrefs.getString(mCorrectionKey, "0");
        	valueStr.replaceAll(",", ".");
          	float correction = Float.valueOf(valueStr);
          	switch (mPressureUnit)
          	{
          	case 1:
          		correction /= 33.863888F;
          		break;
          	case 2:
          		correction /= 1.3332239F;
          	}
      		mEditCorrection.setText(formatPressureToString(correction));
    	}
    	catch (Exception e)
    	{
    		mEditCorrection.setText("0");
    	}
    }

    private void SetEditLisetener (EditText edit)
    {
        edit.addTextChangedListener(new TextWatcher() 
        {
            public void afterTextChanged(Editable s) 
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            	if (mRecalculateEnabled) Recalculate(true);
            }
        });
    }

    /**
     * Cancel closes without saving. Runs after the first Recalculate so the initial setText calls
     * in onBindDialogView reach no watchers.
     */
    private void SetListeners (View v)
	{
        ImageButton button = (ImageButton)v.findViewById(R.id.cancelButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
        		try 
        		{ 
        			getDialog().dismiss();
        		} 
        		catch(Exception e)
        		{
        		}    	
            }
        });      
        button = (ImageButton)v.findViewById(R.id.okButton);            
        button.setOnClickListener(new View.OnClickListener()
        {        
        	@Override    
        	public void onClick(View view)
        	{           
        		OKClick();
        	}    
        });      
        
        mSeekCorrection.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
			{
				if (mRecalculateEnabled) SeekRecalculate();
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0)
			{
			}
			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{
			}        	
        });
        SetEditLisetener (mEditCorrection);
        SetEditLisetener (mEditQNH);          
    }    

	private void SetQNH()
	{
    	try
    	{
      		mEditQNH.setText(formatPressureToString(AltitudeEngine.GetQNH(mPressureUnit)));
    	}
    	catch (Exception e)
    	{
    		mEditCorrection.setText("0");
    	}
	}

	private void SetRawPressure()
	{
		float stat = AltitudeEngine.getRawStatPressure(mPressureUnit);
		// -1E06 means no valid reading
		if (stat == -1E06F) return;
      	mRawPressure.setText(formatPressureToString(stat));
	}

    /**
     * Unit 1 gets four decimals to show its 0.0025 steps; units 0 and 2 get two. String.format
     * uses the default locale and may write a comma, hence every parse here swaps commas for dots.
     * Unknown units give "".
     */
    private String formatPressureToString(float p_mm) 
    {
        String pressureStr = "";
        switch (mPressureUnit)     
        {
        case 0:
        	pressureStr = String.format("%.2f", p_mm);
			break;
        case 1:
        	pressureStr = String.format("%.4f", p_mm);
        	break;
        case 2:
        	pressureStr = String.format("%.2f", p_mm);
        	break;
        }
        return pressureStr;
    }

    private void setSeek(float p_mm) 
    {
    	// Inverse of SeekRecalculate, clamped to 0..mMaxSeek: a unit 0 correction of -10 falls
    	// below 0 and is pinned at 0, the -7.0 end.
    	int newPos = mMaxSeek / 2 + (int) (p_mm / mSeekStep[mPressureUnit]);
        if ( newPos < 0 ) newPos = 0;
        if ( newPos > mMaxSeek ) newPos = mMaxSeek;
        mSeekCorrection.setProgress(newPos);
    }

    
    /**
     * Order matters: the unit is range-checked before it indexes the step tables, views are found
     * before the setters use them, and mMaxSeek is set before Recalculate(true) places the bar.
     */
    @Override    
    public void onBindDialogView(View view)
    {
		int pressureUnit = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (mCorrectionKey.isEmpty())
        {
    		try 
    		{ 
    			getDialog().dismiss();
    		} 
    		catch(Exception e)
    		{
    		}
        	return;
        }
  		pressureUnit = Integer.parseInt(prefs.getString("pressureselect", "0"));
  		mPressureUnit = pressureUnit;
  		if (pressureUnit > 2 || pressureUnit < 0)
  		{
    		try 
    		{ 
    			getDialog().dismiss();
    		} 
    		catch(Exception e)
    		{
    		}
    	    return;
  		}
        ((TextView)view.findViewById(R.id.unitRawPressure)).setText(AltitudeEngine.GetPressureUnit(pressureUnit));
        ((TextView)view.findViewById(R.id.unitCorrection)).setText(AltitudeEngine.GetPressureUnit(pressureUnit));
        ((TextView)view.findViewById(R.id.unitCorectedPressure)).setText(AltitudeEngine.GetPressureUnit(pressureUnit));
        ((TextView)view.findViewById(R.id.unitQNH)).setText(AltitudeEngine.GetPressureUnit(pressureUnit));
        ((TextView)view.findViewById(R.id.unitAltitude)).setText(NavigationEngine.getAltUnitStr());
		mRawPressure = (TextView)view.findViewById(R.id.valuelRawPressure);
		mCalibratedPressure = (TextView)view.findViewById(R.id.valuelCorectedPressure);
		mAltitude = (TextView)view.findViewById(R.id.valuelAltitude);
		mSeekCorrection = (SeekBar)view.findViewById(R.id.seekCorrection);
		mEditCorrection = (EditText)view.findViewById(R.id.editCorrection);
		mEditQNH = (EditText)view.findViewById(R.id.editQNH);
        SetRawPressure();
		SetCorrectionFromPrefs(prefs);
        SetQNH();        
        // The +0.5 rounds the per-side count so a float quotient a hair under a whole number still
        // lands on it; unit 1 gives 0.200 / 0.0025 = 80, so 160 positions.
        mMaxSeek = (int) (mMaxSeekStepValue[pressureUnit] / mSeekStep[pressureUnit] + 0.5f);
        mMaxSeek *= 2;
        mSeekCorrection.setMax(mMaxSeek);
        mRecalculateEnabled = true;
		Recalculate(true);
        SetListeners(view);
    }     

    /**
     * The layout supplies its own OK and cancel image buttons, so the builder's title and buttons
     * are cleared.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) 
    {
        builder.setTitle(null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }
}
