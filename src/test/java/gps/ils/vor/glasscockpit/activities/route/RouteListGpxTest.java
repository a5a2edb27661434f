package gps.ils.vor.glasscockpit.activities.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.util.Xml;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;

/** A route saved in the route list, written to GPX and read back as a new route with the same points. */
@RunWith(RobolectricTestRunner.class)
public class RouteListGpxTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Waypoint wpt(String name, double lat, double lon) {
        Waypoint w = new Waypoint();
        w.navItem = new NavItem();
        w.navItem.name = name;
        w.navItem.latitude = lat;
        w.navItem.longitude = lon;
        return w;
    }

    private static int countWaypoints(NavDatabase db, String name) {
        Cursor c = db.queryRouteWaypoints("", name);
        int n = c == null ? 0 : c.getCount();
        if (c != null) c.close();
        return n;
    }

    @Test
    public void gpxExportImportsBackAsTheSameRoute() throws Exception {
        RouteList list = RouteTripSupport.openFromMainMenu(RouteTripSupport.startApp(), R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(list, true));

        ArrayList<Waypoint> wpts = new ArrayList<>();
        wpts.add(wpt("LKPR", 50.1008, 14.26));
        wpts.add(wpt("VLM", 50.3, 14.9));
        wpts.add(wpt("LKMT", 49.6963, 18.1111));
        assertTrue(list.saveImportedRoute(db, "", "PRG-OSR", wpts, false, "", "", null));
        assertEquals(3, countWaypoints(db, "PRG-OSR"));

        File gpx = tmp.newFile("route.gpx");
        try (FileOutputStream out = new FileOutputStream(gpx)) {
            XmlSerializer s = Xml.newSerializer();
            s.setOutput(out, "UTF-8");
            s.startDocument("UTF-8", true);
            s.startTag("", "gpx");
            list.writeGpxRoute(db, s, "", "PRG-OSR");
            s.endTag("", "gpx");
            s.endDocument();
        }
        String text = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<rtept") && text.contains("PRG-OSR"));

        // Import under another name: the file's route name is replaced before reading it back
        Files.write(gpx.toPath(), text.replace("PRG-OSR", "IMPORTED").getBytes(StandardCharsets.UTF_8));
        RouteList.importGpxRoutes(list, db, tmp.getRoot().getPath(), "route.gpx", false);
        assertEquals(3, countWaypoints(db, "IMPORTED"));
        db.close();
    }
}
