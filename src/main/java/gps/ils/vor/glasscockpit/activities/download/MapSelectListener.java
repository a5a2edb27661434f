package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * Title-bar actions for the map selection screen.
 */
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
        // Back closes the screen with result code 0, which is RESULT_CANCELED.
        owner.setResult(0);
        owner.finish();
    }
}
