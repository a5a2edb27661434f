/*
 * Deletes a preference file picked from a list dialog. The list holds names relative to the data
 * root. Each valid pick deletes the file and removes its entry. Then either the menu is rebuilt
 * with populatePrefsList and the dialog reloaded, or, once nothing is left, the dialog closes and
 * a not-found message is posted.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.IndexCallback;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Listener for deleting selected preference file.
 */
public final class PreferenceFileDeleteListener implements IndexCallback {
    final FIFActivity activity;
    /**
     * The list is shared with the caller and changed in place by every deletion.
     */
    final ArrayList prefsList;
    final ListDialog dlg;
    final ContextMenuBuilder cm;

    public PreferenceFileDeleteListener(FIFActivity activity, ArrayList prefsList,
                                        ListDialog dlg, ContextMenuBuilder cm) {
        this.activity = activity;
        this.prefsList = prefsList;
        this.dlg = dlg;
        this.cm = cm;
    }

    @Override
    public void onIndexSelected(int index) {
        // An index outside the list is ignored, leaving files, list and dialog untouched.
        if ((index >= 0) && (index < prefsList.size())) {
            File pref = new File(DataFolders.getDataRoot() + "/" + prefsList.get(index));
            pref.delete();
            // On the raw ArrayList with an int argument, remove drops the entry at that position.
            prefsList.remove(index);
            if (prefsList.isEmpty()) {
                dlg.dismiss();
                AppUtils.sendProgressMessage(3, 0, FIFActivity.getHandlerProgress(activity), activity.getString(R.string.FIFActivity_PreferenceFileNotFound) + " " + DataFolders.getDataRoot());
            } else {
                FIFActivity.populatePrefsList(cm, prefsList);
                dlg.reloadCurrentLevel();
            }
        }
    }
}
