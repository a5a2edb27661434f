package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 10.
 */
public final class BackupRestorePageClickListener10 implements Preference.OnPreferenceClickListener {
    final FragPrefBackupRestore fragment;

    public BackupRestorePageClickListener10(FragPrefBackupRestore fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        androidx.fragment.app.FragmentActivity fragmentManager = this.fragment.requireActivity();

        EditPreferences.finishWithAction(fragmentManager, EditPreferences.ACTION_GOOGLE_DATA_BACKUP);
        return true;
    }
}
