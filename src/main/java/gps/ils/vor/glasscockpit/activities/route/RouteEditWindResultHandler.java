/*
 * Takes a wind report returned by another activity and applies its direction and speed to every
 * waypoint of the route being edited.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.data.WindReport;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import geo.NavItem;

/**
* Handler for the activity result
*/
public final class RouteEditWindResultHandler implements ActivityResultCallback
  {
  final RouteEdit routeEdit;

  public RouteEditWindResultHandler(RouteEdit routeEdit)
    { this.routeEdit = routeEdit; }

  /**
   * Nothing happens unless the result is OK, carries a Wind extra, and that JSON parses to a
   * WindReport.
   */
  @Override public final void onActivityResult(Object result)
    {
    // Unpack the result
    androidx.activity.result.ActivityResult r = (androidx.activity.result.ActivityResult)result;
    Intent intent = r.getData();
    // Check the activity result
    if (r.getResultCode() == Activity.RESULT_OK && intent != null)
      // Check the result details
      if (intent.hasExtra("Wind"))
        {
        // Get the data returned from the activity
        WindReport windReport = WindReport.fromJson(intent.getExtras().getString("Wind", ""));
        if (windReport != null)
          {
          float ws = NavigationState.convertWindSpeed(windReport.speed_ms, 3);
          // The true direction is rounded by getRoundedBearing. It is passed the magnetic
          // declination at the report's own latitude and longitude, together with
          // NavigationState.isDirMagnetic.
          float wd = NavigationState.getRoundedBearing(windReport.dir_true, NavItem.magneticDeclination(windReport.latitude, windReport.longitude), NavigationState.isDirMagnetic);
          Log.d("AAA", "WS = " + ws + ", WD = " + wd);
          // The same converted direction and speed go to all waypoints at once.
          routeEdit.applyWindToAllWpts(wd, ws);
          }
        }
    }
  }
