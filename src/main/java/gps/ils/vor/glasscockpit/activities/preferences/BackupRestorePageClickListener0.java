package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 0.
 */
public final class BackupRestorePageClickListener0 implements androidx.preference.q_2 {
    final FragPrefBackupRestore fragment;

    public BackupRestorePageClickListener0(FragPrefBackupRestore fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.m(), 0);
    }
}
