/*
 * Handles the result of the activity launched for an export. When that activity returned RESULT_OK
 * with a FileName extra, it calls AirspaceList.exportFile with the returned directory, file name
 * and file type.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class FileResultCallback implements ActivityResultCallback<ActivityResult> {
    final AirspaceList airspaceList;

    public FileResultCallback(AirspaceList listActivity) {
        airspaceList = listActivity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // Any result other than RESULT_OK, including cancel, exports nothing.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // Without a FileName extra nothing is exported. Directory and FileType are read as
            // they are, so a missing FileType reaches exportFile as 0, Bundle.getInt's default.
            if (data.hasExtra("FileName")) {
                AirspaceList.exportFile(airspaceList,
                        data.getExtras().getString("Directory"),
                        data.getExtras().getString("FileName"),
                        data.getExtras().getInt("FileType"));
            }
        }
    }
}
