/*
 * Opens a Bluetooth device picker for the VHF radio when its preference row is tapped, titled with
 * the VHF radio preference name.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.BluetoothReceiverDialog;

/**
 * Opens the Bluetooth device picker; the chosen device name is stored under "BluetoothDeviceNameVhfRadio".
 */
public final class BtVhfClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Gives the dialog its context, activity and title; requireContext and requireActivity throw
     * if the fragment is detached.
     */
    final FragVhf fragment;

    public BtVhfClickListener(FragVhf fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        BluetoothReceiverDialog dialog = new BluetoothReceiverDialog(fragment.requireContext(), fragment.requireActivity(), "BluetoothDeviceNameVhfRadio");
        dialog.setDialogTitle(fragment.getString(R.string.prefs_r_vhfRadio));
        dialog.show();
        return true;
    }
}
