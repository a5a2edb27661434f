package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;
import compat.ContextCompatHelper;

public final class LicenceLaunchAction implements ResultCallback {
  final FIFActivity activity;

  public LicenceLaunchAction(FIFActivity fifActivity) {
	  activity = fifActivity;
  }

  @Override
  public void onResult(String dontask) {
    // Request code 9001 identifies this permission result; the answer string is ignored.
    ContextCompatHelper.requestPermissions(activity, FIFActivity.getInitialPerms(),
        9001);
  }
}
