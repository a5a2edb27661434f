/*
 * Opens a Bluetooth device picker for the NMEA altimeter when its preference row is tapped, titled
 * with that preference's name.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.BluetoothReceiverDialog;

/**
 * Opens the Bluetooth device picker; the chosen device name is stored under "BluetoothDeviceNameNMEA_Altimeter".
 */
public final class BtAltimeterClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Supplies the context, activity and title text; requireContext and requireActivity throw if
     * the fragment is not attached.
     */
    final FragPrefExternalDataSourcesBtAltimeter fragment;

    public BtAltimeterClickListener(FragPrefExternalDataSourcesBtAltimeter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        BluetoothReceiverDialog dialog = new BluetoothReceiverDialog(fragment.requireContext(), fragment.requireActivity(), "BluetoothDeviceNameNMEA_Altimeter");
        dialog.setDialogTitle(fragment.getString(R.string.prefs_t_BluetoothNMEA_Altimeter));
        dialog.show();
        // True marks the click as handled.
        return true;
    }
}
