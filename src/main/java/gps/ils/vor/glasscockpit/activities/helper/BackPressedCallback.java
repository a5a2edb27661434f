/*
 * Handles the system Back gesture on the helper screen. It steps back through the web view's
 * history while there is any, and only finishes the activity with its result once there is none.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import androidx.activity.OnBackPressedCallback;

public final class BackPressedCallback extends OnBackPressedCallback {
    final HelperActivity helperActivity;

    public BackPressedCallback(HelperActivity helperActivity) {
        // Passing true registers the callback as enabled, so it intercepts Back as soon as it is
        // added.
        super(true);
        this.helperActivity = helperActivity;
    }

    @Override
    public final void handleOnBackPressed() {
        if (HelperActivity.getWebView(this.helperActivity).canGoBack()) {
            HelperActivity.getWebView(this.helperActivity).goBack();
        } else {
            this.helperActivity.finishWithResult();
        }
    }
}
