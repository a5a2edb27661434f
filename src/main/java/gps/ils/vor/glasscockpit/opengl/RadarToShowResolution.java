/*
 * Maps the aircraft label modes NONE, CALL_SIGN and ALTITUDE to localized display strings; the
 * label field holds the chosen mode and defaults to CALL_SIGN.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;

public class RadarToShowResolution {

    //@formatter:off
    public static final int NONE = 0;
    public static final int CALL_SIGN = 1;
    public static final int ALTITUDE = 2;
    public int label = CALL_SIGN;
    //@formatter:on

    public static String getLabelDisplayedName(Context context, int vals) {
        String result;
        switch (vals) {
            case NONE:
                result = context.getString(R.string.RadarAircraftLabel_None);
                break;
            case CALL_SIGN:
                result = context.getString(R.string.RadarAircraftLabel_CallSign);
                break;
            case ALTITUDE:
                result = context.getString(R.string.RadarAircraftLabel_Altitude);
                break;
            // Any value other than the three modes yields an empty string.
            default:
                result = "";
        }
        return result;
    }

    /**
     * Each entry sits at the index equal to its mode constant, so a selection index from this
     * array can be stored directly in label.
     */
    public static String[] getLabelPossibilities(Context context) {
        String[] pos = new String[3];
        pos[0] = getLabelDisplayedName(context, NONE);
        pos[1] = getLabelDisplayedName(context, CALL_SIGN);
        pos[2] = getLabelDisplayedName(context, ALTITUDE);
        return pos;
    }
}
