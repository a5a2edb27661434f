/*
 * Reaches the route editor through the load thread's routeEdit field and tells the whole adapter
 * its data set changed, so every visible row is rebound from the current items.
 */
package gps.ils.vor.glasscockpit.activities.route;

/**
* Refreshes the route adapter
*/
public final class LoadedItemsRefreshRunnable implements Runnable
  {
  final gps.ils.vor.glasscockpit.activities.route.RouteEditLoadThread loadThread;

  /**
   * Posted from the load thread so the adapter is refreshed on the UI thread.
   */
  public LoadedItemsRefreshRunnable(RouteEditLoadThread loadThread)
    { this.loadThread = loadThread; }

  /** Run on UI thread */
  @Override
  public final void run()
    { RouteEdit.getAdapter(loadThread.routeEdit).notifyDataSetChanged(); }
  }
