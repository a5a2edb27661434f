/*
 * Header bar for AUP data: it shows the selected time interval, a two-segment toggle between
 * active airspace only and all airspace, and an info button. The button tint and the active
 * segment's text colour come from AupHelper.getStatus(interval). setInterval rewrites the time
 * text and then recolours the button and segments. Choosing a segment calls the listener and
 * recolours the segments. Clicking the info button opens NotamAupTimeDialog with the current
 * hideUi flag and interval.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.dialogs.NotamAupTimeDialog;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;

import java.util.Locale;
import java.util.TimeZone;

public class AupInfoView extends LinearLayout {
    private static final int SEGMENT_AUP = 0;
    private static final int SEGMENT_ALL = 1;

    private boolean hideUi;
    private boolean activatedOnly;
    private AirspaceToggleListener listener = null;
    private TimeRange interval = null;

    public AupInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hideUi = false;
        this.activatedOnly = false;
        this.listener = null;
        this.interval = null;
        // Inflating with attach=true adds the layout's children to this view, so every
        // findViewById below depends on this running first.
        LayoutInflater.from(getContext()).inflate(R.layout.view_aup_info, this, true);

        ((SegmentedControlButton) findViewById(R.id.segmentAup)).setText(getContext().getString(R.string.term_Active).toUpperCase(Locale.getDefault()));
        ((SegmentedControlButton) findViewById(R.id.segmentAll)).setText(getContext().getString(R.string.term_ShowAll).toUpperCase(Locale.getDefault()));

        ((SegmentedControlGroup) findViewById(R.id.activatedOnlySegment)).setOnSelectedOptionChangeCallback(new AirspaceFilterCallback(this));
        findViewById(R.id.aupInfoButton).setOnClickListener(new PilotRowClickListener(this));
        // Starts on "show all" with an empty interval, which also sets the first button tint and
        // segment colours.
        setActivatedOnly(false);
        setInterval(null);
    }

    public final void updateInfoButton() {
        int status = AupHelper.getStatus(interval);
        ImageButton btn = findViewById(R.id.aupInfoButton);
        // Status 0 clears the tint, 4 gives the stale colour, and any other value gives the error
        // colour; for example, status 4 tints the button with textview_text_stale.
        ColorStateList tint = status == 0 ? null : ColorStateList.valueOf(getContext().getColor(status == 4? R.color.textview_text_stale: R.color.textview_text_error));
        btn.setImageTintList(tint);

        updateSegmentColors(status);
    }

    /**
     * Recolours only the segments; the info button tint changes only through updateInfoButton.
     */
    public final void refresh() {
        int status = AupHelper.getStatus(interval);
        updateSegmentColors(status);
    }

    public final void updateSegmentColors(int status) {
        int normal = getContext().getColor(R.color.textview_text_normal);
        int colorActive = getContext().getColor(R.color.selected_color);

        SegmentedControlButton aup = findViewById(R.id.segmentAup);
        // The AUP segment takes a status colour only while it is selected; when unselected it uses
        // the normal colour, and then the ALL segment takes the selected colour.
        aup.setTextColor(activatedOnly ?
                (status == 0 ?
                        colorActive :
                        getContext().getColor(status == 4 ? R.color.textview_text_stale : R.color.textview_text_error)) :
                normal);

        SegmentedControlButton all = findViewById(R.id.segmentAll);
        all.setTextColor(activatedOnly ? normal : colorActive);
    }

    public void setActivatedOnly(boolean activatedOnly) {
        this.activatedOnly = activatedOnly;
        SegmentedControlGroup ACToggle =  findViewById(R.id.activatedOnlySegment);
        // Index 0 is the AUP segment and index 1 is ALL, matching the constants that the filter
        // callback compares against.
        ACToggle.setSelectedIndex(activatedOnly ? SEGMENT_AUP : SEGMENT_ALL, false);
        refresh();
    }

    public void setHideUi(boolean hideUi) {
        this.hideUi = hideUi;
    }

    public void setInterval(TimeRange interval) {
        this.interval = interval;

        TextView timeInterval = findViewById(R.id.displayTimeInterval);
        Context context = getContext();
        // Walk the wrapper chain to find the hosting FIFActivity, if any.
        while (context != null && !(context instanceof FIFActivity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        // The text is drawn in the stale colour only when a hosting FIFActivity is found and
        // reports map display time; otherwise, including when no such activity is found, it is
        // white.
        timeInterval.setTextColor(getContext().getColor(context instanceof FIFActivity && ((FIFActivity) context).isMapDisplayTime()
                ? R.color.textview_text_stale
                : R.color.white));

        if (interval == null) {
            timeInterval.setText("");
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean displayUTCTime = TimeDisplayPrefs.loadUtcSetting(prefs);
            TimeZone tz = displayUTCTime ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault();
            String suff = (displayUTCTime ?
                    " " + getContext().getString(R.string.unit_UTC) :
                    " " + getContext().getString(R.string.unit_LT));
            // A single instant gives one line, such as "<time> UTC"; a real range gives two lines,
            // the start over the end, each with its own suffix.
            String text = interval.from == interval.to ?
                    AppUtils.formatDateTimeHourMinute(interval.from, tz) + suff
                    : AppUtils.formatDateTimeHourMinute(interval.from, tz) + suff + "\n" +
                    AppUtils.formatDateTimeHourMinute(interval.to, tz) + suff;
            timeInterval.setText(text);
        }
        // Recolours after the interval is stored, so the new status is the one that drives the
        // tint.
        updateInfoButton();
    }


    public static boolean isActivatedOnly(AupInfoView view) {
        return view.activatedOnly;
    }

    /**
     * Changes only the field, with no segment selection and no recolouring, unlike
     * setActivatedOnly.
     */
    public static void setActivatedOnlyFor(AupInfoView view, boolean activatedOnly) {
        view.activatedOnly = activatedOnly;
    }

    public static AirspaceToggleListener getListener(AupInfoView view) {
        return view.listener;
    }

    public void setListener(AirspaceToggleListener listener) {
        this.listener = listener;
    }

    public void setShowActivatedOnlyButton(boolean visible) {
        View seg = findViewById(R.id.activatedOnlySegment);
        seg.setVisibility(visible ? VISIBLE : GONE);
    }

    private static class PilotRowClickListener implements OnClickListener {
        private final AupInfoView view;

        private PilotRowClickListener(AupInfoView view) {
            this.view = view;
        }

        @Override
        public void onClick(View view) {
            // Reads hideUi and the interval when the click happens, so later setter calls reach
            // the dialog.
            NotamAupTimeDialog.showAupInfo(this.view.getContext(), this.view.hideUi, this.view.interval,
                    new UpdateInfoRunnable(this.view));
        }
    }

    private static class AirspaceFilterCallback implements kotlin.jvm.functions.Function1<Object, Object> {
        private final AupInfoView view;

        private AirspaceFilterCallback(AupInfoView view) {
            this.view = view;
        }

        @Override
        public Object invoke(Object value) {
            // The listener is told of the choice before activatedOnly changes; when no listener is
            // set, the field and colours stay as they were.
            if (this.view.listener != null) {
                // value is the index of the selected segment, so index 0 (SEGMENT_AUP) means
                // active only.
                this.view.listener.onToggled(((int) value) == SEGMENT_AUP);
                this.view.activatedOnly = ((int) value) == SEGMENT_AUP;
                this.view.updateSegmentColors(AupHelper.getStatus(this.view.interval));
            }
            // Function1 needs a return value; the result is not used here.
            return null;
        }
    }
}
