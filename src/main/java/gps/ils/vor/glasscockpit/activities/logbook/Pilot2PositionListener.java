/*
 * Handles a pick from the second pilot's position list. It stores the position parsed from the
 * chosen label on the edited entry and shows its label on the button.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Button;

import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class Pilot2PositionListener implements RangeListener
{
	final LogbookEdit logbookEdit;
	final String[] positions;

	public Pilot2PositionListener(LogbookEdit editor, String[] posArray)
	{
		this.logbookEdit = editor;
		positions = posArray;
	}
	
	@Override public final void onRangeChanged(int selIndex, int port)
	{
		LogbookEdit.getLogBookItem(logbookEdit).pilot2.position = Pilot.positionFromLabel(positions[selIndex]);
		((Button)logbookEdit.findViewById(R.id.pilot2Position)).setText(Pilot.positionLabel(LogbookEdit.getLogBookItem(logbookEdit).pilot2.position));
		// Picking position 0 blanks the second pilot's name button and resets that pilot's data,
		// so no name stays with position 0.
		if (LogbookEdit.getLogBookItem(logbookEdit).pilot2.position == 0)
		{
			((Button)logbookEdit.findViewById(R.id.pilot2Name)).setText("");
			LogbookEdit.getLogBookItem(logbookEdit).pilot2.reset();
		}
	}
}
