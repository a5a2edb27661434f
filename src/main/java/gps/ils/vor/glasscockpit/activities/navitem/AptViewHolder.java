/*
 * Binds one airport-style nav item row. The shared parts are bound by the base class first. Then
 * the name view shows the item's notes and the frequency view is filled or hidden through
 * AppUtils.setTextOrHide.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import geo.NavItem;

public final class AptViewHolder extends NavItemViewHolder {

    private final NavItemAdapter adapter;

    TextView  icao;
    TextView aptName;
    TextView  vhf;
    
    public AptViewHolder(NavItemAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;
        icao = view.findViewById(R.id.icao);
        icao.setEnabled(false);
        aptName = view.findViewById(R.id.aptName);
        vhf     = view.findViewById(R.id.vhf);
    }

    @Override
    public final void bind(int position, NavItem item) {
        super.bind(position, item);
        aptName.setText(item.notes);
        // The code view falls back to the item's name when its ICAO string is empty, so every row
        // still shows an identifier.
        AppUtils.setTextOrHide(icao, item.icao.isEmpty() ? item.name : item.icao);
        AppUtils.setTextOrHide(vhf, item.vhf);
    }    	    
    
}
