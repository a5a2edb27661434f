/*
 * A time picker dialog for an arrival time or an alarm clock that lets the user choose hour and
 * minute in either UTC or local time. On OK it passes the chosen UTC value, the note text and the
 * UTC/local choice to a listener. The chosen time is always kept in mUTCTime as UTC. SetPicker
 * converts that value to local time for display when the local radio button is checked, and the
 * picker's change listener converts edits back to UTC and refreshes the remaining-time label. A
 * static flag records whether a dialog is showing: it is set at the end of onCreate and cleared by
 * back, cancel, OK or detach.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeSetDlg extends Dialog implements android.view.View.OnClickListener
	{
	/**
	 * Chooses which layout and heading onCreate uses; TYPE_DTA also hides the alarm info panel.
	 */
	public static final int TYPE_DTA = 1;
	public static final int TYPE_ALARM_CLOCK = 2;

	public static interface OnTimeChangedListener
		{
		public void TimeChanged(long timeWaypointUTC, String note, boolean radioUTCchecked);
		}

	private Context mOwnerContext;
	/**
	 * Time of day in UTC, read by getAlarmString as milliseconds, so hour = value/3600000 and
	 * minute = remainder/60000.
	 */
	private long mUTCTime;
	private boolean mIsUTC;
	private int mType;
	private OnTimeChangedListener mListener;
	
	private String mMsg;
	/**
	 * Cleared while SetPicker writes the picker, so those programmatic writes do not overwrite
	 * mUTCTime through mTimePickerListener.
	 */
	private boolean mEnableTimeChangeEvent = true;
	
	private boolean mHideUI = false;
	
	/**
	 * Static, so it is one flag shared by every instance rather than per dialog.
	 */
	private static boolean mIsOpened = false;
	
	public TimeSetDlg(Context savedActivity, long UTCtime, boolean IsUTC, int type, String msg, OnTimeChangedListener listener, boolean hideUI)
		{
		super(savedActivity);
		mOwnerContext = savedActivity;
		mIsUTC = IsUTC;
		mUTCTime = UTCtime;
		mType = type;
		mListener = listener;
		mMsg = msg;
		mHideUI = hideUI;
		
		setCanceledOnTouchOutside(false);
		}
	
	/**
	 * Builds today's date in GMT at the given hour and minute, rolling over one day if that moment
	 * has already passed. Example: 5,400,000 gives 01:30:00; at 14:00 UTC that is in the past, so
	 * 86,400,000 is added and the result is about 11:30.
	 */
	public static String getAlarmString(Context c, long hourMinuteUTC)
		{
		long UTC = NavigationEngine.GetUTC();
		
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int hour = (int)(hourMinuteUTC/3600000L);
		int minute = (int)((hourMinuteUTC%3600000L)/60000L);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		
		cal.set(Calendar.SECOND, 0);
		
		long alarmClockTimeUTC = cal.getTimeInMillis();
		// Alarm Clock set for tomorrow
		if(alarmClockTimeUTC < UTC)
			alarmClockTimeUTC += 86400000L;
		return RouteWPT.FormatTimeToStringHMS(alarmClockTimeUTC - UTC);
		}
	
	public static boolean IsAlreadyOpened()
		{
		return mIsOpened;
		}
	
	public static void ResetOpened()
		{
		mIsOpened = false;
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        switch(mType)
        	{
        	case TYPE_DTA:
        		setContentView(R.layout.timesetdlg_dta);
        		
        		TextView ti = (TextView)findViewById(R.id.headingInfo);
        		ti.setText(R.string.timeSet_DTATime);
        		// Hide alarm interval info panel
        		LinearLayout ll = (LinearLayout)findViewById(R.id.alarmInfoLayout);
        		ll.setVisibility(View.GONE);
        		
        		break;
        	case TYPE_ALARM_CLOCK:
        		setContentView(R.layout.timesetdlg_alarm);
        		ti = (TextView)findViewById(R.id.headingInfo);
        		ti.setText(R.string.timeSet_AlarmClock);
        		// A null message leaves the layout's own text in the field.
        		if(mMsg != null)
        			{
        			EditText et = (EditText)findViewById(R.id.message);
        			et.setText(mMsg);
        			}
        		break;
        	}

        TimePicker tp = (TimePicker)findViewById(R.id.timePicker1);
        tp.setIs24HourView(true);
        tp.setOnTimeChangedListener(mTimePickerListener);
        
        // do not take focus from EditText for keyboard from screen bottom
        tp.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        
        RadioButton rb;
        
        // The radio state must be set before SetPicker, because SetPicker reads rbLT to decide
        // whether to convert to local time.
        if(mIsUTC)
        	{
        	rb = (RadioButton)findViewById(R.id.rbUTC);
			rb.setChecked(true);
        	}
        else
        	{
        	rb = (RadioButton)findViewById(R.id.rbLT);
			rb.setChecked(true);
        	}
		
		SetPicker();
        
		RadioButton rb2 = (RadioButton)findViewById(R.id.rbUTC);
		rb2.setOnClickListener(this);
		rb2 = (RadioButton)findViewById(R.id.rbLT);
		rb2.setOnClickListener(this);
		
		ImageButton b = (ImageButton)findViewById(R.id.cancelButton);
		b.setOnClickListener(this);
		b = (ImageButton)findViewById(R.id.okButton);
		b.setOnClickListener(this);
		
		TextView tv = (TextView)findViewById(R.id.alarmInfo);
        // This runs for both types, so the DTA layout still needs an alarmInfo view even though
        // its panel is hidden.
        tv.setText(getAlarmString(mOwnerContext, mUTCTime));
		
		mIsOpened = true;
		}
	
	@Override
	public void show() 
		{
		// The window is shown while it is not focusable, hideAndroidUI is applied to its decor
		// view, and only then is the flag cleared, so the dialog does not take focus before the
		// system UI is hidden.
		if(mHideUI)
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
		// This covers dismissals that do not go through FinishDlg.
		mIsOpened = false;
		}
	
	@Override
	public void onBackPressed()
		{
		FinishDlg();
		}
	
	private void FinishDlg()
		{
		// Any exception from dismiss is swallowed, so the flag is cleared even when dismiss fails.
		mIsOpened = false;
		try
			{
			dismiss();
			}
		catch (Exception e)
			{
			}
		}
	
	private TimePicker.OnTimeChangedListener mTimePickerListener = new TimePicker.OnTimeChangedListener()
		{
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
			{
			// The checked radio button at the moment of the change decides whether hour and minute
			// are taken as UTC or as local time.
			if(mEnableTimeChangeEvent)
				{
				RadioButton rb = (RadioButton)findViewById(R.id.rbUTC);
				if(rb.isChecked())
					mUTCTime = RouteWPT.GetTime(hourOfDay, minute);
				else
					mUTCTime = RouteWPT.GetUTCTimeFromLT(hourOfDay, minute);
				
				TextView tv = (TextView)findViewById(R.id.alarmInfo);
		        tv.setText(getAlarmString(mOwnerContext, mUTCTime));
				}
			}
		};
        
    private void SetPicker()
		{
    	// Works on a copy, so mUTCTime stays in UTC and only the displayed hour and minute are
    	// converted.
    	long time = mUTCTime;
		
    	RadioButton rb = (RadioButton)findViewById(R.id.rbLT);
		if(rb.isChecked())
			time = NavigationEngine.GetHourMinute(time, TimeZone.getTimeZone("GMT"), TimeZone.getDefault());

        mEnableTimeChangeEvent = false;

		TimePicker tp = (TimePicker)findViewById(R.id.timePicker1);
		tp.setCurrentHour(RouteWPT.GetHour(time));
		tp.setCurrentMinute(RouteWPT.GetMinute(time));

        mEnableTimeChangeEvent = true;
		}
		
	@Override
	public void onClick(View v)
		{
		// Views are matched by identity with the ones looked up by ID.
		if(v == findViewById(R.id.cancelButton))
			FinishDlg();
		else
		if(v == findViewById(R.id.okButton))
			OK();
		else
		if(v == findViewById(R.id.rbUTC)) 
			{
			// Switching zone only redraws the picker for the same instant; mUTCTime is unchanged.
			SetPicker();
			}
		else
		if(v == findViewById(R.id.rbLT)) 
			{
			SetPicker();
			}
		}
	
	private void OK()
		{
		RadioButton rb = (RadioButton)findViewById(R.id.rbUTC);
		// Both layouts must contain R.id.message, because it is read here regardless of type.
		mListener.TimeChanged(mUTCTime, ((EditText)findViewById(R.id.message)).getText().toString(), rb.isChecked());
		FinishDlg();
		}
	}
