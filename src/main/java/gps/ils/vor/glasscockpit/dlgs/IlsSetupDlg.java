package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

/**
 * Dialog that asks for the glide slope angle and the threshold crossing height. Height is stored
 * and passed on in feet, and shown in the user's altitude unit.
 */
public class IlsSetupDlg extends Dialog implements View.OnClickListener
{
	/**
	 * Listener to OK submit
	 */
	private OnMakeILS listener;

    /**
	 * The NavItem that the ILS is related to
	 */
	public NavItem navItem;

    /**
     * GlideSlope angle in degrees
     */
	private float glideSlopeAngle;

    /**
     * Threshold crossing altitude for instructing pilots what altitude to pass the threshold, related to
     * TDZE (touchdown zone elevation). The unit is feet.
     */
    private float thrCrossAltitude_feet;

	/**
	 * Create dialog
	 * @param context Parent Activity
	 * @param nav Destination to calculate thr crossing information
	 * @param glideSlope glide slope angle in degrees. -1e6 means to get the last one
     * @param thrCrossAlt threshold crossing altitude in feet. -1e6 means to get the last one
	 * @param listener The listener to call afterwards
	 */
	public IlsSetupDlg(Context context, NavItem nav, float glideSlope, float thrCrossAlt, OnMakeILS listener)
	{
		// Values are checked here, before onCreate builds the views that show them.
		super(context);

		this.listener = listener;
		navItem = nav;
        glideSlopeAngle = glideSlope;
        thrCrossAltitude_feet = thrCrossAlt;
        setIlsValues();
	}

	/**
	 * Change glide slope angle
	 * @param direction positive or negative
	 */
	private void changeGS(float direction)
	{
		float v = getFloatValue(R.id.editAngle);

		// A parse error gives -1e6 from getFloatValue, which resets the field to 3. Otherwise the
		// value steps by ±1 and is clamped to the range 1 to 7.
		if(v == -1e6) // If we have error, put default number
			v = 3;
        else
        {
            v += direction;
            if (v > 7)
                v = 7;
            if (v < 1)
                v = 1;
        }

		((EditText)findViewById(R.id.editAngle)).setText("" + v);
	}
	
	/**
	 * Increase or decrease threshold crossing height
	 * @param direction An up or down direction
	 */
	private void changeHeight(int direction)
	{
		// In feet each step is 5 ft. In the other unit each step is 1.
		if(NavigationEngine.getAltUnit() == 0) // For feet
			direction *= 5;
			
		float v = getFloatValue(R.id.editHeight);

		if(v == -1e6) // If we have error, put default number
			v = (float)NavigationEngine.convertAlt(50.0, 0);
	    else
        {
            v += direction;

            // The limits are 10 ft and 150 ft converted into the display unit. hiW is the lower
            // bound, rounded up, and loW is the upper bound, rounded down, so after clamping the
            // value stays inside 10–150 ft.
            if(NavigationEngine.getAltUnit() == 1) // Limits converted from feet
            {
                float loW = (float)Math.floor(NavigationEngine.convertAlt(150.0, 0));
                float hiW = (float)Math.ceil(NavigationEngine.convertAlt(10.0, 0));
                if(v < hiW)
                    v = hiW;
                if(v > loW)
                    v = loW;
            }
            else
            {
                if (v < 10)
                    v = 10;
                if (v > 150)
                    v = 150;
            }
        }

	    ((EditText)findViewById(R.id.editHeight)).setText("" + (int)v);
	}

    /**
     * Check the desired glide slope angle
     * @return True if the angle is valid
     */
	private boolean checkDescentAngle()
	{
		// This is the same 1 to 7 degree range that changeGS enforces.
		if(glideSlopeAngle < 1 || glideSlopeAngle > 7)
			return false;
		return true;
	}

    /**
     * Check the desired threshold crossing height
     * @return True if the height is valid
     */
    private boolean checkThrCrossHeight()
    {
        // Height is in feet relative to TDZE, so this range does not depend on the display unit.
        if(thrCrossAltitude_feet < 10 || thrCrossAltitude_feet > 150)
            return false;
        return true;
    }

    /**
     * Get float value from edit field
     * @param ID EditText ID
     * @return Float number or -1e6 on error
     */
    private float getFloatValue(int ID)
    {
        String text;
        EditText edit = (EditText)findViewById(ID);
        try
        {
            text = edit.getText().toString();
            // This lets a decimal comma be entered, for example "3,5" is read as 3.5.
            text = text.replace(',', '.'); // Change the for double number to decimal
            return Float.valueOf(text).floatValue();
        }
        catch(NumberFormatException n)
        {
            n.printStackTrace();
            // -1e6 is the error value. The callers test for it with ==.
            return -1e6f;
        }
    }

    /**
     * Get saved glide slope angle or the default instead
     * @param sharedPreferences Shared preferences
     * @return Glide slope angle from the DB
     */
    public static final float getSavedGlideSlopeAngle(SharedPreferences sharedPreferences)
    {
        return sharedPreferences.getFloat("IlsSetupDlg.glideSlopeAngle", 3.0f);
    }

    /**
     * Get saved threshold crossing altitude or the default instead
     * @param sharedPreferences Shared preferences
     * @return Threshold crossing altitude from the DB
     */
    public static final float getSavedThrCrossAlt(SharedPreferences sharedPreferences)
    {
        return sharedPreferences.getFloat("IlsSetupDlg.thrCrossAlt", 50.0f);
    }

    /**
     * Read user parameters and callback to listener
     */
    private void makeILS()
    {
        // Get the glide slope angle setting
        glideSlopeAngle = getFloatValue(R.id.editAngle);

        // Get threshold crossing height
        thrCrossAltitude_feet = NavigationEngine.convertAlt(getFloatValue(R.id.editHeight), NavigationEngine.getAltUnit(), 0);

        // Testing the values
        if(!checkDescentAngle())
        {
            InfoEngine.toast(getContext(), getContext().getString(R.string.ILSSettings_BadGlideSlopeAngle), Toast.LENGTH_LONG);
            return;
        }
        if(!checkThrCrossHeight())
        {
            InfoEngine.toast(getContext(), getContext().getString(R.string.ILSSettings_BadTHRCrossingHeight), Toast.LENGTH_LONG);
            return;
        }

        // Close dialog and call the listener
        try
        {dismiss();} catch(Exception ignore) {}
        // Values are saved only after both checks pass, so invalid numbers are never stored.
        saveValues();
        listener.IlsCreated(navItem, glideSlopeAngle, thrCrossAltitude_feet);
    }

    /**
     * Save values in shared preferences
     */
    private void saveValues()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("IlsSetupDlg.glideSlopeAngle", glideSlopeAngle);
        editor.putFloat("IlsSetupDlg.thrCrossAlt", thrCrossAltitude_feet);
        editor.apply();
    }

    /**
     * Set ILS values
     */
	@SuppressWarnings("FloatingPointEquality")
	private void setIlsValues()
	{
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Get the glide slope angle setting
        if(glideSlopeAngle == -1e6)
            glideSlopeAngle = getSavedGlideSlopeAngle(sp);

        // Get the threshold crossing altitude
        if(thrCrossAltitude_feet == -1e6)
            thrCrossAltitude_feet = getSavedThrCrossAlt(sp);

        // Testing the values
		if(!checkDescentAngle())
			glideSlopeAngle = 3;

        // Values that are out of range, whether passed in or saved, fall back to 3° and 50 ft.
        if(!checkThrCrossHeight())
            thrCrossAltitude_feet = 50;

	}
	
	/**
	 * Click on a button
	 */
	public void onClick(View v)
	{
		if(v == findViewById(R.id.cancelButton)) // Cancel ILS
		{
            try
            {dismiss();} catch(Exception ignore) {}
		}
		else if(v == findViewById(R.id.okButton)) // Make ILS
		{
            makeILS();
		}
		else if(v == findViewById(R.id.buttonPlusHeight))
			changeHeight(1);
		else if(v == findViewById(R.id.buttonMinusHeight))
			changeHeight(-1);
		else if(v == findViewById(R.id.buttonPlusGs))
			changeGS((float)1.0);
		else if(v == findViewById(R.id.buttonMinusGs))
			changeGS((float)-1.0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_make_ils);

		((EditText)findViewById(R.id.editAngle)).setText("" + glideSlopeAngle);
		((EditText)findViewById(R.id.editHeight)).setText("" + (int)(NavigationEngine.convertAlt(thrCrossAltitude_feet, 0) + 0.5f));
		((TextView)findViewById(R.id.heightUnit)).setText(NavigationEngine.getAltUnitStr());
				
		findViewById(R.id.okButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.buttonPlusHeight).setOnClickListener(this);
		findViewById(R.id.buttonMinusHeight).setOnClickListener(this);
		findViewById(R.id.buttonPlusGs).setOnClickListener(this);
		findViewById(R.id.buttonMinusGs).setOnClickListener(this);
	}

	/**
	 * Listener that is called after form has been OK-ed
	 */
	public interface OnMakeILS
	{
        /**
         * ILS has been created
         * @param nav Destination
         * @param glideSlopeAngle Glide slope angle
         * @param thrCrossAltitude threshold crossing altitude in feet relative to TDZ elevation
         */
		void IlsCreated(NavItem nav, float glideSlopeAngle, float thrCrossAltitude);
	}
}
