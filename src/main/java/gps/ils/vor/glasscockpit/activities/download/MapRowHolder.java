/*
 * Caches the views of one topo map row so TopoMapListAdapter can rebind reused rows without
 * repeated lookups: a check box, style badge, name, size, zoom/date text, notes, a recommended
 * badge, and a delete button.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.views.VerticalTextView;

public final class MapRowHolder extends RecyclerView.ViewHolder {

    /**
     * The adapter hides the check box for type 1 map rows, so it is only clickable on type 0 rows.
     */
    final AppCompatCheckBox checkBox;
    final AppCompatImageView fifBadge;
    final AppCompatTextView countryName;
    final AppCompatTextView fileSize;
    final AppCompatTextView zoomLevels;
    final AppCompatTextView notes;
    final VerticalTextView recommendedBadge;
    /**
     * The delete button is only visible for downloaded maps, and its icon shows whether the row is
     * armed for deletion.
     */
    final AppCompatImageButton deleteButton;

    /**
     * Each id must be present in row_topo_download_map, or the matching field is null and binding
     * fails.
     */
    public MapRowHolder(View view)
    {
        super(view);
        checkBox = view.findViewById(R.id.downloadCheckBox);
        fifBadge = view.findViewById(R.id.fif_badge);
        countryName = view.findViewById(R.id.countryName);
        fileSize = view.findViewById(R.id.fileSize);
        zoomLevels = view.findViewById(R.id.zoomLevels);
        notes = view.findViewById(R.id.notes);
        recommendedBadge = view.findViewById(R.id.recommended_badge);
        deleteButton = view.findViewById(R.id.deleteButton);
    }
}
