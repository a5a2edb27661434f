/*
 * A floating route-editing dialog sits at the bottom of the screen, or at the bottom-right in
 * landscape. It shows the route name, aircraft, departure time, distance and flight time, and
 * forwards its button actions to a host listener. Each update method reads the current values from
 * RouteManager's static methods and refreshes its views inside a swallowed try, so the host can
 * call any of them again after a route change. The collapsed flag is kept in RouteManager and
 * drives updateCollapsedState, which swaps the panel for a pill and re-places the window through
 * updateWindowLayout. dispatchTouchEvent moves the window once a press travels past a threshold,
 * cancels the gesture for child views, and keeps a margin of the dialog on screen.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FIFMenuHandler;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.AupCountryStatusView;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.ArrayList;
import java.util.TimeZone;

public final class RouteEditDialog extends Dialog implements View.OnClickListener {

    /**
     * Declared as RouteMapEditHost, but the constructor takes a FIFMenuHandler and several click
     * branches cast it back, so the stored object must be a FIFMenuHandler.
     */
    private RouteMapEditHost listener;
    /**
     * MIN_VALUE means the width has not been captured yet. updateCollapsedState stores the
     * layout's own width on its first run so that expanding can restore it after the collapsed
     * state set WRAP_CONTENT.
     */
    private int rootWidthExpanded = Integer.MIN_VALUE;
    private boolean isLandscape, isFromActiveRoute, hideUI;
    private boolean showUTC = true;

    /**
     * Compile-time switch; when true, onCreate wires the collapse handle and the pill and applies
     * the stored collapsed state.
     */
    public static final boolean COLLAPSE_EXPERIMENT = true;

    private boolean isDragging = false;
    /**
     * Raw screen coordinates of the pointer at ACTION_DOWN; each move computes its delta from
     * these.
     */
    private float dragStartX = 0, dragStartY = 0;
    /**
     * Window offsets (lp.x, lp.y) captured at the press; the new offsets during a drag are these
     * minus the pointer delta.
     */
    private int windowStartX = 0, windowStartY = 0;
    /**
     * On-screen top-left of the decor view at the press, used to convert between window offsets
     * and screen positions when clamping.
     */
    private int downScreenX = 0, downScreenY = 0;
    /**
     * Pixel distance (|dx|+|dy|) a press must travel before it becomes a drag. It is set to 10dp
     * in the constructor, e.g. 27 px at density 2.75, because the cast truncates 27.5.
     */
    private int dragThreshold = 0;
    /**
     * True when the current press began inside the visible AUP country view; moves are then passed
     * to children instead of dragging.
     */
    private boolean downOnAupCountries = false;

    /**
     * Converted to pixels on each move, e.g. 225 px at density 3, and that many pixels stay
     * visible on each axis.
     */
    private static final int DRAG_KEEP_ON_SCREEN_DP = 75;

    /**
     * The dialog can be closed by neither an outside touch nor cancel; only its own buttons
     * dismiss it, and onBackPressed is emptied as well.
     */
    public RouteEditDialog(FIFActivity activity, boolean fromActiveRoute, boolean hideUI, FIFMenuHandler listener) {
        super(activity);
        isFromActiveRoute = fromActiveRoute;
        this.hideUI = hideUI;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        dragThreshold = (int) (10 * activity.getResources().getDisplayMetrics().density);
        AppUtils.setBackCallback(this, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_route_map_edit);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AppUtils.setFullscreenWindow(getWindow());
        // Orientation is read only here, so every later layout decision uses the orientation the
        // dialog was created in.
        isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Full width in portrait, content width in landscape; updateWindowLayout repeats this rule
        // for the expanded state.
        getWindow().setLayout(isLandscape ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageButton brand = findViewById(R.id.buttonFinish);
        brand.setOnClickListener(this);
        // In active-route mode the finish button gets a different icon and the navigate button is
        // hidden.
        if (isFromActiveRoute) brand.setImageResource(R.drawable.icon_route);
        ((ImageButton) findViewById(R.id.buttonCancel)).setOnClickListener(this);
        ImageButton navBtn = findViewById(R.id.buttonNavigate);
        navBtn.setOnClickListener(this);
        if (isFromActiveRoute)
            navBtn.setVisibility(View.GONE);
        findViewById(R.id.buttonAirspaces).setOnClickListener(this);
        // These three views are null-checked, so the layout may leave them out; setButtonEnabled
        // also tolerates their absence.
        View caB = findViewById(R.id.calculateElevBtn);
        if (caB != null)
            caB.setOnClickListener(this);

        View wizBtn = findViewById(R.id.wizardBtb);
        if (wizBtn != null) wizBtn.setOnClickListener(this);

        View undoBtn = findViewById(R.id.buttonUndo);
        if (undoBtn != null) undoBtn.setOnClickListener(this);

        View windBtn = findViewById(R.id.buttonWindForecast);
        if (windBtn != null) windBtn.setOnClickListener(this);

        findViewById(R.id.selectAircraftButton).setOnClickListener(this);
        findViewById(R.id.selectAircraftButton).setOnLongClickListener(new VibrateLongClickListener(this));

        ((EditText) findViewById(R.id.routeNameEdit)).setText(RouteManager.getName());

        updateRouteNameHint();
        updateAircraft();
        updateButtons();

        // showUTC has to be loaded before updateDepartureTime runs below, because that method
        // picks the time zone and colours from it.
        showUTC = TimeDisplayPrefs.loadUtcSetting(PreferenceManager.getDefaultSharedPreferences(getContext()));
        findViewById(R.id.departureDateTime).setOnClickListener(this);
        findViewById(R.id.departureDateTime).setOnLongClickListener(new ResetLongClickListener(this));
        updateDepartureTime();
        updateTotalDistance();
        // The same anchor that updateWindowLayout uses in landscape.
        if (isLandscape)
            getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT); // bottom-right corner
        else
            getWindow().setGravity(Gravity.BOTTOM);

        // let the window extend beyond the screen decorations
        getWindow().addFlags((WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS));

        // From API 28 on, content may extend into a display cutout on the short edges, matching
        // FLAG_LAYOUT_NO_LIMITS above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        ((TextView) findViewById(R.id.routeEditTitle)).setText(
                isFromActiveRoute ? R.string.routeEdit_HeadingActiveRoute : R.string.routeEdit_HeadingRoute);

        if (COLLAPSE_EXPERIMENT) {
            findViewById(R.id.collapseHandle).setOnClickListener(new CollapseClickListener(this));
            findViewById(R.id.collapsedPill).setOnClickListener(new ExpandDialogClickListener(this));
            // Runs last so that, when the dialog starts collapsed, updateWindowLayout overrides
            // the gravity and size set earlier in onCreate.
            updateCollapsedState();
        }
    }

    /**
     * Builds an automatic name from the first and last waypoints' nav items and the waypoint
     * count. With no waypoints both are passed as null with a count of 0. The result is only a
     * hint; saveRouteName uses it when the field is blank.
     */
    public void updateRouteNameHint() {
        try {
            int N = RouteManager.getWaypointCount();
            Waypoint first = (N > 0) ? RouteManager.getWaypointAt(0) : null;
            Waypoint last  = (N > 0) ? RouteManager.getWaypointAt(N-1) : null;

            String autoName = RouteEdit.formatAltnRange(
                    (first == null) ? null : first.navItem,
                    (last  == null) ? null : last.navItem,
                    N
            );
            ((EditText)findViewById(R.id.routeNameEdit)).setHint(autoName);
        } catch (Exception ignore) {}
    }

    /**
     * Trims the typed name and falls back to the hint when nothing remains. For example, "  "
     * becomes the hint text, and a null hint stores an empty string.
     */
    public void saveRouteName() {
        try {
            EditText edt = findViewById(R.id.routeNameEdit);
            String text = edt.getText().toString().trim();

            if (text.length() == 0) {
                CharSequence hint = edt.getHint();
                text = (hint == null) ? "" : hint.toString();
            }

            RouteManager.setName(text);
        } catch (Exception ignore) {}
    }

    /**
     * A disabled button is drawn at 55% alpha. A missing id yields null, and the resulting
     * exception is swallowed, so calls for optional buttons are harmless.
     */
    public void setButtonEnabled(int buttonId, boolean enabled) {
        try {
            ImageButton btn = findViewById(buttonId);
            btn.setEnabled(enabled);
            btn.setAlpha(enabled ? 1f : 0.55f);
        } catch (Exception ignore) {}
    }

    /**
     * Uses the route's aircraft when it has a call sign, otherwise the active aircraft, and marks
     * that case as default. This gives three displays: neither has a call sign, so only the hint
     * shows; the route's own aircraft shows just its label; the default aircraft shows its label
     * plus the default indicators.
     */
    public void updateAircraft() {
        try {
            Aircraft ac = RouteManager.getAircraft();
            boolean isDefaultAC = false;
            if (!Aircraft.hasCallSign(ac)) {
                isDefaultAC = true;
                ac = Aircraft.loadActiveAircraft(getContext());
            }
            RelativeLayout activeAircraftLayout = findViewById(R.id.activeAircraftLayout);
            TextView selectAircraftLabel = findViewById(R.id.selectAircraftLabel);
            TextView selectAircraftHint = findViewById(R.id.selectAircraftHint);
            TextView defaultAircraftLabel = findViewById(R.id.defaultAircraftLabel);

            if (!Aircraft.hasCallSign(ac)) {
                activeAircraftLayout.setVisibility(View.GONE);
                selectAircraftLabel.setVisibility(View.GONE);
                defaultAircraftLabel.setVisibility(View.GONE);
                selectAircraftHint.setVisibility(View.VISIBLE);
            } else {
                selectAircraftHint.setVisibility(View.GONE);
                selectAircraftLabel.setVisibility(View.VISIBLE);
                selectAircraftLabel.setText(ac.callSign);
                activeAircraftLayout.setVisibility(isDefaultAC ? View.VISIBLE : View.GONE);
                defaultAircraftLabel.setVisibility(isDefaultAC ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ignore) {}
        // Outside the try so the distance line, whose flight time depends on the aircraft, is
        // refreshed even if the view updates above fail.
        updateTotalDistance();
    }

    /**
     * With country codes, the title becomes the AUP term and the status view shows them, either
     * for the given time range or for the current UTC time. In landscape the title is hidden when
     * more than one country is listed. An empty or null list restores the route heading and hides
     * the status view.
     */
    public void updateAupCountries(ArrayList<String> countryCodes, TimeRange timeRange) {
        try {
            TextView title = findViewById(R.id.routeEditTitle);
            AupCountryStatusView statusView = findViewById(R.id.aupCountries);
            if (title == null || statusView == null) return;

            if (countryCodes != null && !countryCodes.isEmpty()) {
                title.setText(R.string.term_AUP);
                statusView.setCountryCodes(countryCodes);
                title.setVisibility((isLandscape && statusView.getCountryCount() > 1)
                        ? View.GONE : View.VISIBLE);
                if (timeRange != null)
                    statusView.setRange(timeRange.from, timeRange.to);
                else
                    statusView.setTime(AppUtils.getUtcNowMillis());
                statusView.setVisibility(View.VISIBLE);
            } else {
                title.setText(isFromActiveRoute ? R.string.routeEdit_HeadingActiveRoute : R.string.routeEdit_HeadingRoute);
                title.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {}
    }

    /**
     * A departure time of 0 means unset: both labels are hidden and the button itself shows a
     * two-line prompt in hint colour. Otherwise the time is formatted in GMT or the default zone
     * according to showUTC. A time already in the past is drawn in the attention colour.
     */
    public void updateDepartureTime() {
        try {
            Button dateTimeButton = findViewById(R.id.departureDateTime);
            TextView dateTimeText = findViewById(R.id.departureLabel);
            TextView unitText = findViewById(R.id.departureUnitLabel);
            long depTime = RouteManager.getDepartureTime();
            if (depTime == 0) {
                dateTimeText.setVisibility(View.GONE);
                unitText.setVisibility(View.GONE);
                dateTimeButton.setBackgroundResource(R.drawable.button_three_states);
                dateTimeButton.setMaxLines(2);
                dateTimeButton.setText(getContext().getString(R.string.routeMapEdit_Departure) + "\n" +
                        getContext().getString(R.string.routeMapEdit_LongTapReset));
                dateTimeButton.setTextColor(getContext().getColor(R.color.edittext_hint_color));
                return;
            }

            // The button's own text is cleared so only the overlaid date and unit labels are read.
            dateTimeButton.setText("");
            String date = AppUtils.formatDateTimeLong(depTime,
                    showUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
            dateTimeText.setText(date);
            dateTimeText.setTextColor(getContext().getColor(
                    (System.currentTimeMillis() > depTime) ? R.color.button_attention : R.color.button_text_color_normal));
            unitText.setText(getContext().getString(showUTC ? R.string.unit_UTC : R.string.unit_LT));
            dateTimeButton.setBackgroundResource(showUTC ? R.drawable.button_three_states : R.drawable.button_three_states_lt);
            unitText.setTextColor(getContext().getColor(showUTC ? R.color.edittext_hint_color : R.color.button_text_color_normal));

            dateTimeText.setVisibility(View.VISIBLE);
            unitText.setVisibility(View.VISIBLE);
        } catch (Exception ignore) {}
    }

    /**
     * Every action except undo needs at least two waypoints; undo follows RouteManager.canUndo
     * alone.
     */
    public void updateButtons() {
        boolean validRoute = RouteManager.hasAtLeastTwoWaypoints();
        setButtonEnabled(R.id.buttonNavigate, validRoute);
        setButtonEnabled(R.id.buttonAirspaces, validRoute);
        setButtonEnabled(R.id.calculateElevBtn, validRoute);
        setButtonEnabled(R.id.wizardBtb, validRoute);
        setButtonEnabled(R.id.buttonUndo, RouteManager.canUndo());
        setButtonEnabled(R.id.buttonWindForecast, validRoute);
    }

    /**
     * A negative route length shows "0" plus the unit and no flight time. Otherwise values above
     * 99 are rounded up to whole units and smaller ones keep one decimal: 123.2 becomes "124", and
     * 99.04 becomes "99.0".
     */
    public void updateTotalDistance() {
        try {
            TextView txt = findViewById(R.id.totalDistance);

            double dist = RouteManager.getRouteLength();
            if (dist < 0) {
                txt.setText("0 " + NavigationState.getDistanceUnitLabel());
                return;
            }
            float f = NavigationState.convertDistance(dist, 1);
            String s;
            if (f > 99)
                s = String.format("%.0f", Math.ceil(f));
            else
                s = String.format("%.1f", f);
            s += " " + NavigationState.getDistanceUnitLabel();

            // Same aircraft fallback as updateAircraft, so the flight time uses whichever aircraft
            // the dialog displays.
            Aircraft ac = RouteManager.getAircraft();
            if (!Aircraft.hasCallSign(ac))
                ac = Aircraft.loadActiveAircraft(getContext());
            double flightH = RouteManager.computeRouteFuelBurn(ac);

            if (flightH != -1e6) { // -1e6 means no estimate available
                // Format flight time as hours:minutes, e.g. "0:43"
                int totalMin = (int) Math.round(flightH * 60.0);
                int hours = totalMin / 60;
                int minutes = totalMin % 60;
                s += "   " + String.format("%d:%02d", hours, minutes);
            }
            txt.setText(s);
        } catch (Exception ignore) {}
    }

    /**
     * Each branch compares the clicked view by identity with a fresh findViewById lookup of that
     * id.
     */
    public void onClick(View v) {
        if (v == findViewById(R.id.buttonFinish)) {
            // The typed or hinted name is written into RouteManager before the host's save
            // callback runs, and editing is stopped before the host refreshes.
            saveRouteName();
            ((FIFMenuHandler) listener).onSaveRoute();
            RouteManager.stopEditing(); // finish editing
            listener.onSaveAndRefresh();
            try {
                // Any exception from dismiss is ignored, as in the other dismiss calls below.
                dismiss();
            } catch (Exception e) {
            }
        } else if (v == findViewById(R.id.buttonCancel)) {
            // might ask for confirmation, so must dismiss in listener
            if (RouteManager.getWasEdited()) {
                // ask for confirmation - if route changed
                ConfirmDialog cd = new ConfirmDialog(getContext(), new SaEmptyCallback(this), new ConfirmCancelListener(this), hideUI);
                cd.setTitle(R.string.routeEdit_RouteEdited);
                cd.setMessageResource(R.string.routeEdit_ExitWithoutSaving);
                cd.setCancelIcon(R.drawable.icon_stop_red);
                cd.setOkButtonIcon(R.drawable.icon_exit_white);
                // The confirm dialog's OK (exit) button is tinted in the attention colour and its
                // cancel button black.
                int color = getContext().getColor(R.color.button_attention);
                ((ImageButton) cd.findViewById(R.id.buttonOK)).setColorFilter(color);
                ((ImageButton) cd.findViewById(R.id.buttonCancel)).setColorFilter(Color.BLACK);
                try {
                    cd.show();
                } catch (Exception e) {
                }
            } else cancelEditing();
        } else if (v == findViewById(R.id.buttonNavigate)) {
            saveRouteName();
            // Editing stops and the dialog closes only when the host reports it is running in the
            // background; otherwise this branch only saves the name.
            if (listener.isRunningInBackground()) {
                RouteManager.stopEditing();
                try {
                    dismiss();
                } catch (Exception e) {
                }
            }
        } else if (v == findViewById(R.id.buttonAirspaces))
            ((FIFMenuHandler) listener).onShowAirspaces();
        else if (v == findViewById(R.id.calculateElevBtn))
            ((FIFMenuHandler) listener).onCalculateElevation();
        else if (v == findViewById(R.id.wizardBtb))
            showWizard();
        else if (v == findViewById(R.id.buttonUndo))
            listener.onResetSettings();
        else if (v == findViewById(R.id.buttonWindForecast))
            listener.onShowInfoDialog();
        else if (v == findViewById(R.id.selectAircraftButton)) {
            listener.onSelectAircraft();
        } else if (v == findViewById(R.id.departureDateTime)) {
            // The static open check keeps a second picker from stacking. The picker starts at the
            // current departure time in the current UTC/local mode and reports back through
            // DepartureTimeCallback.
            if (!DateTimeDialog.isDialogOpened()) {
                new DateTimeDialog(getContext(),
                        R.string.timeSet_Heading, RouteManager.getDepartureTime(),
                        showUTC, true, hideUI, new DepartureTimeCallback(this)).show();
            }
        }
    }

    /**
     * Stops editing, lets the host restore its state, then dismisses; the cancel confirmation ends
     * up here too when the route was edited.
     */
    public void cancelEditing() {
        RouteManager.stopEditing();
        listener.onRestoreDefaults();
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    public static RouteMapEditHost getListener(RouteEditDialog inst) {
        return inst.listener;
    }

    /**
     * Rounds every GradientDrawable state of a StateListDrawable background. The radii array runs
     * top-left, top-right, bottom-right, bottom-left as x,y pairs, so left=true puts bRadius on
     * the bottom-left and false on the bottom-right. Nothing happens when bRadius is not positive,
     * e.g. when the display corner is smaller than the spacing subtracted by the caller.
     */
    public static void setButtonCornerRadii(View btn, float bRadius, float tRadius, boolean left) {
        if (btn != null && bRadius > 0 && (btn.getBackground() instanceof StateListDrawable)) {
            // mutate gives this view its own drawable state, so buttons sharing the same resource
            // keep their radii.
            StateListDrawable sd = (StateListDrawable) btn.getBackground().mutate();
            GradientDrawable gd;
            for (int i = 0; i < sd.getStateCount(); i++) {
                Drawable d = sd.getStateDrawable(i);
                if (d instanceof GradientDrawable) {
                    gd = (GradientDrawable) d.mutate();
                    gd.setCornerRadii(left ?
                            new float[] {tRadius, tRadius, tRadius, tRadius, tRadius, tRadius, bRadius, bRadius} :
                            new float[]{tRadius, tRadius, tRadius, tRadius, bRadius, bRadius, tRadius, tRadius});
                }
            }
        }
    }

    /**
     * Only sets the flag; the label changes at the next updateDepartureTime call.
     */
    public static void setShowUTC(RouteEditDialog dlg, boolean showUTC) {
        dlg.showUTC = showUTC;
    }

    /**
     * Stores the flag in RouteManager first, because updateCollapsedState reads it from there,
     * then asks the host to refresh its views.
     */
    public static void setCollapsed(RouteEditDialog dlg, boolean collapsed) {
        RouteManager.setDlgCollapsed(collapsed);
        dlg.updateCollapsedState();
        dlg.listener.onRefreshViews();
    }

    public void showWizard() {
        if (AltitudeWizardDialog.isOpened()) return;
        new AltitudeWizardDialog(getContext(), hideUI, new SaBridgeListener(this)).show();
    }

    /**
     * When collapsed, every child of the portrait root is hidden except the pill, and the reverse
     * when expanded. The root width switches between WRAP_CONTENT and the width captured on the
     * first call.
     */
    public void updateCollapsedState() {
        try {
            boolean c = RouteManager.isDlgCollapsed();
            ViewGroup root = (ViewGroup)findViewById(R.id.portrait);
            View pill = findViewById(R.id.collapsedPill);
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if (child == pill)
                    child.setVisibility(c ? View.VISIBLE : View.GONE);
                else
                    child.setVisibility(c ? View.GONE : View.VISIBLE);
            }
            if (rootWidthExpanded == Integer.MIN_VALUE)
                rootWidthExpanded = root.getLayoutParams().width; // first time
            root.getLayoutParams().width = c ? ViewGroup.LayoutParams.WRAP_CONTENT : rootWidthExpanded;
            root.setBackgroundResource(c ? R.drawable.outline_route_edit_pill : R.drawable.outline_route_edit_dlg);
            root.requestLayout();

            updateWindowLayout(c);
            // Corners are reapplied only when expanded because setBackgroundResource just
            // installed a fresh drawable without the earlier custom radii.
            if (!c) applyDisplayCorners();
        } catch (Exception ignore) {}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars are hidden again each time the dialog regains focus.
        if (hasFocus) FIFActivity.hideSystemUi(getWindow().getDecorView());
    }

    @Override
    public void show() {
        // Show without focus first so the system bars stay hidden, then make the window focusable again
        try {
            if (hideUI) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                FIFActivity.hideSystemUi(getWindow().getDecorView());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else
                super.show();
        } catch (Exception ignore) {}
    }

    @Override
    public void onBackPressed() {
        // prevent from dismissing
    }

    /**
     * Needs API 31 for display corner radii. The bottom-left radius is forced to 0 in landscape,
     * where the window is anchored bottom-right. When neither corner is rounded, nothing changes.
     */
    public void applyDisplayCorners() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        float bl = isLandscape ? 0 : GlScreenRenderer.getRoundedCornerBottomLeftPx(),
                br = GlScreenRenderer.getRoundedCornerBottomRightPx();
        if (bl == 0 && br == 0) return;

        try {
            View dlgFrame = findViewById(R.id.portrait);
            float radius = getContext().getResources().getDimension(R.dimen.dimen1);
            if (dlgFrame.getBackground() instanceof GradientDrawable) {
                GradientDrawable gd = (GradientDrawable) dlgFrame.getBackground().mutate();
                // Top corners keep the dimen1 radius; each bottom corner takes the larger of the
                // display corner and that radius, e.g. a 60 px display corner with a 12 px radius
                // gives 60.
                gd.setCornerRadii(new float[]{
                        radius, radius, radius, radius,
                        Math.max(br, radius), Math.max(br, radius),
                        Math.max(bl, radius), Math.max(bl, radius)
                });
            }
            // Custom corners on buttons
            float space = getContext().getResources().getDimension(R.dimen.dimen5);
            // Button radii are the display corner minus the dimen5 spacing. In landscape only the
            // airspaces button gets a bottom-right radius; in portrait cancel takes the
            // bottom-left and finish the bottom-right.
            if (isLandscape)
                setButtonCornerRadii(findViewById(R.id.buttonAirspaces), br - space, radius, false);
            else {
                setButtonCornerRadii(findViewById(R.id.buttonCancel), bl - space, radius, true);
                setButtonCornerRadii(findViewById(R.id.buttonFinish), br - space, radius, false);
            }
        } catch (Exception ignore) {}
    }

    //=== Dragging/placement of the dialog ====

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The dialog's drag handling wraps normal dispatch: a press is passed to children until it
        // becomes a drag, after which moves reposition the window instead.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // remember pointer down position and initial window offsets; reset drag
                dragStartX = ev.getRawX();
                dragStartY = ev.getRawY();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                windowStartX = lp.x;
                windowStartY = lp.y;
                {
                    int[] loc = new int[2];
                    // The decor view's screen position at the press anchors the clamping
                    // conversion used on later moves.
                    getWindow().getDecorView().getLocationOnScreen(loc);
                    downScreenX = loc[0];  // dialog left on screen at press
                    downScreenY = loc[1];  // dialog top on screen at press
                }
                // Each new press starts as a possible tap; only movement beyond the threshold
                // turns it into a drag.
                isDragging = false;

                // Track whether the press was on the AUP country list so the drag
                // handler can step aside for scrolling.
                downOnAupCountries = false;
                try {
                    View aupView = findViewById(R.id.aupCountries);
                    if (aupView != null && aupView.getVisibility() == View.VISIBLE) {
                        int[] loc = new int[2];
                        aupView.getLocationOnScreen(loc);
                        float x = ev.getRawX(), y = ev.getRawY();
                        // Hit test in raw screen coordinates with half-open ranges on both axes.
                        downOnAupCountries = (x >= loc[0] && x < loc[0] + aupView.getWidth()
                                && y >= loc[1] && y < loc[1] + aupView.getHeight());
                    }
                } catch (Exception ignore) {}
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // when collapsed to "pill" not movable
                if (RouteManager.isDlgCollapsed())
                    return super.dispatchTouchEvent(ev);

                // when the press was on the AUP country list, don't move;
                // the list gets the gesture instead
                if (downOnAupCountries)
                    return super.dispatchTouchEvent(ev);

                float dx = ev.getRawX() - dragStartX;
                float dy = ev.getRawY() - dragStartY;

                // Uses |dx|+|dy|: with a 27 px threshold, dx 20 and dy 10 give 30 and start a
                // drag.
                if (!isDragging && Math.abs(dx) + Math.abs(dy) > dragThreshold) {
                    isDragging = true;
                    // cancel the current gesture so child views (Spinner, Button...) reset
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }

                if (isDragging) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();

                    // With right or bottom gravity the offsets count from those edges, so the
                    // pointer delta is subtracted: dragging 50 px right sets lp.x to windowStartX
                    // - 50. An expanded portrait dialog keeps lp.x at 0 and moves only vertically.
                    if (isLandscape || RouteManager.isDlgCollapsed()) lp.x =
                            windowStartX - (int) dx; // horizontal move only in landscape or when collapsed
                    else
                        lp.x = 0;
                    lp.y = windowStartY - (int) dy;

                    // keep part of the dialog on screen
                    try {
                        int w = getWindow().getDecorView().getWidth();
                        int h = getWindow().getDecorView().getHeight();
                        // Before the first layout the decor size is 0, and clamping is skipped
                        // then.
                        if (w > 0 && h > 0) {
                            // clamp derived on-screen left/top; keep DRAG_KEEP_ON_SCREEN_DP px
                            // of the dialog visible on each axis
                            int keep = (int) (DRAG_KEEP_ON_SCREEN_DP
                                    *getContext().getResources()
                                    .getDisplayMetrics().density);

                            // screen bounds, API-appropriate
                            int sw, sh;
                            // API 30 and later read the window metrics bounds; older versions use
                            // the display's real size.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                Rect bounds = getWindow().getWindowManager().getCurrentWindowMetrics().getBounds();
                                sw = bounds.width();
                                sh = bounds.height();
                            } else {
                                android.graphics.Point p = new android.graphics.Point();
                                getWindow().getWindowManager().getDefaultDisplay().getRealSize(p);
                                sw = p.x;
                                sh = p.y;
                            }

                            // on-screen left/top from window coords
                            int onX = downScreenX - (lp.x - windowStartX);
                            int onY = downScreenY - (lp.y - windowStartY);
                            // The left edge may go off-screen until only keep px remain, e.g. w
                            // 600 and keep 225 give minX -375, and sw 1080 gives maxX 855. The
                            // range is empty only when w + sw < 2 * keep.
                            int minX = keep - w, maxX = sw - keep;
                            if (minX <= maxX) { // clamp only when the range is valid
                                if (onX < minX) onX = minX;
                                else if (onX > maxX) onX = maxX;
                            }
                            int minY = keep - h, maxY = sh - keep;
                            if (minY <= maxY) {
                                if (onY < minY) onY = minY;
                                else if (onY > maxY) onY = maxY;
                            }
                            // convert clamped on-screen left/top back to lp.x/lp.y offsets
                            lp.x = windowStartX - (onX - downScreenX);
                            lp.y = windowStartY - (onY - downScreenY);
                        }
                    } catch (Exception ignore) {}

                    getWindow().setAttributes(lp);
                    return true;  // consumed: children don't receive the drag
                }
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a drag consumes the up or cancel event so no click fires on the view
                // under the finger.
                if (isDragging) {
                    isDragging = false;
                    return true;  // consumed: suppress the tap that follows the drag
                }
                return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets the window size, gravity and offset for the current state.
     * @param collapsed true if pill format, false if full dialog
     */
    public void updateWindowLayout(boolean collapsed) {

        // Collapsed, the pill sits at the bottom-right, offset -8dp from the right edge and 70dp
        // above the bottom: at density 2 that gives lp.x -16 and lp.y 140. Expanded, both offsets
        // go back to 0, which drops any position from an earlier drag.
        float density = getContext().getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        if (collapsed) {
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT);
            lp.x = (int) (-8 * density);
            lp.y = (int) (70 * density);
        } else {
            getWindow().setLayout(isLandscape ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(isLandscape ? (android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT) : android.view.Gravity.BOTTOM);
            lp.x = 0;
            lp.y = 0;
        }
        getWindow().setAttributes(lp);
    }
}
