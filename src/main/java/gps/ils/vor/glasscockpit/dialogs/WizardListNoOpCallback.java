/*
 * ActionCallback2 for AltitudeWizardDialog with an empty onAction, so triggering it has no effect
 * on the dialog it holds.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Placeholder callback whose action deliberately does nothing.
 */
public final class WizardListNoOpCallback implements ActionCallback2 {
    final AltitudeWizardDialog altitudeWizardDialog;

    public WizardListNoOpCallback(AltitudeWizardDialog altitudeWizardDialog) {
        this.altitudeWizardDialog = altitudeWizardDialog;
    }

    @Override // gps.ils.vor.glasscockpit.dialogs.ActionCallback2
    public void onAction() {
    }
}
