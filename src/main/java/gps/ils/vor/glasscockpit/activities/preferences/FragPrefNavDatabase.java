/*
 * Inflates the navigation database settings screen from its XML resource and sets the activity
 * title in onCreateView before the superclass builds the list; no handlers are attached here.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import app.ActivityProvider;

public class FragPrefNavDatabase extends PreferenceFragmentCompat {

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_r_navDatabase, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
		setPreferencesFromResource(R.xml.preferences_nav_database, rootKey);
	}

}
