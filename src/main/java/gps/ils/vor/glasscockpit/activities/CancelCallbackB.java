/*
 * Second cancel callback for a dialog; it holds the activity but does nothing when the action
 * fires.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class CancelCallbackB implements ActionCallback2 {
  final FIFActivity activity;

  public CancelCallbackB(FIFActivity fifActivity) {
	  activity = fifActivity;
  }

  @Override
  public void onAction() {
  }
}
