package gps.ils.vor.glasscockpit.activities.airspace;

import android.app.Activity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Handles the result of the airspace editor; only on RESULT_OK the edited airspace is reloaded
 * from the database and highlighted in the list.
 */
public final class ResultCallback implements ActivityResultCallback {
    final AirspaceList airspaceList;

    public ResultCallback(AirspaceList airspaceList) {
        this.airspaceList = airspaceList;
    }

    @Override
    public final void onActivityResult(Object result) {
        int resultCode = ((ActivityResult) result).getResultCode();
        if (resultCode == Activity.RESULT_OK) {
            AirspaceList.updateDatabase(this.airspaceList);
        }
    }
}
