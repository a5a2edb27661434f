/*
 * Closes the NOTAM preferences screen with ACTION_REGISTER_ICAO_INT: requireActivity, which throws
 * if the fragment is detached, gives the activity handed to EditPreferences.finishWithAction.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 7.
 */
public final class IcaoRegistrationClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefNotams fragment;

    public IcaoRegistrationClickListener(FragPrefNotams fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.requireActivity(), EditPreferences.ACTION_REGISTER_ICAO_INT);
        return true;
    }
}
