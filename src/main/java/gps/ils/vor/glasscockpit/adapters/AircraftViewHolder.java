/*
 * Holds the views of one aircraft row and fills them from a RadarObject: the call sign with its
 * emitter, the altitude in the current unit, and a click listener tied to the row's position.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public final class AircraftViewHolder extends RecyclerView.ViewHolder
{
    RelativeLayout frame;
    final NearestObjectsAdapter adapter;
    TextView altitude;
    TextView callSigh;

    public AircraftViewHolder(NearestObjectsAdapter nearestObjectsAdapter, View view)
    {
        super(view);
        this.adapter = nearestObjectsAdapter;
        callSigh = view.findViewById(R.id.callSigh);
        altitude = view.findViewById(R.id.altitude);
        frame = view.findViewById(R.id.frame);
    }

    public void bind(RadarObject radarObject, int position)
    {
        callSigh.setText(radarObject.callSign + ", " + radarObject.emitter);

        // -1000000 marks an unknown altitude
        if (radarObject.altitude_m != -1000000)
        {
            // The converted altitude is rounded to a whole number before formatting, so a
            // converted 304.6 shows as 305 followed by the unit label.
            String data = String.format("%d", (Math.round(UnitConverter.convertAltitudeToCurrentUnit(radarObject.altitude_m, 1))));
            this.altitude.setText((data + " " + UnitConverter.getCurrentAltUnitLabel()));
            // Visibility is set in both branches because a recycled holder may still carry GONE
            // from an aircraft with unknown altitude.
            this.altitude.setVisibility(View.VISIBLE);
        }
        else
            this.altitude.setVisibility(View.GONE);

        frame.setTag(Integer.valueOf(position));
        // A new listener is created on each bind because a recycled holder gets a different
        // position.
        frame.setOnClickListener(new AircraftRowClickListener(this, position));
    }
}
