/*
 * Maps the three aircraft label modes to localized strings; each instance holds its chosen mode,
 * which defaults to call sign.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;

public class AircraftLabel
{
	public static final int NONE = 0, CALL_SIGN = 1, ALTITUDE = 2;

	public int label = CALL_SIGN;

	public static String labelText(Context ctx, int type) {
		switch (type) {
			case CALL_SIGN:
				return ctx.getString(R.string.RadarAircraftLabel_CallSign);
			case ALTITUDE:
				return ctx.getString(R.string.RadarAircraftLabel_Altitude);
			case NONE:
				return ctx.getString(R.string.RadarAircraftLabel_None);
			default:
				// Unknown codes give an empty string, not an exception.
				return "";
		}
	}

}
