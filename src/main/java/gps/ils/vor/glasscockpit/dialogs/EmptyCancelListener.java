/*
 * Callback whose action does nothing; it only keeps a reference to its owner panel.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class EmptyCancelListener implements ActionCallback2 {
    final OwnerPanel owner;

    public EmptyCancelListener(OwnerPanel param) {
        owner = param;
    }

    @Override
    public final void onAction() {
    }
}
