/*
 * Restores the user's chosen data from a downloaded backup folder on a background thread, then
 * reports the result. onPreExecute shows a progress dialog. doInBackground restores the selected
 * items in a fixed order (navigation database, logbook, flight plans, settings) and stops at the
 * first failure. onPostExecute closes the progress dialog and shows either a success or an error
 * dialog. restoreFromBackup moves each existing file aside to a ".backup" sibling before copying,
 * so that a failed copy can be rolled back.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BackupJob;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.io.File;

public final class BackupRestoreTask extends AsyncTask<Void,Void,OperationResult> {

    /**
     * The dialog that started the restore. It supplies the context for the result dialogs and the
     * hideUi flag and activity, and it is dismissed on success.
     */
    final DataRestoreDialog dataRestoreDialog;
    Context context;
    ProgressDlg progressDlg;
    BackupJob backupToDo;

    public BackupRestoreTask(DataRestoreDialog dlg, Context ctx, BackupJob job) {
        this.dataRestoreDialog = dlg;
        context = ctx;
        backupToDo = job;
    }

    @Override
    public final void onPreExecute() {
        progressDlg = ProgressDlg.showWithoutListener(context, context.getString(R.string.dialogs_Copying), context.getString(R.string.dialogs_PleaseWait),
                DataRestoreDialog.isHideUi(dataRestoreDialog));
    }

    @Override
    public final void onPostExecute(OperationResult result) {
        ProgressDlg.dismissSafely(progressDlg, DataRestoreDialog.getDialogActivity(dataRestoreDialog));

        // Code 0 is the success value set in doInBackground; any other code, which here can only
        // be 2, leads to the error dialog.
        if (result.getCode().intValue()==0) {
            ConfirmDialog confDlg = new ConfirmDialog(dataRestoreDialog.getContext(), null, new RestartInfoListener(this), false);
            confDlg.setTitle(R.string.GoogleDrive_RestoreOK_title);
            confDlg.setMessageResource(R.string.GoogleDrive_RestoreOK);
            confDlg.setIconResource(R.drawable.icon_ok_green);
            confDlg.show();
            // Any exception from dismissing the restore dialog is swallowed, so the success dialog
            // is still shown.
            try {
                dataRestoreDialog.dismiss();
            } catch (Exception ignored) {
            }
        } else {
            // On failure the restore dialog is left open.
            ConfirmDialog confDlg = new ConfirmDialog(dataRestoreDialog.getContext(), null, new NoOpTextListener(this), false);
            confDlg.setTitle(R.string.error_Error);
            confDlg.setMessageResource(R.string.error_CopyError);
            confDlg.setIconResource(R.drawable.icon_stop_red);
            confDlg.show();
        }
    }

    /**
     * Example: "/data/x.db" becomes "/data/x.db.backup", the place where the current file is kept
     * during a restore.
     */
    public static String backupPath(String path) {
        return path + ".backup";
    }

    public static boolean restoreFromBackup(String bckName, String path) {
        File bck = new File(backupPath(path));
        // A leftover ".backup" from an earlier run is deleted first, because File.renameTo onto an
        // existing file can fail on some platforms.
        if(bck.exists())
            bck.delete();

        File data = new File(path);
        boolean backupMade = false;
        // If there is no current file, backupMade stays false, and nothing is put back if the copy
        // fails.
        if(data.exists())
            backupMade = data.renameTo(new File(backupPath(path)));

        // The source is the file called bckName inside the Google disk data folder.
        File backupFile = new File(DataFolders.getGoogleDiskDataDir() + '/' + bckName);
        if(!AppUtils.copyFile(backupFile, new File(path))) {
            // Put the original file back
            if(backupMade) {
                File dataBackup = new File(backupPath(path));
                if (dataBackup.exists()) {
                    dataBackup.renameTo(new File(path));
                }
            }
            return false;
        }
        // After a successful copy the ".backup" file is left in place.
        return true;
    }

    @Override
    public final OperationResult doInBackground(Void... params) {
        // Database
        OperationResult resultToReturn = null;
        // Starts true, so if no item is selected the result is still success and the download
        // folder is deleted.
        boolean result = true;
        if(backupToDo.database) {
            result = restoreFromBackup("gpsilsvor.db", DataFolders.getFifDatabasePath());
        }
        // Each later step runs only if every earlier one succeeded; items restored before a
        // failure stay restored.
        if(result && backupToDo.logbook) {
            result = restoreFromBackup("logbook.db", DataFolders.getLogbookDbPath());
        }
        if(result && backupToDo.flightPlans) {
            result = restoreFromBackup("flight_plans.db", DataFolders.getFlightPlansDbPath());
        }
        if(result && backupToDo.settings) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            // Kept preferences are restored before all_settings.prefs is imported into the same
            // SharedPreferences.
            FIFActivity.restoreKeptPreferences(context, settings, false);
            result = FIFActivity.importPreferences(context, null, DataFolders.getGoogleDiskDataDir(), "all_settings.prefs", settings, false);
        }
        if(result) {
            // The download folder is deleted only when every selected item was restored; after a
            // failure its files remain.
            AppUtils.deleteRecursive(new File(DataFolders.getGoogleDiskDataDir()));
            resultToReturn = new OperationResult("Copy OK", 0);
        }
        else
            resultToReturn = new OperationResult("Copy Error", 2);

        return resultToReturn;
    }
}
