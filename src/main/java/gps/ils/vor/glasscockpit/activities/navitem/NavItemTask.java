/*
 * A worker thread that takes the current nav items from the list's adapter and passes them to
 * NavItemExporter. The exporter writes corrections to path for countryCode and reports progress
 * through the dialog. The resulting OperationResult is then posted back to the list's UI thread.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

import geo.NavItem;

public final class NavItemTask extends Thread {

	final NavItemList list;
	final ProgressDlg progressDlg;
	final String path;
	final String countryCode;
	
	public NavItemTask(NavItemList list, ProgressDlg progressDlg, String path, String countryCode) {
		this.list = list;
		this.progressDlg = progressDlg;
		this.path = path;
		this.countryCode = countryCode;
	}

	@Override
	public final void run() {
		ArrayList<NavItem> items = NavItemList.getAdapter(list).getNavItems();
		NavItemExporter exporter = new NavItemExporter(list, progressDlg, items);
		OperationResult result = exporter.exportCorrections(path, countryCode);
		// Result handling is posted with runOnUiThread because Android views may only be touched
		// on the main thread.
		list.runOnUiThread(new ResultHandlerRunnable(this, result));
	}
}
