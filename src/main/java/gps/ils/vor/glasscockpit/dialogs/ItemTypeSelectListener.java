package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Button;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;

// Item type was selected. Update dependent controls.
public final class ItemTypeSelectListener implements RangeListener
{
	final Button btItemType;
	final EditNavItemDialog dialog;
	final int oldItemType;
	public ItemTypeSelectListener(EditNavItemDialog aDialog, Button aBtItemType, int aOldItemType)
	{
		dialog = aDialog;
		btItemType = aBtItemType;
		oldItemType = aOldItemType;
	}

	public void onRangeChanged(int itemType, int itemSubType)
	{
		// Update label of item type
		btItemType.setText(NavItem.getItemTypeAbbrev(itemType));

		// Enable selection of flight rule only for item types with details
		Button detailSelect = (Button) dialog.findViewById(R.id.flightRuleSelect);
		// Item types without details have their flight rule reset to the not-specified text and
		// locked.
		if (NavItem.hasDetails(itemType))
		{
			detailSelect.setEnabled(true);
		}
		else
		{
			detailSelect.setText(NavItem.NOT_SPECIFIED_STRING);
			detailSelect.setEnabled(false);
		}

		// Item type has changed, the current detail (if any) is not valid
		if (itemType != oldItemType)
		{
			Button detatilSelect = (Button) dialog.findViewById(R.id.detatilSelect);
			detatilSelect.setText(EditNavItemDialog.NOT_USED_STRING);
		}

		// Update all checkboxes (they are valid or invalid)
		dialog.updateCheckBoxes();

		// Update detail view
		dialog.updateDetailView(itemType);
	}

}
