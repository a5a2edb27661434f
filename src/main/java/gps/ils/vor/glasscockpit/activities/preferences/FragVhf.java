package gps.ils.vor.glasscockpit.activities.preferences;

import org.greenrobot.eventbus.EventBus;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.R;

/**
 * Settings screen for the VHF radio, with a priority dialog and a Bluetooth device picker.
 */
public class FragVhf extends PreferenceFragmentCompat
{

    @Override
    public final View I(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        EventBus bus = EventBus.getDefault();
        ListUtils.postPageTitle(R.string.dialogs_VHF, false, bus);
        return super.I(inflater, container, savedInstanceState);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String str) {
        z0(R.xml.preferences_vhf, str);
        // Both click handlers depend on preferences_vhf having been inflated just before. Each key
        // is checked on its own, so one missing entry does not block the other.
        Preference vhfPriorityDlgPref = getPreferenceManager().a("VhfPriorityDlg");
        if (vhfPriorityDlgPref != null)
            vhfPriorityDlgPref.c0(new VhfClickListener(this));
        Preference bluetoothNameVhfRadioPref = getPreferenceManager().a("bluetoothNameVhfRadio");
        if (bluetoothNameVhfRadioPref != null)
            bluetoothNameVhfRadioPref.c0(new BtVhfClickListener(this));
    }

}
