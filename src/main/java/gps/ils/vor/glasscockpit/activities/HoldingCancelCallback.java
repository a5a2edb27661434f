/*
 * Cancel callback for the holding pattern editor; it keeps the editor reference but takes no
 * action when fired.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class HoldingCancelCallback implements ActionCallback2 {
  final HoldingPatternEdit editor;

  public HoldingCancelCallback(HoldingPatternEdit holdingPatternEdit) {
		editor = holdingPatternEdit;
	}

	@Override
	public void onAction() {
	}
}
