/*
 * Applies a pick from the pilot list to either the first or the second pilot slot of an
 * OwnerPanel. It copies name and surname from the chosen entry, shows the full name on that slot's
 * button and rechecks the OK button.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Button;

import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;

public final class PilotSelectListener implements RangeListener {

	final OwnerPanel owner;
	final boolean isPilot1;
	final Pilot[] allPilots;

	public PilotSelectListener(OwnerPanel p_owner, boolean p_isPilot1, Pilot[] p_allPilots) {

		owner = p_owner;
		isPilot1 = p_isPilot1;
		allPilots = p_allPilots;
	}

	@Override
	public final void onRangeChanged(int topChecksIndex, int middleChecksIndex) {
		if (isPilot1) {
			// Fields are copied into the panel's existing Pilot rather than replacing that object.
			OwnerPanel.getPilot1(owner).name = allPilots[topChecksIndex].name;
			OwnerPanel.getPilot1(owner).surname = allPilots[topChecksIndex].surname;
			Button btnPilot1 = (Button) owner.findViewById(R.id.pilot1Name);
			btnPilot1.setText(OwnerPanel.getPilot1(owner).getFullName());
		} else {
			OwnerPanel.getPilot2(owner).name = allPilots[topChecksIndex].name;
			OwnerPanel.getPilot2(owner).surname = allPilots[topChecksIndex].surname;
			Button btnPilot2 = (Button) owner.findViewById(R.id.pilot2Name);
			btnPilot2.setText(OwnerPanel.getPilot2(owner).getFullName());
		}
		owner.updateOkButton();
	}
}
