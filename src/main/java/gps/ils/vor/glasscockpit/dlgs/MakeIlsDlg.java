/*
 * Shows a dialog for entering a glide-slope angle and a threshold-crossing height for a NavItem,
 * and passes the checked values to an OnMakeILS listener. Callers may set the public fields before
 * the dialog is created; onCreate replaces out-of-range values with defaults, fills the two text
 * fields and wires six buttons to onClick. The plus and minus buttons step and clamp the field
 * text, while OK reads both fields back, converts the height, range-checks both values and only
 * then dismisses and calls the listener.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

public class MakeIlsDlg extends Dialog implements View.OnClickListener 
{
	private static final float MIN_GS = 1;
	private static final float MAX_GS = 15;
	/**
	 * The _M pair bounds the height field when the altitude unit code is 1, and the _I pair bounds
	 * it for any other code and also bounds the converted value checked on OK.
	 */
	private static final float MIN_HEIGHT_M = 0;
	private static final float MAX_HEIGHT_M = 60;
	private static final float MIN_HEIGHT_I = 0;
	private static final float MAX_HEIGHT_I = 200; 
	
	public interface OnMakeILS
	{
		void IlsCreated(NavItem item, float gsAngle, float thrCrossHg);
	}
	
	public static final float DEFAULT_GS = 3;
	public static final float DEFAULT_HEIGHT = 50;		// ft
	
	/**
	 * These are read in onCreate, so they must be set before the dialog is first shown to take
	 * effect.
	 */
	public float descentAngle = DEFAULT_GS;
	public float thrCrossAltitude = DEFAULT_HEIGHT;		// ft
	public NavItem navItem = null;
	
	private OnMakeILS listener;
	
	public MakeIlsDlg(Context context, OnMakeILS listener)
	{
		super(context);
		this.listener = listener;
	}

	private boolean CheckDescentAngle()
	{
		if (descentAngle > MAX_GS)
			return false;
		if (descentAngle < MIN_GS)
			return false;

		return true;
	}

	private boolean CheckThrCrossHeight()
	{
		// Uses the 0..200 range whatever unit the field shows, since makeILS converts the entered
		// height before this check.
		if (thrCrossAltitude > MAX_HEIGHT_I)
			return false;
		if (thrCrossAltitude < MIN_HEIGHT_I)
			return false;
		
		return true;
	}
	
	private void changeGS(float mod)
	{
		float gs = getFloatValue(R.id.editAngle);
		// An empty or unparsable field resets to the default instead of stepping; otherwise, for
		// example, 15 plus 1 is clamped back to 15.
		if (gs == -1E06F)
			gs = DEFAULT_GS;
		else
		{
			gs += mod;
			if (gs > MAX_GS)
				gs = MAX_GS;
			if (gs < MIN_GS)
				gs = MIN_GS;
		}
		
		EditText et = (EditText) findViewById(R.id.editAngle);
		// Float concatenation shows whole values with a decimal, so 4 appears as "4.0".
		et.setText("" + gs);
	}

	private void  changeHeight(int mod)
	{
    	// For unit code 0 each press moves the height by 5 instead of 1.
    	if (NavigationEngine.getAltUnit() == 0)
    		mod *= 5;
    	
		float hg = getFloatValue(R.id.editHeight);
		if (hg == -1E06F)
			hg = DEFAULT_HEIGHT;
		else
		{
			hg += mod;
	    	if (NavigationEngine.getAltUnit() == 1)
	    	{
				if (hg > MAX_HEIGHT_M)
					hg = MAX_HEIGHT_M;
				if (hg < MIN_HEIGHT_M)
					hg = MIN_HEIGHT_M;
	    	}
	    	else	
	    	{
				if (hg > MAX_HEIGHT_I)
					hg = MAX_HEIGHT_I;
				if (hg < MIN_HEIGHT_I)
					hg = MIN_HEIGHT_I;
	    	}
		}
		
		EditText et = (EditText) findViewById(R.id.editHeight);
		// The cast truncates, so any fraction typed into the field is dropped on the next step.
		et.setText(((int) hg) + "");
	}
	
	// Returns -1E06F when the field does not hold a number
	private float getFloatValue(int idEdit)
	{
		EditText et = (EditText) findViewById(idEdit);
		float val = -1E06F;
		try 
		{
			// Replacing a comma with a dot lets "3,5" parse as 3.5.
			val = Float.valueOf(et.getText().toString().replace(',', '.'));
		} 
		catch (NumberFormatException e) 
		{		
			e.printStackTrace();
		}
		
		return val;
	}
	
	private void makeILS()
	{
		descentAngle = getFloatValue(R.id.editAngle);
		thrCrossAltitude = NavigationEngine.convertAlt(getFloatValue(R.id.editHeight), NavigationEngine.getAltUnit(), 0);

    	// If the angle field could not be parsed, its value of -1E06F is below MIN_GS, so the
    	// bad-angle message is shown and the dialog stays open.
    	if (!CheckDescentAngle())
    	{
			InfoEngine.toast(getContext(), 
					getContext().getString(R.string.ILSSettings_BadGlideSlopeAngle), 
					1);
			return;
    	}
    	
    	if (!CheckThrCrossHeight())
    	{
			InfoEngine.toast(getContext(), 
					getContext().getString(R.string.ILSSettings_BadTHRCrossingHeight), 
					1);
			return;
    	}
    	
		try  
		{
			dismiss();
		} 
		catch (Exception e)  {}
		
		// Runs even if dismiss threw, since that exception is swallowed above.
		listener.IlsCreated(navItem, descentAngle, thrCrossAltitude);
	}

	@Override
	public void onClick(View v) 
	{
		// Buttons are matched by comparing the clicked view with the view looked up by id.
		if (v == findViewById(R.id.cancelButton))
		{
			try  
			{
				dismiss();
			}
			catch (Exception e)  {}
		}
		else if (v == findViewById(R.id.okButton))
		{
			makeILS();
		}
		else if (v == findViewById(R.id.buttonPlusHeight))
		{
			changeHeight(1);
		}
		else if (v == findViewById(R.id.buttonMinusHeight))
		{
			changeHeight(-1);
		}
		else if (v == findViewById(R.id.buttonPlusGs))
		{
			changeGS(1);
		}
		else if (v == findViewById(R.id.buttonMinusGs))
		{
			changeGS(-1);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_make_ils);
        
    	if (!CheckDescentAngle())
    		descentAngle = DEFAULT_GS;
    	if (!CheckThrCrossHeight())
    		thrCrossAltitude = DEFAULT_HEIGHT;

    	EditText et = (EditText) findViewById(R.id.editAngle);
		et.setText(descentAngle + "");
		
		et = (EditText) findViewById(R.id.editHeight);
		float h = NavigationEngine.convertAlt(thrCrossAltitude, 0);
		// Adding 0.5 before the cast rounds to the nearest whole number, so 49.6 shows as 50.
		et.setText(((int) (h + 0.5f)) + "" );
		
		TextView tv = (TextView) findViewById(R.id.heightUnit);
		tv.setText(NavigationEngine.getAltUnitStr());

        View v = findViewById(R.id.okButton);
        v.setOnClickListener(this); 

        v = findViewById(R.id.cancelButton);
        v.setOnClickListener(this);

        v = findViewById(R.id.buttonPlusHeight);
        v.setOnClickListener(this);
        
        v = findViewById(R.id.buttonMinusHeight);
        v.setOnClickListener(this);
        
        v = findViewById(R.id.buttonPlusGs);
        v.setOnClickListener(this);
        
        v = findViewById(R.id.buttonMinusGs);
        v.setOnClickListener(this);
	}
}
