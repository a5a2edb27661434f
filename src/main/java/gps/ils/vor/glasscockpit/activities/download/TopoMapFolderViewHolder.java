/*
 * Holds one folder row of the map download list, with its icon, okBadge image and name text found
 * once when the row is created.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

/**
 * Caches the folder row views.
 */
public final class TopoMapFolderViewHolder extends RecyclerView.ViewHolder {
  final AppCompatImageView icon;
  final AppCompatImageView okBadge;
  final AppCompatTextView folderName;

  public TopoMapFolderViewHolder(View itemView) {
    super(itemView);
    // findViewById gives null for an id that is missing from the row layout.
    icon = itemView.findViewById(R.id.icon);
    okBadge = itemView.findViewById(R.id.folder_ok_badge);
    folderName = itemView.findViewById(R.id.folder_name);
  }
}
