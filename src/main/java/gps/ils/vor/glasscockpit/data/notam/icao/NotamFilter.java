/*
 * Holds the settings for filtering NOTAMs: three lists of ICAO codes, a text string, a flag to
 * drop FIRs and an optional UTC time window. The static helpers add codes to the lists only after
 * making them upper case and checking they are four characters long, and they skip codes already
 * present. The whole filter is saved and restored as JSON through Gson. Source and type stay at -1
 * until setFilterType is called.
 */
package gps.ils.vor.glasscockpit.data.notam.icao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class NotamFilter implements Serializable
{
    public static final int NO_FILTER = 0;
    public static final int ARR_FILTER_ONLY = 1;
    public static final int OTHER_FILTER_ONLY = 2;
    public static final int FULL_FILTER = 3;

    /**
     * The value -1 means no filter type has been chosen yet; setFilterType replaces it.
     */
    private int source = -1;
    private int type = -1;
    public ArrayList<String> allArr = new ArrayList<String>();
    public ArrayList<String> airportArr = new ArrayList<String>();
    public ArrayList<String> airspaceArr = new ArrayList<String>();
    public boolean removeFIRs = true;
    public String text = "";
    public boolean useTimeFilter = false;
    public long timeFrom = 0;
    public long timeTo = 0;

    public NotamFilter()
    {
    }

    public final int getSource()
    {
        return source;
    }

    public final int getType()
    {
        return type;
    }

    /**
     * Only the three code lists count here, so a filter that sets only text or a time window still
     * returns false.
     */
    public final boolean hasFilters()
    {
        if (allArr.isEmpty() && airportArr.isEmpty() && airspaceArr.isEmpty())
            return false;
        return true;
    }

    public final void setFilterType(int newType)
    {
        // Source is always reset to NO_FILTER (0), whatever type is passed in.
        source = NO_FILTER;
        type = newType;
    }

    public final void setTodayRange()
    {
        useTimeFilter = true;
        timeFrom = AppUtils.getUtcNowMillis();
        // 24 * 60 * 60000 = 86,400,000 ms, which is exactly one day after the current UTC time.
        timeTo = timeFrom + 24 * 60 * 60000;
    }

    public static boolean addIcao(String icaoCode, ArrayList<String> arr)
    {
        // The code is made upper case before the duplicate check, so "lkpr " is stored as "LKPR".
        String s = icaoCode.toUpperCase().trim();
        if (s.length() != 4)
            return false;
        if (indexOfIcao(s, arr) < 0)
            arr.add(s);
        return true;
    }

    public static boolean addIcaoList(String icaoCodesList, ArrayList<String> arr)
    {
        String trimmed = icaoCodesList.trim();
        if (trimmed.isEmpty())
            return true;
        // Commas, semicolons and spaces split the list, and runs of them count as one, so "lkpr,
        // lktb;lkmt" gives three items. A leading comma gives an empty first item, which fails the
        // length check.
        String[] items = trimmed.split("[,; ]+");
        if (items == null) {
            return true;
        }

        int size = items.length;
        if (size == 0)
            return true;

        for (int i = 0; i < size; i++) {
            String s = items[i].toUpperCase().trim();
            // The method stops at the first item that is not four characters long. Valid codes
            // added before that item stay in the list.
            if (s.length() != 4)
                return false;
            if (indexOfIcao(s, arr) < 0)
                arr.add(s);
        }
        return true;
    }

    public static void addAllIcao(ArrayList<String> dest, ArrayList<String> source)
    {
        // Each code goes through addIcao, so codes in source that are invalid or duplicates are
        // dropped.
        for (String s : source)
            addIcao(s, dest);
    }

    public static String join(ArrayList<String> arr)
    {
        int size = arr.size();
        // The capacity allows for a four-letter code plus one space per item; ["LKPR","LKTB"]
        // becomes "LKPR LKTB" with no trailing space.
        StringBuffer buf = new StringBuffer(size * 5);

        for (int i = 0; i < size; i++) {
            buf.append(arr.get(i));
            if (i < (size - 1)) {
                buf.append(" ");
            }
        }
        return buf.toString();
    }

    public static int indexOfIcao(String icao, ArrayList<String> arr)
    {
        int size = arr.size();
        for (int i = 0; i < size; i++) {
            // The comparison ignores case, so "lkpr" matches a stored "LKPR".
            if (arr.get(i).equalsIgnoreCase(icao))
                return i;
        }
        return -1;
    }

    @Override
    public final String toString()
    {
        return "All: " + join(allArr) + "\nAPT: " + join(airportArr) + "\nASp: " + join(airspaceArr);
    }

    public static NotamFilter fromJson(String jsonText)
    {
        NotamFilter flt = null;
        try {
            Gson gson = new Gson();
            // Returns null when parsing throws, because the exception is swallowed.
            flt = (NotamFilter) gson.fromJson(jsonText, NotamFilter.class);
        }
        catch (Exception ex) {
        }
        return flt;
    }

    public static String toJson(NotamFilter data)
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lets Gson write NaN and infinite values instead of throwing on them.
        gsonBuilder.serializeSpecialFloatingPointValues();
        Gson gson = gsonBuilder.create();
        return gson.toJson(data);
    }
}
