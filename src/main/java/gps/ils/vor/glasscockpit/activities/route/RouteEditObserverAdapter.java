package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.DialogCallback4;

/**
 * Holds the editor but adds no callback behaviour of its own.
 */
public final class RouteEditObserverAdapter implements DialogCallback4 {
    final RouteEdit edit;

    public RouteEditObserverAdapter(RouteEdit edit) {
        super();
        this.edit = edit;
    }
}
