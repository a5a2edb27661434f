/*
 * A task that highlights one airspace on the map renderer, using entry and exit distances fixed
 * when the task is built. Because it may run some time after it is posted, it first checks whether
 * the activity is finishing and does nothing if so.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

// -------------------------------------------------------------------------------------------------
public final class AirspaceUpdateRunnable implements Runnable
	{
	final FIFActivity activity;
	final AirspaceItem airspaceItem;
	final float entryDistM;
	final float exitDistM;

	// ---------------------------------------------------------------------------------------------
	public AirspaceUpdateRunnable (FIFActivity activity, AirspaceItem airspaceItem, float entryDistM, float exitDistM)
		{
		this.activity = activity;
		this.airspaceItem = airspaceItem;
		this.entryDistM = entryDistM;
		this.exitDistM = exitDistM;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void run()
		{
		// This guard avoids touching the renderer while the activity is being torn down.
		if (!activity.isFinishing())
			FIFActivity.getRenderer (activity).highlightAirspace (airspaceItem, entryDistM, exitDistM);
		}
	}
