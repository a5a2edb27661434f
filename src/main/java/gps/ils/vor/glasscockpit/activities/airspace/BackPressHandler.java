/*
 * Back-button handler for AirspaceList, enabled from construction. A press first clears any
 * selection and refreshes the selection layout. Only when nothing is selected does it close the
 * screen, either because the list is set to close on back or because it is already at the top
 * directory level; otherwise it goes up one level.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import androidx.activity.OnBackPressedCallback;

public final class BackPressHandler extends OnBackPressedCallback {
    final AirspaceList airspaceList;

    public BackPressHandler(AirspaceList airspaceList) {
        super(true);
        this.airspaceList = airspaceList;
    }

    @Override
    public final void handleOnBackPressed() {
        if (AirspaceList.getAdapter(this.airspaceList).countSelected() > 0) {
            AirspaceList.getAdapter(this.airspaceList).clearSelection();
            AirspaceList list = this.airspaceList;
            AirspaceList.updateSelectionLayout(list, AirspaceList.getAdapter(list).countSelected());
        } else {
            if (AirspaceList.isCloseOnBackPressed(this.airspaceList)) {
                this.airspaceList.finish();
            } else if (AirspaceList.getDirectoryLevel(this.airspaceList) > 0) {
                this.airspaceList.goBack();
            } else {
                this.airspaceList.finish();
            }

        }
    }
}
