/*
 * Holds the views of one logbook row in a RecyclerView, fills them through small helpers and
 * handles swipe actions through the MultiSwipe interface. The constructor looks up each view field
 * once and attaches click and long-click listeners to the frame. The bound LogbookItem sits in
 * item, where the listeners and swipe callbacks read it. A finished swipe either toggles selection
 * and schedules a row refresh, or schedules opening the entry.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.Calendar;
import java.util.Date;

import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public final class LogbookRowHolder extends RecyclerView.ViewHolder implements MultiSwipe {

    // View elements
    LinearLayoutCompat frame;
    ImageView selectIcon;
    AppCompatTextView callSign, designator, engineType, origCode, destCode, takeoffDate, takeoffTime, landingDate, landingTime;
    AppCompatTextView totalTime, nightTime, ifrTime, totalLandings, nightLandings, name1, position1, name2, position2, notes;
    AppCompatTextView labelTotal, labelNight, labelIFR;
    View selectGradient;

    // Data
    LogbookItem item;
    /**
     * Owning adapter, which supplies the item list, context, time zone, click listener and swipe
     * lists.
     */
    final LogbookAdapter adapter;

    public LogbookRowHolder(final LogbookAdapter adapter, final View convertView) {
        super(convertView);

        // Find views
        this.adapter = adapter;
        frame = convertView.findViewById(R.id.frame);
        selectIcon = convertView.findViewById(R.id.selectIcon);
        origCode = (AppCompatTextView)convertView.findViewById(R.id.originCode);
        destCode = (AppCompatTextView)convertView.findViewById(R.id.destCode);
        takeoffDate = (AppCompatTextView)convertView.findViewById(R.id.takeoffDate);
        takeoffTime = (AppCompatTextView)convertView.findViewById(R.id.takeoffTime);
        landingDate = (AppCompatTextView)convertView.findViewById(R.id.landingDate);
        landingTime = (AppCompatTextView)convertView.findViewById(R.id.landingTime);
        callSign = (AppCompatTextView)convertView.findViewById(R.id.callSign);
        designator = (AppCompatTextView)convertView.findViewById(R.id.designator);
        engineType = (AppCompatTextView)convertView.findViewById(R.id.engineType);
        name1 = (AppCompatTextView)convertView.findViewById(R.id.pilotName1);
        position1 = (AppCompatTextView)convertView.findViewById(R.id.pilotPosition1);
        name2 = (AppCompatTextView)convertView.findViewById(R.id.pilotName2);
        position2 = (AppCompatTextView)convertView.findViewById(R.id.pilotPosition2);
        totalTime = (AppCompatTextView)convertView.findViewById(R.id.totalTime);
        nightTime = (AppCompatTextView)convertView.findViewById(R.id.nightTime);
        ifrTime = (AppCompatTextView)convertView.findViewById(R.id.ifrTime);
        totalLandings = (AppCompatTextView)convertView.findViewById(R.id.totalLandings);
        nightLandings = (AppCompatTextView)convertView.findViewById(R.id.nightLandings);
        selectGradient = convertView.findViewById(R.id.selectGradient);
        labelTotal = (AppCompatTextView)convertView.findViewById(R.id.labelTotal);
        labelNight = (AppCompatTextView)convertView.findViewById(R.id.labelNight);
        labelIFR = (AppCompatTextView)convertView.findViewById(R.id.labelInstrument);
        notes = (AppCompatTextView)convertView.findViewById(R.id.notes);

        // Set click listeners
        frame.setOnClickListener(new RowClickListener(this, adapter));
        // Listeners receive this holder rather than a position, so they look up the row's current
        // position from item at click time.
        frame.setOnLongClickListener(new RowLongClickListener(this, adapter));
    }

    /**
     * Non-empty text is set and made visible; an empty string sets the view to GONE so it takes no
     * layout space. Text must not be null, because length() is called on it.
     */
    public static void setTextOrHide(AppCompatTextView textView, String text) {
        if(text.length() != 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
        else
            textView.setVisibility(View.GONE);
    }

    /**
     * Recolors the row's texts and labels but leaves callSign, origCode, destCode, the select icon
     * and the gradient unchanged.
     */
    public final void setTextColorAll(int color) {
        designator.setTextColor(color);
        engineType.setTextColor(color);
        takeoffDate.setTextColor(color);
        takeoffTime.setTextColor(color);
        landingDate.setTextColor(color);
        landingTime.setTextColor(color);
        name1.setTextColor(color);
        position1.setTextColor(color);
        name2.setTextColor(color);
        position2.setTextColor(color);
        totalTime.setTextColor(color);
        nightTime.setTextColor(color);
        ifrTime.setTextColor(color);
        totalLandings.setTextColor(color);
        nightLandings.setTextColor(color);
        labelTotal.setTextColor(color);
        labelNight.setTextColor(color);
        labelIFR.setTextColor(color);
        notes.setTextColor(color);
    }

    /**
     * The item's position comes from indexOf, which gives -1 if the item is gone. Action 1 flips
     * selection, updates the selection bar and posts a row refresh after 200 ms; action 2 posts
     * opening the entry after 100 ms; other ids do nothing. Both posts go to the activity's decor
     * view, so they run on the UI thread after this returns. The casts require a
     * LogbookListSelectionListener and an Activity context.
     */
    @Override
    public final Object onSwipeDone(int actionId) {
        // Lookup position in the list
        final int position = LogbookAdapter.getItemList(adapter).indexOf(item);

        // Mark action
        switch (actionId) {
            case 1: // Select
                item.isSelected = !item.isSelected;
                ((LogbookListSelectionListener) LogbookAdapter.getClickListener(adapter)).list.updateSelectionLayout(adapter.countSelected());
                ((Activity)LogbookAdapter.getContext(adapter)).getWindow().getDecorView().postDelayed(new RowRefreshRunnable(this, position), 200);
                break;
            case 2: // Open
                ((Activity)LogbookAdapter.getContext(adapter)).getWindow().getDecorView().postDelayed(new OpenEntryRunnable(this, position), 100);
                break;
        }
        return null;
    }

    /**
     * A selected row offers the selected-row left actions only when the adapter enables removing
     * selection by left swipe; otherwise the regular left list is used.
     */
    @Override
    public final LeftSwipeList getLeftSwipeList() {
        return item.isSelected && LogbookAdapter.isRemoveSelectionBySwipeFromLeft(adapter) ? LogbookAdapter.getLeftSwipeListSelected(adapter) : LogbookAdapter.getLeftSwipeList(adapter);
    }

    /**
     * The right list depends on selection alone, so toggling isSelected changes which actions the
     * next swipe shows.
     */
    @Override
    public final RightSwipeList getRightSwipeList() {
        return item.isSelected ? LogbookAdapter.getRightSwipeListSelected(adapter) : LogbookAdapter.getRightSwipeList(adapter);
    }

    /**
     * Both views get the tint first, and millis of 0 blanks both texts. Otherwise the instant is
     * split in the adapter's time zone, e.g. 5,400,000 ms in a UTC zone gives hour 1 and minute 30
     * for the time text.
     */
    public final void bindDate(long millis, final AppCompatTextView dateView, final AppCompatTextView timeView, int timeTint) {
        dateView.setTextColor(timeTint);
        timeView.setTextColor(timeTint);
        if(millis == 0) {
            dateView.setText("");
            timeView.setText("");
        } else {
            final Date date = new Date(millis);
            final Calendar cal = Calendar.getInstance(LogbookAdapter.getTimeZoneOf(adapter));
            cal.setTime(date);
            dateView.setText(AppUtils.formatDate(cal));
            timeView.setText(AppUtils.formatHoursMinutes(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        }
    }
}
