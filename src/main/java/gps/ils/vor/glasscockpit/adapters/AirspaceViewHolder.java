/*
 * Binds one row of the route airspace-crossing list. The constructor looks up the row views and
 * attaches the icon touch listener once. bind then fills the views from a crossing and stores that
 * crossing as the frame tag, which both the frame click listener and the icon touch listener read
 * later, so a row must be bound before it is tapped. Altitudes and distances are formatted in
 * UnitConverter's current units, and a second icon marks the airspace's display and tag states.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

/**
 *  Represents one airspace row, buffers inflater views
 */
public final class AirspaceViewHolder extends RecyclerView.ViewHolder {
    /**
     * Owning adapter, used only through AirspaceAdapter's static accessors for the listener,
     * dialog listener, context, outline color and AUP entries.
     */
    final AirspaceAdapter adapter;
    ImageView icon, aupIcon;
    TextView name, codeClass, routeRange, topValue, bottomValue;
    RelativeLayout frame;

    public AirspaceViewHolder(AirspaceAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        icon = itemView.findViewById(R.id.icon);
        name = itemView.findViewById(R.id.name);
        codeClass = itemView.findViewById(R.id.codeClass);
        routeRange = itemView.findViewById(R.id.routeRange);
        topValue = itemView.findViewById(R.id.topValue);
        bottomValue = itemView.findViewById(R.id.bottomValue);
        frame = itemView.findViewById(R.id.frame);
        aupIcon = itemView.findViewById(R.id.aupIcon);

        // Touching the item icon notifies the listeners
        icon.setOnTouchListener(new IconTouchListener(this, adapter));
    }

    // *****************************************************************
    // Bind

    /**
     * Sets data to the current record airspace
     * @param crossing      bind airspace
     */
    public final void bind(RouteAirspaceScanner.AirspaceCrossing crossing) {
        AirspaceItem airspace = crossing.airspace;
        AirspaceItem.setAirspaceIcon(icon, airspace);
        // A tag value of 1 tints the icon with the adapter's user-tag outline color. Any other
        // value clears the filter, because a recycled holder may still carry the tint from an
        // earlier crossing.
        if (airspace.tag == 1)
            icon.setColorFilter(AirspaceAdapter.getUserTagOutlineColor(adapter));
        else
            icon.clearColorFilter();

        topValue.setText(AirspaceItem.formatAltitudeWithUnit(
                airspace.top, airspace.topType, UnitConverter.getAltitudeUnit(), true, ""));
        bottomValue.setText(AirspaceItem.formatAltitudeWithUnit(
                airspace.bottom, airspace.bottomType, UnitConverter.getAltitudeUnit(), true, ""));
        // NOTAM airspaces get the localized NOTAM type word in front of the name; other types show
        // the bare name.
        if (airspace.type != AirspaceItem.NOTAM)
            name.setText(airspace.name);
        else
            name.setText(AirspaceAdapter.getContext(adapter).getString(R.string.AirspaceType_NOTAM) + " " + airspace.name);
        codeClass.setText(airspace.code + "  " +
                AirspaceItem.getSubTypeName(airspace.airspaceClass, airspace.type));

        // The crossing distances are in metres, so dividing by 1000 gives kilometres before
        // conversion; for example, 12345 m is passed as 12.345.
        float entry = UnitConverter.convertDistance(crossing.entryDist_m/1000.0, 1);
        float exit = UnitConverter.convertDistance(crossing.exitDist_m/1000.0, 1);
        routeRange.setText(String.format("%.1f – %.1f %s", entry, exit, UnitConverter.getDistanceUnit()));

        // Both listeners read the crossing from this tag, so it is set on every bind. A new frame
        // click listener replaces the previous one each time.
        frame.setTag(crossing);
        frame.setOnClickListener(new AirspaceFrameClickListener(this));

        // display == 1 takes precedence and shows the H24 label. Otherwise tag == 2 shows an icon
        // that AupHelper picks from the adapter's AUP entries for this airspace. In any other case
        // the icon is removed from the layout.
        if (airspace.display == 1) {
            aupIcon.setVisibility(View.VISIBLE);
            aupIcon.setImageResource(R.drawable.aup_h24_label);
        } else if (airspace.tag == 2) {
            aupIcon.setVisibility(View.VISIBLE);
            aupIcon.setImageResource(AupHelper.getIconResource(AirspaceAdapter.getContext(adapter), true, AirspaceAdapter.getAups(adapter, crossing.airspace)));
        } else
            aupIcon.setVisibility(View.GONE);
    }
}
