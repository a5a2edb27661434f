package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Result of a single-choice ListDialog: the chosen item, or cancel (back with no choice).
 */
public interface ListDialogListener extends ListDialogCancelListener {
    /**
     * position and id identify the chosen row of the dialog's list.
     */
    void onListItemSelected(ListDialog dialog, View view, int position, long id, boolean isTouch);
}
