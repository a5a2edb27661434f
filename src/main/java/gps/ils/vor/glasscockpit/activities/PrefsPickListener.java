/*
 * Imports a preferences file chosen from a list. It first calls restoreKeptPreferences with the
 * default shared preferences and the flag false, then imports the chosen name from the data root
 * through the activity, passing its progress handler.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.SharedPreferences;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.data.DataFolders;

public final class PrefsPickListener implements RangeListener {
  final FIFActivity activity;
  final ArrayList prefsList;

  public PrefsPickListener(FIFActivity fifActivity, ArrayList prefsList) {
	  activity = fifActivity;
	  this.prefsList = prefsList;
  }

	@Override
	public void onRangeChanged(int selectedIndex, int indexDeprecated) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		FIFActivity.getHandlerProgress(activity);
		FIFActivity.restoreKeptPreferences(activity, prefs, false);
		final Handler handler = FIFActivity.getHandlerProgress(activity);
		// prefsList is a raw list, so each entry is cast to String here; an entry that is not a
		// String throws ClassCastException.
		FIFActivity.importPreferences(activity, handler, DataFolders.getDataRoot(),
				(String)prefsList.get(selectedIndex), prefs, true);
	}
}
