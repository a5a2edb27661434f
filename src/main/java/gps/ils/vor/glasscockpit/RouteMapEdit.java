/*
 * Keeps one route under edit as a static waypoint list and turns map gestures into changes to it.
 * MapLongTapAndKeepPressed classifies a long press as near a waypoint or near a leg, mapMove then
 * drags that waypoint or inserts and drags a new one on the leg, and MapLongTapAction ends the
 * gesture with an add, remove or naming dialog or a refresh. Most edits end in RefreshWPTs, which
 * may snap the touched entry to a nearby map object, renumbers auto-named waypoints, marks the
 * route edited and posts to the handler. The list, active flag and gesture action are static and
 * shared by all instances.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class RouteMapEdit
{
    /**
     * Checked before showing the waypoint menu so no dialog is opened for a finishing activity.
     */
    private Activity mOwnerActivity = null;

    //manipulation types
    public static final int NO_ACTION = 0;
    /**
     * Gesture states kept in mLongPressAction: a press starts as WPT_TAPPED or LEG_TAPPED and
     * becomes WPT_MOVED or LEG_MOVED once it drags far enough.
     */
    public static final int WPT_TAPPED = 1;
    public static final int WPT_MOVED = 2;
    public static final int LEG_TAPPED = 3;
    public static final int LEG_MOVED = 4;

    /**
     * Both thresholds are multiplied by the range or map scale passed in, so with range 1000 a leg
     * is ignored while the press is within 150 of either end, and nothing farther than 100 is
     * picked.
     */
    public static final float MIN_TAP_WPT_DIST_FOR_LEG_GL = 0.15f;
    public static final float MAX_TAP_DIST_GL = 0.1f;
    public static final String WPT_PATTERN = "%s [0-9][0-9]";

    /**
     * Screen-space position of the press, compared with later positions to tell a tap from a drag.
     */
    private float mLongPressX = 0;
    private float mLongPressY = 0;
    /**
     * Index of the touched waypoint, or of the waypoint inserted on a leg; -1 when none was in
     * reach.
     */
    private int mLongPressWPTOrder = 0;
    /**
     * Index of the first waypoint of the touched leg.
     */
    private int mLongPressLegOrder = 0;

    static private boolean mIsActive;
    static private boolean mWasEdited = false;
    static private int mLongPressAction = 0;
    static private String mPath = ""; //directory
    static private String mName = "";
    static private String mOrigName = "";
    static private String mWPTLabel = "WPT";
    static private float mRangeForNearestWPT = 100000.0f;
    private boolean mEnableAddDelete = true;
    private boolean mHideUI = false;


    /**
     * Route under edit; null until an edit starts or a list is put. CopyWPList shares its RouteWPT
     * objects with caller lists rather than duplicating them.
     */
    static private ArrayList<RouteWPT> mWPList;

    /**
     * Besides storing the owner and UI flag, this resets the shared static state, so creating an
     * editor drops any list in progress.
     */
    public RouteMapEdit(Activity a, boolean hideUI)
    {
        mIsActive = false;
        mWasEdited = false;
        mWPList = null;
        mOwnerActivity = a;
        mHideUI = hideUI;
    }

    /**
     * Sets the label used in generated names and in the WPT_PATTERN check; until called it is WPT.
     */
    public static void ReadTypes(Context context)
    {
        mWPTLabel = context.getString(R.string.routeMapEditAdd_WPT);
    }

    public static void loadPreferences(SharedPreferences prefs)
    {
    }

    public static void SetActive()
    {
        mIsActive = true;
    }
    public static void SetNoActive()
    {
        mIsActive = false;
    }

    public static void DeleteList()
    {
        mWPList = null;
    }
    
    public static boolean IsActive()
    {
        return mIsActive;
    }

    public static void resetTapAction()
    {
        mLongPressAction = NO_ACTION;
    }

    /**
     * True only while editing and after a long press was classified; resetTapAction clears it.
     */
    public static boolean isTapActionActive()
    {
        return mIsActive && (mLongPressAction != NO_ACTION);
    }

    /**
     * Copies element references, so both lists then hold the same RouteWPT objects; a null source
     * leaves the target untouched, and a null target with a non-null source throws.
     */
    public static void CopyWPList(ArrayList<RouteWPT> from, ArrayList<RouteWPT> to)
    {
        if (from != null)
        {
            to.clear();
            for (int i = 0; i < from.size(); i++)
            {
                RouteWPT wiFrom = from.get(i);
                to.add(wiFrom);
            }
        }
    }
    /**
     * Leaves v1 unchanged when no list is being edited.
     */
    public static void GetEditedList(ArrayList<RouteWPT> v1)
    {
        CopyWPList(mWPList, v1);
    }

    /**
     * Always allocates a fresh list, so a null v1 yields an empty route rather than null.
     */
    public static void PutEditedList(ArrayList<RouteWPT> v1)
    {
        mWPList = new ArrayList<RouteWPT>();
        CopyWPList(v1, mWPList);
    }
    /**
     * Starts a session with an empty list and, when TranslateString on a non-empty string returns
     * false, appends that item as a source 1 entry without notifying any handler.
     */
    public static void startEditing(String niString)
    {
        RouteMapEdit.SetActive();
        mWPList = new ArrayList<RouteWPT>();
        if ((niString != null) && (0 != niString.length()))
        {
            RouteWPT wpi = new RouteWPT();
            if (wpi.vi.TranslateString(niString) == false)
            {
                wpi.mSource = 1;
                AddWPItem(wpi, -1, null);
            }
        }
    }

    public static void startEditing(float lat, float lon)
    {
        RouteMapEdit.SetActive();
        mWPList = new ArrayList<RouteWPT>();
    }

    public static String GetNotNullString(String str)
    {
        return (str != null) ? str : "";
    }

    /**
     * Null arguments are stored as empty strings, so the three getters never return null.
     */
    public static void ImportStringFields(String strPath, String strName, String strOrigName)
    {
        mPath = GetNotNullString(strPath);
        mName = GetNotNullString(strName);
        mOrigName = GetNotNullString(strOrigName);
    }

    public static String GetDirectory()
    {
        return mPath;
    }

    public static String GetName()
    {
        return mName;
    }

    public static String GetOriginalName()
    {
        return mOrigName;
    }

    public static boolean GetEdited()
    {
        return mWasEdited;
    }

    public static void SetEdited(boolean val)
    {
        mWasEdited = val;
    }

    /**
     * Returns -1 instead of throwing when no list exists; the exception from the null list is
     * caught.
     */
    static public int GetWPTNum()
    {
        int ret = -1;
        try
        {
            ret = mWPList.size();
        }
        catch (Exception e)
        {
        }
        return ret;
    }

    /**
     * An order at or past the end yields the route-end text, which the add dialog uses for its
     * append entry; a null context or list yields an empty string.
     */
    public static String getWPTName(Context context, int order)
    {
        String strName;

        if (context == null)
        {
            strName = "";
        }
        else if (mWPList == null)
        {
            strName = "";
        }
        else if (order >= mWPList.size())
        {
            strName = context.getString(R.string.OtherMenuHeaders_RouteEnd);
        }
        else
        {
            RouteWPT wpt = mWPList.get(order);

            strName = wpt.vi.Name;
        }
        return strName;
    }

    //Either start adding or editing WPT, depending on long tap location
    public boolean MapLongTapAndKeepPressed(float posGL[], double posUS[], float range)
    {
        // Each one-element array receives the distance to the nearest candidate even when it is
        // out of reach; both stay 0 if no list exists.
        double dist[] = new double[1];
        double legDist[] = new double[1];

        mLongPressWPTOrder = FindNearestWPT(posUS, range, dist);
        mLongPressLegOrder = FindNearestLeg(posUS, range, legDist);

        // Triples the leg distance so a waypoint wins unless the leg is under a third as far:
        // waypoint at 30 and leg at 12 gives 36, so the waypoint is chosen; leg at 8 gives 24, so
        // the leg is.
        legDist[0] *= 3;

        // If neither branch applies, for example nothing in reach or a tie, mLongPressAction keeps
        // its earlier value, which is NO_ACTION only after resetTapAction.
        if ((mLongPressWPTOrder >= 0) && (dist[0] < legDist[0]))
        {
            mLongPressAction = WPT_TAPPED;
            mLongPressX = posGL[0];
            mLongPressY = posGL[1];
        }
        else if ((mLongPressLegOrder >= 0) && (legDist[0] < dist[0]))
        {
            mLongPressAction = LEG_TAPPED;
            mLongPressX = posGL[0];
            mLongPressY = posGL[1];
        }
        // Returns true whatever was found.
        return true;
    }

    public void MapLongTapAction(float posGL[], double posUS[], float mapScale, Context context, Handler handler, FIFRenderer renderer, boolean hideUI)
    {
        // Ends the gesture by its final state: an untouched press opens the add dialog, a tapped
        // waypoint opens the add/remove menu, a dragged waypoint is refreshed and may snap to a
        // map object, and a new leg waypoint goes to naming; LEG_TAPPED matches no case and does
        // nothing.
        switch (mLongPressAction)
        {
            case NO_ACTION:
                AddWPT(posUS, mapScale, context, handler, renderer, hideUI);
                break;
            case WPT_TAPPED:
                WPTTapped(posUS, mapScale, context, handler, renderer, hideUI);
                break;
            case WPT_MOVED:
                RouteMapEdit.RefreshWPTs(handler, mLongPressWPTOrder, mapScale, renderer);
                break;
            case LEG_MOVED:
                EditWPTName(mapScale, context, handler, renderer);
                break;
        }
    }

    private void WPTTapped(double posUS[], float mapScale, final Context context, final Handler handler, final FIFRenderer renderer, boolean hideUI)
    {
        // With add/delete disabled the tap goes straight to delete confirmation instead of the
        // two-item menu.
        if (mEnableAddDelete == false)
        {
            DeleteWPT(posUS, mapScale, context, handler);
        }
        else
        {
            // The lookup is repeated with the map scale as range, so the menu targets the waypoint
            // within the tap radius at release.
            final int pos = FindNearestWPT(posUS, mapScale, null);

            if (pos != -1)
            {
                RouteWPT wp = mWPList.get(pos);
                final double []latLon = posUS;

                String []list = new String[]
                        { context.getString(R.string.routeMapEditAdd_AddWPT),
                                context.getString(R.string.dialogs_Remove) + " " + wp.vi.Name
                        };

                CustomMenu cm = new CustomMenu(context);
                cm.setColumnNum(1, 2);
                cm.setType(3);
                cm.setItems(list);

                CustomMenuDlg dlg = new CustomMenuDlg(context, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
                {
                    @Override
                    public void menuItemPressed(int item, int key)
                    {
                        // Item indexes follow the order of list: 0 adds a waypoint at the press
                        // position, 1 asks to remove the nearest waypoint.
                        switch (item)
                        {
                            case 0: //add
                                AddWPT(latLon, mapScale, context, handler, renderer, hideUI);
                                break;
                            case 1: //remove
                                DeleteWPT(latLon, mapScale, context, handler);
                                break;
                        }
                    }
                }, new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {
                    }
                }, mHideUI);
                dlg.setTitleBarVisibility(1);
                if (!mOwnerActivity.isFinishing())
                    dlg.show();
            }
        }
    }

    public boolean mapMove(float posGL[], double posUS[])
    {
        boolean ret = false;

        // Returns true only when this move changed the list or a waypoint position.
        switch (mLongPressAction)
        {
            //if still press, or edit
            case WPT_MOVED:
            case LEG_MOVED:
                // Drags the waypoint chosen at press time, or the one inserted on the leg, to the
                // finger position.
                RouteWPT wpt = mWPList.get(mLongPressWPTOrder);
                wpt.vi.Latitude = posUS[0];
                wpt.vi.Longitude = posUS[1];
                ret = true;
                break;

                //If tap gesture changed to move gesture
            case WPT_TAPPED:
                // Stays a tap until the screen position has moved more than 10/300, about 0.033,
                // from the press.
                if (ChangeTappedToMoved(posGL))
                {
                    mLongPressAction = WPT_MOVED;
                    RouteWPT wpt2 = mWPList.get(mLongPressWPTOrder);
                    // A fresh NavItem replaces the entry's item before FillNewTapedWPT, so the database
                    // object itself is not moved; the list entry becomes a new user waypoint.
                    if (wpt2.mSource == 1) //tapped database item is turned into a new user WPT at this position
                    {
                        wpt2.vi = new NavItem();
                        FillNewTapedWPT(wpt2, posUS[0], posUS[1]);
                    }
                    //In other case, the tapped user WPT is just moved
                    wpt2.vi.Latitude = posUS[0];
                    wpt2.vi.Longitude = posUS[1];
                    ret = true;
                }
                break;

                //If gesture changed from leg to the new WPT
            case LEG_TAPPED:
                // On the first real drag a new user waypoint is inserted right after the leg's
                // first waypoint and becomes the dragged one: on leg 2 of five waypoints it lands
                // at index 3, named WPT 05 from the count before insertion, and the next refresh
                // renumbers it to WPT 03.
                if (ChangeTappedToMoved(posGL))
                {
                    mLongPressAction = LEG_MOVED;
                    RouteWPT wpt3 = new RouteWPT();
                    wpt3.mSource = 3;
                    FillNewTapedWPT(wpt3, posUS[0], posUS[1]);
                    mWPList.add(mLongPressLegOrder + 1, wpt3);
                    mLongPressWPTOrder = mLongPressLegOrder + 1;
                    ret = true;
                }
                break;
        }

        return ret;
    }

    //Opens dialog for adding a new WPT at the tapped position
    private boolean AddWPT(double posUS[], float mapScale, Context context, Handler handler,
                           FIFRenderer renderer, boolean hideUI)
    {
        // The dialog receives coordinates narrowed to float and performs the insertion itself
        // through AddWPItem.
        RouteMapEditAddDlg dlg = new RouteMapEditAddDlg(context, handler, (float)posUS[0], (float)posUS[1], renderer, mapScale, hideUI);
        dlg.show();
        return true;
    }

    private void EditWPTName(final float mapScale, Context context, final Handler handler, final FIFRenderer renderer)
    {
        RouteWPT wpt;

        // Refreshing first lets the new waypoint snap to a nearby map object; the naming dialog is
        // shown only if the entry is not then source 1.
        RouteMapEdit.RefreshWPTs(handler, mLongPressWPTOrder, mapScale, renderer);
        wpt = mWPList.get(mLongPressWPTOrder);

        if (wpt.mSource != 1)
        {
            RouteMapEditWPTName dlg = new RouteMapEditWPTName(context, wpt, new RouteMapEditWPTName.onOKListener()
            {
                @Override
                public void ok()
                {
                    RouteMapEdit.RefreshWPTs(handler, mLongPressWPTOrder, mapScale, renderer);
                }

                @Override
                public void cancel()
                {
                    // Cancelling removes the waypoint created by the drag; mLongPressWPTOrder is
                    // read when the button is pressed.
                    mWPList.remove(mLongPressWPTOrder);
                    RouteMapEdit.RefreshWPTs(handler, mLongPressWPTOrder, mapScale, renderer);
                }
            }, mHideUI);
            dlg.show();
        }
    }

    private boolean DeleteWPT(double posUS[], float mapScale, final Context context, final Handler handler)
    {
        boolean ret;
        final int pos = FindNearestWPT(posUS, mapScale, null);


        // No waypoint within the tap radius for this map scale means nothing to delete and false
        // is returned.
        if (pos == -1)
        {
            ret = false;
        }
        else
        {
            RouteWPT wp = mWPList.get(pos);

            MessageDlg dlg = new MessageDlg(context,
                    new MessageDlg.CancelListener()
                    {
                        @Override
                        public void cancelPressed()
                        {

                        }

                    },
                    new MessageDlg.OKListener()
                    {
                        @Override
                        public void okPressed(String edittext)
                        {
                            // Removes by the index found when the dialog opened, then refreshes
                            // without a renderer, so no snapping happens.
                            mWPList.remove(pos);
                            RouteMapEdit.RefreshWPTs(handler, -1, 0, null);
                        }
                    }, mHideUI);
            dlg.setTitle(R.string.dialogs_Delete);
            dlg.setMessage(context.getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + wp.vi.Name + "?");
            dlg.setTitleIcon(R.drawable.stop);

            dlg.show();

            ret = true;
        }
        return ret;
    }

    //Find index of nearest WPT, -1 if none is within tap distance for the map scale
    private int FindNearestWPT(double posUS[], float range, double dist[])
    {
        // Linear scan for the closest waypoint; the distance is reported even when it then fails
        // the range * MAX_TAP_DIST_GL check, e.g. range 500 accepts up to 50.
        int nearestIndex = -1;

        if (mWPList != null)
        {
            // Start value larger than any expected distance; an empty list reports it and returns
            // -1.
            double nearestDist = 100e6;

            for (int i = 0; i < mWPList.size(); i++)
            {
                RouteWPT wpi = mWPList.get(i);
                double newDist = NavigationEngine.GetDistanceBetween(wpi.vi.Latitude, wpi.vi.Longitude, posUS[0], posUS[1]);
                if (newDist < nearestDist)
                {
                    nearestDist = newDist;
                    nearestIndex = i;
                }
            }
            if (dist != null) dist[0] = nearestDist;
            if (nearestDist > (range * MAX_TAP_DIST_GL)) nearestIndex = -1;
        }
        return nearestIndex;
    }
    
    private int FindNearestLeg(double posUS[], float range, double[] distArray)
    {
        int nearestIndex = -1;

        if (mWPList != null)
        {
            double nearestDist = 100e6;

            // Leg i joins waypoints i and i + 1, so fewer than two waypoints give no legs and -1.
            for (int i = 0; i < mWPList.size() - 1; i++)
            {
                RouteWPT wpi1 = mWPList.get(i);
                RouteWPT wpi2 = mWPList.get(i + 1);
                /*
                 * Calculate leg only if tap position is not close to the WPT
                 */
                if (NavigationEngine.GetDistanceBetween(wpi1.vi.Latitude, wpi1.vi.Longitude, posUS[0], posUS[1]) < (range * MIN_TAP_WPT_DIST_FOR_LEG_GL))
                    continue;
                if (NavigationEngine.GetDistanceBetween(wpi2.vi.Latitude, wpi2.vi.Longitude, posUS[0], posUS[1]) < (range * MIN_TAP_WPT_DIST_FOR_LEG_GL))
                    continue;
                
                double newDist = AirspaceItem.GetDistFromUseckaGeoCoord(posUS[0], posUS[1], wpi1.vi.Latitude, wpi1.vi.Longitude, wpi2.vi.Latitude, wpi2.vi.Longitude);
                if (newDist < nearestDist)
                {
                    nearestDist = newDist;
                    nearestIndex = i;
                }
            }
            // Reports 100e6 when every leg was skipped for being near a waypoint, which makes
            // MapLongTapAndKeepPressed prefer any waypoint in reach.
            if (distArray != null) distArray[0] = nearestDist;
            if (nearestDist > (range * MAX_TAP_DIST_GL)) nearestIndex = -1;
        }

        return nearestIndex;
    }

    private boolean ChangeTappedToMoved(float posGL[])
    {
        double d = Math.sqrt((posGL[0] - mLongPressX) * (posGL[0] - mLongPressX) + (posGL[1] - mLongPressY) * (posGL[1] - mLongPressY));

        return d > (10.0f / 300.0f);
    }

    //pos < 0 adds new WPT to the end of the list, otherwise inserts it at pos
    static public void AddWPItem(RouteWPT wpi, int pos, Handler handler)
    {
        // A null list or out-of-range pos throws and is swallowed, adding nothing; a null handler
        // adds without refresh, so no snapping, renumbering or edited flag. A pos equal to the
        // size appends.
        try
        {
            if (pos < 0)
            {
                mWPList.add(wpi);
            }
            else
            {
                mWPList.add(pos, wpi);
            }
            if (handler == null)
            {
                return;
            }
        }
        catch (Exception e)
        {
            return;
        }
        RefreshWPTs(handler, -1, 0, null);
    }

    static private void RefreshWPTs(Handler handler, int wptOrder, float mapScale, FIFRenderer renderer)
    {
        // Applied for each refreshed change: optional snap of the entry at wptOrder, renumbering
        // of auto-named waypoints, the edited flag, then message 27 posted to the handler.
        CheckDistanceFromDatabaseObject(wptOrder, mapScale, renderer);
        RenameWPTs();
        mWasEdited = true;
        MyPrefs.SendMessage(27, 0, handler, "");

    }

    static public void FillNewTapedWPT(RouteWPT wpt, double lat, double lon)
    {
        // Clean overwrites the entry's NavItem in place, so mapMove first gives a source 1 entry a
        // fresh NavItem to leave the map object itself untouched.
        wpt.mSource = 3;

        wpt.vi.Clean();
        wpt.vi.ItemType = 5;
        wpt.vi.Name = getNewWPTNameBasedOnOrder();
        wpt.vi.Latitude = lat;
        wpt.vi.Longitude = lon;
        wpt.vi.IssueType = 4;

        Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // Whole days since the Unix epoch in UTC: 172,800,000 ms gives 2.
        wpt.vi.IssueDate = (int) (currentTime.getTimeInMillis() / 86400000L);

    }

    static public String getNewWPTNameBasedOnOrder()
    {
        // Numbers by the current count, so with three waypoints an appended waypoint is WPT 03;
        // with no list the count is -1 and the name ends in -1.
        String name = String.format("%s %02d", mWPTLabel, GetWPTNum());
        return name;
    }

    static public String getNewWPTNameBasedOnOrder(int order)
    {
        String name = String.format("%s %02d", mWPTLabel, order);
        return name;
    }

    static private void RenameWPTs()
    {
        try
        {
            // String.matches requires the whole name to match, so user-typed names stay and only
            // auto names are renumbered by position, e.g. WPT 05 at index 3 becomes WPT 03; from
            // index 100 the new name has three digits and stops matching.
            String strPattern = String.format(WPT_PATTERN, mWPTLabel);
            int totalNum = mWPList.size();

            for (int i = 0; i < totalNum; i++)
            {
                RouteWPT wpt = mWPList.get(i);

                if (wpt.vi.Name.matches(strPattern))
                {
                    wpt.vi.Name = getNewWPTNameBasedOnOrder(i);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    static private void CheckDistanceFromDatabaseObject(int wptOrder, float mapScale, FIFRenderer renderer)
    {
        // Only refreshes that pass a renderer and a valid index snap; a map object within
        // MAX_TAP_DIST_GL * mapScale replaces the entry's item and marks it source 1, which also
        // keeps EditWPTName from asking for a name.
        if ((renderer != null) && (wptOrder >= 0) && (wptOrder < mWPList.size()))
        {
            RouteWPT wpt = mWPList.get(wptOrder);
            NavItem vi = renderer.mGeoMap.mObjects.GetNearestObject((float)wpt.vi.Latitude, (float)wpt.vi.Longitude, MAX_TAP_DIST_GL * mapScale, null);
            if (vi != null)
            {
                wpt.mSource = 1;
                wpt.vi = vi;
            }
        }
    }


}
