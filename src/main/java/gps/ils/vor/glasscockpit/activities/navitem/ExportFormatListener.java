/*
 * Option picker callback that turns the chosen index into a format code and asks
 * NavItemList.exportRouteFile to export the stored item in that format.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Maps the picked option index to an export format code for one item.
 */
public final class ExportFormatListener implements RangeListener {
	final NavItemList list;
	/**
	 * Item index captured when the picker was shown; it is passed to exportRouteFile unchanged.
	 */
	final int  itemToExport;
	
    public ExportFormatListener(NavItemList list, int itemToExport) {
		this.list = list;
		this.itemToExport = itemToExport;
	}

	@Override
    public final void onRangeChanged(int startOfRange, int endOfRange) {
    	// Only startOfRange is used as the chosen option; option 1 maps to code 6, not 1. Any
    	// other index exports nothing.
    	switch (startOfRange) {
    	case 0: NavItemList.exportRouteFile(list, itemToExport, 0); break;    
    	// For example, picking index 2 calls exportRouteFile with code 2, while index 3 matches no
    	// case and nothing is exported.
    	case 1: NavItemList.exportRouteFile(list, itemToExport, 6);  break;    				
    	case 2: NavItemList.exportRouteFile(list, itemToExport, 2);  break;
    	}
    }
}
