/*
 * Caches the views of one elevation file row: a status icon, the file name, a size or status text,
 * and the latitude and longitude bounds.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

public final class ElevRowHolder extends RecyclerView.ViewHolder {

    final ImageView icon;
    final TextView filenamelabel;
    final TextView filenamesize;
    final TextView latfrom;
    final TextView latto;
    final TextView lonfrom;
    final TextView lonto;

    /**
     * The lookups run once per holder, so the adapter can rebind reused rows without searching the
     * view tree again. Each id must exist in the inflated layout or that field stays null.
     */
    public ElevRowHolder(View view)
    {
        super(view);
        icon = view.findViewById(R.id.icon);
        filenamelabel = view.findViewById(R.id.filenamelabel);
        filenamesize = view.findViewById(R.id.filenamesize);
        latfrom = view.findViewById(R.id.latfrom);
        latto = view.findViewById(R.id.latto);
        lonfrom = view.findViewById(R.id.lonfrom);
        lonto = view.findViewById(R.id.lonto);
    }
}
