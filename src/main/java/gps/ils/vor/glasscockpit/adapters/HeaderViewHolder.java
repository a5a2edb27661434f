/*
 * Shows one group header of the map overlay list and handles swipes on it. bind copies the header
 * key and group index from a GroupHeader, then works out the arrow direction, the title colour and
 * the arrow tint from the group's pictures through the adapter. The swipe library asks
 * getLeftSwipeList and getRightSwipeList which actions to offer, and these depend on whether the
 * group has a selected picture. It then reports the chosen action through onSwipeDone. Taps on the
 * frame go to HeaderClickListener.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.overlay.PictureLoader;
import gps.ils.vor.glasscockpit.R;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

import java.util.ArrayList;

public final class HeaderViewHolder extends RecyclerView.ViewHolder implements MultiSwipe
{
    final MapOverlayAdapter adapter;
    final AppCompatImageView expandIcon;
    String headerKey = null;
    /**
     * Both stay at these initial values until the first bind; the swipe methods pass groupIndex to
     * getGroup and do nothing when it yields null.
     */
    int groupIndex = -1;
    final AppCompatTextView title;
    /**
     * Original title colours, kept so a recycled header can drop a highlight colour set for an
     * earlier group.
     */
    final ColorStateList titleDefColors;

    public HeaderViewHolder(MapOverlayAdapter mapOverlayAdapter, View view)
    {
        super(view);
        this.adapter = mapOverlayAdapter;
        this.title = view.findViewById(R.id.headerTitle);
        this.expandIcon = view.findViewById(R.id.headerExpandIcon);
        this.titleDefColors = this.title.getTextColors();
        // Attached once here rather than in bind, because the listener reads headerKey from this
        // holder at click time.
        view.findViewById(R.id.frame).setOnClickListener(new HeaderClickListener(this, mapOverlayAdapter));
    }

    @Override
    public Object onSwipeDone(int type)
    {
        PictureLoader.PictureGroup pictureGroup = MapOverlayAdapter.getGroup(this.adapter, this.groupIndex);
        if (pictureGroup != null)
        {
            // Type 1 toggles the selection of the whole group. Type 2 opens the group's pictures
            // 100 ms later through a DelayedGroupRunnable posted on the item view.
            if (type == 1)
            {
                MapOverlayAdapter.toggleGroupSelection(this.adapter, pictureGroup);
            }
            else if (type == 2)
            {
                this.itemView.postDelayed(new DelayedGroupRunnable(this, pictureGroup), 100);
            }
        }
        return null;
    }

    @Override
    public RightSwipeList getRightSwipeList()
    {
        PictureLoader.PictureGroup group = MapOverlayAdapter.getGroup(this.adapter, this.groupIndex);
        // The selected variant is offered only when the group exists and has at least one selected
        // picture.
        return (group == null || !MapOverlayAdapter.hasSelectedPicture(this.adapter, group)) ? MapOverlayAdapter.getRightSwipe(this.adapter) : MapOverlayAdapter.getRightSwipeSelected(this.adapter);
    }

    @Override
    public LeftSwipeList getLeftSwipeList()
    {
        PictureLoader.PictureGroup group = MapOverlayAdapter.getGroup(this.adapter, this.groupIndex);
        // The selected left list also needs the adapter's remove-selection-by-left-swipe option;
        // without it the plain left list is offered.
        return (group == null || !MapOverlayAdapter.hasSelectedPicture(this.adapter, group) || !MapOverlayAdapter.isRemoveSelectionBySwipeFromLeft(this.adapter)) ? MapOverlayAdapter.getLeftSwipe(this.adapter) : MapOverlayAdapter.getLeftSwipeSelected(this.adapter);
    }

    public void bind(GroupHeader header)
    {
        boolean allSelected;
        // A null header becomes an empty key, so the collapsed-set lookup and HeaderClickListener
        // always get a non-null key.
        this.headerKey = header.header != null ? header.header : "";
        this.groupIndex = header.groupIndex;
        this.title.setText(header.header);
        // The arrow points down when this key is in the adapter's collapsed set and up otherwise.
        this.expandIcon.setImageResource(MapOverlayAdapter.getCollapsed(this.adapter).contains(this.headerKey) ? R.drawable.combo_down_white : R.drawable.combo_up_white);
        PictureLoader.PictureGroup pictureGroup = MapOverlayAdapter.getGroup(this.adapter, this.groupIndex);

        // Title color: 0 = a picture has show state 0, 1 = a picture has show state 1, 2 = default
        int groupState = 2;
        if (pictureGroup != null)
        {
            // State 0 wins and ends the loop at once, while state 1 holds only if no later picture
            // has state 0. For example, states [1, 2, 0] give 0, [2, 1, 2] give 1 and [2, 2] keep
            // 2.
            for (PictureLoader.PictureEntry entry : pictureGroup.pictures)
            {
                int showState = this.adapter.getShowState(entry);
                if (showState == 0)
                {
                    groupState = 0;
                    break;
                }
                if (showState == 1)
                {
                    groupState = 1;
                }
            }
        }
        if (groupState == 0)
        {
            this.title.setTextColor(MapOverlayAdapter.getContext(this.adapter).getColor(R.color.textview_text_selected));
        }
        else if (groupState == 1)
        {
            this.title.setTextColor(MapOverlayAdapter.getContext(this.adapter).getColor(R.color.mapOverlay_offInArea));
        }
        else
        {
            this.title.setTextColor(this.titleDefColors);
        }

        // A missing or empty group never counts as all selected, so its arrow is never given the
        // full-selection tint.
        if (pictureGroup == null || pictureGroup.pictures.isEmpty())
        {
            allSelected = false;
        }
        else
        {
            allSelected = true;
            ArrayList<PictureLoader.PictureEntry> pictures = pictureGroup.pictures;
            for (PictureLoader.PictureEntry entry : pictures)
            {
                if (!entry.isSelected)
                {
                    allSelected = false;
                    break;
                }
            }
        }
        // The arrow gets the full tint when every picture is selected and the partial tint when
        // only some are. Otherwise the filter is cleared, so a recycled holder loses its old tint.
        if (allSelected)
        {
            this.expandIcon.setColorFilter(MapOverlayAdapter.getContext(this.adapter).getColor(R.color.textview_text_selected));
        }
        else if (pictureGroup != null && MapOverlayAdapter.hasSelectedPicture(this.adapter, pictureGroup))
        {
            this.expandIcon.setColorFilter(MapOverlayAdapter.getContext(this.adapter).getColor(R.color.mapOverlay_partialSelected));
        }
        else
        {
            this.expandIcon.clearColorFilter();
        }
    }
}
