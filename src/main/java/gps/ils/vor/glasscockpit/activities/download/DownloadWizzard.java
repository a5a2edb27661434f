/*
 * Runs a three-step download flow: the user picks countries, flight rules and heliports; a summary
 * then works out what to fetch in four categories (nav database, maps, terrain tiles, airport
 * docs) with size estimates; and a download queue fills per-category progress rows. All flow state
 * lives in WizardViewModel, so the chosen content, the current step and the per-item states
 * survive activity recreation, and onCreate only redraws the views from it. Slow work runs on
 * threads started here (country loading, summary refresh, selection results, tile lists, the
 * download queue), and rows are redrawn on the UI thread. Tapping a map or docs summary row opens
 * a selection activity whose result rebuilds just that category. The one-slot cancel array is
 * shared by reference with every download call.
 */
package gps.ils.vor.glasscockpit.activities.download;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModel;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.MapFileInfo;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.elev.ElevationFileInfo;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.opengl.MapSource;
import gps.ils.vor.glasscockpit.opengl.TileMapManager;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AiracImportOptions;
import gps.ils.vor.glasscockpit.tools.CountryBoundingBox;
import gps.ils.vor.glasscockpit.tools.DocCatalog;
import gps.ils.vor.glasscockpit.tools.DownloadForegroundService;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.HttpHelper;
import gps.ils.vor.glasscockpit.tools.NavDatabaseVersion;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Download Wizzard.
 *
 * A single activity that downloads the navigation database, maps, terrain data
 * and airport docs for the selected countries in one go.
 *
 * Steps: country selection -> download summary -> download progress.
 * Tapping a summary row opens the category selection activity with the
 * current content pre-selected.
 */
public class DownloadWizzard extends AppCompatActivity {

    /** Category indices, shared by the ViewModel, the UI rows and the selection launcher */
    static final int CAT_NAV_DB  = 0;
    static final int CAT_MAP     = 1;
    static final int CAT_TERRAIN = 2;
    static final int CAT_DOCS    = 3;
    /**
     * Sizes the items array and bounds every per-category loop; the row id, icon and title arrays
     * below must have exactly this many entries, in the same order as the CAT_ indices.
     */
    private static final int CAT_NUM = 4;

    /** Summary/progress row view ids per category */
    private static final int[] SUMMARY_ROW_IDS = { R.id.rowNavDb, R.id.rowMap, R.id.rowTerrain, R.id.rowDocs };
    /**
     * Both row sets use the same inner view ids (rowIcon, rowTitle, rowDetail, rowSize and
     * others), so one index selects a category in either step.
     */
    private static final int[] PROGRESS_ROW_IDS = { R.id.progRowNavDb, R.id.progRowMap, R.id.progRowTerrain, R.id.progRowDocs };
    private static final int[] ROW_ICONS = {
            R.drawable.icon_download_database_white, R.drawable.icon_map_download_white,
            R.drawable.icon_elev_download__white, R.drawable.icon_document_white };
    private static final int[] ROW_TITLES = {
            R.string.mainmenu_n_downloadWorldNavDatabase, R.string.mainmenu_n_downloadRMaps,
            R.string.mainmenu_n_terrainDataManager, R.string.mainmenu_n_AirportDocs };

    /** Flight rules */
    private static final int RULES_VFR = 0;
    /**
     * Stored in vm.flightRules by onContinue; showSummary turns it into import options: VFR takes
     * VFR terminal waypoints and may take obstacles, IFR takes IFR waypoints and IFR_HP data, and
     * BOTH takes all of them.
     */
    private static final int RULES_IFR = 1;
    private static final int RULES_BOTH = 2;

    /** Factor applied to the listed docs size for the size estimate */
    private static final float DOCS_SIZE_FACTOR = 2.2f;

    /** Estimated size of one terrain tile download */
    private static final long TERRAIN_PER_FILE_BYTES = 85000000L;           // 85 MB per tile

    /** Wizzard steps */
    private static final int STEP_COUNTRIES = 0;
    /**
     * Kept in vm.step by showStep; each step is one container view, and handleMenuAction walks
     * back from progress to exit, from summary to countries, and from countries to exit.
     */
    private static final int STEP_SUMMARY = 1;
    private static final int STEP_PROGRESS = 2;

    /** Item download states */
    static final int STATE_WAITING = 0;
    /**
     * WAITING is the initial state; DOWNLOADING and IMPORTING count their fraction toward overall
     * progress, DONE counts the full size, ERROR enables the retry button once the queue is idle,
     * and SKIPPED marks a category with nothing to fetch.
     */
    static final int STATE_DOWNLOADING = 1;
    static final int STATE_IMPORTING = 2;
    static final int STATE_DONE = 3;
    static final int STATE_ERROR = 4;
    static final int STATE_SKIPPED = 5;

    /** ViewModel - survives activity recreation */
    public static class WizardViewModel extends ViewModel {
        /**
         * Guards the one-time country and bounding box load in onCreate; it is set before the load
         * thread starts, so a recreation during loading does not start a second load.
         */
        boolean initialized = false;
        ArrayList<CountryEntry> countryList = new ArrayList<>();
        ArrayList<CountryBoundingBox> bboxList = new ArrayList<>();
        NavDatabaseVersion navInfo = new NavDatabaseVersion();
        DocCatalog docInfo = new DocCatalog();
        /**
         * One summary per category; showSummary and the build*Item methods replace an entry with a
         * new DownloadItem instead of clearing it, so old selections never leak into a rebuilt
         * category.
         */
        DownloadItem[] items = new DownloadItem[CAT_NUM];
        int step = 0;
        int flightRules = RULES_VFR;
        boolean heliports = false;
        /**
         * Set by startQueue; while true a second start, a retry and the retry buttons are all
         * blocked, and back asks before leaving.
         */
        boolean queueRunning = false;                                       // Download queue running
        boolean queueFinished = false;
        /**
         * These four flags go back to the caller in finishWithResult so it can tell which kinds of
         * data changed.
         */
        boolean wasNavImported = false;
        boolean wasTerrainImported = false;
        boolean wasMapDownloaded = false;
        boolean mapChanged = false;
        /**
         * -1 means no selection activity is open; launchSelection sets it just before launching
         * and onSelectionResult reads and resets it.
         */
        int changeSelectionCat = -1;                                        // Category the selection activity was launched for

        /**
         * Fills every slot, so items[cat] is never null even before a summary has been built.
         */
        public WizardViewModel() {
            for (int i = 0; i < CAT_NUM; i++)
                items[i] = new DownloadItem();
        }
    }

    /**
     * One display name with every code that shares that name in the country list asset (compared
     * case-insensitively); isSelected is toggled from the country list rows.
     */
    public static class CountryEntry {
        String name = "";
        ArrayList<String> codes = new ArrayList<>();
        boolean isSelected = false;
    }

    /** Summary state of one category, shared across the steps */
    public static class DownloadItem {
        /**
         * Starts as WAITING; for categories with nothing to fetch the builders set SKIPPED
         * instead.
         */
        int state = STATE_WAITING;
        /**
         * Decimal bytes; the nav value comes from the HTTP Content-Length, maps from the listed
         * sizes, docs and terrain are estimates.
         */
        long sizeBytes = 0;
        String detail = "";                                                 // Summary text (country names/map name/files count)
        /**
         * Only active items count toward the total size and overall progress and show a size
         * instead of a dash.
         */
        boolean active = false;                                             // Something to download exists for the category

        // Concrete content selected for download
        AiracImportOptions navOptions = null;
        /**
         * File name on the server under /nav/v1/, taken from the version info in showSummary.
         */
        String navFileName = "";
        ArrayList<DownloadTopoMap.MapEntry> maps = new ArrayList<>();
        ArrayList<ElevationFileInfo> tiles = new ArrayList<>();
        ArrayList<MapFileInfo> docs = new ArrayList<>();

        // Live progress (0 .. 1)
        float fraction = 0f;
        /**
         * fraction covers the whole item including import and drives the progress bar, while
         * downloadFraction covers only the transfer and drives the downloaded-bytes text.
         */
        float downloadFraction = 0f;
    }

    /**
     * Fetched in onCreate before anything reads it; every static helper reaches state through
     * w.vm.
     */
    private WizardViewModel vm;
    private CountryAdapter adapter = null;
    /**
     * Result of setupActivity, passed on to every dialog the wizard opens.
     */
    private boolean hideUi = false;
    /**
     * An array so download calls hold a reference and see later writes; onDestroy sets it when the
     * activity really finishes, and startQueue clears it for each new run.
     */
    private final boolean[] cancelArr = new boolean[1];                     // One-slot cancel flag passed to the downloads

    /** Launcher for the category selection activities (docs, maps) */
    private final ActivityResultLauncher<Intent> changeSelectionLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> onSelectionResult(this, (ActivityResult) result));

    /**
     * Wraps the base context with the app's locale before any resources are read.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ActivityHelper.applyLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Sets up the layout, locks orientation and builds every row before showStep, so the
        // restored step shows fully wired views.
        super.onCreate(savedInstanceState);
        hideUi = ActivityHelper.setupActivity(getClass().getName(), this,
                R.layout.activity_download_wizzard, R.id.mainLayout, true);
        ActivityHelper.lockOrientation(this);
        // Keeps the screen on for the whole activity so long downloads are not interrupted by the
        // display timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Returns the same ViewModel after recreation, which is what lets the else branch below
        // skip the reload.
        vm = (WizardViewModel) new androidx.lifecycle.ViewModelProvider(this).get(WizardViewModel.class);

        // Country recycler
        RecyclerView rv = findViewById(R.id.countryRecyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter wraps vm.countryList itself, so filling that list and calling
        // refreshCountryAdapter is enough to show new entries.
        adapter = new CountryAdapter(vm.countryList, new DownloadWizardStepListener(this));
        rv.setAdapter(adapter);
        findViewById(R.id.buttonContinue).setOnClickListener(v -> onContinue(this));
        // Switches to the progress step first, then queues all four categories; startQueue ignores
        // the tap when a queue is already running.
        findViewById(R.id.buttonDownloadAll).setOnClickListener(v -> {
            showStep(STEP_PROGRESS);
            startQueue(new int[] { CAT_NAV_DB, CAT_MAP, CAT_TERRAIN, CAT_DOCS });
        });
        // Hidden by startQueue while a queue runs.
        findViewById(R.id.buttonDone).setOnClickListener(v -> finishWithResult(Activity.RESULT_OK));

        // Summary + progress rows: icons and titles
        for (int cat = 0; cat < CAT_NUM; cat++) {
            // Summary and progress rows share a layout, so both get the same icon and title per
            // category.
            for (int rows[] : new int[][] { SUMMARY_ROW_IDS, PROGRESS_ROW_IDS }) {
                View row = findViewById(rows[cat]);
                ((AppCompatImageView)row.findViewById(R.id.rowIcon)).setImageResource(ROW_ICONS[cat]);
                ((TextView)row.findViewById(R.id.rowTitle)).setText(ROW_TITLES[cat]);
            }
        }

        // Progress rows: retry buttons; summary rows: tap opens selection
        for (int cat = 0; cat < CAT_NUM; cat++) {
            // Each progress row's retry button retries only its own category; retryItem decides
            // whether that is allowed.
            View retry = findViewById(PROGRESS_ROW_IDS[cat]).findViewById(R.id.rowRetry);
            final int c = cat;
            retry.setOnClickListener(v -> retryItem(this, c));
        }
        // The nav database row has no chevron and no click listener, so its content can only
        // change by going back to the country step.
        findViewById(SUMMARY_ROW_IDS[CAT_NAV_DB]).findViewById(R.id.rowChevron).setVisibility(View.INVISIBLE);
        for (int cat : new int[] { CAT_MAP, CAT_TERRAIN, CAT_DOCS }) {
            View row = findViewById(SUMMARY_ROW_IDS[cat]);
            row.findViewById(R.id.rowChevron).setVisibility(View.VISIBLE);
            final int c = cat;
            row.setOnClickListener(v -> launchSelection(this, c));
        }
        // Restores the radio buttons from the ViewModel so a recreated activity shows the rules
        // last confirmed with Continue.
        switch (vm.flightRules) {
            case RULES_IFR: ((RadioButton)findViewById(R.id.radioIfr)).setChecked(true); break;
            case RULES_BOTH: ((RadioButton)findViewById(R.id.radioBoth)).setChecked(true); break;
            default: ((RadioButton)findViewById(R.id.radioVfr)).setChecked(true); break;
        }
        ((CheckBox)findViewById(R.id.checkBoxHeliports)).setChecked(vm.heliports);

        // Restores whichever step was visible before recreation; on a first start vm.step is 0,
        // the country step.
        showStep(vm.step);

        // Title bar back and hardware back both go through handleMenuAction()
        ((TitleBarView)findViewById(R.id.titleBar)).setListener(new WizzardCallback(this));
        // Both back paths end in handleMenuAction, so stepping back and the cancel question behave
        // the same.
        getOnBackPressedDispatcher().addCallback(this, new WizzardBackCallback(this));

        // First creation loads countries and bounding boxes on a thread behind a progress dialog;
        // after recreation the ViewModel already holds them.
        if (!vm.initialized) {
            vm.initialized = true;
            ProgressDlg pd = ProgressDlg.showWithoutListener(this,
                    getString(R.string.dialogs_FillingListBox),
                    getString(R.string.dialogs_PleaseWait), hideUi);
            new CountryBboxLoadThread(this, pd).start();
        } else {
            // After activity recreation the ViewModel keeps the countries and summary, the views just need a refresh
            refreshCountryAdapter();
            updateSelectedCountriesText();
            // Summary rows are only redrawn when that step is showing; the progress rows are
            // handled separately below.
            if (vm.step == STEP_SUMMARY)
                updateSummaryRows();
            // A running queue keeps writing to vm.items, so redrawing every row and the overall
            // bar here brings the new views up to date.
            if (vm.step == STEP_PROGRESS) {
                for (int cat = 0; cat < CAT_NUM; cat++)
                    updateProgressRow(cat);
                updateOverallProgress();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // isFinishing is false when the activity is only being recreated, so a rotation or
        // configuration change leaves the queue running.
        if (isFinishing()) {
            // Full exit (not activity recreation) - cancel the queue
            cancelArr[0] = true;
            // Also raises the static stop flag used by the nav import; startQueue lowers it again
            // for the next run.
            DownloadNavDatabase.finishImportThread = true;
        }
        super.onDestroy();
    }

    /** Back action - step back, ask before cancelling a running queue, or exit */
    public static void handleMenuAction(DownloadWizzard w) {
        // Chooses the back behaviour from the current step stored in the ViewModel.
        switch (w.vm.step) {
            case STEP_PROGRESS:
                if (w.vm.queueRunning) {
                    // The question dialog gets two listeners from this class; the reaction to
                    // either answer lives in those listeners.
                    ConfirmDialog cd = new ConfirmDialog(w, new WizzardEmptyListener(w),
                            new WizzardImportFinishListener(w), w.hideUi);
                    cd.setTitle(R.string.dialogs_Question);
                    cd.setMessageResource(R.string.downloadWizzard_cancelQuestion);
                    cd.setIconResource(R.drawable.icon_question_white);
                    // Skips showing a dialog on an activity that is already finishing.
                    if (!w.isFinishing())
                        cd.show();
                } else {
                    // With the queue idle the progress step exits with RESULT_OK, whether or not
                    // anything downloaded.
                    w.finishWithResult(Activity.RESULT_OK);
                }
                break;

            case STEP_SUMMARY:
                w.showStep(STEP_COUNTRIES);                                 // From summary step back to countries
                break;

            case STEP_COUNTRIES:
            default:
                // Leaving from the country step reports RESULT_CANCELED, but the flags are still
                // attached, all of them false unless an earlier queue set them.
                w.finishWithResult(Activity.RESULT_CANCELED);
                break;
        }
    }

    /** Finish wizzard and return what was imported/downloaded */
    public final void finishWithResult(int resultCode) {
        // Packs the four change flags into the result intent before finishing.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(WAS_NAV_IMPORTED, vm.wasNavImported);
        returnIntent.putExtra(WAS_TERRAIN_IMPORTED, vm.wasTerrainImported);
        returnIntent.putExtra(WAS_MAP_DOWNLOADED, vm.wasMapDownloaded);
        // This extra uses a literal key rather than one of the constants at the end of the class.
        returnIntent.putExtra("mapChanged", vm.mapChanged);
        setResult(resultCode, returnIntent);
        finish();
    }

    /** Result of a category selection activity - rebuilds the category in a background thread */
    public static void onSelectionResult(DownloadWizzard w, ActivityResult result) {
        // Called by the launcher for maps and docs selections.
        WizardViewModel vm = w.vm;
        int cat = vm.changeSelectionCat;
        // Reset before the checks so a cancelled or failed result never leaves a stale category
        // behind for the next launch.
        vm.changeSelectionCat = -1;
        // A cancelled selection, or one with no data, leaves the current summary of that category
        // unchanged.
        if ((cat >= 0) && (result.getResultCode() == Activity.RESULT_OK)) {
            Intent data = result.getData();
            if (data != null) {
                ProgressDlg pd = ProgressDlg.showWithoutListener(w,
                        w.getString(R.string.downloadWizzard_Heading),
                        w.getString(R.string.dialogs_PleaseWait), w.hideUi);
                // Rebuilding needs network access, so it runs on a thread behind a progress
                // dialog.
                new ActivityResultThread(w, cat, data, pd).start();
            }
        }
    }

    /** Reads the country list (code;name per line) from the assets, codes grouped by name */
    public static void loadCountryCodes(DownloadWizzard w) {
        // Clears first so a repeated call does not duplicate entries. Example: lines "AB;Foo" then
        // "CD;foo" give one entry named "Foo" with codes AB and CD, because names are compared
        // case-insensitively.
        w.vm.countryList.clear();
        InputStream stream = null;
        try {
            stream = w.getResources().getAssets().open("countrycodes.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Splits at the first semicolon only, so anything after it, including further
                // semicolons, becomes the name.
                int sep = line.indexOf(";", 0);
                // Lines without a semicolon, such as blank lines, are skipped.
                if (sep == -1)
                    continue;
                String code = line.substring(0, sep);
                String name = line.substring(sep + 1);
                CountryEntry entry = null;
                // Linear search for an entry with the same name; each line scans the list built so
                // far.
                for (CountryEntry c : w.vm.countryList) {
                    if (c.name.equalsIgnoreCase(name)) {
                        entry = c;
                        break;
                    }
                }
                if (entry == null) {
                    entry = new CountryEntry();
                    entry.name = name;
                    entry.codes.add(code);
                    w.vm.countryList.add(entry);
                } else {
                    entry.codes.add(code);
                }
            }
        } catch (IOException e) {
            // An I/O error stops reading but keeps the entries parsed so far.
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Step 1: Build the download summary - for every chosen country the best
     * nav/map/terrain/docs content. */
    public static void showSummary(DownloadWizzard w) {
        // Does blocking network requests and database reads, so it runs on a worker thread; each
        // category is rebuilt in order nav, maps, terrain, docs, and a problem in one only marks
        // that category SKIPPED.
        ArrayList<CountryEntry> countries = w.getSelectedCountries();

        // Nav database - countries with a newer built number than the local DB
        DownloadItem item = w.vm.items[CAT_NAV_DB] = new DownloadItem();
        // A fresh version object each time, so the summary reflects the current server state.
        w.vm.navInfo = new NavDatabaseVersion();
        w.vm.navInfo.loadVersionInfo(w);
        // Any status other than 1 makes the nav category SKIPPED with the no-data text.
        if (w.vm.navInfo.checkVersionStatus != 1) {
            item.state = STATE_SKIPPED;
            item.detail = w.getString(R.string.databaseImport_NoData);
        } else {
            // A country is kept when its built number in the database is below this value.
            // Example: value 120, a country at 118 is kept, at 120 it is left out.
            int localBuiltNum = w.vm.navInfo.getLastBuiltNum();
            ArrayList<CountryEntry> navCountries = new ArrayList<>();       // Countries not yet in the local database
            NavDatabase navDb = new NavDatabase();
            // When the database cannot be opened, every selected country is treated as missing.
            if (navDb.open(w, false)) {
                for (CountryEntry c : countries)
                    if (navDb.getCountryBuiltNum(c.name) < localBuiltNum)
                        navCountries.add(c);
                navDb.close();
            } else {
                navCountries.addAll(countries);
            }

            if (navCountries.isEmpty()) {
                item.state = STATE_SKIPPED;
                item.detail = w.getString(R.string.downloadWizzard_alreadyDownloaded);
            } else {
                // Country list as "name;code;" pairs, obstacles only with a European country
                String countryCodeList = "";
                String countryListString = "";
                for (CountryEntry c : navCountries) {
                    for (String code : c.codes)
                        countryCodeList = countryCodeList + c.name + ";" + code + ";";
                    if (!countryListString.isEmpty())
                        countryListString += ", ";
                    countryListString += c.name;
                }
                // True when at least one code of a kept country has a bounding box whose continent
                // is Europe, ignoring case.
                boolean focusOnEurope = false;
                for (CountryEntry c : navCountries)
                    for (String code : c.codes) {
                        CountryBoundingBox bbox = CountryBoundingBox.findByIcao(code, w.vm.bboxList);
                        if ((bbox != null) && bbox.continent.equalsIgnoreCase("Europe"))
                            focusOnEurope = true;
                    }

                AiracImportOptions options = new AiracImportOptions();
                options.countryList = countryCodeList;
                options.useDownloaded = false;
                options.importFIX = true;
                options.importNavAid = true;
                options.importAirport = true;
                options.importAirspaces = true;
                options.importAirportHeli = w.vm.heliports;
                // Worked cases: VFR gives VFR waypoints and obstacles when focusOnEurope is true;
                // IFR gives IFR waypoints and IFR_HP with no obstacles; BOTH gives all three
                // kinds, with obstacles still depending on focusOnEurope.
                options.importVFRTWPT = w.vm.flightRules != RULES_IFR;
                options.importIFRTWPT = w.vm.flightRules != RULES_VFR;
                options.importIFR_HP = w.vm.flightRules != RULES_VFR;
                options.importObstacles = (w.vm.flightRules != RULES_IFR) && focusOnEurope;
                options.builtNum = w.vm.navInfo.getLastBuiltNum();
                options.airacCycle = w.vm.navInfo.getSelectedAiracCycle();
                item.navOptions = options;
                item.navFileName = w.vm.navInfo.getZipFileName();

                // File size from the Content-Length of a GET request
                long sizeBytes = 0;
                try {
                    String nUrl = getServerUrl(w) + "/nav/v1/" + item.navFileName;
                    URL url = new URL(nUrl);
                    HttpsURLConnection c = (HttpsURLConnection)url.openConnection();
                    HttpHelper.configureSsl(c, false);
                    c.setRequestProperty("Accept-Encoding", "identity");
                    c.setRequestMethod("GET");
                    c.setConnectTimeout(20000);
                    c.setReadTimeout(20000);
                    c.connect();
                    if (c.getResponseCode() == 200) {
                        sizeBytes = c.getContentLength();
                        c.disconnect();
                    }
                    if (sizeBytes < 0) {
                        sizeBytes = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sizeBytes = 0;
                }

                item.sizeBytes = sizeBytes;
                // Detail example: "Foo, Bar · AIRAC " followed by the selected cycle.
                item.detail = countryListString + " \u00b7 AIRAC " + w.vm.navInfo.getSelectedAiracCycle();
                // Marked active even when the size came back as 0, so the nav import still runs
                // but adds nothing to the total.
                item.active = true;
            }
        }

        // Map - best region per country, each region used once
        item = w.vm.items[CAT_MAP] = new DownloadItem();
        // The map index text is split at '#' and only the second part is parsed; empty text means
        // no index (SKIPPED), while text without a second part gives an empty list.
        String info = AppUtils.downloadTextHttps(DownloadTopoMap.loadMapsBaseUrl(w), DownloadTopoMap.INFO_FILE_NAME);
        ArrayList<DownloadTopoMap.MapEntry> allMaps = null;
        if (info.length() != 0) {
            String[] infoArr = info.split("[#]");
            allMaps = new ArrayList<>();
            if (infoArr.length > 1)
                DownloadTopoMap.parseMapList(infoArr[1], allMaps, true);
        }

        if (allMaps == null) {
            item.state = STATE_SKIPPED;
            item.detail = w.getString(R.string.downloadWizzard_notAvailable);
        } else {
            ArrayList<DownloadTopoMap.MapEntry> maps = new ArrayList<>();
            boolean wasExisting = false;
            // An unknown free-space value, signalled by a negative number, is treated as unlimited
            // by the space checks in pickBestMap.
            long freeBytes = AppUtils.getFreeStorageBytes();
            if (freeBytes < 0)
                freeBytes = Long.MAX_VALUE;
            for (CountryEntry country : countries) {
                // Name keys: full name, part before " - ", comma separated parts and both sides of " and "
                String cName = country.name;
                ArrayList<DownloadTopoMap.MapEntry> countryMaps = new ArrayList<>();
                ArrayList<String> keys = new ArrayList<>();
                keys.add(cName);
                int dashPos = cName.indexOf(" - ");
                if (dashPos > 0)
                    keys.add(cName.substring(0, dashPos));
                for (String part : cName.split("[,]")) {
                    String t = part.trim();
                    if (!t.equalsIgnoreCase(cName))
                        keys.add(t);
                    String tl = t.toLowerCase();
                    int andPos = tl.indexOf(" and ");
                    if (andPos > 0) {
                        keys.add(t.substring(0, andPos).trim());
                        keys.add(t.substring(andPos + 5).trim());
                    }
                }
                // Each key may add at most one map, and containsFileName stops two keys from
                // adding the same file twice.
                for (String key : keys) {
                    key = normalizeName(key);
                    ArrayList<DownloadTopoMap.MapEntry> matched = new ArrayList<>();
                    // An entry matches when the last segment of its list path, or its map name cut
                    // at " - ", normalizes to the key.
                    for (DownloadTopoMap.MapEntry m : allMaps) {
                        if (m.listBoxPath.isEmpty())
                            continue;
                        boolean match = false;
                        if (m.listBoxPath.contains("/")) {                  // Last part of the list box path
                            String file = m.listBoxPath.substring(m.listBoxPath.lastIndexOf('/') + 1);
                            if (normalizeName(file).equals(key))
                                match = true;
                        }
                        if (!match) {                                       // Map name up to " - "
                            String name = m.mapName;
                            int d = name.indexOf(" - ");
                            if (d > 0)
                                name = name.substring(0, d);
                            if (normalizeName(name).equals(key))
                                match = true;
                        }
                        if (match)
                            matched.add(m);
                    }
                    // Passes the maps chosen for earlier countries and for this country so shared
                    // regions are reused and free space is counted cumulatively.
                    DownloadTopoMap.MapEntry map = pickBestMap(matched, maps, countryMaps, freeBytes);
                    if ((map != null) && !containsFileName(map.fileName, countryMaps))
                        countryMaps.add(map);
                }
                // Only when no key matched: a looser rule where either name may contain the other,
                // still passed through pickBestMap.
                if (countryMaps.isEmpty()) {
                    // Fallback: names contained in each other
                    ArrayList<DownloadTopoMap.MapEntry> matched = new ArrayList<>();
                    String key = normalizeName(cName);
                    for (DownloadTopoMap.MapEntry m : allMaps) {
                        if (m.listBoxPath.isEmpty())
                            continue;
                        String file = m.listBoxPath.contains("/")
                                ? normalizeName(m.listBoxPath.substring(m.listBoxPath.lastIndexOf('/') + 1)) : "";
                        String name = m.mapName;
                        int d = name.indexOf(" - ");
                        if (d > 0)
                            name = name.substring(0, d);
                        String mapKey = normalizeName(name);
                        if ((!file.isEmpty() && (file.contains(key) || key.contains(file)))
                                || mapKey.contains(key) || key.contains(mapKey))
                            matched.add(m);
                    }
                    DownloadTopoMap.MapEntry map = pickBestMap(matched, maps, countryMaps, freeBytes);
                    if (map != null)
                        countryMaps.add(map);
                }
                // Last resort: only top-level list entries (no '/') whose name equals the
                // country's continent, taking the lowest resolution rank; on equal rank the first
                // entry seen stays.
                if (countryMaps.isEmpty()) {                                // Fallback: lowest resolution map of the country's continent
                    String continent = "";
                    for (String code : country.codes) {
                        CountryBoundingBox bbox = CountryBoundingBox.findByIcao(code, w.vm.bboxList);
                        if (bbox != null) {
                            continent = bbox.continent;
                            break;
                        }
                    }
                    if (!continent.isEmpty()) {
                        DownloadTopoMap.MapEntry bestMap = null;
                        for (DownloadTopoMap.MapEntry m : allMaps) {
                            if (m.listBoxPath.isEmpty() || m.listBoxPath.contains("/"))
                                continue;           // only continent files
                            String name = m.mapName;
                            int d = name.indexOf(" - ");
                            if (d > 0)
                                name = name.substring(0, d);
                            if (!normalizeName(name).equals(normalizeName(continent)))
                                continue;
                            if ((bestMap == null) || (parseResolutionRank(m.fileName) < parseResolutionRank(bestMap.fileName)))
                                bestMap = m;
                        }
                        if (bestMap != null)
                            countryMaps.add(bestMap);
                    }
                }
                // Maps already on the device are not queued but set wasExisting, which picks the
                // skip message; others are added once across all countries.
                for (DownloadTopoMap.MapEntry m : countryMaps) {
                    if (m.downloaded)
                        wasExisting = true;                 // Already downloaded - used for the skip message
                    else if (!containsFileName(m.fileName, maps))
                        maps.add(m);
                }
            }

            if (maps.isEmpty()) {
                item.state = STATE_SKIPPED;
                item.detail = wasExisting
                        ? w.getString(R.string.downloadWizzard_alreadyDownloaded) : w.getString(R.string.downloadWizzard_notAvailable);
            } else {
                // Stores the map list, joined names and summed size, and marks the category
                // active.
                setMapsSelection(item, maps);
            }
        }

        // Terrain - 5x5 deg tiles covering every chosen country, minus the downloaded tiles
        item = w.vm.items[CAT_TERRAIN] = new DownloadItem();
        // Collects tiles covering the bounding box of each code; codes without a box are ignored.
        ArrayList<ElevationFileInfo> tiles = new ArrayList<>();
        boolean foundCountry = false;
        for (CountryEntry country : countries) {
            for (String iso : country.codes) {
                CountryBoundingBox bbox = CountryBoundingBox.findByIcao(iso, w.vm.bboxList);
                if (bbox == null)
                    continue;
                ElevDownload.addTilesForBounds(bbox.latFrom, bbox.latTo, bbox.lonFrom, bbox.lonTo, tiles);
                foundCountry = true;
            }
        }
        // SKIPPED only when no code had a box; otherwise setTerrainTiles decides, and may still
        // skip everything.
        if (!foundCountry) {
            item.state = STATE_SKIPPED;
            item.detail = w.getString(R.string.downloadWizzard_notAvailable);
        } else {
            w.setTerrainTiles(item, tiles);
        }

        // Docs - all tagged with the chosen countries, honors the flight rules
        item = w.vm.items[CAT_DOCS] = new DownloadItem();
        // A catalog that cannot be refreshed makes docs SKIPPED as not available.
        if (!w.vm.docInfo.refresh(w, false)) {
            item.state = STATE_SKIPPED;
            item.detail = w.getString(R.string.downloadWizzard_notAvailable);
        } else {
            ArrayList<String> docCountries = new ArrayList<>();
            for (CountryEntry c : countries)
                docCountries.addAll(c.codes);
            ArrayList<MapFileInfo> docs = new ArrayList<>();
            ArrayList<MapFileInfo> allDocs = w.vm.docInfo.getDocs();
            for (MapFileInfo d : allDocs) {
                // Clears the checked flag on every catalog doc, so only the docs passed to
                // setDocsSelection end up checked.
                d.isChecked = false;
                if (!docCountries.contains(d.countryCode))
                    continue;
                // Only the VFR setting filters: a description containing IFR but not VFR is
                // dropped; IFR and BOTH keep every doc.
                if (w.vm.flightRules == RULES_VFR) {                        // VFR rule - skip pure IFR docs
                    String descr = d.description.toUpperCase();
                    if (descr.contains("IFR") && !descr.contains("VFR"))
                        continue;
                }
                docs.add(d);
            }
            // Language preference - keep one doc per group (docGroupKey),
            // prefer the current UI language, fall back to English, else keep all
            String lang = Locale.getDefault().getLanguage().toLowerCase();
            ArrayList<MapFileInfo> chosenDocs = new ArrayList<>();
            for (MapFileInfo d : docs) {
                String key = docGroupKey(d);
                boolean hasGroup = false;
                for (MapFileInfo e : docs) {
                    if ((e != d) && docGroupKey(e).equalsIgnoreCase(key)) {
                        hasGroup = true;
                        break;
                    }
                }
                MapFileInfo match = null;
                if (hasGroup) {
                    MapFileInfo english = null;
                    for (MapFileInfo e : docs) {
                        if (!docGroupKey(e).equalsIgnoreCase(key))
                            continue;
                        String l = e.languageCode.toLowerCase();
                        if (l.equals(lang) && (match == null))
                            match = e;
                        if (l.equals("en") && (english == null))
                            english = e;
                    }
                    if (match == null)
                        match = english;
                }
                if (match == null)
                    match = d;
                // A doc is added only on the pass where it is its own group winner, so each winner
                // enters once.
                if ((match == d) && !chosenDocs.contains(d))                // Add group winner only once
                    chosenDocs.add(d);
            }
            if (chosenDocs.isEmpty()) {
                item.state = STATE_SKIPPED;
                item.detail = w.getString(R.string.downloadWizzard_notAvailable);
            } else {
                setDocsSelection(item, chosenDocs);
            }
        }
    }

    /** Pick the best map for a country - first a map already selected (shared
     * region), then a map already downloaded, then a recommended map which still
     * fits the free space (cumulative check with the other selected maps). */
    public static DownloadTopoMap.MapEntry pickBestMap(ArrayList<DownloadTopoMap.MapEntry> countryMaps,
                                                       ArrayList<DownloadTopoMap.MapEntry> selectedMaps,
                                                       ArrayList<DownloadTopoMap.MapEntry> thisCountryMaps, long freeBytes) {
        // An empty candidate list gives null, and the caller then adds nothing.
        if (countryMaps.isEmpty())
            return null;
        for (DownloadTopoMap.MapEntry m : countryMaps)
            if (containsFileName(m.fileName, selectedMaps) || containsFileName(m.fileName, thisCountryMaps))
                return m;           // Already selected - shared region
        for (DownloadTopoMap.MapEntry m : countryMaps)
            if (m.downloaded)
                return m;           // Prefer already downloaded map
        // Prefer a map that fits the free space together with the maps selected so far
        long freeSpace = freeBytes;
        // Subtracts the listed sizes of maps already chosen; the maps chosen for earlier countries
        // hold no downloaded entries, and this country's downloaded maps are skipped, so only new
        // downloads use space.
        for (DownloadTopoMap.MapEntry m : selectedMaps)
            freeSpace -= parseSizeBytes(m.fileSize);
        for (DownloadTopoMap.MapEntry m : thisCountryMaps)
            if (!m.downloaded)
                freeSpace -= parseSizeBytes(m.fileSize);
        // Style strings are tried in order "muted", "vivid", then none, each limited to the
        // remaining free space.
        DownloadTopoMap.MapEntry best = DownloadTopoMap.pickRecommendedMap(countryMaps, "muted", freeSpace);
        if (best == null)
            best = DownloadTopoMap.pickRecommendedMap(countryMaps, "vivid", freeSpace);
        if (best == null)
            best = DownloadTopoMap.pickRecommendedMap(countryMaps, null, freeSpace);
        // When nothing fits, the smallest listed size wins; an unparsable size counts as 0 and so
        // would win.
        if (best == null) {                                     // Nothing fits - smallest map
            for (DownloadTopoMap.MapEntry m : countryMaps)
                if ((best == null) || (parseSizeBytes(m.fileSize) < parseSizeBytes(best.fileSize)))
                    best = m;
        }
        return best;
    }

    public final void refreshCountryAdapter() {
        // Local copy so a null adapter, before onCreate sets it, is handled with one check.
        CountryAdapter adapter = this.adapter;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the order of the country list.
     */
    public final ArrayList<CountryEntry> getSelectedCountries() {
        ArrayList<CountryEntry> arr = new ArrayList<>();
        for (CountryEntry c : vm.countryList)
            if (c.isSelected)
                arr.add(c);
        return arr;
    }

    public final void updateSelectedCountriesText() {
        String countries = "";
        int noI = 0;
        for (CountryEntry c : vm.countryList) {
            if (c.isSelected) {
                if (!countries.isEmpty())
                    countries = countries + ", ";
                countries += c.name;
                noI++;
            }
        }
        // More than 20 selected countries are shown as a count, such as "Selected 25 countries",
        // instead of joined names.
        if (noI > 20)
            countries = getString(R.string.databaseImport_Selected) + " " + noI + " "
                    + getString(R.string.databaseImport_Countries);
        ((TextView)findViewById(R.id.textSelectedCountries)).setText(countries);
    }

    /**
     * The step is stored before the views change, so a recreation at any moment restores the same
     * step.
     */
    public final void showStep(int step) {
        vm.step = step;
        findViewById(R.id.stepCountries).setVisibility(step == STEP_COUNTRIES ? View.VISIBLE : View.GONE);
        findViewById(R.id.stepSummary).setVisibility(step == STEP_SUMMARY ? View.VISIBLE : View.GONE);
        findViewById(R.id.stepProgress).setVisibility(step == STEP_PROGRESS ? View.VISIBLE : View.GONE);
    }

    /**
     * Requires at least one selected country, shown as a toast otherwise.
     */
    public static void onContinue(DownloadWizzard w) {
        if (w.getSelectedCountries().isEmpty()) {
            InfoDialogManager.showToastResource(w, R.string.downloadWizzard_selectCountry, Toast.LENGTH_LONG);
            return;
        }
        // The radio buttons and the heliport box are read into the ViewModel only here, so changes
        // made on the country step apply once Continue is tapped.
        w.vm.flightRules = (((RadioButton)w.findViewById(R.id.radioIfr)).isChecked()) ? RULES_IFR
                : (((RadioButton)w.findViewById(R.id.radioBoth)).isChecked()) ? RULES_BOTH : RULES_VFR;
        w.vm.heliports = ((CheckBox)w.findViewById(R.id.checkBoxHeliports)).isChecked();
        // Without a network no summary is built and the wizard stays on the country step.
        if (!DownloadNavDatabase.isNetworkAvailable(w)) {
            InfoDialogManager.showToastResource(w, R.string.dialogs_InternetError, Toast.LENGTH_LONG);
        } else {
            ProgressDlg pd = ProgressDlg.showWithoutListener(w,
                    w.getString(R.string.downloadWizzard_Heading),
                    w.getString(R.string.dialogs_PleaseWait), w.hideUi);
            new WizzardRefreshThread(w, pd).start();
        }
    }

    /**
     * Fills detail and size per row, then totals only active items and compares the total with
     * free storage.
     */
    public final void updateSummaryRows() {
        long total = 0;
        for (int cat = 0; cat < CAT_NUM; cat++) {
            DownloadItem item = vm.items[cat];
            View row = findViewById(SUMMARY_ROW_IDS[cat]);
            ((TextView)row.findViewById(R.id.rowDetail)).setText(item.detail);
            ((TextView)row.findViewById(R.id.rowSize)).setText(item.active ? formatSize(item.sizeBytes) : "\u2014");
            if (item.active)
                total += item.sizeBytes;
        }

        ((TextView)findViewById(R.id.textTotalSize)).setText(formatSize(total));

        // Free space check
        long free = AppUtils.getFreeStorageBytes();
        TextView tvFree = findViewById(R.id.textFreeSpace);
        View buttonDownloadAll = findViewById(R.id.buttonDownloadAll);
        // With every category skipped the total is 0 and Download All stays disabled; an active
        // nav item sized 0 also adds nothing.
        boolean buttonEnabled = total > 0;

        // Unknown free space shows a warning but leaves Download All usable, while too little
        // space disables it.
        if (free == -1) {
            tvFree.setText(R.string.rmpasDownload_ImpossibleCalculate);
            tvFree.setTextColor(getResources().getColor(R.color.fif_warn));
            buttonDownloadAll.setEnabled(buttonEnabled);
        } else if (free < total) {
            tvFree.setText(getString(R.string.downloadWizzard_noSpace) + " \u2014 "
                    + getString(R.string.rmpasDownload_AvailableSpace) + " " + formatSize(free) + ", "
                    + getString(R.string.rmpasDownload_Needed) + " " + formatSize(total));
            tvFree.setTextColor(getResources().getColor(R.color.fif_error));
            buttonDownloadAll.setEnabled(false);
        } else {
            tvFree.setText(getString(R.string.rmpasDownload_AvailableSpace) + " " + formatSize(free) + ", "
                    + getString(R.string.rmpasDownload_Needed) + " " + formatSize(total));
            tvFree.setTextColor(getResources().getColor(R.color.fif_ok));
            buttonDownloadAll.setEnabled(buttonEnabled);
        }
    }

    // --- Content builders - rebuild a category from the selection activity result ---

    public static void buildDocsItem(DownloadWizzard w, final ArrayList<String> filesToDownload) {
        // A null or empty key list means the user chose nothing, giving SKIPPED with an empty
        // detail.
        DownloadItem item = w.vm.items[CAT_DOCS] = new DownloadItem();
        if ((filesToDownload == null) || filesToDownload.isEmpty()) {
            item.state = STATE_SKIPPED;
        } else if (!w.vm.docInfo.refresh(w, false)) {
            item.state = STATE_SKIPPED;
            item.detail = w.getString(R.string.downloadWizzard_notAvailable);
        } else {
            ArrayList<MapFileInfo> docs = new ArrayList<>();
            ArrayList<MapFileInfo> allDocs = w.vm.docInfo.getDocs();
            for (MapFileInfo d : allDocs) {
                d.isChecked = false;
                // Docs are matched by DownloadDocs.keyOf, and the contains check keeps each doc
                // once.
                if (filesToDownload.contains(DownloadDocs.keyOf(d)) && !docs.contains(d))
                    docs.add(d);
            }
            if (docs.isEmpty())
                item.state = STATE_SKIPPED;
            else
                setDocsSelection(item, docs);
        }
    }

    /**
     * Rebuilds the map category from the file names returned by the selection activity, reading a
     * new copy of the map index.
     */
    public static void buildMapsItem(DownloadWizzard w, final ArrayList<String> filesToDownload) {
        DownloadItem item = w.vm.items[CAT_MAP] = new DownloadItem();
        if ((filesToDownload == null) || filesToDownload.isEmpty()) {
            item.state = STATE_SKIPPED;
        } else {
            // Fresh map index
            String info = AppUtils.downloadTextHttps(DownloadTopoMap.loadMapsBaseUrl(w), DownloadTopoMap.INFO_FILE_NAME);
            ArrayList<DownloadTopoMap.MapEntry> allMaps = null;
            if (info.length() != 0) {
                String[] infoArr = info.split("[#]");
                allMaps = new ArrayList<>();
                if (infoArr.length > 1)
                    DownloadTopoMap.parseMapList(infoArr[1], allMaps, false);
            }
            if (allMaps == null) {
                item.state = STATE_SKIPPED;
                item.detail = w.getString(R.string.downloadWizzard_notAvailable);
            } else {
                boolean downloadedSelected = false;
                ArrayList<DownloadTopoMap.MapEntry> maps = new ArrayList<>();
                for (DownloadTopoMap.MapEntry m : allMaps) {
                    // Only file names returned by the selection are kept; selected maps already on
                    // the device set downloadedSelected instead of being queued.
                    if (!filesToDownload.contains(m.fileName))
                        continue;
                    if (m.downloaded)
                        downloadedSelected = true;
                    else if (!containsFileName(m.fileName, maps))
                        maps.add(m);
                }
                if (maps.isEmpty()) {
                    item.state = STATE_SKIPPED;
                    if (downloadedSelected)
                        item.detail = w.getString(R.string.downloadWizzard_alreadyDownloaded);
                } else {
                    setMapsSelection(item, maps);
                }
            }
        }
    }

    /** Terrain from a "lon;lat;status" list separated by spaces - tiles with status 10 */
    public static void buildTerrainItem(DownloadWizzard w, final String tilesReplyStr) {
        // Example: "10;45;10 15;45;3" gives one area, lat 45 to 50 and lon 10 to 15, from the
        // first row; the second row is dropped for its status, and rows without exactly three
        // numeric fields are skipped.
        DownloadItem item = w.vm.items[CAT_TERRAIN] = new DownloadItem();
        ArrayList<ElevationFileInfo> found = new ArrayList<>();
        if (tilesReplyStr != null) {
            String[] rows = tilesReplyStr.split("[ ]");
            for (String row : rows) {
                String[] cols = row.split("[;]");
                if (cols.length != 3)
                    continue;
                try {
                    int lonFrom = Integer.parseInt(cols[0]);
                    int latFrom = Integer.parseInt(cols[1]);
                    int status = Integer.parseInt(cols[2]);
                    if (status != 10)
                        continue;
                    // The reply gives longitude first, but addTilesForBounds takes latitude bounds
                    // first, hence the swapped order.
                    ElevDownload.addTilesForBounds(latFrom, latFrom + 5, lonFrom, lonFrom + 5, found);
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }
        if (found.isEmpty())
            item.state = STATE_SKIPPED;
        else
            w.setTerrainTiles(item, found);
    }

    /** Store the maps with their names and total size */
    public static void setMapsSelection(DownloadItem item, ArrayList<DownloadTopoMap.MapEntry> maps) {
        // Example: sizes "1,5" and "0.5" give 2,000,000,000 bytes; names are joined with ", ".
        String mapNames = "";
        long size = 0;
        for (DownloadTopoMap.MapEntry m : maps) {
            if (!mapNames.isEmpty())
                mapNames += ", ";
            mapNames += m.mapName;
            size += parseSizeBytes(m.fileSize);
        }
        // The list object itself is stored, not a copy.
        item.maps = maps;
        item.sizeBytes = size;
        item.detail = mapNames;
        item.active = true;
    }

    /** Store the docs (checked) with their names and estimated size */
    public static void setDocsSelection(DownloadItem item, ArrayList<MapFileInfo> docs) {
        // Example: sizes "0,4" and "0.1" sum to 0.5, times 2.2 times 1e9 gives 1,100,000,000
        // bytes; an unparsable size adds nothing.
        String docNames = "";
        float size = 0;
        for (MapFileInfo d : docs) {
            d.isChecked = true;
            if (!docNames.isEmpty())
                docNames += ", ";
            docNames += d.description;
            try {
                size = size + Float.parseFloat(d.fileSize.replaceAll(",", "."));
            } catch (NumberFormatException e) {
            }
        }
        item.docs = docs;
        // The float sum is scaled to bytes only once, after all docs are added.
        item.sizeBytes = (long)(size * DOCS_SIZE_FACTOR * 1000000000);
        item.detail = docNames;
        item.active = true;
    }

    /** Store the terrain tiles still to download with the estimated size and files count */
    public final void setTerrainTiles(DownloadItem item, ArrayList<ElevationFileInfo> tiles) {
        // Skip tiles already present and tiles not available on the server
        ArrayList<String> imported = new ArrayList<>();
        // Collects the names of tiles already present so they can be compared with each tile's
        // SRTM file name.
        ElevDownload.importExistingFiles(imported);
        ArrayList<ElevationFileInfo> toDownload = new ArrayList<>();
        for (ElevationFileInfo t : tiles) {
            // Only tiles absent locally and reported as STATUS_TO_DOWNLOAD by the server are kept; others
            // are dropped silently.
            if (ElevDownload.containsTile(t.fileNameSrtm, imported))
                continue;
            // One network check per tile, which is why this runs on worker threads; only the exact
            // STATUS_TO_DOWNLOAD result keeps a tile.
            if (ElevDownload.checkTileUrl(t, getServerUrl(this) + "/elev/newdata/" + t.fileNameNew) == ElevDownload.STATUS_TO_DOWNLOAD) {
                t.status = ElevDownload.STATUS_TO_DOWNLOAD;
                toDownload.add(t);
            }
        }
        if (toDownload.isEmpty()) {
            item.state = STATE_SKIPPED;
            item.detail = getString(R.string.downloadWizzard_alreadyDownloaded);
        } else {
            item.tiles = toDownload;
            // Example: 3 tiles give 255,000,000 bytes, shown as "255 MB".
            item.sizeBytes = toDownload.size() * TERRAIN_PER_FILE_BYTES;
            item.detail = toDownload.size() + " " + getString(R.string.elevData_FilesToDownload);
            item.active = true;
        }
    }

    /** Summary row tap - opens the selection activity (maps, docs) or reloads the terrain tiles */
    public static void launchSelection(DownloadWizzard w, int cat) {
        // Only maps, terrain and docs rows have click listeners; any other category returns
        // without doing anything.
        Intent intent;
        switch (cat) {
            case CAT_MAP:
                intent = new Intent(w, DownloadTopoMap.class);
                intent.putExtra("DownloadTopoMap.SelectionMode", true);
                ArrayList<String> mapPaths = new ArrayList<>();
                // Preselects the current selection and opens at the common path prefix; a skipped
                // category has empty lists, so the start path is "".
                for (DownloadTopoMap.MapEntry m : w.vm.items[CAT_MAP].maps)
                    mapPaths.add(m.listBoxPath);
                intent.putExtra("DownloadTopoMap.StartPath", commonPathPrefix(mapPaths));
                ArrayList<String> files = new ArrayList<>();
                for (DownloadTopoMap.MapEntry m : w.vm.items[CAT_MAP].maps)
                    files.add(m.fileName);
                intent.putStringArrayListExtra("DownloadTopoMap.PreselectFiles", files);
                break;
            // Terrain has no selection activity; a worker thread reloads the tile list instead,
            // behind a progress dialog.
            case CAT_TERRAIN: {
                ProgressDlg pd = ProgressDlg.showWithoutListener(w,
                        w.getString(R.string.downloadWizzard_Heading),
                        w.getString(R.string.dialogs_PleaseWait), w.hideUi);
                new TileListThread(w, pd).start();
                return;
            }
            case CAT_DOCS:
                intent = new Intent(w, DownloadDocs.class);
                intent.putExtra("DownloadDocs.SelectionMode", true);
                ArrayList<String> docPaths = new ArrayList<>();
                for (MapFileInfo d : w.vm.items[CAT_DOCS].docs)
                    docPaths.add(d.listBoxPath);
                intent.putExtra("DownloadDocs.StartPath", commonPathPrefix(docPaths));
                ArrayList<String> docKeys = new ArrayList<>();
                for (MapFileInfo d : w.vm.items[CAT_DOCS].docs)
                    docKeys.add(DownloadDocs.keyOf(d));
                intent.putStringArrayListExtra("DownloadDocs.PreselectKeys", docKeys);
                break;
            default:
                return;
        }
        // Set just before launching so onSelectionResult knows which category to rebuild.
        w.vm.changeSelectionCat = cat;
        w.changeSelectionLauncher.launch(intent, null);
    }

    /**
     * Example: "Europe/Alps/A" and "europe/Alps/B" give "Europe/Alps", compared ignoring case but
     * spelled as in the first path; a single path gives itself, and no shared segment gives "".
     */
    public static String commonPathPrefix(ArrayList<String> paths) {
        if (paths.isEmpty())
            return "";
        String[] first = paths.get(0).split("/");
        int limit = first.length;
        for (String p : paths) {
            String[] s = p.split("/");
            int i = 0;
            while ((i < limit) && (i < s.length) && first[i].equalsIgnoreCase(s[i]))
                i++;
            limit = i;
        }
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < limit; i++) {
            if (i > 0)
                prefix.append("/");
            prefix.append(first[i]);
        }
        return prefix.toString();
    }

    /** Starts the download thread for the given categories */
    public final void startQueue(final int[] itemsToDownload) {
        // A second start while running is ignored, so Download All and retry cannot start two
        // threads.
        if (vm.queueRunning)
            return;
        vm.queueRunning = true;
        vm.queueFinished = false;
        cancelArr[0] = false;
        // Clears the static stop flag that a previous onDestroy may have raised, otherwise a new
        // nav import would stop at once.
        DownloadNavDatabase.finishImportThread = false;
        findViewById(R.id.buttonDone).setVisibility(View.GONE);
        // Starts the foreground service before the download thread begins.
        DownloadForegroundService.start(DownloadWizzard.this);
        // The thread receives only the categories to process, all four for Download All or one for
        // a retry.
        WizzardDownloadThread t = new WizzardDownloadThread(this, itemsToDownload);
        t.start();
    }

    public static void retryItem(DownloadWizzard w, int cat) {
        // A retry is accepted only when the queue is idle and the category failed.
        if (w.vm.queueRunning || (w.vm.items[cat].state != STATE_ERROR))
            return;
        w.startQueue(new int[] { cat });
    }

    // --- Downloads, run by the download thread ---

    public static boolean downloadDocs(DownloadWizzard w) {
        // Checks the cancel flag before each file and stops at the first error, so a failed item
        // can be retried as a whole.
        DownloadItem item = w.vm.items[CAT_DOCS];
        WizardProgress progress = new WizardProgress(w, CAT_DOCS);
        new File(DataFolders.getDocDir(2)).mkdirs();
        for (int i = 0; i < item.docs.size(); i++) {
            MapFileInfo doc = item.docs.get(i);
            if (w.cancelArr[0])
                return false;
            progress.setFileProgress(i, item.docs.size());
            progress.notifyMessage(w, w.getString(R.string.dialogs_Downloading) + " " + doc.description);
            int error;
            // Map-type docs go through plain unzip and set mapChanged on success; other docs use
            // the variant that also takes the country code.
            if (DocCatalog.isMapDoc(doc)) {
                error = DownloadDocs.downloadAndUnzip(w, progress, doc.wwwPath, doc.fileName, w.cancelArr);
                if (error == 0)
                    w.vm.mapChanged = true;
            } else {
                error = DownloadDocs.downloadAndUnzipWithTxt(w, progress, doc.wwwPath, doc.fileName, doc.countryCode, w.cancelArr);
            }
            // A nonzero result is used as a string resource id for the message; 0 means success.
            if (error != 0) {
                progress.notifyMessage(w, w.getString(error) + " \u2014 " + doc.fileName);
                return false;
            }
        }
        // Import info is written only after every doc succeeded.
        w.vm.docInfo.writeImportInfo();
        return true;
    }

    /**
     * Downloads maps in order, stopping at cancel or at the first result that is not OK.
     */
    public static boolean downloadMaps(DownloadWizzard w) {
        DownloadItem item = w.vm.items[CAT_MAP];
        WizardProgress progress = new WizardProgress(w, CAT_MAP);
        for (int i = 0; i < item.maps.size(); i++) {
            DownloadTopoMap.MapEntry map = item.maps.get(i);
            if (w.cancelArr[0])
                return false;
            String fileName = map.fileName;
            progress.setFileProgress(i, item.maps.size());
            progress.notifyMessage(w, w.getString(R.string.dialogs_Downloading) + " " + map.mapName);
            if (DownloadTopoMap.downloadFile(fileName, map.wwwPath, w.cancelArr,
                    new WizardDownloadProgressListener(w, fileName, progress)).getCode().intValue() != OperationResult.OK)
                return false;
        }
        // Register the largest downloaded map as a map source
        try {
            // Picks the largest map file that exists on disk; on equal size the earlier map stays.
            File largest = null;
            for (DownloadTopoMap.MapEntry m : item.maps) {
                File file = new File(DataFolders.getMapFileDir(m.fileName) + "/" + m.fileName);
                if (!file.exists() || ((largest != null) && (file.length() <= largest.length())))
                    continue;
                largest = file;
            }
            if (largest != null) {
                String name = largest.getName();
                // An .mbtiles name gets type 3, any other name type 2, and the title is the name
                // without the extension.
                boolean isMbTiles = name.toLowerCase().endsWith(".mbtiles");
                String extension = !isMbTiles ? ".sqlitedb" : ".mbtiles";
                int type = isMbTiles ? 3 : 2;
                String title = name.substring(0, name.length() - extension.length());
                TileMapManager.saveSelectedMapPrefs(w, new MapSource(title, name, largest.getPath(), type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        w.vm.wasMapDownloaded = true;
        return true;
    }

    /**
     * Two phases shown as file 0 of 2 (download) and 1 of 2 (import); wasNavImported is set only
     * when the import succeeds.
     */
    public static boolean importNavDatabase(DownloadWizzard w) {
        DownloadItem item = w.vm.items[CAT_NAV_DB];
        WizardProgress progress = new WizardProgress(w, CAT_NAV_DB);
        NavDatabaseImporter importer = new NavDatabaseImporter(w, progress, item.navOptions);
        long startTime = SystemClock.elapsedRealtime();
        progress.setFileProgress(0, 2);
        // A cancel during download stops before the import phase.
        if (!importer.downloadDatabase(item.navFileName, true) || w.cancelArr[0])
            return false;
        progress.setFileProgress(1, 2);
        progress.notifyPause(w, 1);
        progress.notifyStart(w, 0);
        // The row switches to IMPORTING before the long import call so the UI shows the new phase.
        w.updateOverallProgress2(CAT_NAV_DB, STATE_IMPORTING);
        boolean imported = importer.runImport(startTime);
        if (imported)
            w.vm.wasNavImported = true;
        return imported;
    }

    /**
     * For each tile: skip if present, download the zip, extract elevation entries, delete the zip;
     * then run the header conversion.
     */
    public static boolean downloadTerrain(DownloadWizzard w) {
        DownloadItem item = w.vm.items[CAT_TERRAIN];
        WizardProgress progress = new WizardProgress(w, CAT_TERRAIN);
        ArrayList<String> existing = new ArrayList<>();
        // The existing tiles are read again at start, since tiles may have appeared after the
        // summary was built.
        ElevDownload.importExistingFiles(existing);
        for (int i = 0; i < item.tiles.size(); i++) {
            ElevationFileInfo tile = item.tiles.get(i);
            if (w.cancelArr[0])
                return false;
            progress.setFileProgress(i, item.tiles.size());
            if (ElevDownload.containsTile(tile.fileNameSrtm, existing))
                continue;
            // The downloaded zip is then opened from the temp folder under the same file name.
            if (!ElevDownload.downloadTile(w, progress, getServerUrl(w) + "/elev/newdata", tile.fileNameNew,
                    w.cancelArr, false))
                return false;

            // Unzip the .asc/.ged files of the tile into the elevation folder
            String elevFolder = DataFolders.getElevationDataDir();
            boolean[] cancelArr = w.cancelArr;
            String zipName = tile.fileNameNew;
            progress.notifyPause(w, 1);
            progress.notifyStart(w, 0);
            progress.notifyMessage(w, w.getString(R.string.dialogs_Unzipping) + " " + zipName);
            FileInputStream fileStream;
            try {
                fileStream = new FileInputStream(DataFolders.getTempDir() + "/" + zipName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            ZipInputStream zis = new ZipInputStream(fileStream);
            boolean unzipped = false;
            try {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    String name = entry.getName();
                    // Only .asc and .ged entries are extracted; all other entries are skipped.
                    if (name.toLowerCase().endsWith(".asc") || name.toLowerCase().endsWith(".ged".toLowerCase())) {
                        byte[] buffer = new byte[32768];
                        // The progress maximum for an entry comes from its size in the zip header.
                        progress.notifyPause(w, (int) entry.getSize());
                        File file = new File(elevFolder + "/" + name);
                        String canonicalPath = file.getCanonicalPath();
                        // Reject entries that would land outside the elevation folder
                        if (!canonicalPath.startsWith(new File(elevFolder).getCanonicalPath() + File.separator)) {
                            Log.d("AAA", "ElevDownload Traversal Vulnerability, " + canonicalPath);
                            throw new SecurityException("Traversal Vulnerability, \n" + canonicalPath + "\n\n" + elevFolder);
                        }
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file);
                            int total = 0;
                            int blocks = 0;
                            int read;
                            // Cancelling mid-entry returns false at once; the inner finally closes
                            // the output and the outer finally closes the zip stream.
                            while ((read = zis.read(buffer)) != -1) {
                                if ((cancelArr != null) && cancelArr[0])
                                    return false;
                                out.write(buffer, 0, read);
                                total += read;
                                blocks++;
                                // Progress is sent every 43rd buffer of up to 32 KiB rather than
                                // on every read.
                                if (blocks % 43 == 0) {
                                    progress.notifyPause(w, (int) entry.getSize());
                                    progress.notifyResult(total, w,
                                            w.getString(R.string.dialogs_Unzipping) + " " + zipName);
                                }
                            }
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // closeEntry moves on to the next entry, including after skipped entries.
                    zis.closeEntry();
                }
                // unzipped is set only after a full pass; the close in finally runs again, and its
                // error is ignored.
                zis.close();
                unzipped = true;
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
            } finally {
                try {
                    zis.close();
                } catch (Exception e) {
                }
            }
            if (!unzipped)
                return false;
            // The temp zip is deleted only after a successful extraction.
            new File(DataFolders.getTempDir() + "/" + tile.fileNameNew).delete();
        }
        // Header reload and conversions run once after all tiles; the category succeeds only when
        // the final reload returns 0.
        if (!w.cancelArr[0]) {
            w.updateOverallProgress2(CAT_TERRAIN, STATE_IMPORTING);
            progress.notifyPause(w, 1);
            progress.notifyStart(w, 0);
            progress.notifyStop(w, R.string.dialogs_Refactoring);
            ElevationField.reloadHeaders(w);
            ElevationField.convert9Headers(w, progress);
            ElevationField.convert30Headers(w, progress);
            ElevationField.convert60Headers(w, progress);
            ElevationField.convert120Headers(w, progress);
            ElevationField.convert240Headers(w, progress);
            if (ElevationField.reloadHeaders(w) == 0) {
                w.vm.wasTerrainImported = true;
                return true;
            }
        }
        return false;
    }

    // --- Download progress rendering ---

    public static boolean[] getCancelFlags(DownloadWizzard w) {
        // Returns the live array, not a copy, so a caller's read or write is shared with the
        // activity.
        return w.cancelArr;
    }

    public static ActivityResultLauncher<Intent> getSelectionLauncher(DownloadWizzard w) {
        // Gives outside code the launcher registered at construction.
        return w.changeSelectionLauncher;
    }

    public static int[] getProgressRowIds() {
        return PROGRESS_ROW_IDS;
    }

    /** Sets the state of a category and refreshes its row on the UI thread */
    public final void updateOverallProgress2(final int cat, final int state) {
        // The state is written on the calling thread and the row redraw is posted to the UI
        // thread.
        vm.items[cat].state = state;
        runOnUiThread(() -> {
            updateProgressRow(cat);
            updateOverallProgress();
        });
    }

    public static WizardViewModel getViewModel(DownloadWizzard w) {
        return w.vm;
    }

    /**
     * Example: nav 100 MB DONE, maps 300 MB DOWNLOADING at fraction 0.5, terrain 255 MB WAITING:
     * total 655 MB, done 250 MB, so 38 percent.
     */
    public final void updateOverallProgress() {
        long totalBytes = 0;
        long doneBytes = 0;
        long downloadedBytes = 0;
        for (int cat = 0; cat < CAT_NUM; cat++) {
            DownloadItem item = vm.items[cat];
            if (!item.active)
                continue;
            totalBytes += item.sizeBytes;
            if (item.state == STATE_DONE) {
                doneBytes += item.sizeBytes;
                downloadedBytes += item.sizeBytes;
            } else if ((item.state == STATE_DOWNLOADING) || (item.state == STATE_IMPORTING)) {
                doneBytes += (long)(item.sizeBytes * item.fraction);
                downloadedBytes += (long)(item.sizeBytes * item.downloadFraction);
            }
        }
        ProgressBar pb = findViewById(R.id.progressOverall);
        pb.setMax(100);
        // Integer percent; with no active items the bar stays at 0.
        pb.setProgress((totalBytes > 0) ? (int)(doneBytes * 100 / totalBytes) : 0);
        TextView tv = findViewById(R.id.textOverall);
        if (vm.queueFinished)
            tv.setText(getString(R.string.downloadWizzard_done));
        else
            tv.setText(getString(R.string.dialogs_Downloading) + " " + formatSize(downloadedBytes) + " / " + formatSize(totalBytes));
    }

    /**
     * Skipped on a finishing activity; otherwise redraws the overall bar and only rows in ERROR,
     * so their retry buttons appear once the queue is idle.
     */
    public static void refreshFailedRows(DownloadWizzard w) {
        if (w.isFinishing())
            return;
        w.updateOverallProgress();
        for (int cat = 0; cat < CAT_NUM; cat++)
            if (w.vm.items[cat].state == STATE_ERROR)
                w.updateProgressRow(cat);
    }

    /**
     * Resets the state text, retry button and bar first, then each state shows only what it needs.
     */
    public final void updateProgressRow(int cat) {
        DownloadItem item = vm.items[cat];
        View row = findViewById(PROGRESS_ROW_IDS[cat]);
        TextView tvDetail = row.findViewById(R.id.rowDetail);
        TextView tvState = row.findViewById(R.id.rowState);
        TextView tvSize = row.findViewById(R.id.rowSize);
        ProgressBar bar = row.findViewById(R.id.rowProgress);
        View buttonRetry = row.findViewById(R.id.rowRetry);

        tvSize.setText(item.active ? formatSize(item.sizeBytes) : "\u2014");
        tvState.setVisibility(View.VISIBLE);
        buttonRetry.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
        switch (item.state) {
            case STATE_DOWNLOADING:
                tvState.setText(R.string.dialogs_Downloading);
                tvState.setTextColor(getResources().getColor(R.color.fif_accent));
                bar.setVisibility(View.VISIBLE);
                break;

            case STATE_IMPORTING:
                tvState.setText(R.string.dialogs_Importing);
                tvState.setTextColor(getResources().getColor(R.color.fif_accent));
                bar.setVisibility(View.VISIBLE);
                break;

            case STATE_DONE:
                tvState.setText(R.string.downloadWizzard_done);
                tvState.setTextColor(getResources().getColor(R.color.fif_ok));
                // A finished row shows the summary detail of its item.
                tvDetail.setText(vm.items[cat].detail);
                break;

            case STATE_ERROR:
                tvState.setText(R.string.downloadWizzard_error);
                tvState.setTextColor(getResources().getColor(R.color.fif_error));
                // Retry appears only once the queue stops, since retryItem refuses while it runs.
                if (!vm.queueRunning)
                    buttonRetry.setVisibility(View.VISIBLE);
                break;

            case STATE_SKIPPED:
                tvState.setText("\u2014");
                tvState.setTextColor(getResources().getColor(R.color.fif_text_dim));
                tvDetail.setText(item.detail);
                break;

            case STATE_WAITING:
            default:
                // An inactive waiting item shows a dash instead of "waiting".
                tvState.setText(item.active ? getString(R.string.downloadWizzard_waiting) : "\u2014");
                tvState.setTextColor(getResources().getColor(R.color.fif_text_dim));
                tvDetail.setText(item.detail);
                break;
        }
    }

    // --- helpers ---

    public static boolean containsFileName(String fileName, ArrayList<DownloadTopoMap.MapEntry> maps) {
        // File names are compared ignoring case.
        for (DownloadTopoMap.MapEntry m : maps)
            if (m.fileName.equalsIgnoreCase(fileName))
                return true;
        return false;
    }

    /** Groups language variants of a doc: country code + file name without the "_language" part */
    public static String docGroupKey(MapFileInfo doc) {
        // Example: country "AB", file "Guide_EN.pdf", language "en" gives "AB/guide.pdf"; without
        // a language the file name keeps its case, and callers compare keys ignoring case.
        if (AppUtils.isNullOrEmpty(doc.languageCode))
            return doc.countryCode + "/" + doc.fileName;
        return doc.countryCode + "/" + doc.fileName.toLowerCase().replace("_" + doc.languageCode.toLowerCase(), "");
    }

    /** Map resolution from the file name: 4 ultrares, 3 hires, 2 midres, 1 other */
    public static int parseResolutionRank(String fileName) {
        // Higher means finer; the continent fallback picks the lowest rank, and a name with none
        // of the markers ranks 1.
        String name = fileName.toLowerCase();
        if (name.contains("-ultrares"))
            return 4;
        if (name.contains("-hires"))
            return 3;
        if (name.contains("-midres"))
            return 2;
        return 1;
    }

    public static long parseSizeBytes(String fileSize) {
        try {
            // Reads a decimal size with comma or dot and scales by 1e9. Example: "2,5" gives
            // 2,500,000,000; text that is not a number gives 0.
            return (long)(Float.parseFloat(fileSize.replaceAll(",", ".")) * 1000000000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Normalize country/region names for matching - lowercase, dashes/underscores as spaces, collapsed spaces */
    public static String normalizeName(String name) {
        // Example: "Foo-Bar_Baz  Qux" gives "foo bar baz qux".
        return name.toLowerCase().replace('-', ' ').replace('_', ' ').replaceAll("\\s+", " ").trim();
    }

    public final String formatSize(long sizeBytes) {
        // Integer division truncates, so 999,999 bytes shows as "0 MB".
        return (sizeBytes / 1000000) + " " + getString(R.string.unit_MB);
    }

    /** Setting: address of the server of the nav database and elevation files the wizard sizes and downloads */
    public static final String SERVER_URL_KEY = "DownloadWizzard.serverUrl";

    static String getServerUrl(Context context) {
        // Read from default preferences on every call, so a changed setting applies to the next
        // request.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_URL_KEY, "https://maps.navdata.example");
    }

    /** Result extras */
    public static final String WAS_NAV_IMPORTED = "DownloadWizzard.WasNavImported";
    /**
     * Keys of the boolean extras set by finishWithResult.
     */
    public static final String WAS_TERRAIN_IMPORTED = "DownloadWizzard.WasTerrainImported";
    public static final String WAS_MAP_DOWNLOADED = "DownloadWizzard.WasMapDownloaded";
}
