/*
 * Back-press handler that finishes the customization pager. It is created enabled by passing true
 * to the superclass, so it takes over back presses as soon as it is registered.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    final ScreenCustomizePager pager;

    public BackPressCallback(ScreenCustomizePager pager) {
        super(true);
        this.pager = pager;
    }

    @Override
    public final void handleOnBackPressed() {
        pager.finish();
    }
}
