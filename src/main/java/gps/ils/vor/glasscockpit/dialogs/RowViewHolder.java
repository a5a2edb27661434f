/*
 * RecyclerView row holder that wraps an item view and keeps a reference to its owning adapter.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RowViewHolder extends RecyclerView.ViewHolder {
    final InfoPagerAdapter adapter;

    public RowViewHolder(InfoPagerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
