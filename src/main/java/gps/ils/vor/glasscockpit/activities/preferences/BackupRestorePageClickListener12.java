package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 12.
 */
public final class BackupRestorePageClickListener12 implements androidx.preference.q_2 {
    final FragPrefBackupRestore fragment;

    public BackupRestorePageClickListener12(FragPrefBackupRestore fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.m(), 12);
    }
}
