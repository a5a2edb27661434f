/*
 * Stores the value passed to apply as the pager's vcAsTextBgOpacity, without scaling or clamping.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/** Sets {@link ScreenCustomizePager#vcAsTextBgOpacity}. */
public final class VcAsTextBgOpacitySetter implements PagerFloatCallback {
    final TerrainFragment fragment;
    public VcAsTextBgOpacitySetter(TerrainFragment fragment) { this.fragment = fragment; }
    /**
     * Whatever range the caller uses is kept as given.
     */
    @Override public void apply(ScreenCustomizePager c, float percent) {
        c.vcAsTextBgOpacity = percent;
    }
}
