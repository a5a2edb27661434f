/*
 * Handles a launched activity's result. Only on RESULT_OK with a non-null Intent that has a
 * FileName extra does it open the flight dialog for that name plus ".xls" in the returned
 * Directory.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

public final class EditFileResultListener implements androidx.activity.result.ActivityResultCallback
{
	final RouteEdit routeEdit;
	public EditFileResultListener(RouteEdit rEdit) { routeEdit = rEdit; }
	@Override
	public void onActivityResult(Object o)
	{
		androidx.activity.result.ActivityResult res = (androidx.activity.result.ActivityResult) o;
		Intent data = res.getData();
		if ((res.getResultCode() == Activity.RESULT_OK) && (data != null) && data.hasExtra("FileName"))
			RouteEdit.showFlightDialog(routeEdit, data.getExtras().getString("Directory"),
					data.getExtras().getString("FileName") + ".xls", false);
	}
}
