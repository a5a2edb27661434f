/*
 * Holds one decoded TAF forecast period: its time span, change indicator, probability, wind and
 * wind shear, visibility, QNH, weather string, sky layers, turbulence and icing. The constructor
 * preallocates fixed-size arrays filled with empty objects, and the Num counters record how many
 * slots are in use. compareTo sorts periods for drawing. It puts initial weather first, then
 * orders by start time, then puts full forecasts before partial ones, then orders by end time and
 * finally by origOrder.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import java.io.Serializable;

/**
 * Class used to store decoded information about one TAF forecast.
 */

public class TafForecast implements Serializable, Comparable<TafForecast> {

    /**
     * INIT_WX is accepted by isFullForecast alongside FM and BECMG.
     */
    public static final String INIT_WX = "INITIAL WX";

    public static final int CONDITION_NUM = 4;

    /**
     * origOrder is the last tie-breaker in compareTo.
     */
    public int      origOrder = 0;
    public long     timeFrom = 0L, timeTo = 0L;
    public String   changeIndicator = "";           // may be only empty. e.g. first forecast, FM, BECMG, etc.
    public int      probability = -1;
    public float    windDir = -1000000;
    public float    windSpeed = -1000000;
    public float    windGustSpeed = -1000000;
    public float    windShearAgl = -1000000;
    public float    windShearDir = -1000000;
    public float    windShearSpeed = -1000000;
    public float    visibility = -1000000;
    public float    qnh = -1000000;
    public String   wxString = "";
    public int      skyConditionsNum = 0;
    public SkyCondition[] skyConditionArr = null;
    public int      turbulenceNum = 0;
    public int      icingNum = 0;
    public Condition[] turbulenceArr = null;
    public Condition[] icingArr = null;
    public float    verticalVisibility = -1000000;

    public TafForecast() {
        createSkyConditionsArray();
    }

    /**
     * Among periods with equal start time, a full forecast sorts first. For example, BECMG against
     * TEMPO gives -1, and TEMPO against PROB gives 0, which leaves the decision to the end time.
     */
    private static int compareChangeIndicator(TafForecast forecast1, TafForecast forecast2) {
        boolean fact1 = isFullForecast(forecast1.changeIndicator);
        boolean fact2 = isFullForecast(forecast2.changeIndicator);

        if (fact1 && !fact2)
            return -1;
        else if (!fact1 && fact2)
            return 1;
        else
            return 0;
    }

    /**
     * An empty change indicator marks the initial forecast. The first argument is tested before
     * the second, so if both are empty the result is -1.
     */
    private static int compareInitWeather(TafForecast forecast1, TafForecast forecast2) {
        if (forecast1.changeIndicator.isEmpty())
            return -1;
        else if (forecast2.changeIndicator.isEmpty())
            return 1;
        else
            return 0;
    }

    /**
     * An explicit three-way compare is used instead of subtraction, which could overflow for large
     * time differences. The int origOrder is widened to long to reuse it.
     */
    private static int compareLong(long value1, long value2) {
        return value1 > value2 ? 1 : value1 < value2 ? -1 : 0;
    }

    /**
     * Each slot gets a fresh object, so callers can write into skyConditionArr[i],
     * turbulenceArr[i] or icingArr[i] without null checks. The arrays hold Metar.MAX_LAYERS and 4
     * entries, and every counter restarts at zero.
     */
    private void createSkyConditionsArray() {
        skyConditionsNum = 0;
        skyConditionArr = new SkyCondition[Metar.MAX_LAYERS];
        for (int i = 0; i < Metar.MAX_LAYERS; i++) {
            skyConditionArr[i] = new SkyCondition();
        }

        turbulenceNum = 0;
        turbulenceArr = new Condition[CONDITION_NUM];
        for (int i = 0; i < CONDITION_NUM; i++) {
            turbulenceArr[i] = new Condition();
        }

        icingNum = 0;
        icingArr = new Condition[CONDITION_NUM];
        for (int i = 0; i < CONDITION_NUM; i++) {
            icingArr[i] = new Condition();
        }
    }

    public static boolean isFullForecast(String changeIndicator) {
        // The value is upper-cased so that "fm" or "Becmg" also match. INIT_WX is already upper
        // case, so it matches too.
        switch (changeIndicator.toUpperCase()) {
            case "FM":
            case "BECMG":
            case TafForecast.INIT_WX:
                return true;
            default:
                return false;
        }
    }

    /**
     * The checks run as a chain, and the first nonzero result wins. For example, periods starting
     * at 1000 and 2000 give -1 straight away. If both start at 1000, FM sorts before TEMPO. If
     * both are FM, an end of 3000 sorts before 4000.
     */
    @Override
    public int compareTo(TafForecast tafForc2) {

        // INITIAL WEATHER TAF_DRAW_CONDITION
        int comp = compareInitWeather(this, tafForc2);
        if (comp != 0)
            return comp;

        // TIME FROM TAF_DRAW_CONDITION:
        comp = compareLong(timeFrom, tafForc2.timeFrom);
        if (comp != 0)
            return comp;

        // FULL FORECAST TAF_DRAW_CONDITION:
        comp = compareChangeIndicator(this, tafForc2);
        if (comp != 0)
            return comp;

        // TIME TO TAF_DRAW_CONDITION:
        comp = compareLong(timeTo, tafForc2.timeTo);
        if (comp != 0)
            return comp;

        // FORECAST ORIGINAL ORDER TAF_DRAW_CONDITION
        comp = compareLong(origOrder, tafForc2.origOrder);
        return comp;
    }

    /**
     * Every one of the Metar.MAX_LAYERS slots is scanned, not just skyConditionsNum of them, and
     * the scan relies on the constructor having filled each slot. It returns true at the first
     * slot with a non-empty skyCover.
     */
    public boolean isAnySkyCondition() {
        for (int i = 0; i < Metar.MAX_LAYERS; i++) {
            if (!skyConditionArr[i].skyCover.isEmpty())
                return true;
        }
        return false;
    }
}
