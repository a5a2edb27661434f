/*
 * Action listener for the map selection screen whose onAction is empty, so firing it has no effect
 * on the screen.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class MapSelectNoOpListener implements ActionListener2 {
    final ElevDownloadMapSelectNew owner;

    public MapSelectNoOpListener(ElevDownloadMapSelectNew mapSelect) {
        owner = mapSelect;
    }

    @Override
    public final void onAction() {
    }
}
