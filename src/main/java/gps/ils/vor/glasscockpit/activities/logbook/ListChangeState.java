/*
 * Holds two list positions, removed and changed, for one LogbookList.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

public final class ListChangeState {
    final LogbookList logbookList;
    /**
     * Both positions start at 0 until set.
     */
    int removedPos;
    int changedPos;

    public ListChangeState(LogbookList logbookList) {
        this.logbookList = logbookList;
    }
}
