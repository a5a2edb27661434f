/*
 * Long-press counterpart of ControlClickListener for WindForecastView. The fixed kind picks which
 * setting is reset, and kind 3 or any other unlisted value falls to the AGL reset.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;

public final class ControlLongClickListener implements View.OnLongClickListener {
    public final int kind;// 0: turnOffMode, 1: resetAltitude, 2: resetAutoDistance, other: resetAutoAgl
    public final WindForecastView forecastView;

    public ControlLongClickListener(WindForecastView windForecastView, int n) {

        this.kind = n;
        this.forecastView = windForecastView;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                WindForecastView.resetMode(this.forecastView);
                break;
            case 1:
                WindForecastView.resetAltitude(this.forecastView);
                break;
            case 2:
                WindForecastView.resetAutoNearDistance(this.forecastView);
                break;
            default:
                WindForecastView.resetAutoAgl(this.forecastView);
                break;
        }
        // The long press is always consumed, so no click follows it.
        return true;
    }
}
