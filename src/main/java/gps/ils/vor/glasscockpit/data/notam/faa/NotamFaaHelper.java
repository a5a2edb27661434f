/*
 * Keeps the FAA NOTAM API credentials and the map download age in static fields, loaded from and
 * saved to shared preferences, and sends every NOTAM download through one cached NmsApiClient.
 * Downloads by ICAO code, by point and radius, for alternate airports, for map areas and along
 * briefing routes all end in saveResult. saveResult parses the GeoJSON answer and hands it to
 * NotamDatabase, while the shared NotamQuery counts the inserted and updated items. Map and route
 * downloads split the world into numbered 2-degree cells, skip cells whose stored download time is
 * recent enough, and record the time after each successful cell. loadPreferences should run before
 * any download, because the credentials start empty and getMaxNotamZoomLevel then hides NOTAMs.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.BriefingProgress;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import geo.NavItem;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.TreeSet;

/**
 * FAA NOTAM settings: the API credentials (sent by the info file, see InfoChecker), how old a map
 * NOTAM download may be, and up to which map zoom order NOTAMs are shown.
 */
public class NotamFaaHelper
{
    public static final String CLIENT_ID_KEY = "NotamFaaHelper.clientId";
    public static final String CLIENT_SECRET_KEY = "NotamFaaHelper.clientSecret";
    /**
     * The age is stored as a long count of milliseconds.
     */
    public static final String MAX_MAP_NOTAM_AGE_KEY = "NotamFaaHelper.maxMapNotamAgeMillis";

    /** Highest map zoom order with NOTAMs when the API can be used; -1 hides them at every order. */
    public static final int MAX_NOTAM_ZOOM_LEVEL = 5;
    public static final int NO_NOTAM_ZOOM_LEVEL = -1;

    /** Map NOTAMs downloaded longer ago than this are downloaded again. */
    public static long maxMapNotamAgeMillis = 24 * 3600_000L;
    /** Requests sent to the API in this run. */
    public static int requestNum = 0;

    /**
     * Both stay empty until loadPreferences or the setters run, and hasCredentials needs both to
     * be non-empty.
     */
    private static String clientId = "";
    private static String clientSecret = "";

    /**
     * A missing age key falls back to the field's current value, which is 24 hours unless
     * something changed it earlier.
     */
    public static void loadPreferences(SharedPreferences prefs)
    {
        clientId = prefs.getString(CLIENT_ID_KEY, "");
        clientSecret = prefs.getString(CLIENT_SECRET_KEY, "");
        maxMapNotamAgeMillis = prefs.getLong(MAX_MAP_NOTAM_AGE_KEY, maxMapNotamAgeMillis);
    }

    /**
     * The id is trimmed before it is kept and stored, so stray spaces never reach the API. The
     * field changes at once, while apply() writes the preference asynchronously. A null id throws
     * at trim().
     */
    public static void setDefaultClientId(Context context, String id)
    {
        clientId = id.trim();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CLIENT_ID_KEY, clientId).apply();
    }

    /**
     * Trimmed and stored the same way as the client id; the secret must be non-null.
     */
    public static void setDefaultClientSecret(Context context, String secret)
    {
        clientSecret = secret.trim();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CLIENT_SECRET_KEY, clientSecret).apply();
    }

    public static boolean hasCredentials()
    {
        return !clientId.isEmpty() && !clientSecret.isEmpty();
    }

    /** Highest map zoom order that shows NOTAMs: none without API credentials. */
    public static int getCredentialsState()
    {
        // Returns 5 with both credentials and -1 without them, so the name reports a zoom order
        // rather than a flag.
        return hasCredentials() ? MAX_NOTAM_ZOOM_LEVEL : NO_NOTAM_ZOOM_LEVEL;
    }

    /**
     * Same value as getCredentialsState; map code reads it as the highest zoom order that draws
     * NOTAMs.
     */
    public static int getMaxNotamZoomLevel()
    {
        return getCredentialsState();
    }

    //==================================================================================================================
    // Downloads (NOTAM query screen, map, flight briefing): NmsApiClient fetches GeoJSON, NotamDatabase stores it
    //==================================================================================================================

    /** Address of the NOTAM server (scheme, host, port); the FAA production server unless set. */
    public static final String SERVER_URL_KEY = "NotamFaaHelper.serverUrl";
    /** Radius of one point request; the API takes at most 100 NM. */
    public static final int MAX_REQUEST_RADIUS_NM = 100;
    /** Map/route download cells: CELL_DEG x CELL_DEG degrees, each inside one 100 NM request circle. */
    private static final int CELL_DEG = 2;
    private static final String TAG = "NOTAM";

    private static NmsApiClient client = null;
    private static String clientUrl = null;

    /**
     * Synchronized so that concurrent downloads read and replace client and clientUrl together;
     * with no stored address the PROD base URL is used.
     */
    private static synchronized NmsApiClient getClient(Context context)
    {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SERVER_URL_KEY, NmsApiClient.Environment.PROD.baseUrl);
        // one client per address, so its bearer token is reused between requests
        if (client == null || !url.equals(clientUrl))
        {
            // Changing the stored server address replaces the client, so the old client's token is
            // no longer used.
            client = new NmsApiClient(url);
            clientUrl = url;
        }
        return client;
    }

    /** Stores a fetched GeoJSON answer; the query counts the inserted and updated NOTAMs. */
    private static OperationResult saveResult(Context context, Result result, NotamQuery query)
    {
        // Counted before the result check, so failed requests count too.
        requestNum++;
        if (!result.isOK())
            return new OperationResult(result.getMessage(), OperationResult.ERROR);
        NotamAltitudeParser notams = null;
        try
        {
            // A malformed answer makes Gson throw; the exception is only logged and notams stays
            // null.
            notams = new Gson().fromJson((String) result.getData(), NotamAltitudeParser.class);
        }
        catch (Exception e)
        {
            Log.e(TAG, "NotamFaaHelper: bad answer " + e.getMessage());
        }
        // Both a parse failure and a failed database save return the generic download error text
        // rather than the server's message.
        if (notams == null || !NotamDatabase.saveNotamsToDatabase(notams, query))
            return new OperationResult(context.getString(R.string.error_DownloadError), OperationResult.ERROR);
        return new OperationResult("", OperationResult.OK);
    }

    /** NOTAMs of the locations in query.icao (ICAO codes separated by spaces, commas or semicolons). */
    public static OperationResult downloadByIcao(Context context, NotamQuery query)
    {
        // Trimming first keeps a leading separator from producing an empty first code. For
        // example, " LKPR, LKTB;" splits into LKPR and LKTB, one request each. An empty query
        // gives a single empty string, which is skipped.
        for (String code : query.icao.trim().split("[,; ]+"))
        {
            if (code.isEmpty())
                continue;
            Result result = getClient(context).fetchNotams(context, code, null, NmsApiClient.Format.GEOJSON, clientId, clientSecret);
            OperationResult saved = saveResult(context, result, query);
            // Stops at the first failed code; the NOTAMs of the codes before it stay saved.
            if (!saved.isSuccess())
                return saved;
        }
        return new OperationResult("", OperationResult.OK);
    }

    /** NOTAMs within radius_nm (at most 100) of a point. */
    public static OperationResult downloadNearLocation(Context context, NotamQuery query, float latitude, float longitude, int radius_nm)
    {
        // A single request; radius_nm is passed on unchanged.
        Result result = getClient(context).fetchNotams(context, latitude, longitude, radius_nm, NmsApiClient.Format.GEOJSON, clientId, clientSecret);
        return saveResult(context, result, query);
    }

    /**
     * NOTAMs of the alternate airport query.altAirports[index]. An airport within a request circle of
     * the centers already downloaded has them; otherwise they are fetched by its ICAO code.
     */
    public static OperationResult downloadAltAirport(Context context, NotamQuery query, ArrayList<NotamPoint> centers, int index)
    {
        NavItem airport = query.altAirports[index];
        // An alternate without an ICAO code counts as done, with nothing to fetch.
        if (airport == null || airport.icao == null || airport.icao.trim().isEmpty())
            return new OperationResult("", OperationResult.OK);
        // 100 NM × 1851.66 gives 185166 m, compared with the metre distance from each center. An
        // airport inside any circle is skipped, because that circle's download already holds its
        // NOTAMs.
        for (NotamPoint center : centers)
            if (UnitConverter.calculateDistance(center.latitude, center.longitude, airport.latitude, airport.longitude)
                    <= MAX_REQUEST_RADIUS_NM * 1851.66)
                return new OperationResult("", OperationResult.OK);
        Result result = getClient(context).fetchNotams(context, airport.icao.trim(), null, NmsApiClient.Format.GEOJSON, clientId, clientSecret);
        return saveResult(context, result, query);
    }

    /**
     * ICAO codes of the flight information regions (fir.db, built from the bundled KML) that touch the area:
     * a search center or a corner of the area lies inside the region, or a region vertex inside the area.
     */
    public static AbstractCollection<String> getIntersectedFirCodes(BoundingBox area, ArrayList<NotamPoint> centers)
    {
        // The TreeSet sorts the codes and drops duplicates from regions stored in several rows.
        TreeSet<String> codes = new TreeSet<>();
        SQLiteDatabase db = null;
        try
        {
            db = SQLiteDatabase.openDatabase(DataFolders.getDatabaseDir() + "/fir.db", null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery("SELECT icao, coordinates FROM fir", null);
            try
            {
                while (cursor.moveToNext())
                {
                    String icao = cursor.getString(0);
                    // Only codes of exactly four capital letters after trimming are used.
                    if (icao == null || !icao.trim().matches("[A-Z]{4}"))
                        continue;
                    ArrayList<Coordinate> outline = FirKmlSupport.parseCoordinates(cursor.getString(1));
                    // An outline needs at least three vertices to enclose anything.
                    if (outline.size() >= 3 && touchesArea(outline, area, centers))
                        codes.add(icao.trim());
                }
            }
            finally
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
            // Errors such as a missing fir.db or a bad row are only logged; the caller gets the
            // codes collected up to that point, possibly none.
            Log.e(TAG, "NotamFaaHelper.getIntersectedFirCodes: " + e.getMessage());
        }
        finally
        {
            if (db != null)
                db.close();
        }
        return codes;
    }

    private static boolean touchesArea(ArrayList<Coordinate> outline, BoundingBox area, ArrayList<NotamPoint> centers)
    {
        // First test: a vertex of the region lies inside the area box.
        for (Coordinate c : outline)
            if (c.getLatitude() >= area.minLat && c.getLatitude() <= area.maxLat
                    && c.getLongitude() >= area.minLon && c.getLongitude() <= area.maxLon)
                return true;
        if (centers != null)
            for (NotamPoint center : centers)
                if (isInside(outline, center.latitude, center.longitude))
                    return true;
        // Last test: a corner of the area box lies inside the region, which catches a region
        // enclosing the whole box.
        return isInside(outline, area.minLat, area.minLon) || isInside(outline, area.minLat, area.maxLon)
                || isInside(outline, area.maxLat, area.minLon) || isInside(outline, area.maxLat, area.maxLon);
    }

    /** Ray casting in latitude/longitude. */
    private static boolean isInside(ArrayList<Coordinate> outline, double lat, double lon)
    {
        boolean inside = false;
        // j trails i and starts at the last vertex, so the closing edge from the last vertex to
        // the first is also tested.
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++)
        {
            double lati = outline.get(i).getLatitude(), loni = outline.get(i).getLongitude();
            double latj = outline.get(j).getLatitude(), lonj = outline.get(j).getLongitude();
            // The straddle test makes lati and latj differ, so the division can never be by zero.
            // The right side is the longitude where the edge crosses the point's latitude, and
            // every edge crossed east of the point toggles the result (even-odd rule).
            if ((lati > lat) != (latj > lat) && lon < (lonj - loni) * (lat - lati) / (latj - lati) + loni)
                inside = !inside;
        }
        return inside;
    }

    private static int cellId(double lat, double lon)
    {
        // Latitude is clamped to -90..89.999 and longitude to -180..179.999, giving rows 0..89 and
        // columns 0..179. Example: lat 50.5, lon 14.3 gives row floor(140.5 / 2) = 70 and col
        // floor(194.3 / 2) = 97.
        int row = (int) Math.floor((Math.max(-90.0, Math.min(lat, 89.999)) + 90.0) / CELL_DEG);
        int col = (int) Math.floor((Math.max(-180.0, Math.min(lon, 179.999)) + 180.0) / CELL_DEG);
        // With 180 columns per row, the example cell is 70 × 180 + 97 = 12697.
        return row * (360 / CELL_DEG) + col;
    }

    private static boolean isCellFresh(int cell, long downloadedAfter)
    {
        NotamDatabase db = new NotamDatabase();
        // A database that cannot be opened counts as stale, so the cell is downloaded.
        if (!db.open(true))
            return false;
        boolean fresh = db.isMapDownloaded(cell, downloadedAfter);
        db.close();
        return fresh;
    }

    /** Downloads one cell (a 100 NM circle around its center) and notes the time. */
    private static OperationResult downloadCell(Context context, NotamQuery query, int cell, long now)
    {
        // Inverse of cellId. Cell 12697 gives row 70 and col 97, so the center is lat 70 × 2 − 90
        // + 1 = 51 and lon 97 × 2 − 180 + 1 = 15, the middle of the 50..52 by 14..16 square.
        int row = cell / (360 / CELL_DEG), col = cell % (360 / CELL_DEG);
        float lat = row * CELL_DEG - 90 + CELL_DEG / 2.0f;
        float lon = col * CELL_DEG - 180 + CELL_DEG / 2.0f;
        OperationResult result = downloadNearLocation(context, query, lat, lon, MAX_REQUEST_RADIUS_NM);
        // The time is stored only after a successful download, so a failed cell is tried again on
        // the next call.
        if (result.isSuccess())
        {
            NotamDatabase db = new NotamDatabase();
            if (db.open(true))
            {
                db.saveMapDownloadTime(cell, now);
                db.close();
            }
        }
        return result;
    }

    /**
     * Map NOTAMs: downloads the cells of the area not downloaded within maxMapNotamAgeMillis.
     * @return true if NOTAMs were downloaded (the map reloads them)
     */
    public static boolean downloadMapArea(Context context, BoundingBox area)
    {
        long now = AppUtils.getUtcNowMillis();
        NotamQuery query = new NotamQuery(NotamQuery.SQUARE);
        boolean downloaded = false;
        // Both loops step by CELL_DEG, clamp the last step to the maximum and break after
        // processing it. For example, minLat 49.3 and maxLat 51.0 visit 49.3 and 51.0, so the
        // box's far edge is always sampled.
        for (double lat = area.minLat; ; lat = Math.min(lat + CELL_DEG, area.maxLat))
        {
            for (double lon = area.minLon; ; lon = Math.min(lon + CELL_DEG, area.maxLon))
            {
                int cell = cellId(lat, lon);
                if (!isCellFresh(cell, now - maxMapNotamAgeMillis))
                {
                    // Stops at the first failed cell; the return value still tells whether earlier
                    // cells were downloaded.
                    if (!downloadCell(context, query, cell, now).isSuccess())
                        return downloaded;
                    downloaded = true;
                }
                if (lon >= area.maxLon)
                    break;
            }
            if (lat >= area.maxLat)
                break;
        }
        return downloaded;
    }

    /**
     * Flight briefing: NOTAMs of the airports, then of the cells along the route (legs between the given
     * points) not downloaded within maxAgeMillis. Stops early when the briefing is stopped.
     */
    public static OperationResult downloadRouteNotams(Context context, ArrayList<String> icaos, double[] latitudes, double[] longitudes,
                                                      long maxAgeMillis, BriefingProgress progress)
    {
        NotamQuery query = new NotamQuery(NotamQuery.ICAO);
        StringBuilder codes = new StringBuilder();
        for (String icao : icaos)
            codes.append(icao).append(' ');
        query.icao = codes.toString();
        OperationResult result = downloadByIcao(context, query);
        // Without route coordinates, only the airports are downloaded.
        if (!result.isSuccess() || latitudes == null || longitudes == null)
            return result;
        // The first progress report shows the airport NOTAM count with zero areas done; progress
        // must be non-null from here on.
        progress.showProgress(query.inserted + query.updated, 0);

        // The LinkedHashSet keeps the cells in route order and drops repeated ones.
        LinkedHashSet<Integer> cells = new LinkedHashSet<>();
        for (int i = 0; i < latitudes.length; i++)
        {
            cells.add(cellId(latitudes[i], longitudes[i]));
            if (i == 0)
                continue;
            // points along the leg, closer than one cell
            int steps = (int) Math.ceil(Math.max(Math.abs(latitudes[i] - latitudes[i - 1]), Math.abs(longitudes[i] - longitudes[i - 1])) / (CELL_DEG / 2.0));
            for (int s = 1; s < steps; s++)
                cells.add(cellId(latitudes[i - 1] + (latitudes[i] - latitudes[i - 1]) * s / steps,
                        longitudes[i - 1] + (longitudes[i] - longitudes[i - 1]) * s / steps));
        }
        long now = AppUtils.getUtcNowMillis();
        int areasDone = 0;
        for (int cell : cells)
        {
            // A stopped briefing ends the loop but still returns OK.
            if (progress.isFinished())
                break;
            if (!isCellFresh(cell, now - maxAgeMillis))
            {
                result = downloadCell(context, query, cell, now);
                if (!result.isSuccess())
                    return result;
            }
            // Fresh cells count as done too, so areasDone always matches the cells handled.
            areasDone++;
            progress.showProgress(query.inserted + query.updated, areasDone);
        }
        return new OperationResult("", OperationResult.OK);
    }
}
