/*
 * Runs the FAA NOTAM screens end to end under Robolectric, against a local HTTP server that
 * answers the token and NOTAM requests with fixed JSON. Setup points the FAA server preference at
 * that server, selects FAA as the NOTAM source and stores client credentials. The route test then
 * stores a route, opens its NOTAM query from the route list, downloads, lists the NOTAMs, changes
 * one row's map display and filters by time. Robolectric does not start activities or pass results
 * between them, so each started intent is pulled and each result is handed back by hand. The
 * public static helpers are shared with other tests.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.shownText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;
import gps.ils.vor.glasscockpit.data.notam.faa.Notam;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The qualifiers fix the screen at 480dp by 1400dp, so every activity is laid out at that size;
 * rowOfNumber only searches rows that are attached on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class NotamFaaQueryTest {

    /**
     * Builds one GeoJSON Feature in the shape of the NOTAM answer; only id, number, effective
     * start and end, and text vary. The values are spliced in unescaped, so none may contain a
     * quote or backslash.
     */
    private static String feature(String id, String number, String start, String end, String text) {
        return "{\"type\":\"Feature\",\"properties\":{\"coreNOTAMData\":{\"notam\":{\"id\":\"" + id + "\",\"series\":\"A\",\"number\":\""
                + number + "\",\"year\":\"2026\",\"type\":\"N\",\"issued\":\"2026-01-01T00:00:00.000Z\",\"location\":\"KJFK\","
                + "\"icaoLocation\":\"KJFK\",\"affectedFir\":\"KZNY\",\"scope\":\"A\",\"coordinates\":\"4038N07347W\",\"radius\":\"5\",\"traffic\":\"IV\",\"purpose\":\"NBO\",\"classification\":\"INTL\",\"effectiveStart\":\"" + start + "\",\"effectiveEnd\":\"" + end + "\",\"text\":\"" + text + "\"}}},"
                + "\"geometry\":{\"type\":\"GeometryCollection\",\"geometries\":[{\"type\":\"Point\",\"coordinates\":[-73.78,40.64]}]}}";
    }

    // One NOTAM in force from now to 2080, one only from 2090 on; neither answer has a lastUpdated
    private static final String NOTAMS = "{\"status\":\"Success\",\"data\":{\"geojson\":["
            + feature("N1", "0001", "2026-01-01T00:00:00.000Z", "2080-01-01T00:00:00.000Z", "RWY 04L/22R CLSD") + ","
            + feature("N2", "0002", "2090-01-01T00:00:00.000Z", "2099-01-01T00:00:00.000Z", "TWY B CLSD") + "]}}";

    /**
     * Created fresh in startServer before each test and stopped in stopServer after it.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the port is read back below to build the server
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler at "/" serves every path by suffix: the token path gets a token with an
        // expiry, the NOTAM path gets NOTAMS, and anything else gets an empty body that becomes a
        // 404.
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = (path.endsWith("/auth/token") ? "{\"access_token\":\"t\",\"expires_in\":3600}"
                    : path.endsWith("/notams") ? NOTAMS : "").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells HttpServer there is no body, as the 404 case has none; a 200
            // gets the exact body length.
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            // Closing the response body stream ends the exchange; for a 404 the write is of zero
            // bytes.
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // commit() is synchronous, so the URL and source are stored before any activity reads
        // them; the source is stored as the string form of NotamEngine.FAA.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(NotamFaaHelper.SERVER_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort())
                .putString(NotamEngine.SOURCE_KEY, "" + NotamEngine.FAA).commit();
        // Credentials are needed before the query screen asks for a token; the server accepts any
        // values.
        NotamFaaHelper.setDefaultClientId(context, "test-id");
        NotamFaaHelper.setDefaultClientSecret(context, "test-secret");
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Stores a route of two airports in the root folder of the route list. */
    public static void storeRoute(android.content.Context context, String name, NavItem from, NavItem to) {
        // The database is opened, written and closed here, so the route list later reads it from
        // disk.
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(context, true));
        // Each waypoint carries only its NavItem; no other Waypoint field is set.
        java.util.ArrayList<Waypoint> wpts = new java.util.ArrayList<>();
        for (NavItem it : new NavItem[] {from, to}) {
            Waypoint w = new Waypoint();
            w.navItem = it;
            wpts.add(w);
        }
        // The empty first argument is the root folder, as the helper's javadoc says; a negative
        // return is taken as failure.
        assertTrue(db.insertRoute("", name, NavDatabase.ROUTE_TYPE_ROUTE, "", "", "", null, 0, false, "", -1000000f) >= 0);
        assertTrue(db.insertRouteWaypoints("", name, wpts));
        db.close();
    }

    /**
     * Only name, type, ICAO code and position are set; every other NavItem field keeps its
     * default.
     */
    public static NavItem airport(String icao, String name, double lat, double lon) {
        NavItem apt = new NavItem();
        apt.name = name;
        apt.itemType = NavItem.ITEMTYPE_APT;
        apt.icao = icao;
        apt.latitude = lat;
        apt.longitude = lon;
        return apt;
    }

    /** Opens the route list from the main menu and taps "NOTAMs" in the route's menu; returns the list. */
    public static RouteList openRouteNotams(FIFActivity fif, String route) throws Exception {
        // openFromMainMenu taps the main menu entry and returns the intent it started, which is
        // then built into a RouteList.
        Intent listIntent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList);
        RouteList routes = Robolectric.buildActivity(RouteList.class, listIntent).setup().get();
        // The route name appears only after the list has loaded, so the test waits for it before
        // tapping.
        waitForText(routes, route);
        AirspaceNotamMetarSteps.closeMenus();
        // A long tap on the route's name opens the route's menu; the entry with the NOTAM list
        // title is tapped in it, and the assertion message lists the dialog texts if no entry
        // matches.
        assertTrue(AirspaceNotamMetarSteps.longClickText(routes.getWindow().getDecorView(), route));
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(routes.getString(R.string.NotamList_Title)));
        // The list is returned so the caller can pull the query activity that the menu entry
        // started.
        return routes;
    }

    // From the main menu: the NOTAMs along a route queried from the FAA server (a local one), listed,
    // and the list filtered to a later time
    @Test
    public void routeNotamsDownloadedListedAndFilteredByTime() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        storeRoute(fif, "JFK-LGA", airport("KJFK", "Kennedy", 40.64, -73.78), airport("KLGA", "La Guardia", 40.77, -73.87));
        RouteList routes = openRouteNotams(fif, "JFK-LGA");

        // The query screen: OK downloads
        Intent queryIntent = shadowOf(routes).getNextStartedActivity();
        NotamFaaQueryActivity query = Robolectric.buildActivity(NotamFaaQueryActivity.class, queryIntent).setup().get();
        assertTrue(ScreenTestSupport.clickText(query.getWindow().getDecorView(), query.getString(R.string.weatherButton_onOkPressed)));
        // The download runs asynchronously, and the query screen finishes only once it is done.
        waitUntil(query::isFinishing);
        // Hands the query's result back to the route list, which reacts by starting the NOTAM list
        // activity pulled next.
        shadowOf(routes).receiveResult(queryIntent, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());

        // The list of the stored NOTAMs
        Intent listIntent = shadowOf(routes).getNextStartedActivity();
        assertEquals(NotamFaaListActivity.class.getName(), listIntent.getComponent().getClassName());
        NotamFaaListActivity list = Robolectric.buildActivity(NotamFaaListActivity.class, listIntent).setup().get();
        // Both NOTAMs are listed, including the one not yet in force, because no time filter is
        // set yet.
        waitForText(list, "RWY 04L/22R CLSD");
        assertTrue(shownText(list).contains("TWY B CLSD"));

        // A tap on the row's text (its nearest clickable parent, as a finger's tap goes) shows its map display choice:
        // "Hide on map", then "Icon on map" is stored
        android.widget.TextView rowText = AirspaceNotamMetarSteps.findText(list.getWindow().getDecorView(), "RWY 04L/22R CLSD");
        // A view with no size would not be hit by the tap below, so the row must already be laid
        // out.
        assertTrue("the row's text has a size", rowText.getWidth() > 0 && rowText.getHeight() > 0);
        android.view.View row = rowText;
        // Climbs from the text to the first ancestor that contains the mapDisplay view, which is
        // the row itself.
        while (row.findViewById(R.id.mapDisplay) == null)
            row = (android.view.View) row.getParent();
        assertTrue("a tap on the row reaches its click listener", ScreenTestSupport.clickText(row, "RWY 04L/22R CLSD"));
        waitUntil(() -> shownText(list).contains(list.getString(R.string.NotamFaaList_MapHide)));
        // The tap changes what the row shows, so the row is found again by its NOTAM number among
        // the list's current children before its buttons are pressed.
        String number = ((android.widget.TextView) row.findViewById(R.id.number)).getText().toString();
        android.view.View shown = rowOfNumber(list, number);
        shown.findViewById(R.id.mapHide).performClick();
        // Each map display button writes straight to the NOTAM database, so the stored record for
        // N1 is read back after each press.
        assertEquals(Notam.MAP_DISPLAY_HIDE, NotamDatabase.getNotam("N1").mapDisplay);
        shown.findViewById(R.id.mapIcon).performClick();
        assertEquals(Notam.MAP_DISPLAY_ICON, NotamDatabase.getNotam("N1").getMapDisplayMode());
        // Two more taps: back to the plain text
        shown.findViewById(R.id.frame).performClick();
        shown.findViewById(R.id.frame).performClick();

        // Time filter: from 1 Jan 2091 set in the date picker, only the later NOTAM is left
        list.findViewById(R.id.filterButton).performClick();
        Intent filterIntent = shadowOf(list).getNextStartedActivity();
        NotamFaaListFilterActivity filter = Robolectric.buildActivity(NotamFaaListFilterActivity.class, filterIntent).setup().get();
        // DatePicker months are zero-based, so month 0 is the first month.
        setDateInPicker(filter.findViewById(R.id.fromSetButton), 2091, 0, 1);
        // The title bar's right button confirms the filter and finishes the filter screen.
        filter.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(filter.isFinishing());
        // The result goes back to the list by hand; the list then applies the filter and redraws.
        shadowOf(list).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // With the start of the filter after N1's end, N1 drops out, while N2 starts after the
        // filter start and stays.
        waitUntil(() -> !shownText(list).contains("RWY 04L/22R CLSD"));
        waitForText(list, "TWY B CLSD");
    }

    // A NOTAM with no radius (null in the answer) is stored like the others
    @Test
    public void notamWithoutRadiusIsStored() {
        // The replace hits the radius of both features, so both are parsed with a null radius.
        gps.ils.vor.glasscockpit.data.notam.faa.NotamAltitudeParser notams = new com.google.gson.Gson().fromJson(
                NOTAMS.replace("\"radius\":\"5\"", "\"radius\":null"), gps.ils.vor.glasscockpit.data.notam.faa.NotamAltitudeParser.class);
        // Saving must succeed with the null radius; N1's text is then read back to show that the
        // record was written.
        assertTrue(NotamDatabase.saveNotamsToDatabase(notams, new gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery(0)));
        assertEquals("RWY 04L/22R CLSD", NotamDatabase.getNotam("N1").text);
    }

    /**
     * Only the RecyclerView's attached children are searched, so a row that has scrolled off is
     * not found and the test fails with an AssertionError.
     */
    private static android.view.View rowOfNumber(NotamFaaListActivity list, String number) {
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (number.contentEquals(((android.widget.TextView) rows.getChildAt(i).findViewById(R.id.number)).getText()))
                return rows.getChildAt(i);
        throw new AssertionError("no row of NOTAM " + number);
    }

    /** Taps the time button, sets the date in the picker of the dialog it opens and confirms it. */
    public static void setDateInPicker(android.view.View timeButton, int year, int month, int day) {
        // The tap posts the dialog; idling the main looper lets it show before it is looked up.
        timeButton.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        gps.ils.vor.glasscockpit.dialogs.DateTimeDialog dlg = AirspaceNotamMetarSteps.showingDialog(gps.ils.vor.glasscockpit.dialogs.DateTimeDialog.class);
        assertTrue("a date dialog is shown", dlg != null);
        ((android.widget.DatePicker) dlg.findViewById(R.id.datePicker1)).updateDate(year, month, day);
        // OK stores the picked date, and the second idle runs whatever the confirmation posts.
        dlg.findViewById(R.id.okButton).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
