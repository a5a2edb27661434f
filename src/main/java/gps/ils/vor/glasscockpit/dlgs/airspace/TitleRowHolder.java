package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

/**
 * Holder for a section title row of the airspace colour list (row_airspace_color_title).
 */
public final class TitleRowHolder extends RecyclerView.ViewHolder {
    /**
     * Null until assigned; the constructor does not set it.
     */
    ColorListItem item;
    final AppCompatTextView title;
    final AirspaceColorsAdapter adapter;

    public TitleRowHolder(AirspaceColorsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // The row layout must hold an AppCompatTextView with the id title.
        title = view.findViewById(R.id.title);
    }
}
