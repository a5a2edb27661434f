/*
 * Runnable that asks the lines fragment to show the no-wind glide range color dialog, passing
 * false as its flag.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class GlideNoWindColorOffRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public GlideNoWindColorOffRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CustomizeLinesFragment.showGlideRangeNoWindColorDialog(this.fragment, false);
    }
}
