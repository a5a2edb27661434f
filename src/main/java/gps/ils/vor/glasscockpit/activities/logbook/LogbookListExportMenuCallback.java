package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Maps the chosen export menu row to a type code for the export picker.
 */
public final class LogbookListExportMenuCallback implements RangeListener {
    final LogbookList logbookList;
    final int selected;

    public LogbookListExportMenuCallback(LogbookList logbookList, int selected) {
        this.logbookList = logbookList;
        this.selected = selected;
    }

    @Override
    public final void onRangeChanged(int sel, int userValue) {
        // Menu position to export type code
        switch (sel) {
            case 0:
                LogbookList.launchExportPicker(logbookList, selected, 11);
                break;
            case 1:
                LogbookList.launchExportPicker(logbookList, selected, 8);
                break;
            case 2:
                LogbookList.launchExportPicker(logbookList, selected, 9);
                break;
            case 3:
                LogbookList.launchExportPicker(logbookList, selected, 10);
                // Positions outside 0 to 3 do nothing.
                break;
        }
    }
}
