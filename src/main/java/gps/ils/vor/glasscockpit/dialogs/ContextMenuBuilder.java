/*
 * Collects menu items in a flat list where each item points to its parent by id. Items come either
 * from code (addItem, addItems, addItemsFromDefs) or from an XML menu resource via loadMenu, which
 * recurses between parseMenu and parseItem so a nested menu tag becomes the children of the item
 * that encloses it. Layout settings (type, column counts, gravity, title, multi-select, delete
 * icon) are only stored here for the caller to read, and buildSubmenuGrid lays out the children of
 * one parent in rows. Most list access synchronizes on mItems. saveLastChoice writes nothing until
 * restoreLastChoice has set the preference tag.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.Gravity;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.IconEntry;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public final class ContextMenuBuilder {
	
	/**
	 * Layout types for setType; any type other than ICON_TOP limits portrait to one column and
	 * landscape to at most two.
	 */
	public static final int ICON_TOP = 1; 
	public static final int WIDE_ICON_LEFT = 2; 
	public static final int WIDE_TEXT_ONLY = 3; 

	/**
	 * Upper bounds applied to the configured counts only when the type is ICON_TOP.
	 */
	private static final int MAX_PORT_COLUMNS_ICON_TOP = 2; 
	private static final int MAX_LAND_COLUMNS_ICON_TOP = 4; 

	private int mPortraitColumns = 2;
	private int mLandscapeColumns = 3;

	private String mRootTitle = "";
	private int mType = ICON_TOP;
	/**
	 * -1 means no gravity was chosen; setCenteredGravity is the only way to change it.
	 */
	private int mItemsGravity = -1;
	/**
	 * While empty, saveLastChoice returns without writing; restoreLastChoice sets it.
	 */
	private String mLastChoiceTag = "";
	private ArrayList <MenuItem> mItems = new ArrayList<MenuItem>();
    private Context mAppContext;
	private boolean mMultiSelect = false;
	private boolean mShowDeleteIcon = false;
	private boolean mHasHtmlTags = false;
	private boolean mIntelligentLandscape = false;

	public ContextMenuBuilder(Context appContext) {
		mAppContext = appContext;
		mRootTitle = appContext.getString(R.string.ContextMenu_Header);
	}

	/**
	 * Forces two columns in both orientations; a later setColumns call still overrides this.
	 */
	public void enableIntelligentLandscape() {
		mIntelligentLandscape = true;
		mPortraitColumns = 2;
		mLandscapeColumns = 2;
	}

	/**
	 * Each item's id is its array index and its parent is -1, so all of them land on the top level
	 * with no condensed title.
	 */
	public void addItemsFromDefs(IconEntry[] list) {
		for (int i = 0; i < list.length; i++) {
			IconEntry ie = list[i];
			addItem(ie.mName, i, -1, ie.mIconID, "");
	    }
	}

	/**
	 * Same as addItemsFromDefs but with icon -1; ids again start at 0, so mixing both calls yields
	 * duplicate ids.
	 */
	public void addItems(String[] list) {
		for (int i = 0; i < list.length; i++) {
			String ie = list[i];
			addItem(ie, i, -1, -1, "");
	    }
	}

	public void setCenteredGravity() {
		mItemsGravity = Gravity.CENTER; 
	}

	public void saveLastChoice(int id) {
		if (mLastChoiceTag.isEmpty())
			return;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                mAppContext).edit();
       	// commit writes synchronously, so the value is stored before this method returns.
       	editor.putInt("CustomMenu." + mLastChoiceTag, id);
       	editor.commit();
	}
	
	public boolean isMultiSelect() {
		return mMultiSelect;
	}

	public boolean isShowDeleteIcon() {
		return mShowDeleteIcon;
	}

	public void enableMultiSelect() {
		mMultiSelect = true;
	}
	
	public void setRootTitleRes(int resID) {
		mRootTitle = mAppContext.getString(resID);
    }


	public void setRootTitle(String title) {
		mRootTitle = title;
    }

	public String getRootTitle() {
		return mRootTitle; 
    }


	public void enableDeleteIcon() {
		mShowDeleteIcon = true;
    }
	
	public void setColumns(int port, int land) {
		mPortraitColumns = port; 
		mLandscapeColumns = land; 
	}

	public void setType(int type) {
		mType = type;
    }

	/**
	 * Items start enabled, unchecked and without a checkbox; the item is returned so the caller
	 * can change these flags afterwards.
	 */
	public MenuItem addItem(String title, int id, int parentID, int icon, String titleCondensed) {
		MenuItem item = new MenuItem(this);
		item.id = id;
		item.parentId = parentID;
		item.title = title; 
		item.enabled = true; 
		item.iconResId = icon;
		item.isChecked = false;
		item.hasCheckBox = false;
		item.titleCond = titleCondensed;
		
		item.iconTintColor = 0;
		// Only these two icons get a tint; every other icon keeps tint 0.
		if (icon == R.drawable.icon_airspace)
			item.iconTintColor = mAppContext.getColor(R.color.airspace_icon_tint);
		if (icon == R.drawable.icon_airspace_info)
			item.iconTintColor = mAppContext.getColor(R.color.airspace_icon_tint);
		
		synchronized (mItems) {
			mItems.add(item);
		}
		return item;
	}
	

    public void clearItems() {
        synchronized (mItems) {
            mItems.clear();
        }
    }

	/**
	 * Clears any existing items first; on a missing resource or any parse failure it returns false
	 * with the list emptied, so no partial menu survives. Top-level items get parent id -1.
	 */
	public boolean loadMenu(int id) {
		XmlResourceParser parser;
		int eventType;
		try {
			parser = mAppContext.getResources().getXml(id);
		} catch (Resources.NotFoundException e) {
			return false;
		}

		try	{
			synchronized (mItems) {
				mItems.clear();
				eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
		            		// A match is by substring, so any tag whose name contains "menu"
		            		// starts a menu parse.
		            		if (parser.getName().contains("menu"))
		            		{
		            			if (!parseMenu(parser, -1))
	            				{
	            					try {
	            						mItems.clear();
	            						parser.close();
	            					} catch (Exception e1) {
	            					}
	            					return false;
	            				}
		            		}
		            		break;
		              case XmlPullParser.END_TAG:
		            		if (parser.getName().contains("item"))
		            		{
		            		}
		                    break;
					}
					eventType = parser.next();
				}
			}
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
			try	{
				mItems.clear();
				parser.close();
			}
			catch(Exception e2) {
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the first item in insertion order whose id matches, or null.
	 */
	public MenuItem findItemById(int id) {
		synchronized (mItems) {
			for (MenuItem item: mItems) {
				if (item.id == id)
					return item;
            }
		}
		return null;
    }

	public MenuItem findItemByTitle(String title) {
		synchronized (mItems) {
			for (MenuItem item: mItems) {
				if (item.title.equals(title))
					return item;
            }
		}
		return null;
    }

	public MenuItem findFirstItemWithTitle(String title) {
		synchronized (mItems) {
			for (MenuItem item: mItems) {
				if (item.title.equals(title))
					return item;
            }
		}
		return null;
	}

	public boolean isIntelligentLandscape() {
		return mIntelligentLandscape;
	}

	/**
	 * Unlike the other lookups this is not synchronized, and an out-of-range index yields null
	 * instead of an exception.
	 */
	public MenuItem getItemAt(int index) {
		try {
			return mItems.get(index);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Rows are the ceiling of count / colCount: 5 children in 2 columns gives 5/2 = 2, and 2*2 < 5
	 * raises it to 3, leaving the last row with one item and one null cell. Children fill the grid
	 * row by row in list order. Returns null when the parent has no children.
	 */
	public MenuItem[][] buildSubmenuGrid(int parentId, int colCount) {
		MenuItem[][] grid = null;
	 	synchronized (mItems) {
	 		int count = countChildren(parentId);
	 		if (count == 0)
	 			return null;
			
	 		int rowCount = count / colCount;
			if (rowCount * colCount < count)
				rowCount++;
			
			grid = new MenuItem[rowCount][colCount];

			int row = 0, col = 0;
			for (MenuItem item: mItems) {
				if (item.parentId == parentId) {
					grid[row][col] = item;
					boolean foundChild = false;
					// An item is marked as having a submenu if any item in the list names it as
					// parent.
					for (MenuItem item2: mItems) {
						if (item2.parentId == item.id) {
							foundChild = true;
							break;
						}
					}
					grid[row][col].hasSubmenu = foundChild;

					col++;
					if (col >= colCount) {
						col = 0;
						row++;
					}
				}
			}
		}
		return grid;
	}
	
	public int getItemCount() {
		synchronized (mItems) {
			return mItems.size();
		}
    }

	/**
	 * Not synchronized itself; buildSubmenuGrid calls it while already holding the lock.
	 */
	public int countChildren(int parentId) {
		int count = 0;
		for (MenuItem item: mItems) {
			if (item.parentId == parentId)
				count++;
        }
		return count;
    }

	public int getItemsGravity() {
		return mItemsGravity;
    }

	/**
	 * For example, a WIDE_ICON_LEFT menu with 3 landscape columns gets 2, and an ICON_TOP menu
	 * with 5 gets 4.
	 */
	public int getLandscapeColumnCount() {
		if (mType != ICON_TOP)
			return Math.min(mLandscapeColumns, 2);
		return Math.min(mLandscapeColumns, MAX_LAND_COLUMNS_ICON_TOP);
	}

	public int getPortraitColumnCount() {
		if (mType != ICON_TOP)
			return 1;
		return Math.min(mPortraitColumns, MAX_PORT_COLUMNS_ICON_TOP);
	}

    /*
	 * Selection
	 */

	public int[] getSelectedIds() {
		// Two passes: the first counts selected items to size the array, the second fills it with
		// their ids in list order. Returns null rather than an empty array when nothing is
		// selected.
		synchronized (mItems) {
			int count = 0;
			for (int i = 0; i < mItems.size(); i++)
				if (mItems.get(i).selected)
					count++;
			if (count == 0)
				return null;
			int[] pts = new int[count];
			count = 0;
			for (int i = 0; i < mItems.size(); i++) {
				MenuItem item = mItems.get(i);
				if (item.selected) {
					pts[count] = item.id;
					count++;
				}
			}
			return pts;
		}
	}


	public String resolveTitle(String title) throws Exception {
		// Resolves message "@123" to the actual string
		if (title.length() <= 1)
			return "";
		// Any title not in "@<number>" form throws, which makes parseItem fail the whole menu; the
		// bare default "@" becomes an empty string above.
		if (title.charAt(0) != '@')
			throw new Exception();
		int mid = Integer.valueOf(title.substring(1));
		return mAppContext.getString(mid);
	}
	
	public int getType() {
		return mType;
	}

	public boolean getHasHtmlTags() {
		return mHasHtmlTags;
	}
	
	/**
	 * Attribute values are read as "@<number>" resource references; a missing id or icon falls
	 * back to -1. After adding the item it keeps reading from the item's own start tag, hands any
	 * nested menu to parseMenu with this item's id as parent, and returns true at the item's end
	 * tag.
	 */
	public boolean parseItem(XmlResourceParser parser, int parentID) {
		String sTitle = "@";
		String sIcon = "@" + "-1"; 
		String sId = "@" + "-1"; 
		String sTitleCondensed = "@"; 
		int nAttrCount = parser.getAttributeCount();
		int cIcon, cId;
		
		try	{
			// An item with fewer than two attributes fails the whole menu load.
			if (nAttrCount < 2)
				return false; 

			for (int i = 0; i < nAttrCount; i++) {
				if (parser.getAttributeName(i).equals("id")) {
					sId = parser.getAttributeValue(i);
				}
				if (parser.getAttributeName(i).equals("icon")) {
					sIcon = parser.getAttributeValue(i);
				}
				if (parser.getAttributeName(i).equals("title")) {
					sTitle = parser.getAttributeValue(i);
				}
				if (parser.getAttributeName(i).equals("titleCondensed")) {
					sTitleCondensed = parser.getAttributeValue(i);
				}
			}
			
			if (sId.charAt(0) != '@') 
				throw new Exception();
			cId = Integer.valueOf(sId.substring(1));
			sTitle = resolveTitle(sTitle);
			sTitleCondensed = resolveTitle(sTitleCondensed);
			if (sIcon.charAt(0) != '@') 
				throw new Exception();
			cIcon = Integer.valueOf(sIcon.substring(1));
			
			addItem(sTitle, cId, parentID, cIcon, sTitleCondensed);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
	            		if (parser.getName().contains("menu"))
	            		{
	            			if (!parseMenu(parser, cId))
	            				return false;
	            		}
	            		break;
	              case XmlPullParser.END_TAG:
	            		// End tags of nested items are consumed by their own recursive parseItem
	            		// calls, so the first item end tag reached here is this item's own.
	            		if (parser.getName().contains("item"))
	            		    return true;
	                    break;
				}
				eventType = parser.next();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false; 
		}
		return true;
	}

	/**
	 * Starts at the menu's start tag and passes each item start tag to parseItem with the same
	 * parent id; returns true at the closing menu tag or at end of document, false as soon as an
	 * item fails.
	 */
	public boolean parseMenu(XmlResourceParser parser, int parentId) {
		try	{
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
	            		if (parser.getName().contains("item"))
	            		{
	            			if (!parseItem(parser, parentId))
	            				return false;
	            		}
	            		break;
	              case XmlPullParser.END_TAG:
	            		if (parser.getName().contains("menu"))
	            		    return true;
	                    break;
				}
				eventType = parser.next();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false; 
		}
		return true;
	}

	public void restoreLastChoice() {
		// The tag is fixed, so every menu restored through this method shares one stored choice.
		mLastChoiceTag = "RouteList.SendChoiceTag";		
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
                    mAppContext);
			int lastchoice = settings.getInt("CustomMenu." + mLastChoiceTag, -1);
			// Marks every item whose id equals the stored value; -1 is read when nothing was
			// saved.
			for (MenuItem item: mItems) {
				if (item.id == lastchoice)
					item.selected = true;
            }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void enableHtmlTags() {
		mHasHtmlTags = true;
	}
}
