/*
 * A worker thread that walks the leading route waypoints leg by leg. For each leg it runs a
 * terrain and obstacle strip check and stores the maxima on that leg's destination waypoint. One
 * StripClearanceChecker is reset and reconfigured per leg, so legs run strictly in order. Strip
 * width and overlap come from preferences, defaulting to 2000 m and 1000 m. Afterwards the route
 * is marked edited and a RouteEditFinishTask is posted to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.StripClearanceChecker;

public final class TerrainCalcThread extends Thread
{
    final ProgressDlg progressDlg;
    final RouteEdit routeEdit;
    /**
     * Always set to 1 by the only constructor.
     */
    final int endAction;
    final StripClearanceChecker maxTerrain;

    public TerrainCalcThread(RouteEdit rEdit, StripClearanceChecker mTerr, ProgressDlg dlg)
    {
        routeEdit = rEdit;
        maxTerrain = mTerr;
        progressDlg = dlg;
        endAction = 1;
    }

    public void run()
    {
        maxTerrain.finishImportThread = false;

        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(routeEdit);
        float stripWidth_m = preferences.getFloat("MaxTerrainStripWidthMetre", 2000.0f);
        float overlap_m = preferences.getFloat("MaxTerrainStripOverlapMetre", 1000.0f);

        int fromIndex = 0;
        int toIndex = 1;
        int routePointCount = RouteEdit.getAdapter(routeEdit).getLeadingRouteWpts().size();
        // With n leading waypoints there are n-1 legs; e.g. 4 points give legs 0-1, 1-2 and 2-3.
        // Fewer than two points run no check, but the route is still marked edited.
        while (toIndex < routePointCount)
        {
            Waypoint fromWpt = RouteEdit.getAdapter(routeEdit).getRouteWpt(fromIndex);
            Waypoint toWpt = RouteEdit.getAdapter(routeEdit).getRouteWpt(toIndex);

            maxTerrain.resetCounters();

            maxTerrain.fromLatitude = (float) fromWpt.navItem.latitude;
            maxTerrain.fromLongitude = (float) fromWpt.navItem.longitude;
            maxTerrain.toLatitude = (float) toWpt.navItem.latitude;
            maxTerrain.toLongitude = (float) toWpt.navItem.longitude;
            maxTerrain.stripWidth_m = stripWidth_m;
            maxTerrain.stripOverlap_m = overlap_m;
            maxTerrain.isTerrainUsed = true;
            maxTerrain.isObstaclesUsed = true;

            if (!maxTerrain.checkRoute(routeEdit.getString(R.string.dialogs_Calculating), new RouteEditProgressListener(this)))
            {
                toWpt.legElev_m = -1_000_000;
                toWpt.legObst_m = -1_000_000;
            }
            else
            {
                toWpt.legElev_m = maxTerrain.maxTerrainAltitude;
                toWpt.legObst_m = maxTerrain.maxObstacleAltitude;
            }

            fromIndex++;
            toIndex++;
        }

        RouteEdit.setWasEdited(routeEdit, true);

        routeEdit.runOnUiThread(new RouteEditFinishTask(this));
    }
}
