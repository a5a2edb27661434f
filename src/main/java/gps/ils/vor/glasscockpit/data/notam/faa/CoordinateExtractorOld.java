/*
 * Pulls geographic coordinates out of free text by running five regular expressions in a fixed
 * order and turning each match into signed decimal degrees. extractCoordinates drives the scan,
 * cutting each successful match from the working text, while parseCoordinate does the arithmetic
 * for each format through parseDMS and parseDM. Results gather in a HashSet, so a position found
 * twice is kept once, and the set comes back as the only element of an outer list.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoordinateExtractorOld {
    /**
     * Represents a geographic coordinate with latitude and longitude.
     */
    public static class Coordinate {
        private final double latitude;
        private final double longitude;
        /**
         * Counts matches within a single pattern's pass, starting at 0. equals and hashCode ignore
         * it, so two points that differ only here count as duplicates.
         */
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
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            Coordinate that = (Coordinate) obj;
            // Double.compare treats 0.0 and -0.0 as unequal and NaN as equal to itself, which
            // agrees with the bit-based hash in hashCode.
            return Double.compare(that.latitude, latitude) == 0 &&
                    Double.compare(that.longitude, longitude) == 0;
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + CoordinateHashes.hashDouble(latitude);
            result = 31 * result + CoordinateHashes.hashDouble(longitude);
            return result;
        }

        @Override
        public String toString() {
            return "Coordinate{latitude=" + latitude + ", longitude=" + longitude + "}";
        }
    }

    // Define coordinate patterns with their types
    private static final String[][] COORDINATE_PATTERNS = {
            // Type, Regex Pattern
            {"DECIMAL_SECONDS",     "(\\d{2})(\\d{2})(\\d{2})[,\\.](\\d{2})([NS])(\\d{3})(\\d{2})(\\d{2})[,\\.](\\d{2})([EW])"},
            {"DECIMAL_SECONDS",     "(\\d{2})(\\d{2})(\\d{2})[,\\.](\\d{1})([NS])(\\d{3})(\\d{2})(\\d{2})[,\\.](\\d{1})([EW])"},
            {"DECIMAL_MINUTES",     "(\\d{2})(\\d{2}\\.\\d{2})([NS])\\s+(\\d{3})(\\d{2}\\.\\d{2})([EW])"},
            {"DMS",                 "(\\d{2})(\\d{2})(\\d{2})([NS])\\s*(0?\\d{2,3})(\\d{2})(\\d{2})([EW])"},
            {"DM",                  "(\\d{2})(\\d{2})([NS])\\s*(0?\\d{2,3})(\\d{2})([EW])"},
    };


    // Convert the matched text of the given pattern type into a Coordinate
    private Coordinate parseCoordinate(Matcher matcher, String type) {
        // A NumberFormatException from any group, or a type with no case, ends in null, and
        // extractCoordinates treats null as no match.
        try {
            switch (type) {
                case "DMS": {
                    // For example 512030N gives 51 + 20/60 + 30/3600 = 51.341667. The longitude
                    // may carry a leading zero, so 0012345W reads as 1°23'45" and gives -1.395833.
                    double lat = parseDMS(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
                    lat *= (matcher.group(4).equals("N") ? 1 : -1);

                    double lon = parseDMS(Integer.parseInt(matcher.group(5)), Integer.parseInt(matcher.group(6)), Integer.parseInt(matcher.group(7)));
                    lon *= (matcher.group(8).equals("E") ? 1 : -1);

                    return new Coordinate(lat, lon);
                }
                case "DECIMAL_SECONDS": {
                    // The fraction digits are read as seconds after the point, so 123456,78N gives
                    // 56.78 seconds and a latitude of 12.582439.
                    double lat = parseDMS(
                            Integer.parseInt(matcher.group(1)),
                            Integer.parseInt(matcher.group(2)),
                            Integer.parseInt(matcher.group(3)) + Double.parseDouble("0." + matcher.group(4))
                    );
                    lat *= (matcher.group(5).equals("N") ? 1 : -1);

                    double lon = parseDMS(
                            Integer.parseInt(matcher.group(6)),
                            Integer.parseInt(matcher.group(7)),
                            Integer.parseInt(matcher.group(8)) + Double.parseDouble("0." + matcher.group(9))
                    );
                    lon *= (matcher.group(10).equals("E") ? 1 : -1);

                    return new Coordinate(lat, lon);
                }
                case "DECIMAL_MINUTES": {
                    String latDeg = matcher.group(1);
                    String latMin = matcher.group(2);
                    String latDir = matcher.group(3);
                    String lonDeg = matcher.group(4);
                    String lonMin = matcher.group(5);
                    String lonDir = matcher.group(6);

                    // Minutes already carry their decimals, so 5120.50N becomes 51 + 20.5/60 =
                    // 51.341667.
                    double lat = Double.parseDouble(latDeg) + Double.parseDouble(latMin)/60;
                    lat *= (latDir.equals("N") ? 1 : -1);

                    double lon = Double.parseDouble(lonDeg) + Double.parseDouble(lonMin)/60;
                    lon *= (lonDir.equals("E") ? 1 : -1);

                    return new Coordinate(lat, lon);
                }
                case "DM": {
                    // Whole minutes only: 5120N00130E yields 51.333333 and 1.5.
                    double latitude = parseDM(
                            Integer.parseInt(matcher.group(1)),
                            Integer.parseInt(matcher.group(2))
                    );
                    latitude *= (matcher.group(3).equals("N") ? 1 : -1);

                    double longitude = parseDM(
                            Integer.parseInt(matcher.group(4)),
                            Integer.parseInt(matcher.group(5))
                    );
                    longitude *= (matcher.group(6).equals("E") ? 1 : -1);

                    return new Coordinate(latitude, longitude);
                }
            }
        } catch (NumberFormatException ignored) {

        }
        return null;
    }

    // Convert DM degree to decimal
    private double parseDM(int deg, int min) {
        // Minutes are not checked against 60, so 75 minutes adds 1.25 degrees.
        return deg + min/60.0;
    }

    // Convert DMS degree to decimal
    private double parseDMS(int deg, int min, double sec) {
        return deg + min/60.0 + sec/3600.0;
    }

    // Extract coordinate
    public List<List<Coordinate>> extractCoordinates(String input) {
        // Null or empty input yields an empty outer list, and any other input yields exactly one
        // inner list, which may be empty.
        if (input == null || input.isEmpty()) return new ArrayList<>();

        String remainingText = input;
        Set<Coordinate> result = new HashSet<>();

        // Each pass runs on text that earlier passes have already stripped of their matches, so a
        // number claimed by a more detailed format is not read again by a later one.
        for (String[] patternInfo : COORDINATE_PATTERNS) {
            String type = patternInfo[0];
            Pattern pattern = Pattern.compile(patternInfo[1]);
            Matcher matcher = pattern.matcher(remainingText);
            // Restarts at 0 for each pattern, so coordinates found by different patterns can share
            // the same order value.
            int stranglyIncOrder = 0;

            while (matcher.find()) {
                String matchedText = matcher.group(0);
                Coordinate coords = parseCoordinate(matcher, type);
                // When parsing fails the matcher is left as it is, and find carries on past the
                // failed match.
                if (coords != null) {
                    coords.order = stranglyIncOrder;
                    // If an equal coordinate is already in the set, add keeps the earlier instance
                    // and its order.
                    result.add(coords);

                    // Replace the matched coordinate text with blank to avoid re-matching
                    remainingText = remainingText.substring(0, matcher.start()) + " " +
                            remainingText.substring(matcher.end());

                    // Reset the matcher with the updated text for the next find() call
                    matcher = pattern.matcher(remainingText);
                    // Only parsed matches advance the count, and the rebuilt matcher searches the
                    // shortened text again from its start.
                    stranglyIncOrder += 1;
                }
            }
        }

        // The copy follows HashSet iteration order, not position in the text. Only the order field
        // records sequence, and only within one pattern.
        ArrayList<List<Coordinate>> aList = new ArrayList<>();
        aList.add(new ArrayList<Coordinate>(result));
        return aList;
    }
}
