/*
 * Binds an ILS entry to its list row: after the base holder's bind, icao, notes, the entry name
 * and a runway length text from NavItemAdapter.formatRwyLength are each passed to
 * AppUtils.setTextOrHide.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import geo.NavItem;

public final class IlsItemHolder extends NavItemViewHolder {
    final NavItemAdapter navItemAdapter;
    TextView icao;
    TextView notes;
    TextView ilsName;
    TextView dimensions;

    public IlsItemHolder(NavItemAdapter navItemAdapter, View view) {
        super(navItemAdapter, view);
        this.navItemAdapter = navItemAdapter;
        this.icao = (TextView) view.findViewById(R.id.icao);
        // The icao field is disabled so it is drawn in its disabled state, as in the other item
        // holders.
        this.icao.setEnabled(false);
        this.notes = (TextView) view.findViewById(R.id.notes);
        this.ilsName = (TextView) view.findViewById(R.id.ilsName);
        this.dimensions = (TextView) view.findViewById(R.id.dimensions);
    }

    @Override // gps.ils.vor.glasscockpit.activities.navitem.NavItemViewHolder
    public final void bind(int i, NavItem navItem) {
        super.bind(i, navItem);
        AppUtils.setTextOrHide(this.icao, navItem.icao);
        AppUtils.setTextOrHide(this.notes, navItem.notes);
        AppUtils.setTextOrHide(this.ilsName, navItem.name);
        // The dimensions text uses the same runway length formatting as RunwayItemHolder.
        AppUtils.setTextOrHide(this.dimensions, NavItemAdapter.formatRwyLength(navItem));
    }
}
