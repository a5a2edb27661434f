package gps.ils.vor.glasscockpit.activities.route;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
* Deleting thread
*/
public final class RouteListDeleteThread extends Thread
  {
  final RouteList routeList;
  /**
   * Both a work list and the result: deleted routes are removed from it in place, and it is handed
   * back as the new list.
   */
  final ArrayList snapshot;
  final ProgressDlg progressDlg;

  /** Creator */
  public RouteListDeleteThread(RouteList routeList, ArrayList snapshot, ProgressDlg progressDlg)
    {
    super();
    this.routeList = routeList;
    this.snapshot = snapshot;
    this.progressDlg = progressDlg;
    }

  /** Called from start() of the thread */
  @Override
  public final void run()
    {
    OperationResult result;

    // Create and open the NavDatabase
    NavDatabase navDatabase = new NavDatabase();
    // Return right away
    if (!navDatabase.openDatabaseWritable(null, true))
      {
      // Code 2 with the untouched snapshot, so the list stays as it was.
      result = new
        OperationResult
          (
          OperationResult.ERROR,
          routeList.getString(R.string.dialogs_DatabaseOpeningError),
          snapshot
          );
      // Return in the main thread
      routeList.runOnUiThread(new RouteListLoadDone(this, result));
      return;
      }

    // Remove items from the database, from the newest
    for (int i = snapshot.size() - 1; i >= 0; i--)
      {
      RouteListItem item = (RouteListItem)snapshot.get(i);

      // Don't process if not selected
      if (!item.isSelected)
        continue;
      if (item.data == null)
        continue;

      // Check the item type
      switch (item.itemType)
        {
        // Only item types 3 and 4 holding a SavedRoute are deleted; any other selected item is
        // kept.
        case RouteListAdapter.FOLDER:
        case RouteListAdapter.ROUTE:
          // Check the object type
          if (item.data instanceof SavedRoute)
            {
            // Delete from the database
            SavedRoute savedRoute = (SavedRoute)item.data;
            // A negative return stops the loop; routes already deleted stay removed from the
            // snapshot that is returned.
            if (routeList.deleteRouteOrFolder(navDatabase, savedRoute) < 0)
              {
              // Close the database
              navDatabase.closeDatabase();
              result = new
                OperationResult
                  (
                  OperationResult.ERROR,
                  routeList.getString(R.string.error_DeletingError),
                  snapshot
                  );
              // Return in the main thread
              routeList.runOnUiThread(new RouteListLoadDone(this, result));
              return;
              }
            // Removed only after the database delete succeeded.
            snapshot.remove(i);
            }
          break;
        }
      }
    // Close the database
    navDatabase.closeDatabase();
    // Prepare result as success
    result = new
      OperationResult
        (
        OperationResult.OK,
        "",      // No message
        snapshot
        );
    // Return in the main thread
    routeList.runOnUiThread(new RouteListLoadDone(this, result));
    }
  }
