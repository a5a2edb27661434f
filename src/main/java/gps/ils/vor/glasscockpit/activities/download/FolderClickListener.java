/*
 * On a tap, calls setDeleteArmed on the NavDatabaseAdapter with the row's current adapter
 * position; the clicked view itself is not read.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

public final class FolderClickListener implements View.OnClickListener {

    final NavDatabaseAdapter adapter;
    final CountryViewHolder holder;

    public FolderClickListener(NavDatabaseAdapter adapter, CountryViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        NavDatabaseAdapter.setDeleteArmed(this.adapter, this.holder.getAdapterPosition());
    }
}
