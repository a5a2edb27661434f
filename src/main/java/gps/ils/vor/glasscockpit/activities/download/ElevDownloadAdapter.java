/*
 * Shows elevation data tiles as RecyclerView rows. Each row has the SRTM file name, the latitude
 * and longitude range as whole degrees with a hemisphere letter, and a status icon with either the
 * file size or a status text. Each ElevTile's status picks the content: 12 shows imported with an
 * OK icon, 10 shows a download icon and the size in MB, and any other value shows not available.
 * Only long clicks reach the listener, with the adapter position read at click time. The list is
 * kept by reference and read on every bind.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.elev.ElevTile;

import java.util.ArrayList;

/**
 * Adapter for a list of files in elevation data
 */
public class ElevDownloadAdapter extends RecyclerView.Adapter<ElevDownloadAdapter.ElevViewHolder> {

    private final ArrayList<ElevTile> list;
    private final ElevDownloadAdapter.OnAdapterListener listener;

    ElevDownloadAdapter(ArrayList<ElevTile> list, ElevDownloadAdapter.OnAdapterListener listener) {
        this.list = list;
        this.listener = listener;
    }

    public interface OnAdapterListener {
        void onItemLongClick(int position);
    }

    /**
     * Zero gets no hemisphere letter. Positive values get signPositive, and negative ones get
     * signNegative with the minus sign dropped, e.g. -12 with "N"/"S" gives "S12" and 0 gives "0".
     */
    private static String getCoordinateString(int coordinate, String signPositive, String signNegative)
    // Compose coordinate string
    {
        String s;
        if (coordinate == 0)
            s = "0";
        else
        if (coordinate > 0)
            s = signPositive + coordinate;
        else
            s = signNegative + (-coordinate);

        return s;
    }

    @Override
    public int getItemCount() { return list.size(); }

    static class ElevViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;  // Icon
        final TextView filenamelabel;  // File name label
        final TextView filenamesize;   // File size or "not available"
        final TextView latfrom;  // Latitude from
        final TextView latto;    // Latitude to
        final TextView lonfrom;  // Longitude from
        final TextView lonto;    // Longitude to

        ElevViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            filenamelabel = itemView.findViewById(R.id.filenamelabel);
            filenamesize = itemView.findViewById(R.id.filenamesize);
            latfrom = itemView.findViewById(R.id.latfrom);
            latto = itemView.findViewById(R.id.latto);
            lonfrom = itemView.findViewById(R.id.lonfrom);
            lonto = itemView.findViewById(R.id.lonto);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ElevViewHolder vh, int i) {
        ElevTile et = list.get(i);
        Context ctx = vh.itemView.getContext();

        // Set on every bind because holders are reused. Returning true consumes the long press.
        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onItemLongClick(vh.getAdapterPosition());
                return true;
            }
        });

        // File name
        vh.filenamelabel.setText(et.fileNameSrtm);

        // Latitude
        vh.latfrom.setText(getCoordinateString(et.latitudeFrom, "N", "S"));
        vh.latto.setText(getCoordinateString(et.latitudeTo, "N", "S"));

        // Longitude
        vh.lonfrom.setText(getCoordinateString(et.longitudeFrom, "E", "W"));
        vh.lonto.setText(getCoordinateString(et.longitudeTo, "E", "W"));

        // File size or "not available"
        String fileSizeString;
        switch (et.status) {
            case 12:
                fileSizeString = ctx.getString(R.string.elevData_Imported);
                vh.icon.setImageResource(R.drawable.ok);
                break;
            case 10:
                vh.icon.setImageResource(R.drawable.download_button_white);
                // Integer division truncates, then 1 is added, with 1 MB taken as 1,000,000 bytes.
                // For example 2,500,000 bytes gives 3 MB, 3,000,000 gives 4 MB, and 0 gives 1 MB.
                fileSizeString = (et.size / 1000000L + 1L) + " " + ctx.getString(R.string.unit_MB);
                break;
            // Every branch sets the icon, so a recycled row never keeps the previous tile's icon.
            default:
                fileSizeString = ctx.getString(R.string.elevData_NotAvailable);
                vh.icon.setImageResource(R.drawable.cancel);
        }
        vh.filenamesize.setText(fileSizeString);
    }

    @NonNull
    @Override
    public ElevViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elev_download, parent, false);
        ElevViewHolder vh = new ElevViewHolder(v);
        return vh;
    }
}
