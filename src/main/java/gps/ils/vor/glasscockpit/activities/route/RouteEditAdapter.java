/*
 * Adapts a flat list of route-edit rows for a RecyclerView. The list is a leading run of
 * route-waypoint rows, then alternate rows. Each row type is mapped to a view type, a layout is
 * inflated, and each row is filled from its Waypoint (course, distances, times, altitude, wind,
 * heading, fuel and obstacle data), colored by its nav state. Display preferences and colors are
 * read once in the constructor. The collapsed flag is the one setting written back to preferences,
 * and changing it re-binds every row. View holders read the adapter's private state through the
 * static accessors.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFLinearLayoutManager;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

import java.util.ArrayList;

// 1 ------------------------------------------------------------------------------------------------------------------ Public consts

// list item type:

public final class RouteEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Item-type codes stored in RouteEditItem.itemType; onBindViewHolder dispatches on them and
	 * countLeadingRouteWpts stops at the first row that is not ROUTE_WPT.
	 */
	public static final int UNDEFINED = 0;
	public static final int ROUTE_WPT = 1;
	public static final int ALTN_CAPTION = 2;
	public static final int ALTN_APT = 3;

	/**
	 * Preference key for the collapsed flag, read in the constructor and written by
	 * toggleCollapsed.
	 */
	public static final String IS_COLLAPSED_KEY = "RouteEditAdapter.isCollapsed";

	/**
	 * Placeholder text bound wherever a value is missing, such as the -1E06F sentinel or a missing
	 * aircraft.
	 */
	public static final String NONE_STRING = "-----";


	// private consts
	private static final int ROUTE_WPT_COLLAPSED = 10;
	/**
	 * These view-type codes are distinct from the item codes 1 to 3, so a ROUTE_WPT_EXPANDED view
	 * type cannot be mistaken for ALTN_CAPTION (2), which is returned as its own view type.
	 */
	private static final int ROUTE_WPT_EXPANDED = 11;
	/**
	 * Static, so every adapter instance shares it; the constructor overwrites the white default
	 * with the icao_code resource color.
	 */
	private static int colorIcao = Color.argb(255, 255, 255, 255);
	/**
	 * Course text color for rows that are not the current nav target; unlike colorIcao, the
	 * constructor never reassigns it.
	 */
	private static int colorCrs = Color.argb(255,0,255,0);

	// 2 ------------------------------------------------------------------------------------------------------------------ Dynamic consts & colors

	private static int normalColor;
	/**
	 * Tint for the border icon when the waypoint's FIR string is "ZZZZ".
	 */
	private static int badBorderColor;
	private static int nav1PausedColor;

	// 3 ------------------------------------------------------------------------------------------------------------------ Private fields

	private Aircraft selectedAircraft = null;
	private Context context;
	private FIFLinearLayoutManager layoutManager;
	private RouteEditItemListener clickListener;
	/**
	 * When true, coordinates are hidden, the bold pattern follows the active waypoint, and the
	 * paused color may replace the NAV1 color.
	 */
	private boolean isActive;
	/**
	 * Selects how alternate rows are numbered in onBindViewHolder; only the values 3 and 4 are
	 * tested there.
	 */
	private int altnDisplaying;
	private boolean isCollapsed = false;
	private boolean isPortrait = false;
	/**
	 * Picks which numbering branch is used for alternate rows; it is combined with altnDisplaying.
	 */
	private boolean curPosForAltnDisplaying;
	/**
	 * Read from preferences (default true) and exposed only through
	 * isRemoveSelectionBySwipeFromLeft.
	 */
	private boolean removeSelectionBySwipeFromLeft;
	/**
	 * These public static flags are shared by all instances and are overwritten from preferences
	 * by each constructor, where the default is false. Only displayCoordinates is read in this
	 * class.
	 */
	public static boolean displayAptRadDme = true;
	public static boolean displayVorRadDme = true;
	public static boolean displayCoordinates = true;
	private boolean showUTC = true; // false is for LT

	/**
	 * Row order matters: route waypoints first, then the non-waypoint rows. Several methods rely
	 * on countLeadingRouteWpts to find that boundary.
	 */
	private ArrayList<RouteEditItem> items = new ArrayList<>();

	/**
	 * Swipe configurations built once per adapter; the selected variants are separate instances,
	 * so view holders can pick one by selection state.
	 */
	private LeftSwipeList leftSwipeList;
	private LeftSwipeList leftSwipeListSelected;
	private RightSwipeList rightSwipeList;
	private RightSwipeList rightSwipeListSelected;

	// 4 ------------------------------------------------------------------------------------------------------------------ Constructor


	// constructor
	public RouteEditAdapter(RouteEdit context,
                            FIFLinearLayoutManager layoutManager,
                            boolean isActive,
                            int altnDisplaying,
                            boolean curPosForAltnDisplaying,
                            RouteEditItemListener clickListener) {

		// The context is kept for string lookups during binding and for preference writes in
		// toggleCollapsed.
		this.context = context;
		this.layoutManager = layoutManager;
		this.isActive = isActive;
		this.clickListener = clickListener;
		this.altnDisplaying = altnDisplaying;
		this.curPosForAltnDisplaying = curPosForAltnDisplaying;

		// load display prefs
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored preference decides the initial view types, because getItemViewType reads
		// isCollapsed.
		isCollapsed = prefs.getBoolean(IS_COLLAPSED_KEY, false);
		// Assigning static fields here means the newest adapter's preferences apply to every
		// instance.
		displayCoordinates = prefs.getBoolean("routeDisplayCoordinates", false);
		displayAptRadDme = prefs.getBoolean("routeDisplayAPT_RAD_DME", false);
		displayVorRadDme = prefs.getBoolean("routeDisplayVOR_RAD_DME", false);
		showUTC = TimeDisplayPrefs.loadUtcSetting(prefs);

		// Portrait mode is captured once; binding uses it to hide the heading/ground-speed layout
		// when those values are missing.
		removeSelectionBySwipeFromLeft = prefs.getBoolean("removeSelectionBySwipeFromLeft", true);
		isPortrait = AppUtils.isPortrait(this.context);

		// set colors
		Resources resources = context.getResources();
		// The static colors are replaced on each construction, so all instances share the colors
		// of the latest context.
		colorIcao = resources.getColor(R.color.icao_code, null);
		normalColor = context.getResources().getColor(R.color.textview_text_normal, null);
		badBorderColor = context.getResources().getColor(R.color.textview_text_error, null);
		nav1PausedColor = context.getResources().getColor(R.color.route_active_wpt_paused, null);

		// set swipe mode
		leftSwipeList = SwipeHelper.createSwipeLeft(context);
		// Two left swipe lists are built with different factory methods: createSwipeLeft for
		// unselected rows and createSwipeRight for selected ones.
		leftSwipeListSelected = SwipeHelper.createSwipeRight(context);
		rightSwipeList = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated);
		rightSwipeListSelected = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated_selected);
	}
	// 5 ------------------------------------------------------------------------------------------------------------------ Getters and setters (+ counters)


	// number of route waypoints at the start of the list
	// Accessors of the view holders and their click listeners.
	public static RouteEditItemListener getClickListener(RouteEditAdapter adapter) { return adapter.clickListener; }
	public static Context getContext(RouteEditAdapter adapter) { return adapter.context; }
	public static ArrayList<RouteEditItem> getItems(RouteEditAdapter adapter) { return adapter.items; }
	public static boolean isActive(RouteEditAdapter adapter) { return adapter.isActive; }
	public static boolean isShowUTC(RouteEditAdapter adapter) { return adapter.showUTC; }
	public static boolean isRemoveSelectionBySwipeFromLeft(RouteEditAdapter adapter) { return adapter.removeSelectionBySwipeFromLeft; }
	public static LeftSwipeList getLeftSwipeList(RouteEditAdapter adapter) { return adapter.leftSwipeList; }
	public static LeftSwipeList getLeftSwipeListSelected(RouteEditAdapter adapter) { return adapter.leftSwipeListSelected; }
	public static RightSwipeList getRightSwipeList(RouteEditAdapter adapter) { return adapter.rightSwipeList; }
	public static RightSwipeList getRightSwipeListSelected(RouteEditAdapter adapter) { return adapter.rightSwipeListSelected; }

	/**
	 * Counts items from index 0 until the first one whose type is not ROUTE_WPT. Example:
	 * [ROUTE_WPT, ROUTE_WPT, ALTN_CAPTION, ALTN_APT] gives 2, and a list starting with
	 * ALTN_CAPTION gives 0.
	 */
	public static int countLeadingRouteWpts(ArrayList list) {
		// A null list counts as zero leading waypoints; every element is cast to RouteEditItem,
		// so the list must hold only that type.
		if (list == null) {
			return 0;
		}

		int count = 0;
		int size = list.size();
		// The size check is evaluated first, so an empty list or a list made only of route
		// waypoints ends the loop without reading past the end.
		for (int i = 0; i < size && ((RouteEditItem) list.get(i)).itemType == ROUTE_WPT; i++) {
			count++;
		}
		return count;
	}


	public RouteEditItem getItemAfterRouteWpts() {
		try {
			// countLeadingRouteWpts is the index of the first non-waypoint row, and +1 moves one
			// row past it. Example: with 3 route waypoints and a caption at 3, index 4 is
			// returned; beyond the list, null is returned.
			int index = countLeadingRouteWpts(items) + 1;
			return (index < items.size()) ? items.get(index) : null;
		} catch (Exception e) {
			return null;
		}
	}


	public RouteEditItem getSecondItemAfterRouteWpts() {
		try {
			// Same boundary as getItemAfterRouteWpts, but two rows past it; with 3 route waypoints
			// this reads index 5.
			int index = countLeadingRouteWpts(items) + 2;
			return (index < items.size()) ? items.get(index) : null;
		} catch (Exception e) {
			return null;
		}
	}


	public int toAltnPosition(int position) {
		int routeWpts = countLeadingRouteWpts(items);
		// Converts an adapter position to a zero-based index among the rows after the first
		// non-waypoint row. Example: 3 route waypoints, caption at 3, position 4 gives 0 and
		// position 5 gives 1.
		return (position - routeWpts - 1);
	}


	public int getRouteWptCount() {
		return countLeadingRouteWpts(items);
	}


	public ArrayList<RouteEditItem> getItemList() {
		return items;
	}


	/**
	 * Returns a new list holding the same RouteEditItem objects, so changing an item's fields also
	 * changes the adapter's rows.
	 */
	public ArrayList getLeadingRouteWpts() {
		ArrayList<RouteEditItem> source = items;
		ArrayList<RouteEditItem> list = new ArrayList<>(source.size());

		int size = source.size();
		for (int i = 0; i < size; i++) {
			RouteEditItem item = source.get(i);
			if (item.itemType == ROUTE_WPT) {
				list.add(item);
			} else {
				// Stops at the first non-waypoint row, so route waypoints placed after an
				// alternate are not included.
				break;
			}
		}
		return list;
	}

	/** The waypoints of the route rows (the leading run of route waypoints). */
	public ArrayList<Waypoint> getWaypoints() {
		// Unlike getRouteWptList, this adds each routeWpt even when it is null.
		ArrayList<Waypoint> list = new ArrayList<>();
		for (Object item : getLeadingRouteWpts())
			list.add(((RouteEditItem) item).routeWpt);
		return list;
	}

	public Waypoint getRouteWpt(int position) {
		try {
			// An out-of-range position throws inside the try block and gives null instead of an
			// exception.
			return items.get(position).routeWpt;
		}
		catch (Exception e) {
			return null;
		}
	}


	public ArrayList getRouteWptList() {
		// This is the display order
		ArrayList list = new ArrayList(getItemCount());
		// The loop is bounded by the leading run, and any item whose routeWpt is null is skipped.
		int routeWptCount = countLeadingRouteWpts(items);
		for (int i = 0; i < routeWptCount; i++) {
			Waypoint wptItem = items.get(i).routeWpt;
			if (wptItem != null) {
				list.add(wptItem);
			}
		}
		return list;
	}


	/**
	 * Counts selected rows of every type, including caption and alternate rows.
	 */
	public int getSelectedCount() {
		if (items == null) {
			return 0;
		}

		int count = 0;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			if (items.get(i).isSelected) {
				count++;
			}
		}
		return count;
	}


	public boolean isCollapsed() {
		return isCollapsed;
	}


	/**
	 * The adapter takes over the caller's list object instead of copying it. Removal is reported
	 * with the old size before insertion with the new size, so RecyclerView drops every old row.
	 */
	public void setItems(ArrayList items, ScrollState scrollState) {
		int oldSize = this.items.size();
		this.items = items;
		if (oldSize > 0) {
			notifyItemRangeRemoved(0, oldSize);
		}
		notifyItemRangeInserted(0, this.items.size());
		// A null scroll state resets to the top; otherwise the saved first visible position and
		// pixel offset are restored.
		if (scrollState == null) {
			// move to top
			layoutManager.scrollToPosition(0);
		} else {
			// restore scroll position
			layoutManager.scrollToPositionWithOffset(scrollState.firstItemPos, scrollState.firstItemOffset);
		}
	}

	public void setSelectedAircraft(Aircraft aircraft) {
		selectedAircraft = aircraft;
	}


	// 7 ------------------------------------------------------------------------------------------------------------------ Actions and helper methods

	public void clearSelection(boolean invalidate) {
		// deselect all
		int size = items.size();
		// Resets the flag on every row, then notifies a full data change so the selection icon and
		// gradient are rebound.
		for (int i = 0; i < size; i++) {
			items.get(i).isSelected = false;
		}
		notifyDataSetChanged();
	}


	public void setShowUTC(boolean showUTC) {
		// A full rebind is needed because the UTC/LT label and the activated state of the ETA and
		// sunrise/sunset layouts are set during binding.
		this.showUTC = showUTC;
		notifyDataSetChanged();
	}



	public void toggleCollapsed() {
		// The flag is flipped before saving, so the stored value is the new state.
		isCollapsed = !isCollapsed;

		// save new setting
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(IS_COLLAPSED_KEY, isCollapsed);
		// commit() writes synchronously, so the preference is stored before the rows are notified.
		edit.commit();

		// Notifying a range change makes RecyclerView ask getItemViewType again, so rows switch
		// between the collapsed and expanded layouts.
		if (getItemCount() > 0) {
			notifyItemRangeChanged(0, items.size());
		}
	}

	// 8 ------------------------------------------------------------------------------------------------------------------ RecyclerView.Adapter implementation


	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return (items == null) ? 0 : items.size();
	}


	@Override
	public int getItemViewType(int position) {
		RouteEditItem item = items.get(position);
		int itemType = item.itemType;
		// Route and alternate airport rows share a layout, chosen by the collapsed flag. Example:
		// an ALTN_APT row while collapsed gives 10. Other item types pass through unchanged, so a
		// caption row gives 2.
		if ((itemType == ROUTE_WPT) || (itemType == ALTN_APT)) {
			return isCollapsed ? ROUTE_WPT_COLLAPSED : ROUTE_WPT_EXPANDED;
		}
		return itemType;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// get inflater
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		View view;
		// Only ALTN_CAPTION and the two waypoint view types get a holder; any other view type
		// returns null.
		switch (viewType) {

		default:
			return null;

		case ALTN_CAPTION: {
			view = inflater.inflate(R.layout.row_route_edit_altn, parent, false);
			return new RouteItemViewHolder(this, view);
		}

		case ROUTE_WPT_EXPANDED: {
			view = inflater.inflate(R.layout.row_route_edit, parent, false);
			return new RouteWptViewHolder(this, view);
		}

		case ROUTE_WPT_COLLAPSED: {
			view = inflater.inflate(R.layout.row_route_edit_collapsed, parent, false);
			return new RouteWptViewHolder(this, view);
		}
		}
	}



	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
		// a) get item
		RouteEditItem item = items.get(position);

		// b) dispatch binding by item type
		switch (item.itemType) {
			default:
				return;

			case ALTN_CAPTION:
				RouteItemViewHolder captionHolder = (RouteItemViewHolder) recyclerViewHolder;
				// Caption rows only keep their item; their layout is not filled here.
				captionHolder.item = item;
				return;

			case ROUTE_WPT:
			case ALTN_APT:
				RouteWptViewHolder binder = (RouteWptViewHolder) recyclerViewHolder;
				// The holder keeps the item so its listeners and helper methods can reach the
				// bound row.
				binder.item = item;

				Waypoint wpt = item.routeWpt;
				// Rows are recycled, so every state set below must be set in both branches, or a
				// recycled view keeps the previous row's look.
				binder.frame.setActivated(item.isHighlighted);

				// shown only for route waypoints
				View windHdgLayout = binder.windHdgLayout;
				if (windHdgLayout != null) {
					// The wind/heading block is shown for route waypoints and hidden for alternate
					// airports.
					windHdgLayout.setVisibility((binder.item.itemType == ROUTE_WPT) ? View.VISIBLE : View.GONE);
				}

				int textColor;
				// The paused color is used only when the route is paused and this adapter is
				// active; otherwise the current nav waypoint gets the NAV1 color.
				int nav1PausedTextColor = RouteOpener.isPaused() && binder.adapter.isActive ? nav1PausedColor : GlScreenRenderer.COLOR_NAV1_INT;
				// Captions and values take the nav color only on the current nav row and the
				// normal color elsewhere.
				textColor = binder.isCurrentNav(position, binder.item.routeWpt.navItem) ? nav1PausedTextColor : normalColor;

				// waypoint texts use the nav color for the current nav, else the ICAO color
				int wptTextColor = binder.isCurrentNav(position, binder.item.routeWpt.navItem) ? nav1PausedTextColor : colorIcao;

				// caption colors
				RouteWptViewHolder.setTextColorIfPresent(binder.elevLabel, textColor);
				// All caption labels get the same color, so the current nav row is fully tinted.
				RouteWptViewHolder.setTextColorIfPresent(binder.etaLabel, textColor);
				RouteWptViewHolder.setTextColorIfPresent(binder.altLabel, textColor);
				RouteWptViewHolder.setTextColorIfPresent(binder.srssLabel, textColor);
				RouteWptViewHolder.setTextColorIfPresent(binder.fuelLabel, textColor);
				RouteWptViewHolder.setTextColorIfPresent(binder.eteLabel, textColor);
				RouteWptViewHolder.setTextColorIfPresent(binder.hdgGsLabel, textColor);
				RouteWptViewHolder.setTextColorIfPresent(binder.windLabel, textColor);

				// set order number
				if (binder.item.itemType == ROUTE_WPT) {
					// A route row uses its adapter position as its order number.
					binder.setWptOrder(position, textColor);
				} else {
					// alternates - decide if displayed or hidden
					int altnAptCount = 0;
					// Counts the trailing run of ALTN_APT rows from the end of the list. Example:
					// [..., ALTN_CAPTION, ALTN_APT, ALTN_APT] gives 2.
					try {
						int size = binder.adapter.items.size();
						for (int i = size - 1; i >= 0; i--) {
							if (binder.adapter.items.get(i).itemType == ALTN_APT) {
								altnAptCount++;
							} else {
								break;
							}
						}
					} catch (Exception e) {
						altnAptCount = 0;
					}

					// Zero-based index among alternates; see toAltnPosition.
					int altnPosition = binder.adapter.toAltnPosition(position);

					// With curPosForAltnDisplaying set, only altnDisplaying == 4 shows a number; a
					// single alternate is still left unnumbered.
					if (binder.adapter.curPosForAltnDisplaying) {
						// 1. Is displaying along position?
						if (binder.adapter.altnDisplaying == 4) {
							// 2. Is displaying backward from destination
							if (altnAptCount == 1) {
								// 2a. Is it the one and only?
								binder.wptOrder.setVisibility(View.GONE);
							} else {
								// 2b. More alternates
								binder.setWptOrder(altnPosition + 1, textColor);
							}
						} else {
							// Any other value hides the order number when curPosForAltnDisplaying
							// is set.
							binder.wptOrder.setVisibility(View.GONE);
						}
					} else {
						// 3. Is displaying route fixed?
						if (binder.adapter.altnDisplaying == 4) {
							// 4. Is displaying backward from destination
							int startAt = countLeadingRouteWpts(binder.adapter.items);
							// With the fixed option and 4, numbering continues from the route
							// count. Example: 3 route waypoints give 3 for the first alternate and
							// 4 for the second. An empty route hides the number.
							if (startAt > 0) {
								binder.setWptOrder(altnPosition + startAt, textColor);
							} else {
								binder.wptOrder.setVisibility(View.GONE);
							}
						} else {
							// In this branch only the value 3 shows a number; every other value
							// hides it.
							switch (binder.adapter.altnDisplaying) {
								default:
									// 6. Not display
									binder.wptOrder.setVisibility(View.GONE);
									break;

								case 3:
									// 5. Is displaying forward from departure
									int startAt = countLeadingRouteWpts(binder.adapter.items);
									// Every alternate gets the same number, the count of route
									// waypoints.
									if (startAt > 0) {
										binder.setWptOrder(startAt, textColor);
									} else {
										binder.wptOrder.setVisibility(View.GONE);
									}
									break;
							}
						}
					}
				}

				// texts
				if (binder.wptName != null) {
					// The name takes wptTextColor, so the current nav row is tinted and other rows
					// use the ICAO color.
					binder.wptName.setText(wpt.navItem.name);
					binder.wptName.setTextColor(wptTextColor);
				}

				// The notes row is hidden when there are no notes. Coordinates follow: they are
				// formatted only when displayCoordinates is set and the adapter is not active, and
				// an empty string is passed otherwise. The nearest VOR and airport strings are
				// passed to the same helper.
				if (wpt.navItem.notes.isEmpty()) {
					// disable row
					binder.wptNotes.setVisibility(View.GONE);
				} else {
					// restore row
					binder.wptNotes.setVisibility(View.VISIBLE);
					binder.wptNotes.setText(wpt.navItem.notes);
					binder.wptNotes.setTextColor(wptTextColor);
				}

				// Coordinates
				RouteWptViewHolder.setLabelOrHide(binder.wptCoord, (displayCoordinates && !binder.adapter.isActive) ? AppUtils.formatDegreeMinutePair(wpt.navItem.latitude, wpt.navItem.longitude) : "", wptTextColor);

				// VOR radial
				RouteWptViewHolder.setLabelOrHide(binder.wptVorRadial, wpt.nearestVORString, wptTextColor);

				// Airport radial
				RouteWptViewHolder.setLabelOrHide(binder.wptAptRadial, wpt.nearestAPTString, wptTextColor);

				// images
				if (binder.mainIcon != null) {
					// The icon is chosen from the nav item's type, the waypoint's icon type and
					// the nav item's detail.
					binder.mainIcon.setImageResource(NavItem.getIconResource(wpt.navItem.itemType, wpt.iconType, wpt.navItem.detail));
				}
				if (binder.borderIcon != null) {
					// An empty FIR string hides the border icon; "ZZZZ" gets the error tint.
					binder.borderIcon.setVisibility(wpt.fir.isEmpty() ? View.GONE : View.VISIBLE);
					if (!wpt.fir.isEmpty()) {
						if (wpt.fir.equalsIgnoreCase("ZZZZ")) {
							binder.borderIcon.setColorFilter(badBorderColor);
						} else {
							// The tint is cleared for other FIRs so a recycled view does not keep
							// a previous row's error tint.
							binder.borderIcon.setColorFilter(null);
						}
					}
				}

				// wpt.set all texts which do depend on position
				if (binder.crsValue != null) {
					// Course text is green except on the current nav row, which uses textColor.
					binder.crsValue.setTextColor(binder.isCurrentNav(position, binder.item.routeWpt.navItem) ? textColor : colorCrs);
					String s;
					// The first row has no incoming leg, so it shows the magnetic or true unit
					// label as a column header instead of a bearing.
					if (position == 0) {
						s = NavigationState.isDirMagnetic ? binder.adapter.context.getString(R.string.unit_mag) : binder.adapter.context.getString(R.string.unit_true);
					} else {
						s = NavItem.formatBearing(wpt.direction);
					}
					binder.crsValue.setText(s);
				}

				// Position is passed through, so the helper can treat the first row differently.
				RouteWptViewHolder.setDistanceText(binder.legDist, wpt.legDistance, position, textColor);
				RouteWptViewHolder.setDistanceText(binder.totalDist, wpt.totalDistance, position, textColor);

				AppCompatTextView sunriseView = binder.srValue;
				AppCompatTextView sunsetView = binder.ssValue;
				// The sunset color is checked after setTimeText, so the error color overrides the
				// one just set.
				if ((sunriseView != null) && (sunsetView != null)) {
					binder.setTimeText(sunriseView, wpt.sunriseTime, position, 11, textColor);
					binder.setTimeText(sunsetView, wpt.sunsetTime, position, 11, textColor);
					// Flags an ETA after sunset, but only when both times are positive. Example:
					// eta 1000 and sunsetTime 900 turn the sunset text red.
					if ((wpt.sunsetTime > 0) && (wpt.eta > 0) && (wpt.eta > wpt.sunsetTime)) {
						sunsetView.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
					}
				}

				// utc
				TextView utcTxt = binder.utcLabel;
				// The label shows UTC or LT according to the shared showUTC flag.
				boolean isShowUTC = binder.adapter.showUTC;
				int utcRes = isShowUTC ? R.string.unit_UTC : R.string.unit_LT;
				String utcString = binder.adapter.context.getString(utcRes);
				if (utcTxt != null) {
					utcTxt.setText(utcString);
					utcTxt.setTextColor(textColor);
				}

				// Bold pattern: all normal when the adapter is not active. When active, rows
				// before the active waypoint get no setBoldFields call, the active row is all
				// bold, and later rows are partly bold.
				if (!binder.adapter.isActive) {
					// inactive -> leave all normal
					binder.setBoldFields(false, false, false, false, false);
				} else {
					// set according to active / others
					if (position < RouteOpener.getActiveWpt()) {
						// this is already visited -> leave all normal
					} else {
						if (binder.adapter.isActive == false) {
							// inactive -> leave all normal
							binder.setBoldFields(false, false, false, false, false);
						} else {
							// Later rows bold the second and fourth fields only if their ETE or
							// ETA was calculated (wasET_Calculated).
							if (position == RouteOpener.getActiveWpt()) {
								// this is active -> leave all bold
								binder.setBoldFields(true, true, true, true, true);
							} else {
								// other points -> conditionally bold, leave eta normal
								binder.setBoldFields(false, wpt.wasET_Calculated, true, wpt.wasET_Calculated, true);
							}
						}
					}
				}

				// vhf freq
				if (binder.vhfValue != null) {
					// With no frequency, the whole layout is removed. The value itself is
					// INVISIBLE, so it still takes its space when there is no layout.
					if (wpt.vhfString.isEmpty()) {
						if (binder.vhfLayout != null) {
							binder.vhfLayout.setVisibility(View.GONE);
						}
						// INVISIBLE rather than GONE, so the value keeps its place in the row.
						binder.vhfValue.setVisibility(View.INVISIBLE);
					} else {
						if (binder.vhfLayout != null) {
							binder.vhfLayout.setVisibility(View.VISIBLE);
						}
						binder.vhfValue.setVisibility(View.VISIBLE);
						binder.vhfValue.setTextColor(textColor);
						binder.vhfValue.setText(wpt.vhfString);
					}
				}

				// altitudeType 1, 2 and 3 are labeled MSL, FL and AGL. Any other value hides the
				// altitude and shows the placeholder.
				switch (wpt.altitudeType) {
					default:
						binder.setAltitudeVisibility(View.GONE);
						if (binder.altType != null) binder.altType.setText("");
						if (binder.altValue != null) binder.altValue.setText(NONE_STRING);
						if (binder.altValue != null) binder.altValue.setTextColor(textColor);
						break;

					case 1:

						// MSL
						binder.setAltitudeVisibility(View.VISIBLE);
						binder.setAltitudeText(wpt.altitude, "MSL", textColor);
						break;

					case 2:

						// FL
						binder.setAltitudeVisibility(View.VISIBLE);
						// The flight level is truncated, not rounded. Example: 95.7 becomes "FL
						// 95".
						int flWhole = (int)wpt.altitude;
						String flString = "FL " + flWhole + "";
						if (binder.altValue != null) binder.altValue.setText(flString);
						if (binder.altValue != null) binder.altValue.setTextColor(textColor);
						if (binder.altType != null) binder.altType.setText("");
						if (binder.altType != null) binder.altType.setTextColor(textColor);
						break;

					case 3:
						binder.setAltitudeVisibility(View.VISIBLE);
						binder.setAltitudeText(wpt.altitude, "AGL", textColor);
						break;

				}

				// The last argument differs between the ETE calls (10) and the ETA and
				// sunrise/sunset calls (11), so the helper formats them differently.
				binder.setTimeText(binder.legEtValue, wpt.legETE, position, 10, textColor);
				binder.setTimeText(binder.totalEtValue, wpt.totalETE, position, 10, textColor);

				binder.setTimeText(binder.etaValue, wpt.eta, position, 11, textColor);

				// elevation
				if (binder.elevValue != null) {
					if (binder.elevLayout != null) {
						binder.elevLayout.setVisibility((binder.item.itemType == ROUTE_WPT) ? View.VISIBLE : View.GONE);
					}

					// default values for departure wpt
					if (position == 0) {
						// The first row shows the altitude unit label as a column header, and the
						// icon is hidden.
						binder.elevValue.setTextColor(textColor);
						binder.elevValue.setText(NavigationState.getCurrentAltUnitLabel());
						binder.elevIcon.setVisibility(View.INVISIBLE);
					} else {
						// obstacle / terrain height
						float heightUnits = wpt.getObstacleHeight(NavigationState.getAltUnit());

						// getObstacleHeight returns heights in the current altitude unit, with
						// -1E06F meaning no data.
						binder.elevValue.setTextColor(textColor);

						// Exact float comparison works because the no-data sentinel is stored as
						// the same constant.
						if (heightUnits == -1E06F) {
							binder.elevValue.setText(NONE_STRING);
							binder.elevIcon.setVisibility(View.INVISIBLE);
						} else {
							binder.elevIcon.setVisibility(View.VISIBLE);

							// Rounds half up. Example: 1234.6 becomes "1235" followed by the unit
							// label.
							String heightValueString = (int) (heightUnits + 0.5f) + " " +
									NavigationState.getCurrentAltUnitLabel();
							binder.elevValue.setText(heightValueString);
							// A green terrain icon when leg elevation is above the leg obstacle
							// height; otherwise the obstacle warning icon.
							binder.elevIcon.setImageResource((wpt.legElev_m > wpt.legObst_m) ? R.drawable.icon_terrain_green : R.drawable.wrng_obst_lit);
						}
					}
				}

				// wind
				if ((binder.windLabel != null) && (binder.windDir != null) && (binder.windSpeed != null)) {
					// The wind layout is shown only for route waypoints; alternate rows hide it.
					if (binder.windLayout != null) {
						binder.windLayout.setVisibility((binder.item.itemType == ROUTE_WPT) ? View.VISIBLE : View.GONE);
					}
					binder.windLabel.setTextColor(textColor);
					binder.windDir.setTextColor(textColor);
					binder.windSpeed.setTextColor(textColor);

					// default values for departure wpt
					if (position == 0) {
						binder.windDir.setText(NavigationState.getDirectionModeLabel());
						binder.windSpeed.setText(NavigationState.getWindSpeedUnitLabel());
					} else {
						//  calculated values for other wpts
						if ((wpt.windDir_true == -1E06F) || (wpt.windSpeed_kmh == -1E06F)) {
							// Either value missing (the -1E06F sentinel) shows placeholders for
							// both direction and speed.
							binder.windDir.setText(NONE_STRING);
							binder.windSpeed.setText(NONE_STRING);
						} else {
							// direction
							if ((binder.windDir != null) && (binder.windSpeed != null)) {
								// Converted to the current wind unit and rounded half up; 12.5 in
								// the target unit shows as 13.
								int windWhole = (int) (NavigationState.convertWindSpeed(wpt.windSpeed_kmh, 1) + 0.5);

								// The true direction is rounded, using the nav item's magnetic
								// variation when magnetic mode is on.
								int dirWhole = NavigationState.getRoundedBearing(wpt.windDir_true, wpt.navItem.getMagVariation(), NavigationState.isDirMagnetic);
								// %03d pads to three digits. Example: 5 becomes "005" followed by
								// the direction label.
								String windDirTrueString = String.format("%03d %s", dirWhole, NavigationState.getDirectionModeLabel());

								String spdSting = String.format("%d %s", windWhole, NavigationState.getWindSpeedUnitLabel());
								binder.windDir.setText(windDirTrueString);
								binder.windSpeed.setText(spdSting);
							}
						}
					}
				}

				// Heading and ground speed follow the same pattern as wind: unit labels on the
				// first row, placeholders when data is missing.
				if ((binder.hdgValue != null) && (binder.gsValue != null)) {
					TextView hdgGsTxt = binder.hdgGsLabel;
					if (hdgGsTxt != null) {
						hdgGsTxt.setTextColor(textColor);
						binder.hdgValue.setTextColor(textColor);
						binder.gsValue.setTextColor(textColor);

						if (position == 0) {
							binder.hdgValue.setText(NavigationState.getDirectionModeLabel());
							binder.gsValue.setText(NavigationState.getSpeedUnitLabel());
						} else {
							// Missing heading or ground speed hides the layout in portrait. The
							// placeholders are still set, so landscape shows them.
							if ((wpt.heading_true == -1E06F) || (wpt.gs_kmh == -1E06F)) {
								if (binder.adapter.isPortrait && (binder.hdgGsLayout != null)) {
									binder.hdgGsLayout.setVisibility(View.GONE);
								}
								binder.hdgValue.setText(NONE_STRING);
								binder.gsValue.setText(NONE_STRING);

								// Missing values are shown in error color only for rows inside the
								// active range.
								if (binder.isInActiveRange(position)) {
									binder.hdgValue.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
									binder.gsValue.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
								}
							} else {
								if (binder.adapter.isPortrait && (binder.hdgGsLayout != null)) {
									binder.hdgGsLayout.setVisibility(View.VISIBLE);
								}
								if ((binder.hdgValue != null) && (binder.gsValue != null)) {
									// In portrait the layout is made visible again, because a
									// recycled view may have been hidden for a row without data.
									int dirWhole = NavigationState.getRoundedBearing(wpt.heading_true, wpt.navItem.getMagVariation(), NavigationState.isDirMagnetic);
									// Ground speed is converted to the current speed unit and
									// rounded half up.
									int gsWhole = (int) (NavigationState.convertToCurrentSpeed(wpt.gs_kmh, 1) + 0.5);

									String hdgString = String.format("%03d %s", dirWhole, NavigationState.getDirectionModeLabel());
									String gsString = String.format("%d %s", gsWhole, NavigationState.getSpeedUnitLabel());

									binder.hdgValue.setText(hdgString);
									binder.gsValue.setText(gsString);
								}
							}
						}
					}
				}

				// leg and total fuel
				if ((binder.fuelLabel != null) && (binder.legFuel != null) && (binder.totalFuel != null)) {
					binder.fuelLabel.setTextColor(textColor);
					binder.legFuel.setTextColor(textColor);
					binder.totalFuel.setTextColor(textColor);

					if (position == 0) {
						// The first row shows the fuel unit as a header for both columns.
						binder.legFuel.setText(Aircraft.currentFuelAmountUnit());
						binder.totalFuel.setText(Aircraft.currentFuelAmountUnit());
					} else {
						// A missing leg fuel value or no selected aircraft shows the placeholder.
						// It is red only inside the active range.
						if ((wpt.legFuel == -1E06F) || (binder.adapter.selectedAircraft == null)) {
							if (binder.isInActiveRange(position)) {
								binder.legFuel.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
							}
							binder.legFuel.setText(NONE_STRING);
						} else {
							// The stored amount is divided by a factor based on the flow unit and
							// engine type, then shown with one decimal. String.format uses the
							// default locale, so the decimal separator may be a comma.
							float legFuel = wpt.legFuel / Aircraft.fuelConversionFactor(Aircraft.getFuelFlowUnit(), binder.adapter.selectedAircraft.engineType);
							String amount = String.format("%.1f", legFuel) + " " + Aircraft.currentFuelAmountUnit();
							binder.legFuel.setText(amount);
						}

						// Total fuel follows the same rules as leg fuel, plus the capacity check
						// below.
						if ((wpt.totalFuel == -1E06F) || (binder.adapter.selectedAircraft == null)) {
							if (binder.isInActiveRange(position)) {
								binder.totalFuel.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
							}
							binder.totalFuel.setText(NONE_STRING);
						} else {
							float totalFuel = wpt.totalFuel / Aircraft.fuelConversionFactor(Aircraft.getFuelFlowUnit(), binder.adapter.selectedAircraft.engineType);
							String amount2 = String.format("%.1f", totalFuel) + " " + Aircraft.currentFuelAmountUnit();
							binder.totalFuel.setText(amount2);

							// mark points needing more fuel than usable
							if (binder.adapter.selectedAircraft != null) {
								// Compares the raw stored total, before unit conversion, with the
								// usable amount computed from capacity, unusable and extra fuel.
								float total = wpt.totalFuel;
								float unusable = binder.adapter.selectedAircraft.fuelUnusable;
								float extra = binder.adapter.selectedAircraft.fuelExtra;
								float capacity = binder.adapter.selectedAircraft.fuelTankCapacity;
								float usable = Aircraft.remainingFuel(capacity, unusable, extra);

								// remainingFuel may return -1E06F, and then no capacity warning is
								// shown. Otherwise a total above the usable fuel turns red.
								if ((usable != -1E06F) && total > usable) {
									binder.totalFuel.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
								}
							}
						}
					}
				}

				// utc for eta and srss
				if (binder.etaLayout != null) {
					// These layouts are activated when local time is shown, so their look changes
					// with the UTC/LT setting.
					binder.etaLayout.setActivated(!binder.adapter.showUTC);
				}
				if (binder.srssLayout != null) {
					binder.srssLayout.setActivated(!binder.adapter.showUTC);
				}

				if (binder.vhfAltLayout != null) {
					// The combined frequency/altitude layout is removed only when there is no
					// frequency and altitudeType is 0 or less.
					if (AppUtils.isNullOrEmpty(wpt.vhfString) &&
							(wpt.altitudeType <= 0)) {
						// supress
						binder.vhfAltLayout.setVisibility(View.GONE);
					} else {
						// display
						binder.vhfAltLayout.setVisibility(View.VISIBLE);
					}
				}

				// The selection icon and gradient both follow the row's isSelected flag.
				binder.selectIcon.setVisibility((binder.item.isSelected) ? View.VISIBLE : View.GONE);
				binder.selectGradient.setVisibility((binder.item.isSelected) ? View.VISIBLE : View.GONE);
				return;
		}
	}
}
