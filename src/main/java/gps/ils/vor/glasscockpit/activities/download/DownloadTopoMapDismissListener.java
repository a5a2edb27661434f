/*
 * Holds a DownloadTopoMap and answers onAction with no action, so invoking it has no effect.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class DownloadTopoMapDismissListener implements ActionCallback2 {

	final DownloadTopoMap topoMap;

	public DownloadTopoMapDismissListener(DownloadTopoMap f) {
		topoMap = f;
	}

	@Override
	public final void onAction() {
	}

}
