/*
 * Long-press handler on a route editor view that plays long-tap feedback, hides the keyboard and
 * then resets the departure time through RouteEdit.setDepartureTime.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * A long tap clears the departure time, stored as 0, after hiding the keyboard.
 */
public final class DepartureTimeClearListener implements View.OnLongClickListener
{
	final RouteEdit routeEdit;

	public DepartureTimeClearListener(RouteEdit routeEdit)
	{
		this.routeEdit = routeEdit;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		AppUtils.playLongTapFeedback(routeEdit, 100);
		routeEdit.hideKeyboard();
		routeEdit.setDepartureTime(0L);
		// True consumes the long press, so no ordinary click fires after it.
		return(true);
	}
}
