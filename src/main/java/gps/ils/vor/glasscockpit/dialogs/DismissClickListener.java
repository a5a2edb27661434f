/*
 * Dismisses its DataFolderDialog on any click of the view it is attached to, ignoring exceptions
 * thrown by dismiss.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    final DataFolderDialog dialog;

    public DismissClickListener(DataFolderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try { dialog.dismiss(); } catch (Exception ignored) {}
    }
}
