/*
 * Holds the views of one folder row, each looked up by id once at construction so binding code can
 * reach them directly.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

public final class FolderViewHolder extends RecyclerView.ViewHolder {

    final LinearLayout folderRow;
    final ImageView icon;
    final ImageView okBadge;
    final TextView folderName;

    public FolderViewHolder(View view) {
        super(view);
        this.folderRow = (LinearLayout) view.findViewById(R.id.folder_row);
        this.icon = (ImageView) view.findViewById(R.id.icon);
        this.okBadge = (ImageView) view.findViewById(R.id.folder_ok_badge);
        this.folderName = (TextView) view.findViewById(R.id.folder_name);
        // The shared row layout also contains a file section; it is hidden when the holder is
        // created, so only the folder section shows.
        view.findViewById(R.id.file_row).setVisibility(View.GONE);
    }
}
