/*
 * Confirm callback that, on any answer, hands the list to NavItemList.deleteSelectedItems.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * The result text is ignored; only the list's delete of the selected items runs.
 */
public final class DeleteSelectedConfirmListener implements ResultCallback {

	final NavItemList list;
	
	public DeleteSelectedConfirmListener(NavItemList list) {
		this.list = list;
	}

	@Override
	public final void onResult(String msg) {
		NavItemList.deleteSelectedItems(list);
	}
}
