/*
 * RecyclerView holder for title rows of the airspace colors list; it looks up the title view once
 * at construction, so binding code can set the text without another findViewById.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

/**
 * This is a view holder that only binds a title view. Its item field is never set in this class.
 */
public final class AreaTitleHolder extends RecyclerView.ViewHolder
{
    AreaItem item;
    final AirspaceColorsAdapter adapter;
    AppCompatTextView title;

    public AreaTitleHolder(AirspaceColorsAdapter adapter, View view)
    {
        super(view);
        this.adapter = adapter;
        title = view.findViewById(R.id.title);
    }
}
