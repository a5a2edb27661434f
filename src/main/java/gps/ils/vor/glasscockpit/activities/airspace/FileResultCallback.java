package gps.ils.vor.glasscockpit.activities.airspace;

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
        // -1 is the value of Activity.RESULT_OK. Any other result, including cancel, exports
        // nothing.
        if (result.getResultCode() == -1) {
            Intent data = result.getData();
            // getData() is not checked for null before use.
            if (data.hasExtra("FileName")) {
                AirspaceList.exportFile(airspaceList,
                        data.getExtras().getString("Directory"),
                        data.getExtras().getString("FileName"),
                        data.getExtras().getInt("FileType"));
            }
        }
    }
}
