/*
 * Maps a backup-and-restore preference click to a closing request: the fragment's activity is
 * finished through EditPreferences.finishWithAction with ACTION_SHARE_PREFERENCES.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 12.
 */
public final class ShareSettingsClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefBackupRestore fragment;

    public ShareSettingsClickListener(FragPrefBackupRestore fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.requireActivity(), EditPreferences.ACTION_SHARE_PREFERENCES);
        // True tells the preference framework the click has been handled.
        return true;
    }
}
