package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Callback for value changes of a bound seek bar, receiving the pager
 * and the new value.
 */
public interface PagerValueCallback {
    /**
     * newValue is the seek bar percentage converted to a float value, which the pager field
     * receives.
     */
    void onValueChanged(ScreenCustomizePager pager, float newValue);
}
