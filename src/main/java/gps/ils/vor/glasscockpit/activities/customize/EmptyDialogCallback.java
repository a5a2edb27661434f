/*
 * ActionCallback2 whose onAction does nothing. The fragment it keeps is not read.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class EmptyDialogCallback implements ActionCallback2 {
    final CustomizeLinesFragment fragment;

    public EmptyDialogCallback(CustomizeLinesFragment customizeLinesFragment) {
        this.fragment = customizeLinesFragment;
    }

    @Override
    public final void onAction() {
    }
}
