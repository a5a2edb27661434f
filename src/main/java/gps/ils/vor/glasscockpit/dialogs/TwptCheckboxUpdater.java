/*
 * Keeps the TWPT checkbox in step with the filter's twptDetails array. The checkbox is checked
 * when at least one entry is true and unchecked otherwise, including for an empty array. The
 * layout, the checkbox and the array are then handed to updateCheckBoxBackground.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;

public final class TwptCheckboxUpdater implements Callback2 {
    final NearestSearchDialog dialog;

    public TwptCheckboxUpdater(NearestSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAction() {
        boolean found = false;
        int i = 0;
        // The scan stops at the first true entry; for example, with {false, true, false} it stops
        // at i = 1.
        while (true) {
            NearestSearchDialog nearestSearchDialog = this.dialog;
            if (i >= nearestSearchDialog.filter.twptDetails.length) {
                break;
            } else if (nearestSearchDialog.filter.twptDetails[i]) {
                found = true;
                break;
            } else {
                i++;
            }
        }
        if (found) {
            ((CheckBox) this.dialog.findViewById(R.id.cbtwpt)).setChecked(true);
        } else {
            ((CheckBox) this.dialog.findViewById(R.id.cbtwpt)).setChecked(false);
        }
        CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) this.dialog.findViewById(R.id.linearLayoutTWPT), (CheckBox) this.dialog.findViewById(R.id.cbtwpt), this.dialog.filter.twptDetails);
    }
}
