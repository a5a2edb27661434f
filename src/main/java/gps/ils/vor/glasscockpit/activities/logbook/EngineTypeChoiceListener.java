package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Stores the engine type chosen from the list and shows it on its button.
 */

public final class EngineTypeChoiceListener implements RangeListener {
	final LogbookEdit edit;

	public EngineTypeChoiceListener(LogbookEdit edit) {
		this.edit = edit;
	}

	@Override
	public final void onRangeChanged(int newItemId, int itemsCount) {
		// The chosen item id is stored directly as the engine type code, so the list order must
		// match those codes.
		LogbookEdit.getLogBookItem(edit).engineType = newItemId;
		((Button)edit.findViewById(R.id.engineType)).setText(LogbookEntry.getEngineTypeName(LogbookEdit.getLogBookItem(edit).engineType));
	}
}
