package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 3.
 */
public final class DataManagementPageClickListener3 implements androidx.preference.q_2 {
    final FragPrefDataManagement fragment;

    public DataManagementPageClickListener3(FragPrefDataManagement fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.m(), 3);
    }
}
