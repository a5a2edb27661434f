/*
 * Runs after the waypoint detail options change: it derives the wpt master flag from the detail
 * flags of the filter for the current scale, then syncs the cbwpt checkbox and its row background
 * to match.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.Callback2;

public final class WptRefresher implements Callback2 {
    final ObjectsCustomizeFragment fragment;
    final ScreenCustomizePager pager;

    public WptRefresher(ObjectsCustomizeFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public void onAction() {
        // The one result of anyTrue drives both the checkbox and the filter's wpt flag, so the two
        // always agree after this call.
        boolean anyTrue = ObjectsCustomizeFragment.anyTrue(pager.navItemFilter[pager.scaleOrder].wptDetails);
        ((CheckBox) ObjectsCustomizeFragment.getRoot(fragment).findViewById(R.id.cbwpt)).setChecked(anyTrue);
        pager.navItemFilter[pager.scaleOrder].wpt = anyTrue;
        // The background is refreshed after the checkbox state is set, using the same wptDetails
        // flags.
        CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) ObjectsCustomizeFragment.getRoot(fragment).findViewById(R.id.linearLayoutWPT), (CheckBox) ObjectsCustomizeFragment.getRoot(fragment).findViewById(R.id.cbwpt), pager.navItemFilter[pager.scaleOrder].wptDetails);
    }
}
