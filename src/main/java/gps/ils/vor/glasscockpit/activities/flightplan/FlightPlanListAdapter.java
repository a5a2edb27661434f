package gps.ils.vor.glasscockpit.activities.flightplan;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import app.flightplan.FlightPlan;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;
import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.TextBuilder;
import gps.ils.vor.glasscockpit.tools.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

/**
 Flight plan list recycler adapter.
 Stores the context, the list of flight plan items
 and the layout manager of the recycler view.
 */
public final class FlightPlanListAdapter extends RecyclerView.Adapter
{
/**
 * Preference key under which the sort order survives restarts; the constructor reads it and
 * setSortAsc writes it, so both must use the same key.
 */
private static final String SORT_KEY = "FlightPlanListAdapter.sortAsc";
    /**
     * The only view type; getItemViewType always returns it and onCreateViewHolder never checks
     * viewType.
     */
    private static final int FPL = 0;

	// the context this adapter is called from
	private Context context;

	// layout manager of the recycler view
	private LinearLayoutManager layoutManager;

	// list of all flight plans
	private ArrayList<FlightPlanItem> items;

	// listener for item clicks
	private FlightPlanItemActions clickListener;

	// list styles
	private LeftSwipeList leftSwipeList;
	private RightSwipeList rightSwipeList;
	private LeftSwipeList leftSwipeListSelected;
	private RightSwipeList rightSwipeListSelected;
	private boolean removeSelectionBySwipeFromLeft;

	// sort order, true = ascending
	private boolean sortAsc = true;


	/**
	 Adapter constructor.
	 @param context the context this adapter is called from
	 @param layoutManager the recycler view row manager
	 @param clickListener listener for item clicks
	 */
	public
	FlightPlanListAdapter
	(
		FlightPlanListActivity context,
		LinearLayoutManager layoutManager,
		FlightPlanListCallback clickListener
	)
	{
		super();

		this.items = new ArrayList<FlightPlanItem>();
		this.context = context;
		this.layoutManager = layoutManager;
		this.clickListener = clickListener;
		// Sort order defaults to ascending when the key has never been stored.
		this.sortAsc = PreferenceManager.getDefaultSharedPreferences(context)
			.getBoolean(SORT_KEY, true);

		this.leftSwipeList = SwipeHelper.createSwipeLeft(context);
		this.leftSwipeListSelected = SwipeHelper.createSwipeRight(context);
		this.rightSwipeList = SwipeHelper.createSwipeWithColor(
			context, R.color.swipe_background_activated);
		this.rightSwipeListSelected = SwipeHelper.createSwipeWithColor(
			context, R.color.swipe_background_activated_selected);

		SharedPreferences dah =
			PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true when the setting is absent.
		this.removeSelectionBySwipeFromLeft =
			dah.getBoolean("removeSelectionBySwipeFromLeft", true);
	}


	/**
	 Returns whether swiping from the left removes the selection.
	 */
	public static boolean
	removeSelectionBySwipeFromLeft
	(
		FlightPlanListAdapter adapter
	)
	{
		// Static accessor so helper classes can read the private flag without an instance method.
		return(adapter.removeSelectionBySwipeFromLeft);
	}


	/**
	 Returns the flight plan for passed row position.
	 @param position position of the item in the list
	 */
	public final FlightPlan
	getFlightPlan
	(
		int position
	)
	{
		return(this.items.get(position).fpl);
	}


	/**
	 Returns list of items to display in the recycler adapter.
	 @return the list of items to display
	 */
	public final ArrayList
	getItemList()
	{
		return(this.items);
	}


	/**
	 Returns the number of selected flight plans in this adapter.
	 @return count of selected flight plans
	 */
	public final int
	getSelectedCount()
	{
		ArrayList<FlightPlanItem> items = this.items;
		// Guards against a null list, which updateItems would store if passed null.
		if (items == null) // not yet filled
			return(0);

		int ret = 0;
		for (FlightPlanItem fp : items)
			if (fp.isSelected)
				ret++;

		return(ret);
	}


	/**
	 Returns how many items there are.
	 Called by RecyclerView.
	 @return number of flight plans to display, maybe 0
	 */
	@Override
	public final int
	getItemCount()
	{
		if (this.items == null)
			return(0);

		return(this.items.size());
	}


	/**
	 Returns type of the view for passed position.
	 Called by RecyclerView.
	 @param position position of the item in the list
	 @return flight plan view type
	 */
	@Override
	public final int
	getItemViewType
	(
		int position
	)
	{
		return(FPL);
	}


	/**
	 Populate the view holder with data
	 at passed position.
	 Called by RecyclerView.
	 @param position position of the item in the list
	 @param vh data to fill
	 */
	@Override
	public final void
	onBindViewHolder
	(
		RecyclerView.ViewHolder vh,
		int position
	)
	{
		// get item from list
		FlightPlanItem item = this.items.get(position);
		// update contents of an existing view
		FlightPlanViewHolder fpvh = (FlightPlanViewHolder) vh;
		fpvh.item = item;
		fpvh.frame.setActivated(fpvh.item.isHighlighted);
		fpvh.selectIcon.setVisibility(fpvh.item.isSelected ? View.VISIBLE : View.GONE);

			// Missing airports show the ICAO hint text instead of an empty string, see
			// formatRoute.
			fpvh.origDest.setText(formatRoute(fpvh.adapter.context, fpvh.item.fpl));

			String dateTime = "";
			FlightPlan fp = fpvh.item.fpl;
			// Zero or negative means no flight date; the date line is then left empty rather than
			// showing the epoch.
			if (fp.dateOfFlight > 0)
			{
				// The date is formatted in GMT so the shown day matches the stored UTC
				// milliseconds regardless of the device zone.
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				calendar.setTimeInMillis(fp.dateOfFlight);
				dateTime = AppUtils.formatDate(calendar) + " " +
					FlightPlanEditActivity.formatDuration(fp.depTime);
			}
			fpvh.dateTime.setText(dateTime);
			fpvh.callSign.setText(fpvh.item.fpl.aircraftIdent);
			fpvh.pic.setText(fpvh.item.fpl.pic);
			String otherInfo = "";
			fp = fpvh.item.fpl;
			// Departure and destination remarks are joined with two spaces; the trim below removes
			// the trailing spaces when only the departure remark exists.
			if (!fp.otherInfoDEP.isEmpty())
				otherInfo = FlightPlan.stripTrailingPosition(fp.otherInfoDEP) + "  ";
			if (!fp.otherInfoDEST.isEmpty())
				otherInfo = TextBuilder.create(otherInfo)
					.append(FlightPlan.stripTrailingPosition(fp.otherInfoDEST)).toString();
			otherInfo = otherInfo.trim();
			// The remark row is hidden, not just emptied, so recycled holders don't keep stale
			// text or take space.
			if (otherInfo.isEmpty())
				fpvh.depDest18.setVisibility(View.GONE);
			else
			{
				fpvh.depDest18.setVisibility(View.VISIBLE);
				fpvh.depDest18.setText(otherInfo);
			}
			// Same rule for notes: hide when empty, because holders are reused between rows.
			if (fpvh.item.fpl.notes.isEmpty())
				fpvh.notes.setVisibility(View.GONE);
			else
			{
				fpvh.notes.setVisibility(View.VISIBLE);
				fpvh.notes.setText(fpvh.item.fpl.notes);
			}
	}


	/**
	 Called by recycler adapter when view holder for flight plan view type is requested.
     @param parent parent view group, containing the new view holder
     @param viewType view type, always a flight plan item
	 */
	@Override
	public final RecyclerView.ViewHolder
	onCreateViewHolder
	(
		ViewGroup parent,
		int viewType
	)
	{
		// create new view
		View view = ListUtils.inflate(
			parent, R.layout.row_flight_plan_list, parent, false);
		FlightPlanViewHolder vh = new FlightPlanViewHolder(this, view);
		return(vh);
	}


	/**
	 Sets the sort order and stores it to settings.
	 @param sortAsc the value to store
	 */
	public final void
	setSortAsc
	(
		boolean sortAsc
	)
	{
		this.sortAsc = sortAsc;
		// store the order to settings
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
		editor.putBoolean(SORT_KEY, sortAsc);
		editor.apply();
	}


	/**
	 Updates the list of items to display and scrolls the recycler view.
	 @param items new items to display
	 @param scroll contains position of the list scrolled to restore
	 */
	public final void
	updateItems
	(
		ArrayList items,
		ScrollState scroll
	)
	{
		this.items = items;
		// A null scroll state means a fresh list, so scroll back to the top; otherwise restore the
		// saved first item and its pixel offset.
		if (scroll == null)
			this.layoutManager.scrollToPosition(0);
		else
			this.layoutManager.scrollToPositionWithOffset(
				scroll.firstItemPos, scroll.firstItemOffset);
		// Whole-list refresh since the item list is replaced, not edited in place.
		this.notifyDataSetChanged();
	}


	/**
	 Selects or deselects all items.
	 */
	public final void
	toggleSelectAll()
	{
		// Flips each item on its own, so a mixed selection becomes its inverse, not all selected
		// or all cleared.
		int itemCount = this.items.size();
		FlightPlanItem item;
		for (int i = 0; i < itemCount; i++)
		{
			item = this.items.get(i);
			item.isSelected = !item.isSelected;
		}
		this.notifyDataSetChanged();
	}


	/**
	 Highlights item at passed index for two seconds.
	 @param index index of the item to highlight
	 */
	public final void
	highlightItem
	(
		int index
	)
	{
		FlightPlanItem item = this.items.get(index);
		item.isHighlighted = true;
		// Only the one row is rebound so the highlight appears without redrawing the whole list.
		this.notifyItemChanged(index, null);

		// start timer finishing the highlight
		Timer highlightTimer = new Timer();
		// After 2000 ms the task clears the highlight; the index is captured now, so a list
		// replaced in between may refer to a different item.
		highlightTimer.schedule(new HighlightTimerTask(this, index), 2000);
	}


	/**
	 Returns the sort order as true = ascending.
	 @return the sort order
	 */
	public final boolean
	isSortAsc()
	{
		return(this.sortAsc);
	}


	/**
	 Returns display of flight plans' route - origin and destination airports.
	 @param context the application context
	 @param fp the flight plan
	 @return string with route to display
	 */
	public static String
	formatRoute
	(
		Context context,
		FlightPlan fp
	)
	{
		// Example: depApt "LKPR" and empty destApt gives "LKPR - " followed by the hint string.
		return(StringUtils.join(
			(fp.depApt.isEmpty() ? context.getString(R.string.icao_code_hint) : fp.depApt),
			" - ",
			(fp.destApt.isEmpty() ? context.getString(R.string.icao_code_hint) : fp.destApt)));
	}


	public static Context
	getContext
	(
		FlightPlanListAdapter adapter
	)
	{
		return(adapter.context);
	}


	public static ArrayList
	getItems
	(
		FlightPlanListAdapter adapter
	)
	{
		return(adapter.items);
	}


	public static LeftSwipeList
	getLeftSwipeList
	(
		FlightPlanListAdapter adapter
	)
	{
		return(adapter.leftSwipeList);
	}


	public static LeftSwipeList
	getLeftSwipeListSelected
	(
		FlightPlanListAdapter adapter
	)
	{
		return(adapter.leftSwipeListSelected);
	}


	public static RightSwipeList
	getRightSwipeList
	(
		FlightPlanListAdapter adapter
	)
	{
		return(adapter.rightSwipeList);
	}


	public static RightSwipeList
	getRightSwipeListSelected
	(
		FlightPlanListAdapter adapter
	)
	{
		return(adapter.rightSwipeListSelected);
	}


	public static FlightPlanItemActions
	getClickListener
	(
		FlightPlanListAdapter adapter
	)
	{
		return(adapter.clickListener);
	}
}
