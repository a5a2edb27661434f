/*
 * Binds a navaid entry to its list row: after the base holder's bind, icao, notes and the entry
 * name are each passed to AppUtils.setTextOrHide with no other formatting.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import geo.NavItem;

public final class NavAidItemHolder extends NavItemViewHolder {
    final NavItemAdapter navItemAdapter;
    TextView icao;
    TextView notes;
    TextView navName;

    public NavAidItemHolder(NavItemAdapter navItemAdapter, View view) {
        super(navItemAdapter, view);
        this.navItemAdapter = navItemAdapter;
        this.icao = (TextView) view.findViewById(R.id.icao);
        // The icao field is disabled so it is drawn in its disabled state, matching the other item
        // holders.
        this.icao.setEnabled(false);
        this.notes = (TextView) view.findViewById(R.id.notes);
        this.navName = (TextView) view.findViewById(R.id.navName);
    }

    @Override // gps.ils.vor.glasscockpit.activities.navitem.NavItemViewHolder
    public final void bind(int i, NavItem navItem) {
        super.bind(i, navItem);
        AppUtils.setTextOrHide(this.icao, navItem.icao);
        AppUtils.setTextOrHide(this.notes, navItem.notes);
        AppUtils.setTextOrHide(this.navName, navItem.name);
    }
}
