/*
 * Moves the app's whole data folder to another storage location on a background thread.
 * onPreExecute shows a progress dialog, doInBackground checks free space, copies the tree and
 * stores the new location type in shared preferences only if every copy succeeded, and
 * onPostExecute closes the dialog and hands the result to the listener. The progress dialog field
 * is set on the UI thread before the background work reads it.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.DataLocationChangeListener;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.io.File;

public final class DataLocationTask extends AsyncTask<Void, Void, OperationResult>
{
    private Context context;
    private Activity activity;
    private int dataLocationType;
    private ProgressDlg progressDlg;
    private DataLocationChangeListener listener;
    private boolean hideUi;

    //--------------------------------------
    // Init
    //--------------------------------------
    public DataLocationTask(Context context, Activity activity, int dataLocationType,
                            DataLocationChangeListener listener, boolean hideUi)
    {
        super();
        this.context = context;
        this.activity = activity;
        this.dataLocationType = dataLocationType;
        this.listener = listener;
        this.hideUi = hideUi;
    }

    //--------------------------------------
    // Move directory recursively
    //--------------------------------------
    static public boolean moveDirectoryRecursive(Activity activity, ProgressDlg monitor,
                                                 String sourceDir, String destDir)
    {
        // Stays true unless a copy or a nested move fails; a failure does not stop the walk, so as
        // much as possible is still moved.
        boolean result = true;
        File dir = new File(sourceDir);
        try
        {
            // listFiles returns null when the source is not a readable directory; the resulting
            // exception is caught below and reported as false.
            for (File child : dir.listFiles())
            {
                if (child.isFile())
                {
                    //  Copy file
                    String path = child.getAbsolutePath();
                    // Files under a Temp folder are not copied but are still deleted, so temporary
                    // data is discarded rather than moved.
                    boolean isTemp = path.contains("/Temp/");
                    if (!isTemp)
                    {
                        String destPath = destDir + "/" + child.getName();
                        File destFile = new File(destPath);
                        boolean copyResult = AppUtils.copyFileWithProgress(activity, monitor, child, destFile);
                        if (!copyResult)
                        {
                            result = false;
                            // A file whose copy failed is skipped before the delete step, so its
                            // source stays in place.
                            continue;
                        }
                    }
                    boolean isDatabase = path.contains("/Database/");
                    // Files under a Database folder are copied but kept at the source.
                    if (!isDatabase)
                        child.delete();
                }
                else
                    if (child.isDirectory())
                {
                    //  Create dest dir and copy recursive
                    String destPath = destDir + "/" + child.getName();
                    File newDestDirFile = new File(destPath);
                    // The destination subfolder is created before recursing so the nested copies
                    // have a parent to write into.
                    newDestDirFile.mkdirs();
                    String newSourcePath = sourceDir + "/" + child.getName();
                    boolean recursiveResult = moveDirectoryRecursive(activity, monitor, newSourcePath, destPath);
                    if (!recursiveResult)
                        result = false;
                }
            }
            // File.delete only removes an empty directory, so a folder that still holds database
            // files or failed copies survives.
            dir.delete();
            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("AAA", "moveDirectoryRecursive error: "+e.getMessage());
            Log.d("AAA", sourceDir);
            return false;
        }
    }

    //--------------------------------------
    // On background thread
    //--------------------------------------
    @Override
    protected OperationResult doInBackground(Void... params)
    {
        String sourceDir = DataFolders.getDataRoot();
        String destDir = DataFolders.getRootLocation(dataLocationType);

        //  Calculate files size
        DirectoryInfo dirInfo = new DirectoryInfo();
        File sourceFile = new File(sourceDir);
        dirInfo.scan(sourceFile);
        String devInfo = dirInfo.toString();
        Log.d("AAA", devInfo);

        long sourceSpace = AppUtils.getAvailableBytes(sourceDir);
        long destSpace = AppUtils.getAvailableBytes(destDir);
        long neededSpace = 0;
        // Equal free space at both paths is taken as meaning the same volume, where only the
        // largest file needs room at a time, plus 200,000,000 bytes of headroom. Otherwise the
        // whole tree plus 400,000,000 bytes is required: for 1,500,000,000 bytes of files the need
        // is 1,900,000,000.
        if (sourceSpace == destSpace)
            neededSpace = dirInfo.getLargestFileSize() + 200000000L;
        else
            neededSpace = dirInfo.getTotalFilesSize() + 400000000L;
        long toFreeMb = 0;
        if (destSpace <= neededSpace)
            toFreeMb = neededSpace / 1000000L;

        //  Check that destination has enough space
        if (toFreeMb > 0)
        {
            String freeSpaceText = context.getString(R.string.error_NotEnoughFreeSpace, toFreeMb);
            String message = String.format(freeSpaceText);
            return new OperationResult(message, OperationResult.NOT_ENOUGH_FREE_SPACE);
        }

        // The context must be an Activity; the cast fails otherwise.
        boolean result = moveDirectoryRecursive((Activity)context, progressDlg, sourceDir, destDir);
        if (result)
        {
            //  Save dir type
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            int type = dataLocationType;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("DataFolderType", type);
            // commit writes synchronously, which is acceptable here because this runs off the UI
            // thread.
            editor.commit();

            return new OperationResult("Successfully done", OperationResult.OK);
        }
        else
        {
            String message = context.getString(R.string.ChangeDataLocationDlg_Error);
            return new OperationResult(message, OperationResult.ERROR);
        }
    }

    //--------------------------------------
    // On UI thread start
    //--------------------------------------
    @Override
    protected void onPreExecute()
    {
        String status = context.getString(R.string.dialogs_Moving);
        String message = context.getString(R.string.dialogs_PleaseWait);
        progressDlg = ProgressDlg.showWithoutListener(context, status, message, hideUi);
    }

    //--------------------------------------
    // On UI thread finish
    //--------------------------------------
    @Override
    protected void onPostExecute(OperationResult result)
    {
        // The dialog is closed before the listener runs so the listener can show its own UI.
        ProgressDlg.dismissSafely(progressDlg, activity);
        listener.onFinished(result);
    }
}
