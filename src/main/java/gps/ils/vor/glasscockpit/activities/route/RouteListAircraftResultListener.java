/*
 * Handles an activity result that may carry an AircraftID. While the route list's start navigation
 * dialog is showing, the matching aircraft is read from the logbook database and given to that
 * dialog. Without an ID, the dialog is given null only if it reports an aircraft missing.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;

/** Receives the aircraft chosen in the Aircraft list */
public final class RouteListAircraftResultListener implements ActivityResultCallback<ActivityResult> {
    final RouteList routeList;

    public RouteListAircraftResultListener(RouteList routeList) {
        this.routeList = routeList;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // If the dialog is null or hidden, the result is dropped, since there is nowhere to show
        // the aircraft.
        if (RouteList.getStartNavDlg(routeList) != null && RouteList.getStartNavDlg(routeList).isShowing()) {
            Intent intent = result.getData();
            if (result.getResultCode() == Activity.RESULT_OK && intent != null && intent.hasExtra("AircraftID")) {
                LogbookDatabase logbookDatabase = new LogbookDatabase();
                // If the database fails to open, a toast is shown and the dialog is left
                // untouched.
                if (!logbookDatabase.openAndUpgrade(false)) {
                    InfoDialogManager.showToastResource(routeList, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
                    return;
                }
                Aircraft acft = logbookDatabase.getAircraft(intent.getExtras().getLong("AircraftID"));
                logbookDatabase.closeDatabase();
                RouteList.getStartNavDlg(routeList).setAircraft(acft);
            } else {
                // No aircraft was returned -> notify the dialog with a null aircraft
                if (RouteList.getStartNavDlg(routeList).isAircraftMissing()) {
                    // A cancelled result, or one without AircraftID, clears the aircraft only when
                    // the dialog reports one missing, so an aircraft already chosen is kept.
                    RouteList.getStartNavDlg(routeList).setAircraft(null);
                }
            }
        }
    }
}
