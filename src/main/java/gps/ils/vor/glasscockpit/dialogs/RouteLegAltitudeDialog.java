/*
 * Edits one route waypoint's altitude, altitude type and wind, then reports them to a callback.
 * The constructor copies the waypoint's position, magnetic variation and order, fills the fields
 * from its stored values and routes every button to onClick. onClick works out which button was
 * pressed. OK validates and converts the entries; the type and apply buttons open list dialogs for
 * the altitude type and the apply mode; the forecast button starts a wind forecast for the whole
 * route. Both show and the type and apply menus honour the hideUi flag.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.WptEditCallback;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.activities.route.RouteWptEdit;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.RouteWindCalculator;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

public final class RouteLegAltitudeDialog extends Dialog implements View.OnClickListener {

    /**
     * Uses the menu codes 1 MSL, 2 FL and 3 AGL. A value of 0 disables the altitude field and
     * makes OK report -1.
     */
    private int altitudeType;
    private WaypointEditCallback listener;
    /**
     * Index of the chosen apply row, starting at 0. It is sent with OK and marked when the apply
     * menu opens.
     */
    private int applyMode;

    private boolean hideUi;
    private final double wptLat, wptLon;
    private final float wptMagVar;
    private final int wptOrder;


    public RouteLegAltitudeDialog(Context context, Waypoint waypoint, int wptOrder, WptEditCallback listener, boolean hideUi) {
        super(context);
        applyMode = 0;
        altitudeType = 1;
        this.listener = listener;
        this.hideUi = hideUi;
        wptLat = waypoint.navItem.latitude;
        wptLon = waypoint.navItem.longitude;
        wptMagVar = waypoint.navItem.getMagVariation();
        this.wptOrder = wptOrder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_route_leg_altitude);
        ((ImageButton) findViewById(R.id.buttonOK)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.buttonDismiss)).setOnClickListener(this);
        ((Button) findViewById(R.id.altitudeTypeBtn)).setOnClickListener(this);
        ((Button) findViewById(R.id.applyAlt)).setOnClickListener(this);
        ((Button) findViewById(R.id.buttonWindForecast)).setOnClickListener(this);
        ((TextView) findViewById(R.id.windDirUnit)).setText(NavigationState.getDirectionModeLabel());
        ((TextView) findViewById(R.id.windSpeedUnit)).setText(NavigationState.getWindSpeedUnitLabel());
        // Any stored type other than 1, 2 or 3, 0 included, is shown as MSL.
        int altitudeType = waypoint.altitudeType;
        if (altitudeType != 1
                && altitudeType != 2
                && altitudeType != 3)
            altitudeType = 1;
        setAltitudeType(altitudeType);
        // Switches on the stored type, not the normalised one. Case 3 falls into case 1, which
        // falls to default and breaks, so case 2 is reached only for FL. An unknown type leaves
        // the field empty.
        switch (waypoint.altitudeType) {
            case 3:
                // AGL: shown like MSL, fall through
            case 1:
                if (waypoint.altitude > 0)
                    ((EditText) findViewById(R.id.altitudeEdit)).setText("" + (int) (NavigationState.convertAltitudeToCurrentUnit(waypoint.altitude, 0) + 0.5f));
            default:
                break;
            case 2:
                ((EditText) findViewById(R.id.altitudeEdit)).setText("" + (int) waypoint.altitude);
        }

        // -1E06f marks an unset wind, and an unset value leaves its field blank.
        if (waypoint.windDir_true != -1E06f) {
            // Turns the stored true direction into a rounded bearing in the user's direction mode,
            // using the waypoint's magnetic variation.
            int windDir = NavigationState.getRoundedBearing(waypoint.windDir_true, waypoint.navItem.getMagVariation(), NavigationState.isDirMagnetic);
            ((EditTextWithDelete) findViewById(R.id.windDirection)).setText("" + windDir);
        }

        if (waypoint.windSpeed_kmh != -1E06f) {
            // Converts the stored km/h and rounds half up.
            int windSpeed = (int) (NavigationState.convertWindSpeed(waypoint.windSpeed_kmh, 1) + 0.5);
            ((EditTextWithDelete) findViewById(R.id.windSpeed)).setText(windSpeed + "");
        }
        // Runs after the fields are filled, so the enabled states match the stored type and the
        // auto-forecast preference.
        updateWindControls();
        setCanceledOnTouchOutside(false);
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(14, this));
    }

    public static float getWptMagVar(RouteLegAltitudeDialog dlg) {
        return dlg.wptMagVar;
    }

    public static int getWptOrder(RouteLegAltitudeDialog dlg) {
        return dlg.wptOrder;
    }

    /**
     * The mode set here is the one sent with the next OK.
     */
    public static void setApplyMode(RouteLegAltitudeDialog dlg, int applyMode) {
        dlg.applyMode = applyMode;
    }

    /**
     * The altitude field is disabled only for type 0. The wind fields and the forecast button are
     * disabled while auto forecast is on, which is the default.
     */
    public void updateWindControls() {
        if (this.altitudeType == 0)
            ((EditText) findViewById(R.id.altitudeEdit)).setEnabled(false);
        else ((EditText) findViewById(R.id.altitudeEdit)).setEnabled(true);
        // If "Auto forecast" is on, set the wind dir and speed fields disabled
        boolean autoWindEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("RouteMapEdit.autoWindForecast", true);
        findViewById(R.id.windDirection).setEnabled(!autoWindEnabled);
        findViewById(R.id.windSpeed).setEnabled(!autoWindEnabled);
        findViewById(R.id.buttonWindForecast).setEnabled(!autoWindEnabled);

    }

    /**
     * MSL and AGL get the current altitude unit added in parentheses; FL and any other type show
     * the bare name.
     */
    public void setAltitudeType(int altTypeSelected) {
        altitudeType = altTypeSelected;
        String m = AirspaceItem.getAltTypeName(altTypeSelected);
        switch(altTypeSelected) {
            case 1:
            case 3:
                m = TextBuilder.startWith(m, " (").append(NavigationState.getCurrentAltUnitLabel()).append(")").toString();
                break;
        }
        ((Button) findViewById(R.id.altitudeTypeBtn)).setText(m);
    }

    @Override
    public void onClick(View view) {
        // Compares the clicked view against each button looked up by id, in turn.
        if (view == findViewById(R.id.buttonDismiss))
            try {
                dismiss();
            } catch (Exception e) {}
        else if (view == findViewById(R.id.buttonOK))
        {
            // Stays -1 when the type is 0, because no altitude is read then.
            float altitude = -1f;
            if (this.altitudeType != 0) {
                try {
                    // Integer.valueOf accepts only whole numbers, so 1500.5 or an empty field
                    // shows the bad-altitude toast and keeps the dialog open.
                    altitude = Integer.valueOf(((EditText) findViewById(R.id.altitudeEdit)).getText().toString());
                    // Flight levels are kept as entered; MSL and AGL values are converted from the
                    // display unit back to the stored unit.
                    if (altitudeType != 2) // Convert from the current altitude unit
                        altitude = NavigationState.convertAltitude(altitude, NavigationState.getAltUnit(), 0);
                } catch (NumberFormatException e) {
                    InfoDialogManager.showToastResource(getContext(), R.string.error_BadAltitude, Toast.LENGTH_SHORT);
                    return;
                }
            }
            // Wind direction: convert the entered bearing to true; empty field → not set.
            float windDir_true  = -1E06f;
            String windDirStr = ((EditTextWithDelete) findViewById(R.id.windDirection)).getText().toString().trim();
            if (!windDirStr.isEmpty()) {
                try {
                    // The entered bearing is converted to true using the waypoint's position. An
                    // unparsable direction leaves the wind unset instead of blocking OK.
                    windDir_true = RouteWptEdit.convertBearing(wptLat, wptLon, Float.valueOf(windDirStr));
                } catch (NumberFormatException nfe) {
                    windDir_true  = -1E06f;
                }
            }
            // Wind speed: convert from the wind speed unit to km/h; empty or negative → not set.
            float windSpeed_kmh = -1E06f;
            try {
                String windSpeedStr = ((EditTextWithDelete) findViewById(R.id.windSpeed)).getText().toString().trim();
                if (!windSpeedStr.isEmpty()) {
                    float v = Float.valueOf(windSpeedStr);
                    // Zero is accepted as a speed; a negative value leaves the speed unset.
                    if (!(v < 0))
                        windSpeed_kmh = NavigationState.convertSpeed(v, NavigationState.getWindSpeedUnit(), 1);
                }
            } catch (Exception e) {}

            // Wind direction and speed are kept only if both are set.
            if (windDir_true == -1E06f || windSpeed_kmh == -1E06f) {
                windDir_true  = -1E06f;
                windSpeed_kmh = -1E06f;
            }
            // Values are reported in stored units: true direction, km/h, and altitude converted
            // unless it is a flight level.
            listener.onWaypointEdited(altitude, this.altitudeType, windDir_true, windSpeed_kmh, this.applyMode);
            try {
                dismiss();
            } catch (Exception e) {}
        }
        else if (view == findViewById(R.id.altitudeTypeBtn))
        {
            // Menus open only while this dialog is still showing.
            if (isShowing()) {
                ContextMenuBuilder builder = new ContextMenuBuilder(getContext());
                builder.setColumns(1, 1);
                builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
                builder.setRootTitle(getContext().getString(R.string.OtherMenuHeaders_SelectALTType));
                String[] items;
                int[] values;
                // AGL is offered only when RouteEdit.AGL_ALTITUDE_ENABLED is set. values maps each
                // row index to its type code.
                if (RouteEdit.AGL_ALTITUDE_ENABLED) {
                    String[] values1 = new String[]{"MSL", "FL", "AGL"};
                    values = new int[]{1, 2, 3};
                    items = values1;
                } else {
                    String[] values2 = new String[]{"MSL", "FL"};
                    values = new int[]{1, 2};
                    items = values2;
                }
                builder.addItems(items);
                // Row i is looked up by id i. No row is marked when the current type is not
                // offered, for example 0, or 3 while AGL is off.
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == this.altitudeType) {
                        try {
                            builder.findItemById(i).selected=true;
                        } catch (Exception e) {}
                        break;
                    }
                }

                ListDialog dlg = new ListDialog(getContext(), builder, -1, new TypeSelectionListener(this, values), new EmptyCallback(this), this.hideUi);
                dlg.setMode(ListDialog.SHOW_ALWAYS);
                try {
                    dlg.show();
                } catch (Exception e) { }
            }
        }
        else if (view == findViewById(R.id.applyAlt))
        {
            if (isShowing()) {
                ContextMenuBuilder builder = new ContextMenuBuilder(getContext());
                builder.setColumns(1, 1);
                builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
                builder.setRootTitle(getContext().getString(R.string.routeWPTEdit_ApplyWind).replaceAll(":", ""));
                String[] items = new String[]{getContext().getString(R.string.routeWPTEdit_ToThisWPT), getContext().getString(R.string.routeWPTEdit_ToAllWPTs), getContext().getString(R.string.routeWPTEdit_ToAllWPTsBellowThis)};
                builder.addItems(items);
                try {
                    // applyMode is used directly as the row id, so 0 to 2 match the three rows in
                    // order.
                    builder.findItemById(this.applyMode).selected = true;
                } catch (Exception e) { }
                ListDialog dlg = new ListDialog(getContext(), builder, -1, new AltItemSelector(this, items), new FinishCallbackAdapter(this), this.hideUi);
                dlg.setMode(ListDialog.SHOW_ALWAYS);
                try {
                    dlg.show();
                } catch (Exception e) { }
            }
        }
        else if (view == findViewById(R.id.buttonWindForecast)) {
            // Find the hosting Activity.
            Context ctx = getContext();
            Activity activity = null;
            // Walks ContextWrapper base contexts until it finds an Activity. Reaching a context
            // that is not a wrapper ends the walk with null, and then no forecast is started.
            while (ctx != null) {
                if (ctx instanceof Activity) { activity = (Activity) ctx; break; }
                if (ctx instanceof android.content.ContextWrapper) {
                    ctx = ((android.content.ContextWrapper) ctx).getBaseContext();
                } else break;
            }
            if (isShowing() && activity != null) {
                // Stage data from RouteManager, then hand off to the calculator.
                java.util.ArrayList<Waypoint> wpts = (java.util.ArrayList<Waypoint>) RouteManager.getWaypoints();
                // Uses the route's aircraft, and loads the active aircraft instead when the
                // route's aircraft has no call sign.
                Aircraft acft = RouteManager.getAircraft();
                if (!Aircraft.hasCallSign(acft))
                    acft = Aircraft.loadActiveAircraft(getContext());
                // Passes the route's waypoints, the departure time, this waypoint's order and the
                // hideUi flag, together with a handler tied to this dialog.
                RouteWindCalculator.startWindForecast(activity, wpts,
                        RouteManager.getDepartureTime(), acft,
                        wptOrder, hideUi,
                        new WindForecastListener(this));
            }
        }
    }

    @Override
    public void show() {
        // Uses the same non-focusable show sequence as elsewhere. Any failure while showing is
        // ignored, so the dialog may simply not appear.
        try {
            if (this.hideUi) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                FIFActivity.hideSystemUi(getWindow().getDecorView());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                super.show();
            }
        } catch (Exception e) { }
    }
}
