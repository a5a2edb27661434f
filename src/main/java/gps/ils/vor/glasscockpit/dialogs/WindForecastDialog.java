/*
 * Floating, draggable window that shows a wind forecast view bound to a working copy of the wind
 * grid settings. The constructor keeps two snapshots of the caller's settings; on close,
 * confirmClose compares them and, if any field changed, passes the unchanged snapshot to the
 * activity's saveMapState before dismissing. The window position is stored per orientation in
 * shared preferences: onCreate restores it or places the window 5% from the top, applyPosition
 * runs after layout to clamp or pin it, and dispatchTouchEvent moves the window and saves the new
 * position. A static flag tracks whether a window is open.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FIFActivityInsetsListener;
import gps.ils.vor.glasscockpit.opengl.WindGridSettings;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import gps.ils.vor.glasscockpit.views.WindForecastView;

public final class WindForecastDialog extends Dialog {

    /**
     * Separate keys keep landscape and portrait positions apart.
     */
    private static final String PREF_POS_X_LANDSCAPE = "WindForecastDlgPosXLandscape";
    private static final String PREF_POS_Y_LANDSCAPE = "WindForecastDlgPosYLandscape";
    private static final String PREF_POS_X_PORTRAIT  = "WindForecastDlgPosXPortrait";
    private static final String PREF_POS_Y_PORTRAIT  = "WindForecastDlgPosYPortrait";
    /**
     * Default for missing preferences; a saved position counts only when both x and y differ from
     * it.
     */
    private static final int POS_NOT_SAVED = Integer.MIN_VALUE;

    private final boolean isLandscape;
    private final boolean isUTC;
    private final boolean hideUi;
    private final int ownerWidth;
    private final int ownerHeight;
    /**
     * Minimum drag distance in pixels, 10 density-independent pixels; e.g. density 2.0 gives 20
     * px, compared against the sum of absolute x and y travel.
     */
    private final int dragThreshold;

    // Dragging state
    private float dragStartX = 0f;
    private float dragStartY = 0f;
    /**
     * Window offsets captured on ACTION_DOWN; each move sets the position from these plus the
     * total finger travel, not incrementally.
     */
    private int windowStartX = 0;
    private int windowStartY = 0;
    private boolean isDragging = false;
    // Set on ACTION_DOWN: true unless the touch started on an interactive view or an arrow button.
    private boolean dragAllowed = false;

    /**
     * Set in onCreate from preferences and read by applyPosition to choose between clamping and
     * pinning.
     */
    private boolean hasSavedPos = false;

    /**
     * Static, so it reflects the last created window: set in onCreate and cleared by closeDialog
     * or when the window detaches.
     */
    private static boolean isOpened = false;

    /**
     * The view edits work; original keeps the settings as they were on opening so confirmClose can
     * detect changes.
     */
    private final WindGridSettings work     = new WindGridSettings(); // Temporary data for the view and controls
    private final WindGridSettings original = new WindGridSettings();

    private WindForecastView forecastView;
    private final Marker listener;


    public static boolean isWindowOpened() {
        return isOpened;
    }

    public WindForecastDialog(FIFActivity activity,
                              int ownerWidth, int ownerHeight, boolean hideUi,
                              WindGridSettings settings, FIFActivityInsetsListener listener) {
        super(activity);
        this.ownerWidth  = ownerWidth;
        this.ownerHeight = ownerHeight;
        this.hideUi      = hideUi;
        this.listener    = listener;

        // Orientation is read once here, so the preference keys and the landscape-only horizontal
        // drag follow the orientation at construction.
        isLandscape = activity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        isUTC = TimeDisplayPrefs.isUtc(PreferenceManager.getDefaultSharedPreferences(activity));

        float density = activity.getResources().getDisplayMetrics().density;
        dragThreshold = (int) (density * 10.0f);

        // Both snapshots start from the caller's settings; only work is handed to the view in
        // onCreate.
        work.copyFrom(settings);
        original.copyFrom(settings);

        AppUtils.addBackCallback(this, () -> onBackPressed());
    }

    @Override
    public void show() {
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
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also clears the flag when the dialog goes away without closeDialog, e.g. when canceled.
        isOpened = false;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the change check instead of a plain cancel.
        confirmClose();
    }

    // Apply window layout: clamp a saved position to the owner bounds, or pin the current horizontal position.
    public static void applyPosition(WindForecastDialog instance, Window window, View dialogView) {
        WindowManager.LayoutParams lp = window.getAttributes();
        if (instance.hasSavedPos) {
            // Restore user-dragged position; clamp to owner bounds
            int x = lp.x;
            int y = lp.y;
            // Clamping keeps the whole window inside the owner; e.g. owner width 1000, dialog
            // width 400 and saved x 800 give x 600, and a negative x becomes 0.
            if (x > instance.ownerWidth - dialogView.getWidth())
                x = instance.ownerWidth - dialogView.getWidth();
            if (x < 0) x = 0;
            if (y > instance.ownerHeight - dialogView.getHeight())
                y = instance.ownerHeight - dialogView.getHeight();
            if (y < 0) y = 0;
            lp.x = x;
            lp.y = y;
        } else {
            // First open: keep the current horizontal position, anchored to the left edge
            int[] loc = new int[2];
            dialogView.getLocationOnScreen(loc);
            // With top gravity alone the window is centred horizontally; switching to top-left
            // gravity with its on-screen x keeps it in place while making lp.x a left offset, as
            // dragging expects.
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.x = loc[0];
        }
        window.setAttributes(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpened = true;
        setCancelable(true);
        // Touches outside never close the window; with FLAG_NOT_TOUCH_MODAL below they reach the
        // activity behind it instead.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Clearing the dim flag, together with the zero dimAmount, leaves the content behind
        // undimmed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_wind_forecast);

        forecastView = findViewById(R.id.windForecastView);
        forecastView.setDisplaySettingsRowsVisible(false);
        forecastView.bind(work, isUTC, hideUi, new RainfallRadarListener(this));
        forecastView.setRadarState(new RainfallRadarListener(this));

        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setListener(new WindForecastTitleBarListener(this));

        // Determine whether we have valid saved position
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int savedX = prefs.getInt(isLandscape ? PREF_POS_X_LANDSCAPE : PREF_POS_X_PORTRAIT, POS_NOT_SAVED);
        int savedY = prefs.getInt(isLandscape ? PREF_POS_Y_LANDSCAPE : PREF_POS_Y_PORTRAIT, POS_NOT_SAVED);
        hasSavedPos = (savedX != POS_NOT_SAVED) && (savedY != POS_NOT_SAVED);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0f;

        if (hasSavedPos) {
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.x = savedX;
            lp.y = savedY;
        } else {
            // 5% from top, horizontally positioned after show (in applyPosition)
            lp.gravity = Gravity.TOP;
            // E.g. owner height 2000 gives y 100.
            lp.y = (int) (ownerHeight * 0.05f);
        }
        getWindow().setAttributes(lp);

        // Adjust horizontal position after measure so LEFT gravity calculations are correct
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Posting defers applyPosition until the decor view has been laid out, so its width,
        // height and screen location are known.
        decorView.post(() -> {
            WindForecastDialog.applyPosition(this, window, decorView);
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the window itself moves under the
                // finger, which would shift view-relative coordinates.
                dragStartX = event.getRawX();
                dragStartY = event.getRawY();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                windowStartX = lp.x;
                windowStartY = lp.y;
                isDragging   = false;
                // Touches starting on interactive views or the arrow buttons do not drag the dialog
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                View[] exclude = forecastView.getInteractiveViews();
                // Hit-tests the forecast view's interactive views plus the two arrow buttons;
                // findViewById may return null, which the loop skips.
                View[] all = new View[exclude.length + 2];
                System.arraycopy(exclude, 0, all, 0, exclude.length);
                all[exclude.length]     = findViewById(R.id.leftButton);
                all[exclude.length + 1] = findViewById(R.id.rightButton);
                int[] pos = new int[2];
                boolean touchedExcluded = false;
                for (View v : all) {
                    if (v == null) continue;
                    v.getLocationOnScreen(pos);
                    if (rawX >= pos[0] && rawX <= pos[0] + v.getWidth()
                            && rawY >= pos[1] && rawY <= pos[1] + v.getHeight()) {
                        touchedExcluded = true;
                        break;
                    }
                }
                dragAllowed = !touchedExcluded;
                break;

            case MotionEvent.ACTION_MOVE:
                // A touch that began on an excluded view passes its moves through to the content.
                if (!dragAllowed) break;
                float dx = event.getRawX() - dragStartX;
                float dy = event.getRawY() - dragStartY;
                // Only activate drag after threshold to avoid triggering on slight slide of click
                if (!isDragging && (Math.abs(dx) + Math.abs(dy)) <= dragThreshold) break;
                isDragging = true;

                // Move window (content dialog area)
                View dlgView = getWindow().getDecorView();
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                // Horizontal movement applies only in landscape; in portrait x stays where the
                // drag began. Both axes are clamped to the owner; e.g. owner height 2000, dialog
                // height 600, start y 100 and dy 1700 give min(1400, 1800) = 1400.
                int newX = isLandscape
                        ? Math.max(0, Math.min(ownerWidth  - dlgView.getWidth(),  windowStartX + (int) dx))
                        : windowStartX;
                wlp.x = newX;
                int newY = Math.max(0, Math.min(ownerHeight - dlgView.getHeight(), windowStartY + (int) dy));
                wlp.y = newY;
                getWindow().setAttributes(wlp);
                return true; // consume so that the content does not handle it

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a drag saves the position once, on release rather than on every move.
                if (isDragging) {
                    isDragging = false;
                    savePosition();
                    return true; // consume so that clicks are not triggered
                }
                break;
        }
        // Taps and sub-threshold moves reach the content normally.
        return super.dispatchTouchEvent(event);
    }


    /**
     * Stores the current window offsets under the keys for the construction-time orientation;
     * apply writes them asynchronously.
     */
    public void savePosition() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Context context = getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(isLandscape ? PREF_POS_X_LANDSCAPE : PREF_POS_X_PORTRAIT, lp.x);
        edit.putInt(isLandscape ? PREF_POS_Y_LANDSCAPE : PREF_POS_Y_PORTRAIT, lp.y);
        edit.apply();
    }


    public void confirmClose() {
        // Twelve fields are compared with ==; with no difference the dialog just closes, while any
        // difference first passes the original snapshot to notifySettings.
        if (work.mode                  == original.mode
                && work.isEnabled      == original.isEnabled
                && work.validTimeMillis == original.validTimeMillis
                && work.altitudeM      == original.altitudeM
                && work.arrowLengthPct == original.arrowLengthPct
                && work.arrowSpacingPct== original.arrowSpacingPct
                && work.showGusts      == original.showGusts
                && work.autoInFlight   == original.autoInFlight
                && work.autoNearAirportM == original.autoNearAirportM
                && work.autoAglSurfaceM  == original.autoAglSurfaceM
                && work.showPrecip     == original.showPrecip
                && work.precipOpacity  == original.precipOpacity)
            closeDialog();
        else {
            notifySettings(this, original);
            closeDialog();
        }
    }


    public void closeDialog() {
        isOpened = false;
        // Stops the view's refresh before dismissing; a drag still in progress has its position
        // saved.
        if (forecastView != null) forecastView.stopRefresh();
        if (isDragging) {
            isDragging = false;
            savePosition();
        }
        // Dismiss failures are printed, not rethrown.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void notifySettings(WindForecastDialog instance, WindGridSettings settingsToRevert) {
        // Does nothing without a listener; otherwise the listener is cast to
        // FIFActivityInsetsListener and the given settings go to its activity's saveMapState.
        if (instance.listener != null)
            ((FIFActivityInsetsListener) instance.listener).activity.saveMapState(settingsToRevert);
    }
}
