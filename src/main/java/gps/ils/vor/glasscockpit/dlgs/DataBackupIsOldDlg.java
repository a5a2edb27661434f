/*
 * Warns that the data backup is old and lets the user start a backup, open settings or close the
 * dialog. Each button press goes through onClick; OK and Settings report to the listener first and
 * only then dismiss. The label shows the last backup time from the backup helper, or "?" when none
 * is stored.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.GoogleDriveDataBackup;
import gps.ils.vor.glasscockpit.tools.Tools;

public class DataBackupIsOldDlg extends Dialog implements View.OnClickListener
	{
  	/**
  	 * Callbacks for the two actions; Cancel calls neither.
  	 */
  	public interface OkListener
  		{
  		public void onBackupPressed ();
  		public void obSettingsPressed ();
  		}

    private OkListener listener;

    public DataBackupIsOldDlg(Context context, OkListener listener)
      {
      super(context);
      this.listener = listener;
      // The back key and outside touches cannot close the dialog, so it only closes through one of
      // its three buttons.
      setCancelable (false);
      setCanceledOnTouchOutside (false);
   	  }

  	private void dismissDlg ()
  		{
  		// Any exception from dismiss is swallowed, so a failed dismiss never reaches the caller.
  		try { dismiss(); } catch (Exception e) { }
  		}

  	private void onOk ()
  		{
  		listener.onBackupPressed ();
  		dismissDlg ();
  		}

  	private void onSettings ()
  		{
  		listener.obSettingsPressed ();
  		dismissDlg ();
  		}
		
    @Override
    public void onClick (View v)
      {
      switch (v.getId ())
        {
        case R.id.buttonCancel: dismissDlg (); break;
        case R.id.buttonOK: onOk (); break;
        case R.id.buttonSettings: onSettings (); break;
        }
      }
		
    @Override
    public void onCreate(Bundle savedInstanceState) 
    	{
        super.onCreate(savedInstanceState);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.dlg_data_backup_is_old);

        findViewById(R.id.buttonCancel).setOnClickListener(this);
        findViewById(R.id.buttonSettings).setOnClickListener(this);
        findViewById(R.id.buttonOK).setOnClickListener(this);

        long backupDate = GoogleDriveDataBackup.getLastBackupTime (getContext ());
        // A stored time of zero or less counts as no backup and shows "?".
        String lastBackupTxt = backupDate > 0 ? Tools.formatDateDefaultTimeZone (backupDate) : "?";
        ((TextView) findViewById (R.id.lastBackup))
          .setText (getContext ().getString (R.string.DataBackupDlg_LastBackup) + "  " + lastBackupTxt);
	    }
	}
