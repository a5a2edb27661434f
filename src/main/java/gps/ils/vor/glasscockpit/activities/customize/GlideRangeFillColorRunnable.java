/*
 * Runnable wrapper so the glide range colour dialog can be posted and opened later; it passes
 * true, while GlideRangeOutlineColorRunnable passes false to the same method.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Posted task that shows the glide range fill colour dialog.
 */
public final class GlideRangeFillColorRunnable implements Runnable {

    final CustomizeLinesFragment fragment;

    public GlideRangeFillColorRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CustomizeLinesFragment.showGlideRangeFillColorDialog(fragment, true);
    }
}
