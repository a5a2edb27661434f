package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

/**
 * gps.ils.vor.glasscockpit.tools.SignInFailureListener
 */
public final class SignInFailureListener implements e3.c_2
{
    /**
     * Reports a sign-in failure to the backup's init listener.
     */
    final GoogleDriveBackup googleDriveBackup;

    public SignInFailureListener(GoogleDriveBackup googleDriveBackup_)
    {
        googleDriveBackup=googleDriveBackup_;
    }

    @Override
    public final void n(Exception exception_)
    {
        Log.d("AAA", "handleSignInResult SignIn error " + exception_.getMessage());
        // Code 9 goes to the init listener with the error message for index 3.
        GoogleDriveBackup.getInitListener(googleDriveBackup).onInitResult(new OperationResult(googleDriveBackup.getErrorMessage(3), 9));
    }
}
