package gps.ils.vor.glasscockpit.adapters;

/**
 * Listener interface from adapter actions to parent dialog
 */
public interface DismissListener {
    /**
     * Passed false on press and true on release or cancel.
     */
    void onPressChanged(boolean flag);
    void onDismiss();
}
