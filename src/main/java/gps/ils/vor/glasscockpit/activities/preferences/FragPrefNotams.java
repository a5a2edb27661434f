/*
 * Builds the NOTAM settings screen, where a source list shows either the ICAO category or the FAA
 * category. onCreatePreferences looks up the root screen and both categories and reads the stored
 * source code, then wires the ICAO registration entry before updateSourceVisibility detaches one
 * category. It finally attaches a change listener, created with this fragment, to the source list.
 * The fields keep references to both categories so a detached category can be re-added later.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import app.ActivityProvider;

public class FragPrefNotams extends PreferenceFragmentCompat {

	PreferenceScreen root;
	CustomPreferenceCategory icaoCategory, faaCategory;

	/**
	 * Source 0 detaches the FAA category and attaches ICAO, and source 1 does the reverse. Any
	 * other value leaves the screen unchanged, so both categories stay visible if neither case has
	 * run yet.
	 */
	public final void updateSourceVisibility(int source) {
		switch (source) {
			case 0:  // ICAO
				Log.d("AAA", "Source ICAO");
				root.removePreference(faaCategory);
				root.addPreference(icaoCategory);
				break;
			case 1:  // FAA
				Log.d("AAA", "Source FAA");
				root.addPreference(faaCategory);
				root.removePreference(icaoCategory);
				break;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_notamSettings, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
		setPreferencesFromResource(R.xml.preferences_notams, rootKey);

		PreferenceManager manager = getPreferenceManager();

		root = (PreferenceScreen) manager.findPreference("notamPreferenceScreen");
		icaoCategory = (CustomPreferenceCategory) manager.findPreference("icao_int_sourceSettings");
		faaCategory = (CustomPreferenceCategory) manager.findPreference("faa_sourceSettings");

		// Defaults to 1 (FAA) both when no value is stored and when the stored string is not a
		// number, since the exception is ignored and the initial value remains.
		int source = 1;
		try {
			String sValue =  PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("NotamEngine.source", "1");
			source = Integer.valueOf(sValue);
		}catch (Exception ignored){}
		// Registration page: looked up while the ICAO category is still in the screen
	    Preference openRegistrationPage = manager.findPreference("icao_int_openRegistrationPage");
	    if(openRegistrationPage!=null) {
			openRegistrationPage.setOnPreferenceClickListener(new IcaoRegistrationClickListener(this));
		}

		// Must run after every lookup through the manager, because a category removed from the
		// screen is no longer found by findPreference.
		updateSourceVisibility(source);

		// Source change listener
		final ListPreference notamSourceList = (ListPreference) manager.findPreference("NotamEngine.source");
		if(notamSourceList!=null) {
			notamSourceList.setOnPreferenceChangeListener(new NotamsIntervalChangeListener(this));
		}

	}

}
