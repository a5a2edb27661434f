package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 8.
 */
public final class GeneralPageClickListener8 implements androidx.preference.q_2 {
    final FragPrefGeneral fragment;

    public GeneralPageClickListener8(FragPrefGeneral fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.m(), 8);
    }
}
