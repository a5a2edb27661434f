/*
 * Moves the pager's scale selection up one step, giving selectScale the new order and the previous
 * one.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class ScaleIncreaseListener implements View.OnClickListener {

    final MapZoomFragment owner;

    public ScaleIncreaseListener(MapZoomFragment owner) { this.owner = owner; }

    @Override
    public final void onClick(View ignoredView) {
        final ScreenCustomizePager page = (ScreenCustomizePager) this.owner.requireActivity();
        final int old = page.scaleOrder;
        // At maxOrder the click is ignored; for example, with maxOrder 5 the order stops at 5.
        if (old < page.maxOrder) {
            page.selectScale(old + 1, old);
        }
    }
}
