package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Sets the flight rules to VFR and IFR (object visibility and the list filter).
 */
public final class FlightRulesPrimaryClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefFlightRules fragment;

    public FlightRulesPrimaryClickListener(FragPrefFlightRules fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Arguments after the fragment: VFR shown, then IFR shown.
        FragPrefFlightRules.setFlightRules(fragment, true, true);
        // True marks the click as handled.
        return true;
    }
}
