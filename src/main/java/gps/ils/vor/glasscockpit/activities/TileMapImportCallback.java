/*
 * Action listener tied to the tile-map import screen whose onAction does nothing, so the action
 * leads to no further step.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class TileMapImportCallback implements ActionListener2 {
    final TileMapImportActivity tileMapActivity;

    public TileMapImportCallback(TileMapImportActivity tileMapImportActivity) {
        this.tileMapActivity = tileMapImportActivity;
    }

    @Override
    public final void onAction() {
    }
}
