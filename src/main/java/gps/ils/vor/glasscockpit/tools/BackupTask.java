/*
 * Builds zip archives of the selected app data in the temporary folder on a background thread and
 * passes them to the upload helper, with a progress dialog on screen. onPreExecute opens the
 * dialog. doInBackground zips each selected item through zipFile and uploads the resulting list.
 * onPostExecute closes the dialog, stores the current UTC time under BACKUP_TIME_MILIS_KEY and
 * shows a success or error dialog. isTimeToBackup reads that same stored time to decide whether an
 * automatic backup is due.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import androidx.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Backup task running on a separate thread, also showing Progress window */
public final class BackupTask extends AsyncTask
{
    public static final String FLIGHT_PLANS_BACKUP_NAME = "fpl_backup.zip";
    public static final String SETTINGS_BACKUP_NAME = "all_settings.zip";
    public static final String LOGBOOK_BACKUP_NAME = "logbook_backup.zip";
    public static final String DATABASE_BACKUP_NAME = "database_backup.zip";

    public static final String BACKUP_MIME_TYPE = "application/zip";
    public static final String BACKUP_FOLDER_NAME = "FLY is FUN backup";   // Name of the folder where the backup file is saved to in Google Drive

    /**
     * Preference key holding the UTC time in milliseconds of the last backup attempt;
     * onPostExecute writes it after both success and failure, and isTimeToBackup writes it on its
     * first call.
     */
    public static final String BACKUP_TIME_MILIS_KEY = "GoogleDriveDataBackup.backupTimeMilis";

    /**
     * File name of the exported preferences in the temporary folder; that file is then zipped as
     * SETTINGS_BACKUP_NAME.
     */
    public static final String SETTINGS_NAME = "all_settings.prefs";

    private final Context context;
    private final Activity activity;
    private final GoogleDriveBackup googleDriveHelper;    // Helper for the Google Drive access
    private BackupJob backupToDo; // Defines what backups will be done. Data will be read in this task.
    /**
     * Passed to the progress dialog in onPreExecute.
     */
    private boolean hideUi;
    /**
     * Set in onPreExecute and dismissed in onPostExecute; it stays null until the task starts.
     */
    private ProgressDlg progressDlg = null;


    public BackupTask(Context context, Activity activity, GoogleDriveBackup googleDriveHelper, BackupJob backupToDo, boolean hideUi)
    {
        this.context = context;
        this.activity = activity;
        this.googleDriveHelper = googleDriveHelper;
        this.backupToDo = backupToDo;
        this.hideUi = hideUi;
    }

    /**
     * Zips the single file at srcPath into the temporary-folder file zipfileName, replacing any
     * earlier file of that name. The zip File is appended to result only after the archive is
     * fully written and closed; on an IOException nothing is appended and the exception goes to
     * the caller.
     */
    public static void zipFile(String srcPath, String zipfileName, ArrayList result) throws IOException
    {
        String[] srcPaths = new String[]{srcPath};
        String tempPath = DataFolders.getTempDir();
        String destPath = tempPath + "/" + zipfileName;

        // Delete old version of temporary Zip file
        try
        {
            // A failed delete is only logged; the FileOutputStream below truncates an existing
            // file in any case.
            new File(destPath).delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Zip one file
        ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(destPath)));
        try
        {
            byte[] data = new byte[32768];
            for (String src : srcPaths)
            {
                FileInputStream fi = new FileInputStream(src);
                BufferedInputStream input = new BufferedInputStream(fi, 32768);
                try
                {
                    // The entry name is the text after the last '/', so /x/y/fif.db is stored as
                    // fif.db; a path with no '/' gives index -1 + 1 = 0 and keeps the whole path.
                    ZipEntry entry = new ZipEntry(src.substring(
                            src.lastIndexOf("/") + 1));
                    zout.putNextEntry(entry);
                    int count;
                    // Copies in 32768-byte chunks; read returns -1 at end of file, and the last
                    // chunk's count may be smaller than the buffer.
                    while ((count = input.read(data, 0, 32768)) != -1)
                    {
                        zout.write(data, 0, count);
                    }
                }
                finally
                {
                    input.close();
                }
            }
        }
        finally
        {
            // Closing the zip stream writes the archive's central directory, so the file is not a
            // valid zip before this point; this is why it is added to result only afterwards.
            zout.close();
        }

        // Add ZIP file to result
        result.add(new File(destPath));
    }

    @Override
    public final Object doInBackground(Object[] params)
    {
        // Collects the archives in the order database, logbook, flight plans, settings. Null marks
        // a failure, which skips the upload.
        ArrayList zippedFiles = new ArrayList(6);  // List of zipped files to upload (null on error)
        try
        {
            if (backupToDo.database)
            {
                String internalPath = DataFolders.getFifDatabasePath();
                zipFile(internalPath, DATABASE_BACKUP_NAME, zippedFiles);
            }
            if (backupToDo.logbook)
            {
                String internalPath = DataFolders.getLogbookDbPath();
                zipFile(internalPath, LOGBOOK_BACKUP_NAME, zippedFiles);
            }

            if (backupToDo.flightPlans)
            {
                String internalPath = DataFolders.getFlightPlansDbPath();
                zipFile(internalPath, FLIGHT_PLANS_BACKUP_NAME, zippedFiles);
            }

            if (backupToDo.settings)
            {
                // Export preferences
                String tempDir = DataFolders.getTempDir();
                // Writes the preferences to tempDir/SETTINGS_NAME. A false result discards the
                // whole list, so archives already made for the other items are not uploaded
                // either.
                boolean ok = FIFActivity.exportPreferences(context, tempDir, SETTINGS_NAME, null);
                if (!ok)
                {
                    Log.d("AAA", "ZIP ERROR (preferences)");
                    zippedFiles = null;
                }
                else
                {
                    // Zip settings file
                    String tempFileName = tempDir + "/" + SETTINGS_NAME;
                    zipFile(tempFileName, SETTINGS_BACKUP_NAME, zippedFiles);
                    Log.d("AAA", "ZIP OK");
                }
            }
            else
                Log.d("AAA", "ZIP OK");
        }
        catch (IOException e)   // Failed to create backup
        {
            Log.d("AAA", "ZIP ERROR");
            e.printStackTrace();
            zippedFiles = null;
        }

        // Upload, if files were zipped correctly
        OperationResult result;
        // Any zip or export failure yields an error result without calling the upload helper;
        // otherwise the helper's result goes to onPostExecute unchanged.
        if (zippedFiles == null)
            result = new OperationResult(context.getString(R.string.dialogs_FileWriteError), OperationResult.ERROR);
        else
        {
            // Upload to Google drive
            result = googleDriveHelper.uploadBackups(zippedFiles);
        }
        return result;
    }


    @Override
    public final void onPostExecute(Object result)
    {
        // The result is the OperationResult built in doInBackground.
        OperationResult opResult = (OperationResult) result;
        ProgressDlg.dismissSafely(progressDlg, activity);   // Close the Progress dialog

        // Any code other than OperationResult.OK takes the failure branch.
        if (opResult.getCode() == OperationResult.OK)    // Backup succeeded
        {
            // Store time of the backup
            long now = AppUtils.getUtcNowMillis();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();

            editor.putLong(BACKUP_TIME_MILIS_KEY, now);

            // commit writes synchronously, so the new time is stored before the dialog is shown.
            editor.commit();

            ConfirmDialog dialog = new ConfirmDialog(context, null, new NoOpMessageListener(this), true);
            dialog.setTitle(R.string.GoogleDrive_BackupOK_title);
            dialog.setMessageResource(R.string.GoogleDrive_BackupOK);
            dialog.setIconResource(R.drawable.icon_ok_green);
            dialog.show();
        }

        else    // Backup failed
        {
            // Store time of the backup
            long now = AppUtils.getUtcNowMillis();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();

            // The time is recorded even after a failure, so isTimeToBackup waits a full period
            // before the next automatic attempt.
            editor.putLong(BACKUP_TIME_MILIS_KEY, now);

            editor.commit();

            // Failed
            ConfirmDialog dialog = new ConfirmDialog(context, null, new BackupFailedNoOpListener(this), true);
            dialog.setTitle(R.string.error_Error);
            dialog.setMessageResource(R.string.GoogleDrive_BackupError);
            dialog.setIconResource(R.drawable.icon_stop_red);
            dialog.show();

        }
    }

    @Override
    public final void onPreExecute()
    {
        // Runs on the UI thread before doInBackground starts.
        progressDlg = ProgressDlg.showWithoutListener(context, context.getString(R.string.GoogleDrive_UploadingBackup), context.getString(R.string.dialogs_PleaseWait), hideUi);
    }

    /**
     * True when an automatic backup is due: the period (setting googleDriveBackupPeriod_days, default 30 days;
     * 0 or less switches it off) has passed since the last backup. The first call only notes the time.
     */
    public static boolean isTimeToBackup(Context context)
    {
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The period setting is stored as a string of days; a non-numeric value throws
            // NumberFormatException, which the catch turns into false.
            long period = Long.valueOf(prefs.getString("googleDriveBackupPeriod" + "_days", "30"));
            if (period <= 0)
                return false;
            long nowMilis = AppUtils.getUtcNowMillis();
            long lastBackupMilis = prefs.getLong(BACKUP_TIME_MILIS_KEY, 0);
            // Zero means no time has been stored yet. The current time is saved as the starting
            // point, so the first due backup comes one full period later.
            if (lastBackupMilis == 0)
            {
                prefs.edit().putLong(BACKUP_TIME_MILIS_KEY, nowMilis).commit();
                return false;
            }
            // Compares in milliseconds with a strict greater-than. For example, 30 days is 30 *
            // 86,400,000 = 2,592,000,000 ms, computed in long arithmetic so it cannot overflow.
            return nowMilis - lastBackupMilis > period * 1000L * 3600L * 24L;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
