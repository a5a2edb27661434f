/*
 * Second cancel callback for the holding pattern editor; it keeps the editor reference but does
 * nothing when fired.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class HoldingCancelCallbackB implements ActionCallback2 {
  final HoldingPatternEdit editor;

  public HoldingCancelCallbackB(HoldingPatternEdit holdingPatternEdit) {
		editor = holdingPatternEdit;
	}

	@Override
	public void onAction() {

	}
}
