/*
 * Opens the data-folder dialog when its preference is clicked, using the fragment's context.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.dialogs.DataFolderDialog;

public final class DataDialogClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefDataManagement fragment;

    public DataDialogClickListener(FragPrefDataManagement fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        new DataFolderDialog(this.fragment.requireContext()).show();
        // Returning true marks the click as handled.
        return true;
    }
}
