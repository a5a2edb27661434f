/*
 * Row holder for a NOTAM group described by a MapShape. bind stores the shape and builds two
 * localized lines. The first uses detail both as the NOTAM count and to pick the plural form, so a
 * detail of 3 gives "<group of> 3 <plural for 3>". The second shows itemId as the area number. The
 * frame is tagged with the row position and gets a click listener.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.opengl.MapShape;

public final class NotamViewHolder extends RecyclerView.ViewHolder {
    final NearestObjectsAdapter adapter;
    MapShape noRwyObject;
    RelativeLayout frame;
    TextView notamNum, squareOrder;

    /**
     * Construct view holder
     */
    public NotamViewHolder(NearestObjectsAdapter adapter, @NonNull View itemView) {
        super(itemView);
        this.adapter = adapter;
        frame = itemView.findViewById(R.id.frame);
        notamNum = itemView.findViewById(R.id.notamNum);
        squareOrder = itemView.findViewById(R.id.squareOrder);
    }

    /**
     * Bind values from data item to the row view
     */
    public void bind(MapShape noRwyObject, int position) {
        this.noRwyObject = noRwyObject;

        // Set NOTAM number in group
        notamNum.setText(NearestObjectsAdapter.getContext(adapter).getString(R.string.dialogs_GroupOf) +
                " " + noRwyObject.detail + " " +
                NearestObjectsAdapter.getContext(adapter).getResources().getQuantityString(R.plurals.plural_notam, noRwyObject.detail));

        // Set area number
        squareOrder.setText(NearestObjectsAdapter.getContext(adapter).getString(R.string.dialogs_AreaNumber) +
                ": " + noRwyObject.itemId);

        // Set tag with position of the row and click event
        frame.setTag(Integer.valueOf(position));
        // A new listener is made on every bind so that a recycled row opens the list for the shape
        // it now shows.
        frame.setOnClickListener(new NoRwyClickListener(this, noRwyObject));
    }
}
