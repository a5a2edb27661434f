/*
 * An ActionCallback2 whose onAction changes nothing, so a dialog that uses it as its cancel or
 * dismiss action leaves the settings as they were.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Does nothing when the action fires.
 */
public final class RainfallModeCancelCallback implements ActionCallback2 {
    final WeatherCustomizeFragment fragment;

    public RainfallModeCancelCallback(WeatherCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction() {
    }
}
