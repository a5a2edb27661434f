package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

/**
 * Background thread that reloads the airspace item that was
 * edited, then has it highlighted on the list screen.
 *
 * <p>The thread:
 * <ol>
 *   <li>Reads the edited airspace item from the adapter list.</li>
 *   <li>Opens the NavDatabase and reloads that airspace.</li>
 *   <li>Posts a {@link ShowHighlightRunnable} to the UI thread to dismiss
 *       the progress dialog and highlight the item.</li>
 * </ol>
 */
public final class HighlightThread extends Thread
{
    /** Reference to the {@link AirspaceList} that owns the adapter and the dialog. */
    final AirspaceList airspaceList;

    /** Blocking progress dialog shown for the duration of the reload. */
    final ProgressDlg progressDlg;

    /**
     * Creates a highlight thread.
     *
     * @param airspaceList The {@link AirspaceList} to which this thread belongs.
     * @param progressDlg  Blocking dialog shown while the item is reloaded from the database.
     */
    public HighlightThread(AirspaceList airspaceList, ProgressDlg progressDlg) {
        this.airspaceList = airspaceList;
        this.progressDlg = progressDlg;
    }

    /**
     * Background entry point: reloads the edited airspace item from the
     * database and triggers the highlight display via {@code ShowHighlightRunnable}.
     */
    @Override
    public void run() {
        ArrayList<ListItem> items = AirspaceList.getAdapter(airspaceList).getItemList();
        // A stale edited position past the list end skips the reload; the highlight runnable is
        // still posted.
        if (AirspaceList.getEditedAirspacePos(airspaceList) < items.size()) {
            ListItem item = items.get(AirspaceList.getEditedAirspacePos(airspaceList));
            // Only rows whose data is an Airspace are reloaded, which also excludes null data.
            if ((item != null) && (item.data != null) && (item.data instanceof AirspaceItem)) {
                NavDatabase db = new NavDatabase();
                if (db.open(null, true)) {
                    AirspaceItem airspace =
                            db.loadAirspace(((AirspaceItem) item.data).id, false);
                    db.close();

                    // Replace the item's data with the reloaded airspace (if loaded)
                    if (airspace != null)
                        item.data = airspace;
                }
            }
        }
        // Posted in every case so the progress dialog is always dismissed.
        airspaceList.runOnUiThread(new ShowHighlightRunnable(this));
    }
}
