/*
 * Dialog callback tied to one list position. Whatever result string it receives, onResult deletes
 * the item at that position through AirspaceList.deleteItem.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class PositionedConfirmListener implements ResultCallback {
    final AirspaceList airspaceList;
    final int position;

    public PositionedConfirmListener(AirspaceList listActivity, int position) {
        this.airspaceList = listActivity;
        this.position = position;
    }

    @Override
    public final void onResult(String result) {
        AirspaceList.deleteItem(airspaceList, position);
    }
}
