/*
 * Imports saved settings from a directory the user chose. The full path is split into a parent
 * path and a final folder name, and both are passed with the default shared preferences to the
 * owner's import routine.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

import java.io.File;

/**
 * Import settings from selected directory
 */
public final class PathSelectedListener implements ResultCallback {

    /**
     * Owner activity
     */
    final FIFActivity owner;

    /**
     * Selected directory - full path
     */
    final String path;

    public PathSelectedListener(FIFActivity owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    /**
     * Callback triggered when directory was selected for import.
     * @param dummy Ignored
     */
    @Override
    public final void onResult(String dummy) {
        String folder = new File(path).getName();
        // For "/sdcard/a/b", folder is "b", idx is 9 and parent is "/sdcard/a"; if "/b" is not
        // found, parent falls back to the whole path.
        int idx = path.lastIndexOf("/" + folder);
        String parent = idx >= 0 ? path.substring(0, idx) : path;
        // Import settings from the selected folder
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner);
        FIFActivity.importPreferences(owner, FIFActivity.getHandlerProgress(owner), parent, folder, prefs, true);
    }
}
