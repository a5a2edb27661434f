/*
 * A dialog for picking an hour and minute, in UTC or local time, for a DTA or an alarm clock. The
 * chosen time is kept in mUTCTime. The picker listener updates it whenever the user turns the
 * picker, and SetPicker writes it back into the picker when the time base changes. OK hands the
 * time, the message text and the UTC choice to the listener. A static flag records whether a
 * dialog is showing: onCreate sets it, and closing, Back and detaching clear it.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import gps.ils.vor.glasscockpit.FIFActivity;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.RouteWPT;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeSetDlg extends Dialog implements View.OnClickListener
{
	public static final int TYPE_DTA = 1;
	public static final int TYPE_ALARM_CLOCK = 2;
	private Context mOwnerContext;
	private OnTimeChangedListener mListener;
	/**
	 * getAlarmString splits this value by whole hours and minutes, so it is read as an offset from
	 * midnight in milliseconds.
	 */
	private long mUTCTime;
	private boolean mIsUTC;
	private int mType;
	/**
	 * Cleared while SetPicker moves the picker, so the picker's own change events don't recompute
	 * and overwrite mUTCTime.
	 */
	private boolean mEnableTimeChangeEvent = true;
	private String mMsg;
	private boolean mHideUI = false;
	/**
	 * Static, so it is shared by every instance; callers can check IsAlreadyOpened before creating
	 * another dialog.
	 */
	private static boolean mIsOpened = false;
	
	public TimeSetDlg(Context ownerCntx, long timeUTC, boolean isUTC, int type, String msg, OnTimeChangedListener listener, boolean hideUI)
	{
		super(ownerCntx);
		mOwnerContext = ownerCntx;
		mIsUTC = isUTC;
		mUTCTime = timeUTC;
		mType = type;
		mListener = listener;
		mMsg = msg;
		mHideUI = hideUI;
		setCanceledOnTouchOutside(false);
	}
	
	public interface OnTimeChangedListener
	{
		void TimeChanged(long timeInMilis, String msg, boolean isUTC);
	}
	
	public static String getAlarmString(Context ctx, long UTCTimeAlarmInMilis)
	{
		long UTCTimeInMilis = NavigationEngine.GetUTC();
		
		// The calendar starts at the current instant in GMT, and only hour, minute and second are
		// replaced, so the alarm lands on today's date.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int hours = (int) (UTCTimeAlarmInMilis / DateUtils.HOUR_IN_MILLIS);
		int minutes = (int) (UTCTimeAlarmInMilis % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS);
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, 0);
		long utcAlarmInMilis =  calendar.getTimeInMillis();
		// If today's alarm time has already passed, it moves to tomorrow. For example, with an
		// alarm value of 5,400,000 ms (01:30) at 23:00 UTC, the time becomes 01:30 next day and
		// the difference is 2 h 30 min.
		if (utcAlarmInMilis < UTCTimeInMilis)
		{
			utcAlarmInMilis += (DateUtils.DAY_IN_MILLIS);
		}
		
		long alarmTimeDiffInMilis = utcAlarmInMilis - UTCTimeInMilis;
		String alarmTime = RouteWPT.FormatTimeToStringHMS(alarmTimeDiffInMilis);
		return alarmTime;
	}
	
	static public boolean IsAlreadyOpened()
	{
		return mIsOpened;
	}
	
	
	static public void ResetOpened()
	{
		mIsOpened = false;
	}
	
	
	private TimePicker.OnTimeChangedListener mTimePickerListener = new TimePicker.OnTimeChangedListener()
    {
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
		{
				if (mEnableTimeChangeEvent)
				{
					int hour = hourOfDay;
					int min = minute;
					// The radio choice decides whether the picked hour and minute are taken as UTC
					// or converted from local time.
					RadioButton rb = (RadioButton) findViewById(R.id.rbUTC);
			    	if (rb.isChecked())
			    	{
			    		mUTCTime = RouteWPT.GetTime(hour, min);
			    	}
			    	else
			    	{
			    		mUTCTime = RouteWPT.GetUTCTimeFromLT(hour, min);
			    	}
			    	TextView alarmInfo = (TextView) findViewById(R.id.alarmInfo);
					alarmInfo.setText(getAlarmString(mOwnerContext, mUTCTime));
				} 
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Each type has its own layout. DTA hides the alarm countdown row, and only the alarm type
	    // fills in the message field.
	    switch (mType)
	    {
	    	case TYPE_DTA:
	    	{
	    		setContentView(R.layout.timesetdlg_dta);
	    		TextView heading = (TextView) findViewById(R.id.headingInfo);
	    		heading.setText(R.string.timeSet_DTATime);
	    		LinearLayout alarmInfoLayout = (LinearLayout) findViewById(R.id.alarmInfoLayout);
	    		alarmInfoLayout.setVisibility(View.GONE);
	    	}
	    	break;
	    	case TYPE_ALARM_CLOCK:
	    	{
	    		setContentView(R.layout.timesetdlg_alarm);
	    		TextView heading = (TextView) findViewById(R.id.headingInfo);
	    		heading.setText(R.string.timeSet_AlarmClock);
	    		if (mMsg != null)
	    		{
	    			EditText msgEdit = (EditText) findViewById(R.id.message);
	    			msgEdit.setText(mMsg);
	    		}
	    	}
	    	break;
	    }
		
		
		
	    // Both layouts must provide the picker, both radio buttons, both buttons and alarmInfo,
	    // since the code below looks them up for either type.
	    TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker1);
	    timePicker.setIs24HourView(true);
	    timePicker.setOnTimeChangedListener(mTimePickerListener);
	    // Blocking descendant focus keeps the picker's inner fields from taking focus.
	    timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
	    
	    // The radio state must be set before SetPicker, which reads rbLT to decide whether to
	    // convert mUTCTime to local time.
	    RadioButton rb = (RadioButton) findViewById(R.id.rbUTC);
	    if (mIsUTC)
	    	rb.setChecked(true);
	    else
	    {
	    	rb = (RadioButton) findViewById(R.id.rbLT);
	    	rb.setChecked(true);
	    }
	    SetPicker();
	    
	    rb = (RadioButton) findViewById(R.id.rbUTC);
	    rb.setOnClickListener(this);
	    rb = (RadioButton) findViewById(R.id.rbLT);
	    rb.setOnClickListener(this);
	    
	    ImageButton btn = (ImageButton) findViewById(R.id.cancelButton);
	    btn.setOnClickListener(this);
	    btn = (ImageButton) findViewById(R.id.okButton);
	    btn.setOnClickListener(this);
	    
	    TextView alarmInfo = (TextView) findViewById(R.id.alarmInfo);
		alarmInfo.setText(getAlarmString(mOwnerContext, mUTCTime));
		// Set only once the view is built, so IsAlreadyOpened reports true only for a created
		// dialog.
		mIsOpened = true;
	}

	@Override
	public void show()
	{
		if(mHideUI == true) 
		{
		    // Show unfocusable first so the system bars stay hidden, then restore focus
		    getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		    super.show();
		    FIFActivity.hideAndroidUI(getWindow().getDecorView());

		    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} 
		else
		{
		    super.show();
		}
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Covers every way the window goes away, including dismissal not routed through FinishDlg.
		mIsOpened = false;
	}
	
	@Override
	public void onBackPressed()
	{
		FinishDlg();
	}
	
	/**
	 * Any exception thrown by dismiss is swallowed, and the flag is cleared first whether or not
	 * dismiss succeeds.
	 */
	private void FinishDlg()
	{
		mIsOpened = false;
		
		try
		{
			this.dismiss();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Changes only what the picker shows: mUTCTime stays the same, and switching between UTC and
	 * LT redisplays the same instant in the other time base.
	 */
	private void SetPicker()
	{
		long correctedMilitime = mUTCTime;
		RadioButton rb = (RadioButton) findViewById(R.id.rbLT);
		if (rb.isChecked())
		{
			correctedMilitime = NavigationEngine.GetHourMinute(mUTCTime, TimeZone.getTimeZone("GMT"), TimeZone.getDefault());
		}
		
		mEnableTimeChangeEvent = false;
		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker1);
		timePicker.setCurrentHour(RouteWPT.GetHour(correctedMilitime));
		timePicker.setCurrentMinute(RouteWPT.GetMinute(correctedMilitime));
		mEnableTimeChangeEvent = true;
	}

	@Override
	public void onClick(View v) 
	{
		// Matches by view identity against the views looked up from the current layout.
		if (v == findViewById(R.id.cancelButton))
		{
			FinishDlg();
		}
		else if (v == findViewById(R.id.okButton))
		{
			OK();
		}
		else if (v == findViewById(R.id.rbUTC))
		{
			SetPicker();
		}
		else if (v == findViewById(R.id.rbLT))
		{
			SetPicker();
		}
	}
	
	/**
	 * mListener is called without a null check, so the dialog must be built with a listener. The
	 * reported time is mUTCTime, which is always stored as UTC, alongside whether UTC was
	 * selected.
	 */
	private void OK()
	{
		RadioButton rb = (RadioButton) findViewById(R.id.rbUTC);
		EditText messageEditText = (EditText) findViewById(R.id.message);
		String msg = messageEditText.getText().toString();
		mListener.TimeChanged(this.mUTCTime, msg, rb.isChecked());
		FinishDlg();
	}
}
