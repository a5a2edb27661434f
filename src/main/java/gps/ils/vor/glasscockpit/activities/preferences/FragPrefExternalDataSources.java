/*
 * External data source page that marks the selected Bluetooth and WiFi source by coloring the
 * matching entry's title. updateSourceHighlights reads both source ints from the default shared
 * preferences, highlights each entry whose value matches and resets the rest. It runs once after
 * the XML is inflated and again on every resume, so the marks reflect values changed while the
 * page was hidden. A Bluetooth source stored without the needed permissions triggers a toast and a
 * permission request and is shown as unselected. The stored value is not changed here.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.widget.Toast;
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

public class FragPrefExternalDataSources extends PreferenceFragmentCompat {
    public final void highlightPreference(String key, boolean highlighted) {
        // The keyed entry must be a CustomPreference in the XML or the cast throws
        // ClassCastException; a missing key is ignored.
        CustomPreference customPreference = (CustomPreference) findPreference(key);
        if (customPreference != null) {
            if (highlighted) {
                customPreference.setTitleColor(requireContext().getColor(R.color.selected_color));
            } else {
                // Unhighlighting restores the title color captured at bind time rather than a
                // fixed color.
                customPreference.resetTitleColor();
            }
        }
    }

    public final void updateSourceHighlights() {
        boolean selected;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        boolean aeolusSelected = false;
        int wifiSource = defaultSharedPreferences.getInt("externalWiFiSource", ExternalData.WIFI_OFF);
        FragmentActivity activity = requireActivity();
        int bluetoothSource = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("externalBluetoothSource", ExternalData.BLUETOOTH_OFF);
        // Example: with BLUETOOTH_NMEA stored on API 31 and BLUETOOTH_ADVERTISE not granted, the
        // toast shows, permissions are requested, and both Bluetooth entries end up unhighlighted.
        if (bluetoothSource != ExternalData.BLUETOOTH_OFF && !EditPreferences.hasBluetoothPermissions(activity)) {
            InfoDialogManager.showToastResource(activity, R.string.FIFActivity_NoBluetoothPermission, Toast.LENGTH_LONG);
            EditPreferences.requestBluetoothPermissions(activity);
            // Only the local copy is cleared; the stored preference is reset by
            // EditPreferences.onRequestPermissionsResult when that activity hosts this page and
            // the request is refused.
            bluetoothSource = ExternalData.BLUETOOTH_OFF;
        }
        if (bluetoothSource == ExternalData.BLUETOOTH_NMEA) {
            selected = true;
        } else {
            selected = false;
        }
        highlightPreference("externalSourceBluetoothGPS", selected);
        if (bluetoothSource == ExternalData.BLUETOOTH_NMEA_ALTIMETER) {
            selected = true;
        } else {
            selected = false;
        }
        highlightPreference("externalSourceBluetoothNMEA_Altimeter", selected);
        // WiFi marks do not depend on Bluetooth: with wifiSource equal to WIFI_STRATUX only the
        // Stratux entry gets the selected color, and the NMEA and Aeolus entries are reset.
        if (wifiSource == ExternalData.WIFI_STRATUX) {
            selected = true;
        } else {
            selected = false;
        }
        highlightPreference("externalSourceWiFiStratux", selected);
        if (wifiSource == ExternalData.WIFI_NMEA) {
            selected = true;
        } else {
            selected = false;
        }
        highlightPreference("externalSourceWiFiNmea", selected);
        if (wifiSource == ExternalData.WIFI_AEOLUS_SENSE) {
            aeolusSelected = true;
        }
        highlightPreference("externalSourceWiFiAeolus", aeolusSelected);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ListUtils.postPageTitle(R.string.prefs_t_ExternalDataSource, false, EventBus.getDefault());
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Run again here because onCreatePreferences is not called again when the fragment returns
        // from the back stack or the activity resumes.
        updateSourceHighlights();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_external_data_sources, rootKey);
        updateSourceHighlights();
    }
}
