/*
 * Lets the user choose which data groups to back up, shows an estimated total size, and hands the
 * choice to a result listener as a BackupJob. onCreate estimates each group's size once, checks
 * all four boxes and shows their sum, and attaches a click listener to each box so the total can
 * be refreshed through updateBackupSize. OK turns the four boxes into a job for the listener;
 * Cancel just closes the dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.ResultListener;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BackupJob;

import java.io.File;

public final class DataBackupDialog extends Dialog implements View.OnClickListener {

    private boolean hideUI;

    private Flag dataBackupListener;

    /**
     * Returns half of the file's size in whole decimal megabytes, at least 1 for an existing file
     * and 0 for a missing one; e.g. 5,000,000 bytes gives 5 / 2 = 2, and 1,500,000 bytes gives 0,
     * which is raised to 1.
     */
    public static long getFileSizeMb(String filePath){
        File file = new File(filePath);
        if(file.exists()){
            long sizeMb = file.length() / 1000000 / 2;
            if(sizeMb <= 0)
                return 1;
            return sizeMb;
        } else {
            return 0;
        }
    }

    public DataBackupDialog(FIFActivity activity, boolean hideUI, ResultListener dataBackupListener) {
        super(activity);
        this.hideUI = hideUI;
        this.dataBackupListener = dataBackupListener;

        AppUtils.addBackCallback(this, () -> onBackPressed());
    }

    @Override
    public void show() {
        if(hideUI){
            // The window is shown non-focusable while hideSystemUi runs on its decor view, then
            // made focusable again so its controls can take input.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(this.getWindow().getDecorView());
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Exceptions from dismiss are ignored, so a back press never propagates an error.
        try {
            dismiss();
        }
        catch (Exception e){
            ;
        }
    }

    /**
     * Assigned in onCreate; updateBackupSize and onClick read them, so neither may run before the
     * dialog is created.
     */
    private CheckBox cbDatabase, cbLogbook, cbFlightPlans, cbSettings;

    /**
     * Per-group sizes in MB as returned by getFileSizeMb, filled in onCreate and summed by
     * updateBackupSize.
     */
    private long sizeDatabase = 0;
    private long sizeLogbook = 0;
    private long sizeFlightPlans = 0;
    private long sizeSettings = 0;


    // Compute and display backup size
    public void updateBackupSize(){
        // Only checked groups count; e.g. sizes 40, 1, 1 and 25 with all boxes checked show 67 MB,
        // and unchecking settings drops it to 42 MB.
        long size = 0;
        if(cbDatabase.isChecked())
            size += sizeDatabase;
        if(cbLogbook.isChecked())
            size += sizeLogbook;
        if(cbFlightPlans.isChecked())
            size += sizeFlightPlans;
        if(cbSettings.isChecked())
            size += sizeSettings;
        TextView textView = (TextView)findViewById(R.id.backupSize);
        textView.setText(size + " MB");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.okButton:
            case R.id.okMenuButton: {
                // The job mirrors the four boxes at the moment OK is pressed.
                BackupJob job = new BackupJob();
                job.database = cbDatabase.isChecked();
                job.logbook = cbLogbook.isChecked();
                job.flightPlans = cbFlightPlans.isChecked();
                job.settings = cbSettings.isChecked();
                // The dialog stays open when the job does not pass hasSelection.
                if(job.hasSelection()){
                    ((ResultListener) dataBackupListener).onResultSelected(job);
                    try {
                        dismiss();
                    }
                    catch (Exception e){
                        ;
                    }
                }
                break;
            }

            case R.id.cancelHeaderButton:
            case R.id.cancelButton: {
                try {
                    dismiss();
                }
                catch (Exception e){
                    ;
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires the no-title feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_data_backup);

        // Approximate backup sizes (MB)
        sizeDatabase = getFileSizeMb(DataFolders.getFifDatabasePath());
        sizeLogbook = getFileSizeMb(DataFolders.getLogbookDbPath());
        sizeFlightPlans = getFileSizeMb(DataFolders.getFlightPlansDbPath());
        sizeSettings = 25; // Approximate value

        findViewById(R.id.cancelHeaderButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.okMenuButton).setOnClickListener(this);

        cbDatabase = (CheckBox)findViewById(R.id.database);
        cbLogbook = (CheckBox)findViewById(R.id.logbook);
        cbFlightPlans = (CheckBox)findViewById(R.id.flightPlans);
        cbSettings = (CheckBox)findViewById(R.id.appSettings);

        // Default values
        cbDatabase.setChecked(true);
        cbLogbook.setChecked(true);
        cbFlightPlans.setChecked(true);
        cbSettings.setChecked(true);

        // Refresh backup size
        cbDatabase.setOnClickListener(new DatabaseBoxListener(this));
        cbLogbook.setOnClickListener(new LogbookBoxListener(this));
        cbFlightPlans.setOnClickListener(new FlightPlansBoxListener(this));
        cbSettings.setOnClickListener(new SettingsBoxListener(this));
        // Shows the initial total with all four boxes checked.
        updateBackupSize();
    }
}
