package gps.ils.vor.glasscockpit.dialogs;

/**
 * Told when a ListDialog is closed.
 */
public interface ListDialogCancelListener {
    /**
     * Gets the closed dialog, so one listener can serve several dialogs.
     */
    void onListDialogCancelled(ListDialog dialog);
}
