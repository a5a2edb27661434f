/*
 * Writes a time picked in a dialog into the waypoint editor's desired-time field, formatted by
 * Waypoint.formatHhMm.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Button;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ItemChosenListener;

public final class DesiredTimeListener implements ItemChosenListener {

    final RouteWptEdit routeWptEdit;

    public DesiredTimeListener(RouteWptEdit routeWptEdit) {
        this.routeWptEdit = routeWptEdit;
    }

    @Override
    public void onItemChosen(long timestamp, String commaSeparatedFields) {
        TextView label = (Button) routeWptEdit.findViewById(R.id.desiredTimeEdit);
        label.setText(Waypoint.formatHhMm(routeWptEdit, timestamp));
    }
}
