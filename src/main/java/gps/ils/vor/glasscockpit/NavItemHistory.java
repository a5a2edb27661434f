/*
 * Keeps a capped history of used navigation items in FIFDatabase. AddToHistory either refreshes
 * the timestamp of a matching row or inserts a new row and then prunes old rows. GetHistoryVIList
 * turns the stored name, notes and path rows back into NavItem objects through db.GetVI. The
 * static mMaxItems cap governs both pruning and loading.
 */
package gps.ils.vor.glasscockpit;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

public class NavItemHistory
{
    public static int mMaxItems = 40;

    /**
     * Returns false only when an SQLiteException interrupts the work; a null cursor or a count of
     * at most mMaxItems returns true without deleting.
     */
    private boolean DeleteOldHistoryItems(FIFDatabase db)
    {
        boolean Res = false;
        Cursor Cr = db.GetHistoryCursor("datetime");
        try
        {
            if (Cr != null)
            {
                if (Cr.getCount() > mMaxItems)
                {
                    // The cursor starts before the first row, so move(mMaxItems) lands on index
                    // mMaxItems - 1: with 40 that is the 40th row, whose column 0 timestamp
                    // becomes the cutoff for ClearOldItems.
                    Cr.move(mMaxItems);
                    // Get the time stamp of the next item
                    long TimeStamp = Cr.getLong(0);
                    // Close the search cursor
                    Cr.close();
                    // Delete all items older then found
                    int NumDeleted = db.ClearOldItems(TimeStamp);
                }
                else
                    Cr.close();
            }
            Res = true;
        }
        catch (SQLiteException ex)
        {
            try { Cr.close(); } catch (SQLiteException ex1) {}
        }
        return Res;
    }

    public void AddToHistory(FIFDatabase db, NavItem vi)
    {
        int id = db.GetHistoryID(vi.Name, vi.Notes, vi.Path);

        long ts = System.currentTimeMillis();

        // A negative id means no row matches all of name, notes and path; only an insert can push
        // the count past the cap, so pruning runs on this branch alone.
        if (id < 0)
        {
            db.SaveHistoryItem(vi.Name, vi.Notes, vi.Path, ts);
            DeleteOldHistoryItems(db);
        }
        else
        {
            db.UpdateHistoryItem(vi.Name, vi.Notes, vi.Path, ts, id);
        }
    }

    public NavItem[] GetHistoryVIList(FIFDatabase db)
    {
        NavItem[] Res = null;
        Cursor Cr = db.GetHistoryCursor("*");
        try
        {
            if (Cr != null)
            {
                int NumItems = Cr.getCount();
                // Example: 55 stored rows give an array of 40.
                if (NumItems > mMaxItems) NumItems = mMaxItems;
                Res = new NavItem[NumItems];
                int NumLoaded = 0;
                Cr.moveToFirst();
                while (Cr.isAfterLast() == false)
                {
                    if (NumLoaded >= NumItems) break;
                    String name = Cr.getString(1);
                    String notes = Cr.getString(2);
                    String path = Cr.getString(3);
                    NavItem vi = db.GetVI(path, name, notes);
                    // Rows GetVI cannot resolve are skipped without using a slot, so later rows
                    // fill in; if the cursor ends first, the trailing slots stay null.
                    if (vi != null)
                    {
                        Res[NumLoaded] = vi;
                        NumLoaded ++;
                    }
                    Cr.moveToNext();
                }
                Cr.close();
            }
        }
        catch (SQLiteException ex)
        {
            Res = null;
        }
        return Res;
    }
}
