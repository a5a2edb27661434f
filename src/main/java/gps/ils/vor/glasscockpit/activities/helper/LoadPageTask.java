/*
 * Loads the helper web view with the page chosen by the activity's starting page value.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class LoadPageTask implements Runnable {
    final HelperActivity helperActivity;
    final String path;

    public LoadPageTask(HelperActivity helperActivity, String path) {
        this.helperActivity = helperActivity;
        this.path = path;
    }

    @Override
    public final void run() {
        int startingPage = HelperActivity.getStartingPage(this.helperActivity);
        if (startingPage == 1) {
            HelperActivity.getWebView(this.helperActivity).loadUrl("file://" + this.path + "/downloading.html");
        } else if (startingPage == 3) {
            HelperActivity.getWebView(this.helperActivity).loadUrl(AppUtils.ensureHttps(this.path));
        } else if (startingPage == 4) {
            HelperActivity.getWebView(this.helperActivity).loadUrl("https://aviation.example/downloads/helper/aviation_info.html");
        } else if (startingPage != 5) {
            HelperActivity.getWebView(this.helperActivity).loadUrl("file://" + this.path + "/index.html");
        } else {
            HelperActivity.getWebView(this.helperActivity).loadUrl(AppUtils.ensureHttps(this.path));
        }
    }
}
