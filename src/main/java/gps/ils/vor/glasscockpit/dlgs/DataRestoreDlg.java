/*
 * Shows a dialog that lets the user pick which downloaded Google Drive backup items to restore,
 * then copies the chosen ones into place on a background task. onCreate builds the choices from
 * the holder list: each recognised backup name enables and ticks its checkbox. OK turns the ticks
 * into a BackupToDo and hands it to RestoreFilesAsync. That task copies each chosen file from the
 * restore folder over the live file, keeping the previous file to fall back on, and replaces the
 * preferences for settings. On success it deletes the restore folder and offers an app restart;
 * FIFDatabase's open lock is set in onCreate and cleared when the dialog is detached from its
 * window.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.tools.GoogleDriveDataBackup.BackupToDo;
import gps.ils.vor.glasscockpit.tools.GoogleDriveHelper.GoogleDriveFileHolder;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataRestoreDlg extends Dialog  implements View.OnClickListener {
    private Activity activity;
    private boolean hideUi;

    private CheckBox cbDatabase;
    private CheckBox cbLogbook;
    private CheckBox cbFlightPlans;
    private CheckBox cbSettings;

    /**
     * Holders produced by the download step; only their name and dateTime are read, in setData and
     * enableCheckBox.
     */
    ArrayList<GoogleDriveFileHolder> downloadedHolders;

    /**
     * The back callback goes to finishDlg, so a back gesture closes the dialog exactly like the
     * cancel buttons.
     */
    public DataRestoreDlg(Context context, Activity _activity, boolean _hideUi, ArrayList<GoogleDriveFileHolder> _downloadedHolders) {
        super(context);
        hideUi = _hideUi;
        activity = _activity;
        downloadedHolders = _downloadedHolders;

        AppUtils.setBackCallback(this, new Runnable() {
            @Override
            public void run() {
                finishDlg();
            }
        });
    }

    /**
     * Ticks the box and appends a second label line with the backup's creation time in local time;
     * with a null dateTime the label text is kept as is. A name appearing twice in the list
     * appends the time twice, because the current label is extended each call.
     */
    private void enableCheckBox(CheckBox cb, GoogleDriveFileHolder holder) {
        cb.setEnabled(true);
        cb.setChecked(true);
        String text = cb.getText().toString();
        String srcText = "";
        if (holder.dateTime != null)
            srcText = "\n" + getContext().getString(R.string.DataRestoreDlg_Created) + " "
                    + Tools.formatDateTimeNoSecondsDefaultTimeZone(holder.dateTime.getValue()) + " " + getContext().getString(R.string.unit_LT);
        cb.setText(text + srcText);
    }

    /**
     * All four boxes start disabled, so an item with no matching holder can't be chosen; holder
     * names outside the four cases are ignored.
     */
    private void setData() {
        cbDatabase.setEnabled(false);
        cbLogbook.setEnabled(false);
        cbFlightPlans.setEnabled(false);
        cbSettings.setEnabled(false);

        for (GoogleDriveFileHolder holder : downloadedHolders) {
            switch (holder.name) {
                case "database_backup.zip":
                    enableCheckBox(cbDatabase, holder);
                    break;
                case "logbook_backup.zip":
                    enableCheckBox(cbLogbook, holder);
                    break;
                case "fpl_backup.zip":
                    enableCheckBox(cbFlightPlans, holder);
                    break;
                case "all_settings.zip":
                    enableCheckBox(cbSettings, holder);
                    break;
            }
        }
    }

    /**
     * Any exception from dismiss is dropped, so back, cancel and a finished restore can all call
     * this freely.
     */
    private void finishDlg() {
        try {
            this.dismiss();
        } catch (Exception e) {}
    }

    /**
     * With nothing ticked this returns without feedback and the dialog stays open; the dialog is
     * not dismissed here but only after a successful restore.
     */
    private void onOk() {
        BackupToDo backupToDo = new BackupToDo();
        backupToDo.database = cbDatabase.isChecked();
        backupToDo.logbook = cbLogbook.isChecked();
        backupToDo.flightPlans = cbFlightPlans.isChecked();
        backupToDo.settings = cbSettings.isChecked();

        if (backupToDo.isAnyChecked())
            new RestoreFilesAsync(getContext(), backupToDo).execute();
    }

    @Override
    public void onBackPressed() {
        finishDlg();
    }

    @Override
    public void onClick(View view) {
        // Header and footer buttons share the same cancel and OK actions.
        switch(view.getId()) {
            case R.id.cancelHeaderButton:
            case R.id.cancelButton:
                finishDlg();
                break;
            case R.id.okButton:
            case R.id.okMenuButton:
                onOk();
                break;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_data_restore);

        findViewById(R.id.cancelHeaderButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.okMenuButton).setOnClickListener(this);

        cbDatabase = (CheckBox) findViewById(R.id.database);
        cbLogbook = (CheckBox) findViewById(R.id.logbook);
        cbFlightPlans = (CheckBox) findViewById(R.id.flightPlans);
        cbSettings = (CheckBox) findViewById(R.id.appSettings);

        // The open lock is taken before any restore can start and is released in
        // onDetachedFromWindow, so it spans the dialog's whole time on screen.
        FIFDatabase.setOpenLock(true);
        setData();
    }

    @Override
    public void show() {
        // The window is non-focusable while it is shown and the system UI is hidden on its decor
        // view, and only then does it become focusable again, so showing the dialog does not bring
        // the system bars back.
        if (hideUi) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d("AAA", "FIFDatabase.SetOpenLock(false)");
        FIFDatabase.setOpenLock(false);
        super.onDetachedFromWindow();
    }

    /**
     * Runs the copy off the UI thread between a progress dialog and a result message; the Result
     * code is 0 on success and 2 on any failure.
     */
    private class RestoreFilesAsync extends AsyncTask<Void, Void, Result> {
        ProgressDlg progressDlg;
        Context context;
        BackupToDo backupToDo;

        public RestoreFilesAsync(Context _context, BackupToDo _backupToDo) {
            context = _context;
            backupToDo = _backupToDo;
        }

        /**
         * For example "/data/x/logbook.db" gives "/data/x/logbook.db.backup", next to the live
         * file.
         */
        private String getBackupPath(String path) {
            return path + ".backup";
        }

        @SuppressWarnings("unchecked")
        private void putAllPreferences(SharedPreferences prefs, Map<String, ?> values) {
            SharedPreferences.Editor editor = prefs.edit().clear();
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                String k = entry.getKey();
                Object v = entry.getValue();
                if (v instanceof Boolean) editor.putBoolean(k, (Boolean) v);
                else if (v instanceof Integer) editor.putInt(k, (Integer) v);
                else if (v instanceof Long) editor.putLong(k, (Long) v);
                else if (v instanceof Float) editor.putFloat(k, (Float) v);
                else if (v instanceof String) editor.putString(k, (String) v);
                else if (v instanceof Set) editor.putStringSet(k, (Set<String>) v);
            }
            editor.commit();
        }

        // Keeps the existing file as a backup and puts it back if the copy fails
        private boolean safeCopy(String srcName, String destPath) {
            File file;
            File destFile;

            // Removes a backup left from an earlier run so the slot holds only the file being
            // replaced now.
            file = new File(getBackupPath(destPath));
            if (file.exists())
                file.delete();

            destFile = new File(destPath);
            boolean swapped = false;
            // When renaming fails, swapped stays false and the copy goes straight over the live
            // file, so a failed copy then has nothing to roll back.
            if (destFile.exists()) {
                swapped = destFile.renameTo(new File(getBackupPath(destPath)));
            } else
                swapped = false;

            // On success the .backup file is left in place; on failure it is renamed back so the
            // live file is as before.
            if (!Tools.copyFile(DataLocation.getGoogleDiskRestoreDir() + "/" + srcName, destPath)) {
                if (swapped) {
                    File backupFile = new File(getBackupPath(destPath));
                    if (backupFile.exists())
                        backupFile.renameTo(new File(destPath));
                }
                return false;
            }

            return true;
        }

        /**
         * Items run in a fixed order (database, logbook, flight plans, settings) and the first
         * failure stops the rest, while files already copied stay replaced.
         */
        private boolean copyFilesToDatabaseFolder(BackupToDo backupToDo) {
            if (backupToDo.database && !safeCopy("gpsilsvor.db", DataLocation.getDatabaseFileName()))
                return false;

            if (backupToDo.logbook && !safeCopy("logbook.db", DataLocation.getLogBookFileName()))
                return false;

            if (backupToDo.flightPlans && !safeCopy("flight_plans.db", DataLocation.getFlightPlanFileName()))
                return false;

            if (backupToDo.settings) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Takes a separate snapshot of every current preference so that a failed import
                // can put them all back through putAllPreferences.
                Map<String, ?> previous = new HashMap<>(prefs.getAll());
                FIFActivity.restoreAllPreferences(context, null, prefs, false);
                if (!FIFActivity.importAllPreferences(context, null, DataLocation.getGoogleDiskRestoreDir(),
                        "all_settings.prefs", prefs, false)) {
                    putAllPreferences(prefs, previous);
                    return false;
                }
            }
            return true;
        }

        @Override
        protected Result doInBackground(Void... voids) {
            // The restore folder is deleted only after every chosen item succeeded, so after a
            // failure the downloaded files stay in place.
            if (copyFilesToDatabaseFolder(backupToDo)) {
                AppUtils.deleteRecursive(new File(DataLocation.getGoogleDiskRestoreDir()));
                return new Result(0, "Copy OK");
            } else
                return new Result(2, "Copy Error");
        }

        @Override
        protected void onPreExecute() {
            progressDlg = ProgressDlg.showProgressDlg(context, context.getString(R.string.dialogs_Copying),
                    context.getString(R.string.dialogs_PleaseWait), hideUi);
        }

        @Override
        protected void onPostExecute(Result result) {
            // The progress dialog is dismissed before either message so the two never overlap.
            ProgressDlg.dismissProgress(progressDlg, activity);

            // On success the restore dialog closes right after the message is shown, and the
            // message's OK restarts the app so the replaced files take effect; on failure the
            // restore dialog stays open.
            if (result.getCode() == 0) {
                MessageDlg dlg = new MessageDlg(getContext(), null, new MessageDlg.OkListener() {
                    @Override
                    public void okPressed(String passedData) {
                        FIFActivity.restartFifWithToast(activity, R.string.FIFActivity_RestartingInfo);
                    }
                }, false);
                dlg.setTitle(R.string.GoogleDrive_RestoreOK_title);
                dlg.setMessage(R.string.GoogleDrive_RestoreOK);
                dlg.setTitleIcon(R.drawable.icon_ok_green);
                dlg.show();
                finishDlg();
            } else {
                MessageDlg dlg = new MessageDlg(getContext(), null, new MessageDlg.OkListener() {
                    @Override
                    public void okPressed(String passedData) {
                    }
                }, false);
                dlg.setTitle(R.string.error_Error);
                dlg.setMessage(R.string.error_CopyError);
                dlg.setTitleIcon(R.drawable.icon_stop_red);
                dlg.show();
            }
        }
    }
}
