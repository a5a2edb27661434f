package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 7.
 */
public final class NotamsPageClickListener7 implements androidx.preference.q_2 {
    final FragPrefNotams fragment;

    public NotamsPageClickListener7(FragPrefNotams fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.m(), 7);
    }
}
