/*
 * Action listener bound to a new-features dialog whose onAction does nothing when invoked.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class NoOpCallback implements ActionListener2 {
    final NewFeaturesDialog owner;

    public NoOpCallback(NewFeaturesDialog newFeaturesDialog) {
        owner = newFeaturesDialog;
    }

    @Override
    public final void onAction() {
    }
}
