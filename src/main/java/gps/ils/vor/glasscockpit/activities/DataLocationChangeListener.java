/*
 * Shows the outcome of a data-location move in a confirmation dialog. The activity is reached
 * through the launcher that started the move. A result code of 0 gets the green icon and a fixed
 * success text. Any other code gets the red icon and the message carried by the result. Either
 * way, the dialog gets a RestartInfoCallback for that activity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.tools.DataLocationMoveListener;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class DataLocationChangeListener implements DataLocationMoveListener {
    final ProgressTaskLauncher launcher;

    public DataLocationChangeListener(ProgressTaskLauncher progressTaskLauncher) {
        this.launcher = progressTaskLauncher;
    }

    public final void onFinished(OperationResult result) {
        FIFActivity context = this.launcher.fifActivity;
        boolean hideUi = FIFActivity.hideUi;
        ConfirmDialog confirmDialog = new ConfirmDialog(context, null, new RestartInfoCallback(context), hideUi);
        confirmDialog.setTitle(R.string.ChangeDataLocationDlg_Title);
        if (result.getCode().intValue() == 0) {
            confirmDialog.setIconResource(R.drawable.icon_ok_green);
            confirmDialog.setMessageResource(R.string.ChangeDataLocationDlg_OK);
        } else {
            confirmDialog.setIconResource(R.drawable.icon_stop_red);
            confirmDialog.setMessage(result.getMessage());
        }
        // The dialog is shown only while the activity is not finishing, because showing a window
        // for an activity that is going away can fail.
        if (!context.isFinishing()) {
            confirmDialog.show();
        }
    }
}
