package gps.ils.vor.glasscockpit.tools;

import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.opengl.AutoMapSwitcher;
import gps.ils.vor.glasscockpit.opengl.MapSource;
import gps.ils.vor.glasscockpit.opengl.TileMapManager;

/**
 * A snapshot of the installed offline FIF base map (.mbtiles) around a position. The map whose
 * highest zoom covering the position is largest is preferred (then higher version, then muted).
 * The tile zoom is the coarsest one that reaches the target metres-per-pixel, else the finest
 * available. Provides conversions between lat/lon and bitmap pixels.
 */
public class MapSnapshot
{
    /** The rendered map image. */
    public Bitmap bitmap;

    private int zoom;
    private double cell;
    private double leftT, topT;
    public double metresPerPx;
    /** Name of the FIF map the image was rendered from. */
    public String mapName = "";

    private static final double EARTH_M = 40075016.686;
    private static final int MIN_ZOOM = 4, MAX_ZOOM = 18;
    /**
     * Target pixels per point of requested span; target metres per pixel is 2*halfMetres /
     * (density*2.5).
     */
    private static final double PX_PER_PT = 2.5;
    /** Cap on the larger bitmap side in pixels. */
    private static final int MAX_IMAGE_PX = 2000;

    public MapSnapshot()
    {
    }

    /** Render the area centered on (latDeg, lonDeg), halfMetres east and west and boxMetres north and
     *  south of it, from the installed FIF maps (.mbtiles). density scales the target resolution.
     *  Returns null (reason in errors[0]) when no FIF map is installed, none covers the area or
     *  rendering fails. */
    public static MapSnapshot createSnapshot(double latDeg, double lonDeg, double halfMetres, double boxMetres,
                                             float density, String[] errors)
    {
        ArrayList db = new ArrayList();
        try
            {
                MapSource[] maps = TileMapManager.listAvailableMaps("", false);
                if (maps != null)
                    for (MapSource m : maps)
                        {
                            // Only maps of type 3 with a path are considered; getMapInfo must
                            // return version in [0] and muted flag in [1].
                            if ((m.type != 3) || AppUtils.isNullOrEmpty(m.path)) continue;
                            int[] info = AutoMapSwitcher.getMapInfo(m);
                            if (info == null) continue;
                            MapCandidate s = new MapCandidate();
                            s.mapFile = m;
                            s.version = info[0];
                            s.muted = info[1] != 0;
                            db.add(s);
                        }
            }
        catch (Exception e) { e.printStackTrace(); }
        if (db.isEmpty()) { errors[0] = "no FIF map (.mbtiles) is installed"; return null; }
        try
            {
                for (int i = 0; i < db.size(); i++)
                    {
                        MapCandidate s = (MapCandidate)db.get(i);
                        SQLiteDatabase d = null;
                        // A map that fails to open keeps a null db and empty zooms, so it sorts
                        // last and is skipped when drawing.
                        try { d = SQLiteDatabase.openDatabase(s.mapFile.path, null, SQLiteDatabase.OPEN_READONLY, TileMapManager.NO_DELETE_ERROR_HANDLER); }
                        catch (Exception e) { }
                        s.db = d;
                        s.zooms = d == null ? new int[0] : zoomLevels(d, latDeg, lonDeg);
                    }
                // Selection sort by descending order: highest covering zoom first, then higher
                // version, then muted over not muted. A map with no coverage counts as zoom -1.
                for (int i = 0; i < db.size(); i++)
                    for (int j = i + 1; j < db.size(); j++)
                        {
                            MapCandidate a = (MapCandidate)db.get(j);
                            MapCandidate b = (MapCandidate)db.get(i);
                            int az = a.zooms.length == 0 ? -1 : a.zooms[0];
                            int bz = b.zooms.length == 0 ? -1 : b.zooms[0];
                            boolean better = (az == bz) ? (a.version != b.version ? a.version > b.version : (a.muted && !b.muted))
                                    : (az > bz);
                            if (better) { MapCandidate t = (MapCandidate)db.get(i); db.set(i, db.get(j)); db.set(j, t); }
                        }
                MapCandidate pick = (MapCandidate)db.get(0);
                // Sorting puts any covering map first, so an empty list here means none covers the
                // centre.
                if (pick.zooms.length == 0) { errors[0] = "no FIF map covers the area"; return null; }
                // Tile span at this latitude; at 60 degrees eqM is about 20037508 m, so one zoom
                // 10 tile covers about 19568 m.
                double eqM = EARTH_M * Math.cos(Math.toRadians(latDeg));
                double targetMpp = (2 * halfMetres) / (density * PX_PER_PT);
                int zoom = pick.zooms[0], sample = 256;
                // Walks from the coarsest covering zoom toward the finest and stops at the first
                // zoom whose native resolution meets the target; if none does, the finest usable
                // zoom stays chosen.
                for (int k = pick.zooms.length - 1; k >= 0; k--)
                    {
                        int z = pick.zooms[k];
                        int s = bestSampleSize(db, z, latDeg, lonDeg, halfMetres, boxMetres, eqM);
                        // A zoom with no decodable tile over the area is passed over and cannot be
                        // picked.
                        if (s <= 0) continue;
                        zoom = z; sample = s;
                        if ((eqM / (1 << zoom) / s) <= targetMpp) break;
                    }
                MapSnapshot r = new MapSnapshot();
                r.zoom = zoom;
                int n = 1 << zoom;
                double metresPerTile = eqM / n, wT = halfMetres / metresPerTile, hT = boxMetres / metresPerTile;
                double cell = (double)sample, limit = MAX_IMAGE_PX;
                // Scales the on-screen tile size so the larger bitmap side is at most 2000 px;
                // e.g. 10 tiles wide at 256 px gives 2560, scaled to 200 px per tile.
                double dim = Math.max(wT, hT) * 2.0 * cell;
                if (dim > limit) cell *= limit / dim;
                // Never smaller than 16 px per side, even for a tiny area.
                int w = Math.max(16, (int)Math.round(2.0 * wT * cell));
                int h = Math.max(16, (int)Math.round(2.0 * hT * cell));
                r.cell = cell;
                r.leftT = lonToTileX(lonDeg, zoom) - wT;
                r.topT = latToTileY(latDeg, zoom) - hT;
                r.metresPerPx = metresPerTile / cell;
                r.mapName = pick.mapFile.name;
                r.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                Canvas cv = new Canvas(r.bitmap);
                cv.drawColor(0xffffffff);
                Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
                int topIdx = n - 1;
                int ty0 = (int)Math.floor(r.topT), ty1 = (int)Math.floor(r.topT + h / cell);
                int tx0 = (int)Math.floor(r.leftT), tx1 = (int)Math.floor(r.leftT + w / cell);
                for (int ty = ty0; ty <= ty1; ty++)
                    for (int tx = tx0; tx <= tx1; tx++)
                        {
                            // Tiles outside the 0 to 2^zoom-1 grid are left white; there is no
                            // longitude wrap.
                            if (tx < 0 || ty < 0 || tx > topIdx || ty > topIdx) continue;
                            float sx = (float)((tx - r.leftT) * cell), sy = (float)((ty - r.topT) * cell);
                            drawTile(db, cv, p, zoom, tx, ty, new RectF(sx, sy, (float)(sx + cell), (float)(sy + cell)));
                        }
                return r;
            }
        catch (Throwable t) { errors[0] = "map snapshot failed (" + t + ")"; return null; }
        finally
            {
                for (int i = 0; i < db.size(); i++)
                    {
                        SQLiteClosable d = ((MapCandidate)db.get(i)).db;
                        if (d != null) try { d.close(); } catch (Exception e) { }
                    }
            }
    }

    public static int[] zoomLevels(SQLiteDatabase db, double lat, double lon)
    {
        // Scans finest to coarsest, so the result is in descending zoom order and zooms[0] is the
        // finest covering level.
        int[] tmp = new int[MAX_ZOOM - MIN_ZOOM + 1];
        int n = 0;
        for (int z = MAX_ZOOM; z >= MIN_ZOOM; z--)
            {
                int tx = (int)Math.floor(lonToTileX(lon, z));
                // The mbtiles row index counts from the bottom, so the top-down tile y is flipped.
                int ty = (1 << z) - 1 - (int)Math.floor(latToTileY(lat, z));
                Cursor c = db.rawQuery("SELECT 1 FROM tiles WHERE (zoom_level=" + z + ") AND (tile_column=" + tx + ")"
                        + " AND (tile_row=" + ty + ") LIMIT 1", null);
                try { if (c.moveToFirst()) tmp[n++] = z; }
                finally { c.close(); }
            }
        int[] out = new int[n];
        System.arraycopy(tmp, 0, out, 0, n);
        return out;
    }

    /** Reads the tile image data at (zoom, col, row), row counted from the top (stored flipped in the
     *  file); null when the tile is missing or the query fails. */
    public static byte[] loadTileBytes(SQLiteDatabase db, int zoom, int col, int row)
    {
        // Row is flipped here, so callers pass top-down rows.
        Cursor c = db.rawQuery("SELECT tile_data FROM tiles WHERE (zoom_level=" + zoom + ") AND (tile_column=" + col + ")"
                + " AND (tile_row=" + ((1 << zoom) - 1 - row) + ") LIMIT 1", null);
        try { return c.moveToFirst() ? c.getBlob(0) : null; }
        catch (Exception e) { return null; }
        finally { c.close(); }
    }

    /** Largest tile width in pixels among tiles sampled over the area at this zoom; 0 when none is found. */
    public static int bestSampleSize(ArrayList db, int zoom, double lat, double lon, double spanM, double boxM, double eqM)
    {
        double mpt = eqM / (1 << zoom), fx = lonToTileX(lon, zoom), fy = latToTileY(lat, zoom);
        int minX = (int)Math.floor(fx - spanM / mpt), maxX = (int)Math.floor(fx + spanM / mpt);
        int minY = (int)Math.floor(fy - boxM / mpt), maxY = (int)Math.floor(fy + boxM / mpt);
        // Samples roughly a 9x9 grid of tiles at most, to limit the number of queries on large
        // areas.
        int step = Math.max(1, Math.max(maxX - minX, maxY - minY) / 8);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is decoded to read the width; no pixel memory is allocated.
        opts.inJustDecodeBounds = true;
        int w = 0;
        for (int ty = minY; ty <= maxY; ty += step)
            for (int tx = minX; tx <= maxX; tx += step)
                w = Math.max(w, tileWidth(db, zoom, tx, ty, opts));
        // The centre tile is always checked, since the grid step may skip it.
        w = Math.max(w, tileWidth(db, zoom, (int)Math.floor(fx), (int)Math.floor(fy), opts));
        return w;
    }

    public static int tileWidth(ArrayList db, int zoom, int tx, int ty, BitmapFactory.Options opts)
    {
        // The first map in list order that holds the tile decides its width.
        for (int i = 0, n = db.size(); i < n; i++)
            {
                SQLiteDatabase d = ((MapCandidate)db.get(i)).db;
                if (d == null) continue;
                byte[] data = loadTileBytes(d, zoom, tx, ty);
                if (data != null)
                    {
                        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                        // outWidth is -1 when the data cannot be decoded; that counts as 0.
                        return Math.max(0, opts.outWidth);
                    }
            }
        return 0;
    }

    private static final int MAX_PARENT_STEPS = 6;

    /** Draw the tile (zoom, col, row) into {@code dest}, scaling a coarser parent when this zoom has
     *  no data here. */
    public static void drawTile(ArrayList db, Canvas cv, Paint p, int zoom, int col, int row, RectF dest)
    {
        // Falls back up to 6 zooms coarser; at up=2 each parent tile holds 4x4 children and the
        // quarter-width square at (col&3, row&3) is cropped.
        for (int up = 0; up <= MAX_PARENT_STEPS; up++)
            {
                int z = zoom - up;
                // z < 0 stops the search, so a missing tile near zoom 0 is left white.
                if (z < 0) break;
                int pcol = col >> up, prow = row >> up;
                for (int i = 0, n = db.size(); i < n; i++)
                    {
                        SQLiteDatabase d = ((MapCandidate)db.get(i)).db;
                        if (d == null) continue;
                        byte[] data = loadTileBytes(d, z, pcol, prow);
                        if (data == null) continue;
                        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (b == null) continue;
                        if (up == 0)
                            cv.drawBitmap(b, null, dest, p);
                        else
                            {
                                int div = 1 << up;
                                float sub = (float)b.getWidth() / div;
                                float x0 = (col & (div - 1)) * sub, y0 = (row & (div - 1)) * sub;
                                cv.drawBitmap(b, new Rect(Math.round(x0), Math.round(y0), Math.round(x0 + sub), Math.round(y0 + sub)), dest, p);
                            }
                        // Decoded bitmaps are freed at once, since one is made per drawn tile.
                        b.recycle();
                        return;
                    }
            }
    }

    /**
     * Web Mercator x in tiles; e.g. lon 0 at zoom 1 gives 1.0.
     */
    public static double lonToTileX(double lon, int zoom) { return (lon + 180.0) / 360.0 * (1 << zoom); }

    public static double latToTileY(double lat, int zoom)
    {
        double r = Math.toRadians(lat);
        return (1.0 - Math.log(1.0 / Math.cos(r) + Math.tan(r)) / Math.PI) / 2.0 * (1 << zoom);
    }

    /**
     * Inverse of the placement: bitmap pixel to tile units, plus the left edge offset.
     */
    public final double tileXToLon(double px) { return (px / cell + leftT) / (1 << zoom) * 360.0 - 180.0; }
    public final double tileYToLat(double pxY)
    {
        double v = (pxY / cell + topT) * 2 * Math.PI / (1 << zoom);
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - v)));
    }

    /** bitmap x of a longitude, mapped linearly into {@code dest}.
     *
     * @param lon Longitude to convert.
     * @param dest Rect the bitmap is drawn into.
     * @return The x position in dest.
     */
    public float lonToBitmapX(double lon, RectF dest)
    {
        double tx = lonToTileX(lon, zoom);
        // Rescales from bitmap pixels to dest, so dest may be any size the bitmap is drawn at.
        return dest.left + (float)((tx - leftT) * cell * dest.width() / bitmap.getWidth());
    }

    /** bitmap y of a latitude, mapped linearly into {@code dest}.
     *
     * @param lat Latitude to convert.
     * @param dest Rect the bitmap is drawn into.
     * @return The y position in dest.
     */
    public float latToBitmapY(double lat, RectF dest)
    {
        double ty = latToTileY(lat, zoom);
        return dest.top + (float)((ty - topT) * cell * dest.height() / bitmap.getHeight());
    }

    /** One installed FIF map with its open database and the zooms that have a tile at the centre. */
    public static class MapCandidate
    {
        gps.ils.vor.glasscockpit.opengl.MapSource mapFile;
        int version;
        boolean muted;
        SQLiteDatabase db;
        int[] zooms;

        private MapCandidate()
        {
        }
    }
}
