/*
 * Holds NOTAM criteria in two parts plus a sort order. downloadQuery says what to fetch and is
 * filled from a NotamQueryFaa by copyDownloadQuery, while the defaults of notamFilter mean that
 * all NOTAMs are shown. The whole object is saved and duplicated as JSON through Gson, and
 * getInstance copies by a round trip. getFilterState compares both parts against their unset or
 * default values to report which kind of filtering is active. getSortItemsForMenu builds menu
 * entries whose positions equal the sort constants.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.Altitude;
import gps.ils.vor.glasscockpit.data.MapObjectsDisplayTime;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.LatitudeLongitude;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.CustomMenuSourceItem;

public class NotamFilterFaa
{
    // Filter object state
    public static final int NO_FILTER      = 0;
    /**
     * Returned by getFilterState as two bits: bit 0 is set when download criteria exist, and bit 1
     * when the display filter differs from its defaults.
     */
    public static final int DOWNLOAD_FILTER_ONLY = 1;
    public static final int OTHER_FILTER_ONLY    = 2;
    public static final int FULL_FILTER          = 3;

    // Sort types
    public static final int ICAO     = 0;
    /**
     * Also used as menu indices by getSortItemsForMenu; DISTANCE must stay last because it is the
     * entry dropped without coordinates, and SORT_NUM is the entry count.
     */
    public static final int START    = 1;
    public static final int END      = 2;
    public static final int DISTANCE = 3;
    public static final int SORT_NUM = 4;

    public static class DownloadQuery
    {
        public int      type; // NotamQueryFaa.ICAO, RADIUS, RECTANGLE, SQUARE, ID
        public String   notamId;
        public String   icao;
        /**
         * -1000000f marks an unset coordinate; isDownloadCoordinatesOk and getFilterState test for
         * it.
         */
        public float    latitude;
        public float    longitude;
        /**
         * Default 10 nm; not clamped here, only through setRadius.
         */
        public int      radius_nm;
        public int      zoomLevel;
        public long     squareOrder;
        public String   description;
        public CoordArea rectArea;
        // Route info
        public float                routeStripWidth_nm;
        public LatitudeLongitude[]  routeCoords;
        public NavItem[]            altAirports;
        public String               routeWptIcaoCodes;
        public float                minAreaSize;

        public DownloadQuery()
        {
            type      = NotamQueryFaa.ICAO;
            notamId   = "";
            icao      = "";
            latitude  = -1000000f;
            longitude = -1000000f;;
            radius_nm = 10;
            zoomLevel   = -1;
            squareOrder = -1L;
            description = "";
            rectArea = null;
            // Route search
            routeStripWidth_nm = 20f;
            routeCoords        = null;
            // Both slots start null here; resetDownloadQuery replaces them with empty NavItem
            // objects.
            altAirports        = new NavItem[2];
            routeWptIcaoCodes  = "";
            minAreaSize = -1000000f;
        }
    }

    public static class NotamFilter
    {
        public String firs;
        public boolean typeNew;
        public boolean typeReplaced;
        public boolean typeCancelled;
        public String traffic;
        public String containing;
        public String notContaining;
        public MapObjectsDisplayTime.TimeInterval displayTime; // milliseconds
        public boolean scopeAerodrome;
        public boolean scopeEnroute;
        public boolean scopeNav;
        //hide notams without altitude limits specified
        public boolean hideNotamsWithoutAlt;
        /**
         * Both default to type 0; getFilterState counts a limit as active when its validate()
         * returns true.
         */
        public Altitude hideAbove;
        public Altitude hideUnder;

        public NotamFilter()
        {
            firs                = "";
            typeNew             = true;
            typeReplaced        = true;
            typeCancelled       = true;
            traffic             = "IV";
            displayTime         = new MapObjectsDisplayTime.TimeInterval(0L, 0L);
            containing          = "";
            notContaining       = "";
            scopeAerodrome      = true;
            scopeEnroute        = true;
            scopeNav            = true;

            hideNotamsWithoutAlt = false;
            hideAbove            = new Altitude(1000000f, 0);
            hideUnder            = new Altitude(-100000f, 0);
        }

        /**
         * j must be non-null because the blank check runs outside the try; blank or malformed JSON
         * returns null.
         */
        public static NotamFilter fromJson(String j)
        {
            if (j.trim().isEmpty()) return null;
            try {
                NotamFilter f = new Gson().fromJson(j, NotamFilter.class);
                return f;
            }
            catch (Exception e) {
                return null;
            }
        }

        public static String toJson(NotamFilter r)
        {
            // serializeNulls writes null fields as explicit nulls, so fromJson restores them as
            // null rather than the constructor defaults.
            return new GsonBuilder().serializeNulls().create().toJson(r);
        }
    } // end NotamFilter

    // Members
    public  DownloadQuery  downloadQuery;
    public  NotamFilter    notamFilter;
    /**
     * One of ICAO, START, END or DISTANCE.
     */
    public  int            sortBy;

    public NotamFilterFaa()
    {
        downloadQuery = new DownloadQuery();
        notamFilter   = new NotamFilter();
        sortBy        = ICAO;
        resetFilter();
    }

    /**
     * True only when both coordinates differ from the sentinel and the radius is positive; an
     * ICAO-only query gives false.
     */
    public boolean isDownloadCoordinatesOk()
    {
        if (downloadQuery.latitude  == -1000000f) return false;
        if (downloadQuery.longitude == -1000000f) return false;
        return downloadQuery.radius_nm > 0;
    }

    public static NotamFilterFaa fromJson(String j)
    {
        if (j.trim().isEmpty()) return null;
        try {
            NotamFilterFaa f = new Gson().fromJson(j, NotamFilterFaa.class);
            return f;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the whole graph, both nested parts and sortBy included, with nulls kept so the
     * getInstance round trip reproduces them.
     */
    public static String toJson(NotamFilterFaa r)
    {
        return new GsonBuilder().serializeNulls().create().toJson(r);
    }

    /**
     * Copies by JSON round trip, so the result shares no objects with src; any failure gives a
     * fresh default instance, never null.
     */
    public static NotamFilterFaa getInstance(NotamFilterFaa src)
    {
        try {
            NotamFilterFaa f = NotamFilterFaa.fromJson(NotamFilterFaa.toJson(src));
            if (f != null) return f;
            return new NotamFilterFaa();
        }
        catch (Exception e) {
            return new NotamFilterFaa();
        }
    }

    /**
     * resetDownloadQuery runs first, but it does not touch notamId, radius_nm, zoomLevel,
     * squareOrder or routeStripWidth_nm. Those keep earlier values unless the branch for q.type
     * sets them.
     */
    public void copyDownloadQuery(NotamQueryFaa q)
    {
        resetDownloadQuery();
        downloadQuery.type = q.type;
        switch (q.type) {
            case NotamQueryFaa.ICAO:
                downloadQuery.icao      = q.icao;
                downloadQuery.latitude  = -1000000f;
                downloadQuery.longitude = -1000000f;
                break;
            case NotamQueryFaa.RADIUS:
                downloadQuery.latitude  = q.latitude;
                downloadQuery.longitude = q.longitude;
                downloadQuery.radius_nm = q.radius_nm;
                break;
            case NotamQueryFaa.RECTANGLE:
                downloadQuery.description       = q.description;
                // Plain reference assignments, so rectArea, routeCoords and altAirports are shared
                // with q rather than copied; routeStripWidth_nm widens from int to float.
                downloadQuery.rectArea          = q.rectArea;
                downloadQuery.routeStripWidth_nm   = q.routeStripWidth_nm;
                downloadQuery.routeCoords          = q.routeCoords;
                downloadQuery.altAirports          = q.altAirports;
                downloadQuery.routeWptIcaoCodes = q.routeWptIcaoCodes;
                break;
            case NotamQueryFaa.SQUARE:
                downloadQuery.latitude  = q.latitude;
                downloadQuery.longitude = q.longitude;
                downloadQuery.radius_nm = q.radius_nm;
                downloadQuery.squareOrder = q.squareOrder;
                downloadQuery.zoomLevel = q.zoomLevel;
                downloadQuery.minAreaSize = q.minAreaSize;
            // Fall through
            case NotamQueryFaa.ID:
                // Reached by ID queries and by SQUARE queries falling through, so a square query
                // also carries q.notamId.
                downloadQuery.notamId   = q.notamId;
                break;
        }
    }

    public void setRadius(int rad_nm)
    {
        // Clamped to 10..100 nm, so 5 becomes 10.
        downloadQuery.radius_nm = NotamQueryFaa.checkRadius(rad_nm);
    }

    /**
     * Clears only location and route data; the two altAirports slots get fresh NavItem objects, so
     * they are non-null afterwards.
     */
    public void resetDownloadQuery()
    {
        downloadQuery.icao        = "";
        downloadQuery.latitude    = -1000000f;
        downloadQuery.longitude   = -1000000f;
        downloadQuery.description = "";
        downloadQuery.routeCoords = null;
        downloadQuery.rectArea = null;

        downloadQuery.altAirports        = new NavItem[2];
        downloadQuery.altAirports[0]     = new NavItem();
        downloadQuery.altAirports[1]     = new NavItem();
        downloadQuery.routeWptIcaoCodes = "";
        downloadQuery.minAreaSize = -1000000f;
    }

    /**
     * Must match the NotamFilter constructor values, since getFilterState treats exactly these
     * settings as no display filter, typeCancelled aside.
     */
    public void resetFilter()
    {
        notamFilter.firs            = "";
        notamFilter.typeNew         = true;
        notamFilter.typeReplaced    = true;
        notamFilter.typeCancelled   = true;
        notamFilter.traffic         = "IV";
        notamFilter.displayTime     = new MapObjectsDisplayTime.TimeInterval(0L, 0L);
        notamFilter.containing      = "";
        notamFilter.notContaining   = "";
        notamFilter.scopeAerodrome  = true;
        notamFilter.scopeEnroute    = true;
        notamFilter.scopeNav        = true;

        notamFilter.hideNotamsWithoutAlt = false;
        notamFilter.hideAbove            = new Altitude(1000000f, 0);
        notamFilter.hideUnder            = new Altitude(-100000f, 0);
    }

    public void setMapDefault()
    {
        resetFilter();
        // getFilterState never checks typeCancelled, so this map default still reports no display
        // filter.
        notamFilter.typeCancelled   = false;
    }

    /**
     * q means some download criterion is set: an ICAO code, both coordinates, or a rectangle area;
     * a notamId alone does not count. ok means the display filter is still at its defaults.
     * Example: an ICAO code with all defaults gives DOWNLOAD_FILTER_ONLY, and also clearing
     * scopeNav gives FULL_FILTER.
     */
    public  int getFilterState()
    {
        boolean q  = false;
        boolean ok = true;

        if (!downloadQuery.icao.isEmpty()) q = true;
        if (downloadQuery.latitude != -1000000f && downloadQuery.longitude != -1000000f) q = true;
        if (downloadQuery.type == NotamQueryFaa.RECTANGLE && downloadQuery.rectArea != null) q = true;

        if (notamFilter.scopeAerodrome == false ||
            notamFilter.scopeEnroute   == false ||
            notamFilter.scopeNav       == false) ok = false;

        if (notamFilter.typeNew       == false ||
            notamFilter.typeReplaced  == false) ok = false;

        if (!notamFilter.traffic.equalsIgnoreCase("IV")) ok = false;
        if (!notamFilter.containing.isEmpty())           ok = false;
        if (!notamFilter.notContaining.isEmpty())        ok = false;
        if (!notamFilter.firs.isEmpty())                 ok = false;
        if (notamFilter.hideNotamsWithoutAlt)            ok = false;
        if (notamFilter.hideAbove.validate())            ok = false;
        if (notamFilter.hideUnder.validate())            ok = false;
        // A time window counts only when it starts in the future or has a positive end; a null
        // interval is ignored.
        if (notamFilter.displayTime != null) {
            if (notamFilter.displayTime.from > AppUtils.getUtcNowMillis() || notamFilter.displayTime.to > 0)
                ok = false;
        }

        // Distribute results
        if ( q && !ok) return FULL_FILTER;
        if ( q &&  ok) return DOWNLOAD_FILTER_ONLY;
        if (!q && !ok) return OTHER_FILTER_ONLY;
        return NO_FILTER;
    }

    public static CustomMenuSourceItem[] getSortItemsForMenu(Context context,
                                                             NotamFilterFaa criteria)
    {
        // Four entries with valid coordinates, otherwise three; because DISTANCE is the last
        // index, only the distance entry is dropped.
        final int n = criteria.isDownloadCoordinatesOk() ? SORT_NUM : SORT_NUM - 1;
        CustomMenuSourceItem[] items = new CustomMenuSourceItem[n];
        for (int i = 0; i < n; i++) {
            items[i] = new CustomMenuSourceItem();
            switch (i) {
                case ICAO:
                    items[i].mName = context.getString(R.string.airspaceEdit_ICAOCode);
                    break;
                case START:
                    items[i].mName = context.getString(R.string.NotamFaaList_EffectiveStart);
                    break;
                case END:
                    items[i].mName = context.getString(R.string.NotamFaaList_EffectiveEnd);
                    break;
                case DISTANCE:
                    String s = context.getString(R.string.term_Distance);
                    // Colons are stripped from the distance label before it is used as a menu
                    // name.
                    s = s.replaceAll(":", "");
                    items[i].mName = s;
                    break;
            }
        }
        return items;
    }

} // End class
