/*
 * Stores the value passed to apply as the pager's vcAsTextSize, unchanged.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/** Plain setter on {@link ScreenCustomizePager#vcAsTextSize}. */
public final class VcAsTextSizeSetter implements PagerFloatCallback {
    final TerrainFragment fragment;
    public VcAsTextSizeSetter(TerrainFragment fragment) { this.fragment = fragment; }
    /**
     * No conversion or clamping happens here.
     */
    @Override public void apply(ScreenCustomizePager c, float percent) {
        c.vcAsTextSize = percent;
    }
}
