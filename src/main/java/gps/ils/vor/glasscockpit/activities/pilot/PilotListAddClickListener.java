/*
 * Click handler for the add button; it calls openPilotEdit with id -1, the value PilotEdit treats
 * as adding.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.view.View;

public final class PilotListAddClickListener implements View.OnClickListener {
    final PilotList pilotList;
    public PilotListAddClickListener(PilotList list) { this.pilotList = list; }
    @Override
    public final void onClick(View view) { pilotList.openPilotEdit(-1L); }
}
