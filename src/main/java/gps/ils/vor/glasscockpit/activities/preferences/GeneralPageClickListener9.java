package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 9, which the caller interprets.
 */
public final class GeneralPageClickListener9 implements androidx.preference.q_2 {
    final FragPrefGeneral fragment;

    public GeneralPageClickListener9(FragPrefGeneral fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.m(), 9);
    }
}
