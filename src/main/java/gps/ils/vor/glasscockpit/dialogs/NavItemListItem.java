package gps.ils.vor.glasscockpit.dialogs;

import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.InfoMessageHeader;

/**
 * Menu list item containing selectable navigation item (and its header).
 *
 */

public class NavItemListItem implements MenuMarker
{
	public InfoMessageHeader header;
	public NavItem navItem;

	//======================================================================================
	// Constructor
	//======================================================================================

	/**
	 * Constructor
	 */
	public NavItemListItem()
	{
		// Fields
		header = new InfoMessageHeader();
		// A null navItem marks a header-only row.
		navItem = null;
	}

}
