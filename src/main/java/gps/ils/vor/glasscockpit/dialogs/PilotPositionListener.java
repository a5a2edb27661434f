/*
 * Applies a position chosen in a range picker to pilot 1 of an OwnerPanel, updates its button
 * label, resets pilot 2, and refreshes the OK button state.
 */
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
        // Only min is used, as an index into positions; the label is converted to a position and
        // back to a label for the button text.
        OwnerPanel.getPilot1(owner).position = Pilot.positionFromLabel(positions[min]);
        Button b = (Button) owner.findViewById(R.id.pilot1Position);
        b.setText(Pilot.positionLabel(OwnerPanel.getPilot1(owner).position));
        OwnerPanel.clearPilot2(owner);
        // Pilot 2 is cleared first, because the positions offered to pilot 2 depend on pilot 1.
        owner.updateOkButton();
    }
}
