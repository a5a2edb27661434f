package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Tile map import - dialog action without effect
 */
public final class TileMapImportCancelListener implements ActionListener2 {

    /**
     * Owner activity
     */
    final TileMapImportActivity owner;

    /**
     * Constructor
     * @param owner Owner activity
     */
    public TileMapImportCancelListener(TileMapImportActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction(){
    }
}
