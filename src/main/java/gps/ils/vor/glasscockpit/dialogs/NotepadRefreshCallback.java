/*
 * Single-method callback with no arguments and no return value.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Listener of the notepad settings dialog: told to refresh the notepad after the settings were saved.
 */
public interface NotepadRefreshCallback {
    void onRefresh();
}
