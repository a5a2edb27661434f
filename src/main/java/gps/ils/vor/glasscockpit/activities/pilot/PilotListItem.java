/*
 * Row model wrapping a Pilot with the selection and highlight flags that the view holder and
 * highlight tasks flip.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import aircraft.Pilot;

public final class PilotListItem {
    public Pilot pilot;
    public boolean isSelected = false;
    public boolean isHighlighted = false;
    public int itemType = 1;

    public PilotListItem(Pilot pilot) {
        this.pilot = pilot;
    }
}
