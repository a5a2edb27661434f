/*
 * Treats the minimum passed to the range callback as a menu item id and runs the matching route or
 * navigation action on the activity. The maximum is never read.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.navitem.NavSettings;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/** Handles the route menu selections */
public final class MenuItemSelectListener  implements RangeListener {

    final FIFActivity fifActivity;

    public MenuItemSelectListener(FIFActivity fifActivity) {
        this.fifActivity = fifActivity;
    }

    @Override
    public final void onRangeChanged(int minimum, int maximum) {
        // Ids that are not listed fall to default and do nothing.
        switch (minimum) {

            case R.id.routeDialog:
                FIFActivity.startRouteEditActivity(fifActivity);
                break;
            case R.id.resumeRoute:
                fifActivity.resetRouteNav();
                break;
            case R.id.stopRoute:
                fifActivity.resetRoute();
                break;
            case R.id.stopnavigation1:
                fifActivity.resetNav1();
                break;
            case R.id.stopnavigation2:
                fifActivity.resetNav2();
                break;
            case R.id.altn1:
                // Alternates are taken by index from the running route engine: 0 for the first
                // alternate and 1 for the second.
                fifActivity.activateNavItem(FIFActivity.getNavEngine(fifActivity).routeNavEngine.getRunningAltn(0));
                break;
            case R.id.altn2:
                fifActivity.activateNavItem(FIFActivity.getNavEngine(fifActivity).routeNavEngine.getRunningAltn(1));
                break;
            case R.id.routeslist:
				FIFActivity.startRouteListActivity(fifActivity, false);
                break;
            case R.id.directTo:
                // Direct-to builds fresh nav settings and switches them to the NAV1 directory
                // before the nav item list is opened with them.
                NavSettings directToSettings = new NavSettings(fifActivity);
                directToSettings.showNav1Directory(fifActivity);
                fifActivity.openNavItemList(directToSettings);
                break;

            case R.id.routeSummary:
				FIFActivity.showRouteSummary(fifActivity);
                break;

            default:
                break;
        }
    }
}
