/*
 * Reads airspace reference rows from a NavDatabase cursor into an in-memory array with load(),
 * then writes that array into a NavDatabase with save(). The array is the only state the two calls
 * share, so load() must run first; save() on its own writes nothing.
 */
package gps.ils.vor.glasscockpit.data.airspace;

import android.database.Cursor;

import gps.ils.vor.glasscockpit.data.NavDatabase;

public class AirspaceRefList {

	private AirspaceRef[] items = null;           	// Loaded items

	// Load
	public final void load (NavDatabase ndb)  {
		Cursor c = ndb.getAirspaceRefCursor();
		if (c == null)
			return; 
		// A null or empty cursor leaves items unchanged, which on a new object means save() does
		// nothing.
		int cnt = c.getCount();
		if (cnt <= 0) { 
			c.close();
			return;
		}
		
		// Column order is fixed: 0 name, 1 code, 2 country code, 3 tag; the array holds exactly as
		// many entries as the cursor has rows.
		items = new AirspaceRef[cnt];
		c.moveToFirst();
		for (int i = 0; !c.isAfterLast(); i++) {
			items[i] = new AirspaceRef(this);
			try {
	 			items[i].name = c.getString(0);
	 			items[i].code = c.getString(1);
	 			items[i].countryCode = c.getString(2);
				items[i].tag = c.getInt(3);
			} catch (Exception e) {
				// Any column read failure drops the whole list, so save() then writes nothing
				// rather than a partial set.
				items = null;
				break;
			}
			c.moveToNext();
		} 
		c.close();
		return;
	}
	
	/**
	 * Does nothing when load() found no rows or failed; endAirspaceRefInsert() is called only
	 * after at least one array has been written.
	 */
	public final void save(NavDatabase ndb) {
		if (items == null)
			return;
		for (int i = 0; i < items.length; i++) {
			ndb.insertAirspaceRef(items[i]);
		}
		ndb.endAirspaceRefInsert();
	}
}
