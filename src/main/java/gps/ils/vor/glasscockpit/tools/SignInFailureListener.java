/*
 * On a failed Google sign-in task, logs the exception message and reports an init error to
 * GoogleDriveBackup's init listener. The error carries error message 3 and code
 * ERR_REQUESY_SIGN_IN, and the init listener must already be set.
 */
package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * gps.ils.vor.glasscockpit.tools.SignInFailureListener
 */
public final class SignInFailureListener implements OnFailureListener
{
    final GoogleDriveBackup googleDriveBackup;

    public SignInFailureListener(GoogleDriveBackup googleDriveBackup_)
    {
        googleDriveBackup=googleDriveBackup_;
    }

    @Override
    public final void onFailure(Exception exception_)
    {
        Log.d("AAA", "handleSignInResult SignIn error " + exception_.getMessage());
        GoogleDriveBackup.getInitListener(googleDriveBackup).onInitError(new OperationResult(googleDriveBackup.getErrorMessage(3), OperationResult.ERR_REQUESY_SIGN_IN));
    }
}
