package gps.ils.vor.glasscockpit.dialogs;

import geo.NavItemFilter;

/**
 * Interface for passing the search filter chosen in a dialog
 *
 */

public interface NearestSearchCallback
{
	// Filter was selected
	void onSelected(NavItemFilter filter);

	// Selection was cancelled
	void onCancel();
}
