/*
 * Dialog result callback that ignores the string it receives and has the activity's navigation
 * engine update the auto-logbook's manual state.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class AutoLogbookAction implements ResultCallback {
  final FIFActivity activity;

  public AutoLogbookAction(FIFActivity fifActivity) {
	  activity = fifActivity;
  }

  @Override
  public void onResult(String dontAskAutoRun) {
    FIFActivity.getNavEngine(activity).autoLogbook.updateManualState();
  }
}
