/*
 * An in-memory menu model filled from an Android XML menu resource or from arrays. Items sit in
 * one flat list and form a tree through mParentID, where -1 (ROOT_ID) marks top-level items.
 * Callers ask for a parent's children as a 1-D array or a row-major grid sized by the column
 * getters, which cap the counts per layout type. Most accessors synchronize on mItems. Selection
 * flags set on items are collected by getSelectedItemsID.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomMenu 
{
	/**
	 * Layout types; only ICON_TOP allows more than one portrait column.
	 */
	public static final int ICON_TOP = 1;
	public static final int WIDE_ICON_LEFT = 2;
	public static final int WIDE_TEXT_ONLY = 3;
	
	

	private static final int MAX_PORT_COLUMNS_ICON_TOP = 2;
	private static final int MAX_LAND_COLUMNS_ICON_TOP = 4;
	
	private int mType = ICON_TOP;
	private int mPortraitColumns = 2;
	private int mLandscapeColumns = 3;
	private boolean mInteligentLandscape = false;
	private String mRootTitle = "";
	private int mItemsGravity = -1;
	private boolean mMultiSelect = false;
	private Context mMainContext = null;
	/**
	 * Doubles as the lock object for the synchronized blocks.
	 */
	private ArrayList<Item> mItems = new ArrayList<Item>(); 
	
	public class Item
	{
		public static final int ROOT_ID = -1;
		public int mID = ROOT_ID;
		public int mParentID = ROOT_ID;
		public boolean mEnabled = true;
		public boolean mSelected = false;
		public boolean mIsChecked = false;
		public boolean mHasCheckBox = false;
		/**
		 * Filled in only when getItemArray builds an array containing this item.
		 */
		public boolean mHasSubmenu = false;
		public String mTitle = "";
		public String mTitleCond = "";
		public int mIconResID = -1;
		
		public void setEnabled(boolean enabled)
		{
			mEnabled = enabled;
		}
		
		public void setTitle(String title)
		{
			mTitle = title;
		}
		
		public void setTitleCondensed(String titleCond)
		{
			mTitleCond = titleCond;
		}
		
		public void setIcon(int iconResID)
		{
			mIconResID = iconResID;
		}
		
		public void setSelected(boolean selected)
		{
			mSelected = selected;
		}
	}
	
	public CustomMenu(Context c)
	{
		mMainContext = c;
		mRootTitle = mMainContext.getString(R.string.ContextMenu_Header);
	}
	
	public void clear()
	{
		synchronized(mItems)
		{
			mItems.clear();
		}
	}
	
	public void setRootTitle(int rootTitleID)
	{
		mRootTitle = mMainContext.getString(rootTitleID);
	}
	
	public void setRootTitle(String rootTitle)
	{
		mRootTitle = rootTitle;
	}
	
	public String getRootTitle()
	{
		return mRootTitle;
	}
	
	public void setType(int type)
	{
		mType = type;
	}
	
	public int getType()
	{
		return mType;
	}
	
	public void setMultiSelect(boolean multiSelect)
	{
		mMultiSelect = multiSelect;
	}
	
	public boolean getMultiSelect()
	{
		return mMultiSelect;
	}
	
	public void setColumnNum(int portraitNum,int landscapeNum)
	{
		mPortraitColumns = portraitNum;
		mLandscapeColumns = landscapeNum;
	}
	
	/**
	 * Enabling this forces two columns in both orientations; disabling it leaves the counts as
	 * they are.
	 */
	public void setInteligentLandscape(boolean isInteligent)
	{
		mInteligentLandscape = isInteligent;
		if ( mInteligentLandscape )
		{
			mPortraitColumns = 2;
			mLandscapeColumns = 2;
		}
	}

	public boolean getInteligentLandscapeNum()
	{
		return mInteligentLandscape;
	}
	
	/**
	 * Example: after setColumnNum(3,5) with ICON_TOP, portrait gives 2 and landscape gives 4.
	 * Every other type gives one portrait column.
	 */
	public int getPortraitColumns()
	{
		switch(mType)
		{
		case ICON_TOP:
			return (mPortraitColumns <= MAX_PORT_COLUMNS_ICON_TOP ? mPortraitColumns : MAX_PORT_COLUMNS_ICON_TOP);
		default:
			return 1;
		}
	}
	
	public int getLandscapeColumns()
	{
		switch(mType)
		{
		case ICON_TOP:
			return (mLandscapeColumns <= MAX_LAND_COLUMNS_ICON_TOP ? mLandscapeColumns : MAX_LAND_COLUMNS_ICON_TOP);
		default:
			// Non-ICON_TOP landscape is capped at 2, the portrait ICON_TOP limit, so 3 becomes 2.
			return (mLandscapeColumns > MAX_PORT_COLUMNS_ICON_TOP ? MAX_PORT_COLUMNS_ICON_TOP : mLandscapeColumns);
		}
	}
	
	/**
	 * IDs are not checked for duplicates; findItem(int) returns the first match.
	 */
	public Item addMenuItem(int id,int parentID,String title,String titleCond,int iconResID)
	{
		Item item = new Item();
		item.mID = id;
		item.mParentID = parentID;
		item.mEnabled = true;
		item.mIsChecked = false;
		item.mHasCheckBox = false;
		item.mTitle = title;
		item.mTitleCond = titleCond;
		item.mIconResID = iconResID;
		synchronized(mItems)
		{
			mItems.add(item);
		}
		return item;
	}
	
	public Item findItem(int id)
	{
		synchronized(mItems)
		{
			for ( Item i : mItems ) 
			{
				if ( i.mID == id ) 
					return i;
			}
		}
		
		return null;
	}
	
	public Item findItemByTitle(String title)
	{
		synchronized(mItems)
		{
			for ( Item i : mItems ) 
			{
				if ( i.mTitle.equals(title) ) 
					return i;
			}
		}
		
		return null;
	}
	
	/**
	 * Same search as findItemByTitle: the first item whose title equals the argument.
	 */
	public Item findItem(String title)
	{
		synchronized(mItems)
		{
			for ( Item i : mItems ) 
			{
				if ( i.mTitle.equals(title) ) 
					return i;
			}
		}
		
		return null;
	}
	
	/**
	 * An out-of-range index throws inside the try and yields null.
	 */
	public Item getItem(int index)
	{
		Item item = null;
		try
		{
			item = mItems.get(index);
		}
		catch(Exception e)
		{
			
		}
		return item;
	}
	
	public int getItemNum()
	{
		int result = 0;
		synchronized(mItems)
		{
			result = mItems.size();
		}
		return result;
	}
	
	/**
	 * Counts only the direct children of parentID.
	 */
	public int getItemNum(int parentID)
	{
		int result = 0;
		for ( Item i : mItems ) 
		{
			if ( i.mParentID == parentID ) 
				result++;
		}
		 
		return result;
	}
	
	private boolean hasSubmenu(int id)
	{
		for ( Item i : mItems )
			if ( i.mParentID == id )
				return true;
		return false;
	}
	
	/**
	 * Returns null rather than an empty array when the parent has no children. As a side effect it
	 * sets mHasSubmenu on each child returned.
	 */
	public Item[] getItemArray(int parentID)
	{
		synchronized(mItems)
		{
			int itemNum = getItemNum(parentID);
			if ( itemNum != 0 )
			{		
				Item[] result = new Item[itemNum];
				int index = 0;
				for ( Item i : mItems )
				{
					if ( i.mParentID == parentID )
					{
						result[index] = i;
						result[index].mHasSubmenu = hasSubmenu(i.mID);
						index++;
					}
				}
				return result;
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * Rows are rounded up and filled row by row. For example, 5 children in 2 columns gives 5/2 =
	 * 2 rows, and 2*2 < 5 raises that to 3, leaving the last row as [item, null]. cols must be
	 * nonzero.
	 */
	public Item[][] getItemArray(int parentID,int cols)
	{
		synchronized(mItems)
		{
			int itemNum = getItemNum(parentID);
			if ( itemNum != 0 )
			{
				int rows = itemNum / cols;
				if ( rows * cols < itemNum )
					rows++;
				Item[][] result = new Item[rows][cols];
				int index1 = 0;
				int index2 = 0;
				for ( Item i : mItems )
				{
					if ( i.mParentID == parentID )
					{
						result[index1][index2] = i;
						result[index1][index2].mHasSubmenu = hasSubmenu(i.mID);
						index2++;
						if ( index2 >= cols )
						{
							index2 = 0;
							index1++;
						}
					}
				}
				return result;
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * Empties the list so a failed parse leaves no partial menu.
	 */
	private void parserErrorEnd(XmlResourceParser parser)
	{
		try
		{
			mItems.clear();
			parser.close();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Returns false if the resource is missing. Otherwise it clears the items and hands each
	 * <menu> start tag (matched by substring) to parseMenu as a top-level menu. The return value
	 * reports whether every nested parse succeeded.
	 */
	public boolean createMenu(int menuResID)
	{
		XmlResourceParser parser = null;
		try
		{
			parser = mMainContext.getResources().getXml(menuResID);
		}
		catch(Resources.NotFoundException e)
		{
			return false;
		}

		try
		{
			synchronized(mItems)
			{
				mItems.clear();
				int eventType = parser.getEventType();

				while (eventType != XmlResourceParser.END_DOCUMENT)
				{
					switch (eventType)
					{
						case XmlResourceParser.START_TAG:
							if ( parser.getName().contains("menu") )
								if ( parseMenu(parser,-1) == false )
								{
									parserErrorEnd(parser);
									return false;
								}
							break;
						case XmlResourceParser.END_TAG:
							if ( parser.getName().contains("item") )
								;
							break;
					}
					eventType = parser.next();
				}
			}
			parser.close();
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			parserErrorEnd(parser);
			return false;
		}
	}

	/**
	 * Entered on an <item> start tag; fewer than two attributes fails. Values must be '@' followed
	 * by a decimal number. A missing id or icon defaults to "@-1", which is -1, and a missing
	 * title becomes "". After adding the item, it reads on to the matching </item>, parsing nested
	 * <menu> blocks with this item's id as their parent.
	 */
	private boolean parseItem(XmlResourceParser parser,int parentID)
	{
		int n = parser.getAttributeCount();
		if ( n < 2 ) return false;
		String id = "@" + String.valueOf(Item.ROOT_ID);
		String icon = id;
		String title = "@";
		String titleCond = "@";
		try
		{
			for ( int i=0;i<n;i++ )
			{
				if ( parser.getAttributeName(i).equals("id") )
					id = parser.getAttributeValue(i);
				if ( parser.getAttributeName(i).equals("icon") )
					icon = parser.getAttributeValue(i);
				if ( parser.getAttributeName(i).equals("title") )
					title = parser.getAttributeValue(i);
				if ( parser.getAttributeName(i).equals("titleCondensed") )
					titleCond = parser.getAttributeValue(i);
			}
			
			int _id = getIDFromAttributeValue(id);
			String _title = getStringFromAttributeValue(title);
			String _titleCond = getStringFromAttributeValue(titleCond);
			addMenuItem(_id,parentID,_title,_titleCond,getIDFromAttributeValue(icon));
			
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT)
			{
				if (eventType == XmlResourceParser.END_TAG)
				{
					if ( parser.getName().contains("item") )
						return true;
				}
				else if (eventType == XmlResourceParser.START_TAG)
				{
					if ( parser.getName().contains("menu") )
						if ( parseMenu(parser,_id) == false )
							return false;
				}
				
				eventType = parser.next();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Starts at the current <menu> start tag and parses each <item>. Nested menus are consumed
	 * inside parseItem, so the first </menu> seen here closes this menu.
	 */
	private boolean parseMenu(XmlResourceParser parser,int parentID)
	{
		int eventType;
		try
		{
			eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT)
			{
				if (eventType == XmlResourceParser.END_TAG)
				{
					if ( parser.getName().contains("menu") )
						return true;
				}
				else if (eventType == XmlResourceParser.START_TAG)
				{
					if ( parser.getName().contains("item") )
						if ( parseItem(parser,parentID) == false )
							return false;
				}
				
				eventType = parser.next();
			}
			
			return true;
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	
	private int getIDFromAttributeValue(String attr) throws Exception
	{
		if ( attr.charAt(0) != '@' ) throw new Exception();
		return Integer.valueOf(attr.substring(1));
	}
	
	/**
	 * "" and "@" both give ""; anything else is looked up as a string resource ID.
	 */
	private String getStringFromAttributeValue(String attr) throws Exception
	{
		if ( attr.length() <= 1 )
			return "";
		else
		{
			if ( attr.charAt(0) != '@' ) throw new Exception();
			return mMainContext.getString(Integer.valueOf(attr.substring(1)));
		}	
	}
	
	/**
	 * Transposes the grid when destCols differs from src's column count: a 3x2 grid with destCols
	 * 3 becomes 2x3, where dest[j][i] = src[i][j]. src must have at least one row.
	 */
	public Item[][] turnArray90(Item[][] src,int destCols)
	{
		int srcRows = src.length;
		int srcCols = src[0].length;
		
		if ( srcCols == destCols ) return src;
		
		Item[][] dest = new Item[srcCols][srcRows];
		for ( int i=0;i<srcRows;i++ )
			for ( int j=0;j<srcCols;j++ )
				dest[j][i] = src[i][j];
		
		return dest;
	}

	/**
	 * Each array index becomes the item ID under the root. Items are appended, not replacing
	 * existing ones.
	 */
	public void setItems(CustomMenuSourceItem[] items)
	{
		for ( int i=0;i<items.length;i++ )
			addMenuItem(i,-1,items[i].mName,"",items[i].mIconID);
	}
	
	public void setItems(String[] items)
	{
		for ( int i=0;i<items.length;i++ )
			addMenuItem(i,-1,items[i],"",-1);
	}
	
	public int getItemsGravity()
	{
		return mItemsGravity;
	}
	
	public void setItemsGravity(int itemsGravity)
	{
		mItemsGravity = itemsGravity;
	}
	
	/**
	 * Takes two passes, counting the selected items and then filling the array. Returns null when
	 * nothing is selected.
	 */
	public int[] getSelectedItemsID()
	{
		synchronized(mItems)
		{
			int n = 0;
			int size = mItems.size();
			for ( int i=0;i<size;i++ )
				if ( mItems.get(i).mSelected )
					n++;
			if ( n != 0 )
			{
				int[] result = new int[n];
				n = 0;
				for ( int i=0;i<size;i++ )
				{
					Item item = mItems.get(i);
					if ( item.mSelected )
						result[n++] = item.mID;
				}
				return result;
			}
			else
			{
				return null;
			}
		}
	}
}
