/*
 * Lets the user pick a duration in hours and minutes with editable fields and up/down buttons,
 * then reports it in milliseconds to a listener. onCreate fills the fields from the starting
 * duration through HourMinute. The step buttons read, adjust and rewrite one field. OK reads both
 * fields, converts them and calls newDuration before dismissing.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.HourMinute;

public class DurationDlg extends Dialog implements View.OnClickListener
{
	public interface onDurationSetListener
	{
		public void newDuration(long durationMs);
	}
	private onDurationSetListener listener;
	private long duration;
	private boolean hideUi;

	
	public DurationDlg(Context context, long durationMs, onDurationSetListener listener, boolean hideUi)
	{
		 super(context);
		 this.duration = durationMs;
		 this.listener = listener;
		 this.hideUi = hideUi;
	}
	
	/**
	 * Empty or non-numeric text counts as 0, so pressing OK with a blank field gives 0 for that
	 * part.
	 */
	private int getValue(int id)
	{
		EditText textView = (EditText)findViewById(id);
		try
		{
			return Integer.valueOf(textView.getText().toString());
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Hours stop at 0 going down and have no upper limit; "%02d" pads to two digits, e.g. 7 shows
	 * as "07".
	 */
	private void hour(int delta)
	{
		int hour = getValue(R.id.editHour);
		hour += delta;
		if (hour < 0)
			hour = 0;
		((EditText)findViewById(R.id.editHour)).setText(String.format("%02d", hour));
	}
	
	/**
	 * Minutes wrap from 59 to 0 and from 0 to 59 without carrying into the hour field.
	 */
	private void minute(int delta)
	{
		int minute = getValue(R.id.editMinute);
		minute += delta;
		if (minute < 0)
			minute = 59;
		else if (minute > 59)
			minute = 0;
		((EditText)findViewById(R.id.editMinute)).setText(String.format("%02d", minute));
	}
	
	private void set()
	{
		int hour = getValue(R.id.editHour);
		int minute = getValue(R.id.editMinute);
		// Long literals keep the arithmetic in long, e.g. 1 h 30 min gives (3600 + 1800) * 1000 =
		// 5,400,000 ms. Typed values are not range-checked, so a typed 90 in the minute field
		// counts as 90 minutes.
		duration = (hour*3600L+minute*60L)*1000L;
		listener.newDuration(duration);
		try { dismiss(); } catch (Exception e) {}
	}
	
	/**
	 * Splits the stored duration with HourMinute and writes both parts as two-digit text.
	 */
	private void showValue()
	{
		HourMinute hourMinute = new HourMinute(duration);
		((EditText)findViewById(R.id.editHour)).setText(String.format("%02d", hourMinute.GetHour()));
		((EditText)findViewById(R.id.editMinute)).setText(String.format("%02d", hourMinute.GetMinute()));
	}

	/**
	 * Each click is matched by comparing the view with every button, each looked up again by id.
	 */
	public void onClick(View v)
	{
		if (v == findViewById(R.id.cancelButton))
		{
			try { dismiss(); } catch (Exception e) {}
		}
		else if (v == findViewById(R.id.okButton))
		{
			set();
		}
		else if (v == findViewById(R.id.hour_up))
		{
			hour(1);
		}
		else if (v == findViewById(R.id.hour_down))
		{
			hour(-1);
		}
		else if (v == findViewById(R.id.minute_up))
		{
			minute(1);
		}
		else if (v == findViewById(R.id.minute_down))
		{
			minute(-1);
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_duration);

		((Button)findViewById(R.id.hour_up)).setOnClickListener(this);
		((Button)findViewById(R.id.hour_down)).setOnClickListener(this);
		((Button)findViewById(R.id.minute_up)).setOnClickListener(this);
		((Button)findViewById(R.id.minute_down)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.cancelButton)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.okButton)).setOnClickListener(this);

		showValue();
	}

	/**
	 * When hideUi is set, the window is non-focusable while shown so the system bars stay hidden,
	 * then focus is restored.
	 */
	@Override
	public void show()
	{
		if (hideUi)
		{
			// Set the dialog to not focusable.
			getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE,
					LayoutParams.FLAG_NOT_FOCUSABLE);

			super.show();

			// Hide all the navigation bars again.
			Window win = getWindow();
			View decorView = win.getDecorView();
			FIFActivity.hideAndroidUi(decorView);

			// Clear the not focusable flag from the window.
			getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
		} else
			super.show();
	}
}
