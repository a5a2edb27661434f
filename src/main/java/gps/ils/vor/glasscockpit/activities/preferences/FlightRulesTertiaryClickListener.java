package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Sets the flight rules to IFR only (object visibility and the list filter).
 */
public final class FlightRulesTertiaryClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefFlightRules fragment;

    public FlightRulesTertiaryClickListener(FragPrefFlightRules fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // VFR hidden, IFR shown.
        FragPrefFlightRules.setFlightRules(fragment, false, true);
        // True marks the click as handled.
        return true;
    }
}
