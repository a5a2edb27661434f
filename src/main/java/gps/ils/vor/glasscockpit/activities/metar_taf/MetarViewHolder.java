/*
 * Plain RecyclerView holder that wraps a row view and caches no child views.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;


public final class MetarViewHolder extends RecyclerView.ViewHolder {


    public MetarViewHolder(View view) {
        super(view);
    }
}
