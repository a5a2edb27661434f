/*
 * Keeps a running tally for each pair of country code and ICAO code and returns a label made of
 * the pair's name and its current tally. nameWithCount finds the pair with findIndex. The first
 * time a pair is seen, it adds an entry whose name comes from the database with spaces removed;
 * after that it increments the entry's count. toString lists every entry and ends with a grand
 * total.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.util.Log;

import gps.ils.vor.glasscockpit.data.NavDatabase;

import java.util.ArrayList;

/**
 * Counts entries per country and ICAO code and builds labels with the running count.
 */
public final class AirspaceCounter {
    /**
     * One entry per distinct pair, in the order the pairs were first seen; the field is public, so
     * other code can change it between calls.
     */
    public ArrayList<CountryInfo> list;
    private NavDatabase database;

    public AirspaceCounter(NavDatabase database){
        list = new ArrayList<CountryInfo>(100);
        this.database = database;
    }

    /**
     * Returns the entry's name plus its updated count, so three calls with the same pair return
     * labels ending in 1, 2 and 3.
     */
    public final String nameWithCount(final String countryCode, final String ICAO){
        int index = findIndex(countryCode, ICAO);
        if(index == -1){
            CountryInfo ci = new CountryInfo(this);
            ci.countryCode = countryCode;
            ci.icaoCode = ICAO;
            String name = database.findNameByIcao(ICAO, false);
            // An ICAO code the database does not know gets an empty name, so the label is just a
            // space and the count.
            if(name==null) {
                name = "";
                Log.d("AAA", "Unknown ICAO: " + ICAO);
            }else
                name = name.replaceAll(" ", "");
            ci.name = name;
            ci.count = 1;
            list.add(ci);
            index = findIndex(countryCode, ICAO);
        } else {
            list.get(index).count++;
        }

        CountryInfo ci = list.get(index = findIndex(countryCode, ICAO));
        return ci.name + " " + ci.count;
    }

    // Returns the position of the entry or -1 when it is not in the list
    public final int findIndex(final String countryCode, final String ICAO){
        int res = -1;
        int nc = list.size();
        for(int i = 0; i < nc; i++){
            CountryInfo ci = list.get(i);
            // Both codes are compared ignoring case, so "lkaa" and "LKAA" count as the same entry.
            if(ICAO.equalsIgnoreCase(ci.icaoCode)){
                if(countryCode.equalsIgnoreCase(ci.countryCode)){
                    res = i;
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public final String toString(){
        StringBuffer sb = new StringBuffer(list.size()*30);
        int count = 0;
        for(int i = 0, end = list.size(); i < end; i++){
            CountryInfo ci = list.get(i);
            // The count is padded to two characters, so an entry with count 3 prints as "LKAA  3 "
            // followed by its name.
            sb.append(String.format("%s %2d %s\n", ci.icaoCode, ci.count, ci.name));
            count += ci.count;
        }
        sb.append("Total = " + count);
        return sb.toString();
    }
}
