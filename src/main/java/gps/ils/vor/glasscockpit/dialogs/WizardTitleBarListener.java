/*
 * Adapter from TitleBarActions to AltitudeWizardDialog; back closes and right saves, so no single
 * button both saves and closes.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class WizardTitleBarListener implements TitleBarActions {
    final AltitudeWizardDialog owner;

    public WizardTitleBarListener(AltitudeWizardDialog altitudeWizardDialog) {
        this.owner = altitudeWizardDialog;
    }

    /**
     * Back closes the dialog. A failure to dismiss is ignored.
     */
    @Override
    public final void onBackClick() {
        // This assignment compiles only because AltitudeWizardDialog is a Dialog.
        Dialog dialog = this.owner;
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * The right-hand title-bar button saves the settings. It does not close the dialog.
     */
    @Override
    public final void onRightClick() {
        this.owner.saveSettings();
    }
}
