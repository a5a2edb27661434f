/*
 * Builds a briefing-options dialog from saved preferences and writes the user's choices back when
 * it closes. The constructor restores each section switch from a boolean stored under its index in
 * SWITCH_IDS. It also turns the flight-log row on when that index-0 flag is set, and restores the
 * page-size index. While the dialog is open, the weather switch enables or dims its two sub-rows.
 * The flight-log button opens a ListDialog of .xls templates, and the aircraft and departure
 * buttons hand their clicks to the callback. saveAndDismiss stores everything under the same keys
 * and reports it through onSelectionChanged; dismissOnCancel only closes the dialog and calls
 * onCancel.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;

import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import base.BaseActivity;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.RouteXlsExporter;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * Dialog that lets the user choose which sections to include in the flight briefing,
 * the page size and which flight-log XLS template to use.
 * The selection is persisted to SharedPreferences.
 */
public final class FlightBriefingDialog extends Dialog implements View.OnClickListener {
    /** Index 0 is the flight-log row, which has no switch; its state is whether a template is selected. */
    private static final int[] SWITCH_IDS = {
        0,
        R.id.switchAirportDocs,
        R.id.switchFrequencies,
        R.id.switchWeightBalance,
        R.id.switchFuel,
        R.id.switchNotam,
        R.id.switchWeather,
        R.id.switchRainfall,
        R.id.switchCloudBase
    };
    /**
     * Alpha applied to the rainfall and cloud-base rows while the weather switch is off.
     */
    private static final float DISABLED_ALPHA = 0.4f;
    /**
     * Prefix for per-section flags; the SWITCH_IDS index is appended, so index 3
     * (switchWeightBalance) is stored as "FlightBriefingDlg.section3", and index 0 records whether
     * a flight-log template was chosen.
     */
    private static final String PREF_SECTION = "FlightBriefingDlg.section";
    /**
     * Stored page-size index: updatePageSizeButtons highlights segmentA4 for 0 and segmentA5 for
     * 1.
     */
    private static final String PREF_PAGE_SIZE = "FlightBriefingDlg.pageSize";

    final private FlightBriefingCallback listener;
    /**
     * Null means the flight log is switched off; saveAndDismiss derives the index-0 flag from this
     * field.
     */
    private FlightLogTemplate flightLogTemplate;
    private int pageSize;
    /**
     * Passed on to the template ListDialog and used by show to decide whether system UI is hidden
     * while showing.
     */
    private final boolean hideUi;

    /**
     * The content view is set here rather than in onCreate, so every findViewById call below
     * already finds the inflated views.
     */
    public FlightBriefingDialog(BaseActivity activity, boolean uiHidden,
                                FlightBriefingCallback listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int        requestWindowFeature = R.layout.dlg_flight_briefing;
        setContentView(requestWindowFeature);
        StartRouteNavigationDialog.fitDialogWidth(this);

        this.listener = listener;
        this.hideUi = uiHidden;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Index 0 is skipped because it has no view; a missing key defaults to true, so on the
        // first open every section is checked.
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            if (SWITCH_IDS[i] != 0) {
                ((SwitchCompat) findViewById(SWITCH_IDS[i])).setChecked(
                    prefs.getBoolean(PREF_SECTION + i, true));
            }
        }
        ((SwitchCompat) findViewById(R.id.switchWeather)).setOnCheckedChangeListener(
            new OptionCheckListener(this));
        // The switches were set before the weather listener was attached, so no change event
        // fired; this call brings the sub-rows in line with the restored weather state.
        updateWeatherRows();

        TextView flightLogLabel = (TextView) findViewById(R.id.flightLogLabel);
        flightLogLabel.setText(activity.getString(R.string.flightBriefing_FlightLog) + ":");
        setFlightLogTemplate(prefs.getBoolean(PREF_SECTION + 0, true)
            ? RouteXlsExporter.findSelectedTemplate(activity) : null);
        findViewById(R.id.flightLogButton).setOnClickListener(this);

        // Defaults to 0, which selects the first segment.
        pageSize = prefs.getInt(PREF_PAGE_SIZE, 0);
        SegmentedControlGroup pageSizeGroup = (SegmentedControlGroup) findViewById(R.id.pageSizeSegment);
        // Any stored value other than 1 shows the first segment as selected.
        pageSizeGroup.setSelectedIndex(pageSize == 1 ? 1 : 0, false);
        updatePageSizeButtons(pageSize);
        // The callback is attached after the initial selection, so restoring the saved index does
        // not trigger it.
        pageSizeGroup.setOnSelectedOptionChangeCallback(new CheckedChangeCallback(this));

        findViewById(R.id.selectAircraftButton).setOnClickListener(this);
        findViewById(R.id.selectAircraftButton).setOnLongClickListener(new ViewLongClickListener(this));
        findViewById(R.id.departureDateTime).setOnClickListener(this);
        findViewById(R.id.departureDateTime).setOnLongClickListener(new LongPressListener(this));

        // The layout may provide a title bar; when it does not, the separate Cancel and OK buttons
        // are routed through onClick instead.
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        if (titleBar != null) {
            titleBar.setListener(new BriefingTitleBarListener(this));
        } else {
            findViewById(R.id.buttonCancel).setOnClickListener(this);
            findViewById(R.id.buttonOK).setOnClickListener(this);
        }
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(8, this));
    }

    public static FlightBriefingCallback getListener(FlightBriefingDialog dialog) {
        return dialog.listener;
    }

    public static int getPageSize(FlightBriefingDialog dialog) {
        return dialog.pageSize;
    }

    /**
     * Exceptions from dismiss are swallowed, so onCancel is reached even if the window is already
     * gone.
     */
    public final void dismissOnCancel() {
        try {
            dismiss();
        } catch (Exception ignored) {
        }
        listener.onCancel();
    }

    /**
     * The enabled array and the saved flags use the same index rules: index 0 is true only when a
     * template is chosen, and every other index comes from its switch. A disabled rainfall or
     * cloud-base switch keeps its checked state and is saved as is. Preferences are written with
     * apply before the dialog is dismissed, and the callback receives the same values afterwards.
     */
    public final void saveAndDismiss() {
        boolean[] enabled = new boolean[SWITCH_IDS.length];
        for (int i = 0; i < SWITCH_IDS.length; i++)
            enabled[i] = (i == 0) ? (flightLogTemplate != null)
                                  : ((SwitchCompat) findViewById(SWITCH_IDS[i])).isChecked();
        if (flightLogTemplate != null)
            flightLogTemplate.saveTemplate(getContext());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        for (int i = 0; i < SWITCH_IDS.length; i++)
            editor.putBoolean(PREF_SECTION + i, (i == 0) ? (flightLogTemplate != null)
                                                          : ((SwitchCompat) findViewById(SWITCH_IDS[i])).isChecked());
        editor.putInt(PREF_PAGE_SIZE, pageSize);
        editor.apply();
        try {
            dismiss();
        } catch (Exception ignored) {
        }
        listener.onSelectionChanged(enabled, flightLogTemplate, pageSize);
    }

    /**
     * If the passed aircraft has a call sign, it is shown on its own. Otherwise the active
     * aircraft is loaded and shown together with the active-aircraft layout and the default label.
     * If neither has a call sign, only the hint is visible. Exceptions are ignored, leaving the
     * views as they were.
     */
    public final void showAircraft(Aircraft aircraft) {
        try {
            boolean hasAircraft = Aircraft.hasCallSign(aircraft);
            if (!hasAircraft)
                aircraft = Aircraft.loadActiveAircraft(getContext());
            RelativeLayout activeLayout = (RelativeLayout) findViewById(R.id.activeAircraftLayout);
            TextView selectLabel = (TextView) findViewById(R.id.selectAircraftLabel);
            TextView hintText = (TextView) findViewById(R.id.selectAircraftHint);
            TextView defaultLabel = (TextView) findViewById(R.id.defaultAircraftLabel);
            if (!Aircraft.hasCallSign(aircraft)) {
                activeLayout.setVisibility(View.GONE);
                selectLabel.setVisibility(View.GONE);
                defaultLabel.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                return;
            }
            hintText.setVisibility(View.GONE);
            selectLabel.setVisibility(View.VISIBLE);
            selectLabel.setText(aircraft.callSign);
            activeLayout.setVisibility(hasAircraft ? View.GONE : View.VISIBLE);
            defaultLabel.setVisibility(hasAircraft ? View.GONE : View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * A departureTime of 0 means unset and shows a two-line grey hint. Any other value is
     * formatted in the GMT zone when isUtc is set, or in the device zone otherwise, followed by
     * the UTC or LT unit label. A time already in the past is drawn in the attention colour.
     */
    public final void updateDepartureTime(long departureTime, boolean isUtc) {
        try {
            Button btn = (Button) findViewById(R.id.departureDateTime);
            if (departureTime == 0) {
                btn.setMaxLines(2);
                btn.setText(getContext().getString(R.string.routeMapEdit_Departure) + "\n"
                    + getContext().getString(R.string.routeMapEdit_LongTapReset));
                btn.setTextColor(getContext().getColor(R.color.edittext_hint_color));
            } else {
                btn.setMaxLines(1);
                String timeZoneStr = isUtc ? getContext().getString(R.string.unit_UTC)
                                           : getContext().getString(R.string.unit_LT);
                TimeZone timeZone = isUtc ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault();
                btn.setText(AppUtils.formatDateTimeLong(departureTime, timeZone) + " " + timeZoneStr);
                int color = System.currentTimeMillis() > departureTime
                    ? R.color.button_attention : R.color.button_text_color_normal;
                btn.setTextColor(getContext().getColor(color));
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null template shows the Off label on the button; otherwise the button shows the template's
     * file name.
     */
    public final void setFlightLogTemplate(FlightLogTemplate template) {
        flightLogTemplate = template;
        ((Button) findViewById(R.id.flightLogButton))
            .setText(template == null
                ? getContext().getString(R.string.flightBriefing_Off)
                : template.mFileName);
    }

    /**
     * Stores the size as well as recolouring, so a segment change keeps pageSize current for
     * saveAndDismiss; a value other than 0 or 1 leaves both segments in the normal colour.
     */
    public final void updatePageSizeButtons(int size) {
        pageSize = size;
        int textColor = getContext().getColor(R.color.textview_text_normal);
        int selectedColor  = getContext().getColor(R.color.selected_color);
        ((SegmentedControlButton) findViewById(R.id.segmentA4)).setTextColor(size == 0 ? selectedColor : textColor);
        ((SegmentedControlButton) findViewById(R.id.segmentA5)).setTextColor(size == 1 ? selectedColor : textColor);
    }

    /**
     * Only enables or disables and fades the rows; their checked states are kept, so turning
     * weather back on restores the earlier choices.
     */
    public final void updateWeatherRows() {
        boolean active = ((SwitchCompat) findViewById(R.id.switchWeather)).isChecked();
        findViewById(R.id.switchRainfall).setEnabled(active);
        findViewById(R.id.switchCloudBase).setEnabled(active);
        findViewById(R.id.rowRainfall).setAlpha(active ? 1f : DISABLED_ALPHA);
        findViewById(R.id.rowCloudBase).setAlpha(active ? 1f : DISABLED_ALPHA);
    }

    @Override
    public void onClick(View v) {
        // The first three branches compare view identity against findViewById results; Cancel and
        // OK are matched by ID.
        if (v == findViewById(R.id.selectAircraftButton)) {
            listener.onAccept();
        } else if (v == findViewById(R.id.departureDateTime)) {
            listener.onRefresh();
        } else if (v == findViewById(R.id.flightLogButton)) {
            ContextMenuBuilder builder = new ContextMenuBuilder(getContext());
            builder.setRootTitle(getContext().getString(R.string.ExportFlightLog_SelectTemplate));
            builder.setColumns(1, 1);
            builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);

            // The Off entry uses id -2, outside the 0..n-1 range that template entries use below,
            // and is marked selected when no template is set.
            MenuItem offItem = builder.addItem(getContext().getString(R.string.flightBriefing_Off), -2, -1, -1, "");
            offItem.selected = (flightLogTemplate == null);

            ArrayList<FlightLogTemplate> excelTemplates = new ArrayList<>();
            FlightLogTemplate[] allTemplates = RouteXlsExporter.listTemplates(getContext());
            if (allTemplates != null) {
                for (FlightLogTemplate template : allTemplates) {
                    String name = template.mFileName;
                    // The extension check ignores case, so "Log.XLS" is kept while "Log.xlsx" is
                    // dropped because it does not end in ".xls".
                    if (name.toLowerCase().endsWith(".xls"))
                        excelTemplates.add(template);
                }
            }
            FlightLogTemplate[] xlsTemplates = excelTemplates.toArray(new FlightLogTemplate[0]);
            // The sorted array is also passed to TemplateSelectListener, so each item id below
            // equals that template's position in xlsTemplates.
            Arrays.sort(xlsTemplates, new FileNameComparator(this));

            for (int i = 0; i < xlsTemplates.length; i++) {
                MenuItem item = builder.addItem(xlsTemplates[i].mFileName, i, -1, -1, "");
                FlightLogTemplate currentTemplate = flightLogTemplate;
                // The current template is marked by a case-insensitive file-name match rather than
                // by object identity.
                if (currentTemplate != null && currentTemplate.mFileName.equalsIgnoreCase(xlsTemplates[i].mFileName))
                    item.selected = true;
            }
            ListDialog listDialog = new ListDialog(getContext(), builder, -1,
                new TemplateSelectListener(this, xlsTemplates),
                new FlightLogCancelListener(this),
                hideUi);
            listDialog.setMode(ListDialog.SHOW_ALWAYS);
            listDialog.show();
        } else if (v.getId() == R.id.buttonCancel) {
            dismissOnCancel();
        } else if (v.getId() == R.id.buttonOK) {
            saveAndDismiss();
        }
    }

    @Override
    public void show() {
        // When the UI is hidden, the window is made non-focusable only for the show call and the
        // system-UI hiding, then focus is allowed again. Any exception while showing is swallowed,
        // so a failed show is silent.
        try {
            if (hideUi) {
                getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                FIFActivity.hideSystemUi(getWindow().getDecorView());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                super.show();
            }
        } catch (Exception ignored) {
        }
    }
}
