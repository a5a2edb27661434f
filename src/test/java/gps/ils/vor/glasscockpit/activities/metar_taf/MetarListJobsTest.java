package gps.ils.vor.glasscockpit.activities.metar_taf;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.shownText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The METARs around the position from a local weather server, with their history and the row menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class MetarListJobsTest {

    private HttpServer server;
    /** While set, the server holds back its TAF answers until it counts down. */
    private volatile java.util.concurrent.CountDownLatch tafHeld;

    private static String time(long minutesAgo) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
    }

    private static String metar(String icao, double lat, double lon, long minutesAgo, String vis, String category, String altim) {
        return "<METAR><raw_text>" + icao + " 24010KT " + vis + "</raw_text><station_id>" + icao + "</station_id>"
                + "<observation_time>" + time(minutesAgo) + "</observation_time><latitude>" + lat + "</latitude><longitude>" + lon
                + "</longitude><temp_c>8</temp_c><dewpoint_c>2</dewpoint_c><wind_dir_degrees>240</wind_dir_degrees>"
                + "<wind_speed_kt>10</wind_speed_kt><visibility_statute_mi>" + vis + "</visibility_statute_mi>"
                + "<altim_in_hg>" + altim + "</altim_in_hg><sky_condition sky_cover=\"BKN\" cloud_base_ft_agl=\"" + ("VFR".equals(category) ? 4000 : 400)
                + "\" /><flight_category>" + category + "</flight_category><metar_type>METAR</metar_type><elevation_m>380</elevation_m></METAR>";
    }

    // Praha now good, an hour ago poor; Brno (out of the 50 km range) good
    private static String metars() {
        return "<response><data num_results=\"3\">" + metar("LKPR", 50.10, 14.26, 20, "6+", "VFR", "29.92")
                + metar("LKPR", 50.10, 14.26, 80, "0.5", "LIFR", "29.80")
                + metar("LKTB", 49.15, 16.69, 20, "6+", "VFR", "29.92") + "</data></response>";
    }

    private static String tafs() {
        return "<response><data num_results=\"1\"><TAF><raw_text>TAF LKPR 131100Z 1312/1412 24010KT 9999 FEW030</raw_text>"
                + "<station_id>LKPR</station_id><issue_time>" + time(10) + "</issue_time><latitude>50.1</latitude><longitude>14.26</longitude>"
                + "<valid_time_from>" + time(0) + "</valid_time_from><valid_time_to>" + time(-1440) + "</valid_time_to>"
                + "<forecast><fcst_time_from>" + time(0) + "</fcst_time_from><fcst_time_to>" + time(-1440) + "</fcst_time_to>"
                + "<wind_dir_degrees>240</wind_dir_degrees><wind_speed_kt>10</wind_speed_kt><visibility_statute_mi>6+</visibility_statute_mi>"
                + "<sky_condition sky_cover=\"FEW\" cloud_base_ft_agl=\"3000\" /></forecast></TAF></data></response>";
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            java.util.concurrent.CountDownLatch held = tafHeld;
            if (held != null && path.endsWith("/taf"))
                try { held.await(10, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            byte[] body = (path.endsWith("/metar") ? metars() : path.endsWith("/taf") ? tafs() : "").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/xml");
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(MetarTafHelper.SERVER_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // From the main menu at a position near Praha: its METAR listed with the history colours, then its
    // row menus: QNH set, TAF shown, history listed
    @Test
    public void metarsAroundThePositionListedWithHistoryAndMenus() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        // A position fix near Praha
        NavigationState.currLatitude = 50.08f;
        NavigationState.currLongitude = 14.30f;
        Intent intent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuMetar);
        MetarActivity metars = Robolectric.buildActivity(MetarActivity.class, intent).setup().get();
        waitForText(metars, "LKPR");
        assertFalse(shownText(metars), shownText(metars).contains("LKTB"));
        // The range button: 50 km in the distance unit, and where around
        assertEquals("Around 27 nm\n" + metars.getString(R.string.FIFActivity_currentPosition),
                ((TextView) metars.findViewById(R.id.segmentAround)).getText().toString());

        // Two reports: two history dots, coloured by their flight conditions
        RecyclerView list = metars.findViewById(R.id.recyclerView);
        View row = list.getChildAt(0);
        TextView h0 = row.findViewById(R.id.history0), h1 = row.findViewById(R.id.history1);
        assertEquals(View.VISIBLE, h0.getVisibility());
        assertEquals(View.VISIBLE, h1.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.history2).getVisibility());
        assertNotEquals(h0.getCurrentTextColor(), h1.getCurrentTextColor());

        // Long tap, "Adjust QNH": the station's QNH is set
        assertTrue(row.performLongClick());
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(metars.getString(R.string.MetarList_AdjustQNH)));
        String told = AirspaceNotamMetarSteps.dialogTexts() + toasts();
        assertTrue(told, told.contains(metars.getString(R.string.metarList_QNHAdjusted) + " 1013"));

        // Long tap, "Adjust wind": the station's wind, the cockpit's once the screen is left (at the end)
        assertTrue(list.getChildAt(0).performLongClick());
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(metars.getString(R.string.MetarList_AdjustWind)));

        // Tap, "TAF": the station's TAF is downloaded and shown
        row = list.getChildAt(0);
        assertTrue(row.performClick());
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(metars.getString(R.string.metarList_TAF)));
        waitUntil(() -> shadowOf(metars).peekNextStartedActivity() != null);
        Intent tafIntent = shadowOf(metars).getNextStartedActivity();
        assertEquals(TafActivity.class.getName(), tafIntent.getComponent().getClassName());
        TafActivity taf = Robolectric.buildActivity(TafActivity.class, tafIntent).setup().get();
        waitForText(taf, "TAF LKPR 131100Z");

        // Tap, "METAR history": both reports of the station are listed
        row = list.getChildAt(0);
        assertTrue(row.performClick());
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(metars.getString(R.string.metarList_Metar_history)));
        waitForText(metars, "LKPR 24010KT 0.5");
        assertTrue(shownText(metars).contains("LKPR 24010KT 6+"));

        // Back to the cockpit: its wind is the METAR's 240 degrees 10 kt, from a METAR
        for (int i = 0; i < 3 && !metars.isFinishing(); i++)
            metars.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(fif).receiveResult(intent, shadowOf(metars).getResultCode(), shadowOf(metars).getResultIntent());
        gps.ils.vor.glasscockpit.data.WindReport wind = FIFActivity.getNavEngine(fif).windEngine.getCurrentWind();
        assertEquals(240f, wind.dir_true, 0.5f);
        assertEquals(10 * 1852f / 3600f, wind.speed_ms, 0.1f);
    }


    // The TAF of an airport not stored yet, the screen rotated while its download runs: the new screen
    // does not close as "not found", it shows the TAF once the download ends
    @Test
    public void tafShownAfterRotationDuringItsFirstDownload() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        tafHeld = new java.util.concurrent.CountDownLatch(1);
        Intent intent = new Intent(fif, TafActivity.class).putExtra(TafActivity.ICAO_KEY, "LKPR");
        org.robolectric.android.controller.ActivityController<TafActivity> screen = Robolectric.buildActivity(TafActivity.class, intent).setup();
        screen.recreate();
        TafActivity rotated = screen.get();
        assertFalse("closed as not found", rotated.isFinishing());
        tafHeld.countDown();
        waitForText(rotated, "TAF LKPR 131100Z");
        assertFalse(rotated.isFinishing());
    }

    // A stored route's "METARs around" in the routes list: the METARs near its waypoints, from the
    // local server, not those far from it
    @Test
    public void metarsAroundARoute() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        RouteTripSupport.storeRoute(db, "", "TRIP", RouteTripSupport.item("LKPR", 1, 50.10, 14.26), RouteTripSupport.item("VLM", 3, 50.30, 14.90));
        db.close();
        RouteList routes = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        waitForText(routes, "TRIP");
        assertTrue(RouteTripSupport.longClickText(routes.getWindow().getDecorView(), "TRIP"));
        RouteTripSupport.clickMenuItem(routes.getString(R.string.ContextMenu_METARsAround));
        Intent intent = shadowOf(routes).getNextStartedActivity();
        MetarActivity metars = Robolectric.buildActivity(MetarActivity.class, intent).setup().get();
        waitForText(metars, "LKPR");
        assertFalse(shownText(metars), shownText(metars).contains("LKTB"));
    }

    // A favourite with no report (ZZZZ, typed in "Add favourite") shown in the row that held Praha's
    // METAR: "Not available", without Praha's time, age and history dots
    @Test
    public void favouriteWithoutReportShowsNoTimeOfTheRowBefore() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        NavigationState.currLatitude = 50.08f;
        NavigationState.currLongitude = 14.30f;
        Intent intent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuMetar);
        MetarActivity metars = Robolectric.buildActivity(MetarActivity.class, intent).setup().get();
        waitForText(metars, "LKPR");
        RecyclerView list = metars.findViewById(R.id.recyclerView);
        String prahaTime = ((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString();
        assertFalse(prahaTime.isEmpty());

        metars.findViewById(R.id.addButton).performClick();
        gps.ils.vor.glasscockpit.dialogs.ConfirmDialog add = AirspaceNotamMetarSteps.showingDialog(gps.ils.vor.glasscockpit.dialogs.ConfirmDialog.class);
        ((android.widget.EditText) add.findViewById(R.id.editText)).setText("ZZZZ");
        add.findViewById(R.id.buttonOK).performClick();
        metars.findViewById(R.id.segmentFavorites).performClick();
        waitForText(metars, metars.getString(R.string.dialogs_NotAvailable));
        View row = list.getChildAt(0);
        assertEquals("ZZZZ", ((TextView) row.findViewById(R.id.icaocode)).getText().toString());
        for (int id : new int[] {R.id.time, R.id.timeago, R.id.history0})
            assertFalse(row.findViewById(id).isShown());
        assertFalse(shownText(metars), shownText(metars).contains(prahaTime));

        // Long tap, "Adjust QNH" on it: it has no QNH, the one set before stays
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(metars);
        float qnh = prefs.getFloat("QNH_Altimeter", 1013.25f);
        assertTrue(row.performLongClick());
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(metars.getString(R.string.MetarList_AdjustQNH)));
        assertEquals(qnh, prefs.getFloat("QNH_Altimeter", 1013.25f), 0.001f);
    }

    // The METARs around the position from the main menu before the first fix: the list opens (empty),
    // its loading thread ends without dying
    @Test
    public void metarListOpensWithoutAPositionFix() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        NavigationState.currLatitude = -1e6f;
        NavigationState.currLongitude = -1e6f;
        Throwable[] died = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died[0] = e);
        try {
            Intent intent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuMetar);
            MetarActivity metars = Robolectric.buildActivity(MetarActivity.class, intent).setup().get();
            RecyclerView list = metars.findViewById(R.id.recyclerView);
            waitUntil(() -> died[0] != null || list.getAdapter() != null);
            assertEquals("no worker thread died", null, died[0]);
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** Texts of the shown toasts (the app's own toast view). */
    private static String toasts() {
        StringBuilder sb = new StringBuilder();
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            if (t.getView() != null && t.getView().findViewById(R.id.message) != null)
                sb.append(((TextView) t.getView().findViewById(R.id.message)).getText()).append('\n');
        return sb.toString();
    }
}
