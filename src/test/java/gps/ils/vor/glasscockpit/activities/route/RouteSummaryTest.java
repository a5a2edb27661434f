package gps.ils.vor.glasscockpit.activities.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteCalculator;

/** The route summary: distance, time and fuel of the legs RouteEdit hands over, and a route without legs refused. */
@RunWith(RobolectricTestRunner.class)
public class RouteSummaryTest {

    private static Intent summaryIntent(String legs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteSummary.class);
        intent.putExtra("RouteName", "TEST");
        intent.putExtra("RouteLegs", legs);
        intent.putExtra("showUTC", true);
        Aircraft aircraft = new Aircraft();
        aircraft.callSign = "OK-ABC";
        aircraft.cruiseTAS_kt = 100f;
        aircraft.cruiseFuelFlow_l = 20f;
        intent.putExtra("RouteSummary.aircraftJson", Aircraft.toJson(aircraft));
        intent.putExtra("Speed_knot", 100f);
        intent.putExtra("FuelFlow", 20f);
        return intent;
    }

    @Test
    public void summaryShowsDistanceTimeAndFuelOfTheLegs() {
        // Two 100 km legs due east, no wind, legs encoded the way RouteEdit encodes them.
        String legs = RouteCalculator.encodeLeg(90, 100, 0, -1E06, -1E06, 50.0, 15.4)
                + RouteCalculator.encodeLeg(90, 100, 0, -1E06, -1E06, 50.0, 16.8);
        RouteSummary summary = Robolectric.buildActivity(RouteSummary.class, summaryIntent(legs)).setup().get();

        String length = ((TextView) summary.findViewById(R.id.routeLength)).getText().toString();
        assertEquals(String.format("%.1f", NavigationState.convertToCurrentDistance(200.0, 1)), length);
        // 200 km at 100 kt (185.2 km/h) takes 1.08 h: 21.6 of fuel at 20 per hour
        assertEquals("21.6", ((TextView) summary.findViewById(R.id.fuelNeeded)).getText().toString());
        String duration = ((TextView) summary.findViewById(R.id.estimatedDuration)).getText().toString();
        assertTrue(duration, duration.contains("1") && duration.contains("05"));
    }

    @Test
    public void routeWithoutLegsIsRefused() {
        // An empty leg list does not parse, and the summary closes at once.
        RouteSummary summary = Robolectric.buildActivity(RouteSummary.class, summaryIntent("")).setup().get();
        assertTrue(summary.isFinishing());
        // one good leg is accepted
        RouteSummary one = Robolectric.buildActivity(RouteSummary.class,
                summaryIntent(RouteCalculator.encodeLeg(0, 50, 0, -1E06, -1E06, 50.5, 15.0))).setup().get();
        assertNotEquals(true, one.isFinishing());
    }
}
