/*
 * An ActionCallback2 bound to a VhfList whose onAction has an empty body, so firing it changes no
 * state.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

// Does nothing on action
//
public final class VhfListEmptyListener implements ActionCallback2 {
    final VhfList list;

    public VhfListEmptyListener(VhfList list) {
        super();
        this.list = list;
    }

    @Override
    public final void onAction() {
    }

}
