/*
 * Binds DownloadNavDatabase country entries to rows and keeps at most one imported row "armed" for
 * deletion in deleteArmedPos. Passing a new position to setDeleteArmed arms that row, and passing
 * the already armed position disarms it and starts the delete. Each change redraws the affected
 * rows, so the bin icon follows the state.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

public final class NavDatabaseAdapter extends RecyclerView.Adapter {

	private final ArrayList<DownloadNavDatabase.CountryEntry> list;
	private final CountryRowListener listener;
	/**
	 * -1 means no row is armed; any other value is the position whose bin is drawn open.
	 */
	private int deleteArmedPos = -1;

	public NavDatabaseAdapter(ArrayList<DownloadNavDatabase.CountryEntry> l, NavDatabaseListener nvl) {
		list = l;
		listener = nvl;
	}

	public final void clearDeleteArmed() {
		// Disarms without deleting and redraws the formerly armed row, if there was one.
		final int oldPosition = deleteArmedPos;
		deleteArmedPos = -1;
		if(oldPosition != -1)
			notifyItemChanged(oldPosition);
	}

	public static void setDeleteArmed(NavDatabaseAdapter adapter, int deleteArmedPos) {
		// -1 is ignored, so it neither disarms nor deletes.
		if(deleteArmedPos == -1)
			return;
		if(adapter.deleteArmedPos != deleteArmedPos) {						// Delete arm/disarm only
			// Example: if row 2 is armed and 5 is passed, row 2 is redrawn closed and row 5 is
			// redrawn open.
			final int previousArmed = adapter.deleteArmedPos;
			adapter.deleteArmedPos = deleteArmedPos;
			if(previousArmed != -1)
				adapter.notifyItemChanged(previousArmed);
			adapter.notifyItemChanged(deleteArmedPos);
		} else {															// Delete action
			adapter.deleteArmedPos = -1;
			adapter.notifyItemChanged(deleteArmedPos);
			// The delete needs the listener's screen, so without a listener the row is only
			// disarmed; the listener must be a NavDatabaseListener for the cast.
			if(adapter.listener != null)
				DownloadNavDatabase.startDelete(((NavDatabaseListener)adapter.listener).navDatabase, deleteArmedPos);
		}
	}

	public static CountryRowListener getListener(NavDatabaseAdapter adapter) {
		return adapter.listener;
	}

	@Override
	public final int getItemCount() {
		return list.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		CountryViewHolder cvh = (CountryViewHolder)vh;
		// Basic data
		DownloadNavDatabase.CountryEntry e = list.get(position);
		cvh.countryName.setText(e.name);
		String codes = "";
		for(int i = 0; i < e.codes.size(); i++)
			codes = StringUtils.concat(TextBuilder.of(codes), e.codes.get(i), " ");
		cvh.countryCodes.setText(codes);
		// Select checkbox
		cvh.countryCheckBox.setChecked(e.isSelected);
		cvh.countryCheckBox.setOnClickListener(new CountryCheckClickListener(this, cvh));
		// Delete button only for imported countries
		if(e.isImported) {
			// Delete icon opens when delete is armed
			cvh.deleteButton.setImageResource(deleteArmedPos == position ? R.drawable.icon_delete_red_open : R.drawable.icon_delete_red);
			cvh.deleteButton.setVisibility(View.VISIBLE);
			cvh.deleteButton.setOnClickListener(new FolderClickListener(this, cvh));
		} else {
			// INVISIBLE keeps the button's space in the row, and the click listener is cleared so
			// a recycled row cannot start a delete.
			cvh.deleteButton.setVisibility(View.INVISIBLE);
			cvh.deleteButton.setOnClickListener(null);
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = gps.ils.vor.glasscockpit.tools.ListUtils.inflate(parent, R.layout.row_download_nav_database, parent, false);
		return new CountryViewHolder(v);
	}

}
