package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Button;

import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;

/** Pilot 1 position listener. */
public final class PilotPositionListener implements RangeListener {
    final OwnerPanel owner;
    final String[] positions;

    public PilotPositionListener(OwnerPanel owner, String[] positions) {
        this.owner = owner;
        this.positions = positions;
    }

    @Override
    public final void onRangeChanged(int min, int max) {
        // Only the lower bound of the range is used as the index into positions.
        OwnerPanel.getPilot(owner).position = Pilot.parsePosition(positions[min]);
        Button b = (Button) owner.findViewById(R.id.pilot1Position);
        b.setText(Pilot.positionLabel(OwnerPanel.getPilot(owner).position));
        OwnerPanel.refreshPilotInfo(owner);
        // The pilot info is refreshed before the whole panel so the panel draws the new position.
        owner.refresh();
    }
}
