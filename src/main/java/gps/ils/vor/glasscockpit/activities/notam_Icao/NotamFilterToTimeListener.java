/*
 * Copies a time of day from a time picker into the filter's end instant, keeping its date, then
 * redraws the end date and time buttons.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;

import java.util.Calendar;

public final class NotamFilterToTimeListener implements TimePickerDialog.OnTimeSetListener
{
	 final NotamFilterActivity owner;

	public NotamFilterToTimeListener(final NotamFilterActivity owner) {
		this.owner=owner;
	}

	@Override
	public void onTimeSet(TimePicker view, int hours, int minutes)
	{
		NotamFilter query=NotamFilterActivity.getNotamQuery(owner);
		Calendar calendar=owner.getCalendar(NotamFilterActivity.getNotamQuery(owner).timeTo);
		// Hours are in 24-hour form, matching HOUR_OF_DAY. Seconds and milliseconds of the earlier
		// end value are not touched.
		calendar.set(Calendar.HOUR_OF_DAY,hours);
		calendar.set(Calendar.MINUTE,minutes);
		query.timeTo=calendar.getTimeInMillis();
		owner.showDateTimeButtons(NotamFilterActivity.getNotamQuery(owner).timeTo,R.id.buttonDateTo,R.id.buttonTimeTo);
	}
}
