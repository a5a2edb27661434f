/*
 * Shows a small, non-cancelable, semi-transparent panel at the bottom of the screen for adjusting
 * one navigation value: course, altitude correction, or the heading, speed or altitude bug. The
 * constructor builds the caption, listeners, value text and button styling from the type passed
 * in. The six step buttons send increments to NavigationEngine, which updates the value, and the
 * displayed text is then refreshed from its static getters. The left and right buttons apply a
 * type-specific action and then close through dismissDlg. The static open flag is shared by all
 * instances.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

public class ValueSetDlg extends Dialog implements View.OnClickListener 
{
	/**
	 * Type codes: dismissDlg stores TYPE_DLG_CLOSED, and the same codes are passed to
	 * NavigationEngine.Increment and RemoveBug as the type argument.
	 */
	public static final int TYPE_DLG_CLOSED			= 0;
	public static final int TYPE_COURSE			= 1;
	public static final int TYPE_ALTITUDE_CORRECTION		= 2;
	public static final int TYPE_HEADING_BUG			= 3;
	public static final int TYPE_SPEED_BUG				= 4;
	public static final int TYPE_ALTITUDE_BUG				= 5;
	
	/**
	 * Static, so isAlreadyOpened reports on whichever instance was constructed last; it is set in
	 * the constructor and cleared on dismiss or detach.
	 */
	private static boolean mIsOpened = false;
	
	private NavigationEngine mNavEngine = null;
	private int mDlgType = TYPE_DLG_CLOSED;
	private boolean mHideUI = false;
	
	public ValueSetDlg(Context context, NavigationEngine navEngine, final int type, boolean hideUI)
	{
		super(context);

		mNavEngine = navEngine;
		mDlgType = type;
		mIsOpened = true;
		mHideUI = hideUI;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_value_set);
	   	// A zero dimAmount leaves the screen behind undimmed, and an alpha of 0.8 lets it show
	   	// through the dialog.
	   	WindowManager.LayoutParams lp = getWindow().getAttributes();
	   	lp.dimAmount = 0.0f;
	   	lp.alpha = 0.8f;
  		getWindow().setAttributes(lp);
  		getWindow().setGravity(Gravity.BOTTOM);
  		
  		setCaption();
  		setListeners();
  		setHeadingDlgValue();
  		setButtons();
  		// Touches outside and the default cancel path are disabled, so the dialog closes only
  		// through dismissDlg (buttons or back).
  		setCanceledOnTouchOutside(false);
  		setCancelable(false);
	}
	@Override
	public void show()
	{
		// The window is shown without focus, the activity's UI-hiding is applied to its decor
		// view, and only then is focus allowed, so showing the dialog does not bring the system
		// bars back.
		if (mHideUI) 
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUI(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		mIsOpened = false;
	}
	
    @Override
    public void onBackPressed() 
    {
    	dismissDlg();
    }
    public static boolean isAlreadyOpened() { return mIsOpened; }
    public static void resetOpened() { mIsOpened = false; } 

	@Override
	public void onClick(View v) 
	{
		// The clicked view is matched by identity against each button looked up by id; each step
		// button maps to a signed step of 1, 10 or 100.
		if (v == findViewById(R.id.btnMinus1)) ChangeValue(-1);
		else if (v == findViewById(R.id.btnMinus10)) ChangeValue(-10);
		else if (v == findViewById(R.id.btnMinus100)) ChangeValue(-100);
		else if (v == findViewById(R.id.btnPlus1)) ChangeValue(1);
		else if (v == findViewById(R.id.btnPlus10)) ChangeValue(10);
		else if (v == findViewById(R.id.btnPlus100)) ChangeValue(100);
		else if (v == findViewById(R.id.leftButton)) onLeftButtonPressed();
		else if (v == findViewById(R.id.rightButton)) onRightButtonPressed();
	}

	private void dismissDlg() 
	{
		mDlgType = TYPE_DLG_CLOSED;
		mIsOpened = false;
		try { dismiss(); } catch (Exception e) {}
	}
	private void setCaption()
	{
		TextView textViewHeaderInfo = (TextView)findViewById(R.id.headingInfo);
		
		switch (mDlgType) {
		case TYPE_COURSE:
			textViewHeaderInfo.setText(R.string.navParam_Course);
			break;
		case TYPE_ALTITUDE_CORRECTION:
			textViewHeaderInfo.setText(R.string.navParam_AltitudeCorrection);
			break;
		case TYPE_HEADING_BUG:
			textViewHeaderInfo.setText(R.string.navParam_HeadingBug);
			break;
		case TYPE_SPEED_BUG:
			textViewHeaderInfo.setText(R.string.navParam_SpeedBug);
			break;
		case TYPE_ALTITUDE_BUG:
			textViewHeaderInfo.setText(R.string.navParam_AltitudeBug);
			break;
		default:
			break;
		}
	}
	private void setListeners()
	{
		Button LeftButton = (Button)findViewById(R.id.leftButton);
		LeftButton.setOnClickListener(this);
		
		Button RightButton = (Button)findViewById(R.id.rightButton);
		RightButton.setOnClickListener(this);

		Button btn;
		
		btn = (Button)findViewById(R.id.btnPlus100);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnMinus100);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnPlus10);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnMinus10);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnPlus1);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnMinus1);
		btn.setOnClickListener(this);
	}
	private void setButtons()
	{
		switch (mDlgType) {
			case TYPE_HEADING_BUG:
			case TYPE_SPEED_BUG:
			case TYPE_ALTITUDE_BUG:
		  		Button LeftButton = (Button)findViewById(R.id.leftButton);
		  		LeftButton.getBackground().setColorFilter(Color.argb(255, 255, 160, 160), android.graphics.PorterDuff.Mode.MULTIPLY);
		  		break;
			case TYPE_ALTITUDE_CORRECTION:
				((Button)findViewById(R.id.leftButton)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.valueInfo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dimenBigTextSize));
				((TextView)findViewById(R.id.headingInfo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dimenHugeTextSize));
				break;
			case TYPE_COURSE:
		  		Button LeftButton1 = (Button)findViewById(R.id.leftButton);
		  		LeftButton1.setText(R.string.dialogs_DirectTo);
		  		LeftButton1.getBackground().setColorFilter(Color.argb(255, 0, 255, 255), android.graphics.PorterDuff.Mode.MULTIPLY);
		  		break;
			default:
				break;
		}
		Button RightButton = (Button)findViewById(R.id.rightButton);
  		RightButton.getBackground().setColorFilter(Color.argb(255, 128, 255, 128), android.graphics.PorterDuff.Mode.MULTIPLY);
	}
	/**
	 * For the altitude bug each step is scaled by ten, so the +100 button adds 1000. The localizer
	 * is then recalculated, the text refreshed and the renderer redrawn.
	 */
	void ChangeValue(float iValue)
	{
		float value = (mDlgType == TYPE_ALTITUDE_BUG)? iValue * 10 : iValue;
		mNavEngine.Increment(value, mDlgType);
		mNavEngine.calculateLocalizer();
		setHeadingDlgValue();
		FIFRenderer.Render();
	}
	void setHeadingDlgValue()
	{
		String str = "";
		switch (mDlgType) 
		{
		case TYPE_COURSE:
			// Adding 0.5 before the int cast rounds to the nearest whole number, e.g. 359.6
			// becomes 360.
			str = String.valueOf((int) (NavigationEngine.GetCourse() + 0.5));
			break;
		// The default label comes before the later cases, but Java still matches TYPE_SPEED_BUG
		// and the others to their own cases. Only TYPE_ALTITUDE_CORRECTION and unlisted types fall
		// here.
		case TYPE_ALTITUDE_CORRECTION:
		default:
			// The cast keeps the -1E06 marker exact, so the comparison below still holds after
			// truncation.
			int altCorrection = (int)AltitudeEngine.GetAltCorrection();
			String corr = "...";
			// -1E06 marks an unknown altitude
			if (altCorrection == -1E06F) 
			{
				corr = "...";
				// Zeroing the correction means a known GPS altitude is then shown uncorrected.
				altCorrection = 0;
			}
			else corr = "" + altCorrection;
			String altStr = "...";
	  		if (-1E06F != AltitudeEngine.GetGPSRawAltitude(NavigationEngine.getAltUnit()))
			{
	  			int alt = (int)AltitudeEngine.GetGPSRawAltitude(NavigationEngine.getAltUnit()) + altCorrection;
	  			altStr = "" + alt;
			}
	  		// Example: a raw GPS altitude of 1500 with a correction of 30 shows "ALT: 1530" and
	  		// "Corr: 30" on two lines.
	  		str = "ALT: " + altStr + "\nCorr: " + corr;
			break;
		case TYPE_SPEED_BUG:
			str = String.valueOf((int) (NavigationEngine.GetSpeedBug() + 0.5f));
			break;
		case TYPE_ALTITUDE_BUG:
			str = String.valueOf((int) (NavigationEngine.GetAltitudeBug() + 0.5f));
			break;
		case TYPE_HEADING_BUG:
			str = String.valueOf((int) (NavigationEngine.GetHeadingBug() + 0.5f));
			break;
		}
		((TextView)findViewById(R.id.valueInfo)).setText(str);
	}
	private void onLeftButtonPressed()
	{
		switch (mDlgType) {
		case TYPE_COURSE:
			// Course mode's left button is relabeled "direct to" in setButtons; NAV1 is checked
			// before the course is set.
			mNavEngine.CheckNAV1ForDirectTo();
			mNavEngine.SetCourseDirectTo();
			break;
		case TYPE_HEADING_BUG:
			mNavEngine.RemoveBug(mDlgType);
			break;
		case TYPE_SPEED_BUG:
			{
				// The warning toast is shown when GetTimeOverWPT(true) is non-negative, but the
				// bug is removed in either case.
				if (NavigationEngine.GetTimeOverWPT(true) >= 0)
					InfoEngine.Toast(getContext(), R.string.FIFActivity_SpeedBugHideError, Toast.LENGTH_LONG);
				mNavEngine.RemoveBug(mDlgType);
			}
			break;
		case TYPE_ALTITUDE_BUG:
			mNavEngine.RemoveBug(mDlgType);
			break;
		default:
			break;
		}
		dismissDlg();
	}
	private void onRightButtonPressed()
	{
		switch (mDlgType) {
			case TYPE_COURSE:
				break;
			case TYPE_HEADING_BUG:
				// Confirming stores the bug's current value back through its setter. The values
				// were already changed by ChangeValue.
				mNavEngine.SetHeadingBug(NavigationEngine.GetHeadingBug());
				break;
			case TYPE_SPEED_BUG:
				// The speed bug is set only when GetTimeOverWPT(true) is negative; otherwise the
				// user gets an error toast and nothing is set.
				if (NavigationEngine.GetTimeOverWPT(true) < 0)
					mNavEngine.SetSpeedBug(NavigationEngine.GetSpeedBug());
				else InfoEngine.Toast(getContext(), R.string.FIFActivity_SpeedBugSetError, Toast.LENGTH_LONG);
				break;
			case TYPE_ALTITUDE_BUG:
				NavigationEngine.SetAltitudeBug(NavigationEngine.GetAltitudeBug());
				break;
			default:
				break;
		}
		// Both action buttons always close the dialog, whether or not the action took effect.
		dismissDlg();
	}
}
