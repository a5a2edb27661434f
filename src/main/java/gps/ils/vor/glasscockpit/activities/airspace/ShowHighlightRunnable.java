package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;
import java.util.Timer;

/**
 * A {@link Runnable} posted to the UI thread by {@link HighlightThread}
 * once the edited airspace item has been reloaded.
 *
 * <p>This runnable performs three steps:
 * <ol>
 *   <li>Dismisses the {@link gps.ils.vor.glasscockpit.dialogs.ProgressDlg}.</li>
 *   <li>Retrieves the edited {@link ListItem} from the adapter
 *       list, sets its {@code isHighlighted} flag to {@code true}, and
 *       starts a 2-second {@link java.util.Timer} with
 *       {@link ClearHighlightTask} to clear it.</li>
 *   <li>Tells the adapter to redraw all items.</li>
 * </ol>
 */
public final class ShowHighlightRunnable implements Runnable {

    /** Reference to the {@link HighlightThread} that reloaded the item. */
    final HighlightThread highlightThread;

    /**
     * Creates a highlight display runnable.
     *
     * @param highlightThread The thread that reloaded the airspace item from the database.
     */
    public ShowHighlightRunnable(HighlightThread highlightThread) {
        this.highlightThread = highlightThread;
    }

    /**
     * Dismisses the progress dialog, sets the {@code isHighlighted} flag
     * on the edited airspace item in the adapter list, starts the 2-second
     * clear-highlight timer, and refreshes all rows.
     */
    @Override
    public void run() {
        // The dialog is dismissed first so the user is unblocked even if highlighting fails.
        ProgressDlg.dismissSafely(highlightThread.progressDlg,
                highlightThread.airspaceList);
        try {
            // Retrieve the highlighted item
            ArrayList<ListItem> adapterList =
                    AirspaceList.getAdapter(highlightThread.airspaceList).getItemList();
            // The edited position is read from the activity each time, both for the item and for
            // the timer task.
            ListItem item =
                    adapterList.get(AirspaceList.getEditedAirspacePos(highlightThread.airspaceList));

            // View it highlighted
            item.isHighlighted = true;

            // Clear highlight after 2 seconds
            Timer timer = new Timer();
            // Example: a delay of 2000 milliseconds clears the highlight two seconds after it is
            // shown; the Timer runs on its own thread.
            timer.schedule(new ClearHighlightTask(AirspaceList.getAdapter(highlightThread.airspaceList),
                            AirspaceList.getEditedAirspacePos(highlightThread.airspaceList)),
                    2000);
        } catch (Exception e) {
            // Not reported, the item is just not highlighted
            e.printStackTrace();
        }

        // Runs even when highlighting failed, so the reloaded data is still redrawn.
        AirspaceList.getAdapter(highlightThread.airspaceList).notifyDataSetChanged();
    }
}
