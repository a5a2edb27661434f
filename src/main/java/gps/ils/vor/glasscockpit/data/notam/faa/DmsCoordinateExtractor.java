/*
 * Finds degree-minute-second coordinate pairs in NOTAM text and converts them to signed decimal
 * degrees. extractCoordinates runs three regular expressions in turn over the same text: numbered
 * list, plain, and decimal seconds. All three feed one shared list through
 * extractCoordinatesWithPattern, which drops near-duplicates of points already kept.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts geographic coordinates from FAA NOTAM text.
 * Handles multiple formats including numbered lists and simple coordinate formats.
 */
public class DmsCoordinateExtractor {

    // Pattern for DDMMSSN DDDMMSSW format (hemisphere letter after each part, optional space between)
    private static final String BASIC_COORDINATE_REGEX = "(\\d{2,3})(\\d{2})(\\d{2})([NSM])\\s*(\\d{2,3})(\\d{2})(\\d{2})([EW])";

    // Pattern for "1. DDMMSSN DDDMMSSW" format
    private static final String NUMBERED_LIST_REGEX = "\\d+\\.\\s*(\\d{2,3})(\\d{2})(\\d{2})([NSM])\\s*(\\d{2,3})(\\d{2})(\\d{2})([EW])";

    /**
     * Extracts all coordinates from the given text
     *
     * @param text NOTAM text containing coordinates
     * @return List of extracted coordinates
     */
    public List<Coordinate> extractCoordinates(String text) {
        // The one list is passed to all three passes, so later passes see and skip what earlier
        // ones added.
        List<Coordinate> coordinates = new ArrayList<>();

        // Null or empty input gives an empty, modifiable list, never null.
        if (text == null || text.isEmpty()) {
            return coordinates;
        }

        // First try with numbered list pattern for text with "1. ..., 2. ..." format
        extractCoordinatesWithPattern(text, NUMBERED_LIST_REGEX, coordinates);
        
        // Then try with basic coordinate pattern
        extractCoordinatesWithPattern(text, BASIC_COORDINATE_REGEX, coordinates);
        
        // Try to find coordinates with decimal seconds (DDMMSS,sN DDDMMSS,sE)
        String secondsRegex = "(\\d{2,3})(\\d{2})(\\d{2})\\,(\\d{1,2})([NS])\\s*(\\d{2,3})(\\d{2})(\\d{2})\\,(\\d{1,2})([EW])";
        // Both earlier patterns also find every coordinate in a numbered list. The duplicate check
        // is what stops the same point being added twice. A basic match cannot occur inside
        // "DDMMSS,sN" because only one digit sits before the hemisphere letter.
        extractCoordinatesWithPattern(text, secondsRegex, coordinates);

        return coordinates;
    }

    /**
     * Appends to coordinates rather than replacing it, and compiles the pattern on every call. The
     * captured groups contain only digits, so parseDouble cannot fail here.
     */
    private void extractCoordinatesWithPattern(String text, String regex, List<Coordinate> coordinates) {
        // The match is case-insensitive, so lowercase hemisphere letters are accepted. That is why
        // the comparisons below use equalsIgnoreCase.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            // Decimal-seconds format has an extra fraction group after each seconds group
            boolean hasFraction = matcher.groupCount() == 10;
            int offset = hasFraction ? 1 : 0;

            // Extract latitude components
            String latDegrees = matcher.group(1);
            String latMinutes = matcher.group(2);
            // For example, "12" and "5" become "12.5" seconds, which parses as 12.5 / 3600
            // degrees.
            String latSeconds = hasFraction ? matcher.group(3) + "." + matcher.group(4) : matcher.group(3);
            // With fractions the groups shift: the latitude hemisphere is group 5, longitude
            // degrees and minutes are 6 and 7, and the longitude hemisphere is group 10.
            String latDirection = matcher.group(4 + offset);

            // Standardize 'M' to 'N' for latitude
            if (latDirection.equalsIgnoreCase("M")) {
                latDirection = "N";
            }

            // Extract longitude components
            String lonDegrees = matcher.group(5 + offset);
            String lonMinutes = matcher.group(6 + offset);
            // Longitude seconds are groups 8 and 9 joined with a point in the fraction format, and
            // group 7 otherwise.
            String lonSeconds = hasFraction ? matcher.group(8) + "." + matcher.group(9) : matcher.group(7);
            String lonDirection = matcher.group(8 + 2 * offset);

            // Convert to decimal degrees
            double lat = Double.parseDouble(latDegrees) +
                    Double.parseDouble(latMinutes) / 60.0 +
                    Double.parseDouble(latSeconds) / 3600.0;

            // For example, 0741230W gives 74 + 12/60 + 30/3600 = 74.208333, then -74.208333.
            double lon = Double.parseDouble(lonDegrees) +
                    Double.parseDouble(lonMinutes) / 60.0 +
                    Double.parseDouble(lonSeconds) / 3600.0;

            // Apply hemisphere sign
            if (latDirection.equalsIgnoreCase("S")) lat = -lat;
            // South and west become negative, so 401230N 0741230W ends as 40.208333, -74.208333.
            if (lonDirection.equalsIgnoreCase("W")) lon = -lon;
            
            // Create coordinate and check for duplicates
            Coordinate coord = new Coordinate(lat, lon);
            // A point counts as a duplicate only if both latitude and longitude are within 0.0001
            // degrees (about 0.36 arc-seconds) of a kept point. The first match wins, which keeps
            // list order stable across patterns.
            boolean isDuplicate = false;
            
            // Check if a similar coordinate (within ~0.0001 degrees) already exists
            for (Coordinate existingCoord : coordinates) {
                if (Math.abs(existingCoord.getLatitude() - coord.getLatitude()) < 0.0001 &&
                    Math.abs(existingCoord.getLongitude() - coord.getLongitude()) < 0.0001) {
                    // Stopping at the first close point is enough, since one match already decides
                    // that the new point is dropped.
                    isDuplicate = true;
                    break;
                }
            }
            
            // Only add if not a duplicate
            if (!isDuplicate) {
                // Points are kept in the order they are first found, so numbered-list points come
                // before any that only the plain pattern finds.
                coordinates.add(coord);
            }
        }
    }

    /**
     * Represents a geographic coordinate
     */
    public static class Coordinate {
        /**
         * Latitude and longitude are signed decimal degrees, south and west negative, as set by
         * extractCoordinatesWithPattern.
         */
        private final double latitude;
        private final double longitude;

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
            return "Coordinate{" +
                    "latitude=" + latitude +
                    ", longitude=" + longitude +
                    '}';
        }
    }
}
