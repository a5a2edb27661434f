/*
 * Handles the outcome of a RouteAltitudeThread on the UI thread. The progress dialog is dismissed
 * first on both paths. On success the Waypoint is appended to the editor, flagged highlighted,
 * announced to the adapter and scrolled into view. A RouteEditHighlightTimerTask is then scheduled
 * for that position. On failure only the result message is shown.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;
import java.util.Timer;

public final class RouteFoundRunnable implements Runnable
{
    final RouteAltitudeThread altitudeThread;
    final OperationResult finalResult;

    public RouteFoundRunnable(RouteAltitudeThread altitudeThread, OperationResult finalResult)
    {
        this.altitudeThread = altitudeThread;
        this.finalResult = finalResult;
    }
    @Override
    public void run()
    {
        ProgressDlg.dismissSafely(altitudeThread.progressDlg, altitudeThread.routeEdit);

        if (finalResult.isSuccess())
        {
            // appendWaypoint returns the new item's index. That index drives the highlight flag,
            // the insert notice, the scrolling and the timer task.
            int position = RouteEdit.appendWaypoint(altitudeThread.routeEdit, (Waypoint)finalResult.getData());

            ArrayList<RouteEditItem> list = RouteEdit.getAdapter(altitudeThread.routeEdit).getItemList();
            // The flag is set before notifyItemInserted, so the new row is bound with it already
            // true.
            list.get(position).isHighlighted = true;
            RouteEdit.getAdapter(altitudeThread.routeEdit).notifyItemInserted(position);
            altitudeThread.routeEdit.updateNameFields(true, false);
            RouteEdit.getRecyclerView(altitudeThread.routeEdit).scrollToPosition(position);

            // Expand the bottom sheet
            if (RouteEdit.getSheetBehavior(altitudeThread.routeEdit) != null)
                RouteEdit.getSheetBehavior(altitudeThread.routeEdit).setState(BottomSheetBehavior.STATE_EXPANDED);

            // Run the highlight timer task after 2 seconds
            RouteEditAdapter rea = RouteEdit.getAdapter(altitudeThread.routeEdit);
            // Each found route creates its own Timer. The task runs 2000 ms later on that Timer's
            // thread, not on the UI thread.
            new Timer().schedule(new RouteEditHighlightTimerTask(rea, position), 2000L);

            altitudeThread.routeEdit.updateNavButtons();
        }
        else
        {
            // The failure path leaves the list and the bottom sheet untouched.
            InfoDialogManager.showToast(Toast.LENGTH_LONG, altitudeThread.routeEdit, finalResult.getMessage());
        }

    }
}
