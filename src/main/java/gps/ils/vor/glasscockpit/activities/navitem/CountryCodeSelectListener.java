/*
 * Copies the country code of an entry picked from the countries list onto the country code button
 * of the edit screen.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class CountryCodeSelectListener implements RangeListener
{
    final NavItemEdit edit;
    final String allCountries[];

    public CountryCodeSelectListener(NavItemEdit edit, String countries[])
    {
        this.edit = edit;
        allCountries = countries;
    }

    @Override
    public final void onRangeChanged(int newTo, int newFrom)
    {
        // Only the text before the first space is shown, e.g. "CZ Czech Republic" becomes "CZ".
        // newTo must be a valid index into allCountries, and newFrom is ignored.
        String parts[] = allCountries[newTo].split("[ ]");
        if (parts.length >= 1)
        {
            Button button = (Button)edit.findViewById(R.id.countryCode);
            button.setText(parts[0]);
        }
    }
}
