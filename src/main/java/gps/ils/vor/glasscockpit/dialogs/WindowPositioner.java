/*
 * Runnable that moves the FlySimDialog window to the current on-screen position of the given view.
 * It sets gravity 51 and copies x and y from getLocationOnScreen into the window attributes. It
 * then posts a WindowPositionUpdater holding the same location array to that view's queue.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class WindowPositioner implements Runnable {
    final FlySimDialog owner;
    final Window window;
    final View decor;

    public WindowPositioner(FlySimDialog dialog, View view, Window window) {
        this.owner = dialog;
        this.decor = view;
        this.window = window;
    }

    @Override
    public final void run() {
        int[] location = new int[2];
        this.decor.getLocationOnScreen(location);
        WindowManager.LayoutParams attributes = this.window.getAttributes();
        attributes.gravity = 51;
        int unusedFlags = 4 & 6;
        attributes.x = location[0];
        attributes.y = location[1];
        this.window.setAttributes(attributes);
        this.decor.post(new WindowPositionUpdater(this, location));
    }
}
