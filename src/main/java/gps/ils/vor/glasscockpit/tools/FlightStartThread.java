/*
 * Starts an automatic logbook recording on its own thread. It asks the LogbookTracker whether
 * recording should begin at the given location and, if so, builds a new LogbookEntry header
 * through the tracker and saves it. The departure is the airport nearest to NavigationState's
 * current coordinates, not the location passed in. A successful save marks the tracker as
 * recording that entry, and a failed save calls stopRecording instead.
 */
package gps.ils.vor.glasscockpit.tools;

import android.location.Location;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;

import aircraft.Aircraft;
import aircraft.Pilot;

public final class FlightStartThread extends Thread
{
    private final LogbookTracker auto;
    private final Location loc;

    public FlightStartThread( LogbookTracker auto_, Location loc_ )
    {
        super();
        auto = auto_;
        loc = loc_;
    }

    @Override
    public final void run()
    {
        // The in-header flag is raised before any work and cleared on each normal exit, so it
        // stays true while the header is being built.
        auto.setInHeaderThread( true );
        // Check if recording should be started
        if( ! auto.shouldStartRecording( loc ) )
        {
            auto.setInHeaderThread( false );
            return;
        }

        auto.setHeader( new LogbookEntry() );
        auto.getHeader().issueType = 5;
        auto.getHeader().dep = auto.findNearestAirportIcao( NavigationState.currLatitude, NavigationState.currLongitude );
        auto.getHeader().landingsTotal = 0; // Don't know
        auto.getHeader().flightTrackMetre = auto.getTrackDistanceMetres();

        if( LogbookTracker.isAutoMode() )
        {
            // In auto mode the takeoff time is the current time rounded to the minute. The record
            // start time keeps full milliseconds. Both use the tracker's time zone.
            auto.getHeader().takeoffTime = LogbookEntry.getCurrentMinuteMillis( LogbookTracker.getTimeZone() );
            LogbookTracker.setStartRecordTime( LogbookEntry.getCurrentTimeMillis( LogbookTracker.getTimeZone() ) );
            if( LogbookTracker.isAllowSaveTrack() )
            {
                if( LogbookTracker.isNotifyEnabled() )
                    AppUtils.sendProgressMessage( 47, R.string.AutoLokbook_Start, auto.handlerProgress, "" );
                else
                if( LogbookTracker.isNotifyEnabled() )
                    AppUtils.sendProgressMessage( 47, R.string.AutoLokbook_Start1, auto.handlerProgress, "" );
            }
        }
        else    // Manual start of the recording
            auto.getHeader().takeoffTime = LogbookTracker.getManualStartTime();

        auto.getHeader().aircraft = Aircraft.getActiveAircraft( auto.getContext() );
        // With no active aircraft, a blank Aircraft is stored and the designator and engine type
        // keep their defaults.
        if( auto.getHeader().aircraft == null )
            auto.getHeader().aircraft = new Aircraft();
        else
        {
            auto.getHeader().designator = auto.getHeader().aircraft.designator;
            auto.getHeader().engineType = LogbookEntry.convertIssueType( auto.getHeader().aircraft.engineNum );
        }

        Pilot.loadActivePilot( auto.getHeader().pilot1, auto.getContext(), 1 );
        Pilot.loadActivePilot( auto.getHeader().pilot2, auto.getContext(), 2 );

        // A result of 0 from saveEntry means the entry was saved. The entry id is read only after
        // saving, and it becomes the recorded id with a fix count of 0.
        if( auto.getHeader().saveEntry( -1L ) == 0 )
        {
            LogbookTracker.setStatus( 1 );
            LogbookTracker.setRecordedId( auto.getHeader().id );
            LogbookTracker.setRecordedFixNum( 0 );
        }
        else
        {
            auto.stopRecording( 0 );
        }
        auto.setInHeaderThread( false );
    }
}
