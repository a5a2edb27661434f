/*
 * Shows the decoded TAF for one ICAO code as a forecast list and, when the layout has room, as
 * weather charts. onCreate builds the adapter and views, then either reads the TAF straight from
 * MetarTafDatabase through loadTaf or starts a TafLoadTask. TafViewModel carries the ICAO and the
 * loaded TAF across activity recreation. loadTaf gives the report to the adapter and calls
 * updateCharts, which merges the forecast groups into a WeatherTimeline for the charts. The menu
 * switches between UTC and local time and between cloud icons and text; each choice is saved to
 * the default shared preferences and then redrawn.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import androidx.recyclerview.widget.DividerItemDecoration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseActivity;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.adapters.TafAdapter;
import gps.ils.vor.glasscockpit.data.metar_taf.Forecast;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafDatabase;
import gps.ils.vor.glasscockpit.data.metar_taf.SkyCondition;
import gps.ils.vor.glasscockpit.data.metar_taf.TafReport;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherColorRules;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherTimeline;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import gps.ils.vor.glasscockpit.views.WeatherChartsContainer;
import androidx.lifecycle.ViewModelProvider;

// ─── Activity ─────────────────────────────────────────────────────────────────

/**
 * TafActivity — displays the decoded TAF forecast for a given airport ICAO code.
 *
 * The ICAO code is passed in ICAO_KEY; DOWNLOAD_OK_KEY optionally carries
 * the result of a previous TAF download.
 *
 * The result Intent is empty (TAF is display-only).
 */
public class TafActivity
        extends BaseActivity {

    // ── Constants ─────────────────────────────────────────────────

    public static final String ICAO_KEY = "TafActivity.icaoKey";
    /**
     * If this extra is present, the caller has already attempted the download, so no new one
     * starts. Its boolean value tells loadTaf which toast to show.
     */
    public static final String DOWNLOAD_OK_KEY = "TafActivity.downloadOk";

    public static final int HOURS_BEFORE_NOW = 24;

    /**
     * Chart type codes passed to the weather charts container in onCreate.
     */
    private static final int[] CHART_TYPES = {
        4,
        5,
    };

    // ── State ─────────────────────────────────────────────────────

    private TafViewModel vm;
    /**
     * Stays empty until it is read from the intent; if the ICAO is empty, onCreate finishes the
     * activity at once.
     */
    private String icao = "";
    /**
     * Stays null until loadTaf finds a database entry; while it is null, updateCharts hides the
     * weather layout.
     */
    private TafReport taf = null;

    private RecyclerView recyclerView = null;
    private TafAdapter adapter = null;
    /**
     * onResume compares this with the stored preference to catch a change made on another screen.
     */
    private boolean isUTC = true;
    private boolean isLandscape = false;
    private boolean showCloudIcons = true;

    /**
     * Comes from ActivityHelper.setupActivity and is handed on to the options ListDialog.
     */
    private boolean hideUi = false;

    // ── Inner: ViewModel ──────────────────────────────────────────

    public static class TafViewModel
            extends ViewModel {
        /**
         * This is false only on the very first creation. After that it sends recreated activities
         * down the branch that reuses icao and taf instead of reading the intent again.
         */
        boolean initialized = false;
        String icao = "";
        TafReport taf = null;
    }

    // ── Lifecycle ─────────────────────────────────────────────────

    @Override
    public final void attachBaseContext(Context base) {
        // The locale has to be applied to the base context before it reaches super, so that
        // resources resolve in that locale.
        super.attachBaseContext(ActivityHelper.applyLocale(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ── Standard activity setup ───────────────────────────────
        hideUi = ActivityHelper.setupActivity(
                getClass().getName(), this,
                R.layout.activity_taf, R.id.mainLayout, true );
        // The screen stays on for as long as this activity is in the foreground.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        // Orientation is read once per creation; only landscape fills the header detail views in
        // showTafDetails.
        isLandscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        // ── Read saved preferences ────────────────────────────────
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isUTC = TimeDisplayPrefs.loadUtcSetting(prefs);
        // The setting is kept as the strings "1" and "0", and a missing value counts as "1", so
        // icons are the default; handleMenuItem writes the same key.
        showCloudIcons = prefs.getString("TafActivity.showCloudIcons","1") .equalsIgnoreCase("1");

        // ── Save initial UTC setting ───────────────────────────────
        TimeDisplayPrefs.saveUtcSetting(
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(this), isUTC);

        // ── Setup RecyclerView ────────────────────────────────────
        adapter = new TafAdapter(this, isUTC, isLandscape, showCloudIcons);
        // The same listener class also serves the charts; its tick callback clears the adapter's
        // clicked forecast through refreshAdapter.
        adapter.setForecastClickListener(new TafChartTapListener(this));
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // ── Swipe-to-refresh ──────────────────────────────────────
        SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshHandler(this, swipeRefresh));

        // ── Wire chart views ──────────────────────────────────────
        WeatherChartsContainer chartsContainer =
                findViewById(R.id.weatherChartContainer);
        // The chart container may be missing from the inflated layout, so the wiring is skipped;
        // updateCharts makes the same check.
        if (chartsContainer != null) {
            chartsContainer.setChartTypes(CHART_TYPES);
            chartsContainer.setOnChartTapListener(new TafChartTapListener(this));
        }

        // ── Weather layout hidden until data loaded ────────────────
        View weatherLayout = findViewById(R.id.weatherLayout);
        // The layout stays hidden until updateCharts builds a timeline.
        if (weatherLayout != null) weatherLayout.setVisibility(View.GONE);

        // ── Setup ViewModel ───────────────────────────────────────
        vm = new ViewModelProvider(this).get(TafViewModel.class);
        // The ViewModel outlives a configuration change, so this branch runs only on the first
        // creation.
        if (!vm.initialized) {
            vm.initialized = true;

            // Get ICAO from intent
            Intent prevIntent = getIntent();
            // A missing key falls back to an empty string, which the check below treats as no
            // airport.
            icao = prevIntent.getExtras().getString(ICAO_KEY, "");
            vm.icao = icao;
            // With no ICAO, the activity finishes before the back handler, colour scheme and title
            // bar are set up.
            if (icao == null || icao.isEmpty()) {
                finishWithoutResult();
                return;
            }

            // If the extra is present, the download outcome is already known, so the TAF is read
            // from the database without downloading again.
            if (prevIntent.hasExtra(DOWNLOAD_OK_KEY) ) {
                boolean downloadOk = prevIntent.getBooleanExtra(
                        DOWNLOAD_OK_KEY, true );
                loadTaf( downloadOk );
            }
            else {
                // Start loading TAF
                new TafLoadTask(this, this).execute();
            }
        } else {
            // Recreated activity: the TAF held in vm is replaced by the latest database entry
            // inside loadTaf. With no TAF loaded yet the first download was still running, and its
            // task ends with the old activity, so the download starts again here.
            icao = vm.icao;
            taf = vm.taf;
            if (taf == null)
                new TafLoadTask(this, this).execute();
            else
                loadTaf( true );
        }

        // ── Setup back-button handler ─────────────────────────────
        getOnBackPressedDispatcher().addCallback( this, new TafBackCallback(this) );

        // ── Apply color scheme to the whole layout ────────────────
        try {
            // Colour setup sits inside the try block, so any failure here is only printed, and
            // onCreate still goes on to wire the title bar.
            WeatherColorRules rules = new WeatherColorRules(this);
            String title = getString(R.string.ColorSchemeDlg_Title);
            String h = title + ": " + rules.getSchemeName(this);
            TextView colorSchemeInfo = findViewById(R.id.colorSchemeInfo);
            colorSchemeInfo.setText(h);

            // The colour rules are applied to the rule views found anywhere under the window's
            // decor view.
            MetarActivity.setupColorRuleViews(getWindow().getDecorView(), rules);
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }

        // On the title bar, back finishes the activity with an empty result, and the right button
        // opens the options menu.
        TitleBarView titleBarView = findViewById( R.id.titleBar );
        titleBarView.setListener( new TafTitleBarListener(this) );
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The preference may have changed while another screen was in front. A mismatch is routed
        // through handleMenuItem, which applies it. For example, if this screen shows UTC and the
        // stored value is local time, the command is localTime, so isUTC becomes false and the
        // list and charts are redrawn.
        if( adapter != null ) {
            boolean isUTC = TimeDisplayPrefs.loadUtcSetting(
                    androidx.preference.PreferenceManager.getDefaultSharedPreferences(this) );
            if( isUTC != this.isUTC ) {
                int cmdId = this.isUTC ? R.id.localTime : R.id.utcTime;
                handleMenuItem( cmdId );
            }
        }
    }

    // ── Data loading ──────────────────────────────────────────────

    public final void loadTaf(boolean downloadOk) {
        // The newest stored TAF is used whether or not the download worked. It is copied into the
        // ViewModel so that a recreated activity can reuse it.
        taf = MetarTafDatabase.getLatestTaf(icao);
        if (vm != null)
            vm.taf = taf;
        // If no TAF is stored, the toast shows not-found when the download worked and a download
        // error when it failed; either way the activity finishes.
        if (taf == null) {
            if (downloadOk)
                InfoDialogManager.showToastResource(
                        this,R.string.Taf_NotFound,Toast.LENGTH_LONG);
            else
                InfoDialogManager.showToastResource(
                        this, R.string.error_DownloadError, Toast.LENGTH_LONG);

            finishWithoutResult();
            return;
        }
        else {
            // If the download failed but an older TAF is stored, the screen warns that database
            // data is being shown and then carries on.
            if (!downloadOk)
                InfoDialogManager.showToastResource(
                        this, R.string.error_DownloadErrorUsedDatabase, Toast.LENGTH_LONG);
        }
        if (isLandscape)
            showTafDetails();

        taf.setInitialWeatherIndicator();
        adapter.setTaf(taf);
        // This runs after the adapter gets the TAF, because the charts are given the adapter's
        // time zone.
        updateCharts();
    }

    // ── Display ───────────────────────────────────────────────────

    public final void showTafDetails() {
        TextView txt;

        // ── Header ────────────────────────────────────────────────
        txt = findViewById(R.id.icaoCode);
        txt.setText( taf.icao );
        txt = findViewById( R.id.airportName );
        txt.setText( taf.airportName );

        // ── Issued ────────────────────────────────────────────────
        TextView text = (TextView) findViewById( R.id.issued);
        // Issue time and validity times use the adapter's time zone along with the current UTC or
        // local choice, so they follow menu changes.
        AppUtils.setDateTimeText(text, taf.issueTime,
                adapter.getTimeZone(),
                true, isUTC, this);

        // ── Valid from ────────────────────────────────────────────
        text = (TextView) findViewById( R.id.validFrom);
        AppUtils.setDateTimeText(text, taf.validFrom,
                adapter.getTimeZone(),
                true, isUTC, this);

        // ── Valid to ──────────────────────────────────────────────
        text = (TextView) findViewById(R.id.validTo);
        AppUtils.setDateTimeText(text, taf.validTo,
                adapter.getTimeZone(),
                true, isUTC, this);

        // ── Remarks ─────────────────────────────────────────────
        text = (TextView) findViewById(R.id.remarks);
        // An empty remarks string hides the view; remarks must not be null here.
        if (taf.remarks.isEmpty())
            text.setVisibility(View.GONE);
        else {
            text.setVisibility(View.VISIBLE);
            text.setText( taf.remarks );
        }

        // ── Raw TAF text ──────────────────────────────────────────
        txt = findViewById(R.id.raw);
        txt.setText( taf.raw );
    }

    /** Finish with an empty result (TAF is display-only). */
    public final void finishWithoutResult() {
        // The result is always RESULT_CANCELED with an empty intent, because this screen returns
        // no data.
        setResult( RESULT_CANCELED, new Intent() );
        finish();
    }

    // ── Menu handler ──────────────────────────────────────────────

    public final void handleMenuItem(int itemId) {
        // Each branch updates the field, saves it, pushes it to the adapter and redraws. The time
        // branches also refresh the landscape details and the charts, since those show times. Any
        // other id is ignored.
        SharedPreferences prefs;
        switch (itemId) {
            case R.id.utcTime:
                isUTC = true;
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                TimeDisplayPrefs.saveUtcSetting( prefs, isUTC );
                adapter.setUTC( isUTC );
                adapter.notifyDataSetChanged();
                if (isLandscape) showTafDetails();
                updateCharts();
                return;

            case R.id.localTime:
                isUTC = false;
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                TimeDisplayPrefs.saveUtcSetting(prefs, isUTC);
                adapter.setUTC( isUTC );
                adapter.notifyDataSetChanged();
                if (isLandscape) showTafDetails();
                updateCharts();
                return;

            case R.id.showIcon:
                showCloudIcons = true;
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("TafActivity.showCloudIcons","1");
                // commit writes synchronously, so the new value is already stored when the list
                // redraws.
                edit.commit();
                adapter.setShowCloudIcons( showCloudIcons );
                adapter.notifyDataSetChanged();
                return;

            case R.id.showText:
                showCloudIcons = false;
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                edit = prefs.edit();
                edit.putString("TafActivity.showCloudIcons","0");
                edit.commit();
                adapter.setShowCloudIcons(showCloudIcons);
                adapter.notifyDataSetChanged();
                return;
        }
    }

    // ── Options menu / dialog ─────────────────────────────────────

    public static void showOptionsMenu(TafActivity tafActivity) {
        // Builds a two-column menu from taf_menu, marks the current time and cloud choices as
        // selected, and shows it in a ListDialog.
        ContextMenuBuilder b = new ContextMenuBuilder( tafActivity );
        b.setType(1);
        b.setColumns( 2, 2 );
        b.enableIntelligentLandscape();
        b.setRootTitleRes(R.string.term_DateTime);
        // If the menu resource fails to load, no dialog is shown.
        if( !b.loadMenu(R.menu.taf_menu) )
            return;
        // Once the menu has items, all four ids must exist in it, because each findItemById result
        // is dereferenced without a check.
        if (b.getItemCount() > 0) {
            if(  tafActivity.isUTC )
                b.findItemById( R.id.utcTime ).selected = true;
            else
                b.findItemById(R.id.localTime).selected = true;
            if( tafActivity.showCloudIcons )
                b.findItemById( R.id.showIcon ).selected = true;
            else
                b.findItemById( R.id.showText ).selected = true;

            // Only one ListDialog is shown at a time; while one is open, this call does nothing.
            if( !ListDialog.isOpen() ) {
                int selectedIdx = -1;
                ListDialog dlg = new ListDialog(tafActivity, b, selectedIdx,
                   new TafHoursListener(tafActivity), new TafEmptyListener(tafActivity),
                   tafActivity.hideUi );
                dlg.setStyle(1);
                // Showing a dialog on an activity that is finishing is skipped.
                if (!tafActivity.isFinishing())
                    dlg.show();
            }
        }
    }

    /**
     * Called from TafChartTapListener's tick callback to clear the forecast that is highlighted in
     * the list.
     */
    public static void refreshAdapter(TafActivity activity) {
        activity.adapter.resetClickedForecast();
    }

    public static boolean isHideUi(TafActivity activity) {
        return activity.hideUi;
    }

    public static String getIcao(TafActivity activity) {
        return activity.icao;
    }

    /** Builds and attaches the weather timeline to the chart container. */
    public final void updateCharts() {
        // Layouts that lack the weather views get no charts at all.
        View weatherLayout = findViewById( R.id.weatherLayout );
        WeatherChartsContainer chartsContainer = findViewById(R.id.weatherChartContainer);
        if (weatherLayout == null || chartsContainer == null)
            return;

        WeatherTimeline timeline = null;
        // The first pass walks the base and trend groups in order and records the prevailing state
        // with its change points. If at least two prevailing points result, a second pass adds the
        // remaining groups as temporary blocks.
        if (taf != null) {
            WeatherColorRules rules = new WeatherColorRules( this );
            long nowMs = AppUtils.getUtcNowMillis();
            WeatherTimeline.WeatherState bestState;
            timeline = null;
            int ruleIdx = WeatherTimeline.DEFAULT_INDEX;

            // A timeline needs at least one forecast and a positive validity range whose end lies
            // after its start.
            if( taf.forecastList != null && !taf.forecastList.isEmpty() && taf.validFrom > 0 && taf.validTo > taf.validFrom ) {
                timeline = new WeatherTimeline();
                timeline.validFrom = taf.validFrom;
                timeline.validTo = taf.validTo;
                timeline.nowMs = nowMs;
                timeline.latitude = taf.latitude;
                timeline.longitude = taf.longitude;

                WeatherTimeline.WeatherState currentState = null;
                for( Forecast fc : taf.forecastList ) {
                    // Groups whose indicator is non-empty and not a trend are left for the
                    // temporary-block pass below.
                    if (!fc.changeIndicator.isEmpty() && !Forecast.isTrendIndicator(fc.changeIndicator))
                        continue;

                    // The base group, and any group that arrives while no state exists yet, starts
                    // a prevailing state at its own start time, or at the TAF validity start when
                    // its own is zero.
                    if (currentState == null || fc.changeIndicator.isEmpty() || fc.changeIndicator.equalsIgnoreCase("INITIAL WX")) {
                        bestState = WeatherTimeline.mergeForecast(fc, currentState, rules);
                        long prevailStart = fc.timeFrom > 0 ? fc.timeFrom : timeline.validFrom;
                        timeline.addPrevailing(bestState.copyAt(prevailStart, true));
                        currentState = bestState;
                    }
                    else if (fc.changeIndicator.equalsIgnoreCase("BECMG")) {
                        // A BECMG period is drawn as three stages: the old state until the start,
                        // a worst-of-both intermediate until the end, and then the new state.
                        long becmgStart = fc.timeFrom;
                        long becmgEnd = WeatherTimeline.getChangeEnd(taf, fc);
                        WeatherTimeline.WeatherState forecastState = WeatherTimeline.mergeForecast(fc, currentState, rules);

                        // ── Intermediate state = lower of start/end ──
                        WeatherTimeline.WeatherState intermediate =
                                currentState.copyAt(0L, true);

                        // Visibility — take lower
                        if (currentState.visibility != -1E06F
                                && forecastState.visibility != -1E06F
                                && forecastState.visibility < currentState.visibility)
                            intermediate.visibility = forecastState.visibility;
                        else if (currentState.visibility == -1E06F)
                            intermediate.visibility = forecastState.visibility;

                        // Wind — take higher wind force
                        if (currentState.windSpeed != -1E06F
                                && forecastState.windSpeed != -1E06F) {
                            // Multiplying the speed by 1000 makes sustained speed decide, with the
                            // gust used only to break ties. For example, 10 gusting 25 gives
                            // 10025, which loses to a steady 15 at 15000, so the intermediate
                            // state takes the 15.
                            float curForce = currentState.windSpeed * 1000
                                    + (currentState.windGustSpeed > 0 ? currentState.windGustSpeed : 0);
                            float fcForce = forecastState.windSpeed * 1000
                                    + (forecastState.windGustSpeed > 0 ? forecastState.windGustSpeed : 0);
                            if (fcForce > curForce) {
                                intermediate.windDir = forecastState.windDir;
                                intermediate.windSpeed = forecastState.windSpeed;
                                intermediate.windGustSpeed = forecastState.windGustSpeed;
                            }
                        } else if (currentState.windSpeed == -1E06F) {
                            intermediate.windDir = forecastState.windDir;
                            intermediate.windSpeed = forecastState.windSpeed;
                            intermediate.windGustSpeed = forecastState.windGustSpeed;
                        }

                        // Clouds — take lower ceiling; compare the second measure when equal
                        float fcCeil = WeatherTimeline.getCeiling(forecastState, true);
                        float curCeil = WeatherTimeline.getCeiling(currentState, true);
                        int cmp = Float.compare(fcCeil, curCeil);
                        if (cmp == 0) {
                            float fcFlight = WeatherTimeline.getCeiling(forecastState, false);
                            float curFlight = WeatherTimeline.getCeiling(currentState, false);
                            cmp = Float.compare(fcFlight, curFlight);
                        }
                        // A lower forecast ceiling replaces both the sky layers and the vertical
                        // visibility together, so the two always come from the same state.
                        if (cmp < 0) {
                            intermediate.skyConditionArr =
                                    forecastState.skyConditionArr;
                            intermediate.verticalVisibility =
                                    forecastState.verticalVisibility;
                        }

                        // ── Compute intermediate rule color ──
                        float iVis = intermediate.visibility;
                        SkyCondition[] iSky = intermediate.skyConditionArr;
                        float iVV = intermediate.verticalVisibility;

                        // A rule can be matched only when sky layers exist and the visibility is
                        // valid. Otherwise the order is -1 and the colour is 0.
                        int iOrder = (iSky != null && WeatherColorRules.isValid(iVis))
                                ? rules.findRuleIndex(iVis, iSky, iVV) : -1;
                        intermediate.ruleOrder = iOrder;
                        intermediate.categoryColor =
                                iOrder >= 0 ? rules.getRuleColor(iOrder) : 0;

                        // Two change points are added, one at the BECMG start and one at its end,
                        // and the forecast state then becomes current.
                        timeline.addStateChange(becmgStart, currentState, intermediate);
                        timeline.addStateChange(becmgEnd, intermediate, forecastState);
                        currentState = forecastState;
                    }
                    else {
                        // Other trend changes switch the state at their start time
                        bestState = WeatherTimeline.mergeForecast(fc, currentState,rules);
                        timeline.addStateChange( fc.timeFrom, currentState, bestState );
                        currentState = bestState;
                    }
                }

                // The last state is closed at the end of validity, so the final segment covers the
                // rest of the validity period.
                if( currentState != null )
                    timeline.addPrevailing( currentState.copyAt( timeline.validTo, false) );

                // Fewer than two prevailing points cannot span a period, so the charts are hidden.
                if( timeline.prevailing.size() < 2 ) {
                    timeline = null;
                }

                if( timeline != null ) { // Add TEMPO blocks
                    for( Forecast fc : taf.forecastList ) {
                        // Only the groups skipped in the first pass, those with a non-empty
                        // non-trend indicator, become temporary blocks.
                        boolean skip = fc.changeIndicator.isEmpty() ||
                                Forecast.isTrendIndicator(fc.changeIndicator);
                        if( skip )
                            continue;

                        // Blocks are clipped to the validity window, and any that end up empty are
                        // dropped. For example, a block from 06:00 to 12:00 with validity ending
                        // at 10:00 is kept as 06:00 to 10:00.
                        if( fc.timeTo > fc.timeFrom ) {
                            WeatherTimeline.ForecastPeriod tp = new WeatherTimeline.ForecastPeriod();
                            tp.timeFrom = Math.max(fc.timeFrom, timeline.validFrom);
                            tp.timeTo = Math.min(fc.timeTo, timeline.validTo);
                            if (tp.timeTo <= tp.timeFrom)
                                continue;

                            tp.visibility = fc.visibility;
                            if (fc.windSpeed != -1E06F) {
                                tp.windDir = fc.windDir;
                                tp.windSpeed = fc.windSpeed;
                                tp.windGustSpeed = fc.windGustSpeed;
                            }
                            if (fc.hasSkyCover()) tp.skyConditionArr = fc.skyConditionArr;
                            long at = tp.timeFrom;
                            // The base is the last prevailing point at or before the block start,
                            // or the first point if none is that early. It fills in a missing
                            // visibility or missing sky layers so the block can be coloured;
                            // vertical visibility always comes from the group itself.
                            WeatherTimeline.WeatherState base = timeline.prevailing.get(0);
                            for (WeatherTimeline.WeatherState p : timeline.prevailing) {
                                if (p.time > at) break;
                                base = p;
                            }
                            float vis = tp.visibility != -1E06F ? tp.visibility : base.visibility;
                            SkyCondition[] sky = tp.skyConditionArr != null
                                    ? tp.skyConditionArr : base.skyConditionArr;
                            float vvis = fc.verticalVisibility;
                            ruleIdx = (sky != null && WeatherColorRules.isValid(vis))
                                    ? rules.findRuleIndex(vis, sky, vvis) : -1;
                            // A block with no matching rule keeps its default order and colour.
                            if (ruleIdx >= 0) {
                                tp.ruleOrder = ruleIdx;
                                tp.categoryColor = rules.getRuleColor(ruleIdx);
                            }
                            timeline.temps.add(tp);
                        }
                    }
                }
            }
        }
        // If no usable timeline was built, the weather layout is hidden and the charts are left
        // untouched.
        if (timeline == null) {
            weatherLayout.setVisibility( View.GONE );
            return;
        }
        weatherLayout.setVisibility( View.VISIBLE );
        // The timeline is drawn in the adapter's time zone, the same one the list uses.
        chartsContainer.setMetarData( timeline, adapter.getTimeZone() );
    }
}
