/*
 * Shows one MapShape as an NRO NOTAM row of the nearest-objects list. It shows the shape's notes
 * as the NOTAM number, its ICAO code, and its top and bottom altitude limits formatted in the
 * current altitude unit. bind also keeps the shape and installs a GroupClickListener built from it
 * on the row frame.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.AltitudeLimit;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.opengl.MapShape;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public final class NroNotamViewHolder extends RecyclerView.ViewHolder
{
    RelativeLayout frame;
    final NearestObjectsAdapter adapter;
    AppCompatTextView notamNum;
    AppCompatTextView icao;

    AppCompatTextView topValue;
    AppCompatTextView bottomValue;
    LinearLayoutCompat altLayout;

    /**
     * The shape from the latest bind; it is replaced each time the recycled holder is bound again.
     */
    MapShape noRwyObject;

    public NroNotamViewHolder(NearestObjectsAdapter nearestObjectsAdapter, View view)
    {
        super(view);
        this.adapter = nearestObjectsAdapter;
        frame = view.findViewById(R.id.frame);
        notamNum = view.findViewById(R.id.notamNum);
        icao = view.findViewById(R.id.icao);
        topValue = view.findViewById(R.id.topValue);
        bottomValue = view.findViewById(R.id.bottomValue);
        altLayout = view.findViewById(R.id.altitudeLayout);
    }

    public void bind(MapShape noRwyObject, int position)
    {
        this.noRwyObject = noRwyObject;
        notamNum.setText(noRwyObject.notes);
        // Concatenating with an empty string turns icao into a String before it is set on the
        // view.
        icao.setText("" + noRwyObject.icao);
        AltitudeLimit bottom = noRwyObject.bottom;
        // top is assigned inside the condition below only after bottom is known to be non-null.
        // The null checks therefore run before either type check reads a field.
        AltitudeLimit top;
        // Altitude row is shown only when both limits are present and have a defined type
        if (bottom == null || (top = noRwyObject.top) == null || bottom.type == 0 || top.type == 0)
        {
            altLayout.setVisibility(View.GONE);
        }
        else
        {
            altLayout.setVisibility(View.VISIBLE);
            // Both limits go through the same formatter with the unit currently chosen in
            // UnitConverter, so they always appear in matching units.
            topValue.setText(AirspaceItem.formatAltitudeWithUnit(noRwyObject.top.alt, noRwyObject.top.type, UnitConverter.getAltUnit(), true, ""));
            bottomValue.setText(AirspaceItem.formatAltitudeWithUnit(noRwyObject.bottom.alt, noRwyObject.bottom.type, UnitConverter.getAltUnit(), true, ""));
        }
        // Stored on every bind so the tag matches the row the recycled holder now shows.
        frame.setTag(position);
        frame.setOnClickListener(new GroupClickListener(this, noRwyObject));
    }
}
