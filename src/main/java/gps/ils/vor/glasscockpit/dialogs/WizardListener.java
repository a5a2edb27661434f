/*
 * Callback interface for wizard dismissal, cancellation and saved aircraft points.
 */
package gps.ils.vor.glasscockpit.dialogs;

import aircraft.Aircraft;

public interface WizardListener {
    void onDismiss();

    void onCancel();

    void onPointSaved(Aircraft apt, boolean isRestore);
}
