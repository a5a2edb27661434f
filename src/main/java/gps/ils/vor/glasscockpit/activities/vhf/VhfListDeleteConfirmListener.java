/*
 * Confirm callback for deleting a row. Whatever result text arrives, it starts the background
 * delete for the position stored at construction.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class VhfListDeleteConfirmListener implements ResultCallback{
    final VhfList vhfList;
    final int position;

    public VhfListDeleteConfirmListener(VhfList vhfList, int position) {
        this.vhfList = vhfList;
        this.position = position;
    }

    @Override
    public void onResult(String text) {
        VhfList.deleteItemInBackground(vhfList, position);
    }
}
