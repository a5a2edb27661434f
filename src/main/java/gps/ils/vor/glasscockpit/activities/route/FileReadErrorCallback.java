/*
 * Handles a PDF viewer load error for FlightBriefing.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

// Reports the read error and closes the briefing
public final class FileReadErrorCallback implements OnErrorListener
{
    final FlightBriefing flightBriefing;

    public FileReadErrorCallback(FlightBriefing flightBriefing)
    {
        this.flightBriefing = flightBriefing;
    }

    @Override
    public void onError(Throwable t)
    {
        // The Throwable is not inspected. Every error gets the same file-read message, and then
        // the briefing activity is finished.
        InfoDialogManager.showToastResource(flightBriefing, R.string.dialogs_FileReadError, Toast.LENGTH_LONG);
        flightBriefing.finish();
    }
}
