/*
 * Cancel action that keeps the list reference but does nothing when invoked, leaving the list
 * untouched.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Action callback for the list whose action does nothing.
 */
public final class FormatDialogCancelListener implements ActionCallback2 {

	final NavItemList list;
	
	public FormatDialogCancelListener(NavItemList list) {
		this.list = list;
	}

	@Override
	public final void onAction() {
	}
}
