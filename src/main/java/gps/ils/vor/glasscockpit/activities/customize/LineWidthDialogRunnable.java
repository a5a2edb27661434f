/*
 * Runnable that opens the lines fragment's line width dialog, passing 0 as its integer argument.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class LineWidthDialogRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public LineWidthDialogRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CustomizeLinesFragment.showLineWidthDialog(this.fragment, 0);
    }
}
