package gps.ils.vor.glasscockpit.activities.notam_faa;

import kotlin.jvm.functions.Function1;

import gps.ils.vor.glasscockpit.data.notam.faa.Notam;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;

/**
 * Handles a change of the map-display segment on a row. The new mode is saved to the database, and
 * the old value is restored if saving fails.
 */
public final class MapDisplayCallback implements Function1<Object, Object>
{
    final NotamViewHolder holder;
    final NotamFaaListAdapter adapter;

    public MapDisplayCallback( NotamViewHolder notamViewHolder1, NotamFaaListAdapter notamFaaListAdapter )
    {
        holder = notamViewHolder1;
        adapter = notamFaaListAdapter;
    }

    @Override
    public final Object invoke( Object arg )
    {
        Integer i2 = (Integer)arg;
        NotamViewHolder viewHolder = holder;
        int i4 = i2;
        int i5 = 2;
        // segment index to map display mode: 1 hide, 2 icon, 3 area
        switch (i4)
        {
            case 1:
            {
                i5 = 2;
                break;
            }
            case 2:
            {
                i5 = 3;
                break;
            }
            default:
            {
                i5 = 1;
            }
        }
        int i7 = viewHolder.notam.getStatusDisplayType();
        Notam notam9 = viewHolder.notam;
        int old = notam9.mapDisplay;
        // Picking the mode that equals the status default is stored as 0, so the notam keeps
        // following its default.
        int value = i5 == i7 ? 0 : i5;
        notam9.mapDisplay = value;
        boolean success = NotamDatabase.updateMapDisplay( value, notam9.id );
        // The failed write is rolled back in memory and the control is redrawn from the old value.
        if (!success)
        {
            Notam n = viewHolder.notam;
            n.mapDisplay = old;
            viewHolder.refreshMapDisplay();
        }
        else
        {
            viewHolder.updateButtonColors( viewHolder.notam.getMapDisplayMode() );
            NotamFaaListAdapter.syncMapDisplay( viewHolder.adapter, viewHolder.notam );
        }
        return null;
    }
}
