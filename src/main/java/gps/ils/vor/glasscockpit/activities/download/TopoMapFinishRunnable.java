package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDialog;

/** Refreshes the screen and closes the progress dialog*/
public final class TopoMapFinishRunnable implements Runnable
{
	final DownloadTopoMap activity;
	final ProgressDialog progressDlg;

	public TopoMapFinishRunnable(final DownloadTopoMap linkedActivity, final ProgressDialog linkedProgressDlg)
	{
		activity = linkedActivity;
		progressDlg = linkedProgressDlg;
	}

	@Override
	public final void run()
	{
		// Folder states are refreshed first so the later updates read them.
		DownloadTopoMap.updateFolderStates(activity);
		activity.updateRecommended();
		activity.updateAdapter();
		activity.updateInfoText();
		activity.updateSizeInfo();
		// The dialog is closed last, after the screen shows the new state.
		ProgressDialog.dismissSafely(progressDlg, activity);
	}

}
