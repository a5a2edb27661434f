/*
 * Holds NOTAM search criteria: three lists of four-letter location codes (general, airports,
 * airspaces), a text filter and an optional time window, plus the source and type that
 * NotamIcaoInt sets before each request. Codes added through the add methods are upper-cased,
 * trimmed, accepted only when exactly four characters long, and kept unique per list by a
 * case-insensitive search. consolidateCodes prunes airport and airspace codes already in allArr.
 * getCommaSepartedCodesStrings merges the three lists into comma-joined batches. The whole query
 * round-trips through Gson as JSON.
 */
package gps.ils.vor.glasscockpit.data.notam.icao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/*************************************************************
Class NotamQuery represents query for NOTAM. There are two basic
data components:
- location code, either airport or airspace;
- other - text, time, etc.
************************************************************/
public class NotamQuery implements Serializable
{ 
    /**
     * Both stay at -1 until setSourceAndType; getRequest in NotamIcaoInt treats any value other
     * than REAL_TIME as stored.
     */
    private int source = -1;
    private int type = -1;
    
    /**
     * The lists are public, so direct adds bypass the normalisation and duplicate checks done by
     * addCode and addCodes.
     */
    public ArrayList<String> allArr;
    public ArrayList<String> airportArr;    
    public ArrayList<String> airspaceArr;    

    public boolean removeFIRs = true;
    
    public String text = "";
    
    public boolean useTimeFilter = false;
    /**
     * UTC milliseconds, as set by setDates; 0 means "not set" for consolidateTime and
     * hasTimeFilter.
     */
    public long timeFrom = 0;    
    public long timeTo = 0;

    public static final int NO_FILTER = 0;
    public static final int ARR_FILTER_ONLY = 1;
    public static final int OTHER_FILTER_ONLY = 2;
    public static final int FULL_FILTER = 3;
        
    /**
     * Gson uses this no-argument constructor, so lists missing from parsed JSON start empty rather
     * than null.
     */
    public NotamQuery()
    {
        allArr = new ArrayList<String>();    
        airportArr = new ArrayList<String>();    
        airspaceArr = new ArrayList<String>();   
        removeFIRs = true;
    }
            
    public void sortArrays()
    {
        // Natural String order, which is case-sensitive; codes added via addCode are already upper
        // case.
        sortArray(allArr);
        sortArray(airspaceArr);
        sortArray(airportArr);
    }
        
    
    
    /**
     * Returns false without adding when the length is wrong and true when the code is already
     * present, so " lkpr " becomes "LKPR" and is stored once.
     */
    private boolean addCode(ArrayList<String> list, String code)
    {
        code = code.toUpperCase().trim();        
        if(code.length() != 4)
        return false;        
        
        int idx = find(list, code);
        if(idx < 0)
        list.add(code);
        
        return true;
    }
    
    public boolean addCodeToAirports(String code)
    {
        return addCode(airportArr, code);
    }
    
    public boolean addCodeToAirspace(String code)
    {
        return addCode(airspaceArr, code);
    }    
    
    public boolean addCodeToAll(String code)
    {
        return addCode(allArr, code);
    }
       
    
    /**
     * Splits on runs of commas, semicolons and spaces, so "lkpr, lkmt;EDDM" gives three codes. The
     * first token that is not four characters returns false, and earlier tokens stay added. A
     * leading comma yields an empty first token and so also returns false.
     */
    public static boolean addCodes(ArrayList<String> list, String codes) 
    {
        codes = codes.trim();
        if(codes.isEmpty())
        return true;
        String[] sarr = codes.split("[,; ]+");   
        if(sarr == null)
        return true;
        if(sarr.length == 0)
        return true;
                
        for(int i=0; i<sarr.length; i++)
        {
            sarr[i] = sarr[i].toUpperCase().trim();
            if(sarr[i].length() != 4)
            return false;
            
            int idx = find(list, sarr[i]);
            if(idx < 0)
            list.add(sarr[i]);
        }
        
        return true;
    }
    
    public boolean addCodesToAirport(String codes)
    {
        return addCodes(airportArr, codes);
    }
    
    public boolean addCodesToAirspace(String codes)
    {
        return addCodes(airspaceArr, codes);
    }
    
    public boolean addCodesToAll(String codes)
    {
        return addCodes(allArr, codes);
    }    
    
    private String arrCodeToString(ArrayList<String> arr, String delim)
    {
        int size = arr.size();
        // Capacity of four characters plus one delimiter per code.
        StringBuffer sb = new StringBuffer(size * 5);
        for(int i=0; i<size; i++)
        {
            sb.append(arr.get(i));
            // The delimiter is written only between items, never after the last.
            if(i < size-1)
            sb.append(delim);
        }
        return sb.toString();
    }
    
    public String allArrToString()
    {
        return arrCodeToString(allArr, " ");
    }    
        
    public String airportsArrToString()
    {
        return arrCodeToString(airportArr, " ");
    }
    
    public String airspacesArrToString()
    {
        return arrCodeToString(airspaceArr, " ");
    }
        
    public void consolidateCodes()
    {
        // Only the airport and airspace lists are pruned; allArr keeps its codes.
        removeDuplicatedCodes(airportArr);
        removeDuplicatedCodes(airspaceArr);
    }
        
    public void consolidateTime()
    {
        // Swaps only when both bounds are set, so from=200 and to=100 becomes 100..200, while a
        // zero bound is left alone.
        if(timeFrom > 0 && timeTo > 0)
        if(timeFrom > timeTo)
        {
            long dt = timeFrom;
            timeFrom = timeTo;
            timeTo = dt;
        }
    }

    public int getType()
    {
        return type;
    }
    
    public int getSource()
    {
        return source;
    }    
    
    /**
     * Linear, case-insensitive search returning the first index, or -1 when absent.
     */
    private static int find(ArrayList<String> arr, String s)
    {
        int size = arr.size();
        for(int i=0; i<size; i++)
        if(arr.get(i).equalsIgnoreCase(s))
        return i;
        return -1;
    }
        
    public boolean hasCode()
    {
        int size = allArr.size() + airportArr.size() + airspaceArr.size();
        if(size > 0)
        return true;
        return false;
    }
    
    public boolean hasIcaoCode()
    {
        if(!allArr.isEmpty())
        return true;

        if(!airportArr.isEmpty())
        return true;
        
        if(!airspaceArr.isEmpty())
        return true;
        
        return false;
    }
    
    public boolean hasOtherFilter()
    {
        if(text.isEmpty() == false)
        return true;

        if(hasTimeFilter())
        return true;
        
        return false;
    }
    
    public boolean hasTimeFilter()
    {
        // With the flag off, set bounds are ignored; with it on, either bound alone is enough.
        if(useTimeFilter == false)
        return false;
        
        if(timeFrom > 0)
        return true;

        if(timeTo > 0)
        return true;
        
        return false;
    }
    
    public boolean removeAirspaceCode(String code)
    {
        int size = airspaceArr.size();
        
        for(int i=0; i<size; i++)
        {
            // Removes only the first case-insensitive match and returns false when none exists.
            if(code.equalsIgnoreCase(airspaceArr.get(i)))
            {
                airspaceArr.remove(i);
                return true;
            }
        }
        
        return false;
    }
    
    public boolean isCodeInAll(String code)
    {
        // A code of the wrong length returns false even if such a string sits in the list.
        code = code.toUpperCase().trim();        
        if(code.length() != 4)
        return false;   
        
        int idx = find(allArr, code);
        if(idx >= 0)
        return true;

        return false;
    }
      
    
    public boolean isCodeInAirspaces(String code)
    {
        code = code.toUpperCase().trim();        
        if(code.length() != 4)
        return false;   
        
        int idx = find(airspaceArr, code);
        if(idx >= 0)
        return true;

        return false;
    }

    /***************************************************************
    Set the time window from now to 24 hours later.
    */
    public void setDates()
    {
        useTimeFilter = true;
        timeFrom = AppUtils.getUtcNowMillis();
        // 86400000 ms is 24 hours.
        timeTo = timeFrom + 86400000L;
    }    
    
    public void setSourceAndType(int source, int type)
    {
        this.source = source;
        this.type = type;
    }    
    
    private void sortArray(ArrayList<String> arr)
    {
        Collections.sort(arr);
    }
    
    /**
     * Joins items idx..idx+num-1, clamping the end to the list size, so 23 items with idx 20 and
     * num 10 give items 20 to 22.
     */
    private static String getLine(ArrayList<String> arr, int idx, int num, String delim)
    {
        StringBuffer sb = new StringBuffer(num);
        int size = arr.size();
        int max = idx + num;
        if(size < max)
        max = arr.size();
        for(int i=idx; i<max; i++)
        {
            sb.append(arr.get(i));
            if(i < max-1)
            sb.append(delim);
        }
        return sb.toString();
    }
    
    public String[] getCommaSepartedCodesStrings(int maxCodePerString)
    {
        //First, create full list for codes
        ArrayList<String> allCodes = new ArrayList<String>(allArr.size() + airportArr.size() + airspaceArr.size());

        // Merged in the order allArr, airports, airspaces; addCode drops codes repeated across
        // lists and entries that are not four characters long.
        addCodesToArr(allCodes, allArr);
        addCodesToArr(allCodes, airportArr);
        addCodesToArr(allCodes, airspaceArr);

        if(allCodes.size() == 0)
        return null;
        
        // Ceiling division: 23 codes with 10 per string gives 2 full strings plus 1 for the
        // remainder of 3, so 3 strings.
        int length = allCodes.size() / maxCodePerString ;
        if(allCodes.size() % maxCodePerString != 0)
        length++;
       
        String[] ret = new String[length];
        for(int i=0; i<ret.length; i++)
        {
            // Items are joined by commas without spaces, and NotamIcaoInt puts each string
            // directly into the locations parameter.
            ret[i] = getLine(allCodes, i * maxCodePerString, maxCodePerString, ",");
        }
        
        return ret;
    }
    
    private void addCodesToArr(ArrayList<String> target, ArrayList<String> source)
    {
        for(String s: source)
        addCode(target, s);
    }
    
    
    public void clearAll()
    {
        // Resets codes, text and time filter, but leaves source, type and removeFIRs unchanged.
        clearArrs();
        text = "";
        useTimeFilter = false;
        timeFrom = 0;    
        timeTo = 0;
    }

    public void clearArrs()
    {
        allArr.clear();
        airportArr.clear();
        airspaceArr.clear();
    }    
    
    /*******************************************************************
    Create query from JSON; returns null on failure
    */
    public static NotamQuery fromJson(String json)
    {
        Gson g = new Gson();
        try
        {
            return g.fromJson(json, NotamQuery.class);
        }
        catch(Exception e)
        {
            return null;
        } 
    }
    /*******************************************************************
    Serialize query to JSON
    */
    public static String toJson(NotamQuery q)
    {
        // serializeNulls also writes null fields; Gson includes the private non-transient source
        // and type, so they round-trip through fromJson.
        Gson g = new GsonBuilder().serializeNulls().create();
        return g.toJson(q);
    }
    
    @Override
    public String toString()
    {
        String s = "All: " + arrCodeToString(allArr, " ") + "\n";
        s += "APT: " + arrCodeToString(airportArr, " ") + "\n";
        s += "ASp: " + arrCodeToString(airspaceArr, " ");
        return s;
    }
    
    /**********************************************************************
    Remove codes that are already present in allArr. 
    */
    private void removeDuplicatedCodes(ArrayList<String> arr)
    {
        int size = arr.size();
        // Iterates backwards so that remove(i) does not shift elements that are still to be
        // checked.
        for(int i=size-1; i>=0; i--)
        {
            int idx = find(allArr, arr.get(i));
            if(idx >= 0)
            arr.remove(i);
        }
    }
    
    /****************************************************************************
    Indicates if there is an actual filter, such as 4-letters codes or time. 
    */
    public int getFilterState()
    {
        // Codes alone give ARR_FILTER_ONLY, text or time alone give OTHER_FILTER_ONLY, both give
        // FULL_FILTER, and neither gives NO_FILTER.
        boolean a = hasIcaoCode();
        boolean b = hasOtherFilter();

        if(a && b)
        return FULL_FILTER;
        else if(a && !b)
        return ARR_FILTER_ONLY;
        else if(!a && b)
        return OTHER_FILTER_ONLY;
        else       
        return NO_FILTER;
    }

}
