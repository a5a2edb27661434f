package gps.ils.vor.glasscockpit.dialogs;

/**
 * Placeholder callback whose action deliberately does nothing.
 */
public final class EmptyCallback4 implements ActionCallback2 {
    final AltitudeWizardDialog altitudeWizardDialog;

    public EmptyCallback4(AltitudeWizardDialog altitudeWizardDialog) {
        this.altitudeWizardDialog = altitudeWizardDialog;
    }

    @Override // gps.ils.vor.glasscockpit.dialogs.ActionCallback2
    public void onAction() {
    }
}
