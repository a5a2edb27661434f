package gps.ils.vor.glasscockpit.activities.customize;

public final class ReloadRunnable implements Runnable {
    final CustomizeLinesFragment fragment;
    public ReloadRunnable(CustomizeLinesFragment fragment) { this.fragment = fragment; }
    /**
     * Always opens the glide range fill dialog with false.
     */
    @Override public void run() { CustomizeLinesFragment.showGlideRangeFillColorDialog(fragment, false); }
}
