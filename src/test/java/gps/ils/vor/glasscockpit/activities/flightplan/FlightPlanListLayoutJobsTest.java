/*
 * Exercises the flight plan list screen by driving activities by hand. Each started intent is
 * taken from the Robolectric shadow, the target activity is built from it, and that activity's
 * result is fed back with receiveResult. The first test creates a plan through the New button and
 * the edit form, then waits for the adapter to hold one item. The second stores a plan straight
 * into FlightPlanDb and opens it for editing. It then recreates the list activity as a rotation
 * would and delivers the edit result only to the new instance, which must still show the plan
 * once.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.flightplan.FlightPlan;
import app.flightplan.FlightPlanDb;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/** The flight plan list: a new flight plan made from its button; a plan edited while the screen turns. */
@RunWith(RobolectricTestRunner.class)
public class FlightPlanListLayoutJobsTest {

    // New flight plan: the main menu's Flight plans, the list's New flight plan button, the form filled and saved: the list shows it
    @Test
    public void newPlanIsAddedToTheList() throws Exception {
        FlightPlanListActivity list = RouteTripSupport.openFromMainMenu(RouteTripSupport.startApp(),
                R.string.FIFActivity_fifMenuFlightPlans, FlightPlanListActivity.class);
        // Opening the list may leave a ListDialog showing, which is cancelled by its Cancel text
        // so the New button underneath can be tapped. If no such dialog is showing, this step is
        // skipped.
        Dialog menu = ShadowDialog.getLatestDialog();
        if (menu instanceof ListDialog && menu.isShowing())
            assertTrue(ScreenTestSupport.clickText(menu.getWindow().getDecorView(), list.getString(R.string.dialogs_Cancel)));
        assertTrue(list.findViewById(R.id.newFplButton).performClick());
        // Robolectric does not launch the next activity itself; the intent is captured here and
        // the form is built from it below.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(FlightPlanEditActivity.class.getName(), intent.getComponent().getClassName());

        FlightPlanEditActivity edit = Robolectric.buildActivity(FlightPlanEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.AircraftIdentEdit)).setText("OKABC");
        ((EditText) edit.findViewById(R.id.departureAirportEdit)).setText("LKPR");
        ((EditText) edit.findViewById(R.id.destinationAirportEdit)).setText("LKTB");
        assertTrue(ScreenTestSupport.clickText(edit.getWindow().getDecorView(), edit.getString(R.string.flightPlanEdit_Save)));
        // Saving may finish asynchronously, so the test polls for RESULT_OK before passing the
        // form's result intent back to the list.
        ScreenTestSupport.waitUntil(() -> shadowOf(edit).getResultCode() == Activity.RESULT_OK);
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // The list updates after it receives the result; polling waits until the adapter holds
        // exactly the one new plan.
        ScreenTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
    }

    // The plan of the list opened with Edit, the screen turned while its form is open, the form saved: the list still
    // has the plan once, not the edited plan added again
    @Test
    public void planEditedAcrossARotationIsNotAddedTwice() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        FlightPlanDb db = new FlightPlanDb();
        // The plan is inserted through a separate FlightPlanDb handle that is closed before the
        // list opens, so the list must read it from storage. The insert is expected to fill
        // plan.id, which the result below returns.
        assertEquals(FlightPlanDb.ERROR_OK, db.openOrCreate());
        FlightPlan plan = new FlightPlan();
        plan.aircraftIdent = "OKABC";
        assertEquals(FlightPlanDb.ERROR_OK, db.insert(plan));
        db.close();
        fif.findViewById(R.id.fifMenuButton).performClick();
        RouteTripSupport.clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuFlightPlans));
        // The controller is kept so that the same list activity can be recreated later.
        ActivityController<FlightPlanListActivity> screen = Robolectric.buildActivity(FlightPlanListActivity.class,
                shadowOf(fif).getNextStartedActivity()).setup();
        FlightPlanListActivity list = screen.get();
        // A long tap on the row's text opens the context menu; its Edit item starts the form,
        // whose intent is captured next.
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.longClickText(list.getWindow().getDecorView(), "OKABC"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_Edit));
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(FlightPlanEditActivity.class.getName(), editIntent.getComponent().getClassName());
        // recreate destroys and rebuilds the activity as a configuration change does. The edit
        // result, carrying only the plan's itemID, then reaches the new instance, not the one that
        // started the form.
        FlightPlanListActivity turned = screen.recreate().get();
        shadowOf(turned).receiveResult(editIntent, Activity.RESULT_OK, new Intent().putExtra("itemID", plan.id));
        // A progress dialog shows that the list reloads its plans instead of adding the returned
        // one. Waiting for the dialog to close lets the count settle before the check for exactly
        // one.
        assertTrue("the plan is read again", RouteTripSupport.shownDialog(ProgressDlg.class) != null);
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(ProgressDlg.class) == null);
        assertEquals(1, ((RecyclerView) turned.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
