/*
 * Title bar callbacks for a flight briefing: back calls finish on it, and the right-hand action
 * passes it to FlightBriefing.showExportMenu.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class FlightBriefingListener implements TitleBarActions
{
	final FlightBriefing briefing;

	public FlightBriefingListener(FlightBriefing briefing)
	{
		this.briefing = briefing;
	}

	@Override
	public final void onBackClick()
	{
		briefing.finish();
	}

	@Override
	public final void onRightClick(){FlightBriefing.showExportMenu(briefing);}
}
