/*
 * Holds an ElevDownload and answers onAction with no action, so invoking it has no effect.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class ElevDownloadCancelListener implements ActionCallback2 {

	final ElevDownload elevDownload;

	public ElevDownloadCancelListener(ElevDownload f) {
		elevDownload = f;
	}

	@Override
	public final void onAction() {
	}

}
