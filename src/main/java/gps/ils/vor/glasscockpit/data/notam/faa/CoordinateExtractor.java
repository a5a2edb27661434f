package gps.ils.vor.glasscockpit.data.notam.faa;

import gps.ils.vor.glasscockpit.data.DataLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts coordinates from NOTAM text in various formats.
 * Supports:
 * - Decimal seconds: 521622.0N0151520.2E
 * - DMS: 523045N0120030W
 * - Decimal minutes: 5216.36N 01508.42W
 * - Circle areas: CIRCLE RADIUS X NM CENTERED ON 523045N0120030W
 */
public class CoordinateExtractor {

    // Compact DMS coordinate fragment: DDMMSS[.s]N/S DDDMMSS[.s]E/W
    private static final String COORD_FLEX = "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])";

    private static final double NM_TO_METERS = 1852.0;
    private static final double KM_TO_METERS = 1000.0;

    // Upper bound on points for a generated arc or circle polygon.
    private static final int MAX_POINTS = 200;
    // Minimum number of points for a generated circle.
    private static final int MIN_POINTS = 8;
    // Target spacing between consecutive generated arc/circle points, in
    // metres. Arcs/circles are sampled at roughly this interval so short arcs
    // (small radius) get few points and long arcs get many.
    private static final double TARGET_SPACING_METERS = 400.0;

    // Pattern for "CIRCLE RADIUS|DIAMETER X NM CENTERED ON lat/lon"
    private static final Pattern CIRCLE_PATTERN = Pattern.compile(
            "CIRCLE\\s+(?:DIAMET(?:ER|RE)|RADIUS)\\s+" +
            "([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+" +
            "CENT(?:ER(?:ED)?|RE(?:D)?)\\s*(?:ON\\s*(?:PSN\\s*|POINT\\s*)?)?:?\\s*" +
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
            Pattern.CASE_INSENSITIVE
    );
    
    // Pattern for "CIRCLE [WITH|OF] X NM RADIUS|DIAMETER CENTERED ON lat/lon"
    private static final Pattern CIRCLE_WITH_PATTERN = Pattern.compile(
            "CIRCLE\\s+(?:(?:WITH|OF)\\s+)?([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+" +
            "(?:DIAMET(?:ER|RE)|RADIUS)\\s+" +
            "CENT(?:ER(?:ED)?|RE(?:D)?)\\s*(?:ON\\s*(?:PSN\\s*|POINT\\s*)?)?:?\\s*" +
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
            Pattern.CASE_INSENSITIVE
    );
    
    // Pattern for "X NM RADIUS|DIAMETER CIRCLE CENTERED ON lat/lon"
    // e.g., "4.75KM DIAMETER CIRCLE CENTERED ON 525904N0315341E"
    private static final Pattern RADIUS_CIRCLE_PATTERN = Pattern.compile(
            "([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+" +
            "(?:DIAMET(?:ER|RE)|RADIUS)\\s+CIRCLE\\s+" +
            "CENT(?:ER(?:ED)?|RE(?:D)?)\\s*(?:ON\\s*(?:PSN\\s*|POINT\\s*)?)?:?\\s*" +
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
            Pattern.CASE_INSENSITIVE
    );

    // "X NM CIRCLE CENTERED ON lat/lon": value and unit directly before CIRCLE,
    // without a RADIUS/DIAMETER keyword.
    private static final Pattern VALUE_CIRCLE_CENT_PATTERN = Pattern.compile(
            "([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+CIRCLE\\s+" +
            "CENT(?:ER(?:ED)?|RE(?:D)?)\\s*(?:ON\\s*(?:PSN\\s*|POINT\\s*)?)?:?\\s*" +
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
        Pattern.CASE_INSENSITIVE
    );

    // "RADIUS 45NM PSN 420526N0173717E" (no CIRCLE keyword)
    private static final Pattern RADIUS_PSN_PATTERN = Pattern.compile(
            "RADIUS\\s+([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+PSN\\s*" +
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
            Pattern.CASE_INSENSITIVE
    );
    
    // Pattern for "PSN <coords> ... [CIRCLE [WITH|OF]] <radius> <unit> RADIUS" (e.g., "PSN 603102N0740757W. CIRCLE WITH 4KM RADIUS")
    private static final Pattern PSN_CIRCLE_PATTERN = Pattern.compile(
            "(?:PSN|COORD)\\s*:?\\s*" +
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])" +
            ".*?" +
            "(?:CIRCLE\\s+(?:(?:WITH|OF)\\s+)?|(?:WITHIN\\s+)?)" +
            "([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+RADIUS\\s+(?:CIRCLE\\s+)?(?:AROUND\\s+(?:PSN|COORD))?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );
    
    // Pattern for "<radius> <unit> radius circle around PSN <coords>" (e.g., "8km radius circle around PSN 082948N 0374918E")
    private static final Pattern RADIUS_AROUND_PSN_PATTERN = Pattern.compile(
            "(?:WITHIN\\s+)?([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+RADIUS\\s+CIRCLE\\s+AROUND\\s+PSN\\s*:?\\s*" +
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
            Pattern.CASE_INSENSITIVE
    );
    
    // Pattern for "<radius> <unit> radius circle around PSN ... PSN <coords>" (e.g., "WITHIN 2 NM RADIUS CIRCLE AROUND PSN. PSN 494002N0444220E")
    private static final Pattern PSN_CIRCLE_PATTERN2 = Pattern.compile(
            "(?:WITHIN\\s+)?([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+RADIUS\\s+CIRCLE\\s+AROUND\\s+(?:PSN|COORD)" +
            ".*?" +
            "(?:PSN|COORD)\\s*:?\\s*" +
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );
    
    // Pattern for "WITHIN X KM OF COORD <coords>" or similar
    private static final Pattern WI_COORD_CIRCLE_PATTERN = Pattern.compile(
            "(?:WITHIN?\\s+)?([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+OF\\s+(?:PSN|COORD)\\s*:?\\s*" +
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
            Pattern.CASE_INSENSITIVE
    );

    // "X NM RADIUS [OF] DD MM SS[.s] N DDD MM SS[.s] E" — radius prefix followed by space-separated DMS
    private static final Pattern RADIUS_OF_SPACED_PATTERN = Pattern.compile(
            "([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)\\s+RADIUS\\s+(?:OF\\s+)?" +
            "(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?\\s*([NS])\\s+" +
            "(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?\\s*([EW])",
            Pattern.CASE_INSENSITIVE
    );

    // All circle patterns combined for iteration
    private static final Pattern[] CIRCLE_PATTERNS = {
        CIRCLE_PATTERN,
        CIRCLE_WITH_PATTERN,
        RADIUS_CIRCLE_PATTERN,
        VALUE_CIRCLE_CENT_PATTERN,   // value and unit directly before CIRCLE CENTERED ON
        RADIUS_PSN_PATTERN,          // "RADIUS 45NM PSN ..."
        RADIUS_AROUND_PSN_PATTERN,
        PSN_CIRCLE_PATTERN2,
        WI_COORD_CIRCLE_PATTERN,
        RADIUS_OF_SPACED_PATTERN     // "X NM RADIUS OF DD MM SS N DDD MM SS E" (space-separated DMS)
    };
    
    // Pattern for "PSN <coords>" or "COORD <coords>" or "POSITION <coords>" (standalone point)
    // Accepts an optional colon between the label and the coordinates
    private static final Pattern PSN_COORD_PATTERN = Pattern.compile(
            "(?:PSN|COORD|POSITION)\\s*:?\\s*(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
            Pattern.CASE_INSENSITIVE
    );

    // Pattern for labeled PSN/COORD/POSITION markers (used for obstacle point lists)
    private static final Pattern PSN_LABELED_PATTERN = Pattern.compile(
        "(?:PSN|COORD|POSITION)(?:\\s+(?:PSN|COORD|POSITION))?\\s*(?:\\([^)]*\\))?\\s*:?\\s*\\d{2}\\d{2}\\d{2}(?:[.,]\\d+)?[NS][\\s/]*\\d{2,3}\\d{2}\\d{2}(?:[.,]\\d+)?[EW]",
        Pattern.CASE_INSENSITIVE
    );

    // Keywords for physical obstacle point lists (towers, cranes, etc.)
    private static final Pattern OBSTACLE_KEYWORD_PATTERN = Pattern.compile(
        "\\b(?:OBST|TOWER|MAST|CRANE|OBSTACLE|CHIMNEY|BUILDING)\\b",
        Pattern.CASE_INSENSITIVE
    );

    // Space-separated DMS: "PSN 42 40 01N 047 17 05E"
    private static final Pattern PSN_COORD_SPACED_PATTERN = Pattern.compile(
            "(?:PSN|COORD|POSITION)\\s*[:\\-./|]*\\s*(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?\\s*([NS])\\s+(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?\\s*([EW])",
            Pattern.CASE_INSENSITIVE);

    // Reversed DMS: "PSN N64 21 13.48 W145 46 50.53" (hemisphere letter before degrees)
    private static final Pattern PSN_COORD_REVERSED_PATTERN = Pattern.compile(
            "(?:PSN|COORD|POSITION)\\s*[:\\-./|]*\\s*([NS])(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?\\s+([EW])(\\d{1,3})\\s+(\\d{1,2})\\s+(\\d{1,2})(?:[.,](\\d+))?",
            Pattern.CASE_INSENSITIVE);

    // "PSN/COORD <coords> ... RADIUS X NM/KM"
    private static final Pattern PSN_RADIUS_PATTERN = Pattern.compile(
            "(?:PSN|COORD)\\s*:?\\s*" +
            "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])" +
            ".*?RADIUS\\s+([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    // Border traversal: "[CLOCKWISE|COUNTERCLOCKWISE] ALONG THE BORDER ... TO [point]"
    private static final Pattern BORDER_PATTERN = Pattern.compile(
        "(?:(COUNTER[\\s\\-]*CLOCKWISE|ANTI[\\s\\-]*CLOCKWISE|CLOCKWISE|CCW|CW)\\s+)?" +
        "ALONG\\s+(?:THE\\s+)?.*?(?:BORDER|BOUNDA?RY).*?" +
        "\\bTO\\b.*?(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    // Arc of circle: "ARC OF CIRCLE ... (CLOCKWISE|ANTI-CLOCKWISE) ... RADIUS X NM ... CENTERED ON [PSN/POINT] [DMS]"
    private static final Pattern ARC_PATTERN = Pattern.compile(
        "(?:THEN\\s+)?ARC\\s+OF\\s+(?:A\\s+)?CIRCLE\\b.*?" +
        "(ANTI[\\s\\-]*CLOCKWISE|COUNTER[\\s\\-]*CLOCKWISE|CLOCKWISE|CCW|CW)" +
        ".*?RADIUS\\s+([0-9]+(?:[.,][0-9]+)?)\\s*(KM|NM|M)" +
        ".*?CENT(?:ER(?:ED)?|RE(?:D)?)\\s*(?:ON\\s*(?:PSN\\s*|POINT\\s*)?)?:?\\s*" +
        "(\\d{2})(\\d{2})(\\d{2})(?:[.,](\\d+))?([NS])[\\s/]*(\\d{3})(\\d{2})(\\d{2})(?:[.,](\\d+))?([EW])",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Offsets refer to the text with circle phrases erased. toCoord is the border point where the
     * traversal ends.
     */
    private static class BorderSegment {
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
     * Offsets refer to the text with circle phrases erased. radiusMeters is parsed, but the
     * generated arc takes its radius from the start vertex.
     */
    private static class ArcSegment {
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

    /**
     * Half-open ranges: a match ending exactly where a consumed range starts does not count as
     * overlapping.
     */
    private boolean overlapsAny(int start, int end, List<int[]> consumed) {
        for (int[] r : consumed) {
            if (start < r[1] && end > r[0]) return true;
        }
        return false;
    }

    private List<BorderSegment> findBorderSegments(String text) {
        List<BorderSegment> segments = new ArrayList<>();
        Matcher m = BORDER_PATTERN.matcher(text);
        while (m.find()) {
            String dirStr = "";
            if (m.group(1) != null) {
                dirStr = m.group(1).toUpperCase().replaceAll("[\\s\\-]", "");
            }
            boolean clockwise = true;
            // With no direction word the border defaults to clockwise.
            if (dirStr.contains("COUNTER") || dirStr.contains("ANTI") || dirStr.equals("CCW")) {
                clockwise = false;
            }
            double lat = parseDmsGroups(m, 2);
            double lon = parseDmsGroups(m, 7);
            segments.add(new BorderSegment(m.start(), m.end(), clockwise, new Coordinate(lat, lon)));
        }
        return segments;
    }

    private List<ArcSegment> findArcSegments(String text) {
        List<ArcSegment> segments = new ArrayList<>();
        Matcher m = ARC_PATTERN.matcher(text);
        while (m.find()) {
            String dirStr = m.group(1).toUpperCase().replaceAll("[\\s\\-]", "");
            boolean clockwise = !(dirStr.contains("ANTI") || dirStr.contains("COUNTER") || dirStr.equals("CCW"));
            double dist = Double.parseDouble(m.group(2).replace(',', '.'));
            double radiusMeters = toMeters(dist, m.group(3).toUpperCase());
            double lat = parseDmsGroups(m, 4);
            double lon = parseDmsGroups(m, 9);
            segments.add(new ArcSegment(m.start(), m.end(), clockwise, new Coordinate(lat, lon), radiusMeters));
        }
        return segments;
    }

    private double dmsToDecimal(int dd, int mm, double ss, String hem) {
        // 52°16'22" gives 52 + 0.2667 + 0.0061 ≈ 52.2728. S and W make the value negative.
        double dec = dd + mm / 60.0 + ss / 3600.0;
        if ("S".equalsIgnoreCase(hem) || "W".equalsIgnoreCase(hem)) dec = -dec;
        return dec;
    }

    private List<List<Coordinate>> buildArcPolygons(String text, List<ArcSegment> arcs) {
        List<List<Coordinate>> polygons = new ArrayList<>();
        List<Coordinate> current = new ArrayList<>();
        int prevEnd = 0;

        for (ArcSegment arc : arcs) {
            for (Coordinate c : extractAllCoordsInOrder(text.substring(prevEnd, arc.start))) {
                // A coordinate equal to the ring's first point closes the ring. The closing point
                // is not added, so rings are stored open.
                if (!current.isEmpty() && c.equals(current.get(0))) {
                    polygons.add(current);
                    current = new ArrayList<>();
                } else {
                    current.add(c);
                }
            }
            // Takes the first coordinate anywhere after this arc as the arc's end point. If
            // another arc phrase sits in between, the coordinates inside that phrase can also be
            // picked up here.
            List<Coordinate> afterArc = extractAllCoordsInOrder(text.substring(arc.end));
            if (!current.isEmpty() && !afterArc.isEmpty()) {
                Coordinate from = current.get(current.size() - 1);
                Coordinate to = afterArc.get(0);
                // Only interior points are added; the "to" point is appended later when the text
                // after the arc is scanned.
                current.addAll(generateArc(from, to, arc.center, arc.clockwise));
            }
            prevEnd = arc.end;
        }

        for (Coordinate c : extractAllCoordsInOrder(text.substring(prevEnd))) {
            if (!current.isEmpty() && c.equals(current.get(0))) {
                polygons.add(current);
                current = new ArrayList<>();
            } else {
                current.add(c);
            }
        }
        if (!current.isEmpty()) polygons.add(current);
        return polygons;
    }

    /**
     * Generate intermediate boundary points for an arc of a circle.
     *
     * <p>The number of straight segments is driven by the physical arc
     * length <em>and</em> capped at a strict maximum ({@value #MAX_POINTS}):
     * a small arc (tight radius) will simply have <em>fewer</em> points,
     * while a huge arc will have a fixed {@value #MAX_POINTS} regardless of
     * how much sweep angle it covers.
     *
     * @param from      start vertex of the arc
     * @param to        end vertex of the arc
     * @param center    centre of the circle the arc lies on
     * @param clockwise true if travelling clockwise from {@code from} to {@code to}
     * @return Intermediate points between {@code from} and {@code to}
     *         (excluding those two endpoints), at most {@value #MAX_POINTS}
     */
    private List<Coordinate> generateArc(Coordinate from, Coordinate to, Coordinate center, boolean clockwise) {
        double cosLat = Math.cos(Math.toRadians(center.getLatitude()));
        double startAngle = Math.atan2(from.getLatitude() - center.getLatitude(),
                (from.getLongitude() - center.getLongitude()) * cosLat);
        double endAngle = Math.atan2(to.getLatitude() - center.getLatitude(),
                (to.getLongitude() - center.getLongitude()) * cosLat);
        double dLat = from.getLatitude() - center.getLatitude();
        double dLon = (from.getLongitude() - center.getLongitude()) * cosLat;
        // Radius in degrees of latitude, with the longitude offset scaled by cos(lat) so east and
        // west distances match north and south ones near the centre.
        double radiusDeg = Math.sqrt(dLat * dLat + dLon * dLon);
        // Convert to metres so the arc can be sampled at a uniform physical
        // spacing regardless of its latitude.
        double radiusMeters = radiusDeg * 111_320.0; // approx metres per degree

        double sweep;
        if (clockwise) {
            // A clockwise sweep runs from start toward decreasing angle. When from equals to, the
            // sweep becomes a full 2π rather than zero.
            sweep = startAngle - endAngle;
            if (sweep <= 0) sweep += 2 * Math.PI;
        } else {
            sweep = endAngle - startAngle;
            if (sweep <= 0) sweep += 2 * Math.PI;
        }

        // Arc length is radius * sweep(rad). Sample at TARGET_SPACING, so the
        // number of points scales with both radius and sweep. All points are
        // strictly interior of the arc (t in (0, 1) exclusive of both endpoints).
        double arcLengthMeters = radiusMeters * sweep;
        // One is subtracted because N interior points make N+1 segments. Example: a 5 NM radius
        // (9260 m) with a quarter sweep gives about 14546 m of arc, so round(36.4) - 1 = 35
        // interior points. Arcs shorter than about 600 m get none.
        int desiredIntermediate = (int) Math.round(arcLengthMeters / TARGET_SPACING_METERS) - 1;
        // Hard cap on the number of intermediate points, regardless of how long the arc is.
        int numIntermediate = Math.min(MAX_POINTS, Math.max(0, desiredIntermediate));

        List<Coordinate> points = new ArrayList<>(numIntermediate);
        for (int i = 1; i <= numIntermediate; i++) {
            double t = (double) i / (numIntermediate + 1);
            double angle = clockwise ? startAngle - t * sweep : startAngle + t * sweep;
            // The radius is taken from "from" alone, so when "to" lies at another distance from
            // the centre, the last generated point does not land on it.
            double lon = center.getLongitude() + (radiusDeg * Math.cos(angle)) / cosLat;
            double lat = center.getLatitude() + radiusDeg * Math.sin(angle);
            points.add(new Coordinate(lat, lon));
        }
        return points;
    }

    /** Parse 5 consecutive DMS groups (dd, mm, ss, decimals, hemisphere) at groupOffset in a matched pattern. */
    private double parseDmsGroups(Matcher m, int offset) {
        // The offset must point at the degrees group of a ten-group DMS block (deg, min, sec,
        // frac, hemisphere for each axis); latitude and longitude blocks are five groups apart.
        int dd = Integer.parseInt(m.group(offset));
        int mm = Integer.parseInt(m.group(offset + 1));
        double ss = Integer.parseInt(m.group(offset + 2));
        String dec = m.group(offset + 3);
        // Optional fractional seconds: "30" with decimals "5" gives 30.5 s. Absent decimals leave
        // whole seconds.
        if (dec != null) ss += Double.parseDouble("0." + dec);
        return dmsToDecimal(dd, mm, ss, m.group(offset + 4));
    }

    /** Walks the border ring from the vertex nearest {@code from} to the vertex nearest {@code to}, in the stated direction, else the shorter way round. */
    private List<Coordinate> extractFirSegment(List<Coordinate> firs, Coordinate from, Coordinate to, boolean stated, boolean clockwise) {
        if (firs.isEmpty()) return Collections.emptyList();
        int fromIdx = findNearestIndex(from, firs);
        int toIdx   = findNearestIndex(to,   firs);
        // When both ends snap to the same border vertex, nothing is inserted, even if the text
        // meant a full loop round the border.
        if (fromIdx == toIdx) return Collections.emptyList();

        int n = firs.size();
        // Direction choice: the stated one, else the shorter way round the ring
        int pathCount = (toIdx - fromIdx + n) % n;
        // Without a stated direction a tie, where both ways round are equal, goes forward.
        boolean useForward = stated ? clockwise == isRingClockwise(firs) : pathCount <= (n - pathCount);

        List<Coordinate> result = new ArrayList<>();
        int idx = fromIdx;
        int steps = 0;
        while (true) {
            idx = useForward ? (idx + 1) % n : (idx - 1 + n) % n;
            Coordinate fc = firs.get(idx);
            result.add(new Coordinate(fc.getLatitude(), fc.getLongitude()));
            // The step guard stops the walk after n+1 additions even if toIdx is never reached.
            // The vertex nearest "to" is included in the result, but the one nearest "from" is
            // not.
            if (idx == toIdx || ++steps > n) break;
        }
        return result;
    }

    private List<List<Coordinate>> buildBorderPolygons(String text, List<BorderSegment> borders, List<Coordinate> firs) {
        List<List<Coordinate>> polygons = new ArrayList<>();
        List<Coordinate> current = new ArrayList<>();
        int prevEnd = 0;

        for (BorderSegment seg : borders) {
            for (Coordinate c : extractAllCoordsInOrder(text.substring(prevEnd, seg.start))) {
                if (!current.isEmpty() && c.equals(current.get(0))) {
                    polygons.add(current);
                    current = new ArrayList<>();
                } else {
                    current.add(c);
                }
            }
            // With no prior vertex there is no start point for the border walk, so the segment
            // adds nothing.
            if (!current.isEmpty()) {
                Coordinate from = current.get(current.size() - 1);
                current.addAll(extractFirSegment(firs, from, seg.toCoord,
                        !text.regionMatches(true, seg.start, "ALONG", 0, 5), seg.clockwise));
            }
            prevEnd = seg.end;
        }

        for (Coordinate c : extractAllCoordsInOrder(text.substring(prevEnd))) {
            if (!current.isEmpty() && c.equals(current.get(0))) {
                polygons.add(current);
                current = new ArrayList<>();
            } else {
                current.add(c);
            }
        }
        if (!current.isEmpty()) polygons.add(current);
        return polygons;
    }

    /** True if walking the ring by increasing index goes clockwise (shoelace sum, x=lon, y=lat). */
    private static boolean isRingClockwise(List<Coordinate> ring) {
        double sum = 0;
        int n = ring.size();
        for (int i = 0; i < n; i++) {
            Coordinate a = ring.get(i);
            Coordinate b = ring.get((i + 1) % n);
            sum += a.getLongitude() * b.getLatitude() - b.getLongitude() * a.getLatitude();
        }
        return sum < 0;
    }

    private int findNearestIndex(Coordinate target, List<Coordinate> coords) {
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < coords.size(); i++) {
            Coordinate c = coords.get(i);
            double dLat = c.getLatitude() - target.getLatitude();
            double dLon = c.getLongitude() - target.getLongitude();
            double dist = dLat * dLat + dLon * dLon;
            if (dist < bestDist) { bestDist = dist; best = i; }
        }
        return best;
    }

    private static final String[][] COORDINATE_PATTERNS = {
        // Decimal seconds: 521622.0N0151520.2E
        new String[]{"DECIMAL_SECONDS", 
            "(\\d{2})(\\d{2})(\\d{2})[,\\.](\\d+)([NS])[\\s/]*(\\d{2,3})(\\d{2})(\\d{2})[,\\.](\\d+)([EW])"},
        // Decimal minutes: 5216.36N 01508.42W
        new String[]{"DECIMAL_MINUTES",
            "(\\d{2})(\\d{2}\\.\\d{2,})([NS])\\s+(\\d{2,3})(\\d{2}\\.\\d{2,})([EW])"},
        // DMS compact: 523045N0120030W
        new String[]{"DMS",
            "(\\d{2})(\\d{2})(\\d{2})([NS])[\\s/]*(\\d{2,3})(\\d{2})(\\d{2})([EW])"},
        // DMS with hyphens: 53-41-30N, 013-09-40E
        new String[]{"DMS_HYPHEN",
            "(\\d{1,3})-(\\d{2})-(\\d{2})(?:[.,](\\d+))?([NS])\\s*,?\\s*(\\d{1,3})-(\\d{2})-(\\d{2})(?:[.,](\\d+))?([EW])"},
        // DMS with degree symbols: 53°41'30.32"N,013°09'40.29"E
        new String[]{"DMS_DEG_SYMBOL",
            "(\\d{1,3})[\u00B0\u00B0](\\d{1,2})['\u2019?](\\d{1,2})(?:[,\\.](\\d+))?[\"'\u201D?]?\\s*([NS])\\s*,?\\s*(\\d{1,3})[\u00B0\u00B0](\\d{1,2})['\u2019?](\\d{1,2})(?:[,\\.](\\d+))?[\"'\u201D?]?\\s*([EW])"},
        // DMS with apostrophes: 25'02'15"N, 101'50'17"E
        new String[]{"DMS_APOSTROPHE",
            "(\\d{1,2})'(\\d{2})'(\\d{2})(?:[,\\.](\\d+))?[\"']?\\s*([NS])\\s*,?\\s*(\\d{1,3})'(\\d{2})'(\\d{2})(?:[,\\.](\\d+))?[\"']?\\s*([EW])"},
        // Degrees and minutes short form: 5216N01508W
        new String[]{"DM",
            "(\\d{2})(\\d{2})([NS])[\\s/]*(\\d{2,3})(\\d{2})([EW])"},
        // DMS spaces: 46 12 19 N 006 55 31 E
        new String[]{"DMS_SPACED",
            "(\\d{1,2})\\s+(\\d{2})\\s+(\\d{2})(?:[.,](\\d+))?\\s*([NS])\\s+(\\d{1,3})\\s+(\\d{2})\\s+(\\d{2})(?:[.,](\\d+))?\\s*([EW])"}
    };

    /**
     * Value type compared by exact double bits. Two points equal only when both values are
     * identical, and the closing-ring checks depend on that. The order field is left out of equals
     * and hashCode.
     */
    public static class Coordinate {
        private final double latitude;
        private final double longitude;
        public int order;

        public Coordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        @Override
        public String toString() {
            return "Coordinate{lat=" + latitude + ", lon=" + longitude + "}";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Coordinate that = (Coordinate) o;
            // Double.compare treats 0.0 and -0.0 as different, so a point on the equator or prime
            // meridian written with another hemisphere letter does not close a ring.
            return Double.compare(that.latitude, latitude) == 0 && Double.compare(that.longitude, longitude) == 0;
        }

        @Override
        public int hashCode() {
            int result = 17;
            long temp = Double.doubleToLongBits(latitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(longitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }

    /**
     * Extract coordinates from NOTAM text.
     *
     * @param text NOTAM text
     * @return List of polygon rings or single points, or empty list if none found
     */
    public List<List<Coordinate>> extractCoordinates(String text) {
        return extractCoordinates(text, null);
    }

    /**
     * Extract coordinates from NOTAM text with optional country code for border lookup.
     *
     * @param text        NOTAM text
     * @param countryCode country code used to look up border coordinates, or null
     * @return List of polygon rings or single points, or empty list if none found
     */
    public List<List<Coordinate>> extractCoordinates(String text, String countryCode) {
        // Null or empty input yields a new empty list rather than null.
        if (text == null || text.isEmpty()) {
            return new ArrayList<>();
        }

        List<List<Coordinate>> polygons = new ArrayList<>();

        // Collect character ranges already consumed by generated circles
        List<int[]> consumed = new ArrayList<>();

        // --- Circles ---
        for (Pattern pattern : CIRCLE_PATTERNS) {
            Matcher m = pattern.matcher(text);
            while (m.find()) {
                // Patterns run in array order and the first match over a span wins, so a circle
                // phrase that fits several patterns yields only one polygon. Moving a pattern
                // earlier changes which group layout parses that text.
                if (overlapsAny(m.start(), m.end(), consumed)) continue;
                // Comma decimals such as "4,5" are normalised before parsing.
                double distStr = Double.parseDouble(m.group(1).replace(',', '.'));
                String unit = m.group(2).toUpperCase();
                // Diameter is detected from the whole matched text, not from a group. A diameter
                // of 4.75 KM gives a radius of 2375 m.
                boolean isDia = m.group(0).toUpperCase().contains("DIAMET");
                double radiusMeters = toMeters(distStr, unit);
                if (isDia) radiusMeters /= 2.0;
                double centerLat = parseDmsGroups(m, 3);
                double centerLon = parseDmsGroups(m, 8);
                polygons.add(generateCirclePolygon(centerLat, centerLon, radiusMeters));
                consumed.add(new int[]{m.start(), m.end()});
            }
        }

        // PSN <coords> ... [CIRCLE] <N> <unit> RADIUS
        {
            Matcher m = PSN_CIRCLE_PATTERN.matcher(text);
            while (m.find()) {
                if (overlapsAny(m.start(), m.end(), consumed)) continue;
                double centerLat = parseDmsGroups(m, 1);
                double centerLon = parseDmsGroups(m, 6);
                // Groups 1 to 10 hold the centre, so the radius value and unit come after them at
                // 11 and 12, unlike the CIRCLE_PATTERNS layout.
                double radiusMeters = toMeters(Double.parseDouble(m.group(11).replace(',', '.')), m.group(12).toUpperCase());
                polygons.add(generateCirclePolygon(centerLat, centerLon, radiusMeters));
                consumed.add(new int[]{m.start(), m.end()});
            }
        }

        // PSN/COORD <coords> ... RADIUS X NM/KM
        {
            Matcher m = PSN_RADIUS_PATTERN.matcher(text);
            while (m.find()) {
                if (overlapsAny(m.start(), m.end(), consumed)) continue;
                double centerLat = parseDmsGroups(m, 1);
                double centerLon = parseDmsGroups(m, 6);
                double radiusMeters = toMeters(Double.parseDouble(m.group(11).replace(',', '.')), m.group(12).toUpperCase());
                polygons.add(generateCirclePolygon(centerLat, centerLon, radiusMeters));
                consumed.add(new int[]{m.start(), m.end()});
            }
        }

        // Sorted by start so the reverse loop below erases from the end of the text first; erasing
        // front ranges first would shift the offsets of later ranges. Ranges never overlap,
        // because each match that overlaps an earlier one is skipped.
        Collections.sort(consumed, (a, b) -> Integer.compare(a[0], b[0]));

        // Erase consumed circle chars from text so CF regexes skip them
        StringBuilder erased = new StringBuilder(text);
        for (int i = consumed.size() - 1; i >= 0; i--) {
            // Each consumed range shrinks to a single space, so every offset after it in
            // "remaining" differs from the original text. Border and arc segment offsets therefore
            // refer only to "remaining", never to "text".
            erased.replace(consumed.get(i)[0], consumed.get(i)[1], " ");
        }
        String remaining = erased.toString();

        // --- Border traversal (algorithmic FIR/airspace border fill) ---
        if (countryCode != null) {
            List<BorderSegment> borders = findBorderSegments(remaining);
            if (!borders.isEmpty()) {
                // Border points are loaded only when the text holds at least one border phrase.
                List<Coordinate> firCoords = CountryCoordHelper.getCoordinates(
                    countryCode, DataLocation.getCountryCodeDatabasePath()
                );
                if (!firCoords.isEmpty()) {
                    List<List<Coordinate>> borderPolys = buildBorderPolygons(remaining, borders, firCoords);
                    if (!borderPolys.isEmpty()) {
                        polygons.addAll(borderPolys);
                        // Returns early, so the arc and point-list stages never run once a border
                        // fill produced rings. Circles found earlier stay in the result.
                        return polygons;
                    }
                }
            }
        }

        // --- Arc paths ---
        {
            List<ArcSegment> arcs = findArcSegments(remaining);
            if (!arcs.isEmpty()) {
                List<List<Coordinate>> arcPolys = buildArcPolygons(remaining, arcs);
                if (!arcPolys.isEmpty()) {
                    polygons.addAll(arcPolys);
                    // Early return as with borders; the plain point-list stage below is skipped.
                    return polygons;
                }
            }
        }

        // --- CF / airspace / obstacle point lists ---
        List<Coordinate> coords = extractAllCoordsInOrder(remaining);
        if (!coords.isEmpty()) {
            boolean isPointList = isPsnPointList(remaining, coords);

            if (isPointList) {
                for (Coordinate c : coords) {
                    List<Coordinate> single = new ArrayList<>(1);
                    single.add(c);
                    polygons.add(single);
                }
            } else {
                // Split polygon on duplicate endpoint (first == current coord)
                List<Coordinate> cur = new ArrayList<>();
                for (Coordinate c : coords) {
                    if (!cur.isEmpty() && c.equals(cur.get(0))) {
                        polygons.add(cur);
                        cur = new ArrayList<>();
                    } else {
                        cur.add(c);
                    }
                }
                if (!cur.isEmpty()) polygons.add(cur);
            }
        }

        // At least one ring must have a real area (>2 points)
        boolean hasRealArea = false;
        for (List<Coordinate> ring : polygons) {
            if (ring.size() >= 3) { hasRealArea = true; break; }
        }
        // Rings of one or two points (stray coordinates, or leftovers after a split) do not count
        // as an area. With no ring of three or more points, the result falls through to the
        // single-PSN fallback.
        if (hasRealArea) return polygons;

        // Fallback to a single standalone PSN COORD
        List<Coordinate> psnCoords = extractPsnCoords(text);
        if (psnCoords.size() == 1) {
            polygons.clear();
            polygons.add(psnCoords);
        }

        return polygons;
    }

    /** Returns true if the coordinate list is a physical point list, not a boundary polygon. */
    private boolean isPsnPointList(String text, List<Coordinate> coords) {
        // Need at least 2; last == first on lat/lon means it closes to a polygon
        if (coords.size() < 2) return false;
        Coordinate first = coords.get(0);
        Coordinate last  = coords.get(coords.size() - 1);
        // A first and last point within about 0.01 degrees count as closing a boundary, so the
        // list is treated as a polygon rather than an obstacle list.
        if (Math.abs(first.getLatitude() - last.getLatitude()) < 0.01 &&
            Math.abs(first.getLongitude() - last.getLongitude()) < 0.01) return false;

        // Requires an obstacle keyword
        if (!OBSTACLE_KEYWORD_PATTERN.matcher(text).find()) return false;

        // Every coordinate must carry a PSN/COORD/POSITION label
        Matcher psnMatches = PSN_LABELED_PATTERN.matcher(text);
        int count = 0;
        while (psnMatches.find()) {
            count++;
        }
        // The labelled count must equal the extracted count exactly. One unlabelled coordinate
        // makes the text a boundary polygon instead of separate points.
        return count >= 2 && count == coords.size();
    }

    /** Extract coordinates format by format, each format in text order. */
    private List<Coordinate> extractAllCoordsInOrder(String text) {
        List<Coordinate> coords = new ArrayList<>();
        for (String[] spec : COORDINATE_PATTERNS) {
            // Formats run in array order and each match is blanked before the next format runs.
            // That stops the shorter DMS and DM forms from matching pieces of a decimal-seconds
            // coordinate. The output is grouped by format, not in pure text order across formats.
            Pattern p = Pattern.compile(spec[1]);
            Matcher m = p.matcher(text);
            while (m.find()) {
                Coordinate c = parseCoordinate(m, spec[0]);
                // A value that fails to parse is left in the text, and find() moves on past it.
                if (c == null) continue;
                coords.add(c);
                // Erase so subsequent format lists don't double-match
                text = text.substring(0, m.start()) + " " + text.substring(m.end());
                // A new matcher restarts at index 0, which is correct because the matched text was
                // just replaced by one space.
                m = p.matcher(text);
            }
        }
        return coords;
    }

    /** Parse a matched coordinate of the named format, or null if a number is invalid. */
    private Coordinate parseCoordinate(Matcher m, String format) {
        try {
            switch (format) {
                case "DM": {
                    double lat = (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)) / 60.0)
                            * ("N".equalsIgnoreCase(m.group(3)) ? 1 : -1);
                    double lon = Integer.parseInt(m.group(4)) + Integer.parseInt(m.group(5)) / 60.0;
                    int lonSign = "E".equalsIgnoreCase(m.group(6)) ? 1 : -1;
                    return new Coordinate(lat, lon * lonSign);
                }
                case "DMS": {
                    double lat = dmsToDecimal(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                            Integer.parseInt(m.group(3)), m.group(4));
                    double lon = dmsToDecimal(Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)),
                            Integer.parseInt(m.group(7)), m.group(8));
                    return new Coordinate(lat, lon);
                }
                case "DECIMAL_MINUTES": {
                    double lat = (Double.parseDouble(m.group(1)) + Double.parseDouble(m.group(2)) / 60.0)
                            * ("N".equalsIgnoreCase(m.group(3)) ? 1 : -1);
                    double lon = Double.parseDouble(m.group(4)) + Double.parseDouble(m.group(5)) / 60.0;
                    int lonSign = "E".equalsIgnoreCase(m.group(6)) ? 1 : -1;
                    return new Coordinate(lat, lon * lonSign);
                }
                case "DECIMAL_SECONDS": {
                    // The fraction text is read as decimal digits after the point, so "2" gives
                    // 0.2 seconds and "25" gives 0.25 seconds.
                    double sec1 = Integer.parseInt(m.group(3)) + Double.parseDouble("0." + m.group(4));
                    double lat = dmsToDecimal(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), sec1, m.group(5));
                    double sec2 = Integer.parseInt(m.group(8)) + Double.parseDouble("0." + m.group(9));
                    double lon = dmsToDecimal(Integer.parseInt(m.group(6)), Integer.parseInt(m.group(7)), sec2, m.group(10));
                    return new Coordinate(lat, lon);
                }
                case "DMS_APOSTROPHE":
                case "DMS_HYPHEN":
                case "DMS_DEG_SYMBOL":
                case "DMS_SPACED": {
                    double sec1 = Integer.parseInt(m.group(3));
                    if (m.group(4) != null) sec1 += Double.parseDouble("0." + m.group(4));
                    double lat = dmsToDecimal(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), sec1, m.group(5));
                    double sec2 = Integer.parseInt(m.group(8));
                    if (m.group(9) != null) sec2 += Double.parseDouble("0." + m.group(9));
                    double lon = dmsToDecimal(Integer.parseInt(m.group(6)), Integer.parseInt(m.group(7)), sec2, m.group(10));
                    return new Coordinate(lat, lon);
                }
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private double toMeters(double dist, String unit) {
        switch (unit) {
            case "KM": return dist * KM_TO_METERS;
            case "M":  return dist;
            // Any unit other than KM or M counts as nautical miles; the patterns only capture KM,
            // NM or M. A value of 2 gives 3704 m.
            default:   return dist * NM_TO_METERS;
        }
    }

    /**
     * Generate a circle polygon approximation.
     *
     * @param centerLat    Center latitude
     * @param centerLon    Center longitude
     * @param radiusMeters Radius in meters
     * @return List of coordinates around the circle
     */
    private List<Coordinate> generateCirclePolygon(double centerLat, double centerLon, double radiusMeters) {
        // Full-circle circumference sampled at TARGET_SPACING_METERS, clamped
        // between MIN_POINTS and MAX_POINTS.
        double circumference = 2 * Math.PI * radiusMeters;
        // Example: a 1 NM radius gives a circumference of 11636 m, so round(29.09) gives 29
        // points. A 500 m radius gives about 8, and any radius of about 12.7 km or more is capped
        // at 200.
        int points = Math.max(MIN_POINTS,
                Math.min(MAX_POINTS, (int) Math.round(circumference / TARGET_SPACING_METERS)));
        List<Coordinate> polygon = new ArrayList<>(points);

        double latRad = Math.toRadians(centerLat);
        double lonRad = Math.toRadians(centerLon);
        // An angular distance in radians on a sphere of mean Earth radius. The two formulas below
        // are the standard destination-point formulas, with bearing 0 due north.
        double radiusRad = radiusMeters / 6371000.0; // Earth radius in meters

        for (int i = 0; i < points; i++) {
            double bearing = 2 * Math.PI * i / points;

            // Calculate point on circle using spherical geometry
            double sinLat = Math.sin(latRad) * Math.cos(radiusRad) +
                    Math.cos(latRad) * Math.sin(radiusRad) * Math.cos(bearing);
            double lat = Math.asin(sinLat);

            double lon = lonRad + Math.atan2(
                    Math.sin(bearing) * Math.sin(radiusRad) * Math.cos(latRad),
                    Math.cos(radiusRad) - Math.sin(latRad) * sinLat
            );

            Coordinate point = new Coordinate(Math.toDegrees(lat), Math.toDegrees(lon));
            // Stores the vertex index in generation order; only circle points set it, and other
            // coordinates keep the default of 0.
            point.order = i;
            polygon.add(point);
        }

        return polygon;
    }
    /**
     * Extract coordinates with PSN/COORD/POSITION label prefix.
     *
     * @param text NOTAM text
     * @return List of coordinates with PSN/COORD label, or empty list if none found
     */
    private List<Coordinate> extractPsnCoords(String text)
    {
        List <Coordinate> coords = new ArrayList<>();

        Matcher psnMatcher = PSN_COORD_PATTERN.matcher(text);
        while (psnMatcher.find())
        {
            double lat = parseDmsGroups(psnMatcher, 1);
            double lon = parseDmsGroups(psnMatcher, 6);

            coords.add(new Coordinate(lat, lon));
        }

        // Space-separated DMS: "PSN 42 40 01N 047 17 05E"
        Matcher spacedMatcher = PSN_COORD_SPACED_PATTERN.matcher(text);
        while (spacedMatcher.find())
        {
            double sec1 = Integer.parseInt(spacedMatcher.group(3));
            if (spacedMatcher.group(4) != null) sec1 += Double.parseDouble("0." + spacedMatcher.group(4));
            double latSpaced = dmsToDecimal(Integer.parseInt(spacedMatcher.group(1)), Integer.parseInt(spacedMatcher.group(2)), sec1, spacedMatcher.group(5));

            double sec2 = Integer.parseInt(spacedMatcher.group(8));
            if (spacedMatcher.group(9) != null) sec2 += Double.parseDouble("0." + spacedMatcher.group(9));
            double lonSpaced = dmsToDecimal(Integer.parseInt(spacedMatcher.group(6)), Integer.parseInt(spacedMatcher.group(7)), sec2, spacedMatcher.group(10));

            Coordinate c = new Coordinate(latSpaced, lonSpaced);
            // Skips coordinates already found by an earlier PSN form. Duplicates within the
            // compact form are kept.
            if (!coords.contains(c)) coords.add(c);
        }

        // Reversed DMS: "PSN N64 21 13.48 W145 46 50.53"
        Matcher reversedMatcher = PSN_COORD_REVERSED_PATTERN.matcher(text);
        while (reversedMatcher.find())
        {
            double secR1 = Integer.parseInt(reversedMatcher.group(4));
            if (reversedMatcher.group(5) != null) secR1 += Double.parseDouble("0." + reversedMatcher.group(5));
            // In the reversed form the hemisphere letter is group 1 and comes before the numbers,
            // so it is passed last to dmsToDecimal.
            double latRev = dmsToDecimal(Integer.parseInt(reversedMatcher.group(2)), Integer.parseInt(reversedMatcher.group(3)), secR1, reversedMatcher.group(1));

            double secR2 = Integer.parseInt(reversedMatcher.group(9));
            if (reversedMatcher.group(10) != null) secR2 += Double.parseDouble("0." + reversedMatcher.group(10));
            double lonRev = dmsToDecimal(Integer.parseInt(reversedMatcher.group(7)), Integer.parseInt(reversedMatcher.group(8)), secR2, reversedMatcher.group(6));

            Coordinate c = new Coordinate(latRev, lonRev);
            if (!coords.contains(c)) coords.add(c);
        }

        return coords;
    }
}
