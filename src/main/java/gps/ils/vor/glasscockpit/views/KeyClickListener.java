package gps.ils.vor.glasscockpit.views;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Item chosen in the wind forecast's time menu: 0 off, 1 now, from 2 on the forecast times of the list
 * (menuKind is the caller's menu code; the list alone decides).
 */
public final class KeyClickListener implements RangeListener {
    private final WindForecastView view;
    private final ArrayList<Long> times;

    public KeyClickListener(WindForecastView view, int menuKind, ArrayList<Long> times) {
        this.view = view;
        this.times = times;
    }

    @Override
    public void onRangeChanged(int low, int high) {
        // Only the low index is passed on; the high index of the range callback is not used here.
        WindForecastView.onForecastTimeSelected(view, times, low);
    }
}
