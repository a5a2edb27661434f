/*
 * Result callback that hands the tile string captured at construction back to the map selection
 * screen; the value passed to onResult is ignored.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class MapSelectTilesCallback implements ResultCallback {
    final ElevDownloadMapSelectNew owner;
    final String tiles;

    public MapSelectTilesCallback(ElevDownloadMapSelectNew mapSelect, String tiles) {
        owner = mapSelect;
        this.tiles = tiles;
    }

    @Override
    public final void onResult(String value) {
        owner.returnTiles(tiles);
    }
}
