package gps.ils.vor.glasscockpit.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import geo.NavItem;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    final NearestObjectsAdapter adapter;
    ImageView icon;
    TextView name, notes, vhf;
    RelativeLayout frame;
    AppCompatImageButton databaseButton;

    /**
     * Construct view holder
     */
    public ItemViewHolder(NearestObjectsAdapter adapter, @NonNull View itemView) {
        super(itemView);
        this.adapter = adapter;
        icon = itemView.findViewById(R.id.icon);
        name = itemView.findViewById(R.id.name);
        notes = itemView.findViewById(R.id.notes);
        vhf = itemView.findViewById(R.id.vhf);
        frame = itemView.findViewById(R.id.frame);
        databaseButton = itemView.findViewById(R.id.databaseButton);
    }

    /**
     * Bind values from data item to the row view
     */
    public void bind(int position, NavItem item) {
        // Set icon according to item type and apt. icon attribute
        icon.setImageResource(NavItem.getIconResource(
                item.itemType, item.aptIconType, item.detail));

        // Set name
        name.setText(item.name);

        // Show or hide notes
        if (item.notes.isEmpty()) {
            notes.setVisibility(View.GONE);
        }
        else {
            notes.setVisibility(View.VISIBLE);
            notes.setText(item.notes);
        }

        // Show or hide NAVAID frequency
        if (item.vhf.isEmpty())
            vhf.setVisibility(View.GONE);
        else {
            vhf.setVisibility(View.VISIBLE);
            vhf.setText(item.vhf);
        }

        // Set tag with position of the row and click event
        frame.setTag(Integer.valueOf(position));
        frame.setOnClickListener(new TaggedItemClickListener(this));

        // Set click listener on icon
        icon.setOnClickListener(new NavItemMenuClickListener(this, item));

        // Set click listener on database button
        databaseButton.setOnClickListener(new NavItemEditClickListener(this, item));
    }        // bind

}
