/*
 * Used where an ActionCallback2 is required but the answer needs no work; the stored list is never
 * touched.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Action callback for the list whose action does nothing.
 */
public final class MenuDialogCancelListener implements ActionCallback2 {

	final  NavItemList list;
	
	public MenuDialogCancelListener(NavItemList list) {
		this.list = list;
	}

	@Override
	public final void onAction() {
	}
}
