package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Confirmation of "delete selected": deletes the selected rows, whatever result string the dialog
 * returns.
 */
public final class DeleteSelectedConfirmListener implements ResultCallback {
    final AirspaceList airspaceList;

    public DeleteSelectedConfirmListener(AirspaceList listActivity) {
        this.airspaceList = listActivity;
    }

    @Override
    public final void onResult(String result) {
        AirspaceList.deleteSelected(airspaceList);
    }
}
