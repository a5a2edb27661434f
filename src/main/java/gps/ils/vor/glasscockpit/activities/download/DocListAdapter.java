/*
 * Shows DownloadDocs rows in a RecyclerView. Rows of type 1 become file rows, whose details come
 * from the DocCatalog entry at the row's mapInfoPos. Every other type becomes a folder row, and
 * type 3 is drawn as a back entry. Both view types inflate one layout, and binding shows the
 * matching part.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.MapFileInfo;
import gps.ils.vor.glasscockpit.tools.DocCatalog;

import java.util.ArrayList;

public final class DocListAdapter extends RecyclerView.Adapter {

	private static final int VIEW_TYPE_FOLDER = 0;
	private static final int VIEW_TYPE_FILE = 1;


	private final ArrayList<DownloadDocs.DocRow> list;
	private final DocCatalog docInfo;


	/**
	 * Colours text by download status: 2 is yellow, 3 is green, and 1 or any other value is white.
	 * File rows pass the same status for each text.
	 */
	public static void setStatusTextColor(TextView tv, int statusCode) {
		final int color;
		switch(statusCode) {
			case 1: color = Color.WHITE; break;
			case 2: color = 0xFFFFFF00; break;
			case 3: color = Color.GREEN; break;
			default: color = Color.WHITE; break;
		}
		tv.setTextColor(color);
	}


	/**
	 * Exposed to other classes through getListener.
	 */
	private final KeyButtonListener listener;

	public DocListAdapter(ArrayList<DownloadDocs.DocRow> l, DocCatalog d, KeyButtonListener k) {
		list = l;
		docInfo = d;
		listener = k;
	}

	public static KeyButtonListener getListener(DocListAdapter adapter) {
		return adapter.listener;
	}

	@Override
	public final int getItemViewType(int position) {
		// Only type 1 is a file row; the type 3 back entry and all other types use the folder
		// holder.
		return list.get(position).type == 1 ? VIEW_TYPE_FILE : VIEW_TYPE_FOLDER;
	}

	@Override
	public final int getItemCount() {
		return list.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		final DownloadDocs.DocRow item = list.get(position);
		// Attach a click listener to the item.
		vh.itemView.setOnClickListener(new DocRowClickListener(this, vh));
		// Both listeners are set on every bind, so a recycled holder never keeps the handlers of
		// the row it showed before.
		vh.itemView.setOnLongClickListener(new DocsItemLongClickListener(this, vh));
		if(vh instanceof DocFileViewHolder) {
			DocFileViewHolder fh = (DocFileViewHolder)vh;
			// Both parts share one layout, so the folder part has to be hidden explicitly.
			fh.fileRow.setVisibility(View.VISIBLE);
			fh.folderRow.setVisibility(View.GONE);
			// File data
			final MapFileInfo f = docInfo.getDocs().get(item.mapInfoPos);
			fh.mapBadge.setVisibility(DocCatalog.isMapDoc(f) ? View.VISIBLE : View.GONE);
			// The badge tint uses the same status scale as the text.
			fh.mapBadge.setColorFilter(f.downloaded == 2 ? Color.YELLOW : f.downloaded == 3 ? Color.GREEN : Color.WHITE);
			setStatusTextColor(fh.description, f.downloaded);
			fh.description.setText(f.description);

			setStatusTextColor(fh.countryCode, f.downloaded);
			fh.countryCode.setText(f.countryCode);
			setStatusTextColor(fh.language, f.downloaded);
			fh.language.setText(f.languageCode);
			setStatusTextColor(fh.fileSize, f.downloaded);
			// The size gets a fixed GB suffix; for example, 1.2 is shown as "1.2 GB".
			fh.fileSize.setText(f.fileSize + " GB");
			setStatusTextColor(fh.timeFile, f.downloaded);
			fh.timeFile.setText(f.fileTime);
			setStatusTextColor(fh.timeDownloaded, f.downloaded);
			fh.timeDownloaded.setText(f.airac);
			// Visible timeDownloaded only if it is not empty and not downloaded.
			if(f.airac.isEmpty() || f.downloaded == 3)
				fh.timeDownloaded.setVisibility(View.GONE);
			else
				fh.timeDownloaded.setVisibility(View.VISIBLE);
			fh.notes.setText(f.notes);
			if(!f.notes.isEmpty()) {
				fh.notes.setVisibility(View.VISIBLE);
				setStatusTextColor(fh.notes, f.downloaded);
			} else {
				fh.notes.setVisibility(View.GONE);
			}
			// Selected or not
			fh.checkBox.setVisibility(View.VISIBLE);
			// The check state comes from the catalog entry, so every rebind shows the stored
			// choice.
			fh.checkBox.setChecked(f.isChecked);
			fh.checkBox.setOnClickListener(new DocCheckClickListener(this, item, fh));
		} else {
			FolderViewHolder fh = (FolderViewHolder)vh;
			fh.folderRow.setVisibility(View.VISIBLE);
			// Type 3 is the back entry: it has no name, shows the back arrow and never shows the
			// downloaded badge.
			if(item.type == 3) {
				fh.folderName.setText("");
				fh.icon.setImageResource(R.drawable.icon_back_arrow_white_small);
				fh.okBadge.setVisibility(View.GONE);
			} else {
				fh.folderName.setText(item.name);
				fh.icon.setImageResource(R.drawable.foldericon);
				fh.okBadge.setVisibility(item.hasDownloadedInside ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The same layout is used for both view types, and the holder class is chosen by viewType.
		View v = gps.ils.vor.glasscockpit.tools.ListUtils.inflate(parent, R.layout.row_download_doc, parent, false);
		if(viewType == VIEW_TYPE_FILE)
			return new DocFileViewHolder(v);
		else
			return new FolderViewHolder(v);
	}

}
