/*
 * Reacts to the outcome of backup initialization. A failure shows the result's message as a long
 * toast over the owner activity. Success gets the Google Drive helper through the owner and starts
 * a BackupTask for the stored job. The owner and job are fixed at construction, so each listener
 * serves one backup request.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import android.util.Log;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.BackupJob;
import gps.ils.vor.glasscockpit.tools.BackupTask;
import gps.ils.vor.glasscockpit.tools.GoogleDriveBackup;
import gps.ils.vor.glasscockpit.tools.InitCallback;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Backup data - result of the backup initialization
 */
public final class BackupInitListener implements InitCallback {

    /**
     * Owner Activity
     */
    final FIFActivity owner;

    /**
     * What to backup
     */
    final BackupJob backupToDo;

    public BackupInitListener(FIFActivity owner, BackupJob backupToDo) {
        this.owner = owner;
        this.backupToDo = backupToDo;
    }


    /**
     * Callback called when initialization failed.
     * @param result Result with error message
     */
    @Override
    public final void onInitError(OperationResult result) {
        Log.d("AAA", "dataBackup(), init error");
        InfoDialogManager.showToast(Toast.LENGTH_LONG, owner, result.getMessage());
    }

    /**
     * Callback called when initialization succeeded - start the backup task
     */
    @Override
    public final void onInitOk() {
        Log.d("AAA", "dataBackup(), init OK");
        GoogleDriveBackup googleDriveBackup = FIFActivity.getGoogleDriveHelper(owner);
        // The owner is passed in two argument positions along with the shared FIFActivity.hideUi
        // value, and the backupToDo captured at construction decides what the task backs up.
        new BackupTask(owner, owner, googleDriveBackup, backupToDo, FIFActivity.hideUi).execute();
    }
}
