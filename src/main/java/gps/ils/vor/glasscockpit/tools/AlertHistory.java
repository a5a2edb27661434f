/*
 * Keeps a short list of airspace warnings, one per warning id, and decides which ones the renderer
 * should show. addAlert adds a warning or refreshes an existing one, and drops entries older than
 * minTimeForAlertAgain. An existing entry is flagged again only after that much quiet time.
 * showAlerts sends flagged NEAR-type and INSIDE warnings to the renderer and clears their flags.
 * Both methods lock on the list, but isFirstAlert is read and written outside that lock.
 */
package gps.ils.vor.glasscockpit.tools;

import android.os.SystemClock;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public class AlertHistory
{
	/**
	 * Milliseconds compared against SystemClock.elapsedRealtime differences, so 60 000 means one
	 * minute; being static, it applies to every instance.
	 */
	public static long minTimeForAlertAgain = 60 * 1000;
	private boolean isFirstAlert = true;
	private ArrayList< AirspaceWarning > list = new ArrayList<>( 5 );

	public final void addAlert( final NavDatabase db, final AirspaceItem airspace, final int warningResult )
	{
		if ( warningResult == AirspaceWarningEngine.NOT_USED )
			return;
		final AirspaceWarning warning = new AirspaceWarning( warningResult, airspace );
		boolean found = false;
		synchronized ( AlertHistory.this.list )
		{
			final long id = warning.id;
			for ( final AirspaceWarning w : list )
				if ( w.id == id )
				{
					// Gap since the entry's last update, taken before timeStamp is overwritten
					// below. Example: last update at 10 000 and now 75 000 gives 65 000 > 60 000,
					// so the entry is flagged again.
					final long t1 = SystemClock.elapsedRealtime() - w.timeStamp;
					w.timeStamp = warning.timeStamp;
					w.result = warning.result;
					if ( t1 > minTimeForAlertAgain )
						w.alert = true;
					found = true;
					break;
				}
			if ( !found )
			{
				// The VHF info string is built only for new entries, with each run of three spaces
				// turned into a line break.
				if ( db != null )
					warning.vhfString = db.getVhfInfoString( warning.name, warning.countryCode, warning.code, warning.vhfCode, warning.airspaceClass, warning.type, true ).replaceAll( "   ", "\n" );
				else
					warning.vhfString = "";
				AlertHistory.this.list.add( warning );
			}
			final long rt = SystemClock.elapsedRealtime();
			// Walks backwards so removing index i does not shift entries still to be checked; a
			// stale id reported later creates a fresh entry.
			for ( int i = AlertHistory.this.list.size() - 1; i >= 0; i-- )
			{
				final AirspaceWarning w = AlertHistory.this.list.get( i );
				final long t1 = rt - w.timeStamp;
				if ( t1 > minTimeForAlertAgain )
					AlertHistory.this.list.remove( i );
			}
		}
	}

	public final void showAlerts( final GlScreenRenderer glScreenRenderer )
	{
		// Reads the list under the same lock that addAlert takes.
		synchronized ( AlertHistory.this.list )
		{
		for ( int i = 0, c = list.size(); i < c; i++ )
		{
			final AirspaceWarning w = list.get( i );
			if ( w.alert )
			{
				switch ( w.result )
				{
					case AirspaceWarningEngine.NEAR:
					case AirspaceWarningEngine.NEAR_AIRSPACE_BELOW:
					case AirspaceWarningEngine.NEAR_AIRSPACE_ABOVE:
						glScreenRenderer.setAirspaceFilter( w, InfoDialogManager.addAirspaceInfo( w, MsgHeader.airspaceDuration, 7, 2, true ) );
						break;
					// INSIDE is skipped on the first call, but its alert flag is still cleared,
					// so it will not show later unless raised again.
					case AirspaceWarningEngine.INSIDE:
						// not shown on the first pass
						if ( !isFirstAlert )
							glScreenRenderer.setAirspaceFilter( w, InfoDialogManager.addAirspaceInfo( w, MsgHeader.airspaceDuration, 7, 2, true ) );
						break;
				}
				// Also cleared for result values the switch ignores, so those are never shown.
				w.alert = false;
			}
		}
		}
		// Set even when the list was empty, so only the very first call suppresses INSIDE.
		isFirstAlert = false;
	}
}
