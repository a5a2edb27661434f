package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoogleEarthWebActivityTest {
    private static final String URL = "https://earth.google.com/web/@50.1,14.2,300a,2000d,35y,90h,72t,0r";

    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static GoogleEarthWebActivity start() {
        Intent intent = new Intent().putExtra(GoogleEarthWebActivity.URL_KEY, URL);
        return Robolectric.buildActivity(GoogleEarthWebActivity.class, intent).setup().get();
    }

    @Test
    public void pageThatCannotRunHereGoesToTheBrowser() {
        GoogleEarthWebActivity activity = start();
        EarthWebViewClient client = new EarthWebViewClient(activity);
        WebView view = new WebView(activity);
        // A failing sub-resource is ignored; a failing page hands the URL to the browser once
        client.onReceivedHttpError(view, request(URL + "/tile.png", false), new WebResourceResponse("text/plain", "UTF-8", 404, "Not found", null, null));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        client.onReceivedHttpError(view, request(URL, true), new WebResourceResponse("text/plain", "UTF-8", 503, "Unavailable", null, null));
        assertTrue(activity.isFinishing());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());
        new WebValueCallback(activity).onReceiveValue("0");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storeRedirectsAndOtherSchemesStayOutOfTheView() {
        GoogleEarthWebActivity activity = start();
        EarthWebViewClient client = new EarthWebViewClient(activity);
        WebView view = new WebView(activity);
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://earth.google.com/web/x", true)));
        assertTrue(client.shouldOverrideUrlLoading(view, request("intent://earth", true)));
        assertFalse(activity.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(view, request("market://details?id=com.google.earth", true)));
        assertTrue(activity.isFinishing());
    }
}
