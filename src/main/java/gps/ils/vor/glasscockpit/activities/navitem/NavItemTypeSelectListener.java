package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Applies the item type picked in the editor's type list (the menu item id is the type) and
 * updates which fields can be edited for it.
 */
public final class NavItemTypeSelectListener implements RangeListener {
	final NavItemEdit edit;

	public NavItemTypeSelectListener(NavItemEdit edit) {
		this.edit = edit;
	}

	@Override
	public final void onRangeChanged(int itemType, int position) {
		// The type is set first so the field states are worked out for the new type. The position
		// is not used.
		edit.setItemType(itemType);
		edit.updateFieldStates();
	}
}
