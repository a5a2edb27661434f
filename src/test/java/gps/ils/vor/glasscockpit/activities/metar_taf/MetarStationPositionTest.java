/*
 * Starts a local HTTP server whose only answer is one METAR for LKPR that has no latitude,
 * longitude or elevation, and points the app's METAR server preference at it. It then stores LKPR
 * as an airport in the navigation database and sets a position a few kilometres from it. The test
 * passes only if the METAR list opened from the main menu shows LKPR, so the report must be placed
 * at the stored airport. The server is stopped in a finally block, so a failed wait still frees
 * the port.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;

@RunWith(RobolectricTestRunner.class)
public class MetarStationPositionTest {

    // A METAR of Praha served without latitude and longitude, Praha stored in the navigation
    // database: the METAR list around a position near Praha lists it (at the airport's position)
    @Test
    public void metarWithoutCoordinatesGetsTheAirportsPosition() throws Exception {
        // The format ends in a literal Z, so it has to run in GMT for the observation time to be a
        // true UTC time.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The observation time is 1200000 ms, that is 20 minutes, before now.
        byte[] metars = ("<response><data num_results=\"1\"><METAR><raw_text>LKPR 24010KT 9999</raw_text><station_id>LKPR</station_id>"
                + "<observation_time>" + f.format(new Date(System.currentTimeMillis() - 1200000L)) + "</observation_time>"
                + "<wind_dir_degrees>240</wind_dir_degrees><wind_speed_kt>10</wind_speed_kt><altim_in_hg>29.92</altim_in_hg>"
                + "<flight_category>VFR</flight_category><metar_type>METAR</metar_type></METAR></data></response>")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back from the server address
        // when the preference is written.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean metar = ex.getRequestURI().getPath().endsWith("/metar");
            // Any path other than one ending in /metar gets 404 with a length of -1, which sends
            // no body.
            ex.sendResponseHeaders(metar ? 200 : 404, metar ? metars.length : -1);
            try (OutputStream os = ex.getResponseBody()) { if (metar) os.write(metars); }
        });
        server.start();
        try {
            FIFActivity fif = AirspaceNotamMetarSteps.startApp();
            // Must be committed before the list opens, because the list downloads from this URL.
            PreferenceManager.getDefaultSharedPreferences(fif).edit()
                    .putString(MetarTafHelper.SERVER_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            NavDatabase db = new NavDatabase();
            assertTrue(db.open(fif, true));
            // The airport at 50.10, 14.26 lies about 2.2 km north and 2.9 km west of the position
            // set below, so about 3.6 km away.
            assertTrue(db.insertItem("World database/Czech Republic/Airports",
                    RouteTripSupport.item("LKPR", geo.NavItem.ITEMTYPE_APT, 50.10, 14.26)));
            db.close();
            NavigationState.currLatitude = 50.08f;
            NavigationState.currLongitude = 14.30f;
            Intent intent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuMetar);
            MetarActivity list = Robolectric.buildActivity(MetarActivity.class, intent).setup().get();
            waitForText(list, "LKPR");
        } finally {
            server.stop(0);
        }
    }
}
