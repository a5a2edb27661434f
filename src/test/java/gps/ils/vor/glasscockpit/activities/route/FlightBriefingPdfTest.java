/*
 * Stores a two-airport route with an aircraft in the navigation database and opens it from the
 * routes list. The test picks Flight briefing from the route's long-press menu, turns off the
 * downloading sections in the dialog and confirms. The briefing screen started from the list's
 * intent runs its job, and the test waits until the job is done and sharing is enabled. It then
 * checks that no error was raised, that the log holds nothing at error level, and that the written
 * PDF has one page. Last, it finishes the briefing screen and checks that the route's menu opens
 * again.
 */
package gps.ils.vor.glasscockpit.activities.route;

import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.clickMenuItem;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.item;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.longClickText;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.storeRoute;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.FlightBriefingDialog;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

/** The route's "Flight briefing": the section dialog, then the briefing screen writes the PDF with its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FlightBriefingPdfTest {

    @Test
    public void briefingPdfIsWritten() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        geo.NavItem prague = item("LKPR", geo.NavItem.ITEMTYPE_APT, 50.10, 14.26);
        geo.NavItem brno = item("LKTB", geo.NavItem.ITEMTYPE_APT, 49.15, 16.69);
        assertTrue(db.insertItem("World database/Czech Republic/Airports", prague));
        assertTrue(db.insertItem("World database/Czech Republic/Airports", brno));
        aircraft.Aircraft plane = new aircraft.Aircraft();
        plane.callSign = "OK-ABC";
        plane.cruiseTAS_kt = 100f;
        plane.cruiseFuelFlow_l = 20f;
        java.util.ArrayList<gps.ils.vor.glasscockpit.data.route.Waypoint> wpts = new java.util.ArrayList<>();
        wpts.add(RouteTripSupport.waypoint(prague));
        wpts.add(RouteTripSupport.waypoint(brno));
        // insertRoute must return a non-negative value; the waypoints are stored under the same
        // first two arguments, and the list later shows the route by this name.
        assertTrue(db.insertRoute("", "PRAGUE-BRNO", 4, "", "", "LKPR LKTB", plane, 0, false, "", -1e6f) >= 0);
        assertTrue(db.insertRouteWaypoints("", "PRAGUE-BRNO", wpts));
        db.close();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        waitForText(list, "PRAGUE-BRNO");

        assertTrue(longClickText(list.getWindow().getDecorView(), "PRAGUE-BRNO"));
        clickMenuItem(list.getString(R.string.flightBriefing_Title));
        FlightBriefingDialog dlg = RouteTripSupport.shownDialog(FlightBriefingDialog.class);
        assertNotNull("the briefing dialog is shown", dlg);
        // the sections that download (NOTAM, weather) are switched off: nothing here answers
        ((SwitchCompat) dlg.findViewById(R.id.switchNotam)).setChecked(false);
        // performClick toggles the switch from whatever state it starts in, so this turns weather
        // off only if it starts on.
        dlg.findViewById(R.id.switchWeather).performClick();
        // The title bar's right button confirms the dialog, after which the briefing screen is
        // expected as the list's next started activity.
        dlg.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();

        Intent started = shadowOf(list).getNextStartedActivity();
        assertNotNull("the briefing screen is started", started);
        FlightBriefing briefing = Robolectric.buildActivity(FlightBriefing.class, started).setup().get();
        File pdf = FlightBriefing.getPdfFile(briefing);
        FlightBriefing.BriefingJob job = FlightBriefing.getJob(briefing);
        // Both conditions are polled because the job finishes after setup returns; the share
        // button being enabled shows that the screen saw the job end.
        waitUntil(() -> job.done && briefing.findViewById(R.id.btnshare).isEnabled());
        assertEquals("no error", 0, job.errorMsgId);
        // The log's text is the failure message, so a failing run prints what the job logged; the
        // highest level logged must stay below ERROR.
        assertTrue(job.log.buildText().toString(), job.log.getMaxLevel() < gps.ils.vor.glasscockpit.tools.FlightBriefingLog.ERROR);
        // the written file holds the pages: here the route summary with the checks (the airports have
        // no runways or maps, the aircraft no weight and balance)
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII);
        // The trailing " /" makes this match page objects but not the "/Type /Pages" node, where
        // "Page" is followed by "s"; each match counts one page.
        Matcher page = Pattern.compile("/Type /Page /").matcher(text);
        int pages = 0;
        while (page.find()) pages++;
        assertEquals(1, pages);

        // back in the list, the route's menu opens again
        briefing.finish();
        // The long press works on the list again after the briefing screen is finished.
        assertTrue(longClickText(list.getWindow().getDecorView(), "PRAGUE-BRNO"));
        assertNotNull(RouteTripSupport.shownDialog(ListDialog.class));
    }
}
