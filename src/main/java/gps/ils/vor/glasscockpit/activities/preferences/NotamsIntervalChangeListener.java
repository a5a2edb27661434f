/*
 * Parses a new NOTAM interval and tells the fragment to show or hide source options to match,
 * always accepting the change.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

public final class NotamsIntervalChangeListener implements Preference.OnPreferenceChangeListener {
    final FragPrefNotams fragment;

    public NotamsIntervalChangeListener(FragPrefNotams fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Any text that does not parse as a number, such as "abc", falls back to an interval of 1.
        int interval = 1;
        try {
            interval = Integer.valueOf((String) newValue);
        } catch (NumberFormatException numberFormatException) {
        }
        // Visibility is updated before the value is stored, since the listener runs ahead of
        // persistence.
        this.fragment.updateSourceVisibility(interval);
        return true;
    }
}
