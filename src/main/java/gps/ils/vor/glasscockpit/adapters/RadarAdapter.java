package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.opengl.RadarOverlay;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.ArrayList;

/**
 *  Recycler view adapter for traffic, works with Recycler view, inflates cell views
 */
public final class RadarAdapter extends RecyclerView.Adapter {
    private static final int ITEM_TYPE_AIRCRAFT = 0;

    private ArrayList<RadarObject> rowList = new ArrayList<>();
    private Context appContext;
    private long currTime_s;        // used to calculate age [s]

    /**
     * Creates adapter instance
     * @param context    app context
     */
    public RadarAdapter(Context context) {
        appContext = context;
    }

    // *****************************************************************
    // PUBLIC

    /**
     * Sets traffic rows to the adapter
     * @param rowList    traffic rows
     */
    @SuppressWarnings("unchecked")
    public final void setRows(ArrayList rowList) {
        // Unchecked cast: the caller must pass RadarObject elements, otherwise onBindViewHolder
        // fails with a ClassCastException.
        this.rowList = (ArrayList<RadarObject>)rowList;
        // Snapshot of "now" in seconds, taken once per row set so every row's age is measured from
        // the same instant until the next setRows call.
        currTime_s = System.currentTimeMillis() / 1000;
        notifyDataSetChanged();
    }

    // *****************************************************************
    // RecyclerView.Adapter

    /**
     * Classifies cell view
     * @param pos   position of cell
     * @return      cell type
     */
    @Override
    public final int getItemViewType(int pos) {
        // Only one row type exists, so every position maps to the same layout.
        return ITEM_TYPE_AIRCRAFT;
    }

    /**
     * Recycles cell view, sets values
     * @param holder    view holder to be updated
     * @param pos       position of cell
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        RadarViewHolder radarHolder = (RadarViewHolder)holder;
        RadarObject info = rowList.get(pos);

        radarHolder.callSign.setText(info.callSign);

        // Source codes other than 1 and 2 show an empty label.
        radarHolder.source.setText(
                info.source == 1 ? "FIF" :
                info.source == 2 ? "GDL" : "");

        String distStr = "";
        // Distance is left blank when the value is flagged invalid.
        if (!UnitConverter.isInvalid((float)info.distance_m)) {
            float value = UnitConverter.convertDistance(info.distance_m/1000.0, 1);
            // Precision drops as the value grows: 0.456 gives "0.46", 5.43 gives "5.4", 12.7 gives
            // "13", each followed by the unit.
            distStr = value<1.0f? String.format("%.2f %s", value, UnitConverter.getDistanceUnit()) :
                      value<10.0f? String.format("%.1f %s", value, UnitConverter.getDistanceUnit()) :
                                   String.format("%.0f %s", value, UnitConverter.getDistanceUnit());
        }
        radarHolder.distance.setText(distStr);
        // Age is whole seconds from the setRows snapshot back to the object's time, so it does not
        // advance until rows are set again.
        long age_s = radarHolder.adapter.currTime_s - info.time;
        // Anything older than an hour shows ">60" instead of minutes and seconds.
        if (age_s > 3600L) {
            radarHolder.age.setText(">60");
        } else {
            long age_m = age_s / 60;
            long age_rest_s = age_s % 60;
            // For example, 125 s gives "02:05".
            radarHolder.age.setText(String.format("%02d:%02d", age_m, age_rest_s));
        }

        // All four fields share one age-based color so a whole row fades together.
        int color = RadarOverlay.colorForAge(age_s);
        radarHolder.callSign.setTextColor(color);
        radarHolder.distance.setTextColor(color);
        radarHolder.source.setTextColor(color);
        radarHolder.age.setTextColor(color);
    }

    /**
     * Returns holder for the cell type, inflates cell view
     * @param parent   here the list view
     * @param vType    type
     * @return         inflated cell view
     */
    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_radar_traffic_row, parent, false);
        return new RadarViewHolder(this, v);
    }

    /**
     * Returns cell count
     * @return  cell count
     */
    @Override
    public final int getItemCount() {
        // A null row list counts as empty.
        return rowList==null? 0 : rowList.size(); }
}
