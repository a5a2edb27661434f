/*
 * Web view client that reports page loading to the helper activity's loading flag and title-bar
 * progress indicator, and dismisses the web-load progress dialog when a load finishes or fails. It
 * also routes link taps: PDF links go to a background fetch behind a wait dialog, and other links
 * load in the same view over HTTPS.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public final class HelperWebViewClient extends WebViewClient {
    final HelperActivity helperActivity;

    public HelperWebViewClient(HelperActivity helperActivity) {
        this.helperActivity = helperActivity;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        HelperActivity.setPagesLoading(this.helperActivity, true);
        ((TitleBarView) this.helperActivity.findViewById(R.id.titleBar)).setProgressVisible(true);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The suffix test ignores case, so "Guide.PDF" is handled as a PDF too.
        if (url.toLowerCase().endsWith(".pdf")) {
            HelperActivity.runWithWaitDialog(this.helperActivity, url);
        } else {
            view.loadUrl(AppUtils.ensureHttps(url));
        }
        // Returning true tells the web view that the URL was handled here, so it does not also
        // navigate by itself.
        return true;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.helperActivity.dismissWebLoadProgressDlg();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        HelperActivity.setPagesLoading(this.helperActivity, false);
        ((TitleBarView) this.helperActivity.findViewById(R.id.titleBar)).setProgressVisible(false);
        this.helperActivity.dismissWebLoadProgressDlg();
    }
}
