/*
 * Title-bar handler for NotamAupTimeDialog: back dismisses the dialog, swallowing any exception,
 * and the right button saves.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class DialogActionsListener implements TitleBarActions {

	final NotamAupTimeDialog owner;

	public DialogActionsListener(NotamAupTimeDialog w) {
		owner = w;
	}

	@Override
	public final void onBackClick() {
		try {
			owner.dismiss();
		} catch (Exception e) { }
	}

	@Override
	public final void onRightClick() {
		owner.save();
	}
}
