/*
 * Runs after the runway detail filters change for the current scale. The runway checkbox and the
 * filter's rwy flag are both set to whether any runway detail is enabled. The row background and
 * the runway labels are then refreshed to match.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.Callback2;

public final class RwyFilterCallback implements Callback2 {
    final ObjectsCustomizeFragment fragment;

    final ScreenCustomizePager pager;

    public RwyFilterCallback(ObjectsCustomizeFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public final void onAction() {
        // For example, all detail flags false unchecks the box and turns rwy off, while a single
        // true flag turns both on.
        boolean isActive = ObjectsCustomizeFragment.anyTrue(this.pager.navItemFilter[this.pager.scaleOrder].rwyDetails);
        CheckBox chk = ObjectsCustomizeFragment.getRoot(this.fragment).findViewById(R.id.cbrwy);
        chk.setChecked(isActive);
        this.pager.navItemFilter[this.pager.scaleOrder].rwy = isActive;
        LinearLayout linearLayout = ObjectsCustomizeFragment.getRoot(this.fragment).findViewById(R.id.linearLayoutRWY);
        chk = (CheckBox) ObjectsCustomizeFragment.getRoot(this.fragment).findViewById(R.id.cbrwy);
        CustomizeDisplayPrefs.updateCheckBoxBackground(linearLayout, chk,
                this.pager.navItemFilter[this.pager.scaleOrder].rwyDetails);
        this.fragment.updateRwyLabels();
    }
}
