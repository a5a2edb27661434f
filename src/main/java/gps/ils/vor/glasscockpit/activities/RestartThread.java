package gps.ils.vor.glasscockpit.activities;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;

/**
 * Vlákno, ktoré znovu načíta dátové priečinky a výškové dáta a potom zobrazí info o reštarte.
 */
public final class RestartThread extends Thread
{
	final FIFActivity owner;
	
	public RestartThread(FIFActivity owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public final void run()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner);
		// Folders are set up again before elevation headers are reloaded, and the restart message
		// comes last.
		DataFolders.initDataFolders(owner, prefs);
		ElevationField.reloadHeaders(owner);
		FIFActivity.showErrorThenRestart(owner, R.string.FIFActivity_RestartingInfo);
	}
}
