/*
 * Holds one row of the logbook list: a LogbookEntry plus selection, highlight and view-type state.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;

public final class LogbookItem {
    public boolean isHighlighted;
    public boolean isSelected;
    public int itemType;
    public LogbookEntry logbook;

    public LogbookItem(LogbookEntry logbook) {
        // New items start unselected and unhighlighted, with item type 1.
        this.isSelected = false;
        this.isHighlighted = false;
        this.itemType = 1;
        this.logbook = logbook;
    }
}
