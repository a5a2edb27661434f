/*
 * Recomputes the great-circle line from the current position to nav2 on a background thread. The
 * manager keeps two orthodromes, and each run writes into the one not currently in use and then
 * switches inUse to it. Runs serialize on the manager's orthodrome array, and a shared counter
 * lets a run skip the work when other runs are queued behind it.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.util.concurrent.atomic.AtomicInteger;

public final class TrackUpdateThread extends Thread {
    final OrthodromeManager manager;
    final float lat;
    final float lon;

    public TrackUpdateThread(OrthodromeManager manager, float lat, float lon) {
        this.manager = manager;
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public final void run() {
        // Incremented before waiting for the lock, so a thread holding the lock sees a count above
        // 1 when later runs are queued and skips its now-stale update.
        OrthodromeManager.getSynchronizedNum(manager).incrementAndGet();

        synchronized (OrthodromeManager.getOrthodromes(manager)) {
            try {
                // Only the last queued update does the work
                if (OrthodromeManager.getSynchronizedNum(manager).get() <= 1) {
                    double n2Lat = NavigationState.nav2.latitude;
                    double n2Lon = NavigationState.nav2.longitude;
                    // If either nav2 or the current position holds the -1E06 sentinel, both
                    // orthodromes are cleared, so no line is shown.
                    if (n2Lat == -1E06 || NavigationState.currLatitude == -1E06f) {
                        OrthodromeManager.getOrthodromes(manager)[0].clearShapes();
                        OrthodromeManager.getOrthodromes(manager)[1].clearShapes();
                    } else {
                        // Fills the orthodrome not in use before switching inUse, so the one in
                        // use is never modified while it is being rebuilt.
                        if (OrthodromeManager.getInUse(manager) != 0) {
                            OrthodromeManager.getOrthodromes(manager)[0].setSegment(NavigationState.currLatitude, NavigationState.currLongitude, n2Lat,
                                    n2Lon);
                            OrthodromeManager.getOrthodromes(manager)[0].updateGeometry(lat, lon, true);
                            OrthodromeManager.setInUse(manager, 0);
                        } else {
                            OrthodromeManager.getOrthodromes(manager)[1].setSegment(NavigationState.currLatitude, NavigationState.currLongitude, n2Lat,
                                    n2Lon);
                            OrthodromeManager.getOrthodromes(manager)[1].updateGeometry(lat, lon, true);
                            OrthodromeManager.setInUse(manager, 1);
                        }
                    }
                }
            } finally {
                AtomicInteger ai = OrthodromeManager.getSynchronizedNum(manager);
                ai.decrementAndGet();
            }
        }
    }
}
