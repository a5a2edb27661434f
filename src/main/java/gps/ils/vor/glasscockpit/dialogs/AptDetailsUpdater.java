/*
 * Syncs the airport checkbox in the nearest-search dialog with the filter's airport detail flags.
 * The box is checked when at least one detail flag is true and unchecked otherwise, and its row
 * background is then refreshed from the same flag array.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;

public final class AptDetailsUpdater implements Callback2 {
    final NearestSearchDialog holder;
    public AptDetailsUpdater(NearestSearchDialog holder) {
        this.holder = holder;
    }
    public void onAction() {
        boolean selected = false;
        // Every flag is scanned with no early exit. An empty array leaves selected false, so the
        // box is unchecked.
        for (int i = 0; i < this.holder.filter.aptDetails.length; ++i) {
            if (this.holder.filter.aptDetails[i]) {
                selected = true;
            }
        }
        if (selected) {
            ((CheckBox) this.holder.findViewById(R.id.cbapt)).setChecked(true);
        } else {
            ((CheckBox) this.holder.findViewById(R.id.cbapt)).setChecked(false);
        }
        CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) this.holder.findViewById(R.id.linearLayoutAPT), (CheckBox) this.holder.findViewById(R.id.cbapt), this.holder.filter.aptDetails);
    }
}
