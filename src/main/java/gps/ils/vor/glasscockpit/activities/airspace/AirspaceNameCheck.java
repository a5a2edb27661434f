package gps.ils.vor.glasscockpit.activities.airspace;

import android.util.Log;

import gps.ils.vor.glasscockpit.data.NavDatabase;

import java.util.ArrayList;

// Helper class that counts airspaces per ICAO code and country code and builds names from airport names.
public class AirspaceNameCheck {
    public ArrayList <Item> list = new ArrayList <Item> (100); // Here will records be stored.
    private NavDatabase database ;

    public AirspaceNameCheck(NavDatabase database) { // Constructor
        this.database = database ;
    } ;

    class Item { // Single item
        String name, countryCode, icaoCode ;
        int count ;

        public Item() {
            name = "" ;
            countryCode = "" ;
            icaoCode = "" ;
            count = 0 ;
        } ;
    } ;

    // Find an Item
    private int find(String countryCode, String icaoCode) {
        int len = list.size() ;
        for (int index = 0 ; index < len ; index++) {
            Item it = list.get(index) ;
            // Match ignores case on both codes, so "lkpr" and "LKPR" share one item.
            if ((icaoCode.equalsIgnoreCase(it.icaoCode)) && (countryCode.equalsIgnoreCase(it.countryCode)))
                return index ; // FOUND
        } ;
        return -1 ; // NOT FOUND
    } ;

    // ICAO string exists for airspace. Get airport name of it, with empty spaces removed.
    private String getName(String countryCode, String icao) {
        final String DBG_TAG = "AAA" ;
        // Unknown ICAO gives an empty name, so the result of check starts with a space, e.g. " 1".
        String airport = database.getAirportName(icao, false) ;
        if (airport == null) {
            // ICAO is unknown
            Log.d(DBG_TAG, "Unknown ICAO: " + icao) ;
            return "" ;
        }
        else
            return airport.replaceAll(" ", "") ;
    } ;

    // Check item if it exists.
    // If it does not exist, create it.
    // If it exists, increase its count.
    public String check(String countryCode, String icao) {
        int index = find(countryCode, icao) ;
        // First sighting starts the count at 1; later calls for the same pair add one each.
        if (index == -1) {
            // Not found. Create new item and add to list
            Item it = new Item() ;
            it.countryCode = countryCode ;
            it.icaoCode = icao ;
            it.name = getName(countryCode, icao) ;
            it.count = 1 ;
            list.add(it) ;
            index = find(countryCode, icao) ;
        }
        else {
            // Existing Item
            Item it = list.get(index) ;
            it.count++ ;
        }

        // Index is looked up again here; after an add it is the last item in the list.
        Item it2 = list.get(find(countryCode, icao)) ;

        // Result is the item name followed by its count.
        return it2.name + " " + it2.count ;
    } ;

    // Dump whole statistic table to string.
    public String toString() {
        StringBuffer sb = new StringBuffer(list.size() * 30) ;
        Item it ;
        int len = list.size(), sumCount = 0 ;
        for (int ind = 0 ; ind < len ; ind++) {
            it = list.get(ind) ;
            // Each row is ICAO, count padded to two places, then name; the total goes on the last
            // line with no newline.
            sb.append(String.format("%s %2d %s\n", it.icaoCode, it.count, it.name)) ;
            sumCount += it.count ;
        } ;
        sb.append("Total = " + sumCount) ;
        return sb.toString() ;
    } ;

} ;
