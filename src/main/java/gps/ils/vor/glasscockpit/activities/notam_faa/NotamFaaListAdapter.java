/*
 * Backs a RecyclerView list of FAA NOTAM rows, each built from a NotamListItem holding a Notam and
 * a selection flag. The constructor reads colors and two preferences once. onBindViewHolder turns
 * each item's Notam into text, colors and visibility on a NotamViewHolder. The view mode comes
 * from a stored preference and can be cycled with toggleDisplayedText, which saves it. Static
 * accessors give outside code read access to the adapter's private items, colors, swipe lists,
 * listener and context.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.notam.faa.Notam;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.util.ArrayList;
import java.util.TimeZone;

import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public final class NotamFaaListAdapter extends RecyclerView.Adapter {
	/**
	 * Preference key for the display mode, read in the constructor and written by
	 * toggleDisplayedText, so the chosen mode is kept for later adapters.
	 */
	private static final String TEXT_KEY = "NotamFaaListAdapter.displayedText";
	/**
	 * TEXT, TRANSLATED_TEXT and SHORT_TEXT are the display modes that toggleDisplayedText cycles
	 * through.
	 */
	private static final int TEXT = 0, TRANSLATED_TEXT = 1, SHORT_TEXT = 2, NOTAM = 1;
	/**
	 * Replaced by reference in setItems and handed out as the same object by getItems, so changes
	 * a caller makes must be followed by a notify call.
	 */
	private ArrayList<NotamListItem> items;
	private LinearLayoutManager layoutManager;
	private Context context;
	private NotamListHost listener;
	/**
	 * Separate swipe lists for unselected and selected rows; the adapter only builds them and
	 * exposes them through the static accessors.
	 */
	private RightSwipeList rightSwipeList, rightSwipeListSelected;
	private LeftSwipeList leftSwipeList, leftSwipeListSelected;
	private boolean removeSelectionBySwipeFromLeft;
	private int displayedText = TEXT;
	/**
	 * Kept in step with isUTC by setUTC: GMT when true, the device default zone otherwise.
	 */
	private TimeZone timeZone = TimeZone.getTimeZone("GMT");
	private boolean isUTC = true;
	/**
	 * Maximum lines shown for the NOTAM text in SHORT_TEXT mode; fixed at 3 by the constructor.
	 */
	private int shortTextLineNum;

	private int normalColor, notUsedColor, selectedColor;
	/** Colors for notam type status display */
	private int newColor, replacedColor, cancelledColor;

  	/**
  	 * Copies mapDisplay from updated to every other row whose Notam is a different object but has
  	 * the same number, FIR, start, end and parseStatus. Only rows whose value actually differs are
  	 * changed and refreshed. For example, if the same NOTAM appears in two rows and one is
  	 * switched to show on the map, the other row takes the same setting.
  	 */
  	public static void syncMapDisplay(NotamFaaListAdapter adapter, Notam updated) {
		final int size = adapter.items.size();
		for (int i = 0; i < size; i++) {
			Notam notam = adapter.items.get(i).notam;
			// if updated notam has different mapDisplay and match other important field, update the mapDisplay
			if (notam == null || notam == updated
					|| notam.mapDisplay == updated.mapDisplay
					|| notam.start != updated.start || notam.end != updated.end
					|| notam.parseStatus != updated.parseStatus
					|| !TextUtils.equals(notam.number, updated.number)
					|| !TextUtils.equals(notam.affectedFir, updated.affectedFir))
				continue;
			notam.mapDisplay = updated.mapDisplay;
			// refresh the row to reflect the mapDisplay change
			adapter.notifyItemChanged(i);
		}
	}

	/**
	 * Empties the list in place, so any caller still holding the list from getItems also sees it
	 * empty.
	 */
	public final void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public final ArrayList<NotamListItem> getItems() {
		return items;
	}

	/**
	 * Returns 0 when no list is set; otherwise counts the flagged items in one pass.
	 */
	public final int getSelectedCount() {
		if (items == null)
			return 0;
		int cnt = 0;
		for (NotamListItem i : items) {
			if (i.isSelected) {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * Uses a full refresh because any row's select icon may change.
	 */
	public final void clearSelection() {
		final int size = items.size();
		for (int i = 0; i < size; i++) {
			NotamListItem item = items.get(i);
			item.isSelected = false;
		}
		notifyDataSetChanged();
		return;
	}

	/**
	 * Colors are resolved once here, and rows use these cached values. The display mode defaults
	 * to TEXT and removeSelectionBySwipeFromLeft defaults to true when the preferences are not
	 * set.
	 */
	public NotamFaaListAdapter(NotamFaaListActivity context, LinearLayoutManager layoutManager, ListActivityHandler listener) {
		this.items = new ArrayList<>(10);
		this.context = context;
		this.layoutManager = layoutManager;
		this.listener = listener;
		this.normalColor = context.getColor(R.color.textview_text_normal);
		this.notUsedColor = context.getColor(R.color.textview_text_disabled);
		this.selectedColor = context.getColor(R.color.selected_color);
		this.newColor = context.getResources().getColor(R.color.textview_text_normal);
		this.replacedColor = context.getResources().getColor(R.color.notam_replaced);
		this.cancelledColor = context.getResources().getColor(R.color.notam_cancelled);
		this.shortTextLineNum = 3;
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		this.displayedText = p.getInt(TEXT_KEY, TEXT);
		this.leftSwipeList = SwipeHelper.createSwipeLeft(context);
		this.leftSwipeListSelected = SwipeHelper.createSwipeRight(context);
		this.rightSwipeList = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated);
		this.rightSwipeListSelected = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated_selected);
		this.removeSelectionBySwipeFromLeft = p.getBoolean("removeSelectionBySwipeFromLeft", true);
	}

	/**
	 * Rows already on screen keep their old times until the caller triggers a rebind.
	 */
	public final void setUTC(boolean v) {
		isUTC = v;
		timeZone = (isUTC) ? timeZone = TimeZone.getTimeZone("GMT") : TimeZone.getDefault();
	}

	/**
	 * After the full refresh the list scrolls back to the first row.
	 */
	public final void setItems(ArrayList<NotamListItem> v, ScrollState state) {
		items = v;
		notifyDataSetChanged();
		layoutManager.scrollToPosition(0);
	}

	@Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notam_faa, parent, false);
		return new NotamViewHolder(this, view);
	}

	@Override public final int getItemCount() {
		return (items == null) ? 0 : items.size();
	}

	/**
	 * Every view property is set on each bind, because holders are reused and would otherwise keep
	 * values from an earlier row.
	 */
	@Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	NotamListItem v = items.get(position);
		NotamViewHolder res = (NotamViewHolder) holder;
		res.item = v;
		res.notam = v.notam;
		res.selectIcon.setVisibility(v.isSelected ? View.VISIBLE : View.GONE);
		res.location.setText(Notam.firstNonEmpty(res.notam.icaoLocation, res.notam.location, res.notam.affectedFir));
		res.fir.setText(res.notam.affectedFir);
		res.number.setText(res.notam.number);
		res.purpose.setText(res.notam.purpose);
		// A NOTAM linked to a different NOTAM gets greyed text and a label reading the cancelled
		// string followed by the linked number.
		if (res.notam.hasDifferentLinkedNotam()) { // is cancelled
			res.text.setTextColor(res.adapter.notUsedColor);
			res.cancelled.setVisibility(View.VISIBLE);
			res.cancelled.setText(res.adapter.context.getString(R.string.NotamFaaList_Canceled) + ", "
					+ res.notam.linkedNotamNumber);
		} else {
			res.text.setTextColor(res.adapter.normalColor);
			res.cancelled.setVisibility(View.GONE);
		}
		res.text.setMaxLines((res.adapter.displayedText == SHORT_TEXT) ? res.adapter.shortTextLineNum : Integer.MAX_VALUE);
		// TEXT and SHORT_TEXT show the raw text and the schedule when it is non-empty, and hide
		// the map-display control. TRANSLATED_TEXT shows getIcaoText, hides the schedule and shows
		// the map-display control.
		if (res.adapter.displayedText != TRANSLATED_TEXT) {
			res.text.setText(res.notam.text);
			// The schedule view may be absent from the inflated layout, so it is null-checked
			// here and in the translated branch below.
			if (res.schedule != null) {
				if (res.notam.schedule.isEmpty()) {
					res.schedule.setVisibility(View.GONE);
				} else {
					res.schedule.setVisibility(View.VISIBLE);
					res.schedule.setText(res.notam.schedule);
				}
			}
			res.mapDisplay.setVisibility(View.GONE);
		} else {
			res.text.setText(res.notam.getIcaoText());
			if (res.schedule != null)
				res.schedule.setVisibility(View.GONE);
			res.mapDisplay.setVisibility(View.VISIBLE);
		}
		// "I" dims the VFR label and "V" dims the IFR label; any other value leaves both in the
		// normal color.
		switch (res.notam.traffic) {
			case "I":
				res.vfr.setTextColor(res.adapter.notUsedColor);
				res.ifr.setTextColor(res.adapter.normalColor);
				break;
			case "V":
				res.vfr.setTextColor(res.adapter.normalColor);
				res.ifr.setTextColor(res.adapter.notUsedColor);
				break;
			default:
				res.vfr.setTextColor(res.adapter.normalColor);
				res.ifr.setTextColor(res.adapter.normalColor);
		}
		res.type.setText(res.notam.type);
		// "R" and "C" get the replaced and cancelled colors; any other type uses newColor.
		switch (res.notam.type) {
			case "R":
				res.type.setTextColor(res.adapter.replacedColor);
				break;
			case "C":
				res.type.setTextColor(res.adapter.cancelledColor);
				break;
			default:
				res.type.setTextColor(res.adapter.newColor);
				break;
		}

		// The date layout is marked activated when times are shown in local time rather than UTC.
		res.dateLayout.setActivated(!res.adapter.isUTC);
		AppUtils.setDateTimeText(res.start, res.notam.start, res.adapter.timeZone, false,
				res.adapter.isUTC, res.adapter.context);
		// An end time equal to this fixed value is shown as PERM instead of being formatted.
		if (res.notam.end == 32506358400444L) // permanent
			res.end.setText("PERM");
		else
			AppUtils.setDateTimeText(res.end, res.notam.end, res.adapter.timeZone,
					false, res.adapter.isUTC, res.adapter.context);

		if (res.altLayout != null) {
			// Limits are shown only when both the upper and lower limit have a non-zero type; if
			// either is zero the whole row is hidden.
			if (res.notam.upperLimit.type == 0 || res.notam.lowerLimit.type == 0)
				res.altLayout.setVisibility(View.GONE);
			else {
				res.altLayout.setVisibility(View.VISIBLE);
				res.topValue.setText(AirspaceItem.formatAltitudeWithUnit(res.notam.upperLimit.alt,
						res.notam.upperLimit.type, NavigationState.getAltUnit(), true, ""));
				res.bottomValue.setText(AirspaceItem.formatAltitudeWithUnit(res.notam.lowerLimit.alt,
						res.notam.lowerLimit.type, NavigationState.getAltUnit(), true, ""));
			}
		}

		switch (res.notam.parseStatus) {
			case 0:
				res.areaType.setText("?");
				break;
			case 1:
				res.areaType.setText("X");
				break;
			case 2:
			case 3:
				res.areaType.setText("\u2022");
				break;
			case 4:
				res.areaType.setText("\u25CB");
				break;
		}

		// init buttons
		res.hideBtn.setTypeface(null, Typeface.NORMAL);
		res.iconBtn.setTypeface(null, Typeface.NORMAL);
		res.areaBtn.setTypeface(null, Typeface.NORMAL);
		// set a selected button to Typeface.BOLD
		switch (res.notam.getStatusDisplayType()) {
			case 1:
				res.hideBtn.setTypeface(null, Typeface.BOLD);
				break;
			case 2:
				res.iconBtn.setTypeface(null, Typeface.BOLD);
				break;
			case 3:
				res.areaBtn.setTypeface(null, Typeface.BOLD);
				break;
		}

		// Runs after res.notam is assigned, since it depends on the holder's current NOTAM.
		res.refreshMapDisplay();
	}

	public static ArrayList<NotamListItem> accessItems(NotamFaaListAdapter adapter) {
		return adapter.items;
	}

	public static LeftSwipeList accessLeftSwipeList(NotamFaaListAdapter adapter) {
		return adapter.leftSwipeList;
	}

	public static LeftSwipeList accessLeftSwipeListSelected(NotamFaaListAdapter adapter) {
		return adapter.leftSwipeListSelected;
	}

	public static NotamListHost accessListener(NotamFaaListAdapter adapter) {
		return adapter.listener;
	}

	public static int accessNormalColor(NotamFaaListAdapter adapter) {
		return adapter.normalColor;
	}

	public static int accessNotUsedColor(NotamFaaListAdapter adapter) {
		return adapter.notUsedColor;
	}

	public static boolean isRemoveSelectionBySwipeFromLeft(NotamFaaListAdapter adapter) {
		return adapter.removeSelectionBySwipeFromLeft;
	}

	public static RightSwipeList accessRightSwipeList(NotamFaaListAdapter adapter) {
		return adapter.rightSwipeList;
	}

	public static RightSwipeList accessRightSwipeListSelected(NotamFaaListAdapter adapter) {
		return adapter.rightSwipeListSelected;
	}

	public static int accessSelectedColor(NotamFaaListAdapter adapter) {
		return adapter.selectedColor;
	}

	public static Context accessContext(NotamFaaListAdapter adapter) {
		return adapter.context;
	}

	/**
	 * Cycles TEXT to TRANSLATED_TEXT to SHORT_TEXT and back to TEXT. A stored value outside these
	 * three matches no case and is saved unchanged.
	 */
	public static void toggleDisplayedText(NotamFaaListAdapter adapter) {
		switch (adapter.displayedText) {
			case TEXT:
				adapter.displayedText = TRANSLATED_TEXT;
				break;
			case TRANSLATED_TEXT:
				adapter.displayedText = SHORT_TEXT;
				break;
			case SHORT_TEXT:
				adapter.displayedText = TEXT;
				break;
		}

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(adapter.context).edit();
		editor.putInt(TEXT_KEY, adapter.displayedText);
		// apply saves asynchronously, so the new mode is in memory at once while the write
		// finishes later.
		editor.apply();
		// Rebinds every row so the new mode shows at once; the refresh is skipped when the list is
		// empty.
		int s = adapter.items.size();
		if (s > 0)
			adapter.notifyItemRangeChanged(0, s);
	}
}
