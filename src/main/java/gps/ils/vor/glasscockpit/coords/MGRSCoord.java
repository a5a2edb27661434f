/*
 * Converts between WGS84 latitude/longitude and MGRS grid text through UTM. fromLatLon picks the
 * zone, projects with toUtm and turns easting and northing into 100-km square letters plus
 * truncated digits. fromString reverses the letters, recovers the full northing from the latitude
 * band and projects back with fromUtm. toString returns the generated text, or for parsed input
 * the trimmed input itself.
 */
package gps.ils.vor.glasscockpit.coords;

import java.util.Locale;

/**
 * A Military Grid Reference System coordinate on the WGS84 ellipsoid, e.g. "33U XP 12345 67890".
 * Made from a latitude/longitude with 3 to 5 digits per easting and northing, or parsed from text.
 * Polar regions (UPS, beyond 84N/80S) are not covered.
 */
public final class MGRSCoord {
    /**
     * WGS84 semi-major axis in metres and flattening; E2 and EP2 below are the first and second
     * eccentricity squared derived from F.
     */
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    private static final double K0 = 0.9996;
    private static final double E2 = F * (2 - F);
    private static final double EP2 = E2 / (1 - E2);
    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
    /**
     * Column letters cycle through three sets of eight, chosen by (zone - 1) % 3.
     */
    private static final String[] COLUMN_SETS = {"ABCDEFGH", "JKLMNPQR", "STUVWXYZ"};
    /**
     * Twenty row letters; the row index is the 100-km northing count modulo 20.
     */
    private static final String ROWS = "ABCDEFGHJKLMNPQRSTUV";

    private final Angle latitude;
    private final Angle longitude;
    private final String text;

    private MGRSCoord(Angle latitude, Angle longitude, String text) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.text = text;
    }

    public Angle getLatitude() {
        return latitude;
    }

    public Angle getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return text;
    }

    /** precision: digits of easting and of northing, 1 to 5 (5 = 1 m). */
    public static MGRSCoord fromLatLon(Angle latitude, Angle longitude, int precision) {
        double lat = latitude.getDegrees(), lon = longitude.getDegrees();
        if (lat < -80 || lat > 84) throw new IllegalArgumentException("Latitude outside MGRS: " + lat);
        // Out-of-range precision is clamped rather than rejected, e.g. 7 becomes 5 and 0 becomes
        // 1.
        precision = Math.max(1, Math.min(5, precision));
        int zone = zoneOf(lat, lon);
        double[] en = toUtm(lat, lon, zone);
        // E.g. for lat 50, floor(130 / 8) = 16 gives band U; the cap keeps 80 to 84N in X, the
        // last band.
        int band = Math.min((int) Math.floor((lat + 80) / 8), BANDS.length() - 1);
        // Eastings in a zone start in 100-km square 1, so e.g. 412345 m gives index 3, which in
        // zone 33 (set STUVWXYZ) is V.
        int col = (int) Math.floor(en[0] / 100000) - 1;
        // Even zones start their row letters five rows later.
        int row = ((int) Math.floor(en[1] / 100000) + (zone % 2 == 0 ? 5 : 0)) % 20;
        int divisor = (int) Math.pow(10, 5 - precision);
        // Digits are truncated, not rounded: with precision 3 the divisor is 100, and 12345 m
        // within the square gives 123.
        int e = ((int) Math.floor(en[0]) % 100000) / divisor;
        int n = ((int) Math.floor(en[1]) % 100000) / divisor;
        String text = String.format(Locale.US, "%d%c %c%c %0" + precision + "d %0" + precision + "d", zone, BANDS.charAt(band),
                COLUMN_SETS[(zone - 1) % 3].charAt(col), ROWS.charAt(row), e, n);
        return new MGRSCoord(latitude, longitude, text);
    }

    /** Parses "33UXP1234567890" or "33U XP 12345 67890"; IllegalArgumentException when it is not MGRS. */
    public static MGRSCoord fromString(String text) {
        String s = text.toUpperCase(Locale.US).replaceAll("\\s", "");
        int i = 0;
        while (i < s.length() && i < 2 && Character.isDigit(s.charAt(i))) i++;
        // After the zone there must be at least the band, column and row letters.
        if (i == 0 || s.length() < i + 3) throw new IllegalArgumentException("Not MGRS: " + text);
        int zone = Integer.parseInt(s.substring(0, i));
        int band = BANDS.indexOf(s.charAt(i));
        int col = COLUMN_SETS[(zone - 1) % 3].indexOf(s.charAt(i + 1));
        int row = ROWS.indexOf(s.charAt(i + 2));
        String digits = s.substring(i + 3);
        // Easting and northing digits must pair up, with at most five each; no digits at all is
        // accepted and yields the square's corner.
        if (zone < 1 || zone > 60 || band < 0 || col < 0 || row < 0 || digits.length() % 2 != 0 || digits.length() > 10
                || !digits.matches("[0-9]*")) {
            throw new IllegalArgumentException("Not MGRS: " + text);
        }
        int precision = digits.length() / 2;
        double scale = Math.pow(10, 5 - precision);
        double e = (col + 1) * 100000.0 + (precision == 0 ? 0 : Integer.parseInt(digits.substring(0, precision)) * scale);
        // The row letter is turned back into a 100-km northing count, undoing the even-zone shift;
        // adding 20 keeps the index non-negative.
        double n = ((row - (zone % 2 == 0 ? 5 : 0) + 20) % 20) * 100000.0
                + (precision == 0 ? 0 : Integer.parseInt(digits.substring(precision)) * scale);
        double bandBottom = -80 + band * 8;
        boolean south = bandBottom < 0;
        // The northing of the band's southern edge on the zone's central meridian is the lower
        // limit that the row repetition is pushed above.
        double minNorthing = toUtm(bandBottom, (zone - 1) * 6 - 180 + 3, zone)[1];
        // The row letter repeats every 2000 km; take the repetition that lies in the band.
        while (n < minNorthing - 100000) n += 2000000;
        double[] ll = fromUtm(e, n, zone, south);
        return new MGRSCoord(Angle.fromDegrees(ll[0]), Angle.fromDegrees(ll[1]), text.trim());
    }

    private static int zoneOf(double lat, double lon) {
        int zone = (int) Math.floor((lon + 180) / 6) + 1;
        // Longitude 180 would give zone 61, so it is put in zone 60.
        if (zone > 60) zone = 60;
        // Zone 32 is widened over 3 to 12E between 56 and 64N.
        if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12) zone = 32;
        // From 72N, zones 31, 33, 35 and 37 are widened to cover the even zones 32, 34 and 36.
        if (lat >= 72) {
            if (lon >= 0 && lon < 9) zone = 31;
            else if (lon >= 9 && lon < 21) zone = 33;
            else if (lon >= 21 && lon < 33) zone = 35;
            else if (lon >= 33 && lon < 42) zone = 37;
        }
        return zone;
    }

    /**
     * Length in metres of the meridian from the equator to latitude phi (radians), as a series in
     * E2.
     */
    private static double meridianArc(double phi) {
        double e4 = E2 * E2, e6 = e4 * E2;
        return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));
    }

    /** {easting, northing} in the zone; northing has 10,000 km added south of the equator. */
    private static double[] toUtm(double lat, double lon, int zone) {
        double phi = Math.toRadians(lat);
        double lambda0 = Math.toRadians((zone - 1) * 6 - 180 + 3);
        double n = A / Math.sqrt(1 - E2 * Math.sin(phi) * Math.sin(phi));
        double t = Math.tan(phi) * Math.tan(phi);
        double c = EP2 * Math.cos(phi) * Math.cos(phi);
        double a = Math.cos(phi) * (Math.toRadians(lon) - lambda0);
        double m = meridianArc(phi);
        // 500 km is added so eastings stay positive west of the central meridian.
        double easting = K0 * n * (a + (1 - t + c) * a * a * a / 6 + (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120) + 500000;
        double northing = K0 * (m + n * Math.tan(phi) * (a * a / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
        if (lat < 0) northing += 10000000;
        return new double[]{easting, northing};
    }

    /** {latitude, longitude} in degrees. */
    private static double[] fromUtm(double easting, double northing, int zone, boolean south) {
        double x = easting - 500000;
        double y = south ? northing - 10000000 : northing;
        double m = y / K0;
        double mu = m / (A * (1 - E2 / 4 - 3 * E2 * E2 / 64 - 5 * E2 * E2 * E2 / 256));
        double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
        // Footpoint latitude: the latitude whose meridian arc equals the northing, found by a
        // series in e1.
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu) + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
        double n1 = A / Math.sqrt(1 - E2 * Math.sin(phi1) * Math.sin(phi1));
        double t1 = Math.tan(phi1) * Math.tan(phi1);
        double c1 = EP2 * Math.cos(phi1) * Math.cos(phi1);
        double r1 = A * (1 - E2) / Math.pow(1 - E2 * Math.sin(phi1) * Math.sin(phi1), 1.5);
        double d = x / (n1 * K0);
        double lat = phi1 - (n1 * Math.tan(phi1) / r1) * (d * d / 2 - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * EP2) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * EP2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lon = (d - (1 + 2 * t1 + c1) * d * d * d / 6 + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * EP2 + 24 * t1 * t1) * Math.pow(d, 5) / 120)
                / Math.cos(phi1);
        // Adds back the zone's central meridian, e.g. 15E for zone 33.
        return new double[]{Math.toDegrees(lat), (zone - 1) * 6 - 180 + 3 + Math.toDegrees(lon)};
    }
}
