/*
 * Walks the help screen and the download screens as a user reaches them from FIFActivity, with
 * every download server setting pointed at a local HTTPS server. The server is set up in
 * startServer(): a key pair made with keytool gives both the server's TLS context and the JVM's
 * default HTTPS socket factory. The handler answers each request from the shared files map, which
 * each test fills with serve() or files.put() before it acts. Tests chain startApp, openHelp,
 * tapLink and openStarted to reach a screen, then poll with waitUntil, often together with
 * anyProgressShown, because downloads and imports finish in the background. stopServer() stops the
 * server and restores the socket factory, so later tests see the JVM as it was.
 */
package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.download.DownloadDocs;
import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;
import gps.ils.vor.glasscockpit.activities.download.DownloadTopoMap;
import gps.ils.vor.glasscockpit.activities.download.DownloadWizzard;
import gps.ils.vor.glasscockpit.activities.download.ElevDownload;
import gps.ils.vor.glasscockpit.activities.download.ElevDownloadMapSelectNew;
import gps.ils.vor.glasscockpit.activities.download.ElevMapSelectView;
import gps.ils.vor.glasscockpit.activities.download.NavDatabaseImporter;
import gps.ils.vor.glasscockpit.activities.helper.HelperActivity;
import gps.ils.vor.glasscockpit.activities.helper.JsBridge;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.elev.ElevationHeader;
import gps.ils.vor.glasscockpit.dialogs.FolderSelectDialog;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.MapSource;
import gps.ils.vor.glasscockpit.opengl.TileMapManager;
import gps.ils.vor.glasscockpit.tools.DocCatalog;
import gps.ils.vor.glasscockpit.tools.DocumentUtils;
import gps.ils.vor.glasscockpit.tools.HttpHelper;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The jobs of "Help and downloads" as a new user does them from FIFActivity: the starter guide's
 * pages, and the download screens its links open, against a local HTTPS server on 127.0.0.1
 * (certificate of the test's own) that every download server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w411dp-h891dp")   // a phone's screen
public class HelpAndDownloadsTest {

    static {
        // The startup's certificate probe is the app's own switch; no request leaves the test
        HttpHelper.removeTestSSL = true;
    }

    /**
     * Recreated for each test; the port is chosen by the system at start.
     */
    private HttpsServer server;
    /**
     * Scheme, host and port of the running server; every server URL stored in the preferences
     * begins with it.
     */
    private String base;
    /**
     * Request path to response body. A path absent from the map gets a 404, so tests shape what
     * the server has, and does not have, by adding or removing entries.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * The JVM-wide HTTPS factory found before the test, put back in stopServer().
     */
    private SSLSocketFactory oldFactory;

    @Before
    public void startServer() throws Exception {
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
        // the menus' open flag is static: a new start has none open
        ListDialog.markClosed();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // A fresh file name for each run, because keytool refuses to generate a key pair under
        // alias "t" in a store that already holds one.
        File ks = new File(dir, "ks" + System.nanoTime() + ".p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "t", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", "testpw", "-keypass", "testpw").redirectErrorStream(true).start();
        // keytool must exit with 0; otherwise there is no key store to load below.
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) { store.load(in, "testpw".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "testpw".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store supplies the trust managers, so clients using this context accept the
        // server's self-signed certificate.
        tmf.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The JVM-wide default changes here, so every HttpsURLConnection the app opens during the
        // test uses this context.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // Port 0 lets the system pick a free port; a backlog of 0 leaves the queue length to the
        // system.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // For HEAD, a length of -1 sends the status and headers with no body; for GET, the
                // body's length is announced and then written.
                exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (!"HEAD".equals(exchange.getRequestMethod())) out.write(body);
                }
            }
            // Each exchange is closed whether it ended in 404 or 200.
            exchange.close();
        });
        server.start();
        // The real port is read back after start, since port 0 was asked for.
        base = "https://127.0.0.1:" + server.getAddress().getPort();
        // Each download setting gets its own path prefix under base. A served path must start with
        // the matching prefix, such as /nav/version.info for the nav database list.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(NavDatabaseImporter.SERVER_URL_KEY, base + "/nav")
                .putString(ElevDownload.SERVER_URL_NEWDATA_KEY, base + "/elev/newdata")
                .putString(ElevDownload.SERVER_URL_SRTM_KEY, base + "/elev/srtm")
                .putString(DocCatalog.SERVER_URL_KEY, base + "/docs")
                .putString(DownloadTopoMap.SERVER_URL_KEY, base + "/maps")
                .putString(DownloadWizzard.SERVER_URL_KEY, base + "/wizard").commit();
        // A static switch, reset so that a value left by an earlier test does not carry over.
        DownloadNavDatabase.finishImportThread = false;
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
    }

    private void serve(String path, String text) {
        // Text bodies are stored as UTF-8 bytes, so the server sends exactly these bytes.
        files.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * names and contents are parallel arrays: entry i gets contents[i] as UTF-8, and an empty
     * string gives an empty entry.
     */
    private static byte[] zip(String[] names, String[] contents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(contents[i].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------------------------------------
    // Steps of a user

    /** Starts the app as the launcher does, agrees the disclaimer and lets the start run up to the trial check. */
    private static FIFActivity startApp() {
        // setup() takes the activity through create, start and resume before the disclaimer is
        // agreed and the startup is run.
        FIFActivity activity = Robolectric.buildActivity(FIFActivity.class).setup().get();
        FIFActivityTest.agreeDisclaimer();
        FIFActivityTest.runStartup(activity);
        return activity;
    }

    /** The shown list dialog (menus, choices) that is on top. */
    private static ListDialog shownListDialog() {
        // If several list dialogs are showing, the last one in Robolectric's list of shown dialogs
        // wins; none showing fails the test.
        ListDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ListDialog && d.isShowing()) found = (ListDialog) d;
        assertNotNull("a list dialog is shown", found);
        return found;
    }

    /** Clicks the item with this text in the shown list dialog. */
    private static void chooseInListDialog(String text) throws InterruptedException {
        ListDialog dialog = shownListDialog();
        // clickText is retried until it finds and clicks the text, since the dialog's rows may
        // still be filling.
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(dialog.getWindow().getDecorView(), text));
    }

    /** Opens "Help and downloads" from the main menu button: the starter guide with its pages built. */
    private static HelperActivity openHelp(FIFActivity app) throws InterruptedException {
        app.findViewById(R.id.fifMenuButton).performClick();
        chooseInListDialog(app.getString(R.string.FIFActivity_fifMenuHelp));
        // The menu only records the start of HelperActivity; the test checks the class and builds
        // the helper from the recorded intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), intent.getComponent().getClassName());
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, intent).setup().get();
        closeOptionsMenus();
        WebView web = helper.findViewById(R.id.webView);
        // The helper counts as open once its WebView has loaded a URL, meaning its pages were
        // written and one was loaded.
        ScreenTestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return helper;
    }

    private static File shownPage(HelperActivity helper) {
        String url = shadowOf((WebView) helper.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        return new File(url.substring("file://".length()));
    }

    /**
     * Group 1 is the href, group 2 the argument of an optional FIF.action onclick, and group 3 the
     * link's text. Only links written exactly in this form, with no markup inside the text, are
     * found.
     */
    private static final Pattern LINK = Pattern.compile("<a href=\"([^\"]*)\"(?: onclick=\"FIF\\.action\\('([^']*)'\\);return false;\")?>([^<]*)</a>");

    /**
     * Taps the link with this text on the shown page. There is no web engine here, so the test does
     * what the engine does for the tap: the page's script calls the app's "FIF" interface, a plain
     * link goes through the page's WebViewClient.
     */
    private static void tapLink(HelperActivity helper, String text) throws Exception {
        File page = shownPage(helper);
        WebView web = helper.findViewById(R.id.webView);
        Matcher m = LINK.matcher(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        // The first link whose text matches exactly is used. A link with an action goes to the
        // JsBridge registered as "FIF"; a plain link is resolved against the page's folder and
        // handed to shouldOverrideUrlLoading.
        while (m.find()) {
            if (!m.group(3).equals(text)) continue;
            if (m.group(2) != null)
                ((JsBridge) shadowOf(web).getJavascriptInterface("FIF")).action(m.group(2));
            else
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file://" + page.getParent() + "/" + m.group(1));
            return;
        }
        // No link with that text on the page fails the test, with the page's path in the message.
        throw new AssertionError("no link \"" + text + "\" on " + page);
    }

    /** Opens the screen that the last tap in the starter guide started. */
    private static <T extends Activity> T openStarted(HelperActivity helper, Class<T> cls) {
        // The starting screen's next recorded intent must exist and name the expected class; the
        // screen is built from it and any menu it opened is closed.
        Intent intent = shadowOf(helper).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        closeOptionsMenus();
        return screen;
    }

    /**
     * Robolectric prepares a new screen's options menu at its start, which on a device only the menu
     * key does; these screens show their menu then. The user closes it with the back key.
     */
    private static void closeOptionsMenus() {
        // The looper runs before and after the back presses, so menus posted at start are showing
        // before they are closed, and the closing is finished afterwards.
        ShadowLooper.idleMainLooper();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ListDialog && d.isShowing()) d.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /** From the start to the starter guide's page of data downloads. */
    private HelperActivity openDownloadsPage() throws Exception {
        HelperActivity helper = openHelp(startApp());
        tapLink(helper, helper.getString(R.string.HelperView_Index_DataDownloading));
        // The tap only asks for the page; waitUntil holds until downloading.html is the loaded
        // page.
        ScreenTestSupport.waitUntil(() -> shownPage(helper).getName().equals("downloading.html"));
        return helper;
    }

    // ---------------------------------------------------------------------------------------------
    // Jobs

    @Test
    public void starterGuideBuildsItsPages() throws Exception {
        // A response is served for the docs catalog path, so that request, if made, gets a 200
        // instead of a 404.
        serve("/docs/doc4.info", "info#");
        HelperActivity helper = openHelp(startApp());

        File index = shownPage(helper);
        // The helper's first page is index.html, written to a folder next to guides.html.
        assertEquals("index.html", index.getName());
        String indexText = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
        // the placeholders are filled with the app's words
        assertTrue(indexText, indexText.contains(helper.getString(R.string.HelperView_Index_DataDownloading)));
        assertTrue(indexText.contains(helper.getString(R.string.HelperView_RateApp)));
        assertTrue(indexText.contains(helper.getString(R.string.HelperView_Index_NoAircraftSelected)));
        assertTrue(new File(index.getParent(), "guides.html").exists());

        // A tap on the index's downloads link must show downloading.html, with its placeholders
        // filled in the same way.
        tapLink(helper, helper.getString(R.string.HelperView_Index_DataDownloading));
        File downloading = shownPage(helper);
        assertEquals("downloading.html", downloading.getName());
        String text = new String(Files.readAllBytes(downloading.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains(helper.getString(R.string.HelperView_Downloading_NavigationDatabase)));
        assertTrue(text.contains(helper.getString(R.string.aboutDlg_ElevData_NotDownloaded)));
    }

    // Left after a download screen that it opened, the helper restarts the app, as the other restarts do
    @Test
    public void helperRestartsTheAppAfterADownloadScreen() throws Exception {
        serve("/docs/doc4.info", "info#");
        FIFActivity app = startApp();
        HelperActivity helper = openHelp(app);
        tapLink(helper, helper.getString(R.string.HelperView_Index_DataDownloading));
        ScreenTestSupport.waitUntil(() -> shownPage(helper).getName().equals("downloading.html"));
        // Tapping the nav database link starts a download screen; only the intent is recorded, and
        // it is enough for the helper to count that a screen was opened.
        tapLink(helper, helper.getString(R.string.HelperView_Downloading_NavigationDatabase));
        assertNotNull(shadowOf(helper).getNextStartedActivity());
        // Back is pressed at most five times, stopping once the helper finishes, so the loop
        // cannot run forever.
        for (int i = 0; i < 5 && !helper.isFinishing(); i++)
            helper.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(helper.isFinishing());
        // The helper's result goes back to the app, which must then finish and start FIFActivity
        // anew.
        shadowOf(app).receiveResult(helper.getIntent(), shadowOf(helper).getResultCode(), shadowOf(helper).getResultIntent());
        assertTrue(app.isFinishing());
        assertEquals(FIFActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // An advertisement at a later start (its file on the vendor's server): the helper shows it with its title and a
    // "Do not show again" button, which closes it so that the start's check shows it no more
    @Test
    public void advertisementClosedForGoodWithDoNotShowAgain() throws Exception {
        // The advertisement's info file, with an id, a title, notes and a link back to this
        // server; its download field is left empty.
        serve("/ad/basic1.info", "id#7\ntitle#New charts\nnotes#Charts of the Alps\nlink#" + base + "/ad/page.html\ndownload#\n");
        serve("/ad/page.html", "<html><body>Charts</body></html>");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(gps.ils.vor.glasscockpit.tools.AdvertisementInfo.SERVER_URL_KEY, base + "/ad").putInt("LaunchCount", 5).commit();
        FIFActivity app = startApp();
        // the advertisement may be the first screen after the disclaimer, or come after the helper that a new install opens
        Intent[] started = {FIFActivityTest.helperAtStart};
        // A one-element array lets the lambda both read and replace the intent. The right side of
        // || only fetches the next started activity when the one held is not the advertisement.
        ScreenTestSupport.waitUntil(() -> isAdvertisement(started[0]) || isAdvertisement(started[0] = shadowOf(app).getNextStartedActivity()));
        HelperActivity ad = Robolectric.buildActivity(HelperActivity.class, started[0]).setup().get();
        // The advertisement's title is shown in the title bar.
        assertEquals("New charts", ScreenTestSupport.titleBarName(ad.findViewById(R.id.titleBar)));
        View never = AirspaceNotamMetarSteps.findText(ad.getWindow().getDecorView(), ad.getString(R.string.HelperView_DoNotShowAgain));
        assertNotNull("Do not show again is shown", never);
        // The button must be laid out with a real size, not merely present in the view tree.
        assertTrue(never.getWidth() > 0 && never.getHeight() > 0);
        assertTrue(never.performClick());
        assertTrue(ad.isFinishing());
        // A new AdvertisementInfo asked afterwards must decline to show the advertisement.
        assertTrue("not shown again", !new gps.ils.vor.glasscockpit.tools.AdvertisementInfo().shouldShowAdvertisement(app));
    }

    private static boolean isAdvertisement(Intent intent) {
        // A null intent, or one without the starting-page extra, which reads as -1, counts as no
        // advertisement unless ADVERTISEMENT itself is -1.
        return intent != null && intent.getIntExtra(HelperActivity.STARTING_PAGE_KEY, -1) == HelperActivity.ADVERTISEMENT;
    }

    @Test
    public void navDatabaseListAiracChoiceAndImport() throws Exception {
        serve("/docs/doc4.info", "info#");
        // The server's list: cycle 2601, built 7, as the newest, and in availableAiracCycles the
        // older cycle 2513 with built 5.
        serve("/nav/version.info", "fileVersion=1\nlastAiracCycle=2601\nlastBuiltNum=7\nlastNotes=\navailableAiracCycles=2513,5\n");
        String obstacles = "1;LK;OBST;Mast Cukrak;x;49.9345;14.3456;1;1260;590;2601;0\n";
        // The 2513 archive holds an empty navaids file and one obstacle line; no other data is
        // needed for this import.
        files.put("/nav/2513.zip", zip(new String[] { "navaids.csv", "obstacles.csv" }, new String[] { "", obstacles }));
        HelperActivity helper = openDownloadsPage();
        tapLink(helper, helper.getString(R.string.HelperView_Downloading_NavigationDatabase));
        DownloadNavDatabase screen = openStarted(helper, DownloadNavDatabase.class);

        // the list of the server: the newest cycle first
        TextView airac = screen.findViewById(R.id.airacCycle);
        // The newest cycle is shown once the list has loaded; it arrives in the background, so the
        // test polls for it.
        ScreenTestSupport.waitUntil(() -> airac.getText().toString().equals("2601"));
        assertEquals("7", ((TextView) screen.findViewById(R.id.builtNumber)).getText().toString());
        airac.performClick();
        // airacLabel finds the full label of the row that starts with 2513 in the choice dialog.
        chooseInListDialog(airacLabel("2513"));
        ScreenTestSupport.waitUntil(() -> airac.getText().toString().equals("2513"));
        // Picking 2513 switches the built number to that cycle's 5.
        assertEquals("5", ((TextView) screen.findViewById(R.id.builtNumber)).getText().toString());

        // a country and only navaids and obstacles
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.shownText(screen).contains("Czech Republic"));
        tickRow(screen, "Czech Republic");
        // Airports, fixes and airspaces are unticked and navaids and obstacles ticked, clicking
        // each box only when its state differs, so the test does not depend on the screen's
        // defaults.
        for (int id : new int[] { R.id.importairport, R.id.importfix, R.id.importAirspaces })
            if (((CheckBox) screen.findViewById(id)).isChecked()) screen.findViewById(id).performClick();
        for (int id : new int[] { R.id.importnavaid, R.id.importObstacles })
            if (!((CheckBox) screen.findViewById(id)).isChecked()) screen.findViewById(id).performClick();
        View importButton = screen.findViewById(R.id.importwd);
        assertTrue(importButton.isEnabled());
        importButton.performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        // The import is done once the preference records built 5 and no import is running.
        ScreenTestSupport.waitUntil(() -> prefs.getInt("LastImportedWorldDatabaseBuilt", 0) == 5 && !NavDatabase.isImportInProgress());
        NavDatabase db = new NavDatabase();
        assertTrue(db.openDatabase(screen, false));
        // The one obstacle of the archive must be in the Obstacles folder of the world database.
        assertEquals(1, db.countItems("World database/Obstacles", "Mast Cukrak", null, null, null));
        db.close();
    }

    @Test
    public void wizardDownloadsOneCountry() throws Exception {
        serve("/docs/doc4.info", "info#");
        // This list has no older cycles, so 2601 is the only one offered.
        serve("/nav/version.info", "fileVersion=1\nlastAiracCycle=2601\nlastBuiltNum=7\nlastNotes=\n");
        String kml = "<kml><Document><Placemark><name>Praha CTR</name><ExtendedData>"
                + "<Data name=\"type\"><value>CONTROLLED</value></Data><Data name=\"class\"><value>D</value></Data>"
                + "<Data name=\"country\"><value>LK</value></Data><Data name=\"top\"><value>FL65</value></Data>"
                + "<Data name=\"bottom\"><value>GND</value></Data></ExtendedData>"
                + "<LineString><coordinates>14.0,50.0 14.5,50.0 14.5,50.3 14.0,50.3 14.0,50.0</coordinates></LineString>"
                + "</Placemark></Document></kml>";
        String[] names = { "waypoints.csv", "waypoints1.csv", "navaids.csv", "merged_airports_utf.csv", "markers.csv",
                "obstacles.csv", "defaultvhfs.csv", "airspaces.kml" };
        // Only obstacles.csv and airspaces.kml have content: one obstacle and one airspace, Praha
        // CTR, from GND to FL65.
        String[] contents = { "", "", "", "", "", "1;LK;OBST;Mast Cukrak;x;49.9345;14.3456;1;1260;590;2601;0\n", "", kml };
        files.put("/nav/2601.zip", zip(names, contents));
        // The wizard asks its own path for the nav database, so the same archive is served there
        // too.
        files.put("/wizard/nav/v1/2601.zip", files.get("/nav/2601.zip"));
        // a map of the country and one terrain tile of its area (50-55N 10-15E; the others are not on the server)
        File made = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made" + System.nanoTime() + ".mbtiles");
        // An mbtiles file with empty metadata and tiles tables, enough to be downloaded and listed
        // as a map.
        SQLiteDatabase mb = SQLiteDatabase.openOrCreateDatabase(made, null);
        mb.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        mb.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        mb.close();
        files.put("/maps/eu/Czechia-ZL12.mbtiles", Files.readAllBytes(made.toPath()));
        // One map line: the mbtiles file, placed under /eu on the server and listed under
        // Europe/Czech Republic.
        serve("/maps/map4.info", "Maps#Czechia-ZL12.mbtiles;0,01;2026.1;Czech Republic;12;Test map;/eu;Europe/Czech Republic\n");
        files.put("/wizard/elev/newdata/ed_50N-55N_010E-015E.zip", elevationTileZip());
        // A large free space on external storage is registered so the downloads are not refused
        // for lack of room.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);

        HelperActivity helper = openDownloadsPage();
        tapLink(helper, helper.getString(R.string.mainmenu_n_downloadWizzard));
        DownloadWizzard wizard = openStarted(helper, DownloadWizzard.class);
        // The country list loads in the background; the test waits for the country and for every
        // progress dialog to close.
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.shownText(wizard).contains("Czech Republic") && !anyProgressShown());
        tickRow(wizard.findViewById(R.id.countryRecyclerView), "Czech Republic");
        wizard.findViewById(R.id.buttonContinue).performClick();
        // Continue leads to the summary step; it is ready once shown with no progress dialog left.
        ScreenTestSupport.waitUntil(() -> wizard.findViewById(R.id.stepSummary).getVisibility() == View.VISIBLE && !anyProgressShown());

        // the country's map and terrain tile are offered with the nav database
        assertEquals("Czech Republic", rowText(wizard, R.id.rowMap, R.id.rowDetail));
        // The wizard offers one terrain file, the one tile served for the country's area.
        assertEquals("1 " + wizard.getString(R.string.elevData_FilesToDownload), rowText(wizard, R.id.rowTerrain, R.id.rowDetail));
        assertEquals("Czech Republic \u00b7 AIRAC 2601", rowText(wizard, R.id.rowNavDb, R.id.rowDetail));

        // Download all runs nav database, map and terrain; Done appears at the end, and each
        // progress row must then read done.
        wizard.findViewById(R.id.buttonDownloadAll).performClick();
        ScreenTestSupport.waitUntil(() -> wizard.findViewById(R.id.buttonDone).getVisibility() == View.VISIBLE);
        String done = wizard.getString(R.string.downloadWizzard_done);
        for (int row : new int[] { R.id.progRowNavDb, R.id.progRowMap, R.id.progRowTerrain })
            assertEquals(done, rowText(wizard, row, R.id.rowState));
        NavDatabase db = new NavDatabase();
        assertTrue(db.openDatabase(wizard, false));
        // The airspace is looked up by country, name and a top of 65, matching FL65 in the KML.
        assertTrue(db.findAirspaceId("LK", "Praha CTR", 65f, -100000f) >= 0);
        assertEquals(1, db.countItems("World database/Obstacles", "Mast Cukrak", null, null, null));
        db.close();
        // The downloaded map must be the single map listed.
        assertEquals(1, TileMapManager.listAvailableMaps("", true).length);
        ElevationField.reloadHeaders(wizard);
        // The headers are reloaded so the new tile is read; its one set sample must give 1000 m at
        // 50.5N 14.5E.
        assertEquals(1000, ElevationField.lookupElevation3(50.5, 14.5));
    }

    private static String rowText(Activity screen, int row, int id) {
        // Finds the view with the given id inside the row view, not in the whole screen.
        return ((TextView) screen.findViewById(row).findViewById(id)).getText().toString();
    }

    /** One 3" tile 50-55N 10-15E, 1000 m at 50.5N 14.5E, zipped as the server has it. */
    private static byte[] elevationTileZip() throws Exception {
        // The header gives 6000 by 6000 cells of 1/1200 degree, exactly 5 degrees in each
        // direction.
        ElevationHeader header = new ElevationHeader();
        header.latitudeFrom = 50; header.latitudeTo = 55;
        header.longitudeFrom = 10; header.longitudeTo = 15;
        header.nCols = 6000; header.nRows = 6000;
        header.cellSize = 1.0 / 1200.0;
        File ged = File.createTempFile("tile", ".ged");
        try (RandomAccessFile raf = new RandomAccessFile(ged, "rw")) {
            // The file is sized to the full 3-second length first, so every sample but the one
            // written below is zero.
            raf.setLength(ElevationField.CORRECT_FILE_SIZE_3);
            raf.write(ElevationField.serializeHeader(header));
            // Rows are 12000 bytes, 6000 samples of two bytes. Row 6000 - 600 - 1 = 5399 is the
            // row 600 cells, half a degree, above 50N, that is 50.5N. Column 5400 is 4.5 degrees
            // east of 10E, that is 14.5E, and is 10800 bytes into the row.
            raf.seek(278 + 12000L * (6000 - 600 - 1) + 5400 * 2);
            raf.write(new byte[] { 7, 104 });
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The entry name uses spaces, while the served archive's path uses underscores; each
            // follows the test's own naming.
            zip.putNextEntry(new ZipEntry("ed 50N-55N 10E-15E.ged"));
            Files.copy(ged.toPath(), zip);
            zip.closeEntry();
        }
        // Only the zipped bytes are kept; the temporary .ged file is removed.
        ged.delete();
        return bytes.toByteArray();
    }

    @Test
    public void elevationAreaCheckedDownloadedAndRead() throws Exception {
        serve("/docs/doc4.info", "info#");
        // one tile 50-55N 10-15E; its neighbour 15-20E is not on the server
        files.put("/elev/newdata/ed_50N-55N_010E-015E.zip", elevationTileZip());

        HelperActivity helper = openDownloadsPage();
        tapLink(helper, helper.getString(R.string.HelperView_Downloading_ElevationData));
        ElevDownload screen = openStarted(helper, ElevDownload.class);
        // The screen starts loading in the background; the area is only entered once no progress
        // dialog shows.
        ScreenTestSupport.waitUntil(() -> !anyProgressShown());

        // the area 50-54N 14-16E: two tiles, one of them on the server
        ((EditText) screen.findViewById(R.id.latitudefrom)).setText("50");
        ((EditText) screen.findViewById(R.id.latitudeto)).setText("54");
        ((EditText) screen.findViewById(R.id.longitudefrom)).setText("14");
        ((EditText) screen.findViewById(R.id.longitudeto)).setText("16");
        // Check compares the area with the server. 50-54N 14-16E touches the tiles at 10-15E and
        // 15-20E; only the first is served, so one file is to be downloaded and the list holds two
        // rows.
        ScreenTestSupport.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.downloadLayout_Check));
        View download = screen.findViewById(R.id.downloadbutton);
        ScreenTestSupport.waitUntil(download::isEnabled);
        TextView toDownload = screen.findViewById(R.id.filestodownload);
        assertTrue(toDownload.getText().toString(), toDownload.getText().toString().startsWith("1 " + screen.getString(R.string.elevData_FilesToDownload)));
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        // a device with 4 GB free
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        // After the download the .ged file must be in the elevation folder, unzipped.
        download.performClick();
        ScreenTestSupport.waitUntil(() -> new File(DataFolders.getElevationDataDir(), "ed 50N-55N 10E-15E.ged").exists() && !anyProgressShown());
        ElevationField.reloadHeaders(screen);
        assertEquals(1000, ElevationField.lookupElevation3(50.5, 14.5));
    }

    // The map that the elevation screen opens at its start: two tiles of Europe tapped and confirmed reach its list
    @Test
    public void elevationTilesPickedOnTheMap() throws Exception {
        serve("/docs/doc4.info", "info#");
        HelperActivity helper = openDownloadsPage();
        tapLink(helper, helper.getString(R.string.HelperView_Downloading_ElevationData));
        ElevDownload screen = openStarted(helper, ElevDownload.class);
        Intent[] started = new Intent[1];
        // The elevation screen starts its map by itself at start; the test waits until that start
        // is recorded, keeping the intent for the result later.
        ScreenTestSupport.waitUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        ElevDownloadMapSelectNew map = Robolectric.buildActivity(ElevDownloadMapSelectNew.class, started[0]).setup().get();
        // its note at the first use, closed with OK
        CockpitTapsTest.click(RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.DoNotShowAgainDialog.class).findViewById(R.id.okButton));
        ShadowLooper.idleMainLooper();

        // the cells 50-55N 10-15E and 15-20E of the map's grid, where the view draws them: a drag brings the first to
        // the middle of the view (a small phone shows Europe above its first view), then both are tapped
        View view = ((android.view.ViewGroup) map.findViewById(R.id.mapContainer)).getChildAt(0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window pixels; the drag starts there.
        float cx = at[0] + view.getWidth() / 2f, cy = at[1] + view.getHeight() / 2f;
        float[] first = cellInWindow(view, at, 38);
        touch(map, android.view.MotionEvent.ACTION_DOWN, cx, cy);
        // Moving the finger from the centre c to 2c - first shifts the map by c - first, which
        // puts the first cell at the centre.
        touch(map, android.view.MotionEvent.ACTION_MOVE, 2 * cx - first[0], 2 * cy - first[1]);
        touch(map, android.view.MotionEvent.ACTION_UP, 2 * cx - first[0], 2 * cy - first[1]);
        for (int column : new int[] { 38, 39 }) {
            float[] p = cellInWindow(view, at, column);
            // After the drag both cells must lie inside the view, or the taps below would miss
            // them.
            assertTrue("cell inside the map view at " + p[0] + "," + p[1], p[0] > at[0] && p[0] < at[0] + view.getWidth()
                    && p[1] > at[1] && p[1] < at[1] + view.getHeight());
            touch(map, android.view.MotionEvent.ACTION_DOWN, p[0], p[1]);
            touch(map, android.view.MotionEvent.ACTION_UP, p[0], p[1]);
        }
        // The title bar's right button confirms the choice and finishes the map, whose result is
        // then delivered to the elevation screen.
        ScreenTestSupport.titleBarButton(map, R.id.rightButton).performClick();
        assertTrue(map.isFinishing());
        shadowOf(screen).receiveResult(started[0], shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // Columns 38 and 39 of the map's grid show as srtm_39_02.zip and srtm_40_02.zip in the
        // list.
        ScreenTestSupport.waitForText(screen, "srtm_39_02.zip");
        ScreenTestSupport.waitForText(screen, "srtm_40_02.zip");
    }

    /** Where the map view draws the middle of the grid cell of this column in 50-55N, in the window's pixels. */
    private static float[] cellInWindow(View view, int[] at, int column) {
        // The map's x for a column is its centre, (column + 0.5) times 2868/72. For column 38 that
        // is 38.5 x 39.83 = about 1533.5. The y is the middle between the lines of latitude
        // indices -10 and -11.
        float[] p = { (column + 0.5f) * 2868f / 72,
                (ElevDownloadMapSelectNew.latIndexToY(-10) + ElevDownloadMapSelectNew.latIndexToY(-11)) / 2 };
        // The view's zoom matrix turns the map point into view pixels; the view's window offset
        // then gives window pixels.
        ElevMapSelectView.getZoomMatrix((ElevMapSelectView) view).mapPoints(p);
        return new float[] { at[0] + p[0], at[1] + p[1] };
    }

    private static void touch(Activity screen, int action, float x, float y) {
        // Down time and event time are both 0 and meta state 0; each event goes through the
        // activity, as a touch on the screen would.
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void topoMapTickedDownloadedAndListed() throws Exception {
        serve("/docs/doc4.info", "info#");
        File made = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made" + System.nanoTime() + ".mbtiles");
        SQLiteDatabase mb = SQLiteDatabase.openOrCreateDatabase(made, null);
        mb.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        mb.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        // One tile row of three bytes, so the file is not empty.
        mb.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", new Object[] { 12, 2200, 2700, new byte[] { 1, 2, 3 } });
        mb.close();
        files.put("/maps/eu/Alps-ZL12.mbtiles", Files.readAllBytes(made.toPath()));
        // columns: file; size GB; date; name; zooms; notes; path on the server; list folder
        serve("/maps/map4.info", "Maps#Alps-ZL12.mbtiles;0,01;2026.1;Alps;12;Test map;/eu;root\n");
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);

        HelperActivity helper = openDownloadsPage();
        tapLink(helper, helper.getString(R.string.HelperView_Downloading_TopograhicalMaps));
        DownloadTopoMap screen = openStarted(helper, DownloadTopoMap.class);
        // The list comes from map4.info; the row is ticked once Alps shows and loading has ended.
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.shownText(screen).contains("Alps") && !anyProgressShown());

        tickRow(screen, "Alps");
        assertTrue(ScreenTestSupport.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.downloadLayout_Download)));
        ScreenTestSupport.waitUntil(() -> {
            MapSource[] maps = TileMapManager.listAvailableMaps("", true);
            return maps != null && maps.length == 1 && "Alps".equals(maps[0].name) && !anyProgressShown();
        });
        // The stored map must have the same length as the served file, so it was stored whole.
        assertEquals(made.length(), new File(TileMapManager.listAvailableMaps("", true)[0].path).length());
    }

    @Test
    public void topoTilesImportedAndListed() throws Exception {
        serve("/docs/doc4.info", "info#");
        // The map list with no maps, so the screen loads without offering any.
        serve("/maps/map4.info", "Maps#");
        HelperActivity helper = openDownloadsPage();
        tapLink(helper, helper.getString(R.string.HelperView_Downloading_TopograhicalMaps));
        DownloadTopoMap screen = openStarted(helper, DownloadTopoMap.class);
        ScreenTestSupport.waitUntil(() -> !anyProgressShown());

        // a folder of slippy map tiles zoom/column/row.png in the data folder
        File tile = new File(DataFolders.getDataRoot(), "alps/12/2200/1400.png");
        assertTrue(tile.getParentFile().mkdirs());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(256, 256, android.graphics.Bitmap.Config.ARGB_8888);
        // A 256 by 256 tile of one colour, written as PNG.
        bitmap.eraseColor(0xFF336699);
        try (OutputStream out = new java.io.FileOutputStream(tile)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }

        // menu, "Import slippy mercator", the folder, OK
        assertTrue(ScreenTestSupport.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.downloadLayout_Menu)));
        chooseInListDialog(screen.getString(R.string.topoMapDownload_ImportSlippyMercator));
        FolderSelectDialog folders = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof FolderSelectDialog && d.isShowing()) folders = (FolderSelectDialog) d;
        assertNotNull(folders);
        FolderSelectDialog folderDialog = folders;
        android.widget.ListView folderList = folderDialog.findViewById(R.id.list);
        // tapListRow is retried until the alps row is on screen and clicked; the dialog's current
        // path then ends with alps.
        ScreenTestSupport.waitUntil(() -> tapListRow(folderList, "alps"));
        ScreenTestSupport.waitUntil(() -> ((TextView) folderDialog.findViewById(R.id.currentPath)).getText().toString().endsWith("alps"));
        // the parent folder's row shows its name
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.findText(folderList, "[..]") != null && AirspaceNotamMetarSteps.findText(folderList, "[..]").getWidth() > 0);
        folderDialog.findViewById(R.id.buttonOK).performClick();

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(TileMapImportActivity.class.getName(), intent.getComponent().getClassName());
        // OK in the folder dialog starts the importer for that folder; the test builds it from the
        // recorded intent.
        TileMapImportActivity importer = Robolectric.buildActivity(TileMapImportActivity.class, intent).setup().get();
        // The importer scans the folder; zoom 12 is found and ticked, and the file name is
        // proposed as alps-ZL12-12.
        ScreenTestSupport.waitUntil(() -> ((CheckBox) importer.findViewById(R.id.cbZL12)).isChecked() && !anyProgressShown());
        assertEquals("alps-ZL12-12", ((EditText) importer.findViewById(R.id.editfileName)).getText().toString());
        importer.findViewById(R.id.rightButton).performClick();

        ScreenTestSupport.waitUntil(() -> {
            MapSource[] maps = TileMapManager.listAvailableMaps("", true);
            return maps != null && maps.length == 1 && !anyProgressShown();
        });
        MapSource map = TileMapManager.listAvailableMaps("", true)[0];
        // The import writes a .sqlitedb file with the proposed name, listed as the only map.
        assertTrue(map.path, map.path.endsWith("alps-ZL12-12.sqlitedb"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(map.path, null, SQLiteDatabase.OPEN_READONLY);
        try (android.database.Cursor c = db.rawQuery("SELECT x, y, z FROM tiles", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2200, c.getInt(0));
            assertEquals(1400, c.getInt(1));
            // x and y are the tile's column and row; z is stored as 17 minus the slippy zoom, so
            // zoom 12 gives 5.
            assertEquals(17 - 12, c.getInt(2));
        } finally {
            db.close();
        }
    }

    @Test
    public void topoTilesOfAnUncheckedZoomLevelAreLeftOut() throws Exception {
        // Only the app's start is needed to set up the data folders; no server request is made
        // here.
        startApp();
        // slippy map tiles of zoom levels 12 and 13, the folder handed to the importer as the topo screen does
        File root = new File(DataFolders.getDataRoot(), "hills");
        for (String name : new String[] {"12/2200/1400.png", "13/4400/2800.png"}) {
            File tile = new File(root, name);
            assertTrue(tile.getParentFile().mkdirs());
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(256, 256, android.graphics.Bitmap.Config.ARGB_8888);
            try (OutputStream out = new java.io.FileOutputStream(tile)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The same extras the topo screen sends: an import type and the folder's path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TileMapImportActivity.class)
                .putExtra(TileMapImportActivity.IMPORT_TYPE_KEY, 1).putExtra(TileMapImportActivity.IMPORT_ROOT_FOLDER, root.getPath());
        TileMapImportActivity importer = Robolectric.buildActivity(TileMapImportActivity.class, intent).setup().get();
        // Both zoom levels are found and ticked before the test unticks 13.
        ScreenTestSupport.waitUntil(() -> ((CheckBox) importer.findViewById(R.id.cbZL13)).isChecked() && !anyProgressShown());

        // level 13 unchecked, then import: only level 12's tile is in the map
        importer.findViewById(R.id.cbZL13).performClick();
        importer.findViewById(R.id.rightButton).performClick();
        ScreenTestSupport.waitUntil(() -> {
            MapSource[] maps = TileMapManager.listAvailableMaps("", true);
            return maps != null && maps.length == 1 && !anyProgressShown();
        });
        SQLiteDatabase db = SQLiteDatabase.openDatabase(TileMapManager.listAvailableMaps("", true)[0].path, null, SQLiteDatabase.OPEN_READONLY);
        try (android.database.Cursor c = db.rawQuery("SELECT z FROM tiles", null)) {
            // One tile only, with z 17 - 12 = 5, so level 13's tile was left out.
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(17 - 12, c.getInt(0));
        } finally {
            db.close();
        }
    }

    /** Taps the row of the list view that shows this text, as a finger does. */
    private static boolean tapListRow(android.widget.ListView list, String text) {
        // Only the rows on screen are child views; the item position is the first visible position
        // plus the child's index.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collect(list.getChildAt(i), sb);
            if (sb.toString().contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                // performItemClick reports whether a click listener ran, which waitUntil uses as
                // its stop condition.
                return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    /** A minimal valid PDF of the given pages, written from the test's own bytes (objects and cross-reference table). */
    static byte[] pdfOfPages(int pages) {
        java.util.List<String> objects = new java.util.ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Pages are objects 3 onward, so for 2 pages the kids are "3 0 R 4 0 R".
        for (int i = 0; i < pages; i++) kids.append(3 + i).append(" 0 R ");
        // Object 1 is the catalog and object 2 the page tree; each page is 200 by 300 points.
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        for (int i = 0; i < pages; i++) objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            // Offsets are character counts, which equal byte counts because all the text is ASCII.
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The cross-reference table has one entry more than the objects, for the free object 0; 2
        // pages give 4 objects and /Size 5.
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        // Each in-use entry is a ten-digit offset, generation 0 and n, written with a space and
        // newline as ending.
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        // startxref gives the byte offset of the xref keyword, saved before the table was written.
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void documentDownloadedAndStored() throws Exception {
        // columns: file; size; path on the server; list folder; description; country; language; source; notes; date; type; name
        serve("/docs/doc4.info", "Documents#LK_AIP.zip;0.1;/files;;Czech AIP plates;LK;en;https://aip.example;Plates;2601;DOC;LKAIP\n");
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            // The archive holds one two-page plate in an LKPR folder.
            zip.putNextEntry(new ZipEntry("LKPR/LKPR_ADC.pdf"));
            zip.write(pdfOfPages(2));
            zip.closeEntry();
        }
        files.put("/docs/files/LK_AIP.zip", zipped.toByteArray());
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);

        HelperActivity helper = openDownloadsPage();
        tapLink(helper, helper.getString(R.string.term_Documents));
        DownloadDocs screen = openStarted(helper, DownloadDocs.class);
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.shownText(screen).contains("Czech AIP plates") && !anyProgressShown());

        tickRow(screen, "Czech AIP plates");
        assertTrue(ScreenTestSupport.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.downloadLayout_Download)));
        // The plate is stored under docs folder 2, in a folder for the country LK followed by the
        // path inside the archive.
        File stored = new File(DataFolders.getDocDir(2), "LK/LKPR/LKPR_ADC.pdf");
        ScreenTestSupport.waitUntil(() -> stored.exists() && !anyProgressShown());
        // The stored file must have the plate's exact length.
        assertEquals(pdfOfPages(2).length, stored.length());
        // the app finds it as a document of the airport
        DocumentUtils.Document[] docs = DocumentUtils.listDocuments(2, "LK", "LKPR");
        assertNotNull(docs);
        assertEquals(stored.getPath(), docs[0].path);
    }

    // An installed map doc deleted, then a country's documents downloaded: the screen tells its caller the map changed
    @Test
    public void mapDocDeletedBeforeADocumentImportIsReportedChanged() throws Exception {
        // Two catalog lines, plates and a VFR map of LK, but only the plates archive is on the
        // server.
        serve("/docs/doc4.info", "Documents#LK_AIP.zip;0.1;/files;;Czech AIP plates;LK;en;https://aip.example;Plates;2601;DOC;LKAIP\n"
                + "LK_VFR.zip;0.1;/files;;Czech VFR map;LK;en;https://aip.example;Map;2601;MAP;LKVFR\n");
        files.put("/docs/files/LK_AIP.zip", zip(new String[] {"LKPR/LKPR_ADC.pdf"}, new String[] {"plate"}));
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);

        HelperActivity helper = openDownloadsPage();
        // An installed map is faked by its folder with a pictures.json naming LKVFR and its cycle.
        File map = new File(DataFolders.getMapPictureOverlayDir(), "LKVFR");
        assertTrue(map.mkdirs());
        Files.write(new File(map, "pictures.json").toPath(), "{\"name\":\"LKVFR\",\"AIRAC\":\"2601\"}".getBytes(StandardCharsets.UTF_8));
        tapLink(helper, helper.getString(R.string.term_Documents));
        DownloadDocs screen = openStarted(helper, DownloadDocs.class);
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.shownText(screen).contains("Czech VFR map") && !anyProgressShown());

        // long tap on the map, "Delete", confirmed
        assertTrue(longClickText(screen.getWindow().getDecorView(), "Czech VFR map"));
        // The context menu row reads Delete followed by the map's name.
        chooseInListDialog(screen.getString(R.string.ContextMenu_Delete) + " Czech VFR map");
        shownDialog(gps.ils.vor.glasscockpit.dialogs.ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        // Deleting is done once the folder is gone and no progress dialog shows.
        ScreenTestSupport.waitUntil(() -> !map.exists() && !anyProgressShown());

        tickRow(screen, "Czech AIP plates");
        assertTrue(ScreenTestSupport.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.downloadLayout_Download)));
        // After downloading the plates, an import-OK dialog appears; OK closes it and finishes the
        // screen.
        ScreenTestSupport.waitUntil(() -> dialogShowing(screen.getString(R.string.FIFActivity_ImportOK)));
        shownDialog(gps.ils.vor.glasscockpit.dialogs.ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        assertTrue(screen.isFinishing());
        // The screen's result must carry EXTRA_MAP_CHANGED as true, since the map was deleted
        // earlier in the same visit.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(DownloadDocs.EXTRA_MAP_CHANGED, false));
    }

    private static <T extends Dialog> T shownDialog(Class<T> cls) {
        // Of several showing dialogs of the class, the last in the shown list is returned; none
        // fails the test.
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (cls.isInstance(d) && d.isShowing()) found = cls.cast(d);
        assertNotNull(found);
        return found;
    }

    @Test
    public void rateAppAsksPlayForTheReviewThenOpensTheStorePage() throws Exception {
        serve("/docs/doc4.info", "info#");
        HelperActivity helper = openHelp(startApp());
        String rate = helper.getString(R.string.HelperView_RateApp);

        // the first taps ask Play for the in-app review; with no store here it answers with an error
        tapLink(helper, rate);
        // RateAppCompleteListener gets the answer and logs it
        ScreenTestSupport.waitUntil(() -> {
            // The tap counts as answered once a log line under tag AAA starts with
            // rateApplication21() 2 and names PLAY_STORE_NOT_FOUND.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AAA"))
                if (item.msg.startsWith("rateApplication21() 2") && item.msg.contains("PLAY_STORE_NOT_FOUND")) return true;
            return false;
        });
        tapLink(helper, rate);
        ShadowLooper.idleMainLooper();
        // The second tap starts no screen.
        assertEquals(null, shadowOf(helper).getNextStartedActivity());

        // later the store page
        tapLink(helper, rate);
        // The third tap starts a view intent for the app's market page.
        Intent store = shadowOf(helper).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + helper.getPackageName(), store.getData().toString());
    }

    @Test
    public void pdfPlateOfAnAirportOpensInTheViewer() throws Exception {
        FIFActivity app = startApp();
        // an airport of the nav database and a plate of two pages in its documents folder
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(app, true));
        geo.NavItem airport = new geo.NavItem();
        airport.name = "Praha Ruzyne";
        airport.itemType = geo.NavItem.ITEMTYPE_APT;
        airport.icao = "LKPR";
        airport.country = "LK";
        airport.latitude = 50.1008f;
        airport.longitude = 14.26f;
        // The airport goes into the folder that the test opens below: World database, Czech
        // Republic, Airports.
        assertTrue(db.insertItem("World database/Czech Republic/Airports", airport));
        db.close();
        // A two-page plate is written where downloaded documents of LKPR are stored.
        File plate = new File(DataFolders.getDocDir(2), "LK/LKPR/LKPR_ADC.pdf");
        assertTrue(plate.getParentFile().mkdirs());
        Files.write(plate.toPath(), pdfOfPages(2));

        // menu, the nav database, the airport's folder
        app.findViewById(R.id.fifMenuButton).performClick();
        chooseInListDialog(app.getString(R.string.FIFActivity_fifMenuNavDatabase));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NavItemList.class.getName(), intent.getComponent().getClassName());
        NavItemList list = Robolectric.buildActivity(NavItemList.class, intent).setup().get();
        closeOptionsMenus();
        for (String folder : new String[] { "World database", "Czech Republic", "Airports" }) {
            // Each step clicks the next folder until it works, unless LKPR already shows, so the
            // loop also ends when a folder opened by itself.
            ScreenTestSupport.waitUntil(() -> ScreenTestSupport.shownText(list).contains("LKPR")
                    || ScreenTestSupport.clickText(list.getWindow().getDecorView(), folder));
        }
        ScreenTestSupport.waitForText(list, "LKPR");

        // a long tap on the airport, "Documents", the plate
        assertTrue(longClickText(list.getWindow().getDecorView(), "LKPR"));
        chooseInListDialog(list.getString(R.string.term_Documents));
        ListDialog picker = shownListDialog();
        // The document picker fills in the background; the row's full text is taken from the line
        // that names LKPR_ADC.
        ScreenTestSupport.waitUntil(() -> dialogText(picker).contains("LKPR_ADC"));
        String name = null;
        for (String line : dialogText(picker).split("\n")) if (line.contains("LKPR_ADC")) name = line;
        chooseInListDialog(name);

        Intent pdf = shadowOf(list).getNextStartedActivity();
        assertNotNull(pdf);
        assertEquals(PdfViewer.class.getName(), pdf.getComponent().getClassName());
        // the viewer gets the plate under the name it reads
        assertEquals(plate.getPath(), pdf.getStringExtra(PdfViewer.FILENAME_KEY));
        PdfViewer viewer = Robolectric.buildActivity(PdfViewer.class, pdf).setup().get();
        com.github.barteksc.pdfviewer.PDFView pdfView = viewer.findViewById(R.id.pdfView);
        // the plate's two pages are shown, each a page-shaped picture (200 x 300) at the view's width
        ScreenTestSupport.waitUntil(() -> pdfView.getPageCount() == 2);
        assertTrue(!viewer.isFinishing());
        android.view.ViewGroup pages = (android.view.ViewGroup) pdfView.getChildAt(0);
        for (int i = 0; i < 2; i++) {
            android.graphics.Bitmap page = ((android.graphics.drawable.BitmapDrawable)
                    ((android.widget.ImageView) pages.getChildAt(i)).getDrawable()).getBitmap();
            assertTrue(page.getWidth() > 0);
            // The page is 200 by 300 points, so height is 1.5 times width, within 2 pixels.
            assertEquals(page.getWidth() * 1.5, page.getHeight(), 2);
        }
    }

    /** Long-taps the nearest long-clickable parent of the shown text. */
    private static boolean longClickText(View v, String text) {
        // Hidden views and their children are skipped.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            // From the view whose text matches, the walk goes up through its parents until one is
            // long-clickable; a match with no such ancestor is passed over, and the search goes
            // on.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.isLongClickable()) return p.performLongClick();
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (longClickText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static boolean anyProgressShown() {
        // True while any progress dialog is showing; tests use its false value as a sign that
        // background work has ended.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDlg && d.isShowing()) return true;
        return false;
    }

    @Test
    public void navDatabaseListOrFileDamagedOrMissingOnTheServer() throws Exception {
        serve("/docs/doc4.info", "info#");
        // a cycle of five digits: the list is damaged
        serve("/nav/version.info", "fileVersion=1\nlastAiracCycle=26011\nlastBuiltNum=7\n");
        HelperActivity helper = openDownloadsPage();
        tapLink(helper, helper.getString(R.string.HelperView_Downloading_NavigationDatabase));
        DownloadNavDatabase screen = openStarted(helper, DownloadNavDatabase.class);
        ScreenTestSupport.waitUntil(() -> dialogShowing(screen.getString(R.string.databaseImport_FileDamaged)));
        assertEquals("?", ((TextView) screen.findViewById(R.id.airacCycle)).getText().toString());

        // no list on the server: no data
        files.remove("/nav/version.info");
        tapLink(helper, helper.getString(R.string.HelperView_Downloading_NavigationDatabase));
        DownloadNavDatabase again = openStarted(helper, DownloadNavDatabase.class);
        ScreenTestSupport.waitUntil(() -> dialogShowing(again.getString(R.string.databaseImport_NoData)));

        // a list, but the country's file is not on the server: the import tells of the download error
        serve("/nav/version.info", "fileVersion=1\nlastAiracCycle=2601\nlastBuiltNum=7\nlastNotes=\n");
        tapLink(helper, helper.getString(R.string.HelperView_Downloading_NavigationDatabase));
        DownloadNavDatabase third = openStarted(helper, DownloadNavDatabase.class);
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.shownText(third).contains("Czech Republic"));
        tickRow(third, "Czech Republic");
        third.findViewById(R.id.importwd).performClick();
        ScreenTestSupport.waitUntil(() -> dialogShowing(third.getString(R.string.FIFActivity_DownloadError)));
        // The test also waits for the import to end, so no import is still running when the next
        // test starts.
        ScreenTestSupport.waitUntil(() -> !NavDatabase.isImportInProgress());
    }

    /** True when a shown dialog shows this text. */
    private static boolean dialogShowing(String text) {
        // Only showing dialogs count; their text is all their TextViews joined.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && dialogText(d).contains(text)) return true;
        return false;
    }

    private static String airacLabel(String cycle) throws InterruptedException {
        String[] label = new String[1];
        try {
            // The label is the last line of the choice dialog that starts with the cycle, such as
            // a row beginning 2513.
            ScreenTestSupport.waitUntil(() -> {
                for (String line : dialogText(shownListDialog()).split("\n"))
                    if (line.startsWith(cycle)) label[0] = line;
                return label[0] != null;
            });
        } catch (AssertionError e) {
            // On timeout the failure lists what the dialog did offer.
            throw new AssertionError("no cycle " + cycle + " offered in:\n" + dialogText(shownListDialog()));
        }
        return label[0];
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Depth-first, each TextView's text followed by a newline, hidden views included.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
    }

    /** Ticks the check box of the list row that shows this name. */
    private static void tickRow(Activity screen, String name) {
        tickRow((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recyclerView), name);
    }

    private static void tickRow(androidx.recyclerview.widget.RecyclerView list, String name) {
        // Only rows bound as children are searched, so the row must be on screen; its first
        // visible check box is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            collect(row, sb);
            if (sb.toString().contains(name)) {
                CheckBox box = findCheckBox(row);
                assertNotNull(box);
                box.performClick();
                return;
            }
        }
        // No row with that name fails the test.
        throw new AssertionError("no row " + name);
    }

    private static CheckBox findCheckBox(View v) {
        // Depth-first, the first visible check box is returned; hidden boxes are passed over.
        if (v instanceof CheckBox && v.getVisibility() == View.VISIBLE) return (CheckBox) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                CheckBox c = findCheckBox(((android.view.ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }
}
