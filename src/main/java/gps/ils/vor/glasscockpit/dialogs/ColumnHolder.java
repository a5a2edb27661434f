package gps.ils.vor.glasscockpit.dialogs;

/**
 * Holder of a column count for the list dialog.
 */

public final class ColumnHolder
{
	//======================================================================================
	// Fields
	//======================================================================================
	/** Number of columns */
	int mColumns;
	/**
	 * The column count starts at 0 until it is set.
	 */
	final ListDialog dialog;

	//======================================================================================
	// Constructor
	//======================================================================================

	/**
	 * Constructor
	 */
	public ColumnHolder(ListDialog aDialog) {dialog = aDialog;}
}
