/*
 * A runnable that sets the progress dialog's maximum when it runs, so the call can be posted to
 * another thread.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class SetLinesRunnable implements Runnable {
    final ProgressDlg progressDialog;
    final int max;
    
    public SetLinesRunnable(final ProgressDlg progressDialog,  final int max) {
        this.progressDialog = progressDialog;
        this.max = max;
    }
    
    @Override 
    public final void run() {
        progressDialog.setMaxProgress(max);
    }
}
