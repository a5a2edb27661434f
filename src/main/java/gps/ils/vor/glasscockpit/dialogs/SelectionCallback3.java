package gps.ils.vor.glasscockpit.dialogs;

import geo.SearchFilter;

/**
 * Interface for passing the search filter chosen in a dialog
 *
 */

public interface SelectionCallback3
{
	// Filter was selected
	void onSelected(SearchFilter filter);

	// Selection was cancelled
	void onCancel();
}
