/*
 * Handles the file picker's return: when the result is OK and the returned intent carries a
 * FileName extra, it reads the directory and file name from the extras and asks the airspace list
 * to import that file.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Handles the result of the file selection.
 */
public final class AirspaceFileResultListener implements ActivityResultCallback<ActivityResult>
{
	final AirspaceList list;

	public AirspaceFileResultListener(AirspaceList list) { this.list = list; }

	@Override
	public void onActivityResult(ActivityResult result)
	{
		if (result.getResultCode() == Activity.RESULT_OK)
		{
			Intent data = result.getData();

			if (data.hasExtra("FileName"))
			{
				// Only the presence of the Overwrite extra matters, not its value.
				boolean overwrite = data.hasExtra("Overwrite");
				String dir = data.getExtras().getString("Directory");
				String fileName = data.getExtras().getString("FileName");

				list.importFile(dir, fileName, overwrite);
			}
		}
	}
}
