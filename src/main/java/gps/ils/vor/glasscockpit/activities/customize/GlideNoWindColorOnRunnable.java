/*
 * Runnable that opens the lines fragment's no-wind glide range color dialog with the flag set to
 * true.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class GlideNoWindColorOnRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public GlideNoWindColorOnRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CustomizeLinesFragment.showGlideRangeNoWindColorDialog(this.fragment, true);
    }
}
