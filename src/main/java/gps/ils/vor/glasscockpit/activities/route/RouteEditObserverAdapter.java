/*
 * Keeps the RouteEdit it was built with as a ValueCancelListener and declares no methods of its
 * own.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ValueCancelListener;

public final class RouteEditObserverAdapter implements ValueCancelListener {
    final RouteEdit edit;

    public RouteEditObserverAdapter(RouteEdit edit) {
        super();
        this.edit = edit;
    }
}
