/*
 * Holds one menu row: a header that the constructor creates empty and an optional airspace
 * warning. The warning stays null until the caller assigns one.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.tools.AirspaceWarning;
import gps.ils.vor.glasscockpit.tools.InfoMessageHeader;

/**
 * Menu list item containing (optionally) an airspace
 *
 */

public class AirspaceListItem implements MenuMarker
{
	public InfoMessageHeader header;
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
		header = new InfoMessageHeader();
		airspace = null;
	}

}
