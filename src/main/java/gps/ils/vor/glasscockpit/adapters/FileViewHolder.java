package gps.ils.vor.glasscockpit.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

/** Row of the file list: the file type icon and the name. */
public final class FileViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView label;

    public FileViewHolder(View view) {
        super(view);
        // The views are looked up once per holder, so binding a recycled row does not search the
        // view tree again.
        icon = view.findViewById(R.id.fileIcon);
        label = view.findViewById(R.id.fileName);
    }
}
