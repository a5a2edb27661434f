/*
 * Shows the VFR/IFR settings screen, where three entries select the flight-rules mode and the
 * active one is highlighted. The entries' click listeners receive this fragment and can call the
 * static setFlightRules, which writes the choice to the default SharedPreferences, shows a toast
 * and calls refreshHighlights. The highlight state is always derived from the stored
 * "navItemListVFR_IFR_Filter" string ("0", "1" or "2"), both on screen creation and after each
 * change, so preferences and colours stay in step.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;
import app.ActivityProvider;
import gps.ils.vor.glasscockpit.tools.ListUtils;

public class FragPrefFlightRules extends PreferenceFragmentCompat {

	/**
	 * Set in onCreatePreferences from the inflated resource; refreshHighlights relies on them, so
	 * it must run only after that lookup.
	 */
	CustomPreference vfrIfr, vfr, ifr;

	/**
	 * Writes the chosen rules under two key suffixes, "" and "_2D", through NearbyObjects, then
	 * records the matching list filter code. Example: vfr=true, ifr=false stores "1" and shows the
	 * VFR toast. When both flags are false no filter code is written and no toast appears, though
	 * both saveFlightRules calls still run.
	 */
	public static void setFlightRules(FragPrefFlightRules f, boolean vfr, boolean ifr) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(f.requireContext());
		SharedPreferences.Editor editor = pref.edit();
		NearbyObjects.saveFlightRules(editor, vfr, ifr, "", 14);
		NearbyObjects.saveFlightRules(editor, vfr, ifr, "_2D", 11);

		if(vfr && ifr) {
			editor.putString("navItemListVFR_IFR_Filter", "0");
			InfoDialogManager.showToastResource(f.requireContext(), R.string.EditPreferences_SetVFR_IFR, Toast.LENGTH_LONG);
		}
		else if(vfr) {
			editor.putString("navItemListVFR_IFR_Filter", "1");
			InfoDialogManager.showToastResource(f.requireContext(), R.string.EditPreferences_SetVFR, Toast.LENGTH_LONG);
		}
		else if(ifr) {
			editor.putString("navItemListVFR_IFR_Filter", "2");
			InfoDialogManager.showToastResource(f.requireContext(), R.string.EditPreferences_SetIFR, Toast.LENGTH_LONG);		}
		
		// commit writes synchronously, and it must precede refreshHighlights because that method
		// re-reads the filter code from the same preferences to choose which entry to colour.
		editor.commit();
		f.refreshHighlights();
	}

	/**
	 * Highlighting sets the title to the selected_color resource; clearing it asks
	 * CustomPreference to restore its own default colour instead of applying a fixed one.
	 */
	public final void highlightPreference(CustomPreference pref, boolean highlight){
		if(highlight){
			pref.setTitleColor(requireContext().getColor(R.color.selected_color));
		}else{
			pref.resetTitleColor();
		}
	}

	public final void refreshHighlights(){
		try {
			// Missing key defaults to "0", the VFR and IFR combined mode. Exactly one entry is
			// highlighted for codes 0 to 2; for example "2" highlights ifr and resets the other
			// two. Any other number leaves all three reset, and a non-numeric string throws from
			// Integer.valueOf, is printed and changes no colours.
			String sValue = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("navItemListVFR_IFR_Filter", "0");
			int iValue = Integer.valueOf(sValue);
			highlightPreference(vfrIfr, iValue ==0);
			highlightPreference(vfr, iValue ==1);
			highlightPreference(ifr, iValue ==2);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_ifrVFRSettings, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
		setPreferencesFromResource(R.xml.preferences_flight_rules, rootKey);

		// VFR and IFR
		vfrIfr = getPreferenceManager().findPreference("useVFR_IFR");
		if (vfrIfr != null)
			vfrIfr.setOnPreferenceClickListener(new FlightRulesPrimaryClickListener(this));

		// VFR only
		vfr = getPreferenceManager().findPreference("useVFR");
		if (vfr != null)
			vfr.setOnPreferenceClickListener(new FlightRulesSecondaryClickListener(this));

		// IFR only
		ifr = getPreferenceManager().findPreference("useIFR");
		if (ifr != null)
			ifr.setOnPreferenceClickListener(new FlightRulesTertiaryClickListener(this));
		// Called last so the colours reflect the stored choice once all three fields have been
		// looked up.
		refreshHighlights();
	}

}
