/*
 * Turns a time of day chosen in a dialog into an alarm moment in UTC, and stores it with its
 * message in FIFActivity's static alarm state. It then saves that state and reports how long
 * remains until the alarm. The chosen offset since midnight is applied to today's UTC date; if
 * that moment has already passed, the alarm moves to the same time tomorrow. Afterwards the
 * renderer is asked to redraw, and a progress message shows the remaining time.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.Calendar;
import java.util.TimeZone;

// -------------------------------------------------------------------------------------------------
public final class AlarmClockCallback implements gps.ils.vor.glasscockpit.dialogs.ItemChosenListener
	{
	final FIFActivity activity;
	/**
	 * Stored only as the display preference for the alarm; all of the calculation below works in
	 * UTC.
	 */
	final boolean isUtc;
	final Context context;

	// ---------------------------------------------------------------------------------------------
	public AlarmClockCallback (FIFActivity activity, FIFActivity context, boolean isUtc)
		{
		this.activity = activity;
		this.isUtc = isUtc;
		this.context = context;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onItemChosen (long milliseconds, String message)
		{
		// Starts from the current instant in GMT, so the set calls below replace only the hour,
		// minute and second of today's UTC date.
		Calendar calendar = Calendar.getInstance (TimeZone.getTimeZone ("GMT"));
		// Example: 52,200,000 ms gives hh = 14, and min = 52,200,000 % 3,600,000 = 1,800,000 ms =
		// 30; any seconds in the chosen value are dropped.
		int hh = (int) (milliseconds / 3600 / 1000);
		int min = (int) (milliseconds % (3600 * 1000) / 1000 / 60);
		calendar.set (Calendar.HOUR_OF_DAY, hh);
		calendar.set (Calendar.MINUTE, min);
		calendar.set (Calendar.SECOND, 0);
		FIFActivity.setAlarmClockTimeUTC (calendar.getTimeInMillis());
		FIFActivity.setAlarmClockMsg (message);
		FIFActivity.setAlarmClockTimeDlg (milliseconds);
		FIFActivity.setAlarmClockDisplayUTC (isUtc);

		// move the alarm to the next day if the time has already passed
		long realTime = NavigationState.getUtc();
		// If the computed moment is earlier than the current UTC from NavigationState, one day
		// (86,400,000 ms) is added. For example, choosing 01:00 at 23:00 UTC yields 01:00
		// tomorrow, two hours ahead.
		if (FIFActivity.getAlarmClockTimeUTC () < realTime)
			FIFActivity.setAlarmClockTimeUTC (FIFActivity.getAlarmClockTimeUTC () + 24 * 3600 * 1000);
		// The duration is measured from the same realTime used in the comparison above.
		FIFActivity.setAlarmClockDuration (FIFActivity.getAlarmClockTimeUTC () - realTime);
		// The duration and message are also kept as the previous values.
		FIFActivity.setAlarmClockPrevDuration (FIFActivity.getAlarmClockDuration());
		FIFActivity.setAlarmClockPrevMsg (message);

		// save
		FIFActivity.saveAlarmClock (context);

		// update
		GlScreenRenderer.requestRenderIfDirty();
		// The message shows the remaining time, formatted as hours, minutes and seconds, between
		// two localized strings.
		AppUtils.sendProgressMessage (3, 0, FIFActivity.getHandlerProgress(activity),
				activity.getString
					(
					R.string.FIFActivity_AlarmClockSet
					) + " " + Waypoint.formatHhMmSs(activity, FIFActivity.getAlarmClockTimeUTC () - realTime) + " " +
						activity.getString(R.string.FIFActivity_AlarmClockSet1)
				);
		}
	}
