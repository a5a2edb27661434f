/*
 * Handles the export file picker result. Any result other than OK is ignored. Otherwise the
 * directory, file name and file type extras are passed to VhfList.exportInBackground.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Action to do after selecting a VHF file to export.
 */
public final class VhfListFileResult implements ActivityResultCallback<ActivityResult> {
    final VhfList vhfList;

    public VhfListFileResult(VhfList vhfList) {
        this.vhfList = vhfList;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != vhfList.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        // Without a FileName extra nothing is exported. A missing Directory or FileType arrives as
        // null or 0.
        if (data.hasExtra("FileName")) {
            String directory = data.getExtras().getString("Directory");
            String fileName = data.getExtras().getString("FileName");
            int fileType = data.getExtras().getInt("FileType");
            VhfList.exportInBackground(vhfList, directory, fileName, fileType);
        }
    }
}
