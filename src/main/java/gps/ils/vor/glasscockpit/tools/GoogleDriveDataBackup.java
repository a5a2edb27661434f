/*
 * Background task that zips the data sets chosen in a BackupToDo into a temp directory, uploads
 * them to a fixed cloud-drive folder through GoogleDriveHelper, and reports success or failure in
 * a dialog. A progress dialog is shown in onPreExecute and dismissed in onPostExecute on the UI
 * thread; zipping and upload run in doInBackground. The time of the last attempt is stored in
 * default shared preferences. isTimeToBackup compares that time with a user period in days to
 * decide when another automatic backup is due.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GoogleDriveDataBackup extends AsyncTask<Void, Void, Result>
    {
    /**
     * Preference key for the epoch-millisecond time of the last backup attempt. It is written by
     * setLastBackupTime and read by isTimeToBackup and getLastBackupTime.
     */
    public static final String BACKUP_TIME_MILIS_KEY = "GoogleDriveDataBackup.backupTimeMilis";

    /**
     * GoogleDriveDataRestore requests these same archive names, so renaming one here affects both
     * backup and restore.
     */
    public static final String DATABASE_BACKUP_NAME = "database_backup.zip";
    public static final String LOGBOOK_BACKUP_NAME = "logbook_backup.zip";
    public static final String FLIGHT_PLANS_BACKUP_NAME = "fpl_backup.zip";
    public static final String SETTINGS_NAME = "all_settings.prefs";
    public static final String SETTINGS_BACKUP_NAME = "all_settings.zip";

    public static final String BACKUP_FOLDER_NAME = "FLY is FUN backup";
    public static final String BACKUP_MIME_TYPE = "application/zip";

    private Context context;
    private Activity activity;
    private GoogleDriveHelper googleDriveHelper;
    private BackupToDo backupToDo;
    private boolean hideUi;
    private ProgressDlg progressDlg = null;

    /**
     * Flags choosing the data sets to back up; isAnyChecked is true when at least one of its seven
     * flags is set.
     */
    public static class BackupToDo
        {
        public boolean database = false;
        public boolean logbook = false;
        public boolean flightPlans = false;
        public boolean settings = false;
        public boolean listOfMaps = false;
        public boolean listOfTerrain = false;
        public boolean listOfPdfs = false;

        public boolean isAnyChecked()
            {
            if(database) return true;
            if(logbook) return true;
            if(flightPlans) return true;
            if(settings) return true;
            if(listOfMaps) return true;
            if(listOfTerrain) return true;
            if(listOfPdfs) return true;
            return false;
            }
        }

    /**
     * Zips one file into the temp directory under destFileName and appends the archive to list.
     * Any old archive with that name is deleted first; a delete failure is logged and ignored. An
     * IOException from zipping propagates to getListOfFiles.
     */
    private void zipFileAndAddItToList(ArrayList<File> list, String fileNameToZip, String destFileName) throws IOException
        {
        String tdir = DataLocation.getTempDirectory();
        String[] files = {fileNameToZip};
        String zippedName = tdir + "/" + destFileName;
        try
            {
            new File(zippedName).delete();
            }
        catch(Exception e)
            {
            e.printStackTrace();
            }
        Tools.zip(files, zippedName);
        File zippedFile = new File(zippedName);
        list.add(zippedFile);
        }

    /**
     * Builds archives in a fixed order: database, logbook, flight plans, settings. Returns null
     * when a zip throws or the settings export fails, which doInBackground turns into code 2. A
     * BackupToDo with none of these four set yields an empty list, not null.
     */
    private ArrayList<File> getListOfFiles()
        {
        ArrayList<File> ret = new ArrayList<File>(6);

        try
            {
            if(backupToDo.database)
                {
                String dbName = DataLocation.getDatabaseFileName();
                zipFileAndAddItToList(ret, dbName, DATABASE_BACKUP_NAME);
                }

            if(backupToDo.logbook)
                {
                String logbookName = DataLocation.getLogBookFileName();
                zipFileAndAddItToList(ret, logbookName, LOGBOOK_BACKUP_NAME);
                }

            if(backupToDo.flightPlans)
                {
                String flightPlansName = DataLocation.getFlightPlanFileName();
                zipFileAndAddItToList(ret, flightPlansName, FLIGHT_PLANS_BACKUP_NAME);
                }

            // Settings are first exported to a file in the temp directory, and that file is then
            // zipped like the others.
            if(backupToDo.settings)
                {
                String tempDir = DataLocation.getTempDirectory();
                if(! FIFActivity.exportAllPreferences(context, tempDir, SETTINGS_NAME, null) )
                    {
                    Log.d("AAA", "ZIP ERROR (preferences)");
                    return null;
                    }
                zipFileAndAddItToList(ret, tempDir + "/" + SETTINGS_NAME, SETTINGS_BACKUP_NAME);
                }
            }
        catch (IOException e)
            {
            Log.d("AAA", "ZIP ERROR");
            e.printStackTrace();
            return null;
            }
        Log.d("AAA", "ZIP OK");
        return ret;
        }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; hideUi is passed through to the progress
        // dialog.
        progressDlg = ProgressDlg.showProgressDlg(context, context.getString(R.string.GoogleDrive_UploadingBackup), context.getString(R.string.dialogs_PleaseWait), hideUi);
    }

    @Override
    protected Result doInBackground(Void... params)
        {
        ArrayList<File> listOfFilesForGoogleDrive = getListOfFiles();
        // A null list means zipping failed; code 2 is non-zero, so onPostExecute shows the error
        // dialog.
        if(listOfFilesForGoogleDrive == null)
            {
            return new Result(2, context.getString(R.string.dialogs_FileWriteError));
            }
        Result result = googleDriveHelper.uploadFiles(
                BACKUP_FOLDER_NAME,
                listOfFilesForGoogleDrive,
                BACKUP_MIME_TYPE,
                true
                );
        return result;
        }

    @Override
    protected void onPostExecute(Result result) {

        ProgressDlg.dismissProgress(progressDlg, activity);

        // Code 0 means success; any other code shows the error dialog.
        if(result.getCode().intValue() == 0)
            {
            setLastBackupTime(context, AppUtils.getUtcNowMillis());
            MessageDlg msg = new MessageDlg(context, null, new MessageDlg.OkListener() {
                @Override
                public void okPressed(String name) {

                }
            }, true);
            msg.setTitle(R.string.GoogleDrive_BackupOK_title);
            msg.setMessage(R.string.GoogleDrive_BackupOK);
            msg.setTitleIcon(R.drawable.icon_ok_green);
            msg.show();
            }
        else
            {
            // The failure branch also stores the current time as the last backup time, so
            // isTimeToBackup waits a full period before the next automatic attempt even after a
            // failed upload.
            setLastBackupTime(context, AppUtils.getUtcNowMillis());
            MessageDlg msg = new MessageDlg(context, null, new MessageDlg.OkListener() {
                @Override
                public void okPressed(String name) {

                }
            }, true);
            msg.setTitle(R.string.error_Error);
            msg.setMessage(R.string.GoogleDrive_BackupError);
            msg.setTitleIcon(R.drawable.icon_stop_red);
            msg.show();
            }
        }

    public GoogleDriveDataBackup(Context context, Activity activity, GoogleDriveHelper googleDriveHelper, BackupToDo backupToDo, boolean hideUi)
        {
        this.context = context;
        this.activity = activity;
        this.googleDriveHelper = googleDriveHelper;
        this.backupToDo = backupToDo;
        this.hideUi = hideUi;
        }

    /**
     * Reads the period in days from a string preference, defaulting to "30"; a period of 0 or less
     * turns automatic backup off. On the first check, with no stored time, it stores now and
     * returns false, so the first automatic backup comes one period later. Example: a period of 30
     * gives 2592000000 ms, so a last backup 31 days ago returns true. A non-numeric preference
     * throws inside the try and returns false.
     */
    public static boolean isTimeToBackup(Context context)
        {
        try
            {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long preriod = Long.valueOf(prefs.getString("googleDriveBackupPeriod" + "_days",  "30"));
            if(preriod <= 0)
                {
                return false;
                }
            long periodMilis = preriod * 1000 * 3600 * 24;
            long nowMilis = AppUtils.getUtcNowMillis();
            long lastBackupMilis = prefs.getLong(BACKUP_TIME_MILIS_KEY, 0);
            if(lastBackupMilis == 0)
                {
                setLastBackupTime(context, nowMilis);
                return false;
                }
            if(nowMilis - lastBackupMilis > periodMilis)
                {
                return true;
                }
            }
        catch(Exception e)
            {
            e.printStackTrace();
            }
        return false;
        }

    /**
     * Returns 0 when no backup time has been stored yet.
     */
    public static long getLastBackupTime(Context context)
        {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastBackupMilis = prefs.getLong(BACKUP_TIME_MILIS_KEY, 0);
        return lastBackupMilis;
        }

    /**
     * commit writes synchronously; this is called from onPostExecute on the UI thread and from
     * isTimeToBackup.
     */
    private static void setLastBackupTime(Context context, long backupTime)
        {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong(BACKUP_TIME_MILIS_KEY, backupTime);
        ed.commit();
        }
    }
