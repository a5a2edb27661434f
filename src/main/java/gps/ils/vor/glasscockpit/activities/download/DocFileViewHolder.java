/*
 * Holds the views of one document list row, each looked up by id once when the holder is created,
 * so binding code can reach them without calling findViewById again. The inflated layout carries
 * both a file section and a folder section, and the holder keeps a reference to each so the binder
 * can choose which one shows.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

public final class DocFileViewHolder extends RecyclerView.ViewHolder {

    /**
     * fileRow and folderRow are two sections of the same layout; unlike FolderViewHolder, this
     * constructor leaves both visibilities as inflated.
     */
    final LinearLayout fileRow;
    final LinearLayout folderRow;
    final CheckBox checkBox;
    final ImageView mapBadge;
    final TextView description;
    final TextView notes;
    final TextView countryCode;
    final TextView language;
    final TextView fileSize;
    final TextView timeFile;
    final TextView timeDownloaded;

    public DocFileViewHolder(View view) {
        super(view);
        this.fileRow = (LinearLayout) view.findViewById(R.id.file_row);
        this.folderRow = (LinearLayout) view.findViewById(R.id.folder_row);
        // This is the checkbox whose state DocCheckClickListener reads after a tap.
        this.checkBox = (CheckBox) view.findViewById(R.id.downloadCheckBox);
        this.mapBadge = (ImageView) view.findViewById(R.id.map_badge);
        this.description = (TextView) view.findViewById(R.id.description);
        this.notes = (TextView) view.findViewById(R.id.notes);
        this.countryCode = (TextView) view.findViewById(R.id.countryCode);
        this.language = (TextView) view.findViewById(R.id.language);
        this.fileSize = (TextView) view.findViewById(R.id.fileSize);
        this.timeFile = (TextView) view.findViewById(R.id.timeFile);
        this.timeDownloaded = (TextView) view.findViewById(R.id.timeDownloaded);
    }
}
