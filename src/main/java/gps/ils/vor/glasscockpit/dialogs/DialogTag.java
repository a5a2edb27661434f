package gps.ils.vor.glasscockpit.dialogs;

/**
 * Told when a dialog has closed (implemented by tools.DialogCloseCallback).
 */
public interface DialogTag {
    void onClosed();
}
