/*
 * Builds the Stratux Wi-Fi settings screen from its XML resource, attaches a change listener to
 * the on/off switch and configures the UDP port entry's edit field. onCreatePreferences runs
 * during fragment creation, before onCreateView sets the activity title and lets the superclass
 * create the list.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import app.ActivityProvider;

public class FragPrefExternalDataSourcesWifiGdl extends PreferenceFragmentCompat {

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_Stratux, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
		setPreferencesFromResource(R.xml.preferences_external_data_sources_wifi_gdl, rootKey);

		// On/off setting
		SwitchPreferenceCompat useStratux = (SwitchPreferenceCompat) getPreferenceManager().findPreference("useWiFiStratux");
		if (useStratux != null)
		useStratux.setOnPreferenceChangeListener(new GdlChangeListener(this));

		// UDP Port
		EditTextPreference stratuxPort = (EditTextPreference) findPreference("stratuxPort");
		// The bind listener runs each time the port dialog's EditText is bound, so every opening
		// of the dialog gets the same NumericInputBinder setup, not just the first.
		if(stratuxPort!=null) {
			stratuxPort.setOnBindEditTextListener(new NumericInputBinder());
		}
	}

}
