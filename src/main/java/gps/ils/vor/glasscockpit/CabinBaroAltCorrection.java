/*
 * Corrects cabin barometric altitude for a speed-dependent error, using one calibration point
 * stored on the active aircraft as "speed;correct;measured". loadActiveAircraft must run first to
 * fill the static fields. Until it succeeds, or after it fails, getCorrectedAltitude returns its
 * input unchanged.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;

import java.util.Locale;

public class CabinBaroAltCorrection {

    private static float mSpeed_kmh = -1E06F;
    private static float mCorrAlt_m = -1E06F;
    private static float mAltDiff_m = -1E06F;
    private static float mConst = -1E06F;

    private static void resetVariables()
    {
        mSpeed_kmh = -1E06F;
        mCorrAlt_m = -1E06F;
        mAltDiff_m = -1E06F;
        mConst = -1E06F;
    }

    public static String getBaroAltitudeCalibrationString(float speed_kmh, float correct_alt_m, float measured_alt_m)
    {
        // Locale.US keeps a dot as the decimal separator, so the ";" split and Float.valueOf can
        // read the string back.
        return  String.format (Locale.US, "%f;%f;%f", speed_kmh, correct_alt_m, measured_alt_m);
    }

    /**
     * Returns null for a null or empty string, for a field count other than three, or for any
     * unparsable number.
     */
    public static float [] parseBaroAltitudeCalibrationString(String calibrateString)
    {
        float[] speedCorrectMeasured = new float[3];
        if (calibrateString == null || calibrateString.isEmpty())
            return null;
        String[] splitted = calibrateString.split("[;]");
        if (splitted.length != 3)
            return null;
        try {
            speedCorrectMeasured[0] = Float.valueOf(splitted[0]); // speed
            speedCorrectMeasured[1] = Float.valueOf(splitted[1]); // correct_alt
            speedCorrectMeasured[2] = Float.valueOf(splitted[2]); // measured_alt
        }
        catch (NumberFormatException e) {
            return null;
        }
        return speedCorrectMeasured;
    }

    public static void loadActiveAircraft(Context context)
    {
        final AircraftItem ai = AircraftItem.GetActiveAircraft(context);
        if (ai == null) {
            resetVariables();
            return;
        }
        final float[] scm = parseBaroAltitudeCalibrationString(ai.mBaroCalibration);
        if (scm == null) {
            resetVariables();
            return;
        }
        mSpeed_kmh = scm[0];
        mCorrAlt_m = scm[1];
        // The error at the calibration point is measured minus correct altitude.
        mAltDiff_m = scm[2] - scm[1];
        mConst = AltitudeEngine.calculateCabinAltitudeDiffConst(mCorrAlt_m, scm[2]);
    }

    public static float getCorrectedAltitude(double cabin_alt_m, double cur_speed_kmh)
    {
        if (mSpeed_kmh == -1E06F) {
            return (float) cabin_alt_m;
        }
        if (cur_speed_kmh == -1E06) {
            return (float) cabin_alt_m;
        }
        if (cabin_alt_m == -1E06) {
            return (float) cabin_alt_m;
        }
        // The error changes linearly with altitude away from the calibration altitude and scales
        // with the square of the speed ratio. For example, with mAltDiff_m 30 and mConst 0, flying
        // at half the calibration speed gives 30 * 0.25 = 7.5, so a reading of 1000 m is corrected
        // to 992.5 m.
        double diff = mAltDiff_m + (cabin_alt_m - mCorrAlt_m) * mConst;
        diff = diff * (cur_speed_kmh/mSpeed_kmh) * (cur_speed_kmh/mSpeed_kmh);
        return (float) (cabin_alt_m - diff);
    }
}
