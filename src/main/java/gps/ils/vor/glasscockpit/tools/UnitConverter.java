/*
 * Holds the unit choices as static state shared by the whole process, converts values between
 * units and returns their labels. loadUnitPreferences checks each stored choice and writes the
 * static fields. The getters, the label methods and the conversions without a target argument read
 * those fields at call time, so a value converted before a reload keeps the old unit. Each
 * conversion family scales the source into one base unit and then out to the target, and passes
 * the NONE_FVALUE marker through unchanged. Angle normalisation and great-circle distance, bearing
 * and destination helpers complete the class.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.SharedPreferences;

/**
 * The units the user chose in the settings (altitude, distance, speed, vertical speed, runway
 * length, weight, arm, wind speed, visibility), conversions between units and their labels, and the
 * great-circle helpers the conversions are used with. loadUnitPreferences reads the settings; until
 * then feet, nautical miles, knots, ft/min, kg and mm are used.
 */
public final class UnitConverter {

    /**
     * Unit ids are small ints compared with ==. Each group starts at 0, which is also the value
     * loadUnitPreferences falls back to. The groups overlap in value (FEET, NM, KNOT and KG are
     * all 0), so an id only has a meaning together with the method it is passed to.
     */
    public static final int FEET = 0;
    public static final int M = 1;
    /**
     * NM, KM and SM have the same values as KNOT, KMH and MPH, which lets convertSpeedBasic reuse
     * convertDistance.
     */
    public static final int NM = 0;
    public static final int KM = 1;
    public static final int SM = 2;
    public static final int KNOT = 0;
    public static final int KMH = 1;
    public static final int MPH = 2;
    public static final int VS_FEETMIN = 0;
    public static final int VS_MS = 1;
    /**
     * RWY_LENGTH_FEET and RWY_LENGTH_M equal FEET and M, so runway lengths go through
     * convertAltitude.
     */
    public static final int RWY_LENGTH_FEET = 0;
    public static final int RWY_LENGTH_M = 1;
    public static final int KG = 0;
    public static final int LB = 1;
    public static final int ARM_MM = 0;
    public static final int ARM_M = 1;
    public static final int ARM_IN = 2;
    /**
     * The wind speed ids add WS_MS at 3 to the speed ids, and only convertWindSpeedUnits knows it.
     */
    public static final int WS_KNOT = 0;
    public static final int WS_KMH = 1;
    public static final int WS_MPH = 2;
    public static final int WS_MS = 3;

    /**
     * Marker for a missing value. -1e6 is exact in both float and double, so the conversions'
     * double comparison matches a marker passed in either type.
     */
    public static final float NONE_FVALUE = -1e6f;
    /**
     * Metres in one foot; convertAltitude divides metres by it to reach feet.
     */
    public static final float FEET_TO_M = 0.3048f;
    /**
     * The conversions multiply nautical miles and knots by this to reach km, and divide km by it
     * on the way back.
     */
    public static final float KM_TO_NM = 1.85166f;
    /**
     * Multiplies statute miles and mph into km.
     */
    public static final float KM_TO_SM = 1.609344f;
    /**
     * Multiplies pounds into kg.
     */
    public static final float LB_TO_KG = 0.45359236f;
    /**
     * MM_TO_M and IN_TO_M scale millimetres and inches into metres for convertLength.
     */
    public static final float MM_TO_M = 0.001f;
    public static final float IN_TO_M = 0.0254f;
    /** 1 m/s in ft/min. */
    public static final float MS_TO_FEETMIN = 196.85039f;
    /**
     * Sphere radius used by every great-circle method; distances going into and out of those
     * methods are in metres.
     */
    public static final double EARTH_RADIUS = 6.373E06;

    /**
     * Current unit choices, read by the getters and by the conversions that take no target. They
     * hold these defaults until loadUnitPreferences runs.
     */
    private static int altUnit = FEET;
    private static int distUnit = NM;
    private static int speedUnit = KNOT;
    private static int vsUnit = VS_FEETMIN;
    private static int rwyLengthUnit = RWY_LENGTH_FEET;
    private static int weightUnit = KG;
    private static int armUnit = ARM_MM;
    private static int windSpeedUnit = WS_KNOT;
    /**
     * Visibility reuses the distance ids NM, KM and SM, but it is chosen separately from distUnit.
     */
    private static int visibilityUnit = NM;
    /** Directions are shown magnetic (true) or true (false). */
    public static boolean isDirMagnetic = true;

    /**
     * The labels are public and not final. The label getters read them on every call, so a
     * reassigned label appears in every later label.
     */
    public static String unitStr_feet = "ft";
    public static String unitStr_m = "m";
    public static String unitStr_nm = "nm";
    public static String unitStr_km = "km";
    public static String unitStr_sm = "sm";
    public static String unitStr_knot = "knot";
    public static String unitStr_kmh = "km/h";
    public static String unitStr_mph = "mph";
    public static String unitStr_feetmin = "ft/min";
    public static String unitStr_ms = "m/s";
    public static String unitStr_kg = "kg";
    public static String unitStr_lb = "lb";
    public static String unitStr_mm = "mm";
    public static String unitStr_in = "in";
    public static String unitStr_dir_mag = "mag";
    public static String unitStr_dir_true = "true";

    private UnitConverter() {
    }

    /**
     * Choices are stored as strings. A missing key reads as "0". A non-numeric string throws
     * NumberFormatException, and a value stored under another type makes getString throw
     * ClassCastException. Both land in the catch and give 0, the first choice of every group.
     */
    private static int readChoice(SharedPreferences prefs, String key) {
        try {
            return Integer.parseInt(prefs.getString(key, "0"));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Reads the unit settings; unknown values fall back to the first choice. */
    public static void loadUnitPreferences(SharedPreferences prefs) {
        // Each value is checked against the ids its group allows. A stored 7 for speedUnit
        // therefore becomes KNOT instead of an id that the label switches would show as "?".
        int choice = readChoice(prefs, "speedUnit");
        speedUnit = (choice == KMH || choice == MPH) ? choice : KNOT;
        choice = readChoice(prefs, "distanceUnit");
        distUnit = (choice == KM || choice == SM) ? choice : NM;
        // Two-choice groups compare against their one non-zero id; anything else, negatives
        // included, gives the 0 choice.
        rwyLengthUnit = readChoice(prefs, "rwyDimension") == RWY_LENGTH_M ? RWY_LENGTH_M : RWY_LENGTH_FEET;
        altUnit = readChoice(prefs, "altitudeUnit") == M ? M : FEET;
        vsUnit = readChoice(prefs, "verticalSpeedUnit") == VS_MS ? VS_MS : VS_FEETMIN;
        weightUnit = readChoice(prefs, "weightUnit") == LB ? LB : KG;
        choice = readChoice(prefs, "armUnit");
        armUnit = (choice == ARM_M || choice == ARM_IN) ? choice : ARM_MM;
        choice = readChoice(prefs, "METARspeedUnit");
        // The wind speed group accepts the range 1..3: a stored 3 gives WS_MS and a stored 4 gives
        // WS_KNOT.
        windSpeedUnit = (choice >= WS_KMH && choice <= WS_MS) ? choice : WS_KNOT;
        choice = readChoice(prefs, "METARvisibilityUnit");
        // Visibility is read from its own key but uses the distance ids.
        visibilityUnit = (choice == KM || choice == SM) ? choice : NM;
    }

    public static boolean isInvalid(float value) {
        // Exact equality with the marker; values near it are treated as ordinary numbers.
        return value == NONE_FVALUE;
    }

    // ---------------------------------------------------------------------------------------------
    // Current units and their labels
    // ---------------------------------------------------------------------------------------------

    public static int getAltUnit() {
        return altUnit;
    }

    /**
     * getAltUnit, getAltitudeUnit and getHeightUnit all return the same field.
     */
    public static int getAltitudeUnit() {
        return altUnit;
    }

    /** Heights over terrain use the altitude unit. */
    public static int getHeightUnit() {
        return altUnit;
    }

    public static int getDistUnit() {
        return distUnit;
    }

    public static int getSpeedUnit() {
        return speedUnit;
    }

    public static int getVsUnit() {
        return vsUnit;
    }

    public static int getRwyLengthUnit() {
        return rwyLengthUnit;
    }

    public static int getWeightUnit() {
        return weightUnit;
    }

    public static int getArmUnit() {
        return armUnit;
    }

    public static int getWindSpeedUnit() {
        return windSpeedUnit;
    }

    public static String getAltUnitLabel(int unit) {
        // Ids other than FEET and M give "?" rather than throwing.
        switch (unit) {
            case FEET: return unitStr_feet;
            case M: return unitStr_m;
            default: return "?";
        }
    }

    public static String getCurrentAltUnitLabel() {
        return getAltUnitLabel(altUnit);
    }

    /**
     * getAltitudeUnitName, getAltitudeUnitText and getHeightUnitName all return the same label as
     * getCurrentAltUnitLabel.
     */
    public static String getAltitudeUnitName() {
        return getCurrentAltUnitLabel();
    }

    public static String getAltitudeUnitText() {
        return getCurrentAltUnitLabel();
    }

    public static String getHeightUnitName() {
        return getCurrentAltUnitLabel();
    }

    public static String getDistUnitLabel(int unit) {
        switch (unit) {
            case NM: return unitStr_nm;
            case KM: return unitStr_km;
            case SM: return unitStr_sm;
            default: return "?";
        }
    }

    public static String getCurrentDistUnitLabel() {
        return getDistUnitLabel(distUnit);
    }

    /** Label of the current distance unit. */
    public static String getDistanceUnit() {
        return getCurrentDistUnitLabel();
    }

    public static String getSpeedUnitLabel() {
        // Reads speedUnit directly, unlike the altitude and distance label methods, which take an
        // id.
        switch (speedUnit) {
            case KNOT: return unitStr_knot;
            case KMH: return unitStr_kmh;
            case MPH: return unitStr_mph;
            default: return "?";
        }
    }

    /** Label of the wind speed unit, the unit of speeds in weather charts. */
    public static String getSpeedUnitText() {
        return getWindSpeedUnitLabel();
    }

    public static String getVsUnitLabel() {
        // Any value other than VS_MS gives ft/min, so this label never becomes "?".
        return vsUnit == VS_MS ? unitStr_ms : unitStr_feetmin;
    }

    public static String getRwyLengthUnitLabel() {
        return rwyLengthUnit == RWY_LENGTH_M ? unitStr_m : unitStr_feet;
    }

    public static String getWeightUnitLabel(int unit) {
        switch (unit) {
            case KG: return unitStr_kg;
            case LB: return unitStr_lb;
            default: return "?";
        }
    }

    public static String getArmUnitLabel(int unit) {
        switch (unit) {
            case ARM_MM: return unitStr_mm;
            case ARM_M: return unitStr_m;
            case ARM_IN: return unitStr_in;
            default: return "?";
        }
    }

    public static String getWindSpeedUnitLabel() {
        switch (windSpeedUnit) {
            case WS_KNOT: return unitStr_knot;
            case WS_KMH: return unitStr_kmh;
            case WS_MPH: return unitStr_mph;
            case WS_MS: return unitStr_ms;
            default: return "?";
        }
    }

    public static String getVisibilityUnitLabel() {
        // Looks up visibilityUnit in the distance labels, since both groups use NM, KM and SM.
        return getDistUnitLabel(visibilityUnit);
    }

    public static String getVisibilityUnitText() {
        return getVisibilityUnitLabel();
    }

    /** "mag" or "true": how directions are shown. */
    public static String getDirectionModeLabel() {
        return isDirMagnetic ? unitStr_dir_mag : unitStr_dir_true;
    }

    // ---------------------------------------------------------------------------------------------
    // Conversions; NONE_FVALUE (-1e6) and unknown units give NONE_FVALUE
    // ---------------------------------------------------------------------------------------------

    /** Feet and metres, through feet: 1000 ft gives 304.8 m. */
    public static float convertAltitude(double value, int sourceUnit, int targetUnit) {
        // The marker is checked first. Without this check, -1e6 ft would convert to -304800 m and
        // no longer be recognised as missing.
        if (value == NONE_FVALUE) return NONE_FVALUE;
        // When source and target are the same, the value is returned untouched, even for ids no
        // branch below knows.
        if (sourceUnit == targetUnit) return (float) value;
        // Metres are divided into feet first, e.g. 100 m gives 328.08 ft; an unknown source id
        // ends with the marker.
        if (sourceUnit == M) value /= FEET_TO_M;
        else if (sourceUnit != FEET) return NONE_FVALUE;
        // Feet are then scaled out to the target; FEET needs no step.
        if (targetUnit == M) value *= FEET_TO_M;
        else if (targetUnit != FEET) return NONE_FVALUE;
        return (float) value;
    }

    /** Into the current altitude unit. */
    public static float convertAltitude(double value, int sourceUnit) {
        // Fills in the current altUnit as the target. altitudeFromFeet and
        // convertAltitudeToCurrentUnit do the same, while altitudeToFeet, convertHeight and
        // lengthToFeet pass both ids through unchanged.
        return convertAltitude(value, sourceUnit, altUnit);
    }

    public static float convertAltitudeToCurrentUnit(double value, int sourceUnit) {
        return convertAltitude(value, sourceUnit, altUnit);
    }

    public static float altitudeFromFeet(double value, int sourceUnit) {
        return convertAltitude(value, sourceUnit, altUnit);
    }

    public static float altitudeToFeet(double value, int sourceUnit, int targetUnit) {
        return convertAltitude(value, sourceUnit, targetUnit);
    }

    public static float convertHeight(double value, int sourceUnit, int targetUnit) {
        return convertAltitude(value, sourceUnit, targetUnit);
    }

    /** Runway lengths in feet or metres. */
    public static float convertRwyLength(double value, int sourceUnit, int targetUnit) {
        return convertAltitude(value, sourceUnit, targetUnit);
    }

    public static float lengthToFeet(double value, int sourceUnit, int targetUnit) {
        return convertRwyLength(value, sourceUnit, targetUnit);
    }

    public static float convertToRwyLength(double value, int sourceUnit) {
        // Targets the current rwyLengthUnit, which works because the runway ids equal FEET and M.
        return convertRwyLength(value, sourceUnit, rwyLengthUnit);
    }

    /** nm, km and sm, through km: 10 nm gives 18.5166 km. */
    public static float convertDistance(double value, int sourceUnit, int targetUnit) {
        if (value == NONE_FVALUE) return NONE_FVALUE;
        if (sourceUnit == targetUnit) return (float) value;
        // The source is scaled into km, e.g. 10 sm gives 16.09 km; an unknown id yields the
        // marker.
        if (sourceUnit == NM) value *= KM_TO_NM;
        else if (sourceUnit == SM) value *= KM_TO_SM;
        else if (sourceUnit != KM) return NONE_FVALUE;
        // Then km is scaled out: 16.09 km in nm gives 8.69 nm.
        if (targetUnit == NM) value /= KM_TO_NM;
        else if (targetUnit == SM) value /= KM_TO_SM;
        else if (targetUnit != KM) return NONE_FVALUE;
        return (float) value;
    }

    public static float convertDistance(double value, int sourceUnit) {
        return convertDistance(value, sourceUnit, distUnit);
    }

    public static float convertToCurrentDistance(double value, int sourceUnit) {
        return convertDistance(value, sourceUnit, distUnit);
    }

    /** A visibility in km into the visibility unit. */
    public static float convertVisibility(double value_km) {
        // The input must be in km; 10 km with visibility in sm gives 6.21 sm.
        return convertDistance(value_km, KM, visibilityUnit);
    }

    /** knots, km/h and mph, through km/h. */
    public static float convertSpeedBasic(double value, int sourceUnit, int targetUnit) {
        // Delegates to convertDistance. This holds because KNOT, KMH and MPH share the values of
        // NM, KM and SM, so the distance factors apply per hour: 100 knots gives 185.17 km/h.
        return convertDistance(value, sourceUnit, targetUnit);
    }

    public static float convertToCurrentSpeed(double value, int sourceUnit) {
        // Converts into the current speedUnit.
        return convertSpeedBasic(value, sourceUnit, speedUnit);
    }

    /** Wind speeds: knots, km/h, mph and m/s, through km/h: 10 m/s gives 36 km/h. */
    public static float convertWindSpeedUnits(double value, int sourceUnit, int targetUnit) {
        if (value == NONE_FVALUE) return NONE_FVALUE;
        if (sourceUnit == targetUnit) return (float) value;
        // The source goes into km/h, with m/s using the factor 3.6. Example: 20 knots gives 37.03
        // km/h.
        if (sourceUnit == WS_KNOT) value *= KM_TO_NM;
        else if (sourceUnit == WS_MPH) value *= KM_TO_SM;
        else if (sourceUnit == WS_MS) value *= 3.6;
        else if (sourceUnit != WS_KMH) return NONE_FVALUE;
        // Then out of km/h: 37.03 km/h in m/s gives 10.29 m/s.
        if (targetUnit == WS_KNOT) value /= KM_TO_NM;
        else if (targetUnit == WS_MPH) value /= KM_TO_SM;
        else if (targetUnit == WS_MS) value /= 3.6;
        else if (targetUnit != WS_KMH) return NONE_FVALUE;
        return (float) value;
    }

    /** Into the wind speed unit. */
    public static float convertWindSpeed(double value, int sourceUnit) {
        // The target is windSpeedUnit, so the source id must be one of the WS_ ids.
        return convertWindSpeedUnits(value, sourceUnit, windSpeedUnit);
    }

    public static float convertSpeed(double value, int sourceUnit) {
        // Same as convertWindSpeed: the target is windSpeedUnit, not speedUnit.
        return convertWindSpeedUnits(value, sourceUnit, windSpeedUnit);
    }

    /** ft/min and m/s: 1 m/s gives 196.85 ft/min. */
    public static float convertVerticalSpeed(double value, int sourceUnit, int targetUnit) {
        if (value == NONE_FVALUE) return NONE_FVALUE;
        if (sourceUnit == targetUnit) return (float) value;
        // m/s is multiplied into ft/min, and the target step divides back, e.g. 500 ft/min in m/s
        // gives 2.54.
        if (sourceUnit == VS_MS) value *= MS_TO_FEETMIN;
        else if (sourceUnit != VS_FEETMIN) return NONE_FVALUE;
        if (targetUnit == VS_MS) value /= MS_TO_FEETMIN;
        else if (targetUnit != VS_FEETMIN) return NONE_FVALUE;
        return (float) value;
    }

    /** kg and lb, through kg: 10 lb gives 4.536 kg. */
    public static float convertWeight(double value, int sourceUnit, int targetUnit) {
        if (value == NONE_FVALUE) return NONE_FVALUE;
        if (sourceUnit == targetUnit) return (float) value;
        // Pounds go into kg and then out again: 100 kg in lb gives 220.46 lb.
        if (sourceUnit == LB) value *= LB_TO_KG;
        else if (sourceUnit != KG) return NONE_FVALUE;
        if (targetUnit == LB) value /= LB_TO_KG;
        else if (targetUnit != KG) return NONE_FVALUE;
        return (float) value;
    }

    /** Arms (lengths) in mm, m and in, through m: 1 m gives 39.37 in. */
    public static float convertLength(double value, int sourceUnit, int targetUnit) {
        if (value == NONE_FVALUE) return NONE_FVALUE;
        if (sourceUnit == targetUnit) return (float) value;
        // The source goes into metres and then out: 1500 mm in inches gives 1.5 m, then 59.06 in.
        if (sourceUnit == ARM_MM) value *= MM_TO_M;
        else if (sourceUnit == ARM_IN) value *= IN_TO_M;
        else if (sourceUnit != ARM_M) return NONE_FVALUE;
        if (targetUnit == ARM_MM) value /= MM_TO_M;
        else if (targetUnit == ARM_IN) value /= IN_TO_M;
        else if (targetUnit != ARM_M) return NONE_FVALUE;
        return (float) value;
    }

    // ---------------------------------------------------------------------------------------------
    // Angles
    // ---------------------------------------------------------------------------------------------

    /** Into 0..360. */
    public static double normalizeAngle360(double angle) {
        // Java's % keeps the sign of the dividend, so -30 stays -30 here and the next line lifts
        // it to 330; 725 gives 5.
        angle %= 360.0;
        return angle < 0 ? angle + 360.0 : angle;
    }

    public static float normalizeAngle(float angle) {
        return (float) normalizeAngle360(angle);
    }

    public static double normalizeBearing(double angle) {
        return normalizeAngle360(angle);
    }

    public static double normalizeHeading(double angle) {
        return normalizeAngle360(angle);
    }

    /** One step into 0..360 for courses within -360..720. */
    public static float normalizeCourse(float course) {
        // A single add or subtract, not a modulo: -30 gives 330, 400 gives 40, and 360 itself is
        // kept. Inputs beyond -360..720 stay outside 0..360.
        if (course < 0) course += 360;
        if (course > 360) course -= 360;
        return course;
    }

    /** Into -180..180. */
    public static float normalizeAngle180(float angle) {
        float a = (float) normalizeAngle360(angle);
        // Values above 180 wrap down, so 270 gives -90, while 180 stays 180.
        return a > 180 ? a - 360 : a;
    }

    // ---------------------------------------------------------------------------------------------
    // Great circle on a sphere of EARTH_RADIUS
    // ---------------------------------------------------------------------------------------------

    /** Distance in metres (haversine). */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        // Haversine with inputs in degrees. a is the squared half-chord. atan2 of sqrt(a) and
        // sqrt(1 - a) gives half the central angle, and doubling it and multiplying by
        // EARTH_RADIUS gives the arc length.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * EARTH_RADIUS;
    }

    /**
     * distance, distanceM and distanceMeters give the same result as calculateDistance, in metres.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        return calculateDistance(lat1, lon1, lat2, lon2);
    }

    public static double distanceM(double lat1, double lon1, double lat2, double lon2) {
        return calculateDistance(lat1, lon1, lat2, lon2);
    }

    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        return calculateDistance(lat1, lon1, lat2, lon2);
    }

    /** Initial bearing from the first point to the second, -180..180 degrees. */
    public static double calculateBearing(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1), phi2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        // y and x are the east and north parts of the initial direction, and atan2 puts 0 at north
        // and 90 at east. Example: from 0,0 to 0,1 gives y = sin(1°) and x = 0, so 90 degrees.
        double y = Math.sin(dLon) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
        return Math.toDegrees(Math.atan2(y, x));
    }

    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        return calculateBearing(lat1, lon1, lat2, lon2);
    }

    /** Initial bearing, 0..360 degrees. */
    public static double bearingDegrees(double lat1, double lon1, double lat2, double lon2) {
        // Lifts negative atan2 results into 0..360, so -90 becomes 270.
        return normalizeAngle360(calculateBearing(lat1, lon1, lat2, lon2));
    }

    public static double trueCourse(double lat1, double lon1, double lat2, double lon2) {
        // Same value as bearingDegrees.
        return bearingDegrees(lat1, lon1, lat2, lon2);
    }

    /** Stores into result {lat, lon} the point at distance (m) from the origin in the bearing (degrees). */
    public static void computeDestination(double lat, double lon, double bearing, double distance, double[] result) {
        // Distance divided by the radius gives the central angle in radians.
        double d = distance / EARTH_RADIUS;
        double phi1 = Math.toRadians(lat), brg = Math.toRadians(bearing);
        double phi2 = Math.asin(Math.sin(phi1) * Math.cos(d) + Math.cos(phi1) * Math.sin(d) * Math.cos(brg));
        // The new longitude is the origin's longitude plus an atan2 offset and is not wrapped, so
        // crossing the antimeridian can give values beyond ±180.
        double lambda2 = Math.toRadians(lon)
                + Math.atan2(Math.sin(brg) * Math.sin(d) * Math.cos(phi1), Math.cos(d) - Math.sin(phi1) * Math.sin(phi2));
        // result must hold at least two elements; it is written in place and nothing is returned.
        result[0] = Math.toDegrees(phi2);
        result[1] = Math.toDegrees(lambda2);
    }
}
