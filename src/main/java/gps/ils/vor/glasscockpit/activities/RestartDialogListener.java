/*
 * Handles the user's choice on the database error dialog. Cancel shuts the app down. Choosing a
 * data location saves it to the default preferences, then shows a restarting notice and restarts.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.DataLocationListener;

/**
 * Error dialog - callback triggered when user selected action on database error dialog
 */
public final class RestartDialogListener implements DataLocationListener {

    /**
     * Owner activity
     */
    final FIFActivity owner;

    public RestartDialogListener(FIFActivity owner) {
        this.owner = owner;
    }

    /**
     * User pressed Cancel
     */
    public final void onCancel() {
        // Cancel = quit
        owner.shutdownApp();
    }

    /**
     * User selected folder location
     * @param locationType Folder location type
     */
    public final void onLocationSelected(int locationType) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner);
        // The folder settings are written before showErrorThenRestart is called, so they are
        // already saved when the restart is triggered.
        DataFolders.saveFolderSettings(prefs, "", locationType);
        FIFActivity.showErrorThenRestart(owner, R.string.FIFActivity_RestartingInfo);
    }
}
