/*
 * Title bar actions for the colour dialog: back only dismisses and discards the edited copy, while
 * the right button passes the copy to the listener first.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class DialogTitleBarListener implements TitleBarActions {

    final AirspaceColorsDialog owner;

    public DialogTitleBarListener(AirspaceColorsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onBackClick() {
        try {
            owner.dismiss();
        }
        catch (Exception e) {}
    }

    @Override
    public final void onRightClick() {
        AirspaceColorsDialog.notifyAndDismiss(owner);
    }
}
