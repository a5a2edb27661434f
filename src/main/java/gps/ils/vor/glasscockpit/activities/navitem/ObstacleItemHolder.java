/*
 * Binds an obstacle entry to its list row: the name goes through AppUtils.setTextOrHide, and a
 * single elevation line is built in the user's altitude unit.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import geo.NavItem;

public final class ObstacleItemHolder extends NavItemViewHolder {
    final NavItemAdapter navItemAdapter;
    TextView name;
    TextView elev;

    public ObstacleItemHolder(NavItemAdapter navItemAdapter, View view) {
        super(navItemAdapter, view);
        this.navItemAdapter = navItemAdapter;
        this.name = (TextView) view.findViewById(R.id.name);
        this.elev = (TextView) view.findViewById(R.id.obstElev);
    }

    @Override // gps.ils.vor.glasscockpit.activities.navitem.NavItemViewHolder
    public final void bind(int i, NavItem navItem) {
        String elevText;
        super.bind(i, navItem);
        AppUtils.setTextOrHide(this.name, navItem.name);
        // An elevation equal to -1000000 produces an empty line instead of a number.
        if (navItem.elev == -1000000.0f) {
            elevText = "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(NavItemAdapter.getElevLabel(this.navItemAdapter));
            sb.append(" ");
            // The shown value is elev plus thrCrossAlt, converted from unit code 0 to the current
            // unit and truncated by the int cast. For example, 300 + 50 = 350 before conversion,
            // and a converted 106.7 shows as 106.
            sb.append((int) NavigationState.convertAltitude(navItem.elev + navItem.thrCrossAlt, 0, NavigationState.getAltUnit()));
            sb.append(" ");
            sb.append(NavigationState.getCurrentAltUnitLabel());
            elevText = sb.toString();
        }
        this.elev.setText(elevText);
    }
}
