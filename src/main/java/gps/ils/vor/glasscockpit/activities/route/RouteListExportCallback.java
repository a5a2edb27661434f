/*
 * Keeps the directory, file name and format of a pending route list export until the user picks an
 * aircraft and a flight log template, then starts the export with all of them.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.AircraftSelectionCallback;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

import aircraft.Aircraft;

public final class RouteListExportCallback implements AircraftSelectionCallback {

    final RouteList routeList;
    final String directory;
    final String fileName;
    final int format;

    public RouteListExportCallback(RouteList routeList, String directory, String fileName, int format) {
        this.routeList = routeList;
        this.directory = directory;
        this.fileName = fileName;
        this.format = format;
    }

    @Override
    public void onAircraftSelected(Aircraft aircraft,
                                   FlightLogTemplate flightLogTemplate) {
        // The chosen aircraft is passed to the export together with the template.
        routeList.startExport(directory, fileName, format, flightLogTemplate, aircraft);
    }
}
