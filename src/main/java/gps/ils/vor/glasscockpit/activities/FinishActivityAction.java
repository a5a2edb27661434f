/*
 * Dialog action that closes the owning activity when it fires; it keeps no other state.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/** Calls finish(). */
public final class FinishActivityAction implements ActionListener2 {
  final FIFActivity activity;

  public FinishActivityAction(FIFActivity fifActivity) {
		activity = fifActivity;
	}

	@Override
	public void onAction() {
		activity.finish();
	}
}
