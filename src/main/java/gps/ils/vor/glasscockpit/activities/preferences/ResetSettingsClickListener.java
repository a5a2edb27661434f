/*
 * Maps a backup-and-restore preference click to a closing request: the fragment's activity is
 * finished through EditPreferences.finishWithAction with ACTION_RESET_PREFERENCES.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 2.
 */
public final class ResetSettingsClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefBackupRestore fragment;

    public ResetSettingsClickListener(FragPrefBackupRestore fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.requireActivity(), EditPreferences.ACTION_RESET_PREFERENCES);
        // True tells the preference framework the click has been handled.
        return true;
    }
}
