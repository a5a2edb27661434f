/*
 * Range-dialog listener that takes the entry at index min of allCountries. When that entry has
 * more than one space-separated word, it exports the list's items under a folder path built from
 * the current directory and folderName, using the first word as the country code.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

import gps.ils.vor.glasscockpit.data.NavDatabase;

public final class NavItemCountryPicker implements RangeListener {
    final NavItemList navItemList;
    final String[] allCountries;
    final String folderName;
    public NavItemCountryPicker(NavItemList navItemList,
                                String[] allCountries, String folderName) {
        this.navItemList = navItemList;
        this.allCountries = allCountries;
        this.folderName = folderName;
    }

    @Override
    public void onRangeChanged(int min, int max) {
        String fullCountry = allCountries[min];
        // For example, "AB Name" splits into two words and exports with "AB", while an entry
        // without a second word does nothing. The max value is not used.
        String[] countryCodes = fullCountry.split("[ ]");
        if (countryCodes.length > 1) {
            // Add country folder
            NavItemList.exportNavItems(navItemList, NavDatabase.buildFolderPath(
                    NavSettings.getCurrentDirectory(
                            NavItemList.getSettings(navItemList)),
                    folderName),
                    countryCodes[0]);
        }
    }
}
