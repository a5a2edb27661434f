/*
 * Describes one NOTAM download request: its kind (ICAO code, radius, rectangle, square or single
 * id), the parameters for that kind, and counters of inserted and updated records. Radius and
 * route strip width are clamped by checkRadius and checkRouteStripWidth. They are stored in the
 * default SharedPreferences under fixed keys and read back by restoreRadius and
 * restoreRouteStripWidth. The object converts to and from JSON through Gson, and
 * NotamFilterFaa.copyDownloadQuery copies the fields that matter for its type.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.LatitudeLongitude;

public class NotamQueryFaa
{
    /**
     * Values of type; NotamFilterFaa.copyDownloadQuery switches on them to decide which fields to
     * copy.
     */
    public static final int    ICAO    = 0;
    public static final int    RADIUS  = 1;
    public static final int    RECTANGLE = 2;
    public static final int    SQUARE  = 3;
    public static final int    ID      = 4;

    /**
     * saveRadius and restoreRadius use this key, and checkRadius enforces the bounds below.
     */
    public static final String RADIUS_KEY = "NotamQueryFaa.radius_nm_";
    public static final int    MIN_RADIUS_NM = 10;
    public static final int    MAX_RADIUS_NM = 100;

    /**
     * saveRouteStripWidth and restoreRouteStripWidth use this key, and checkRouteStripWidth
     * enforces the bounds below.
     */
    public static final String ROUTE_STRIP_WIDTH_KEY = "NotamQueryFaa.routeStripWidth_nm_";
    public static final int    MIN_ROUTE_STRIP_WIDTH_NM = 5;
    public static final int    MAX_ROUTE_STRIP_WIDTH_NM = 35;

    public int      type;
    public String   icao;
    public String   notamId;
    /**
     * -1000000f marks an unset coordinate, the same sentinel NotamFilterFaa tests.
     */
    public float    latitude;
    public float    longitude;
    public int      radius_nm;
    public String   description;
    public CoordArea rectArea;
    // Route information
    public int                  routeStripWidth_nm;
    public LatitudeLongitude[]  routeCoords;
    public NavItem[]            altAirports;
    public String               routeWptIcaoCodes;
    public float    minAreaSize;
    public int      zoomLevel;    // Zoom level for square
    public long     squareOrder;  // Order specification for square

    // Cached info on download process
    public int      inserted;
    public int      updated;

    public NotamQueryFaa() {
        this.type      = ICAO;
        this.icao      = "";
        this.notamId   = "";
        this.latitude  = -1000000f;
        this.longitude = -1000000f;;
        // Defaults to the 100 nm maximum, unlike the 10 nm default of
        // NotamFilterFaa.DownloadQuery.
        this.radius_nm = MAX_RADIUS_NM;
        this.description   = "";
        this.rectArea      = null;
        this.routeStripWidth_nm = 20;
        this.routeCoords      = null;
        this.altAirports   = new NavItem[2];
        this.altAirports[0] = new NavItem();
        this.altAirports[1] = new NavItem();
        this.routeWptIcaoCodes = "";
        this.minAreaSize = -1000000f;
        zoomLevel = -1;
        squareOrder = -1L;
        inserted = 0;
        updated    = 0;
    }

    /**
     * Same defaults as the no-argument constructor, except that both altAirports slots stay null;
     * type is assigned last, so it overrides the ICAO default.
     */
    public NotamQueryFaa(int type) {
        this.type      = ICAO;
        this.icao      = "";
        this.notamId   = "";
        this.latitude  = -1000000f;
        this.longitude = -1000000f;;
        this.radius_nm = MAX_RADIUS_NM;
        this.description   = "";
        this.rectArea = null;
        this.routeStripWidth_nm = 20;
        this.routeCoords      = null;
        this.altAirports   = new NavItem[2];
        this.routeWptIcaoCodes = "";
        this.minAreaSize = -1000000f;
        zoomLevel = -1;
        squareOrder = -1L;
        inserted = 0;
        updated    = 0;
        this.type = type;
    }

    /**
     * Zeroes the cached download counters before the query is reused.
     */
    public void resetCounters()
    {
        inserted = 0;
        updated    = 0;
    }

    /**
     * Has no blank check, unlike the NotamFilterFaa parsers; a parse exception returns null.
     */
    public static NotamQueryFaa fromJson(String j)
    {
        try {
            NotamQueryFaa r = new Gson().fromJson(j, NotamQueryFaa.class);
            return r;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static String toJson(NotamQueryFaa r)
    {
        // serializeNulls keeps null fields such as rectArea explicit in the output.
        return new GsonBuilder().serializeNulls().create().toJson(r);
    }

    /**
     * Clamps to 10..100 nm, so 5 becomes 10, 150 becomes 100, and 40 is unchanged.
     */
    public static int checkRadius(int rad)
    {
        if (rad < MIN_RADIUS_NM) rad = MIN_RADIUS_NM;
        if (rad > MAX_RADIUS_NM) rad = MAX_RADIUS_NM;
        return rad;
    }

    /**
     * Clamps to 5..35 nm, so 2 becomes 5 and 50 becomes 35.
     */
    public static int checkRouteStripWidth(int w)
    {
        if (w < MIN_ROUTE_STRIP_WIDTH_NM) w = MIN_ROUTE_STRIP_WIDTH_NM;
        if (w > MAX_ROUTE_STRIP_WIDTH_NM) w = MAX_ROUTE_STRIP_WIDTH_NM;
        return w;
    }

    public void restoreRadius(Context context)
    {
        final String key = RADIUS_KEY;

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 100 when nothing is stored; the stored value is used as is, without
        // checkRadius.
        radius_nm = sharedPreferences.getInt(key, 100);
    }

    public void saveRadius(Context context)
    {
        final String key = RADIUS_KEY;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor  editor = sharedPreferences.edit();
        editor.putInt(key, radius_nm);
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
    }

    public void setRadius(int rad_nm)
    {
        radius_nm = checkRadius(rad_nm);
    }

    public void restoreRouteStripWidth(Context context)
    {
        final String key = ROUTE_STRIP_WIDTH_KEY;

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 20 when nothing is stored; no clamping is applied.
        routeStripWidth_nm = sharedPreferences.getInt(key, 20);
    }

    public void saveRouteStripWidth(Context context)
    {
        final String key = ROUTE_STRIP_WIDTH_KEY;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor  editor = sharedPreferences.edit();
        editor.putInt(key, routeStripWidth_nm);
        editor.commit();
    }

    public void setRouteStripWidth(int width_nm)
    {
        // Use this setter rather than assigning the field, so stored widths stay within 5..35 nm.
        routeStripWidth_nm = checkRouteStripWidth(width_nm);
    }
}
