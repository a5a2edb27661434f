/*
 * Mirrors the backup listener for restores. On initialization failure it shows the error message
 * as a long toast. On success it gets the Google Drive helper through the owner activity and
 * starts a GoogleDriveRestoreTask. No job is held, so the task is built only from the owner, the
 * helper and the shared hideUi value.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import android.util.Log;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.GoogleDriveBackup;
import gps.ils.vor.glasscockpit.tools.GoogleDriveRestoreTask;
import gps.ils.vor.glasscockpit.tools.InitCallback;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Restore data - result of the restore initialization
 */
public final class BackupRestoreListener implements InitCallback {

    /**
     * Owner Activity
     */
    final FIFActivity owner;

    public BackupRestoreListener(FIFActivity owner) {
        this.owner = owner;
    }


    /**
     * Callback called when initialization failed.
     * @param result Result with error message
     */
    @Override
    public final void onInitError(OperationResult result) {
        Log.d("AAA", "dataRestore(), init error");
        // The toast shows the result's message text unchanged, whatever the initializer supplied.
        InfoDialogManager.showToast(Toast.LENGTH_LONG, owner, result.getMessage());
    }

    /**
     * Callback called when initialization succeeded - start the restore task
     */
    @Override
    public final void onInitOk() {
        Log.d("AAA", "dataRestore(), init OK");
        GoogleDriveBackup googleDriveBackup = FIFActivity.getGoogleDriveHelper(owner);
        new GoogleDriveRestoreTask(owner, owner, googleDriveBackup, FIFActivity.hideUi).execute();
    }
}
