package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.activities.navitem.NavItemCommand;

/**
 * Inserts the nav item picked in the returned activity into the route.
 */
public final class RouteEditNavResultHandler implements ActivityResultCallback
  {
  final RouteEdit routeEdit;

  public RouteEditNavResultHandler(RouteEdit routeEdit)
    { this.routeEdit = routeEdit; }

  /** Called when the activity returns */
  @Override public final void onActivityResult(Object result)
    {
    // Unpack the result
    androidx.activity.result.ActivityResult r = (androidx.activity.result.ActivityResult)result;
    Intent intent = r.getData();
    // Check the activity result
    if (r.getResultCode() == Activity.RESULT_OK && intent != null)
      {
      // Get the data returned from the activity
      NavItemCommand command = NavItemCommand.fromJson(intent.getExtras().getString("NavItemList.command", ""));
      // A missing or unparsable command does nothing.
      if (command != null)
        // A command returned
        RouteEdit.startAddNavItem(routeEdit, command.itemId);
      }
    }
  }
