/*
 * Reacts to a backup-and-restore preference click by resolving the fragment's activity and
 * finishing it through EditPreferences.finishWithAction with ACTION_GOOGLE_DATA_RESTORE.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 11.
 */
public final class DriveRestoreClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefBackupRestore fragment;

    public DriveRestoreClickListener(FragPrefBackupRestore fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.requireActivity(), EditPreferences.ACTION_GOOGLE_DATA_RESTORE);
        // True consumes the click, so no default preference handling follows.
        return true;
    }
}
