package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

/**
 * Keeps the nearest airspace, database object and radar object to a tapped point and picks one
 * type to highlight. Each holder uses 1.0e9 as its distance sentinel and -1 as its empty index.
 */
public class MapHighlight {
/*
    map object highlighting is done by testing distances of objects from given position and selecting the
    nearest of all of them - airspaces, items, radar
 */
    private AirspaceMin mAirspaceMin = new AirspaceMin();
    private ObjectMin mObjectMin = new ObjectMin();
    private RadarMin mRadarMin = new RadarMin();

    // type of the nearest object within max. distance from the pressed point
    // 0 - not found within the max. distance
    public static final int NOTHING = 0;
    public static final int AIRSPACE = 1;
    public static final int DATABASE_OBJECT = 2;
    public static final int RADAR_OBJECT = 3;
    /**
     * Always one of NOTHING, AIRSPACE, DATABASE_OBJECT or RADAR_OBJECT.
     */
    private int mHighlatedObjectType = 0;
    public static final float MAX_TOUCH_DIST = 0.25f;
    // max. touch distance to the AFCT symbol
    public static final float MAX_TOUCH_DIST_AFCT_SYMBOL = 0.08f;
    private static final float RADAR_DIST_CONST = 0.4f;
    private static final float OBJECT_DIST_CONST = 0.5f;

    // ID of the latest info dialog opened or -1 if none
    private int mLastInfoDlgID = -1;

    // to send/receive messages to the main activity
    private static Handler mHandler = null;

    /**
     * Must be called before any route or navigation action, because those post messages to this
     * handler. The handler is static, so it is shared by every instance.
     */
    public static void onCreate(Handler handler) {
        mHandler = handler;
    }

    public class AirspaceMin {
        // distance between highlighted airspace and touched point
        public double mMinDistAirspace;
        // airspace item for highlighting or null
        public AirspaceItem mAirspaceItem;

        public AirspaceMin() {
            mMinDistAirspace = 1.0e9;
            mAirspaceItem = null;
        }

        /**
         * If the copy throws, the distance is still updated while the previous item stays in
         * place.
         */
        public void SetAirspaceHightlightedData(double min_dist, AirspaceItem air) {
            mMinDistAirspace = min_dist;
            try {
                mAirspaceItem = new AirspaceItem(air);
            } catch (Exception e) {
            }
        }
    }

    // highlighted object
    public class ObjectMin {
        // distance between highlighted database object and touched point
        private double mMinDistObject;
        // ID of the highlighted object or -1
        private int mMinDistObjectID;
        // list the highlighted object belongs to
        private int mMinDistObjectListInUse;
        // formatted string of the highlighted object
        private String mVIString;

        public ObjectMin() {
            mMinDistObject = 1.0e9;
            mMinDistObjectID = -1;
            mMinDistObjectListInUse = 0;
            mVIString = "";
        }

        public void SetObjectHightlightedData(int id, int list_in_use, double min_dist) {
            mMinDistObjectID = id;
            mMinDistObjectListInUse = list_in_use;
            mMinDistObject = min_dist;
        }
    }

    // highlighted radar object
    public class RadarMin {
        // distance between highlighted radar object and touched point
        public double mMinDistRadar;
        // index in the array of all radar objects for highlighted radar object
        public int mMinDistRadarIndex;
        // radar receivers number where the object was received at
        public int mRadarReceiveNum;

        public RadarMin() {
            mMinDistRadar = 1.0e9;
            mMinDistRadarIndex = -1;
            mRadarReceiveNum = 0;
        }

        public void SetRadarHightlightedData(int index, int receiveNum, double dist) {
            mMinDistRadarIndex = index;
            mRadarReceiveNum = receiveNum;
            mMinDistRadar = dist;
        }
    }


    /**
     * Clear all highlighted objects types
     */
    public void Clear() {
            // Resets every holder to its sentinel. The open info message is removed too, so a new
            // tap never leaves the old dialog showing.
            mAirspaceMin.mMinDistAirspace = 1.0e9;
            mObjectMin.mMinDistObject = 1.0e9;
            mRadarMin.mMinDistRadar = 1.0e9;
            mObjectMin.mMinDistObjectID = -1;
            mRadarMin.mMinDistRadarIndex = -1;
            mObjectMin.mVIString = "";
            mHighlatedObjectType = 0;
            mAirspaceMin.mAirspaceItem = null;
            // Removes the previously opened info dialog, or calls with -1 when none has been
            // opened.
            InfoEngine.RemoveMessage(mLastInfoDlgID);
    }

    /**
     * Checks all highlighted objects types to be highlighted and sets what to be highlighted
     */
    private void CheckAllToHighLight() {
            // Defaults to the sentinel, so a type with no candidate can never win the comparison.
            double min_dist_airspace = 1.0e9;
            double min_dist_object = 1.0e9;
            double min_dist_radar = 1.0e9;

            // An airspace counts only when an item is held. A distance with no item is ignored.
            if (mAirspaceMin.mAirspaceItem != null) {
                min_dist_airspace = mAirspaceMin.mMinDistAirspace;
            }
            if (mObjectMin.mMinDistObjectID >= 0) {
                // Object and radar distances are scaled down before comparison, so they win
                // against an airspace at the same raw distance. With 0.5, an object at 0.2
                // competes as 0.1 and beats an airspace at 0.15.
                min_dist_object = OBJECT_DIST_CONST * mObjectMin.mMinDistObject;
            }
            if (mRadarMin.mMinDistRadarIndex >= 0) {
                min_dist_radar = RADAR_DIST_CONST * mRadarMin.mMinDistRadar;
            }

            // 1.0e9 is the "not set" sentinel. When every candidate still holds it, nothing is
            // highlighted.
            if (min_dist_airspace == 1.0e9 && min_dist_object == 1.0e9
                        && min_dist_radar == 1.0e9) {
                mHighlatedObjectType = NOTHING;
            } else if (min_dist_airspace < min_dist_object && min_dist_airspace < min_dist_radar) {
                mHighlatedObjectType = MapHighlight.AIRSPACE;
            } else if (min_dist_object < min_dist_airspace && min_dist_object < min_dist_radar) {
                mHighlatedObjectType = MapHighlight.DATABASE_OBJECT;
            } else if (min_dist_radar < min_dist_airspace && min_dist_radar < min_dist_object) {
                mHighlatedObjectType = MapHighlight.RADAR_OBJECT;
            } else {
                mHighlatedObjectType = NOTHING;
            }
    }

    /**
     * Set up highlighting according to current database object to be highlighted
     */
    private void SetHighlighting(NavItem vor) {
        mObjectMin.mVIString = vor.FormatStringToFile();
    }

    /**
     * Remove any highlighting, doesn't close any dialogs
     */
    public void RemoveHighlighting() {
        mHighlatedObjectType = NOTHING;
    }

    /**
     * Highlighted object type
     *
     * @return NOTHING, AIRSPACE, DATABASE_OBJECT or RADAR_OBJECT
     */
    public int WhatIsHighLighted() {
        return mHighlatedObjectType;
    }

    /**
     * Remove highlighting of airspace
     */
    public void ResetAirspaceHighlight() {
            // State, message and redraw are reset only when an airspace is the current type.
            // Otherwise this does nothing.
            if (mHighlatedObjectType == AIRSPACE) {
                mHighlatedObjectType = NOTHING;
                mAirspaceMin.mMinDistAirspace = 1.0e9;
                InfoEngine.RemoveMessage(mLastInfoDlgID);
                FIFRenderer.Render();
            }
    }

    /**
     * Remove highlighting of object
     */
    public void ResetObjectHighlight() {
            // The ID is cleared unconditionally, so GetHighlightedObjectID and the navigate
            // actions see no object even when another type is highlighted.
            mObjectMin.mMinDistObjectID = -1;
            if (mHighlatedObjectType == DATABASE_OBJECT) {
                mHighlatedObjectType = NOTHING;
                mObjectMin.mMinDistObject = 1.0e9;
                InfoEngine.RemoveMessage(mLastInfoDlgID);
                FIFRenderer.Render();
            }
    }

    /**
     * Remove highlighting of radar object
     */
    public void ResetRadarHighlight() {
            // The index is cleared even when radar is not the current type.
            mRadarMin.mMinDistRadarIndex = -1;
            if (mHighlatedObjectType == RADAR_OBJECT) {
                mHighlatedObjectType = NOTHING;
                mRadarMin.mMinDistRadar = 1.0e9;
                InfoEngine.RemoveMessage(mLastInfoDlgID);
                FIFRenderer.Render();
            }
    }

    /**
     * Gets distance of currently highlighted airspace
     *
     * @return distance or 1e9
     */
    public double GetDistAirspace() {
            return mAirspaceMin.mMinDistAirspace;
    }

    /**
     * Get a copy of the highlighted airspace item if its info dialog is visible
     * Otherwise return null
     *
     * @return item or null
     */
    public AirspaceItem CopyHighlightedAirspace() {
        // Returns null once the info dialog is gone, even though the item is still held.
        if (mHighlatedObjectType != AIRSPACE || !InfoEngine.IsThisVisible(mLastInfoDlgID))
            return null;
        else
            return CopyAirspace();
    }

    /**
     * Get the currently highlighted airspace item regardless dialog open or not
     *
     * @return item or null
     */
    public AirspaceItem CopyAirspace() {
        AirspaceItem rc = null;
        if (mAirspaceMin.mAirspaceItem != null) {
            try {
                rc = new AirspaceItem(mAirspaceMin.mAirspaceItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rc;
    }

    /**
     * Gets distance of currently highlighted database object
     *
     * @return distance or 1e9
     */
    public double GetDistObject() {
            return mObjectMin.mMinDistObject;
    }

    /**
     * Checks if given obj is highlighted
     *
     * @param obj - ID of the database object
     * @param list_in_use - list the object belongs to
     *
     * @return true if highlighted false if not
     */
    public boolean IsObjectHiglighted(int obj, int list_in_use) {
            // Also requires the info dialog to be visible, so closing the dialog ends the
            // highlight for callers.
            return mHighlatedObjectType == DATABASE_OBJECT &&
                        mObjectMin.mMinDistObjectID == obj &&
                        mObjectMin.mMinDistObjectListInUse == list_in_use && InfoEngine.IsThisVisible(mLastInfoDlgID);
    }

    /**
     * Get currently highlighted object ID
     *
     * @return ID or -1 if no object highlighted
     */
    public int GetHighlightedObjectID() {
            return  mHighlatedObjectType == DATABASE_OBJECT ? mObjectMin.mMinDistObjectID : -1;
    }

    private String GetVIString() {
            // Returns an empty string unless a database object is highlighted. The actions below
            // treat an empty string as nothing to act on.
            return mHighlatedObjectType == DATABASE_OBJECT ? mObjectMin.mVIString : "";
    }

    /**
     * Returns false when no object is highlighted, its string is empty, or route editing is
     * inactive.
     */
    private boolean AddRouteWPT() {
            boolean rc = true;
            int obj = GetHighlightedObjectID();
            String db_obj = GetVIString();
            if (obj >= 0 && db_obj.length() > 0 && RouteMapEdit.IsActive()) {
                RouteWPT dbo = new RouteWPT();
                // A waypoint built from the highlighted database object is tagged with source 1.
                dbo.mSource = 1;
                dbo.vi.TranslateString(db_obj);
                RouteMapEdit.AddWPItem(dbo, -1, mHandler);

            } else {
                rc = false;
            }
            return rc;
    }

    private boolean createNewRoute() {
        boolean rc = false;
        int obj = GetHighlightedObjectID();
        String db_obj = GetVIString();
        // Only when no route is being edited. The handler receives the object string with message
        // 50.
        if (obj >= 0 && db_obj.length() > 0 && !RouteMapEdit.IsActive()) {
            MyPrefs.SendMessage(50, 0, mHandler, db_obj);
            rc = true;
        }
        return rc;
    }

    /**
     * Rebuilds the item with only the fields a waypoint needs, and returns an empty string when
     * nothing is highlighted.
     */
    private String GetVIWPTString() {
        String rc, s = GetVIString();
        if (s.length() <= 0) {
            rc = "";

        } else {
            NavItem ni = new NavItem();
            ni.TranslateString(s);

            // items with a localizer get type 5, others keep their type
            NavItem vi = new NavItem();
            if (NavItem.HasLocalizer(ni.ItemType))
                vi.ItemType = 5;
            else
                vi.ItemType = ni.ItemType;
            vi.Detail = ni.Detail;
            vi.Name = ni.Name;
            vi.Path = ni.Path;
            vi.Notes = ni.Notes;
            vi.Longitude = ni.Longitude;
            vi.Latitude = ni.Latitude;
            vi.Elev = ni.Elev;
            vi.ICAOCode = ni.ICAOCode;
            rc = vi.FormatStringToFile();
        }
        return rc;
    }

    private boolean Navigate1(Context context) {
        boolean rc = true;
        int obj = GetHighlightedObjectID();
        String db_obj = GetVIWPTString();
        if (obj >= 0 && db_obj.length() > 0) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference is saved before the message is posted, so the handler reads the new
            // NAV1 target.
            NavItemList.SaveNAV1ToPreferences(pref, db_obj, true, obj);
            // processed by the handler
            MyPrefs.SendMessage(41, 0, mHandler, "");
        } else {
            rc = false;
        }
        return rc;
    }

     private boolean Navigate2(Context context) {
        boolean rc = false;
        int obj = GetHighlightedObjectID();
        String db_obj = GetVIWPTString();
        if (obj >= 0 && db_obj.length() > 0) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference is saved before message 45 is posted, for the same reason as NAV1.
            NavItemList.SaveNAV2ToPreferences(pref, db_obj, obj);
            // processed by the handler
            MyPrefs.SendMessage(45, 0, mHandler, "");
            rc = true;
        }
        return rc;
    }

    /**
     * Gets distance of currently highlighted radar object
     *
     * @return distance or 1e9
     */
    public double GetDistRadar() {
            return mRadarMin.mMinDistRadar;
    }

    /**
     * Get currently highlighted radar object index in the array of radar objects
     *
     * @return index or -1 if no object highlighted
     */
    public int GetRadarIndex() {
        return  mRadarMin.mMinDistRadarIndex;
    }

    /**
     * Checks if given radar object is highlighted
     *
     * @param obj - index of the radar object within the radar objects array
     * @param num - radar receiver ID where object is detected at
     *
     * @return true if highlighted or false if not
     */
    public boolean IsRadarHiglighted(int obj, int num) {
        return  mHighlatedObjectType == RADAR_OBJECT &&
                    mRadarMin.mMinDistRadarIndex == obj &&
                    mRadarMin.mRadarReceiveNum == num;
    }

    /**
     * Highlight given airspace item
     *
     * @param dlg_obj_id - ID of the info dialog showing the airspace
     * @param airspace - airspace to highlight
     */
    public void HightLightAirspace(int dlg_obj_id, AirspaceItem airspace) {
            // Clear also resets the dialog ID. The new one is set after it, so it is not removed.
            Clear();
            mHighlatedObjectType = AIRSPACE;
            mLastInfoDlgID = dlg_obj_id;
            try {
                // If the copy fails, the type stays AIRSPACE while the item is null.
                mAirspaceMin.mAirspaceItem = new AirspaceItem(airspace);
            } catch (Exception ex) {
            }
    }

    public AirspaceMin GetAirspaceMin() {
        return mAirspaceMin;
    }

    /**
     * Highlight map object nearest to given point on map (latitude and longitude)
     */
    public void HighlightMapObject(double plot_lat_in, double plot_lon_in,
                                   OpenGLAirspaces airspaces, OpenGLDatabaseObjects dbo,
                                   OpenGLRadar gl_radar, float gl_out_x, float gl_out_y,
                                   float gl_label_font_height) {
            // Order matters. All three searches fill their holders first, then a single type is
            // chosen. The two types that lost are then reset, which clears their indices.
            MapHighlight hl = this;
            hl.Clear();

            airspaces.TestHighlightNearestAirspace(plot_lat_in, plot_lon_in, hl.GetAirspaceMin());

            NavItem nav_item = dbo.TestHighlightNearestObject(plot_lat_in, plot_lon_in, hl.mObjectMin);

            gl_radar.TestHighlightNearestRadar(plot_lat_in, plot_lon_in, hl.mRadarMin);

            // decide which one is closest or nothing within max. distance
            hl.CheckAllToHighLight();

            // tell objects to highlight themselves and set up type specific parameters
            if (hl.WhatIsHighLighted() == MapHighlight.AIRSPACE) {
                // The airspace search can report a distance while SetHighlight returns null. In
                // that case the highlight is dropped instead of opening an empty dialog.
                AirspaceItem airspace = airspaces.SetHighlight();
                if (airspace != null) {
                    // open info dialog directly
                    AirspaceWarningItem wi = new AirspaceWarningItem(airspace, 5);
                    hl.mLastInfoDlgID = InfoEngine.AddAirspace(wi, MsgHeader.TapMapObjectDuration, 12,
                            0, false);
                } else {
                    hl.ResetAirspaceHighlight();
                }

            } else {
                hl.ResetAirspaceHighlight();
            }

            if (hl.WhatIsHighLighted() == MapHighlight.DATABASE_OBJECT) {
                dbo.SetHighlight(nav_item);

                if (nav_item != null) {
                    hl.SetHighlighting(nav_item);

                    mLastInfoDlgID = InfoEngine.AddDatabaseObject(nav_item, MsgHeader.TapMapObjectDuration,
                            12, 0, false,
                            new MsgHeader.onNavigateListener() {
                                @Override
                                public void longTapDismissDlg(Context context, int nav) {
                                    // Long-tap codes: 4 sets NAV2, 1 sets NAV1, 6 adds a route
                                    // waypoint or starts a new route.
                                    switch (nav) {
                                        case 4:
                                            Navigate2(context);
                                            break;
                                        case 1:
                                            Navigate1(context);
                                            break;
                                        case 6:
                                            if(RouteMapEdit.IsActive()) {
                                                AddRouteWPT();
                                            } else {
                                                createNewRoute();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                } else {
                    hl.ResetObjectHighlight();
                }

            } else {
                // drop database object highlighting
                hl.ResetObjectHighlight();
            }

            if (hl.WhatIsHighLighted() == MapHighlight.RADAR_OBJECT) {
                // tell radar to set highlighting
                RadarObject highlighted_ro = gl_radar.SetHighlight();
                if (highlighted_ro != null) {
                    hl.mLastInfoDlgID = InfoEngine.AddRadarObject(highlighted_ro, MsgHeader.TapMapObjectDuration,
                            12, 0, false);
                } else {
                    hl.ResetRadarHighlight();
                }

            } else {
                // drop radar object highlighting
                hl.ResetRadarHighlight();
            }

    }

    /**
     * Highlight vertical cut airspace nearest to given point
     *
     *  x_gl, y_gl - coordinates of the tapped point
     */
    public void HighlightVerticalCutObject(double x_gl, double y_gl, OpenGLVerticalCut vcut) {
            MapHighlight hl = this;
            hl.Clear();

            // Only airspaces are searched here. When none is found, the state stays cleared with
            // NOTHING.
            if (vcut.TestHighlightNearestAirspace((float)x_gl, (float)y_gl, GetAirspaceMin())) {
                    // it's been found highlighted item and parameters are set in this.mAirspaceMin
                    mHighlatedObjectType = MapHighlight.AIRSPACE;
                    AirspaceWarningItem wi = new AirspaceWarningItem(GetAirspaceMin().mAirspaceItem, 5);
                    mLastInfoDlgID = InfoEngine.AddAirspace(wi, MsgHeader.TapMapObjectDuration,
                            12, 0, false);
            }
    }

}
