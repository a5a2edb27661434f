/*
 * Flips an airspace's tag when its icon is clicked, writing the new value to the navigation
 * database first. The in-memory item and the icon change only if the database reports the update
 * succeeded; the row is then redrawn at its position found by id. Any exception is caught and
 * ignored.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.views.TagView;

/**
 * A tag icon click listener to toggle Tagged property
 *
 */
public final class TagToggleClickListener implements View.OnClickListener
{
	final AirspaceViewHolder holder;
	public TagToggleClickListener(AirspaceViewHolder holder)
	{ this.holder = holder; }

	@Override
	public void onClick(View v)
	{
		try
		{
			AirspaceItem airspace = (AirspaceItem) holder.item.data;
			TagView icon = holder.tagIcon;

			int tag = airspace.tag;
			// Any nonzero tag becomes 0 and 0 becomes 1, so 1 maps to 0 and 2 also maps to 0.
			tag = (tag == 0 ? 1 : 0);

			boolean updated = false;
			NavDatabase db = new NavDatabase();
			if (db.open(null, true))
			{
				updated = db.setAirspaceTag(tag, airspace.id);
				db.close();
			}

			if (updated)
			{
				airspace.tag = tag;
				if (icon != null) icon.applyTheme (tag);
			}

			int pos = AirspaceAdapter.indexOfId(AirspaceAdapter.getItems(holder.adapter), airspace.id);
			// A negative index means the airspace is not in the adapter's items, so no row is
			// redrawn.
			if (pos >= 0) holder.adapter.notifyItemChanged(pos);
		}
		catch (Exception ex) { }
	}
}
