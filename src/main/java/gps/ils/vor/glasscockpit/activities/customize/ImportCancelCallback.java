/*
 * Action callback that does nothing when invoked, so cancelling leaves the pager's state
 * unchanged.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class ImportCancelCallback implements ActionCallback2 {
    final ScreenCustomizePager pager;

    public ImportCancelCallback(ScreenCustomizePager pager) {
        this.pager = pager;
    }

    @Override
    public final void onAction() {
    }
}
