package gps.ils.vor.glasscockpit.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The route engine's leg capture: when flying the route switches to the next waypoint. */
public class WaypointCaptureDetectorTest {

    // W0 (0, 0) -> W1 (0, 0.1) east, then W1 -> W2 (0.1, 0.1) north; the active waypoint is W1.
    private static final double[] LATS = {0.0, 0.0, 0.1};
    private static final double[] LONS = {0.0, 0.1, 0.1};
    private static final int ACTIVE = 1;
    /**
     * The named detection distance, in metres; every fix in these tests lies within about 3 km of
     * W1.
     */
    private static final float DETECT_M = 2000;

    @Test
    public void capturesTheNextWaypointWhenItsLegIsCrossedOrFlown() {
        // Cutting across the next leg (W1 -> W2) between two fixes 111 m apart reports W2 at once.
        WaypointCaptureDetector crossing = new WaypointCaptureDetector();
        // One fix 0.0005° (about 55 m) west of the next leg gives no capture. The fix 1 s later,
        // as far east of it, completes the crossing.
        assertEquals(-1, crossing.findCrossedWaypoint(0, true, 0.05, 0.0995, 90, LATS, LONS, ACTIVE, DETECT_M));
        assertEquals(2, crossing.findCrossedWaypoint(1000, true, 0.05, 0.1005, 90, LATS, LONS, ACTIVE, DETECT_M));

        // Flying along the next leg with its course counts after CAPTURE_HOLD_MS on that leg.
        WaypointCaptureDetector holding = new WaypointCaptureDetector();
        // The hold starts here, on the next leg and heading 0 along its northbound course. The
        // capture comes at 5000 ms but not at 4900 ms, so CAPTURE_HOLD_MS lies in (4900, 5000].
        assertEquals(-1, holding.findCrossedWaypoint(0, true, 0.020, 0.1, 0, LATS, LONS, ACTIVE, DETECT_M));
        assertEquals(-1, holding.findCrossedWaypoint(1000, true, 0.021, 0.1, 0, LATS, LONS, ACTIVE, DETECT_M));
        assertEquals(-1, holding.findCrossedWaypoint(4900, true, 0.025, 0.1, 0, LATS, LONS, ACTIVE, DETECT_M));
        assertEquals(2, holding.findCrossedWaypoint(5000, true, 0.026, 0.1, 0, LATS, LONS, ACTIVE, DETECT_M));
    }

    @Test
    public void noCaptureAgainstTheLegCourseOrWhileDisarmed() {
        // Beside the next leg but flying the opposite way: not flying that leg.
        WaypointCaptureDetector opposite = new WaypointCaptureDetector();
        // Latitude falls 0.0001° a second with heading 180, so the aircraft stays beside the leg
        // for 10 s and is never captured.
        for (int t = 0; t <= 10000; t += 1000)
            assertEquals(-1, opposite.findCrossedWaypoint(t, true, 0.05 - t / 1e7, 0.1, 180, LATS, LONS, ACTIVE, DETECT_M));

        // After disarm() the next leg is not captured until the current leg (W0 -> W1) is flown again.
        WaypointCaptureDetector disarmed = new WaypointCaptureDetector();
        disarmed.disarm();
        for (int t = 0; t <= 10000; t += 1000)
            assertEquals(-1, disarmed.findCrossedWaypoint(t, true, 0.02 + t / 1e7, 0.1, 0, LATS, LONS, ACTIVE, DETECT_M));
        // A fix on the current leg (lon 0.05, heading 90 east) re-arms the detector but is not a
        // capture itself.
        assertEquals(-1, disarmed.findCrossedWaypoint(11000, true, 0.0, 0.05, 90, LATS, LONS, ACTIVE, DETECT_M));
        assertEquals(-1, disarmed.findCrossedWaypoint(12000, true, 0.03, 0.1, 0, LATS, LONS, ACTIVE, DETECT_M));
        // The hold counts from the first fix back on the next leg: 12000 + 5000 = 17000 ms.
        assertEquals(2, disarmed.findCrossedWaypoint(17000, true, 0.031, 0.1, 0, LATS, LONS, ACTIVE, DETECT_M));

        // Headings are compared on the shorter side of the circle.
        assertEquals(170.0, WaypointCaptureDetector.normalizeAngle(-190.0), 1e-9);
        assertEquals(-170.0, WaypointCaptureDetector.normalizeAngle(190.0), 1e-9);
    }
}
