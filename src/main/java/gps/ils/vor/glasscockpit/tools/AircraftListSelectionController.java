/*
 * Completes a Google sign-in step: when the task succeeds, the result is cast to a
 * GoogleSignInAccount and handed with the stored backup object to
 * GoogleDriveBackup.initDriveService.
 */
package gps.ils.vor.glasscockpit.tools;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;

public final class AircraftListSelectionController implements OnSuccessListener<Object>
{
	final GoogleDriveBackup outer;

	public AircraftListSelectionController(GoogleDriveBackup backup)
	{
		 outer = backup;
	}

	@Override
	public final void onSuccess(Object result)
	{
		// A result that is not a GoogleSignInAccount throws ClassCastException here, and the Drive
		// service is not set up.
		GoogleSignInAccount account = (GoogleSignInAccount)result;
		
		GoogleDriveBackup.initDriveService(outer, account);
	}	
}
