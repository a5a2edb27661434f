/*
 * Downloads backup archives from Google Drive in the background, unzips them into the Google Drive
 * data folder and, on success, hands the list of downloaded entries to a restore dialog.
 * onPreExecute shows a progress dialog on the UI thread. doInBackground clears the folder, asks
 * GoogleDriveBackup to download four named zip files and unzips each returned entry. onPostExecute
 * dismisses the progress dialog and opens either the restore dialog or an error message. On a
 * not-found or any other non-OK code the folder is deleted again.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.DataRestoreDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.io.File;
import java.util.ArrayList;

/**
 * gps.ils.vor.glasscockpit.tools.GoogleDriveRestoreTask
 */
public final class GoogleDriveRestoreTask extends AsyncTask<Void, Void, OperationResult> {
    private Context context = null;
    private Activity activity;
    private boolean hideUi;
    private GoogleDriveBackup googleDriveHelper;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so both callbacks share this one
     * dialog.
     */
    private ProgressDlg progressDlg = null;

    public GoogleDriveRestoreTask(Context context_, Activity activity_, GoogleDriveBackup googleDriveHelper_,
            boolean hideUi_) {
        super();
        context = context_;
        activity = activity_;
        googleDriveHelper = googleDriveHelper_;
        hideUi = hideUi_;
    }

    @Override
    public final void onPreExecute() {
        progressDlg = ProgressDlg.showWithoutListener(context,
                context.getString(R.string.GoogleDrive_DownloadingBackup),
                context.getString(R.string.dialogs_PleaseWait), hideUi);
    }

    @Override
    public final OperationResult doInBackground(Void... params) {
        File backupSettingsFile;
        OperationResult result;

        // Clear backup directory and collect the backup files to download
        AppUtils.deleteRecursive(new File(DataFolders.getGoogleDiskDataDir()));
        java.util.ArrayList<File> backupFiles = new java.util.ArrayList<File>(6);
        addBackupFile("database_backup.zip", backupFiles);
        addBackupFile("logbook_backup.zip", backupFiles);
        addBackupFile("fpl_backup.zip", backupFiles);
        addBackupFile("all_settings.zip", backupFiles);

        // Download the backups
        result = googleDriveHelper.downloadBackups(backupFiles);
        // On OK, the download result's data is read as a list of CalendarEntry, one for each
        // downloaded file; any other code is returned unchanged.
        if (result.getCode() == OperationResult.OK) {
            @SuppressWarnings("unchecked")
            java.util.ArrayList<CalendarEntry> fileEntries
                    = (java.util.ArrayList<CalendarEntry>) result.getData();
            // Each archive is unzipped into the data folder and its zip file is then deleted. The
            // first failure replaces the result with ERROR and stops the loop, leaving later zips
            // on disk. With an empty list the download result passes through as it was.
            for (CalendarEntry fileEntry : fileEntries) {
                Log.d("AAA", "Unzipping: " + fileEntry.name);
                backupSettingsFile = new File(DataFolders.getGoogleDiskDataDir() + "/" + fileEntry
                        .name);
                try {
                    AppUtils.unzipFile(backupSettingsFile, new File(DataFolders.getGoogleDiskDataDir
                            ()));
                    backupSettingsFile.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = new OperationResult("Unzipping error", OperationResult.ERROR);
                    break;
                }
                // A successful unzip resets the result to OK, so only a failure ends the loop with
                // ERROR.
                result = new OperationResult("Files downloaded successfully", OperationResult.OK);
            }

            // Only an OK result gets the entry list attached as data, which onPostExecute passes
            // on to DataRestoreDialog.
            if (result.getCode() == OperationResult.OK) {
                result = new OperationResult(OperationResult.OK, "Data OK", fileEntries);
            }
        }

        return result;
    }

    /**
     * Builds the path inside the data folder, deletes any existing file of that name and adds the
     * path to the list; the file itself is not created here.
     */
    public static void addBackupFile(String fileName, java.util.ArrayList<File> list) {
        File file = new File(DataFolders.getGoogleDiskDataDir() + "/" + fileName);
        if (file.exists())
            file.delete();
        list.add(file);
    }

    @Override
    public final void onPostExecute(OperationResult result) {
        // context is cast to Activity, so the task must be built with an Activity as its context.
        ProgressDlg.dismissSafely(progressDlg, (Activity) context);
        switch (result.getCode()) {
            case OperationResult.OK:
                DataRestoreDialog dlg = new DataRestoreDialog(context, activity,
                        hideUi, (java.util.ArrayList<CalendarEntry>) result.getData());
                dlg.show();
                break;
            // A missing backup and any other error both clear the data folder; they differ only in
            // the message shown.
            case OperationResult.FILE_OR_FOLDER_NOT_FOUND:
                showError(R.string.GoogleDrive_BackupNotFound);
                AppUtils.deleteRecursive(new File(DataFolders.getGoogleDiskDataDir()));
                break;
            default:
                showError(R.string.GoogleDrive_RestoreError);
                AppUtils.deleteRecursive(new File(DataFolders.getGoogleDiskDataDir()));
                break;
        }
    }

    /**
     * Shows a modal error dialog with a red stop icon and the given string resource as its
     * message; this task is wrapped in a MessageCallbackAdapter as the callback.
     */
    public final void showError(int messageID) {
        ConfirmDialog dlg = new ConfirmDialog(context, null,
                new MessageCallbackAdapter(this), false);
        dlg.setTitle(R.string.error_Error);
        dlg.setMessageResource(messageID);
        dlg.setIconResource(R.drawable.icon_stop_red);
        dlg.show();
    }
}
