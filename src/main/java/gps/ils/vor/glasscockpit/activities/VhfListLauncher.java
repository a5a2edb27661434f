/*
 * Starts the VHF list activity for a result from the search thread's activity. It passes the nav
 * item's ICAO code as the filter and, when asked, tells the list to hide its search and back
 * controls.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.Intent;

import gps.ils.vor.glasscockpit.activities.vhf.VhfList;
import geo.NavItem;

/** Opens the VHF list filtered by the nav item's ICAO code */
public final class VhfListLauncher implements Runnable {
    public final AirportSearchThread owner;
    public final NavItem navItem;
    public final boolean hideSearch;
    public VhfListLauncher(AirportSearchThread owner, NavItem navItem, boolean hideSearch) {
        this.owner = owner;
        this.navItem = navItem;
        this.hideSearch=hideSearch;
    }
    @Override
    public final void run() {
        Intent intent = new Intent(owner.activity, VhfList.class);
        intent.putExtra("FilterICAO", navItem.icao);
        if (hideSearch)
            intent.putExtra("VhfList.hideSearchAndBack", true);
        // The result comes back under the VHF_LIST_ACTIVITY request code, which tells it apart
        // from other activity results.
        owner.activity.startActivityForResult(intent, FIFActivity.VHF_LIST_ACTIVITY);
    }
}
