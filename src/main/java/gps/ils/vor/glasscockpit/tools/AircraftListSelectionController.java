package gps.ils.vor.glasscockpit.tools;

import app.dispatch.ResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class AircraftListSelectionController implements ResultCallback
{
	final GoogleDriveBackup outer;

	public AircraftListSelectionController(GoogleDriveBackup backup)
	{
		 outer = backup;
	}

	@Override
	public final void onResult(Object result)
	{
		// Result is expected to be the signed-in Google account; any other type throws
		// ClassCastException.
		GoogleSignInAccount account = (GoogleSignInAccount)result;
		
		// Starts the Drive service for this backup with that account.
		GoogleDriveBackup.initDriveService(outer, account);
	}	
}
