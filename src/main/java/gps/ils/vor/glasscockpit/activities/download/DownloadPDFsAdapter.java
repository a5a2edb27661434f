/*
 * Lists PDF documents and folders for download in one RecyclerView, picking a file or a folder
 * holder from each ListItem's type. File rows look up their DocumentInfo in the shared PDFInfoList
 * through the item's mapInfoPos. They colour every text by the downloaded state and show a
 * checkbox. Folder rows show a name with a folder icon, or a back arrow for the parent link. Both
 * holders inflate the same layout, which has a file part and a folder part. Item clicks report the
 * adapter position, while checkbox changes report mapInfoPos, an index into the PDF info list.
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
import gps.ils.vor.glasscockpit.data.DocumentInfo;
import gps.ils.vor.glasscockpit.tools.PDFInfoList;

import java.util.ArrayList;

/**
 * Adapter for a list of PDFs
 */
public class DownloadPDFsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows as shown. For file items, mapInfoPos points into pdfFInfo's list rather than into this
     * list.
     */
    private final ArrayList<DownloadPDFs.ListItem> list;
    private final PDFInfoList pdfFInfo;
    private final DownloadPDFsAdapter.OnAdapterListener listener;

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder. Only ListItem type
     * 1 becomes a file row; every other type becomes a folder row.
     */
    private static final int VIEW_TYPE_FOLDER = 0;
    private static final int VIEW_TYPE_FILE = 1;

    DownloadPDFsAdapter(ArrayList<DownloadPDFs.ListItem> list, PDFInfoList pdfFInfo, DownloadPDFsAdapter.OnAdapterListener listener) {
        this.list = list;
        this.pdfFInfo = pdfFInfo;
        this.listener = listener;
    }

    /**
     * onItemClick and onItemLongClick get a position in the visible list, while onCheckboxChanged
     * gets an index into the PDF info list.
     */
    public interface OnAdapterListener {
        void onItemClick(int listPos);
        void onItemLongClick(int listPos);
        void onCheckboxChanged(int mapInfoPos, boolean isChecked);
    }

    @Override
    public int getItemCount() { return list.size(); }

    /**
     * Holds references to both parts of the shared layout so that bindFileRow can show the file
     * part and hide the folder part.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout fileRow;
        final LinearLayout folderRow;
        final CheckBox checkBox;
        final TextView description;
        final TextView notes;
        final TextView countryCode;
        final TextView language;
        final TextView fileSize;
        final TextView timeFile;
        final TextView timeDownloaded;

        FileViewHolder(@NonNull View itemView) {
            super(itemView);
            fileRow = itemView.findViewById(R.id.file_row);
            folderRow = itemView.findViewById(R.id.folder_row);
            checkBox = itemView.findViewById(R.id.downloadCheckBox);
            description = itemView.findViewById(R.id.description);
            notes = itemView.findViewById(R.id.notes);
            countryCode = itemView.findViewById(R.id.countryCode);
            language = itemView.findViewById(R.id.language);
            fileSize = itemView.findViewById(R.id.fileSize);
            timeFile = itemView.findViewById(R.id.timeFile);
            timeDownloaded = itemView.findViewById(R.id.timeDownloaded);
        }
    }

    /**
     * Hides the file part once, at creation. The view type ensures this holder is only bound to
     * non-file items.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout folderRow;
        final ImageView icon;
        final TextView folderName;

        FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            folderRow = itemView.findViewById(R.id.folder_row);
            icon = itemView.findViewById(R.id.icon);
            folderName = itemView.findViewById(R.id.folder_name);
            View fileRow = itemView.findViewById(R.id.file_row);
            fileRow.setVisibility(View.GONE);
        }
    }

    private void bindFileRow(@NonNull FileViewHolder vh, DownloadPDFs.ListItem li) {
        vh.fileRow.setVisibility(View.VISIBLE);
        vh.folderRow.setVisibility(View.GONE);

        // Indexes the shared info list by mapInfoPos, so the entry must still exist there. An
        // index outside the list throws IndexOutOfBoundsException.
        DocumentInfo di = pdfFInfo.getList().get(li.mapInfoPos);

        // Description
        setColor(vh.description, di.downloaded);
        vh.description.setText(di.description);

        // Country code
        setColor(vh.countryCode, di.downloaded);
        vh.countryCode.setText(di.countryCode);

        // Language
        setColor(vh.language, di.downloaded);
        vh.language.setText(di.languageCode);

        // File size
        setColor(vh.fileSize, di.downloaded);
        // Shows the stored value as it is, with a fixed GB unit added and no conversion.
        vh.fileSize.setText(di.fileSize + " GB");

        // File time
        setColor(vh.timeFile, di.downloaded);
        vh.timeFile.setText(di.fileTime);

        // Time downloaded
        setColor(vh.timeDownloaded, di.downloaded);
        vh.timeDownloaded.setText(di.downloadedTime);

        // The download time is hidden when it is empty, and also when downloaded is 3, the state
        // that setColor paints green.
        if (di.downloadedTime.isEmpty() || di.downloaded == 3)
            vh.timeDownloaded.setVisibility(View.GONE);
        else
            vh.timeDownloaded.setVisibility(View.VISIBLE);

        // Notes
        vh.notes.setText(di.notes);
        // Colour is set only when the notes are going to be shown.
        if (!di.notes.isEmpty()) {
            vh.notes.setVisibility(View.VISIBLE);
            setColor(vh.notes, di.downloaded);
        }
        else
            vh.notes.setVisibility(View.GONE);

        // Checkbox
        vh.checkBox.setVisibility(View.VISIBLE);
        vh.checkBox.setChecked(di.isChecked);
        // Reports mapInfoPos, captured at bind time, instead of the adapter position, together
        // with the checked state after the toggle.
        vh.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCheckboxChanged(li.mapInfoPos, vh.checkBox.isChecked());
            }
        });
    }

    private void bindFolderRow(@NonNull FolderViewHolder vh, DownloadPDFs.ListItem item) {
        vh.folderRow.setVisibility(View.VISIBLE);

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
     * Maps downloaded 3 to green, 2 to yellow and any other value to white. Because the default
     * branch resets to white, a recycled view does not keep a previous row's green or yellow.
     */
    private static void setColor(TextView tv, int downloaded) {
        switch (downloaded) {
            case 3:
                tv.setTextColor(Color.GREEN);
                break;
            case 2:
                tv.setTextColor(Color.YELLOW);
                break;
            default:
                tv.setTextColor(Color.WHITE);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        DownloadPDFs.ListItem li = list.get(position);
        if (li.type == 1)
            return VIEW_TYPE_FILE;
        else
            return VIEW_TYPE_FOLDER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int i) {
        DownloadPDFs.ListItem item = list.get(i);

        // Both listeners are replaced on every bind and look up the position at click time, so
        // they follow the row if items have moved.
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
                // Returning true consumes the long press, so no normal click fires after it.
                return true;
            }
        });

        // The holder class was chosen from this item's type in onCreateViewHolder, so the cast
        // matches the item's kind.
        if (vh instanceof FileViewHolder)
            bindFileRow((FileViewHolder) vh, item);
        else
            bindFolderRow((FolderViewHolder) vh, item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_download_pdf, parent, false);

        if (viewType == VIEW_TYPE_FILE)
            return new FileViewHolder(v);
        else
            return new FolderViewHolder(v);
    }
}
