package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 2.
 */
public final class BackupRestorePageClickListener2 implements androidx.preference.q_2 {
    final FragPrefBackupRestore fragment;

    public BackupRestorePageClickListener2(FragPrefBackupRestore fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Preference preference) {
        androidx.fragment.app.e0_2 fm = this.fragment.m();
        EditPreferences.finishWithAction(fm, 2);
    }
}
