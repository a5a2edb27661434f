/*
 * Loads the stored filter picked from a list dialog by looking up its name in NotamDatabase and
 * applying it to the filter screen. If nothing is stored under that name, it shows a toast and
 * leaves the screen untouched.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/** Listener for stored filter selection */
public final class FilterLoadChoiceListener implements RangeListener {
    final NotamFaaListFilterActivity owner;
    /**
     * Names in the order the dialog lists them, so a picked index maps straight to a name.
     */
    final String[] filterNames;

    public FilterLoadChoiceListener(NotamFaaListFilterActivity owner, String[] filterNames) {
        this.owner = owner;
        this.filterNames = filterNames;
    }

    /**
     * min carries the picked index and must lie within filterNames, or an
     * ArrayIndexOutOfBoundsException is thrown; max is ignored.
     */
    @Override
    public void onRangeChanged(int min, int max) {
        // Load the selected filter and apply to the UI
        NotamSearchSettings settings = NotamDatabase.loadFilter(filterNames[min]);
        // A null load stops here, before applyFilter can receive null settings.
        if (settings == null) {
            InfoDialogManager.showToastResource(owner, R.string.NotamFilter_NoStoredFilter, Toast.LENGTH_LONG);
            return;
        }

        owner.applyFilter(settings, true);
    }
}
