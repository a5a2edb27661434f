package gps.ils.vor.glasscockpit.activities.airspace;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * {@link RangeListener} for the country picker of {@link AirspaceEdit}.
 *
 * <p>When the user selects a country:</p>
 * <ol>
 *   <li>It splits the chosen entry on spaces; the first token is the
 *       country code.</li>
 *   <li>If the entry has more than one token, it updates the button
 *       label to the code and stores the code into
 *       {@link gps.ils.vor.glasscockpit.data.airspace.Airspace#countryCode}.</li>
 * </ol>
 */
public final class CountrySelectListener implements RangeListener {

    /** The airspace editor activity that owns this listener. */
    final AirspaceEdit airspaceEdit;

    /**
     * Array of country entries, each starting with the country code
     * followed by a space and further text.
     */
    final String[] allCountries;

    /**
     * Creates the listener.
     *
     * @param airspaceEdit  The parent {@link AirspaceEdit} activity.
     * @param allCountries  Array of country entries.
     */
    public CountrySelectListener(AirspaceEdit airspaceEdit, String[] allCountries) {
        this.airspaceEdit = airspaceEdit;
        this.allCountries = allCountries;
    }

    /**
     * Called when the user selects a country.
     *
     * @param value      The array index of the chosen entry.
     * @param startValue Unused.
     */
    @Override
    public void onRangeChanged(int value, int startValue) {
        // The split is on single spaces, so an entry like "DE Germany" gives "DE" as the code.
        String[] splitter = allCountries[value].split("[ ]");
        // An entry with no space yields one token and is ignored, leaving the previous code and
        // label unchanged.
        if (splitter.length > 1) {
            ((Button) airspaceEdit.findViewById(R.id.countrycodeselect)).setText(splitter[0]);
            AirspaceEdit.getAirspaceItem(airspaceEdit).countryCode = splitter[0];
        }
    }
}
