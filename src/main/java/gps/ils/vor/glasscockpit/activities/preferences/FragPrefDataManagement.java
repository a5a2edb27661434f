/*
 * Data management settings page, also opened directly by EditPreferences when the
 * OPEN_DATA_MANAGEMENT page is requested. After inflating its XML it gives three keyed entries
 * click listeners, each built with this fragment. It announces its title on the default EventBus
 * as its view is created.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.greenrobot.eventbus.EventBus;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.ListUtils;

public class FragPrefDataManagement extends PreferenceFragmentCompat {

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ListUtils.postPageTitle(R.string.prefs_t_dataManagement, false, EventBus.getDefault());
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_data_management, rootKey);

        // A null result means the key is missing from the XML, and that entry keeps the default
        // click behavior; the same holds for the two lookups below.
        Preference dataFolderPreference = getPreferenceManager().findPreference("dataFolderDlg");
        if (dataFolderPreference != null) {
            dataFolderPreference.setOnPreferenceClickListener(new DataDialogClickListener(this));
        }
        Preference rebuildIndexesPreference = getPreferenceManager().findPreference("rebuiltAllDatabaseIndexes");
        if (rebuildIndexesPreference != null) {
            rebuildIndexesPreference.setOnPreferenceClickListener(new RebuildIndexesClickListener(this));
        }
        Preference deleteDataPreference = getPreferenceManager().findPreference("deleteData");
        if (deleteDataPreference != null) {
            deleteDataPreference.setOnPreferenceClickListener(new DeleteDataClickListener(this));
        }
    }
}
