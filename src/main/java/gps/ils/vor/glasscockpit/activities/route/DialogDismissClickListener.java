/*
 * Click handler that closes the given confirm dialog and does nothing else.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;

/**
 * Click listener in the route list that dismisses a dialog.
 */
public final class DialogDismissClickListener implements View.OnClickListener {

    final RouteList routeList;
    final ConfirmDialog dialog;

        public DialogDismissClickListener(RouteList routeList, ConfirmDialog dialog) {
        this.routeList = routeList;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Any exception thrown by dismiss is caught and dropped, so it never reaches the view's
        // click dispatch.
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }
}
