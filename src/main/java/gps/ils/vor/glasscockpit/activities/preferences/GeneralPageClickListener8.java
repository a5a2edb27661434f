/*
 * Closes the preferences activity with action code 8 when its general-page entry is clicked.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

public final class GeneralPageClickListener8 implements Preference.OnPreferenceClickListener {
    final FragPrefGeneral fragment;

    public GeneralPageClickListener8(FragPrefGeneral fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // requireActivity throws if the fragment is detached, so a click after detaching would
        // fail here.
        EditPreferences.finishWithAction(this.fragment.requireActivity(), 8);
        return true;
    }
}
