/*
 * Classifies airport weather into the colour-coded categories of one of five schemes. Each scheme
 * is a list of Rule thresholds ordered from worst at index 0 to best. The scheme id comes from
 * shared preferences or from the constructor, and loading it fills ruleArr, which every lookup
 * reads. getRuleOrder turns visibility and ceiling, or visibility plus sky layers and vertical
 * visibility, into a rule index that the setTextView overloads and getTextColor turn into a label
 * and colour. For a TAF, getAptTafDataArr cuts the forecast span into periods at every distinct
 * change time and gives each period the worst weather of the forecasts covering its midpoint. The
 * value -1000000f marks a missing reading throughout.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class WeatherCondColorScheme  {

    /**
     * Rules of the loaded scheme, with index 0 the worst category; the index returned by
     * getRuleOrder points into this list, and the list is left empty for an unknown scheme id.
     */
    private ArrayList<Rule> ruleArr=new ArrayList<>(8);



    /**
     * Only read by setTextView(TextView, int, float) for the not-available string; it is assigned
     * after the rules load because loading does not use it.
     */
    private Context context= null;


    /**
     * Scheme ids are stored as ints in shared preferences, so changing a value would remap a
     * choice already saved; NOT_DEFINED matches no case in loadColorScheme and leaves the rules
     * empty.
     */
    static final public int NOT_DEFINED = -1;
    static final public int FAA =0;
    static final public int GAFOR =1;
    static final public int NATO =2;
    static final public int ORBIFLY =3;
    static final public int FIF =4;
    static final public int MAX_ARRAY_SIZE=9;

    private int colorScheme= NOT_DEFINED;

    //-------------------------------------------------------------
    //
    //
    //                      CONSTRUCTOR
    //
    //
    //-------------------------------------------------------------
    //
    public WeatherCondColorScheme(Context c) {
        int id= getColorSchemeIdFromPrefs(c);
        loadAll(id);
        context=c;
    }


    /**
     * Loads the given scheme without touching preferences; an id outside 0 to 4 gives an empty
     * rule list.
     */
    public WeatherCondColorScheme(Context c,int schemeId) {
        loadAll(schemeId);
        context=c;
    }


    //-------------------------------------------------------------
    //
    //
    //                         METHODS
    //
    //
    //-------------------------------------------------------------
    //
    static private String aptTasfDataArrToString(AptTafData[] aptDataArr) {
        StringBuffer strb= new StringBuffer(521);
        // One GMT calendar is reused by formatTimeToString for every period, which resets it
        // before each read.
        Calendar calend= Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        for (int n=0; n<aptDataArr.length; n++) {
            strb.append(formatTimeToString(calend,aptDataArr[n].timeFrom,aptDataArr[n].timeTo));
            strb.append("  ");
            // Direction is truncated to three digits while speed is rounded by adding 0.5 before
            // the int cast, so direction 270 and speed 12.6 give "wind 270 13".
            strb.append(String.format("wind %03d %02d",(int)aptDataArr[n].windDir,
                    (int)(aptDataArr[n].windSpeed+0.5f)));
            strb.append("\n");
        }

        return strb.toString();
    }





    /**
     * Fills one period with the worst weather from the forecasts whose span strictly contains the
     * period's midpoint, so a forecast ending exactly at the midpoint does not count. The first
     * pass picks the strongest wind and the lowest visibility and vertical visibility; the second
     * rates each covering forecast's own sky layers against those combined values and keeps the
     * lowest rule order. It always returns true.
     */
    private boolean findTheWorstWeather(AptTafData timePeriod, ArrayList<TafForecast> forecastList) {
        long timeMiddle= (timePeriod.timeFrom+timePeriod.timeTo)/2;
        Calendar  calend=Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // Starts at the missing-value sentinel; if no covering forecast gives a visibility it
        // stays there, fails every threshold above rule 0, and the period rates as rule 0.
        float visibility=-1000000f;
        float verticalVisibility=-1000000f;
        for (TafForecast fcst: forecastList) {
            if ( (timeMiddle>fcst.timeFrom) && (timeMiddle < fcst.timeTo) ) {
                if (fcst.windDir!=-1000000f && fcst.windSpeed!=-1000000f) {
                    // A period wind speed equal to the sentinel counts as unset, so the first
                    // forecast with wind is taken; after that only a stronger speed replaces
                    // direction, speed and gust together, keeping all three from one forecast.
                    if ((timePeriod.windSpeed == -1000000f) || (fcst.windSpeed > timePeriod.windSpeed)) {
                        timePeriod.windDir=fcst.windDir;
                        timePeriod.windSpeed=fcst.windSpeed;
                        timePeriod.windGustSpeed=fcst.windGustSpeed;
                    }
                }
                if ( fcst.visibility != -1000000f && (visibility == -1000000f || fcst.visibility < visibility)) {
                    visibility= fcst.visibility;
                }
                if ( fcst.verticalVisibility != -1000000f && (verticalVisibility == -1000000f || fcst.verticalVisibility < verticalVisibility)) {
                    verticalVisibility= fcst.verticalVisibility;
                }
            }
        }

        // This pass needs the minimums from the first loop, so the two loops cannot be merged.
        for (TafForecast fcst: forecastList) {
            if ( (timeMiddle>fcst.timeFrom) && (timeMiddle < fcst.timeTo) ) {

                int ruleOrder= getRuleOrder(visibility, fcst.skyConditionArr, verticalVisibility);
                // A negative ruleOrder counts as not yet rated; otherwise a lower index, meaning
                // worse weather, replaces it.
                if (timePeriod.ruleOrder<0 || ruleOrder < timePeriod.ruleOrder) timePeriod.ruleOrder=ruleOrder;
            }
        }
        return true;
    }



    /**
     * Moves the shared calendar to each instant in turn, so the start text must be built before
     * the calendar is set to the end time.
     */
    private static String formatTimeToString(Calendar calend, long timeFrom, long timeTo) {
        String periodStr;
        calend.setTimeInMillis(timeFrom);
        periodStr= AppUtils.formatDateNoYear(calend)+"  "+
                Tools.FormatHourAndMinute(calend.get(Calendar.HOUR_OF_DAY),calend.get(Calendar.MINUTE));

        calend.setTimeInMillis(timeTo);
        periodStr= periodStr+" - "+AppUtils.formatDateNoYear(calend)+"  "+
                Tools.FormatHourAndMinute(calend.get(Calendar.HOUR_OF_DAY),calend.get(Calendar.MINUTE));

        return periodStr;
    }





    /**
     * Turns the forecasts into adjacent periods between every distinct start and end time. For
     * example, forecasts 06-18 and 09-12 give breaks 06, 09, 12, 18 and periods 06-09, 09-12,
     * 12-18. Returns null for an empty list, for any time of 0, or when only one distinct time
     * exists.
     */
    private AptTafData[] getBreaks(Taf taf) {
        if (taf.forecastList == null || taf.forecastList.size() == 0) return null;

        // Define all time breaks
        ArrayList<Long> breaks= new ArrayList<>();
        int n, size;
        for (n = 0, size= taf.forecastList.size(); n<size; n++) {
            TafForecast forecast = taf.forecastList.get(n);
            // A zero time is treated as a malformed TAF and the whole result is dropped rather
            // than building periods from it.
            if (forecast.timeFrom==0 || forecast.timeTo==0) return null; // STOP on invalid TAF
            // contains keeps duplicates out, so shared boundaries give no zero-length periods; the
            // boxed Long values compare by value here.
            if (!breaks.contains(forecast.timeFrom)) breaks.add(forecast.timeFrom);
            if (!breaks.contains(forecast.timeTo)) breaks.add(forecast.timeTo);
        }

        // Sort break points :
        Collections.sort(breaks);

        // Create the time periods
        int timePeriodNum=breaks.size()-1;
        if (timePeriodNum<=0) return null;

        AptTafData[] timePeriodArr= new AptTafData[timePeriodNum];
        for (n=0; n<timePeriodNum; n++) {
            AptTafData period=new AptTafData();
            period.timeFrom =breaks.get(n);
            period.timeTo =breaks.get(n+1);
            timePeriodArr[n]=period;
        }

        return timePeriodArr;
    }








    /**
     * Ceiling is the lowest base among layers whose cover is in the rule's cloud types, or the
     * vertical visibility if that is lower. With BKN and OVC counting, FEW 800, BKN 1500 and OVC
     * 3000 give 1500, and a vertical visibility of 400 would give 400. With no such layer and no
     * vertical visibility it returns 1000000, which clears every ceiling threshold.
     */
    private float getCeiling(SkyCondition[] skyCondArr, float verticalVisibility, Rule rule) {
        float overcast_base_ft=1000000f;

        for (int n=0; n<skyCondArr.length; n++) {
            if (skyCondArr[n]==null) continue;
            if (skyCondArr[n].cloudBase_ft!=-1000000f
                    && isCloudTypeUsed(skyCondArr[n].skyCover,rule.cloudTypes)
                    && skyCondArr[n].cloudBase_ft< overcast_base_ft) overcast_base_ft=skyCondArr[n].cloudBase_ft;
        }

        if (verticalVisibility!=-1000000f && verticalVisibility<overcast_base_ft) return verticalVisibility;
        return overcast_base_ft;
    }



    public static int getColorSchemeIdFromPrefs(Context c) {
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(c);
        // Falls back to FIF when nothing has been saved; the key is shared with
        // saveColorSchemeIdToPrefs.
        return prefs.getInt("WeatherCondColorScheme.colorScheme", FIF);
    }




    /**
     * Walks backwards from startPos, itself included, down to the first forecast and returns the
     * nearest one whose change indicator marks a full forecast, or null when none exists or
     * startPos is negative.
     */
    private TafForecast getLastFullWxForecast(ArrayList<TafForecast> forecastList, int startPos) {
        if (startPos<0) return null; // no previous forecast
        for (int n=startPos; n>=0; n--) {
            TafForecast forecast= forecastList.get(n);
            if (TafForecast.isFullForecast(forecast.changeIndicator)) return forecast;
        }
        return null;
    }




    /**
     * Builds a fresh rule list for any scheme without changing this instance's rules or id.
     */
    static public ArrayList<Rule> getRulesArr(int schemeId) {
        ArrayList<Rule> tmpRuleArr= new ArrayList<Rule>();
        loadColorScheme(tmpRuleArr,schemeId);
        return tmpRuleArr;
    }




    private boolean isCloudTypeUsed(String cond, String[] cloudTypes) {

        for (int n=0; n<cloudTypes.length; n++) {
            // Compares case-insensitively, so "bkn" matches "BKN"; a null cover never matches.
            if (cloudTypes[n].equalsIgnoreCase(cond)) return true;
        }
        return false;
    }


    private void loadAll(int schemeId) {
        // The id is recorded first, then the shared ruleArr is refilled in place.
        colorScheme=schemeId;
        loadColorScheme(ruleArr,schemeId);
    }



    static private void loadColorScheme(ArrayList<Rule> ruleArr, int schemeId) {
        // Clearing and refilling happen under the list's lock; clearing first means an unknown id
        // leaves the list empty rather than keeping the previous scheme.
        synchronized (ruleArr) {
            ruleArr.clear();

            switch (schemeId) {
                case FAA: loadFaaMetar(ruleArr); break;
                case GAFOR: loadGafor(ruleArr); break;
                case NATO: loadNato(ruleArr); break;
                case ORBIFLY: loadOrbitFly(ruleArr); break;
                case FIF: loadFif(ruleArr); break;
            } // switch
        }
    }


    static private void loadFaaMetar(ArrayList<Rule> ruleArr) {
        // Entries run from worst to best, and getRuleOrder depends on that order; rule 0 has zero
        // thresholds because it is the fallback and is never tested.
        ruleArr.add(new Rule(0.0f,    0f, 255,   0, 255,    new String[] {"BKN","OVC"},     "LIFR", "Low IFR"));                // 0: Low IFR
        ruleArr.add(new Rule(1.5f,  500f, 255,  70,  70,    new String[] {"BKN","OVC"},     "IFR", "IFR"));
        ruleArr.add(new Rule(5f,   1000f,  30, 100, 255,    new String[] {"BKN","OVC"},     "MVFR", "Marginal VFR"));
        ruleArr.add(new Rule(8f,   3000f,  52, 255,   0,    new String[] {"BKN","OVC"},     "VFR", "VFR"));              // 3: VFR
    }


    static private void loadFif(ArrayList<Rule> ruleArr) {
        ruleArr.add(new Rule(0.0f,    0f, 255,   0, 255,    new String[] {"BKN","OVC"},     "F IFR", "IFR CAT II, III")); // 0: F IFR
        ruleArr.add(new Rule(0.8f,  200f, 255,   0,   0,    new String[] {"BKN","OVC"},     "IFR", "IFR"));               // 1: IFR
        // Rules 2 and 3 share the 1.5 visibility step and differ only in ceiling, so 1.5 km with
        // an 800 ft ceiling rates as rule 2.
        ruleArr.add(new Rule(1.5f,  600f, 255, 165,   0,    new String[] {"BKN","OVC"},     "S VFR", "Special VFR"));     // 2: Special VFR
        ruleArr.add(new Rule(1.5f, 1000f, 255, 255,   0,    new String[] {"BKN","OVC"},     "G VFR", "G VFR"));           // 3: G VFR
        ruleArr.add(new Rule(5f,   2000f, 160, 255, 160,    new String[] {"BKN","OVC"},     "VFR", "VFR"));               // 4: VFR
        ruleArr.add(new Rule(5f,   3500f,   0, 176,  80,    new String[] {"BKN","OVC"},     "OPEN", "Open"));             // 5: Open
        ruleArr.add(new Rule(10f,  5000f,  30, 160, 255,    new String[] {"BKN","OVC"},     "CLEAR", "Clear"));           // 6: Clear
    }



    static private void loadGafor(ArrayList<Rule> ruleArr) {
        ruleArr.add(new Rule(0.0f,    0f, 255,  70,  70,    new String[] {"BKN","OVC"},     "CLSD", "Closed"));          // 0: closed
        ruleArr.add(new Rule(1.5f,  500f, 255, 150,   0,    new String[] {"BKN","OVC"},     "MARG", "Marginal"));       // 1: marginal
        ruleArr.add(new Rule(5f,   1000f, 255, 220,   0,    new String[] {"BKN","OVC"},     "DIFF", "Difficult"));      // 2: difficult
        ruleArr.add(new Rule(5f,   2000f, 255, 255, 110,    new String[] {"BKN","OVC"},     "DIFF+", "Difficult+"));    // 3: difficult+
        ruleArr.add(new Rule(8f,   2000f,  52, 255,   0,    new String[] {"BKN","OVC"},     "OPEN", "Open"));           // 4: open
        ruleArr.add(new Rule(10f,  5000f,  30, 100, 255,    new String[] {"BKN","OVC"},     "CLEAR", "Clear"));         // 5: clear
    }



    static private void loadNato(ArrayList<Rule> ruleArr) {
        ruleArr.add(new Rule(0.0f, 0f, 255,  70,  70, new String[] {"BKN","OVC"}, "RED", "Red")); // 0: Red
        ruleArr.add(new Rule(0.8f,  200f, 235, 175,  30, new String[] {"BKN","OVC"}, "AMB", "Amber")); // 1: Amber
        ruleArr.add(new Rule(1.6f,  300f, 255, 255,   0, new String[] {"BKN","OVC"}, "YLO", "Yellow")); // 2: Yellow
        ruleArr.add(new Rule(3.7f,  700f,  52, 255,   0, new String[] {"BKN","OVC"}, "GRN", "Green")); // 3: Green
        ruleArr.add(new Rule(5f,   1500f, 255, 255, 255, new String[] {"BKN","OVC"}, "WHT", "White")); // 4: White
        ruleArr.add(new Rule(8f,  2500f,  65, 123, 255, new String[] {"BKN","OVC"}, "BLU", "Blue")); // 5: Blue
        ruleArr.add(new Rule(10f, 5000f,  14,  77, 229, new String[] {"BKN","OVC"}, "BLU+", "Blue+")); // 6: Blue+
    }



    static private void loadOrbitFly(ArrayList<Rule> ruleArr) {
        ruleArr.add(new Rule(0.0f,   0f, 255,  70,  70, new String[] {"BKN","OVC"}, "FIFR", "Full IFR")); // 0: Red
        ruleArr.add(new Rule(0.8f, 200f, 255, 150, 200, new String[] {"BKN","OVC"}, "IIFR", "Intense IFR")); // 1: Pink
        ruleArr.add(new Rule(1.5f,  500f, 255, 165,   0, new String[] {"BKN","OVC"}, "IFR", "IFR")); // 2: Orange
        ruleArr.add(new Rule(5f,   1000f,  30, 100, 255, new String[] {"BKN","OVC"}, "MVFR", "Marginal VFR")); // 3: Blue
        ruleArr.add(new Rule(8f,   3000f,  52, 255,   0, new String[] {"BKN","OVC"}, "VFR", "VFR")); // 4: Green
    }






    static public void saveColorSchemeIdToPrefs(Context c, int schemeId) {
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor= prefs.edit();
        editor.putInt("WeatherCondColorScheme.colorScheme", schemeId);
        // commit writes synchronously before returning, so a scheme read straight afterwards sees
        // the new id.
        editor.commit();
    }

    //------------------------------------------------------------
    //
    //                    PUBLIC METHODS
    //
    //------------------------------------------------------------
    //
    public AptTafData[] getAptTafDataArr(Taf taf) {
        // Periods arrive in time order and each is then rated against the full forecast list; null
        // from getBreaks is passed on.
        AptTafData aptDataArr[]= getBreaks(taf);
        if (aptDataArr==null) return null;

        for (int n=0; n< aptDataArr.length; n++) {
            findTheWorstWeather(aptDataArr[n],taf.forecastList);
        }
        return aptDataArr;
    }


    public GLColor[] getColorArr(float alpha) {
        int size=ruleArr.size();
        GLColor[] colArr= new GLColor[size];
        for (int n=0; n<size; n++)  {
            Rule rule=ruleArr.get(n);
            // Channels are divided by 256, not 255, so 255 becomes about 0.996; the array matches
            // ruleArr index for index.
            colArr[n]= new GLColor( ((float)rule.r)/256f, ((float)rule.g)/256f,
                    ((float)rule.b)/256f, alpha );
        }
        return  colArr;
    }

    public int getColorSchemeId() {
        return colorScheme;
    }


    public String getColorSchemeName(Context c) {
        switch (colorScheme) {
            case FAA: return c.getString(R.string.ColorSchemeDlg_FAA);
            case NATO: return c.getString(R.string.ColorSchemeDlg_NATO);
            case GAFOR: return c.getString(R.string.ColorSchemeDlg_GAFOR);
            case ORBIFLY: return c.getString(R.string.ColorSchemeDlg_ORBIFLY);
            case FIF: return c.getString(R.string.ColorSchemeDlg_FIF);
            // Covers NOT_DEFINED and any id outside the five schemes.
            default: return "???";
        }
    }



    public String getName(float visibility, float ceiling) {
        int order= getRuleOrder(visibility,ceiling);
        // An empty rule list gives -1 and so an empty name.
        if (order<0) return "";
        Rule rule= ruleArr.get(order);
        return rule.name;
    }


    public int getRuleNum() {
        return ruleArr.size();
    }



    /**
     * Keeps the highest index whose visibility and ceiling minimums are both met, with no early
     * exit; index 0 results when none above it is met. With FAA rules, 6 km and 1200 ft pass rules
     * 1 and 2 but fail rule 3's 8 km, giving 2.
     */
    public int getRuleOrder(float visibility, float ceiling) {
        int size= ruleArr.size();
        if (size<=0) return -1;
        int ruleOrder=0;

        for (int n=1; n<size; n++) {
            Rule rule= ruleArr.get(n);
            if (visibility>=rule.minVisibility_km && ceiling>=rule.minCeiling_ft) ruleOrder=n;
        }
        return ruleOrder;
    }


    /**
     * Works like the two-float overload but derives the ceiling per rule, since each rule names
     * its own cloud types, and accepts visibility down to 95% of a minimum. With FAA rules, 4.8 km
     * passes the 5 km step because 4.8 is at least 4.75.
     */
    public int getRuleOrder(float visibility, SkyCondition[] skyCondArr, float verticalVisibility) {
        int size= ruleArr.size();
        if (size<=0) return -1;
        int ruleOrder=0;

        for (int n=1; n<size; n++) {

            Rule rule= ruleArr.get(n);
            if (visibility>=rule.minVisibility_km*0.95f &&
                    getCeiling(skyCondArr, verticalVisibility, rule)>=rule.minCeiling_ft) ruleOrder=n;
        }
        return ruleOrder;
    }


    public int getRuleTextColor(int ruleOrder) {
        // ruleOrder must be a valid index into ruleArr; List.get throws otherwise.
        Rule rule= ruleArr.get(ruleOrder);
        return rule.getTextColor();
    }


    public int getTextColor(Metar metar) {
        int ruleOrder = getRuleOrder(metar.visibility, metar.skyConditionArr, metar.verticalVisibility);
        // White is the fallback when the scheme has no rules.
        if (ruleOrder<0) return Color.WHITE;
        Rule rule= ruleArr.get(ruleOrder);
        return rule.getTextColor();
    }


    public boolean isColorSchemeAvailable(float visibility) {
        // Only the visibility is checked; a missing visibility is the sentinel.
        return visibility!=-1000000f;
    }


    public void loadAll(Context c) {
        loadAll(getColorSchemeIdFromPrefs(c));
    }




    public void setTextView(TextView textView, int ruleOrder, float visibility) {
        Rule rule= ruleArr.get(ruleOrder);
        boolean available= isColorSchemeAvailable(visibility);
        // A missing visibility shows the not-available text but the label still takes the rule's
        // colour.
        if (available) textView.setText(rule.name);
        else textView.setText(context.getString(R.string.dialogs_NotAvailable));
        textView.setTextColor(rule.getTextColor());
    }



    public boolean setTextView(TextView labelText, float visibility, SkyCondition[] skyCondArr,
                               float verticalVisibility) {
        int ruleOrder= getRuleOrder(visibility,skyCondArr, verticalVisibility);
        // False only when no rules are loaded.
        if (ruleOrder<0) return false;
        setTextView(labelText, ruleOrder, visibility);
        return true;
    }



    public boolean setTextView(TextView labelText, Taf taf, int forecastPos) {
        TafForecast forecast = taf.forecastList.get(forecastPos);
        // A full forecast is rated from its own values alone.
        if (TafForecast.isFullForecast(forecast.changeIndicator)) {
            labelText.setVisibility(View.VISIBLE);
            return setTextView(labelText, forecast.visibility, forecast.skyConditionArr, forecast.verticalVisibility);
        }

        // A partial group carrying both a visibility and sky layers is also rated on its own
        // values.
        if (forecast.visibility != -1000000f && forecast.skyConditionsNum > 0) {
            labelText.setVisibility(View.VISIBLE);
            return setTextView(labelText, forecast.visibility, forecast.skyConditionArr, forecast.verticalVisibility);
        }

        TafForecast lastWxForecast = getLastFullWxForecast(taf.forecastList, forecastPos - 1);
        // With no earlier full forecast to fill the gaps, the label is hidden and true is still
        // returned.
        if (lastWxForecast == null) {
            labelText.setVisibility(View.GONE);
            return true;
        }

        // Missing visibility and sky layers come from the last full forecast, while vertical
        // visibility is taken only from the current group, so an earlier vertical visibility does
        // not carry over.
        float max_visibility = forecast.visibility != -1000000f ? forecast.visibility : lastWxForecast.visibility;
        SkyCondition[] skyCondArr = !forecast.isAnySkyCondition() ? lastWxForecast.skyConditionArr : forecast.skyConditionArr;
        float vertical_vis = forecast.verticalVisibility;
        labelText.setVisibility(View.VISIBLE);
        return setTextView(labelText, max_visibility, skyCondArr, vertical_vis);
    }



}
