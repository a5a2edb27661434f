/*
 * Runnable that scrolls the held ScrollView to its bottom edge when run.
 */
package gps.ils.vor.glasscockpit.activities;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollToBottomRunnable implements Runnable {
    final MaxTerrainElevCalculator calculator;
    final ScrollView scroll;

    public ScrollToBottomRunnable(MaxTerrainElevCalculator calculator, ScrollView scroll) {
        this.calculator = calculator;
        this.scroll = scroll;
    }

    @Override public final void run() {
        // fullScroll with FOCUS_DOWN jumps to the end of the content; it touches a view, so it
        // must run on the UI thread.
        scroll.fullScroll(View.FOCUS_DOWN);
    }
}
