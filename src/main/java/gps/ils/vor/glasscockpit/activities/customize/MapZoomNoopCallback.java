/*
 * Empty action callback for the map zoom fragment; calling onAction has no effect on any state.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class MapZoomNoopCallback implements ActionCallback2 {
    final MapZoomFragment fragment;

    public MapZoomNoopCallback(MapZoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction() {
    }
}
