package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Intent;

import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Callback that closes the download activity it was created with, reporting a cancelled result.
 * The string passed to onResult is ignored, and an empty intent is attached to the result.
 */
public final class ResultCloseListener implements ResultCallback
{
    final int resultCode;
    final Activity activity;

    public ResultCloseListener(DownloadNavDatabase activity)
    {
        resultCode = Activity.RESULT_CANCELED;
        this.activity = activity;
    }

    @Override
    public final void onResult(String dummy)
    {
        Intent intent = new Intent();
        activity.setResult(resultCode, intent);
        activity.finish();
    }

}
