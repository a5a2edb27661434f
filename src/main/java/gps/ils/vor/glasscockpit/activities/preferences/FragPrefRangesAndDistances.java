/*
 * Builds the ranges settings screen and sets up its two numeric text entries, the nearest-list
 * radius and the METAR download range. Each entry first gets a NumericInputBinder for its edit
 * dialog and then a NonEmptyTextValidator created with the entry and a string ("100" and "50").
 * onCreatePreferences runs during fragment creation, before onCreateView sets the title.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import app.ActivityProvider;

public class FragPrefRangesAndDistances extends PreferenceFragmentCompat {

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_rangesSettings, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
		setPreferencesFromResource(R.xml.preferences_ranges_and_distances, rootKey);

		// Radius for nearest list
		final EditTextPreference maxNearestPref = (EditTextPreference) findPreference("maxnearestdistance");

		if(maxNearestPref!=null) {
			// The binder runs every time the dialog binds its EditText, so its setup is reapplied
			// whenever the dialog opens.
			maxNearestPref.setOnBindEditTextListener(new NumericInputBinder());
		}

		// Radius for downloading METARs
		final EditTextPreference meterrangePref = (EditTextPreference) findPreference("metarrange");

		if(meterrangePref!=null) {
			meterrangePref.setOnBindEditTextListener(new NumericInputBinder());
		}

		// The change listeners run before a new value is saved, so each validator sees the edited
		// text first; nearest distance uses "100" and the METAR range uses "50", the same string
		// the METAR screen pairs with that key.
		if (maxNearestPref!=null) {
			maxNearestPref.setOnPreferenceChangeListener(new NonEmptyTextValidator(maxNearestPref, "100"));
		}

		if (meterrangePref!=null) {
			meterrangePref.setOnPreferenceChangeListener(new NonEmptyTextValidator(meterrangePref, "50"));
		}

	}

}
