/*
 * Handles back presses for the VHF list and is enabled from creation. A non-empty selection is
 * cleared first and the selection bar updated. Otherwise the screen closes when set to close on
 * back or to hide search, moves up one directory level when above level 0, and closes at level 0.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import androidx.activity.OnBackPressedCallback;

public final class VhfListBackPressedCallback extends OnBackPressedCallback {
    final VhfList vhfList;

    public VhfListBackPressedCallback(VhfList vhfList) {
        super(true);
        this.vhfList = vhfList;
    }

    @Override
    public void handleOnBackPressed() {
        if (VhfList.getAdapter(vhfList).getSelectedCount() > 0) {
            VhfList.getAdapter(vhfList).clearSelection();
            VhfList.updateSelectionLayout(vhfList, VhfList.getAdapter(vhfList).getSelectedCount());
        } else {
            if (VhfList.isCloseOnBackPressed(vhfList) || VhfList.isHideSearchAndBack(vhfList)) {
                vhfList.finish();
            } else // Going to higher level on back press
            if (VhfList.getDirectoryLevel(vhfList) > 0) {
                vhfList.goBack();
            } else {
                vhfList.finish();
            }
        }
    }
}
