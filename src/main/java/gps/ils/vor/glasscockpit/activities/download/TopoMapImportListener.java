/*
 * Takes the string result, a folder path, and launches TileMapImportActivity through the
 * activity's tileMapImportLauncher.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Intent;

import gps.ils.vor.glasscockpit.activities.TileMapImportActivity;
import gps.ils.vor.glasscockpit.dialogs.StringResultListener;

/** Starts the tile map import from the chosen folder*/
public final class TopoMapImportListener implements StringResultListener
{
	final DownloadTopoMap activity;

	public TopoMapImportListener(final DownloadTopoMap linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onResult(final String filename)
	{
		final Intent i = new Intent(activity, TileMapImportActivity.class);
		// The import type value 1 is passed as is, the received string goes out as
		// ImportRootFolder, and the launch gets null options.
		i.putExtra("ImportTypeKey", 1);
		i.putExtra("ImportRootFolder", filename);
		activity.tileMapImportLauncher.launch(i, null);
	}
}
