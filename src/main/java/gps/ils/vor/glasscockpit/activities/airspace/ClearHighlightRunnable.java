package gps.ils.vor.glasscockpit.activities.airspace;

import java.util.List;

/**
 * A {@link Runnable} posted to the UI thread by {@link ClearHighlightTask}.
 *
 * <h3>Execution steps</h3>
 * <ol>
 *   <li>Retrieve the item at
 *       {@link ClearHighlightTask#position} from
 *       {@link AirspaceAdapter#getItems(MarkersView)}.</li>
 *   <li>Cast it to {@link ListItem} and clear
 *       {@link ListItem#isHighlighted}.</li>
 *   <li>Call {@link AirspaceAdapter#refreshItem} for that position
 *       with {@code null} as the second argument.</li>
 * </ol>
 *
 * Any exception is caught and printed.
 */
public final class ClearHighlightRunnable implements Runnable
{
    /** Reference to the outer {@link ClearHighlightTask} for list/position access. */
    final ClearHighlightTask clearTask;

    /**
     * Creates the runnable.
     *
     * @param clearTask The {@link ClearHighlightTask} that spawned this runnable.
     */
    public ClearHighlightRunnable(ClearHighlightTask clearTask) {
        this.clearTask = clearTask;
    }

    /**
     * Clears the highlight flag on the airspace item and
     * refreshes that item.
     */
    @Override
    public void run() {
        // The item is fetched by index when the timer fires, so it is the item at that position
        // then, which may differ if the list changed meanwhile.
        try {
            List list = AirspaceAdapter.getItems(clearTask.markersView);
            ((ListItem) list.get(clearTask.position)).isHighlighted = false;
            clearTask.markersView.notifyItemChanged(clearTask.position, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
