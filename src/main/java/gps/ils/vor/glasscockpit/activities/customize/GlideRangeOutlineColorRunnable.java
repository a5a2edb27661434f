/*
 * Posted task that calls the same glide range colour dialog as GlideRangeFillColorRunnable,
 * differing only in passing false instead of true.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class GlideRangeOutlineColorRunnable implements Runnable {
    final CustomizeLinesFragment fragment;
    public GlideRangeOutlineColorRunnable(CustomizeLinesFragment fragment) { this.fragment = fragment; }
    /**
     * Always opens the glide range fill dialog with false.
     */
    @Override public void run() { CustomizeLinesFragment.showGlideRangeFillColorDialog(fragment, false); }
}
