/*
 * Dialog that edits one navigation parameter live from an on-screen numeric keyboard; the type
 * code passed in picks the parameter. The constructor builds the views, wires the keyboard and
 * shows the current value, and only then copies that value into oldValue. Each keystroke goes
 * through onValueChanged, which parses the text, writes it to the engine with setNavValue,
 * redisplays the engine value and renders. The engine therefore changes before any button is
 * pressed. Cancel and back write oldValue back, while the left and right buttons keep the edit and
 * run a type-specific action.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.FIFRenderer;
import gps.ils.vor.glasscockpit.views.NumericKeyboardView;

// Dialogue for setting values (crs, alt. correction, hdg bug, speed bug, alt. bug) by numeric keyboard
public class ValueSetKeyboardDlg extends Dialog implements View.OnClickListener {
	
    /**
     * Type codes select the parameter; dismissDlg stores 0 in dlgType, which matches no case in
     * any switch.
     */
    public static final int TYPE_DLG_CLOSED = 0;
    public static final int TYPE_COURSE = 1;
    public static final int TYPE_ALTITUDE_CORRECTION = 2;
    public static final int TYPE_HEADING_BUG = 3;
    public static final int TYPE_SPEED_BUG = 4;
    public static final int TYPE_ALTITUDE_BUG = 5;
    
    /**
     * Shared by all instances: the constructor sets it, and dismissDlg, onDetachedFromWindow and
     * resetOpened clear it; isAlreadyOpened reads it.
     */
    private static boolean isOpened = false;
    
    /**
     * Holds the engine value from when the dialog opened; -1e6 means nothing was captured, so
     * cancel then restores nothing.
     */
    private double oldValue = -1e6;
    
    private int dlgType; // TYPE_COURSE, TYPE_ALTITUDE_CORRECTION, TYPE_HEADING_BUG, TYPE_SPEED_BUG, TYPE_ALTITUDE_BUG
    
    private NumericKeyboardView keyboard;
      
    /**
     * True after a backspace left the field empty; setValue then shows a computed 0 as an empty
     * field instead of writing 0 back in.
     */
    private boolean isValueEmpty = false;
    private EditText valueView;
     
    private NavigationEngine navEngine;
    
    private boolean hideUI;
    
    public ValueSetKeyboardDlg(Context context, NavigationEngine navEng, int type, boolean hideSysUI)
    {
    	super(context);
    	navEngine = navEng;
    	dlgType = type; 
    	isOpened = true;
    	hideUI = hideSysUI;
    	// Android requires window features to be requested before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.dlg_value_set_keyboard);
    	WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    	getWindow().setAttributes(layoutParams);
    	getWindow().setGravity(Gravity.BOTTOM);
    	setCaption();
    	setListeners();
    	setKeyboard();
    	setValue();
    	setBottomButtons();
    	setCanceledOnTouchOutside(false);
    	// Read after setValue, which only reads the engine, so the snapshot is the value from
    	// before any keystroke.
    	getOldValue();
    	// Back navigation gets the same restoring close as Cancel and onBackPressed.
    	AppUtils.setBackCallback(this, () -> dismissDlg(true));
    }
    
    /**
     * When setOldValue is true, writes oldValue back through setNavValue, which also recalculates
     * the localizer. dlgType and the shared flag are reset before dismiss, and any exception from
     * dismiss is ignored.
     */
    private void dismissDlg(boolean setOldValue)
    {
    	if(setOldValue)
        	if (oldValue != -1e6) setNavValue((float)oldValue, dlgType);
    	dlgType = 0;
    	isOpened = false;
    	try{ValueSetKeyboardDlg.this.dismiss();}catch(Exception e){}
    }
    
    /**
     * A type with no case here leaves oldValue at -1e6.
     */
    private void getOldValue()
    {
    	switch(dlgType)
    	{
    	case TYPE_COURSE:
    		oldValue = NavigationEngine.getCrs();
    		break;
    	case TYPE_ALTITUDE_CORRECTION:
    		oldValue = AltitudeEngine.GetAltCorrection();
    		break;
    	case TYPE_HEADING_BUG:
    		oldValue = NavigationEngine.getHdgBug();
    		break;
    	case TYPE_SPEED_BUG:
    		oldValue = NavigationEngine.getSpeedBug();
    		break;
    	case TYPE_ALTITUDE_BUG:
    		oldValue = NavigationEngine.getAltBug();
    		break;
    	}
    }
    
	public static boolean isAlreadyOpened() 
	{return isOpened;}
	
	/**
	 * Closes without restoring, so values typed so far stay in the engine; for the speed bug,
	 * removal is refused with a toast while getTimeOverWpt(true) is non-negative.
	 */
	private void onLeftButtonPressed()
	{
    	switch(dlgType)
    	{
    	case TYPE_COURSE:
    		navEngine.checkNav1ForDirectTo();
    		navEngine.setCrsDirectTo();
    		break;
    	case TYPE_HEADING_BUG:
    		removeBug(dlgType);
    		break;
    	case TYPE_SPEED_BUG:
    		if(NavigationEngine.getTimeOverWpt(true) >= 0)
    			InfoEngine.toast(getContext(), R.string.FIFActivity_SpeedBugHideError, Toast.LENGTH_LONG);
    		else
    			removeBug(dlgType);
    		break;
    	case TYPE_ALTITUDE_BUG:
    		removeBug(dlgType);
    		break;
    	}
    	dismissDlg(false);
	}
    
	/**
	 * Also reached from the keyboard Enter key. The three bug types pass their current value back
	 * to their setters; course and altitude correction need nothing more, since each keystroke
	 * already stored them.
	 */
	private void onRightButtonPressed()
	{
    	switch(dlgType)
    	{
    	case TYPE_COURSE:
    		break;
    	case TYPE_ALTITUDE_CORRECTION:
    		break;
    	case TYPE_HEADING_BUG:
    		navEngine.setHdgBug(NavigationEngine.getHdgBug());
    		break;
    	case TYPE_SPEED_BUG:
    		if(NavigationEngine.getTimeOverWpt(true) >= 0)
    			InfoEngine.toast(getContext(), R.string.FIFActivity_SpeedBugSetError, Toast.LENGTH_LONG);
    		else
    			navEngine.setSpeedBug(NavigationEngine.getSpeedBug());
    		break;
    	case TYPE_ALTITUDE_BUG:
    		NavigationEngine.setAltBug(NavigationEngine.getAltBug());
    		break;
    	}
    	dismissDlg(false);
	}
	
    /**
     * Clears the shared flag without closing any dialog.
     */
    public static void resetOpened() 
    {
    	isOpened = false;
    }

    // Set header text for the dialog
    private void setCaption()
    {
    	TextView hdrView = (TextView) findViewById(R.id.headingInfo);
    	switch(dlgType)
    	{
    	case TYPE_COURSE:
    		hdrView.setText(R.string.navParam_Course);
    		break;
    	case TYPE_ALTITUDE_CORRECTION:
    		hdrView.setText(R.string.navParam_AltitudeCorrection);
    		break;
    	case TYPE_HEADING_BUG:
    		hdrView.setText(R.string.navParam_HeadingBug);
    		break;
    	case TYPE_SPEED_BUG:
    		hdrView.setText(R.string.navParam_SpeedBug);
    		break;
    	case TYPE_ALTITUDE_BUG:
    		hdrView.setText(R.string.navParam_AltitudeBug);
    		break;
    	}
    }
    
    // Set bottom buttons - depending on parameter type
    private void setBottomButtons()
    {
    	switch(dlgType)
    	{
    	// The MULTIPLY filter tints the existing button background instead of replacing it; course
    	// gets cyan.
    	case TYPE_COURSE:
    		((Button)findViewById(R.id.leftButton)).setText(R.string.dialogs_DirectTo);
    		((Button)findViewById(R.id.leftButton)).getBackground().setColorFilter(
    				Color.argb(255, 0, 255, 255), PorterDuff.Mode.MULTIPLY);
    		break;
    	// The left button is removed from the layout, since onLeftButtonPressed has no
    	// altitude-correction case.
    	case TYPE_ALTITUDE_CORRECTION:
    		((Button)findViewById(R.id.leftButton)).setVisibility(View.GONE);
            ((EditText)findViewById(R.id.value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            		getContext().getResources().getDimension(R.dimen.dimenBigTextSize));
    		((TextView)findViewById(R.id.headingInfo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 
    				getContext().getResources().getDimension(R.dimen.dimenHugeTextSize));
    		break;
    	// All three bug types tint their left (remove) button the same reddish colour.
    	case TYPE_HEADING_BUG:
    	case TYPE_SPEED_BUG:
    	case TYPE_ALTITUDE_BUG:
    		((Button)findViewById(R.id.leftButton)).getBackground().setColorFilter(
    				Color.argb(255, 255, 160, 160), PorterDuff.Mode.MULTIPLY);
    		break;
    	}
    	((Button)findViewById(R.id.rightButton)).getBackground().setColorFilter(
    			Color.argb(255, 128, 255, 128), PorterDuff.Mode.MULTIPLY);
    }
    
    // Set numeric keyboard events
    private void setKeyboard()
    {
	    valueView = (EditText)findViewById(R.id.value);
		keyboard = (NumericKeyboardView)findViewById(R.id.keyboard);
		// The keyboard edits the field itself; the callbacks only update isValueEmpty and push the
		// text to the engine.
		keyboard.attachEditText(valueView);
		keyboard.setListener(new NumericKeyboardView.OnClickListener(){
			public void onClickBackspace(boolean isEmpty) {isValueEmpty = isEmpty; onValueChanged();}
			public void onClickEnter() {onRightButtonPressed();}
			public void onClickNumber(String number) {isValueEmpty = false; onValueChanged();}});
		switch(dlgType)
		{
		case TYPE_COURSE:
		case TYPE_HEADING_BUG:
			// Course and heading bug switch the keyboard into its direction mode; altitude
			// correction gets a minus key so negative corrections can be typed.
			keyboard.setIsDirection(true);
			break;
	    case TYPE_ALTITUDE_CORRECTION:
	    	keyboard.setRightButtonToMinus();
	    	break;
		}
    }
    
    // Set listeners for the bottom buttons and the cancel button
    private void setListeners()
    {
    	findViewById(R.id.leftButton).setOnClickListener(this);
    	findViewById(R.id.rightButton).setOnClickListener(this);
    	findViewById(R.id.cancelButton).setOnClickListener(this);
    }
    
	// On back: restore the old value and close the dialog
    public void onBackPressed() 
    {dismissDlg(true);}

	// Events from the bottom buttons and the cancel button
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.leftButton:
			onLeftButtonPressed();
			break;
		case R.id.rightButton:
			onRightButtonPressed();
			break;
		case R.id.cancelButton:
			dismissDlg(true);
			break;
		}
	}
   
	// On detach: set isOpened to false in every case
    public void onDetachedFromWindow() 
    {
    	super.onDetachedFromWindow();
    	isOpened = false;
    }
    
    // On any value change: change parameter in navengine
    void onValueChanged()
    {
    	// A lone "-" is skipped, so starting a negative entry does not set the engine to 0.
    	String txt = valueView.getText().toString();
    	if(!txt.equalsIgnoreCase("-")) // Value is not only "-"
    	{
    		float value = 0;
    		// Text that is not an integer, such as an empty field, is stored as 0; for example
    		// "12" becomes 12.0 and "" becomes 0.
    		try{value = (float)Integer.valueOf(txt);}
    		catch(NumberFormatException nfe){}
    		setNavValue(value, dlgType);
    		// Redisplays from the engine, so the field shows the stored value, for example a
    		// course after repairCourse.
    		setValue();
    		FIFRenderer.render();
    	}
    }
    
    // Remove bug - speed bug, altitude bug, hdg bug
    public void removeBug(int bugType)
    {
    	switch(bugType)
    	{
    	case TYPE_HEADING_BUG:
            navEngine.removeHdgBug();
            break;
    	case TYPE_SPEED_BUG:
            navEngine.removeSpeedBug();
            break;
    	case TYPE_ALTITUDE_BUG:
            navEngine.removeAltitudeBug();
            break;
    	} 
    }
    
    // Write the value to the navigation engine and recalculate the localizer
    public void setNavValue(float value, int dialogType) 
    {
    	// Course and heading bug go through repairCourse before storing. Whatever the type,
    	// calculateLocalizer runs at the end.
    	switch(dialogType)
    	{
    	case TYPE_COURSE:
    		value = NavigationEngine.repairCourse(value);
    		// The cast truncates, for example 359.7 becomes 359.
    		navEngine.setCrs((int)value);
    		break;
        case TYPE_ALTITUDE_CORRECTION:
        	navEngine.altEngine.setCorrection(value);
        	break;
        case TYPE_HEADING_BUG:
    		value = NavigationEngine.repairCourse(value);
        	navEngine.setHdgBug(value);
        	break;
        case TYPE_SPEED_BUG:
        	navEngine.setSpeedBug(value);
        	break;
        case TYPE_ALTITUDE_BUG:
        	NavigationEngine.setAltBug(value);
        	break;
      	}
    	navEngine.calculateLocalizer();
    }

    // Set actual value to valueText
    void setValue() 
    {
    	// Non-negative values round half up: a course of 89.5 gives "90".
    	double value;
    	String valueString = "";
    	switch(dlgType)
    	{
    	case TYPE_COURSE:
    		value = (double)NavigationEngine.getCrs();
    		valueString = String.valueOf((int)(value + 0.5));
    		break;
    	case TYPE_ALTITUDE_CORRECTION:
        	value = AltitudeEngine.GetAltCorrection();
        	if(value != -1e6)
        	{
        		// Rounds away from zero, so -12.5 gives -13 and 12.5 gives 13; a correction equal
        		// to -1e6 leaves the string empty.
        		valueString = String.valueOf((int)(value + ((value >= 0) ? 0.5 : -0.5)));
                break;
        	}
    		break;
    	case TYPE_HEADING_BUG:
        	valueString = String.valueOf((int)(NavigationEngine.getHdgBug() + 0.5f));
        	break;
    	case TYPE_SPEED_BUG:
        	valueString = String.valueOf((int)(NavigationEngine.getSpeedBug() + 0.5f));
        	break;
    	case TYPE_ALTITUDE_BUG:
    		valueString = String.valueOf((int)(NavigationEngine.getAltBug() + 0.5f));
        	break;
    	}
    	// After a backspace emptied the field, a computed "0" is shown as an empty field rather
    	// than put back.
    	if(isValueEmpty)
    		valueView.setText(!valueString.equalsIgnoreCase("0") ? valueString:"");
    	else
    		valueView.setText(valueString);
    }
    
	@Override
	public void show()
	{
		// The window is not focusable while it is shown and hideSystemUi runs on its decor view;
		// focus is allowed again afterwards.
		if(hideUI)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
}
