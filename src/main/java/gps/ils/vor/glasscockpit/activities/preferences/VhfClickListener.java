package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.dialogs.VhfPriorityDialog;

/**
 * Opens the VHF priority dialog (the order of frequency types per airspace kind).
 */
public final class VhfClickListener implements Preference.OnPreferenceClickListener {
    final FragVhf fragment;

    public VhfClickListener(FragVhf fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // A new dialog is made on each click; requireContext throws while the fragment is
        // detached.
        new VhfPriorityDialog(fragment.requireContext()).show();
        // True marks the click as handled.
        return true;
    }
}
