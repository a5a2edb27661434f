/*
 * Keeps a database-backed list of recently used navigation items, each identified by its name,
 * notes and path together. addToHistory either inserts a new row with the current time and then
 * prunes the table, or refreshes the time of an existing row. Both readers walk the history cursor
 * and rebuild full NavItem objects through FIFDatabase.getNavItem, dropping rows whose item is no
 * longer found.
 */
package gps.ils.vor.glasscockpit.tools;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;

import java.util.ArrayList;

public class NavItemHistory
{
	/**
	 * Static, so the limit is shared by all instances; it drives the pruning cut-off and the array
	 * reader's size.
	 */
	public static int mMaxItems = 40;
	
	
	public void addToHistory(FIFDatabase intDataBase, NavItem navItem)
	{
		// A negative id means no row matches this name, notes and path.
		int id = intDataBase.getHistoryId(navItem.name, navItem.notes, navItem.path);
		long time = System.currentTimeMillis();
		
		// not found --> add new item  to history
		if(id < 0)
		{
			intDataBase.saveHistoryItem(navItem.name, navItem.notes, navItem.path, time);
			deleteOldHistoryItems(intDataBase);
			return;
		}
		
		// item found
		// update it with new time
		intDataBase.updateHistoryItem(navItem.name, navItem.notes, navItem.path,  time, id);
	}
	
	
	private boolean deleteOldHistoryItems(FIFDatabase iDataBase)
	{
		Cursor c = iDataBase.getHistoryCursor("datetime");
		if(c == null)
			return true;
		
		try
		{
			int count = c.getCount();
			if(count > mMaxItems)
			{
				// The cursor starts before the first row, so move(40) lands on the 40th row; the
				// time in its column 0 is the cut-off given to clearOldItems.
				c.move(mMaxItems);
				long maxTime = c.getLong(0);
				c.close();
				iDataBase.clearOldItems(maxTime);
			}
			else 
				c.close();
		} 
		catch(SQLiteException e)
		{
			try
			{
	  	    	c.close();
			}
			catch(SQLiteException e2){} 
			return false;
		
		}
		return true;
		
	}
	

	public NavItem[] getHistoryNavItemList(FIFDatabase intDataBase)
	{
		Cursor c = intDataBase.getHistoryCursor("*");
		if(c == null)
			return null;
		
		try
		{
			int size = c.getCount();
			
			if(size > mMaxItems)
				size = mMaxItems;
			
			// Sized to the smaller of the row count and mMaxItems, e.g. 55 rows give 40 slots.
			NavItem[] navItemArray = new NavItem[size];
			int index = 0;
	
			c.moveToFirst();
			while(!c.isAfterLast() && index < size)
			{
				String itemName = c.getString(1);
				String itemNotes = c.getString(2);
				String itemPath = c.getString(3);
				
				navItemArray[index] = intDataBase.getNavItem(itemPath, itemName, itemNotes);
				// A missing item leaves index unchanged, so the next row overwrites that slot;
				// trailing slots stay null when any lookup fails.
				if(navItemArray[index] != null)
					index++;
				c.moveToNext();
			}
	
			
			c.close();
			return navItemArray;
			
		} 
		catch(SQLiteException e)
		{
			// A database error yields null, the same as a missing cursor.
			return null;
		}
	}
	
	
	public ArrayList<NavItem> getHistoryNavItemArray(FIFDatabase intDataBase)
	{
		ArrayList<NavItem> navItemArray = new ArrayList<NavItem>(50);

		Cursor c = intDataBase.getHistoryCursor("*");
		// A missing cursor gives an empty list, but an SQLite error below gives null.
		if(c == null)
			return navItemArray ;
		
		try
		{
			int size = c.getCount();
			if(size > mMaxItems)
				size = mMaxItems;
				
			c.moveToFirst();
			while(!c.isAfterLast() && size > 0)
			{
				String itemName = c.getString(1);
				String itemNotes = c.getString(2);
				String itemPath = c.getString(3);
				
				NavItem navItem = intDataBase.getNavItem(itemPath, itemName, itemNotes);
				if(navItem != null)
				{
					// The path is reset from the history row on every item that was found.
					navItem.path = itemPath;
					// Type 6 items with detail 1 get their VHF list. Type 8 items always get VHFs,
					// plus a surface icon when hasAptIconType allows it.
					if(navItem.itemType == 6)
					{
						if(navItem.detail == 1)
						{
							// Get VHFs for spinner
							navItem.vhf = intDataBase.getVhfsToListBox(navItem.country, navItem.icao, false);
						}
					}
					else if(navItem.itemType == 8)
					{
						if(NavItem.hasAptIconType(navItem.itemType, navItem.detail))
							navItem.iconType = intDataBase.getAptSurface(navItem.icao, navItem.pathId);

						// Get VHFs for spinner
						navItem.vhf = intDataBase.getVhfsToListBox(navItem.country, navItem.icao, false);
					}

					navItemArray.add(navItem);
				}
				c.moveToNext();
			}
	
			
			c.close();
			return navItemArray;
			
		} 
		catch(SQLiteException e)
		{
			return null;
		}
	}

}
