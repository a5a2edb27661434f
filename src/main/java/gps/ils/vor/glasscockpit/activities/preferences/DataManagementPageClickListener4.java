package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 4.
 */
public final class DataManagementPageClickListener4 implements androidx.preference.q_2 {
    final FragPrefDataManagement fragment;

    public DataManagementPageClickListener4(FragPrefDataManagement fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.m(), 4);
    }
}
