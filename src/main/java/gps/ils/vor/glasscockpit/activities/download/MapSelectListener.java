/*
 * Title bar actions for the elevation map selection screen. The right button finishes with the
 * tiles, while Back sets RESULT_CANCELED and closes the screen without returning data.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class MapSelectListener implements TitleBarActions {
    final ElevDownloadMapSelectNew owner;

    public MapSelectListener(ElevDownloadMapSelectNew mapSelect) {
        owner = mapSelect;
    }

    @Override
    public final void onRightClick() {
        ElevDownloadMapSelectNew.finishWithTiles(owner);
    }

    @Override
    public final void onBackClick() {
        owner.setResult(Activity.RESULT_CANCELED);
        owner.finish();
    }
}
