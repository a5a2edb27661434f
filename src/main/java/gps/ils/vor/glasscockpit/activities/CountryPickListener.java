/*
 * Listener for the holding pattern editor's country picker: it takes the chosen entry from the
 * country list and writes its first space-separated token onto the country code button.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class CountryPickListener implements RangeListener {
	final HoldingPatternEdit editor;
	final String[] allCountries;

	public CountryPickListener(HoldingPatternEdit holdingPatternEdit, String[] countries) {
		editor = holdingPatternEdit;
		allCountries = countries;
	}

	@Override
	public void onRangeChanged(int selectedIndex, int indexDeprecated) {
		String country = allCountries[selectedIndex];
		String splitBy = "[ ]";
		// Splits on a single space, so "CZ Czech Republic" gives "CZ" as split[0]; an entry made
		// only of spaces splits into an empty array, and the length check then leaves the button
		// unchanged.
		String[] split = country.split(splitBy);
		if (split.length>=1) {
			final Button countryCodeButton = (Button)editor.findViewById(R.id.countryCode);
			countryCodeButton.setText(split[0]);
		}
	}
}
