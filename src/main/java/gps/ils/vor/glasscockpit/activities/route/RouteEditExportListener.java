/*
 * Once the user picks an aircraft and a flight log template, logs the export target and starts
 * exporting the current route to the given file, optionally sending it.
 */
package gps.ils.vor.glasscockpit.activities.route;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.dialogs.AircraftSelectionCallback;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.StringUtils;

public final class RouteEditExportListener implements AircraftSelectionCallback
{
	final RouteEdit routeEdit;
	final String filePath;
	final String fileName;
	final boolean sendFile;

	public RouteEditExportListener(RouteEdit routeEdit, String filePath, String fileName, boolean sendFile)
	{
		this.routeEdit = routeEdit;
		this.filePath = filePath;
		this.fileName = fileName;
		this.sendFile = sendFile;
	}

	@Override
	public final void onAircraftSelected(Aircraft aircraft, FlightLogTemplate template)
	{
		// The log shows path/name, the send flag and the call sign, or an empty string when no
		// aircraft was chosen; a null aircraft is still passed on to the export.
		StringUtils.appendAndLog(new StringBuilder().append(filePath).append("/").append(fileName).append(", ").append(sendFile)
			.append(", AFCT = "), aircraft == null ? "" : aircraft.callSign, "AAA");
		RouteEdit.startExport(routeEdit, filePath, fileName, RouteEdit.getCurrentPath(routeEdit), routeEdit.getRouteNameOrDefault(),
			aircraft, template, sendFile);
	}
}
