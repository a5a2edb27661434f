package gps.ils.vor.glasscockpit.views;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Item chosen in a wind forecast value picker; the index of the chosen value is passed on to the
 * picker's callback.
 */
public final class ValuePickerListener implements RangeListener {
    /**
     * Only its length is read here, to bound the chosen index.
     */
    private final int[] values;
    private final ValueSelectedCallback callback;

    /**
     * The view and menu kind are accepted but not kept; only values and callback are stored.
     */
    public ValuePickerListener(WindForecastView view, int[] values, ValueSelectedCallback callback, int menuKind) {
        this.values = values;
        this.callback = callback;
    }

    @Override
    public void onRangeChanged(int low, int high) {
        // An index outside the offered values is ignored.
        if (low >= 0 && low < values.length)
            callback.onRangeChanged(low, high);
    }
}
