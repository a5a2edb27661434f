/*
 * Click handler that ignores the clicked view and asks FlightBriefing.printPdf to print the
 * briefing given at construction.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

public final class FlightBriefingClickListener implements View.OnClickListener
{
	final FlightBriefing briefing;

	public FlightBriefingClickListener(FlightBriefing briefing)
	{
		this.briefing = briefing;
	}

	@Override
	public final void onClick(View v)
	{
		FlightBriefing.printPdf(briefing);
	}
}
