/*
 * Finds, for each route leg, the highest terrain and obstacle altitudes within a strip along the
 * leg and stores them on the waypoint that ends the leg. Strip width and overlap come from
 * preferences. One StripClearanceChecker is reused for every leg by resetting its counters and
 * endpoints before each check. The route is marked edited once at the end, and the progress
 * dialog's dismissal is posted to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.StripClearanceChecker;

public final class TerrainStripThread extends Thread {

    final StripClearanceChecker maxTerrain;
    final FIFActivity fifActivity;
    final ProgressDlg progressDlg;

    public TerrainStripThread(FIFActivity fifActivity, StripClearanceChecker maxTerrain, ProgressDlg progressDlg) {
        super();
        this.fifActivity = fifActivity;
        this.maxTerrain = maxTerrain;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        maxTerrain.finishImportThread = false;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(fifActivity);
        // Defaults are a 2000 m strip width and a 1000 m overlap when no value is stored.
        float width = pref.getFloat("MaxTerrainStripWidthMetre", 2000);
        float ovlp = pref.getFloat("MaxTerrainStripOverlapMetre", 1000);

        int i;
        int numOfWP = RouteManager.getWaypointCount();
        // Leg i runs from waypoint i-1 to waypoint i, so 4 waypoints give legs 1 to 3, and a route
        // with fewer than two waypoints checks nothing.
        for (i = 1; i < numOfWP; i ++) {
            Waypoint prevWP = RouteManager.getWaypointAt(i - 1);
            Waypoint currWP = RouteManager.getWaypointAt(i);
            // A null waypoint at either end skips that leg and leaves its stored values as they
            // were.
            if (prevWP != null)
                if (currWP != null) {
                    // Counters are reset for each leg because the same checker instance serves
                    // every leg.
                    maxTerrain.resetCounters();
                    maxTerrain.fromLatitude = (float) prevWP.navItem.latitude;
                    maxTerrain.fromLongitude = (float) prevWP.navItem.longitude;
                    maxTerrain.toLatitude = (float) currWP.navItem.latitude;
                    maxTerrain.toLongitude = (float) currWP.navItem.longitude;

                    maxTerrain.stripWidth_m = width;
                    maxTerrain.stripOverlap_m = ovlp;

                    maxTerrain.isTerrainUsed = true;
                    maxTerrain.isObstaclesUsed = true;

                    // When checkRoute fails, both leg values are set to NONE_FVALUE, so results
                    // from an earlier computation are not kept.
                    if (maxTerrain.checkRoute(fifActivity.getString(R.string.dialogs_Calculating), new MaxTerrainProgressListener(this))) {

                        currWP.legElev_m = maxTerrain.maxTerrainAltitude;
                        currWP.legObst_m = maxTerrain.maxObstacleAltitude;
                    } else {
                        currWP.legElev_m = NavigationState.NONE_FVALUE;
                        currWP.legObst_m = NavigationState.NONE_FVALUE;
                    }
                }
        }

        // The route is marked changed once after all legs, not once per leg.
        RouteManager.markEdited();

        // Dismissal goes through runOnUiThread because this code runs on its own thread.
        fifActivity.runOnUiThread(new ProgressDialogDismissRunnable(this));
    }

}
