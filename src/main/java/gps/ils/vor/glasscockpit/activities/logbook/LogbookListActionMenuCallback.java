/*
 * Maps the chosen action-menu position to an export. Position 0 exports all entries, while 1 and 2
 * call startExportWithType with type 0 and type 2. The selected value is passed on unchanged.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class LogbookListActionMenuCallback implements RangeListener {
    final LogbookList logbookList;
    final int selected;

    public LogbookListActionMenuCallback(LogbookList logbookList, int selected) {
        this.logbookList = logbookList;
        this.selected = selected;
    }

    @Override
    public final void onRangeChanged(int sel, int userValue) {
        // Any position other than 0, 1 or 2 does nothing.
        switch (sel) {
            case 0:
                LogbookList.startExportAll(logbookList, selected);
                break;
            case 1:
                LogbookList.startExportWithType(logbookList, selected, 0);
                break;
            case 2:
                LogbookList.startExportWithType(logbookList, selected, 2);
                break;
        }
    }
}
