package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ItemChosenListener;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/**
 * Callback called when user chooses an item
 */
public final class TimeOverWptListener implements ItemChosenListener {

    /**
     * Owner activity
     */
    final FIFActivity owner;

    /**
     * Constructor
     * @param owner Owner activity
     */
    public TimeOverWptListener(FIFActivity owner) {
        // The owner is kept but never read; the callback only uses the chosen value.
        this.owner = owner;
    }

    /**
     * Callback called when user chooses an item
     * @param type Chosen value, stored as time over waypoint
     * @param itemId Item id
     */
    @Override
    public final void onItemChosen(long type, String itemId) {
        // The chosen value arrives as type and is stored as the time over waypoint; itemId is not
        // read.
        NavigationState.setTimeOverWpt(type);
    }
}
