package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceManager;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.ScreenCloseListener;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NotamTimeFilter;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.AupCountryStatusView;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.TimeZone;

/**
 * Lets the user pick the NOTAM/AUP time filter as now plus a look-ahead, a single time or a
 * from/to interval. Values are edited on copies and written back to the caller's filter only on a
 * valid OK.
 */
public final class NotamAupTimeDialog extends Dialog implements View.OnClickListener{
    private boolean hideUi;                         // If the UI is to be hidden upon opening of the dialog
    private NotamTimeFilter displayTime;            // NOTAM/AUP time filter of the calling activity
    private ScreenCloseListener listener;           // Callback to notify the calling activity on closing this dialog with OK
    private boolean isUTC;                          // If UTC time zone is selected in the dialog boxes
    private int type;                               // 0 - now, 1 - selected time, 2 - time interval (given by from, to)
    private long time;                              // Selected time
    private long from;                              // Interval beginning
    private long to;                                // Interval end
    private int lookAhead_min;                      // The "now" is actually "now + lookAhead min"
    /**
     * Only used to format button texts. Stored times are epoch milliseconds and do not depend on
     * the zone.
     */
    private TimeZone utcTimeZone = TimeZone.getTimeZone("GMT");
    private TimeZone ltTimeZone = TimeZone.getDefault();
    private AppCompatRadioButton nowRadio;
    private AppCompatRadioButton timeRadio;
    private AppCompatRadioButton intervalRadio;
    private AppCompatButton timeSetButton;
    private AppCompatButton fromSetButton;
    private AppCompatButton toSetButton;
    private boolean routeMode;                      // If route mode filter is set. Otherwise, map mode filter is set
    private boolean routeFromNow;

    /**
     * Dialog constructor.
     */
    public NotamAupTimeDialog(FIFActivity activity, boolean hide, NotamTimeFilter dt,
                              ScreenCloseListener listener) {
        super(activity);
        hideUi = hide;
        displayTime = dt;
        this.listener = listener;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        isUTC = TimeDisplayPrefs.loadUtcSetting(prefs);
        type = dt.getType();
        time = dt.getTime();
        from = dt.getFrom();
        to = dt.getTo();
        lookAhead_min = dt.getLookAheadMin();
        // Type 3 is not shown as a radio choice. It is turned into an interval (type 2) over the
        // route's own from/to, and save() then refuses to write it back.
        routeMode = (type == 3);            // type 3 marks the route mode
        routeFromNow = dt.isRouteFromNow();
        if (routeMode) {
            type = 2;
            from = dt.getRouteFrom();
            to = dt.getRouteTo();
        }
    }

    // Accessors used by the dialog's listeners
    public static long getFrom(NotamAupTimeDialog dialog) {
        return dialog.from;
    }

    public static AppCompatButton getFromSetButton(NotamAupTimeDialog dialog) {
        return dialog.fromSetButton;
    }

    public static boolean isUtc(NotamAupTimeDialog dialog) {
        return dialog.isUTC;
    }

    public static long getTime(NotamAupTimeDialog dialog) {
        return dialog.time;
    }

    public static AppCompatButton getTimeSetButton(NotamAupTimeDialog dialog) {
        return dialog.timeSetButton;
    }

    public static long getTo(NotamAupTimeDialog dialog) {
        return dialog.to;
    }

    public static AppCompatButton getToSetButton(NotamAupTimeDialog dialog) {
        return dialog.toSetButton;
    }

    public static void setFrom(NotamAupTimeDialog dialog, long from) {
        dialog.from = from;
    }

    public static void setLookAheadMin(NotamAupTimeDialog dialog, int lookAhead_min) {
        dialog.lookAhead_min = lookAhead_min;
    }

    public static void setTime(NotamAupTimeDialog dialog, long time) {
        dialog.time = time;
    }

    public static void setTo(NotamAupTimeDialog dialog, long to) {
        dialog.to = to;
    }

    public static void setType(NotamAupTimeDialog dialog, int type) {
        dialog.type = type;
    }

    /**
     * Sets UTC or LT display and selects the matching segment
     */
    public static void selectUtc(NotamAupTimeDialog dialog, boolean utc) {
        // Index 0 is the UTC segment and index 1 is LT. The same mapping is used in onCreate and
        // in the selection callback.
        dialog.setUtc(utc);
        ((SegmentedControlGroup) dialog.findViewById(R.id.timeTypeSegment)).setSelectedIndex(utc ? 0 : 1, false);
    }

    /**
     * Shows dialog and hides UI if appropriate
     */
    @Override
    public void show() {
        if (hideUi) {
            // The window is kept non-focusable while it is shown so the system bars are not
            // brought back. Focus is restored once the UI has been hidden.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

    /**
     * The dialog is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_notam_aup_time);

        // Title bar actions listener
        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setListener(new DialogActionsListener(this));

        // OK and Cancel buttons actions
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);

        // AUP info button
        findViewById(R.id.infoButton).setOnClickListener(this);
        if (!AupHelper.isAupUsed())
            titleBar.setName(R.string.NotamAupTimeDlg_TitleNotamOnly);

        // In route mode, hide the title bar icon and disable the OK button
        if (routeMode) {
            titleBar.hideRightIcon();
            View okButton = findViewById(R.id.okButton);
            okButton.setEnabled(false);
            okButton.setAlpha(0.55f);
        }

        // Buttons: UTC and LT time
        SegmentedControlGroup buttonGroup = findViewById(R.id.timeTypeSegment);
        // The segment is set before the change callback is attached, so the initial selection does
        // not go through setUtc while the time buttons are still null.
        buttonGroup.setSelectedIndex(isUTC ? 0 : 1, false);
        updateSegmentColors();

        buttonGroup.setOnSelectedOptionChangeCallback(selectedId -> {
            setUtc(selectedId == 0); return kotlin.Unit.INSTANCE; });
        updateUnitLabels();

        // Radio buttons: Now/Time/Interval and their action listener
        nowRadio = findViewById(R.id.nowRadio);
        nowRadio.setOnClickListener(this);
        timeRadio = findViewById(R.id.timeRadio);
        timeRadio.setOnClickListener(this);
        intervalRadio = findViewById(R.id.intervalRadio);
        intervalRadio.setOnClickListener(this);
        updateRadioChecks();

        // Look Ahead slider
        SeekBar lookAhead_seek = findViewById(R.id.lookAheadSeekBar);
        // Each slider step is 5 minutes, so 12 steps cover 0 to 60 min. A stored 23 min shows as
        // step 4, which is 20 min.
        lookAhead_seek.setMax(12);
        lookAhead_seek.setProgress(lookAhead_min / 5);
        lookAhead_seek.setEnabled(!routeMode);

        lookAhead_seek.setOnSeekBarChangeListener(new LookAheadSeekListener(this));
        // Called directly because the listener does not fire when setProgress leaves the value
        // unchanged.
        updateNowText(); // slider.onProgressChanged() is not called if progress not changed

        timeSetButton = findViewById(R.id.timeSetButton);
        timeSetButton.setOnClickListener(this);
        fromSetButton = findViewById(R.id.fromSetButton);
        fromSetButton.setOnClickListener(this);
        toSetButton = findViewById(R.id.toSetButton);
        toSetButton.setOnClickListener(this);

        updateTimeButton(timeSetButton, time);
        updateTimeButton(fromSetButton, from);
        updateTimeButton(toSetButton, to);
    }

    /**
     * Updates all unit labels to reflect current UTC/LT state
     */
    public void updateUnitLabels() {
        String unit = getContext().getString(isUTC ? R.string.unit_UTC : R.string.unit_LT);
        ((AppCompatTextView) findViewById(R.id.timeUnit)).setText(unit);
        ((AppCompatTextView) findViewById(R.id.fromUnit)).setText(unit);
        ((AppCompatTextView) findViewById(R.id.toUnit)).setText(unit);
    }

    /**
     * Sets UTC or LT display and updates the controls
     */
    public void setUtc(boolean utc) {
        isUTC = utc;
        updateTimeButton(timeSetButton, time);
        updateTimeButton(fromSetButton, from);
        updateTimeButton(toSetButton, to);
        updateUnitLabels();
        updateSegmentColors();
    }

    /**
     * Tints the info button according to the AUP status of the current time range
     */
    public void updateInfoButtonTint() {
        // Status 1 is drawn in the error colour, status 4 in the stale colour, and every other
        // status in black.
        TimeRange tr = getTimeRange();
        int status = AupHelper.getStatus(tr);
        int tint = Color.BLACK;
        if (status == 1) tint = getContext().getColor(R.color.textview_text_error);
        else if (status == 4) tint = getContext().getColor(R.color.textview_text_stale_on_light);
        ImageButton infoButton = findViewById(R.id.infoButton);
        infoButton.setImageTintList(ColorStateList.valueOf(tint));
    }

    /**
     * Shows the dialog with AUP downloaded airspace data information and log, if any.
     * Offers to download the selected countries' AUPs.
     * @param ctx               The context
     * @param hideUi            If to hide the UI around the AUP download management
     * @param range             The current filter Airspace time range to be covered by the AUP downloads
     * @param stateChangeNotification Callback passed to the download action
     */
    public static void showAupInfo(Context ctx, boolean hideUi, TimeRange range,
                                   Runnable stateChangeNotification) {
        if (!AupHelper.isAupUsed()) {
            // With AUP disabled, only an informational message is shown and no download action is
            // offered.
            ConfirmDialog dialog = new ConfirmDialog(ctx, null, new NullCodeListener(), hideUi);
            dialog.setTitle(R.string.NotamAupTimeDlg_AupDownloadInfo);
            dialog.setMessage(R.string.NotamAupTimeDlg_AupDisabledAll);
            dialog.setIconResource(R.drawable.icon_aup_log_white);
            dialog.show();
            return;
        }

        // Show the AUP download manager dialog for the selected countries and log data
        ConfirmDialog dialog = new ConfirmDialog(ctx, null, new NullStringCallback(), hideUi);
        dialog.setTitle(R.string.NotamAupTimeDlg_AupDownloadInfo);
        dialog.setIconResource(R.drawable.icon_aup_log_white);
        Resources res = dialog.getContext().getResources();
        int textSize = (int) res.getDimension(R.dimen.dimenSmallTextSize);
        ((TextView) dialog.findViewById(R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        showAupMessage(dialog, ctx);

        // Custom view: A list of the selected countries to be checked
        AupCountryStatusView customView = new AupCountryStatusView(ctx);
        if (range != null)
            customView.setRange(range.from, range.to);
        FrameLayout customViewContainer = dialog.findViewById(R.id.customViewContainer);
        customViewContainer.removeAllViews();
        customViewContainer.addView(customView);
        customViewContainer.setVisibility(View.VISIBLE);

        // Add the Download button and callback
        AupHelper aupHelper = AupHelper.getInstance();
        Activity act = null;
        Context context = ctx;
        // Unwraps ContextWrapper layers until an Activity is found. Without an Activity, the
        // Download button is not added.
        while (context != null) {
            if (context instanceof Activity) {
                act = (Activity)context;
                break;
            }
            else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            else
                break;
        }
        if (aupHelper != null && act != null)
            dialog.setLeftButton(R.drawable.download_button,
                    new DownloadClickListener(ctx, hideUi, aupHelper, act, dialog, customView, stateChangeNotification));

        dialog.show();
    }

    /**
     * Shows the log of the last AUP download
     */
    public static void showAupMessage(ConfirmDialog dialog, Context context) {
        // An empty or missing log shows the "no AUP info" text instead.
        String s = AppUtils.readFileText(DataFolders.getTempDir() + "/AUP_download.log").trim();

        String plainText = AupHelper.ERROR_LINE_PREFIX;
        if (s.isEmpty())
            s = context.getString(R.string.NotamAupTimeDlg_NoAupInfo);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int colorError = context.getColor(R.color.warning_red);
        int colorWarning = context.getColor(R.color.warning_orange);
        String[] lines = s.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0)
                sb. append("\n");
            // Lines starting with {E} or {W} are coloured red or orange, and their 3-character
            // marker is stripped.
            if (lines[i].startsWith("{E}"))
                sb.append(AppUtils.colorText(colorError, lines[i].substring(3)));
            else if (lines[i].startsWith("{W}"))
                sb.append(AppUtils.colorText(colorWarning, lines[i].substring(3)));
            else
                sb.append(lines[i]);
        }
        TextView messageView = dialog.findViewById(R.id.message);
        messageView.setText(sb);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the given time on the button in UTC or LT, or an empty text if time <= 0
     */
    public void updateTimeButton(AppCompatButton button, long time) {
        // The LT background is used only when a time is actually shown. Empty buttons keep the
        // default look.
        button.setBackgroundResource((!isUTC && time > 0) ? R.drawable.button_three_states_lt :
                R.drawable.button_three_states);
        // A time of 0 or less means "not set", and the button shows no text.
        if (time <= 0)
            button.setText("");
        else {
            button.setText(AppUtils.formatDateTimeHourMinute(time, isUTC ? utcTimeZone : ltTimeZone));
            if (routeFromNow)
                button.setTextColor(getContext().getColor(R.color.textview_text_stale_on_light));
        }
    }

    /**
     * Get the effective time interval
     */
    public TimeRange getTimeRange() {
        long time_r = 0, to_r = 0;
        if (type == 2) {
            time_r = from;
            to_r = to;
        }
        else if (type == 1) {
            time_r = time;
            // A single time is treated as a zero-length range.
            to_r = time;
        }
        // Any unset end falls back to now plus the look-ahead. For example, 15 min gives [now, now
        // + 900000 ms]. Type 0 always ends up here.
        if (time_r <= 0 || to_r <= 0) {
            time_r = AppUtils.getUtcNowMillis();
            to_r = time_r + 60000 * (long) lookAhead_min;
        }
        return new TimeRange(time_r, to_r);
    }

    /**
     * An action button listeners
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.okButton: {
                save();
                return;
            }
            case R.id.cancelButton: {
                try {
                    dismiss();
                }
                catch (Exception e) {}
                return;
            }
            case R.id.infoButton: {
                showAupInfo(getContext(), hideUi, getTimeRange(), new InfoTintRunnable(this));
                return;
            }
            case R.id.nowRadio: {
                type = 0;
                updateRadioChecks();
                return;
            }
            case R.id.timeRadio: {
                type = 1;
                updateRadioChecks();
                return;
            }
            case R.id.intervalRadio: {
                type = 2;
                updateRadioChecks();
                return;
            }
            case R.id.timeSetButton: {
                // Only one date/time picker may be open at a time, so repeated taps are ignored.
                if (DateTimeDialog.isDialogOpened())
                    return;
                new DateTimeDialog(getContext(), R.string.dialogs_Time, time, isUTC,
                        true, hideUi, new NotamTimeListener(this)).show();
                        break;
            }
            case R.id.fromSetButton: {
                if (DateTimeDialog.isDialogOpened())
                    return;
                new DateTimeDialog(getContext(), R.string.NotamList_From, from, isUTC,
                        true, hideUi, new NotamFromTimeListener(this)).show();
                break;
            }
            case R.id.toSetButton: {
                if (DateTimeDialog.isDialogOpened())
                    return;
                new DateTimeDialog(getContext(), R.string.NotamList_To, to, isUTC,
                        true, hideUi, new NotamToTimeListener(this)).show();
                break;
            }
        }
    }

    /**
     * Updates the active state of the time radio buttons
     */
    public void updateRadioChecks() {
        nowRadio.setChecked(type == 0);
        timeRadio.setChecked(type == 1);
        intervalRadio.setChecked(type == 2);
        updateInfoButtonTint();
    }

    /**
     * Updates the Now-LookAhead text from the slider
     */
    public void updateNowText() {
        AppCompatTextView nowText = findViewById(R.id.nowText);
        if (lookAhead_min <= 0)
            nowText.setText(R.string.NotamAupTimeDlg_Now);
        else
            nowText.setText(getContext().getString(R.string.NotamAupTimeDlg_NowLookAhead, lookAhead_min));
    }

    /**
     * Highlights the text of the selected UTC/LT segment
     */
    public void updateSegmentColors() {
        int defaultColor = getContext().getColor(R.color.textview_text_normal);
        int selectedColor = getContext().getColor(R.color.selected_color);

        SegmentedControlButton utcBtn = findViewById(R.id.segmentUtc);
        SegmentedControlButton ltBtn = findViewById(R.id.segmentLt);
        utcBtn.setTextColor(isUTC ? selectedColor : defaultColor);
        ltBtn.setTextColor(!isUTC ? selectedColor : defaultColor);
    }

    /**
     * Saves dialog entered values. Called upon OK press (by onClick())
     */
    public void save() {
        // In route mode the OK button is already disabled. This check guards against any other
        // call.
        if (routeMode)  // route mode settings are not saved
            return;

        // Save the lookAhead_min option
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        // The look-ahead and the UTC choice are saved before validation, so they are kept even if
        // the entered time is rejected.
        ed.putInt("NotamAupTimeDlg.lookAhead_min", lookAhead_min);
        ed.apply();
        TimeDisplayPrefs.saveUtcSetting(PreferenceManager.getDefaultSharedPreferences(getContext()), isUTC);

        // Validate entered time
        switch (type) {
            case 1: {
                if (time <= 0) {
                    InfoDialogManager.showToastResource(getContext(), R.string.NotamAupTimeDlg_Time, Toast.LENGTH_SHORT);
                    return;
                }
                break;
            }
            case 2: {
                // An interval needs both ends set, and from must not be later than to. Equal ends
                // are accepted.
                if (from <= 0) {
                    InfoDialogManager.showToastResource(getContext(), R.string.NotamAupTimeDlg_FromTo, Toast.LENGTH_SHORT);
                    return;
                }
                if (to <= 0 || from > to) {
                    InfoDialogManager.showToastResource(getContext(), R.string.NotamAupTimeDlg_FromTo, Toast.LENGTH_SHORT);
                    return;
                }
                break;
            }
        }

        // Fill the returned time filter
        displayTime.setTime(time);
        displayTime.setFrom(from);
        displayTime.setTo(to);
        displayTime.setType(type);
        displayTime.setLookAheadMin(lookAhead_min);

        // Notify the caller about updated time setup
        listener.onConfirmed();

        // Close this dialog as well
        try {
            dismiss();
        }
        catch (Exception e) {}
    }
}
