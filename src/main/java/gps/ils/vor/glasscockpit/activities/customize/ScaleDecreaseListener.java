/*
 * Moves the pager's scale selection down one step, giving selectScale the new order and the
 * previous one.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class ScaleDecreaseListener implements View.OnClickListener {

    final MapZoomFragment owner;

    public ScaleDecreaseListener(MapZoomFragment owner) { this.owner = owner; }

    @Override
    public final void onClick(View ignoredView) {
        final ScreenCustomizePager page = (ScreenCustomizePager) this.owner.requireActivity();
        final int old = page.scaleOrder;
        // At order 0 the click does nothing, so the order never goes below zero.
        if (old > 0) {
            page.selectScale(old - 1, old);
        }
    }
}
