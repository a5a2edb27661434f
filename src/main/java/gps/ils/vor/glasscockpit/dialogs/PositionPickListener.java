/*
 * Handles a pick from a range of position labels for the owner panel's second pilot. The label is
 * turned into a position, and the position button is set to that position's label. A result of 0
 * clears the name button and resets that pilot. Finally the panel rechecks its OK button.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Button;

import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;

public final class PositionPickListener implements RangeListener {

   final  OwnerPanel owner;
   final  String[] positions;

   public PositionPickListener( OwnerPanel owner, String[] positions ) {
        this.owner = owner;
        this.positions = positions;
    }


    @Override
    public final void onRangeChanged(int which, int value) {
        // which indexes the labels array directly.
        OwnerPanel.getPilot2(owner).position = Pilot.positionFromLabel(positions[which]);
        ((Button) owner.findViewById(R.id.pilot2Position)).setText(Pilot.positionLabel(OwnerPanel.getPilot2(owner).position));
        if (OwnerPanel.getPilot2(owner).position == 0) {
            ((Button) owner.findViewById(R.id.pilot2Name)).setText("");
            OwnerPanel.getPilot2(owner).reset();
        }
        owner.updateOkButton();
    }
}
