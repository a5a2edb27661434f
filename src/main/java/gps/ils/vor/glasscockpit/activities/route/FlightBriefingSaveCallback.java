/*
 * Holds the target path, file name and send flag of a pending briefing save until an aircraft and
 * a log template are picked, then starts the export with them.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.AircraftSelectionCallback;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

import aircraft.Aircraft;

public final class FlightBriefingSaveCallback implements AircraftSelectionCallback {
    final FlightBriefing flightBriefing;
    final String filePath;
    final String fileName;
    final boolean sendFile;

    public FlightBriefingSaveCallback(FlightBriefing fb, String path, String fName, boolean send) {
        flightBriefing = fb;
        filePath = path;
        fileName = fName;
        sendFile = send;
    }

    @Override
    public void onAircraftSelected(Aircraft aircraft, FlightLogTemplate flightLogTemplate) {
        // The selected aircraft is not passed on; only the template and the stored values reach
        // the export.
        FlightBriefing.startExport(flightBriefing, filePath, fileName, flightLogTemplate, sendFile);
    }
}
