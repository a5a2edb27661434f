/*
 * Handles the three answers to the group colours upgrade dialog, all working on the default shared
 * preferences. Confirming resets the group design, saves the done flag and reloads the renderer.
 * Skipping resets and reloads the same way but never saves the flag. The backup answer saves the
 * display preferences to a file and, only if that succeeds, deletes the per-screen keys, saves the
 * flag and restarts the app.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.GroupColorsUpgradeCallback;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

public final class GroupColorsUpgradeDialogListener implements GroupColorsUpgradeCallback {
    final FIFActivity activity;

    public GroupColorsUpgradeDialogListener(FIFActivity activity) {
        this.activity = activity;
    }

    public final void onUpgradeConfirmed() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        CustomizeDisplayPrefs.resetGroupDesign(prefs);
        // commit writes synchronously, so the flag is stored before the renderer reloads its
        // preferences.
        prefs.edit().putBoolean("GroupColorsUpgradeDlgDone", true).commit();
        FIFActivity.getRenderer(activity).reloadPreferences();
    }

    public final void onUpgradeSkipped() {
        // Unlike onUpgradeConfirmed, no done flag is stored here.
        CustomizeDisplayPrefs.resetGroupDesign(PreferenceManager.getDefaultSharedPreferences(activity));
        FIFActivity.getRenderer(activity).reloadPreferences();
    }

    // Back up the display settings; on success drop the per-screen settings and restart.
    public final void onBackupRestored() {
        final FIFActivity act = activity;
        final boolean ok = CustomizeDisplayPrefs.backupDisplayPrefs(act,
                DataFolders.getDataRoot() + "/FIF_display_settings_backup.dprefs");
        // On a failed backup nothing is deleted and the flag stays unset, so the preferences stay
        // as they were.
        if (!ok) {
            InfoDialogManager.showToastResource(act, R.string.error_OperationCannotBePerformed, Toast.LENGTH_LONG);
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
        SharedPreferences.Editor ed = prefs.edit();
        // Keys are read from the getAll snapshot and removed through the editor; for example
        // "ScreenLabel2" and any key containing "_ShowTrk_" go, while keys without these patterns
        // stay.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("ScreenLabel") || key.startsWith("customizeScreen.map")
                    || key.contains("_ShowTrk_"))
                ed.remove(key);
        }
        ed.commit();
        // Runs only after the removals are committed, so the restart below starts with both the
        // keys removed and the flag set.
        PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("GroupColorsUpgradeDlgDone", true).commit();
        FIFActivity.showErrorThenRestart(act, R.string.FIFActivity_RestartingInfo);
    }

}
