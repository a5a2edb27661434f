package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.adapters.MapOverlayAdapter;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Runs the item picked in the map overlays menu (map_overlays_menu): select all or invert the
 * selection of the overlay list.
 */
public final class SelectionMenuListener implements RangeListener {
    /**
     * The adapter is looked up from this fragment on every pick, not kept here.
     */
    final MapOverlaysFragment fragment;

    public SelectionMenuListener(MapOverlaysFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRangeChanged(int itemId, int position) {
        // With no adapter, the menu pick is ignored.
        MapOverlayAdapter adapter = MapOverlaysFragment.getAdapter(this.fragment);
        if (adapter == null)
            return;
        // Other item ids do nothing, and position is not used.
        if (itemId == R.id.selectAll)
            adapter.selectAll();
        else if (itemId == R.id.invertSelection)
            adapter.invertSelection();
    }
}
