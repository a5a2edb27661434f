/*
 * Background task that downloads the backup archives from the cloud-drive backup folder into a
 * restore directory, unzips them there, and passes the list of downloaded files to DataRestoreDlg.
 * doInBackground empties the restore directory first, so each run starts clean, and onPostExecute
 * clears it again on failure. Result codes decide the outcome: 0 opens the restore dialog, 10
 * reports that no backup was found, and anything else reports a general restore error.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.dlgs.DataRestoreDlg;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;

import java.io.File;
import java.util.ArrayList;

public class GoogleDriveDataRestore extends AsyncTask<Void, Void, Result>
    {
    private Context context;
    private Activity activity;
    private GoogleDriveHelper googleDriveHelper;
    private boolean hideUi;
    private ProgressDlg progressDlg = null;

    /**
     * Builds the target path in the restore directory and deletes any existing file there so old
     * data is not mixed in. The file is added to the list whether or not it existed.
     */
    private void addFile(ArrayList<File> list, String fileName)
        {
        File downFile = new File(DataLocation.getGoogleDiskRestoreDir() + "/" + fileName);
        if(downFile.exists())
            {
            downFile.delete();
            }
        list.add(downFile);
        }

    /**
     * Requests the four archives named by GoogleDriveDataBackup, in the order the backup task
     * creates them.
     */
    private ArrayList<File> getListToDownload()
        {
        ArrayList<File> listFil = new ArrayList<>(6);
        addFile(listFil, GoogleDriveDataBackup.DATABASE_BACKUP_NAME);
        addFile(listFil, GoogleDriveDataBackup.LOGBOOK_BACKUP_NAME);
        addFile(listFil, GoogleDriveDataBackup.FLIGHT_PLANS_BACKUP_NAME);
        addFile(listFil, GoogleDriveDataBackup.SETTINGS_BACKUP_NAME);
        return listFil;
        }

    private void openErrMessageDlg(int msgId)
        {
        MessageDlg msg = new MessageDlg(context, null, new MessageDlg.OkListener() {
            @Override
            public void okPressed(String name) {

            }
        }, false);
        msg.setTitle(R.string.error_Error);
        msg.setMessage(msgId);
        msg.setTitleIcon(R.drawable.icon_stop_red);
        msg.show();
        }

    @Override
    protected void onPreExecute() {
        progressDlg = ProgressDlg.showProgressDlg(context, context.getString(R.string.GoogleDrive_DownloadingBackup), context.getString(R.string.dialogs_PleaseWait), hideUi);
    }

    private void openRestoreDlg(ArrayList<GoogleDriveHelper.GoogleDriveFileHolder> downList)
        {
        DataRestoreDlg dlg = new DataRestoreDlg(context, activity, hideUi, downList);
        dlg.show();
        }

    /**
     * Unzips each downloaded archive into the restore directory and deletes the archive
     * afterwards. The first failure stops the loop with code 2 and leaves earlier archives
     * extracted; onPostExecute then clears the directory.
     */
    private Result unzipFiles(ArrayList<GoogleDriveHelper.GoogleDriveFileHolder> downList)
        {
        for (GoogleDriveHelper.GoogleDriveFileHolder downFilHol : downList)
            {
            Result res;
            Log.d("AAA", "Unzipping: " + downFilHol.name);
            File zipFile = new File(DataLocation.getGoogleDiskRestoreDir() + "/" + downFilHol.name);

            try {
                AppUtils.unzipFile(zipFile, new File(DataLocation.getGoogleDiskRestoreDir()));
                zipFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
                res = new Result(2, "Unzipping error");
                return res;
                }
            }
        Result res = new Result(0, "Files downloaded successfully");
        return res;
        }

    @Override
    protected Result doInBackground(Void... params)
        {
        File dir = new File(DataLocation.getGoogleDiskRestoreDir());
        // Removes leftovers from an earlier run before the new download.
        AppUtils.deleteRecursive(dir);

        Result result;
        ArrayList<File> downList = getListToDownload();

        result = googleDriveHelper.downloadFiles(
            GoogleDriveDataBackup.BACKUP_FOLDER_NAME,
            downList,
            GoogleDriveDataBackup.BACKUP_MIME_TYPE
            );
        // A non-zero download code is returned unchanged, so a code of 10 from downloadFiles
        // reaches the not-found branch in onPostExecute.
        if(result.getCode().intValue() != 0)
            {
            return result;
            }
        // The unchecked cast relies on downloadFiles putting a list of GoogleDriveFileHolder into
        // its result data.
        ArrayList<GoogleDriveHelper.GoogleDriveFileHolder> downFiles = (ArrayList<GoogleDriveHelper.GoogleDriveFileHolder>) result.getData();
        result = unzipFiles(downFiles);
        if(result.getCode().intValue() != 0)
            {
            return result;
            }
        // Wraps the same holder list in a new success result so onPostExecute can pass it to the
        // restore dialog.
        result = new Result(0, "Data OK", downFiles);
        return result;
        }

    @Override
    protected void onPostExecute(Result result) {
        // context is cast to Activity here, so this task must be constructed with an Activity as
        // its context.
        ProgressDlg.dismissProgress(progressDlg, (Activity)context);
        switch(result.getCode().intValue())
            {
            case 0:
                openRestoreDlg((ArrayList<GoogleDriveHelper.GoogleDriveFileHolder>)result.getData());
                break;
            // On failure the restore directory is cleared so no partial data is left for a later
            // run.
            case 10:
                openErrMessageDlg(R.string.GoogleDrive_BackupNotFound);
                AppUtils.deleteRecursive(new File(DataLocation.getGoogleDiskRestoreDir()));
                break;
            default:
                openErrMessageDlg(R.string.GoogleDrive_RestoreError);
                AppUtils.deleteRecursive(new File(DataLocation.getGoogleDiskRestoreDir()));
                break;
            }
        }

    public GoogleDriveDataRestore(Context context, Activity activity, GoogleDriveHelper googleDriveHelper, boolean hideUi)
        {
        this.context = context;
        this.activity = activity;
        this.googleDriveHelper = googleDriveHelper;
        this.hideUi = hideUi;
        }
    }
