/*
 * A dialog for choosing a date and, optionally, a time in either UTC or local time; the choice is
 * returned as epoch milliseconds plus day, month and year. The constructor stores the start time
 * and callbacks. onCreate builds the pickers and loads them from that time through setPicker.
 * After that, timePickerListener keeps hour and minute current, and onOk reads the date directly
 * from the DatePicker. A static flag records whether an instance is open.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.Calendar;
import java.util.TimeZone;

public class SetDateTimeDlg extends Dialog implements android.view.View.OnClickListener {
	private boolean isUTC;
	private int hour, minute, titleResId, year, month, day;
	private long time;
	private boolean showTime, enableTimeChangeEvent = true, hideUI;
	private OnTimeChangedListener listener;

	/**
	 * This flag is shared by all instances. It is set in onCreate and cleared by finishDlg,
	 * onDetachedFromWindow and resetOpened, so callers can check isAlreadyOpened before opening a
	 * second dialog.
	 */
	private static boolean isOpened = false;

	public SetDateTimeDlg(Context context, int titleId, long initTime, boolean UTC,
						  boolean showTime, boolean hideUI, OnTimeChangedListener listener) {
		super(context);
		isUTC = UTC;
		// A start time of zero or less falls back to the current time without seconds.
		time = initTime > 0 ? initTime : Tools.getNowMilisNoSeconds();
		this.showTime = showTime;
		this.hideUI = hideUI;
		this.listener = listener;
		titleResId = titleId;
		setCanceledOnTouchOutside(false);
		AppUtils.setBackCallback(this, new Runnable(){
			@Override
			public void run() {
				finishDlg();
			}
		});
	}

	private void finishDlg() {
		isOpened = false;
		try {
			dismiss();
		} catch (Exception ignored) {}
	}

	public static boolean isAlreadyOpened() {
		return isOpened;
	}

	private void onOk() {
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker1);
		year = datePicker.getYear();
		month = datePicker.getMonth();
		day = datePicker.getDayOfMonth();
		// The fields are interpreted in GMT or in the device time zone. Month is zero-based as in
		// Calendar, and that same zero-based value is passed to the listener.
		Calendar c = Calendar.getInstance(isUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
	    // Seconds are forced to 0, and hour and minute come from the fields, not from the
	    // TimePicker directly.
	    c.set(year, month, day, hour, minute, 0);
		listener.timeChanged(c.getTimeInMillis(), day, month, year);
		finishDlg();
	}

	public static void resetOpened() {
		isOpened = false;
	}

	private void setPicker() {
		Calendar c = Calendar.getInstance(isUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
		c.setTimeInMillis(time);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// While this is false, timePickerListener ignores changes, so the programmatic
		// setCurrentHour and setCurrentMinute calls below cannot overwrite the fields.
		enableTimeChangeEvent = false;
		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker1);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker1);
		datePicker.updateDate(year, month, day);
		enableTimeChangeEvent = true;
	}

	@Override
	public void onBackPressed() {
		finishDlg();
	}
 	@Override
	public void onClick(View arg0) {
		if (arg0 == findViewById(R.id.cancelButton)) {
			finishDlg();
		} else if (arg0 == findViewById(R.id.okButton)) {
			onOk();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOpened = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_date_time_set);
		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(timePickerListener);
		// This blocks focus on the picker's inner fields, so the time can only be changed through
		// the picker's own controls.
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.okButton).setOnClickListener(this);
		String sUTC = isUTC ? getContext().getString(R.string.unit_UTC) : getContext().getString(R.string.unit_LT);
		((TextView) findViewById(R.id.headingInfo)).setText(getContext().getString(titleResId).replaceAll(":", "") + " - " + sUTC);
		// When the time picker is hidden, hour and minute keep the values taken from the start
		// time.
		if (!showTime)
			findViewById(R.id.timePicker1).setVisibility(View.GONE);
		setPicker();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isOpened = false;
	}

	@Override
	public void show() {
		if (hideUI) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			// As in the other dialogs, the window is non-focusable while the system UI is hidden
			// on the decor view, and the flag is cleared afterwards.
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else
			super.show();
	}

	private TimePicker.OnTimeChangedListener timePickerListener = new TimePicker.OnTimeChangedListener() {
		public void onTimeChanged(TimePicker view, int hrs, int mins) {
			if (enableTimeChangeEvent) {
				hour = hrs;
				minute = mins;
			}
		}
	};

	public interface OnTimeChangedListener {void timeChanged(long time, int day, int month, int year);}
}
