/*
 * Positions a window when run. With a saved position, x and y are clamped inside the owner's width
 * and height; otherwise the window is anchored left and top at the decor view's current screen x,
 * with y unchanged.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class WindowPositionTask implements Runnable {

    final Window window;
    final View decor;
    final ActivityHelper owner;

    public WindowPositionTask(ActivityHelper owner, Window window, View decor) {
        this.owner = owner;
        this.window = window;
        this.decor = decor;
    }

    @Override
    public void run() {
        WindowManager.LayoutParams lp = window.getAttributes();
        if (ActivityHelper.hasSavedPos(owner)) {
            // keep the window inside the owner's bounds
            int maxX = ActivityHelper.getOwnerWidth(owner) - decor.getWidth();
            int x = lp.x;
            // Owner width 1000, decor width 300 and lp.x 800 give maxX 700, so x becomes 700; if
            // the decor is wider than the owner, maxX is negative and x ends at 0 because the
            // lower bound is applied last.
            if (x > maxX) x = maxX;
            if (x < 0) x = 0;
            lp.x = x;
            int maxY = owner.mOwnerHeight - decor.getHeight();
            int y = lp.y;
            if (y > maxY) y = maxY;
            if (y < 0) y = 0;
            lp.y = y;
        } else {
            int[] position = new int[2];
            decor.getLocationOnScreen(position);
            lp.gravity = Gravity.LEFT|Gravity.TOP;
            lp.x = position[0];
        }
        window.setAttributes(lp);
    }
}
