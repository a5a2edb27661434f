/*
 * Holds everything needed to open the nearest-objects dialog: the tap highlight, context, UI flag,
 * the list of objects to show, and the airspace, database-object and radar renderers. When run, it
 * builds a NearestObjectsDialog over the captured list. It passes the dialog an
 * AirspaceItemListener wrapping this runnable, so the listener can reach the captured fields, then
 * shows the dialog.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;

import gps.ils.vor.glasscockpit.dialogs.NearestObjectsDialog;
import gps.ils.vor.glasscockpit.opengl.AirspaceRenderer;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;
import gps.ils.vor.glasscockpit.opengl.RadarOverlay;

import java.util.ArrayList;

public final class DialogShowRunnable implements Runnable
{
	final MapTapHighlight mapTapHighlight;
	final Context context;
	final boolean hideUi;
	/**
	 * Raw list handed unchanged to the dialog as its items.
	 */
	final ArrayList dlgObjects;
	final AirspaceRenderer glAirspaces;
	final NearbyObjects glDatabaseObjects;
	final RadarOverlay glRadar;

	public DialogShowRunnable(MapTapHighlight mapTapHighlight, Context context, boolean hideUi, ArrayList dlgObjects, AirspaceRenderer glAirspaces, NearbyObjects glDatabaseObjects, RadarOverlay glRadar)
	{
		this.mapTapHighlight = mapTapHighlight;
		this.context = context;
		this.hideUi = hideUi;
		this.dlgObjects = dlgObjects;
		this.glAirspaces = glAirspaces;
		this.glDatabaseObjects = glDatabaseObjects;
		this.glRadar = glRadar;
	}

	@Override
	public final void run()
	{
		// The dialog's item listener gets this runnable so it can reach the captured renderers and
		// tap highlight.
		NearestObjectsDialog newObjectsDlg = new NearestObjectsDialog(context, hideUi, dlgObjects,
				new AirspaceItemListener(this)
		);

		// The dialog is built and shown in one step each time run is called, so running twice
		// opens two dialogs.
		newObjectsDlg.show();
	}		
}
