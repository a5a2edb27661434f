/*
 * Builds the METAR settings screen from its XML resource and attaches a click listener to the
 * display-scheme entry and a change listener to the download-range text entry. onCreatePreferences
 * runs during fragment creation, before onCreateView sets the title and builds the list.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import app.ActivityProvider;

public class FragPrefMetars extends PreferenceFragmentCompat {

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_metarSettings, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
		setPreferencesFromResource(R.xml.preferences_metars, rootKey);

		// METAR display scheme
	    Preference metarColorScheme = getPreferenceManager().findPreference("metarColorScheme");
		if (metarColorScheme != null) {
			metarColorScheme.setOnPreferenceClickListener(new MetarsClickListener(this));
		}

		// Download range
		EditTextPreference meterrangePref = (EditTextPreference) findPreference("metarrange");
		// The validator is built with the preference itself and the string "50"; the same pairing
		// is used for this key on the ranges screen, so both screens apply the same check to it.
		if (meterrangePref != null) {
			meterrangePref.setOnPreferenceChangeListener(new NonEmptyTextValidator(meterrangePref, "50"));
		}
	}

}
