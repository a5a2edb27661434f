/*
 * Reacts to a pick from a list of backup file names by opening the display prefs import dialog.
 * The chosen file's full path is the data root plus the picked name.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.DisplayPrefsImportDialog;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class ImportListCallback implements RangeListener {
    final ScreenCustomizePager pager;

    final ArrayList<String> fileList;

    public ImportListCallback(ScreenCustomizePager pager, ArrayList<String> fileList) {
        this.pager = pager;
        this.fileList = fileList;
    }

    @Override
    public final void onRangeChanged(int actualValue, int userValue) {
        // actualValue indexes fileList, so it must lie within 0 to size minus 1. For example, 2
        // picks the third name.
        DisplayPrefsImportDialog dialog = new DisplayPrefsImportDialog(pager, pager.hideUi, new FileChosenListener(pager,
                DataFolders.getDataRoot() + "/" + this.fileList.get(actualValue)
        ));
        if (!pager.isFinishing()) {
            dialog.show();
        }
    }
}
