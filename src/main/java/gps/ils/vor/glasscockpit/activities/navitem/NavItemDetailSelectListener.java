/*
 * Picker callback that writes the chosen detail's name onto the editor's detail button, looking
 * the name up by the stored item type and the picked index.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import geo.NavItem;

/**
 * Applies a picked detail index to the editor's detail button using the item type it was built
 * with.
 */
public final class NavItemDetailSelectListener implements RangeListener {
	final NavItemEdit edit;
	final int itemType;
	
	public NavItemDetailSelectListener(NavItemEdit edit, int itemType) {
		this.edit = edit;
		this.itemType = itemType;
	}

	/**
	 * Only the first argument is used and the second is ignored. The button is looked up by id on
	 * every call, so it must exist in the editor's current layout.
	 */
	@Override
    public final void onRangeChanged(int which, int maxValue) {
  	
    	((Button) edit.findViewById(R.id.detatilSelect)).setText(NavItem.getDetailName(itemType, which));
    	
    }
}
