/*
 * Orders NavItems for a list. Items whose itemType is 100 or more are ordered by descending type,
 * then by name ignoring case. Items below 100 are ordered by the compareBy setting: by name, by
 * distance from the comparator's position, or by NavItem sort order and then name. When one item
 * is at or above 100 and the other below, the types compare descending, so the higher type comes
 * first.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.util.Log;

import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import geo.NavItem;

import java.util.Comparator;

public final class NavItemComparator implements Comparator {
    final NavItemList navItemList;
    final float latitude;
    final float longitude;
    final int compareBy;

    public NavItemComparator(NavItemList navItemList,
                             float latitude,
                             float longitude,
                             int compareBy) {
        this.navItemList = navItemList;
        this.latitude = latitude;
        this.longitude = longitude;
        this.compareBy = compareBy;
    }

    @Override
    public int compare(Object o1, Object o2) {
        NavItem navItem1 = (NavItem)o1;
        NavItem navItem2 = (NavItem)o2;
        int itemType1 = navItem1.itemType;
        // Item types from 100 up are ordered by type (descending) first
        if (itemType1 >= 100) {
            int itemType2 = navItem2.itemType;
            // If only the first item is 100 or above, control skips the next block and reaches the
            // type comparison at the end, which returns -1.
            if (itemType2 >= 100) {
                if (itemType1 > itemType2) {
                    return -1;
                }
                if (itemType1 < itemType2) {
                    return 1;
                }
                return navItem1.name.compareToIgnoreCase(navItem2.name);
            }
        }
        if (itemType1 < 100 && navItem2.itemType < 100) {
            switch (compareBy) {
                case NavSettings.SORT_BY_NAME:
                    Log.d("AAA", "Settings.SORT_BY_NAME");
                    return navItem1.name.compareToIgnoreCase(navItem2.name);
                case NavSettings.SORT_BY_DIST: {
                    // Distances are measured from the latitude and longitude given to the
                    // constructor, nearest first. Equal distances return 0 with no name tie-break.
                    double distance1 = NavigationState.getDistance(
                            latitude, longitude, navItem1.latitude, navItem1.longitude);
                    double distance2 = NavigationState.getDistance(
                            latitude, longitude, navItem2.latitude, navItem2.longitude);
                    if (distance1 < distance2) {
                        return -1;
                    }
                    if (distance1 > distance2) {
                        return 1;
                    }
                    return 0;
                }
                case NavSettings.SORT_BY_FIF: {
                    if (!AppUtils.isEmpty("")) {
                        boolean isEmptyIcao1 = navItem1.icao.equalsIgnoreCase("");
                        boolean isEmptyIcao2 = navItem2.icao.equalsIgnoreCase("");
                        if (isEmptyIcao1 && !isEmptyIcao2) {
                            return -1;
                        }
                        if (!isEmptyIcao1 && isEmptyIcao2) {
                            return 1;
                        }
                    }
                    // A lower sort order comes first. Items with an equal order fall back to a
                    // case-insensitive name comparison.
                    int order1 = NavItem.getSortOrder(navItem1.itemType, navItem1.detail);
                    int order2 = NavItem.getSortOrder(navItem2.itemType, navItem2.detail);
                    if (order1 < order2) {
                        return -1;
                    }
                    if (order1 > order2) {
                        return 1;
                    }
                    return navItem1.name.compareToIgnoreCase(navItem2.name);
                }
                // Any other compareBy value, SORT_UNDEFINED included, treats every pair as equal.
                default:
                    return 0;
            }
        }
        // Reached when exactly one item is 100 or above. For example, types 120 and 5 give -1, so
        // the 120 item sorts first, while 5 and 120 give 1.
        int itemType2 = navItem2.itemType;
        if (itemType1 > itemType2) {
            return -1;
        }
        if (itemType1 < itemType2) {
            return 1;
        }
        return navItem1.name.compareToIgnoreCase(navItem2.name);
    }
}
