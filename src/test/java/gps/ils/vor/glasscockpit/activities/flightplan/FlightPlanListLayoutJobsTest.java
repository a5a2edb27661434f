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
import org.robolectric.shadows.ShadowDialog;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

/** A new flight plan made from the flight plan list's button. */
@RunWith(RobolectricTestRunner.class)
public class FlightPlanListLayoutJobsTest {

    // New flight plan: the main menu's Flight plans, the list's New flight plan button, the form filled and saved: the list shows it
    @Test
    public void newPlanIsAddedToTheList() throws Exception {
        FlightPlanListActivity list = RouteTripSupport.openFromMainMenu(RouteTripSupport.startApp(),
                R.string.FIFActivity_fifMenuFlightPlans, FlightPlanListActivity.class);
        Dialog menu = ShadowDialog.getLatestDialog();
        if (menu instanceof ListDialog && menu.isShowing())
            assertTrue(ScreenTestSupport.clickText(menu.getWindow().getDecorView(), list.getString(R.string.dialogs_Cancel)));
        assertTrue(list.findViewById(R.id.newFplButton).performClick());
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(FlightPlanEditActivity.class.getName(), intent.getComponent().getClassName());

        FlightPlanEditActivity edit = Robolectric.buildActivity(FlightPlanEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.AircraftIdentEdit)).setText("OKABC");
        ((EditText) edit.findViewById(R.id.departureAirportEdit)).setText("LKPR");
        ((EditText) edit.findViewById(R.id.destinationAirportEdit)).setText("LKTB");
        assertTrue(ScreenTestSupport.clickText(edit.getWindow().getDecorView(), edit.getString(R.string.flightPlanEdit_Save)));
        ScreenTestSupport.waitUntil(() -> shadowOf(edit).getResultCode() == Activity.RESULT_OK);
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        RecyclerView rv = list.findViewById(R.id.recyclerView);
        ScreenTestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
    }
}
