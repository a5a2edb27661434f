/*
 * Runnable that, when run, sets a stored progress value on a ProgressDlg, so the update can be
 * posted to the dialog's thread.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class ProgressUpdateRunnable implements Runnable {

	final ProgressDlg dialog;
	final int progress;

	public ProgressUpdateRunnable(ProgressDlg m_dlg, int m_progress) {

		dialog = m_dlg;
		progress = m_progress;
	}

	@Override
	public final void run() {
		dialog.setProgress(progress);
	}
}
