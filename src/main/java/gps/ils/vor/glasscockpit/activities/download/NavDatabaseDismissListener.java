/*
 * Callback for the nav database screen with an empty onAction, so invoking it changes nothing.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NavDatabaseDismissListener implements ActionCallback2 {
    final DownloadNavDatabase owner;

    public NavDatabaseDismissListener(DownloadNavDatabase owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() {
    }
}
