package gps.ils.vor.glasscockpit.activities.notam_Icao;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.shownText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaQueryTest;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamIcaoInt;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** ICAO NOTAMs along a route: queried from a local HTTPS server, listed with their kinds, filtered by time. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w480dp-h1400dp")
public class NotamIcaoJobsTest {

    /**
     * The id, location, type, dates and text are pasted into the JSON without escaping, so they
     * must contain no quote or backslash. The text fills both message and all.
     */
    private static String notam(String id, String location, String type, String start, String end, String text) {
        return "{\"id\":\"" + id + "\",\"location\":\"" + location + "\",\"type\":\"" + type + "\",\"isICAO\":\"true\","
                + "\"StateCode\":\"CZE\",\"StateName\":\"Czech Republic\",\"Qcode\":\"MRLC\",\"entity\":\"MR\",\"status\":\"LC\","
                + "\"SubArea\":\"AGA\",\"Subject\":\"Runway\",\"Area\":\"AGA\",\"Condition\":\"Limitations\",\"Modifier\":\"Closed\","
                + "\"startdate\":\"" + start + "\",\"enddate\":\"" + end + "\",\"Created\":\"2026-01-01T00:00:00\","
                + "\"message\":\"" + text + "\",\"all\":\"" + text + "\",\"criticality\":1}";
    }

    // Stored list: a NOTAM of each airport, the second only from 2090 on; real-time list: one more
    private static final String STORED = "[" + notam("A0001/26", "LKPR", "airport", "2026-01-01T00:00:00", "2080-01-01T00:00:00", "RWY 06/24 CLSD")
            + "," + notam("A0002/26", "LKTB", "airport", "2090-01-01T00:00:00", "2099-01-01T00:00:00", "APRON CLSD") + "]";
    /**
     * The list screen counts these separately, so with the two stored ones the download reports 2
     * stored and 1 real-time NOTAMs.
     */
    private static final String REAL_TIME = "[" + notam("A0003/26", "LKPR", "airport", "2026-01-01T00:00:00", "2080-01-01T00:00:00", "TWY C CLSD") + "]";

    private HttpsServer server;
    /**
     * Holds the default socket factory that was in place before the test, so the After method can
     * restore it.
     */
    private SSLSocketFactory oldFactory;

    @Before
    public void startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A name made unique with nanoTime, so keytool never finds a keystore already there.
        File ks = new File(context.getCacheDir(), "ks" + System.nanoTime() + ".p12");
        ks.getParentFile().mkdirs();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "t", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", "testpw", "-keypass", "testpw").redirectErrorStream(true).start();
        // A non-zero exit means no keystore was made, so the test stops here rather than failing
        // later while loading it.
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) { store.load(in, "testpw".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "testpw".toCharArray());
        // Trusting the same keystore makes the client accept the server's self-signed certificate.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // This default applies to every HttpsURLConnection in the JVM, so it is undone after each
        // test.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server uses the same SSL context as the client, so each side presents and trusts the
        // same key.
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // A path that matches neither list gets an empty body, which becomes a 404 below.
            byte[] body = (path.endsWith("/notams-realtime-list") ? REAL_TIME : path.endsWith("/notams-list") ? STORED : "")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        // The source is stored as the string form of its number, and the URL points at the port
        // the system chose.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(NotamEngine.SOURCE_KEY, "" + NotamEngine.ICAO_INT)
                .putString("icao_int_ApiKey", "test-api-key-0123")
                .putString(NotamIcaoInt.SERVER_URL_KEY, "https://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
    }

    /** Texts of the shown dialogs and toasts (the app's own toast view). */
    private static String messages() {
        // Starts with the dialog texts, then adds each toast that uses the app's own view with a
        // message field, one per line.
        StringBuilder sb = new StringBuilder(AirspaceNotamMetarSteps.dialogTexts());
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            if (t.getView() != null && t.getView().findViewById(R.id.message) != null)
                sb.append(((TextView) t.getView().findViewById(R.id.message)).getText()).append('\n');
        return sb.toString();
    }

    // From the main menu: the route's NOTAMs downloaded, the counts told, listed with their kinds, then
    // filtered to a time set in the date picker
    @Test
    public void routeNotamsDownloadedListedAndFilteredByTime() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        // A two-airport route, so the query covers NOTAMs of both airports.
        NotamFaaQueryTest.storeRoute(fif, "PRG-BRQ", NotamFaaQueryTest.airport("LKPR", "Praha", 50.10, 14.26),
                NotamFaaQueryTest.airport("LKTB", "Brno", 49.15, 16.69));
        // The helper leaves the query screen started but not yet built, so it is taken from the
        // started intents below.
        RouteList routes = NotamFaaQueryTest.openRouteNotams(fif, "PRG-BRQ");

        // The query screen: OK downloads the stored and the real-time NOTAMs
        Intent queryIntent = shadowOf(routes).getNextStartedActivity();
        assertEquals(NotamQueryCreator.class.getName(), queryIntent.getComponent().getClassName());
        NotamQueryCreator query = Robolectric.buildActivity(NotamQueryCreator.class, queryIntent).setup().get();
        assertTrue(ScreenTestSupport.clickText(query.getWindow().getDecorView(), query.getString(R.string.weatherButton_onOkPressed)));
        // If the query screen never closes, the failure shows its text and the messages so far.
        try { waitUntil(query::isFinishing); } catch (AssertionError e) { throw new AssertionError(shownText(query) + "\n" + messages()); }
        assertTrue(messages(), messages().contains("2 stored and 1 real-time NOTAMs downloaded"));
        // Passing the query's result back makes the routes screen start the NOTAM list.
        shadowOf(routes).receiveResult(queryIntent, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());

        // The list: airport NOTAMs labelled as such, the FIR one as airspace
        Intent listIntent = shadowOf(routes).getNextStartedActivity();
        assertEquals(NotamList.class.getName(), listIntent.getComponent().getClassName());
        NotamList list = Robolectric.buildActivity(NotamList.class, listIntent).setup().get();
        waitForText(list, "RWY 06/24 CLSD");
        String shown = shownText(list);
        // Airport NOTAMs are labelled as such; the route's query shows the NOTAMs of the next 24 hours
        assertTrue(shown, shown.contains("LKPR\nAirport\nA0001/26"));
        assertTrue(shown, shown.contains("LKPR\nAirport\nA0003/26"));
        assertFalse(shown, shown.contains("APRON CLSD"));

        // Time filter: 1 to 2 Jan 2091 set in the date pickers: only the later NOTAM is left
        list.findViewById(R.id.filterButton).performClick();
        Intent filterIntent = shadowOf(list).getNextStartedActivity();
        NotamFilterActivity filter = Robolectric.buildActivity(NotamFilterActivity.class, filterIntent).setup().get();
        // The time filter comes already turned on, so only the dates need setting.
        assertTrue(((CheckBox) filter.findViewById(R.id.useTimeFilter)).isChecked());
        // Months are counted from zero in the date picker, so 0 is January.
        setDate(filter.findViewById(R.id.buttonDateFrom), 2091, 0, 1);
        setDate(filter.findViewById(R.id.buttonDateTo), 2091, 0, 2);
        assertTrue(ScreenTestSupport.clickText(filter.getWindow().getDecorView(), filter.getString(R.string.weatherButton_onOkPressed)));
        // OK must close the filter screen at once, so its result can be handed back.
        assertTrue(filter.isFinishing());
        shadowOf(list).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Only the LKTB NOTAM falls in the chosen days, so it shows and the two LKPR ones are
        // hidden.
        waitForText(list, "APRON CLSD");
        assertFalse(shownText(list).contains("RWY 06/24 CLSD"));
        assertFalse(shownText(list).contains("TWY C CLSD"));
    }

    /** The ICAO source, with a key, as the app reads it at its start. */
    public static void useIcaoSource() {
        // Committed at once, so the app reads the ICAO source when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(NotamEngine.SOURCE_KEY, "" + NotamEngine.ICAO_INT).putString("icao_int_ApiKey", "test-api-key-0123").commit();
    }

    /** The query screen the screen started: its Use stored hands the query back, and the screen opens the NOTAM list. */
    public static void useStoredOpensTheList(android.app.Activity from) throws Exception {
        // Waits for the screen's background work to start the query screen.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent queryIntent = shadowOf(from).getNextStartedActivity();
        NotamQueryCreator query = Robolectric.buildActivity(NotamQueryCreator.class, queryIntent).setup().get();
        // Use stored skips the download and returns the query to the calling screen.
        assertTrue(ScreenTestSupport.clickText(query.getWindow().getDecorView(), query.getString(R.string.weatherButton_onUseStored)));
        shadowOf(from).receiveResult(queryIntent, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
        // Handing the result back must start the NOTAM list right away.
        assertEquals(NotamList.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the date button and sets the date in the picker dialog it opens. */
    private static void setDate(android.view.View button, int year, int month, int day) {
        button.performClick();
        // The date button opens a date picker dialog, the newest one shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button applies the date to the button that opened the picker.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, so the date is set before the next step reads it.
        ShadowLooper.idleMainLooper();
    }
}
