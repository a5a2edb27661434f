/*
 * Dialog result callback that ignores its string and asks Android for the activity's initial
 * permissions. Request code 9001 marks the answer in the activity's permission result callback.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;
import androidx.core.app.ActivityCompat;

public final class LicenceLaunchAction implements ResultCallback {
  final FIFActivity activity;

  public LicenceLaunchAction(FIFActivity fifActivity) {
	  activity = fifActivity;
  }

  @Override
  public void onResult(String dontask) {
    ActivityCompat.requestPermissions(activity, FIFActivity.getInitialPerms(),
        9001);
  }
}
