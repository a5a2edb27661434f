/*
 * Cancel callback for a dialog; it holds a reference to the activity but does nothing when the
 * action fires.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class CancelCallback implements ActionCallback2 {
  final FIFActivity activity;

  public CancelCallback(FIFActivity fifActivity) {
		activity = fifActivity;
	}

	@Override
	public void onAction() {
	}
}
