package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

/**
* Handler for the activity result
*/
public final class RouteListResultHandler implements ActivityResultCallback
  {
  final RouteList routeList;

  public RouteListResultHandler(RouteList routeList)
    { this.routeList = routeList; }

  /**
   * Export runs only on RESULT_OK with a FileName extra; Directory and FileType are read from the
   * same extras.
   */
  @Override public final void onActivityResult(Object result)
    {
    // Unpack the result
    androidx.activity.result.ActivityResult r = (androidx.activity.result.ActivityResult)result;
    // Check the activity result
    if (r.getResultCode() == Activity.RESULT_OK)
      {
      // Check the result details
      Intent intent = r.getData();
      // The intent is not null-checked here, unlike the other result handlers.
      if (intent.hasExtra("FileName"))
        // Get the data returned from the activity
        RouteList.exportToFile(routeList, intent.getExtras().getString("Directory"), intent.getExtras().getString("FileName"), intent.getExtras().getInt("FileType"));
      }
    }
  }
