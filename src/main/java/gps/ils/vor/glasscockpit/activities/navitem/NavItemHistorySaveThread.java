/*
 * Background thread that records a navigated item in the database history. An existing entry,
 * matched by name, notes and path, gets the current time and its rank passed to updateHistory. A
 * new entry is inserted, and the history is then trimmed to ItemLimits.mMaxItems rows. Nothing is
 * written if the database cannot be opened writable.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.tools.ItemLimits;

import geo.NavItem;

public final class NavItemHistorySaveThread extends Thread {
    final NavItemList navItemList;
    final NavItem navItem;

    public NavItemHistorySaveThread(NavItemList navItemList, NavItem navItem) {
        this.navItemList = navItemList;
        this.navItem = navItem;
    }

    @Override
    public void run() {
        NavDatabase database = new NavDatabase();
        if (database.openWritable(navItemList, false)) {
            new ItemLimits();
            // If already navigated to this item,
            // update the date
            int historyRank = database.findHistoryRank(
                    navItem.name, navItem.notes, navItem.path);
            long currTime = System.currentTimeMillis();
            // A negative rank means no matching history entry exists yet.
            if (historyRank < 0) {
                database.insertHistory(navItem.name, navItem.notes,
                        navItem.path, currTime);
                // If the history is too long then delete records at the end
                // Keep max ItemLimit history records and delete other ones
                Cursor c = database.queryHistoryDates("datetime");
                try {
                    if (c != null) {
                        int count = c.getCount();
                        // Trimming runs only when the row count exceeds the limit. A count equal
                        // to the limit is left alone.
                        if (count > ItemLimits.mMaxItems) {
                            int i = ItemLimits.mMaxItems;
                            // The cursor starts before the first row, so move(mMaxItems) lands on
                            // row index mMaxItems - 1. With a limit of 50 and 53 rows, it reads
                            // the 50th row's date and passes it to trimHistory.
                            c.move(i);
                            long lastDateTime = c.getLong(0);
                            // The cursor is closed before trimHistory runs, so it is not held open
                            // during the trim.
                            c.close();
                            database.trimHistory(lastDateTime);
                        } else {
                            c.close();
                        }
                    }
                } catch (SQLiteException e) {
                    // After an SQLiteException the cursor is closed and no trim happens.
                    try {
                        c.close();
                    } catch (SQLiteException ignored) { }
                }
            } else {
                database.updateHistory(navItem.name, navItem.notes,
                        navItem.path, currTime, historyRank);
            }
            database.close();
        }
    }
}
