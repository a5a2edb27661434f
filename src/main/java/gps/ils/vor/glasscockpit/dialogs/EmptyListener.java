/*
 * ActionCallback2 for a RouteMapEditAddDlg whose onAction does nothing when called.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class EmptyListener
implements ActionCallback2 {
    final RouteMapEditAddDlg owner;

    public EmptyListener(RouteMapEditAddDlg owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() {
    }
}
