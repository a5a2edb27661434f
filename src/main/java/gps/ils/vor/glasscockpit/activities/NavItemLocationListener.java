/*
 * Turns an action code chosen for one NavItem into a FIFActivity call: 1 activates the item, 4
 * deactivates it, and 6 adds it to the active route or, when no route is active, sends it to the
 * handler.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.Context;

import gps.ils.vor.glasscockpit.tools.NavigateActionListener;
import gps.ils.vor.glasscockpit.tools.RouteManager;

import geo.NavItem;

/**
 * Vykoná zvolenú akciu s daným NavItem.
 */
public final class NavItemLocationListener implements NavigateActionListener
{
	final FIFActivity owner;
	final NavItem ni;

	public NavItemLocationListener(FIFActivity activity, NavItem location)
	{
		owner = activity;
		ni = location;
	}
	
	@Override
	public final void onLocationChosen(Context context, int action)
	{
		// Any other action code is ignored.
		switch (action)
		{
			case 1: owner.activateNavItem(ni); break;
			case 4: owner.deactivateNavItem(ni); break;
			case 6:
				if (RouteManager.isRouteActive())
				{
					FIFActivity.addWaypointToRoute(owner, ni);
				}
				else
				{
					FIFActivity.sendNavItemToHandler(owner, ni);
				}
				break;
		}
	}
}
