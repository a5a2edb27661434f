/*
 * Defines a single callback whose method has an empty default body, so an implementer overrides it
 * only when it needs the ready notification.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Callback of a dialog or task of the main screen; the airspace list dialog reports that it is ready
 * (activities.AirspaceLoadCallback), the data location move reports through its own method.
 */
public interface AirspaceListReadyCallback {
    default void onDialogReady(AirspaceListDialog airspaceDlg) {
    }
}
