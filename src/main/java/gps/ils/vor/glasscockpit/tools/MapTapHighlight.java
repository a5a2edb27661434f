package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import geo.NavItem;

import gps.ils.vor.glasscockpit.activities.AirspaceEntryRunnable;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListActivity;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.RadarDataHolder;
import gps.ils.vor.glasscockpit.opengl.AirspaceRenderer;
import gps.ils.vor.glasscockpit.opengl.MapShape;
import gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;
import gps.ils.vor.glasscockpit.opengl.RadarOverlay;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.ArrayList;
import java.util.Collections;

public class MapTapHighlight
{
  // Maximum distance for tap to hit map item
  public static final float MAX_TOUCH_DIST = 0.25f;
  // Same for AFCT symbol
  public static final float MAX_TOUCH_DIST_AFCT_SYMBOL = 0.08f;
  // Minus distance in mm from taped position, e.g. 1.0 means one mm closer to an object.
  private final static float OBJECT_DIST_MINUS_MM = 1.8f;
  private final static float RADAR_DIST_MULTIPLY = 0.5f;
  private final static float RADAR_DIST_MINUS_MM = 1.0f;
  private final static float OBJECT_DIST_MULTIPLY = 0.7f;
  // Handler for messages about the selected object
  private static Handler handler;
  // Kind of selected object found at a position
  public static final int NOTHING = 0;
  public static final int AIRSPACE = 1;
  public static final int DATABASE_OBJECT = 2;
  public static final int RADAR_OBJECT = 3;
  // Object found at a position
  private AirspaceNearest airspaceMin;
  private ObjectNearest objectMin;
  private RadarNearest radarMin;
  // Last info dialog showen for airspace or object
  private int lastInfoDlgId;
  // Kind of object found at a position
  private int highlightedObjectType;
  // List of objects closer than max. allowed distance to some tap coordinates
  private ArrayList<DistanceEntry> nearestObjects;
  // Key in shared preferences
  private static final String MAX_NEAREST_ARRAY_KEY = "MapHighlight.nearestArrayConst";
  // Maximum value
  public static final float MAX_NEAREST_ARRAY_CONST = 1.0f;
  // Minimum value
  public static final float MIN_NEAREST_ARRAY_CONST = 0.2f;
  // Nearest array constant
  private static float nearestArrayConst = 0.5f;

  /**
   * Contructor
   */
  public MapTapHighlight()
  {
    // All nearest values start at the 1e9f "not found" sentinel and id or index -1, matching the
    // checks in selectNearestAtTap.
    nearestObjects = new ArrayList<>(10);
    airspaceMin    = new AirspaceNearest();
    objectMin      = new ObjectNearest();
    radarMin       = new RadarNearest();
    lastInfoDlgId  = -1;
    highlightedObjectType = NOTHING;
  }    // MapTapHighlight

  /**
   * Class AirspaceNearest stores parameters of an airspace found neart an user click on map
   */
  public static class AirspaceNearest
  {
    // Distance of nearest airspace
    public double        minDistAirspace;
    // Copy of the nearest airspace.
    public AirspaceItem  airspaceItem;

    public AirspaceNearest()
    {
      minDistAirspace = 1e9f;
      airspaceItem = null;
    }

    /**
     * The distance is stored even if copying the item fails. In that case airspaceItem keeps its
     * previous value, which may be null.
     */
    public final void setAirspaceNearest(double minDistAirspace, AirspaceItem nearItem)
    {
      this.minDistAirspace = minDistAirspace;
      try
      {
        airspaceItem = new AirspaceItem(nearItem);
      }
      catch (Exception e)
      {}
    }
  }

  /**
   * Class ObjectNearest stores parameters of an database object found neart an user click on map
   */
  public static class ObjectNearest
  {
    // Distance of nearest database object
    private double minDistObject;
    // ID of the nearest database object
    private long   minDistObjectId;
    // List in which the nearest database object was found
    private int    minDistObjectListInUse;
    // Serialized text of the nearest database object
    private String navItemString;

    public ObjectNearest()
    {
      minDistObject = 1e9f;
      minDistObjectId = -1l;
      minDistObjectListInUse = 0;
      navItemString = "";
    }

    //---------------------------------------------------------------
    // Getters
    //---------------------------------------------------------------

    public final static double getMinDistObject(ObjectNearest instance)
    {
      return instance.minDistObject;
    }

    public final static long getMinDistObjectId(ObjectNearest instance)
    {
      return instance.minDistObjectId;
    }

    public final static int getMinDistObjectListInUse(ObjectNearest instance)
    {
      return instance.minDistObjectListInUse;
    }

    public final static String getNavItemString(ObjectNearest instance)
    {
      return instance.navItemString;
    }

    //---------------------------------------------------------------
    // Setters
    //---------------------------------------------------------------

    public final void setNearest(long id, int listInUse, double dist)
    {
      minDistObjectId        = id;
      minDistObjectListInUse = listInUse;
      minDistObject          = dist;
    }

    public final static void setNavItemString(ObjectNearest instance, String navStr)
    {
      instance.navItemString = navStr;
    }

    public final static void resetMinDistObject(ObjectNearest instance)
    {
      instance.minDistObject = 1e9f;
    }

    public final static void resetMinDistObjectId(ObjectNearest instance)
    {
      instance.minDistObjectId = -1l;
    }
  }

  /**
   * Class RadarNearest stores parameters of a radar object found neart an user click on map
   */
  public static class RadarNearest
  {
    // Distance of nearest radar object
    public double minDistRadar;
    // Index in a radar list of the found radar object
    public int    minDistRadarIndex;
    // ID of radar receive during which the nearest object was found
    public int    radarReceiveNum;

    public RadarNearest()
    {
      minDistRadar = 1e9f;
      minDistRadarIndex = -1;
      radarReceiveNum = 0;
    }
  }

  /**
   * Set handler for communicatig selected item with other threads
   * @param hndl
   */
  public static void setHandler(Handler hndl)
  {
    handler = hndl;
  }

  /**
   * Load highlight contant - distance to highlighted object
   * @param pref
   */
  public static void loadNearestArrayConst(SharedPreferences pref)
  {
    // The value is taken without clamping to MIN/MAX_NEAREST_ARRAY_CONST. The default 0.5 matches
    // the static initial value.
    float value = pref.getFloat(MAX_NEAREST_ARRAY_KEY, 0.5f);
    nearestArrayConst = value;
  }

  /**
   * Save highlight contant - distance to highlighted object
   */
  public static void saveNearestArrayConst(float newValue, Context context)
  {
    nearestArrayConst = newValue;
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putFloat(MAX_NEAREST_ARRAY_KEY, newValue);
    // commit writes synchronously and blocks the calling thread until the value is on disk.
    editor.commit();
  }

  //----------------------------------------------------------------------
  // Static getters
  //----------------------------------------------------------------------

  public static AirspaceNearest getAirspaceNearest(MapTapHighlight instance)
  {
    return instance.airspaceMin;
  }

  public static ObjectNearest getObjectNearest(MapTapHighlight instance)
  {
    return instance.objectMin;
  }

  public static RadarNearest getRadarNearest(MapTapHighlight instance)
  {
    return instance.radarMin;
  }

  //----------------------------------------------------------------------
  // Static setters
  //----------------------------------------------------------------------

  public static void setHighlightedObjectType(MapTapHighlight instance, int objectType)
  {
    instance.highlightedObjectType = objectType;
  }

  //----------------------------------------------------------------------
  // Static operations
  //----------------------------------------------------------------------

  /**
   * Add highlighted object to the route (only if route is active)
   */
  public static void navigateToHighlightedObject(MapTapHighlight instance)
  {
    long   objectId = instance.getHighlightedObjectId();
    // The nav text is used only for database objects, so airspace and radar highlights are never
    // inserted as waypoints.
    String navStr = instance.highlightedObjectType == DATABASE_OBJECT ? ObjectNearest.getNavItemString(instance.objectMin) : "";

    // Both a valid id of 0 or more and nonempty text are required, so the same guard covers a
    // cleared highlight.
    if (objectId < 0 || navStr.length() <= 0)
      return;
    if (RouteManager.isRouteActive() == false)
      return;

    // Insert selected object to route
    Waypoint wptNew = new Waypoint();
    wptNew.source = 1;
    wptNew.navItem.parseLine(navStr);
    RouteManager.insertWaypoint(wptNew, -1, handler);
  } // navigateToHighlightedObject

  /**
   * Send selected objet UI whick shows menu for selected object
   */
  public static void sendHighlightedObjectMessage(MapTapHighlight instance)
  {
    long   objectId = instance.getHighlightedObjectId();
    String navStr = instance.highlightedObjectType == DATABASE_OBJECT ? ObjectNearest.getNavItemString(instance.objectMin) : "";

    if (objectId < 0 || navStr.length() <= 0)
      return;

    // Only if route is not active
    if (RouteManager.isRouteActive() == false)
      AppUtils.sendProgressMessage(50, 0, handler, navStr);
  } // sendHighlightedObjectMessage

  /**
   * Set the highlighted object as the NAV1 waypoint (direct to)
   */
  public static void addHighlightedObjectToNavList(MapTapHighlight instance, Context context)
  {
    long   objectId = instance.getHighlightedObjectId();
    String serial = instance.getHighlightedNavItemString();

    // The list operations use the normalized text from getHighlightedNavItemString, not the raw
    // stored text.
    if (objectId < 0 || serial.length() <= 0)
      return;

    SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(context);
    NavItemList.saveSelectedWaypoint(shPref, serial, true, objectId);
    AppUtils.sendProgressMessage(41, 0, handler, "");
  } // addHighlightedObjectToNavList

  /**
   * Set the highlighted object as the NAV2 waypoint
   */
  public static void removeHighlightedObjectFromNavList(MapTapHighlight instance, Context context)
  {
    long   objectId = instance.getHighlightedObjectId();
    String serialNew = instance.getHighlightedNavItemString();

    if (objectId < 0 || serialNew.length() <= 0)
      return;

    SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(context);
    NavItemList.saveSelectedWaypoint2(shPref, serialNew, objectId);
    AppUtils.sendProgressMessage(45, 0, handler, "");
  } // removeHighlightedObjectFromNavList

  public static float getNearestArrayConst()
  {
    return nearestArrayConst;
  }

  //----------------------------------------------------------------------
  // Non static operations
  //----------------------------------------------------------------------

  /**
   * Reset kind of highlighted object
   */
  public final void resetHighlightedObjectType()
  {
    highlightedObjectType = NOTHING;
  }

  /**
   * Clear higlit from airspace (clear airspace)
   */
  public final void clearAirspaceHighlight()
  {
    // Does nothing unless an airspace is the current highlight, so calling it from the other
    // branches of showHighlightedInfo does not dismiss other dialogs.
    if (highlightedObjectType != AIRSPACE)
      return;
    resetHighlightedObjectType();
    airspaceMin.minDistAirspace = 1e9f;
    InfoDialogManager.dismissOrRemind(lastInfoDlgId);
    GlScreenRenderer.requestRenderIfDirty();
  } // clearAirspaceHighlight

  /**
   * Clear highlite from database object
   */
  public final void clearObjectHighlight()
  {
    // The id is cleared even when another kind is highlighted, so stale object ids never count as
    // found in later distance picks. The distance is reset only together with the highlight.
    objectMin.resetMinDistObjectId(objectMin);
    if (highlightedObjectType == DATABASE_OBJECT)
    {
      resetHighlightedObjectType();
      objectMin.resetMinDistObject(objectMin);
      InfoDialogManager.dismissOrRemind(lastInfoDlgId);
      GlScreenRenderer.requestRenderIfDirty();
    }
  }

  /**
   * Clear higlite from an objectect from radar
   */
  public final void clearRadarHighlight()
  {
    // The same reasoning applies as for objects: the index is always invalidated, and the dialog
    // is closed only if radar was shown.
    radarMin.minDistRadarIndex = -1;
    if (highlightedObjectType == RADAR_OBJECT)
    {
      resetHighlightedObjectType();
      radarMin.minDistRadar = 1e9f;
      InfoDialogManager.dismissOrRemind(lastInfoDlgId);
      GlScreenRenderer.requestRenderIfDirty();
    }
  } // clearRadarHighlight

  /**
   * Highlight the found highlighted object (airspace, object from database, radar object) and show info dialog for it.
   */
  public final void showHighlightedInfo(Context context, NavItem navItem, 
                                        AirspaceRenderer airspace, NearbyObjects objects, RadarOverlay radar)
  {
    // Airspace
    if (highlightedObjectType == AIRSPACE)
    {
      // Get copy of highlighted AirspaceItem
      AirspaceItem itemNearest = airspace.loadVhfForHighlight();
      if (itemNearest != null)
      {
        AirspaceWarning wrng   = new AirspaceWarning(5, itemNearest);
        long            duration = MsgHeader.mapTapObjectDuration;
        lastInfoDlgId = InfoDialogManager.addAirspaceInfo(wrng, duration, 12, 0, false);

        // If route is active, show menu for active route
        if (RouteManager.isRouteActive() && context instanceof FIFActivity)
        {
          FIFActivity faiMainFrame = (FIFActivity)context;
          // If the route is still active
          if (RouteManager.isRouteActive())
            faiMainFrame.runOnUiThread(new AirspaceEntryRunnable(faiMainFrame, itemNearest, -1e6f, -1e6f));
        }
      }
      else
        clearAirspaceHighlight();
    }
    else
      clearAirspaceHighlight();

    // Object from database
    if (highlightedObjectType == DATABASE_OBJECT)
    {
      // Calling requestRenderIfDirty twice is harmless, because it only renders when state
      // changed.
      if (navItem != null)
        GlScreenRenderer.requestRenderIfDirty();
      // Show info if navigation object is defined and set navigaton class object
      if (navItem != null)
      {
        // The serialized item is stored so later route and list actions can rebuild the object
        // without the NavItem instance.
        objectMin.setNavItemString(objectMin, navItem.serialize());
        long            duration = MsgHeader.mapTapObjectDuration;
        StateCallbackAdapter infoCallbacks = new StateCallbackAdapter(this);
        lastInfoDlgId = InfoDialogManager.addNavItemInfo(navItem, duration, infoCallbacks);
      }
      else
        clearObjectHighlight();
    }
    else
      clearObjectHighlight();

    // Radar object
    if (highlightedObjectType == RADAR_OBJECT)
    {
      RadarObject obj = radar != null ? radar.getHighlightedObject() : null;

      if (obj != null)
      {
        long            duration = MsgHeader.mapTapObjectDuration;
        RadarDataHolder radarInfo = new RadarDataHolder();
        radarInfo.header.setPriority(12);
        radarInfo.header.duration = duration;
        radarInfo.header.infoType = 0;
        radarInfo.header.sound = false;
        radarInfo.radarObject = obj;
        InfoDialogManager.enqueue(radarInfo);
        lastInfoDlgId = radarInfo.header.getId();
      }
      else
        clearRadarHighlight();
    }
    else
      clearRadarHighlight();
  } // showHighlightedInfo

  //----------------------------------------------------------------------
  // Kind of highlighted object
  //----------------------------------------------------------------------

  public final int getHighlightedObjectType()
  {
    return highlightedObjectType;
  }

  /**
   * Refresh airport icon type and VHF frequencies of the nearest objects
   */
  public final void refreshNearestObjectVhf()
  {
    NavDatabase db = new NavDatabase();
    // If the database cannot be opened, all entries keep their old VHF and icon data.
    if (db.open() == false)
      return;

    // For all objects
    for (DistanceEntry distEnt : nearestObjects)
    {
      // If database object
      if (distEnt.object instanceof NavItem)
      {
        NavItem navItem = (NavItem)distEnt.object;

        // If airfield
        if (NavItem.isServicedAirport(navItem.itemType, navItem.detail))
          navItem.aptIconType = db.getAirportIconType(navItem.pathId, navItem.icao);

        // If any ID
        if (navItem.icao.length() != 0)
          navItem.vhf = db.getNavItemVhf(navItem.country, navItem.icao, false);
      }

      // If airspace
      if (distEnt.object instanceof AirspaceItem)
      {
        AirspaceItem airspaceItem = (AirspaceItem)distEnt.object;
        // A missing code skips the database lookup for this airspace.
        if (airspaceItem.vhfCode == null)  // Null check
          continue;

        // In database
        airspaceItem.vhf = db.getAirspaceVhf(airspaceItem.name, airspaceItem.countryCode, airspaceItem.code, airspaceItem.vhfCode,
                                 airspaceItem.airspaceClass, airspaceItem.type, true);
      }
    }
    // close is skipped if a lookup throws, because it is not in a finally block.
    db.close();
  } // refreshNearestObjectVhf

  /**
   * Reset nearest objects and clear the list of nearest objects
   */
  public final void resetNearestObjects()
  {
    airspaceMin.minDistAirspace = 1e9f;
    objectMin.resetMinDistObject(objectMin);
    radarMin.minDistRadar = 1e9f;
    objectMin.resetMinDistObjectId(objectMin);
    radarMin.minDistRadarIndex = -1;
    objectMin.setNavItemString(objectMin, "");
    highlightedObjectType = NOTHING;
    airspaceMin.airspaceItem = null;
    // Dismisses whatever dialog was last opened from a tap, whatever its kind.
    InfoDialogManager.dismissOrRemind(lastInfoDlgId);

    nearestObjects.clear();
  } // resetNearestObjects

  /**
   * Returns copy of highlighted AirspaceItem.
   */
  public final AirspaceItem getAirspaceItemCopy()
  {
    AirspaceItem copy = null;
    try
    {
      if (airspaceMin.airspaceItem != null)
        copy = new AirspaceItem(airspaceMin.airspaceItem);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return copy;
  } // getAirspaceItemCopy()

  /**
   * Get airspace item which is shown in displayed airspace info
   */
  public final AirspaceItem getShownAirspaceItem()
  {
    // Returns a copy only while the airspace dialog from this highlight is still visible.
    // Otherwise it returns null.
    if (highlightedObjectType == AIRSPACE && InfoDialogManager.isShowingType(lastInfoDlgId))
      return getAirspaceItemCopy();
    return null;
  } // getShownAirspaceItem

  //----------------------------------------------------------------------
  // Non static getters
  //----------------------------------------------------------------------

  public final AirspaceNearest getAirspaceNearestInstance()
  {
    return airspaceMin;
  }

  public final double getMinAirspaceDist()
  {
    return airspaceMin.minDistAirspace;
  }

  public final double getMinRadarDist()
  {
    return radarMin.minDistRadar;
  }

  public final long getHighlightedObjectId()
  {
    long objectId = -1l;

    if (highlightedObjectType == DATABASE_OBJECT)
      objectId = objectMin.getMinDistObjectId(objectMin);

    return objectId;
  }

  public final String getHighlightedNavItemString()
  {
    String navItemString = highlightedObjectType == DATABASE_OBJECT ? ObjectNearest.getNavItemString(objectMin) : "";

    // No highlighted object
    if (navItemString.length() <= 0)
      return "";

    // Parse navigation item
    NavItem nav1 = new NavItem();
    nav1.parseLine(navItemString);

    // Landing
    NavItem nav2 = new NavItem();
    if (NavItem.isLandingKind(nav1.itemType))
      nav2.itemType = 5;
    else
      nav2.itemType = nav1.itemType;
    nav2.detail = nav1.detail;
    nav2.name = nav1.name;
    nav2.path = nav1.path;
    nav2.notes = nav1.notes;
    nav2.longitude = nav1.longitude;
    nav2.latitude = nav1.latitude;
    nav2.elev = nav1.elev;
    nav2.icao = nav1.icao;
    return nav2.serialize();
  }

  public final int getMinRadarIndex()
  {
    return radarMin.minDistRadarIndex;
  }

  //----------------------------------------------------------------------
  // General operations for all static containers
  //----------------------------------------------------------------------

  public final void highlightAirspace(int infoDlgId, AirspaceItem airspaceItem)
  {
    // Resetting also dismisses the previous dialog. lastInfoDlgId is set afterwards, so the new
    // dialog survives.
    resetNearestObjects();
    highlightedObjectType = AIRSPACE;
    lastInfoDlgId         = infoDlgId;
    try
    {
      airspaceMin.airspaceItem = new AirspaceItem(airspaceItem);
    }
    catch (Exception e)
    {}
  } // highlightAirspace

  /**
   * Opens info about given airspace
   */
  public final void openAirspaceInfo(Context context, AirspaceItem airspaceItem, AirspaceRenderer airspace,
                                     float latitude, float longitude)
  {
    // No airspace item
    if (airspaceItem == null)
      return;

    // If NOTAM
    if (airspaceItem.type == 12)
    {
      NotamFaaListActivity.launchFromNotamId(context, airspaceItem.notamId);
      return;
    }

    // Clear highlieted database object
    clearObjectHighlight();
    // Clear highlieted radar object
    clearRadarHighlight();
    // Highliet airspace
    highlightedObjectType = AIRSPACE;
    // A fixed distance of 1.0 marks the airspace as found. Only the item copy matters for the
    // highlight here.
    airspaceMin.setAirspaceNearest(1.0, airspaceItem);
    // Get copy of highlighted AirspaceItem
    AirspaceItem itemNearest = airspace.loadVhfForHighlight();
    if (itemNearest == null)
    {
      clearAirspaceHighlight();
      return;
    }
    AirspaceWarning wrng = new AirspaceWarning(5, itemNearest);
    long duration = MsgHeader.mapTapObjectDuration;
    lastInfoDlgId = InfoDialogManager.addAirspaceInfo(wrng, duration, 12, 0, false);
    // Airspace with fewer than three points is replaced by the highlighted copy
    if (airspaceItem.coordsList.size() < 3)
      airspaceItem = itemNearest;

    // If route is active, show menu for active route
    if (RouteManager.isRouteActive() == false)
      return;
    if (context instanceof FIFActivity == false)
      return;
    FIFActivity faiMainFrame = (FIFActivity)context;
    // If the route is still active
    if (RouteManager.isRouteActive())
      faiMainFrame.runOnUiThread(new AirspaceEntryRunnable(faiMainFrame, airspaceItem, latitude, longitude));
  } // openAirspaceInfo

  /**
   * Identify the nearest objects at the given coordinate and find out which object is hit
   * @param airspaceOverlay
   * @param radarOverlay
   * @param x coordinate
   * @param y coordinate
   */
  public final void selectNearestAtTap(Context context, double x, double y,
                                       AirspaceRenderer airspaceOverlay, NearbyObjects nearestObjOverlay, RadarOverlay radarOverlay,
                                       boolean checkDifficulties)
  {
    // Clears all three minima and the list first, because each finder only records a new minimum
    // when the hit is closer than the stored one.
    resetNearestObjects();

    // Airspaces
    NavItem navItem = null;
    AirspaceItem airspaceItem = airspaceOverlay.findNearestAirspace(x, y, this.airspaceMin, nearestObjects);
    // Navaids and airports
    navItem = nearestObjOverlay.findHighlightedItem(x, y, objectMin, nearestObjects);
    // Radar
    if (radarOverlay != null)
      radarOverlay.findNearbyObjects(x, y, radarMin, nearestObjects);
    // More than one object at caurrent tap coordinates
    int objectsHit = nearestObjects.size();

    // With two or more hits the user picks from a popup, so no highlight is chosen here. The list
    // is copied so the dialog keeps its entries when nearestObjects is cleared by a later tap.
    if (objectsHit > 1)
    {
      // Refresh VHF channels of all nearest objects
      refreshNearestObjectVhf();

      //-----------------------------------------------------
      // Sort shorter distance at the top
      //-----------------------------------------------------

      Collections.sort(nearestObjects, new DistanceComparator(this));

      //-----------------------------------------------------
      // Clone the sorted list
      //-----------------------------------------------------

      ArrayList<DistanceEntry> objectsCopy = new ArrayList<>(nearestObjects);

      //-----------------------------------------------------
      // Popup menu to pick up one object
      //-----------------------------------------------------

      Activity activity = (Activity)context;
      activity.runOnUiThread(new DialogShowRunnable(this, context, checkDifficulties,
                                                    objectsCopy, airspaceOverlay, nearestObjOverlay, radarOverlay));
    }
    // If tap only on one objec
    else
    {
      // No object hit
      if (objectsHit == 0)
      {
        // Get copy of highlighted AirspaceItem
        AirspaceItem itemNearest = airspaceOverlay.loadVhfForHighlight();
        if (itemNearest != null)
        {
          if (itemNearest.type == 12)
          {
            NotamFaaListActivity.launchFromNotamId(context, itemNearest.notamId);
            return;
          }
        }
        // Nothing highlighted, use the found airspace
        else if (airspaceItem != null && airspaceItem.type == 12)
        {
          // Launched from the found airspace only when its type is 12, like the
          // highlighted branch above.
          NotamFaaListActivity.launchFromNotamId(context, airspaceItem.notamId);
          return;
        }
      }
      else if (objectsHit == 1)
      {
        MapShape mapShape = null;
        AirspaceItem airspaceItem2 = null;

        Object object = nearestObjects.get(0).object;
        if (object instanceof MapShape && ((MapShape)object).itemType == 99)
          mapShape = (MapShape)object;
        // If airspace
        else if (object instanceof AirspaceItem && ((AirspaceItem)object).type == 12)
          airspaceItem2 = (AirspaceItem)object;
        if (mapShape != null)
        {
          NotamFaaListActivity.launchFromMapItem(context, mapShape, nearestObjOverlay);
          return;
        }
        else if (airspaceItem2 != null)
        {
          NotamFaaListActivity.launchFromNotamId(context, airspaceItem2.notamId);
          return;
        }
      }

      //----------------------------------------------------------------------------------
      // Pick the closest of airspace, database object and radar object
      //----------------------------------------------------------------------------------

      // Dynamic minimum distance from object
      float minDistPx = GlScreenRenderer.glToMm > 1 ? GlScreenRenderer.glToMm : 40;
      // Example: glToMm 20 gives 1.8/20 = 0.09 GL units, which scaleToMetres then converts before
      // it is compared with metric distances.
      float minDist   = OBJECT_DIST_MINUS_MM / minDistPx; // Objects top of airspaces
      minDist = nearestObjOverlay.scaleToMetres(minDist);

      // Dynamic minimum distance from radar object
      minDistPx = GlScreenRenderer.glToMm > 1 ? GlScreenRenderer.glToMm : 40;
      float minDist2 = RADAR_DIST_MINUS_MM * (1.0f / minDistPx);
      minDist2 = nearestObjOverlay.scaleToMetres(minDist2);

      // Airspace distance only counts when a copy of the airspace item was stored. If the copy
      // failed in setAirspaceNearest, the airspace loses the comparison.
      double distAirspace = airspaceMin.airspaceItem != null ? airspaceMin.minDistAirspace : 1e9f;
      double distObject = objectMin.getMinDistObjectId(objectMin) >= 0 ? objectMin.getMinDistObject(
        objectMin) * OBJECT_DIST_MULTIPLY - minDist : 1e9f;
      double distRadar = radarMin.minDistRadarIndex >= 0 ? radarMin.minDistRadar * RADAR_DIST_MULTIPLY - minDist2 : 1e9f;

      // No object at tap position
      if (distAirspace == 1e9f && distObject == 1e9f && distRadar == 1e9f)
        highlightedObjectType = NOTHING;
      // Airspace is closest
      else if (distAirspace < distObject && distAirspace < distRadar)
        highlightedObjectType = AIRSPACE;
      // Database object is closest
      else if (distObject < distAirspace && distObject < distRadar)
        highlightedObjectType = DATABASE_OBJECT;
      // Radar object is closest
      else if (distRadar < distAirspace && distRadar < distObject)
        highlightedObjectType = RADAR_OBJECT;
      else
        highlightedObjectType = NOTHING;
      showHighlightedInfo(context, navItem, airspaceOverlay, nearestObjOverlay, radarOverlay);
    }
  } // selectNearestAtTap

  /**
   * Find airspace at tap coordinates and highliet it
   */
  public final void selectAirspaceAtTap(double x, double y,
                                        MapOverlayRenderer mapRenderer, Context context,
                                        AirspaceRenderer airspace, NearbyObjects objects, RadarOverlay radarOverlay,
                                        boolean checkDifficulties)
  {
    resetNearestObjects();
    ArrayList<AirspaceItem> airspaces = new ArrayList<>();
    AirspaceNearest air   = airspaceMin;
    AirspaceItem    item  = null;
    double[]        close = new double[1];
    // close[0] receives the hit distance from findAirspaceAt, and airspaces collects every area
    // under the tap.
    item = mapRenderer.findAirspaceAt((float)x, (float)y, airspaces, close);
    if (item == null)
      return;
    NavDatabase db = new NavDatabase();
    if (db.open())
    {
      item.vhf = db.getAirspaceVhf(item.name, item.countryCode, item.code, item.vhfCode,
                            item.airspaceClass, item.type, true);
      db.close();
    }
    air.setAirspaceNearest(close[0], item);
    int areasHit = airspaces.size();
    if (areasHit > 1)
    {
      for (AirspaceItem asp : airspaces)
      {
        // Distance is 0 for all entries, and the list stays unsorted, keeping the renderer's
        // order.
        DistanceEntry thisEntry = new DistanceEntry(0.0, asp.id, asp);
        nearestObjects.add(thisEntry);
      }

      // Refresh VHF channels of all nearest objects
      refreshNearestObjectVhf();

      //-----------------------------------------------------
      // Clone the not sorted list
      //-----------------------------------------------------

      ArrayList<DistanceEntry> objectsCopy = new ArrayList<>(nearestObjects);

      //-----------------------------------------------------
      // Popup menu to pick up one airspace
      //-----------------------------------------------------

      final Activity activity = (Activity)context;
      activity.runOnUiThread(
        new DialogShowRunnable(this, context, checkDifficulties,
                               objectsCopy, airspace, objects, radarOverlay));
      return;
    }
    // A single area is highlighted directly, using the copy set above. If that copy failed, a null
    // item is passed.
    highlightedObjectType = AIRSPACE;
    AirspaceWarning wrng   = new AirspaceWarning(5, air.airspaceItem);
    long            duration = MsgHeader.mapTapObjectDuration;
    lastInfoDlgId = InfoDialogManager.addAirspaceInfo(wrng, duration, 12, 0, false);
  } // selectAirspaceAtTap

  public final boolean isObjectShown(int listInUse, long spsId)
  {
    // A match needs the id, the list it came from and a dialog still showing. The same id can
    // appear in different lists.
    if (highlightedObjectType == DATABASE_OBJECT && objectMin.getMinDistObjectId(objectMin) == spsId &&
        objectMin.getMinDistObjectListInUse(objectMin) == listInUse && InfoDialogManager.isShowingType(lastInfoDlgId))
    {
      return true;
    }
    return false;
  }

  public final boolean isRadarShown(int index, int receiveNum)
  {
    // Requires the same radar receive number too, because indexes refer to one particular radar
    // list. Unlike isObjectShown, dialog visibility is not checked.
    if (highlightedObjectType == RADAR_OBJECT && radarMin.minDistRadarIndex == index && radarMin.radarReceiveNum ==
        receiveNum)
    {
      return true;
    }
    return false;
  }
} // class MapTapHighlight
