/*
 * Shows one approach entry in a list row: bind fills icao, name, notes, an inbound course line and
 * two altitude values from a NavItem after the base holder's bind has run. The course follows the
 * global magnetic or true setting in NavigationState.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import geo.NavItem;

public final class ApproachItemHolder extends NavItemViewHolder {
    final NavItemAdapter navItemAdapter;
    TextView icao;
    TextView name;
    TextView notes;
    TextView inbound;
    TextView top;
    TextView bottom;

    public ApproachItemHolder(NavItemAdapter navItemAdapter, View view) {
        super(navItemAdapter, view);
        this.navItemAdapter = navItemAdapter;
        this.icao = (TextView) view.findViewById(R.id.icao);
        // The icao field is disabled so it is drawn in its disabled state.
        this.icao.setEnabled(false);
        this.name = (TextView) view.findViewById(R.id.name);
        this.notes = (TextView) view.findViewById(R.id.notes);
        this.inbound = (TextView) view.findViewById(R.id.inbound);
        this.top = (TextView) view.findViewById(R.id.topValue);
        this.bottom = (TextView) view.findViewById(R.id.bottomValue);
    }

    @Override // gps.ils.vor.glasscockpit.activities.navitem.NavItemViewHolder
    public final void bind(int i, NavItem navItem) {
        super.bind(i, navItem);
        String course;
        // In magnetic mode the magnetic variation is subtracted from the true direction and the
        // difference goes through normalizeCourse. For example, true 5 with variation 10 gives -5
        // before normalising. Otherwise the true direction is formatted unchanged.
        if (NavigationState.isDirMagnetic) {
            float f = navItem.trueDirection;
            course = NavItem.formatDirection(NavigationState.normalizeCourse(f - navItem.getMagVariation()));
        } else {
            course = NavItem.formatDirection(navItem.trueDirection);
        }
        // The suffix " R" is chosen only when descentAngle is strictly above 1.5, so exactly 1.5
        // gives " L".
        String sb = course.concat(navItem.descentAngle > 1.5f ? " R" : " L");
        AppUtils.setTextOrHide(this.icao, navItem.icao);
        AppUtils.setTextOrHide(this.name, navItem.name);
        TextView textView = this.notes;
        String notes = navItem.notes;
        // Notes equal to the name, ignoring case, are replaced by an empty string so the name is
        // not shown twice.
        if (navItem.name.equalsIgnoreCase(notes)) {
            notes = "";
        }
        AppUtils.setTextOrHide(textView, notes);
        AppUtils.setTextOrHide(this.inbound, sb);
        // top shows the threshold crossing altitude and bottom the elevation; the two calls differ
        // only in the first formatting flag.
        this.top.setText(NavItem.formatAltitude(navItem.thrCrossAlt, false, false));
        this.bottom.setText(NavItem.formatAltitude(navItem.elev, true, false));
    }
}
