/*
 * Click handler that ignores the clicked view and passes the briefing it was built with to
 * FlightBriefing.showLog.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

public final class FlightBriefingActionClickListener implements View.OnClickListener
{
	final FlightBriefing briefing;

	public FlightBriefingActionClickListener(FlightBriefing briefing)
	{
		this.briefing = briefing;
	}

	@Override
	public final void onClick(View v)
	{
		FlightBriefing.showLog(briefing);
	}
}
