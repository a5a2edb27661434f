/*
 * Follow-up step for a ConnectivityCheckThread that closes its progress dialog and then either
 * shows the internet error or opens the map when the activity asks for it at startup. It touches
 * dialogs, so it has to run on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class ElevDownloadPostRunnable implements Runnable
{
	public final ConnectivityCheckThread holder;
	public final ProgressDlg progressDlg;
	/**
	 * True when the check found no connection; this decides which branch run takes.
	 */
	public final boolean noConnection;

	public ElevDownloadPostRunnable(final ConnectivityCheckThread thread, final ProgressDlg progressDlg, final boolean noConnection)
	{
		holder = thread;
		this.progressDlg = progressDlg;
		this.noConnection = noConnection;
	}

	@Override
	public final void run()
	{
		final ConnectivityCheckThread h = holder;
		final ElevDownload d = h.download;
		// The progress dialog is dismissed before either follow-up appears.
		ProgressDlg.dismissSafely(progressDlg, d);
		// With noConnection the internet error is shown and the startup map is skipped.
		if (noConnection)
			AppUtils.showInternetErrorDialog(h.download, ElevDownload.isHideUi(h.download));
		else if (ElevDownload.isShowMapAtTheStartup(h.download))
			h.download.onMapPressed(null);
	}
}
