/*
 * Turns a choice in a country picker into an airspace import. The first space-separated word of
 * the chosen entry becomes the country code, which is passed to AirspaceList.startImport together
 * with the stored directory, file name and overwrite flag.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class CountryDownloadListener implements RangeListener {
    final AirspaceList airspaceList;
    final String[] allCountries;
    final String directory;
    final String filename;
    final boolean overwrite;

    public CountryDownloadListener(AirspaceList airspaceList, String[] allCountries, String directory, String filename,
            boolean overwrite) {
        this.airspaceList = airspaceList;
        this.allCountries = allCountries;
        this.directory = directory;
        this.filename = filename;
        this.overwrite = overwrite;
    }

    @Override
    public final void onRangeChanged(int selection, int value) {
        // For an entry such as "XX Name" the code is "XX"; an entry with no space yields one part
        // and starts nothing.
        String[] parts = this.allCountries[selection].split("[ ]");
        if (parts.length > 1) {
            AirspaceList list = this.airspaceList;
            String directory = this.directory;
            String filename = this.filename;
            boolean overwrite = this.overwrite;
            String countryCode = parts[0];
            list.startImport(directory, filename, countryCode, overwrite);
        }
    }
}
