/*
 * Feeds a RecyclerView with nearest objects, each wrapped in a DistanceEntry. getObjectType maps
 * the wrapped object's class to a view type. onCreateViewHolder uses that type to inflate the
 * matching row layout and holder, and onBindViewHolder uses it to cast the holder and object back.
 * Holders and their click listeners reach the shared list, listener, context, dismiss control and
 * a cached outline colour through the static accessors, so a click acts on the same list the
 * adapter shows.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.dialogs.DialogControl;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.opengl.MapShape;
import gps.ils.vor.glasscockpit.tools.DistanceEntry;
import geo.NavItem;

import java.util.ArrayList;

public final class NearestObjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type ids; getObjectType, onCreateViewHolder and onBindViewHolder must agree on each
     * value.
     */
    private final static int TYPE_NOT_DEFINED = 0;
    private final static int TYPE_DATABASE_OBJECT = 1;
    private final static int TYPE_AIRSPACE = 2;
    private final static int TYPE_RADAR = 3;
    private final static int TYPE_NOTAM_GROUP = 4;
    private final static int TYPE_NRO_NOTAM = 5;

    private Context context;
    private ArrayList<DistanceEntry> nearestObjects;
    private AirspaceListener listener;
    private NearestDialogControl dismissListener;
    /**
     * Boxed so that null means not yet computed; getUserTagOutlineColor fills it on first use.
     */
    private Integer userTagOutlineColor;

    /**
     * The order of the instanceof checks decides the type for an object that matches more than one
     * class. A MapShape with detail 1 becomes an NRO NOTAM row, and any other detail becomes a
     * NOTAM group row. An object of any other class gets TYPE_NOT_DEFINED.
     */
    public final static int getObjectType(DistanceEntry o)
    {
        Object ent = o.object;
        if (ent instanceof NavItem)
        {
            return TYPE_DATABASE_OBJECT;
        }
        else if (ent instanceof RadarObject)
        {
            return TYPE_RADAR;
        }
        else if (ent instanceof AirspaceItem)
        {
            return TYPE_AIRSPACE;
        }
        else if (ent instanceof MapShape)
        {
            if (((MapShape)ent).detail == 1)
                return TYPE_NRO_NOTAM;
            else
                return TYPE_NOTAM_GROUP;
        }
        else
            return TYPE_NOT_DEFINED;
    }

    public NearestObjectsAdapter(Context context, ArrayList objects, AirspaceListener listener, DialogControl dismissListener)
    {
        Log.w("AAA", "NearestObjectsAdapter");
        this.context = context;
        // The list is stored by reference, so changes made to it elsewhere appear once the
        // RecyclerView is notified.
        this.nearestObjects = objects;
        this.listener = listener;
        this.dismissListener = dismissListener;
    }

    @Override
    public final int getItemViewType(int position)
    {
        return NearestObjectsAdapter.getObjectType(nearestObjects.get(position));
    }

    @Override
    public final int getItemCount()
    {
        // A null list counts as empty.
        return this.nearestObjects == null ? 0 : this.nearestObjects.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i)
    {
        DistanceEntry de = this.nearestObjects.get(i);
        // Any exception while binding one row is printed and swallowed, so that row keeps whatever
        // its holder showed before.
        try
        {
            // TYPE_NOT_DEFINED matches no case, so such rows are not bound.
            switch (NearestObjectsAdapter.getObjectType(de))
            {
                case NearestObjectsAdapter.TYPE_DATABASE_OBJECT:
                    ItemViewHolder groupDistanceEntry = (ItemViewHolder) recyclerViewHolder;
                    groupDistanceEntry.bind(i, (NavItem)de.object);
                    break;
                case TYPE_AIRSPACE:
                    NearestAirspaceViewHolder retryAtDistanceEntry = (NearestAirspaceViewHolder) recyclerViewHolder;
                    retryAtDistanceEntry.bind(i, (AirspaceItem) de.object);
                    break;
                case TYPE_RADAR:
                    AircraftViewHolder aircraftItemData = (AircraftViewHolder) recyclerViewHolder;
                    aircraftItemData.bind((RadarObject) de.object, i);
                    break;
                case TYPE_NOTAM_GROUP:
                    NotamViewHolder notamViewHolder = (NotamViewHolder) recyclerViewHolder;
                    notamViewHolder.bind((MapShape) de.object, i);
                    break;
                case TYPE_NRO_NOTAM:
                    NroNotamViewHolder nroNotamViewHolder = (NroNotamViewHolder) recyclerViewHolder;
                    nroNotamViewHolder.bind((MapShape) de.object, i);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vieGroup, int i)
    {
        // Rows are inflated against the parent with attachToRoot false, so they get the parent's
        // layout params while RecyclerView attaches them itself.
        LayoutInflater from = LayoutInflater.from(vieGroup.getContext());
        switch (i)
        {
            case TYPE_DATABASE_OBJECT:
                return new ItemViewHolder(this, from.inflate(R.layout.row_nearest_object_nav_item, vieGroup, false));
            case TYPE_AIRSPACE:
                return new NearestAirspaceViewHolder(this, from.inflate(R.layout.row_nearest_object_airspace, vieGroup, false));
            case TYPE_RADAR:
                return new AircraftViewHolder(this, from.inflate(R.layout.row_nearest_object_aircraft, vieGroup, false));
            case TYPE_NOTAM_GROUP:
                return new NotamViewHolder(this, from.inflate(R.layout.row_nearest_object_notam_group, vieGroup, false));
            case TYPE_NRO_NOTAM:
                return new NroNotamViewHolder(this, from.inflate(R.layout.row_nearest_object_nro_notam, vieGroup, false));
            default:
                return null;
        }
    }

    public static AirspaceListener getListener(NearestObjectsAdapter adapter)
    {
        return adapter.listener;
    }

    public static ArrayList<DistanceEntry> getNearestObjects(NearestObjectsAdapter adapter)
    {
        return adapter.nearestObjects;
    }

    public static Context getContext(NearestObjectsAdapter adapter)
    {
        return adapter.context;
    }

    /**
     * Looked up from AirspaceStyles once per adapter; later rows reuse the cached value.
     */
    public static int getUserTagOutlineColor(NearestObjectsAdapter adapter)
    {
        if (adapter.userTagOutlineColor == null)
            adapter.userTagOutlineColor = AirspaceStyles.userTagOutlineColor(adapter.context);
        return adapter.userTagOutlineColor;
    }

    public static NearestDialogControl getDismissListener(NearestObjectsAdapter adapter)
    {
        return adapter.dismissListener;
    }
}
