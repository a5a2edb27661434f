/*
 * Stores the computed data of one route waypoint around its NavItem: times, sun times, wind,
 * heading, distances, leg and total time and fuel, leg elevation and obstacles, and FIR. Static
 * helpers turn milliseconds after UTC midnight into hh:mm text and convert between local and UTC
 * time. Other helpers build bounding boxes from waypoints, and invertCrossingFir changes a
 * waypoint's FIR code by testing its neighbours against FIR/FIS airspaces. Instance methods give
 * the magnetic declination and the highest leg terrain or obstacle, and serialize the waypoint to
 * JSON with Gson.
 */
package gps.ils.vor.glasscockpit.data.route;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceFilter;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RouteWpt {

    public long eta;

    public long timeOverWPT = -1;

    // Sun parameters
    public long sunriseTime = 0;
    public long sunsetTime = 0;

    public float altitude = -1;	  // -1 not defined
    public int altitudeType = -1; // -1 not defined

    public int source = -1;       // From which DB, list etc, as a hint for updating
    public static final int SOURCE_DATABASE = 1;	// Updating over database
    public static final int SOURCE_EXTERNAL = 2;	// Cannot update over database
    public static final int SOURCE_MAP_TAP = 3;

    public int itemOrder = -1;

    public String fir = "";       // short name of the FIR

    public int positionTypeForFPL = 0;  // one of FPL_POS_...

    // Interpolated wind
    public float windSpeed_kmh = -1e6f;
    public float windDir_true = -1e6f;

    public float heading_true = -1e6f;
    public float legDistance;
    public float totalDistance;
    public float direction;

    public String nearestAPTString="";
    public String nearestVORString="";
    public String nearestNDBString;

    /**
     * -1e6f marks values such as ground speed, wind, heading, fuel and leg elevation as not yet
     * calculated.
     */
    public float gs_kmh = -1e6f;

    public boolean wasET_Calculated = false;

    public NavItem navItem = new NavItem();

    public String vhfString = "";
    public long legETE = 0; // in ms
    public long totalETE = 0;   //  in ms
    public float legFuel = -1e6f;
    public float totalFuel = -1e6f;

    public float legElev_m = -1e6f;
    public float legObst_m = -1e6f;

    public int iconType = -1;

    public String reminder = "";

    public RouteWpt() {
    }

    // Local hours and minutes to ms after UTC midnight, -1 when out of range
    public static long GetUtcTimeFromLt(int h_lt, int m_lt){
        // The hour and minute are set on today's date in the default zone, so the offset used
        // includes daylight saving as it applies now. Example: at UTC+2, 10:30 LT becomes 08:30
        // UTC, that is 30,600,000 ms.
        long ms_ut_result = -1;

        if ((h_lt < 0) || (h_lt >23)) return ms_ut_result;
        if ((m_lt < 0) || (m_lt >59)) return ms_ut_result;

        Calendar localCalendar = Calendar.getInstance(TimeZone
                .getDefault());

        localCalendar.set(Calendar.HOUR_OF_DAY, h_lt);
        localCalendar.set(Calendar.MINUTE, m_lt);

        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        utcCalendar.setTime(new Date(localCalendar.getTimeInMillis()));

        // Only the UTC hour and minute are kept, so the result wraps into the UTC day: 01:00 LT at
        // UTC+2 gives 23:00, that is 82,800,000 ms.
        ms_ut_result =   3600L * 1000 * utcCalendar.get(Calendar.HOUR_OF_DAY) +
                60L*1000*utcCalendar.get(Calendar.MINUTE);

        return ms_ut_result;
    }

    /**
     * Only widens the box, so the box must already hold a real point, as getBoundingCoordArea sets
     * up.
     */
    private static void checkBoundingCoordArea(CoordArea coordArea, NavItem item) {
        if (item.latitude < coordArea.minLat) coordArea.minLat = (float) item.latitude;
        if (item.latitude > coordArea.maxLat) coordArea.maxLat = (float) item.latitude;
        if (item.longitude < coordArea.minLon) coordArea.minLon = (float) item.longitude;
        if (item.longitude > coordArea.maxLon) coordArea.maxLon = (float) item.longitude;
    }

    // Time in ms after UTC midnight
    public static String formatTimeToString(long ms, boolean isUTCTime){
        // Accepts 0 to 86,400,000 inclusive, so the top value prints as 24:00, and drops the
        // seconds. Example: 45,900,000 ms is 45,900 s, h=12, m=45, giving "12:45 UTC".
        if ((ms < 0) || (ms > 1000 * 3600 * 24L)) return "";

        long sec_result = ms / 1000;
        long h = sec_result / 3600;
        long m = (sec_result % 3600) / 60;
        if (isUTCTime) return String.format("%02d:%02d UTC", (int) h, (int) m);
        else{
            // Convert UTC hours and minutes to local time
            Calendar result = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            result.set(Calendar.HOUR_OF_DAY, (int) h);
            result.set(Calendar.MINUTE, (int) m);

            Calendar result2 = Calendar.getInstance(TimeZone.getDefault());
            result2.setTime(new Date(result.getTimeInMillis()));
            h = result2.get(Calendar.HOUR_OF_DAY);
            m = result2.get(Calendar.MINUTE);
            return String.format("%02d:%02d LT", (int) h, (int) m);
        }
    }

    private static String getTapHereString(Context context){
        // Falls back to fixed English text if the resource lookup throws.
        try{
            return context.getString(R.string.FIFActivity_TapHere);
        }catch (Exception e){return "tap here";}
    }

    public static String formatTimeToString(Context context, long ms){
        // A negative or over-range value, such as an unset time, shows the tap prompt instead of a
        // time.
        if ((ms < 0) || (ms > 1000 * 3600 * 24L)) {
            return getTapHereString(context);
        }
        long sec_result = ms / 1000;
        long h = sec_result / 3600;
        long m = (sec_result % 3600) / 60;
        return String.format("%02d:%02d", (int) h, (int) m);
    }

    public static String formatTimeToStringHMS(Context context, long ms){
        if ((ms < 0) || (ms > 1000 * 3600 * 24L)) {
            return getTapHereString(context);
        }

        long sec_result = ms / 1000;
        long h = sec_result / 3600;
        long m = (sec_result % 3600) / 60;
        // Example: 3,723,000 ms is 3,723 s, which gives 01:02:03.
        long s = sec_result % 60;
        return String.format("%02d:%02d:%02d", (int) h, (int) m, (int) s);
    }

    /**
     * Returns null if any waypoint has no NavItem or if anything throws, for example on a null
     * list. Null waypoints are skipped. A bound equal to -1e6 counts as unset and is taken from
     * the next coordinate.
     */
    public static CoordArea getBoundingBox(ArrayList<RouteWpt> items) {
        try {
            CoordArea coordArea = new CoordArea();

            for (RouteWpt item : items) {
                if (item == null) continue;
                NavItem navItem = item.navItem;
                if (navItem == null) return null;

                if((coordArea.minLat == -1e6) || (navItem.latitude < coordArea.minLat)) coordArea.minLat = (float) navItem.latitude;
                if((coordArea.maxLat == -1e6) || (navItem.latitude > coordArea.maxLat)) coordArea.maxLat = (float) navItem.latitude;

                if((coordArea.minLon == -1e6) || (navItem.longitude < coordArea.minLon)) coordArea.minLon = (float) navItem.longitude;
                if((coordArea.maxLon == -1e6) || (navItem.longitude > coordArea.maxLon)) coordArea.maxLon = (float) navItem.longitude;
            }
            return coordArea;
        } catch (Exception e) {
            return null;
        }
    }

    // Bounding box of three points
    private static CoordArea getBoundingCoordArea(NavItem item1, NavItem item2, NavItem item3){
        CoordArea coordArea = new CoordArea();
        // init to the first point, then checkBoundingCoordArea() will update it
        coordArea.minLat = (float) item1.latitude;
        coordArea.maxLat = (float) item1.latitude;
        coordArea.minLon = (float) item1.longitude;
        coordArea.maxLon = (float) item1.longitude;

        checkBoundingCoordArea(coordArea, item2);
        checkBoundingCoordArea(coordArea, item3);
        return coordArea;
    }

    // hour from millisec
    public static int getHour(long ms) {
        // Not reduced modulo 24: 90,000,000 ms gives 25.
        return (int) (ms / 1000 / 3600);
    }

    // returns only airspace where position is inside
    public static ArrayList<AirspaceItem> getInsideList(
            ArrayList<AirspaceItem> source,
            NavItem item) {
        // Keeps the order of source.
        ArrayList<AirspaceItem> result = new ArrayList<>(source.size());

        for (AirspaceItem airspace : source) {
            if (airspace.isInside(item.latitude, item.longitude)) {
                result.add(airspace);
            }
        }
        return result;
    }

    // minute from millisec
    public static int getMinute(long ms) {
        // Example: 5,430,000 ms is 5,430 s; 5,430 % 3,600 = 1,830 s, which gives minute 30.
        return (int) ((ms / 1000 % 3600) / 60);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Time parsing helpers

    // Used to parse tokens with time
    public static long getTime(int hour, int min) {
        if ((hour < 0) || (hour > 23)) return -1;
        if ((min < 0) || (min > 59)) return -1;
        // Example: 14:05 gives (50,400 + 300) * 1,000 = 50,700,000 ms. The int part is at most
        // 86,340 before the long multiply, so it cannot overflow.
        return (hour * 3600 + min * 60) * 1000L;
    }

    /**
     * Expects exactly one colon, as in "14:05". An empty text, "12:" (split drops the trailing
     * empty part), non-numbers or out-of-range values all return -1.
     */
    public static long getTimeFromString(String s) {

        if (s.length() == 0) return -1;
        String[] split = s.split("[:]");
        if (split.length != 2) return -1;

        try {
            String hh = split[0];
            String mm = split[1];

            return getTime(Integer.valueOf(hh), Integer.valueOf(mm));

        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Moves item2's FIR code across a border. One of the FIR/FIS airspaces holding item1 must have
     * item2's code. item2 then takes the code of the first airspace holding item3. Result code 0
     * means no change or success; code 2 carries an error message. An error also comes back when
     * the right side has the same code or the left side has no match.
     */
    public static Result invertCrossingFir(
            Context context,
            RouteWpt item1,
            RouteWpt item2,
            RouteWpt item3) {

        if(AppUtils.isNullOrEmpty(item2.fir)) return new Result(0, "");

        Log.d("AAA", item2.navItem.name);

        CoordArea coordArea = getBoundingCoordArea(item1.navItem, item2.navItem, item3.navItem);
        AirspaceFilter filter = new AirspaceFilter();
        filter.setFirFisOnly();
        // The query covers only the box spanning the three waypoints, so only airspaces near them
        // are tested.
        ArrayList<AirspaceItem> airspaceArray = FIFDatabase.getAirspaceArray(coordArea, filter);

        // A null array is treated as a failed database read.
        if (airspaceArray == null)
            return new Result(2, context.getString(R.string.dialogs_DatabaseReadError));

        ArrayList<AirspaceItem> airspaceArrayLeft = getInsideList(airspaceArray, item1.navItem);
        ArrayList<AirspaceItem> airspaceArrayRight = getInsideList(airspaceArray, item3.navItem);

        // If no airspace holds item3 there is no code to switch to, so this is reported as a read
        // error.
        if(airspaceArrayRight.size() == 0)
            return new Result(2, context.getString(R.string.dialogs_DatabaseReadError));

        for (AirspaceItem leftAirspace : airspaceArrayLeft) {
            if(leftAirspace.code.equalsIgnoreCase(item2.fir)){
                if (item2.fir.equalsIgnoreCase(airspaceArrayRight.get(0).code)) {
                    return new Result(2, context.getString(R.string.routeEdit_FirError));
                } else {
                    item2.fir = airspaceArrayRight.get(0).code;
                    return new Result(0, "");
                }
            }
        }
        return new Result(2, context.getString(R.string.routeEdit_FirError));
    }


    //------------------------------------------------------------------------------------------

    public float getDeclination(){
        // Uses 2,000 m altitude and the current time, not the waypoint altitude or ETA. The result
        // is in degrees, positive east.
        GeomagneticField geomagneticField =
                new GeomagneticField(
                        (float) this.navItem.latitude,
                        (float) this.navItem.longitude,
                        2000,
                        System.currentTimeMillis());
        return geomagneticField.getDeclination();
    }

    public float getMaxLegElevIncludeObstacles_m(){
        // Either value may be the -1e6f sentinel. The other one is returned in that case, so the
        // result is -1e6f only when both are unknown.
        if (this.legElev_m == -1e6f) return this.legObst_m;

        if (this.legObst_m == -1e6f) return this.legElev_m;
        if (this.legObst_m > legElev_m) return this.legObst_m;
        return this.legElev_m;
    }

    public float getMaxLegElevIncludeObstacles(int units){
        // source value is in meters
        return NavigationEngine.convertAlt(
                this.getMaxLegElevIncludeObstacles_m(),
                1,
                units);
    }

    /**
     * serializeNulls keeps null fields such as nearestNDBString in the JSON, and the nested
     * navItem is included. Static constants are not written. On failure the stack trace is printed
     * and "" is returned.
     */
    public String serialize(){
        try{
            GsonBuilder gsonBilder = new GsonBuilder();
            gsonBilder.serializeNulls();
            Gson gson = gsonBilder.create();
            String result = gson.toJson(this);
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    //////////////////////////////////////////////////////////////////////////////

    public static final int FPL_POS_NAME = 0;
    /**
     * These values, with FPL_POS_NAME, are what positionTypeForFPL holds. Its default of 0 equals
     * FPL_POS_NAME.
     */
    public static final int FPL_POS_COORD = 1;
    public static final int FPL_POS_VOR = 2;
    public static final int FPL_POS_NDB = 3;

}
