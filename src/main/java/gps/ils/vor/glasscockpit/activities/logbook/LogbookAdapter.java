package gps.ils.vor.glasscockpit.activities.logbook;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.opengl.TrackDisplay;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.LogbookTracker;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;
import gps.ils.vor.glasscockpit.tools.ListUtils;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Binds logbook entries to rows and keeps the display options read from preferences: UTC or local
 * time, and sort order.
 */
public final class LogbookAdapter extends RecyclerView.Adapter
{
	// Source objects
    private final LinearLayoutManager layoutManager;
    private final Context context;
	private final LogbookMarker clickListener;

	// Item type of a logbook row
	private static final int LOGBOOK = 1;

	// Options loaded from prefs
    private ArrayList<LogbookItem> items;
    /**
     * These defaults last only until loadPreferences runs in the constructor.
     */
    private boolean showUtc = true; // Default value, UTC
    private boolean sortAsc = true; // Default value, forward
    private TimeZone timeZone = TimeZone.getTimeZone("GMT");
    
    // Swipe styling lists representing different groups.
    private final LeftSwipeList leftSwipeList;
    private final LeftSwipeList leftSwipeListSelected;
    private final RightSwipeList rightSwipeList;
    private final RightSwipeList rightSwipeListSelected;

    // Whether a swipe from the left removes the selection
    private final boolean removeSelectionBySwipeFromLeft;

    // Colors
    private final int normalColor, activeColor, colorGlider, colorSingle, colorMulti, colorError;
    private final int colorSelected, colorAircraft, colorIcaoCode;

    // Logbook adapter constructor, from the logbook list
	public LogbookAdapter(LogbookList context, LinearLayoutManager layoutManager, LogbookListSelectionListener listener)
	{	
		super();		
		this.context = context;
		this.layoutManager = layoutManager;
    	this.clickListener = listener;

		// Needs context already set, so it must stay after the assignment above.
		loadPreferences();

		// Left swipe styles
		leftSwipeList = SwipeHelper.createSwipeLeft(context);
		leftSwipeListSelected = SwipeHelper.createSwipeRight(context);

		// Right swipe colors
		rightSwipeList = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated);
		rightSwipeListSelected = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated_selected);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Read from the named preferences file; defaults to true when the key is absent.
		removeSelectionBySwipeFromLeft = settings.getBoolean("removeSelectionBySwipeFromLeft", true);

    	normalColor = context.getColor(R.color.textview_text_normal);
		activeColor = context.getColor(R.color.textview_text_logbook_active);
		colorGlider = context.getColor(R.color.textview_plane_glider);
		colorSingle = context.getColor(R.color.textview_plane_single_engine);
		colorMulti = context.getColor(R.color.textview_plane_multi_engine);
		colorError = context.getColor(R.color.textview_text_error);
		colorSelected = context.getColor(R.color.selected_color);
		colorAircraft = context.getColor(R.color.aircraft_registration);
		colorIcaoCode = context.getColor(R.color.icao_code);
	}

	
	// Returns position in the list for logbook being displayed or -1
	public final int findLogbookToShowPosition()
	{
		if (items != null)
		{
			for (int i = 0, n = items.size(); i < n; i++)
			{
				LogbookItem item = items.get(i);
				if (item.itemType == LOGBOOK && item.logbook.id == TrackDisplay.logbookToShowID)
					return i;
			}
		}

		return -1;
	}
	

	// Returns the list of LogbookItem objects
	public final ArrayList getItems()
	{
		return items;
	}
	
	
	// Redraws all rows (after an action changed them)
	public final void refresh()
	{
		notifyDataSetChanged();
	}

	// Empties the list (after a failed reload)
	public final void clearItems()
	{
		if (items != null)
			items.clear();
		notifyDataSetChanged();
	}

	// Returns the LogbookEntry object from given position
	public final LogbookEntry getLogbook(int position)
	{
		return items.get(position).logbook;
	}
	
		
	// Returns number of selected logbooks in the present list
	public final int countSelected()
    {
		int numSelected = 0;
		if (items == null)
			return 0;
		
		for (LogbookItem item : items)
    	{
    		if (item.isSelected)
    			numSelected++;
    	}
		return numSelected;
    }

	public final TimeZone getTimeZone()
	{
		return timeZone;
	}


	public final boolean isShowUtc()
	{
		return showUtc;
	}


    public final boolean isSortAsc()
    {
    	return sortAsc;
    }

    // Loads from prefs list display options and time display options
    public final void loadPreferences()
    {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			
		// Times
		if (TimeDisplayPrefs.loadUtcSetting(settings))
		{
			showUtc = true;
			// UTC display pins the zone to GMT; local display uses the device default zone.
			timeZone = TimeZone.getTimeZone("GMT");
		}
		else
		{
			showUtc = false;
			timeZone = TimeZone.getDefault();
		}

		// Missing key means ascending order.
		sortAsc = settings.getBoolean("LogbookSortBy", true);
    }

	
	// This method removes item at given position 
	// in the adapter, to make card/entry disappear smoothly.
	// It also sets new detail position, if moved from detail position.
	public final void removeItem(int position, int toPosition)
	{
		// Remove item from my list of items
		try
		{
			items.remove(position);

			notifyItemRemoved(position);

			if (position < toPosition)
				toPosition--; // the removed item was before it, so it moved up by one

			notifyItemChanged(toPosition);
		}
		catch (Exception e)
		{
			notifyDataSetChanged(); // Refresh everything if the partial update failed
		}	
	}

	
	// Sets the list of items and restores the scroll position
	public final void setItems(ArrayList logbookArray, ScrollState scrollResult)
	{			
		// Holds the given list itself, so later changes by the caller show up here.
		items = logbookArray;

		notifyDataSetChanged();

		if (scrollResult == null)
			layoutManager.scrollToPosition(0);
		else
			layoutManager.scrollToPositionWithOffset(scrollResult.firstItemPos, scrollResult.firstItemOffset);
	}

	
	// Marks all items either selected or not selected (needed for Select-All and Select-None)
	public final void setAllSelected(boolean newSelected)
	{	
		int n = items.size();
    	for (int i = 0; i < n; i++)
    	{
    		LogbookItem item = items.get(i);
    		// Set to true or false in the array
   			item.isSelected = newSelected;
    	}

		notifyDataSetChanged();
	}
	
	
	/**
	 * Reports 0 rows while items is null.
	 */
	@Override public final int getItemCount()
	{	// Number of items in the list
		return items == null ? 0 : items.size();
	}
	
	
	/**
	 * Every row is a logbook row.
	 */
	@Override public final int getItemViewType(int position)
	{
		return LOGBOOK;
	}

	
	// At each line prepare all the data to the row
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		LogbookItem newItem = items.get(position);
		LogbookRowHolder holder = (LogbookRowHolder) viewHolder;

		// Updating to new data items
		holder.item = newItem;

		// True if currently displayed logbook
		boolean isTrack = (newItem.itemType == LOGBOOK) && (newItem.logbook.id == TrackDisplay.logbookToShowID);

		// Status and background
		holder.frame.setActivated(newItem.isHighlighted);
		// Resets the row colour first, so a recycled holder never keeps the track colour.
		holder.setTextColorAll(holder.adapter.normalColor);

		// ICAO codes of origin and destination
		holder.origCode.setText(holder.item.logbook.dep);
		holder.destCode.setText(holder.item.logbook.dest);

		// Date and time views are activated when local time is shown
		holder.takeoffDate.setActivated(!isShowUtcOf(holder.adapter));
		holder.takeoffTime.setActivated(!isShowUtcOf(holder.adapter));
		holder.landingDate.setActivated(!isShowUtcOf(holder.adapter));
		holder.landingTime.setActivated(!isShowUtcOf(holder.adapter));

		// Aircraft
		if (newItem.logbook.aircraft == null)
		{
			// A missing aircraft clears the designator and type fields, so recycled rows keep no
			// old values.
			holder.callSign.setText("???");
			holder.designator.setText("");
			holder.engineType.setText("");
			holder.callSign.setTextColor(holder.adapter.colorError);
		}
		else
		{
			// Registration
			holder.callSign.setTextColor(isTrack ? holder.adapter.colorSelected :
			                                       holder.adapter.colorAircraft);
			holder.callSign.setText(newItem.logbook.aircraft.callSign);

			// Designator and the rest
			holder.designator.setText(holder.item.logbook.designator);
			// Type codes 1 to 3 map to glider, single engine and multi engine; any other code
			// shows as not available in the error colour.
			switch (holder.item.logbook.engineType)
			{
				case 1:
				{
					holder.engineType.setText(LogbookEntry.TYPE_GL_STR);
					holder.engineType.setTextColor(holder.adapter.colorGlider);
					break;
				}
				case 2:
				{
					holder.engineType.setText(LogbookEntry.TYPE_SE_STR);
					holder.engineType.setTextColor(holder.adapter.colorSingle);
					break;
				}
				case 3:
				{
					holder.engineType.setText(LogbookEntry.TYPE_ME_STR);
					holder.engineType.setTextColor(holder.adapter.colorMulti);
					break;
				}
				default:
				{
					holder.engineType.setText(holder.adapter.context.getString(R.string.dialogs_NotAvailable));
					holder.engineType.setTextColor(holder.adapter.colorError);
					break;
				}
			}
		}

		// Joining name and surname gives at least a single space, even for an empty pilot.
		LogbookRowHolder.setTextOrHide(holder.name1, holder.item.logbook.pilot1.name + " " + holder.item.logbook.pilot1.surname);
		LogbookRowHolder.setTextOrHide(holder.position1, Pilot.positionLabel(holder.item.logbook.pilot1.position));
		LogbookRowHolder.setTextOrHide(holder.name2, holder.item.logbook.pilot2.name + " " + holder.item.logbook.pilot2.surname);
		LogbookRowHolder.setTextOrHide(holder.position2, Pilot.positionLabel(holder.item.logbook.pilot2.position));
		// Null notes are treated as empty before setTextOrHide is called.
		LogbookRowHolder.setTextOrHide(holder.notes, holder.item.logbook.notes != null ? holder.item.logbook.notes.trim() :  "");
		holder.totalTime.setText(AppUtils.formatElapsedMinutes(holder.item.logbook.durationTotal));
		holder.nightTime.setText(AppUtils.formatElapsedMinutes(holder.item.logbook.durationNight));
		holder.ifrTime.setText(AppUtils.formatElapsedMinutes(holder.item.logbook.durationIfr));
		holder.totalLandings.setText(String.format("%d", holder.item.logbook.landingsTotal));
		holder.nightLandings.setText(String.format("%d", holder.item.logbook.landingsNight));

		holder.selectIcon.setVisibility(holder.item.isSelected ? View.VISIBLE : View.GONE);
		holder.selectGradient.setVisibility(!holder.item.isSelected ? View.GONE : View.VISIBLE);

		// Departure and destination codes styling
		if (isTrack)
		{
			holder.setTextColorAll(holder.adapter.colorSelected);
			holder.origCode.setTextColor(holder.adapter.colorSelected);
			holder.destCode.setTextColor(holder.adapter.colorSelected);
		}
		else
		{
			holder.origCode.setTextColor(holder.adapter.colorIcaoCode);
			holder.destCode.setTextColor(holder.adapter.colorIcaoCode);
		}

		// Colour order: the recording entry beats the displayed track, which beats normal.
		int color = isActiveLogbook(holder.item.logbook) ? holder.adapter.activeColor : (isTrack ? holder.adapter.colorSelected : holder.adapter.normalColor);
		// Takeoff time
		holder.bindDate(holder.item.logbook.takeoffTime, holder.takeoffDate, holder.takeoffTime, color);
		// Landing time
		holder.bindDate(holder.item.logbook.landingTime, holder.landingDate, holder.landingTime, color);
	}

	
	@Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// attachToRoot is false, so the returned view is not yet added to the parent.
		View v = ListUtils.inflate(parent, R.layout.row_logbook, parent, false);
		return new LogbookRowHolder(this, v);
	}

	public static Context getContext(LogbookAdapter adapter)
	{
		return adapter.context;
	}

	public static ArrayList getItemList(LogbookAdapter adapter)
	{
		return adapter.items;
	}

	public static LeftSwipeList getLeftSwipeList(LogbookAdapter adapter)
	{
		return adapter.leftSwipeList;
	}

	public static LeftSwipeList getLeftSwipeListSelected(LogbookAdapter adapter)
	{
		return adapter.leftSwipeListSelected;
	}

	public static boolean isRemoveSelectionBySwipeFromLeft(LogbookAdapter adapter)
	{
		return adapter.removeSelectionBySwipeFromLeft;
	}

	public static RightSwipeList getRightSwipeList(LogbookAdapter adapter)
	{
		return adapter.rightSwipeList;
	}

	public static RightSwipeList getRightSwipeListSelected(LogbookAdapter adapter)
	{
		return adapter.rightSwipeListSelected;
	}

	public static boolean isShowUtcOf(LogbookAdapter adapter)
	{
		return adapter.showUtc;
	}

	public static TimeZone getTimeZoneOf(LogbookAdapter adapter)
	{
		return adapter.timeZone;
	}

	// Returns true if this logbook entry is the one being recorded
	public static boolean isActiveLogbook(LogbookEntry logbookEntry)
	{
		return logbookEntry.id == LogbookTracker.getRecordedId();
	}

	public static LogbookMarker getClickListener(LogbookAdapter adapter)
	{
		return adapter.clickListener;
	}
}
