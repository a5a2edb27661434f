package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Sets the flight rules to VFR only (object visibility and the list filter).
 */
public final class FlightRulesSecondaryClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefFlightRules fragment;

    public FlightRulesSecondaryClickListener(FragPrefFlightRules fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // VFR shown, IFR hidden.
        FragPrefFlightRules.setFlightRules(fragment, true, false);
        // True marks the click as handled.
        return true;
    }
}
