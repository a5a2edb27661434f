/*
 * Range picker callback that stores the chosen wind option in the waypoint editor and shows its
 * label on the applyWind button.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class RouteWptWindListener implements RangeListener
{
	final RouteWptEdit routeWptEdit;
	final String[] items;

	public RouteWptWindListener(RouteWptEdit routeWptEdit, String[] items)
	{
		this.routeWptEdit = routeWptEdit;
		this.items = items;
	}

	@Override
	public final void onRangeChanged(int range, int increased)
	{
		RouteWptEdit.setApplyWind(routeWptEdit, range);
		Button btn = routeWptEdit.findViewById(R.id.applyWind);
		// The range value indexes items directly, so it must lie within the array bounds.
		btn.setText(items[range]);
	}
}
