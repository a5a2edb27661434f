/*
 * Handles a PositionInfoDialog's title bar actions: back dismisses the dialog only if it is
 * showing and ignores exceptions from dismiss, while the right button opens the airspace dialog
 * only when the current page is 1.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class DialogCallbacks implements TitleBarActions {

    final PositionInfoDialog owner;

    public DialogCallbacks(PositionInfoDialog owner) {
        this.owner = owner;
    }


    @Override
    public void onBackClick() {
        Dialog dialog = owner;
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {}
    }


    @Override
    public void onRightClick() {
        if (PositionInfoDialog.getCurrentPage(owner) == 1)
            PositionInfoDialog.showAirspaceDialog(owner);
    }
}
