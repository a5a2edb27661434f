/*
 * Collects four-letter ICAO-style codes in three lists (all, airports, airspaces), plus a
 * free-text filter and a time-window filter, which together describe one NOTAM request. The add
 * methods uppercase and trim each code, reject any code whose length is not four, and skip
 * duplicates regardless of case. consolidateCodes and sortArrays tidy the lists, and
 * getCommaSepartedCodesStrings merges the lists into comma-joined batches. getFilterState reports
 * which kinds of filter are set, and the whole object round-trips through Gson JSON.
 */
package gps.ils.vor.glasscockpit.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.tools.MyPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Data class describing query for NOTAMs retrieve.
 */

public class NotamQuery implements Serializable {

    /**
     * Values returned by getFilterState: codes only, text or time only, both, or neither.
     */
    public static final int NO_FILTER = 0;
    public static final int ARR_FILTER_ONLY = 1;
    public static final int OTHER_FILTER_ONLY = 2;
    public static final int FULL_FILTER = 3;

    /**
     * Both stay -1 until setSourceAndType stores values chosen by the caller; nothing in this
     * class interprets them.
     */
    private int source = -1;
    private int type = -1;

    public ArrayList<String> allArr = new ArrayList<String>();
	public ArrayList<String> airportArr = new ArrayList<String>();
    public ArrayList<String> airspaceArr = new ArrayList<String>();
    public boolean removeFIRs = true;
    public String text = "";
    public boolean useTimeFilter = false;
    /**
     * Bounds are epoch milliseconds as returned by MyPrefs.getNowMilis; zero or less means the
     * bound is unset, both in consolidateTime and in hasTimeFilter.
     */
    public long timeFrom = 0;
    public long timeTo = 0;

	// ----------------------------------------------------------------------
	// Private methods
	// ----------------------------------------------------------------------

    private boolean addCode(ArrayList<String> arr, String code) {
        // The code is normalised before lookup, so " lkpr " becomes "LKPR"; a duplicate is not
        // added but still returns true, and only a wrong length returns false.
        String v = code.toUpperCase().trim();

        if (v.length() != 4)    // only 4 letter code state at this moment
            return false;

        if (find(arr, v) < 0)
            arr.add(v);

        return true;
    }

    /**
     * Splits on any run of commas, semicolons or spaces, so "lkpr, lkmt;lktb" yields three codes.
     * Stops at the first word whose length is not four and returns false, leaving the earlier
     * words already added; blank input adds nothing and succeeds.
     */
    private boolean addCodes(ArrayList<String> arr, String codesSeparated) {
        String s = codesSeparated.trim();

        if (s.isEmpty())
            return true;

        String[] words = s.split("[,; ]+");

        if (words == null)
            return true;

        if (words.length == 0)
            return true;

        for (int i = 0; i < words.length; i++) {
            String v = words[i].toUpperCase().trim();

            if (v.length() != 4)    // only 4 letter code state at this moment
                return false;

            if (find(arr, v) < 0)
                arr.add(v);
        }

        return true;
    }

    /**
     * Merges src into array through addCode, so codes already present in array, in any case, are
     * dropped and the result holds each code once.
     */
    private void addCodesToArr(ArrayList<String> array, ArrayList<String> src) {
        for (String code:src) {
            addCode(array, code);
        }
    }

    /**
     * Despite its name, prefix is placed only between items, never before the first or after the
     * last; ["LKPR","LKMT"] with " " gives "LKPR LKMT".
     */
    private String arrCodeToString(ArrayList<String> arr, String prefix) {
        final int size = arr.size();
        final int bufSize = size*5;      // code is 4 chars + separator (space or comma)

        StringBuffer sb = new StringBuffer(bufSize);

        for (int i = 0; i < size; i++) {
            sb.append(arr.get(i));

            if (i < size-1)
                sb.append(prefix);
        }

        return sb.toString();
    }

	/**
	 * Case-insensitive linear search that returns the first matching index or -1; every duplicate
	 * check and membership test goes through it.
	 */
	private int find(ArrayList<String> arr, String code) {
		for (int i = 0, length = arr.size(); i < length; i++) {
			String code2 = arr.get(i);

			if (code2.equalsIgnoreCase(code)) {
				return i;
			}
		}
        return -1;
	}

	/**
	 * Deserialize json to instance of NotamQuery
	 * @param json
	 * @return null if deserialization error, notam object otherwise
	 */
	public static NotamQuery fromJson(String json) {
		// Any parse failure, including malformed JSON, is caught and reported as null, so callers
		// must check for null.
		try {
            Gson gson = new Gson();
            return gson.fromJson(json, NotamQuery.class);
        }
		catch(Exception e) { }
		return null;
	}

    /**
     * from src, starting with startIndex, read count items and delimit them by prefix
     * @param src
     * @param startIndex
     * @param count
     * @return
     */
    private static String getLine(ArrayList<String> src, int startIndex, int count, String prefix) {
        // The end index is clamped to the list size, so the final batch may be short; no separator
        // follows the last item.
        StringBuffer buf = new StringBuffer(count);

        int size = src.size();
        int end = startIndex + count;

        if (size < end)
            end = src.size();

        for (int i = startIndex; i < end; i++) {
            buf.append(src.get(i));
            if (i < end-1)
                buf.append(prefix);
        }

        return buf.toString();
    }

    private void removeDuplicatedCodes(ArrayList<String> src) {
        // Iterates backwards so that removing an element does not shift indices still to be
        // visited.
        for (int i = src.size()-1; i >= 0; i--) {
            String code = src.get(i);

            int index = find(allArr, code);

            if (index >= 0)
                src.remove(i);
        }
    }

    private void sortArray(ArrayList<String> src) {
		Collections.sort(src);
    }

	/**
	 * Serialize instance of this into json
	 * @param n
	 * @return json string
	 */
	public static String toJson(NotamQuery n) {
        GsonBuilder gb = new GsonBuilder();
        // serializeNulls writes null fields explicitly instead of leaving them out.
        final Gson gson = gb.serializeNulls().create();
        return gson.toJson(n);
	}

	// ----------------------------------------------------------------------
	// Public methods
	// ----------------------------------------------------------------------

    public boolean addCodeToAirports(String code) {
        return addCode(airportArr, code);
    }

    public boolean addCodeToAirspace(String code) {
        return addCode(airspaceArr, code);
    }

    public boolean addCodeToAll(String code) {
        return addCode(allArr, code);
    }


    public boolean addCodesToAirport(String codesSeparated) {
        return addCodes(airportArr, codesSeparated);
    }

    public boolean addCodesToAirspace(String codesSeparated) {
        return addCodes(airspaceArr, codesSeparated);
    }

    public boolean addCodesToAll(String codesSeparated) {
        return addCodes(allArr, codesSeparated);
    }

    public String airportsArrToString() {
        return arrCodeToString(airportArr, " ");
    }

    public String airspacesArrToString() {
        return arrCodeToString(airspaceArr, " ");
    }

    public String allArrToString() {
        return arrCodeToString(allArr, " ");
    }

    /**
     * Leaves removeFIRs, source and type untouched; only the codes, the text and the time filter
     * are reset.
     */
    public void clearAll() {
        clearArrs();
        text = "";
        useTimeFilter = false;
        timeFrom = 0;
        timeTo = 0;
    }

    public void clearArrs() {
        allArr.clear();
        airportArr.clear();
        airspaceArr.clear();
    }

    /**
     * Removes from airportArr and airspaceArr any code already in allArr, so such a code is kept
     * only in the general list.
     */
    public void consolidateCodes() {
        removeDuplicatedCodes(airportArr);
        removeDuplicatedCodes(airspaceArr);
    }

    /**
     * if both times are set, assures that FROM is not later than TO
     */
    public void consolidateTime() {
        // Example: timeFrom 2000 and timeTo 1000 are swapped to 1000 and 2000; if either bound is
        // zero or negative, nothing changes.
        if (timeFrom <= 0)
            return;

        if (timeTo <= 0)
            return;

        if (timeFrom > timeTo) {
            long tmp = timeFrom;
            timeFrom = timeTo;
            timeTo = tmp;
        }
    }

    /**
     * Merges all three lists without duplicates, in the order all, airports, airspaces, then cuts
     * the result into batches of codesPerString. Five codes with codesPerString 2 give count 2
     * plus one for the remainder, producing "A,B", "C,D" and "E". Returns null, not an empty
     * array, when there are no codes.
     */
    public String[] getCommaSepartedCodesStrings(int codesPerString) {
        int size = allArr.size() + airportArr.size() + airspaceArr.size();

        ArrayList<String> list = new ArrayList<String>(size);
        addCodesToArr(list, allArr);
        addCodesToArr(list, airportArr);
        addCodesToArr(list, airspaceArr);

        size = list.size();

        if (size == 0)
            return null;

        int count = size / codesPerString;

        if (size % codesPerString != 0)
            count++;

        String[] result = new String[count];

        for (int i = 0; i < count; i++) {
            String line = getLine(list, i*codesPerString, codesPerString, ",");
            result[i] = line;
        }

        return result;
    }

    public int getFilterState() {
        boolean hasCode = hasIcaoCode();
        boolean hasOther = hasOtherFilter();

        // The four checks cover every combination of the two flags, so exactly one constant is
        // returned.
        if (hasCode && hasOther)
            return FULL_FILTER;

        if (hasCode && (!hasOther))
            return ARR_FILTER_ONLY;

        if ((!hasCode) && hasOther)
            return OTHER_FILTER_ONLY;

        return NO_FILTER;
    }

    public int getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public boolean hasCode() {
        return (allArr.size() + airportArr.size() + airspaceArr.size()) > 0;
    }

    public boolean hasIcaoCode() {
        if (!allArr.isEmpty())
            return true;

        if (!airportArr.isEmpty())
            return true;

        if (!airspaceArr.isEmpty())
            return true;

        return false;
    }

    public boolean hasOtherFilter() {
        // Text counts as a filter whenever it is non-empty, because it is not trimmed here.
        if (!text.isEmpty())
            return true;

        if (hasTimeFilter())
            return true;

        return false;
    }

    public boolean hasTimeFilter() {
        // The time filter needs both the useTimeFilter flag and at least one positive bound; the
        // flag set with both bounds at zero does not count.
        if (useTimeFilter) {
            if (timeFrom > 0)
                return true;

            if (timeTo > 0)
                return true;
        }

        return false;
    }

    public boolean isCodeInAirspaces(String code) {
        // Uses the same normalisation as addCode, so an input of the wrong length is reported
        // absent without searching.
        String v = code.toUpperCase().trim();

        if (v.length() != 4)    // only 4 letter code state at this moment
            return false;

        int index = find(airspaceArr, v);
        if (index >= 0)
            return true;

        return false;
    }

    public boolean isCodeInAll(String code) {
        String v = code.toUpperCase().trim();

        if (v.length() != 4)    // only 4 letter code state at this moment
            return false;

        int index = find(allArr, v);
        if (index >= 0)
            return true;

        return false;
    }

    /**
     * Remove code from airspaces
     * @param code
     * @return
     */
    public boolean removeAirspaceCode(String code) {
        // Removes only the first case-insensitive match; the argument is not trimmed, so
        // surrounding spaces prevent a match.
        int size = airspaceArr.size();

        for (int i = 0; i < size; i++) {
            String fmsCode = airspaceArr.get(i);

            if (code.equalsIgnoreCase(fmsCode)) {
                airspaceArr.remove(i);
                return true;
            }
        }
        return false;
    }

    public void setDates() {
        useTimeFilter = true;
        timeFrom = MyPrefs.getNowMilis();
        // Sets a window of exactly one day from now: 24*60*60 = 86,400, times 1000l = 86,400,000
        // ms, with the l suffix making that last multiply long.
        timeTo = timeFrom + 24*60*60*1000l;
    }

    public void setSourceAndType(int source, int type) {
        this.source = source;
        this.type = type;
    }

    public void sortArrays() {
        // Uses natural String order; codes are stored in upper case, so this order is
        // alphabetical.
        sortArray(allArr);
        sortArray(airspaceArr);
        sortArray(airportArr);
    }

    @Override
	public String toString() {
		String s, s2, s3;

		s = "All: " + arrCodeToString(allArr, " ");
		s2 = "\nAPT: " + arrCodeToString(airportArr, " ");
		s3 = "\nASp: " + arrCodeToString(airspaceArr, " ");

        return s + s2 + s3;
	}
}
