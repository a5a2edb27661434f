/*
 * Applies an airspace type picked in the editor: the picked index, passed as rangeType, is shown
 * by name on the type button, handed to the editor to apply that type's default class, and stored
 * as the type of the item being edited.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Editor's airspace type select listener.
 */
public final class AirspaceTypeSelectListener implements RangeListener
{
	final AirspaceEdit activity;
	public AirspaceTypeSelectListener(AirspaceEdit activity) { this.activity = activity; }

	@Override
	public void onRangeChanged(int rangeType, int value)
	{
		Button typeBtn = (Button) activity.findViewById(R.id.typeselect);

		typeBtn.setText(AirspaceItem.getTypeName(rangeType));
		AirspaceEdit.applyDefaultClass(activity, rangeType);

		AirspaceEdit.getAirspaceItem(activity).type = rangeType;
	}
}
