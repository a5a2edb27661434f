package gps.ils.vor.glasscockpit.activities.route;

import java.util.TimerTask;

/**
* Recalculate timer
*/
public final class RouteEditRecalcTask extends TimerTask
  {
  /** Parent form */
  final RouteEdit routeEdit;

  public RouteEditRecalcTask(RouteEdit routeEdit)
    { this.routeEdit = routeEdit; }

  /** Called when the task is executed */
  @Override
  public final void run()
    {
    // Create and start a thread
    RouteEditLoadThread ret = new RouteEditLoadThread(routeEdit);
    // Each timer tick starts a new load thread, so the recalculation never runs on the timer
    // thread.
    ret.start();
    }
  }
