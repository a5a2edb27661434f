/*
 * Shows a dialog listing the airspaces at one latitude and longitude, using the aircraft's current
 * altitude and the activity's map time range. The constructor sizes the view and window, picks a
 * text scale from preferences, loads the airspaces and starts the shared wind repository if it was
 * not already running. dismiss stops that repository only in that case. showAirspaceDialog opens a
 * filter dialog whose apply callback saves the settings and reloads the list through
 * updateAirspaceView.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceApplyListener;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDialog;
import gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer;
import gps.ils.vor.glasscockpit.opengl.WindGridSettings;
import gps.ils.vor.glasscockpit.opengl.airspace_point_view.AirspaceAtPointView;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public final class PointInfoDialog extends Dialog {
    private final Context ownerContext;
    /**
     * When true, show keeps the system bars hidden, and the filter dialog is opened with the same
     * flag.
     */
    private final boolean hideUi;
    private final double latitude;
    private final double longitude;
    private AirspaceAtPointView airspaceView;
    /**
     * Altitude in feet, or -1E06f, which is kept without conversion.
     */
    private float aircraftAlt_ft;
    /**
     * Time range taken from the activity and passed to every airspace load.
     */
    private TimeRange aupInterval;
    /**
     * Set only when this dialog started the wind repository, so dismiss never stops one that was
     * started elsewhere.
     */
    private boolean windRepoStartedHere = false;

    public PointInfoDialog(FIFActivity activity, boolean hideUi, double latitude, double longitude) {
        super(activity);
        this.hideUi = hideUi;
        this.latitude = latitude;
        this.longitude = longitude;
        this.ownerContext = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_point_info);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setListener(new DialogCallback(this));

        airspaceView = (AirspaceAtPointView) findViewById(R.id.airspaceAtPointView);

        // Limit the view height to 60% of the screen height.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Example: a 2000 px tall screen caps the view at 1200 px. A smaller height, or a negative
        // WRAP_CONTENT or MATCH_PARENT value, is left unchanged.
        int maxPx = (int) (dm.heightPixels * 0.60f);
        ViewGroup.LayoutParams lp = airspaceView.getLayoutParams();
        if (lp.height > maxPx) {
            lp.height = maxPx;
            airspaceView.setLayoutParams(lp);
        }

        // Text scale: saved value, enlarged by 20% in landscape
        float textScale = 1.0f;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // A screendisplaying value of 1 selects the 2DTerrainMap prefix and any other number
            // selects GeoMap. A non-numeric value lands in the empty catch and leaves the scale at
            // 1.0.
            String screenDisp = prefs.getString("screendisplaying", "3");
            String prefix = (Integer.valueOf(screenDisp) == 1) ? "2DTerrainMap" : "GeoMap";
            textScale = prefs.getFloat(MapOverlayRenderer.airspaceTextSizeKey(prefix), 1.0f);
        } catch (Exception e) {}
        if (dm.widthPixels > dm.heightPixels) {
            // Landscape: limit the dialog width and enlarge the airspace text by 20%
            if (getWindow() != null) {
                // Example: density 2.0 on a screen 2400 px wide wants 840 px against a 1320 px
                // cap, so the window is 840 px wide. On a screen 1200 px wide, the 660 px cap
                // wins.
                int desiredWidthPx = (int) (dm.density * 420);
                int maxScreenFraction = (int) (dm.widthPixels * 0.55f);
                int dialogWidth = Math.min(maxScreenFraction, desiredWidthPx);
                getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            // A saved scale of 1.0 becomes 1.2. A square screen counts as portrait.
            textScale *= 1.2f;
        }
        // Portrait: keep the layout width, just use the saved textScale
        airspaceView.setTextScale(textScale);

        // Baro altitude is used when it is enabled; otherwise GPS altitude is used.
        aircraftAlt_ft = (AirDataHelper.isUsingBaroAltitude()) ?
                AirDataHelper.getBaroAltitude(1) :
                AirDataHelper.getGpsAltitude(1);
        if (aircraftAlt_ft != -1E06f)
            aircraftAlt_ft /= 0.3048f;  // FT
        aupInterval = activity.getMapDisplayInfo();
        airspaceView.setOnAirspaceClickListener(new AirspaceSelectionHandler(this));
        // Runs after aupInterval and the click listener are set, because the load uses the time
        // range.
        updateAirspaceView();

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            String mapPrefix = (Integer.valueOf(prefs.getString("screendisplaying", "3")) == 1) ? "2DTerrainMap" : "GeoMap";

            WindGridSettings wind = new WindGridSettings();
            wind.load(prefs, mapPrefix);
            // A wind time is taken only in mode 2; every other mode passes 0 to the view.
            long windValidTime = (wind.mode == 2) ? wind.validTimeMillis : 0L;

            WindRepository wr = WindRepository.getInstance(getContext());
            // onForegroundChanged(true) is called whether or not this dialog did the starting.
            if (!wr.isRunning()) { wr.start(); windRepoStartedHere = true; }
            wr.onForegroundChanged(true);

            boolean isUtc = TimeDisplayPrefs.loadUtcSetting(prefs);

            airspaceView.setFilter(getContext().getString(R.string.pointInfo_QnhAtTime),
                    getContext().getString(R.string.unit_UTC),
                    getContext().getString(R.string.unit_LT),
                    isUtc);
            airspaceView.setCloudFormat(getContext().getString(R.string.pointInfo_CloudBaseShort));
            airspaceView.setWindTime(windValidTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getOwnerContext() {
        return ownerContext;
    }

    @Override
    public void show() {
        // The window is shown while it cannot take focus, and the system UI is hidden on its decor
        // view before focus is allowed again, so showing it does not bring the bars back.
        if (hideUi) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }
    @Override
    public void dismiss() {
        // A failing stop is ignored. The flag is cleared either way, so a second dismiss does not
        // stop the repository again.
        if (windRepoStartedHere) {
            try { WindRepository.getInstance(getContext()).stop(); } catch (Exception ignore) {}
            windRepoStartedHere = false;
        }
        super.dismiss();
    }

    /**
     * Rereads the filter, the hide altitude and the map mode from preferences on each call, so it
     * picks up settings saved by the filter dialog.
     */
    public void updateAirspaceView() {
        // Load current map filter preferences
        AirspaceSettings filterSettings = RouteAirspaceScanner.loadFilterPrefs(getContext());
        float hideAlt;
        try {
            // A non-numeric altToHideAirspacesNoFlying value falls back to 9500.
            hideAlt = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("altToHideAirspacesNoFlying", "9500"));
        } catch (NumberFormatException e) {
            hideAlt = 9500.0f;
        }
        String mapSuffix = "";
        // Display mode 1 adds the _2D suffix; any other value, or one that cannot be parsed,
        // leaves it empty.
        try {
            if (Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("screendisplaying", "3")) == 1)
                mapSuffix = "_2D";
        } catch (Exception e) {}
        airspaceView.loadAirspaceAt(latitude, longitude, aircraftAlt_ft, hideAlt, filterSettings, aupInterval, mapSuffix);
    }

    void showAirspaceDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A one-element array lets the filter dialog and the apply callback share one slot.
        // onAction saves whatever object is in slot 0 at that moment.
        final AirspaceSettings[] filterSettings = new AirspaceSettings[] {
                RouteAirspaceScanner.loadFilterPrefs(getContext())
        };

        AirspaceApplyListener callback =
            new AirspaceApplyListener() {
                @Override
                public void onAction() {
                    // Writes through the preferences object fetched when the filter dialog was
                    // opened, then reloads the view, which reads them again.
                    SharedPreferences.Editor ed = prefs.edit();
                    filterSettings[0].save(ed);
                    ed.apply();
                    // Reload the view with the new settings
                    updateAirspaceView();
                }
            };

        AirspaceFilterDialog filterDlg =
            new AirspaceFilterDialog(
                getContext(), filterSettings, 0, 0, callback, hideUi);
        filterDlg.enableHidePattern();
        filterDlg.show();
    }

    /**
     * Shows or hides the dialog window and its content.
     */
    public void setContentVisible(boolean visible) {
        // Hides the content and makes the window fully transparent without dismissing it, and
        // removes the dim behind it. Passing true restores full opacity and the dim.
        airspaceView.setContentHidden(!visible);
        try {
            Window w = getWindow();
            if (w != null) {
                w.getDecorView().setAlpha(visible ? 1f : 0f);
                if (visible) w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                else w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        } catch (Exception ignore) {}
    }

    /**
     * Returns true and shows a toast if the tapped airspace is hidden by the
     * current map filter. Returns false otherwise.
     */
    boolean isHiddenByMapFilter(AirspaceItem a) {
        // Null items and type-12 items return false without asking the view. For other items, a
        // true result from selectItem shows the toast and is returned as hidden.
        if (a != null && a.type != 12 && airspaceView.selectItem(a)) {
            InfoDialogManager.showToastResource(ownerContext, R.string.pointInfo_HiddenByMapFilter, Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

}
