/*
 * Lists topographic maps and folders for download in one RecyclerView. Each ListItem's type picks
 * the holder: types 0 and 1 give a map row, and any other type gives a folder row. Map rows fetch
 * their MapEntry from allMapList through mapInfoPos and colour text green once downloaded. Type 0
 * shows zoom levels, notes and an active checkbox; type 1 shows only the creation time, with the
 * checkbox hidden. Both holders use one layout with a map part and a folder part and hide the part
 * they don't use. Item clicks report the adapter position, and checkbox changes report mapInfoPos.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

import java.util.ArrayList;

/**
 * Adapter for a list of RMPas maps.
 */
public class DownloadTopoMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * list holds the visible rows, and allMapList holds every MapEntry, indexed by each row's
     * mapInfoPos.
     */
    private final ArrayList<DownloadTopoMap.ListItem> list;
    private final ArrayList<DownloadTopoMap.MapEntry> allMapList;
    private final DownloadTopoMapAdapter.OnAdapterListener listener;

    /**
     * These numbers are separate from ListItem.type and reversed from the PDF adapter's constants.
     * ListItem types 0 and 1 both map to VIEW_TYPE_MAP.
     */
    private static final int VIEW_TYPE_MAP = 0;
    private static final int VIEW_TYPE_FOLDER = 1;

    DownloadTopoMapAdapter(ArrayList<DownloadTopoMap.ListItem> list,
                           ArrayList<DownloadTopoMap.MapEntry> allMapList,
                           DownloadTopoMapAdapter.OnAdapterListener listener) {
        this.list = list;
        this.allMapList = allMapList;
        this.listener = listener;
    }

    /**
     * onCheckboxChanged gets an index into allMapList, not a position in the visible list.
     */
    public interface OnAdapterListener {
        void onItemClick(int listPos);
        void onItemLongClick(int listPos);
        void onCheckboxChanged(int mapInfoPos, boolean isChecked);
    }

    @Override
    public int getItemCount() { return list.size(); }

    /**
     * Hides the folder part at creation, and bindMapRow hides it again on every bind.
     */
    static class MapViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout mapRow;
        final LinearLayout noMapRow;
        final CheckBox checkBox;
        final TextView countryName;
        final TextView fileSize;
        final TextView zoomLevels;
        final TextView notes;

        MapViewHolder(@NonNull View itemView) {
            super(itemView);
            mapRow = itemView.findViewById(R.id.map_row);
            noMapRow = itemView.findViewById(R.id.no_map_row);
            checkBox = itemView.findViewById(R.id.downloadCheckBox);
            countryName = itemView.findViewById(R.id.countryName);
            fileSize = itemView.findViewById(R.id.fileSize);
            zoomLevels = itemView.findViewById(R.id.zoomLevels);
            notes = itemView.findViewById(R.id.notes);
            noMapRow.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the map part once, at creation. Only non-map item types reach this holder.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout noMapRow;
        final LinearLayout mapRow;
        final ImageView icon;
        final TextView folderName;

        FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            noMapRow = itemView.findViewById(R.id.no_map_row);
            mapRow = itemView.findViewById(R.id.map_row);
            icon = itemView.findViewById(R.id.icon);
            folderName = itemView.findViewById(R.id.folder_name);
            mapRow.setVisibility(View.GONE);
        }
    }

    private void bindMapRow(@NonNull MapViewHolder vh, DownloadTopoMap.ListItem li) {
        vh.mapRow.setVisibility(View.VISIBLE);
        vh.noMapRow.setVisibility(View.GONE);

        // An index outside allMapList throws IndexOutOfBoundsException.
        DownloadTopoMap.MapEntry mi = allMapList.get(li.mapInfoPos);

        // Map name
        setColor(vh.countryName, mi.downloaded);
        vh.countryName.setText(mi.mapName);

        // Map size
        setColor(vh.fileSize, mi.downloaded);
        // Shows the stored value with a fixed GB unit added and no conversion.
        vh.fileSize.setText(mi.fileSize + " GB");


        if (li.type == 0) {
            // Zoom levels
            setColor(vh.zoomLevels, mi.downloaded);
            // Builds "<zoom label> <zooms>, <created label> <fileTime>" from localised strings.
            vh.zoomLevels.setText(vh.itemView.getContext().getString(R.string.rmpasDownload_ZoomLevels) +
                    " " + mi.zooms + ", " + vh.itemView.getContext().getString(R.string.rmpasDownload_Created) +
                    " " + mi.fileTime);

            // Notes
            vh.notes.setText(mi.notes);
            // Colour is set only when the notes are going to be shown.
            if (mi.notes.length() > 0) {
                vh.notes.setVisibility(View.VISIBLE);
                setColor(vh.notes, mi.downloaded);
            }
            else
                vh.notes.setVisibility(View.GONE);

            // Checkbox
            vh.checkBox.setVisibility(View.VISIBLE);
            vh.checkBox.setChecked(mi.isChecked);
            // Reports mapInfoPos, captured at bind time, together with the checked state after the
            // toggle.
            vh.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onCheckboxChanged(li.mapInfoPos, vh.checkBox.isChecked());
                }
            });
        }
        else {
            // Zoom levels - directory
            setColor(vh.zoomLevels, mi.downloaded);
            vh.zoomLevels.setText(vh.itemView.getContext().getString(R.string.rmpasDownload_Created)
                    + " " + mi.fileTime);

            // Notes - directory
            vh.notes.setVisibility(View.GONE);

            // Checkbox - directory
            vh.checkBox.setVisibility(View.INVISIBLE);
            // Directory rows are unchecked and lose the listener, so a recycled map row cannot
            // report a change for a directory. INVISIBLE keeps the layout width unchanged.
            vh.checkBox.setChecked(false);
            vh.checkBox.setOnClickListener(null);
        }
    }

    private void bindFolderRow(@NonNull FolderViewHolder vh, DownloadTopoMap.ListItem item) {
        vh.noMapRow.setVisibility(View.VISIBLE);

        // Type 3 is the link to the parent folder
        if (item.type == 3) {
            // Clearing the text stops a recycled holder from keeping an earlier folder's name.
            vh.folderName.setText("");
            vh.icon.setImageResource(R.drawable.icon_back_arrow_white_small);
        }
        else {
            vh.folderName.setText(item.name);
            vh.icon.setImageResource(R.drawable.foldericon);
        }
    }

    /**
     * Unlike the PDF adapter, downloaded is a boolean here, so there are only two colours. The
     * white branch resets colours left on recycled views.
     */
    private static void setColor(TextView tv, boolean downloaded) {
        if (downloaded)
            tv.setTextColor(Color.GREEN);
        else
            tv.setTextColor(Color.WHITE);
    }

    @Override
    public int getItemViewType(int position) {
        DownloadTopoMap.ListItem li = list.get(position);
        if (li.type == 0 ||
                li.type == 1)
            return VIEW_TYPE_MAP;
        else
            return VIEW_TYPE_FOLDER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int i) {
        DownloadTopoMap.ListItem item = list.get(i);

        // Both listeners are replaced on every bind and look up the position at click time.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(vh.getAdapterPosition());
            }
        });

        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onItemLongClick(vh.getAdapterPosition());
                // Returning true consumes the long press, so no normal click follows.
                return true;
            }
        });

        // The holder class was chosen from this item's type in onCreateViewHolder, so the cast
        // matches the item's kind.
        if (vh instanceof MapViewHolder)
            bindMapRow((MapViewHolder) vh, item);
        else
            bindFolderRow((FolderViewHolder) vh, item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_topo_download, parent, false);

        if (viewType == VIEW_TYPE_MAP)
            return new MapViewHolder(v);
        else
            return new FolderViewHolder(v);
    }
}
