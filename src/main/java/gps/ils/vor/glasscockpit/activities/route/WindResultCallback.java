/*
 * Handles a wind result returned to RouteList. On success it passes the Wind JSON string to
 * WindReport.fromJson, whose return value is not used, and routeList is not read.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.data.WindReport;

// Receives the wind returned to the route list
public final class WindResultCallback implements ActivityResultCallback
{
    final RouteList routeList;
    public WindResultCallback(RouteList routeList)
    {
        this.routeList = routeList;
    }
    @Override
    public void onActivityResult(Object resultO)
    {
        ActivityResult result = (ActivityResult) resultO;
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null && data.hasExtra("Wind"))
        {
            // A missing value falls back to the empty string through getString's default argument.
            String wind = data.getExtras().getString("Wind", "");
            WindReport.fromJson(wind);
        }
    }
}
