package gps.ils.vor.glasscockpit.dialogs;

/**
 * Sets progress and message together on a ProgressDlg, posted to the UI thread.
 */
public final class ProgressTextRunnable implements Runnable {

	final ProgressDlg dialog;
	final int progress;
	final String text;

	public ProgressTextRunnable(ProgressDlg m_dialog, int m_progress, String m_text) {

		dialog = m_dialog;
		progress = m_progress;
		text = m_text;
	}

	@Override
	public final void run() {
		dialog.setProgress(progress);
		dialog.setMessage(text);
	}
}
