/*
 * Builds the drawable content of a weather graph view from either an array of observation items
 * (setChartData) or a forecast timeline (setTafChartData). Each entry point clears the inherited
 * path and point lists and records the chart type and time zone. It then fills the shared left,
 * right and time DataRange objects, turns values into ChartLine paths and WindArrowPoint markers
 * through DataRange.mapToFloat, and finally invalidates the view. Missing values travel as the
 * -1E06F sentinel and are filtered out before they reach a range or a point. The ranges must be
 * complete before any mapping, because point and line positions are computed from their min and
 * max.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.metar_taf.MetarActivity;
import gps.ils.vor.glasscockpit.adapters.TafAdapter;
import gps.ils.vor.glasscockpit.data.metar_taf.SkyCondition;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherTimeline;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.ChartPoint;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.tools.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Adds two ways of filling the base graph: series of observations over time, and forecast states
 * with temporary periods over a validity window.
 */
public class WeatherChart extends WeatherGraphView {

    /**
     * Chart type codes. setChartData draws QNH_WIND, TEMPERATURES and CLOUDS_VISIBILITY, and
     * setTafChartData draws the two TAF_ types; any other code leaves the chart empty.
     */
    public static final int UNDEFINED = 0;
    public static final int CLOUDS_VISIBILITY = 1;
    public static final int QNH_WIND = 2;
    public static final int TEMPERATURES = 3;
    public static final int TAF_CLOUDS_VISIBILITY = 4;
    public static final int TAF_WIND = 5;

    /**
     * Series colours; getChartLabels reuses them for the axis legends, so each legend matches its
     * line.
     */
    public static final int COLOR_QNH = 0xFF87CEFA;
    public static final int COLOR_DEW_POINT = Color.rgb(161, 161, 161);
    public static final int COLOR_TEMPERATURE = Color.WHITE;
    public static final int COLOR_WIND_LINE = Color.WHITE;
    public static final int COLOR_WIND_POINT = Color.WHITE;
    public static final int COLOR_CLOUD = Color.rgb(198, 230, 250);
    public static final int COLOR_VISIBILITY = Color.WHITE;

    /**
     * Twenty minutes; filterSpeciGap unmarks the last regular report when the newest SPECI follows
     * it within this gap.
     */
    private static final long LAST_SPECI_GAP_MS = 20 * 60 * 1000;
    /**
     * Values are mapped between MIN_CHART_VALUE and the matching MAX_ constant in chart
     * coordinates, which leaves the area above for the icons placed at TOP_ICONS_Y and
     * FLIGHT_CATEGORY_TOP_ICONS_Y.
     */
    private static final float MIN_CHART_VALUE = 0.1f;
    private static final float MAX_QNH_WIND_CHART_VALUE = 0.8f;
    private static final float MAX_CLOUD_VISIBILITY_VALUE = 0.8f;
    private static final float MAX_TEMP_CHART_VALUE = 0.8f;
    /**
     * In the same chart coordinates as the point positions; category dots use 1.2 times this
     * radius and cloud symbols 2.5 times.
     */
    private static final float POINT_RADIUS = 0.01f;
    private static final float TOP_ICONS_Y = 0.9f;
    private static final float CHART_LINE_WIDTH = 0.006f;
    /**
     * Category dots closer in x than TAF_CATEGORY_OVERLAP_X are stacked TAF_CATEGORY_STACK_Y
     * apart. A temporary-period cloud label is pushed right by TAF_SYMBOL_OVERLAP_X while another
     * label lies inside both overlap windows.
     */
    private static final float TAF_CATEGORY_STACK_Y = 0.085f;
    private static final float FLIGHT_CATEGORY_TOP_ICONS_Y = 0.95f;
    private static final float TAF_CATEGORY_OVERLAP_X = 0.035f;
    private static final float TAF_SYMBOL_OVERLAP_X = 0.060f;
    private static final float TAF_SYMBOL_OVERLAP_Y = 0.100f;
    /**
     * Six hours between repeated symbols of one forecast state; no repeat is placed within one
     * hour of the next state's start.
     */
    private static final long TAF_SYMBOL_REPEAT_MS = 6 * 60 * 60 * 1000;
    private static final long TAF_SYMBOL_END_GAP_MS = 60 * 60 * 1000;
    /**
     * Serves both as the alpha of the dashed temporary-period lines and as the brightness factor
     * in dimColor; TAF_TRENCH_ALPHA is the alpha of the filled visibility band.
     */
    private static final int TAF_TEMP_ALPHA = 110;
    private static final int TAF_TRENCH_ALPHA = 60;
    /**
     * Mode selectors for getPrevailingValue, convertUnit and addValue.
     */
    private static final int TAF_VALUE_VISIBILITY = 0;
    private static final int TAF_VALUE_WIND = 1;

    private int chartType = UNDEFINED;
    /**
     * Observation items of the current series chart, read by every get...Arr helper;
     * setTafChartData sets it to null.
     */
    private WeatherChartItem[] weatherData = null;

    //==================================================================================================================
    public static class CloudPoint {

        /**
         * -1 until filled; getCloudValueArr fills it only for entries with a positive observation
         * time.
         */
        long observationTime = -1;
        /**
         * Stays null for reports that are not kept as base reports, so those contribute only a
         * time and no layers.
         */
        SkyCondition[] skyConditions = null;
    }

    //==================================================================================================================
    public static class ChartValue {

        /**
         * Already converted to display units; this is what mapToFloat turns into the point's y.
         */
        float value;

        long observationTime = -1;

        /**
         * The sentinel means no arrow data. addSeries gives a point whose direction is the
         * sentinel the line colour instead of the point colour.
         */
        float arrowDir = -1E06F;
        float arrowSpeed_ms = -1E06F;
        float arrowGust_ms = -1E06F;
        /**
         * getFlightCategoryArr overwrites this with the report's own colour.
         */
        int flightCategoryColor = Color.RED;
    }

    public static class ChartSegment {

        /**
         * Symbol time built by buildStateSegments; state is the prevailing state in effect and
         * stateEnd the following one, which the wind chart uses to interpolate the symbol's
         * height.
         */
        long time;
        WeatherTimeline.WeatherState state;
        WeatherTimeline.WeatherState stateEnd;
    }

    // --------------------------------------------------------------
    public static ChartInfo getChartLabels(Context context, int chartType) {
        // TAF_CLOUDS_VISIBILITY reuses the clouds and visibility legend through recursion.
        // TAF_WIND gets a single label because that chart fills only the left axis.
        switch (chartType) {
            case CLOUDS_VISIBILITY:
                return new ChartInfo(context.getString(R.string.term_Clouds), COLOR_CLOUD, context.getString(R.string.term_Visibility), COLOR_VISIBILITY);
            case QNH_WIND:
                return new ChartInfo(context.getString(R.string.term_QNH), COLOR_QNH, context.getString(R.string.term_Wind), COLOR_WIND_LINE);
            case TEMPERATURES:
                return new ChartInfo(context.getString(R.string.term_Temperature), COLOR_TEMPERATURE, context.getString(R.string.term_DewPoint), COLOR_DEW_POINT);
            case TAF_CLOUDS_VISIBILITY:
                return getChartLabels(context, CLOUDS_VISIBILITY);
            case TAF_WIND:
                return new ChartInfo(context.getString(R.string.term_Wind));
            case UNDEFINED:
            default:
                return new ChartInfo("???");
        }
    }

    // --------------------------------------------------------------
    public WeatherChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // --------------------------------------------------------------
    private CloudPoint[] getCloudValueArr() {
        // Builds one CloudPoint per observation with a positive time, or returns null when fewer
        // than two qualify. Layers are attached only where the flag from getSpeciFlags is set, and
        // layerless points still widen the time axis in setChartData.
        if (weatherData == null)
            return null;

        // The first pass counts the qualifying entries so the array is sized exactly. The second
        // pass must apply the same test, or it would leave null slots or run past the end.
        int validSizebefore = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].observationTime > 0)
                validSizebefore++;
        if (validSizebefore < 2)
            return null;

        // This holds filterSpeciGap's result: true marks a report kept as a base report, not a
        // SPECI.
        boolean[] isSPECI = getSpeciFlags(weatherData);

        CloudPoint[] valueArr = new CloudPoint[validSizebefore];
        int validSize = 0;
        for (int i = 0; i < weatherData.length; i++) {
            if (weatherData[i].observationTime <= 0)
                continue;
            valueArr[validSize] = new CloudPoint();
            valueArr[validSize].observationTime = weatherData[i].observationTime;

            if (!isSPECI[i])
                valueArr[validSize].skyConditions = null;
            else
                valueArr[validSize].skyConditions = filterCloudLayers(weatherData[i].skyConditionArr);

            validSize++;
        }

        return valueArr;
    }

    // --------------------------------------------------------------
    private ChartValue[] getVisibilityArr() {
        // Values are converted to the display visibility unit. With fewer than two valid reports
        // it returns null, which addValues, addTimes and addSeries treat as nothing to add.
        if (weatherData == null)
            return null;

        int validSizebefore = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].visibility != -1E06F && weatherData[i].observationTime > 0)
                validSizebefore++;
        if (validSizebefore < 2)
            return null;

        ChartValue[] valueArr = new ChartValue[validSizebefore];
        int validSize = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].visibility != -1E06F && weatherData[i].observationTime > 0) {
                valueArr[validSize] = new ChartValue();
                valueArr[validSize].observationTime = weatherData[i].observationTime;
                valueArr[validSize].value = UnitConverter.convertVisibility(weatherData[i].visibility);
                validSize++;
            }
        return valueArr;
    }

    // ------------------------------------------------------------------------
    private ChartValue[] getFlightCategoryArr() {
        // A colour of 0 means no category. The entries carry only time and colour, so their value
        // stays 0 and is never plotted.
        if (weatherData == null)
            return null;

        int validSizebefore = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].flightCategoryColor != 0 && weatherData[i].observationTime > 0)
                validSizebefore++;
        if (validSizebefore < 2)
            return null;

        ChartValue[] valueArr = new ChartValue[validSizebefore];
        int validSize = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].flightCategoryColor != 0 && weatherData[i].observationTime > 0) {
                valueArr[validSize] = new ChartValue();
                valueArr[validSize].observationTime = weatherData[i].observationTime;
                valueArr[validSize].flightCategoryColor = weatherData[i].flightCategoryColor;
                validSize++;
            }
        return valueArr;
    }

    // --------------------------------------------------------------
    private ChartValue[] getWindsArr() {
        // value is the speed in display units and sets the point's height, while the arrow fields
        // keep the unconverted input. The arrow speed is set only for base reports, so the other
        // reports carry the sentinel there. Gusts of 0 or less also become the sentinel.
        if (weatherData == null)
            return null;

        int validSizebefore = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].windSpeed != -1E06F && weatherData[i].observationTime > 0)
                validSizebefore++;
        if (validSizebefore < 2)
            return null;

        boolean[] isSPECI = getSpeciFlags(weatherData);

        ChartValue[] valueArr = new ChartValue[validSizebefore];
        int validSize = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].windSpeed != -1E06F && weatherData[i].observationTime > 0) {
                valueArr[validSize] = new ChartValue();
                valueArr[validSize].observationTime = weatherData[i].observationTime;

                valueArr[validSize].value = UnitConverter.convertSpeed(weatherData[i].windSpeed, UnitConverter.WS_MS);

                // Direction goes through adjustWindDirection, so a direction of 0 or a missing one
                // becomes the sentinel.
                valueArr[validSize].arrowDir = adjustWindDirection(weatherData[i].windDir, weatherData[i].latitude, weatherData[i].longitude);
                valueArr[validSize].arrowSpeed_ms = isSPECI[i] ? weatherData[i].windSpeed : -1E06F;
                valueArr[validSize].arrowGust_ms = weatherData[i].windGustSpeed > 0 ? weatherData[i].windGustSpeed : -1E06F;
                validSize++;
            }

        return valueArr;
    }

    // --------------------------------------------------------------
    public static boolean[] getSpeciFlags(WeatherChartItem[] weatherData)
    {
        // Copies the flags and times into parallel arrays; the result has one entry per item, with
        // the same indexes as weatherData.
        boolean[] isSPECI = new boolean[weatherData.length];
        long[] observationTimes = new long[weatherData.length];
        for ( int i = 0; i < weatherData.length; i++ )
        {
            isSPECI[i] = weatherData[i].isSpeci;
            observationTimes[i] = weatherData[i].observationTime;
        }

        return filterSpeciGap( isSPECI, observationTimes );
    }

    // --------------------------------------------------------------
    // Marks the non-SPECI reports. If the newest report is a SPECI it is marked too,
    // and the nearest earlier marked report is unmarked when it is less than LAST_SPECI_GAP_MS older.
    public static boolean[] filterSpeciGap(boolean[] isSPECI, long[] observationTimes) {
        int n = isSPECI.length;
        boolean[] isBase = new boolean[n];
        for (int i = 0; i < n; i++)
            isBase[i] = !isSPECI[i];

        // An empty input, or a newest report that is not a SPECI, returns the plain negation. The
        // n <= 0 test comes first, so isSPECI[n - 1] is never read on an empty array.
        if (n <= 0 || !isSPECI[n - 1])
            return isBase;

        isBase[n - 1] = true;
        long apTime = observationTimes[n - 1];

        // Example: flags [false, true, false, true] at 0, 10, 30 and 40 min give [true, false,
        // true, true] at this point. The scan stops at index 2, and 40 − 30 = 10 min is under 20,
        // so the result is [true, false, false, true]. Because of the break, only that one report
        // is examined.
        for (int i = n - 2; i >= 0; i--) {
            if (!isBase[i])
                continue;
            // This is the nearest non-SPECI report before the newest one.

            if (apTime - observationTimes[i] < LAST_SPECI_GAP_MS)
                isBase[i] = false;

            break;
        }

        return isBase;
    }

    // ------------------------------------------------------------------------
    private ChartValue[] getQnhArr() {
        // Needs two reports with a QNH and a positive time, or it returns null.
        if (weatherData == null)
            return null;

        int validSizebefore = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].qnh != -1E06F && weatherData[i].observationTime > 0)
                validSizebefore++;
        if (validSizebefore < 2)
            return null;

        ChartValue[] valueArr = new ChartValue[validSizebefore];
        int validSize = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].qnh != -1E06F && weatherData[i].observationTime > 0) {
                valueArr[validSize] = new ChartValue();
                valueArr[validSize].observationTime = weatherData[i].observationTime;

                float qnh = weatherData[i].qnh;
                if (qnh != -1E06F) {
                    // Unit code 0 keeps the stored value, and codes 1 and 2 divide by fixed
                    // factors; for example, 1013.25 / 33.863888 ≈ 29.92 for code 1. Any other code
                    // turns the value into the sentinel.
                    int tmp = AirDataHelper.mPressureUnit;
                    if (tmp == 1)
                        qnh /= 33.863888f;
                    else if (tmp == 2)
                        qnh /= 1.3332239f;
                    else if (tmp != 0)
                        qnh = -1E06F;
                }

                valueArr[validSize].value = qnh;
                validSize++;
            }
        return valueArr;
    }

    // ------------------------------------------------------------------------
    private ChartValue[] getDewPointArr() {
        // Same selection as the other helpers. The value is converted to Fahrenheit only when
        // Celsius display is off, so it matches the unit label from getTemperatureUnit.
        if (weatherData == null)
            return null;

        int validSizebefore = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].dewPoint != -1E06F && weatherData[i].observationTime > 0)
                validSizebefore++;
        if (validSizebefore < 2)
            return null;

        ChartValue[] valueArr = new ChartValue[validSizebefore];
        int validSize = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].dewPoint != -1E06F && weatherData[i].observationTime > 0) {
                valueArr[validSize] = new ChartValue();
                valueArr[validSize].observationTime = weatherData[i].observationTime;
                float value = weatherData[i].dewPoint;
                if (!AirDataHelper.mShowCelsiusUnit)
                    value = MetarActivity.celsiusToFahrenheit(value);
                valueArr[validSize].value = value;
                validSize++;
            }
        return valueArr;
    }

    // ------------------------------------------------------------------------
    private ChartValue[] getTemperatureArr() {
        // Temperatures use the same rule and conversion as getDewPointArr, so both series share
        // one axis scale.
        if (weatherData == null)
            return null;

        int validSizebefore = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].temperature != -1E06F && weatherData[i].observationTime > 0)
                validSizebefore++;
        if (validSizebefore < 2)
            return null;

        ChartValue[] valueArr = new ChartValue[validSizebefore];
        int validSize = 0;
        for (int i = 0; i < weatherData.length; i++)
            if (weatherData[i].temperature != -1E06F && weatherData[i].observationTime > 0) {
                valueArr[validSize] = new ChartValue();
                valueArr[validSize].observationTime = weatherData[i].observationTime;
                float value = weatherData[i].temperature;
                if (!AirDataHelper.mShowCelsiusUnit)
                    value = MetarActivity.celsiusToFahrenheit(value);
                valueArr[validSize].value = value;
                validSize++;
            }
        return valueArr;
    }


    public static boolean isCloudLayer(SkyCondition layer) {
        // Compares the upper-cased cover against five codes. Layers with any other cover add no
        // base to an axis and get no symbol or line.
        switch (layer.skyCover.toUpperCase()) {
            case "BKN":
            case "FEW":
            case "OVC":
            case "OVX":
            case "SCT":
                return true;
            default:
                return false;
        }
    }

    // --------------------------------------------------------------
    public static void addValues(ChartValue[] valueArr, DataRange rangeY, float padding) {
        // Widens rangeY by every value, then pads it once. A null array leaves rangeY untouched,
        // including the padding.
        if (valueArr == null)
            return;
        for (int i = 0; i < valueArr.length; i++)
            rangeY.includeValue(valueArr[i].value);
        rangeY.expandRange(padding);
    }

    // --------------------------------------------------------------
    public static void addTimes(ChartValue[] valueArr, DataRange rangeTime) {
        // Only widens the time range; a null array adds nothing.
        if (valueArr == null)
            return;
        for (int i = 0; i < valueArr.length; i++)
            rangeTime.includeValue(valueArr[i].observationTime);
    }

    // --------------------------------------------------------------
    public static void addCloudBases(SkyCondition[] skyConditionArr, DataRange cloudLayerBaseRange) {

        // Filtering first converts each base to the display altitude unit, which matches the
        // values later mapped against this range.
        SkyCondition[] tmpSkyConditionArr = filterCloudLayers(skyConditionArr);

        if (tmpSkyConditionArr != null) {
            for (SkyCondition skyCondition : tmpSkyConditionArr)
                if (isCloudLayer(skyCondition))
                    cloudLayerBaseRange.includeValue(skyCondition.cloudBase_ft);
        }
    }

    // --------------------------------------------------------------
    public final void setChartData(int chartType, WeatherChartItem[] weatherData, TimeZone timeZone) {

        // Rebuilds the chart from scratch. Old paths and points are cleared before the new data is
        // stored, so an unknown type or too little data leaves an empty chart.
        pathList.clear();
        pointList.clear();

        this.chartType = chartType;
        this.weatherData = weatherData;
        this.timeZone = timeZone;

        // Series charts pass -1; only updateTimeRange passes a real time here.
        setNowTime( -1 );

        switch (chartType) {
            case QNH_WIND: {
                // The digit count of the pressure labels follows the selected pressure unit
                // through getPressureDigitNum.
                setLabelLayout(getPressureDigitNum(), 3, true, true);

                ChartValue[] qnhArr = getQnhArr();
                // Without QNH data the whole chart stays empty, even when wind data exist.
                if (qnhArr == null)
                    break;

                leftAxisMinMax.reset();
                leftAxisMinMax.tag = "QNH";
                leftAxisMinMax.textColor = COLOR_QNH;
                leftAxisMinMax.unit = AirDataHelper.getPressureUnit(AirDataHelper.mPressureUnit);
                addValues(qnhArr, leftAxisMinMax, 5);

                ChartValue[] windArr = getWindsArr();
                rightAxisMinMax.reset();
                rightAxisMinMax.tag = "Wind";
                rightAxisMinMax.textColor = COLOR_WIND_LINE;
                rightAxisMinMax.unit = UnitConverter.getSpeedUnitText();
                // windArr may be null; addValues and addSeries then do nothing, and the chart
                // shows only QNH.
                addValues(windArr, rightAxisMinMax, 5);

                timeMinMax.reset();
                addTimes(qnhArr, timeMinMax);
                addTimes(windArr, timeMinMax);
                // Stops before plotting when either time bound is negative.
                if (timeMinMax.min < 0 || timeMinMax.max < 0)
                    break;

                leftAxisMinMax.minChartValueY = MIN_CHART_VALUE;
                leftAxisMinMax.maxChartValueY = MAX_QNH_WIND_CHART_VALUE;
                addSeries(qnhArr, leftAxisMinMax, timeMinMax, COLOR_QNH, COLOR_QNH);

                // When the lowest wind is under 1.1 display units, the band starts at 0, so calm
                // readings sit on the chart base instead of at MIN_CHART_VALUE.
                rightAxisMinMax.minChartValueY = rightAxisMinMax.min < 1.1 ? 0 : MIN_CHART_VALUE;
                rightAxisMinMax.maxChartValueY = MAX_QNH_WIND_CHART_VALUE;
                addSeries(windArr, rightAxisMinMax, timeMinMax, COLOR_WIND_POINT, COLOR_WIND_LINE);

                break;
            }
            case TEMPERATURES: {
                setLabelLayout(3, 0, false, false);

                ChartValue[] temperatureArr = getTemperatureArr();
                if (temperatureArr == null)
                    break;
                // May be null; the temperature series alone is then drawn against its own range.
                ChartValue[] dewPointArr = getDewPointArr();

                leftAxisMinMax.reset();
                leftAxisMinMax.tag = "Temperature";
                leftAxisMinMax.textColor = COLOR_TEMPERATURE;
                leftAxisMinMax.unit = AirDataHelper.getTemperatureUnit();
                addValues(temperatureArr, leftAxisMinMax, 2);
                addValues(dewPointArr, leftAxisMinMax, 2);

                timeMinMax.reset();
                addTimes(temperatureArr, timeMinMax);
                addTimes(dewPointArr, timeMinMax);
                if (timeMinMax.min < 0 || timeMinMax.max < 0)
                    break;

                leftAxisMinMax.minChartValueY = MIN_CHART_VALUE;
                leftAxisMinMax.maxChartValueY = MAX_TEMP_CHART_VALUE;
                // Dew point is added before temperature, so the temperature line and points come
                // after it in pathList and the point list.
                addSeries(dewPointArr, leftAxisMinMax, timeMinMax, COLOR_DEW_POINT,
                        COLOR_DEW_POINT);
                addSeries(temperatureArr, leftAxisMinMax, timeMinMax, COLOR_TEMPERATURE,
                        COLOR_TEMPERATURE);
                break;
            }
            case CLOUDS_VISIBILITY: {
                setLabelLayout(getAltitudeValueDigitNum(), 4, false, true);

                // Each of the three arrays may be null on its own. Drawing continues as long as
                // the combined time range ends up non-negative.
                ChartValue[] flightCategoryArr = getFlightCategoryArr();
                CloudPoint[] cloudArr = getCloudValueArr();
                ChartValue[] visibilityArr = getVisibilityArr();

                leftAxisMinMax.reset();
                leftAxisMinMax.tag = "Clouds";
                leftAxisMinMax.textColor = COLOR_CLOUD;
                leftAxisMinMax.unit = UnitConverter.getAltitudeUnitText();
                // Only base reports add cloud bases. The 100-unit padding is applied only when
                // cloud points exist, so a chart without clouds keeps an empty left range.
                if (cloudArr != null) {
                    for (int i = 0; i < cloudArr.length; i++)
                        if (cloudArr[i].skyConditions != null)
                            for (int j = 0; j < cloudArr[i].skyConditions.length; j++)
                                if (isCloudLayer(cloudArr[i].skyConditions[j]))
                                    leftAxisMinMax.includeValue(cloudArr[i].skyConditions[j].cloudBase_ft);
                    leftAxisMinMax.expandRange(100);
                }

                rightAxisMinMax.reset();
                rightAxisMinMax.tag = "Visibility";
                rightAxisMinMax.textColor = COLOR_VISIBILITY;
                rightAxisMinMax.unit = UnitConverter.getVisibilityUnitText();
                addValues(visibilityArr, rightAxisMinMax, 1);

                timeMinMax.reset();
                addTimes(visibilityArr, timeMinMax);
                // Every cloud point widens the time axis, including those whose layers were
                // dropped.
                if (cloudArr != null)
                    for (int i = 0; i < cloudArr.length; i++)
                        timeMinMax.includeValue(cloudArr[i].observationTime);
                addTimes(flightCategoryArr, timeMinMax);

                if (timeMinMax.min < 0 || timeMinMax.max < 0)
                    break;

                // Flight category dots sit at a fixed height near the top; only their x comes from
                // the observation time.
                if (flightCategoryArr != null)
                    for (int i = 0; i < flightCategoryArr.length; i++) {
                        float xw = timeMinMax.mapToFloat(flightCategoryArr[i].observationTime, 0, 1);
                        WindArrowPoint windArrowPoint = new WindArrowPoint(this);
                        windArrowPoint.radius = POINT_RADIUS * 1.2f;
                        windArrowPoint.x = xw;
                        windArrowPoint.y = FLIGHT_CATEGORY_TOP_ICONS_Y;
                        windArrowPoint.color = flightCategoryArr[i].flightCategoryColor;
                        addPoint(windArrowPoint);
                    }

                // Visibility under 0.2 display units starts the band at 0, so very low visibility
                // reaches the chart base.
                rightAxisMinMax.minChartValueY = rightAxisMinMax.min < 0.2 ? 0 : MIN_CHART_VALUE;
                rightAxisMinMax.maxChartValueY = MAX_CLOUD_VISIBILITY_VALUE;
                addSeries(visibilityArr, rightAxisMinMax, timeMinMax, COLOR_VISIBILITY, COLOR_VISIBILITY);

                leftAxisMinMax.minChartValueY = MIN_CHART_VALUE;
                leftAxisMinMax.maxChartValueY = MAX_CLOUD_VISIBILITY_VALUE;
                DataRange rangeY = leftAxisMinMax;
                DataRange rangeTime = timeMinMax;
                if (!(cloudArr == null || rangeTime == null)) {
                    for (int idx = 0; idx < cloudArr.length; idx++) {
                        SkyCondition[] skyConditionArr = cloudArr[idx].skyConditions;
                        if (skyConditionArr != null)
                            for (int layerIdx = skyConditionArr.length - 1; layerIdx >= 0; layerIdx--) {
                                SkyCondition skyCond = skyConditionArr[layerIdx];
                                if (isCloudLayer(skyCond)) {
                                    float cloudX = rangeTime.mapToFloat(cloudArr[idx].observationTime, 0, 1);
                                    float cloudY = rangeY.mapToFloat(skyCond.cloudBase_ft, rangeY.minChartValueY, rangeY.maxChartValueY);
                                    WindArrowPoint windArrowPoint = new WindArrowPoint(this);
                                    windArrowPoint.radius = POINT_RADIUS * 2.5f;
                                    windArrowPoint.color = COLOR_CLOUD;
                                    windArrowPoint.x = cloudX;
                                    windArrowPoint.y = cloudY;
                                    windArrowPoint.skyCover = skyCond.skyCover;
                                    addPoint(windArrowPoint);
                                }
                            }
                    }
                    break;
                }
                break;
            }
        }

        super.invalidate();
    }

    // --------------------------------------------------------------
    // Darkens a color to TAF_TEMP_ALPHA/255 of its brightness.
    public static int dimColor(int point) {
        // The input alpha is dropped and the result is opaque. Example: COLOR_CLOUD (198, 230,
        // 250) becomes (85, 99, 107), since 198·110/255 = 85 in integer division.
        int color = point;
        int alpha = TAF_TEMP_ALPHA;
        return Color.rgb(
                (Color.red(color) * alpha) / 255,
                (Color.green(color) * alpha) / 255,
                (Color.blue(color) * alpha) / 255);
    }

    // --------------------------------------------------------------
    public static float adjustWindDirection(float windDir, float latitude, float longitude) {
        // A missing direction or a direction of exactly 0 returns the sentinel. Without a position
        // the raw direction is returned; otherwise TafAdapter.adjustDirection applies the
        // magnetic-direction setting.
        if (windDir == -1E06F || windDir == 0.0f)
            return -1E06F;
        if (latitude == -1E06F || longitude == -1E06F)
            return windDir;
        return TafAdapter.adjustDirection(windDir, latitude, longitude, UnitConverter.isDirMagnetic);
    }

    // --------------------------------------------------------------
    public static SkyCondition[] filterCloudLayers(SkyCondition[] layers) {
        // Returns new SkyCondition objects that hold only the cover and the base, with the base
        // converted from feet to the display altitude unit. Callers can therefore map bases
        // straight onto an axis filled from the same converted values. Layers without a base or
        // with an empty cover are dropped, and the result is null for null input or when nothing
        // is left.
        if (layers == null)
            return null;

        int validSize = 0;
        for (int i = 0; i < layers.length; i++)
            if (layers[i].cloudBase_ft != -1E06F && !layers[i].skyCover.isEmpty())
                validSize++;
        if (validSize == 0)
            return null;

        SkyCondition[] valueArr = new SkyCondition[validSize];
        int index = 0;
        for (int i = 0; i < layers.length; i++) {
            if (layers[i].cloudBase_ft != -1E06F && !layers[i].skyCover.isEmpty()) {
                valueArr[index] = new SkyCondition();
                valueArr[index].skyCover = layers[i].skyCover;
                valueArr[index].cloudBase_ft = UnitConverter.convertAltitude(layers[i].cloudBase_ft, UnitConverter.FEET);
                index++;
            }
        }
        return valueArr;
    }

    // --------------------------------------------------------------
    // Returns the prevailing visibility (TAF_VALUE_VISIBILITY) or wind speed (TAF_VALUE_WIND)
    // of a state in display units.
    public static float getPrevailingValue(WeatherTimeline.WeatherState item, int mode) {
        float visibility;
        // An unknown mode returns the sentinel before any conversion. The local variable holds the
        // wind speed in wind mode.
        switch (mode) {
            case TAF_VALUE_VISIBILITY:
                visibility = item.visibility;
                break;

            case TAF_VALUE_WIND:
                visibility = item.windSpeed;
                break;
            default:
                return -1E06F;
        }
        return convertUnit(visibility, mode);
    }

    // --------------------------------------------------------------
    public static int getAltitudeValueDigitNum() {
        // Label digits: 4 when the altitude unit code is 1, otherwise 5.
        if (UnitConverter.getAltitudeUnit() != 1)
            return 5;
        return 4;
    }

    public static int getPressureDigitNum() {
        // Label digits by pressure unit code: 0 gives 4, 2 gives 3, and anything else gives 5.
        switch (AirDataHelper.mPressureUnit) {
            case 0:
                return 4;
            case 2:
                return 3;
            default:
                return 5;
        }
    }

    /**
     * Pads the range, clamps the lower bound at 0 and forces a non-empty span. For example, if min
     * and max both end at 0, max becomes paddingSmallSeries, so mapping still has a positive span.
     */
    public static void ensureAxisRange(DataRange axis, double paddingSmallSeries) {
        axis.expandRange(paddingSmallSeries);
        if (axis.min < 0)
            axis.min = 0.0;
        if (axis.max <= axis.min)
            axis.max = axis.min + paddingSmallSeries;
    }

    public static float convertUnit(float value, int mode) {
        // The sentinel passes through unchanged, so callers can test the result against it. Wind
        // is converted from m/s to the display speed unit.
        if (value == -1E06F)
            return -1E06F;
        if (mode == TAF_VALUE_VISIBILITY)
            return UnitConverter.convertVisibility(value);
        return mode == TAF_VALUE_WIND ? UnitConverter.convertSpeed(value, UnitConverter.WS_MS) : -1E06F;
    }

    public static void addValue(float value, int mode, DataRange axis) {
        // Missing values and unknown modes are skipped, so they never stretch the axis.
        float converted = convertUnit(value, mode);
        if (converted != -1E06F)
            axis.includeValue(converted);
    }

    // Symbol positions: at each new state and then every TAF_SYMBOL_REPEAT_MS,
    // unless closer than TAF_SYMBOL_END_GAP_MS to the next state.
    public static ArrayList<ChartSegment> buildStateSegments(WeatherTimeline timeline) {
        ArrayList<ChartSegment> segments = new ArrayList<>();
        long lastAddedTime = -1;
        // Walks consecutive pairs of prevailing states. A state whose successor starts no later is
        // skipped, and a list with fewer than two states yields no segments.
        for (int idx = 0; idx < timeline.prevailing.size() - 1; idx++) {
            WeatherTimeline.WeatherState currentItem = timeline.prevailing.get(idx);
            WeatherTimeline.WeatherState nextItem = timeline.prevailing.get(idx + 1);
            if (nextItem.time > currentItem.time) {
                // The first drawable state always gets a symbol, even when it is not flagged as
                // new.
                if (currentItem.isNewState || lastAddedTime < 0) {
                    ChartSegment segment = new ChartSegment();
                    segment.time = currentItem.time;
                    segment.state = currentItem;
                    segment.stateEnd = nextItem;
                    segments.add(segment);
                    lastAddedTime = currentItem.time;
                }
                // lastAddedTime carries across states. Example: a new state at 0 h with the next
                // at 14 h gets symbols at 0, 6 and 12 h (18 h is not before 13 h). A following
                // non-new state running 14–20 h continues the cadence with 18 h, since 18 < 19. If
                // that state were new, it would get 14 h and no repeat.
                long repeatTime = lastAddedTime + TAF_SYMBOL_REPEAT_MS;
                while (repeatTime < nextItem.time - TAF_SYMBOL_END_GAP_MS) {
                    // When a non-new state begins long after the last symbol, repeats before its
                    // start are stepped over without being added.
                    if (repeatTime >= currentItem.time) {
                        ChartSegment segment = new ChartSegment();
                        segment.time = repeatTime;
                        segment.state = currentItem;
                        segment.stateEnd = nextItem;
                        segments.add(segment);
                    }
                    lastAddedTime = repeatTime;
                    repeatTime = lastAddedTime + TAF_SYMBOL_REPEAT_MS;
                }
            }
        }
        return segments;
    }

    // Visibility of the prevailing state in effect at the given time.
    public static float getValueAtTime(WeatherTimeline timeline, long time, boolean inclusive) {
        // With inclusive false it picks the last state starting at or before time. With inclusive
        // true it picks the last state starting strictly before time, so at a period's end the
        // state that begins exactly there is excluded. It falls back to the first state, and it
        // always returns visibility in display units.
        WeatherTimeline.WeatherState matchedState = null;
        for (WeatherTimeline.WeatherState state : timeline.prevailing) {
            if ((inclusive ? state.time >= time : state.time > time)) {
                break;
            }
            matchedState = state;
        }
        if (matchedState == null) {
            matchedState = timeline.prevailing.get(0);
        }
        return getPrevailingValue(matchedState, TAF_VALUE_VISIBILITY);
    }

    public final void setTafChartData(int chartType, WeatherTimeline timeline, TimeZone timeZone) {
        // Clears paths and points and sets weatherData to null, so the series helpers return null
        // afterwards. A null timeline or a non-TAF type leaves an empty chart.
        pathList.clear();
        pointList.clear();
        this.chartType = chartType;
        weatherData = null;
        this.timeZone = timeZone;
        setNowTime(-1);
        if (timeline != null) {
            switch (this.chartType) {
                case TAF_CLOUDS_VISIBILITY:
                    setTafCloudsVisibilityChartData(timeline);
                    break;
                case TAF_WIND:
                    setTafWindChartData(timeline);
                    break;
            }
        }
        super.invalidate();
    }

    private void setTafCloudsVisibilityChartData(WeatherTimeline timeline) {
        // Draws, in order: category dots, temporary-period visibility bands and dashes, the
        // prevailing visibility line, temporary cloud dashes and labels, and prevailing cloud
        // lines and symbols. Both axes are filled before anything is mapped.
        setLabelLayout(getAltitudeValueDigitNum(), 4, false, true);
        // Nothing is drawn when the validity window has no length.
        if (updateTimeRange(timeline)) {
            leftAxisMinMax.reset();
            leftAxisMinMax.tag = "Clouds";
            leftAxisMinMax.textColor = COLOR_CLOUD;
            leftAxisMinMax.unit = UnitConverter.getAltitudeUnitText();
            // Cloud bases from prevailing states and temporary periods share one axis, so both
            // kinds line up on the same scale.
            for (WeatherTimeline.WeatherState state : timeline.prevailing) {
                addCloudBases(state.skyConditionArr, leftAxisMinMax);
            }
            for (WeatherTimeline.ForecastPeriod trenchPeriod : timeline.temps) {
                addCloudBases(trenchPeriod.skyConditionArr, leftAxisMinMax);
            }
            // With no cloud at all, the axis defaults to 0–5000 ft in display units, so it still
            // has a scale.
            if (!leftAxisMinMax.hasData()) {
                leftAxisMinMax.includeValue(0.0d);
                leftAxisMinMax.includeValue(UnitConverter.convertAltitude(5000.0d, UnitConverter.FEET));
            }
            ensureAxisRange(leftAxisMinMax, 100.0d);
            leftAxisMinMax.minChartValueY = MIN_CHART_VALUE;
            leftAxisMinMax.maxChartValueY = MAX_CLOUD_VISIBILITY_VALUE;
            rightAxisMinMax.reset();
            rightAxisMinMax.tag = "Visibility";
            rightAxisMinMax.textColor = COLOR_VISIBILITY;
            rightAxisMinMax.unit = UnitConverter.getVisibilityUnitText();
            for (WeatherTimeline.WeatherState state : timeline.prevailing) {
                addValue(state.visibility, TAF_VALUE_VISIBILITY, rightAxisMinMax);
            }
            for (WeatherTimeline.ForecastPeriod trenchPeriod : timeline.temps) {
                addValue(trenchPeriod.visibility, TAF_VALUE_VISIBILITY, rightAxisMinMax);
            }
            // With no visibility values, the axis defaults to 0 up to 10 converted to display
            // units.
            if (!rightAxisMinMax.hasData()) {
                rightAxisMinMax.includeValue(0.0d);
                rightAxisMinMax.includeValue(UnitConverter.convertVisibility(10.0d));
            }
            ensureAxisRange(rightAxisMinMax, 1.0d);
            rightAxisMinMax.minChartValueY = rightAxisMinMax.min < 0.2d ? 0.0d : MIN_CHART_VALUE;
            rightAxisMinMax.maxChartValueY = MAX_CLOUD_VISIBILITY_VALUE;
            // One dot per state segment at the segment time, and one per temporary period at its
            // midpoint, flagged isRing.
            ArrayList<SortablePoint> categoryPoints = new ArrayList<>();
            for (ChartSegment segment : buildStateSegments(timeline)) {
                if (segment.state.categoryColor != 0) {
                    categoryPoints.add(new SortablePoint(timeMinMax.mapToFloat(segment.time, 0.0d, 1.0d), segment.state.categoryColor, segment.state.ruleOrder, false));
                }
            }
            for (WeatherTimeline.ForecastPeriod trenchPeriod : timeline.temps) {
                if (trenchPeriod.categoryColor != 0) {
                    categoryPoints.add(new SortablePoint(timeMinMax.mapToFloat((trenchPeriod.timeFrom + trenchPeriod.timeTo) / 2, 0.0d, 1.0d), trenchPeriod.categoryColor, trenchPeriod.ruleOrder, true));
                }
            }
            // The clustering below compares each x with the first point of the cluster, so it
            // relies on this sort putting the points in ascending x.
            Collections.sort(categoryPoints, new ChartPointComparator(0));
            ArrayList<WindArrowPoint> coloredSymbols = new ArrayList<>();
            int clusterStart = 0;
            while (clusterStart < categoryPoints.size()) {
                int clusterEnd = clusterStart + 1;
                // Clusters are measured from their first point, not chained. Points at x 0.00,
                // 0.03 and 0.06 with a window of 0.035 give {0.00, 0.03} and {0.06}.
                while (clusterEnd < categoryPoints.size() && ((SortablePoint) categoryPoints.get(clusterEnd)).x - ((SortablePoint) categoryPoints.get(clusterStart)).x < TAF_CATEGORY_OVERLAP_X) {
                    clusterEnd++;
                }
                ArrayList<SortablePoint> cluster = new ArrayList<>(categoryPoints.subList(clusterStart, clusterEnd));
                Collections.sort(cluster, new ChartPointComparator(1));
                float clusterX = cluster.get(0).x;
                for (int i = 0; i < cluster.size(); i++) {
                    // The height comes from the point's index relative to the middle index (size −
                    // 1) / 2, using the stack step and the top-icon height. Members of a
                    // multi-point cluster all take the first point's x after the second sort, so
                    // they stack in one column.
                    float symbolY = StringUtils.addScaledDifference((cluster.size() - 1) / 2.0f, i, TAF_CATEGORY_STACK_Y, FLIGHT_CATEGORY_TOP_ICONS_Y);
                    float symbolX = cluster.size() > 1 ? clusterX : cluster.get(i).x;
                    int categoryColor = cluster.get(i).color;
                    WindArrowPoint windArrowPoint = new WindArrowPoint(this);
                    windArrowPoint.radius = POINT_RADIUS * 1.2f;
                    windArrowPoint.x = symbolX;
                    windArrowPoint.y = symbolY;
                    windArrowPoint.color = categoryColor;
                    windArrowPoint.isRing = cluster.get(i).isRing;
                    coloredSymbols.add(windArrowPoint);
                }
                clusterStart = clusterEnd;
            }
            ArrayList<WindArrowPoint> greenSymbols = new ArrayList<>();
            for (WeatherTimeline.ForecastPeriod trenchPeriod : timeline.temps) {
                float visib = trenchPeriod.visibility;
                if (visib != -1E06F) {
                    // Height of the period's own visibility, used for the dashed line and the
                    // lower or upper edge of the band.
                    float visibilityY = rightAxisMinMax.mapToFloat(convertUnit(visib, TAF_VALUE_VISIBILITY), rightAxisMinMax.minChartValueY, rightAxisMinMax.maxChartValueY);
                    long tempStart = trenchPeriod.timeFrom;
                    long tempEnd = trenchPeriod.timeTo;
                    int visibVeyColor = Color.argb(TAF_TRENCH_ALPHA, Color.red(COLOR_VISIBILITY), Color.green(COLOR_VISIBILITY), Color.blue(COLOR_VISIBILITY));
                    ArrayList<ChartPoint> visibilityPoints = new ArrayList<>();
                    // The start uses the state in effect at the period start, and the end uses the
                    // state in effect just before the period ends; see getValueAtTime.
                    float startValue = getValueAtTime(timeline, tempStart, false);
                    float endValue = getValueAtTime(timeline, tempEnd, true);
                    if (startValue != -1E06F && endValue != -1E06F) {
                        float startY = rightAxisMinMax.mapToFloat(startValue, rightAxisMinMax.minChartValueY, rightAxisMinMax.maxChartValueY);
                        float endYPrevailing = rightAxisMinMax.mapToFloat(endValue, rightAxisMinMax.minChartValueY, rightAxisMinMax.maxChartValueY);
                        // The polygon runs from the start on the prevailing line, through each
                        // prevailing vertex inside the period and the end on the prevailing line,
                        // then back along the period's level; isClosed joins it to the start.
                        // Example: a period 2–6 h with a state change at 4 h gives five vertices.
                        visibilityPoints.add(new ChartPoint(timeMinMax.mapToFloat(tempStart, 0.0d, 1.0d), startY));
                        boolean hasAllValues = true;
                        for (WeatherTimeline.WeatherState state : timeline.prevailing) {
                            if (state.time > tempStart && state.time < tempEnd) {
                                float prevailingValue = getPrevailingValue(state, TAF_VALUE_VISIBILITY);
                                float prevailingY = prevailingValue;
                                if (prevailingValue == -1E06F) {
                                    // no filled area when a prevailing value inside the period is missing
                                    hasAllValues = false;
                                    break;
                                }
                                visibilityPoints.add(new ChartPoint(timeMinMax.mapToFloat(state.time, 0.0d, 1.0d), rightAxisMinMax.mapToFloat(prevailingY, rightAxisMinMax.minChartValueY, rightAxisMinMax.maxChartValueY)));
                            }
                        }
                        if (hasAllValues) {
                            visibilityPoints.add(new ChartPoint(timeMinMax.mapToFloat(tempEnd, 0.0d, 1.0d), endYPrevailing));
                            visibilityPoints.add(new ChartPoint(timeMinMax.mapToFloat(tempEnd, 0.0d, 1.0d), visibilityY));
                            visibilityPoints.add(new ChartPoint(timeMinMax.mapToFloat(tempStart, 0.0d, 1.0d), visibilityY));
                            ChartLine visibilityPath = new ChartLine(this);
                            visibilityPath.color = visibVeyColor;
                            visibilityPath.width = 0.0f;
                            visibilityPath.isClosed = true;
                            visibilityPath.isFilled = true;
                            visibilityPath.xyArr = visibilityPoints.toArray(new ChartPoint[0]);
                            pathList.add(visibilityPath);
                        }
                    }
                    // The dashed level line is added even when the band was skipped.
                    addHorizontalSegment(trenchPeriod.timeFrom, trenchPeriod.timeTo, visibilityY, Color.argb(TAF_TEMP_ALPHA, Color.red(COLOR_VISIBILITY), Color.green(COLOR_VISIBILITY), Color.blue(COLOR_VISIBILITY)), true);
                }
            }
            // Added after the temporary bands and dashes, so the prevailing line follows them in
            // pathList.
            addPrevailingPath(timeline, TAF_VALUE_VISIBILITY, rightAxisMinMax);
            for (WeatherTimeline.ForecastPeriod trenchPeriod : timeline.temps) {
                SkyCondition[] cloudLayers = filterCloudLayers(trenchPeriod.skyConditionArr);
                // Labels are placed at the period midpoint; that midpoint is also the starting x
                // for the overlap shifting below.
                float symbolX = timeMinMax.mapToFloat((trenchPeriod.timeFrom + trenchPeriod.timeTo) / 2, 0.0d, 1.0d);
                if (cloudLayers != null) {
                    for (SkyCondition cloud : cloudLayers) {
                        if (isCloudLayer(cloud)) {
                            float cloudY = leftAxisMinMax.mapToFloat(cloud.cloudBase_ft, leftAxisMinMax.minChartValueY, leftAxisMinMax.maxChartValueY);
                            addHorizontalSegment(trenchPeriod.timeFrom, trenchPeriod.timeTo, cloudY, Color.argb(TAF_TEMP_ALPHA, Color.red(COLOR_CLOUD), Color.green(COLOR_CLOUD), Color.blue(COLOR_CLOUD)), true);
                            float labelX = symbolX;
                            // shift the label right until it no longer overlaps an earlier one
                            boolean overlapping = true;
                            // Example: two periods with the same midpoint and the same base. The
                            // second label is tested against the first, overlaps, and moves right
                            // by 0.06. The loop restarts until no earlier temporary label lies
                            // within both windows; prevailing symbols are not checked.
                            while (overlapping) {
                                overlapping = false;
                                Iterator<WindArrowPoint> it = greenSymbols.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }
                                    WindArrowPoint existing = it.next();
                                    if (Math.abs(existing.x - labelX) < TAF_SYMBOL_OVERLAP_X && Math.abs(existing.y - cloudY) < TAF_SYMBOL_OVERLAP_Y) {
                                        labelX += TAF_SYMBOL_OVERLAP_X;
                                        overlapping = true;
                                        break;
                                    }
                                }
                            }
                            String skyCover = cloud.skyCover;
                            // Temporary labels use the dimmed cloud colour, which sets them apart
                            // from the full-colour prevailing symbols.
                            int dimmedCloudColor = dimColor(COLOR_CLOUD);
                            WindArrowPoint symbolLabel = new WindArrowPoint(this);
                            symbolLabel.radius = POINT_RADIUS * 2.5f;
                            symbolLabel.color = dimmedCloudColor;
                            symbolLabel.x = labelX;
                            symbolLabel.y = cloudY;
                            symbolLabel.skyCover = skyCover;
                            greenSymbols.add(symbolLabel);
                        }
                    }
                }
            }
            ArrayList<WindArrowPoint> mainSymbols = new ArrayList<>();
            // Solid base lines run from each prevailing state to the next, only for pairs of
            // positive duration.
            for (int i = 0; i < timeline.prevailing.size() - 1; i++) {
                WeatherTimeline.WeatherState current = timeline.prevailing.get(i);
                WeatherTimeline.WeatherState next = timeline.prevailing.get(i + 1);
                if (next.time > current.time) {
                    SkyCondition[] cloudLayers = filterCloudLayers(current.skyConditionArr);
                    if (cloudLayers != null) {
                        for (SkyCondition cloud : cloudLayers) {
                            if (isCloudLayer(cloud)) {
                                float cloudY = leftAxisMinMax.mapToFloat(cloud.cloudBase_ft, leftAxisMinMax.minChartValueY, leftAxisMinMax.maxChartValueY);
                                addHorizontalSegment(current.time, next.time, cloudY, COLOR_CLOUD, false);
                            }
                        }
                    }
                }
            }
            // Cloud symbols at every segment time, including the six-hour repeats, with layers
            // walked from last to first.
            for (ChartSegment segment : buildStateSegments(timeline)) {
                WeatherTimeline.WeatherState state = segment.state;
                SkyCondition[] cloudLayers = filterCloudLayers(state.skyConditionArr);
                if (cloudLayers != null) {
                    float symbolX = timeMinMax.mapToFloat(segment.time, 0.0d, 1.0d);
                    int i = cloudLayers.length;
                    while (true) {
                        i--;
                        if (i < 0) {
                            break;
                        }
                        SkyCondition cloud = cloudLayers[i];
                        if (isCloudLayer(cloud)) {
                            float cloudY = leftAxisMinMax.mapToFloat(cloud.cloudBase_ft, leftAxisMinMax.minChartValueY, leftAxisMinMax.maxChartValueY);
                            String skyCover = cloud.skyCover;
                            int cloudColor = COLOR_CLOUD;
                            WindArrowPoint symbolPoint = new WindArrowPoint(this);
                            symbolPoint.radius = POINT_RADIUS * 2.5f;
                            symbolPoint.color = cloudColor;
                            symbolPoint.x = symbolX;
                            symbolPoint.y = cloudY;
                            symbolPoint.skyCover = skyCover;
                            mainSymbols.add(symbolPoint);
                        }
                    }
                }
            }
            // Category dots, then temporary labels, then prevailing cloud symbols, so the
            // prevailing symbols come last in the point list.
            for (WindArrowPoint trenchPoint : coloredSymbols) {
                addPoint(trenchPoint);
            }
            for (WindArrowPoint forecastPeriod : greenSymbols) {
                addPoint(forecastPeriod);
            }
            for (WindArrowPoint windState : mainSymbols) {
                addPoint(windState);
            }
        }
    }

    private void setTafWindChartData(WeatherTimeline timeline) {
        // A single left axis carries the wind; the right axis is not filled here.
        setLabelLayout(3, 0, true, true);
        if (updateTimeRange(timeline)) {
            leftAxisMinMax.reset();
            leftAxisMinMax.tag = "Wind";
            leftAxisMinMax.textColor = COLOR_WIND_LINE;
            leftAxisMinMax.unit = UnitConverter.getSpeedUnitText();
            for (WeatherTimeline.WeatherState state : timeline.prevailing) {
                addValue(state.windSpeed, TAF_VALUE_WIND, leftAxisMinMax);
            }
            // Temporary speeds and positive gusts widen the axis, so gust dots stay within the
            // band.
            for (WeatherTimeline.ForecastPeriod period : timeline.temps) {
                addValue(period.windSpeed, TAF_VALUE_WIND, leftAxisMinMax);
                if (period.windGustSpeed > 0.0f) {
                    addValue(period.windGustSpeed, TAF_VALUE_WIND, leftAxisMinMax);
                }
            }
            // With no wind values, the axis defaults to 0 up to 10 m/s in display units.
            if (!leftAxisMinMax.hasData()) {
                leftAxisMinMax.includeValue(0.0d);
                leftAxisMinMax.includeValue(UnitConverter.convertSpeed(10.0d, UnitConverter.WS_MS));
            }
            ensureAxisRange(leftAxisMinMax, 5.0d);
            leftAxisMinMax.minChartValueY = leftAxisMinMax.min < 1.1d ? 0.0d : MIN_CHART_VALUE;
            leftAxisMinMax.maxChartValueY = MAX_QNH_WIND_CHART_VALUE;
            ArrayList<WindArrowPoint> gustSymbols = new ArrayList<>();
            // Each temporary period with a speed gets a dashed level line and, when gusting, a
            // dimmed dot at its midpoint.
            for (WeatherTimeline.ForecastPeriod period : timeline.temps) {
                float windSpeedY = period.windSpeed;
                if (windSpeedY != -1E06F) {
                    float y = leftAxisMinMax.mapToFloat(convertUnit(windSpeedY, TAF_VALUE_WIND), leftAxisMinMax.minChartValueY, leftAxisMinMax.maxChartValueY);
                    addHorizontalSegment(period.timeFrom, period.timeTo, y, Color.argb(TAF_TEMP_ALPHA, Color.red(COLOR_WIND_LINE), Color.green(COLOR_WIND_LINE), Color.blue(COLOR_WIND_LINE)), true);
                    if (period.windGustSpeed > 0.0f) {
                        WindArrowPoint gustPoint = new WindArrowPoint(this);
                        gustPoint.radius = POINT_RADIUS;
                        gustPoint.x = timeMinMax.mapToFloat((period.timeFrom + period.timeTo) / 2, 0.0d, 1.0d);
                        gustPoint.y = leftAxisMinMax.mapToFloat(convertUnit(period.windGustSpeed, TAF_VALUE_WIND), leftAxisMinMax.minChartValueY, leftAxisMinMax.maxChartValueY);
                        gustPoint.color = dimColor(COLOR_WIND_POINT);
                        gustSymbols.add(gustPoint);
                    }
                }
            }
            // Prevailing line first, then gust dots, then the wind symbols, so the wind symbols
            // follow the gust dots in the point list.
            addPrevailingPath(timeline, TAF_VALUE_WIND, leftAxisMinMax);
            for (WindArrowPoint windState : gustSymbols) {
                addPoint(windState);
            }
            for (ChartSegment segment : buildStateSegments(timeline)) {
                WeatherTimeline.WeatherState state = segment.state;
                float windSpeedY = state.windSpeed;
                if (windSpeedY != -1E06F) {
                    float prevailingValue = getPrevailingValue(state, TAF_VALUE_WIND);
                    float windSpeed = prevailingValue;
                    float endValue = getPrevailingValue(segment.stateEnd, TAF_VALUE_WIND);
                    // The fraction is the elapsed share of the state's duration. A repeat symbol 6
                    // h into a state lasting 12 h uses 0.5, and the first symbol uses 0, which
                    // gives the state's own speed. The step is skipped when the next speed is
                    // missing or the duration is not positive.
                    if (endValue != -1E06F && segment.stateEnd.time > segment.state.time) {
                        // interpolate between the state and the next one
                        windSpeed = StringUtils.addScaledDifference(endValue, windSpeed, ((float) (segment.time - segment.state.time)) / ((float) (segment.stateEnd.time - segment.state.time)), windSpeed);
                    }
                    float y = leftAxisMinMax.mapToFloat(windSpeed, leftAxisMinMax.minChartValueY, leftAxisMinMax.maxChartValueY);
                    WindArrowPoint windPoint = new WindArrowPoint(this);
                    windPoint.radius = POINT_RADIUS;
                    windPoint.x = timeMinMax.mapToFloat(segment.time, 0.0d, 1.0d);
                    windPoint.y = y;
                    // The arrow uses the timeline's position and the unconverted state speed; only
                    // the height uses display units.
                    windPoint.arrowDir = adjustWindDirection(segment.state.windDir, timeline.latitude, timeline.longitude);
                    windPoint.arrowSpeed_ms = segment.state.windSpeed;
                    windPoint.arrowGust_ms = segment.state.windGustSpeed > 0.0f ? segment.state.windGustSpeed : -1E06F;
                    windPoint.color = COLOR_WIND_POINT;
                    windPoint.topIconY = TOP_ICONS_Y;
                    addPoint(windPoint);
                }
            }
        }
    }

    public final boolean updateTimeRange(WeatherTimeline timeline) {
        // Covers the validity window, extended back to the current time when that is positive and
        // earlier than validFrom; a later current time is not included. Returns true only for a
        // non-empty span.
        timeMinMax.reset();
        timeMinMax.includeValue(timeline.validFrom);
        timeMinMax.includeValue(timeline.validTo);
        if (timeline.nowMs > 0 && timeline.nowMs < timeline.validFrom) {
            timeMinMax.includeValue(timeline.nowMs);
        }
        setNowTime(timeline.nowMs);
        return timeMinMax.max > timeMinMax.min;
    }

    public final void addSeries(ChartValue[] valueArr, DataRange rangeY, DataRange rangeTime, int lineColor, int pointColor) {
        // One polyline plus one marker per value, all mapped with the ranges already filled. Any
        // null argument adds nothing, and the path is appended after its markers.
        if (valueArr != null && rangeY != null && rangeTime != null) {
            ChartLine path = new ChartLine(this);
            path.color = lineColor;
            path.width = CHART_LINE_WIDTH;
            path.isClosed = false;
            path.xyArr = new ChartPoint[valueArr.length];
            for (int i = 0; i < valueArr.length; i++) {
                float xw = rangeTime.mapToFloat(valueArr[i].observationTime, 0.0d, 1.0d);
                float yw = rangeY.mapToFloat(valueArr[i].value, rangeY.minChartValueY, rangeY.maxChartValueY);
                path.xyArr[i] = new ChartPoint(xw, yw);
                WindArrowPoint windArrowPoint = new WindArrowPoint(this);
                windArrowPoint.radius = POINT_RADIUS;
                windArrowPoint.x = xw;
                windArrowPoint.y = yw;
                float arrowDir = valueArr[i].arrowDir;
                windArrowPoint.arrowDir = arrowDir;
                windArrowPoint.arrowSpeed_ms = valueArr[i].arrowSpeed_ms;
                windArrowPoint.arrowGust_ms = valueArr[i].arrowGust_ms;
                windArrowPoint.color = arrowDir == -1E06F ? lineColor : pointColor;
                windArrowPoint.topIconY = TOP_ICONS_Y;
                addPoint(windArrowPoint);
            }
            pathList.add(path);
        }
    }

    public final void addHorizontalSegment(long timeFrom, long timeTo, float y, int color, boolean isDashed) {
        // Maps the times through timeMinMax, so it must run after the time range is set; y is
        // expected to be already mapped by the caller.
        ArrayList<ChartPoint> path = new ArrayList<>();
        path.add(new ChartPoint(timeMinMax.mapToFloat(timeFrom, 0.0d, 1.0d), y));
        path.add(new ChartPoint(timeMinMax.mapToFloat(timeTo, 0.0d, 1.0d), y));
        addPath(color, path, isDashed);
    }

    public final void addPath(int pathColor, ArrayList<ChartPoint> path, boolean isDashed) {
        // Paths with fewer than two points add nothing.
        if (path.size() < 2) {
            return;
        }
        ChartLine p = new ChartLine(this);
        p.color = pathColor;
        p.width = CHART_LINE_WIDTH;
        p.isClosed = false;
        p.isDashed = isDashed;
        // toArray copies the points into a new array, which lets addPrevailingPath clear and reuse
        // its list after this call.
        p.xyArr = path.toArray(new ChartPoint[0]);
        pathList.add(p);
    }

    public final void addPrevailingPath(WeatherTimeline timeline, int mode, DataRange axis) {
        // Splits the line wherever a state's value is missing; -1 is opaque white as an ARGB int.
        // Example: values 5, missing, 7, 8 give a one-point run, which is dropped, and a drawn
        // two-point run.
        ArrayList<ChartPoint> path = new ArrayList<>();
        for (WeatherTimeline.WeatherState item : timeline.prevailing) {
            float value = getPrevailingValue(item, mode);
            if (value == -1E06F) {
                addPath(-1, path, false);
                path.clear();
            } else {
                float x = timeMinMax.mapToFloat(item.time, 0.0d, 1.0d);
                path.add(new ChartPoint(x, axis.mapToFloat(value, axis.minChartValueY, axis.maxChartValueY)));
            }
        }
        addPath(-1, path, false);
    }

}
