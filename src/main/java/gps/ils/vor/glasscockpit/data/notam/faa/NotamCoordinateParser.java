/*
 * Turns free NOTAM text into map geometry, where each shape is a list of Coordinate points forming
 * a circle, a polygon, a border-following outline, an arc-joined outline or a single pin.
 * parseShapes first matches circle phrases on the original text and records their character
 * ranges. It then blanks those ranges to get a residual text, and tries border traces (filled in
 * from a FIR outline read from fir.db), arcs of circles, obstacle pins and plain coordinate chains
 * on that residual. Border and arc results return at once, with any circles kept; otherwise a
 * labeled-point pass may finish the result. parseCoordinates is the shared scanner that pulls bare
 * coordinates out of a string in several notations. toDecimalDegrees, parseCoordGroups, toMeters
 * and buildCircle turn matched groups into numbers and points.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.SortComparator;
import gps.ils.vor.glasscockpit.tools.ListUtils;

/** Parses coordinates and shapes from NOTAM text. */
public class NotamCoordinateParser {

    /**
     * Integer division makes this 27 / 5 = 5, minus 5, so ZERO is 0. It is added to capture-group
     * numbers in the DMS case of parseCoordinates and for the arc center groups in parseShapes,
     * leaving those group numbers unchanged.
     */
    public static final int ZERO = 27 / 5 - 5;

    /** Parse one DMS coordinate from five regex capture groups starting at the given offset. */
    public static double parseCoordGroups(Matcher m, int o) {
        // Reads five consecutive groups laid out as in COORD_FLEX: degrees at o, minutes at o+1,
        // whole seconds at o+2, optional fraction digits at o+3 and the hemisphere letter at o+4.
        // Callers pass 1 and 6 when the coordinate opens the pattern, and 3 and 8 when a radius
        // value and unit come first.
        int deg = Integer.parseInt(m.group(o));
        int min = Integer.parseInt(m.group(o + 1));
        double sec = Integer.parseInt(m.group(o + 2));
        String frac = m.group(o + 3);
        // The fraction keeps its digit string and is put after "0.", so seconds "12" with fraction
        // "05" give 12.05, not 12.5. A fraction group that did not take part in the match is null
        // and adds nothing.
        if (frac != null) sec += Double.parseDouble("0." + frac);
        return toDecimalDegrees(deg, min, sec, m.group(o + 4));
    }

    /** Convert distance to meters. Units: KM, NM, M (default NM). */
    public static double toMeters(String unit, double value) {
        // Callers upper-case the unit first. Any unit other than KM or M, including NM, takes the
        // nautical-mile factor, e.g. 6 NM → 6 × 1852 = 11112 m.
        switch (unit) {
            case "KM": return value * 1000.0;
            case "M":  return value;
            default:   return value * 1852.0; // NM
        }
    }

    /** Build a circle polygon around a center point. */
    public static ArrayList buildCircle(double lat, double lon, double radiusMeters) {
        // Each point lies at great-circle distance radiusMeters from the center on a sphere of
        // radius 6371000 m, found with the spherical destination-point formula.
        final double EARTH_RADIUS = 6371000.0;
        final double TARGET_SPACING = 400.0; // metres between output points
        final int MIN_POINTS = 8;
        final int MAX_POINTS = 200;

        double circumference = 2.0 * Math.PI * radiusMeters;
        // About one point per 400 m of circumference, clamped to 8..200. A 500 m radius gives 3142
        // / 400 ≈ 7.85 → 8 points, and 5 NM (9260 m) gives 58182 / 400 ≈ 145.5 → 145. A 100 km
        // radius would give about 1571 and is capped at 200.
        int n = Math.max(MIN_POINTS, Math.min(MAX_POINTS, (int) Math.round(circumference / TARGET_SPACING)));

        ArrayList ring = new ArrayList(n);
        double centLat = Math.toRadians(lat);
        double centLon = Math.toRadians(lon);
        // Angular distance in radians is arc length divided by the sphere radius; the trigonometry
        // below works on it rather than on meters.
        double angDist = radiusMeters / EARTH_RADIUS;

        for (int i = 0; i < n; i++) {
            // Bearings step evenly from 0 (north) clockwise through just under a full turn. Since
            // i = n is never produced, the ring's first point is not repeated at its end.
            double brng = 2.0 * Math.PI * i / n;
            double sinPointLat = Math.sin(centLat) * Math.cos(angDist)
                    + Math.cos(centLat) * Math.sin(angDist) * Math.cos(brng);
            double pointLat = Math.asin(sinPointLat);
            // Longitude is the center longitude plus the atan2 offset of the destination-point
            // formula; latitude comes from the asin line above.
            double pointLon = centLon + Math.atan2(
                    Math.sin(brng) * Math.sin(angDist) * Math.cos(centLat),
                    Math.cos(angDist) - Math.sin(centLat) * sinPointLat);
            Coordinate coord = new Coordinate(Math.toDegrees(pointLat), Math.toDegrees(pointLon));
            // order records the point's position around the ring, equal to its index in the
            // returned list.
            coord.order = i;
            ring.add(coord);
        }
        return ring;
    }

    /** True if [start,end) overlaps any range in the list. */
    public static boolean overlapsAny(ArrayList ranges, int start, int end) {
        for (Object o : ranges) {
            int[] r = (int[]) o;
            // Half-open test: [10,20) and [20,30) do not overlap because 20 < 20 fails. A match
            // that starts exactly where an earlier one ended is therefore still accepted.
            if (start < r[1] && end > r[0]) return true;
        }
        return false;
    }

    // ── shared coordinate sub-pattern: DDMMSS[.s]N/S DDDMMSS[.s]E/W ───────────
    private static final String COORD_FLEX =
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])";
    // up to 40 label characters between a keyword and the coordinate
    private static final String WORD_GAP = "[A-Z\\s,]{0,40}:?\\s*";

    // ── conversion constant ───────────────────────────────────────────────────
    private static final double NM_TO_METERS     = 1852.0;
    private static final double KM_TO_METERS = 1000.0;       // ← KM conversion
    /**
     * Spacing used by the arc interpolation in parseShapes when choosing how many intermediate
     * points to insert.
     */
    private static final double TARGET_SPACING_METERS = 400.0; // target spacing between generated points
    private static final int MIN_POINTS = 8;
    /**
     * Upper bound on the intermediate points inserted for one arc.
     */
    private static final int MAX_POINTS = 200;

    // ── Gap 1: Text-described circles/radii ──────────────────────────────────
    // "CIRCLE DIAMETER 6 NM CENTERED ON PSN ..."
    private static final Pattern CIRCLE_PATTERN = Pattern.compile(
            "CIRCLE\\s+(?:DIAMET(?:ER|RE)|RADIUS)\\s+([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+"
                    + "CENT(?:ER(?:ED)?|RE(?:D)?)\\s*(?:ON\\s*(?:PSN\\s*|POINT\\s*)?)?:?\\s*" + COORD_FLEX,
            Pattern.CASE_INSENSITIVE);

    // "CIRCLE WITH 6 NM DIAMETER CENTERED ON PSN ..." / "CIRCLE OF 6 NM RADIUS ..."
    private static final Pattern CIRCLE_WITH_PATTERN = Pattern.compile(
            "CIRCLE\\s+(?:(?:WITH|OF)\\s+)?([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+(?:DIAMET(?:ER|RE)|RADIUS)\\s+"
                    + "CENT(?:ER(?:ED)?|RE(?:D)?)\\s*(?:ON\\s*(?:PSN\\s*|POINT\\s*)?)?:?\\s*" + COORD_FLEX,
            Pattern.CASE_INSENSITIVE);

    // "6 NM DIAMETER / RADIUS CIRCLE CENTERED ON PSN ..."
    private static final Pattern RADIUS_CIRCLE_PATTERN = Pattern.compile(
            "([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+(?:DIAMET(?:ER|RE)|RADIUS)\\s+CIRCLE\\s+"
                    + "CENT(?:ER(?:ED)?|RE(?:D)?)\\s*(?:ON\\s*(?:PSN\\s*|POINT\\s*)?)?:?\\s*" + COORD_FLEX,
            Pattern.CASE_INSENSITIVE);

    // "6 NM CIRCLE CENTERED ON PSN ..." (value+unit directly before CIRCLE, no diameter keyword)
    private static final Pattern VALUE_CIRCLE_CENT_PATTERN = Pattern.compile(
            "([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+CIRCLE\\s+"
                    + "CENT(?:ER(?:ED)?|RE(?:D)?)\\s*(?:ON\\s*(?:PSN\\s*|POINT\\s*)?)?:?\\s*" + COORD_FLEX,
            Pattern.CASE_INSENSITIVE);

    // "RADIUS 6 NM PSN 312200N 0744800W"
    private static final Pattern RADIUS_PSN_PATTERN = Pattern.compile(
            "RADIUS\\s+([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+PSN\\s*" + COORD_FLEX,
            Pattern.CASE_INSENSITIVE);

    // "PSN 454500N 0232500E ... WITHIN 6 NM RADIUS CIRCLE AROUND PSN" — center coord first, then radius
    // group order: 1-10=centerCoords 11=radiusValue 12=radiusUnit
    private static final Pattern PSN_CIRCLE_PATTERN = Pattern.compile(
            "(?:PSN|COORD)\\s*:?\\s*" + COORD_FLEX
                    + ".*?(?:CIRCLE\\s+(?:(?:WITH|OF)\\s+)?|(?:WITHIN\\s+)?)([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+"
                    + "RADIUS\\s+(?:CIRCLE\\s+)?(?:AROUND\\s+(?:PSN|COORD))?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    // "[WITHIN] 6 KM RADIUS CIRCLE AROUND PSN 442000N 0263600E"
    // group order: 1=radiusValue 2=radiusUnit 3-12=centerCoords
    private static final Pattern RADIUS_AROUND_PSN_PATTERN = Pattern.compile(
            "(?:WITHIN\\s+)?([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+"
                    + "RADIUS\\s+CIRCLE\\s+AROUND\\s+PSN\\s*:?\\s*"
                    + COORD_FLEX,
            Pattern.CASE_INSENSITIVE);

    // "6 NM RADIUS CIRCLE AROUND PSN ... PSN 092300N 0361600E" — radius phrase followed
    // later by a labeled PSN/COORD coordinate
    private static final Pattern PSN_CIRCLE_PATTERN2 = Pattern.compile(
            "(?:WITHIN\\s+)?([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+"
                    + "RADIUS\\s+CIRCLE\\s+AROUND\\s+(?:PSN|COORD).*?(?:PSN|COORD)\\s*:?\\s*"
                    + COORD_FLEX,
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    // "WITHIN 6 NM OF PSN 454500N 0232500E" (also without leading "WITHIN")
    // group order: 1=radiusValue 2=radiusUnit 3-12=centerCoords
    private static final Pattern WI_COORD_CIRCLE_PATTERN = Pattern.compile(
            "(?:WITHIN?\\s+)?([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+"
                    + "OF\\s+(?:PSN|COORD)\\s*:?\\s*"
                    + COORD_FLEX,
            Pattern.CASE_INSENSITIVE);

    // "4 NM RADIUS OF 32 45 24N 046 08 14E" (spaced coords, with optional "OF" after RADIUS)
    // group order: 1=radiusValue 2=radiusUnit
    //              3-7=latDeg,latMin,latSec,[latSecFrac],latDir  8-12=lonDeg,lonMin,lonSec,[frac],lonDir
    private static final Pattern RADIUS_OF_SPACED_PATTERN = Pattern.compile(
            "([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+"
                    + "RADIUS\\s+(?:OF\\s+)?"
                    + "(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?\\s*([NS])\\s+"
                    + "(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?\\s*([EW])",
            Pattern.CASE_INSENSITIVE);

    // "3 KM RADIUS CENTERED ON POINT 472000N 0380400E"
    // group order: 1=radiusValue 2=radiusUnit 3-12=centerCoords
    private static final Pattern VAL_RADIUS_CENTRED_PATTERN = Pattern.compile(
            "([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+RADIUS\\s+CENT(?:ER(?:ED)?|RE(?:D)?)"
                    + "\\s*(?:ON|AT)\\s*" + WORD_GAP + COORD_FLEX,
            Pattern.CASE_INSENSITIVE);

    // "RADIUS: 1.85 KM CENTERED AT POINT 494143.87N 0082714.97E" — same structure, with leading "RADIUS"
    // group order: 1=radiusValue 2=radiusUnit 3-12=centerCoords
    private static final Pattern RADIUS_VAL_CENTRED_PATTERN = Pattern.compile(
            "RADIUS\\s*:?\\s*([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+CENT(?:ER(?:ED)?|RE(?:D)?)"
                    + "\\s*(?:ON|AT)\\s*" + WORD_GAP + COORD_FLEX,
            Pattern.CASE_INSENSITIVE);

    // "4 NM RADIUS OF POINT PSN 401834N 0481034E" (words and an optional PSN label allowed after OF/AROUND)
    // group order: 1=radiusValue 2=radiusUnit 3-12=centerCoords
    private static final Pattern VAL_RADIUS_OF_PATTERN = Pattern.compile(
            "([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+RADIUS\\s+(?:OF|AROUND)\\s*[A-Z\\s,]{0,30}"
                    + "(?:PSN\\s*:?\\s*)?" + COORD_FLEX,
            Pattern.CASE_INSENSITIVE);

    /**
     * Tried in this order by parseShapes. Each accepted match blocks any later match that overlaps
     * it, so a phrase taken by an earlier pattern is not read again by a looser one. Every entry
     * keeps the radius value in group 1, the unit in group 2 and the center in groups 3-12, which
     * the shared loop relies on. PSN_CIRCLE_PATTERN stays out because its center comes first.
     */
    private static final Pattern[] CIRCLE_PATTERNS = {
            CIRCLE_PATTERN,
            CIRCLE_WITH_PATTERN,
            RADIUS_CIRCLE_PATTERN,
            VALUE_CIRCLE_CENT_PATTERN,
            RADIUS_PSN_PATTERN,
            RADIUS_AROUND_PSN_PATTERN,
            PSN_CIRCLE_PATTERN2,
            WI_COORD_CIRCLE_PATTERN,
            RADIUS_OF_SPACED_PATTERN,
            VAL_RADIUS_CENTRED_PATTERN,
            RADIUS_VAL_CENTRED_PATTERN,
            VAL_RADIUS_OF_PATTERN
    };

    // ── Gap 3: Mid-text PSN/labeled coordinates ───────────────────────────────
    private static final Pattern PSN_COORD_PATTERN =
            Pattern.compile("(?:PSN|COORD|POSITION)\\s*:?\\s*" + COORD_FLEX,
                    Pattern.CASE_INSENSITIVE);

    // Labeled coordinate: optional repeated label word + optional (...) group before the colon
    // e.g. "PSN (POLYGON POINT): 490631N 0172226E", "PSN 490624N 0172243E"
    private static final Pattern PSN_LABELED_PATTERN = Pattern.compile(
            "(?:PSN|COORD|POSITION)(?:\\s+(?:PSN|COORD|POSITION))?\\s*(?:\\([^)]*\\))?\\s*:?\\s*\\d{2}\\d{2}\\d{2}(?:[.,]\\d+)?[NS][\\s/]*\\d{2,3}\\d{2}\\d{2}(?:[.,]\\d+)?[EW]",
            Pattern.CASE_INSENSITIVE);

    // ── Obstacle NOTAM pin: OBST/TOWER/MAST/CRANE/etc. + labeled PSN points ──
    private static final Pattern OBSTACLE_KEYWORD_PATTERN = Pattern.compile(
            "\\b(?:OBST|TOWER|MAST|CRANE|OBSTACLE|CHIMNEY|BUILDING)\\b",
            Pattern.CASE_INSENSITIVE);

    // Spaced labeled coordinate — same structure as DMS_SPACED but with PSN/COORD/POSITION label
    // e.g. PSN: 40 54 06 N   031 19 03 E
    private static final Pattern PSN_COORD_SPACED_PATTERN = Pattern.compile(
            "(?:PSN|COORD|POSITION)\\s*[:\\-./|]*\\s*"
                    + "(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?\\s*([NS])\\s+"
                    + "(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?\\s*([EW])",
            Pattern.CASE_INSENSITIVE);

    // Reversed labeled coordinate — hemisphere letter BEFORE digits
    // e.g. PSN: N50 11 50   E016 18 35
    private static final Pattern PSN_COORD_REVERSED_PATTERN = Pattern.compile(
            "(?:PSN|COORD|POSITION)\\s*[:\\-./|]*\\s*"
                    + "([NS])(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?\\s+"
                    + "([EW])(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?",
            Pattern.CASE_INSENSITIVE);

    // ── Gap 4: PSN followed by a radius ───────────────────────────────────────
    // "PSN 312200N 0744800W RADIUS 6 NM"
    // group order: 1-4=coordA, 5=dirA, 6-9=coordB, 10=dirB, 11=radiusValue, 12=radiusUnit
    private static final Pattern PSN_RADIUS_PATTERN = Pattern.compile(
            "(?:PSN|COORD)\\s*:?\\s*" + COORD_FLEX
                    + ".*?RADIUS\\s+([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    // "450000N 0100000E RADIUS 2 NM" — bare coordinates followed directly by RADIUS clause
    // group order: 1-4=lat(deg,min,sec,frac) 5=dir 6-9=lon(deg,min,sec,frac) 10=dir 11=val 12=unit
    private static final Pattern COORD_RADIUS_PATTERN = Pattern.compile(
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])\\s*[,\\-]?\\s*RADIUS\\s*:?\\s*"
                    + "([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)",
            Pattern.CASE_INSENSITIVE);

    // ── Gap 2: Border traces ──────────────────────────────────────────────────
    // "CLOCKWISE ALONG THE STATE BORDER TO 424842N 0191506E"
    // optional direction keyword before "ALONG"; group(1)=direction text, groups 2-11=ALONG border coord
    private static final Pattern BORDER_PATTERN = Pattern.compile(
            "(?:(COUNTER[\\s\\-]*CLOCKWISE|ANTI[\\s\\-]*CLOCKWISE|CLOCKWISE|CCW|CW)\\s+)?"
                    + "ALONG\\s+(?:THE\\s+)?.*?(?:BORDER|BOUNDA?RY).*?\\bTO\\b.*?"
                    + "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    // ── Arc of circle: "THEN ARC OF A CIRCLE… RADIUS N UNIT … CENT… ON PSN coords"
    // group(1)=direction, group(2)=radius value, group(3)=radius unit,
    // groups 4–13 = PSN coords (deg,min,sec,[frac],dir,deg,min,sec,[frac],dir)
    private static final Pattern ARC_PATTERN = Pattern.compile(
            "(?:THEN\\s+)?ARC\\s+OF\\s+(?:A\\s+)?CIRCLE\\b.*?"
                    + "(ANTI[\\s\\-]*CLOCKWISE|COUNTER[\\s\\-]*CLOCKWISE|CLOCKWISE|CCW|CW)"
                    + ".*?RADIUS\\s+([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)"
                    + ".*?CENT(?:ER(?:ED)?|RE(?:D)?)\\s*(?:ON\\s*(?:PSN\\s*|POINT\\s*)?)?:?\\s*"
                    + COORD_FLEX,
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );

    // ── Format definitions: [formatName, regexString] ──────────────────────────
    // Groups per format (1-indexed):
    //   DECIMAL_SECONDS: 10 groups – deg,min,sec,decFrac,dir, deg,min,sec,decFrac,dir
    //   DECIMAL_MINUTES: 6 groups  – deg,decMin,dir, deg,decMin,dir
    //   DMS:             8 groups  – deg,min,sec,dir, deg,min,sec,dir
    //   DMS_HYPHEN:      10 groups – deg,min,sec,[frac],dir, deg,min,sec,[frac],dir
    //   DMS_DEG_SYMBOL:  10 groups – deg,min,sec,[frac],dir, deg,min,sec,[frac],dir
    //   DM:              6 groups  – deg,min,dir, deg,min,dir
    private static final String[][] COORDINATE_PATTERNS = {
            // DMS with decimal seconds: 121447.31N/0635943.31W
            {"DECIMAL_SECONDS",
                    "(\\d{2})(\\d{2})(\\d{2})[,\\.](\\d+)([NS])[\\s/]*(\\d{2,3})(\\d{2})(\\d{2})[,\\.](\\d+)([EW])"},

            // DM (decimal minutes): 4651.60N 00007.50E
            {"DECIMAL_MINUTES",
                    "(\\d{2})(\\d{2}\\.\\d{2,})([NS])\\s+(\\d{2,3})(\\d{2}\\.\\d{2,})([EW])"},

            // DMS variant with spaces or slash: 465129N 0000730E  OR  485109N/0164012E
            {"DMS",
                    "(\\d{2})(\\d{2})(\\d{2})([NS])[\\s/]*(\\d{2,3})(\\d{2})(\\d{2})([EW])"},

            // DMS with hyphens: 53-08-34N 16-23-58E
            {"DMS_HYPHEN",
                    "(\\d{1,3})-(\\d{2})-(\\d{2})(?:[.,](\\d+))?([NS])\\s*,?\\s*"
                            + "(\\d{1,3})-(\\d{2})-(\\d{2})(?:[.,](\\d+))?([EW])"},

            // DMS with degree symbol: 48°29'45.23"N 009°06'45.76"E
            // Fractional part separator accepted as '.' (U+002E) or ',' (U+002C).
            {"DMS_DEG_SYMBOL",
                    "(\\d{1,3})[\u00b0\u00b0](\\d{1,2})['\u2019?](\\d{1,2})(?:[,\\.](\\d+))?[\"'\u201d?]?\\s*([NS])\\s*,?\\s*"
                            + "(\\d{1,3})[\u00b0\u00b0](\\d{1,2})['\u2019?](\\d{1,2})(?:[,\\.](\\d+))?[\"'\u201d?]?\\s*([EW])"},

            // DMS with apostrophe separators: 18'31'10.18"N 73'56'36.12"W
            {"DMS_APOSTROPHE",
                    "(\\d{1,2})'(\\d{2})'(\\d{2})(?:[,\\.](\\d+))?[\"']?\\s*([NS])\\s*,?\\s*"
                            + "(\\d{1,3})'(\\d{2})'(\\d{2})(?:[,\\.](\\d+))?[\"']?\\s*([EW])"},

            // DM (degrees and minutes): 4053N 03120E  OR  5206N00335E
            {"DM",
                    "(\\d{2})(\\d{2})([NS])[\\s/]*(\\d{2,3})(\\d{2})([EW])"},
            // DMS variant with spaces: 59 11 30N 018 16 00E
            {"DMS_SPACED",
                    "(\\d{1,2})\\s+(\\d{2})\\s+(\\d{2})(?:[.,](\\d+))?\\s*([NS])\\s+(\\d{1,3})\\s+(\\d{2})\\s+(\\d{2})(?:[.,](\\d+))?\\s*([EW])"},

    };

    /**
     * Adds minutes/60 and seconds/3600 to the whole degrees, then negates for S or W in either
     * case. Example: 48, 29, 45, "S" → 48 + 0.48333 + 0.0125 = 48.49583, returned as −48.49583.
     * Any other direction string, null included, leaves the value positive.
     */
    public static double toDecimalDegrees(int degrees, int minutes, double seconds, String direction) {
        double dd = degrees + (minutes / 60.0) + (seconds / 3600.0);
        if ("S".equalsIgnoreCase(direction) || "W".equalsIgnoreCase(direction)) dd *= -1;
        return dd;
    }

    /**
     * Scans the text once per notation, in COORDINATE_PATTERNS order. All points of one notation
     * are listed before any point of the next. The list therefore follows the text's order only
     * when a single notation is used. Text with no match gives an empty list.
     */
    public static ArrayList parseCoordinates(String text) {
        ArrayList coordinates = new ArrayList();
        String remainingText = text;

        for (String[] patternDef : COORDINATE_PATTERNS) {
            String format = patternDef[0];
            // Compiled on every call without CASE_INSENSITIVE, so hemisphere letters must be upper
            // case here, unlike in the circle and label patterns.
            Pattern pattern = Pattern.compile(patternDef[1]);
            Matcher matcher = pattern.matcher(remainingText);

            // Each accepted match is blanked before the scan goes on and before later notations
            // run. DECIMAL_SECONDS and DECIMAL_MINUTES come before DMS and DM, so the looser forms
            // cannot reuse digits that already formed a longer notation.
            while (matcher.find()) {
                Coordinate coord = null;

                try {
                    switch (format) {
                        case "DECIMAL_SECONDS": {
                            // Whole seconds plus fraction, e.g. "47" and "31" → 47.31, are then
                            // passed to toDecimalDegrees with degrees, minutes and the hemisphere
                            // letter.
                            double lat = Integer.parseInt(matcher.group(3));
                            lat += Double.parseDouble("0." + matcher.group(4));
                            lat = toDecimalDegrees(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), lat, matcher.group(5));

                            double lon = Integer.parseInt(matcher.group(8));
                            lon += Double.parseDouble("0." + matcher.group(9));
                            lon = toDecimalDegrees(Integer.parseInt(matcher.group(6)), Integer.parseInt(matcher.group(7)), lon, matcher.group(10));

                            coord = new Coordinate(lat, lon);
                            break;
                        }
                        // Minutes carry their own decimals: "4651.60N" → 46 + 51.60/60 = 46.86,
                        // and "00007.50E" → 0 + 7.50/60 = 0.125.
                        case "DECIMAL_MINUTES": {
                            double latMin = Double.parseDouble(matcher.group(2));
                            double lat = Double.parseDouble(matcher.group(1)) + (latMin / 60.0);
                            if ("S".equalsIgnoreCase(matcher.group(3))) lat *= -1;

                            double lonMin = Double.parseDouble(matcher.group(5));
                            double lon = Double.parseDouble(matcher.group(4)) + (lonMin / 60.0);
                            if ("W".equalsIgnoreCase(matcher.group(6))) lon *= -1;

                            coord = new Coordinate(lat, lon);
                            break;
                        }
                        case "DMS": {
                            // With ZERO at 0 these are groups 1-8. For each axis they hold whole
                            // degrees, minutes and seconds with no fraction, then the hemisphere
                            // letter.
                            double lat = toDecimalDegrees(Integer.parseInt(matcher.group(ZERO + 1)), Integer.parseInt(matcher.group(ZERO + 2)), Integer.parseInt(matcher.group(ZERO + 3)), matcher.group(ZERO + 4));
                            double lon = toDecimalDegrees(Integer.parseInt(matcher.group(ZERO + 5)), Integer.parseInt(matcher.group(ZERO + 6)), Integer.parseInt(matcher.group(ZERO + 7)), matcher.group(ZERO + 8));
                            coord = new Coordinate(lat, lon);
                            break;
                        }
                        // Both notations share one ten-group layout, so a single branch reads
                        // them.
                        case "DMS_HYPHEN":
                        case "DMS_DEG_SYMBOL": {
                            // 10 groups: deg,min,sec,[frac],dir, deg,min,sec,[frac],dir (1-indexed)
                            double latSec = Integer.parseInt(matcher.group(3));
                            String frac = matcher.group(4);
                            if (frac != null) latSec += Double.parseDouble("0." + frac);
                            double lat = toDecimalDegrees(
                                    Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                                    latSec, matcher.group(5));

                            double lonSec = Integer.parseInt(matcher.group(8));
                            String frac2 = matcher.group(9);
                            if (frac2 != null) lonSec += Double.parseDouble("0." + frac2);
                            double lon = toDecimalDegrees(
                                    Integer.parseInt(matcher.group(6)), Integer.parseInt(matcher.group(7)),
                                    lonSec, matcher.group(10));

                            coord = new Coordinate(lat, lon);
                            break;
                        }
                        // Same ten-group layout and arithmetic as the hyphen and degree-symbol
                        // branch.
                        case "DMS_APOSTROPHE": {
                            double latSec = Integer.parseInt(matcher.group(3));
                            String frac = matcher.group(4);
                            if (frac != null) latSec += Double.parseDouble("0." + frac);
                            double lat = toDecimalDegrees(
                                    Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                                    latSec, matcher.group(5));

                            double lonSec = Integer.parseInt(matcher.group(8));
                            String frac2 = matcher.group(9);
                            if (frac2 != null) lonSec += Double.parseDouble("0." + frac2);
                            double lon = toDecimalDegrees(
                                    Integer.parseInt(matcher.group(6)), Integer.parseInt(matcher.group(7)),
                                    lonSec, matcher.group(10));

                            coord = new Coordinate(lat, lon);
                            break;
                        }
                        // Degrees and minutes only, with no seconds: "4053N 03120E" → 40 + 53/60 =
                        // 40.8833 and 31 + 20/60 = 31.3333.
                        case "DM": {
                            double lat = Integer.parseInt(matcher.group(1));
                            lat += Integer.parseInt(matcher.group(2)) / 60.0;
                            if ("S".equalsIgnoreCase(matcher.group(3))) lat *= -1;

                            double lon = Integer.parseInt(matcher.group(4));
                            lon += Integer.parseInt(matcher.group(5)) / 60.0;
                            if ("W".equalsIgnoreCase(matcher.group(6))) lon *= -1;

                            coord = new Coordinate(lat, lon);
                            break;
                        }

                        case "DMS_SPACED": {
                            // groups: 1=latDeg, 2=latMin, 3=latSec, 4=latFrac(opt), 5=latDir,
                            //         6=lonDeg, 7=lonMin, 8=lonSec, 9=lonFrac(opt), 10=lonDir
                            double latSec = Integer.parseInt(matcher.group(3));
                            if (matcher.group(4) != null)
                                latSec += Double.parseDouble("0." + matcher.group(4));
                            double lat = toDecimalDegrees(
                                    Integer.parseInt(matcher.group(1)),
                                    Integer.parseInt(matcher.group(2)),
                                    latSec, matcher.group(5));

                            double lonSec = Integer.parseInt(matcher.group(8));
                            if (matcher.group(9) != null)
                                lonSec += Double.parseDouble("0." + matcher.group(9));
                            double lon = toDecimalDegrees(
                                    Integer.parseInt(matcher.group(6)),
                                    Integer.parseInt(matcher.group(7)),
                                    lonSec, matcher.group(10));

                            coord = new Coordinate(lat, lon);
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    // skip malformed match
                }

                // coord stays null when a number failed to parse. The match then stays in the text
                // and find simply continues after it.
                if (coord != null) {
                    coordinates.add(coord);
                    // Replace matched portion with a space so adjacent digit runs don't merge
                    // when the remaining text is scanned again.
                    remainingText = remainingText.substring(0, matcher.start())
                            + " "
                            + remainingText.substring(matcher.end());
                    // Reset matcher to scan remaining text from position 0
                    matcher = pattern.matcher(remainingText);
                }
            }
        }

        return coordinates;
    }


    /**
     * Circles are added first and stay in the list whatever follows. Border traces and arcs return
     * as soon as they build a ring or chain. Otherwise obstacle pins or coordinate chains are
     * added, and a labeled-point pass may replace them. A null FIR skips the border stage, and
     * null or empty text gives an empty list.
     */
    public static ArrayList parseShapes(String all, String FIR){

        if (all==null || all.isEmpty())
            return new ArrayList();

        ArrayList shapes = new ArrayList();
        // Character ranges (start,end) already consumed by circle matches.
        ArrayList<int[]> removed = new ArrayList();
        // Text with every consumed range replaced by a single space.
        StringBuilder residual = new StringBuilder(all);

        // ── TextPart 1: Circles and radii ────────────────────────────────────
        for (Pattern p : CIRCLE_PATTERNS) {
            // Circle patterns search the original text, so offsets stored in removed index both
            // all and residual, which is still an unchanged copy at this point.
            Matcher m = p.matcher(all);
            while (m.find()) {
                // A match overlapping a range already taken by an earlier pattern or match is
                // skipped, so one phrase yields at most one circle.
                if (overlapsAny(removed, m.start(), m.end())) continue;
                // Comma decimals are turned into dots so Double.parseDouble accepts values such as
                // "1,85".
                double value = Double.parseDouble(m.group(1).replace(',', '.'));
                String unit = m.group(2).toUpperCase();
                // The whole matched phrase is searched, so DIAMETER or DIAMETRE anywhere in it
                // halves the value: "CIRCLE DIAMETER 6 NM" → 11112 m → radius 5556 m.
                boolean isDiameter = m.group(0).toUpperCase().contains("DIAMET");
                double meters = toMeters(unit, value);
                if (isDiameter) meters = meters / 2.0;   // diameter → radius
                // Center groups start at 3 and 8 because groups 1 and 2 hold value and unit in
                // every array pattern.
                double lat = parseCoordGroups(m, 3);
                double lon = parseCoordGroups(m, 8);
                shapes.add(buildCircle(lat, lon, meters));
                removed.add(new int[]{m.start(), m.end()});
            }
        }

        // Read outside the array because the center comes first (groups 1-10) and the radius after
        // it (11 and 12). With DOTALL and a lazy gap, a match can run across line breaks from a
        // PSN or COORD label to the next radius phrase.
        Matcher m = PSN_CIRCLE_PATTERN.matcher(all);
        while (m.find()) {
            if (overlapsAny(removed, m.start(), m.end())) continue;
            double lat    = parseCoordGroups(m, 1);   // PSN coords in groups 1-5
            double lon    = parseCoordGroups(m, 6);   // → 6-10
            double value  = Double.parseDouble(m.group(11).replace(',', '.')); // → 11
            String unit   = m.group(12).toUpperCase();                         // → 12
            shapes.add(buildCircle(lat, lon, toMeters(unit, value)));
            removed.add(new int[]{m.start(), m.end()});
        }

        // A labeled center followed, possibly after other text, by "RADIUS value unit". It runs
        // after PSN_CIRCLE_PATTERN, so text that pattern took is skipped here.
        Matcher psnRadiusMatcher = PSN_RADIUS_PATTERN.matcher(all);
        while (psnRadiusMatcher.find()) {
            if (overlapsAny(removed, psnRadiusMatcher.start(), psnRadiusMatcher.end())) continue;
            double lat    = parseCoordGroups(psnRadiusMatcher, 1);   // PSN coords in groups 1-5
            double lon    = parseCoordGroups(psnRadiusMatcher, 6);   // → 6-10
            double value  = Double.parseDouble(psnRadiusMatcher.group(11).replace(',', '.')); // → 11
            String unit   = psnRadiusMatcher.group(12).toUpperCase();                         // → 12
            shapes.add(buildCircle(lat, lon, toMeters(unit, value)));
            removed.add(new int[]{psnRadiusMatcher.start(), psnRadiusMatcher.end()});
        }

        // Bare center followed directly by a RADIUS clause. It runs last, so the labeled forms
        // above claim shared text first.
        Matcher matcherCoordRadius = COORD_RADIUS_PATTERN.matcher(all);
        while (matcherCoordRadius.find()) {
            if (overlapsAny(removed, matcherCoordRadius.start(), matcherCoordRadius.end())) continue;
            double lat    = parseCoordGroups(matcherCoordRadius, 1);
            double lon    = parseCoordGroups(matcherCoordRadius, 6);
            double value  = Double.parseDouble(matcherCoordRadius.group(11).replace(',', '.'));
            String unit   = matcherCoordRadius.group(12).toUpperCase();
            shapes.add(buildCircle(lat, lon, toMeters(unit, value)));
            removed.add(new int[]{matcherCoordRadius.start(), matcherCoordRadius.end()});
        }

        // Blank out consumed ranges, last range first so earlier indices stay valid.
        Collections.sort(removed, new SortComparator(1));
        // Overlapping matches were skipped, so the ranges never overlap. Walking the sorted list
        // from its end keeps the offsets still to be used pointing into text not yet shortened.
        // Each range collapses to one space so digits on either side cannot join into a new
        // coordinate.
        for (int i = removed.size() - 1; i >= 0; i--) {
            residual.replace(removed.get(i)[0], removed.get(i)[1], " ");
        }
        String residualText = residual.toString();

        // ── TextPart 2: Borders and arcs ────────────────────────

        // ── Border traces: "[CW/CCW] ALONG THE BORDER/BOUNDARY ... TO ..." ──────────────────
        if (FIR != null) {
            // Border phrases are matched on the residual text, so circle phrases cannot supply
            // border endpoints. Each match keeps its span, its turn direction and the coordinate
            // after TO.
            ArrayList borders = new ArrayList();
            Matcher bm = BORDER_PATTERN.matcher(residualText);
            while (bm.find()) {
                // Spaces and hyphens are stripped, so COUNTER-CLOCKWISE and ANTI CLOCKWISE become
                // single words. A missing direction word gives "", which counts as clockwise.
                String dirText = bm.group(1) != null ? bm.group(1).toUpperCase().replaceAll("[\\s\\-]","") : "";
                boolean isCloxwise = !dirText.contains("COUNTER") && !dirText.contains("ANTI") && !dirText.equals("CCW");
                double endLat = parseCoordGroups(bm, 2);  // border-ALONG coords in groups 2-11
                double endLon = parseCoordGroups(bm, 7);
                borders.add(new BorderSegment(bm.start(), bm.end(), isCloxwise, new Coordinate(endLat, endLon)));
            }
            if (!borders.isEmpty()) {
                // The outline is read only when at least one border phrase was found. The database
                // opens read-only, and any exception is logged and leaves the outline empty.
                String dbPath = DataFolders.getDatabaseDir() + "/fir.db";
                List firBoundary = Collections.emptyList();
                // An empty FIR code skips the lookup, which leaves the outline empty and the
                // border stage without output.
                if (!FIR.isEmpty()) {
                    SQLiteDatabase db = null;
                    try {
                        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
                        Cursor c = db.rawQuery(
                                "SELECT coordinates FROM fir WHERE icao = ? LIMIT 1",
                                new String[]{FIR});
                        // The cursor is closed in its own finally block before the outer finally
                        // closes the database.
                        try {
                            if (c.moveToFirst()) {
                                firBoundary = parseKmlCoordinates(c.getString(0));
                            }
                        } finally {
                            c.close();
                        }
                    } catch (Exception e) {
                        Log.e("NOTAM", "CountryCoordHelper.getCoordinates(" + FIR + "): " + e.getMessage());
                    } finally {
                        if (db != null) db.close();
                    }
                }

                // Without an outline nothing is built here, and control falls through to the arc
                // stage with the same residual text.
                if (!firBoundary.isEmpty()) {
                    ArrayList result = new ArrayList();
                    List current = new ArrayList();
                    int preIdx = 0;
                    for (Object bo : borders) {
                        BorderSegment border = (BorderSegment) bo;
                        // Coordinates between the previous border phrase (or the text start) and
                        // this one join current. A point equal to current's first point closes
                        // that ring into result and starts a new one, without adding the repeated
                        // point.
                        ArrayList<Coordinate> preCoords = parseCoordinates(residualText.substring(preIdx, border.start));
                        for (Coordinate pc : preCoords) {
                            if (!current.isEmpty() && pc.equals(current.get(0))) {
                                result.add(current);
                                current = new ArrayList();
                            } else {
                                current.add(pc);
                            }
                        }
                        if (!current.isEmpty()) {
                            // The border joins the last point before the phrase to the TO
                            // coordinate. Only outline vertices are added, so the TO coordinate
                            // shows up as its nearest vertex i2. Parsing resumes after border.end,
                            // so the TO coordinate is not read again as a plain point.
                            Coordinate exitPt = (Coordinate) current.get(current.size() - 1);
                            Coordinate entryPt = border.toCoord;
                            List arc = firBoundary.isEmpty() ? Collections.emptyList() :
                                    new ArrayList();
                            {
                                // Both ends snap to their nearest outline vertex; equal indices
                                // add no points.
                                int i1 = nearestIndex(exitPt, firBoundary);
                                int i2 = nearestIndex(entryPt, firBoundary);
                                if (i1 != i2) {
                                    int n = firBoundary.size();
                                    // Forward distance from i1 to i2 around the ring: with n =
                                    // 100, i1 = 90, i2 = 10 → (10 − 90 + 100) % 100 = 20. Forward
                                    // then takes 20 steps and backward 80. A match starting with
                                    // ALONG had no direction word and takes the shorter way. With
                                    // a direction word, forward is chosen when the stated turn
                                    // matches the ring's winding.
                                    int arcLen = ((i2 - i1) + n) % n;
                                    // walk the FIR ring in the stated direction, else along the shorter way
                                    boolean goForward = residualText.regionMatches(true, border.start, "ALONG", 0, 5)
                                            ? arcLen <= n - arcLen
                                            : border.clockwise == isRingClockwise(firBoundary);
                                    // The walk starts at the vertex after i1 and includes i2.
                                    // steps <= n limits it to n + 1 vertices.
                                    int pos = i1;
                                    int steps = 0;
                                    do {
                                        // The outline is treated as closed: forward wraps from the
                                        // last vertex to 0, and backward from 0 to n − 1.
                                        if (goForward) pos = (pos + 1) % n;
                                        else           pos = (pos - 1 + n) % n;
                                        Coordinate src = (Coordinate) firBoundary.get(pos);
                                        // Each vertex is added as a new Coordinate built from its
                                        // latitude and longitude rather than as the outline's own
                                        // object.
                                        arc.add(new Coordinate(src.getLatitude(), src.getLongitude()));
                                        steps++;
                                    } while (pos != i2 && steps <= n);
                                }
                            }
                            current.addAll(arc);
                        }
                        // The next stretch of plain coordinates starts right after this border
                        // phrase.
                        preIdx = border.end;
                    }
                    // Points after the last border phrase are chained the same way. An open chain
                    // left at the end is still emitted as its own shape.
                    ArrayList<Coordinate> finalCoords = parseCoordinates(residualText.substring(preIdx));
                    for (Coordinate pc : finalCoords) {
                        if (!current.isEmpty() && pc.equals(current.get(0))) {
                            result.add(current);
                            current = new ArrayList();
                        } else {
                            current.add(pc);
                        }
                    }
                    if (!current.isEmpty()) result.add(current);
                    // Returning here skips the arc, pin, polygon and labeled-point stages; circles
                    // found earlier stay at the front of shapes.
                    if (!result.isEmpty()) {
                        shapes.addAll(result);
                        return shapes;
                    }
                }
            }
        }

        ArrayList arcs = new ArrayList();
        // Arc phrases are matched on the residual text. Here the direction word is required,
        // unlike in BORDER_PATTERN.
        Matcher arcMatcher = ARC_PATTERN.matcher(residualText);
        while (arcMatcher.find()) {
            // Direction words are reduced as in the border stage; only text containing ANTI or
            // COUNTER, or exactly CCW, means anticlockwise.
            String arcDirText = arcMatcher.group(1).toUpperCase().replaceAll("[\\s\\-]","");
            boolean arcClockwise = !arcDirText.contains("ANTI") && !arcDirText.contains("COUNTER") && !arcDirText.equals("CCW");
            double arcRadius = Double.parseDouble(arcMatcher.group(2).replace(',', '.'));
            String arcUnit = arcMatcher.group(3).toUpperCase();
            double arcRadiusMeters = toMeters(arcUnit, arcRadius);
            // With ZERO at 0, groups 4-13 hold the center, after direction, value and unit in
            // groups 1-3.
            double arcCentLat = parseCoordGroups(arcMatcher, ZERO + 4);   // arc center coords in groups 4-13
            double arcCentLon = parseCoordGroups(arcMatcher, ZERO + 9);
            arcs.add(new ArcSegment(arcMatcher.start(), arcMatcher.end(), arcClockwise,
                    new Coordinate(arcCentLat, arcCentLon), arcRadiusMeters));
        }
        if (!arcs.isEmpty()) {
            ArrayList result = new ArrayList();
            List current = new ArrayList();
            int preIdx = 0;
            for (Object ao : arcs) {
                ArcSegment arcSegment = (ArcSegment) ao;
                boolean cw = arcSegment.clockwise;
                // Plain coordinates before this arc phrase are chained and closed exactly as in
                // the border stage.
                ArrayList<Coordinate> preCoords = parseCoordinates(residualText.substring(preIdx, arcSegment.start));
                for (Coordinate pc : preCoords) {
                    if (!current.isEmpty() && pc.equals(current.get(0))) {
                        result.add(current);
                        current = new ArrayList();
                    } else {
                        current.add(pc);
                    }
                }
                // All text after the arc phrase is parsed, but only its first point is used, as
                // the arc's end. The same points are parsed again later as the next stretch.
                ArrayList<Coordinate> postCoords = parseCoordinates(residualText.substring(arcSegment.end));
                // Without a point both before and after the phrase there is nothing to join, and
                // no arc points are added.
                if (!current.isEmpty() && !postCoords.isEmpty()) {
                    Coordinate exitPt  = (Coordinate) current.get(current.size() - 1);
                    Coordinate entryPt = (Coordinate) postCoords.get(0);
                    double centerLatitude    = arcSegment.center.getLatitude();
                    double centerLongitude    = arcSegment.center.getLongitude();
                    // Works in a flat local frame around the center. y is the latitude offset and
                    // x is the longitude offset times cos(center latitude), so one unit is about
                    // one degree of latitude both ways. atan2(y, x) gives angles counted
                    // anticlockwise from east.
                    double cosLat      = Math.cos(Math.toRadians(centerLatitude));
                    double startAngle  = Math.atan2(exitPt.getLatitude()  - centerLatitude,
                            (exitPt.getLongitude()  - centerLongitude) * cosLat);
                    double endAngle    = Math.atan2(entryPt.getLatitude() - centerLatitude,
                            (entryPt.getLongitude() - centerLongitude) * cosLat);
                    // Radius is the distance from the center to the exit point
                    double deltaLat = exitPt.getLatitude() - centerLatitude;
                    // The radius comes from the exit point, so the arc starts exactly on it.
                    // 111320 m per degree turns it into meters only to choose the point count,
                    // e.g. 0.05° → 5566 m.
                    double deltaLon = (exitPt.getLongitude() - centerLongitude) * cosLat;
                    double radiusDegrees = Math.sqrt(deltaLon * deltaLon + deltaLat * deltaLat);
                    double radiusMeters = 111320.0 * radiusDegrees;
                    // The sweep is measured in the stated direction and forced into (0, 2π]. Start
                    // 90° (north) and end 0° (east) give 90° clockwise, while anticlockwise 0 − 90
                    // = −90° becomes 270°. Equal angles give a full turn.
                    double sweep = cw ? (startAngle - endAngle) : (endAngle - startAngle);
                    if (sweep <= 0) sweep += 2 * Math.PI;

                    // Intermediate points roughly every TARGET_SPACING_METERS along the arc
                    int n = Math.min(MAX_POINTS, Math.max(0,
                            (int) Math.round(radiusMeters * sweep / TARGET_SPACING_METERS) - 1));
                    // Points lie strictly between the ends: 5566 m × π/2 ≈ 8743 m, and 8743 / 400
                    // ≈ 21.9 → 22, minus 1 gives 21 points at t = 1/22 … 21/22. The ends are left
                    // out because the exit point is already in current and the entry point comes
                    // from the following text.
                    ArrayList arcPoints = new ArrayList(n);
                    for (int k = 1; k <= n; k++) {
                        double t  = (double) k / (n + 1);
                        double angle = cw ? (startAngle - t * sweep) : (startAngle + t * sweep);
                        double arcLat = centerLatitude + Math.sin(angle) * radiusDegrees;
                        // The longitude offset is divided by cos(latitude) to undo the scaling
                        // used when the angles were measured.
                        double arcLon = centerLongitude + Math.cos(angle) * radiusDegrees / cosLat;
                        arcPoints.add(new Coordinate(arcLat, arcLon));
                    }
                    current.addAll(arcPoints);
                }
                preIdx = arcSegment.end;
            }

            // Closing stretch after the last arc phrase. As with borders, a non-empty result
            // returns here and skips the later stages.
            ArrayList<Coordinate> finalCoords = parseCoordinates(residualText.substring(preIdx));
            for (Coordinate pc : finalCoords) {
                if (!current.isEmpty() && pc.equals(current.get(0))) {
                    result.add(current);
                    current = new ArrayList();
                } else {
                    current.add(pc);
                }
            }
            if (!current.isEmpty()) result.add(current);
            if (!result.isEmpty()) {
                shapes.addAll(result);
                return shapes;
            }
        }

        // ── TextPart 4: Obstacle pins ───────────────────────────
        // When the first and last parsed points are at least 0.01° apart in latitude or
        // longitude, the text contains an obstacle keyword (OBST, TOWER, MAST, etc.) and
        // every parsed point carries its own PSN/COORD/POSITION label, each point becomes
        // a separate one-element shape instead of being chained into a polygon.
        boolean singlePins = false;
        {
            // Coordinates left in the residual text, used here only to decide whether the text
            // lists separate obstacle positions.
            ArrayList easyPts = parseCoordinates(residualText);
            if (easyPts.size() >= 2) {
                Coordinate pt0 = (Coordinate) easyPts.get(0);
                Coordinate pt1 = (Coordinate) ListUtils.getFromEnd(easyPts, 1);
                // 0.01° is about 1.1 km of latitude. When the first and last points lie within it
                // on both axes, the points are treated as one outline and no pins are made.
                boolean nearby = Math.abs(pt0.getLatitude() - pt1.getLatitude()) < 0.01
                        && Math.abs(pt0.getLongitude() - pt1.getLongitude()) < 0.01;

                if (!nearby && OBSTACLE_KEYWORD_PATTERN.matcher(residualText).find()) {
                    Matcher labeledM = PSN_LABELED_PATTERN.matcher(residualText);
                    int labeledCount = 0;
                    while (labeledM.find()) labeledCount++;

                    // Labels are counted in the residual text. Pins are made only when there are
                    // at least two and their count equals the number of parsed points. Pins follow
                    // the order parseCoordinates returned.
                    if (labeledCount >= 2 && labeledCount == easyPts.size()) {
                        for (Object po : easyPts) {
                            ArrayList single = new ArrayList(1);
                            single.add(po);
                            shapes.add(single);
                        }
                        singlePins = true;
                    }
                }
            }
        }

        // ── TextPart 3: Residual easy coordinates (polygon / multi-point) ────────────────────
        // Remaining coordinates are chained into rings; a ring closes when its first point repeats.
        ArrayList poly = parseCoordinates(residualText);
        // poly is parsed even when pins were made, but is chained only when they were not.
        if (!singlePins && !poly.isEmpty()) {
            List current = new ArrayList();
            for (Object p : poly) {
                // Example of the closing rule: points A B C A D E give the ring [A, B, C] and then
                // the open chain [D, E].
                if (!current.isEmpty() && ((Coordinate)p).equals(current.get(0))) {
                    shapes.add(current);
                    current = new ArrayList();
                } else {
                    current.add(p);
                }
            }
            // buildCircle always returns at least 8 points, so the check below returns whenever a
            // circle was built or any chain reached three points. Only single points, pins and
            // two-point chains reach the labeled-point pass.
            if (!current.isEmpty()) shapes.add(current);
        }
        // Return early if a real polygon (≥3 vertices) was found.
        for (Object sh : shapes)
            if (((List) sh).size() >= 3)
                return shapes;

        // Pass C: collect labeled, spaced and reversed PSN coordinates from the original text,
        // skipping duplicates from the spaced and reversed forms.
        // Only applies when exactly one point is found.
        ArrayList psnPts = new ArrayList();
        // Searches the original text, not the residual, so labels inside circle phrases are found
        // too. Points in this compact notation are added without a duplicate check.
        Matcher mc = PSN_COORD_PATTERN.matcher(all);
        while (mc.find())
            psnPts.add(new Coordinate(parseCoordGroups(mc, 1), parseCoordGroups(mc, 6)));
        Matcher ms = PSN_COORD_SPACED_PATTERN.matcher(all);
        while (ms.find()) {
            double slat = Integer.parseInt(ms.group(3));
            if (ms.group(4) != null) slat += Double.parseDouble("0." + ms.group(4));
            slat = toDecimalDegrees(Integer.parseInt(ms.group(1)), Integer.parseInt(ms.group(2)), slat, ms.group(5));
            double slon = Integer.parseInt(ms.group(8));
            if (ms.group(9) != null) slon += Double.parseDouble("0." + ms.group(9));
            slon = toDecimalDegrees(Integer.parseInt(ms.group(6)), Integer.parseInt(ms.group(7)), slon, ms.group(10));
            Coordinate spacedPt = new Coordinate(slat, slon);
            // contains relies on Coordinate.equals to drop a point already found in another
            // notation.
            if (!psnPts.contains(spacedPt)) psnPts.add(spacedPt);
        }
        Matcher mr = PSN_COORD_REVERSED_PATTERN.matcher(all);
        while (mr.find()) {
            // The reversed form puts the hemisphere letter first. Group 1 is N/S, groups 2-4 are
            // degrees, minutes and seconds, and group 5 is the fraction; groups 6-10 repeat this
            // for E/W.
            double rlat = Integer.parseInt(mr.group(4));
            if (mr.group(5) != null) rlat += Double.parseDouble("0." + mr.group(5));
            rlat = toDecimalDegrees(Integer.parseInt(mr.group(2)), Integer.parseInt(mr.group(3)), rlat, mr.group(1));
            double rlon = Integer.parseInt(mr.group(9));
            if (mr.group(10) != null) rlon += Double.parseDouble("0." + mr.group(10));
            rlon = toDecimalDegrees(Integer.parseInt(mr.group(7)), Integer.parseInt(mr.group(8)), rlon, mr.group(6));
            Coordinate revPt = new Coordinate(rlat, rlon);
            if (!psnPts.contains(revPt)) psnPts.add(revPt);
        }
        // If exactly one point found, emit it as its own shape.
        if (psnPts.size() == 1) {
            // Exactly one labeled point replaces everything gathered so far, including pins or
            // short chains. With zero or several labeled points, shapes is returned as built.
            shapes.clear();
            shapes.add(psnPts);
        }
        return shapes;
    }


    /**
     * Returns the index of the ring vertex closest to pt by squared difference in raw degrees,
     * with longitude not scaled by latitude. Ties keep the lower index, and an empty ring gives 0.
     */
    public static int nearestIndex(Coordinate pt, List ring) {
        double best = Double.MAX_VALUE; int bi = 0;
        for (int i = 0; i < ring.size(); i++) {
            Coordinate c = (Coordinate) ring.get(i);
            double d = (c.getLatitude()-pt.getLatitude())*(c.getLatitude()-pt.getLatitude()) + (c.getLongitude()-pt.getLongitude())*(c.getLongitude()-pt.getLongitude());
            if (d < best) { best = d; bi = i; }
        }
        return bi;
    }

    /** True if walking the ring by increasing index goes clockwise (shoelace sum, x=lon, y=lat). */
    private static boolean isRingClockwise(List ring) {
        // The shoelace sum with x = longitude and y = latitude is positive for an anticlockwise
        // ring. The unit square (0,0),(1,0),(1,1),(0,1), going east then north, sums to 0 + 1 + 1
        // + 0 = 2, so the result is false.
        double sum = 0;
        int n = ring.size();
        for (int i = 0; i < n; i++) {
            Coordinate a = (Coordinate) ring.get(i);
            Coordinate b = (Coordinate) ring.get((i + 1) % n);
            sum += a.getLongitude() * b.getLatitude() - b.getLongitude() * a.getLatitude();
        }
        return sum < 0;
    }

    /**
     * Span of one border phrase in the residual text, with its turn direction and the coordinate
     * after TO. start and end cut the text into the stretches parsed around the phrase.
     */
    static class BorderSegment {
        final int start, end;
        final boolean clockwise;
        final Coordinate toCoord;

        BorderSegment(int start, int end, boolean clockwise, Coordinate toCoord) {
            this.start = start;
            this.end = end;
            this.clockwise = clockwise;
            this.toCoord = toCoord;
        }
    }

    /**
     * Span of one arc phrase in the residual text, with its turn direction, its center and the
     * radius stated in the text converted to meters by toMeters.
     */
    static class ArcSegment {
        final int start;
        final int end;
        final boolean clockwise;
        final Coordinate center;
        final double radiusMeters;

        ArcSegment(int start, int end, boolean clockwise, Coordinate center, double radiusMeters) {
            this.start = start;
            this.end = end;
            this.clockwise = clockwise;
            this.center = center;
            this.radiusMeters = radiusMeters;
        }
    }

    /** The FIR outline stored in fir.db: "lon,lat lon,lat ..." (KML order); malformed pairs are skipped. */
    static List<Coordinate> parseKmlCoordinates(String coordinates) {
        List<Coordinate> coords = new ArrayList<>();
        if (coordinates == null || coordinates.isEmpty())
            return coords;
        int order = 0;
        // Pairs are split on whitespace, then on commas. Only ll[0] (longitude) and ll[1]
        // (latitude) are read, so a third value is ignored: "16.5,48.2,0" → latitude 48.2,
        // longitude 16.5. Pairs with fewer than two parts are skipped.
        for (String pair : coordinates.trim().split("\\s+")) {
            String[] ll = pair.split(",");
            if (ll.length < 2) continue;
            try {
                Coordinate coord = new Coordinate(Double.parseDouble(ll[1]), Double.parseDouble(ll[0]));
                // order counts only accepted pairs, so it stays consecutive when a malformed pair
                // is skipped.
                coord.order = order++;
                coords.add(coord);
            } catch (NumberFormatException e) {
                // skip malformed pairs
            }
        }
        return coords;
    }
}
