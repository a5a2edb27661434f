/*
 * Turns the time chosen in the alarm dialog's picker into milliseconds after UTC midnight, stores
 * it on the dialog and refreshes the remaining-time text. The UTC radio button decides whether the
 * picked time is taken as UTC or as local time to convert. Events are ignored while the dialog has
 * them disabled.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.route.Waypoint;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeChangeListener implements TimePicker.OnTimeChangedListener
{
	public TimeChangeListener(AlarmTimeDialog dlg)
	{
		outer_ = dlg;
	}

	final AlarmTimeDialog outer_;

	public void onTimeChanged(TimePicker view, int hourOfDay,
			int minute)
	{
		if (!AlarmTimeDialog.isTimeChangeEventEnabled(outer_))
			return;
        if (((RadioButton)outer_.findViewById(R.id.rbUTC)).isChecked())
		{
			// In UTC mode the picked hour and minute go straight to Waypoint.toMillis.
			long millis = Waypoint.toMillis(hourOfDay, minute);
			AlarmTimeDialog.setUtcTime(outer_, millis); 
		}
		else
		{
            // Stays -1 when the hour or minute is out of range.
            long millis = -1;
            if (hourOfDay >= 0 && hourOfDay < 24 && minute >= 0 && minute < 60)
            {
                // Uses today's date in the default zone, so the conversion applies that day's
                // offset, daylight saving included.
                Calendar nothing = Calendar.getInstance(TimeZone.getDefault());
                nothing.set(Calendar.HOUR_OF_DAY, hourOfDay);
                nothing.set(Calendar.MINUTE, minute);
                
                Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                utc.setTime(new Date(nothing.getTimeInMillis()));
                
                int hours = utc.get(Calendar.HOUR_OF_DAY);
                int mins = utc.get(Calendar.MINUTE);
                
                // Example: 14:30 local at UTC+2 becomes 12:30 UTC, so millis = (12 * 3600 + 30 *
                // 60) * 1000 = 45,000,000.
                millis = ((long)hours * 3600l + (long)mins * 60l) * 1000l;
            }
			AlarmTimeDialog.setUtcTime(outer_, millis); 
		}
		
		((TextView)outer_.findViewById(R.id.alarmInfo)).setText(AlarmTimeDialog.formatRemainingTime(AlarmTimeDialog.getOwnerContext(outer_),
		        AlarmTimeDialog.getUtcTime(outer_)));
	}
}
