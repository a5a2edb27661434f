/*
 * Lets the user set up an FAA NOTAM query: a list of ICAO codes, a circle around coordinates with
 * a radius, or a route strip passed in by the caller. onCreate restores the query from a JSON
 * intent extra, or creates one with stored radius and strip width, and shows only the layouts for
 * its type. buildQuery turns the widgets back into a NotamQuery. OK then starts a QueryThread
 * download under a progress dialog, while the stored-query button returns the query as JSON with
 * ACTION_DISPLAY_NOTAMS. Small listener classes call back into the public methods, and the radius
 * and strip width chosen are written to default SharedPreferences.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.activities.navitem.NavSettings;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.ArrayList;

/**
 * Activity for managing FAA NOTAM query
 */
public class NotamFaaQueryActivity extends AppCompatActivity {

    // key for getting/putting query info (for FAA activities)
    public static final String QUERY_KEY = "NotamFaaQueryActivity.queryKey";

    // result key for the requested action
    public static final String ACTION_KEY = "NotamFaaQueryActivity.actionKey";

    // action: display NOTAMs of the returned query
    public static final int ACTION_DISPLAY_NOTAMS = 1;

    public static final String FILTER_KEY = "NotamFaaQueryActivity.filterKey";

    private static final int NAV_DATABASE_ACTIVITY = 10101;

    // ui fields
    private RadioButton icaoButton = null;
    /**
     * The two labels are filled by clampRadius and clampStripWidth, so onCreate must set them
     * before it calls either method.
     */
    private RadioButton radiusButton = null;
    private TextView radiusLabel = null;
    private TextView stripLabel = null;

    /**
     * Starts from InfoDialogManager's default in onCreate; the static accessors below let code
     * outside the instance read and replace it.
     */
    private int yTopToastOffset = 0; // offset of toast from top of title bar to avoid overlap

    /**
     * Set once in onCreate; for a route strip, buildQuery changes this instance and returns it.
     */
    private NotamQuery originNotamQuery = null;
    /**
     * Smallest amount the strip rectangle is enlarged by: a 15 nm strip still widens it by 20,
     * while a 30 nm strip widens it by 30.
     */
    private float rectIncreaseDistance_nm = 20f;
    /**
     * Registered in the constructor, because registerForActivityResult must be called before the
     * activity is started; results go to QueryResultLauncherCallback.
     */
    private androidx.activity.result.ActivityResultLauncher navDatabaseLauncher;
    /**
     * Result of setupActivity; it is passed on to the progress dialog.
     */
    private boolean hideUi = false;

    // thread for downloading NOTAMs
    private Thread downloadThread = null;

    /**
     * The bars' maximum values, 90 and 30; buildQuery adds 10 to a bar's progress to get nautical
     * miles.
     */
    private int SEEK_BAR_RADIUS_RANGE = 100 - 10;
    private int SEEK_BAR_STRIP_RANGE = 35 - 5;

    // constructor
    public NotamFaaQueryActivity() {
        // init of field for launching other activity/dialog
        navDatabaseLauncher =
                registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new QueryResultLauncherCallback(this));
    }


    public static int getYTopToastOffset(NotamFaaQueryActivity activity) {
        return activity.yTopToastOffset;
    }


    public static void setYTopToastOffset(NotamFaaQueryActivity activity, int yTopToastOffset) {
        activity.yTopToastOffset = yTopToastOffset;
    }


    // change particular filled views to NotamQuery and return it, return null and notify user on error
    public final NotamQuery buildQuery() {

        // The route-strip branch takes priority over the radio buttons, which are hidden for that
        // type.
        if (originNotamQuery.type == NotamQuery.RECTANGLE) {
            // route strip: get new value of route strip width in nm
            SeekBar bar = findViewById(R.id.routeStripWidth);
            int progress = bar.getProgress();
            // For example, progress 12 gives a 22 nm strip; the result is clamped to 5..35.
            int stripValue_nm = progress + 10;
            if (stripValue_nm < 5)
                stripValue_nm = 5;
            if (stripValue_nm > 35)
                stripValue_nm = 35;
            originNotamQuery.routeStripWidth_nm = stripValue_nm;

            // store new value
            SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt("NotamQueryFaa.routeStripWidth_nm_", originNotamQuery.routeStripWidth_nm);
            // commit writes the preference synchronously before the method goes on.
            editor.commit();

            // set enlarged area for down loading
            float wideValue_nm = originNotamQuery.routeStripWidth_nm;
            // The download area is enlarged by the strip width, but never by less than
            // rectIncreaseDistance_nm.
            if (wideValue_nm <= this.rectIncreaseDistance_nm) // limit incrementing when smaller strip
                wideValue_nm = this.rectIncreaseDistance_nm;
            originNotamQuery.rectArea.expandMeters(wideValue_nm);

            return originNotamQuery;
        }
        else if (((RadioButton)findViewById(R.id.icaoButton)).isChecked()) {
            // icao codes
            NotamQuery query = new NotamQuery(NotamQuery.ICAO);

            // The parsed codes only serve to check the format; the query keeps the trimmed text as
            // typed.
            ArrayList<String> codeList = new ArrayList<String>(32);
            String text = ((EditTextWithDelete)findViewById(R.id.icaoCodes)).getText().toString().trim();

            boolean ok = true;

            // Empty text is rejected without calling addIcaoList; otherwise the list must parse.
            if (text.isEmpty() || !NotamFilter.addIcaoList(text, codeList)) {
                ok = false;
            }

            if (ok) {
                // store ICAO codes
                query.icao = text;
            }
            else {
                // warn about bad format
                InfoDialogManager.showToast(Toast.LENGTH_LONG, this,
                        getString(R.string.NotamQueryCreator_BadIcaoCodes));
                return null;
            }

            return query;
        }
        else if (((RadioButton)findViewById(R.id.radiusButton)).isChecked()) {
            // circle
            NotamQuery query = new NotamQuery(NotamQuery.RADIUS);

            // get entered coordinates and set them into query
            double[] coord = AppUtils.getCoordinatesFromViews(this,
                    getWindow().getDecorView().getRootView(), R.id.latitude, R.id.longitude,
                    R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);
            if (coord != null) {
                // Coordinates are narrowed to float for the query.
                query.latitude = (float)coord[0];
                query.longitude = (float)coord[1];
            }
            else
                return null; // bad coordinates, error shown already

            // get new value of radius in nm and limit it
            SeekBar bar = findViewById(R.id.radius);
            int progress = bar.getProgress();
            // For example, progress 45 gives a 55 nm radius, kept within 10..100.
            int radiusValue_nm = progress + 10;
            if (radiusValue_nm < 10)
                radiusValue_nm = 10;
            if (radiusValue_nm > 100)
                radiusValue_nm = 100;
            query.radius_nm = radiusValue_nm;

            // store new value
            SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt("NotamQueryFaa.radius_nm_", query.radius_nm);
            editor.commit();

            return query;
        }

        // error, none button checked???
        return null;
    }


    // check the radio button of the query type (0 = ICAO codes, 1 = circle),
    // if state is false and the button is already checked, only the other one is cleared
    public final void selectQueryType(int button, boolean state) {
        // Button 0 is ICAO codes and 1 is circle. With state false, a button already checked stays
        // checked and only the other one is cleared. With state true, as from a click, both are
        // cleared and the requested one is checked. Any index other than 0 or 1 leaves both
        // unchecked, and buildQuery then returns null.
        if (!state) {
            if (button == 0) {
                if (icaoButton.isChecked()) {
                    radiusButton.setChecked(false);
                    return;
                }
            }
            else if (button == 1 && radiusButton.isChecked()) {
                icaoButton.setChecked(false);
                return;
            }
        }
        icaoButton.setChecked(false);
        radiusButton.setChecked(false);
        switch (button) {
            case 0:
                icaoButton.setChecked(true);
                break;
            case 1:
                radiusButton.setChecked(true);
                break;
        }
    }


    // clamp radius value for descriptions
    public final int clampRadius(int value) {
        // Returns the radius clamped to 10..100 nm and shows it rounded in the current distance
        // unit; for example, 150 becomes 100, which onCreate turns into progress 90.
        if (value < 10)
            value = 10;
        if (value > 100)
            value = 100;

        // convert from nm to current units
        int conv = (int) (Math.round(UnitConverter.convertToCurrentDistance(value, 0)));
        radiusLabel.setText(new StringBuilder().append(conv).append(" ").append(UnitConverter.getCurrentDistUnitLabel()).toString());

        return value;
    }


    // clamp strip value for descriptions
    public final int clampStripWidth(int value) {
        // Same as clampRadius for the strip width, kept within 5..35 nm; for example, 20 returns
        // 20, set as progress 10.
        if (value < 5)
            value = 5;
        if (value > 35)
            value = 35;

        // convert from nm to current units
        int conv = (int) (Math.round(UnitConverter.convertToCurrentDistance(value, 0)));
        stripLabel.setText(new StringBuilder().append(conv).append(" ").append(UnitConverter.getCurrentDistUnitLabel()).toString());

        return value;
    }


    //----------- button callbacks -------------------------------------


    public void onCancelPressed(View view) {
        // No result is set, so the caller receives RESULT_CANCELED.
        finish();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideUi = ActivityHelper.setupActivity(getClass().getName(),
                this, R.layout.activity_notam_faa_query_creator, R.id.mainLayout, true);
        ((TitleBarView)findViewById(R.id.titleBar)).setListener(new QueryButtonListener(this));

        // --- controls
        icaoButton = findViewById(R.id.icaoButton);
        icaoButton.setOnClickListener(new QueryIcaoClickListener(this));
        radiusButton = findViewById(R.id.radiusButton);
        radiusButton.setOnClickListener(new QueryRadiusClickListener(this));
        // ICAO is checked by default; a restored circle query changes this further down.
        selectQueryType(0, false);

        if (AppUtils.isMgrsFormat(FIFActivity.coordinateUnit)) {
            // MGRS format
            findViewById(R.id.longitudeLabel).setVisibility(View.INVISIBLE);
            findViewById(R.id.longitude).setVisibility(View.INVISIBLE);

            TextView label = findViewById(R.id.latitudeLabel);
            label.setText(AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true));
        }

        // radius label and seek bar
        radiusLabel = findViewById(R.id.radiusLabel);
        SeekBar bar = findViewById(R.id.radius);
        bar.setMax(SEEK_BAR_RADIUS_RANGE);

        // route strip width label and seek bar
        stripLabel = findViewById(R.id.routeStripWidthLabel);
        // bar is left on the strip bar here, which the route-strip branch below uses directly; the
        // other branch fetches the radius bar again.
        bar = findViewById(R.id.routeStripWidth);
        bar.setMax(SEEK_BAR_STRIP_RANGE);

        // ---- process parameters (coordinates and so on)
        NotamQuery query = null;
        Intent i = getIntent();

        // restore query
        if (i.hasExtra(QUERY_KEY)) {
            Bundle bundle = i.getExtras();
            String text = bundle.getString(QUERY_KEY, "");
            query = NotamQuery.fromJson(text);

            // Stored coordinates with no ICAO codes force the circle type, whatever type the JSON
            // held.
            if (query.icao.isEmpty() && query.latitude != -1000000f && query.longitude != -1000000f) {
                // coordinates without ICAO codes: circle query
                query.type = 1;
            }
        }

        // create new
        if (query == null) {
            // A fresh query takes radius and strip width from stored preferences.
            query = new NotamQuery();

            query.loadRadius(this);
            query.loadRouteStripWidth(this);
        }

        // set from original
        originNotamQuery = query;

        if (query.type == NotamQuery.RECTANGLE) {
            // route strip
            findViewById(R.id.icaoCodeLayout).setVisibility(View.GONE);
            findViewById(R.id.radiusLayout).setVisibility(View.GONE);

            AppCompatTextView rectDesc = findViewById(R.id.rectDescription);
            rectDesc.setText(query.description);
            bar.setProgress(clampStripWidth(query.routeStripWidth_nm) - 10);
            // The listener is attached after setProgress, so setting the starting value does not
            // fire it.
            bar.setOnSeekBarChangeListener(new QuerySeekBarListener(this));
        }
        else {
            // ICAO codes or circle
            findViewById(R.id.rectLayout).setVisibility(View.GONE);
            // query.type is used as the button index directly.
            selectQueryType(query.type, false);
            EditText edit = findViewById(R.id.icaoCodes);
            edit.setText(query.icao);

            AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(), R.id.latitude, R.id.longitude,
                    query.latitude, query.longitude);

            bar = findViewById(R.id.radius);
            bar.setProgress(clampRadius(query.radius_nm) - 10);
            bar.setOnSeekBarChangeListener(new QueryRangeSeekBarListener(this));
        }

        // The text watchers are added after the fields are filled, so the restored text does not
        // trigger them.
        EditText edit = findViewById(R.id.longitude);
        edit.addTextChangedListener(new QueryTextWatcher(this));
        edit = findViewById(R.id.latitude);
        edit.addTextChangedListener(new QueryTextChangeWatcher(this));
        edit = findViewById(R.id.icaoCodes);
        edit.addTextChangedListener(new IcaoCodesTextWatcher(this));

        yTopToastOffset = InfoDialogManager.getToastYOffsetTop(); // default toast offset from top

        // adjust toast position under title bar
        TitleBarView titleBarView = findViewById(R.id.titleBar);
        // Posted so it runs on the UI thread after onCreate has returned, once the title bar is
        // laid out.
        titleBarView.post(new TitleBarLayoutRunnable(this, titleBarView));

        // show request counter
        if (LicenceManager.isWhitelisted()) {
            AppCompatTextView tv = findViewById(R.id.requestNum);
            tv.setVisibility(View.VISIBLE);
            tv.setText("RequestNum: " + NotamFaaHelper.requestNum);
        }

        getOnBackPressedDispatcher().addCallback(this, new QueryBackCallback(this));
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();

        // interrupt only sets the thread's flag; whether the download stops depends on the
        // thread's own code.
        if ((downloadThread != null) && !downloadThread.isInterrupted())
            downloadThread.interrupt();
    }


    public void onGpsPressed(View view) {
        // Both coordinates must differ from the -1000000 marker before they are copied; otherwise
        // a short toast reports that there is no GPS fix.
        if (NavigationState.currLatitude != -1000000f && NavigationState.currLongitude != -1000000f) {
            // current location
            AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(), R.id.latitude, R.id.longitude,
                    NavigationState.currLatitude, NavigationState.currLongitude);
        } else InfoDialogManager.showToastResource(this, R.string.dialogs_noGPSFix,
                Toast.LENGTH_SHORT);
    }


    // 'Select from database' button
    public void onNavDatabasePressed(View view) {

        // create default settings
        NavSettings settings = new NavSettings(this);
        settings.showDirectory(this, "", -1);

        // Any failure to launch is only printed, and the screen stays as it is.
        try {
            Intent i = new Intent(this, NavItemList.class);
            i.putExtra("NavItemList.settings", settings.toJson());
            navDatabaseLauncher.launch(i, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 'Download from FAA' button
    public void onOkPressed(View view) {
        // A null query means nothing is downloaded; buildQuery has already shown why, except when
        // no query type is checked.
        NotamQuery query = buildQuery();
        if (query != null) {
            // query created, download it
            ActivityHelper.lockOrientation(this);

            // show progress dialog
            ProgressDlg progressDlg = ProgressDlg.showWithoutListener(this,
                    getString(R.string.dialogs_Downloading), getString(R.string.dialogs_PleaseWait), hideUi);

            // run download thread
            downloadThread = new QueryThread(this, query, progressDlg);
            // The thread is kept so that onDestroy can interrupt it.
            downloadThread.start();
        }
    }


    // 'Used stored query' button
    public void onUseStored(View view) {
        // Returns the query without downloading; the caller shows the NOTAMs it already has for
        // it.
        NotamQuery query = buildQuery();
        if (query != null) {
            // query created, return it
            Intent i = new Intent();
            i.putExtra(ACTION_KEY, ACTION_DISPLAY_NOTAMS);
            i.putExtra(QUERY_KEY, NotamQuery.toJson(query));
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
