package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

/**
* Handler for the activity result
*/
public final class RouteEditAircraftResultHandler implements ActivityResultCallback
  {
  final RouteEdit routeEdit;

  public RouteEditAircraftResultHandler(RouteEdit routeEdit)
    { this.routeEdit = routeEdit; }

  @Override public final void onActivityResult(Object result)
    {
    // Unpack the result
    androidx.activity.result.ActivityResult r = (androidx.activity.result.ActivityResult)result;
    Intent intent = r.getData();
    // Check the activity result
    if (r.getResultCode() == Activity.RESULT_OK && intent != null)
      // Check the result details
      if (intent.hasExtra("AircraftID"))
        {
        // Get the data returned from the activity
        RouteEdit.selectAircraftById(routeEdit, intent.getExtras().getLong("AircraftID"));
        // Returns so the default-aircraft fallback runs only when no aircraft was picked or the
        // result was cancelled.
        return;
        }

    // Fall back to the default aircraft if required
    if (RouteEdit.isUsingDefaultAircraft(routeEdit))
      routeEdit.useDefaultAircraft();

    }
  }
