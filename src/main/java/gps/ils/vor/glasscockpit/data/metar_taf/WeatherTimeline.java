/*
 * Merges TAF forecast groups into a running weather state and records each change of that state in
 * a time-ordered list bounded by validFrom and validTo. mergeForecast builds the next state from
 * the previous one and colours it through WeatherColorRules, getChangeEnd gives the time a BECMG
 * group completes, and addStateChange appends the old and new state at that time via
 * addPrevailing, which clamps and orders the times. getCeiling is a separate query on a single
 * state. The value -1E06F marks an absent number and is tested with exact equality.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a timeline of prevailing weather states within the validity of a TAF.
 * 
 * WeatherState holds the weather at a specific point in time, together with
 * its rule order (index of the colour scheme rule) and rule colour.
 */
public class WeatherTimeline
{
    public static final int DEFAULT_INDEX = 0;

    /**
     * Matches groups like "BECMG 1522/1602" as day-hour from and day-hour to.
     */
    private static final Pattern BECMG_PATTERN = Pattern.compile("BECMG (\\d{4})/(\\d{4})"); //  BECMG 1522/1602

    /**
     * These are the bounds in the same time units as WeatherState.time, and addPrevailing clamps
     * every entry into this range. With both left at 0, every entry gets time 0.
     */
    public long validFrom = 0;
    public long validTo = 0;
    public long nowMs = -1;
    public float latitude = -1E06F;
    public float longitude = -1E06F;

    /**
     * prevailing holds states in time order; addPrevailing keeps the times from going backwards.
     */
    public ArrayList<WeatherState> prevailing = new ArrayList<>();
    public ArrayList<ForecastPeriod> temps = new ArrayList<>();

    // Weather at a point in time.
    public static class WeatherState
    {
        /**
         * mergeForecast leaves this at 0, and addPrevailing clamps it into validFrom..validTo.
         */
        public long time = 0;

        public float visibility = -1E06F;
        public float windDir = -1E06F;
        public float windSpeed = -1E06F;
        public float windGustSpeed = -1E06F;
        public float verticalVisibility = -1E06F;
        public SkyCondition[] skyConditionArr = null; // for Metar or TAF

        public int ruleOrder = -1;   // index to the colour scheme rules
        public int categoryColor = 0;   // colour of the colour scheme rule
        public boolean isNewState = false;   // a change to another weather state


        /**
         * The sky layer array is shared, not copied, so changing a layer changes every copy.
         */
        public final WeatherState copyAt(long time, boolean isNewState)
        {
            // Every field is carried over except time and isNewState, which come from the
            // arguments. ruleOrder and categoryColor stay those of the source until mergeForecast
            // recomputes them.
            WeatherState item = new WeatherState();
            item.time = time;

            item.visibility = visibility;
            item.windDir = windDir;
            item.windSpeed = windSpeed;
            item.windGustSpeed = windGustSpeed;
            item.verticalVisibility = verticalVisibility;
            item.skyConditionArr = skyConditionArr;
            item.ruleOrder = ruleOrder;
            item.categoryColor = categoryColor;
            item.isNewState = isNewState;

            return item;
        }
    }

    /**
     * Holds weather over a span from timeFrom to timeTo, with the same -1E06F marker for absent
     * values and no vertical visibility field.
     */
    public static class ForecastPeriod
    {
        public long timeFrom = 0;
        public long timeTo = 0;

        public float visibility = -1E06F;
        public float windDir = -1E06F;
        public float windSpeed = -1E06F;
        public float windGustSpeed = -1E06F;

        public SkyCondition[] skyConditionArr = null; // for Metar or TAF
        public int categoryColor = 0;   // colour of the colour scheme rule
        public int ruleOrder = -1;   // index to the colour scheme rules
    }

    
    /**
     * Determines the lowest cloud base, returning Float.MAX_VALUE when no layer qualifies.
     */
    public static float getCeiling(WeatherState wx, boolean includeObscurations)
    {
        // With obscurations included, a reported vertical visibility is the starting ceiling. For
        // example, 800 ft of vertical visibility with a BKN layer at 1200 ft gives 800.
        float ceiling_ft = Float.MAX_VALUE;
        if (includeObscurations)
        {
            if (wx.verticalVisibility == -1E06F)
                ceiling_ft = Float.MAX_VALUE;
            else
                ceiling_ft = wx.verticalVisibility;
        }

        if (wx.skyConditionArr == null)
            return ceiling_ft;

        for (SkyCondition sky : wx.skyConditionArr)
        {
            // Null layers and layers without a base are skipped, so an array holding only such
            // layers returns the starting value.
            if (sky == null || sky.cloudBase_ft == -1E06F)
                continue;

            String skyCondition = sky.skyCover.toUpperCase(Locale.US);
            boolean isCeilCondition = skyCondition.equals("BKN") || skyCondition.equals("OVC") || skyCondition.equals("OVX");
            boolean isNotCeilCondition = isCeilCondition || skyCondition.equals("FEW") || skyCondition.equals("SCT");

            // With includeObscurations true, only BKN, OVC and OVX layers count and vertical
            // visibility is considered. With it false, FEW and SCT also count and vertical
            // visibility is not. Example: FEW at 300 ft and OVC at 900 ft give 900 in the first
            // case and 300 in the second.
            if ((includeObscurations && isCeilCondition) || (!includeObscurations && isNotCeilCondition))
                if (sky.cloudBase_ft < ceiling_ft)
                    ceiling_ft = sky.cloudBase_ft;
        }

        return ceiling_ft;
    }

    /**
     * Returns the effective end time for a forecast period considering BECMG overrides.
     */
    public static long getChangeEnd(TafReport taf, Forecast period)
    {
        // Any other change indicator, such as TEMPO or FM, ends at the period's own timeTo.
        if (!period.changeIndicator.equalsIgnoreCase("BECMG"))
            return period.timeTo;

        // An explicit becoming time after the start wins over a search of the raw text.
        if (period.timeBecoming > period.timeFrom)
            return period.timeBecoming;

        // look up the BECMG group of this period in the raw TAF text
        String taftxt = taf == null ? null : taf.raw;
        long timeFrom = period.timeFrom;
        long timeTo = period.timeTo;
        if (taftxt == null || taftxt.isEmpty())
            return timeTo;

        // TAF day and hour groups are in UTC, so the calendar must be GMT to match them.
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar cal = Calendar.getInstance(tz);
        cal.setTimeInMillis(timeFrom);

        // Builds the start key, for example the 15th at 22 UTC gives "1522", and compares it with
        // the first group of each BECMG.
        String dayhour = String.format(Locale.US, "%02d%02d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY));

        // Example: a period starting on the 15th at 22 UTC matches "BECMG 1522/1602", and the end
        // group gives the 16th at 02:00 UTC.
        Matcher mmatch = BECMG_PATTERN.matcher(taftxt);
        while (mmatch.find())
        {
            String gr = mmatch.group(1); // dayhour
            if (!gr.equals(dayhour))
                continue;

            int day = Integer.parseInt(mmatch.group(2).substring(0, 2));
            int hour = Integer.parseInt(mmatch.group(2).substring(2, 4));

            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // An end day below the start day means the period crosses into the next month, e.g.
            // 3022/0104.
            if (day < cal.get(Calendar.DAY_OF_MONTH)) // next month
                cal.add(Calendar.MONTH, 1);

            cal.set(Calendar.DAY_OF_MONTH, day);
            // The hour is added instead of set, so hour 24 rolls over to 00 of the next day.
            cal.set(Calendar.HOUR_OF_DAY, 0);

            cal.add(Calendar.HOUR_OF_DAY, hour);

            long becomingTime = cal.getTimeInMillis();
            // An end outside the period is ignored, and the period's timeTo is used instead.
            if (becomingTime > timeFrom && becomingTime <= timeTo)
                return becomingTime;
            // Only the first BECMG group whose start matches is used, so later groups with the
            // same start are never checked.
            break;
        }

        return timeTo;
    }

    /**
     * Applies a forecast to a copy of the given weather state and evaluates its flight category.
     */
    public static WeatherState mergeForecast(Forecast forecast, WeatherState wx, WeatherColorRules colorScheme)
    {
        // A fresh state has isNewState false and every value absent. A copy has isNewState true
        // and time 0. In both cases the fields of the caller's wx are not assigned.
        WeatherState next;

        // determine what conditions apply to the next segment
        if (wx == null)
        {
            // initial weather
            next = new WeatherState();
        }
        else
        {
            // next segment
            next = wx.copyAt(0, true);
        }
        // An absent visibility keeps the previous value. For example, a forecast carrying only
        // wind leaves a visibility of 5000 as it was.
        if (forecast.visibility != -1E06F)
        {
            next.visibility = forecast.visibility;
        }
        // Wind fields change together, so a forecast with a speed also replaces the direction and
        // the gust.
        if (forecast.windSpeed != -1E06F)
        {
            next.windDir = forecast.windDir;
            next.windSpeed = forecast.windSpeed;
            next.windGustSpeed = forecast.windGustSpeed;
        }

        // A forecast without cloud layers keeps the previous sky but can still update the vertical
        // visibility.
        if (forecast.hasSkyCover() || next.skyConditionArr == null)
        {
            // The forecast's array is shared, not copied. Its vertical visibility replaces the old
            // one even when it is absent.
            next.skyConditionArr = forecast.skyConditionArr;
            next.verticalVisibility = forecast.verticalVisibility;
        }
        else if (forecast.verticalVisibility != -1E06F)
            next.verticalVisibility = forecast.verticalVisibility;

        float visibility = next.visibility;
        float verticalVisibility = next.verticalVisibility;
        SkyCondition[] skyArr = next.skyConditionArr;

        // A rule is looked up only when both sky layers and a valid visibility exist; otherwise -1
        // gives colour 0.
        int ruleOrder = skyArr != null && WeatherColorRules.isValid(visibility)
                ? colorScheme.findRuleIndex(visibility, skyArr, verticalVisibility)
                : -1;

        next.ruleOrder = ruleOrder;
        // getRuleColor is called only for a non-negative index, so a negative ruleOrder gives
        // colour 0 whether it comes from the check above or from findRuleIndex.
        next.categoryColor = ruleOrder < 0 ? 0 : colorScheme.getRuleColor(ruleOrder);

        return next;
    }

    /**
     * Adds a state transition at the requested time.
     */
    public final void addStateChange(long time, WeatherState oldState, WeatherState newState)
    {
        // Sky layers are compared by reference, so equal layers in different arrays still count as
        // a change.
        if (oldState.visibility == newState.visibility && oldState.windDir == newState.windDir &&
                oldState.windSpeed == newState.windSpeed && oldState.windGustSpeed == newState.windGustSpeed && oldState.verticalVisibility == newState.verticalVisibility &&
                oldState.skyConditionArr == newState.skyConditionArr)
            return;

        // Two entries at the same time: the old state ends and the new one begins, which makes a
        // step in the timeline.
        addPrevailing(oldState.copyAt(time, false));
        // Both copies pass through addPrevailing, so a time outside the validity is clamped and
        // the pair still share one time.
        addPrevailing(newState.copyAt(time, true));
    }

    /**
     * Appends a state, clamping its time to the validity and to the time of the last state.
     */
    public final void addPrevailing(WeatherState item)
    {
        // Times are clamped to the validity, then never before the last entry, so the list stays
        // in non-decreasing order.
        if (item.time < validFrom)
            item.time = validFrom;
        if (item.time > validTo)
            item.time = validTo;

        // Example: with a validity of 1000 to 5000 and a last entry at 3000, an item at 2000 is
        // moved to 3000 and one at 6000 to 5000.
        if (!prevailing.isEmpty())
        {
            WeatherState last = prevailing.get(prevailing.size() - 1);
            if (item.time < last.time)
                item.time = last.time;
        }

        // The item itself is stored, and its time may have been changed in place, so the object
        // passed in is the one that ends up in the list.
        prevailing.add(item);
    }


}
