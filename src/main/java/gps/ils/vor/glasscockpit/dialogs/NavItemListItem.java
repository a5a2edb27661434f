package gps.ils.vor.glasscockpit.dialogs;

import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.Message2;

/**
 * Menu list item containing selectable navigation item (and its header).
 *
 */

public class NavItemListItem implements MenuMarker
{
	public Message2 header;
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
		header = new Message2();
		// A null navItem marks a header-only row.
		navItem = null;
	}

}
