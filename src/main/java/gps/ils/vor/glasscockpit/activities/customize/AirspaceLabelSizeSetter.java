/*
 * Copies a slider value straight into the pager's airspace label text size, with no scaling or
 * range check.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/** Sets {@link ScreenCustomizePager#airspaceLabelTextSize}. */
public final class AirspaceLabelSizeSetter implements PagerValueCallback {
    final AirspaceSettingsFragment fragment;
    public AirspaceLabelSizeSetter(AirspaceSettingsFragment fragment) { this.fragment = fragment; }
    /**
     * The pager arrives as an argument, so no activity lookup is needed.
     */
    @Override public void onValueChanged(ScreenCustomizePager pager, float value) {
        pager.airspaceLabelTextSize = value;
    }
}
