/*
 * Feeds the topo map download screen's RecyclerView from a list of ListItem rows. Map rows (types
 * 0 and 1) point into allMapList through mapInfoPos, and the other rows are folders or, for type
 * 3, a back entry. Binding sets visibility, colours, and click listeners in both branches of every
 * condition, because reused holders would otherwise keep the previous row's state. Row clicks go
 * to TopoMapItemClick and check box clicks to TopoMapCheckClick. The delete button uses a two-tap
 * arm-and-confirm cycle through deleteArmedPos and toggleDeleteArmed, and deletion itself goes
 * through the DownloadTopoMapListener's topoMap.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

import java.util.ArrayList;

public final class TopoMapListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only two layouts exist, so every non-map row type, back row included, shares the folder
     * holder.
     */
    private static final int VIEW_TYPE_MAP = 0;
    private static final int VIEW_TYPE_FOLDER = 1;
    /**
     * A saturation above 1 strengthens the badge colours, and one below 1 moves them towards grey.
     */
    private static final float BADGE_SATURATION_VIVID = 1.4f;
    private static final float BADGE_SATURATION_MUTED = 0.35f;

    /**
     * Rows as displayed; map rows keep only an index into allMapList, so both lists must stay
     * consistent.
     */
    private final ArrayList<DownloadTopoMap.ListItem> list;
    private final ArrayList<DownloadTopoMap.MapEntry> allMapList;
    private final MapListActionListener listener;

    // Position of the row whose delete button is armed, or -1 when none is.
    private int deleteArmedPos = -1;

    public TopoMapListAdapter(

            ArrayList<DownloadTopoMap.ListItem> list, ArrayList<DownloadTopoMap.MapEntry> allMapList,
            DownloadTopoMapListener listener
    ) {
        this.list = list;
        this.allMapList = allMapList;
        this.listener = listener;
    }

    /**
     * For example, types 2 and 3 both return VIEW_TYPE_FOLDER, and they are told apart later in
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        final int type = list.get(position).type;
        // Types 0 and 1 are map rows, all others are folder rows
        return (type == 0 || type == 1) ? VIEW_TYPE_MAP : VIEW_TYPE_FOLDER;
    }

    /**
     * The viewType here is one of the two constants returned by getItemViewType, never the raw
     * ListItem type.
     */
    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_MAP) {
            return new MapRowHolder(inflater.inflate(R.layout.row_topo_download_map, parent, false));
        }
        return new TopoMapFolderViewHolder(inflater.inflate(R.layout.row_top_download_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DownloadTopoMap.ListItem listItem = list.get(position);
        // A fresh click handler is attached on each bind so it refers to the holder's current use.
        holder.itemView.setOnClickListener(new TopoMapItemClick(this, holder));

        if (holder instanceof MapRowHolder) {
            final MapRowHolder mapHolder = (MapRowHolder) holder;
            // mapInfoPos must be a valid index into allMapList, or get throws
            // IndexOutOfBoundsException.
            final DownloadTopoMap.MapEntry mapItem = allMapList.get(listItem.mapInfoPos);

            // Delete button only for downloaded maps; the armed row shows the open icon.
            if (mapItem.downloaded) {
                mapHolder.deleteButton.setImageResource(
                        deleteArmedPos == position ? R.drawable.icon_delete_red_open
                                                   : R.drawable.icon_delete_red);
                mapHolder.deleteButton.setVisibility(View.VISIBLE);
                mapHolder.deleteButton.setOnClickListener(new TopoMapRowClick(this, mapHolder));
            } else {
                mapHolder.deleteButton.setVisibility(View.GONE);
                // Clearing the listener stops a reused row from carrying over the previous row's
                // delete action.
                mapHolder.deleteButton.setOnClickListener(null);
            }

            // An empty style hides the badge. The value "muted" desaturates it to 0.35, and any
            // other non-empty style boosts it to 1.4.
            if (mapItem.mapStyle.isEmpty()) {
                mapHolder.fifBadge.setVisibility(View.GONE);
            } else {
                mapHolder.fifBadge.setVisibility(View.VISIBLE);
                final boolean isMuted = mapItem.mapStyle.equals("muted");
                final ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(isMuted ? BADGE_SATURATION_MUTED : BADGE_SATURATION_VIVID);
                mapHolder.fifBadge.setColorFilter(new ColorMatrixColorFilter(cm));
            }

            // Downloaded maps get the selected colour for the name, and their other texts go
            // through setTextColorByState with the same flag.
            final int countryNameColor = mapItem.downloaded
                    ? R.color.textview_text_selected
                    : R.color.textview_text_normal;
            mapHolder.countryName.setTextColor(mapHolder.countryName.getContext().getColor(countryNameColor));
            mapHolder.countryName.setText(mapItem.mapName);
            setTextColorByState(mapHolder.fileSize, mapItem.downloaded);
            // fileSize is shown as stored with " GB" appended; no unit conversion happens here.
            String fileSize = mapItem.fileSize + " GB";
            mapHolder.fileSize.setText(fileSize);
            mapHolder.recommendedBadge.setVisibility(listItem.recommended ? View.VISIBLE : View.GONE);

            // Type 0 rows show zoom levels, notes and a check box
            if (listItem.type == 0) {
                setTextColorByState(mapHolder.zoomLevels, mapItem.downloaded);
                String zoomAndDate =
                        mapHolder.itemView.getContext().getString(R.string.rmpasDownload_ZoomLevels)
                                + ' ' + mapItem.zooms + ", " +
                                mapHolder.itemView.getContext().getString(R.string.rmpasDownload_Created)
                                + ' ' + mapItem.fileTime;
                mapHolder.zoomLevels.setText(zoomAndDate);
                mapHolder.notes.setText(mapItem.notes);
                // Empty notes are hidden so they do not leave a blank line in the row.
                if (mapItem.notes.length() > 0) {
                    mapHolder.notes.setVisibility(View.VISIBLE);
                    setTextColorByState(mapHolder.notes, mapItem.downloaded);
                } else {
                    mapHolder.notes.setVisibility(View.GONE);
                }
                mapHolder.checkBox.setVisibility(View.VISIBLE);
                mapHolder.checkBox.setChecked(mapItem.isChecked);
                mapHolder.checkBox.setOnClickListener(new TopoMapCheckClick(this, listItem, mapHolder));
            } else {
                // Type 1 rows show only the creation date and no notes.
                setTextColorByState(mapHolder.zoomLevels, mapItem.downloaded);
                String zoomAndDate =
                        mapHolder.itemView.getContext().getString(R.string.rmpasDownload_Created)
                                + ' ' + mapItem.fileTime;
                mapHolder.zoomLevels.setText(zoomAndDate);
                mapHolder.notes.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the check box's space, so the text lines up
                // with type 0 rows. It is also unchecked and unwired so a reused holder cannot
                // change selection.
                mapHolder.checkBox.setVisibility(View.INVISIBLE);
                mapHolder.checkBox.setChecked(false);
                mapHolder.checkBox.setOnClickListener(null);
            }
        } else {
            final TopoMapFolderViewHolder folderHolder = (TopoMapFolderViewHolder) holder;
            // Type 3 is the back row
            if (listItem.type == 3) {
                // The back row has no name, only the back-arrow icon, and never shows the badge.
                folderHolder.folderName.setText("");
                folderHolder.icon.setImageResource(R.drawable.icon_back_arrow_white_small);
                folderHolder.okBadge.setVisibility(View.GONE);
            } else {
                folderHolder.folderName.setText(listItem.name);
                folderHolder.icon.setImageResource(R.drawable.foldericon);
                // A checked map inside the folder takes priority and tints the badge with the
                // checked colour. Otherwise the badge is black and appears only when the folder
                // holds a downloaded map.
                if (listItem.hasCheckedInside) {
                    folderHolder.okBadge.setImageTintList(ColorStateList.valueOf(
                            folderHolder.okBadge.getContext().getColor(R.color.download_folder_badge_checked)));
                    folderHolder.okBadge.setVisibility(View.VISIBLE);
                } else {
                    folderHolder.okBadge.setImageTintList(ColorStateList.valueOf(
                            folderHolder.okBadge.getContext().getColor(android.R.color.black)));
                    folderHolder.okBadge.setVisibility(
                            listItem.hasDownloadedInside ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A first tap on a row arms its delete button; a second tap on the armed row clears the arm
     * and asks {@link DownloadTopoMap} to delete the map at that position.
     */
    public static void toggleDeleteArmed(TopoMapListAdapter adapter, int itemPos) {
        // -1 means no valid position, the value RecyclerView uses for NO_POSITION, so the call is
        // ignored.
        if (itemPos == -1) return;
        final int prevArmed = adapter.deleteArmedPos;
        // Arming a new row moves the arm. For example, with row 4 armed, tapping row 7 sets the
        // arm to 7 and redraws both 4 and 7. Tapping 7 again takes the path below.
        if (prevArmed != itemPos) {
            adapter.deleteArmedPos = itemPos;
            if (prevArmed != -1) adapter.notifyItemChanged(prevArmed);
            adapter.notifyItemChanged(itemPos);
            return;
        }
        // The arm is cleared and the row redrawn before the delete is requested, so the closed
        // icon comes back whether or not deletion goes ahead.
        adapter.deleteArmedPos = -1;
        adapter.notifyItemChanged(itemPos);
        final MapListActionListener listener = adapter.listener;
        // With no listener the arm is still cleared, but nothing is deleted. Otherwise the
        // listener is cast to DownloadTopoMapListener to reach its topoMap.
        if (listener != null)
            ((DownloadTopoMapListener) listener).topoMap.deleteMapAt(itemPos);
    }

    public static MapListActionListener getListener(TopoMapListAdapter adapter) {
        return adapter.listener;
    }

    /** Drops any delete-arm state without deleting anything. */
    public void clearDeleteArmed() {
        // The previous position is saved first so only that row is redrawn; if nothing was armed,
        // no redraw happens.
        final int prev = deleteArmedPos;
        deleteArmedPos = -1;
        if (prev != -1) notifyItemChanged(prev);
    }

    /**
     * Both colour choices are the disabled-light variants; the flag only picks the selected or
     * normal one.
     */
    public static void setTextColorByState(AppCompatTextView textView, boolean isSelected) {
        textView.setTextColor(textView.getContext().getColor(
                isSelected ? R.color.textview_text_selected_disabled_light
                           : R.color.textview_text_disabled_light));
    }
}
