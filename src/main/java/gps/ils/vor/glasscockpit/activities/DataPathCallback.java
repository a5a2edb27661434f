/*
 * Exports preferences to a folder path chosen in a dialog. It exports twice: first from the
 * current data root, then from the default data root.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.data.DataFolders;

// -------------------------------------------------------------------------------------------------
public final class DataPathCallback implements gps.ils.vor.glasscockpit.dialogs.ResultCallback
	{
	final FIFActivity activity;

	// ---------------------------------------------------------------------------------------------
	public DataPathCallback(FIFActivity activity)
		{
		this.activity = activity;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onResult (final String path)
		{
		// Only this first export reports progress through the activity's handler.
		FIFActivity.exportPreferences(activity, DataFolders.getDataRoot(), path, FIFActivity.getHandlerProgress(activity));

		// A null handler is passed here, so this second export gets no progress handler from the
		// activity.
		FIFActivity.exportPreferences (activity, DataFolders.getDefaultDataRoot(), path, null);
		}
	}
