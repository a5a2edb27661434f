/*
 * Builds the Bluetooth GPS settings screen from its XML resource and wires two of its entries to
 * handlers: a change listener on the on/off switch and a click listener on the device entry. The
 * framework calls onCreatePreferences while the fragment is created, before onCreateView, so both
 * handlers are attached before the list is shown; onCreateView only sets the activity title and
 * then lets the superclass build the list view.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import app.ActivityProvider;

public class FragPrefExternalDataSourcesBtGps extends PreferenceFragmentCompat {

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_BluetoothGPS, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
		setPreferencesFromResource(R.xml.preferences_external_data_sources_bt_gps, rootKey);

		// On/off setting
		SwitchPreferenceCompat useBtGPS = getPreferenceManager().findPreference("useBluetoothGPS");
		// findPreference returns null when the key is absent from the inflated XML, so each
		// handler is attached only if its entry exists; the same guard is used for the device
		// entry below.
		if (useBtGPS != null)
		useBtGPS.setOnPreferenceChangeListener(new BtGpsChangeListener(this));

		// BT device selection
		Preference bluetoothNameGPS = getPreferenceManager().findPreference("bluetoothNameGPS");
		if (bluetoothNameGPS != null)
		bluetoothNameGPS.setOnPreferenceClickListener(new BtGpsClickListener(this));
	}

}
