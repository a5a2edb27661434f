package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 10.
 */
public final class BackupRestorePageClickListener10 implements androidx.preference.q_2 {
    final FragPrefBackupRestore fragment;

    public BackupRestorePageClickListener10(FragPrefBackupRestore fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Preference preference) {
        androidx.fragment.app.e0_2 fragmentManager = this.fragment.m();

        EditPreferences.finishWithAction(fragmentManager, 10);
    }
}
