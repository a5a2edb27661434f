/*
 * Implements ActionListener2 for an FIFActivity; onAction has an empty body and changes no state.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class UnusedNoticeListener implements ActionListener2 {
    final FIFActivity activity;

    public UnusedNoticeListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
    }
}
