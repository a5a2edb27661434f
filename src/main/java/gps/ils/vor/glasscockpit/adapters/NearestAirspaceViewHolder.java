/*
 * Holds the views of one airspace row of the nearest-objects list and fills them from an
 * AirspaceItem: the icon and its tag color, top and bottom altitudes, name, code and class, the
 * VHF line and the AUP label. The constructor looks the views up once and attaches a touch
 * listener to the icon. bind() runs for each position as rows are recycled, so every branch sets
 * or resets the view it touches. The frame carries the bound airspace in its tag, together with a
 * click listener made for this holder.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.tools.DistanceEntry;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public final class NearestAirspaceViewHolder extends RecyclerView.ViewHolder {

    /**
     * bind() reads the context, the nearest-objects list and the outline color through
     * NearestObjectsAdapter's static accessors, passing this adapter.
     */
    final NearestObjectsAdapter adapter;
    ImageView icon;
    TextView name;
    TextView codeClass;
    TextView topValue;
    TextView bottomValue;
    TextView vhf;
    RelativeLayout frame;
    ImageView aupIcon;

    public NearestAirspaceViewHolder(NearestObjectsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        icon = itemView.findViewById(R.id.icon);
        name = itemView.findViewById(R.id.name);
        codeClass = itemView.findViewById(R.id.codeClass);
        topValue = itemView.findViewById(R.id.topValue);
        bottomValue = itemView.findViewById(R.id.bottomValue);
        vhf = itemView.findViewById(R.id.vhf);
        frame = itemView.findViewById(R.id.frame);
        aupIcon = itemView.findViewById(R.id.aupIcon);
        // Set once here, because the icon view stays with the holder across every later bind.
        icon.setOnTouchListener(new AirspaceTouchListener(this, adapter));
    }


    /**
     * position must index the adapter's nearest-objects list at the same entry asItem came from,
     * because the AUP part below reads that entry again by position.
     */
    public void bind(int position, AirspaceItem asItem) {
        AirspaceItem.setAirspaceIcon(icon, asItem);
        // Tag 1 marks a user-tagged airspace and gets the outline color; other values clear a
        // filter left by recycling.
        if (asItem.tag == 1)
            icon.setColorFilter(NearestObjectsAdapter.getUserTagOutlineColor(adapter));
        else
            icon.clearColorFilter();
        // The altitude unit is read on every bind, so a changed unit setting shows as soon as rows
        // are rebound.
        topValue.setText(AirspaceItem.formatAltitudeWithUnit(asItem.top, asItem.topType, UnitConverter.getAltUnit(), true, ""));
        bottomValue.setText(AirspaceItem.formatAltitudeWithUnit(asItem.bottom, asItem.bottomType, UnitConverter.getAltUnit(), true, ""));
        // Type 12 gets the NOTAM label in front of its name.
        if (asItem.type != AirspaceItem.NOTAM) {
            name.setText(asItem.name);
        } else {
            name.setText(NearestObjectsAdapter.getContext(adapter).getString(R.string.AirspaceType_NOTAM) + " " + asItem.name);
        }
        // Two spaces separate the code from the sub-type name; an empty code leaves the line
        // starting with those spaces.
        codeClass.setText(asItem.code + "  " + AirspaceItem.getSubTypeName(asItem.airspaceClass, asItem.type));
        // Expects vhf never to be null; an empty value hides the line.
        if (asItem.vhf.isEmpty())
            vhf.setVisibility(View.GONE);
        else {
            vhf.setVisibility(View.VISIBLE);
            vhf.setText(asItem.vhf);
        }
        // The tag is the AirspaceItem itself, not a position as in the nav item rows, so it stays
        // with the object that was bound.
        frame.setTag(asItem);
        // A new listener is made on each bind and replaces the one set for the row's previous
        // item.
        frame.setOnClickListener(new AirspaceClickListener(this));
        // Display 1 always shows the H24 label, whatever AUPs the entry has.
        if (asItem.display == 1) {
            aupIcon.setVisibility(View.VISIBLE);
            aupIcon.setImageResource(R.drawable.aup_h24_label);
            // Returning here skips the per-position AUP look-up below.
            return;
        }
        // AUP label only for rows whose list entry carries AUPs.
        if (((DistanceEntry) NearestObjectsAdapter.getNearestObjects(adapter).get(position)).aups == null) {
            // Without AUPs the label is hidden, which also clears a label left over from a
            // recycled row.
            aupIcon.setVisibility(View.GONE);
        } else {
            aupIcon.setVisibility(View.VISIBLE);
            // The flag passed to getIconResource is whether the airspace tag equals 2; tag 1 only
            // colors the icon above.
            aupIcon.setImageResource(AupHelper.getIconResource(NearestObjectsAdapter.getContext(adapter),
                    asItem.tag == 2,
                    ((DistanceEntry) NearestObjectsAdapter.getNearestObjects(adapter).get(position)).aups));
        }
    }
}
