/*
 * Cancel action that holds the list but changes nothing when invoked, so the list and its
 * selection stay as they were.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Action listener for the list whose action does nothing.
 */
public final class DeleteSelectedCancelListener implements ActionListener2 {
	
	final NavItemList list;

	public DeleteSelectedCancelListener(NavItemList list) {
		this.list = list;
	}

	@Override
	public final void onAction() {
	}
}
