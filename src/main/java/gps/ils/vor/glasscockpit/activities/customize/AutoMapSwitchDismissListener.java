/*
 * Callback that only holds the map zoom fragment reference. Its onAction body is empty, so
 * invoking it leaves every setting unchanged.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Dialog callback that deliberately does nothing.
 */
public final class AutoMapSwitchDismissListener implements ActionCallback2 {

    final MapZoomFragment fragment;

    public AutoMapSwitchDismissListener(MapZoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction() {
    }
}
