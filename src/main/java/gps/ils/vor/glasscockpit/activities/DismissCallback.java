/*
 * Dismiss callback for a dialog; it holds the activity but does nothing when the action fires.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class DismissCallback implements ActionListener2 {
  final FIFActivity activity;

  public DismissCallback(FIFActivity fifActivity) {
		activity = fifActivity;
	}

	@Override
	public void onAction() {
	}
}
