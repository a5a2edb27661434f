package gps.ils.vor.glasscockpit.activities.airspace;

/**
 * Click listener held by the {@link AirspaceAdapter} adapter and returned by
 * {@link AirspaceAdapter#getClickListener(MarkersView)}.
 *
 * The only implementation in the airspace package is
 * {@link SelectionListener}, which callers cast to in order to reach
 * the {@link AirspaceList}.
 */

public interface AirspaceCallbacks
{
}
