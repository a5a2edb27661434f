/*
 * Action callback tied to an OwnerPanel whose onAction does nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class NoOpActionListener implements ActionCallback2 {
    final OwnerPanel owner;
    public NoOpActionListener(OwnerPanel owner) { this.owner = owner; }
    @Override public void onAction() { /* no-op */ }
}
