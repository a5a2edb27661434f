/*
 * Builds the general settings screen from its XML resource and attaches click listeners to the
 * subscription-management and promo-code-removal entries. Each listener is created with this
 * fragment and is attached only when its key is present in the resource, since findPreference
 * returns null otherwise.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import app.ActivityProvider;

public class FragPrefGeneral extends PreferenceFragmentCompat {

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_generalSettings, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	/**
	 * The framework runs this during fragment creation, before onCreateView sets the activity
	 * title and builds the list view; str is the root key that selects which screen of the
	 * resource to inflate.
	 */
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String str) {
		setPreferencesFromResource(R.xml.preferences_general, str);

		// Subscription management
		Preference manageSubscription = getPreferenceManager().findPreference("manageSubscription");
	    if (manageSubscription != null) {
	    	manageSubscription.setOnPreferenceClickListener(new GeneralPageClickListener9(this));
	    }

		// Remove promo code
		Preference removePromoCode = getPreferenceManager().findPreference("removePromoCode");
	    if (removePromoCode != null) {
	    	removePromoCode.setOnPreferenceClickListener(new GeneralPageClickListener8(this));
	    }
	}

}
