package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

/**
 * A {@link Runnable} that passes the position and the id of the
 * airspace bound to a list row to the {@link AirspaceList}.
 *
 * <h3>Execution steps</h3>
 * <ol>
 *   <li>Get the click listener of the adapter via
 *       {@link AirspaceAdapter#getClickListener(MarkersView)}.</li>
 *   <li>Extract the {@link Airspace} from the view holder's bound item.</li>
 *   <li>Pass the position and the airspace id to the
 *       {@link AirspaceList} of the {@link SelectionListener}.</li>
 * </ol>
 */
public final class OpenItemRunnable implements Runnable
{
    /**
     * The {@link AirspaceViewHolder} from which this runnable was created;
     * provides access to the parent adapter and the current bound item.
     */
    final AirspaceViewHolder viewHolder;

    /** Adapter position of the item. */
    final int position;

    /**
     * Creates the runnable.
     *
     * @param viewHolder The {@link AirspaceViewHolder} of the row.
     * @param position   Adapter position of the item.
     */
    public OpenItemRunnable(AirspaceViewHolder viewHolder, int position) {
        this.viewHolder = viewHolder;
        this.position = position;
    }

    /**
     * Passes the item's position and airspace id to the {@link AirspaceList}.
     */
    @Override
    public void run() {
        // The listener is assumed to be a SelectionListener; any other implementation fails the
        // cast below.
        AirspaceCallbacks listener = AirspaceAdapter.getClickListener(viewHolder.adapter);
        // The row must carry an Airspace; its id and the adapter position are passed together so
        // the list can locate the item.
        AirspaceItem airspace = (AirspaceItem) viewHolder.item.data;
        ((SelectionListener) listener).airspaceList.openEditor(position, airspace.id);
    }
}
