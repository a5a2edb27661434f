/*
 * Runs on the UI thread after the helper pages were written and picks the follow-up step from the
 * extract thread's finish message.
 */
package gps.ils.vor.glasscockpit.activities.helper;

public final class FinishActionTask implements Runnable {
    final PagesExtractThread extractThread;
    final String root;

    public FinishActionTask(PagesExtractThread extractThread, String root) {
        this.extractThread = extractThread;
        this.root = root;
    }

    @Override
    public final void run() {
        int finishMessage = this.extractThread.finishMessage;
        // For example, message 62 loads the starting page from the root folder just written, 68
        // reloads whatever the web view shows, and any other value does nothing.
        if (finishMessage != 62) {
            if (finishMessage == 68) {
                HelperActivity.getWebView(this.extractThread.helperActivity).reload();
            }
        } else {
            HelperActivity helperActivity = this.extractThread.helperActivity;
            helperActivity.runOnUiThread(new LoadPageTask(helperActivity, this.root));
        }
    }
}
