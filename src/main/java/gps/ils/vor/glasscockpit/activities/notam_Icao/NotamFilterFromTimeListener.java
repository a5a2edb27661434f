/*
 * Copies a time of day from a time picker into the filter's start instant, keeping its date, then
 * redraws the start date and time buttons.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;

import java.util.Calendar;

public final class NotamFilterFromTimeListener implements TimePickerDialog.OnTimeSetListener
{
	final NotamFilterActivity owner;

	public NotamFilterFromTimeListener(final NotamFilterActivity owner) {
		this.owner=owner;
	}

	@Override
	public void onTimeSet(TimePicker view, int hours, int minutes)
	{
		NotamFilter query=NotamFilterActivity.getNotamQuery(owner);
		Calendar calendar=owner.getCalendar(NotamFilterActivity.getNotamQuery(owner).timeFrom);
		// Hours arrive in 24-hour form, matching HOUR_OF_DAY. Seconds and milliseconds of the
		// earlier start value are left as they were.
		calendar.set(Calendar.HOUR_OF_DAY,hours);
		calendar.set(Calendar.MINUTE,minutes);
		query.timeFrom=calendar.getTimeInMillis();
		owner.showDateTimeButtons(NotamFilterActivity.getNotamQuery(owner).timeFrom,R.id.buttonDateFrom,R.id.buttonTimeFrom);
	}
}
