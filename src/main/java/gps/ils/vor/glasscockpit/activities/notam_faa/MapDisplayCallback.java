/*
 * Reacts to a change on a row's segmented map-display control. It maps the chosen segment to a
 * display mode, stores that mode on the NOTAM and in the database, and then updates the row. If
 * the database write fails, the previous in-memory value is restored and the control is redrawn
 * from it, so view and NOTAM stay consistent.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import kotlin.jvm.functions.Function1;

import gps.ils.vor.glasscockpit.data.notam.faa.Notam;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;

public final class MapDisplayCallback implements Function1<Object, Object>
{
    final NotamViewHolder holder;
    final NotamFaaListAdapter adapter;

    public MapDisplayCallback( NotamViewHolder viewHolder, NotamFaaListAdapter listAdapter )
    {
        holder = viewHolder;
        adapter = listAdapter;
    }

    @Override
    public final Object invoke( Object arg )
    {
        Integer segment = (Integer)arg;
        NotamViewHolder viewHolder = holder;
        int segmentIndex = segment;
        int mode = 2;
        // segment index to map display mode: 1 hide, 2 icon, 3 area
        switch (segmentIndex)
        {
            case 1:
            {
                mode = 2;
                break;
            }
            case 2:
            {
                mode = 3;
                break;
            }
            default:
            {
                mode = 1;
            }
        }
        int statusDisplayType = viewHolder.notam.getStatusDisplayType();
        Notam notam = viewHolder.notam;
        int old = notam.mapDisplay;
        // A mode equal to the NOTAM's status display type is stored as 0. For example, choosing
        // segment 1 (mode 2) when getStatusDisplayType returns 2 saves 0 rather than 2.
        int value = mode == statusDisplayType ? 0 : mode;
        notam.mapDisplay = value;
        boolean success = NotamDatabase.updateMapDisplay( value, notam.id );
        if (!success)
        {
            Notam n = viewHolder.notam;
            n.mapDisplay = old;
            viewHolder.refreshMapDisplay();
        }
        else
        {
            viewHolder.updateButtonColors( viewHolder.notam.getMapDisplayMode() );
            // On success the buttons are recolored from getMapDisplayMode and the adapter is told
            // of the new value for this NOTAM.
            NotamFaaListAdapter.syncMapDisplay( viewHolder.adapter, viewHolder.notam );
        }
        return null;
    }
}
