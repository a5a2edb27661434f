/*
 * Dialog result callback that passes the default shared preferences to the activity's
 * restoreKeptPreferences with the flag set to true.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class PreferencesReloadAction implements ResultCallback {
  final FIFActivity activity;

  public PreferencesReloadAction(FIFActivity fifActivity) {
	  activity = fifActivity;
  }

  @Override
  public void onResult(String preferencesFileName) {
    FIFActivity.getHandlerProgress(activity);
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

    // PrefsPickListener makes the same call with false, just before it imports a preferences file.
    FIFActivity.restoreKeptPreferences(activity, defaultPrefs, true);
  }
}
