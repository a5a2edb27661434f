package gps.ils.vor.glasscockpit.activities.aircraft;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Handles the result of the aircraft edit activity
 *
 */
public final class AircraftResultListener implements ActivityResultCallback
{
        final AircraftList list;

        public AircraftResultListener(AircraftList list)
        {
            this.list = list;
        }

        /**
         * Process result from aircraft edit activity.
         *
         * @param object Activity result.
         */
        @Override
        public void onActivityResult(Object object)
        {
            final ActivityResult result = (ActivityResult) object;
            final Intent intent = result.getData();
            // A cancelled edit or a missing result intent leaves the list unchanged.
            if ((result.getResultCode() == Activity.RESULT_OK) && (intent != null))
            {
                // Refresh aircraft in use
                list.refreshActiveAircraft();

                // Load edited aircraft and all needed stuff asynchronously. This will select the aircraft.
                long id = intent.getExtras().getLong("AircraftID");
                // Only the presence of the "Edit" extra matters, not its value.
                boolean edit = intent.hasExtra("Edit");
                AircraftList.startAdding(list, id, edit);
            }
        }
}
