/*
 * Lets the user choose which downloaded backups to restore and then starts BackupRestoreTask.
 * onCreate sets the navigation database open lock and disables all four checkboxes. It then
 * enables and checks each box whose backup archive appears among the downloaded entries, adding
 * the backup's creation time to the box's label. OK builds a BackupJob from the boxes and starts
 * the task only if something is selected. The lock is released in onDetachedFromWindow.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BackupJob;
import gps.ils.vor.glasscockpit.tools.CalendarEntry;

import java.util.ArrayList;
import java.util.Calendar;

public final class DataRestoreDialog extends Dialog implements View.OnClickListener {
    /**
     * Entries are matched by name; only the four names handled in onCreate have any effect, and
     * all others are ignored.
     */
    ArrayList<CalendarEntry> downloadedHolders;
    private Activity activity;
    private CheckBox cbDatabase;
    private CheckBox cbLogbook;
    private CheckBox cbFlightPlans;
    private CheckBox cbSettings;
    /**
     * Controls the show sequence and is read by BackupRestoreTask through isHideUi.
     */
    private boolean hideUi = false;

    public DataRestoreDialog(Context context, Activity activity, boolean hideUi, ArrayList<CalendarEntry> downloadedItems) {
        super(context);
        this.hideUi = hideUi;
        this.activity = activity;
        this.downloadedHolders = downloadedItems;
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(5, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_data_restore);
        findViewById(R.id.cancelHeaderButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.okMenuButton).setOnClickListener(this);
        this.cbDatabase = findViewById(R.id.database);
        this.cbLogbook = findViewById(R.id.logbook);
        this.cbFlightPlans = findViewById(R.id.flightPlans);
        this.cbSettings = findViewById(R.id.appSettings);
        // Set when the layout is built and cleared in onDetachedFromWindow, so the lock stays on
        // while the dialog is attached.
        NavDatabase.setOpenLock(true);
        // Every box starts disabled, so only backups that were actually downloaded can be
        // selected.
        this.cbDatabase.setEnabled(false);
        cbLogbook.setEnabled(false);
        cbFlightPlans.setEnabled(false);
        cbSettings.setEnabled(false);

        // If the same name appears twice, its box is configured twice and the creation line is
        // added to its label twice.
        for (CalendarEntry entry : this.downloadedHolders) {
            switch (entry.name) {
                case "database_backup.zip":
                    configureBackupBox(this.cbDatabase, entry);
                    break;
                case "logbook_backup.zip":
                    configureBackupBox(cbLogbook, entry);
                    break;
                case "fpl_backup.zip":
                    configureBackupBox(cbFlightPlans, entry);
                    break;
                case "all_settings.zip":
                    configureBackupBox(cbSettings, entry);
                    break;
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        Log.d("AAA", "FIFDatabase.SetOpenLock(false)");
        // The lock is released before super runs, whatever way the dialog closed.
        NavDatabase.setOpenLock(false);
        super.onDetachedFromWindow();
    }

    /**
     * Enables and checks the box, then adds a line to its label. For example, "Logbook" becomes
     * "Logbook", a line break, the created label, the date, the hour and minute, and the
     * local-time unit.
     */
    public final void configureBackupBox(CheckBox box, CalendarEntry entry) {
        box.setEnabled(true);
        box.setChecked(true);
        String text = box.getText().toString();
        // With no dateTime the label is left unchanged.
        if (entry.dateTime != null) {
            StringBuilder append = new StringBuilder().append("\n").append(getContext().getString(R.string.DataRestoreDlg_Created)).append(" ");
            long millis = entry.dateTime.getValue();
            // Calendar.getInstance uses the device's default time zone, so the time shown is local
            // time, matching the LT unit.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            text = text + new StringBuilder(append.toString()).append(AppUtils.formatDate(calendar)).append(" ").append(AppUtils.formatHourMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))).append(" ").append(getContext().getString(R.string.unit_LT)).toString();
        }
        box.setText(text);
    }

    @Override
    public final void onBackPressed() {
        try {
            this.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
            case R.id.okMenuButton:
                BackupJob backupJob = new BackupJob();
                backupJob.database = this.cbDatabase.isChecked();
                backupJob.logbook = this.cbLogbook.isChecked();
                backupJob.flightPlans = this.cbFlightPlans.isChecked();
                backupJob.settings = this.cbSettings.isChecked();
                // With nothing checked, OK does nothing and the dialog stays open.
                if (backupJob.hasSelection()) {
                    // This dialog is not dismissed here; the task dismisses it only after a
                    // successful restore.
                    new BackupRestoreTask(this, getContext(), backupJob).execute();
                    break;
                }
                break;
            case R.id.cancelHeaderButton:
            case R.id.cancelButton:
                // Any exception from dismissing is ignored.
                try {
                    this.dismiss();
                    break;
                } catch (Exception ignored) {
                    break;
                }
            default:
                return;
        }
    }

    public static Activity getDialogActivity(DataRestoreDialog dlg) {
        return dlg.activity;
    }

    public static boolean isHideUi(DataRestoreDialog dlg) {
        return dlg.hideUi;
    }

    @Override
    public final void show() {
        if (this.hideUi) {
            // The same show sequence used in AirspaceListDialog.show.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            return;
        }
        super.show();
    }
}
