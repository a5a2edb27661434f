/*
 * Handles a missing Bluetooth permission found during a device scan. It shows a long toast asking
 * the user to allow the permission, dismisses the scan's progress dialog, and then starts the
 * Bluetooth permission request. All three steps use the activity of the scan thread's receiver
 * dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;

public final class PermissionRunnable implements Runnable {
    final BluetoothScanThread scanThread;

    public PermissionRunnable(BluetoothScanThread scanThread) {
        this.scanThread = scanThread;
    }

    public void run() {
        InfoDialogManager.showToastResource(BluetoothReceiverDialog.getDialogActivity(this.scanThread.dialog), R.string.FIFActivity_AllowPermission, InfoDialogManager.LENGTH_LONG);
        ProgressDlg.dismissSafely(this.scanThread.progressDlg, BluetoothReceiverDialog.getDialogActivity(this.scanThread.dialog));
        EditPreferences.requestBluetoothPermissions(BluetoothReceiverDialog.getDialogActivity(this.scanThread.dialog));
    }
}
