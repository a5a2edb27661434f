/*
 * Shows a long toast with the number of stored and real-time NOTAMs downloaded. As a Runnable it
 * can be handed to code that runs it later. run formats the string resource with storedNum first
 * and realTimeNum second, then passes it to InfoDialogManager. Any exception is printed and not
 * rethrown.
 */
package gps.ils.vor.glasscockpit.data.notam.icao;

import android.widget.Toast;
import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

/**
 * Shows the number of downloaded NOTAMs
 */

public final class NotamDownloadNotifier implements Runnable
{

    /**
     * Used only in run, to load the string resource and show the toast.
     */
    final Context context;
    final int realTimeNum;
    final int storedNum;

    //----------------------------------------------------------------------
    // Constructor

    public NotamDownloadNotifier (Context context,
                                  int storedNum, int realTimeNum)
    {
        // The constructor takes storedNum before realTimeNum, the same order run passes them to
        // the format string.
        this.context = context;
        this.storedNum = storedNum;
        this.realTimeNum = realTimeNum;
    }

    //----------------------------------------------------------------------

    @Override
    public final void run()
    {
        try
        {
            String msg = String.format (context.getString(R.string.NotamQueryCreator_IcaoIntDownloaded),
                    storedNum, realTimeNum);
            InfoDialogManager.showToast (Toast.LENGTH_LONG,
                    context,
                    msg);
        }
        catch (Exception e)
        {
            // A failure, such as a format string that does not fit the two arguments, is only
            // printed, and no toast appears.
            e.printStackTrace();
        }
    }

}
