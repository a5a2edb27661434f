/*
 * Runs after the turn waypoint detail options change: it derives the twpt master flag from the
 * detail flags of the filter for the current scale, then syncs the cbtwpt checkbox and its row
 * background to match.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.Callback2;

public final class TwptRefresher implements Callback2 {
    final ObjectsCustomizeFragment fragment;
    final ScreenCustomizePager pager;

    public TwptRefresher(ObjectsCustomizeFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public void onAction() {
        // The one result of anyTrue drives both the checkbox and the filter's twpt flag, so the
        // two always agree after this call.
        boolean anyTrue = ObjectsCustomizeFragment.anyTrue(pager.navItemFilter[pager.scaleOrder].twptDetails);
        ((CheckBox) ObjectsCustomizeFragment.getRoot(fragment).findViewById(R.id.cbtwpt)).setChecked(anyTrue);
        pager.navItemFilter[pager.scaleOrder].twpt = anyTrue;
        // The background is refreshed after the checkbox state is set, using the same twptDetails
        // flags.
        CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) ObjectsCustomizeFragment.getRoot(fragment).findViewById(R.id.linearLayoutTWPT), (CheckBox) ObjectsCustomizeFragment.getRoot(fragment).findViewById(R.id.cbtwpt), pager.navItemFilter[pager.scaleOrder].twptDetails);
    }
}
