/*
 * Copies a returned departure time into the route editor.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

// Receives the departure time returned to the route editor
public final class DepartureResultCallback implements ActivityResultCallback
{
    final RouteEdit routeEdit;
    public DepartureResultCallback(RouteEdit routeEdit)
    {
        this.routeEdit = routeEdit;
    }
    @Override
    public void onActivityResult(Object resultO)
    {
        // The raw Object is cast to ActivityResult, so this callback must be registered with a
        // contract that yields ActivityResult.
        ActivityResult result = (ActivityResult) resultO;
        Intent data = result.getData();
        // A cancelled result, a missing intent or a missing Departure extra leaves the departure
        // time unchanged.
        if (result.getResultCode() == Activity.RESULT_OK && data != null && data.hasExtra("Departure"))
        {
            long departure = data.getExtras().getLong("Departure");
            routeEdit.setDepartureTime(departure);
        }
    }
}
