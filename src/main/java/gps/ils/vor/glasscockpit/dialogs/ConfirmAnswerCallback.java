/*
 * Two-method interface through which an implementer reacts to a confirm or cancel answer.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Confirm / cancel answer of a question dialog (implemented by tools.WaypointMenuCallback).
 */
public interface ConfirmAnswerCallback {
    void onConfirm();

    void onCancel();
}
