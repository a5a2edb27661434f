/*
 * Copies a date chosen in a date picker into the start of the NOTAM filter's time window, then
 * redraws the start date and time buttons. The date is applied to the stored start instant, so the
 * hour and minute already set there stay unchanged.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;

import java.util.Calendar;

public final class NotamFilterFromDateListener implements DatePickerDialog.OnDateSetListener
{
	final NotamFilterActivity owner;

	public NotamFilterFromDateListener(final NotamFilterActivity owner) {
		this.owner=owner;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day)
	{
		NotamFilter query=NotamFilterActivity.getNotamQuery(owner);
		// The calendar comes from the current start instant, so only year, month and day change
		// and the time of day carries over.
		Calendar calendar=owner.getCalendar(NotamFilterActivity.getNotamQuery(owner).timeFrom);
		calendar.set(Calendar.YEAR,year);
		// The picker's month is zero-based, like Calendar.MONTH, so it is set without adjustment.
		calendar.set(Calendar.MONTH,month);
		calendar.set(Calendar.DAY_OF_MONTH,day);
		query.timeFrom=calendar.getTimeInMillis();
		owner.showDateTimeButtons(NotamFilterActivity.getNotamQuery(owner).timeFrom,R.id.buttonDateFrom,R.id.buttonTimeFrom);
	}
}
