/*
 * Handles taps in the folder chooser's list: the "[..]" entry, in any case, goes up one level and
 * any other entry opens that folder.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;
import android.widget.AdapterView;

public final class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final FolderSelectDialog folderDialog;

    public FolderItemClickListener(final FolderSelectDialog dialog) {
        folderDialog = dialog;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View selectedRow, int position, long id) {
        // The position indexes the dialog's folder list directly, so that list must match the rows
        // shown.
        final String folder = FolderSelectDialog.getFolderList(folderDialog).get(position);
        if (folder.equalsIgnoreCase("[..]")) {
            folderDialog.navigateUp();
        } else {
            folderDialog.navigateInto(folder);
        }
    }
}
