/*
 * Fills an ActionCallback2 slot for VhfPriorityDialog; its onAction has an empty body.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Callback that does nothing when triggered.
 */
public final class PriorityListNoOpCallback implements ActionCallback2 {
    final VhfPriorityDialog dialog;
    public PriorityListNoOpCallback(VhfPriorityDialog dialog) {
        this.dialog = dialog;
    }
    public void onAction() {}
}
