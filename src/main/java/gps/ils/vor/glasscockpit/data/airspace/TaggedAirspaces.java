/*
 * Keeps a copy of the tagged airspaces from a FIF database so their tag values can be written back
 * later. readTaggedAirspaces has to run first: it fills the item array from the tagged-airspace
 * cursor. writeTaggedAirspaces then sends each item's tag back through updateAirspaceTag and
 * closes the database.
 */
package gps.ils.vor.glasscockpit.data.airspace;

import android.database.Cursor;

import gps.ils.vor.glasscockpit.data.NavDatabase;

public class TaggedAirspaces
{
    public class Item
    {
        public String name;
        public String countryCode;
        public String code;
        public int    tag;
    }

    private Item[] items = null;

    public TaggedAirspaces()
    {
    }


    // Read indicated tagged airspaces from FIF file
    // If there is no tagged airspace, return false

    public boolean readTaggedAirspaces(FIFDatabase fifDatabase)
    {
        Cursor cursor = fifDatabase.getTaggedAirspaceCursor();

        if (cursor != null)
        {
            int count = cursor.getCount();

            if (count > 0)
            {
                // One Item per cursor row, sized from the row count.
                items = new Item[count];
                cursor.moveToFirst();
                int tagged = 0;

                for ( ; !cursor.isAfterLast(); cursor.moveToNext(), tagged++)
                {
                    items[tagged] = new Item();

                    if (!fifDatabase.fillTaggedAirspaceItem(cursor, items[tagged]))
                    {
                        // A single failed row throws away every item, so a partial list is never
                        // written back.
                        items = null; // Error
                        break;
                    }

                 }
            }

            cursor.close();
        }



        // Items are not cleared when the cursor is null or empty, so an earlier successful read
        // still makes this true.
        return items != null;
    }


    /*
        Update the value of the tag in the FIF for the concerned airspaces
     */

    public boolean writeTaggedAirspaces(FIFDatabase fifDatabase)
    {
        if (items == null)
            return false;

        for (int i=0; i<items.length; i++)
            fifDatabase.updateAirspaceTag(items[i]);

        // The database is closed here, after all updates. The update results are not checked, so
        // true only means items existed.
        fifDatabase.close();
        return true;
    }


}
