/*
 * RecyclerView holder for one waypoint row of the route editor, doubling as that row's MultiSwipe
 * target. The constructor looks up every child view once; layouts may omit many of them, so the
 * static helpers and most setters skip null views. Binding code assigns item and then calls the
 * formatters for distance, time, altitude, order and bolding, plus isCurrentNav and
 * isInActiveRange, which read RouteOpener and NavigationState global state. Swipes resolve item's
 * index by id at event time and post delayed runnables for the follow-up work.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import geo.NavItem;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Row view holder for one route waypoint; it caches every child view once and exposes formatters
 * that tolerate layouts lacking some of them.
 */
public final class RouteWptViewHolder extends RecyclerView.ViewHolder implements MultiSwipe {
    /**
     * Assigned at bind time; the swipe methods dereference it, so it must be set before any swipe.
     */
    RouteEditItem item;
    /**
     * Source of the item list, context, UTC setting, active flag and swipe styles used throughout.
     */
    final RouteEditAdapter adapter;
    /**
     * Carries both click listeners; the constructor calls methods on it, so every waypoint layout
     * must contain R.id.frame.
     */
    LinearLayoutCompat frame;
    LinearLayoutCompat elevLayout;
    LinearLayoutCompat altLayout;
    LinearLayoutCompat hdgGsLayout;
    LinearLayoutCompat etaLayout;
    LinearLayoutCompat srssLayout;
    LinearLayoutCompat vhfAltLayout;

    LinearLayoutCompat windLayout;
    LinearLayoutCompat windHdgLayout;
    RelativeLayout vhfLayout;

    ImageView mainIcon;
    ImageView borderIcon;

    AppCompatTextView wptName;
    AppCompatTextView wptOrder;
    AppCompatTextView eteLabel;
    AppCompatTextView etaLabel;
    AppCompatTextView altLabel;
    AppCompatTextView srssLabel;
    AppCompatTextView fuelLabel;
    AppCompatTextView elevLabel;
    AppCompatTextView windLabel;
    AppCompatTextView hdgGsLabel;
    AppCompatTextView utcLabel;

    AppCompatTextView vhfValue;
    AppCompatTextView crsValue;
    AppCompatTextView altType;
    AppCompatTextView altValue;
    /**
     * Leg and total columns are paired in setBoldFields: legDist with totalDist, legEtValue with
     * totalEtValue, legFuel with totalFuel.
     */
    AppCompatTextView legDist;
    AppCompatTextView totalDist;
    AppCompatTextView wptNotes;
    AppCompatTextView wptCoord;
    AppCompatTextView wptAptRadial;
    AppCompatTextView wptVorRadial;
    AppCompatTextView srValue;
    AppCompatTextView ssValue;
    ImageView elevIcon;
    AppCompatTextView elevValue;

    AppCompatTextView legEtValue;
    AppCompatTextView totalEtValue;
    AppCompatTextView etaValue;
    AppCompatTextView windDir;
    AppCompatTextView windSpeed;
    AppCompatTextView hdgValue;
    AppCompatTextView gsValue;
    AppCompatTextView legFuel;
    AppCompatTextView totalFuel;
    ImageView selectIcon;
    View selectGradient;

    /**
     * Only frame is dereferenced here; any other id missing from the layout simply leaves its
     * field null.
     */
    public RouteWptViewHolder(RouteEditAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        frame= itemView.findViewById(R.id.frame);
        elevLayout= itemView.findViewById(R.id.elevLayout);
        altLayout= itemView.findViewById(R.id.altitudeLayout);
        hdgGsLayout= itemView.findViewById(R.id.hdgGsLayout);
        etaLayout= itemView.findViewById(R.id.etaLayout);
        srssLayout= itemView.findViewById(R.id.srssLayout);
        vhfAltLayout= itemView.findViewById(R.id.VhfAltLayout);
        windLayout= itemView.findViewById(R.id.windLayout);
        windHdgLayout= itemView.findViewById(R.id.windHdgGsLayout);
        vhfLayout= itemView.findViewById(R.id.vhfLayout);
        mainIcon = itemView.findViewById(R.id.icon);
        borderIcon = itemView.findViewById(R.id.border);

        wptName = itemView.findViewById(R.id.wptName);
        wptOrder = (AppCompatTextView)itemView.findViewById(R.id.wptOrder);
        eteLabel = itemView.findViewById(R.id.eteLabel);
        etaLabel = itemView.findViewById(R.id.etaLabel);
        altLabel = itemView.findViewById(R.id.altLabel);
        srssLabel = itemView.findViewById(R.id.srssLabel);
        fuelLabel = itemView.findViewById(R.id.fuelLabel);
        elevLabel = itemView.findViewById(R.id.elevLabel);
        windLabel = itemView.findViewById(R.id.windLabel);
        hdgGsLabel = itemView.findViewById(R.id.hdgGsLabel);
        utcLabel = itemView.findViewById(R.id.utcLabel);

        vhfValue = itemView.findViewById(R.id.vhfValue);
        crsValue = itemView.findViewById(R.id.direction);
        legDist = itemView.findViewById(R.id.legDist);
        totalDist = itemView.findViewById(R.id.wholeDist);
        wptNotes = itemView.findViewById(R.id.wptNotes);
        wptCoord = itemView.findViewById(R.id.wptCoord);
        wptAptRadial = itemView.findViewById(R.id.wptAptRadial);
        wptVorRadial = itemView.findViewById(R.id.wptVorRadial);
        srValue = itemView.findViewById(R.id.srValue);
        ssValue = itemView.findViewById(R.id.ssValue);
        elevIcon = itemView.findViewById(R.id.elevTypeIcon);
        elevValue = itemView.findViewById(R.id.elevValue);
        altType = itemView.findViewById(R.id.altType);
        altValue = itemView.findViewById(R.id.altValue);
        legEtValue = itemView.findViewById(R.id.legEtValue);
        totalEtValue = itemView.findViewById(R.id.wholeEtValue);
        etaValue = itemView.findViewById(R.id.etaValue);
        windDir = itemView.findViewById(R.id.windDir);
        windSpeed = itemView.findViewById(R.id.windSpeed);
        hdgValue = itemView.findViewById(R.id.hdgValue);
        gsValue = itemView.findViewById(R.id.gsValue);
        legFuel = itemView.findViewById(R.id.legFuel);
        totalFuel = itemView.findViewById(R.id.totalFuel);
        selectIcon = itemView.findViewById(R.id.selectIcon);
        selectGradient = itemView.findViewById(R.id.selectGradient);

        // Both click handlers get this holder, so they read whichever item is bound at click time
        // rather than one fixed at creation.
        frame.setOnClickListener(new RouteWptClickListener(this, adapter));
        frame.setOnLongClickListener(new RouteWptLongClickListener(this, adapter));
    }

    /**
     * An empty text hides the label entirely instead of leaving a blank gap; a null text throws
     * here.
     */
    public static void setLabelOrHide(AppCompatTextView label, String text, int color) {
        // A missing label is skipped, so layouts without it need no special case.
        if (label == null)
            return;
        if (text.isEmpty()) {
            label.setVisibility(View.GONE);
            return;
        }
        // Visibility is restored before setting text because a recycled row may have been hidden
        // by an earlier empty text.
        label.setVisibility(View.VISIBLE);
        label.setTextColor(color);
        label.setText(text);
    }

    /**
     * Bolding the first field always bolds the second too; the second can be bold alone only when
     * the first is not.
     */
    public static void setBoldPair(boolean firstBold, boolean secondBold, AppCompatTextView a, AppCompatTextView b) {
        // One missing view skips both, so neither typeface changes.
        if (a == null || b == null)
            return;
        // e.g. (true, false) bolds both, (false, true) bolds only b, (false, false) leaves both
        // normal.
        if (firstBold) {
            a.setTypeface(null, Typeface.BOLD);
            b.setTypeface(null, Typeface.BOLD);
        }
        else {
            a.setTypeface(null, Typeface.NORMAL);
            if (secondBold)
                b.setTypeface(null, Typeface.BOLD);
            else
                b.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Colors the view only when the layout has it; a null view is a no-op.
     */
    public static void setTextColorIfPresent(TextView view, int color) {
        if (view == null)
            return;
        view.setTextColor(color);
    }

    /**
     * Sentinels: -1 means no value, -2 means no value and is also drawn in the error color. Mode 0
     * prints only the unit label, as a header.
     */
    public static void setDistanceText(AppCompatTextView view, float value, int mode, int color) {
        if (view == null)
            return;
        // Color is chosen before the mode check, so a -2 value in header mode still shows its unit
        // label in the error color.
        if (value == -2f) {
            view.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
        } else {
            view.setTextColor(color);
        }
        String text;
        // Header mode wins over the sentinels, so a header never shows dashes.
        if (mode == 0) {
            text = NavigationState.getCurrentDistUnitLabel();
        } else if (value == -1f || value == -2f) {
            // Only exactly -1 and -2 reach here; any other negative, such as -3, is formatted as a
            // number below.
            text = "-----";
        } else {
            // Rounds to one decimal, e.g. 12.46 becomes 12.5 and is shown as "12.5" plus the unit.
            float rounded = (float) Math.round(value * 10f) / 10f;
            // Float-to-string keeps a trailing zero, e.g. 12.0 shows as "12.0" and 0.04 rounds to
            // "0.0".
            text = rounded + " " + NavigationState.getCurrentDistUnitLabel();
        }
        view.setText(text);
    }

    /**
     * Mode 0 prints the unit pattern; 0 and -1 print dashes. Values under ten days are durations,
     * larger ones are epoch times shown as clock time.
     */
    public final void setTimeText(AppCompatTextView view, long value, int mode, int field, int color) {
        if (view == null)
            return;
        // The error color is used for -1 only outside header mode, while 0 shows dashes in the
        // normal color.
        if (value == -1 && mode != 0)
            view.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
        else
            view.setTextColor(color);
        String text;
        // Header mode ignores value and prints the localized unit string.
        if (mode == 0)
            text = RouteEditAdapter.getContext(adapter).getString(R.string.unit_hhmmss);
        else if (value == 0 || value == -1)
            text = "-----";
        else if (value < 10 * 86400 * 1000L) { // less than 10 days: shown as a duration
            // Worked example: 3723000 ms gives 3723 s, which is 62 min and 3 s, then 1 h and 2
            // min, shown as 01:02:03. Hours are not wrapped at 24.
            int sec = (int) (value / 1000);
            // Here value is under 864000000 ms, so for non-negative input the seconds stay below
            // 864000 and fit an int.
            int min = (int) (sec / 60);
            sec = (int) (sec % 60);
            int hour = (int) (min / 60);
            min = (int) (min % 60);
            // %02d only sets a minimum width, so 0 hours shows 00 and 125 hours shows 125.
            text = String.format("%02d:%02d:%02d", hour, min, sec);
        }
        else {
            Calendar calendar;
            // The time zone affects only this epoch branch; durations above ignore isShowUTC.
            if (RouteEditAdapter.isShowUTC(adapter)) // UTC or local time
                calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            else
                calendar = Calendar.getInstance(TimeZone.getDefault());
            // e.g. for a moment at 13:05:00, field Calendar.HOUR_OF_DAY prints 13:05:00 while
            // Calendar.HOUR prints 01:05:00.
            calendar.setTimeInMillis(value);
            // The field argument picks the hour field, so the caller decides between 12 and 24
            // hour display.
            text = String.format("%02d:%02d:%02d",
                    calendar.get(field),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
        }
        view.setText(text);
    }

    /**
     * Matches by id rather than by reference, so a copied item still finds its row; returns -1 if
     * absent.
     */
    public final int indexOfItem(RouteEditItem routeEditItem) {
        // Linear scan over the adapter's list, fetched again on each step; cost grows with route
        // length.
        int size = RouteEditAdapter.getItems(adapter).size();
        for (int i = 0; i < size; i++) {
            // Ids come from RouteEditItem's shared counter, so they are unique while that class
            // stays loaded.
            if (((RouteEditItem) RouteEditAdapter.getItems(adapter).get(i)).id == routeEditItem.id)
                return i;
        }
        // onSwipeDone passes whatever this returns, -1 included, to its runnables.
        return -1;
    }

    /**
     * While a route runs, or is paused with this adapter active, only the active waypoint index
     * counts as current. Otherwise the item must match NAV1 by path id, name and notes, ignoring
     * case.
     */
    public final boolean isCurrentNav(int wptIndex, NavItem navItem) {
        // Checked in order: a running route, then a paused route with this adapter active, then
        // the NAV1 comparison, which also applies when paused but this adapter is not the active
        // one.
        if (RouteOpener.isActive()) {
            // While a route runs, every row of a non-active adapter is not current, even at the
            // same index.
            if ((wptIndex != RouteOpener.getActiveWpt()) || !RouteEditAdapter.isActive(adapter))
                return false;
        }
        else if (RouteOpener.isPaused() && RouteEditAdapter.isActive(adapter)) {
            // Paused with this adapter active follows the same index rule as a running route.
            if (wptIndex != RouteOpener.getActiveWpt())
                return false;
        }
        else {
            // no route running: compare with the item tuned as NAV1
            NavItem nav1 = NavigationState.nav1;
            // navItem's name and notes must be non-null or equalsIgnoreCase throws; a null name or
            // notes on nav1 just fails to match.
            if (nav1 == null ||
                    navItem.pathId != nav1.pathId ||
                    !navItem.name.equalsIgnoreCase(nav1.name) ||
                    !navItem.notes.equalsIgnoreCase(nav1.notes))
                return false;
        }
        return true;
    }

    /**
     * True for the active waypoint and every later one, but only when this adapter shows the
     * running route.
     */
    public final boolean isInActiveRange(int wptIndex) {
        // e.g. with active waypoint 3, indices 3, 4 and 5 return true and 2 returns false;
        // RouteOpener's running or paused state is not checked, only the adapter flag.
        return (RouteEditAdapter.isActive(adapter) && (wptIndex >= RouteOpener.getActiveWpt()));
    }

    /**
     * Layouts without a grouping container fall back to toggling the three altitude views one by
     * one.
     */
    public final void setAltitudeVisibility(int visibility) {
        // Setting the container alone hides or shows all three children together.
        if (altLayout != null)
            altLayout.setVisibility(visibility);
        else {
            if (altLabel != null) altLabel.setVisibility(visibility);
            if (altValue != null) altValue.setVisibility(visibility);
            if (altType != null) altType.setVisibility(visibility);
        }
    }

    /**
     * totalBold lets a total column be bold on its own even when its leg column is not.
     */
    public final void setBoldFields(boolean distBold, boolean etBold, boolean etaBold, boolean fuelBold, boolean totalBold) {
        // e.g. distBold false with totalBold true leaves legDist normal and makes totalDist bold;
        // distBold true bolds both whatever totalBold is.
        setBoldPair(distBold, totalBold, legDist, totalDist);
        setBoldPair(etBold, totalBold, legEtValue, totalEtValue);
        setBoldPair(fuelBold, totalBold, legFuel, totalFuel);
        // ETA has no total column, so it is bolded alone from etaBold.
        if (etaValue != null)
            etaValue.setTypeface(null, etaBold? Typeface.BOLD: Typeface.NORMAL);
    }

    /**
     * Two digits is only a minimum, e.g. 123 prints as "123".
     */
    public final void setWptOrder(int num, int color) {
        TextView wptOrder = this.wptOrder;
        // Pads to two digits, e.g. 3 shows as "03".
        String text = String.format("%02d", num);
        if (wptOrder != null) {
            wptOrder.setText(text);
            wptOrder.setTextColor(color);
        }
        // This line runs outside the null check above, so wptOrder must exist in the layout.
        this.wptOrder.setVisibility(View.VISIBLE);
    }

    @Override
    public final Object onSwipeDone(int iconIndex) {
        // The position is taken now, before the delayed runnable fires, so the runnable gets the
        // index as of the tap.
        int active_wpt= indexOfItem(item);
        // Selection (1) waits 200 ms and action 2 waits 100 ms before its runnable runs; any other
        // index does nothing.
        if (iconIndex == 1) {
            // Icon 1 toggles selection and refreshes the selection bar before the delayed
            // follow-up; icon 2 opens alternate airport handling.
            item.isSelected = !item.isSelected;
            RouteActionListener listener = RouteEditAdapter.getClickListener(adapter);
            // Counted after the flip so the selection bar reflects this toggle; e.g. turning on a
            // fourth row passes 4.
            int selected = adapter.getSelectedCount();
            // The cast expects the adapter's click listener to be a RouteEditItemListener; any
            // other type throws ClassCastException.
            RouteEdit.setSelectionLayoutVisibility(((RouteEditItemListener)listener).routeEdit, selected);
            ((Activity)RouteEditAdapter.getContext(adapter)).getWindow().getDecorView().postDelayed(
                    new FlightItemClickRunnable(this, active_wpt), 200);
        }
        else if (iconIndex == 2)
            ((Activity)RouteEditAdapter.getContext(adapter)).getWindow().getDecorView().postDelayed(
                    new AlternateAirportClickRunnable(this, active_wpt), 100);
        return null;
    }

    @Override
    public final RightSwipeList getRightSwipeList() {
        // An active route returns null unless the row is selected, which leaves unselected rows
        // with no right swipe style.
        if (item.isSelected)
            return RouteEditAdapter.getRightSwipeListSelected(adapter);
        else if (RouteEditAdapter.isActive(adapter))
            return null;
        else
            return RouteEditAdapter.getRightSwipeList(adapter);
    }

    @Override
    public final LeftSwipeList getLeftSwipeList() {
        // The selected left swipe style is used only when removing the selection by left swipe is
        // enabled.
        if (item.isSelected && RouteEditAdapter.isRemoveSelectionBySwipeFromLeft(adapter))
            return RouteEditAdapter.getLeftSwipeListSelected(adapter);
        else
            return RouteEditAdapter.getLeftSwipeList(adapter);
    }

    public final void setAltitudeText(float altitudeFt, String type, int color) {
        // Adding 0.5 before truncating rounds to the nearest whole unit for positive altitudes,
        // e.g. 1499.6 shows as 1500.
        int alt = (int)(NavigationState.convertAltitudeToCurrentUnit(altitudeFt, 0) + 0.5f);
        String unit = NavigationState.getCurrentAltUnitLabel();
        String fullText = alt + " " + unit;
        // altValue and altType are handled independently, so a layout with only one of them still
        // gets that part.
        if (altValue != null) {
            altValue.setText(fullText);
            altValue.setTextColor(color);
        }
        if (altType != null) {
            altType.setText(type);
            altType.setTextColor(color);
        }
    }
}
