/*
 * Builds its whole view in the constructor and reports the user's choice to a WizardListener. OK
 * passes the stored aircraft and the state of the wind-forecast switch. Cancel reports a cancel
 * and dismisses. The select-aircraft button only calls onDismiss, and setAircraft accepts a
 * replacement aircraft and refreshes the view. An aircraft without a call sign is stored as null,
 * and the view then falls back to the active aircraft loaded from the context. The finished flag
 * is set by Cancel, finishDialog and markFinished.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import android.app.Activity;

/**
 * Dialog shown before route navigation starts: lets the user pick the aircraft and
 * whether a wind forecast is added.
 */
public final class StartRouteNavigationDialog extends Dialog implements View.OnClickListener {
    /**
     * Remembers the last wind-forecast choice; when the key is absent the switch starts checked.
     */
    private static final String PREF_ADD_WIND = "StartRouteNavigationDlg.addWindForecast";

    private final WizardListener listener;
    private final boolean hideUi;
    private Aircraft aircraft;
    private boolean finished = false;

    public StartRouteNavigationDialog(final Activity activity, String sWaypointName,
                                      Aircraft currentAircraft, boolean useFullscreenFlags,
                                      WizardListener listener) {
        super(activity);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dlg_start_route_navigation);
        // Must follow setContentView so that the content's first child exists.
        fitDialogWidth(this);
        this.listener = listener;
        this.hideUi = useFullscreenFlags;
        // Null means no explicit aircraft, and updateAircraftView then shows the active one
        // instead.
        this.aircraft = !Aircraft.hasCallSign(currentAircraft) ? null : currentAircraft;
        TextView messageView = (TextView)this.findViewById(R.id.message);
        // A null waypoint name shows empty text.
        String message = sWaypointName == null ? "" : sWaypointName;
        messageView.setText(message);
        SwitchCompat windSwitch =
                (SwitchCompat)this.findViewById(R.id.windForecastSwitch);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int unusedFlags = 4 & 0;
        windSwitch.setChecked(prefs.getBoolean(PREF_ADD_WIND, true));
        this.findViewById(R.id.windForecastRow).setVisibility(View.VISIBLE);
        this.findViewById(R.id.aircraftRow).setVisibility(View.VISIBLE);
        this.findViewById(R.id.selectAircraftButton).setOnClickListener(this);
        this.findViewById(R.id.selectAircraftButton).setOnLongClickListener(new LongClickResetListener(this));
        this.findViewById(R.id.buttonCancel).setOnClickListener(this);
        this.findViewById(R.id.buttonOK).setOnClickListener(this);
        // Back-key and outside-touch cancels go to CancelListener, which receives the same
        // listener.
        this.setOnCancelListener(new CancelListener(this, listener));
        this.updateAircraftView();
    }

    public static boolean isFinished(StartRouteNavigationDialog dialog) {
        return dialog.finished;
    }

    public static void markFinished(StartRouteNavigationDialog dialog) {
        dialog.finished = true;
    }

    /**
     * Caps a width above 90% of the screen: on a 1080-pixel-wide display a width of 1000 becomes
     * 972. MATCH_PARENT and WRAP_CONTENT are negative, so they pass unchanged. Any failure, such
     * as a missing content child, is ignored.
     */
    public static void fitDialogWidth(Dialog dialog) {
        try {
            View content = ((ViewGroup)dialog.findViewById(android.R.id.content)).getChildAt(0);
            ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
            int maxWidth = (int)(dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.9F);
            if (layoutParams.width > maxWidth) {
                layoutParams.width = maxWidth;
                content.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
        }
    }

    public final void finishDialog() {
        int unusedFlags = 7 ^ 1;
        // The flag is set before dismissing, so it holds even if dismiss throws.
        this.finished = true;

        try {
            this.dismiss();
        } catch (Exception e) {
        }

    }

    /**
     * There are three display states. A shown aircraft without a call sign shows only the hint. An
     * explicit aircraft shows its call sign alone. The fallback active aircraft shows its call
     * sign with the active layout and the default label.
     */
    public final void updateAircraftView() {
        boolean useDefault = false;

        try {
            if (this.aircraft == null) {
                useDefault = true;
            }

            Aircraft shown;
            if (useDefault) {
                shown = Aircraft.loadActiveAircraft(this.getContext());
            } else {
                shown = this.aircraft;
            }

            RelativeLayout activeLayout = (RelativeLayout)this.findViewById(R.id.activeAircraftLayout);
            TextView label = (TextView)this.findViewById(R.id.selectAircraftLabel);
            TextView hint = (TextView)this.findViewById(R.id.selectAircraftHint);
            TextView defaultLabel = (TextView)this.findViewById(R.id.defaultAircraftLabel);
            if (!Aircraft.hasCallSign(shown)) {
                activeLayout.setVisibility(View.GONE);
                label.setVisibility(View.GONE);
                defaultLabel.setVisibility(View.GONE);
                hint.setVisibility(View.VISIBLE);
            } else {
                hint.setVisibility(View.GONE);
                label.setVisibility(View.VISIBLE);
                label.setText(shown.callSign);
                activeLayout.setVisibility(useDefault ? View.VISIBLE : View.GONE);
                defaultLabel.setVisibility(useDefault ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public final Aircraft getAircraft() {
        return this.aircraft;
    }

    /**
     * This is true whenever no call-signed aircraft was given, even while an active aircraft is
     * displayed as the fallback.
     */
    public final boolean isAircraftMissing() {
        if (this.aircraft == null) {
            int unusedFlags = 5 ^ 1;
            return true;
        } else {
            return false;
        }
    }

    public final void setAircraft(Aircraft aircraft) {
        // Passing null or an aircraft without a call sign reverts to the active-aircraft fallback.
        this.aircraft = !Aircraft.hasCallSign(aircraft) ? null : aircraft;
        this.updateAircraftView();
    }

    @Override
    public final void onClick(View v) {
        // Views are matched by identity against findViewById. Pressing select leaves the dialog
        // open and does not change finished.
        if (v == this.findViewById(R.id.selectAircraftButton)) {
            this.listener.onDismiss();

            return;
        }

        if (v == this.findViewById(R.id.buttonCancel)) {
            // Cancel sets finished before notifying the listener and dismissing.
            this.finished = true;

            this.listener.onCancel();

            try {
                this.dismiss();
            } catch (Exception e) {
            }
            return;
        }

        if (v == this.findViewById(R.id.buttonOK)) {
            SwitchCompat windSwitch = (SwitchCompat)this.findViewById(R.id.windForecastSwitch);
            // The switch counts only while its row is visible. The constructor makes the row
            // visible, and in that case the choice is saved as the next default.
            boolean addWind = windSwitch.isChecked() && this.findViewById(R.id.windForecastRow).getVisibility() == View.VISIBLE;
            if (this.findViewById(R.id.windForecastRow).getVisibility() == View.VISIBLE) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(PREF_ADD_WIND, addWind);
                editor.apply();
            }

            // The aircraft passed may be null when only the active aircraft is displayed. This
            // branch neither dismisses nor sets finished.
            this.listener.onPointSaved(this.aircraft, addWind);
        }
    }

    @Override
    public final void show() {
        // Same show sequence as the nearest-objects dialog: the window stays non-focusable until
        // hideSystemUi has been applied to the decor view.
        if (this.hideUi) {
            Window window = this.getWindow();
            int unusedFlags = 7 & 1;
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(this.getWindow().getDecorView());
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }
}
