/*
 * Forwards the title bar's back and right-button taps to the helper activity's cancel and
 * right-button handlers, passing null as their single argument.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class DialogButtonListener implements TitleBarActions {
    final HelperActivity helperActivity;

    public DialogButtonListener(HelperActivity helperActivity) {
        this.helperActivity = helperActivity;
    }

    @Override
    public final void onBackClick() {
        this.helperActivity.onCancelPressed(null);
    }

    @Override
    public final void onRightClick() {
        this.helperActivity.onRightButtonPressed(null);
    }
}
