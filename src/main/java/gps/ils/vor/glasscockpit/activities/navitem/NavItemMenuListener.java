/*
 * Menu picker callback that hands every chosen range straight to NavItemList.handleMenuAction for
 * the list it was built with.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class NavItemMenuListener implements RangeListener {
	final NavItemList list;

	public NavItemMenuListener(NavItemList list) {
		this.list = list;
	}
	
    @Override
    public final void onRangeChanged(int startOfRange, int endOfRange) {
    	// Forwards the chosen range to the list unchanged; both bounds go through as given.
    	NavItemList.handleMenuAction(list, startOfRange, endOfRange);
    }
}
