/*
 * Dialog that lets the user choose which data groups go into a backup and shows an estimated total
 * size. onCreate builds the UI with all four boxes checked and derives sizes from the data files'
 * lengths, with settings fixed at 25; each box click recomputes the total. OK passes a
 * GoogleDriveDataBackup.BackupToDo holding the choices to the DataBackupListener and closes, but
 * only when its isAnyChecked is true; cancel and back just close.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.tools.GoogleDriveDataBackup;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.File;

public class DataBackupDlg extends Dialog implements View.OnClickListener
{
    private CheckBox cbDatabase;
    private CheckBox cbLogbook;
    private CheckBox cbFlightPlans;
    private CheckBox cbSettings;
    private long sizeDatabase = 0;
    private long sizeLogbook = 0;
    private long sizeFlightPlans = 0;
    private long sizeSettings = 0;
    /**
     * Selects the show path that hides the system bars.
     */
    private boolean hideUI;
    /**
     * Gets the selection only from onOk, never on cancel or back.
     */
    private DataBackupListener dataBackupListener;

    public interface DataBackupListener
    {
        void onBackup(GoogleDriveDataBackup.BackupToDo backTodo);
    }

    public DataBackupDlg(Context context, boolean hideUI, DataBackupListener dataBackupListener)
    {
        super(context);

        this.hideUI = hideUI;
        this.dataBackupListener = dataBackupListener;

        // Routes the back gesture to finishDlg, the same as onBackPressed.
        AppUtils.setBackCallback(this, () -> finishDlg());
    }

    ////////////////////////////////////////////////////////////////////////////
    // Close dialog
    ////////////////////////////////////////////////////////////////////////////

    private void finishDlg()
    {
        // Closes without calling the listener; dismiss failures are ignored.
        try
        {
            dismiss();
        }
        catch (Exception ignored)
        {}
    }

    ////////////////////////////////////////////////////////////////////////////
    // Get file size
    ////////////////////////////////////////////////////////////////////////////

    private long getFileSize(String fileName)
    {
        // An existing file counts as bytes / 1000000 / 2 in integer math, with a minimum of 1:
        // 7,000,000 bytes give 7 / 2 = 3, and 300,000 bytes give 0, raised to 1. A missing file
        // counts as 0, so its box adds nothing.
        File bFile = new File(fileName);
        if (bFile.exists())
        {
            long filesize = bFile.length() / 1000000 / 2;
            if (filesize <= 0)
                filesize = 1;
            return filesize;
        }
        else
            return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Pass selection to the listener
    ////////////////////////////////////////////////////////////////////////////

    private void onOk()
    {
        GoogleDriveDataBackup.BackupToDo btd = new GoogleDriveDataBackup.BackupToDo();
        btd.database = cbDatabase.isChecked();
        btd.logbook = cbLogbook.isChecked();
        btd.flightPlans = cbFlightPlans.isChecked();
        btd.settings = cbSettings.isChecked();

        // With nothing selected, OK does nothing and the dialog stays open.
        if (btd.isAnyChecked())
        {
            dataBackupListener.onBackup(btd);
            finishDlg();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Something selected changed, update backup size
    ////////////////////////////////////////////////////////////////////////////

    private void onSelectionChanged()
    {
        // Sums the sizes of the checked boxes: database 3, logbook 1, flight plans 1 and settings
        // 25 show "30 MB".
        long size = 0;

        if (cbDatabase.isChecked())
            size += sizeDatabase;
        if (cbLogbook.isChecked())
            size += sizeLogbook;
        if (cbFlightPlans.isChecked())
            size += sizeFlightPlans;
        if (cbSettings.isChecked())
            size += sizeSettings;

        ((TextView)findViewById(R.id.backupSize)).setText(String.valueOf(size) + " MB");
    }

    ////////////////////////////////////////////////////////////////////////////
    // Handle back button
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed()
    {
        finishDlg();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Handle click on buttons
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v)
    {
        // The header and body cancel buttons behave the same, as do the menu and body OK buttons.
        switch(v.getId())
        {
            case R.id.cancelButton:
            case R.id.cancelHeaderButton:
                finishDlg();
                break;
            case R.id.okMenuButton:
            case R.id.okButton:
                onOk();
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Create dialog
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		// The UI is built here rather than in the constructor, so the checkbox fields stay null
		// until the dialog is created.
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_data_backup);

        sizeDatabase = getFileSize(DataLocation.getDatabaseFileName());
        sizeLogbook = getFileSize(DataLocation.getLogBookFileName());
        sizeFlightPlans = getFileSize(DataLocation.getFlightPlanFileName());
        // A fixed estimate, not measured from a file.
        sizeSettings = 25;

        findViewById(R.id.cancelHeaderButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.okMenuButton).setOnClickListener(this);

        cbDatabase = findViewById(R.id.database);
        cbLogbook = findViewById(R.id.logbook);
        cbFlightPlans = findViewById(R.id.flightPlans);
        cbSettings = findViewById(R.id.appSettings);

        // All groups start selected, so the first total includes every size.
        cbDatabase.setChecked(true);
        cbLogbook.setChecked(true);
        cbFlightPlans.setChecked(true);
        cbSettings.setChecked(true);

        cbDatabase.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onSelectionChanged();
                }
            });
        cbLogbook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSelectionChanged();
            }
        });
        cbFlightPlans.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSelectionChanged();
            }
        });
        cbSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSelectionChanged();
            }
        });
        // Shows the initial total before any box is clicked.
        onSelectionChanged();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Hide UI
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void show()
    {
        // The window is non-focusable while it appears, the system bars are hidden on its decor
        // view, and then focus is allowed again so the buttons and boxes can take input.
        if (hideUI)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }
}
