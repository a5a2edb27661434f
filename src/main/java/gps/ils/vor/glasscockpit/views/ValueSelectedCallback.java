/*
 * Routes a range selection to WindForecastView using only its start value, and the end value is
 * ignored. Kind 1 selects the altitude index, and every other kind passes start as the chosen auto
 * mode.
 */
package gps.ils.vor.glasscockpit.views;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class ValueSelectedCallback implements RangeListener {
    public final int kind;// 1: onAltitudeIndexSelected, other: onModeSelected
    public final WindForecastView forecastView;

    public ValueSelectedCallback(WindForecastView windForecastView, int n) {

        this.kind = n;
        this.forecastView = windForecastView;
    }

    @Override
    public void onRangeChanged(int start, int end) {
        switch (this.kind) {
            default:

                WindForecastView.onAutoModeSelected(this.forecastView, start);
                return;
            case 1:
                WindForecastView.selectAltitudeIndex(this.forecastView, start);
                return;
        }
    }
}
