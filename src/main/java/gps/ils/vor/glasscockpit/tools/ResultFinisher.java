package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Intent;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/** Finishes the Activity with RESULT_CANCELED and an empty Intent, ignoring the string passed in. */
public final class ResultFinisher implements ResultCallback
{
    final Activity activity;
    final int result;

    public ResultFinisher(Activity activity) //result is always Activity.RESULT_CANCELED
    {
        this.activity = activity;
        this.result = Activity.RESULT_CANCELED;
    }

    @Override
    public void onResult(String ignored)
    {
        // The result code is fixed by the constructor; the string given to onResult has no effect
        // on it.
        activity.setResult(result, new Intent());
        activity.finish();
    }
}
