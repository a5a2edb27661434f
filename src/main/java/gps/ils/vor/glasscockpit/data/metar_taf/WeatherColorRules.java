/*
 * Sorts weather into flight categories by visibility and ceiling and maps each category to a
 * color. One of five built-in schemes is read from default shared preferences at construction and
 * can be switched with setColorScheme. The scheme fills ruleArr with rules ordered from the lowest
 * category at index 0 upward. findRuleIndex picks the highest rule the weather meets, and the
 * color, name and view helpers build on that index. buildSegments splits a TAF into time segments
 * between all distinct forecast boundaries and gives each segment the worst category and the
 * strongest wind among the forecasts that cover it.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public final class WeatherColorRules {

	public static final int FAA = 0;
	public static final int GAFOR = 1;
	public static final int NATO = 2;
	public static final int ORBIFLY = 3;
	public static final int FIF = 4;

	public static final int NOT_DEFINED = -1;

	/**
	 * Holds the last value passed to setColorScheme; a value outside the five constants leaves
	 * ruleArr empty.
	 */
	private int colorScheme = NOT_DEFINED;

	public static final int MAX_ARRAY_SIZE = 9;
	private ArrayList<FlightCategory> ruleArr;
	private Context context = null;

	public static boolean isValid(float visibility) {
		// Returns "true" if visibility has valid value
		return visibility != -1e6;
	}// isValid

	/**
	 * Each fill method appends rules in rising order of their thresholds, starting from an
	 * all-zero entry that any input meets; findRuleIndex depends on this order, because a later
	 * passing rule overrides an earlier one.
	 */
	public static void fillFaaRules(ArrayList<FlightCategory> ruleArr) {
		ruleArr.add(new FlightCategory(0.0f, 0.0f, 0xff, 0x00, 0xff, new String[]{"BKN", "OVC"}, "LIFR", "Low IFR"));
		ruleArr.add(new FlightCategory(1.5f, 500.0f, 0xff, 0x46, 0x46, new String[]{"BKN", "OVC"}, "IFR", "IFR"));
		ruleArr.add(new FlightCategory(5.0f, 1000.0f, 0x1e, 0x64, 0xff, new String[]{"BKN", "OVC"}, "MVFR", "Marginal VFR"));
		ruleArr.add(new FlightCategory(8.0f, 3000.0f, 0x34, 0xff, 0x00, new String[]{"BKN", "OVC"}, "VFR", "VFR"));
	}// fillFaaRules

	public static void fillFifRules(ArrayList<FlightCategory> ruleArr) {
		ruleArr.add(new FlightCategory(0.0f, 0.0f, 0xff, 0x00, 0xff, new String[]{"BKN", "OVC"}, "F IFR", "IFR CAT II, III"));
		ruleArr.add(new FlightCategory(0.8f, 200.0f, 0xff, 0x00, 0x00, new String[]{"BKN", "OVC"}, "IFR", "IFR"));
		ruleArr.add(new FlightCategory(1.5f, 600.0f, 0xff, 0xa5, 0x00, new String[]{"BKN", "OVC"}, "S VFR", "Special VFR"));
		ruleArr.add(new FlightCategory(1.5f, 1000.0f, 0xff, 0xff, 0x00, new String[]{"BKN", "OVC"}, "G VFR", "G VFR"));
		ruleArr.add(new FlightCategory(5.0f, 2000.0f, 0xa0, 0xff, 0xa0, new String[]{"BKN", "OVC"}, "VFR", "VFR"));
		ruleArr.add(new FlightCategory(5.0f, 3500.0f, 0x00, 0xb0, 0x50, new String[]{"BKN", "OVC"}, "OPEN", "Open"));
		ruleArr.add(new FlightCategory(10.0f, 5000.0f, 0x1e, 0xa0, 0xff, new String[]{"BKN", "OVC"}, "CLEAR", "Clear"));
	}// fillFifRules

	public static void fillGaforRules(ArrayList<FlightCategory> ruleArr) {
		ruleArr.add(new FlightCategory(0.0f, 0.0f, 0xff, 0x46, 0x46, new String[]{"BKN", "OVC"}, "CLSD", "Closed"));
		ruleArr.add(new FlightCategory(1.5f, 500.0f, 0xff, 0x96, 0x00, new String[]{"BKN", "OVC"}, "MARG", "Marginal"));
		ruleArr.add(new FlightCategory(5.0f, 1000.0f, 0xff, 0xdc, 0x00, new String[]{"BKN", "OVC"}, "DIFF", "Difficult"));
		ruleArr.add(new FlightCategory(5.0f, 2000.0f, 0xff, 0xff, 0x6e, new String[]{"BKN", "OVC"}, "DIFF+", "Difficult+"));
		ruleArr.add(new FlightCategory(8.0f, 2000.0f, 0x34, 0xff, 0x00, new String[]{"BKN", "OVC"}, "OPEN", "Open"));
		ruleArr.add(new FlightCategory(10.0f, 5000.0f, 0x1e, 0x64, 0xff, new String[]{"BKN", "OVC"}, "CLEAR", "Clear"));
	}// fillGaforRules

	public static void fillNatoRules(ArrayList<FlightCategory> ruleArr) {
		ruleArr.add(new FlightCategory(0.0f, 0.0f, 0xff, 0x46, 0x46, new String[]{"BKN", "OVC"}, "RED", "Red"));	// RGB=(255,70,70)
		ruleArr.add(new FlightCategory(0.8f, 200.0f, 0xeb, 0xaf, 0x1e, new String[]{"BKN", "OVC"}, "AMB", "Amber"));
		ruleArr.add(new FlightCategory(1.6f, 300.0f, 0xff, 0xff, 0x00, new String[]{"BKN", "OVC"}, "YLO", "Yellow"));
		ruleArr.add(new FlightCategory(3.7f, 700.0f, 0x34, 0xff, 0x00, new String[]{"BKN", "OVC"}, "GRN", "Green"));
		ruleArr.add(new FlightCategory(5.0f, 1500.0f, 0xff, 0xff, 0xff, new String[]{"BKN", "OVC"}, "WHT", "White"));
		ruleArr.add(new FlightCategory(8.0f, 2500.0f, 0x41, 0x7b, 0xff, new String[]{"BKN", "OVC"}, "BLU", "Blue"));
		ruleArr.add(new FlightCategory(10.0f, 5000.0f, 0x0e, 0x4d, 0xe5, new String[]{"BKN", "OVC"}, "BLU+", "Blue+"));
	}// fillNatoRules

	public static void fillOrbiflyRules(ArrayList<FlightCategory> ruleArr) {
		ruleArr.add(new FlightCategory(0.0f, 0.0f, 0xff, 0x46, 0x46, new String[]{"BKN", "OVC"}, "FIFR", "Full IFR"));
		ruleArr.add(new FlightCategory(0.8f, 200.0f, 0xff, 0x96, 0xc8, new String[]{"BKN", "OVC"}, "IIFR", "Intense IFR"));
		ruleArr.add(new FlightCategory(1.5f, 500.0f, 0xff, 0xa5, 0x00, new String[]{"BKN", "OVC"}, "IFR", "IFR"));
		ruleArr.add(new FlightCategory(5.0f, 1000.0f, 0x1e, 0x64, 0xff, new String[]{"BKN", "OVC"}, "MVFR", "Marginal VFR"));
		ruleArr.add(new FlightCategory(8.0f, 3000.0f, 0x34, 0xff, 0x00, new String[]{"BKN", "OVC"}, "VFR", "VFR"));
	}// fillOrbiflyRules

	public static void applyScheme(ArrayList<FlightCategory> ruleArr, int colorScheme) {
		// Locks the list while it is cleared and refilled, so code that synchronizes on the same
		// list does not see it half built; an unknown scheme leaves the list empty.
		synchronized (ruleArr) {
			ruleArr.clear();
			switch (colorScheme) {
			case FAA:
				WeatherColorRules.fillFaaRules(ruleArr);
				break;
			case GAFOR:
				WeatherColorRules.fillGaforRules(ruleArr);
				break;
			case NATO:
				WeatherColorRules.fillNatoRules(ruleArr);
				break;
			case ORBIFLY:
				WeatherColorRules.fillOrbiflyRules(ruleArr);
				break;
			case FIF:
				WeatherColorRules.fillFifRules(ruleArr);
				break;
			default:
				break;
			}
		}
	}// applyScheme

	public final TafPeriod[] buildSegments(TafReport taf) {
		// Forecast segments to color code. It is defined as period between two time border lines - two neighbor
		// elements of array borderLineTimeArr.
		// Returns the array of segments, or null

		if (taf.forecastList == null || taf.forecastList.size() == 0)
			return null;

		// Gathers each distinct timeFrom and timeTo; a forecast with either time at zero means its
		// times were not decoded, so the whole TAF gets no segments.
		long[] borderLineTimeArr = null;
		ArrayList<Long> bordersArr = new ArrayList<Long>();
		for (int i = 0, size = taf.forecastList.size(); i < size; i++) {
			Forecast forecast = taf.forecastList.get(i);
			if (forecast.timeFrom == 0 || forecast.timeTo == 0) {
				bordersArr = null;
				break;
			}// if
			if (!bordersArr.contains(forecast.timeFrom))
				bordersArr.add(forecast.timeFrom);
			if (!bordersArr.contains(forecast.timeTo))
				bordersArr.add(forecast.timeTo);
		}// for
		if (bordersArr != null) {
			Collections.sort(bordersArr);
			int arrSize = bordersArr.size();
			// Fewer than two distinct borders give no interval, so borderLineTimeArr stays null;
			// for example, borders {100, 200, 300, 400} give the three segments 100-200, 200-300
			// and 300-400.
			if (--arrSize > 0) {
				borderLineTimeArr = new long[arrSize + 1];
				for (int i = 0; i <= arrSize; i++)
					borderLineTimeArr[i] = bordersArr.get(i);
			}// if
		}// if

		if (borderLineTimeArr == null) // No time borders decoded, nothing to include in segments
			return null;

		TafPeriod[] segments = new TafPeriod[borderLineTimeArr.length - 1];
		for (int i = 0; i < segments.length; i++) {
			TafPeriod segment = new TafPeriod();
			segment.timeFrom = borderLineTimeArr[i];
			segment.timeTo = borderLineTimeArr[i + 1];
			segments[i] = segment;
		}// for

		for (int i = 0; i < segments.length; i++) {
			TafPeriod segment = segments[i];
			// The midpoint decides which forecasts apply, and the strict comparisons leave out
			// forecasts that only touch it. For segment 200-300 the midpoint 250 lies inside
			// forecasts 100-400 and 200-300 but not inside 300-400.
			long medianTime = (segment.timeFrom + segment.timeTo) / 2;
			Calendar.getInstance(TimeZone.getTimeZone("GMT"));

			// Seek for maximum windspeed for the taf period
			for (Forecast f : taf.forecastList) {
				if (medianTime > f.timeFrom && medianTime < f.timeTo) {
					// Only forecasts with both direction and speed decoded are compared; the
					// segment keeps the wind and gust of the fastest one, and a segment speed of
					// -1e6 means no wind has been chosen yet.
					if (f.windDir != -1e6f && f.windSpeed != -1e6f) {
						if (segment.windSpeed == -1e6f || f.windSpeed > segment.windSpeed) {
							segment.windDir = f.windDir;
							segment.windSpeed = f.windSpeed;
							segment.windGustSpeed = f.windGustSpeed;
						}
					}
				}
			}

			// Seek for minimum visibility and ceiling for the current taf period
			float minVisibility = -1e6f;
			// The lowest visibility and vertical visibility are taken over all covering forecasts
			// before any rule is tested, so each segment is judged by its worst decoded values.
			float minCeiling = -1e6f;
			for (Forecast f : taf.forecastList) {
				if (medianTime > f.timeFrom && medianTime < f.timeTo) {
					if (f.visibility != -1e6f) {
						if (minVisibility == -1e6f || f.visibility < minVisibility) {
							minVisibility = f.visibility;
						}
					}
					if (f.verticalVisibility != -1e6f) {
						if (minCeiling == -1e6f || f.verticalVisibility < minCeiling) {
							minCeiling = f.verticalVisibility;
						}
					}
				}
			}// for
			// Resolve for minimum rule code
			for (Forecast f : taf.forecastList) {
				if (medianTime > f.timeFrom && medianTime < f.timeTo) {
					// Each covering forecast is tested with its own cloud layers but with the
					// segment-wide minima, and the lowest resulting index is kept, so the segment
					// is as restrictive as its worst forecast; a negative ruleOrder counts as not
					// yet set.
					int ruleCode = findRuleIndex(minVisibility, f.skyConditionArr, minCeiling);
					if (segment.ruleOrder < 0 || ruleCode < segment.ruleOrder)
						segment.ruleOrder = ruleCode;
				}// if
			}// for
		}// for
		return segments;
	}// buildSegments

	public final ColorRgba[] getRuleColors() {
		ColorRgba[] colors = new ColorRgba[this.ruleArr.size()];
		for (int i = 0; i < colors.length; i++) {
			FlightCategory rule = this.ruleArr.get(i);
			// Converts each 0-255 channel to a fraction by dividing by 256, with alpha 1, so entry
			// i is the color of rule i.
			colors[i] = new ColorRgba(rule.r / 256.0f, rule.g / 256.0f, rule.b / 256.0f, 1.0f);
		}
		return colors;
	}// getRuleColors

	public final int getColorScheme() {
		return this.colorScheme;
	}

	public final String getSchemeName(Context context) {
		// An unknown scheme returns the literal "???" instead of a resource string.
		String s = "???";
		switch (this.colorScheme) {
		case FAA:
			s = context.getString(R.string.ColorSchemeDlg_FAA);
			break;
		case GAFOR:
			s = context.getString(R.string.ColorSchemeDlg_GAFOR);
			break;
		case NATO:
			s = context.getString(R.string.ColorSchemeDlg_NATO);
			break;
		case ORBIFLY:
			s = context.getString(R.string.ColorSchemeDlg_ORBIFLY);
			break;
		case FIF:
			s = context.getString(R.string.ColorSchemeDlg_FIF);
			break;
		default:
			break;
		}// switch
		return s;
	}// getSchemeName

	public final int getRuleCount() {
		return this.ruleArr.size();
	}

	public final int findRuleIndex(float visibility, SkyCondition[] skyConditions, float minCeiling) {
		// Returns index of element of the array "ruleArr" which is not lower then arguments, according to selected
		// color rule. Returns -1 if there are no rules.
		// "minCeiling" is minimum ceiling above ground level or, in real, minimum vertical visibility

		int retIndex = -1;
		int size = this.ruleArr.size();
		if (size <= 0)
			return retIndex;

		// Rule 0 is never tested, so whenever rules exist, any input, including undecoded
		// visibility, gets at least index 0.
		retIndex = 0; // Preselect minimum priority rule as default
		for (int rule = 1; rule < size; rule++) {
			FlightCategory fc = this.ruleArr.get(rule);
			// Starts far above every threshold, so when there is no qualifying cloud layer and no
			// vertical visibility, the ceiling test always passes.
			float ceilCurr = 1e6f;
			// The 0.95 factor accepts visibility up to 5% below the threshold; undecoded
			// visibility (-1e6) fails every rule above 0.
			if (visibility >= 0.95f * fc.minVisibility_km) {
				for (int iSkyCond = 0; iSkyCond < skyConditions.length; iSkyCond++) {
					SkyCondition skyCond = skyConditions[iSkyCond];
					if (skyCond == null)
						continue;
					if (skyCond.cloudBase_ft == -1e6f)
						continue;
					String skyCover = skyCond.skyCover;
					for (int i = 0; i < fc.cloudTypes.length; i++) {
						String sc2 = fc.cloudTypes[i];
						// Only layers whose cover matches one of the rule's cloudTypes (BKN or OVC
						// in every scheme) count as a ceiling, and the lowest base wins.
						if (sc2.equalsIgnoreCase(skyCover)) {
							if (skyCond.cloudBase_ft < ceilCurr)
								ceilCurr = skyCond.cloudBase_ft;
							break;
						}// if
					}// for
				}// for iSkyCond
				// A decoded vertical visibility acts as a further ceiling and can only lower it.
				if (minCeiling != -1e6f) {
					if (minCeiling < ceilCurr)
						ceilCurr = minCeiling;
				}// if
				// The loop does not stop at a failing rule, so retIndex ends as the highest rule
				// that passes. FAA example, visibility 6 with BKN at 2000: rule 1 passes (6 >=
				// 1.425, 2000 >= 500), rule 2 passes (6 >= 4.75, 2000 >= 1000), rule 3 fails (6 <
				// 7.6), so the result is 2 (MVFR).
				if (ceilCurr >= fc.minCeiling_ft)
					retIndex = rule;
			}// if visibility
		}// for rule
		return retIndex;
	}// findRuleIndex

	/**
	 * ruleIndex must be between 0 and getRuleCount()-1, because ArrayList.get throws otherwise; a
	 * -1 from findRuleIndex has to be checked before calling this.
	 */
	public final int getRuleColor(int ruleIndex) {
		FlightCategory fc = this.ruleArr.get(ruleIndex);
		return fc.getColor();
	}// getRuleColor

	public final int getObservationColor(Metar obs) {
		// Uses the observation's vertical visibility as the extra ceiling; this returns -1 only
		// when the scheme has no rules.
		int index = findRuleIndex(obs.visibility, obs.skyConditionArr, obs.verticalVisibility);
		if (index < 0)
			return -1;
		FlightCategory fc = this.ruleArr.get(index);
		return fc.getColor();
	}// getObservationColor

	public WeatherColorRules(Context context) {
		this.context = null;
		this.ruleArr = new ArrayList<FlightCategory>(8);
		// Reads the saved scheme from default shared preferences and falls back to FIF when none
		// is stored.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		this.setColorScheme(sharedPref.getInt("WeatherCondColorScheme.colorScheme", FIF));
		// applyToView uses this context for its not-available text.
		this.context = context;
	}

	public final void setColorScheme(int colorScheme) {
		// The scheme takes effect at once: the rule list is replaced in place, so every later
		// lookup uses the new rules.
		this.colorScheme = colorScheme;
		// Replace bodies of the rules with the template
		WeatherColorRules.applyScheme(this.ruleArr, colorScheme);
	}

	public final boolean applyToView(TextView view, float visibility, SkyCondition[] skyConditions, float minCeiling) {
		// "view" is view to execute by selected visibility and ceiling
		// Returns "true" if color rule code executed

		boolean retVal = false;
		int ruleIndex = findRuleIndex(visibility, skyConditions, minCeiling);
		if (ruleIndex >= 0) {
			FlightCategory fc = this.ruleArr.get(ruleIndex);
			// With undecoded visibility the category name is replaced by a not-available text, but
			// the view still takes the color of the index found, which is 0 in that case.
			if (WeatherColorRules.isValid(visibility))
				view.setText(fc.name);
			else 
				view.setText(this.context.getString(R.string.dialogs_NotAvailable));
			view.setTextColor(fc.getColor());
			retVal = true;
		}// if
		return retVal;
	}// applyToView
}// class WeatherColorRules
