/*
 * Range callback that writes the chosen value into pager.rainfallSet as the mode and as the
 * derived enabled flag, then asks the fragment to refresh its label. userValue is not read.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Applies the chosen rainfall mode to the pager and refreshes the mode label.
 */
public final class RainfallModePickCallback implements RangeListener {
    final WeatherCustomizeFragment fragment;

    final ScreenCustomizePager pager;

    public RainfallModePickCallback(WeatherCustomizeFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public final void onRangeChanged(int actualValue, int userValue) {
        this.pager.rainfallSet.mode = actualValue;
        // Mode 0 turns rainfall off; any other value turns it on.
        this.pager.rainfallSet.isEnabled = actualValue != 0;
        // The label is refreshed only after both fields are set, so it shows the new mode.
        this.fragment.updateRainfallModeLabel();
    }
}
