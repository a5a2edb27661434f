/*
 * Action listener for a TrialDialog whose onAction does nothing; the dialog reference is stored
 * but not used.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class NoOpCallback3 implements ActionListener2 {
    final TrialDialog trialDialog;
    public NoOpCallback3(TrialDialog dialogInstance) {
        this.trialDialog = dialogInstance;
    }

    @Override
    public final void onAction() {
    }
}
