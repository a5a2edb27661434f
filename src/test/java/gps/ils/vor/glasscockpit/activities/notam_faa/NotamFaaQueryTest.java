package gps.ils.vor.glasscockpit.activities.notam_faa;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NotamFaaQueryTest {

    private static final String NOTAMS = "{\"status\":\"Success\",\"data\":{\"geojson\":[{\"type\":\"Feature\",\"properties\":"
            + "{\"coreNOTAMData\":{\"notam\":{\"id\":\"N1\",\"series\":\"A\",\"number\":\"0001\",\"year\":\"2026\",\"type\":\"N\","
            + "\"issued\":\"2026-01-01T00:00:00.000Z\",\"location\":\"KJFK\",\"effectiveStart\":\"2026-01-01T00:00:00.000Z\","
            + "\"effectiveEnd\":\"2099-01-01T00:00:00.000Z\",\"text\":\"RWY 04L/22R CLSD\"}}},\"geometry\":{\"type\":\"GeometryCollection\","
            + "\"geometries\":[{\"type\":\"Point\",\"coordinates\":[-73.78,40.64]}]}}]}}";

    // ICAO query downloaded from the NOTAM server (a local one): the NOTAM is stored and the screen returns RESULT_OK
    @Test
    public void icaoQueryDownloadsAndStoresNotams() throws Exception {
        Context context = ScreenTestSupport.useTempDataFolders();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = (path.endsWith("/auth/token") ? "{\"access_token\":\"t\",\"expires_in\":3600}"
                    : path.endsWith("/notams") ? NOTAMS : "").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(NotamFaaHelper.SERVER_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            NotamFaaHelper.setDefaultClientId(context, "test-id");
            NotamFaaHelper.setDefaultClientSecret(context, "test-secret");
            NotamQuery query = new NotamQuery(0);
            query.icao = "KJFK";
            // As NotamFaaListActivity.onDownloadPressed opens it
            Intent intent = new Intent(context, NotamFaaQueryActivity.class).putExtra("NotamFaaQueryActivity.queryKey", NotamQuery.toJson(query));
            NotamFaaQueryActivity activity = Robolectric.buildActivity(NotamFaaQueryActivity.class, intent).setup().get();
            activity.onOkPressed(null);
            waitUntil(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            NotamQuery done = NotamQuery.fromJson(shadowOf(activity).getResultIntent().getStringExtra("NotamFaaQueryActivity.queryKey"));
            assertEquals(1, done.inserted);
        } finally {
            server.stop(0);
        }
    }
}
