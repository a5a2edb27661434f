/*
 * Receives the file picker's result and starts the flight plan export with the returned directory,
 * file name and file type.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.content.Intent;

public final class FileResultCallback implements androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>
{
	final FlightPlanListActivity activity;
	
	public FileResultCallback(FlightPlanListActivity fp_list)
	{
		activity=fp_list;
	}
	@Override
	public final void onActivityResult(androidx.activity.result.ActivityResult result)
	{
        // A cancelled picker, a missing intent or a missing FileName extra does nothing. Directory
        // and FileType are read unchecked: an absent FileType reads as 0 and an absent Directory
        // reads as null.
        Intent data=result.getData();
        // If the file selection was successful
        if ((result.getResultCode()==android.app.Activity.RESULT_OK)&&(data!=null)&& data.hasExtra("FileName"))
            FlightPlanListActivity.startExportFpl(activity,
                    data.getExtras().getString("Directory"),
                    data.getExtras().getString("FileName"),
                    data.getExtras().getInt("FileType"));
	}
}
