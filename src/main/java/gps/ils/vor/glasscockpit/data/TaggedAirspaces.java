/*
 * Loads airspace tag records from the database into an array and later writes each one back. The
 * write call returns false until a read has filled the array without error.
 */
package gps.ils.vor.glasscockpit.data;

import android.database.Cursor;

public class TaggedAirspaces
{
    private Item[] items = null;

    public TaggedAirspaces()
    {
    }

    public boolean readTaggedAirspaces(FIFDatabase db)
    {
        Cursor taggedAirspaceCursor = db.getTaggedAirspacetCursor();
        if(taggedAirspaceCursor != null)
        { int count = taggedAirspaceCursor.getCount();
          if(count > 0)
          { items = new Item[count];
            int I = 0;
            for (taggedAirspaceCursor.moveToFirst();
                 !taggedAirspaceCursor.isAfterLast();
                 taggedAirspaceCursor.moveToNext())
            {
                items[I] = new Item();
                // Any row that fails to fill drops the whole array, so a read keeps all rows or
                // none.
                if(db.fillTaggedAirspaceItem(taggedAirspaceCursor, items[I]))
                    I ++;
                else
                { items = null; break; }
            }
          }
          taggedAirspaceCursor.close();
        }

        // A null or empty cursor leaves items as it was, so a fresh object returns false.
        return  items != null;
    }

    public boolean writeTaggedAirspaces(FIFDatabase db)
    {
        if(items == null)
            return false;

        for(int I = 0; I < items.length; I ++)
            db.updateAirspaceTag(items[I]);
        db.Close();

        return true;
    }

    public class Item
    {
        String name;
        String code;
        String countryCode;
        int tag;
    }
}
