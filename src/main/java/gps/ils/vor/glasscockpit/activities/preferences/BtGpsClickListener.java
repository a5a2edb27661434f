/*
 * Opens a Bluetooth device picker for the GPS receiver when its preference row is tapped, titled
 * with the Bluetooth GPS preference name.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.BluetoothReceiverDialog;

/**
 * Opens the Bluetooth device picker; the chosen device name is stored under "BluetoothDeviceName".
 */
public final class BtGpsClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Source of the dialog's context, activity and title string; the fragment must be attached
     * when the row is clicked.
     */
    final FragPrefExternalDataSourcesBtGps fragment;

    public BtGpsClickListener(FragPrefExternalDataSourcesBtGps fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        BluetoothReceiverDialog dialog = new BluetoothReceiverDialog(fragment.requireContext(), fragment.requireActivity(), "BluetoothDeviceName");
        dialog.setDialogTitle(fragment.getString(R.string.prefs_t_BluetoothGPS));
        dialog.show();
        // True marks the click as handled.
        return true;
    }
}
