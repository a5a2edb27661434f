/*
 * Modal dialog for editing a duration as hours and minutes, opened from the logbook editor with a
 * starting value in milliseconds. onCreate fills two zero-padded fields from that value and routes
 * every button to onClick. The step buttons rewrite the fields in place. OK converts the fields
 * back to milliseconds, passes the result to the listener and dismisses, while cancel dismisses
 * without calling the listener. With hideUi set, show keeps the system bars hidden.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookEdit;
import gps.ils.vor.glasscockpit.tools.HourMinute;

public final class DurationDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Receives the new duration in milliseconds, only when OK is pressed.
	 */
	private ValueListener listener;
	private long duration;
	/**
	 * When true, show suppresses the system UI.
	 */
	private boolean hideUi;

	public DurationDialog(LogbookEdit dlg, long duration, ValueListener callback, boolean hideUi)
	{
		super(dlg);
		this.duration = duration;
		this.listener = callback;
		this.hideUi = hideUi;
	}

	@Override public final void onClick(View view)
	{
		// Buttons are found by comparing the clicked view with each lookup by identity, so the ids
		// must match those wired in onCreate.
		if(view == findViewById(R.id.cancelButton))
        {
            try
            {
                dismiss();
            }
            catch(Exception ex) {}
            return;
        }

        if(view == findViewById(R.id.okButton))
        {
            // Seconds are dropped: 2 h and 30 min give (7200 + 1800) * 1000 = 9,000,000 ms.
            this.duration = (readIntField(R.id.editHour)*3600L + readIntField(R.id.editMinute)*60L)*1000L;
            this.listener.onValueSelected(this.duration);
            try
            {
                dismiss();
            }
            catch(Exception ex) {}
            return;
        }

        if(view == findViewById(R.id.hour_up))
        {
            adjustHour(+1);
            return;
        }

        if(view == findViewById(R.id.hour_down))
        {
            adjustHour(-1);
            return;
        }

        if(view == findViewById(R.id.minute_up))
        {
            adjustMinute(+1);
            return;
        }

        if(view == findViewById(R.id.minute_down))
        {
            adjustMinute(-1);
        }
	}
	
	@Override public final void show()
    {
        if(this.hideUi)
        {
            // Show without taking focus so the hidden system UI is not brought back
            int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            getWindow().setFlags(flags, flags);
            super.show();
            // Hides the system UI while the window is still unfocusable, then clears the flag so
            // the edit fields can take input.
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(flags);
        }
        else
            super.show();
    }
	
	public final void adjustHour(int value)
	{
	    // Hours stop at 0 going down and have no upper limit.
	    int hour = readIntField(R.id.editHour) + value;
	    if(hour < 0)
	        hour = 0;
	    ((EditText) findViewById(R.id.editHour)).setText(String.format("%02d", hour));
	}
	
	public final void adjustMinute(int value)
    {
	    // Minutes wrap without carrying into hours: 00 down gives 59, and 59 up gives 00.
	    int min = readIntField(R.id.editMinute) + value;
	    if(min < 0)
	        min = 59;
	    if(min > 59)
	        min = 0;
        ((EditText) findViewById(R.id.editMinute)).setText(String.format("%02d", min));
    }
	
	public final int readIntField(int id)
	{
	    int value;
	    EditText editText = (EditText) findViewById(id);
	    try
        {
            // An empty, non-numeric or out-of-range text throws NumberFormatException and reads as
            // 0.
            value = Integer.valueOf(editText.getText().toString());
        }
        catch(NumberFormatException ex)
        {
            ex.printStackTrace();
            value = 0;
        }
        return value;
	}

	@Override public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_duration);

        ((Button) findViewById(R.id.hour_up)).setOnClickListener(this);
        ((Button) findViewById(R.id.hour_down)).setOnClickListener(this);
        ((Button) findViewById(R.id.minute_up)).setOnClickListener(this);
        ((Button) findViewById(R.id.minute_down)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.cancelButton)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.okButton)).setOnClickListener(this);

        // The starting fields come from the hour and minute parts of the given duration, each
        // padded to two digits.
        HourMinute hm = new HourMinute(duration);
        ((EditText) findViewById(R.id.editHour)).setText(String.format("%02d", hm.GetHour()));
        ((EditText) findViewById(R.id.editMinute)).setText(String.format("%02d", hm.GetMinute()));
	}
}
