/*
 * Lets the user pick a settings backup to import: it lists the files ending in .dprefs in the data
 * root and, when any exist, fills a one-column dialog with them, wired to an import callback, a
 * cancel callback and a delete listener; when none exist it shows a long toast instead. The file
 * list, dialog and builder are shared between those handlers.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Listener for the import button of {@link ScreenCustomizePager}.
 * This shows a list of exported {@code .dprefs} backups to choose from.
 */
public final class BackupImportClickListener implements View.OnClickListener {
    final ScreenCustomizePager owner;

    public BackupImportClickListener(ScreenCustomizePager owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ScreenCustomizePager p = owner;
        String dir = DataFolders.getDataRoot();
        String exportedFiles[] = AppUtils.listFilesWithSuffix(dir, ".dprefs");
        // A null result and an empty array both lead to the not-found toast.
        if ((exportedFiles != null) && (exportedFiles.length != 0)) {
            // Copied into an ArrayList because Arrays.asList gives a fixed-size view; the same
            // list object goes to both the import callback and the delete listener.
            final ArrayList<String> files = new ArrayList<String>(
                    Arrays.asList(exportedFiles));
            final ContextMenuBuilder b = new ContextMenuBuilder(owner);
            b.setColumns(1, 2);
            b.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
            b.enableDeleteIcon();
            b.setRootTitle(p.getString(R.string.screen_importDisplayTitle));
            ScreenCustomizePager.populateFileList(b, files);
            final ListDialog ld = new ListDialog(owner, b, -1, 
                    new ImportListCallback(p, files), 
                    new ImportCancelCallback(p), p.hideUi);
            // Created after the dialog, since the delete listener is given the dialog.
            BackupDeleteListener deleteListener = new BackupDeleteListener(p, files, ld, b);
            ld.setDeleteListener(deleteListener);
            ld.setMode(ListDialog.SHOW_ALWAYS);
            if (!p.isFinishing()) ld.show();
        } else {
            InfoDialogManager.showToastResource(p, R.string.screen_backupNotFound, 
                Toast.LENGTH_LONG);
        }
    }
}
