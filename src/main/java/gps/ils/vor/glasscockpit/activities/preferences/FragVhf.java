/*
 * Shows the VHF preferences page. It posts the page title on the default event bus and loads the
 * VHF XML. It then attaches separate click listeners to the VHF priority dialog entry and to the
 * Bluetooth radio-name entry.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.PreferenceFragmentCompat;

import org.greenrobot.eventbus.EventBus;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.R;

public class FragVhf extends PreferenceFragmentCompat
{

    /**
     * Reuses the VHF dialog title string as the page title.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        EventBus bus = EventBus.getDefault();
        ListUtils.postPageTitle(R.string.dialogs_VHF, false, bus);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_vhf, rootKey);
        // Each entry is null-checked on its own, so a missing key disables only that entry's
        // custom click action.
        Preference vhfPriorityDlgPref = getPreferenceManager().findPreference("VhfPriorityDlg");
        if (vhfPriorityDlgPref != null)
            vhfPriorityDlgPref.setOnPreferenceClickListener(new VhfClickListener(this));
        // The Bluetooth-name entry gets BtVhfClickListener instead of ordinary preference editing.
        Preference bluetoothNameVhfRadioPref = getPreferenceManager().findPreference("bluetoothNameVhfRadio");
        if (bluetoothNameVhfRadioPref != null)
            bluetoothNameVhfRadioPref.setOnPreferenceClickListener(new BtVhfClickListener(this));
    }

}
