package gps.ils.vor.glasscockpit.activities.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.elev.ElevationFileInfo;
import gps.ils.vor.glasscockpit.data.elev.ElevationHeader;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.MapSource;
import gps.ils.vor.glasscockpit.opengl.TileMapManager;
import gps.ils.vor.glasscockpit.tools.ActivityActions;
import gps.ils.vor.glasscockpit.tools.AiracImportOptions;
import gps.ils.vor.glasscockpit.tools.PositionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Downloads from a local HTTPS server on 127.0.0.1 (self-signed certificate made by the test; the
 * download code opens https connections) and the imports that follow.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadImportTest {

    private HttpsServer server;
    private String base;
    private final Map<String, byte[]> files = new HashMap<>();
    private SSLSocketFactory oldFactory;
    private Context context;

    private static final ActivityActions NO_PROGRESS = new ActivityActions() {
        @Override public void notifyResult(int requestCode, Activity activity, String callSign) { }
        @Override public void notifyStart(Activity activity, int requestCode) { }
        @Override public void notifyStop(Activity activity, int requestCode) { }
        @Override public void notifyPause(Activity activity, int requestCode) { }
        @Override public void notifyMessage(Activity activity, String message) { }
    };

    private static final PositionListener NO_LISTENER = (downloaded, total, speed) -> { };

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        File root = new File(context.getCacheDir(), "dl" + System.nanoTime());
        prefs.edit().putString(DataFolders.PATH_KEY, root.getPath()).putInt(DataFolders.PATH_TYPE_KEY, DataFolders.FIF_DEFAULT).commit();
        DataFolders.initDataFolders(context, prefs);

        File ks = new File(root.getParentFile(), "ks" + System.nanoTime() + ".p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "t", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", "testpw", "-keypass", "testpw").redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) { store.load(in, "testpw".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "testpw".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            byte[] body = files.get(name.substring(name.lastIndexOf('/') + 1));
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            }
            exchange.close();
        });
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort() + "/files";
        DownloadNavDatabase.finishImportThread = false;
    }

    @After
    public void stopServer() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        DownloadNavDatabase.finishImportThread = false;
    }

    private static byte[] zip(String entry, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private NavDatabaseImporter importer(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(NavDatabaseImporter.SERVER_URL_KEY, base).commit();
        AiracImportOptions options = new AiracImportOptions();
        options.countryList = "Czech Republic;LK";
        options.importObstacles = true;
        options.builtNum = 7;
        options.airacCycle = "2601";
        return new NavDatabaseImporter(activity, NO_PROGRESS, options);
    }

    @Test
    public void navDatabaseDownloadedFromLocalServerIsImported() throws Exception {
        files.put("navdb_LK.zip", zip("obstacles.csv",
                ("1;LK;OBST;Mast Cukrak;x;49.9345;14.3456;1;1260;590;2601;0\n"
                        + "1;LK;OBST;Chimney Melnik;x;50.4100;14.4200;2;950;480;2601;0\n").getBytes("UTF-8")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NavDatabaseImporter importer = importer(activity);

        assertTrue(importer.downloadDatabase("navdb_LK.zip", false));
        assertTrue(new File(DataFolders.getTempDir(), "obstacles.csv").exists());
        assertTrue(importer.runImport(android.os.SystemClock.elapsedRealtime()));

        NavDatabase db = new NavDatabase();
        assertTrue(db.openDatabase(activity, false));
        assertEquals(1, db.countItems("World database/Obstacles", "Mast Cukrak", null, null, null));
        assertEquals(1, db.countItems("World database/Obstacles", "Chimney Melnik", null, null, null));
        db.close();
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(activity).getInt("LastImportedWorldDatabaseBuilt", 0));
    }

    // The app's toast on an activity: a dialog (DelayedTask) holding the text in R.id.message
    private static String shownToast() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void failedDownloadsAreReportedAsTheCodeChecks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NavDatabaseImporter importer = importer(activity);

        // missing on the server: false and the download error toast
        assertFalse(importer.downloadDatabase("missing.zip", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.FIFActivity_DownloadError), shownToast());

        // cancelled by the user (result code 14): false without a toast
        ShadowDialog.reset();
        files.put("navdb_LK.zip", zip("obstacles.csv", "x".getBytes("UTF-8")));
        DownloadNavDatabase.finishImportThread = true;
        assertFalse(importer.downloadDatabase("navdb_LK.zip", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownToast());

        // a map file missing on the server gives code 2
        assertEquals(2, DownloadTopoMap.downloadFile("none.mbtiles", base, new boolean[1], NO_LISTENER).getCode().intValue());
    }

    @Test
    public void elevationTileIsImportedAndReadBack() throws Exception {
        // one 3" tile 50-55N 10-15E (6000 x 6000 samples), 1000 m at 50.5N 14.5E
        ElevationHeader header = new ElevationHeader();
        header.latitudeFrom = 50; header.latitudeTo = 55;
        header.longitudeFrom = 10; header.longitudeTo = 15;
        header.nCols = 6000; header.nRows = 6000;
        header.cellSize = 1.0 / 1200.0;
        File ged = File.createTempFile("tile", ".ged");
        try (RandomAccessFile raf = new RandomAccessFile(ged, "rw")) {
            raf.setLength(ElevationField.CORRECT_FILE_SIZE_3);
            raf.write(ElevationField.serializeHeader(header));
            long row2 = 6000 - 600 - 1, col = 5400;
            raf.seek(278 + 12000L * row2 + col * 2);
            raf.write(new byte[] { 7, 104 });
        }
        files.put("ed_50N-55N_010E-015E.zip", zip("ed 50N-55N 10E-15E.ged", Files.readAllBytes(ged.toPath())));
        ged.delete();

        ElevDownload activity = Robolectric.buildActivity(ElevDownload.class).setup().get();
        assertTrue(ElevDownload.downloadTile(activity, NO_PROGRESS, base, "ed_50N-55N_010E-015E.zip", new boolean[1], false));
        ElevationFileInfo tile = new ElevationFileInfo();
        tile.fileNameNew = "ed_50N-55N_010E-015E.zip";
        ProgressDlg dlg = ProgressDlg.showWithoutListener(activity, "", "", false);
        assertTrue(activity.unzipTile(dlg, tile, DataFolders.getElevationDataDir()));

        ElevationField.reloadHeaders(activity);
        assertEquals(1, ElevationField.getHeader3Count());
        assertEquals(1000, ElevationField.lookupElevation3(50.5, 14.5));
        assertEquals(0, ElevationField.lookupElevation3(51.0, 11.0));
        assertEquals(ElevationField.NO_DATA, ElevationField.lookupElevation9(50.5, 14.5));
    }

    @Test
    public void mapTilesFileIsDownloadedAndListed() throws Exception {
        File made = new File(context.getCacheDir(), "Alps-ZL12.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(made, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", new Object[] { 12, 2200, 2700, new byte[] { 1, 2, 3 } });
        db.close();
        files.put("Alps-ZL12.mbtiles", Files.readAllBytes(made.toPath()));

        assertEquals(0, DownloadTopoMap.downloadFile("Alps-ZL12.mbtiles", base, new boolean[1], NO_LISTENER).getCode().intValue());
        MapSource[] maps = TileMapManager.listAvailableMaps("", true);
        assertNotNull(maps);
        assertEquals(1, maps.length);
        assertEquals("Alps", maps[0].name);
        assertEquals(MapSource.MBTILES, maps[0].type);
        assertTrue(new File(maps[0].path).length() == made.length());
    }
}
