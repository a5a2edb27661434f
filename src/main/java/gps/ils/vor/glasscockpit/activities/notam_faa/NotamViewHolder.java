/*
 * Binds one NOTAM row in a RecyclerView list and reacts to input on it. The constructor looks up
 * the row's views and wires three handlers: a tap on the frame toggles the text, a long press
 * opens the NOTAM dialog, and the segmented control changes how the NOTAM is shown on the map.
 * Swipes go through the MultiSwipe interface, which asks for swipe lists based on the item's
 * selection state and reports finished actions to onSwipeDone. refreshMapDisplay and
 * updateButtonColors keep the segmented control in step with the NOTAM's map display mode and
 * parse status.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.faa.Notam;

import java.util.ArrayList;

import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public final class NotamViewHolder extends RecyclerView.ViewHolder implements MultiSwipe
{
    final NotamFaaListAdapter adapter;
    /**
     * The list item and NOTAM shown by this row are not set here. They must be assigned before any
     * swipe list, swipe action or map display method runs, since each of these dereferences them.
     */
    NotamListItem item;
    Notam notam;
    AppCompatTextView location;
    AppCompatTextView number;
    AppCompatTextView ifr;
    AppCompatTextView vfr;
    AppCompatTextView start;
    AppCompatTextView end;
    AppCompatTextView text;
    AppCompatTextView purpose;
    AppCompatTextView type;
    AppCompatTextView fir;
    AppCompatTextView schedule;
    LinearLayoutCompat altLayout;
    AppCompatTextView topValue;
    AppCompatTextView bottomValue;
    AppCompatTextView areaType;
    ImageView selectIcon;
    SegmentedControlGroup mapDisplay;
    SegmentedControlButton hideBtn;
    SegmentedControlButton iconBtn;
    SegmentedControlButton areaBtn;
    LinearLayoutCompat dateLayout;
    AppCompatTextView cancelled;

    public NotamViewHolder( NotamFaaListAdapter listAdapter, View rowView )
    {
        super( rowView );
        adapter = listAdapter;
        location = (AppCompatTextView) rowView.findViewById( R.id.location );
        number = (AppCompatTextView) rowView.findViewById( R.id.number );
        ifr = (AppCompatTextView) rowView.findViewById( R.id.ifr );
        vfr = (AppCompatTextView) rowView.findViewById( R.id.vfr );
        start = (AppCompatTextView) rowView.findViewById( R.id.start );
        end = (AppCompatTextView) rowView.findViewById( R.id.end );
        text = (AppCompatTextView) rowView.findViewById( R.id.text );
        purpose = (AppCompatTextView) rowView.findViewById( R.id.purpose );
        type = (AppCompatTextView) rowView.findViewById( R.id.type );
        fir = (AppCompatTextView) rowView.findViewById( R.id.affectedFir );
        schedule = (AppCompatTextView) rowView.findViewById( R.id.schedule );
        altLayout = (LinearLayoutCompat) rowView.findViewById( R.id.altitudeLayout );
        topValue = (AppCompatTextView) rowView.findViewById( R.id.topValue );
        bottomValue = (AppCompatTextView) rowView.findViewById( R.id.bottomValue );
        areaType = (AppCompatTextView) rowView.findViewById( R.id.areaType );
        selectIcon = (ImageView) rowView.findViewById( R.id.selectIcon );
        mapDisplay = (SegmentedControlGroup) rowView.findViewById( R.id.mapDisplay );
        hideBtn = (SegmentedControlButton) rowView.findViewById( R.id.mapHide );
        iconBtn = (SegmentedControlButton) rowView.findViewById( R.id.mapIcon );
        areaBtn = (SegmentedControlButton) rowView.findViewById( R.id.mapArea );
        dateLayout = (LinearLayoutCompat) rowView.findViewById( R.id.dateLayout );
        cancelled = (AppCompatTextView) rowView.findViewById( R.id.cancelled );
        LinearLayoutCompat frame = (LinearLayoutCompat) rowView.findViewById( R.id.frame );
        // Each handler keeps this holder and reads its notam only when fired, so one set of
        // handlers serves every NOTAM the holder is later bound to.
        ItemClickListener clickListener = new ItemClickListener( this, adapter );
        frame.setOnClickListener( clickListener );
        ItemLongClickListener longClickListener = new ItemLongClickListener( this, adapter );
        frame.setOnLongClickListener( longClickListener );
        MapDisplayCallback mapDisplayCallback = new MapDisplayCallback( this, adapter );
        mapDisplay.setOnSelectedOptionChangeCallback( mapDisplayCallback );
    }

    /**
     * Runs the action chosen by a finished swipe. It first finds the row's position by scanning
     * the adapter's items for the first entry whose NOTAM id matches the held NOTAM. Null items
     * and items without a NOTAM are skipped, and the scan leaves -1 when nothing matches.
     */
    @Override
    public final Object onSwipeDone(int action)
    {
        ArrayList items = adapter.getItems();
        Notam heldNotam = notam;
        // position of this notam in the adapter's list, -1 if not found
        int size = items.size();
        int index = 0;
        while (true)
        {
            if (index >= size)
            {
                index = -1;
                break;
            }
            NotamListItem item = (NotamListItem) items.get( index );
            if (item != null)
            {
                Notam itemNotam = item.notam;
                if (itemNotam != null)
                {
                    String itemId = itemNotam.id;
                    String heldId = heldNotam.id;
                    if (itemId == heldId)
                    {
                        break;
                    }
                }
            }
            index++;
        }
        switch (action)
        {
            // Action 1 flips the selection flag of the holder's own item, redraws that position,
            // and passes the new number of selected items to the activity's setSelectionVisible.
            case 1:
            {
                NotamListItem heldItem = item;
                heldItem.isSelected = !heldItem.isSelected;
                adapter.notifyItemChanged( index );
                NotamListHost host = NotamFaaListAdapter.accessListener(adapter);
                int selectedCount = adapter.getSelectedCount();
                NotamFaaListActivity activity = ((ListActivityHandler) host).activity;
                activity.setSelectionVisible( selectedCount );
                break;
            }
            // Action 2 posts a ScrollToItemRunnable on the activity's decor view with a 100 ms
            // delay, so it runs on the UI thread after this call returns. The adapter's context
            // must be an Activity for the cast to succeed.
            case 2:
            {
                ((Activity) NotamFaaListAdapter.accessContext( adapter )).getWindow().getDecorView().postDelayed( new ScrollToItemRunnable( this, index ), 100L );
                break;
            }
        }
        return null;
    }

    /**
     * Selected rows get the adapter's selected right-swipe list; unselected rows get the plain
     * one.
     */
    @Override
    public final RightSwipeList getRightSwipeList()
    {
        RightSwipeList swipeList;
        if (item.isSelected)
        {
            swipeList = NotamFaaListAdapter.accessRightSwipeListSelected(adapter);
        }
        else
        {
            swipeList = NotamFaaListAdapter.accessRightSwipeList(adapter);
        }
        return swipeList;
    }

    /**
     * A selected row gets the selected left-swipe list only when the adapter allows removing a
     * selection by swiping from the left. Otherwise, and for every unselected row, the plain left
     * list is used.
     */
    @Override
    public final LeftSwipeList getLeftSwipeList()
    {
        LeftSwipeList swipeList;
        if (item.isSelected)
        {
            if (NotamFaaListAdapter.isRemoveSelectionBySwipeFromLeft(adapter))
            {
                swipeList = NotamFaaListAdapter.accessLeftSwipeListSelected(adapter);
            }
            else
            {
                swipeList = NotamFaaListAdapter.accessLeftSwipeList(adapter);
            }
        }
        else
        {
            swipeList = NotamFaaListAdapter.accessLeftSwipeList(adapter);
        }
        return swipeList;
    }
    /**
     * Moves the segmented control to the NOTAM's map display mode, after first updating the button
     * colors. Modes 1, 2 and 3 select segments 0, 1 and 2, the reverse of the mapping in
     * MapDisplayCallback. Any other mode leaves the selected segment as it is.
     */
    public final void refreshMapDisplay()
    {
        int mapDisplay = notam.getMapDisplayMode();

        updateButtonColors( mapDisplay );
        switch ( mapDisplay )
        {
            case 1:
                this.mapDisplay.setSelectedIndex( 0, false );
                break;
            case 2:
                this.mapDisplay.setSelectedIndex( 1, false );
                break;
            case 3:
                this.mapDisplay.setSelectedIndex( 2, false );
                break;
        }
    }
    /**
     * Colors the three buttons for the given mode, where 1 is hide, 2 is icon and 3 is area. Hide
     * is always usable, icon only when parseStatus is non-zero, and area only when parseStatus is
     * 4. An enabled button takes the selected color when it matches the mode and the normal color
     * otherwise; a disabled one takes the not-used color. For example, parseStatus 0 with mode 1
     * highlights hide and disables both other buttons.
     */
    public final void updateButtonColors( int mapDisplay )
    {
        TextView hideBtn = this.hideBtn;
        int normalColor = NotamFaaListAdapter.accessNormalColor( adapter );
        if ( mapDisplay == 1 )
        {
            normalColor = NotamFaaListAdapter.accessSelectedColor( adapter );
        }
        hideBtn.setTextColor( normalColor );

        boolean enabled = notam.parseStatus != 0;
        if ( enabled )
        {
            TextView iconBtn = this.iconBtn;
            int buttonColor = NotamFaaListAdapter.accessNormalColor( adapter );
            if ( mapDisplay == 2 )
            {
                buttonColor = NotamFaaListAdapter.accessSelectedColor( adapter );
            }
            iconBtn.setTextColor( buttonColor );
            this.iconBtn.setEnabled( true );
        }
        else
        {
            this.iconBtn.setTextColor( NotamFaaListAdapter.accessNotUsedColor( adapter ) );
            this.iconBtn.setEnabled( false );
        }
        enabled = notam.parseStatus == 4;
        if ( enabled )
        {
            TextView areaBtn = this.areaBtn;
            int buttonColor = NotamFaaListAdapter.accessNormalColor( adapter );
            if ( mapDisplay == 3 )
            {
                buttonColor = NotamFaaListAdapter.accessSelectedColor( adapter );
            }
            areaBtn.setTextColor( buttonColor );
            this.areaBtn.setEnabled( true );
        }
        else
        {
            this.areaBtn.setTextColor( NotamFaaListAdapter.accessNotUsedColor( adapter ) );
            this.areaBtn.setEnabled( false );
        }
    }
}
