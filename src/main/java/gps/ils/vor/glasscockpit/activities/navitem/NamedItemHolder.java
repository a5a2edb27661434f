/*
 * Binds a named entry to its list row: for marker entries the name is prefixed with IM, MM or OM,
 * chosen from the item's detail code. After the base holder's bind, icao, the prefixed name and
 * notes are each passed to AppUtils.setTextOrHide.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

public final class NamedItemHolder extends NavItemViewHolder {
    final NavItemAdapter navItemAdapter;
    TextView icao;
    TextView name;
    TextView notes;

    public NamedItemHolder(NavItemAdapter navItemAdapter, View view) {
        super(navItemAdapter, view);
        this.navItemAdapter = navItemAdapter;
        this.icao = (TextView) view.findViewById(R.id.icao);
        this.icao.setEnabled(false);
        this.name = (TextView) view.findViewById(R.id.name);
        this.notes = (TextView) view.findViewById(R.id.notes);
    }

    @Override // gps.ils.vor.glasscockpit.activities.navitem.NavItemViewHolder
    public final void bind(int i, NavItem navItem) {
        String markerPrefix;
        super.bind(i, navItem);
        int detail = navItem.detail;
        // Only the three marker detail codes give a prefix. The final else is reached only when
        // detail equals DETAIL_MB_OM, and every other code leaves the prefix empty.
        if (detail == NavItem.DETAIL_MB_IM) {
            markerPrefix = "IM";
        } else if (detail == NavItem.DETAIL_MB_MM) {
            markerPrefix = "MM";
        } else if (detail != NavItem.DETAIL_MB_OM) {
            markerPrefix = "";
        } else {
            markerPrefix = "OM";
        }
        AppUtils.setTextOrHide(this.icao, navItem.icao);
        // The name text is built by TextBuilder from the prefix, a space argument and the item
        // name.
        AppUtils.setTextOrHide(this.name, TextBuilder.newBuilder(markerPrefix, " ").append(navItem.name).toString());
        AppUtils.setTextOrHide(this.notes, navItem.notes);
    }
}
