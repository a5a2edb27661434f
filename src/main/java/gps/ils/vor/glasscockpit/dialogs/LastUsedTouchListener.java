/*
 * Touch listener that renews NearestObjectsDialog's last-used time on every touch event, whether
 * down, move or up, without affecting normal touch handling.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records that the nearest-objects dialog was used on each touch.
 */
public final class LastUsedTouchListener implements View.OnTouchListener {
    public final NearestObjectsDialog target;
    public LastUsedTouchListener(NearestObjectsDialog dialogInstance) {
        this.target = dialogInstance;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.target.updateLastUsedTime();
        // Returning false leaves the touch unconsumed, so views below still receive it.
        return false;
    }
}
