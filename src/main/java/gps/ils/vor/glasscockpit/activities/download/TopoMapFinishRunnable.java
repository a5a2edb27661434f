/*
 * Refreshes the DownloadTopoMap screen in a fixed order: folder states and recommendations first,
 * then the adapter, the info text and the size info.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/** Refreshes the screen and closes the progress dialog*/
public final class TopoMapFinishRunnable implements Runnable
{
	final DownloadTopoMap activity;
	final ProgressDlg progressDlg;

	public TopoMapFinishRunnable(final DownloadTopoMap linkedActivity, final ProgressDlg linkedProgressDlg)
	{
		activity = linkedActivity;
		progressDlg = linkedProgressDlg;
	}

	@Override
	public final void run()
	{
		activity.updateFolderStates();
		activity.updateRecommended();
		activity.updateAdapter();
		activity.updateInfoText();
		activity.updateSizeInfo();
		// The progress dialog closes last, once every view update has run.
		ProgressDlg.dismissSafely(progressDlg, activity);
	}

}
