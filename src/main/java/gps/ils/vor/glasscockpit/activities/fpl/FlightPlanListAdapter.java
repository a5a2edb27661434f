/*
 * A RecyclerView adapter that shows a list of flight plans, each wrapped in an Item that carries
 * selection and temporary-highlight flags. The owner hands in rows through setNewList, which also
 * restores the scroll position. Taps, long taps, swipe edits and selection counts go back to the
 * owner through ClickListener. Each row picks its swipe action lists from SwipeHelper according to
 * its selected state. The ascending-sort flag is only stored and persisted to the default shared
 * preferences here, and highlights set by highlightItem are cleared on the UI thread after a timer
 * delay.
 */
package gps.ils.vor.glasscockpit.activities.fpl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.RightSwipeList;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.RecyclerViewState;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanDef;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class FlightPlanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Preference key for the sort direction, read in loadPreferences and written in setSortAsc.
     */
    private final static String SORT_KEY = "FlightPlanListAdapter.sortAsc";

    /**
     * Callbacks to the owning screen; the positions passed are the row's index in items at the
     * moment of the event, found by indexOf.
     */
    interface ClickListener {
        public void onFplClick(FlightPlanDef fpl, int itemNumInAdapter, boolean longClick);
        public void onEdit(FlightPlanDef fpl, int itemNumInAdapter);
        public void onSelectionChanged(int nowSelected);
    }

    private Context context = null;
    /**
     * Replaced wholesale by setNewList and returned by reference from getItems, so callers can
     * change rows directly.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private ClickListener clickListener;
    private boolean sortAsc = true;

    /**
     * Built once in the constructor; the Selected variants serve rows whose isSelected flag is
     * set.
     */
    private LeftSwipeList leftSwipeList;
    private LeftSwipeList leftSwipeListSelected;
    private RightSwipeList rightSwipeList;
    private RightSwipeList rightSwipeListSelected;
    /**
     * Read only at construction, so a later change to this preference reaches only adapters
     * created afterwards.
     */
    private boolean removeSelectionBySwipeFromLeft;

    //-------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------
    public FlightPlanListAdapter(
            Context context,
            LinearLayoutManager layoutManager,
            ClickListener clickListener ) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.clickListener = clickListener;
        // Needs context to be assigned first, because loadPreferences reads the preferences
        // through it; with nothing stored, sortAsc stays true.
        loadPreferences();
        leftSwipeList = SwipeHelper.getLeftSwipe( context );
        leftSwipeListSelected = SwipeHelper.getLeftSwipeSelected( context );
        rightSwipeList = SwipeHelper.getRightSwipe( context );
        rightSwipeListSelected = SwipeHelper.getRightSwipeSelected( context );
        removeSelectionBySwipeFromLeft =
                PreferenceManager.getDefaultSharedPreferences( context )
                .getBoolean( "removeSelectionBySwipeFromLeft", true );
    }

    /**
     * Row model: isHighlighted drives the activated state of the row frame, and isSelected shows
     * the check icon and chooses the swipe lists.
     */
    public static class Item {
        public FlightPlanDef fpl = null;
        public boolean isSelected = false;
        public boolean isHighlighted = false;
        public int itemType = FPL;
    }

    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int FPL = 0;


    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        sortAsc = prefs.getBoolean( SORT_KEY, true );
    }

    /**
     * Builds "DEP - DEST" and puts the ICAO hint string in place of an empty airport, so depApt
     * "LKPR" with an empty destApt gives "LKPR - " followed by the hint; depApt and destApt must
     * be non-null.
     */
    public static String getDepDestIcaoString( Context context, FlightPlanDef fpl ) {
        return (fpl.depApt.isEmpty()?context.getString( R.string.icao_code_hint ):fpl.depApt)
                + " - "
                + (fpl.destApt.isEmpty()?context.getString( R.string.icao_code_hint ):fpl.destApt );
    }



    //================================================
    // VIEW HOLDER FPL---------------------------
    //================================================
    public class ViewHolderFpl
            extends RecyclerView.ViewHolder
            implements MultiSwipe {

        LinearLayoutCompat frame;   // for click and long click
        ImageView selectIcon;       // checked for selected
        AppCompatTextView dateTime;
        AppCompatTextView origDest;
        AppCompatTextView callSign;
        AppCompatTextView pic;
        AppCompatTextView notes;
        AppCompatTextView depDest18;
        Item item;

        public ViewHolderFpl( View v ) {
            super( v );

            // The listeners read whatever item the latest setData bound, so a recycled holder
            // reports its current row.
            frame = v.findViewById( R.id.frame );
            frame.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // indexOf gives -1 if the bound item is no longer in items, and that value is
                    // passed to the callback unchanged.
                    int position = items.indexOf( item );
                    clickListener.onFplClick( item.fpl, position, false );
                }
            } );
            frame.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so no plain click follows it.
                    Tools.longTapAction( 100, context );
                    int position = items.indexOf( item );
                    clickListener.onFplClick( item.fpl, position, true );
                    return true;
                }
            } );

            selectIcon = v.findViewById( R.id.selectIcon );
            origDest = v.findViewById( R.id.origDest );
            dateTime = v.findViewById( R.id.dateTime );
            callSign = v.findViewById( R.id.callSign );
            pic = v.findViewById( R.id.pic );
            depDest18 = v.findViewById( R.id.depDest18 );
            notes = v.findViewById( R.id.notesForUser );
            frame = v.findViewById( R.id.frame );
        }

        private String getDateTimeString( FlightPlanDef fpl ) {
            // A zero or negative dateOfFlight means no date is set, so the label is empty.
            if( fpl.dateOfFlight <= 0 )
                return( "" );
            // The stored milliseconds are read in GMT, so the shown date does not depend on the
            // device time zone; the departure time follows after a space.
            Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
            calendar.setTimeInMillis( fpl.dateOfFlight );
            return( Tools.FormatDate( calendar ) + " " + FlightPlanEditActivity.getTimeString( fpl.depTime ) );
        }

        /**
         * Runs on every bind, so each view is set in both branches; otherwise a recycled holder
         * would keep the previous row's text or visibility.
         */
        public void setData( Item item ) {
            this.item = item;
            frame.setActivated( item.isHighlighted );
            selectIcon.setVisibility( this.item.isSelected ? View.VISIBLE : View.GONE );
            origDest.setText( getDepDestIcaoString( context, this.item.fpl ) );
            dateTime.setText( getDateTimeString( this.item.fpl ) );
            callSign.setText( this.item.fpl.aircraftIdent );
            pic.setText( this.item.fpl.pic );

            // The extra departure/destination line is hidden when FlightPlanDef returns an empty
            // string.
            String dep18 = FlightPlanDef.getDEP_DEST_String( this.item.fpl );
            if( dep18.isEmpty() )
                depDest18.setVisibility( View.GONE );
            else {
                depDest18.setVisibility( View.VISIBLE );
                depDest18.setText( dep18 );
            }

            if( this.item.fpl.notes.isEmpty() )
                notes.setVisibility( View.GONE );
            else {
                notes.setVisibility( View.VISIBLE );
                notes.setText( this.item.fpl.notes );
            }
        }


        //------------------------------------------------------------------
        // SWIPE
        //------------------------------------------------------------------
        @Override
        public LeftSwipeList getLeftSwipeList() {
            // Selected rows get the selected left list only while the preference allows it.
            if( item.isSelected && removeSelectionBySwipeFromLeft )
                return leftSwipeListSelected;
            else
                return leftSwipeList;
        }

        @Override
        public RightSwipeList getRightSwipeList() {
            // Unlike the left side, this choice depends only on selection.
            if( item.isSelected )
                return rightSwipeListSelected;
            else
                return rightSwipeList;
        }

        @Override
        public Object onSwipeDone(int what) {
            // A negative position means the row left the list before the swipe finished, so
            // nothing happens.
            int position = items.indexOf( item );
            if( position < 0 )
                return null;
            // 1 toggles the selection, 2 opens the flight plan for editing
            switch( what ) {
                case 1:
                    // Toggles the flag, redraws the row, then reports the new total, which comes
                    // from a scan of all items.
                    item.isSelected = !item.isSelected;
                    notifyItemChanged( position );
                    clickListener.onSelectionChanged( getSelectedItemNum() );
                    break;
                case 2:
                    ((Activity)context).getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickListener.onEdit( item.fpl, position );
                        }
                    }, 100 );
                    break;
            }
            return null;
        }

    }


    //***********************************************************************************
    // PUBLICS
    //***********************************************************************************

    //------------------------------------------------------------
    // VIEW HOLDER CREATE
    //------------------------------------------------------------
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against parent for its layout params but not attached, because
        // RecyclerView attaches it.
        View v = LayoutInflater
                .from( parent.getContext() )
                .inflate( R.layout.row_flight_plan_list, parent, false );
        return new ViewHolderFpl( v );
    }



    //------------------------------------------------------------
    // VIEW HOLDER BIND
    //------------------------------------------------------------
    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position ) {
        // The cast holds because onCreateViewHolder creates only ViewHolderFpl.
        Item item = items.get( position );
        ( (ViewHolderFpl) holder ).setData( item );
    }



    /**
     * An out-of-range position throws from ArrayList.get.
     */
    public FlightPlanDef getFpl( int position ) {
        return items.get( position ).fpl;
    }



    @Override
    public int getItemCount() {
        // Guards against a null list passed to setNewList.
        if( items == null )
            return( 0 );
        return( items.size() );
    }



    //------------------------------------------------------------
    // GET ITEM VIEW TYPE
    //------------------------------------------------------------
    @Override
    public int getItemViewType( int position ) {
        return FPL;
    }



    public ArrayList<Item> getItems() {
        return items;
    }



    /**
     * A linear scan, called after every swipe toggle.
     */
    public int getSelectedItemNum() {
        if( items == null )
            return 0;
        int nSelected = 0;
        for( Item item : items )
            if( item.isSelected )
                ++nSelected;
        return nSelected;
    }



    /**
     * Sets the flag, redraws the row, and schedules the flag to clear after 2000 ms.
     */
    public void highlightItem( int position ) {
        items.get( position ).isHighlighted = true;
        // A null payload asks for a full rebind of the row.
        notifyItemChanged( position, null );
        postResetHighlight( position, 2000 );
    }



    /**
     * Flips every row's flag and refreshes everything, because any row may change;
     * onSelectionChanged is not called, so the caller updates its own count.
     */
    public void invertSelection() {
        int nItems = items.size();
        for( int i = 0; i < nItems; ++i ) {
            Item item = items.get( i );
            item.isSelected = !item.isSelected;
        }
        notifyDataSetChanged();
    }



    public boolean isSortAsc() {
        return sortAsc;
    }


    /**
     * Each call starts a new Timer whose thread waits for delay, then moves to the UI thread to
     * touch items and send notifications. The position is fixed at call time, so if the list
     * changes meanwhile, whatever item sits at that index is cleared. An index out of range throws
     * inside the try and is only printed.
     */
    public void postResetHighlight( int position, long delay ) {
        new Timer().schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity)context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            items.get( position ).isHighlighted = false;
                                            notifyItemChanged( position, null );
                                        }
                                        catch( Exception e ) {
                                            e.printStackTrace();
                                        }
                                    }
                                } );
                    }
                },
                delay );
    }



    /**
     * Keeps the caller's list itself, not a copy. With a null state it scrolls to the top;
     * otherwise it restores the first visible item and its pixel offset, then rebinds all rows.
     */
    public void setNewList( ArrayList<Item> newItems, RecyclerViewState state ) {
        items = newItems;

        if( state == null )
            layoutManager.scrollToPosition( 0 );
        else
            layoutManager.scrollToPositionWithOffset( state.firstItemPos, state.firstItemOffset );

        notifyDataSetChanged();
    }



    /**
     * Sets all rows to the same state and refreshes them all; like invertSelection, it does not
     * report the count through onSelectionChanged.
     */
    public void setSelection( boolean select ) {
        int nItems = items.size();
        for( int i = 0; i < nItems; ++i ) {
            Item item = items.get( i );
            item.isSelected = select;
        }
        notifyDataSetChanged();
    }

    /**
     * The in-memory flag changes at once, and apply writes the preference in the background; items
     * are not reordered here.
     */
    public void setSortAsc( boolean sortAsc ) {
        this.sortAsc = sortAsc;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean( SORT_KEY, sortAsc );
        edit.apply();
    }
}
