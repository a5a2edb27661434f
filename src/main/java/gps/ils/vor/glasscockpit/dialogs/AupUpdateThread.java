/*
 * Runs the owner listener's helper update off the UI thread, then posts a completion runnable to
 * the activity's UI thread, handing it this thread, which carries the progress dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class AupUpdateThread extends Thread
{
    final ProgressDlg progressDlg;
    final DownloadClickListener owner;
    
    public AupUpdateThread(DownloadClickListener listener, ProgressDlg progressDlg)
    {
        owner = listener;
        this.progressDlg = progressDlg;
    }
    
    @Override
    public final void run()
    {
        owner.aupHelper.update();
        owner.activity.runOnUiThread(new DownloadFinishedRunnable(this));
    }
}
