/*
 * Empty action callback handed to the label type list dialog; invoking it changes nothing in the
 * fragment or the pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class LabelSlotNoopCallback implements ActionCallback2 {
    final CustomizeValuesFragment fragment;

    public LabelSlotNoopCallback(CustomizeValuesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction() {
    }
}
