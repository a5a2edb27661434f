/*
 * A PagerFloatCallback that writes the value it receives into the given pager's vcGuideTextSize,
 * with no scaling or bounds check.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class VcGuideTextSizeSetter implements PagerFloatCallback {

    final TerrainFragment fragment;

    public VcGuideTextSizeSetter(TerrainFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void apply(ScreenCustomizePager pager, float value) {
        pager.vcGuideTextSize = value;
    }
}
