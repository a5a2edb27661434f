/*
 * Receives the airspace list produced by an asynchronous load and passes it to the dialog that
 * asked for it. AirspaceLoadCallback creates one instance per ready dialog and passes that dialog
 * in, so each result reaches the same dialog instance that started the load.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.AirspaceListDialog;

import java.util.ArrayList;

// -------------------------------------------------------------------------------------------------
public final class AirspaceListCallback implements AirspacesLoadedCallback
	{
	final AirspaceLoadCallback loadCallback;
	final AirspaceListDialog airspaceDlg;

	// ---------------------------------------------------------------------------------------------
	public AirspaceListCallback (AirspaceLoadCallback loadCallback,
								 AirspaceListDialog airspaceDlg)
		{
		this.loadCallback = loadCallback;
		this.airspaceDlg = airspaceDlg;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onResult (ArrayList items)
		{
		// The list goes to the dialog as received, with no filtering or sorting at this step.
		airspaceDlg.setPierces (items);
		}
	}
