/*
 * Builds and draws the airport pages of a flight briefing. buildBriefing prepares the localised
 * labels and calls addAirport for the route's first and last waypoint and for each named
 * alternate. addAirport reads frequencies and runways from the nav database, sizes a map window
 * around the runways and picks the offline tile store with the highest zoom at its centre;
 * renderAirportPackage then stitches that store's tiles into a bitmap and keeps the web-mercator
 * projection in the entry. buildBriefing next estimates a stay time per field and fills in sun
 * times, surface wind and runway crosswinds. drawPages lays out the entries that have a map, using
 * the same infoRect geometry, and lonToX/latToY place runways through the stored projection.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.FlightBriefing;
import gps.ils.vor.glasscockpit.adapters.TafAdapter;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.data.route.FlightRoute;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.opengl.AutoMapSwitcher;
import gps.ils.vor.glasscockpit.opengl.MapSource;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;
import gps.ils.vor.glasscockpit.opengl.TileMapManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Airport pages of the flight briefing: collects per airport the frequencies, runways, an offline tile map around
 * the runways, sun times and the 10 m surface wind, and draws the airports field by field onto the briefing pages.
 */
public class AirportBriefing
{
//----------------------------------------------------------------------------------------------------------------------------------------------------

    // page layout in points
    private static final float TITLE_HEIGHT_PT = 32.5f;                          // colour band above each field
    /**
     * Subtitle text size; drawPages also uses it as the vertical offset from the title baseline to
     * the subtitle baseline.
     */
    private static final float SUBTITLE_PT     = 8.5f;                           // subtitle text height
    /**
     * Added to each half-size of the runway extent, so the outermost thresholds keep 300 m of map
     * around them.
     */
    private static final float AROUND_M        = 300;                            // extra map margin around the runway extent (m)
    private static final float NO_RWY_HALF_M   = 1000;                           // half-size of the window around a rwy-less airport (m)
    private static final float INFO_PT         = 8;                              // info row text height
    private static final float INFO_ROW_PT     = 11;                             // info row height
    private static final float PAD_PT          = 6;                              // inner padding
    /**
     * Edge length of the wind barb square; the barb centre sits half of this plus WIND_CORNER_PT
     * in from the map's top-right corner.
     */
    private static final float WIND_BARB_PT    = 34;                             // wind barb size
    private static final float WIND_CORNER_PT  = 10;                             // wind barb inset from the map's top-right corner
    private static final float ATIS_PT         = 10.5f;                          // ATIS text height
    private static final float TITLE_PT        = 12;                             // field title text height
    private static final float RWY_LABEL_PT    = 8;                              // runway designator label text height
    private static final float NOTE_PT         = 7.5f;                           // caption text height
    /**
     * Keeps narrow runways visible on small maps: drawPages never draws a runway narrower than
     * this, whatever its width scales to.
     */
    private static final float MIN_RWY_WIDTH_PT = 2.5f;                          // minimal drawn runway width (pt)
    private static final float DEFAULT_RWY_WIDTH_M = 40;                         // width used when the real width is unknown (m)

    /**
     * Zoom range scanned by zoomsWithTiles, from 18 down to 5; it also sizes that method's 14-slot
     * result buffer.
     */
    private static final int MIN_ZOOM = 5, MAX_ZOOM = 18;
    /**
     * renderAirportPackage steps down to coarser zoom levels while the longer image side would
     * exceed this, which bounds the bitmap memory.
     */
    private static final int MAX_IMAGE_PX = 2000;                                // long edge of the map image (px)
    /**
     * Example: a 555 pt wide map box asks for about 555 × 2.5 = 1387 image pixels across the
     * window.
     */
    private static final double PX_PER_PT = 2.5;                                 // target map image scale: image px per page point
    /**
     * drawTile makes up to six attempts per tile, at the requested zoom and up to five coarser
     * levels.
     */
    private static final int MAX_PARENT_STEPS = 5;                               // lower zoom levels tried when a tile is missing
    private static final float GAP_PT = 12;                                      // vertical space between airport fields

    /**
     * Example for COLOR_AIRPORT's red channel: 91 + (int)((255 - 91) × 0.78) = 91 + 127 = 218.
     */
    private static final float TITLE_TINT = 0.78f;                               // blend factor of the field colour with white
    /**
     * Caps both the runway table rows and the info panel height computed from them.
     */
    private static final int MAX_RWY_ROWS = 8;

    private static final int COLOR_AIRPORT = 0xFF5B9BD5;                         // field colours
    private static final int COLOR_ALTN    = 0xFFD9534F;
    private static final int COLOR_OVER_LIMIT = 0xFFD00000;                      // over-the-crosswind-limit / night text

    /** One candidate offline map with the version and flag reported by AutoMapSwitch. */
    public static class MapCandidate
    {
        /**
         * Tile store whose path is opened in zoomsWithTiles and renderAirportPackage.
         */
        MapSource mapInfo;
        /**
         * Taken from the second value of AutoMapSwitcher.getMapInfo; addAirport uses it only as
         * the last tie-breaker.
         */
        boolean muted;
        /**
         * Taken from the first value of AutoMapSwitcher.getMapInfo; a higher version wins when the
         * best zoom levels are equal.
         */
        int version;

        /**
         * Only prepareMaps creates candidates, so every instance has its three fields filled.
         */
        private MapCandidate()
        {
        }
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /** Data of one airport field produced for the rendering pass. */
    public static class AirportEntry
    {
        boolean atNight;                         // at the estimated stay time the sun is below the horizon
        double centerLat, centerLon;             // map centre = the runways' geographic centre
        int color;
        double halfHeight_m, halfWidth_m;        // half-sizes of the map window in metres
        boolean isAlternate, isDeparture;
        double latitude, longitude;              // airport reference point
        /**
         * These offsets are in world pixels at zoom and tileSize; lonToX and latToY subtract them
         * and scale by the bitmap size, so all five projection fields must describe the same
         * bitmap.
         */
        double leftPx, topPx;                    // world pixel position of the map image's top-left corner
        Bitmap map;
        String subtitle;
        /**
         * Tile edge in pixels that the world-pixel formulas use; it is measured from the store's
         * tiles, not assumed.
         */
        int tileSize;
        String title;
        int zoom;
        String name = "";
        String frequency = "", atis = "";
        String arpText = "";
        String sunText = "";
        String timeText = "", riseText = "", setText = "";
        /**
         * Example: three runways give 11 × (3 + 1) + 2 + 15 = 61 pt (header plus three rows); no
         * runways give 15 pt for the ARP row only.
         */
        float infoHeight = 0;                    // height of the info panel below the map
        final ArrayList<RunwayEntry> runways = new ArrayList<RunwayEntry>();
        String mapName = "";
        /**
         * Stays 0 until a map is rendered; drawPages skips the scale bar unless it is positive.
         */
        double metresPerPx = 0;
        String windText = "";
        /**
         * NaN until a surface wind is filled in; drawPages skips the wind barb while windSpeed is
         * NaN.
         */
        float windDir = Float.NaN, windSpeed = Float.NaN, windGust = Float.NaN;
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /** One runway of an airport: threshold, computed end point and the values of the runway table. */
    public static class RunwayEntry
    {
        /**
         * Set by computeCrosswind; drawPages then prints only the crosswind cell in the limit
         * colour.
         */
        boolean crosswindOver;                   // crosswind component exceeds the aircraft limit (paint red)
        String designator;                       // runway number drawn along the runway
        double endLat, endLon;
        /**
         * Runway length in feet as read from the database; addRunways converts it to metres to
         * place the end point.
         */
        float length_ft;
        int surface;
        double thrLat, thrLon;
        float trueDir;
        float width_m;
        /**
         * NaN until computeCrosswind has run for this runway.
         */
        float crosswind_kt = Float.NaN;
        String name = "";
        String elevText = "", lengthText = "", widthText = "", surfaceText = "", crosswindText = "";
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    private static final WindBarbDrawer WIND_BARB = new WindBarbDrawer();

    /**
     * String resource id used as the section of every log entry and exception logged here.
     */
    private static final int SECTION = R.string.flightBriefing_AirportInfo;     // log section

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /** The prepared airport fields plus the localised captions used by the drawing pass. */
    public static class BriefingData
    {
        /**
         * When false, all fields share the departure time and only the departure field can be
         * flagged as night.
         */
        boolean arrivalKnown;                    // an estimated arrival time was available
        /**
         * Subset of allAirports: addAirport adds an entry here only after its map bitmap was
         * rendered, and drawPages draws only these.
         */
        final ArrayList<AirportEntry> airports = new ArrayList<AirportEntry>();      // fields with a rendered map
        /**
         * Every field that passed addAirport's name and ICAO checks; sun times and surface wind
         * are computed for all of them.
         */
        final ArrayList<AirportEntry> allAirports = new ArrayList<AirportEntry>();   // every field, also those without a map
        String scaleUnit = "";                   // distance unit label of the scale bar
        String arpLabel = "";
        String rwyLabel = "", elevLabel = "", lengthLabel = "", widthLabel = "",
               surfaceLabel = "", crosswindLabel = "";
        String windLabel = "";
        /**
         * Stays 1000 (kilometres) if the unit conversion does not give a positive value.
         */
        float  scaleUnitInMetres = 1000;         // one scale unit in metres

        /** Recycles the rendered map bitmaps. */
        public final void recycleMaps()
        {
            // Only entries in airports can hold a bitmap, because addAirport adds every entry
            // whose map was rendered to that list.
            for (AirportEntry a : airports)
            {
                if (a.map != null)
                {
                    // Setting the field to null afterwards keeps a second call from recycling the
                    // bitmap again.
                    a.map.recycle();
                    a.map = null;
                }
            }
        }
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Adds one airport field. If {@code addMap} is true the best offline map around the runways is rendered into the
     * field. Errors are logged and do not abort the briefing.
     */
    public static void addAirport(NavDatabase navDb, BriefingData data, ArrayList<MapCandidate> maps,
                                  NavItem airport, String subtitle, int color,
                                  BriefingPdf page, int fieldsPerPage, String atisTag, boolean addMap, FlightBriefingLog log)
    {
        // A missing airport or name is skipped without a log entry, unlike a missing ICAO code
        // below.
        if (airport == null || AppUtils.isNullOrEmpty(airport.name)) return;
        // Runways and frequencies are looked up by country and ICAO, so an item without an ICAO
        // code cannot become a field.
        if (AppUtils.isNullOrEmpty(airport.icao))
        {
            log.addEntry(new Object[]{airport.name}, 1, SECTION, R.string.flightBriefingLog_NotAirport);
            return;
        }

        AirportEntry en = new AirportEntry();
        // Notes are appended after two spaces; drawPages ellipsizes the combined title to the
        // space left beside the frequency.
        en.title    = airport.name + (AppUtils.isNullOrEmpty(airport.notes) ? "" : "  " + airport.notes);
        en.subtitle = subtitle;
        en.name     = airport.name;
        en.color    = color;
        en.latitude = airport.latitude;
        en.longitude = airport.longitude;

        try
        {
            // Both lookups share one try block: an exception in addFrequencies also skips
            // addRunways, but the entry is still kept with what was filled so far.
            addFrequencies(navDb, en, airport, atisTag);
            addRunways(navDb, en, airport);
        }
        catch (Exception e)
        {
            log.logException(SECTION, e);
        }

        // Logged only when a map is wanted; the map is still rendered, around the airport
        // reference point with the fixed window.
        if (addMap)
            if (en.runways.isEmpty()) log.addEntry(new Object[]{airport.name}, 1, SECTION, R.string.flightBriefingLog_NoRunway);

        // ARP line of the info row; elevation -1E6 = undefined
        en.arpText = formatCoordinate(airport.latitude, true) + "  " + formatCoordinate(airport.longitude, false);
        // The ARP row shows the elevation only when it is not the -1E6 marker.
        if (airport.elev != -1E6f)
        {
            // The label loses everything from its first " (", e.g. "Elev (ft)" becomes "Elev";
            // buildBriefing must set elevLabel before this runs, or the label comes out empty.
            String elevLbl = data.elevLabel.replaceAll(" \\(.*", "");                         // label without the unit part
            en.arpText += "      " + elevLbl + " " + Math.round(NavigationState.convertAltitudeToCurrentUnit(airport.elev, NavigationState.FEET)) + " " + NavigationState.getCurrentAltUnitLabel();
        }

        // The entry is listed before any map work, so a field whose map fails or is skipped still
        // gets sun times and wind.
        data.allAirports.add(en);

        if (addMap)
        {
            // map window: extent of the runways plus a margin (a fixed window without runways), widened to the
            // aspect of the map rectangle
            int rc = Math.min(MAX_RWY_ROWS, en.runways.size());
            // Must be set before infoRect is called, because the map box shrinks by the info panel
            // height.
            en.infoHeight = (rc > 0 ? INFO_ROW_PT * (rc + 1) + 2 : 0) + 15;
            // Index 0 is enough here: infoRect gives every field on a page the same width and
            // height, and drawPages later calls it with the same infoHeight, so the bitmap's
            // aspect matches the drawn box.
            RectF mapBox = infoRect(page, 0, fieldsPerPage, en.infoHeight);
            // The reference point is only the start value; once a runway exists, the first
            // threshold replaces it, so the extent covers runway ends only.
            double minLat = airport.latitude, maxLat = airport.latitude, minLon = airport.longitude, maxLon = airport.longitude;
            boolean first = true;
            // Each runway adds two points, its threshold and its computed end.
            for (RunwayEntry rw : en.runways)
                for (double[] p : new double[][]{{rw.thrLat, rw.thrLon}, {rw.endLat, rw.endLon}})
                    if (first)       { first = false; minLat = maxLat = p[0]; minLon = maxLon = p[1]; }
                    else
                    {
                        minLat = Math.min(minLat, p[0]); maxLat = Math.max(maxLat, p[0]);
                        minLon = Math.min(minLon, p[1]); maxLon = Math.max(maxLon, p[1]);
                    }
            en.centerLat = (minLat + maxLat) / 2;
            en.centerLon = (minLon + maxLon) / 2;
            // 111099.6015625 is used as metres per degree of latitude; a degree of longitude
            // shrinks by the cosine of the latitude.
            double mPerDegLon = Math.cos(Math.toRadians(en.centerLat)) * 111099.6015625;
            // Example: runway ends 0.02° of latitude apart give 0.02 × 111099.6 / 2 + 300 ≈ 1411 m
            // half-height.
            double hw = en.runways.isEmpty() ? NO_RWY_HALF_M : (maxLon - minLon) * mPerDegLon / 2 + AROUND_M;
            double hh = en.runways.isEmpty() ? NO_RWY_HALF_M : (maxLat - minLat) * 111099.6015625 / 2 + AROUND_M;
            double wAsp = mapBox.width() / mapBox.height();
            // Only the dimension that is too small grows. Example: hw 800 m, hh 1411 m and a 2:1
            // box give 800 / 1411 < 2, so hw becomes 2822 m and hh stays.
            if (hw / hh < wAsp) hw = hh * wAsp; else hh = hw / wAsp;

            en.halfWidth_m = hw;
            en.halfHeight_m = hh;

            // pick the map with the highest zoom level covering the airport; on a tie the newer version, then the
            // map with the muted flag set
            MapCandidate best = null;
            // Zoom levels of the current best map, highest first, as zoomsWithTiles returns them;
            // it is passed on to renderAirportPackage.
            int[] bestZoom = null;
            for (MapCandidate mi : maps)
            {
                // Every candidate store is opened once per airport to probe the tile column under
                // the map centre at each zoom.
                int[] mz = zoomsWithTiles(mi.mapInfo.path, en.centerLat, en.centerLon);
                if (mz.length == 0) continue;                                               // no map around this airport
                if (best != null)
                {
                    // A candidate replaces the current best only if its highest zoom is greater;
                    // with equal zooms, if its version is greater; with equal versions, only if it
                    // is muted and the best is not. On a full tie the earlier candidate in the
                    // list stays.
                    if (mz[0] != bestZoom[0])
                    {
                        if (mz[0] <= bestZoom[0]) continue;
                    }
                    else if (mi.version != best.version)
                    {
                        if (mi.version <= best.version) continue;
                    }
                    else if (!mi.muted || best.muted) continue;
                }
                best = mi;
                bestZoom = mz;
            }

            // The entry stays in allAirports, so sun times and wind are still computed, but it
            // gets no page.
            if (best == null)
            {
                log.addEntry(new Object[]{airport.name}, 2, SECTION, R.string.flightBriefingLog_NoMapForAirport);
                return;
            }
            MapSource src = best.mapInfo;

            // renderAirportPackage allocates a bitmap of up to 2000 px per side; catching
            // Throwable also covers an out-of-memory error there.
            try
            {
                renderAirportPackage(src, bestZoom, en, mapBox);
                // The map name caption is set only after a successful render.
                en.mapName = src.name;
            }
            catch (Throwable e)
            {
                log.logException(SECTION, e);
                // A bitmap left over from a failed render is released before the entry is dropped.
                if (en.map != null) en.map.recycle();
                en.map = null;
            }
            // renderAirportPackage can also return without a bitmap and without throwing, when the
            // store does not open or no tile is found around the centre.
            if (en.map == null)
            {
                log.addEntry(new Object[]{airport.name}, 2, SECTION, R.string.flightBriefingLog_MapFailed);
                return;
            }
            // Only fields that reach this point are drawn by drawPages.
            data.airports.add(en);
        }
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Builds the airport data of a route: departure, destination and alternates with their maps, sun times and
     * surface wind. Progress is reported to the log.
     */
    public static BriefingData buildBriefing(FlightBriefing act, NavDatabase navDb, FlightRoute route, Aircraft acft,
                                             BriefingPdf page, int fieldsPerPage, boolean addMap, FlightBriefingLog log)
    {
        BriefingData data = new BriefingData();
        data.scaleUnit = NavigationState.getCurrentDistUnitLabel();
        // Example: if 1 km converts to 0.54 of the current unit, one unit is 1000 / 0.54 ≈ 1852 m.
        float unitM = NavigationState.convertToCurrentDistance(1.0, NavigationState.KM);                            // units in 1 km
        data.scaleUnitInMetres = unitM > 0 ? 1000 / unitM : 1000;

        data.arpLabel      = act.getString(R.string.flightBriefing_Arp);
        data.rwyLabel      = act.getString(R.string.flightBriefing_Rwy);
        // The unit is appended in parentheses, which addAirport strips again for its ARP row.
        data.elevLabel     = act.getString(R.string.flightBriefing_Elev) + " (" + NavigationState.getCurrentAltUnitLabel() + ")";
        data.lengthLabel   = act.getString(R.string.flightBriefing_RwyLength) + " (" + NavigationState.getRwyLengthUnitLabel() + ")";
        data.widthLabel    = act.getString(R.string.flightBriefing_RwyWidth) + " (" + NavigationState.getRwyLengthUnitLabel() + ")";
        data.surfaceLabel  = act.getString(R.string.flightBriefing_RwySurface);
        data.crosswindLabel = act.getString(R.string.flightBriefing_RwyCrosswind) + " (" + NavigationState.getWindSpeedUnitLabel() + ")";

        page.close();

        ArrayList<Waypoint> wptList = route.wptList;
        // With fewer than two waypoints there is no departure and destination, so the data comes
        // back with labels only.
        if (wptList != null && wptList.size() >= 2)
        {
            String atisTag = act.getString(R.string.flightBriefing_Atis);

            // Without maps addAirport never enters its map branch, so the empty list is never
            // searched.
            ArrayList<MapCandidate> maps = addMap ? prepareMaps() : new ArrayList<MapCandidate>();
            if (addMap && maps.isEmpty()) log.addEntry(new Object[0], 2, SECTION, R.string.flightBriefingLog_NoFifMap);

            // Progress total: departure, destination and every non-null alternate with a name.
            int known = 2;
            if (route.altnAirports != null)
                for (NavItem altn : route.altnAirports)
                    if (altn != null && !AppUtils.isNullOrEmpty(altn.name)) known++;
            int done = 0;

            log.sendTitledMessage(R.string.flightBriefing_ProgressAirportMaps, R.string.flightBriefing_ProgressAirportsDone, done, known);
            // The first waypoint may be no airport; addAirport then adds nothing, which is why
            // isDeparture is checked by coordinates further down.
            addAirport(navDb, data, maps, route.wptList.get(0).navItem, act.getString(R.string.flightBriefing_FreqDeparture), COLOR_AIRPORT, page, fieldsPerPage, atisTag, addMap, log);

            done++;
            log.sendTitledMessage(R.string.flightBriefing_ProgressAirportMaps, R.string.flightBriefing_ProgressAirportsDone, done, known);
            addAirport(navDb, data, maps, route.wptList.get(route.wptList.size() - 1).navItem, act.getString(R.string.flightBriefing_FreqDestination), COLOR_AIRPORT, page, fieldsPerPage, atisTag, addMap, log);

            if (route.altnAirports != null)
            {
                // At this point done already counts the departure, so each alternate raises it
                // before its progress message.
                done = 1;
                for (NavItem altn : route.altnAirports)
                {
                    // Skipped alternates do not raise the progress count; once a stop is
                    // requested, the remaining alternates are passed over.
                    if (altn == null || AppUtils.isNullOrEmpty(altn.name) || log.isStopRequested()) continue;
                    done++;
                    log.sendTitledMessage(R.string.flightBriefing_ProgressAirportMaps, R.string.flightBriefing_ProgressAirportsDone, done, known);
                    // addAirport may return before adding anything, so the list size tells whether
                    // this alternate produced an entry before it is flagged.
                    int sz = data.allAirports.size();
                    addAirport(navDb, data, maps, altn, act.getString(R.string.flightBriefing_FreqAlternate), COLOR_ALTN, page, fieldsPerPage, atisTag, addMap, log);
                    if (data.allAirports.size() > sz) data.allAirports.get(data.allAirports.size() - 1).isAlternate = true;
                }
            }
            // On a stop no sun times or winds are fetched; the fields collected so far are
            // returned.
            if (log.isStopRequested()) return data;

            // the first field is the departure only if it really is the route's first waypoint
            if (!data.allAirports.isEmpty())
                data.allAirports.get(0).isDeparture = data.allAirports.get(0).latitude == route.wptList.get(0).navItem.latitude
                                                      && data.allAirports.get(0).longitude == route.wptList.get(0).navItem.longitude;

            log.sendMessage(R.string.flightBriefing_ProgressSurfaceWind);
            if (data.allAirports.isEmpty()) return data;

            // surface wind + sun times at the estimated stay time of each field
            try
            {
                // route.showUTC selects both the time zone and the unit label printed after every
                // time.
                TimeZone tz = route.showUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault();
                String tzLbl = act.getString(route.showUTC ? R.string.unit_UTC : R.string.unit_LT);
                long depUtc = route.departureTime;
                // A departure time of 0 is treated as unset and replaced by the current UTC time.
                if (depUtc == 0) depUtc = AppUtils.getUtcNowMillis();
                // A result of 0 or less counts as no ETA; this call gets its own log object rather
                // than the one passed in.
                long arrUtc = BriefingRenderer.estimateArrivalTime(route, acft, depUtc, new FlightBriefingLog(act));
                data.arrivalKnown = arrUtc > 0;
                if (!data.arrivalKnown) arrUtc = depUtc;                                             // no ETA -> same time for all

                NavItem dest = route.wptList.get(route.wptList.size() - 1).navItem;
                // km/h divided by 3.6 gives m/s; speed stays 0 without an ETA, so alternates then
                // get no extra leg time.
                double spd = data.arrivalKnown ? NavigationState.convertSpeedBasic(acft.cruiseTAS_kt, NavigationState.KNOT, NavigationState.KMH) / 3.6 : 0;   // m/s

                data.windLabel = act.getString(R.string.term_Wind) + " " + act.getString(R.string.screen_WindAltitude10m);

                double[] lats = new double[data.allAirports.size()], lons = new double[data.allAirports.size()];
                long[] times = new long[data.allAirports.size()];
                for (int i = 0; i < lats.length; i++)
                {
                    AirportEntry e = data.allAirports.get(i);
                    lats[i] = e.latitude;
                    lons[i] = e.longitude;
                    // The departure field uses the departure time; the destination and the
                    // alternates start from the arrival time.
                    times[i] = e.isDeparture ? depUtc : arrUtc;
                    if (e.isAlternate && spd > 0)                                                    // alternate: add the leg from the destination
                    {
                        double d = NavigationState.calculateDistance(dest.latitude, dest.longitude, e.latitude, e.longitude);
                        // The distance is taken in metres: d / spd gives seconds and × 1000
                        // milliseconds. Example: 60000 m at 50 m/s adds 1200 s.
                        times[i] = times[i] + Math.round(d / spd * 1000);
                    }
                }

                // Sun times are filled before the wind request, so they stay even if that request
                // throws.
                for (int i = 0; i < data.allAirports.size(); i++)
                    fillSunTimes(act, data.allAirports.get(i), times[i], tz, tzLbl, data.arrivalKnown);

                // Returns one entry per field, aligned with lats/lons/times: direction, speed and
                // gust in m/s, or null for a field without data.
                float[][] winds = BriefingRenderer.fetchSurfaceWinds(act, lats, lons, times);
                boolean windFailed = false;
                for (int i = 0; i < data.allAirports.size(); i++)
                {
                    AirportEntry en = data.allAirports.get(i);
                    float[] wind = winds[i];
                    // One missing wind does not stop the others; a single log entry after the loop
                    // reports it.
                    if (wind == null) { windFailed = true; continue; }
                    en.windDir    = wind[0];
                    en.windSpeed  = wind[1];
                    en.windGust   = wind[2];
                    // Crosswinds use the raw direction from the wind data, not the possibly
                    // magnetic direction shown in the text.
                    for (RunwayEntry rw : en.runways) computeCrosswind(rw, wind[0], wind[1], wind[2], acft);
                    // Only the displayed direction is adjusted for magnetic mode; crosswinds are
                    // computed before this step.
                    float dirShown = TafAdapter.adjustDirection(wind[0], (float)en.latitude, (float)en.longitude, NavigationState.isDirMagnetic);
                    int spdRnd = Math.round(NavigationState.convertWindSpeed(wind[1], NavigationState.WS_MS));
                    // A gust is printed only if it rounds above the mean speed, e.g. "12 G18",
                    // never "12 G12".
                    int gstRnd = Float.isNaN(wind[2]) ? 0 : Math.round(NavigationState.convertWindSpeed(wind[2], NavigationState.WS_MS));
                    en.windText = data.windLabel + "   " + TafAdapter.formatDirection(dirShown) + "° "
                                  + (NavigationState.isDirMagnetic ? NavigationState.unitStr_dir_mag : NavigationState.unitStr_dir_true)
                                  + "  " + spdRnd + (gstRnd > spdRnd ? " G" + gstRnd : "") + " " + NavigationState.getWindSpeedUnitLabel()
                                  + "   " + AppUtils.formatDateTimeHourMinute(times[i], tz) + " " + tzLbl;
                }
                if (windFailed) log.addEntry(new Object[0], 2, SECTION, R.string.flightBriefingLog_NoSurfaceWind);
            }
            catch (Throwable e) { log.logException(SECTION, e); }
        }

        return data;
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /** Opens a map store read-only; a store that fails to open is returned as null. */
    private static SQLiteDatabase openMapStore(String mapPath)
    {
        try
        {
            // Read-only; the error handler from TileMapManager is passed so that a failing store
            // is not deleted on open.
            return SQLiteDatabase.openDatabase(mapPath, null, SQLiteDatabase.OPEN_READONLY,
                                               TileMapManager.NO_DELETE_ERROR_HANDLER);
        }
        catch (Exception e)
        {
            // Callers treat a null store as a map without tiles.
            return null;
        }
    }

    /** Zoom levels (highest first) at which the map has a tile at the given point; empty if none or on error. */
    private static int[] zoomsWithTiles(String mapPath, double lat, double lon)
    {
        SQLiteDatabase db = openMapStore(mapPath);
        if (db == null) return new int[0];
        try
        {
            // One slot per zoom level from MAX_ZOOM down to MIN_ZOOM; only the first count slots
            // are filled.
            int[] found = new int[MAX_ZOOM - MIN_ZOOM + 1];
            int[] xy = new int[2];
            int count = 0;
            // Scanning from the highest zoom keeps the result in descending order, which
            // addAirport's mz[0] comparison and renderAirportPackage's zooms[0] depend on.
            for (int zoom = MAX_ZOOM; zoom >= MIN_ZOOM; zoom--)
            {
                TileMapManager.latLonToTile(lat, lon, zoom, xy);
                // withData = false selects a constant instead of the blob, so only the existence
                // of the row is tested.
                Cursor cur = queryTiles(db, zoom, xy[0], xy[1], false);
                try
                {
                    if (cur.moveToFirst()) found[count++] = zoom;
                }
                finally { cur.close(); }
            }
            return Arrays.copyOf(found, count);
        }
        catch (Exception e)
        {
            // Any error drops all levels found so far, so the store counts as having no map here.
            return new int[0];
        }
        finally
        {
            // Runs on every path, including the error return.
            db.close();
        }
    }

    /**
     * Renders the map window of {@code en} from the map's tiles into {@code en.map}: picks the zoom level that gives
     * about PX_PER_PT image pixels per point of {@code box}, steps down while the image would exceed MAX_IMAGE_PX,
     * and records the projection parameters in the entry.
     */
    public static void renderAirportPackage(MapSource mapInfo, int[] zooms, AirportEntry en, RectF box)
    {
        SQLiteDatabase db = openMapStore(mapInfo.path);
        if (db == null) return;
        try
        {
            // The tile pixel size is measured from real tiles at the highest zoom, because
            // world-pixel maths depends on it.
            int tileW = maxTileWidth(db, zooms[0], en.centerLat, en.centerLon);
            if (tileW <= 0) return;

            // Wanted ground resolution. Example: a 2822 m half-width on a 555 pt box gives 5644 /
            // 1387.5 ≈ 4.07 m per image pixel.
            double wantMetresPerPx = en.halfWidth_m * 2 / (box.width() * PX_PER_PT);
            int zoom = zooms[0];
            // Zooms run from high to low and metres per pixel grow as zoom drops, so the last
            // match is the coarsest level still at least as sharp as wanted. If none matches, the
            // highest zoom stays. Example at 50° latitude with 256 px tiles: zoom 15 gives about
            // 3.07 m/px, zoom 14 about 6.14, so zoom 15 is chosen for 4.07.
            for (int zz : zooms)
                if (metresPerPixel(en.centerLat, zz, tileW) <= wantMetresPerPx) zoom = zz;
            // Example: a 2 × 2822 m window at 3.07 m/px needs about 1838 px, under the 2000 px
            // cap, so zoom 15 stays.
            while (2 * Math.max(en.halfWidth_m, en.halfHeight_m) / metresPerPixel(en.centerLat, zoom, tileW) > MAX_IMAGE_PX)
            {
                // Picks the next available lower zoom; when none is left the loop ends and the
                // current zoom is kept.
                int z1 = -1;
                for (int zz : zooms) if (zz < zoom)
                {
                    z1 = zz;
                    break;
                }
                if (z1 < 0) break;
                zoom = z1;
            }
            // Tile size can differ between levels, so it is measured again at the chosen zoom; the
            // earlier width is kept if no tile is found.
            int tileWz = maxTileWidth(db, zoom, en.centerLat, en.centerLon);
            if (tileWz > 0) tileW = tileWz;                                                          // tile width at the chosen zoom

            double metresPerPx = metresPerPixel(en.centerLat, zoom, tileW);
            // At least 16 px per side, even for a tiny window.
            int imgW = Math.max(16, (int) Math.round(2 * en.halfWidth_m / metresPerPx));
            int imgH = Math.max(16, (int) Math.round(2 * en.halfHeight_m / metresPerPx));

            // world pixel position of the map centre (web mercator)
            double centreWpx = (en.centerLon + 180) / 360 * (1 << zoom) * tileW;
            double centreWpy = mercatorY(en.centerLat, zoom, tileW);
            // The window is centred on the map centre, so the top-left corner lies half an image
            // away.
            double left = centreWpx - imgW / 2.0;
            double top = centreWpy - imgH / 2.0;

            // RGB_565 has no alpha and uses two bytes per pixel, half of ARGB_8888.
            Bitmap bmp = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bmp);
            c.drawColor(Color.WHITE);                                                               // background of missing tiles
            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);

            int maxTile = (1 << zoom) - 1;
            // Visits every tile that overlaps the image, from the tile holding the first pixel to
            // the tile holding the last pixel on each axis.
            for (int ty = (int) Math.floor(top / tileW); ty <= (int) Math.floor((top + imgH - 1) / tileW); ty++)
                for (int tx = (int) Math.floor(left / tileW); tx <= (int) Math.floor((left + imgW - 1) / tileW); tx++)
                {
                    // Tiles outside the world (beyond the poles or past the edge at this zoom) are
                    // not looked up and stay white.
                    if (tx < 0 || ty < 0 || tx > maxTile || ty > maxTile) continue;
                    // Offsets of the tile inside the image; they are negative for tiles that start
                    // left of or above the image, and the canvas clips them.
                    float dl = (float) (tx * (double) tileW - left);
                    float dt = (float) (ty * (double) tileW - top);
                    drawTile(db, c, p, zoom, tx, ty, tileW, dl, dt);
                }

            // The projection values are stored together with the bitmap, because lonToX and latToY
            // need all of them.
            en.map = bmp;
            en.zoom = zoom;
            en.tileSize = tileW;
            en.leftPx = left;
            en.topPx = top;
            en.metresPerPx = metresPerPx;
        }
        finally
        {
            // Also closes the store on the early return when no tile width was found.
            db.close();
        }
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /** Query of one tile; store rows are TMS (flipped y). */
    public static Cursor queryTiles(SQLiteDatabase db, int zoom, int tx, int ty, boolean withData)
    {
        // Example: at zoom 2 the XYZ row 0 is stored as TMS row 3.
        int tmsY = (1 << zoom) - 1 - ty;
        return db.rawQuery("SELECT " + (withData ? "tile_data" : "1") + " FROM tiles WHERE (zoom_level=" + zoom
                           + ") AND (tile_column=" + tx + ") AND (tile_row=" + tmsY + ") LIMIT 1", null);
    }

    /**
     * Returns null when the tile is missing, its blob is null, decoding fails or the query throws.
     */
    public static Bitmap loadTileBitmap(SQLiteDatabase db, int zoom, int tx, int ty)
    {
        Cursor cur = queryTiles(db, zoom, tx, ty, true);
        try
        {
            if (cur.moveToFirst())
            {
                byte[] data = cur.getBlob(0);
                if (data != null) return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        catch (Exception e) { return null; }
        finally { cur.close(); }
        return null;
    }

    /**
     * Draws the tile at (zoom,tx,ty) into the {@code tile}-px square at (dl,dt). If the tile is absent, the matching
     * part of a parent tile up to MAX_PARENT_STEPS levels up is cropped and upscaled.
     */
    public static void drawTile(SQLiteDatabase db, Canvas c, Paint p, int zoom, int tx, int ty, int tile, float dl, float dt)
    {
        // Step 0 is the tile itself; each further step looks one zoom level coarser.
        for (int step = 0; step <= MAX_PARENT_STEPS; step++)
        {
            int z = zoom - step;
            if (z < 0) break;
            // Shifting right by step gives the ancestor tile's index, e.g. tile x 13 at step 2 is
            // parent x 3.
            Bitmap bmp = loadTileBitmap(db, z, tx >> step, ty >> step);
            if (bmp == null) continue;                                                               // absent here -> one level up
            // The found tile is scaled to the tile-sized square, which also adapts stores whose
            // tile pixel size differs between levels.
            if (step == 0) c.drawBitmap(bmp, null, new RectF(dl, dt, dl + tile, tile + dt), p);
            else
            {
                // crop the matching 1/2^step part and upscale it
                int sz = 1 << step;
                // Example: step 2 with a 256 px parent: sz 4 and qSize 64; tx 13 gives 13 & 3 = 1,
                // so the crop starts at x 64.
                float qSize = bmp.getWidth() / (float) sz;
                float qx = (tx & (sz - 1)) * qSize, qy = (ty & (sz - 1)) * qSize;
                c.drawBitmap(bmp, new Rect(Math.round(qx), Math.round(qy), Math.round(qx + qSize), Math.round(qy + qSize)),
                             new RectF(dl, dt, dl + tile, tile + dt), p);
            }
            // Each decoded tile is released right after drawing, so at most one tile bitmap is
            // held here at a time.
            bmp.recycle();
            // If no tile is found within MAX_PARENT_STEPS levels, nothing is drawn and the white
            // background stays.
            break;
        }
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /** Web-mercator world pixel y of a latitude. */
    public static double mercatorY(double lat, int zoom, int tileSize)
    {
        double phi = Math.toRadians(lat);
        // ln(sec φ + tan φ) is the Mercator ordinate in radians; it grows without bound toward the
        // poles.
        double my = Math.log(1 / Math.cos(phi) + Math.tan(phi));
        // Example: latitude 0 gives my 0 and half the world height; northern latitudes give
        // smaller y.
        return (1 - my / Math.PI) / 2 * (1 << zoom) * tileSize;
    }

    /** Ground metres covered by one map pixel at this latitude / zoom. */
    public static double metresPerPixel(double lat, int zoom, int tileSize)
    {
        // 40,075,016.686 m is the equatorial circumference of the web-mercator sphere, shared by
        // 2^zoom × tileSize pixels and shrunk by cos(latitude).
        return Math.cos(Math.toRadians(lat)) * 4.0075016686E07 / ((double) (1 << zoom) * tileSize);
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /** Lists the offline maps of type 3 the briefing may use. */
    private static ArrayList<MapCandidate> prepareMaps()
    {
        ArrayList<MapCandidate> list = new ArrayList<MapCandidate>();
        try
        {
            // Every available map is listed; the filter below keeps the usable ones.
            MapSource[] all = TileMapManager.listAvailableMaps("", false);
            if (all == null) return list;
            for (MapSource m : all)
            {
                // Only maps of type 3 with a path are kept, because their path is opened as an
                // SQLite tile store.
                if (m.type != 3 || AppUtils.isNullOrEmpty(m.path)) continue;
                int[] info = AutoMapSwitcher.getMapInfo(m);
                // A map that AutoMapSwitcher cannot describe is left out, since its version and
                // flag are needed for the choice.
                if (info == null) continue;
                MapCandidate mi = new MapCandidate();
                mi.mapInfo = m;
                mi.version = info[0];
                mi.muted = info[1] != 0;
                list.add(mi);
            }
        }
        catch (Exception e)
        {
            // On an exception the maps collected so far are still returned.
            e.printStackTrace();
        }
        return list;
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /** Map rectangle of the field {@code index} out of {@code count} fields on a page. */
    public static RectF infoRect(BriefingPdf page, int index, int count, float infoHeight)
    {
        float bottom = page.contentHeight() - 4;
        // Fields share the page height below a 48 pt header, with GAP_PT between fields. Example:
        // content height 800 and two fields give (796 - 48 - 12) / 2 = 368 pt per field.
        float fieldH = (bottom - 48 - (count - 1) * GAP_PT) / count;
        // Example: field 1 of two starts at 368 + 12 + 48 = 428 pt.
        float top = (GAP_PT + fieldH) * index + 48;
        // The map sits below the title band and above the caption line and the info panel.
        // Example: field 0 with a 61 pt panel spans 80.5 to 48 + 368 - 7.5 - 4 - 61 = 343.5.
        return new RectF(20, TITLE_HEIGHT_PT + top, page.pageWidth - 20, top + fieldH - NOTE_PT - 4 - infoHeight);
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Draws the airports with a map, {@code fieldsPerPage} fields per page: title band, map with runways, wind barb and
     * scale bar, captions, the ARP / sun row and the runway table.
     */
    public static void drawPages(BriefingPdf page, BriefingData data, int fieldsPerPage, String title, String headerLeft, String headerRight)
    {
        if (data.airports.isEmpty()) return;
        // Rounded-up division, e.g. 5 fields at 2 per page give 3 pages.
        int pageCount = (data.airports.size() + fieldsPerPage - 1) / fieldsPerPage;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        TextPaint tp = new TextPaint(Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        for (int pg = 0; pg < pageCount; pg++)
        {
            Canvas canvas = page.beginPage();
            page.drawPageFrame(canvas, title, pg + 1, pageCount, headerLeft, headerRight);
            for (int k = 0; k < fieldsPerPage; k++)
            {
                int idx = pg * fieldsPerPage + k;
                // The last page can hold fewer fields.
                if (idx >= data.airports.size()) break;
                AirportEntry en = data.airports.get(idx);
                // The same call as in addAirport, so the box has the aspect the bitmap was
                // rendered for.
                RectF box = infoRect(page, k, fieldsPerPage, en.infoHeight);

                // title band
                float bandTop = box.top - TITLE_HEIGHT_PT;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(tintColor(en.color));
                canvas.drawRect(box.left, bandTop, box.right, box.top, paint);
                float titleY = bandTop + 4 + TITLE_PT;
                setTextStyle(tp, TITLE_PT, true, Color.BLACK);
                // The frequency is right-aligned first, and its width limits the space for the
                // title.
                float freqW = tp.measureText(en.frequency);
                canvas.drawText(en.frequency, box.right - PAD_PT - freqW, titleY, tp);
                canvas.drawText(ellipsize(en.title, tp, box.width() - 18 - freqW), box.left + PAD_PT, titleY, tp);
                setTextStyle(tp, ATIS_PT, true, Color.BLACK);
                // The ATIS line takes at most 60% of the box width; the subtitle gets what is
                // left.
                String atis = ellipsize(en.atis, tp, box.width() * 0.6f);
                float atisW = tp.measureText(atis);
                float atisX = box.right - PAD_PT - atisW;
                float subY = titleY + SUBTITLE_PT;
                canvas.drawText(atis, atisX, subY + 3.5f, tp);
                setTextStyle(tp, SUBTITLE_PT, false, 0xFF404040);
                canvas.drawText(ellipsize(en.subtitle, tp, box.width() - 18 - atisW), box.left + PAD_PT, subY + 2, tp);

                // map
                paint.setColor(Color.BLACK);
                // The whole bitmap is stretched into the box; because the aspects match, the scale
                // is the same on both axes.
                canvas.drawBitmap(en.map, new Rect(0, 0, en.map.getWidth(), en.map.getHeight()), box, paint);
                // Runway outlines and labels near the edge are clipped to the map box.
                canvas.save();
                canvas.clipRect(box);
                // Page points per ground metre. Example: 555 pt / 1838 px / 3.07 m/px ≈ 0.098
                // pt/m, so a 45 m runway is about 4.4 pt wide.
                float ptPerM = (float) (box.width() / en.map.getWidth() / en.metresPerPx);

                // runways as filled quadrilaterals
                Path path = new Path();
                for (RunwayEntry rw : en.runways)
                {
                    float x1 = lonToX(en, box, rw.thrLon);
                    float y1 = latToY(en, box, rw.thrLat);
                    float x2 = lonToX(en, box, rw.endLon);
                    float y2 = latToY(en, box, rw.endLat);
                    float dx = x2 - x1;
                    float dy = y2 - y1;
                    float len = (float) Math.hypot(dx, dy);
                    // A runway shorter than half a point on the page gives no usable direction and
                    // is skipped.
                    if (len < 0.5f) continue;
                    float half = Math.max(MIN_RWY_WIDTH_PT, rw.width_m * ptPerM) / 2;
                    // Unit normal of the runway axis, scaled to half the drawn width; the four
                    // corners lie that far on both sides of threshold and end.
                    float nx = -dy / len * half;
                    float ny = dx / len * half;
                    path.reset();
                    path.moveTo(x1 + nx, y1 + ny);
                    path.lineTo(x2 + nx, y2 + ny);
                    path.lineTo(x2 - nx, y2 - ny);
                    path.lineTo(x1 - nx, y1 - ny);
                    path.close();
                    paint.setStyle(Paint.Style.FILL);
                    int fill;
                    // The fill colour depends on the surface code; codes without a case get dark
                    // grey.
                    switch (rw.surface)
                    {
                        case 2:  fill = 0xFF00B200; break;
                        case 3:  fill = 0xFF0000B2; break;
                        case 4:  fill = 0xFFD9D9D9; break;
                        case 5:
                        case 6:  fill = 0xFF735E52; break;
                        default: fill = 0xFF666666; break;
                    }
                    paint.setColor(fill);
                    canvas.drawPath(path, paint);
                    // A thin dark outline separates the runway from the map beneath it.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(0xFF1A1A1A);
                    paint.setStrokeWidth(0.6f);
                    canvas.drawPath(path, paint);
                }

                // runway designators at the thresholds, rotated along the runway
                setTextStyle(tp, RWY_LABEL_PT, true, Color.BLACK);
                Paint.FontMetrics fm = tp.getFontMetrics();
                for (RunwayEntry rw : en.runways)
                {
                    if (AppUtils.isNullOrEmpty(rw.designator)) continue;
                    float x1 = lonToX(en, box, rw.thrLon);
                    float y1 = latToY(en, box, rw.thrLat);
                    // atan2(dx, -dy) gives the clockwise angle from page up to the runway
                    // direction, so after rotating, the label's up points from threshold toward
                    // the end and its box lies just beyond the threshold.
                    float angle = (float) Math.toDegrees(Math.atan2(lonToX(en, box, rw.endLon) - x1,
                                                                    -(latToY(en, box, rw.endLat) - y1)));
                    float labelW = tp.measureText(rw.designator) + 4;
                    // Box height covers the full ascent and descent plus one point.
                    float labelH = fm.descent - fm.ascent + 1;
                    canvas.save();
                    canvas.translate(x1, y1);
                    canvas.rotate(angle);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    float labelRight = labelW / 2;
                    float labelBottom = labelH + 1;
                    float labelLeft = -labelW / 2;
                    canvas.drawRect(labelLeft, 1, labelRight, labelBottom, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.BLACK);
                    paint.setStrokeWidth(0.6f);
                    canvas.drawRect(labelLeft, 1, labelRight, labelBottom, paint);
                    // The baseline is placed so that the ascent starts just inside the box's top
                    // edge.
                    canvas.drawText(rw.designator, labelLeft + 2, 1.5f - fm.ascent, tp);
                    canvas.restore();
                }
                canvas.restore();

                // A second clipped layer keeps the north arrow and wind barb inside the box.
                canvas.save();
                canvas.clipRect(box);
                BriefingPdf.drawNorthArrow(canvas, box);
                if (!Float.isNaN(en.windSpeed))
                    WIND_BARB.drawWindArrow(canvas, box.right - WIND_CORNER_PT - WIND_BARB_PT / 2, box.top + WIND_CORNER_PT + WIND_BARB_PT / 2,
                                           WIND_BARB_PT, en.windDir, en.windSpeed, Float.isNaN(en.windGust) ? -1E6f : en.windGust);
                canvas.restore();

                // scale bar: the largest nice step not longer than a quarter of the map width
                if (!(en.metresPerPx <= 0))
                {
                    // Ground metres per page point. Example: 3.07 m/px × 1838 px / 555 pt ≈ 10.2
                    // m/pt.
                    double mPerPt = en.metresPerPx * en.map.getWidth() / box.width();
                    // Longest allowed bar, a quarter of the box width, in scale units. Example:
                    // 138.75 pt × 10.2 m/pt ≈ 1411 m, so 1.41 km.
                    double maxUnits = box.width() / 4.0 * mPerPt / data.scaleUnitInMetres;
                    double[] steps = {0.1, 0.2, 0.5, 1.0, 2.0, 5.0, 10.0, 20.0, 50.0, 100.0};
                    double step = steps[0];
                    // Steps ascend, so the last one that fits wins, e.g. 1 for 1.41; if even 0.1
                    // does not fit, 0.1 is used anyway.
                    for (int s = 0; s < steps.length; s++)
                        if (steps[s] <= maxUnits) step = steps[s];
                    // Example: 1000 m / 10.2 m/pt ≈ 98 pt.
                    float barLen = (float) (data.scaleUnitInMetres * step / mPerPt);
                    float bx = box.left + 8;
                    float by = box.bottom - 8;
                    // Steps below 1 are printed with one decimal, the others as whole numbers.
                    String label = (step < 1 ? String.format(Locale.US, "%.1f", step) : String.valueOf((int) step)) + " " + data.scaleUnit;
                    setTextStyle(tp, 8, true, Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0xD0FFFFFF);
                    // The translucent white backing is as wide as the longer of the bar and its
                    // label.
                    canvas.drawRect(bx - 4, by - 7.5f - 9, Math.max(barLen, tp.measureText(label)) + bx + 4, by + 4, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.BLACK);
                    paint.setStrokeWidth(1.2f);
                    float ex = bx + barLen;
                    canvas.drawLine(bx, by, ex, by, paint);
                    float tick = by - 3;
                    canvas.drawLine(bx, tick, bx, by, paint);
                    canvas.drawLine(ex, tick, ex, by, paint);
                    canvas.drawText(label, bx, by - 5, tp);
                }

                // captions below the map
                setTextStyle(tp, NOTE_PT, false, 0xFF606060);
                // The map name is left-aligned and the wind text right-aligned, on the same
                // caption baseline.
                canvas.drawText(ellipsize(en.mapName, tp, box.width()), box.left, box.bottom + NOTE_PT + 2, tp);
                if (!AppUtils.isNullOrEmpty(en.windText))
                {
                    setTextStyle(tp, NOTE_PT, true, Color.BLACK);
                    String windText = en.windText;
                    canvas.drawText(windText, box.right - tp.measureText(windText), box.bottom + NOTE_PT + 2, tp);
                }

                // ARP / sun row
                float left = box.left;
                float right = box.right;
                // The info panel starts below the caption line.
                float infoTop = box.bottom + NOTE_PT + 4 + 4;
                float width = right - left;
                setTextStyle(tp, INFO_PT, true, Color.BLACK);
                float arpLabelW = tp.measureText(data.arpLabel) + PAD_PT;
                float x0 = left + PAD_PT;
                float rowY = infoTop + 8;
                canvas.drawText(data.arpLabel, x0, rowY, tp);
                setTextStyle(tp, INFO_PT, false, Color.BLACK);
                float sunW;
                if (!AppUtils.isNullOrEmpty(en.sunText))
                {
                    // A field at night prints its sun text bold in the limit colour.
                    setTextStyle(tp, INFO_PT, en.atNight, en.atNight ? COLOR_OVER_LIMIT : Color.BLACK);
                    sunW = tp.measureText(en.sunText) + 8;
                    // sunW includes 8 pt of spacing, which the x position adds back, so the text
                    // ends PAD_PT before the right edge.
                    canvas.drawText(en.sunText, right - PAD_PT - sunW + 8, rowY, tp);
                    setTextStyle(tp, INFO_PT, false, Color.BLACK);
                }
                else
                {
                    sunW = 0;
                }
                // The ARP text gets the space between its label and the sun text, ellipsized to
                // fit.
                canvas.drawText(ellipsize(en.arpText, tp, width - 12 - arpLabelW - sunW), arpLabelW + x0, rowY, tp);

                // runway table
                int rows = Math.min(MAX_RWY_ROWS, en.runways.size());
                if (rows != 0)
                {
                    float rowTop = infoTop + 13;
                    // Fixed column starts as fractions of the panel width; the last column runs to
                    // the right edge.
                    float[] colX = {x0, 0.12f * width + left, 0.28f * width + left, 0.44f * width + left, 0.58f * width + left,
                                    width * 0.76f + left};
                    String[] head = {data.rwyLabel, data.elevLabel, data.lengthLabel, data.widthLabel, data.surfaceLabel,
                                     data.crosswindLabel};
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(tintColor(en.color));
                    canvas.drawRect(left, rowTop, right, rowTop + INFO_ROW_PT, paint);
                    setTextStyle(tp, INFO_PT, true, Color.BLACK);
                    // Each cell is cut to its column width minus 3 pt, so neighbouring columns do
                    // not overlap.
                    for (int col = 0; col < 6; col++)
                        canvas.drawText(ellipsize(head[col], tp, (col + 1 < 6 ? colX[col + 1] : right) - colX[col] - 3), colX[col],
                                        rowTop + 8, tp);
                    for (int r = 0; r < rows; r++)
                    {
                        rowTop += INFO_ROW_PT;
                        RunwayEntry rw = en.runways.get(r);
                        String[] cells = {rw.name, rw.elevText, rw.lengthText, rw.widthText, rw.surfaceText, rw.crosswindText};
                        for (int col = 0; col < 6; col++)
                        {
                            // Only the crosswind column can be marked; the runway name column is
                            // always bold.
                            boolean over = col == 5 && rw.crosswindOver;
                            setTextStyle(tp, INFO_PT, col == 0 || over, over ? COLOR_OVER_LIMIT : Color.BLACK);
                            canvas.drawText(ellipsize(cells[col], tp, (col + 1 < 6 ? colX[col + 1] : right) - colX[col] - 3), colX[col],
                                            rowTop + 8, tp);
                        }
                    }
                }

                // The frame in the field colour is drawn last, over the map edges.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(en.color);
                paint.setStrokeWidth(0.8f);
                canvas.drawRect(box, paint);
            }
            page.finishPage();
        }
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Crosswind component of the surface wind (and gust) on a runway, its side (R/L), and whether it exceeds the
     * aircraft's crosswind limit. A null {@code acft} means no limit.
     */
    public static void computeCrosswind(RunwayEntry rw, float dirTrue, float spd, float gust, Aircraft acft)
    {
        // The sine of the angle between wind and runway gives the crosswind share. Example: wind
        // from 270° on runway 240° gives sin 30° = 0.5, so 10 m/s yields 5 m/s. A positive sine
        // means wind from the right.
        double c = Math.sin(Math.toRadians(dirTrue - rw.trueDir));
        float shear   = (float)Math.abs(spd * c);
        float shearGu = Float.isNaN(gust) ? Float.NaN : (float)Math.abs(gust * c);
        // Rounding happens in the display unit, so "0" and the gust test depend on the unit shown.
        int s = Math.round(NavigationState.convertWindSpeed(shear, NavigationState.WS_MS));
        int g = Float.isNaN(shearGu) ? 0 : Math.round(NavigationState.convertWindSpeed(shearGu, NavigationState.WS_MS));
        // A gust is shown only if it rounds higher than the steady component.
        boolean hasG = g > s;
        // Example: "5 G8 R"; when both components round to 0 no side is added.
        rw.crosswindText = s + (hasG ? " G" + g : "") + (s > 0 || hasG ? (c > 0 ? " R" : " L") : "");
        // The gust component, when shown, is the value used both here and for the limit test.
        rw.crosswind_kt = NavigationState.convertSpeed(hasG ? shearGu : shear, 3, 0);
        // Without an aircraft, or with a limit of -1E6 or not above zero, no runway is ever
        // marked.
        float limit = acft == null ? -1E6f : acft.crosswindLimit_kt;
        rw.crosswindOver = limit != -1E6f && limit > 0
                           && NavigationState.convertSpeed(hasG ? shearGu : shear, 3, 0) > limit;
    }

    /** Fills the sunrise / sunset texts of a field for its estimated stay time. */
    public static void fillSunTimes(Context ctx, AirportEntry en, long timeUTC, TimeZone tz, String tzLbl, boolean arrivalKnown)
    {
        // The calculator is built for the field's position at its estimated stay time.
        SunCalculator sun = new SunCalculator(en.latitude, en.longitude, new Date(timeUTC), 0.0);
        // Polar cases replace the rise and set times with a single text.
        if (sun.isSunAllDay()) en.sunText = ctx.getString(R.string.ssSR_SunAllDay);
        else if (sun.isNightAllDay()) en.sunText = ctx.getString(R.string.ssSR_NightAllDay);
        else
        {
            // A missing sunrise or sunset is printed as --:--.
            String riseStr = sun.hasSunrise() ? formatTime(sun.getSunrise().getTime(), tz) : "--:--";
            String setStr  = sun.hasSunset()  ? formatTime(sun.getSunset().getTime(), tz)  : "--:--";
            en.sunText = ctx.getString(R.string.ssSR_Sunrise) + " " + riseStr + "  " + ctx.getString(R.string.ssSR_Sunset) + " "
                         + setStr + " " + tzLbl;
        }
        // The separate time, rise and set texts hold times with the zone label; a missing rise or
        // set leaves its text empty.
        en.timeText = formatTime(timeUTC, tz) + " " + tzLbl;
        en.riseText = sun.hasSunrise() ? formatTime(sun.getSunrise().getTime(), tz) + " " + tzLbl : "";
        en.setText  = sun.hasSunset()  ? formatTime(sun.getSunset().getTime(), tz)  + " " + tzLbl : "";
        // Without an ETA, destination and alternates use the departure time, so only the departure
        // field can be flagged as night.
        en.atNight  = (en.isDeparture || arrivalKnown) && !sun.isDaytime();
    }

    public static String formatTime(long timeUTC, TimeZone tz)
    {
        // The calendar in the chosen zone yields the local hour and minute; Locale.US keeps the
        // digits ASCII.
        Calendar cal = Calendar.getInstance(tz);
        cal.setTimeInMillis(timeUTC);
        return String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    /** Formats a latitude / longitude as hemisphere + degrees, minutes and seconds. */
    public static String formatCoordinate(double value, boolean isLat)
    {
        String hemi = isLat ? (value < 0 ? "S" : "N") : (value < 0 ? "W" : "E");
        // Rounding to whole seconds first lets 59.6" carry into the minutes. Example: 50.12345° →
        // 180444 s → 50°07'24".
        long totalSec = Math.round(Math.abs(value) * 3600.0);
        // Longitudes get three degree digits, e.g. E014°, latitudes two.
        return String.format(Locale.US, isLat ? "%s%02d\u00b0%02d'%02d\"" : "%s%03d\u00b0%02d'%02d\"",
                             hemi, totalSec / 3600, totalSec % 3600 / 60, totalSec % 60);
    }

    public static void setTextStyle(TextPaint p, float heightPt, boolean bold, int color)
    {
        // The typeface, size and colour are all set on each call, so every draw after it uses
        // exactly this style.
        p.setTypeface(Typeface.create(Typeface.SANS_SERIF, bold ? Typeface.BOLD : Typeface.NORMAL));
        p.setTextSize(heightPt);
        p.setColor(color);
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    public static String ellipsize(String text, TextPaint p, float maxPx)
    {
        // Null prints as an empty string instead of failing.
        if (text == null) return "";
        // At least 10 points are always allowed, so very tight columns still show a fragment and
        // the ellipsis.
        return TextUtils.ellipsize(text, p, Math.max(10, maxPx), TextUtils.TruncateAt.END).toString();
    }

    /** Lightens a field colour toward white so the dark title stays readable on it. */
    public static int tintColor(int color)
    {
        // Each channel moves 78% of the way to 255; the int cast rounds down.
        int r = Color.red(color) + (int)((255 - Color.red(color)) * TITLE_TINT);
        int g = Color.green(color) + (int)((255 - Color.green(color)) * TITLE_TINT);
        int b = Color.blue(color) + (int)((255 - Color.blue(color)) * TITLE_TINT);
        return Color.rgb(r, g, b);
    }

    /** Largest width of the tiles around the point at this zoom (px); 0 = no tile found. */
    public static int maxTileWidth(SQLiteDatabase db, int zoom, double lat, double lon)
    {
        int[] xy = new int[2];
        // The 3 × 3 block around the point's tile is probed, so a centre tile that is missing does
        // not hide the store's tile size.
        TileMapManager.latLonToTile(lat, lon, zoom, xy);
        int best = 0;
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++)
            {
                // Each tile is decoded only to read its width and then released.
                Bitmap b = loadTileBitmap(db, zoom, xy[0] + dx, xy[1] + dy);
                if (b != null)
                {
                    best = Math.max(best, b.getWidth());
                    b.recycle();
                }
            }
        return best;
    }

    /**
     * Adds the airport's runways with a known direction and length: threshold, end point computed along the true
     * direction, width (default when unknown) and the texts of the runway table. Unknown values are -1E6.
     */
    public static void addRunways(NavDatabase navDb, AirportEntry en, NavItem apt)
    {
        // Runways are looked up by the airport's country and ICAO code.
        NavItem[] rwys = navDb.getRunwayItems(apt.country, apt.icao);
        if (rwys == null) return;
        double[] end = new double[2];
        for (NavItem nv : rwys)
        {
            // Without a true direction the end point cannot be placed, so such runways are left
            // out.
            if (nv == null || nv.trueDirection == -1E6f) continue;
            // Runways of unknown length or shorter than 1 ft are left out too.
            if (nv.rwyLength == -1E6f || nv.rwyLength < 1) continue;
            RunwayEntry rw = new RunwayEntry();
            rw.thrLat = nv.latitude;
            rw.thrLon = nv.longitude;
            // Length in feet × 0.3048 gives metres, e.g. 2000 ft → 609.6 m along the true
            // direction.
            NavItem.projectPointMetres(rw.thrLat, rw.thrLon, nv.trueDirection, nv.rwyLength * 0.3048f, end);   // length in metres
            // The projected point comes back longitude first, latitude second.
            rw.endLon = end[0];
            rw.endLat = end[1];
            // Unknown or sub-foot widths use the 40 m default for drawing, while the table cell
            // stays empty.
            rw.width_m = nv.rwyWidth != -1E6 && !(nv.rwyWidth < 1)
                                     ? (float)(nv.rwyWidth * 0.3048f) : DEFAULT_RWY_WIDTH_M;
            rw.surface = nv.detail;
            rw.designator = NearbyObjects.extractRunwayIdent(nv.name);
            rw.trueDir = nv.trueDirection;
            rw.length_ft = nv.rwyLength;
            // Without a designator the table shows the runway's full name.
            rw.name = rw.designator.isEmpty() ? nv.name : rw.designator;
            // An unknown elevation leaves the cell empty.
            rw.elevText = nv.elev == -1E6f ? ""
                          : String.valueOf(Math.round(NavigationState.convertAltitudeToCurrentUnit(nv.elev, NavigationState.FEET)));
            rw.lengthText = String.valueOf(Math.round(NavigationState.convertToRwyLength(nv.rwyLength, NavigationState.RWY_LENGTH_FEET)));
            rw.widthText = nv.rwyWidth != -1E6 && !(nv.rwyWidth < 1)
                                      ? String.valueOf(Math.round(NavigationState.convertToRwyLength(nv.rwyWidth, NavigationState.RWY_LENGTH_FEET))) : "";
            // A detail code of 0 or less gives an empty surface cell.
            rw.surfaceText = nv.detail <= 0 ? "" : NavItem.getDetailName(7, nv.detail);
            en.runways.add(rw);
        }
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Airport frequencies: the first station (unless it is an ATIS, type 7) as the main frequency, all distinct ATIS
     * frequencies as the ATIS line.
     */
    public static void addFrequencies(NavDatabase navDb, AirportEntry en, NavItem apt, String atisTag)
    {
        VhfStation[] stations = navDb.getVhfStations(apt.country, apt.icao);
        // Only the first listed station is considered for the title frequency; if it is of type 7
        // the title shows none.
        if (stations != null && stations.length > 0 && stations[0] != null && !AppUtils.isNullOrEmpty(stations[0].frequency))
            if (stations[0].type != 7)
                en.frequency = VhfStation.getAbbreviation(stations[0].type) + " " + stations[0].frequency;

        // A second query walks all stations of the airport to collect the type 7 frequencies.
        android.database.Cursor cur = navDb.queryVhfCursor(apt.country, apt.icao, false, false, "");
        if (cur == null) return;
        try
        {
            StringBuilder sb = new StringBuilder();
            // On an empty cursor isAfterLast is already true, so the loop does not run and atis
            // becomes empty.
            cur.moveToFirst();
            while (!cur.isAfterLast())
            {
                VhfStation s = new VhfStation();
                NavDatabase.readVhfStation(s, cur);
                if (s.type == 7 && !AppUtils.isNullOrEmpty(s.frequency)
                    && sb.indexOf(s.frequency) < 0)
                {
                    // The tag goes only before the first frequency, e.g. with tag T: "T 118.500,
                    // 127.125".
                    sb.append(sb.length() == 0 ? atisTag + " " : ", ").append(s.frequency);
                }
                cur.moveToNext();
            }
            en.atis = sb.toString();
        }
        finally { cur.close(); }
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------

    /** Page x of a longitude inside the field's map rectangle. */
    public static float lonToX(AirportEntry en, RectF rect, double lon)
    {
        // Same world-x formula as renderAirportPackage; subtracting leftPx and scaling image
        // pixels to the box width gives page x. It needs a rendered map.
        double wpx = (lon + 180) / 360 * (1 << en.zoom) * en.tileSize;
        return rect.left + (float)((wpx - en.leftPx) * rect.width() / en.map.getWidth());
    }

    /** Page y of a latitude inside the field's map rectangle. */
    public static float latToY(AirportEntry en, RectF rect, double lat)
    {
        // World y relative to the image top, then scaled from image pixels to the box height.
        double wpy = mercatorY(lat, en.zoom, en.tileSize) - en.topPx;
        return rect.top + (float)(wpy * rect.height() / en.map.getHeight());
    }

}
