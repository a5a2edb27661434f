/*
 * On a long press in the helper web view, checks whether a link was pressed. If the link is an
 * HTTP URL, it gives short haptic feedback and opens the activity's long-click menu for that URL.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import android.view.View;
import android.webkit.WebView;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class LinkLongClickListener implements View.OnLongClickListener {
    final HelperActivity helperActivity;

    public LinkLongClickListener(HelperActivity helperActivity) {
        this.helperActivity = helperActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        WebView.HitTestResult result = HelperActivity.getWebView(this.helperActivity).getHitTestResult();
        // Only a link is handled; other hit types are ignored.
        if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            if (HelperActivity.isHttpUrl(result.getExtra())) {
                AppUtils.playLongTapFeedback(this.helperActivity, 100);
                this.helperActivity.showLongClickMenu(result.getExtra());
            }
        }
        // Returning false leaves the event unconsumed, so the view's own long-press handling still
        // runs.
        return false;
    }
}
