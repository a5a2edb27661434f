/*
 * Starts a background thread that deletes all virtual-radar data when its preference is clicked.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.data.radar.DeleteDataThread;

public final class VirtualRadarDeleteClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefVirtualRadar fragment;

    public VirtualRadarDeleteClickListener(FragPrefVirtualRadar fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        androidx.fragment.app.FragmentActivity activity = this.fragment.requireActivity();
        // The thread is given the hosting activity, and requireActivity throws if the fragment is
        // detached.
        DeleteDataThread dataThread = new DeleteDataThread(activity);

        // Runs the delete off the UI thread, so the click returns at once without waiting for it
        // to finish.
        dataThread.start();
        return true;
    }
}
