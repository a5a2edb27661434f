/*
 * RecyclerView adapter for a file browser whose entries are plain strings. "[..]" marks the back
 * row and a "[%]" prefix marks a directory. Binding sets the label and an icon chosen by marker or
 * file extension. It also attaches click and long-click listeners, which pass the row position to
 * the SelectionListener. The list is stored as given, so changes the caller makes appear after the
 * adapter is notified.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenItemListener;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.tools.ListUtils;

/**
 * Adapter for list of files
 */
public final class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<String> list;
    /**
     * The constructor takes a FileOpenItemListener, and the click listeners cast this field back
     * to that type. They check it for null first, so a null listener just makes taps do nothing.
     */
    private final SelectionListener listener;


    public FileListAdapter(ArrayList<String> list, FileOpenItemListener listener) {
        this.list = list;
        this.listener = listener;
    }


    /**
     * Static accessor through which ItemClickListener and ItemLongClickListener reach the
     * listener.
     */
    public static SelectionListener getListener(FileListAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ListUtils.inflate(parent, R.layout.row_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        FileViewHolder rowView = (FileViewHolder)viewHolder;
        // For a directory entry the label drops the first three characters, so "[%]maps" shows as
        // "maps".
        String item = list.get(position);

        // New listeners are made on every bind. They read the holder's position when tapped, so a
        // recycled row reports its current index.
        rowView.itemView.setOnClickListener(new ItemClickListener(this, rowView));
        rowView.itemView.setOnLongClickListener(new ItemLongClickListener(this, rowView));
        // Text colour and label visibility are set on every bind because rows are recycled. Icons
        // are picked by the first matching test: "[..]", then "[%]", then the extension compared
        // in lower case, so "TRACK.GPX" gets the GPX icon. KML and KMZ share one icon, as do XLS
        // and XLSX, and any other name gets the cancel icon. The "[..]" row hides its label and
        // shows only the back arrow.
        rowView.label.setTextColor(Color.WHITE);

        // File name without [%] sign
        if (item.contains("[%]"))
            rowView.label.setText(item.substring(3));
        else
            rowView.label.setText(item);

        // Setting the row icon according to the file extension
        if (item.contains("[..]")) // Back arrow
            rowView.icon.setImageResource(R.drawable.icon_back_arrow_white_small);
            else if (item.contains("[%]")) // Directory sign
                rowView.icon.setImageResource(R.drawable.foldericon);
                else if (item.toLowerCase().endsWith(".gpx"))  // GPX
                    rowView.icon.setImageResource(R.drawable.gpx);
                    else if (item.toLowerCase().endsWith(".txt")) // TXT
                        rowView.icon.setImageResource(R.drawable.txt);
                        else if (item.toLowerCase().endsWith(".kml")) // KML
                            rowView.icon.setImageResource(R.drawable.kml);
                            else if (item.toLowerCase().endsWith(".kmz")) // KMZ
                                rowView.icon.setImageResource(R.drawable.kml);
                                else if (item.toLowerCase().endsWith(".asc")) // ASC
                                    rowView.icon.setImageResource(R.drawable.elevation);
                                    else if (item.toLowerCase().endsWith(".gir")) // GIR route
                                        rowView.icon.setImageResource(R.drawable.routeicon);
                                        else if (item.toLowerCase().endsWith(".giw")) // GIW waypoint
                                            rowView.icon.setImageResource(R.drawable.wpicon);
                                            else if (item.toLowerCase().endsWith(".gia")) // GIA airspace
                                                rowView.icon.setImageResource(R.drawable.airspaces);
                                                else if (item.toLowerCase().endsWith(".gic")) // GIC VHF
                                                    rowView.icon.setImageResource(R.drawable.vhf);
                                                    else if (item.toLowerCase().endsWith(".gip")) // GIP
                                                        rowView.icon.setImageResource(R.drawable.pilot);
                                                        else if (item.toLowerCase().endsWith(".git")) // GIT
                                                            rowView.icon.setImageResource(R.drawable.aircraft);
                                                            else if (item.toLowerCase().endsWith(".gil")) // GIL
                                                                rowView.icon.setImageResource(R.drawable.logbook);
                                                                else if (item.toLowerCase().endsWith(".wpt")) // WPT waypoint
                                                                    rowView.icon.setImageResource(R.drawable.wpticon);
                                                                    else if (item.toLowerCase().endsWith(".csv")) // CSV
                                                                        rowView.icon.setImageResource(R.drawable.csv);
                                                                        else if (item.toLowerCase().endsWith(".xls")) // MS Excel
                                                                            rowView.icon.setImageResource(R.drawable.icon_excel_green);
                                                                            else if (item.toLowerCase().endsWith(".xlsx")) // MS Excel
                                                                                rowView.icon.setImageResource(R.drawable.icon_excel_green);
                                                                                else if (item.toLowerCase().endsWith(".fpl")) // Flight plan
                                                                                    rowView.icon.setImageResource(R.drawable.routeicon_fpl);
                                                                                    else // Something else
                                                                                        rowView.icon.setImageResource(R.drawable.cancel);

        // Hide the label of the [..] row
        if (item.contains("[..]"))
            rowView.label.setVisibility(View.GONE);
        else
            rowView.label.setVisibility(View.VISIBLE);
    }

}
