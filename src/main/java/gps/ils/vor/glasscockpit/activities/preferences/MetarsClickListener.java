/*
 * Opens the weather color-scheme dialog when the METAR preference is clicked.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.dialogs.WeatherColorSchemeDialog;

public final class MetarsClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefMetars fragment;

    public MetarsClickListener(FragPrefMetars fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Passes null and false as the dialog's extra arguments for this preference-page use.
        new WeatherColorSchemeDialog(fragment.requireContext(), null, false).show();
        return true;
    }
}
