package gps.ils.vor.glasscockpit.activities.route;

import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.clickMenuItem;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.FolderName;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * A route of the routes list exported to GPX through its menu and the app's file picker, and imported back as a new route with the same
 * points; GPX routes imported into an open folder, the second over the first.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteListGpxTest {

    /** The app's file picker that the list started; the user's steps in it; its answer handed back to the list. */
    private static Intent pickFile(RouteList list, java.util.function.Consumer<FileOpenActivity> steps) {
        Intent started = shadowOf(list).getNextStartedActivity();
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, started).setup().get();
        steps.accept(picker);
        assertTrue(picker.isFinishing());
        shadowOf(list).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void gpxExportImportsBackAsTheSameRoute() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        RouteTripSupport.storeRoute(db, "", "PRG-OSR", item("LKPR", 1, 50.1008, 14.26), item("VLM", 1, 50.3, 14.9),
                item("LKMT", 1, 49.6963, 18.1111));
        db.close();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        ScreenTestSupport.waitForText(list, "PRG-OSR");

        // the route's menu: Share, Export; in the file picker a name typed, the gpx format picked, Save
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "PRG-OSR"));
        clickMenuItem(list.getString(R.string.ContextMenu_Share));
        clickMenuItem(list.getString(R.string.ContextMenu_Export));
        Intent answer = pickFile(list, picker -> {
            ((EditText) picker.findViewById(R.id.editfilename)).setText("route");
            picker.findViewById(R.id.fileSuffix).performClick();
            clickMenuItem("gpx");
            assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), picker.getString(R.string.layoutMain_Save)));
        });
        File gpx = new File(answer.getStringExtra("Directory"), "route.gpx");
        ScreenTestSupport.waitUntil(() -> gpx.length() > 0 && RouteTripSupport.shownDialog(ProgressDlg.class) == null);
        String text = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<rtept") && text.contains("PRG-OSR"));

        // Import under another name: the file's route name is replaced, then the list's menu: Import, the file tapped
        Files.write(gpx.toPath(), text.replace("PRG-OSR", "IMPORTED").getBytes(StandardCharsets.UTF_8));
        list.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        clickMenuItem(list.getString(R.string.route_menu_Import));
        pickFile(list, picker -> assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), "route.gpx")));
        ScreenTestSupport.waitForText(list, "IMPORTED");
        assertTrue(db.open(list, false));
        assertEquals(3, RouteTripSupport.countWaypoints(db, "", "IMPORTED"));
        db.close();

        // New folder "Trips", opened, Menu > Import of a GPX file with route TRIPGPX: the route is listed in Trips
        assertTrue(list.findViewById(R.id.newFolder).performClick());
        Intent started = shadowOf(list).getNextStartedActivity();
        FolderName folderName = Robolectric.buildActivity(FolderName.class, started).setup().get();
        ((EditText) folderName.findViewById(R.id.foldernameedit)).setText("Trips");
        folderName.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        shadowOf(list).receiveResult(started, shadowOf(folderName).getResultCode(), shadowOf(folderName).getResultIntent());
        // the new folder is the first row: the list scrolled up to it
        ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.recyclerView)).scrollToPosition(0);
        ScreenTestSupport.waitForText(list, "Trips");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "Trips"));
        ScreenTestSupport.waitUntil(() -> "Trips".equals(RouteList.getCurrentDirectory(list)));
        importGpx(list, new File(gpx.getParentFile(), "trip1.gpx"), "TRIPGPX", "50.1008,14.26", "50.3,14.9", "49.6963,18.1111");
        ScreenTestSupport.waitForText(list, "TRIPGPX");

        // A second file with a route TRIPGPX of 4 points, imported with Overwrite ticked: the route holds only those 4
        importGpx(list, new File(gpx.getParentFile(), "trip2.gpx"), "TRIPGPX", "49.15,16.69", "49.6963,18.1111", "50.3,14.9", "50.1008,14.26");
        assertTrue(db.open(list, false));
        assertEquals(4, RouteTripSupport.countWaypoints(db, "Trips", "TRIPGPX"));
        db.close();

        // Up: the root lists the folder Trips once, and no folder "Trips/"
        list.findViewById(R.id.goBack).performClick();
        ScreenTestSupport.waitUntil(() -> "".equals(RouteList.getCurrentDirectory(list)));
        ScreenTestSupport.waitForText(list, "IMPORTED");
        String root = ScreenTestSupport.shownText(list);
        assertEquals(root, 1, java.util.Arrays.stream(root.split("\n")).filter("Trips"::equals).count());
        assertTrue(root, !root.contains("Trips/"));
    }

    // A GPX file of a named route and then a route without a name, imported with Overwrite ticked: the second is
    // stored under its own number and the named one keeps its points
    @Test
    public void unnamedRouteAfterANamedOneDoesNotReplaceIt() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        File file = new File(gps.ils.vor.glasscockpit.data.DataFolders.getCurrentRootLocation(), "two.gpx");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\">"
                + "<rte><name>NAMED</name><rtept lat=\"50.1\" lon=\"14.2\"/><rtept lat=\"50.3\" lon=\"14.9\"/></rte>"
                + "<rte><rtept lat=\"49.1\" lon=\"16.6\"/><rtept lat=\"49.6\" lon=\"18.1\"/><rtept lat=\"50.0\" lon=\"15.0\"/></rte>"
                + "</gpx>").getBytes(StandardCharsets.UTF_8));
        list.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        clickMenuItem(list.getString(R.string.route_menu_Import));
        pickFile(list, picker -> {
            picker.findViewById(R.id.rboverwrite).performClick();
            assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), file.getName()));
        });
        ScreenTestSupport.waitForText(list, "NAMED");
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(list, false));
        assertEquals(2, RouteTripSupport.countWaypoints(db, "", "NAMED"));
        assertEquals(3, RouteTripSupport.countWaypoints(db, "", "Route0"));
        db.close();
    }

    // A KML LineString of "lon,lat" tuples without elevation, one a line and no space after the last: all three points imported
    @Test
    public void kmlLineStringOfTwoValueTuplesOnLinesImportsEveryPoint() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        File file = new File(gps.ils.vor.glasscockpit.data.DataFolders.getCurrentRootLocation(), "line.kml");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml><Document><Placemark><name>KMLLINE</name>"
                + "<LineString><coordinates>\n14.26,50.1008\n14.9,50.3\n18.1111,49.6963</coordinates></LineString></Placemark>"
                + "</Document></kml>").getBytes(StandardCharsets.UTF_8));
        list.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        clickMenuItem(list.getString(R.string.route_menu_Import));
        pickFile(list, picker -> assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), file.getName())));
        ScreenTestSupport.waitForText(list, "KMLLINE");
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(list, false));
        assertEquals(3, RouteTripSupport.countWaypoints(db, "", "KMLLINE"));
        db.close();
    }

    /** A GPX file of the route name with these "lat,lon" points, written and imported with the list's Menu > Import, Overwrite ticked. */
    private static void importGpx(RouteList list, File file, String name, String... points) throws Exception {
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\"><rte><name>")
                .append(name).append("</name>");
        for (int i = 0; i < points.length; i++) {
            String[] p = points[i].split(",");
            gpx.append("<rtept lat=\"").append(p[0]).append("\" lon=\"").append(p[1]).append("\"><name>P").append(i).append("</name></rtept>");
        }
        Files.write(file.toPath(), gpx.append("</rte></gpx>").toString().getBytes(StandardCharsets.UTF_8));
        list.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        clickMenuItem(list.getString(R.string.route_menu_Import));
        pickFile(list, picker -> {
            assertTrue(picker.findViewById(R.id.rboverwrite).isShown());
            picker.findViewById(R.id.rboverwrite).performClick();
            assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), file.getName()));
        });
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(ProgressDlg.class) == null);
    }
}
