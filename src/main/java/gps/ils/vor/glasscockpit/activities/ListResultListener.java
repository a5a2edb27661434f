package gps.ils.vor.glasscockpit.activities;

import java.util.ArrayList;

/**
 * User chose from list - type of item chosen
 */
public final class ListResultListener implements ListResultCallback {

    /**
     * Owner activity to get position info dlg.
     */
    final FIFActivity owner;

    /**
     * Header id of the chosen list
     */
    final int headerId;

    public ListResultListener(FIFActivity owner, int headerId) {
        this.owner = owner;
        this.headerId = headerId;
    }

    /**
     * User chose from list
     * @param selected Selected items
     */
    @Override
    public final void onListResult(ArrayList selected) {
        // The result is discarded when the position info dialog is absent or no longer showing;
        // the dialog is fetched again for every check.
        if (FIFActivity.getPositionInfoDlg(owner) != null && FIFActivity.getPositionInfoDlg(owner).isShowing()) {
            FIFActivity.getPositionInfoDlg(owner).updateAirspaces(selected, headerId);
        }
    }
}
