/*
 * When its action fires, writes "0" to the useGpsAtBackground key in the default shared
 * preferences.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Action listener for disabling GPS in background mode.
 */
public final class BackgroundGpsDisabler implements ActionListener2 {
    final FIFActivity activity;

    public BackgroundGpsDisabler(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString("useGpsAtBackground", "0");
        // commit writes synchronously, so the value is stored before onAction returns.
        editor.commit();
    }
}
