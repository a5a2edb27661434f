package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/** Title bar actions of the tile map import: cancel or import */
public final class TileMapImportListener implements TitleBarActions {
    final TileMapImportActivity activity;

    public TileMapImportListener(TileMapImportActivity activity) { this.activity = activity; }

    @Override
    public void onBackClick() {
        // Back acts as cancel, and right acts as import; both pass a null view.
        activity.onCancelPressed( null );
    }

    @Override
    public void onRightClick() {
        activity.onImportPressed( null );
    }
}
