/*
 * Closes the data management screen with ACTION_REBUILD_INDEXES: requireActivity, which throws if
 * the fragment is detached, gives the activity handed to EditPreferences.finishWithAction.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

/**
 * Closes the preferences activity with action code 3.
 */
public final class RebuildIndexesClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefDataManagement fragment;

    public RebuildIndexesClickListener(FragPrefDataManagement fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        EditPreferences.finishWithAction(this.fragment.requireActivity(), EditPreferences.ACTION_REBUILD_INDEXES);
        return true;
    }
}
