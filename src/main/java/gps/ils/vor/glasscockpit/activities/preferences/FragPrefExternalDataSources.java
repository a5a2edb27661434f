package gps.ils.vor.glasscockpit.activities.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.externaldata.ExternalData;
import gps.ils.vor.glasscockpit.tools.ListUtils;

/**
 * Lists external data sources and highlights whichever Bluetooth and Wi-Fi sources are selected.
 */
public class FragPrefExternalDataSources extends PreferenceFragmentCompat {
    /**
     * Only preferences declared as CustomPreference can be highlighted; an unknown key is ignored.
     */
    public final void highlightPreference(String str, boolean z) {
        CustomPreference customPreference = (CustomPreference) findPreference(str);
        if (customPreference != null) {
            if (z) {
                customPreference.setTitleColor(requireContext().getColor(R.color.selected_color));
            } else {
                customPreference.resetTitleColor();
            }
        }
    }

    public final void updateSourceHighlights() {
        boolean z;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        int i = ExternalData.NO_TYPE;
        boolean z2 = false;
        int i2 = defaultSharedPreferences.getInt("externalWiFiSource", 0);
        FragmentActivity activity = requireActivity();
        int i3 = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("externalBluetoothSource", 0);
        // When a Bluetooth source is stored but permission is missing, the user is told,
        // permission is requested, and no Bluetooth row is highlighted; the stored value stays as
        // it is.
        if (i3 != 0 && !EditPreferences.hasBluetoothPermissions(activity)) {
            InfoDialogManager.showToastResource(activity, R.string.FIFActivity_NoBluetoothPermission, 1);
            EditPreferences.requestBluetoothPermissions(activity);
            i3 = 0;
        }
        if (i3 == 1) {
            z = true;
        } else {
            z = false;
        }
        highlightPreference("externalSourceBluetoothGPS", z);
        if (i3 == 3) {
            z = true;
        } else {
            z = false;
        }
        highlightPreference("externalSourceBluetoothNMEA_Altimeter", z);
        // Wi-Fi values: 101 Aeolus, 102 Stratux, 103 NMEA; 0 or any other value highlights none.
        if (i2 == 102) {
            z = true;
        } else {
            z = false;
        }
        highlightPreference("externalSourceWiFiStratux", z);
        if (i2 == 103) {
            z = true;
        } else {
            z = false;
        }
        highlightPreference("externalSourceWiFiNmea", z);
        if (i2 == 101) {
            z2 = true;
        }
        highlightPreference("externalSourceWiFiAeolus", z2);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ListUtils.postPageTitle(R.string.prefs_t_ExternalDataSource, false, EventBus.getDefault());
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateSourceHighlights();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String str) {
        setPreferencesFromResource(R.xml.preferences_external_data_sources, str);
        updateSourceHighlights();
    }
}
