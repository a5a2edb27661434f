/*
 * Each test builds the screen as a user would through start(), which leaves the started activity,
 * its WebView, that view's client and the opening URL in fields for the test to use. The tests
 * then call the client directly with hand-made requests and responses, and check which cases
 * finish the screen and start a browser intent. Error handling depends on whether a request is for
 * the main frame, and link handling depends on the URL scheme.
 */
package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.data.NavDatabase;

/**
 * The Google Earth web screen, reached as a user does: Direct to, an airport's Documents, Google earth.
 * There is no web engine here: calls to the screen's own WebView client stand for the page's events.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleEarthWebActivityTest {

    /**
     * Builds a bare GET request with no headers, redirect or gesture; only the URL and the
     * main-frame flag vary, and the flag decides whether the screen treats an error as the page's
     * own or a sub-resource's.
     */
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

    /**
     * Set by start() before any assertion on the web screen; the tests never build the screen any
     * other way.
     */
    private GoogleEarthWebActivity activity;
    private WebView view;
    private WebViewClient client;
    private String url;

    /**
     * An airport LKKO is saved in the "My points" list first, so the Direct to list has it to
     * show; the database is closed before the list reads it.
     */
    private void start() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        NavItem apt = RouteTripSupport.item("LKKO", NavItem.ITEMTYPE_APT, 50.0, 15.2);
        assertTrue(db.insertItem("My points", apt));
        db.close();

        fif.findViewById(R.id.fifRouteButton).performClick();
        RouteTripSupport.clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuDirectTo));
        // Robolectric records the list's intent but does not start it, so the list is built from
        // that intent here; menus left open are closed so the list's text can be found and
        // clicked.
        NavItemList list = Robolectric.buildActivity(NavItemList.class, shadowOf(fif).getNextStartedActivity()).setup().get();
        AirspaceNotamMetarSteps.closeMenus();
        ScreenTestSupport.waitForText(list, "My points");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "My points"));
        ScreenTestSupport.waitForText(list, "LKKO");
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "LKKO"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.term_Documents));
        RouteTripSupport.clickMenuItem(list.getString(R.string.Documents_GoogleEarth));
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(GoogleEarthWebActivity.class.getName(), web.getComponent().getClassName());
        activity = Robolectric.buildActivity(GoogleEarthWebActivity.class, web).setup().get();
        url = web.getStringExtra(GoogleEarthWebActivity.URL_KEY);
        assertTrue(url, url.startsWith("https://earth.google.com/web/@"));
        // The WebView is taken as the first child of the content frame, so this relies on the
        // screen placing it there as its content view.
        view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        client = shadowOf(view).getWebViewClient();
    }

    @Test
    public void pageThatCannotRunHereGoesToTheBrowser() throws Exception {
        start();
        // A failing sub-resource is ignored; a failing page hands the URL to the browser once
        client.onReceivedHttpError(view, request(url + "/tile.png", false), new WebResourceResponse("text/plain", "UTF-8", 404, "Not found", null, null));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        client.onReceivedHttpError(view, request(url, true), new WebResourceResponse("text/plain", "UTF-8", 503, "Unavailable", null, null));
        assertTrue(activity.isFinishing());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        // 30 s later the screen asks the page for its globe; "none" does not open the browser again
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The 31 s idle lets the screen's timed globe check run; its script gets "0" as the page's
        // answer, and no further activity is started.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storeRedirectsAndOtherSchemesStayOutOfTheView() throws Exception {
        start();
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://earth.google.com/web/x", true)));
        assertTrue(client.shouldOverrideUrlLoading(view, request("intent://earth", true)));
        assertFalse(activity.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(view, request("market://details?id=com.google.earth", true)));
        assertTrue(activity.isFinishing());
    }
}
