/*
 * Helpers for backup and restore. One opens EditPreferences at its backup/restore section and
 * expects a result under PREFERENCES_ACTIVITY; the other shows a DataBackupDialog whose outcome
 * goes to a ResultListener.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.Intent;

import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.dialogs.DataBackupDialog;
import gps.ils.vor.glasscockpit.dialogs.OnDataChangedListener;

public final class PreferenceActions implements OnDataChangedListener {
  final FIFActivity activity;

  public PreferenceActions(FIFActivity fifActivity) {
	  activity = fifActivity;
  }

  public void openPreferences() {
    Intent intent = new Intent(activity, EditPreferences.class);
    intent.putExtra(EditPreferences.OPEN_WHAT_KEY, EditPreferences.OPEN_BACKUP_RESTORE);
    activity.startActivityForResult(intent, FIFActivity.PREFERENCES_ACTIVITY);
  }

  public void openInfoDialog() {
    new DataBackupDialog(activity, FIFActivity.hideUi, new ResultListener(activity) ).show();
  }
}
