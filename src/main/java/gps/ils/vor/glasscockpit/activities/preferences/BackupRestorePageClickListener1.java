package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 1.
 */
public final class BackupRestorePageClickListener1 implements androidx.preference.q_2 {
    final FragPrefBackupRestore fragment;

    public BackupRestorePageClickListener1(FragPrefBackupRestore fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.m(), 1);
    }
}
