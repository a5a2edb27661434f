/*
 * Backup and restore settings page: it inflates its XML and attaches a click listener to each of
 * six keyed entries, each listener constructed with this fragment. Its title is announced on the
 * default EventBus before the list view is built. EditPreferences opens this page directly when
 * the OPEN_BACKUP_RESTORE page is requested.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.greenrobot.eventbus.EventBus;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.ListUtils;

public class FragPrefBackupRestore extends PreferenceFragmentCompat {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ListUtils.postPageTitle(R.string.prefs_t_backupRestore, false, EventBus.getDefault());
        // Posting happens before super.onCreateView, so the title is sent before the list exists.
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        return view;
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_backup_restore, rootKey);

        // Lookups must follow setPreferencesFromResource, since the keys exist only once the XML
        // is inflated; an entry missing from the XML returns null and is left without a listener.
        Preference backupPreference = getPreferenceManager().findPreference("backupPreferences");
        if (backupPreference != null) {
            backupPreference.setOnPreferenceClickListener(new BackupSettingsClickListener(this));
        }
        Preference restorePreference = getPreferenceManager().findPreference("restorePreferences");
        if (restorePreference != null) {
            restorePreference.setOnPreferenceClickListener(new RestoreSettingsClickListener(this));
        }
        Preference resetPreference = getPreferenceManager().findPreference("resetPreferences");
        if (resetPreference != null) {
            resetPreference.setOnPreferenceClickListener(new ResetSettingsClickListener(this));
        }
        Preference sharePreference = getPreferenceManager().findPreference("sharePreferences");
        if (sharePreference != null) {
            sharePreference.setOnPreferenceClickListener(new ShareSettingsClickListener(this));
        }
        // The Drive entries are wired the same way; renaming a key in the XML leaves its entry
        // without a listener, and the null check raises no error.
        Preference driveBackupPreference = getPreferenceManager().findPreference("googleDriveDataBackup");
        if (driveBackupPreference != null) {
            driveBackupPreference.setOnPreferenceClickListener(new DriveBackupClickListener(this));
        }
        Preference driveRestorePreference = getPreferenceManager().findPreference("googleDriveDataRestore");
        if (driveRestorePreference != null) {
            driveRestorePreference.setOnPreferenceClickListener(new DriveRestoreClickListener(this));
        }
    }
}
