package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/** Dialog with settings for DME alert of one of the NAV receivers */
public class DMEAlertDlg extends Dialog implements android.view.View.OnClickListener
{
	/** Information if this dialog is already opened. Only one should be always opened */
	private static boolean mIsOpened = false;


	/**
	 * Reports the static flag, so callers can refuse to build a second dialog while one is
	 * showing.
	 */
	public static boolean isAlreadyOpened()
	{ 
		return mIsOpened; 
	}
	/**
	 * Clears the flag by hand, for when the dialog window goes away without onDetachedFromWindow
	 * running.
	 */
	public static void ResetOpened()
	{ 
		mIsOpened = false; 
	}


	private NavigationEngine mNavEngine;
	private Context mOwnerContext;
	/** NAV selection - true if looking NAV1, false ... NAV2 */
	private boolean mIsNAV1;
	/** In Immersive Full Screen mode - set the flag? */
	private boolean mHideUI = false;


	/** Constructor */
	public DMEAlertDlg(Context context, boolean isNAV1, NavigationEngine navEngine, boolean hideUI) 
	{
		super(context);
		
		mOwnerContext = context;
		mNavEngine = navEngine;
		mIsNAV1 = isNAV1;
		mHideUI = hideUI;
		// Set at construction, before show(), so a dialog built but never shown still blocks new
		// ones until ResetOpened() is called.
		mIsOpened = true;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dme_alert);
		
		// Link events
	    Button removeButton = (Button)findViewById(R.id.removeButton);
	    removeButton.setOnClickListener(this);
	    Button setButton = (Button)findViewById(R.id.setButton);
	    setButton.setOnClickListener(this);
			
		// Set value
        float valueKm;
		if (isNAV1)
		{
			((TextView)findViewById(R.id.headingInfo)).setText(R.string.dmeAlert_Header1);
			valueKm = mNavEngine.GetNAV1DMEAlertValue();
		} else
		{
			((TextView)findViewById(R.id.headingInfo)).setText(R.string.dmeAlert_Header2);
			valueKm = mNavEngine.GetNAV2DMEAlertValue();
		}

		((TextView)findViewById(R.id.dmeUnit)).setText(NavigationEngine.getDistUnitStr());

		// -1E06F marks an unset alert
		if (valueKm != -1E06F)
		{
			// The stored alert is in km; the second argument 1 is taken as the km unit, and the
			// result is in the user's distance unit.
			float value = NavigationEngine.convertDist(valueKm, 1);
			SetValue(value);
		}

		// Show the keyboard
		getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    // Closing only through the two buttons means every close stores a value: -1E06F for
	    // remove, the typed distance for set.
	    setCanceledOnTouchOutside(false);
	    setCancelable(false);
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
    }
	
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// Here is reliable place where to set information that is not longer opened
		mIsOpened = false;
	}


	@Override
	public void show()
	{
		if (mHideUI)
		{
			// In Immersive Full Screen mode - set the flag
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			// The window stays non-focusable while it is shown, so the system bars are not brought
			// back; it becomes focusable again once the UI has been hidden.
			super.show();
			FIFActivity.hideAndroidUI(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}  else
			super.show();
	}


	/** Handles all user button clicks */
	public void onClick(View v) 
	{
		if (v == findViewById(R.id.removeButton))
			DismissDlg(-1E06F);
		else if (v == findViewById(R.id.setButton))
			SetDME();
	}


	/** Round to two decimal points */
	public static float RoundValue(float value)
	{
		// Adds 0.5 and truncates toward zero, so 1.236 gives 124 and then 1.24. For negative
		// inputs the int cast truncates toward zero rather than rounding down.
		return (float) ((int) (0.5f + value * 100)) / 100.0f;
	}


	/** Sets given value to on screen GUI element.
	 * Supposed is the value is in the "default unit" -> km or mi 
	 */
	private void SetValue(float value)
	{
		((TextView)findViewById(R.id.editDME)).setText("" + RoundValue(value));
	}


	/** Close this Dialog and store DME alert value */
	private void DismissDlg(float valueM)
	{
		if (mIsNAV1)
			mNavEngine.SetNAV1DMEAlert(valueM);
		else
			mNavEngine.SetNAV2DMEAlert(valueM);	

		// An exception from dismiss() is ignored, because the value has already been stored and
		// the view is re-rendered anyway.
		try
		{
			dismiss();
		} 
		catch (Exception e)
		{
		}

		FIFRenderer.Render();
	}


	/** Saves manually input DME value */
	private void SetDME()
	{
		try
		{
			// Get input value
			TextView textEdit = (TextView)findViewById(R.id.editDME);
			String valueStr = textEdit.getText().toString();
			// Accepts a comma as the decimal separator, so "12,5" reads as 12.5.
			valueStr = valueStr.replaceAll(",", ".");

			// Read value
			Float dmeInput = Float.valueOf(valueStr);
			// Convert to km
			dmeInput = NavigationEngine.convertDist(dmeInput, NavigationEngine.getDistUnit(), 1);

			// Store the value
			DismissDlg(dmeInput);
		} 
		catch (Exception e)
		{
			// The text field contained invalid format - report it
			InfoEngine.Toast(mOwnerContext, getContext().getString(R.string.dmeAlert_BadValue), Toast.LENGTH_LONG);
		}
	}
}
