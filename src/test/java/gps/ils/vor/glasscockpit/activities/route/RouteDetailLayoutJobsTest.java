/*
 * Three tests share routeEdit, which stores route TRIP with two waypoints, the alternates PRAHA
 * and BRNO, and a tower frequency for PRAHA, and then opens the route in the editor. One test
 * edits the first waypoint in RouteWptEdit and hands the result back to the editor. Another works
 * through AlternateAirportActivity: the frequency lines, removing an alternate, the distance from
 * a set position, and the direct-to result. The last opens RouteSummary and changes the alternate
 * and leg choices. Each screen is built by Robolectric from the intent that the screen before it
 * started, and results go back through receiveResult.
 */
package gps.ils.vor.glasscockpit.activities.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;

/** Waypoint properties, alternate airports and the summary of a route, through the views of their layouts. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailLayoutJobsTest {

    /**
     * The saved route AAA-BBB with the alternates PRAHA and BRNO (an airport without ICAO code), opened in the
     * editor from the routes list; the database knows PRAHA's tower.
     */
    private static RouteEdit routeEdit() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        // Both alternates are stored as serialized NavItems; BRNO's empty ICAO code is what later
        // leaves its frequency line blank.
        assertTrue(db.insertRoute("", "TRIP", 4, airport("PRAHA", "LKPR", 50.1, 14.26).serialize(),
                airport("BRNO", "", 49.15, 16.69).serialize(), "AAA BBB", null, 0, false, "", -1e6f) >= 0);
        gps.ils.vor.glasscockpit.data.VhfStation tower = new gps.ils.vor.glasscockpit.data.VhfStation();
        tower.countryCode = "";
        // The tower belongs to PRAHA only through this ICAO code, which matches the LKPR given to
        // the first alternate.
        tower.icaoCode = "LKPR";
        tower.callSign = "PRAHA TOWER";
        tower.frequency = "118.105";
        assertTrue(db.insertVhf(tower));
        assertTrue(db.insertRouteWaypoints("", "TRIP", new ArrayList<>(Arrays.asList(
                RouteTripSupport.waypoint(RouteTripSupport.item("AAA", 1, 50.0, 14.0)),
                RouteTripSupport.waypoint(RouteTripSupport.item("BBB", 1, 50.2, 14.5))))));
        db.close();
        RouteEdit edit = RouteLayoutJobsTest.editRoute(
                RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class), "TRIP");
        // Waiting for the first waypoint's name shows that the editor has loaded the route before
        // a test uses it.
        ScreenTestSupport.waitForText(edit, "AAA");
        return edit;
    }

    private static NavItem airport(String name, String icao, double lat, double lon) {
        NavItem a = new NavItem();
        a.name = name;
        a.icao = icao;
        a.itemType = 5;
        a.latitude = lat;
        a.longitude = lon;
        return a;
    }

    // Waypoint properties: long press on a row, its menu, a new name and altitude typed, Save;
    // the route takes the edited waypoint
    @Test
    public void waypointIsEdited() throws Exception {
        RouteEdit edit = routeEdit();
        RecyclerView rv = edit.findViewById(R.id.recyclerView);
        // Each poll forces a measure and layout pass at the list's current bounds, so the first
        // row's holder gets bound even if nothing has laid the list out yet.
        ScreenTestSupport.waitUntil(() -> {
            rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(rv.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(rv.getHeight(), android.view.View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            return rv.findViewHolderForAdapterPosition(0) != null;
        });
        // The long press goes to the row's frame view, which opens the waypoint menu dialog
        // fetched next.
        assertTrue(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frame).performLongClick());
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        // clickText is retried until it succeeds, because the menu's item may not be on screen
        // when the dialog is first shown.
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(menu.getWindow().getDecorView(),
                edit.getString(R.string.RouteEdit_WPTProperties)));
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(RouteWptEdit.class.getName(), intent.getComponent().getClassName());

        RouteWptEdit wptEdit = Robolectric.buildActivity(RouteWptEdit.class, intent).setup().get();
        // The name field holding "AAA" shows that the screen has loaded the waypoint it was
        // started with.
        ScreenTestSupport.waitUntil(() -> "AAA".equals(((EditText) wptEdit.findViewById(R.id.NameEdit)).getText().toString()));
        // altitude type: the list of types opens from its button; MSL is chosen
        assertTrue(wptEdit.findViewById(R.id.altitudeTypeBtn).performClick());
        Dialog types = ShadowDialog.getLatestDialog();
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(types.getWindow().getDecorView(), "MSL"));
        // desired time over the waypoint: set in its dialog, then reset
        assertTrue(wptEdit.findViewById(R.id.desiredTimeEdit).performClick());
        // Confirming the time dialog unchanged must still fill in a time; Reset time then clears
        // the field to an empty string.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick());
        TextView desired = wptEdit.findViewById(R.id.desiredTimeEdit);
        assertTrue(desired.getText().length() > 0);
        assertTrue(ScreenTestSupport.clickText(wptEdit.getWindow().getDecorView(), "Reset time"));
        assertEquals("", desired.getText().toString());
        ((EditText) wptEdit.findViewById(R.id.NameEdit)).setText("CCC");
        ((EditText) wptEdit.findViewById(R.id.altitudeEdit)).setText("3000");
        assertTrue(wptEdit.findViewById(R.id.save).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(wptEdit).getResultCode());
        Intent result = shadowOf(wptEdit).getResultIntent();
        // The edited waypoint comes back as JSON under "RouteEdit.WPT", which Gson reads into a
        // Waypoint.
        Waypoint wpt = new Gson().fromJson(result.getStringExtra("RouteEdit.WPT"), Waypoint.class);
        assertEquals("CCC", wpt.navItem.name);
        assertTrue(wpt.altitude > 0);

        // The result is handed back as if RouteWptEdit had returned it, so the editor's own result
        // handling must replace waypoint 0.
        shadowOf(edit).receiveResult(intent, Activity.RESULT_OK, result);
        ScreenTestSupport.waitUntil(() -> "CCC".equals(RouteEdit.getAdapter(edit).getRouteWpt(0).navItem.name));
    }

    // Alternates: the editor's alternates button; the first removed moves the second up, direct to
    // it hands the airport back
    @Test
    public void alternatesAreRemovedAndFlownDirect() throws Exception {
        RouteEdit edit = routeEdit();
        assertTrue(edit.findViewById(R.id.alternateAirportsButton).performClick());
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(AlternateAirportActivity.class.getName(), intent.getComponent().getClassName());

        // PRAHA's INFO too (no call sign): each frequency shown once, after its name
        gps.ils.vor.glasscockpit.data.VhfStation info = new gps.ils.vor.glasscockpit.data.VhfStation();
        info.countryCode = "";
        info.icaoCode = "LKPR";
        info.callSign = "";
        info.type = gps.ils.vor.glasscockpit.data.VhfStation.TYPE_IFO;
        info.frequency = "123.505";
        // The INFO station is stored after the alternates intent is taken but before that screen
        // is built, so it is already in the database when the screen loads frequencies.
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(edit, true));
        assertTrue(db.insertVhf(info));
        db.close();
        AlternateAirportActivity altn = Robolectric.buildActivity(AlternateAirportActivity.class, intent).setup().get();
        assertEquals("PRAHA", ((TextView) altn.findViewById(R.id.name1TextView)).getText().toString());
        // The tower line is its call sign and frequency; the INFO station has no call sign, so its
        // type label stands in front of its frequency on a second line.
        assertEquals("PRAHA TOWER 118.105\nINFO   123.505", ((TextView) altn.findViewById(R.id.whf1TextView)).getText().toString());
        // Deleting the first alternate moves BRNO up into slot 1.
        assertTrue(altn.findViewById(R.id.delete1Button).performClick());
        assertEquals("BRNO", ((TextView) altn.findViewById(R.id.name1TextView)).getText().toString());
        // BRNO has no ICAO code: no frequencies of other airports
        assertEquals("", ((TextView) altn.findViewById(R.id.whf1TextView)).getText().toString());
        // one degree north of BRNO: 60.1 nm (111.2 km) to it
        gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude = 50.15f;
        gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude = 16.69f;
        TextView dist = altn.findViewById(R.id.dme1TextView);
        // The distance is polled because the screen updates it later; both numbers are accepted,
        // so the check holds in either distance unit.
        ScreenTestSupport.waitUntil(() -> dist.getText().toString().matches("(60\\.1|111\\.2) .*"));
        // The position is static, so it is reset here and does not carry over into other tests.
        gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude = gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude = -1000000f;
        // With one alternate left, the second slot's delete button is disabled.
        assertTrue(!altn.findViewById(R.id.delete2Button).isEnabled());

        // Direct-to on slot 1 finishes with RESULT_OK, the ACTION_DIRECT_TO_NAV1 code, and the
        // airport written as a line that NavItem.parseLine reads back.
        assertTrue(altn.findViewById(R.id.directTo1Button).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(altn).getResultCode());
        Intent result = shadowOf(altn).getResultIntent();
        assertEquals(AlternateAirportActivity.ACTION_DIRECT_TO_NAV1, result.getIntExtra(AlternateAirportActivity.ACTION_KEY, -1));
        NavItem to = new NavItem();
        to.parseLine(result.getStringExtra(AlternateAirportActivity.DIRECT_TO_KEY));
        assertEquals("BRNO", to.name);
    }

    // Summary: from the editor's menu; the alternate is counted when ticked, the wind choice is taken
    @Test
    public void summaryCountsTheAlternateAndTheWindChoice() throws Exception {
        RouteEdit edit = routeEdit();
        assertTrue(edit.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick());
        Dialog menu = ShadowDialog.getLatestDialog();
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(menu.getWindow().getDecorView(),
                edit.getString(R.string.routeeditmenu_n_routeSummary)));
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(RouteSummary.class.getName(), intent.getComponent().getClassName());

        RouteSummary summary = Robolectric.buildActivity(RouteSummary.class, intent).setup().get();
        TextView withAltn = summary.findViewById(R.id.routeAltnLength);
        CheckBox altn1 = summary.findViewById(R.id.altn1);
        assertEquals("PRAHA", altn1.getText().toString());
        // The length text is read before the tick, and ticking PRAHA must change it, which shows
        // the alternate is added to the total.
        String before = withAltn.getText().toString();
        assertTrue(altn1.performClick());
        assertTrue(!before.equals(withAltn.getText().toString()));

        // undefinedLegs and allLegs are radio choices: clicking one must check it and leave the
        // other unchecked.
        assertTrue(summary.findViewById(R.id.undefinedLegs).performClick());
        assertTrue(((RadioButton) summary.findViewById(R.id.undefinedLegs)).isChecked());
        assertTrue(!((RadioButton) summary.findViewById(R.id.allLegs)).isChecked());
    }
}
