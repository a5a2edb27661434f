/*
 * Non-cancelable dialog that shows when the last data backup was made and offers three buttons.
 * The time is read from default shared preferences as epoch milliseconds. Cancel only closes the
 * dialog. OK asks the listener to open the info dialog and Settings asks it to open preferences,
 * and in both cases the listener call runs before the dialog is dismissed.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.PreferenceActions;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BackupTask;

import java.util.Calendar;

public final class BackupOldDialog
  extends Dialog
  implements View.OnClickListener
{
  private OnDataChangedListener listener;
  
  public BackupOldDialog(FIFActivity activity, PreferenceActions listener)
  {
    super(activity);
    // The field type is OnDataChangedListener but onClick casts it back to PreferenceActions, so the
    // constructor's parameter type is what keeps those casts valid.
    this.listener = listener;
    
    // With both flags off, the back key and touches outside do nothing, so the dialog closes only
    // through its three buttons.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
  }
  
  @Override
  public final void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.buttonCancel:
      // Any exception from dismiss is swallowed, so a button click never propagates it to the
      // activity.
      try
      {
        dismiss();
      }
      catch (Exception e)
      {
      }
      break;
    case R.id.buttonOK:
      ((PreferenceActions)this.listener).openInfoDialog();
      try
      {
        dismiss();
      }
      catch (Exception e)
      {
      }
      break;
    case R.id.buttonSettings:
      ((PreferenceActions)this.listener).openPreferences();
      try
      {
        dismiss();
      }
      catch (Exception e)
      {
      }
      break;
    }
  }
  
  @Override
  public final void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    
    // The no-title feature must be requested before setContentView or the window rejects it.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dlg_data_backup_is_old);
    
    findViewById(R.id.buttonCancel).setOnClickListener(this);
    findViewById(R.id.buttonSettings).setOnClickListener(this);
    findViewById(R.id.buttonOK).setOnClickListener(this);
    
    Context context = getContext();
    String backupTaskName = BackupTask.BACKUP_FOLDER_NAME;
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    // A missing key reads as 0, and zero or any negative value takes the "?" branch. A positive
    // value is loaded into a local Calendar and formatted by AppUtils.formatDate.
    long backupTime = sharedPrefs.getLong("GoogleDriveDataBackup.backupTimeMilis", 0L);
    String lastBackupTimeString;
    if (backupTime > 0L)
    {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(backupTime);
      lastBackupTimeString = AppUtils.formatDate(calendar);
    }
    else
    {
      lastBackupTimeString = "?";
    }
    // The text is the localized label, two spaces, then the date, or for example "label  ?" when
    // no backup time was ever stored.
    TextView lastBackupText = (TextView)findViewById(R.id.lastBackup);
    lastBackupText.setText(
            getContext().getString(R.string.DataBackupDlg_LastBackup) + "  " + lastBackupTimeString
    );
  }
}
