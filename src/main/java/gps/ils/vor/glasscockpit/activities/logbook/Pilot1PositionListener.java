/*
 * Handles a pick from the first pilot's position list. It stores the position parsed from the
 * chosen label on the edited entry and shows that position's label on the button.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Button;

import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class Pilot1PositionListener implements RangeListener
{
	final LogbookEdit logbookEdit;
	final String[] positions;

	public Pilot1PositionListener(LogbookEdit editor, String[] strings)
	{
		this.logbookEdit = editor;
		positions = strings;
	}
	
	@Override public final void onRangeChanged(int selIndex, int port)
	{
		LogbookEdit.getLogBookItem(logbookEdit).pilot1.position = Pilot.positionFromLabel(positions[selIndex]);
		((Button)logbookEdit.findViewById(R.id.pilot1Position)).setText(Pilot.positionLabel(LogbookEdit.getLogBookItem(logbookEdit).pilot1.position));
		// The second pilot is cleared on every change of the first pilot's position, whatever was
		// picked.
		LogbookEdit.clearPilot2(logbookEdit);
	}
}
