/*
 * Finishes the helper activity with its result on the UI thread. The extract thread posts it after
 * the helper pages failed to be written.
 */
package gps.ils.vor.glasscockpit.activities.helper;

public final class ExitHelperTask implements Runnable {
    final PagesExtractThread extractThread;

    public ExitHelperTask(PagesExtractThread pagesExtractThread) {
        this.extractThread = pagesExtractThread;
    }

    @Override
    public final void run() {
        HelperActivity helperActivity = this.extractThread.helperActivity;
        helperActivity.finishWithResult();
    }
}
