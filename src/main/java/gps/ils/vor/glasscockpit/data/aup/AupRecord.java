/*
 * Holds one AUP entry: an area code with its country code, a GMT validity window and a creation
 * stamp (both in milliseconds), and lower and upper altitude limits, with a validity check and a
 * readable form.
 */
package gps.ils.vor.glasscockpit.data.aup;

import gps.ils.vor.glasscockpit.data.AltitudeLimit;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.TimeZone;

public class AupRecord {
	public static final int TYPE_CODE_TIME = 1;

	public int id = -1;
	public long timeStamp = 0;	// Millis GMT
	public String code = "";
	public String countryCode = "";
	public long timeFrom = 0;	// Millis GMT
	public long timeTo = 0;     // Millis GMT
	/**
	 * The default limits of -100000 and 1000000 give a very wide band until real limits are
	 * assigned.
	 */
	public AltitudeLimit lowerLimit = new AltitudeLimit(-100000.f, 0);
	public AltitudeLimit upperLimit = new AltitudeLimit(1000000.f, 0);
	public int type;         // one of TYPE_XXX

	public AupRecord() {
		
	}
	
	public AupRecord(int _type) {
		type = TYPE_CODE_TIME;
	}

	/**
	 * The default zero times and empty code fail this check, so only a record whose window ends
	 * are both above zero and whose code is set counts as valid.
	 */
	public final boolean isValid() {
		return timeFrom > 0 && timeTo > 0 && !code.isEmpty();
	}

	@Override
	public final String toString() {
		// Both window ends are formatted in the GMT zone, which matches the stored millisecond
		// values.
		return countryCode + ", " + code + ", " + AppUtils.formatDateTimeSeconds(timeFrom, TimeZone.getTimeZone("GMT")) + ", " +
				AppUtils.formatDateTimeSeconds(timeTo, TimeZone.getTimeZone("GMT")) + ", " + lowerLimit + ", " + upperLimit;
	}
}
