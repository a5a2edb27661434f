package gps.ils.vor.glasscockpit.activities.helper;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Run on the UI thread by PageDownloadThread: opens the downloaded page (a PDF) in the app's PDF
 * viewer, with the given request code.
 */
public final class ShowPageTask implements Runnable {
    final HelperActivity helperActivity;
    final int requestCode;
    final String path;

    /**
     * Only stores the arguments; nothing is opened until run() is called on the UI thread.
     */
    public ShowPageTask(HelperActivity helperActivity, int requestCode, String path) {
        this.helperActivity = helperActivity;
        this.requestCode = requestCode;
        this.path = path;
    }

    @Override
    public final void run() {
        AppUtils.openPdf(this.requestCode, this.helperActivity, this.path);
    }
}
