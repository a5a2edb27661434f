/*
 * Maps a preference click to a closing request: the fragment's activity comes from requireActivity
 * and is finished through EditPreferences.finishWithAction with ACTION_BACKUP_PREFERENCES.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 0.
 */
public final class BackupSettingsClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefBackupRestore fragment;

    public BackupSettingsClickListener(FragPrefBackupRestore fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.requireActivity(), EditPreferences.ACTION_BACKUP_PREFERENCES);
        // True tells the preference framework the click has been handled.
        return true;
    }
}
