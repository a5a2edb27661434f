/*
 * Handles the import file picker result. Results other than OK are ignored. When a FileName extra
 * exists, the directory and file name go to importDefaultVhfsInBackground.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Action to do after selecting a VHF file to import.
 */
public final class VhfListOpenFileResult implements ActivityResultCallback<ActivityResult> {
    final VhfList vhfList;

    public VhfListOpenFileResult(VhfList vhfList) {
        this.vhfList = vhfList;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != vhfList.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        // Without FileName nothing is imported. A missing Directory extra arrives as null.
        if (data.hasExtra("FileName")) {
            String directory = data.getExtras().getString("Directory");
            String fileName = data.getExtras().getString("FileName");
            VhfList.importDefaultVhfsInBackground(vhfList, directory, fileName);
        }
    }
}
