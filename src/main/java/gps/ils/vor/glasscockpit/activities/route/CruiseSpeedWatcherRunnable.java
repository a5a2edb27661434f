/*
 * Attaches a RouteEditTextWatcher, built around this runnable, to the cruise-speed field. Each run
 * adds one more watcher.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.EditText;

public final class CruiseSpeedWatcherRunnable implements Runnable
{
    final EditText cruiseSpeed;
    final RouteEdit routeEdit;

    public CruiseSpeedWatcherRunnable(RouteEdit routeEdit, EditText cruiseSpeed)
    {
        this.routeEdit = routeEdit;
        this.cruiseSpeed = cruiseSpeed;
    }
    @Override
    public void run()
    {
        cruiseSpeed.addTextChangedListener(new RouteEditTextWatcher(this));
    }
}
