/*
 * On a dialog result, ends the tile map import activity with RESULT_OK and an empty intent.
 * finishOnOK is final and set to true in the only constructor, so this happens on every call.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Intent;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class TileImportOkListener implements ResultCallback {
  final TileMapImportActivity activity;
  final boolean finishOnOK;

  public TileImportOkListener(TileMapImportActivity importActivity) {
		activity = importActivity;
		finishOnOK = true;
	}

	@Override
	public void onResult(String askStoreOffline) {
		if (finishOnOK) {
			Intent intent = new Intent();
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
}
