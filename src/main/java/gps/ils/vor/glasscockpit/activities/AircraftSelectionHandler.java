/*
 * Connects a wizard dialog to aircraft selection before route navigation starts. When the wizard
 * is dismissed, the AircraftList activity opens with the current aircraft preselected, and
 * FIFActivity handles the result under AIRCRAFT_LIST_START_ROUTE. When an aircraft is saved, the
 * route's aircraft is replaced only if its JSON differs. When the wizard is cancelled, the
 * StartRouteNavDlg is cleared.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.Intent;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.dialogs.WizardListener;
import gps.ils.vor.glasscockpit.tools.RouteManager;

/**
 * Handles manual selection of aircraft.
 */
public final class AircraftSelectionHandler implements WizardListener {
    final FIFActivity activity;

    public AircraftSelectionHandler(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        Intent intent = new Intent(activity, AircraftList.class);
        intent.putExtra("SelectItemPossible", true);
        // if aircraft is active, select it in the list
        Aircraft aircraft = (FIFActivity.getStartRouteNavDlg(activity) != null) ? FIFActivity.getStartRouteNavDlg(activity).getAircraft() : null;
        // The dialog's aircraft comes first. The stored active aircraft is loaded only when there
        // is no dialog or the dialog returns null.
        if (aircraft == null)
            aircraft = Aircraft.loadActiveAircraft(activity);
        // The call sign extra is added only when hasCallSign accepts the aircraft; otherwise the
        // list opens with no preselection.
        if (Aircraft.hasCallSign(aircraft)) {
            intent.putExtra("AircraftList.usedCallSign", aircraft.callSign);
        }
        activity.startActivityForResult(intent, FIFActivity.AIRCRAFT_LIST_START_ROUTE);
    }

    @Override
    public void onPointSaved(Aircraft newPoint, boolean isAlternate) {
        Aircraft old = RouteManager.getAircraft();
        // An old aircraft without a call sign becomes a blank Aircraft. A null newPoint is also
        // replaced by a blank one, so the two compare equal and nothing changes.
        if (!Aircraft.hasCallSign(old))
            old = new Aircraft();
        String oldJson = Aircraft.toJson(old);
        String newJson = Aircraft.toJson((newPoint == null) ? new Aircraft() : newPoint);
        // Route state is touched only on a real difference. The navigation step below runs either
        // way.
        if (!oldJson.equals(newJson)) {
            RouteManager.setAircraft(newPoint);
            RouteManager.setWasEdited(true);
            RouteManager.loadPlannedValues(activity);
            if (FIFActivity.getRouteMapEditDlg(activity) != null)
                FIFActivity.getRouteMapEditDlg(activity).updateAircraft();
        }
        // isAlternate chooses the follow-up: show the route list, or dismiss the map edit dialog.
        if (isAlternate) {
            FIFActivity.showRouteListDialog(activity);
        } else {
            FIFActivity.dismissRouteMapEditDlg(activity);
        }
    }

    @Override
    public void onCancel() {
        FIFActivity.clearStartRouteNavDlg(activity);
    }
}
