package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.route.RouteListItem;
import gps.ils.vor.glasscockpit.data.route.RouteWpt;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;

import java.util.ArrayList;

/**
 * Holds the single current route: name, path, status and active waypoint are static and shared by
 * every instance, while the waypoint list, alternates and to-end totals belong to each instance.
 */
public class RouteEngine
{
    public static final int ERROR_NO_ERROR = 0;
    public static final int ERROR_DB_OPEN = 1;
    public static final int ERROR_NO_NAME = 2;
    public static final int ERROR_ROUTE_NOT_EXISTS = 3;
    public static final int ERROR_DATABASE_READ = 4;
    
    public static final int NOT_ACTIVE = 0;
    public static final int ACTIVE = 1;
    public static final int PAUSED = 2;

    public static final int SHOW_ALERT_NEVER = 0;
    public static final int SHOW_ALERT_IF_NECESSARY = 1;
    public static final int SHOW_ALERT_ALWAYS = 2;

    private static String routeName;
    private static String routePath;
    private static int activeWpt;
    private static int status;
    private static AircraftItem routeAircraft;
    public int error;

    private boolean isLoading = false;

    private NavItem[] ALTNs=null;

    /**
     * -1e6 marks "unknown"; loadRouteFromDatabase leaves it there when no aircraft supplies a
     * cruise speed, and getEetToEnd_millis then estimates from ground speed instead.
     */
    private float tas_kt = -1e6f;
    private float fuelFlow_l = -1e6f;
    private static boolean routeEditActive = false;


    // Is this WP in range to switch automatically
    private static float maxDMEDistanceToSwitch = 3700f;

    // Max abeam distance to force switch by abeam method
    private static float maxAbeamDistanceToSwitch = 1000f;

    // Acceptable distance to switch WP
    private static float distanceSwitchAlways = 200f;

    // Tangent of the 25 degree bank angle used for the fly-by distance
    private static float tanBankAngle;
    static
    {
        tanBankAngle = (float) Math.tan(25 * Math.PI / 180);
    }

    // Bank angle in degrees
    private static float bankAngle = 25;


    private ArrayList <RouteWpt> wptList = new ArrayList <RouteWpt> ();


    // Field elements to calculate:
    public float distanceToEnd_kmh=-1e6f;
    public float fuelToEnd_l=-1e6f;
    public long eetToEnd_millis=0;


    /**
     * Creates a new route engine and reads the route from the database
     * if a route is active or paused.
     */
    public RouteEngine(Context context)
    {
        this.context=context;
        loadRouteFromPreferences();

        // The list is read only for an active or paused route; if it fails to load, status is
        // already NOT_ACTIVE, so activeWpt is never used as an index into an empty list.
        if((isPausedOrActive() == true) && (loadRouteFromDatabase() == true))
        {
            calculateDistanceAndEET_ToEnd(activeWpt);

            NavigationEngine.setTimeOverWpt(wptList.get(activeWpt).timeOverWPT);
        }
    }

    private Context context;

    /**
     * Cross-track part of a distance: sin of the angle between the two courses times the distance,
     * e.g. 1000 m at 30 degrees gives 500 m. Can be negative, so callers take the absolute value.
     */
    private float GetDistAbeam(float dmeDist_m, float course, float wp_course)
    {
        return dmeDist_m * (float)Math.sin((course - wp_course) * Math.PI / 180);
    }

    /**
     * Sums the legs from fromWptNo to the last waypoint. Distance is in kilometres despite the
     * field name: each geodesic metre value is divided by 1000. Fuel and time use each leg's
     * destination waypoint, so leg i to i+1 takes wpt2.legFuel and wpt2.legETE.
     */
    private boolean calculateDistanceAndEET_ToEnd(int fromWptNo)
    {
        synchronized (wptList)
        {
            // Resetting to 0 before the loop means the -1e6 checks below always pass here; a start
            // at or past the last waypoint leaves all three totals at 0.
            distanceToEnd_kmh=0;
            fuelToEnd_l=0;
            eetToEnd_millis=0;

            RouteWpt wpt1, wpt2;
            for(int i=fromWptNo,lim=wptList.size();i<lim-1;i++)
            {
                wpt1=wptList.get(i);
                wpt2=wptList.get(i+1);
                distanceToEnd_kmh=distanceToEnd_kmh+(float) (NavigationEngine.getDistanceBetween(wpt1.navItem.latitude,wpt1.navItem.longitude,
                      wpt2.navItem.latitude,wpt2.navItem.longitude)/1000);

                if (fuelToEnd_l != -1e6f) fuelToEnd_l = fuelToEnd_l + wpt2.legFuel;
                if (eetToEnd_millis != -1e6f) eetToEnd_millis = eetToEnd_millis + wpt2.legETE;
            }

            Log.d("AAA","EET_ToEnd_h =  " + eetToEnd_millis);

        }

        return(true);
    }

    static public int getActiveWptOrder()
    {
        return(activeWpt);
    }



    /**
     * Hides alternates unless a route is active or paused; a bad index or a missing entry gives
     * null through the catch.
     */
    private NavItem getAltn(int altNo)
    {
        try
        {
            if(ALTNs==null)return(null);
            if(isPausedOrActive()==false)return(null);
            if(ALTNs[altNo].name.isEmpty())return(null);

            return(ALTNs[altNo]);
        }
        catch(Exception e)
        {
            return(null);
        }
    }


    public static AircraftItem getRouteAircraft()
    {
        if (isPausedOrActive() == false)
        {
            return (null);
        }

        return (routeAircraft);
    }


    /**
     * Returns the current route name.
     *
     * @return Route name or "" if no route was defined.
     */
    static public String getRouteName()
    {
        return(routeName);
    }

    /**
     * Returns the current route path.
     *
     * @return Route path for Shared preferences.
     */
    static public String getRoutePath()
    {
        return(routePath);
    }


    /**
     * Returns the current route status.
     *
     * @return Route status: active, pause, stopped
     */
    static public int getStatus()
    {
        return(status);
    }

    static public boolean isActive()
    {
        if(status==ACTIVE)return(true);
        return(false);
    }

    static public boolean isEditActive()
    {
        return(routeEditActive);
    }

    static public boolean isPaused()
    {
        if(status==PAUSED)return(true);
        return(false);
    }

    /**
     * Retruns true if the current route is active or paused.
     *
     * @return Current route status.
     */
    static public boolean isPausedOrActive()
    {
        if(status==ACTIVE)return(true);
        if(status==PAUSED)return(true);
        return(false);
    }

    /**
     * Returns if this route is the current active route.
     *
     * Return value can be also true if the route is just paused.
     *
     * @param path The path of the route in the database
     * @param name The name of the route in the database
     * @return True if the route was an active route.
     */
    static public boolean isThisRouteActive(String path,String name)
    {
        if(isPausedOrActive()==true)
        {
            if(getRouteName().equalsIgnoreCase(name) == true)
            {
                if (getRoutePath().equalsIgnoreCase(path) == true)
                {
                    return (true);
                }
            }
        }   
        return(false);
    }

    /**
     * Reads the needed route values from the preferences.
     *
     * @param prefs The shared preferences handle
     */
    static public void loadPreferences(SharedPreferences prefs)
    {
        // Both thresholds are stored as strings and compared with distances in metres; a
        // non-numeric value makes Float.valueOf throw.
        String tmp=prefs.getString("MaxDMEDistanceToSwitch","3704");
        maxDMEDistanceToSwitch=Float.valueOf(tmp);

        tmp=prefs.getString("DistanceSwitchAlways","274");
        distanceSwitchAlways=Float.valueOf(tmp);
    }


    /**
     * Loads the route given by routePath and routeName from the database
     * and stores it in wptList.
     */
    private boolean loadRouteFromDatabase()
    {
        synchronized (wptList)
        {
            error = ERROR_NO_ERROR;
            wptList.clear();

            // Checks run from cheapest to most costly; every failure sets NOT_ACTIVE and leaves
            // wptList empty or partly filled, and each branch closes what it opened and clears
            // isLoading.
            if (routeName.length() == 0)
            {
                error = ERROR_NO_NAME;
                status = NOT_ACTIVE;
                return (false);
            }

            // Open the database
            FIFDatabase db = new FIFDatabase();
            if (db.open(false, null) == false)
            {
                error = ERROR_DB_OPEN;
                status = NOT_ACTIVE;
                return (false);
            }

            // While set, getNavItemsToDraw returns null so a half-filled list is never drawn.
            isLoading = true;

            // Get cursor of the route items from the database:
            Cursor wptItemsCursor = db.getRouteItemCursor(routePath, routeName);
            if (wptItemsCursor == null)
            {
                db.close();
                error = ERROR_ROUTE_NOT_EXISTS;
                status = NOT_ACTIVE;
                isLoading = false;
                return (false);
            }

            // A route needs a start and at least one leg, so fewer than two rows counts as
            // non-existent.
            if (wptItemsCursor.getCount() < 2)
            {
                wptItemsCursor.close();
                db.close();
                error = ERROR_ROUTE_NOT_EXISTS;
                status = NOT_ACTIVE;
                isLoading = false;
                return (false);
            }

            // Loop for all route items:
            wptItemsCursor.moveToFirst();

            int wptNo = 0;
            RouteWpt wpt;

            while (wptItemsCursor.isAfterLast() == false)
            {
                wpt = new RouteWpt();

                if (db.fillWptItemForListBox(wpt, wptItemsCursor, false) == false)
                {
                    wptItemsCursor.close();
                    db.close();
                    error = ERROR_DATABASE_READ;
                    status = NOT_ACTIVE;
                    isLoading = false;
                    return (false);
                }

                wptList.add(wpt);
                wptItemsCursor.moveToNext();

                // The course is computed after the add because getTrueWptCourse reads wptNo-1 and
                // wptNo from wptList; waypoint 0 has no inbound leg and keeps its default
                // direction.
                if (wptNo > 0)
                {
                    wpt.direction = (float) getTrueWptCourse(wptNo);
                }

                wptNo++;
            }

            wptItemsCursor.close();
            
            // Get also alternate airports:
            ALTNs=db.getAltnAirports(routePath, routeName);

            // Get also RouteListItem:
            RouteListItem routeItem = db.getRouteListItem(routePath, routeName);

            tas_kt = -1e6f;
            fuelFlow_l=-1e6f;

            // An aircraft without a call sign is treated like no aircraft, and the default
            // aircraft's speed and fuel flow are used for planning only; routeAircraft stays null.
            if ((routeItem == null) || (routeItem.aircraftItem == null) || (routeItem.aircraftItem.callSign.isEmpty() == true))
            {
                routeAircraft = null;

                // Take tas and fuel flow from the default aircraft
                AircraftItem item = AircraftItem.getDefaultAircraft(context);
                if (item != null)
                {
                    tas_kt = item.cruiseTAS_kt;
                    fuelFlow_l = item.cruiseFuelFlow_l;
                }
            }
            else
            {
                routeAircraft = routeItem.aircraftItem;
                tas_kt = routeItem.aircraftItem.cruiseTAS_kt;
                fuelFlow_l = routeItem.aircraftItem.cruiseFuelFlow_l;
                AircraftItem.updateActiveAircraft(context);
            }
            
            db.close();


            // Leg time and fuel are filled only when both speed and fuel flow are known; otherwise
            // the waypoints keep whatever legETE and legFuel the database row gave.
            if ((fuelFlow_l != -1e6f) && (tas_kt != -1e6f) && (wptList.size() >= 2))
            {
                // Speed is OK, so calculate the ETE and fuel of the legs:
                RouteCalculator rCalc = new RouteCalculator();
                rCalc.fillArray(wptList, null);
                rCalc.calculate(1, -1e6, -1e6,
                      fuelFlow_l, 0, NavigationEngine.convertSpeed(tas_kt, 0, 1), 0, 0);

                RouteWpt thisWpt;
                int last = wptList.size() - 1;

                // Calculator leg i runs from waypoint i to i+1, so its result is stored on
                // waypoint i+1, matching how calculateDistanceAndEET_ToEnd reads it.
                for (int i = 0; i < last; i++)
                {
                    thisWpt = wptList.get(i + 1);
                    RouteEdit.copyCalculatorLegToRouteListItem(thisWpt, rCalc, i, 0);
                }
            }

            isLoading = false;
            return (true);
        }
    }


    /**
     * Loads saved route name, path, status and active waypoint from shared preferences.
     *
     * @return Always true
     */
    private boolean loadRouteFromPreferences()
    {
        SharedPreferences prefs;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        routeName = prefs.getString("RouteName", "");
        routePath = prefs.getString("RoutePath", "");
        status=prefs.getInt("RouteStatus",NOT_ACTIVE);
        // -1 means no waypoint saved; the constructor still uses it as an index when the stored
        // status is active or paused.
        activeWpt=prefs.getInt("RouteWPName",-1);

        return(true);
    }


    /**
     * Pauses the current navigation.
     */
    private void pauseNavigation()
    {
        synchronized (wptList)
        {
            status = PAUSED;

            NavigationEngine.setTimeOverWpt(-1);

            // Save in preferences:
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putInt("RouteStatus", status);
            edit.commit();
        }
    }

    /**
     * Saves the current route settings to the shared preferences.
     *
     * @param context The parent context
     * @param path The path inside the FIFDatabase
     * @param name The name inside the database
     * @param RouteStatus The route status (paused, active, none)
     * @param activeWpt The current active waypoint or paused waypoint.
     */
    static public void saveRouteToPreferences(Context context,String path,String name,int RouteStatus,int activeWpt)
    {
        SharedPreferences.Editor edit=PreferenceManager.getDefaultSharedPreferences(context).edit();

        edit.putString("RoutePath",path);
        edit.putString("RouteName",name);
        edit.putInt("RouteStatus",RouteStatus);
        edit.putInt("RouteWPName",activeWpt);
        edit.commit();
    }


    /*
     * @param type 0 - do not change, 1 - altitude as given, 2 - altitude in hundreds, 3 - hide the bug
     */
    private void setAltitudeBug(float altitude, int type)
    {
        switch (type)
        {
            case 0:
                break;

            case 1:
                // Type 1 rounds the converted altitude to the nearest integer by adding 0.5 before
                // truncation; type 2 first scales by 100.
                NavigationEngine.setAltBug((int) (NavigationEngine.convertAlt(altitude, 0) + 0.5f));
                break;

            case 2:
                NavigationEngine.setAltBug((int)(NavigationEngine.convertAlt(altitude*100, 0) + 0.5f));
                break;

            case 3:
                NavigationEngine.hideAltBug();
                break;
        }
    }


    public int GetWptListSize()
    {
        return wptList.size();
    }

    public boolean IsThisWptLast(int wpt)
    {
        if (wpt == wptList.size() - 1)
        {
            return (true);
        }

        return (false);
    }



    /**
     * dist_m comes in kilometres and is turned into metres. Returns true only when a switch to the
     * next waypoint happened; isFlyOverNow is set when that switch passes the last waypoint and
     * ends the route.
     */
    public boolean checkSwitchWpt(float speed_kmh, float dist_m, float track_deg, boolean[] isFlyOverNow)
    {
        if(dist_m==-1e6f) return(false);

        dist_m = dist_m * 1000;

        if(speed_kmh==-1e6f)return(false);

        if(status!=ACTIVE)return(false);

        if (activeWpt > wptList.size() - 1) return (false);

        float distAbeam_m;
        float turnAngle = 0;

        // Order matters: too far never switches, very close always switches, and in between the
        // switch depends on how far abeam the aircraft is from the turn line.
        if (dist_m > maxDMEDistanceToSwitch)
        {
            return (false);
        }
        else if (dist_m < distanceSwitchAlways)
        {
            return (setActiveWpt(activeWpt + 1, isFlyOverNow, SHOW_ALERT_IF_NECESSARY));
        }
        else
        {
            if (isLastWptActive() == true)
            {
                distAbeam_m = GetDistAbeam(dist_m, track_deg, wptList.get(activeWpt).direction + 90f);
            }
            else
            {
                // Difference of two true courses, wrapped at 360: 350 and 10 give 20.
                turnAngle = wptList.get(activeWpt).direction - wptList.get(activeWpt + 1).direction;
                if (turnAngle < 0) turnAngle = -turnAngle;
                if (turnAngle > 180) turnAngle = 360 - turnAngle;

                // For small turns the abeam test uses a line across the next leg; for larger turns
                // it uses the next leg's course itself.
                if (turnAngle < 30)
                {
                    // Set bisectriss to the waypoint:
                    distAbeam_m = GetDistAbeam(dist_m, track_deg, wptList.get(activeWpt + 1).direction + 90f);
                }
                else
                {
                    distAbeam_m = GetDistAbeam(dist_m, track_deg, wptList.get(activeWpt + 1).direction);
                }
            }

            if (distAbeam_m < 0) distAbeam_m = -distAbeam_m;

            if (distAbeam_m > maxAbeamDistanceToSwitch)
            {
                return (false);
            }
            else if (distAbeam_m < distanceSwitchAlways)
            {
                return (setActiveWpt(activeWpt + 1, isFlyOverNow, SHOW_ALERT_IF_NECESSARY));
            }
            else
            {
                // Try to exceed a rough bank angle for smooth fly over:
                if (turnAngle > 90) turnAngle = 90;
                if (turnAngle < 30) turnAngle = 30;

                float flyOverDist_m = ((speed_kmh * speed_kmh) / 127) / tanBankAngle * (turnAngle / 90);

                if (distAbeam_m < flyOverDist_m)
                {
                    return (setActiveWpt(activeWpt + 1, isFlyOverNow, SHOW_ALERT_IF_NECESSARY));
                }
            }
        }

        return(false);
    }


    /**
     * Returns the RouteWpt object for the activeWpt.
     *
     * @return The RouteWpt object or null when an exception occurred.
     */
    public RouteWpt getActiveRouteWpt()
    {
        try
        {
            RouteWpt item=wptList.get(activeWpt);
            return(item);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return(null);
        }
    }


    public NavItem getAltn1()
    {
        return(getAltn(0));
    }


    public NavItem getAltn2()
    {
        return(getAltn(1));
    }

    
    public NavItem getAltnAlways(int altNo)
    {
        try
        {
            if(ALTNs==null)return(null);
            if(ALTNs[altNo].name.isEmpty())return(null);

            return(ALTNs[altNo]);
        }
        catch(Exception e)
        {
            return(null);
        }
    }
    
    
    public NavItem[] getAltns()
    {
        if(ALTNs==null)return(null);
        if(isPausedOrActive()==false)return(null);
        
        return(ALTNs);
    }


    public long getEetToEnd_millis()
    {
        float currentSpeed= NavigationEngine.gs_kmh;

        if(tas_kt==-1e6f)
        {
            // No aircraft speed known, so estimate from the distance to end
            // and the current ground speed.
            if(isPausedOrActive()==true)
            {
                if((distanceToEnd_kmh==-1e6f)||(currentSpeed==-1e6f))return(0);

                return((long)((distanceToEnd_kmh/currentSpeed)*3600000f));
            }

            return(0);
        }
        
        return(eetToEnd_millis);
    }
    
    
    public float getFuelToEnd_l()
    {
        return(fuelToEnd_l);
    }

    public NavItem getLastNavItem()
    {
        try
        {
            return (wptList.get(wptList.size() - 1).navItem);
        }
        catch(Exception e)
        {
            return(null);
        }
    }

    /**
     * Fills in the course to the magnetic north for this waypoint.
     *
     * - Returns -1e6 if there is an error (for example waypoint does not exist).
     *
     * @param wptNo Waypoint number to process
     *
     */
    public double getMagWptCourse(int wptNo)
    {
        double trueCourse=getTrueWptCourse(wptNo);
        if(trueCourse==-1e6)return(-1e6);

        // Deduct magnetic variation to convert to magnetic course:
        double magVar=getWptMagVar(wptNo);

        trueCourse=trueCourse-magVar;

        return(NavigationEngine.repairCourse(trueCourse));
    }

    /**
     * Returns the NavItems of all waypoints whose source is not 1.
     */
    public NavItem[] getNavItemsToDraw()
    {
        // During edit the list holds edited waypoints rather than the route, so drawing is allowed
        // then too.
        if((isPausedOrActive()==false)&&(routeEditActive==false))return(null);
        if(isLoading==true)return(null);

        synchronized (wptList)
        {
            int numExtra=0;

            for (int i = 0; i < wptList.size(); i++)
            {
                if (wptList.get(i).source != 1) numExtra++;
            }

            // Checked again inside the lock because loading may have started while counting; the
            // which < numExtra guard keeps the copy in bounds.
            if(isLoading==true)return(null);

            NavItem[] ret = new NavItem[numExtra];

            int which = 0;

            for (int i = 0; i < wptList.size(); i++)
            {
                RouteWpt wpt=wptList.get(i);
                if(wpt.source!=1)
                {
                    if(which < numExtra)
                    {
                        ret[which]=wpt.navItem;
                        which++;
                    }
                }
            }

            return (ret);
        }
    }

    /**
     * Returns the RouteWpt item indexed by index
     *
     * @param index The index of the RouteWpt object
     * @return The RouteWpt item indexed by index of null if out of range
     */
    public RouteWpt getRouteWpt(int index)
    {
        if (index < 0 || index >= wptList.size())
        {
            return (null);
        }
        return(wptList.get(index));
    }



    /**
     * Returns the direction and distance from the position given by the
     * parameters to waypoint wptNo.
     *
     * wptNo can range from 0 to GetWptNo excluding.
     *
     * @param wptNo Waypoint number (from 0 to size-1) to use to link.
     * @param lat Latitude of the position to link from.
     * @param lon Longitude of the position to link from.
     * @param ret Direction in degrees and distance to the waypoint.
     *
     * @return True if everything was OK and false if not.
     */
    public boolean getTrueDirAndDistanceFromCoordToWpt(int wptNo, float lat, float lon, double[] ret)
    {
        if(wptNo<0 || wptNo>=wptList.size())return(false);

        RouteWpt wpt2=wptList.get(wptNo);

        ret[0]=NavigationEngine.getBearingTo(lat,lon,wpt2.navItem.latitude,wpt2.navItem.longitude);
        // Maps bearings in (-360, 0) into 0..360; other values are left as returned.
        if((ret[0]<0)&&(ret[0]>-360))
            ret[0]=360+ret[0];

        ret[1]=NavigationEngine.getDistanceBetween(lat,lon,wpt2.navItem.latitude,wpt2.navItem.longitude);
        return(true);
    }

    /**
     * Returns the direction and distance between two waypoints.
     *
     * @param wptNo The segment to find the length and direction from wptNo-1 to wptNo
     * @param ret Direction in degrees and distance from waypoint wptNo-1 to waypoint wptNo
     * @return False if one of the waypoints does not exist.
     */
    public boolean getTrueDirAndDistanceToWpt(int wptNo,double[] ret)
    {
        if(wptNo<1 || wptNo>=wptList.size())return(false);

        RouteWpt wpt1=wptList.get(wptNo-1);
        RouteWpt wpt2=wptList.get(wptNo);

        ret[0]=NavigationEngine.getBearingTo(wpt1.navItem.latitude,wpt1.navItem.longitude,wpt2.navItem.latitude,wpt2.navItem.longitude);
        if((ret[0]<0) && (ret[0]>-360))
            ret[0]=360+ret[0];

        ret[1]=NavigationEngine.getDistanceBetween(wpt1.navItem.latitude,wpt1.navItem.longitude,wpt2.navItem.latitude,wpt2.navItem.longitude);
        return(true);
    }


    /**
     * Calculates and returns the RNAV course between the two specified waypoints.
     *
     * Returns -1e6 if wptNo or wptNo-1 does not exist.
     *
     * Does not calculate magnetic variation.
     *
     * @param wptNo Waypoint number of the destination waypoint (1-size-1)
     * @return The RNAV true course the the radial going out of the starting waypoint.
     */
    public double getTrueWptCourse(int wptNo)
    {
        if(wptNo<=0 || wptNo>=wptList.size())return(-1e6);

        RouteWpt wpt1=wptList.get(wptNo-1);
        RouteWpt wpt2=wptList.get(wptNo);
        // Bearing is taken from wpt2 back to wpt1 and turned by 180, giving the outbound course on
        // the leg into wpt2; repairCourse folds the result back into range.
        double crs= NavigationEngine.getBearingTo(wpt2.navItem.latitude, wpt2.navItem.longitude, wpt1.navItem.latitude, wpt1.navItem.longitude);

        if((crs<0)&&(crs>-360))crs=crs+360;
        crs += 180;

        return(NavigationEngine.repairCourse(crs));
    }

    /**
     * Creates the array for waypoint wptNo with the true or magnetic waypoint
     * course to place to the previous waypoint.
     *
     * Used by the RMI to generate bearing for the waypoint.
     *
     * Returns -1e6 if there is an error.
     *
     * @param wptNo The number of the waypoint indexed from zero.
     * @param magnetic A flag that is true for magnetic course and false for true course.
     * @return The course from waypoint wptNo to wptNo-1 (RNAV direction) in degrees.
     */
    public double getWptCourse(int wptNo,boolean magnetic)
    {
        // Only an empty list is rejected; an out-of-range wptNo throws from get.
        if(wptList.size()==0)return(-1e6);

        RouteWpt wpt1=wptList.get(wptNo);

        // Only the final waypoint with a localizer uses the runway direction; any other waypoint
        // uses the leg course.
        if((IsThisWptLast(wptNo))&&(NavItem.HasLocalizer(wpt1.navItem.itemType))==true)
        {
            // If the last waypoint has a localizer use its direction.

            double trueRNAV=wpt1.navItem.trueDirection;
            if(magnetic)
            {
                double magVar= getWptMagVar(wptNo);
                double course=trueRNAV-magVar;
                course=NavigationEngine.repairCourse(course);
                return(course);
            }

            return(trueRNAV);
        }

        // The waypoint is not LOC:
        if(magnetic==true)
        {
            return(getMagWptCourse(wptNo));
        }

        return(getTrueWptCourse(wptNo));
    }

    /**
     * Returns the wpList array.
     *
     * @return The wptList array.
     */
    public ArrayList<RouteWpt> getWptList()
    {
        return(wptList);
    }


    /**
     * Calculate magnetic variation at the specified waypoint.
     *
     * @param wptNo The waypoint number indexed from 0.
     * @return The waypoint magnetic variation.
     */
    public float getWptMagVar(int wptNo)
    {
        RouteWpt wpt=wptList.get(wptNo);
        return(NavItem.calculateMagVar(wpt.navItem.latitude, wpt.navItem.longitude));
    }


    /**
     * Gets the property wptNum.
     *
     * @return The number of waypoints in the route.
     */
    public int getWptNum()
    {
        if(isPausedOrActive()==false)return(0);
        return(wptList.size());
    }


    /**
     * Returns if the active waypoint is the last waypoint.
     *
     * @return True if the active waypoint is the last waypoint and false if not.
     */
    public boolean isLastWptActive()
    {
        return(IsThisWptLast(activeWpt));
    }


    /**
     * Pauses the currently active navigation or does nothing if it was not
     * active.
     */
    public void pauseNavigationIfActive()
    {
        if(status==ACTIVE)
        {
            pauseNavigation();
        }
    }

    /**
     * Reload the list of currently edited waypoints.
     */
    public boolean reloadEditList()
    {
        synchronized (wptList)
        {           
            RouteMapEdit.getEditedList(wptList);
            
            return(true);
        }
    }

    /**
     * Resumes a paused navigation and activates the active waypoint again.
     */
    public void resumeNavigation()
    {
        synchronized(wptList)
        {
            if(status!=PAUSED)return;

            status=ACTIVE;

            // Reset the values to the end:
            distanceToEnd_kmh=-1e6f;
            fuelToEnd_l=-1e6f;
            eetToEnd_millis=0;

            // Re-selects the same waypoint to rebuild the to-end totals, saved selection and
            // altitude bug without showing a message.
            setActiveWpt(activeWpt, null, SHOW_ALERT_NEVER);

            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putInt("RouteStatus", status);
            edit.commit();
        }
    }


    /**
     * Sets the waypoint specified by the parameter wptToPlace to active
     * and copies the newly selected WP to SelectedWP and saves it also to the
     * preferences.
     *
     * Also saves the value activeWpt in preferences.
     *
     * Shows a message about the switch, or about the course set to the LOC in
     * the case the selected waypoint is the last route waypoint.
     *
     * showDialogType
     * 0: No switch message will be shown.
     * 1: Show a message if the waypoint will switch to a new one.
     * 2: Always show a message, also when selected waypoint is already active.
     *
     * @param wptToPlace Which waypoint to set active (index starting at zero)
     * @param isFlyOverNow Set to true if the route ended by passing the last waypoint.
     * @param showDialogType 0,1,2 as described above.
     * @return True if waypoint was set active and false if not.
     */
    public boolean setActiveWpt(int wptToPlace,boolean[] isFlyOverNow,int showDialogType)
    {
        if(isFlyOverNow!=null) isFlyOverNow[0]=false;

        if(isPausedOrActive()==false) return(false);  // Nothing has been loaded or activated yet.

        if(wptToPlace<0) return(false);   // Selected waypoint does not exist:

        // Past the last waypoint:
        if(wptToPlace>=wptList.size())
        {
            if(isFlyOverNow!=null) isFlyOverNow[0]=true;
            stopNavigation();   // Stop navigation
            return(false);
        }

        // Waypoint order is inside bounds or:
        int oldActive=activeWpt;

        synchronized(wptList)
        {
            status=ACTIVE;
            activeWpt = wptToPlace;

            // Update fields toEnd, ...:
            calculateDistanceAndEET_ToEnd(activeWpt);

            // Always store the above values into the preferences so that
            // the service can be called from the dialog.
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putInt("RouteWPName", activeWpt);
            edit.putInt("RouteStatus", ACTIVE);

            RouteWpt wpt = wptList.get(activeWpt);


            NavigationEngine.setTimeOverWpt(wpt.timeOverWPT);

            // Changes the stored item type in place, so this waypoint stays a plain waypoint for
            // the rest of this loaded route.
            if ((isLastWptActive() == false) && (NavItem.HasLocalizer(wpt.navItem.itemType) == true))
            {
                // A localizer waypoint that is not the last one is used as a plain waypoint.
                wpt.navItem.itemType = 1;
            }

            // Converting the route WP into string and storing to SelectedWP:
            edit.putString("SelectedWP", wpt.navItem.serialize());
            edit.putInt("SelectedWPID", wpt.navItem.itemId);

            // Direct-to is off only for a last waypoint whose item type is 0.
            if ((activeWpt < wptList.size() - 1) || (wpt.navItem.itemType != 0))
            {
                edit.putBoolean("SelectedWPDirTo", true);
            }
            else
            {
                edit.putBoolean("SelectedWPDirTo", false);
            }
            edit.commit();


            // Set altitude bug if present for this waypoint:
            setAltitudeBug(wpt.altitude, wpt.altitudeType);

            // IF_NECESSARY stays silent when the same waypoint is chosen again; a localizer final
            // then still gets its own course message below.
            if ((showDialogType == SHOW_ALERT_ALWAYS) ||
                  ((showDialogType == SHOW_ALERT_IF_NECESSARY) && (oldActive != activeWpt)))
            {
                String text = context.getString(R.string.RouteEngine_NextRouteWPT)
                      + "\n" + wpt.navItem.name + "\n" + context.getString(R.string.RouteEngine_Selected);

                if (oldActive > activeWpt)
                {
                    text = context.getString(R.string.RouteEngine_PrevRouteWPT)
                          + "\n" + wpt.navItem.name + "\n" + context.getString(R.string.RouteEngine_Selected);
                }

                String reminder = "";
                if (wpt.reminder.trim().length() != 0)
                {
                    reminder = context.getString(R.string.routeWPTEdit_Reminder) + "\n" + wpt.reminder;
                }

                if ((IsThisWptLast(activeWpt) == true) && (NavItem.HasLocalizer(wpt.navItem.itemType) == true))
                {
                    // This is extended with string: New course set to RWY
                    text = text + "\n" + context.getString(R.string.FIFActivity_CourseSetToRWY);
                }

                InfoEngine.addSimpleMessage(context.getString(R.string.routeEdit_HeadingRoute), text, reminder,
                      wpt.navItem.country, wpt.navItem.icao, MsgHeader.routeSwitchDuration, 8,
                      1, true, null);

            }

            else if ((IsThisWptLast(activeWpt) == true) && (NavItem.HasLocalizer(wpt.navItem.itemType) == true))
            {
                InfoEngine.addSimpleMessage(context.getString(R.string.routeEdit_HeadingRoute),
                      context.getString(R.string.FIFActivity_CourseSetToRWY),
                      "", wpt.navItem.country, wpt.navItem.icao,
                      MsgHeader.routeSwitchDuration, 5,
                      1,
                      true, null);
            }
        }

        return(true);
    }



    // Edit route support:
    public boolean startEdit()
    {
        // -1 marks no active waypoint while editing; the list is replaced with the edited one.
        activeWpt=-1;
        routeEditActive=true;

        RouteMapEdit.getEditedList(wptList);
        return(true);
    }


    /**
     * Starts navigation on the selected route by loading it from the database.
     *
     * @return True if route was set, false if not
     */
    public boolean startNavigation()
    {
        loadRouteFromPreferences();
        // Starts at 1 because waypoint 0 is the departure point and the first leg leads to
        // waypoint 1.
        activeWpt=1;
        status=ACTIVE;
        loadRouteFromDatabase();

        // getWptNum returns 0 when loading has already set NOT_ACTIVE, so any load failure lands
        // here too.
        if(getWptNum()<2)
        {
            status=NOT_ACTIVE;
            return(false);
        }

        setActiveWpt(activeWpt,null, SHOW_ALERT_NEVER);
        return(true);
    }

    public void stopEdit()
    {
        routeEditActive=false;
    }

    /**
     * Stops the current navigation and clears the stored route.
     */
    public void stopNavigation()
    {
        synchronized(wptList)
        {
            wptList.clear();
            routeName = "";
            routePath = "";
            status = NOT_ACTIVE;

            // Reset fields:
            distanceToEnd_kmh=-1e6f;
            fuelToEnd_l=-1e6f;
            eetToEnd_millis=0;

            NavigationEngine.setTimeOverWpt(-1);

            // Saved after the fields are cleared, so the preferences get empty name and path with
            // waypoint 0.
            saveRouteToPreferences(context,routePath, routeName, NOT_ACTIVE,0);

            // When stopping the route, update also the active aircraft:
            AircraftItem.updateActiveAircraft(context);
        }
    }
}
