/*
 * Row holder for items that show a name and notes in addition to the shared row content bound by
 * NavItemViewHolder.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import geo.NavItem;

public final class NamedNavItemViewHolder extends NavItemViewHolder
{
    final NavItemAdapter adapter;
    TextView name;
    TextView notes;

    public NamedNavItemViewHolder(NavItemAdapter adapter, View view)
    {
        super(adapter, view);
        this.adapter = adapter;
        name = (TextView)view.findViewById(R.id.name);
        notes = (TextView)view.findViewById(R.id.notes);
    }

    @Override
    public final void bind(int whichOne, NavItem what)
    {
        // super.bind runs first so holderNavItem and the common views are set before the name. The
        // notes go through AppUtils.setTextOrHide, as the path does in the base class.
        super.bind(whichOne, what);
        name.setText(what.name);
        AppUtils.setTextOrHide(notes, what.notes);
    }
}
