/*
 * Moves the app's root data folder to the location given by a location type, on a background task
 * behind a progress dialog. onPreExecute shows the dialog and keeps it in a field, doInBackground
 * passes it to every file copy, and onPostExecute dismisses it. doInBackground first checks free
 * space at the target, then copies the tree file by file. Only if every step succeeded does it
 * store the new location type in the default shared preferences. The outcome reaches the
 * MoveDoneListener on the UI thread as a Result with a code and a message.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;

import java.io.File;

public class MoveDataLocationAsync extends AsyncTask<Void, Void, Result> {
    private Context context;
    private Activity activity;
    private ProgressDlg progressDlg;
    /**
     * Resolved by DataLocation to the target root, and written to preferences only after a
     * successful move.
     */
    private int dataLocationType;
    /**
     * Passed through to ProgressDlg.showProgressDlg when the dialog is created.
     */
    private boolean hideUi;
    private MoveDataLocationAsync.MoveDoneListener listener;

    public MoveDataLocationAsync(Context context, Activity activity, int dataLocationType, MoveDoneListener listener, boolean hideUi) {
        this.context = context;
        this.activity = activity;
        this.dataLocationType = dataLocationType;
        this.listener = listener;
        this.hideUi = hideUi;
    }

    /**
     * @param rootLocation Old (Source) location
     * @param targetLocation New (Destination) Location
     * @return 0 if there is enough free space, otherwise the required space in megabytes
     */
    private long checkFreeSpace(String rootLocation, String targetLocation) {
        DirectoryInfo info = new DirectoryInfo();
        info.checkDirectoryRecursive(new File(rootLocation));
        Log.d("AAA", info.toString());
        long freeSpaceOnCurrentLocation = AppUtils.getAvailableBytes(rootLocation);
        long freeSpaceOnChosenLocation = AppUtils.getAvailableBytes(targetLocation);
        long required;
        long spareFreeSpace;
        // Equal free-space figures are taken to mean one drive. There, room for the largest file
        // is enough, because moveDirectoryRecursive deletes each old file right after copying it.
        if (freeSpaceOnCurrentLocation == freeSpaceOnChosenLocation) {
            // Same free space on both locations: the largest file plus a reserve is needed
            required = info.getLargestFileSize();
            spareFreeSpace = 200 * 1000 * 1000;
        } else {
            // Different drives: the total size of all files plus a reserve is needed
            required = info.getTotalFilesSize();
            spareFreeSpace = 400 * 1000 * 1000;
        }
        required += spareFreeSpace;
        if (freeSpaceOnChosenLocation > required) {
            // Free space is ok
            return 0;
        }
        // Returns the whole requirement truncated to MB, not the shortfall. For example,
        // 1,500,000,000 bytes of files on different drives need 1,900,000,000 bytes, so 1900 is
        // returned when the target has less free space than that.
        long missing = required / (1000 * 1000);
        return missing;
    }

    public static boolean moveDirectoryRecursive(Activity activity, ProgressDlg progressDlg, String oldLocation, String newLocation) {
        File dir = new File(oldLocation);
        try {
            boolean status = true;
            // listFiles gives null for a missing or unreadable directory; the loop then throws,
            // and the catch turns that into false.
            File[] files = dir.listFiles();
            for (File f : files) {
                if (f.isFile()) {
                    String pathToFile = f.getAbsolutePath();

                    // Starts true so that Temp files, which are never copied, are still deleted
                    // below.
                    boolean copied = true;
                    // Files in Temp are not copied
                    if (!pathToFile.contains("/Temp/")) {
                        String destionationFileName = (newLocation + "/" + f.getName());
                        File destFile = new File(destionationFileName);
                        boolean done = AppUtils.copyFileWithProgress(activity, progressDlg, f, destFile);
                        if (!done) status = false;
                        copied = done;
                    }

                    // Delete old files except database files
                    if (copied && !pathToFile.contains("/Database/")) {
                        // Skipped when the copy failed, so a failed file stays in the old
                        // place.
                        f.delete();
                    }
                } else if (f.isDirectory()) {
                    String currentFolder = f.getName();
                    String destionationFileName = (newLocation + "/" + currentFolder);
                    File destinationFile = new File(destionationFileName);
                    // The target folder is created before recursing so that copies into it have a
                    // parent.
                    destinationFile.mkdirs();
                    // Recursive move to the next dir
                    boolean done = moveDirectoryRecursive(activity, progressDlg, (oldLocation + "/" + currentFolder), destionationFileName);
                    if (!done) status = false;
                }
            }
            // File.delete removes only an empty directory, so the old folder stays while Database
            // files or failed copies remain in it.
            dir.delete();
            // False if any copy or sub-move failed; the remaining files are still processed in
            // that case.
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AAA", "moveDirectoryRecursive error: " + e.getMessage());
            Log.d("AAA", oldLocation);
        }
        return false;
    }
    @Override
    protected void onPreExecute() {
        progressDlg = ProgressDlg.showProgressDlg(context, context.getString(R.string.dialogs_Moving), context.getString(R.string.dialogs_PleaseWait), hideUi);
    }

    @Override
    protected Result doInBackground(Void... args) {
        String oldLocation = DataLocation.getRootDataLocation();
        String newLocation = DataLocation.getRootDataLocation(dataLocationType);
        // Free space check
        long spaceMissingOnDriveInMB = checkFreeSpace(oldLocation, newLocation);
        if (spaceMissingOnDriveInMB > 0) {
            // Code 8 marks a space shortage, and the MB figure from checkFreeSpace is put into the
            // message.
            String msg = String.format(context.getString(R.string.error_NotEnoughFreeSpace, spaceMissingOnDriveInMB));
            return new Result(8, msg);
        }
        // The context given to the constructor must be an Activity, or this cast throws.
        boolean moved = moveDirectoryRecursive((Activity) context, progressDlg, oldLocation, newLocation);
        if (moved) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Saved only on full success, so after a partial move the stored location type still
            // points at the old root.
            DataLocation.saveDataLocationTypeToPref(preferences, dataLocationType);

            return new Result(0, "Successfully done");
        }
        return new Result(2, context.getString(R.string.ChangeDataLocationDlg_Error));
    }

    @Override
    protected void onPostExecute(Result result) {
        ProgressDlg.dismissProgress(progressDlg, activity);
        // Called after the dialog is dismissed; the listener must not be null.
        listener.onDone(result);
    }

    public interface MoveDoneListener {
        void onDone(Result result);
    }
}
