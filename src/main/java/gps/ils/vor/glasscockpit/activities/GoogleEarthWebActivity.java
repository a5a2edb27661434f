package gps.ils.vor.glasscockpit.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import base.BaseActivity;

/**
 * Shows the Google Earth web view of a target (PlateActionListener passes its URL). When the page
 * cannot run here (load or HTTP error, a redirect to the store, a build that needs a cross-origin
 * isolated page, or no map canvas after 30 s), the URL is handed to the browser instead.
 */
public class GoogleEarthWebActivity extends BaseActivity {
    public static final String URL_KEY = "GoogleEarthWebActivity.url";
    private static final long CANVAS_CHECK_MS = 30000L;

    private WebView webView;
    private String url = "";
    private boolean fellBack = false;
    /**
     * Main looper, so the delayed canvas check runs on the UI thread, where the WebView may be
     * called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra(URL_KEY);
        if (extra != null) url = extra;
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new EarthWebViewClient(this));
        webView.setWebChromeClient(new WebConsoleClient(this));
        webView.loadUrl(url);
        // The page draws the globe into a canvas; "1" tells that it is there
        handler.postDelayed(() -> webView.evaluateJavascript(
                "(document.querySelector('canvas') != null) ? 1 : 0", new WebValueCallback(this)), CANVAS_CHECK_MS);
    }

    /** Opens the URL in the browser once, and closes this screen. */
    public final void fallBack(String reason) {
        // Load errors, HTTP errors and the canvas check may each call this; the flag lets the
        // browser open only once, and a screen already finishing is left alone.
        if (fellBack || isFinishing()) return;
        fellBack = true;
        Log.w("GoogleEarthWeb", "fall back to the browser: " + reason);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // With no browser to take the URL, the screen still closes.
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending canvas check so it never runs against a destroyed WebView.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
