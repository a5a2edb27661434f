/*
 * Runs after the airport detail options change: it derives the airport master flag from the detail
 * flags of the filter for the current scale, then syncs the cbapt checkbox and its row background
 * to match.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.Callback2;

public final class AptFilterUpdater implements Callback2 {

    final ObjectsCustomizeFragment fragment;
    final ScreenCustomizePager pager;

    public AptFilterUpdater(ObjectsCustomizeFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public final void onAction() {
        // The one result of anyTrue drives both the checkbox and the filter's apt flag, so the two
        // always agree after this call.
        boolean anyTrue = ObjectsCustomizeFragment.anyTrue(pager.navItemFilter[pager.scaleOrder].aptDetails);
        ((CheckBox) ObjectsCustomizeFragment.getRoot(fragment).findViewById(R.id.cbapt)).setChecked(anyTrue);
        pager.navItemFilter[pager.scaleOrder].apt = anyTrue;
        // The background is refreshed after the checkbox state is set, using the same aptDetails
        // flags.
        CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) ObjectsCustomizeFragment.getRoot(fragment).findViewById(R.id.linearLayoutAPT), (CheckBox) ObjectsCustomizeFragment.getRoot(fragment).findViewById(R.id.cbapt), pager.navItemFilter[pager.scaleOrder].aptDetails);
    }
}
