/*
 * View holder for one RadarAdapter traffic row. It caches the call sign, distance, source and age
 * text views once, so onBindViewHolder can set them directly.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

/**
 *  Represents one traffic row, buffers inflater views
 */
public final class RadarViewHolder extends RecyclerView.ViewHolder {
    /**
     * This back-reference lets binding read the adapter's currTime_s when it computes the age.
     */
    final RadarAdapter adapter;
    TextView callSign, distance, source, age;
    public RadarViewHolder(RadarAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        callSign = itemView.findViewById(R.id.callSign);
        distance = itemView.findViewById(R.id.distance);
        source = itemView.findViewById(R.id.source);
        age = itemView.findViewById(R.id.age);
    }
}
