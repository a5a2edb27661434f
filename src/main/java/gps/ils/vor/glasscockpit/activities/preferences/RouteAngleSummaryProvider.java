/*
 * Builds the route default-angle summary from the chosen list entry's label, or just the label
 * prefix when nothing is chosen.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.R;

public final class RouteAngleSummaryProvider implements Preference.SummaryProvider {
    final FragPrefRoute fragment;

    public RouteAngleSummaryProvider(FragPrefRoute fragment) {
        this.fragment = fragment;
    }

    @Override
    public final CharSequence provideSummary(Preference preference) {
        ListPreference listPref = (ListPreference) preference;
        // Uses the visible entry label, not the stored value, so the summary matches what the list
        // shows.
        CharSequence currentValue = listPref.getEntry();
        String defaultAngle = fragment.getString(R.string.prefs_s_DefaultAngle);

        // No selection, or a value with no matching entry, gives only the prefix with no colon.
        if (currentValue == null) {
            return defaultAngle;
        }

        String valueStr = String.valueOf(currentValue);
        return defaultAngle + ": " + valueStr;
    }
}
