/*
 * Callback that receives the SettingGroupFlags of a chosen preset through onPresetSelected.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;

public interface OnPresetSelectedListener {

    void onPresetSelected(CustomizeDisplayPrefs.SettingGroupFlags newFlags);
}
