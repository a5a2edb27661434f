/*
 * Deletes a user filter from NotamDatabase once the confirmation callback fires, and shows a long
 * error toast if the deletion reports failure. Nothing is shown on success.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;

/**
 * Listener for confirming deleting of user filters
 */
public final class FilterDeleteListener implements ResultCallback {

    final NotamFaaListFilterActivity filterActivity;
    final String filterName;

    public FilterDeleteListener(NotamFaaListFilterActivity argFilterActivity, String argFilterName) {
        this.filterActivity = argFilterActivity;
        this.filterName = argFilterName;
    }

    @Override
    public final void onResult(String filterCode) {
        // The filter removed is the one named at construction; the filterCode argument passed to
        // onResult plays no part.
        if (!NotamDatabase.deleteFilter(filterName)) {
            InfoDialogManager.showToastResource(filterActivity, R.string.dialogs_DeletingError, Toast.LENGTH_LONG);
        }
    }
}
