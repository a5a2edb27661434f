package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class ElevDownloadPostRunnable implements Runnable
{
	public final ConnectivityCheckThread holder;
	public final ProgressDlg progressDlg;
	public final boolean reloadFlag;

	public ElevDownloadPostRunnable(final ConnectivityCheckThread value1, final ProgressDlg value2, final boolean value3)
	{
		holder = value1;
		progressDlg = value2;
		reloadFlag = value3;
	}

	@Override
	public final void run()
	{
		final ConnectivityCheckThread h = holder;
		final ElevDownload d = h.download;
		ProgressDlg.dismissSafely(progressDlg, d);
		// With reloadFlag the internet error is shown and the startup map is skipped.
		if (reloadFlag)
			AppUtils.showInternetErrorDialog(h.download, ElevDownload.isHideUi(h.download));
		else if (ElevDownload.isShowMapAtTheStartup(h.download))
			h.download.onMapPressed(null);
	}
}
