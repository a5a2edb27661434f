package gps.ils.vor.glasscockpit.activities.airspace;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Handles the result of the airspace editor; only on RESULT_OK (-1) the edited airspace is reloaded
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
        if (resultCode == -1) {
            AirspaceList.updateDatabase(this.airspaceList);
        }
    }
}
