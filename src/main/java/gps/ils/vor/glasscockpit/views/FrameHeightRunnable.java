/*
 * Stores the keyboard frame's current layout-params height as its original height. That value may
 * be MATCH_PARENT or WRAP_CONTENT, both negative, rather than a pixel count.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.ViewGroup;

public final class FrameHeightRunnable implements Runnable {
    final NumericKeyboardView keyboard;

    public FrameHeightRunnable(NumericKeyboardView keyboard) {

        this.keyboard = keyboard;
    }

    @Override
    public final void run() {
        ViewGroup.LayoutParams lp = NumericKeyboardView.getFrame(this.keyboard).getLayoutParams();
        NumericKeyboardView.setFrameOrigHeight(this.keyboard, lp.height);
    }
}
