package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.dialogs.DataFolderDialog;

/**
 * Opens the data folder selection dialog.
 */
public final class DataDialogClickListener implements androidx.preference.q_2 {
    final FragPrefDataManagement fragment;

    public DataDialogClickListener(FragPrefDataManagement fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Preference preference) {
        new DataFolderDialog(this.fragment.p()).show();
    }
}
