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
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/** A route of the routes list exported to GPX through its menu and the app's file picker, and imported back as a new route with the same points. */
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
    }
}
