/*
 * Callback that applies a float value to the customize pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public interface PagerFloatCallback {
    void apply(ScreenCustomizePager screenCustomizePager, float f);
}
