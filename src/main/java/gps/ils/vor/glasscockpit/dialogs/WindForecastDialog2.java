/*
 * Dialog with one switch for automatic wind forecast on the route map, backed by the shared
 * preference RouteMapEdit.autoWindForecast, which defaults to true. OK saves the switch only if it
 * differs from the stored value, stops auto wind when it is turned off, reports the toggle, and
 * then reports dismissal. Cancel and back close the dialog without any callback.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.RouteMapAutoWind;

public final class WindForecastDialog2 extends Dialog implements View.OnClickListener {
    private final AutoWindToggleCallback listener;
    private final boolean hideUi;

    public WindForecastDialog2(Context ctx, boolean hideUi, AutoWindToggleCallback listener) {
        super(ctx);
        // The no-title feature must be requested before setContentView, and building the layout
        // here lets findViewById work before show().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_route_wind_forecast);
        StartRouteNavigationDialog.fitDialogWidth(this);
        this.listener = listener;
        this.hideUi = hideUi;

        SwitchCompat switchView = findViewById(R.id.autoWindSwitch);
        switchView.setChecked(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("RouteMapEdit.autoWindForecast", true));
        findViewById(R.id.buttonCancel).setOnClickListener(this);
        findViewById(R.id.buttonOK).setOnClickListener(this);
        AppUtils.setBackCallback(this, () -> { try { dismiss(); } catch (Exception e) {} });
    }

    @Override
    public void show() {
        try {
            if (hideUi) {
                // Showing the window non-focusable keeps the system bars from reappearing while
                // the dialog opens; focus is restored right after they are hidden again.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                FIFActivity.hideSystemUi(getWindow().getDecorView());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            else
                super.show();
        }
        catch (Exception e) {}
    }

    @Override
    public void onClick(View view) {
        if (view == findViewById(R.id.buttonOK)) {
            // The switch is read before dismissing; because it is compared with the stored
            // preference, an unchanged value causes no save and no onToggled call.
            boolean on = ((SwitchCompat) findViewById(R.id.autoWindSwitch)).isChecked();
            try {
                dismiss();
            }
            catch (Exception e) {}
            if (on != PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("RouteMapEdit.autoWindForecast", true)) {
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                ed.putBoolean("RouteMapEdit.autoWindForecast", on);
                ed.apply();
                if (!on)
                    RouteMapAutoWind.stopAutoWind();
                listener.onToggled(on);
            }
            // Reached on every OK press, whether or not the setting changed.
            listener.onDismissed();
        }
        else if (view == findViewById(R.id.buttonCancel)){
            try {
                dismiss();
            }
            catch (Exception e) {}
        }
    }
}
