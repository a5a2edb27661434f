/*
 * Background worker that reverses the route items in place and checks each inner waypoint's FIR
 * against its neighbours. It then builds alternate entries when the database opens, recalculates
 * the route, and posts a RouteEditLoadDone with the FIR result to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.route;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
* Reorder thread
*/
public final class RouteEditReorderThread extends Thread
  {
  final RouteEdit routeEdit;
  final int size;
  final ArrayList items;
  final ProgressDlg progressDlg;

  /** Creator */
  public RouteEditReorderThread(RouteEdit routeEdit, int size, ArrayList items, ProgressDlg progressDlg)
    {
    super();
    this.routeEdit = routeEdit;
    this.size = size;
    this.items = items;
    this.progressDlg = progressDlg;
    }

  /** Called from start() of the thread */
  @Override
  public final void run()
    {
    // Reverse
    for (int i = 0; i < size - 1; i++)
      {
      // Moves the last of the first size items to position i. With [A,B,C] and size 3 this gives
      // [C,A,B] and then [C,B,A], so only the first size items are reversed.
      RouteEditItem item = (RouteEditItem)items.get(size - 1);
      items.remove(size - 1);
      items.add(i, item);
      }

    // Check the FIR of each inner waypoint against its neighbours
    OperationResult result = new OperationResult("", OperationResult.OK);
    // Routes with fewer than three items skip the check. If several checks fail, only the last
    // failure is kept in the result.
    int count = items.size();
    for (int i = 1; i < count - 1; i++)
      {
      Waypoint prev = ((RouteEditItem)items.get(i - 1)).routeWpt;
      Waypoint wpt = ((RouteEditItem)items.get(i)).routeWpt;
      OperationResult firResult = Waypoint.checkFirChange(routeEdit, prev, wpt, ((RouteEditItem)items.get(i + 1)).routeWpt);
      if (!firResult.isSuccess())
        {
        ((RouteEditItem)items.get(i)).routeWpt.fir = "ZZZZ";
        result = firResult;
        }
      }

    // Create and open the NavDatabase
    NavDatabase navDatabase = new NavDatabase();
    // If the database fails to open, no alternates are built, but the route is still recalculated.
    if (navDatabase.openDatabase())
      {
      // Build alternates entries
      routeEdit.buildAltnEntries(navDatabase, items);
      // Close the database
      navDatabase.closeDatabase();
      }

    // Recalculate
    routeEdit.recalcAll(items);

    routeEdit.runOnUiThread(new RouteEditLoadDone(this, result));
    }
  }
