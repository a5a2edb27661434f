/*
 * Corrects a barometric altitude for a cabin pressure error that grows with the square of
 * airspeed. loadActiveAircraft parses the aircraft's "speed;correct altitude;measured altitude"
 * calibration string into static fields that every caller shares. getCorrectedAltitude then
 * applies those fields. Until a load succeeds, or after a failed load resets the fields, it
 * returns its input unchanged. A load must therefore come before correction for the correction to
 * take effect.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;

import aircraft.Aircraft;

public class CabinBaroAltCorrection {
    /**
     * -1000000 marks "not set" in all four fields, but getCorrectedAltitude tests only mSpeed_kmh
     * to decide whether a calibration is loaded.
     */
    private static float mSpeed_kmh = -1000000;
    private static float mCorrAlt_m = -1000000;
    private static float mAltDiff_m = -1000000;
    private static float mConst = -1000000;

    public static String getBaroAltitudeCalibrationString(float speed_kmh, float correct_altitude_m, float altitude_m) {
        // String.format uses the default locale, which may print decimal commas; turning them into
        // dots keeps the ';' separated string readable by parseBaroAltitudeCalibrationString.
        return String.format("%f;%f;%f", speed_kmh, correct_altitude_m, altitude_m).replaceAll(",", ".");
    }

    public static float getCorrectedAltitude(double altitude, double speed_kmh) {
        if (mSpeed_kmh == -1000000) return (float) (altitude);
        if (speed_kmh == -1000000) return (float) (altitude);
        if (altitude == -1000000) return (float) (altitude);
        // Subtracts the error scaled by (speed / calibration speed)². Example: calibration at 200
        // km/h with correct 1000 m and measured 1030 m gives mAltDiff_m 30. At altitude 1000 m and
        // 100 km/h the factor is 0.25, the correction is 7.5 m, and the result is 992.5 m.
        return (float) (altitude - (mAltDiff_m + (altitude - mCorrAlt_m) * mConst) * (speed_kmh / mSpeed_kmh) * (speed_kmh / mSpeed_kmh));
    }

    public static void loadActiveAircraft(Context context) {
        Aircraft aircraftItem = Aircraft.getActiveAircraft(context);
        loadActiveAircraft(aircraftItem);
    }

    public static void loadActiveAircraft(Aircraft aircraftItem) {
        if (aircraftItem == null) {
            resetVariables();
            return;
        }
        // A null, empty, non-numeric or wrongly split calibration string yields null here, which
        // clears any previous calibration instead of keeping it.
        float[] arr = parseBaroAltitudeCalibrationString(aircraftItem.baroCalibration);
        if (arr == null) {
            resetVariables();
            return;
        }
        mSpeed_kmh = arr[0];
        mCorrAlt_m = arr[1];
        // The error at the calibration point is stored as measured minus correct altitude, so a
        // positive value means the instrument reads high.
        mAltDiff_m = arr[2] - arr[1];
        mConst = calculateCabinAltitudeDiffConst(arr[1], arr[2]);
    }

    public static float[] parseBaroAltitudeCalibrationString(String data) {
        float arr[] = new float[3];
        if (data == null) return null;
        if (data.isEmpty()) return null;
        // Decimal commas are turned into dots before splitting, so ';' is the only field separator
        // and exactly three fields are required.
        data = data.replaceAll(",", ".");
        String[] vsData = data.split("[;]");
        if (vsData.length != 3) return null;
        try {
            arr[0] = Float.valueOf(vsData[0]);
            arr[1] = Float.valueOf(vsData[1]);
            arr[2] = Float.valueOf(vsData[2]);
        } catch (NumberFormatException e) {
            return null;
        }
        return arr;
    }

    private static void resetVariables() {
        mSpeed_kmh = -1000000;
        mCorrAlt_m = -1000000;
        mAltDiff_m = -1000000;
        mConst = -1000000;
    }

    /**
     * Relative difference of the altitude span between the correct and the measured altitude and the span of the
     * altitudes at half their standard pressures (the constant of the cabin pressure correction).
     */
    private static float calculateCabinAltitudeDiffConst(double altitudeLow, double altitudeHigh) {
        double p1 = AirDataHelper.standardPressureAt(AirDataHelper.STANDARD_QNH_HPA, AirDataHelper.STANDARD_TEMP, altitudeLow);
        double p2 = AirDataHelper.standardPressureAt(AirDataHelper.STANDARD_QNH_HPA, AirDataHelper.STANDARD_TEMP, altitudeHigh);
        double pa = AirDataHelper.pressureToAltitude(AirDataHelper.STANDARD_QNH_HPA, p1 * 0.5);
        double hiPa = AirDataHelper.pressureToAltitude(AirDataHelper.STANDARD_QNH_HPA, p2 * 0.5);
        return (float) ((altitudeHigh - altitudeLow - (hiPa - pa)) / (altitudeLow - pa));
    }
}
