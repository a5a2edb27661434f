/*
 * Holds one forecast period of a decoded report: its time window, change indicator and weather
 * values, with -1e6 marking any number that was not decoded. Turbulence, icing and sky-condition
 * slots are created up front at the fixed size CONDITION_NUM, and the matching count fields say
 * how many of them are filled. compareTo gives a total order over periods so that a list can be
 * sorted into display order, with origOrder breaking the last ties.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import java.io.Serializable;

public class Forecast implements Serializable, Comparable {

	public long timeFrom;
	public long timeTo;
	public long timeBecoming;
	public String changeIndicator;
	public int probability;			// Probability, -1 = not defined
	public float windDir;
	public float windSpeed;
	public float windGustSpeed;
	public float windShearAgl;		// Altitude of wind shear above ground level
	public float windShearDir;
	public float windShearSpeed;	// Wind shear wind speed
	public float visibility;
	public float qnh;				// Pressure
	public String wxString;

	public int turbulenceNum;		// Number of turbulence ranges in turbulenceArr
	public int icingNum;			// Number of icing ranges in icingArr
	public WxIntensityRange[] turbulenceArr;
	public WxIntensityRange[] icingArr;

	public float verticalVisibility;
	public int skyConditionsNum;	// Number of sky conditions in skyConditionArr
	public SkyCondition[] skyConditionArr; // array of sky conditions

	public static final int CONDITION_NUM = 4;

	public static final String INIT_WX = "INITIAL WX";

	/**
	 * Position of this entry in the decoded text; it is the last tie-breaker in compareTo, so
	 * otherwise equal entries keep their source order.
	 */
	public int origOrder;

	public Forecast() {
		origOrder = 0;
		timeFrom = 0;
		timeTo = 0;
		timeBecoming = 0;
		this.changeIndicator = "";
		this.probability = -1;
		this.windDir = -1e6f;
		this.windSpeed = -1e6f;
		this.windGustSpeed = -1e6f;
		this.windShearAgl = -1e6f;
		this.windShearDir = -1e6f;
		this.windShearSpeed = -1e6f;
		this.visibility = -1e6f;
		this.qnh = -1e6f;
		this.wxString = "";
		this.turbulenceNum = 0;
		this.icingNum = 0;
		this.turbulenceArr = null;
		this.icingArr = null;

		this.verticalVisibility = -1e6f;
		this.skyConditionsNum = 0;
		// Memory allocation
		this.skyConditionArr = new SkyCondition[Forecast.CONDITION_NUM];
		// Every slot gets an empty object here, so code such as hasSkyCover can index all
		// CONDITION_NUM slots without null checks.
		for (int i = 0; i < Forecast.CONDITION_NUM; i++)
			this.skyConditionArr[i] = new SkyCondition();
		this.turbulenceNum = 0;
		this.turbulenceArr = new WxIntensityRange[Forecast.CONDITION_NUM];
		for (int i = 0; i < Forecast.CONDITION_NUM; i++)
			this.turbulenceArr[i] = new WxIntensityRange();
		this.icingNum = 0;
		this.icingArr = new WxIntensityRange[Forecast.CONDITION_NUM];
		for (int i = 0; i < Forecast.CONDITION_NUM; i++)
			this.icingArr[i] = new WxIntensityRange();
	}

	/**
	 * Matching is case-insensitive, so "fm" or "becmg" also count; any other indicator, the empty
	 * string included, returns false.
	 */
	public static boolean isTrendIndicator(String changeIndicator) {
		switch (changeIndicator.toUpperCase()) {
		case "FM":
		case "BECMG":
		case Forecast.INIT_WX:
			return true;
		default:
			return false;
		}
	}// isTrendIndicator

	public final boolean hasSkyCover() {
		// Returns "true" if any of sky conditions has defined sky cover
		boolean skyCoverValid = false;
		// Scans all CONDITION_NUM slots rather than only the first skyConditionsNum, so any slot
		// with a non-empty skyCover counts.
		for (int i = 0; i < Forecast.CONDITION_NUM; i++) {
			SkyCondition skyCond = this.skyConditionArr[i];
			if (!skyCond.skyCover.isEmpty()) {
				skyCoverValid = true;
				break;
			}
		}
		return skyCoverValid;
	}// hasSkyCover

	@Override
	public final int compareTo(Object other) {
		// Sort: 1. Entries without change indicator first, 2. ascending by timeFrom, 3. prevailing before TREND,
		// 4. ascending by timeTo, 5. ascending by original order
		Forecast fo = (Forecast) other;
		int compareRetVal = 0;
		// Example: an entry with no indicator and timeFrom 500 sorts before an "FM" entry with
		// timeFrom 100, because this test runs before the time comparison.
		if (this.changeIndicator.isEmpty() && !fo.changeIndicator.isEmpty())
			compareRetVal = -1;
		else if (fo.changeIndicator.isEmpty() && !this.changeIndicator.isEmpty())
			compareRetVal = 1;
		if (compareRetVal != 0)
			return compareRetVal;

		if (this.timeFrom > fo.timeFrom)
			compareRetVal = 1;
		else if (this.timeFrom < fo.timeFrom)
			compareRetVal = -1;
		if (compareRetVal != 0)
			return compareRetVal;

		// At equal timeFrom, an entry whose indicator is FM, BECMG or INIT_WX gets -1 here and
		// sorts ahead of an entry with any other indicator.
		boolean isTrendIndicator = Forecast.isTrendIndicator(this.changeIndicator);
		boolean isTrendIndicatorObj = Forecast.isTrendIndicator(fo.changeIndicator);
		if (isTrendIndicator && !isTrendIndicatorObj)
			compareRetVal = -1;
		else if (!isTrendIndicator && isTrendIndicatorObj)
			compareRetVal = 1;
		if (compareRetVal != 0)
			return compareRetVal;

		if (this.timeTo > fo.timeTo)
			compareRetVal = 1;
		else if (this.timeTo < fo.timeTo)
			compareRetVal = -1;
		if (compareRetVal != 0)
			return compareRetVal;

		if (this.origOrder > fo.origOrder)
			compareRetVal = 1;
		else if (this.origOrder < fo.origOrder)
			compareRetVal = -1;

		return compareRetVal;
	}// compareTo
}// class Forecast
