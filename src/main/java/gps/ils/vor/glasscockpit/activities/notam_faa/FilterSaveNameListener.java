package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/** Listener for filter name dialog */
public final class FilterSaveNameListener implements ResultCallback {
    /**
     * Saves the given filter under the name entered by the user.
     */
    final NotamFaaListFilterActivity owner;
    final NotamSearchSettings filter;

    public FilterSaveNameListener(NotamFaaListFilterActivity owner, NotamSearchSettings filter) {
        this.owner = owner;
        this.filter = filter;
    }

    @Override
    public void onResult(String result) {
        // A name has been supplied by the user - if it's empty, just trigger a toast
        if (result.isEmpty()) {
            InfoDialogManager.showToastResource(owner, R.string.TileMapImportActivity_EmptyName, Toast.LENGTH_LONG);
            return;
        }

        // Save the filter
        NotamDatabase.saveFilter(result, filter);
    }
}
