/*
 * Finishes a NOTAM download on the UI side. It dismisses the progress dialog, restores the
 * activity's desired orientation, and reports the outcome held in the OperationResult. A null
 * result is shown as a download error, and a failed one shows its own message. A successful one
 * shows a summary of the inserted and updated counts, then returns the query to the caller.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.Toast;
import android.content.Intent;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import gps.ils.vor.glasscockpit.tools.StringUtils;

public final class QueryResultRunnable implements Runnable
{
    final OperationResult _operationResult;
    final QueryThread queryThread;

    public QueryResultRunnable( QueryThread thread, OperationResult result )
    {
        queryThread = thread;
        _operationResult = result;
    }

    @Override
    public final void run()
    {
        // These steps run before the outcome checks, so every branch, including a null result,
        // closes the dialog and restores orientation.
        ProgressDlg.dismissSafely( queryThread.progressDlg, queryThread.activity );
        ActivityHelper.applyDesiredOrientation( queryThread.activity );
        if (_operationResult == null)
        {
            InfoDialogManager.showToastResource( queryThread.activity, R.string.error_DownloadError, Toast.LENGTH_LONG );
        }
        else if (_operationResult.isSuccess())
        {
            // The summary puts the list title on the first line, then the inserted count and the
            // updated count each on an indented line below. Both counts are read from the counters
            // of the query that QueryThread ran.
            String message = StringUtils.appendIntAndText( new StringBuilder().append( queryThread.activity.getString( R.string.NotamList_Title ) ).append( "\n  " ).append( queryThread.activity.getString( R.string.dialogs_Inserted ) ).append( " " ).append( queryThread.query
                    .inserted ).append( "\n    " ).append( queryThread.activity.getString( R.string.dialogs_Updated ) ).append( " " ), queryThread.query.updated, "  " );
            NotamFaaQueryActivity activity = queryThread.activity;
            NotamFaaQueryActivity.getYTopToastOffset( activity );
            int yOffset = InfoDialogManager.getToastYOffsetBottom();
            // A toast is shown directly when already on the main thread and is otherwise handed to
            // the UI thread. Only the direct path passes the bottom y offset.
            if (AppUtils.isMainThread())
            {
                InfoDialogManager.showToastView( Toast.LENGTH_LONG, yOffset, activity, message );
            }
            else
            {
                InfoDialogManager.showToastOnUi( Toast.LENGTH_LONG, activity, message );
            }
            // hand the executed query back to the caller
            Intent intent = new Intent();
            // The display action and the query as JSON are the result the caller reads. The activity
            // finishes only on success, so on an error it stays open.
            intent.putExtra( "NotamFaaQueryActivity.actionKey", NotamFaaQueryActivity.ACTION_DISPLAY_NOTAMS );
            intent.putExtra( "NotamFaaQueryActivity.queryKey", NotamQuery.toJson( queryThread.query ) );
            queryThread.activity.setResult( NotamFaaQueryActivity.RESULT_OK, intent );
            queryThread.activity.finish();
        }
        else
        {
            NotamFaaQueryActivity activity = queryThread.activity;
            String message = _operationResult.getMessage();
            NotamFaaQueryActivity.getYTopToastOffset( queryThread.activity );
            int yOffset = InfoDialogManager.getToastYOffsetBottom();
            if (AppUtils.isMainThread())
            {
                InfoDialogManager.showToastView( Toast.LENGTH_LONG, yOffset, activity, message );
            }
            else
            {
                InfoDialogManager.showToastOnUi( Toast.LENGTH_LONG, activity, message );
            }
        }
    }
}
