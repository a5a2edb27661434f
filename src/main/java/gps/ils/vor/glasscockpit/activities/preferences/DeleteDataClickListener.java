/*
 * Closes the data management screen for a delete request: requireActivity, which throws if the
 * fragment is detached, supplies the activity that EditPreferences.finishWithAction ends with
 * ACTION_DELETE_DATA.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 4.
 */
public final class DeleteDataClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefDataManagement fragment;

    public DeleteDataClickListener(FragPrefDataManagement fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.requireActivity(), EditPreferences.ACTION_DELETE_DATA);
        return true;
    }
}
