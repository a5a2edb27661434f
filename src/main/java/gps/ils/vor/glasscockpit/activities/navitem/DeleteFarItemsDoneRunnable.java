/*
 * Reads the dialog and list straight from the thread's package-private fields, so it relies on
 * those fields staying visible in this package.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Posted to the UI thread when the thread finishes, closing its progress dialog.
 */
public final class DeleteFarItemsDoneRunnable implements Runnable {

	final DeleteFarItemsThread thread;
	
	public DeleteFarItemsDoneRunnable(DeleteFarItemsThread thread) {
		this.thread = thread;
	}
	
	@Override
	public final void run() {
		ProgressDlg.dismissSafely(thread.progressDlg, thread.list);
	}
}
