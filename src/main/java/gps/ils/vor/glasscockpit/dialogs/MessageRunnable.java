/*
 * When run, sets a ProgressDlg's message to the text of a string resource; the resource id is
 * fixed at construction and resolved through the dialog's own context.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class MessageRunnable
implements Runnable {
    final ProgressDlg owner;
    final int resId;

    public MessageRunnable(ProgressDlg owner, int resId) {
        this.owner = owner;
        this.resId = resId;
    }

    @Override
    public final void run() {
        ProgressDlg progressDlg = this.owner;
        progressDlg.setMessage(progressDlg.getContext().getString(this.resId));
    }
}
