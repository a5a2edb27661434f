/*
 * Closes the preferences activity with action code 9 when its general-page entry is clicked.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

public final class GeneralPageClickListener9 implements Preference.OnPreferenceClickListener {
    final FragPrefGeneral fragment;

    public GeneralPageClickListener9(FragPrefGeneral fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as consumed by this listener.
        EditPreferences.finishWithAction(this.fragment.requireActivity(), 9);
        return true;
    }
}
