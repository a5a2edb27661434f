package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

/**
 * Click listener of an airspace list row.
 *
 * <p>On click it looks up the position of the bound airspace in the
 * adapter's item list by its id and gets the adapter's click
 * listener; no further action is taken.</p>
 */
public final class ItemClickListener implements View.OnClickListener {

    /**
     * The {@link AirspaceViewHolder} that owns this listener.
     */
    final AirspaceViewHolder viewHolder;

    /**
     * The {@link AirspaceAdapter} adapter.
     */
    final AirspaceAdapter markersView;

    /**
     * Constructs the listener.
     *
     * @param viewHolder   The {@link AirspaceViewHolder} that owns this
     *                     listener.
     * @param markersView  The {@link AirspaceAdapter} adapter instance.
     */
    public ItemClickListener(AirspaceViewHolder viewHolder, AirspaceAdapter markersView) {
        this.viewHolder = viewHolder;
        this.markersView = markersView;
    }

    /**
     * Called when the user taps the row.
     *
     * @param v The tapped view.
     */
    @Override
    public void onClick(View v) {
        // The row must carry an Airspace, otherwise the cast throws in the click handler.
        AirspaceItem item = (AirspaceItem) viewHolder.item.data;
        // The computed index and the returned listener are not used.
        AirspaceAdapter.indexOfId(AirspaceAdapter.getItems(viewHolder.adapter), item.id);
        AirspaceAdapter.getClickListener(viewHolder.adapter);
    }
}
