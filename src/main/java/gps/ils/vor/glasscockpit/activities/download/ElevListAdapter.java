/*
 * Shows one row per ElevationFileInfo from the list it is given, inflating row_elev_download into
 * an ElevRowHolder. Binding fills in the SRTM file name and four bounds through formatCoordinate,
 * then picks the icon and info text from the item's status. Each bound row also gets a long-click
 * handler that receives this adapter and the holder. The list is held by reference, so callers
 * change it and then notify the adapter.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.elev.ElevationFileInfo;
import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

import java.util.ArrayList;

public final class ElevListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<ElevationFileInfo> list;
    private final ElevListActionListener listener;

    public ElevListAdapter(ArrayList<ElevationFileInfo> list, ElevDownloadEmptyListener listener)
    {
        this.list = list;
        this.listener = listener;
    }

    /**
     * Static accessor that lets row click handlers reach the listener.
     */
    public static ElevListActionListener getListener(ElevListAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create a new view.
        View v = ListUtils.inflate(parent, R.layout.row_elev_download, parent, false);
        return new ElevRowHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder row, int position) {
        ElevRowHolder holder = (ElevRowHolder)row;
        final ElevationFileInfo item = list.get(position);
        final Context context = holder.itemView.getContext();
        // A new handler is set on every bind because holders are reused for other positions.
        holder.itemView.setOnLongClickListener(new ElevFileLongClick(this, holder));

        holder.filenamelabel.setText(item.fileNameSrtm);
        // Latitudes get N/S and longitudes E/W, so a tile from -5 to 0 shows as "S5" and "0".
        holder.latfrom.setText(formatCoordinate(item.latitudeFrom, "N", "S"));
        holder.latto.setText(formatCoordinate(item.latitudeTo, "N", "S"));
        holder.lonfrom.setText(formatCoordinate(item.longitudeFrom, "E", "W"));
        holder.lonto.setText(formatCoordinate(item.longitudeTo, "E", "W"));

        String info;
        // Only statuses 12 and 10 get their own icon and text; every other value is shown as not
        // available.
        switch(item.status) {
            // Imported
            case 12:
                holder.icon.setImageResource(R.drawable.ok);
                info = context.getString(R.string.elevData_Imported);
                break;

            // Available for download, show size in MB
            case 10:
                holder.icon.setImageResource(R.drawable.download_button_white);
                // Integer division drops the remainder and then one is added, so 2,500,000 bytes
                // shows "3 MB", 3,000,000 shows "4 MB", and 0 shows "1 MB".
                info = (item.size / 1000000L + 1L) + " " + context.getString(R.string.unit_MB);
                break;

            default:
                holder.icon.setImageResource(R.drawable.cancel);
                info = context.getString(R.string.elevData_NotAvailable);
                break;
        }
        holder.filenamesize.setText(info);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** Formats a latitude/longitude bound with its hemisphere prefix; 0 has no prefix. */
    public static String formatCoordinate(int bound, String positivePrefix, String negativePrefix)
    {
        // Zero returns early, with no prefix. A negative bound is negated before being appended,
        // so -12 with "S" gives "S12" rather than "S-12", and 47 with "N" gives "N47".
        if(bound == 0) {
            return "0";
        } else {
            if(bound > 0) {
                return positivePrefix + bound;
            } else
                return TextBuilder.newBuilder(negativePrefix).append(-bound).toString();
        }
    }

}
