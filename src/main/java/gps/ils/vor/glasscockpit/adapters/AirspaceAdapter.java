/*
 * Feeds a RecyclerView with the airspace crossings of a route, one row_route_airspace row per
 * crossing, bound by AirspaceViewHolder. The holder receives the adapter and reaches its context,
 * listeners, cached AUPs and outline color through the static getters. AUP lookups and the outline
 * color are loaded lazily and kept per adapter; setPierces swaps the list and empties the AUP
 * cache so the new rows load fresh records.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.aup.AupRecord;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import gps.ils.vor.glasscockpit.tools.ListUtils;

public final class AirspaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<RouteAirspaceScanner.AirspaceCrossing> pierces;
    private ActionHost listener;
    private DismissListener dialogListener;
    private Integer userTagOutlineColor;
    // AUPs per "countryCode/code" key, loaded on first request.
    private final HashMap<String, AupRecord[]> aupsCache = new HashMap<>();

    public AirspaceAdapter(Context context, ArrayList<RouteAirspaceScanner.AirspaceCrossing> pierces,
                           ActionHost listener, DismissListener dialogListener) {
        this.context = context;
        this.pierces = pierces;
        this.listener = listener;
        this.dialogListener = dialogListener;
    }

    public static DismissListener getDialogListener(AirspaceAdapter adapter) {
        return adapter.dialogListener;
    }

    public static ActionHost getListener(AirspaceAdapter adapter) {
        return adapter.listener;
    }

    /**
     * Loads an airspace's AUPs from NavDatabase at the current UTC time on the first request for
     * its country/code key, then returns the stored array on later calls. Those calls reuse
     * records loaded at that earlier moment until setPierces clears the cache. Because containsKey
     * is checked rather than a null value, a null result is stored too and never retried.
     */
    public static AupRecord[] getAups(AirspaceAdapter adapter, AirspaceItem asItem) {
        String key = asItem.countryCode + "/" + asItem.code;
        if (!adapter.aupsCache.containsKey(key))
            adapter.aupsCache.put(key, NavDatabase.loadAups(AppUtils.getUtcNowMillis(), asItem.countryCode, asItem.code));
        return adapter.aupsCache.get(key);
    }

    public static int getUserTagOutlineColor(AirspaceAdapter adapter) {
        // The field is a boxed Integer so that null can mean not yet resolved; the color is read
        // from the context once per adapter.
        if (adapter.userTagOutlineColor == null)
            adapter.userTagOutlineColor = AirspaceStyles.userTagOutlineColor(adapter.context);
        return adapter.userTagOutlineColor;
    }

    public static Context getContext(AirspaceAdapter adapter) {
        return adapter.context;
    }

    /** Replaces the list, drops the cached AUPs and repaints. */
    public void setPierces(ArrayList<RouteAirspaceScanner.AirspaceCrossing> pierces) {
        this.pierces = pierces;
        this.aupsCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than failing.
        return pierces == null ? 0 : pierces.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AirspaceViewHolder viewHolder = (AirspaceViewHolder) holder;
        // A failing bind is printed and dropped, so one bad crossing does not break the rest of
        // the list.
        try {
            viewHolder.bind(pierces.get(position));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ListUtils.inflate(parent, R.layout.row_route_airspace,
                parent, false);
        return new AirspaceViewHolder(this, itemView);
    }
}
