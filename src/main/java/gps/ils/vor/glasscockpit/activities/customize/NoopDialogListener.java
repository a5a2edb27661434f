/*
 * An ActionListener2 whose onAction does nothing, so a dialog can be given a listener without
 * triggering any work.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class NoopDialogListener implements ActionListener2 {

    final ScreenCustomizePager pager;

    public NoopDialogListener(ScreenCustomizePager pager) {
        this.pager = pager;
    }

    @Override
    public void onAction() {
    }
}
