package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Posted task that shows the glide range fill colour dialog.
 */
public final class DelayedRefreshRunnable implements Runnable {

    final CustomizeLinesFragment fragment;

    public DelayedRefreshRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CustomizeLinesFragment.showGlideRangeFillColorDialog(fragment, true);
    }
}
