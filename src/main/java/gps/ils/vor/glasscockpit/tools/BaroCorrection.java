/*
 * Corrects barometric altitude for a speed-dependent error, using static constants set from an
 * aircraft's calibration string. updateBaroCalibration parses "speed;alt1;alt2", stores the speed,
 * the first altitude and the altitude gap, and derives a slope constant. correctAltitude then
 * subtracts a correction that grows with the square of GPS speed over calibration speed. The value
 * -1e6 marks unknown: with no calibration loaded or either input unknown, the baro altitude comes
 * back unchanged.
 */
package gps.ils.vor.glasscockpit.tools;

import aircraft.Aircraft;

public class BaroCorrection
{
private static float mSpeed_kmh = -1e6f, mCorrAlt_m = -1e6f, mAltDiff_m = -1e6f, mConst = -1e6f;

    public static float correctAltitude (double baroalt, double gpsspeed)
    {
        if (mSpeed_kmh == -1e6f) return (float) baroalt;
        if (gpsspeed == -1e6) return (float) baroalt;
        if (baroalt == -1e6) return (float) baroalt;
        // At the calibration speed the full gap is subtracted; e.g. speed 100, calibration speed
        // 200, gap 30 m and constant 0 subtract 0.25 × 30 = 7.5 m.
        return (float) ( baroalt - gpsspeed / mSpeed_kmh * (gpsspeed / mSpeed_kmh * (mAltDiff_m + mConst * (baroalt - mCorrAlt_m))));
    }


    /** Update constants from the 'aircraft' descriptor */
    public static void updateBaroCalibration (Aircraft aircraft)
    {
        // A missing aircraft or an unparseable field resets every constant to -1e6, which turns
        // correction off.
        if (aircraft == null)
        {
            mSpeed_kmh = mCorrAlt_m = mAltDiff_m = mConst = -1e6f;
            return;
        }
        String baroCalibrationField = aircraft.baroCalibration;
        float[] parts = parseBaroCalibration (baroCalibrationField);
        if (parts == null)
        {
            mSpeed_kmh = mCorrAlt_m = mAltDiff_m = mConst = -1e6f;
            return;
        }

        mSpeed_kmh = parts[0];
        float alt1 = parts[1], alt2 = parts[2];
        mCorrAlt_m = alt1;
        mAltDiff_m = alt2 - alt1;

        final double SEA_PR = 1013.25, TEMP_ISA = 15.0;
        double alt1BasePr = AirDataHelper.standardPressureAt (SEA_PR, TEMP_ISA,alt1);
        double alt2BasePr = AirDataHelper.standardPressureAt (SEA_PR, TEMP_ISA, alt2);
        double alt1BaroAlt = AirDataHelper.pressureToAltitude (SEA_PR, 0.5 * alt1BasePr);
        double alt2BaroAlt = AirDataHelper.pressureToAltitude (SEA_PR, 0.5 * alt2BasePr);
        double calibratedAltDiff = (double) alt2 - alt1;
        double baroAltDiff = alt2BaroAlt - alt1BaroAlt;
        mConst = (float)((calibratedAltDiff - baroAltDiff) / (alt1 - alt1BaroAlt));
    }


    /** Parse baro calibration string which is in CSV format in one line, using ';' as delimiter.
        Returns float array with 3 items, or null. */
    public static float[] parseBaroCalibration (String fld)
    {
        if (fld != null && !fld.isEmpty())
        {
            // Commas become dots so decimal commas parse, which is why ';' separates fields; e.g.
            // "120,5;300;350" gives 120.5, 300, 350.
            fld = fld.replaceAll (",", ".");
            String parts[] = fld.split ("[;]");
            // Exactly three fields are needed; a non-numeric field also yields null.
            if (parts.length != 3)
                return null;
            float[] f = new float[3];
            try
            {
                f[0] = Float.valueOf (parts[0]);
                f[1] = Float.valueOf (parts[1]);
                f[2] = Float.valueOf (parts[2]);
                return f;
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return null;
    }


}
