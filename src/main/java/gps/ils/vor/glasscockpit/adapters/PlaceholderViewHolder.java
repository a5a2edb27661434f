/*
 * Minimal ViewHolder that only wraps the given view, with no fields or binding logic.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    public PlaceholderViewHolder(View view) {
        super(view);
    }

}
