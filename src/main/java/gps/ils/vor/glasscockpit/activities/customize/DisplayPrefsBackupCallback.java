/*
 * Takes a file name entered by the user and saves the display preferences to that file under the
 * data root. It then shows a toast telling whether the save worked.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class DisplayPrefsBackupCallback implements ResultCallback {
    final ScreenCustomizePager pager;

    public DisplayPrefsBackupCallback(ScreenCustomizePager pager) {
        this.pager = pager;
    }

    @Override
    public final void onResult(String fileNameInput) {
        String fileName = fileNameInput;
        // The check ignores case, so "A.DPREFS" keeps its name while "a" becomes "a.dprefs".
        if (!fileName.toLowerCase().endsWith(".dprefs")) {
            fileName = fileName.concat(".dprefs");
        }
        String fileNameFull = DataFolders.getDataRoot() + "/" + fileName;
        // On failure only the error toast appears, because the return skips the success message.
        if (!CustomizeDisplayPrefs.backupDisplayPrefs(pager, fileNameFull)) {
            InfoDialogManager.showToastResource(pager, R.string.error_OperationCannotBePerformed, Toast.LENGTH_LONG);
            return;
        }

        InfoDialogManager.showToastResource(pager, R.string.screen_backupSaved, Toast.LENGTH_LONG);
    }
}
