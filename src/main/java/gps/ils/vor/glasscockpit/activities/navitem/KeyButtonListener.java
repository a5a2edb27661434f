package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * The result text is ignored; only the list's apply step runs.
 */
public final class KeyButtonListener implements ResultCallback {

	final NavItemList list;
	
	public KeyButtonListener(NavItemList list) {
		this.list = list;
	}

	@Override
	public final void onResult(String msg) {
		NavItemList.exportItems(list);
	}
}
