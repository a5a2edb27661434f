/*
 * Maps the menu index given to onRangeChanged onto a static FlightBriefing action on the stored
 * briefing: 1 saves the flight log, 2 picks a log template, 3 exports the briefing and 4 shares a
 * PDF.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.data.DataFolders;

/**
 * Handles the option chosen in the flight briefing menu.
 */
public final class FlightBriefingOptionListener implements RangeListener {
    final FlightBriefing briefing;

    public FlightBriefingOptionListener(FlightBriefing briefing) {
        this.briefing = briefing;
    }

    @Override
    public final void onRangeChanged(int which, int oldIndex) {
        // Any index other than 1 to 4, including 0, does nothing, and oldIndex is ignored.
        if (which == 1) {
            FlightBriefing.openSaveFlightLog(briefing);
        } else if (which == 2) {
            // The temp directory, the briefing's Excel file name and the trailing true are passed
            // through unchanged to chooseFlightLogTemplate.
            FlightBriefing.chooseFlightLogTemplate(briefing, DataFolders.getTempDir(), FlightBriefing.getExcelFileName(briefing), true);
        } else if (which == 3) {
            FlightBriefing.openExportBriefing(briefing);
        } else if (which == 4) {
            FlightBriefing.sharePdf(briefing);
        }
    }
}
