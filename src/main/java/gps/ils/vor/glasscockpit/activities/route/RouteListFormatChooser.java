package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Export format chooser: format 15 opens the send dialog, any other format
 * exports the selected route to a file.
 */
public final class RouteListFormatChooser implements RangeListener {
    private final int[] formats;
    final int selected;
    private final RouteList routeList;

    public RouteListFormatChooser(RouteList routeList, int[] formats, int selected) {
        this.routeList = routeList;
        this.formats = formats;
        this.selected = selected;
    }

    @Override
    public final void onRangeChanged(int which, int from) {
        // The chosen row is mapped through formats, so which must be a valid index into that
        // array.
        int i = formats[which];
        // Format 15 is sent rather than written to a file; every other format is exported with no
        // extra arguments.
        if (i != 15) {
            RouteList.exportRouteFile(routeList, selected, i, null, null);
        } else {
            RouteList.showSendDialog(routeList, selected);
        }
    }
}
