package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.R;

/**
 * Settings screen for the VHF radio, with a priority dialog and a Bluetooth device picker.
 */
public class FragVhf extends androidx.preference.z_2
{

    @Override
    public final View I(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        h7.d_2 bus = h7.d_2.b();
        a0.b.w(R.string.dialogs_VHF, false, bus);
        return super.I(inflater, container, savedInstanceState);
    }

    @Override
    public final void y0(String str) {
        z0(R.xml.preferences_vhf, str);
        // Both click handlers depend on preferences_vhf having been inflated just before. Each key
        // is checked on its own, so one missing entry does not block the other.
        Preference vhfPriorityDlgPref = w0().a("VhfPriorityDlg");
        if (vhfPriorityDlgPref != null)
            vhfPriorityDlgPref.c0(new VhfClickListener(this));
        Preference bluetoothNameVhfRadioPref = w0().a("bluetoothNameVhfRadio");
        if (bluetoothNameVhfRadioPref != null)
            bluetoothNameVhfRadioPref.c0(new BtVhfClickListener(this));
    }

}
