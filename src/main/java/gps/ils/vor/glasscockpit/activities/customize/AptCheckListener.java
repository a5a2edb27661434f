/*
 * Handles a click on the airport checkbox. It stores the checkbox state in the navigation item
 * filter for the pager's current scale and refreshes the row background from the airport detail
 * flags. When the box ends up checked, it also opens the airport details dialog.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.R;

public final class AptCheckListener implements View.OnClickListener {
    final ObjectsCustomizeFragment fragment;

    public AptCheckListener(ObjectsCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ScreenCustomizePager pager = (ScreenCustomizePager) this.fragment.requireActivity();
        // The filter array is per scale and is indexed by scaleOrder, so only the scale being
        // edited changes.
        pager.navItemFilter[pager.scaleOrder].apt = ((CheckBox) view).isChecked();
        LinearLayout linearLayout = ObjectsCustomizeFragment.getRoot(this.fragment).findViewById(R.id.linearLayoutAPT);
        CheckBox chk = (CheckBox) view;
        CustomizeDisplayPrefs.updateCheckBoxBackground(linearLayout, chk, pager.navItemFilter[pager.scaleOrder].aptDetails);
        if (((CheckBox) view).isChecked()) {
            ObjectsCustomizeFragment.showAptDialog(this.fragment);
        }
    }
}
