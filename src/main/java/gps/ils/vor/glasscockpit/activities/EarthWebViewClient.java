/*
 * Sends failures of the main page load to the web activity's fallBack with a short reason, and
 * decides which URLs stay in the WebView.
 */
package gps.ils.vor.glasscockpit.activities;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Falls back on main-frame load errors and on redirects to the store. */
public final class EarthWebViewClient extends WebViewClient {
    final GoogleEarthWebActivity webActivity;
    public EarthWebViewClient(GoogleEarthWebActivity webActivity) {
        super();
        this.webActivity = webActivity;
    }
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors in subresources such as images or scripts are ignored; only the top-level
        // document triggers a fallback.
        if (request.isForMainFrame()) webActivity.fallBack("load error " + error.getErrorCode());
    }
    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        if (request.isForMainFrame()) webActivity.fallBack("HTTP " + response.getStatusCode());
    }
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        // A Play Store host or a market: link is consumed here by returning true, so the WebView
        // does not navigate there and the activity falls back instead.
        if ("play.google.com".equals(request.getUrl().getHost()) || "market".equals(scheme)) {
            webActivity.fallBack("redirect to store");
            return true;
        }
        // Returning true cancels loading, so only http and https URLs go on in the WebView; an
        // intent: or mailto: link, for example, is blocked without any fallback.
        return !"http".equals(scheme) && !"https".equals(scheme);
    }
}
