/*
 * Parses the wind server manifest JSON with Gson and gives lookups over its layers. parseManifest
 * rejects null input, malformed JSON and any manifest without a G layer. It then calls normalize,
 * which fills each layer's transient fields: parsed run and forecast times, a tile set and a
 * default area. findTimeInterval, hasTile and layerCovering depend on those fields, so they only
 * work on layers from a normalized manifest. tileKey turns a point into a tile id that names the
 * tile's south-west corner.
 */
package gps.ils.vor.glasscockpit.data.wind;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * The server manifest.
 */
public class WindManifest {
    /** Layer names. */
    public static final String LAYER_E = "E";
    public static final String LAYER_G = "G";

    public static final int DEFAULT_TILE_DEG = 4;
    public static final String TILE_SUFFIX = ".bin.gz";
    public static final String BASE_URL = "https://wind-service.example/wind/v1/";
    public static final String MANIFEST_URL = BASE_URL + "manifest.json";
    public static final int SUPPORTED_MANIFEST_VERSION = 1;

    public static final int USABLE = 0;
    public static final int PROBLEM_MANIFEST_VERSION = 1;
    public static final int PROBLEM_TILE_FORMAT = 2;
    public static final int PROBLEM_APP_TOO_OLD = 3;

    public int manifestVersion;
    public String notice;
    public String attribution;
    public String generatedAt;
    public String nextUpdateExpected;
    public int minAppVersionCode;
    public int tileFormatVersion;
    /**
     * Gson runs the no-arg constructor, so this default stays when the JSON has no tileDeg;
     * normalize also resets values of zero or below.
     */
    public int tileDeg = DEFAULT_TILE_DEG; // tile size in degrees
    public int[] levelsHpa; // pressure levels (hPa)
    public String pathTemplate;
    public String[] fields;

    /** Layers by name. */
    public Map<String, Layer> layers;

    public static WindManifest parseManifest(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Gson skips the transient Layer fields; they stay unset until normalize below.
            WindManifest parsed = (WindManifest) new Gson().fromJson(json, WindManifest.class);
            // Without a G layer the manifest is treated as unusable, even when an E layer is
            // present.
            if (parsed == null || parsed.layers == null || parsed.layers.get(LAYER_G) == null) {
                return null;
            }
            parsed.normalize();
            return parsed;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** Labels of the E and G layers, joined by " / ". */
    public final String getRunLabel() {
        // With both layers this gives "<E label> / <G label>"; with only one layer, just its
        // label; with neither, an empty string.
        StringBuilder label = new StringBuilder();
        Layer e = getLayer(LAYER_E);
        Layer g = getLayer(LAYER_G);
        if (e != null) label.append(e.label());
        if (g != null) {
            if (label.length() > 0) label.append(" / ");
            label.append(g.label());
        }
        return label.toString();
    }

    public final Layer getLayer(String name) {
        return layers == null ? null : layers.get(name);
    }

    /** Which layer covers this point; E preferred where both exist. */
    public final String layerCovering(double lat, double lon, boolean eDisabled) {
        Layer e = getLayer(LAYER_E);
        // Area bounds are inclusive, so a point exactly on the E boundary picks E; eDisabled makes
        // every point fall through to G.
        if (!eDisabled && e != null && e.area != null && e.area.contains(lat, lon)) {
            return LAYER_E;
        }
        Layer g = getLayer(LAYER_G);
        if (g != null && g.area != null && g.area.contains(lat, lon)) {
            return LAYER_G;
        }
        return null;
    }

    /**
     * Expects layers to be non-null, as parseManifest checks before calling it; null layer entries
     * are skipped.
     */
    public final void normalize() {
        for (Map.Entry<String, Layer> entry : layers.entrySet()) {
            Layer layer = entry.getValue();
            if (layer == null) {
                continue;
            }
            layer.runMillis = UtcTime.parseDate(layer.run);

            // A layer without times ends up with empty times and timesMillis arrays, which
            // findTimeInterval rejects.
            String[] sourceTimes = layer.times == null ? new String[0] : layer.times;
            long[] millis = new long[sourceTimes.length];
            String[] dropped = new String[sourceTimes.length];
            int count = 0;
            for (String time : sourceTimes) {
                long t = UtcTime.parseDate(time);
                // Accept strictly increasing times only, so that the binary search
                // in findTimeInterval works.
                if (t >= 0 && (count <= 0 || t > millis[count - 1])) {
                    millis[count] = t;
                    dropped[count] = time;
                    count++;
                }
            }
            layer.timesMillis = Arrays.copyOf(millis, count);
            // times is rewritten in step with timesMillis so that the same index names the same
            // forecast time in both arrays.
            layer.times = Arrays.copyOf(dropped, count);

            // A null tileSet means the manifest listed no tiles, which hasTile reads as every tile
            // being present.
            layer.tileSet = layer.tiles == null ? null : new HashSet<>(Arrays.asList(layer.tiles));

            if (layer.area == null) {
                // The E layer defaults to latitude 32..68 and longitude -20..60; any other layer
                // defaults to latitude -84..84 and longitude -180..180.
                layer.area = LAYER_E.equals(entry.getKey())
                        ? new Area(32, 68, -20, 60)
                        : new Area(-84, 84, -180, 180);
            }
        }
        if (tileDeg <= 0) {
            tileDeg = DEFAULT_TILE_DEG;
        }
    }

    public static class Layer {
        public String model;
        public String run;
        public double gridStep;
        public int points;
        public Area area;
        public String[] times;
        public String[] tiles;
        public long approxBytesPerFile;

        public RetainedRun[] retainedRuns;
        public String ecmwfRun;

        /**
         * Transient, so Gson neither reads nor writes these; only normalize sets them.
         */
        transient long runMillis;
        transient long[] timesMillis;
        transient HashSet<String> tileSet;

        /** Model name and run hour, e.g. "<model> 12Z". */
        public final String label() {
            // Uses characters 8 and 9 of a 10-character run string as the hour; otherwise the hour
            // is empty, leaving "<model> ".
            String hour = run != null && run.length() == 10 ? run.substring(8, 10) + "Z" : "";
            return (model != null ? model : "") + " " + hour;
        }
    }

    public static class Area {
        public double latMin, latMax, lonMin, lonMax;

        public Area() {
        }

        public Area(double latMin, double latMax, double lonMin, double lonMax) {
            this.latMin = latMin;
            this.latMax = latMax;
            this.lonMin = lonMin;
            this.lonMax = lonMax;
        }

        public final boolean contains(double lat, double lon) {
            // The longitude test is a plain range check, so an area cannot wrap across the 180th
            // meridian.
            return lat >= latMin && lat <= latMax && lon >= lonMin && lon <= lonMax;
        }
    }

    public static class RetainedRun {
        public String run;
        public String deleteAfter;
    }

    /** Times bracketing a timestamp and their interpolation weight. */
    public static class TimeInterval {
        public int i0, i1;
        public float w;
    }

    /**
     * Find the two layer times around a timestamp.
     * w is the interpolation weight of i1; timestamps at or before the first time clamp to it,
     * timestamps after the last time and layers without usable times return false.
     */
    public static boolean findTimeInterval(Layer layer, long millis, TimeInterval result) {
        // timesMillis is null until normalize has run on this layer, which returns false here.
        long[] times = layer.timesMillis;
        if (times == null || times.length == 0) {
            return false;
        }
        if (millis <= times[0]) {
            result.i0 = result.i1 = 0;
            result.w = 0;
            return true;
        }
        if (millis > times[times.length - 1]) {
            return false;
        }
        // An exact match gives i0 == i1 with weight 0.
        int found = Arrays.binarySearch(times, millis);
        if (found >= 0) {
            result.i0 = result.i1 = found;
            result.w = 0;
            return true;
        }
        // Example: with times 0, 3,600,000 and 7,200,000 and millis 5,400,000, binarySearch
        // returns -3, so i1 = 2 and i0 = 1.
        int i1 = -found - 1;
        result.i0 = i1 - 1;
        result.i1 = i1;
        // Continuing the example, w = (5,400,000 - 3,600,000) / 3,600,000 = 0.5, the share of the
        // value at i1.
        result.w = (float) ((millis - times[i1 - 1]) / (double) (times[i1] - times[i1 - 1]));
        return true;
    }

    /** Is this tile part of the layer; a layer without a tile list has all tiles. */
    public static boolean hasTile(Layer layer, String tileId) {
        HashSet<String> tiles = layer.tileSet;
        return tiles == null || tiles.contains(tileId);
    }

    /**
     * Tile id containing a point.
     * Ids name the south-west corner of the tile and are formatted with Locale.US.
     */
    public static String tileKey(double lat, double lon, Area area, int tileDeg) {
        // Example with tileDeg 4: lat 47.3 gives floor(11.825) * 4 = 44 and lon -8.2 gives
        // floor(-2.05) * 4 = -12, so the id is "N44W012".
        int south = (int) Math.floor(lat / tileDeg) * tileDeg;
        int west = (int) Math.floor(lon / tileDeg) * tileDeg;
        // Only a longitude of exactly 180 or more reaches this; it wraps to the western edge -180.
        if (west >= 180) {
            west = -180;
        }
        if (area != null) {
            // Clamping keeps the whole tile inside the area; for example, lat 89 in an area with
            // latMax 84 and tileDeg 4 gives 88, which is clamped to 80.
            south = (int) Math.max(area.latMin, Math.min(area.latMax - tileDeg, south));
            west = (int) Math.max(area.lonMin, Math.min(area.lonMax - tileDeg, west));
        }
        // Latitude is padded to two digits and longitude to three, for example "S08E004".
        return String.format(Locale.US, "%s%02d%s%03d",
                south >= 0 ? "N" : "S", Math.abs(south),
                west >= 0 ? "E" : "W", Math.abs(west));
    }
}
