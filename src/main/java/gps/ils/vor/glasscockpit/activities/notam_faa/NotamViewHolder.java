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

/**
 * Row view for one notam. It handles taps, long presses, swipe actions and map-display mode
 * buttons.
 */
public final class NotamViewHolder extends RecyclerView.ViewHolder implements MultiSwipe
{
    final NotamFaaListAdapter adapter;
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

    public NotamViewHolder( NotamFaaListAdapter notamFaaListAdapter1, View itemView2 )
    {
        super( itemView2 );
        adapter = notamFaaListAdapter1;
        location = (AppCompatTextView) itemView2.findViewById( R.id.location );
        number = (AppCompatTextView) itemView2.findViewById( R.id.number );
        ifr = (AppCompatTextView) itemView2.findViewById( R.id.ifr );
        vfr = (AppCompatTextView) itemView2.findViewById( R.id.vfr );
        start = (AppCompatTextView) itemView2.findViewById( R.id.start );
        end = (AppCompatTextView) itemView2.findViewById( R.id.end );
        text = (AppCompatTextView) itemView2.findViewById( R.id.text );
        purpose = (AppCompatTextView) itemView2.findViewById( R.id.purpose );
        type = (AppCompatTextView) itemView2.findViewById( R.id.type );
        fir = (AppCompatTextView) itemView2.findViewById( R.id.affectedFir );
        schedule = (AppCompatTextView) itemView2.findViewById( R.id.schedule );
        altLayout = (LinearLayoutCompat) itemView2.findViewById( R.id.altitudeLayout );
        topValue = (AppCompatTextView) itemView2.findViewById( R.id.topValue );
        bottomValue = (AppCompatTextView) itemView2.findViewById( R.id.bottomValue );
        areaType = (AppCompatTextView) itemView2.findViewById( R.id.areaType );
        selectIcon = (ImageView) itemView2.findViewById( R.id.selectIcon );
        mapDisplay = (SegmentedControlGroup) itemView2.findViewById( R.id.mapDisplay );
        hideBtn = (SegmentedControlButton) itemView2.findViewById( R.id.mapHide );
        iconBtn = (SegmentedControlButton) itemView2.findViewById( R.id.mapIcon );
        areaBtn = (SegmentedControlButton) itemView2.findViewById( R.id.mapArea );
        dateLayout = (LinearLayoutCompat) itemView2.findViewById( R.id.dateLayout );
        cancelled = (AppCompatTextView) itemView2.findViewById( R.id.cancelled );
        LinearLayoutCompat frame1 = (LinearLayoutCompat) itemView2.findViewById( R.id.frame );
        ItemClickListener listener3 = new ItemClickListener( this, adapter );
        frame1.setOnClickListener( listener3 );
        ItemLongClickListener listener4 = new ItemLongClickListener( this, adapter );
        frame1.setOnLongClickListener( listener4 );
        MapDisplayCallback callback5 = new MapDisplayCallback( this, adapter );
        mapDisplay.setOnSelectedOptionChangeCallback( callback5 );
    }

    @Override
    public final Object onSwipeDone(int action)
    {
        // The row's position is found by scanning the adapter items for the same notam id, -1 if
        // none matches.
        ArrayList list11 = adapter.getItems();
        Notam notam12 = notam;
        // position of this notam in the adapter's list, -1 if not found
        int size15 = list11.size();
        int index = 0;
        while (true)
        {
            if (index >= size15)
            {
                index = -1;
                break;
            }
            NotamListItem item = (NotamListItem) list11.get( index );
            if (item != null)
            {
                Notam queryItem13 = item.notam;
                if (queryItem13 != null)
                {
                    String id14 = queryItem13.id;
                    String id15 = notam12.id;
                    // The ids are compared by reference (==), not by equals, so a match needs the
                    // very same String object.
                    if (id14 == id15)
                    {
                        break;
                    }
                }
            }
            index++;
        }
        switch (action)
        {
            case 1:
            {
                // Action 1 toggles selection on the held item, not on the item found by the scan,
                // then reports the new selected count.
                NotamListItem item14 = item;
                item14.isSelected = !item14.isSelected;
                adapter.notifyItemChanged( index );
                NotamListHost listener3 = NotamFaaListAdapter.accessListener(adapter);
                int i4 = adapter.getSelectedCount();
                NotamFaaListActivity activity = ((ListActivityHandler) listener3).activity;
                activity.setSelectionVisible( i4 );
                break;
            }
            case 2:
            {
                ((Activity) NotamFaaListAdapter.accessContext( adapter )).getWindow().getDecorView().postDelayed( new ScrollToItemRunnable( this, index ), 100L );
                break;
            }
        }
        return null;
    }

    @Override
    public final RightSwipeList getRightSwipeList()
    {
        // A selected row uses the selected right-swipe style.
        RightSwipeList fallback2;
        if (item.isSelected)
        {
            fallback2 = NotamFaaListAdapter.accessRightSwipeListSelected(adapter);
        }
        else
        {
            fallback2 = NotamFaaListAdapter.accessRightSwipeList(adapter);
        }
        return fallback2;
    }

    @Override
    public final LeftSwipeList getLeftSwipeList()
    {
        LeftSwipeList fallback2;
        if (item.isSelected)
        {
            // For a selected row the left-swipe style changes only when the adapter removes the
            // selection by swiping from the left.
            if (NotamFaaListAdapter.isRemoveSelectionBySwipeFromLeft(adapter))
            {
                fallback2 = NotamFaaListAdapter.accessLeftSwipeListSelected(adapter);
            }
            else
            {
                fallback2 = NotamFaaListAdapter.accessLeftSwipeList(adapter);
            }
        }
        else
        {
            fallback2 = NotamFaaListAdapter.accessLeftSwipeList(adapter);
        }
        return fallback2;
    }
    /**
     * Maps mode 1, 2 or 3 to segment 0, 1 or 2 without firing the change callback. Other modes
     * leave the control as it is.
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
    public final void updateButtonColors( int mapDisplay )
    {
        TextView hideBtn = this.hideBtn;
        int normalColor = NotamFaaListAdapter.accessNormalColor( adapter );
        if ( mapDisplay == 1 )
        {
            normalColor = NotamFaaListAdapter.accessSelectedColor( adapter );
        }
        hideBtn.setTextColor( normalColor );

        // The icon mode needs a parse status other than 0. The area mode needs parse status 4.
        // Otherwise the button is disabled and grey.
        boolean enabled = notam.parseStatus != 0;
        if ( enabled )
        {
            TextView iconBtn = this.iconBtn;
            int normalColor_ = NotamFaaListAdapter.accessNormalColor( adapter );
            if ( mapDisplay == 2 )
            {
                normalColor_ = NotamFaaListAdapter.accessSelectedColor( adapter );
            }
            int normalColor1 = normalColor_;
            iconBtn.setTextColor( normalColor1 );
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
            int normalColor_ = NotamFaaListAdapter.accessNormalColor( adapter );
            if ( mapDisplay == 3 )
            {
                normalColor_ = NotamFaaListAdapter.accessSelectedColor( adapter );
            }
            int normalColor1 = normalColor_;
            areaBtn.setTextColor( normalColor1 );
            this.areaBtn.setEnabled( true );
        }
        else
        {
            this.areaBtn.setTextColor( NotamFaaListAdapter.accessNotUsedColor( adapter ) );
            this.areaBtn.setEnabled( false );
        }
    }
}
