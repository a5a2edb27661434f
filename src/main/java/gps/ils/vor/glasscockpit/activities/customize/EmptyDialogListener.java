/*
 * Dialog action callback whose onAction does nothing, so a dialog given this callback performs no
 * action; the fragment is only stored.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class EmptyDialogListener implements ActionCallback2 {
    final CustomizeValuesFragment fragment;

    public EmptyDialogListener(CustomizeValuesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction() {
    }
}
