package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.tools.AirspaceWarning;
import gps.ils.vor.glasscockpit.tools.Message2;

/**
 * Menu list item containing (optionally) an airspace
 *
 */

public class AirspaceListItem implements MenuMarker
{
	public Message2 header;
	public AirspaceWarning airspace;

	//======================================================================================
	// Constructor
	//======================================================================================

	/**
	 * Constructor
	 */
	public AirspaceListItem()
	{
		// Fields
		header = new Message2();
		// A null airspace marks a header-only row.
		airspace = null;
	}

}
