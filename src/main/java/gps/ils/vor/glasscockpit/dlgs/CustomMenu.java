/*
 * Holds a menu as a flat list of items linked to their parents by id, plus the display settings a
 * menu dialog reads: layout type, column counts, gravity, multi-select, HTML flag and root title.
 * Items come from an XML menu resource, which createMenu parses recursively through parseMenu and
 * parseItem, or from arrays passed to setItems and addMenuItem. Readers fetch one level of the
 * tree with getItemArray, which also marks which items have children, either as a list or as a row
 * grid that turnArray90 can transpose. rememberLastChoice must run after the items exist, because
 * it marks the stored choice as selected; setLastChoice later writes a choice under the same
 * preference key.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.CustomMenuSourceItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class CustomMenu
{
    /**
     * Layout types set by setType; ICON_TOP is the only type that allows more than one portrait
     * column, as getPortraitColumns shows.
     */
    public static final int ICON_TOP = 1;
    public static final int WIDE_ICON_LEFT = 2;
    public static final int WIDE_TEXT_ONLY = 3;
    /**
     * Caps used by the column getters; the portrait cap also limits landscape columns for every
     * type except ICON_TOP.
     */
    private static final int MAX_PORT_COLUMNS_ICON_TOP = 2;
    private static final int MAX_LAND_COLUMNS_ICON_TOP = 4;

    /**
     * One menu entry; the tree exists only through parentId, so an item with parentId ROOT_ID is
     * top level and any item whose parentId equals another item's id sits in that item's submenu.
     */
    public class Item
    {
        public static final int ROOT_ID = -1;

        public int id = ROOT_ID;
        public int parentId = ROOT_ID;
        public boolean enabled = true;
        public boolean selected = false;
        public boolean isChecked = false;
        public boolean hasCheckBox = false;
        /**
         * Not kept current by itself; getItemArray recomputes it for each item it returns.
         */
        public boolean hasSubmenu = false;
        public String title = "";
        public String titleCond = "";
        /**
         * -1 is used when no icon is given, both by setItems(String[]) and for XML items without
         * an icon attribute.
         */
        public int iconResId = -1;

        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }

        public void setIcon(int iconResId)
        {
            this.iconResId = iconResId;
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public void setTitleCondensed(String titleCond)
        {
            this.titleCond = titleCond;
        }
    }

    private Context appContext;
    /**
     * The whole tree in insertion order; order within one parent is the order getItemArray
     * returns, and most accessors lock on this list.
     */
    private ArrayList<Item> items;
    private String rootTitle = "";
    private int type = ICON_TOP;
    private int portraitColumns = 2;
    private int landscapeColumns = 3;
    private boolean intelligentLandscape = false;
    private int itemsGravity = -1;
    private boolean multiSelect = false;
    private boolean hasHtmlTags = false;
    /**
     * Empty until rememberLastChoice runs; setLastChoice does nothing while it is empty.
     */
    private String lastChoiceTag = "";

    public CustomMenu(Context context)
    {
        items = new ArrayList<Item>();
        appContext = context;
        // Default header until setRootTitle replaces it.
        rootTitle = appContext.getString(R.string.ContextMenu_Header);
    }

    private int getIDFromAttributeValue(String atValue) throws Exception
    {
        // Expects "@" followed by a decimal integer, e.g. "@-1" gives -1; anything else throws,
        // which makes parseItem fail.
        if (atValue.charAt(0) != '@')
            throw new Exception();
        return Integer.valueOf(atValue.substring(1));
    }

    private String getLastChoiceKey()
    {
        // One key per tag, e.g. tag "route" gives "CustomMenu.route", so menus with different tags
        // keep separate last choices.
        return "CustomMenu." + lastChoiceTag;
    }

    private String getStringFromAttributeValue(String atValue) throws Exception
    {
        // A bare "@", the default for a missing title or titleCondensed, yields an empty string
        // without a resource lookup.
        if (atValue.length() <= 1)
            return "";
        if (atValue.charAt(0) != '@')
            throw new Exception();
        return appContext.getString(Integer.valueOf(atValue.substring(1)));
    }

    /**
     * True if any item lists parentId as its parent, i.e. the item with that id has a submenu.
     */
    private boolean hasSubmenu(int parentId)
    {
        for (Item item : items)
        {
            if (item.parentId == parentId)
                return true;
        }
        return false;
    }

    /**
     * Called with the parser on an item start tag: adds the item under parentId, then reads on to
     * that item's end tag, passing any nested menu tag to parseMenu with this item's id as parent
     * so submenus are built recursively.
     */
    private boolean parseItem(XmlResourceParser xpp, int parentId)
    {
        int id, atC, i;
        Exception exc;

        atC = xpp.getAttributeCount();
        // Fewer than two attributes counts as malformed; the false result makes createMenu discard
        // the whole menu.
        if (atC < 2)
            return false;

        exc = null;
        try
        {
            // Defaults for missing attributes: id and icon become -1, both titles become empty.
            String strId = "@-1";
            String strTitle = "@";
            String strTCond = "@";
            String strIcon = "@-1";

            for(i=0; i<atC; i++)
            {
                if (xpp.getAttributeName(i).equals("id"))
                    strId = xpp.getAttributeValue(i);
                if (xpp.getAttributeName(i).equals("icon"))
                    strIcon = xpp.getAttributeValue(i);
                if (xpp.getAttributeName(i).equals("title"))
                    strTitle = xpp.getAttributeValue(i);
                if (xpp.getAttributeName(i).equals("titleCondensed"))
                    strTCond = xpp.getAttributeValue(i);
            }

            id = getIDFromAttributeValue(strId);
            addMenuItem(id, parentId, getStringFromAttributeValue(strTitle),
                    getStringFromAttributeValue(strTCond), getIDFromAttributeValue(strIcon));

            // The loop starts on the item's own start tag, whose name does not contain "menu", so
            // the first pass only advances.
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    if (xpp.getName().contains("menu"))
                    {
                        if (!parseMenu(xpp, id))
                            return false;
                    }
                }
                else if(eventType == XmlPullParser.END_TAG)
                {
                    // Any nested menu has already consumed its own item end tags, so the first
                    // item end tag seen here closes this item; the caller's next() moves past it.
                    if (xpp.getName().contains("item"))
                    {
                        return true;
                    }
                }
                eventType = xpp.next();
            }
            return true;
        }
        catch (Exception tExc)
        {
            exc = tExc;
        }
        // Reached only through the catch, since every path inside the try returns.
        exc.printStackTrace();
        return false;
    }

    /**
     * Called with the parser on a menu start tag; each item start tag is handed to parseItem under
     * parentId, and the first menu end tag seen here closes this menu, because nested menus return
     * at their own end tags.
     */
    private boolean parseMenu(XmlResourceParser xpp, int parentId)
    {
        try
        {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    if (xpp.getName().contains("item"))
                    {
                        if (!parseItem(xpp, parentId))
                            return false;
                    }
                } else if (eventType == XmlPullParser.END_TAG)
                {
                    if (xpp.getName().contains("menu"))
                    {
                        return true;
                    }
                }
                eventType = xpp.next();
            }
            return true;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * Leaves the menu empty rather than half built after a parse error; close failures are
     * ignored.
     */
    private void parserErrorEnd(XmlResourceParser xpp)
    {
        try
        {
            items.clear();
            xpp.close();
        }
        catch (Exception ignored)
        {}
    }

    /**
     * Appends without checking for a duplicate id, so findItem returns the first match; the
     * returned item lets callers adjust it, as setItems does when marking a selection.
     */
    public Item addMenuItem(int id, int parentId, String title, String titleCond, int iconResId)
    {
        Item nItem = new Item();
        nItem.id = id;
        nItem.parentId = parentId;
        nItem.enabled = true;
        nItem.isChecked = false;
        nItem.hasCheckBox = false;
        nItem.title = title;
        nItem.titleCond = titleCond;
        nItem.iconResId = iconResId;
        synchronized(items)
        {
            items.add(nItem);
        }
        return nItem;
    }

    public void clear()
    {
        synchronized(items)
        {
            items.clear();
        }
    }

    /**
     * Replaces the items with an XML menu resource. A missing resource returns false and leaves
     * the list untouched; a parse failure returns false with the list emptied. Tag names are
     * matched with contains, so any tag whose name includes "menu" or "item" is handled as one.
     */
    public boolean createMenu(int resId)
    {
        XmlResourceParser xpp;

        try
        {
            xpp = appContext.getResources().getXml(resId);
        }
        catch (Resources.NotFoundException nfExc)
        {
            return false;
        }
        try
        {
            // Holding the lock for the whole parse keeps other threads from reading a half-built
            // list; the nested addMenuItem calls lock again, which the same thread may do.
            synchronized(items)
            {
                items.clear();
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        if (xpp.getName().contains("menu"))
                        {
                            if (!parseMenu(xpp, Item.ROOT_ID))
                            {
                                parserErrorEnd(xpp);
                                return false;
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG)
                    {
                        if (xpp.getName().contains("item"))
                        {
                            // so far root item does not have siblings, so error
                            // not needed to test
                        }
                    }
                    eventType = xpp.next();
                }
            }
            xpp.close();
            return true;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        parserErrorEnd(xpp);
        return false;
    }

    /**
     * Returns the first item with this id in list order, or null.
     */
    public Item findItem(int id)
    {
        synchronized(items)
        {
            for (Item item : items)
            {
                if (item.id == id)
                    return item;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive title match, giving the same result as findItemByTitle.
     */
    public Item findItem(String itemTitle)
    {
        synchronized(items)
        {
            for (Item item : items)
            {
                if (item.title.equals(itemTitle))
                    return item;
            }
        }
        return null;
    }

    public Item findItemByTitle(String itemTitle)
    {
        synchronized(items)
        {
            for (Item item : items)
            {
                if (item.title.equals(itemTitle))
                    return item;
            }
        }
        return null;
    }

    public boolean getInteligentLandscapeNum()
    {
        return intelligentLandscape;
    }
    /**
     * Indexes the flat list across all levels; an out-of-range index returns null instead of
     * throwing.
     */
    public Item getItem(int index)
    {
        try
        {
            return items.get(index);
        }
        catch (Exception ignored)
        {}
        return null;
    }

    /**
     * Returns the direct children of parentId in list order, or null when there are none,
     * refreshing each child's hasSubmenu flag.
     */
    public Item[] getItemArray(int parentId)
    {
        int i;
        Item[] itemArr = null;

        synchronized(items)
        {
            int itemsNum = getItemNum(parentId);
            if (itemsNum == 0)
                return itemArr;

            itemArr = new Item[itemsNum];
            i = 0;
            for (Item item : items)
            {
                if (item.parentId == parentId)
                {
                    itemArr[i] = item;
                    item.hasSubmenu = hasSubmenu(item.id);
                    i++;
                }
            }
        }

        return itemArr;
    }

    /**
     * Lays the same children out row by row in columnNum columns, rounding the row count up: 5
     * items in 2 columns give 5/2 = 2, and 2*2 < 5 makes it 3 rows, the last holding one item and
     * a null.
     */
    public Item[][] getItemArray(int parentId, int columnNum)
    {
        int i, j;
        int rowNum;

        Item[][] itemArr = null;

        synchronized(items)
        {
            int itemsNum = getItemNum(parentId);
            if (itemsNum == 0)
                return itemArr;

            rowNum = itemsNum / columnNum;
            if (rowNum * columnNum < itemsNum)
                rowNum++;
            itemArr = new Item[rowNum][columnNum];

            i = 0;
            j = 0;
            for (Item item : items)
            {
                if (item.parentId == parentId)
                {
                    itemArr[i][j] = item;
                    itemArr[i][j].hasSubmenu = hasSubmenu(item.id);
                    j++;
                    if (j >= columnNum)
                    {
                        j = 0;
                        i++;
                    }
                }
            }
        }

        return itemArr;
    }

    public int getItemNum()
    {
        synchronized(items)
        {
            return items.size();
        }
    }

    /**
     * Counts direct children only; the getItemArray callers run it inside their own lock on items.
     */
    public int getItemNum(int parentId)
    {
        int itemsNum = 0;
        for (Item item : items)
        {
            if (item.parentId == parentId)
                itemsNum++;
        }
        return itemsNum;
    }

    public int getItemsGravity()
    {
        return itemsGravity;
    }

    /**
     * ICON_TOP allows up to 4 landscape columns and other types up to 2, e.g. landscapeColumns 3
     * gives 3 for ICON_TOP but 2 for WIDE_TEXT_ONLY.
     */
    public int getLandscapeColumns()
    {
        if (type == ICON_TOP)
            return landscapeColumns > MAX_LAND_COLUMNS_ICON_TOP ? MAX_LAND_COLUMNS_ICON_TOP : landscapeColumns;
        else
            return landscapeColumns > MAX_PORT_COLUMNS_ICON_TOP ? MAX_PORT_COLUMNS_ICON_TOP : landscapeColumns;
    }

    public boolean getMultiSelect()
    {
        return multiSelect;
    }

    /**
     * ICON_TOP allows up to 2 portrait columns; every other type gets a single column.
     */
    public int getPortraitColumns()
    {
        if (type == ICON_TOP)
            return portraitColumns > MAX_PORT_COLUMNS_ICON_TOP ? MAX_PORT_COLUMNS_ICON_TOP : portraitColumns;
        else
            return 1;
    }

    public String getRootTitle()
    {
        return rootTitle;
    }

    /**
     * The first pass sizes the array and the second fills it with selected ids in list order;
     * returns null when nothing is selected.
     */
    public int[] getSelectedItemsID()
    {
        int i, j;

        synchronized(items)
        {
            i = items.size();
            int selItemsNum = 0;
            for (j=0; j<i; j++)
            {
                if (items.get(j).selected)
                    selItemsNum++;
            }
            if (selItemsNum == 0)
                return null;

            int selItemsIDs[] = new int[selItemsNum];
            selItemsNum = 0;
            for (j = 0; j < i; j++)
            {
                Item item = items.get(j);
                if (item.selected)
                {
                    selItemsIDs[selItemsNum] = item.id;
                    selItemsNum++;
                }
            }

            return selItemsIDs;
        }
    }

    public int getType()
    {
        return type;
    }

    public boolean hasHtmlTag()
    {
        return hasHtmlTags;
    }

    /**
     * Stores the trimmed tag for setLastChoice and selects every item whose id equals the saved
     * value; items added after this call are not marked.
     */
    public void rememberLastChoice(String ltTag)
    {
        lastChoiceTag = ltTag.trim();
        try
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            String lastChoiceKey = getLastChoiceKey();
            int lastChoiceVal = sharedPreferences.getInt(lastChoiceKey, -1);
            for (Item item : items)
            {
                if (item.id == lastChoiceVal)
                    item.selected = true;
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    public void setColumnNum(int portraitNum, int landscapeNum)
    {
        portraitColumns = portraitNum;
        landscapeColumns = landscapeNum;
    }

    public void setHasHtmlTags(boolean val)
    {
        hasHtmlTags = val;
    }

    public void setInteligentLandscape(boolean val)
    {
        intelligentLandscape = val;
        // Enabling sets both counts to 2; a later setColumnNum overrides them, and disabling
        // leaves the counts as they are.
        if (val)
        {
            portraitColumns = 2;
            landscapeColumns = 2;
        }
    }
    /**
     * Appends top-level items whose ids are their indices 0..n-1; existing items are kept.
     */
    public void setItems(String[] elements)
    {
        int i;

        for (i=0; i<elements.length; i++)
            addMenuItem(i, Item.ROOT_ID, elements[i], "", -1);
    }

    public void setItems(String[] elements, int selectedId)
    {
        int i;

        for (i=0; i<elements.length; i++)
        {
            Item item = addMenuItem(i, Item.ROOT_ID, elements[i], "", -1);
            // selectedId is compared with the index, so a value outside 0..n-1 selects nothing.
            if (i == selectedId)
            {
                item.setSelected(true);
            }
        }
    }

    public void setItems(CustomMenuSourceItem[] elements)
    {
        int i;

        for (i=0; i<elements.length; i++)
            addMenuItem(i, Item.ROOT_ID, elements[i].mName, "", elements[i].mIconID);
    }

    public void setItemsGravity(int gravity)
    {
        itemsGravity = gravity;
    }

    public void setLastChoice(int choiceID)
    {
        // Does nothing unless rememberLastChoice has set a non-empty tag.
        if (lastChoiceTag.isEmpty())
            return;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        String lastChoiceKey = getLastChoiceKey();
        editor.putInt(lastChoiceKey, choiceID);
        // commit writes synchronously, so a later rememberLastChoice reads the new value.
        editor.commit();
    }

    public void setMultiSelect(boolean val)
    {
        multiSelect = val;
    }

    public void setRootTitle(int rootStrID)
    {
        rootTitle = appContext.getString(rootStrID);
    }
    public void setRootTitle(String title)
    {
        rootTitle = title;
    }

    public void setType(int menuType)
    {
        type = menuType;
    }

    /**
     * Transposes the grid, moving [i][j] to [j][i], so 3 rows of 2 become 2 rows of 3; a grid that
     * already has rowNum columns is returned as is. Needs at least one row, since the column count
     * is read from row 0.
     */
    public Item[][] turnArray90(Item[][] itemArray, int rowNum)
    {
        int oRowNum = itemArray.length;
        int oColumnNum = itemArray[0].length;

        if (oColumnNum == rowNum)
            return itemArray;

        int i,j;
        Item[][] tItemArray = new Item[oColumnNum][oRowNum];
        for (i=0; i<oRowNum; i++)
        {
            for (j=0; j<oColumnNum; j++)
            {
                tItemArray[j][i] = itemArray[i][j];
            }
        }
        return tItemArray;
    }

}
