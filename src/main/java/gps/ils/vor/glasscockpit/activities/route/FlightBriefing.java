package gps.ils.vor.glasscockpit.activities.route;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.github.barteksc.pdfviewer.PDFView;

import aircraft.Aircraft;
import base.BaseActivity;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.AircraftPerformance;
import gps.ils.vor.glasscockpit.data.route.FlightRoute;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.FlightLogExportDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AirportBriefing;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BriefingChecks;
import gps.ils.vor.glasscockpit.tools.BriefingFrequencies;
import gps.ils.vor.glasscockpit.tools.BriefingPdf;
import gps.ils.vor.glasscockpit.tools.BriefingRenderer;
import gps.ils.vor.glasscockpit.tools.FlightBriefingLog;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.NotamBriefingPdf;
import gps.ils.vor.glasscockpit.tools.PdfPrinter;
import gps.ils.vor.glasscockpit.tools.RouteSummaryBuilder;
import gps.ils.vor.glasscockpit.tools.RouteXlsExporter;
import gps.ils.vor.glasscockpit.tools.WeatherBriefing;
import gps.ils.vor.glasscockpit.tools.WeightBalance;
import gps.ils.vor.glasscockpit.tools.XlsPdfRenderer;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import gps.ils.vor.glasscockpit.tools.StringBuilders;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Screen with the flight briefing.
 * <p>
 * The briefing is built by a background job and written to a PDF file that is shown on the screen.
 * It may contain following sections:
 * <ul>
 *     <li>Route summary with the fuel information</li>
 *     <li>Checks of the briefing (aircraft, weight and balance, airports)</li>
 *     <li>Flight log created from the selected template</li>
 *     <li>Airport documentation</li>
 *     <li>Frequencies</li>
 *     <li>Weight and balance of the aircraft</li>
 *     <li>NOTAM</li>
 *     <li>Weather - rainfall and cloud base forecast maps, METAR and TAF</li>
 * </ul>
 * The briefing can be printed, shared or exported. Once the briefing is built, the log button is tinted
 * according to the worst record in the briefing log (error or warning color).
 */
public class FlightBriefing extends BaseActivity {
    private static final String PDF_FILE_NAME = "flight_briefing.pdf";
    private static final String PDF_VIEW_FILE_NAME = "flight_briefing_view.pdf";
    private static final float PDF_MIN_ZOOM = 0.3f;
    private static final String SHARE_DIR_NAME = "flight_briefing_share";
    private static final String EXPORT_DEFAULT_NAME = "briefing";

    public static final int PAGE_A4 = 0;
    public static final int PAGE_A5 = 1;

    private static final int MENUITEM_EXPORT_FLIGHT_LOG = 1;
    private static final int MENUITEM_SHARE_FLIGHT_LOG = 2;
    private static final int MENUITEM_EXPORT_BRIEFING = 3;
    private static final int MENUITEM_SHARE_BRIEFING = 4;

    // Route the briefing is built for; taken from FlightRoute.getCurrent() in onCreate()
    private FlightRoute data;

    // State of the background job that builds the briefing; it survives the recreation of the activity
    public static class BriefingJob {
        // Status and result of the job and the progress message shown to the user
        volatile boolean done;
        volatile boolean cancelled;
        volatile int errorMsgId;
        volatile String progressText;

        // Activity that displays the progress and the result; null if no activity is attached
        volatile FlightBriefing owner;

        // The route the briefing is built for
        FlightRoute data;

        // The briefing log filled while the briefing is built
        FlightBriefingLog log;

        private BriefingJob() {}

        public BriefingJob(int i) {
            this();
        }
    }
    // The currently running or finished job; a recreated activity for the same route reuses it
    private static BriefingJob currentJob;

    // The job attached to this activity
    private BriefingJob job;

    // PDF file of the briefing (used for printing, sharing and export) and the PDF file shown on the screen
    private File pdfFile;
    private File pdfViewFile;

    // The progress dialog displaying the briefing building progress; read also by the background thread
    private volatile ProgressDlg progressDlg;

    public static FlightRoute getData(FlightBriefing activity) { return activity.data; }

    public static BriefingJob getJob(FlightBriefing activity) { return activity.job; }

    public static File getPdfFile(FlightBriefing activity) { return activity.pdfFile; }

    public static ProgressDlg getProgressDlg(FlightBriefing activity) { return activity.progressDlg; }

    // Prevents the result from being shown more than once
    private boolean resultShown;
    // Aircraft resolved once for the briefing, so all sections use the same aircraft data
    private Aircraft resolvedAircraft;
    // Value returned by the activity setup, passed to the dialogs
    private boolean hideUi;

    // Indexes into FlightRoute.sections telling which sections of the briefing are selected
    public static final int SECTION_FLIGHT_LOG = 0;
    public static final int SECTION_AIRPORT_DOCS = 1;
    public static final int SECTION_FREQUENCIES = 2;
    public static final int SECTION_WEIGHT_BALANCE = 3;
    public static final int SECTION_FUEL = 4;
    public static final int SECTION_NOTAM = 5;
    public static final int SECTION_WEATHER = 6;
    public static final int SECTION_WX_RAINFALL = 7;
    public static final int SECTION_WX_CLOUD_BASE = 8;
    public static final int SECTION_NUM = 9;

    private final ActivityResultLauncher<Intent> exportBriefingLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new BriefingSaveCallback(this));

    private final ActivityResultLauncher<Intent> saveFlightLogLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new FlightBriefingFileResultHandler(this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Standard initialization of the activity
        hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_flight_briefing,
                R.id.mainLayout, true);

        // Without the current route there is nothing to build the briefing for
        data = FlightRoute.getCurrent();
        if (data == null) {
            finish();
            return;
        }

        // Standard initialization of the title bar
        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setListener(new FlightBriefingListener(this));

        // Attach click listeners to the Print, Log and Share buttons
        findViewById(R.id.btnprint).setOnClickListener(new FlightBriefingClickListener(this));
        findViewById(R.id.btnlog).setOnClickListener(new FlightBriefingActionClickListener(this));
        findViewById(R.id.btnshare).setOnClickListener(new FlightBriefingButtonListener(this));

        // For A5 the briefing shown on the screen is written to a separate file
        pdfFile = new File(DataFolders.getTempDir(), PDF_FILE_NAME);
        // pdfViewFile and pdfFile are the same File object for A4, so a single write serves the
        // screen, printing, sharing and export. Only A5 gets a second file, because the printed
        // copy is written with isPrinting set to true.
        pdfViewFile = (data.pageSize == PAGE_A5) ? new File(DataFolders.getTempDir(), PDF_VIEW_FILE_NAME) : pdfFile;

        // Reuse the job of a previous instance of this activity if it was built for the same route and
        // was not cancelled
        if (FlightBriefing.currentJob != null && FlightBriefing.currentJob.data == data &&
                !FlightBriefing.currentJob.cancelled) {
            job = FlightBriefing.currentJob;
            // errorLog is rebound to the job's log so the log button and dialog show the records
            // gathered by the previous instance.
            errorLog = job.log;
            // Attach this activity as the owner, so it receives the progress of the job
            errorLog.setContext(this);
            job.owner = this;
            // Show the result if the job is already done, otherwise wait for it
            if (job.done) {
                showResult();
            } else {
                showProgress();
            }
            return;
        }
        // Start the asynchronous briefing job
        job = new BriefingJob(0);
        job.data = data;
        job.log = errorLog = new FlightBriefingLog(this);
        job.owner = this;
        // currentJob is static, so a recreated activity can find the running job. onDestroy()
        // clears it only when the activity is really finishing.
        FlightBriefing.currentJob = job;
        // Show the progress dialog while the briefing is being created
        showProgress();
        // The progress listener is set before the thread starts, so no progress from the thread is
        // lost.
        log_listener:
        errorLog.setProgressListener(new FlightBriefingProgressListener(this, job));
        // The thread builds the briefing and writes the PDF file
        new FlightBriefingLoadThread(this, job).start();
    }

    @Override
    public final void onDestroy() {
        // Standard closing of the progress dialog
        try {
            // Dismissing can throw when the window is already gone during destruction. That
            // exception is deliberately ignored.
            if (progressDlg != null && progressDlg.isShowing())
                progressDlg.dismiss();
        } catch (Exception e) { /* error dismissing dialog */ }
        progressDlg = null;
        // Detach this activity from the job
        if (job != null) {
            // The owner is cleared only if it is still this instance. A newer instance may already
            // have attached itself in its onCreate().
            if (job.owner == this) job.owner = null;
            // If the activity is finished, the job is cancelled
            if (isFinishing()) {
                job.cancelled = true;
                if (FlightBriefing.currentJob == job) FlightBriefing.currentJob = null;
            }
        }
        // The current route is cleared only when the activity is finishing, so a recreated
        // instance still finds it in onCreate().
        if (isFinishing() && data != null) FlightRoute.clearIfCurrent(data);
        super.onDestroy();
    }

    // Loads the PDF file of the finished job and displays it on the screen
    public final void showResult() {
        // Show the result only once and only for a job that was not cancelled
        if (resultShown || job.cancelled)
            return;
        resultShown = true;
        // stop the progress dialog, it is no longer needed
        ProgressDlg.dismissSafely(progressDlg, this);
        // The progress dialog is dismissed before this check, so it never outlives a finishing
        // activity.
        if (isFinishing() || isDestroyed()) return;

        // if the job failed, close the activity
        if (job.errorMsgId != 0) {
            InfoDialogManager.showToastResource(this, job.errorMsgId, Toast.LENGTH_LONG);
            finish();
        } else {
            File pdf = pdfViewFile;
            try {
                PDFView pdfView = findViewById(R.id.pdfView);
                pdfView.setMinZoom(PDF_MIN_ZOOM);
                PDFView.Configurator configurator = pdfView.fromFile(pdf);
                configurator.spacing(2);
                configurator.onError(new FileReadErrorCallback(this));
                configurator.load();
            } catch (Exception e) {
                e.printStackTrace();
                InfoDialogManager.showToastResource(this, R.string.dialogs_FileReadError, Toast.LENGTH_LONG);
                finish();
            }

            // Enable the control buttons
            findViewById(R.id.btnprint).setEnabled(true);
            findViewById(R.id.btnshare).setEnabled(true);
            findViewById(R.id.btnlog).setEnabled(true);
            // Tint the log button according to the worst record in the briefing log
            int maxLevel = errorLog.getMaxLevel();
            int colorId = R.color.textview_text_button;
            // Levels as used here: 3 is an error and gets the error color, 2 is a warning and gets
            // the stale color, and anything lower keeps the normal button color.
            if (maxLevel >= 3)
                colorId = R.color.textview_text_error;
            else if (maxLevel >= 2)
                colorId = R.color.textview_text_stale_on_light;
            ((ImageButton) findViewById(R.id.btnlog)).setImageTintList(ColorStateList.valueOf(getColor(colorId)));
        }
    }

    // Shows the progress dialog while the briefing is being created
    public final void showProgress() {
        // Use the last progress text of the job if there is one
        String text = job.progressText;
        if (text == null) text = getString(R.string.dialogs_PleaseWait);
        progressDlg = ProgressDlg.showWithListener(this, getString(R.string.flightBriefing_Title),
                text, new FlightBriefingCancelListener(this), hideUi);
        progressDlg.setTextLinesLimit(2);
    }

    // Stores the progress text in the job and shows it in the progress dialog of the owner;
    // returns false if the job was cancelled
    public final boolean updateProgress(final int labelResourceId) {
        // This runs on the background thread. The owner is read once into a local variable because
        // onDestroy() can set it to null at any time.
        if (job.cancelled) return false;
        String text = getString(labelResourceId);
        // The text is stored in the job so that a recreated activity can show the latest message
        // in showProgress().
        job.progressText = text;
        FlightBriefing reader = job.owner;
        // job.cancelled is checked again because the activity can be cancelled between the first
        // check and this point.
        if (!job.cancelled && reader != null) {
            ProgressDlg dlg = FlightBriefing.getProgressDlg(reader);
            if (dlg != null) dlg.notifyMessage(reader, text);
        }
        return true;
    }

    // Create a suggested briefing file name without extension, using route name if available, otherwise
    // the first and last waypoints. Date of departure or creation of the briefing is appended
    public final String getBriefingFileName() {
        // A blank or illegal route name becomes "", which falls back to the first and last
        // waypoints and then to "briefing".
        String baseName = sanitizeFileName(data.name);
        int wptNum = data.wptList.size();
        if (baseName.isEmpty() && wptNum > 0)
            baseName = sanitizeFileName(RouteEdit.formatAltnRange(data.wptList.get(0).navItem,
                    data.wptList.get(wptNum - 1).navItem, wptNum));
        if (baseName.isEmpty()) baseName = EXPORT_DEFAULT_NAME;
        // A departureTime of 0 means none was set, so the time this activity was created is used
        // instead.
        long dateMillis = data.departureTime == 0 ? createdTime : data.departureTime;
        // Colons are removed from the time to keep it readable as a file name before sanitizing.
        // The unit suffix marks whether the time is UTC or local time.
        String date = AppUtils.formatDateTimeLong(dateMillis, data.showUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault()).replace(":", "");
        date += " " + getString(data.showUTC ? R.string.unit_UTC : R.string.unit_LT);
        return StringBuilders.of(baseName, " ").append(sanitizeFileName(date)).toString();
    }

    // Returns true if the given briefing section is selected; idx is one of SECTION_*
    // and the flag defaults to false for a missing entry
    public final boolean isSectionSelected(final int idx) {
        // A sections array that is null or too short counts every missing entry as not selected.
        return data.sections != null && idx < data.sections.length && data.sections[idx];
    }

    private FlightBriefingLog errorLog;
    private final long createdTime = System.currentTimeMillis();

    // Resolves the aircraft used in the briefing: the route's aircraft, or the active aircraft if the
    // route has none, reloaded from the database. The result is cached
    public final Aircraft resolveAircraft() {
        // This is synchronized because the background thread calls it several times, and every
        // section must get the same aircraft object.
        synchronized (this) {
            if (resolvedAircraft != null) return resolvedAircraft;
            Aircraft aircraft = data.aircraft != null ? data.aircraft : new Aircraft();
            // A route aircraft with an empty call sign is replaced by the active aircraft. That
            // can be null, and the null result is cached as well.
            if (aircraft.callSign.isEmpty())
                aircraft = Aircraft.getActiveAircraft(this);
            resolvedAircraft = aircraft;
            if (aircraft != null && !aircraft.callSign.isEmpty()) {
                Aircraft fromDb = Aircraft.reloadFromDatabase(aircraft);
                // When reloadFromDatabase() returns the same object, the aircraft was not found.
                // The route's own data is then kept, and an entry is logged at level 1.
                if (fromDb == aircraft)
                    errorLog.addEntry(new Object[]{aircraft.callSign}, 1,
                            R.string.flightBriefing_Title, R.string.flightBriefingLog_AircraftNotInDb);
                else resolvedAircraft = fromDb;
            }
        }
        return resolvedAircraft;
    }

    // Replaces characters that are illegal in file names with a space and collapses repeated spaces
    public static String sanitizeFileName(String name) {
        if (name == null) return "";
        // Path separators, the characters \ / : * ? " < > |, and control characters become spaces.
        // Runs of whitespace are collapsed to one space, and the ends are trimmed, so a name made
        // only of such characters becomes "".
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", " ").replaceAll("\\s+", " ").trim();
    }

    // Prepares a new BriefingPdf document with the page size of the route (A5 or A4)
    public final BriefingPdf createPdfDocument(boolean isPrinting) {
        boolean isA5 = data.pageSize == PAGE_A5;
        // Page sizes are in PDF points (1/72 inch): A5 is 420 x 595 and A4 is 595 x 842.
        return new BriefingPdf(isA5 ? 420 : 595, isA5 ? 595 : 842, isPrinting);
    }

    // Creates a workbook for the flight log based on the given template
    public final HSSFWorkbook createWorkbook(final NavDatabase ndb, final FlightLogTemplate template) {
        Aircraft aircraft = resolveAircraft();
        AircraftPerformance performance = new AircraftPerformance();
        performance.copyFromAircraft(aircraft);
        // A departure time of 0 is passed as null, meaning no departure time.
        Date depTime = data.departureTime == 0 ? null : new Date(data.departureTime);
        RouteXlsExporter e = new RouteXlsExporter();
        return e.buildWorkbook(template, this, ndb, data.wptList, data.altnAirports, data.path, data.name,
                depTime, performance, aircraft);
    }

    // Writes the briefing to the given PDF file. Sections that are null are left out
    public final int writePdf(File pdfFile, boolean isPrinting, HSSFWorkbook workbook, AirportBriefing.BriefingData airportData,
                         BriefingFrequencies.BlockList frequencyBlocks, WeightBalance.WeightBalanceResult weightBalanceResult,
                         RouteSummaryBuilder.BriefingSummary summary, BriefingChecks.BriefingReport checks,
                         NotamBriefingPdf.Briefing notamBriefing, BriefingRenderer.BriefingData weatherData,
                         WeatherBriefing.BriefingResult brir) {
        BriefingPdf pdf = createPdfDocument(isPrinting);
        try {
            String briefingPageFooter = getString(R.string.flightBriefing_CreatedBy);
            String briefingPageSubHeader = getString(R.string.flightBriefing_Created, AppUtils.formatDateTimeLong(createdTime,
                    data.showUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault()) + " " + getString(data.showUTC ? R.string.unit_UTC : R.string.unit_LT));
            // The checks are drawn on the summary page when there is a summary. Otherwise they get
            // a single page numbered 1 of 1.
            if (summary != null) {
                // The summary page contains the checks as well
                RouteSummaryBuilder.drawSummary(pdf, summary, checks, getString(R.string.routeeditmenu_n_routeSummary),
                        briefingPageFooter, briefingPageSubHeader);
            } else if (checks != null) {
                // Without the summary, the checks get their own page
                Canvas canvas = pdf.beginPage();
                String section = getString(R.string.briefingCheck_Title);
                pdf.drawPageFrame(canvas, section, 1, 1, briefingPageFooter, briefingPageSubHeader);
                BriefingChecks.drawChecks(canvas, checks, pdf.pageWidth - 20f);
                pdf.finishPage();
            }
            // Render the sheets of the flight log workbook
            if (workbook != null) XlsPdfRenderer.renderWorkbook(workbook, pdf, data.wptList.size());
            if (airportData != null)
                AirportBriefing.drawPages(pdf, airportData, data.pageSize == PAGE_A5 ? 1 : 2,
                        getString(R.string.flightBriefing_AirportInfo), briefingPageFooter, briefingPageSubHeader);
            if (frequencyBlocks != null)
                BriefingFrequencies.drawFrequencyBlocks(pdf, frequencyBlocks, getString(R.string.flightBriefing_Frequencies),
                        briefingPageFooter, briefingPageSubHeader);
            if (weightBalanceResult != null)
                WeightBalance.drawPage(pdf, weightBalanceResult, getString(R.string.aircraftEdit_WeightBalance),
                        briefingPageFooter, briefingPageSubHeader);
            if (notamBriefing != null)
                NotamBriefingPdf.renderPages(pdf, notamBriefing, getString(R.string.term_NOTAM),
                        briefingPageFooter, briefingPageSubHeader);
            // METAR and TAF pages
            WeatherBriefing.PagedLayout metarTafPages = brir != null ? WeatherBriefing.buildPages(pdf, brir) : null;
            // Total number of weather pages: forecast charts plus METAR and TAF pages
            int firstForecastPage = BriefingRenderer.countChartPages(weatherData, data.pageSize == PAGE_A5 ? 1 : 2) +
                    (metarTafPages != null ? metarTafPages.getPageCount() : 0);
            if (weatherData != null)
                BriefingRenderer.drawBriefingPages(pdf, weatherData, data.pageSize == PAGE_A5 ? 1 : 2,
                        getString(R.string.screen_TabWeather), getString(R.string.screen_RainfallForecast),
                        firstForecastPage, briefingPageFooter, briefingPageSubHeader);
            if (metarTafPages != null)
                // METAR and TAF pages follow the forecast charts
                WeatherBriefing.drawPages(pdf, metarTafPages, getString(R.string.screen_TabWeather),
                        firstForecastPage - (metarTafPages != null ? metarTafPages.getPageCount() : 0),
                        firstForecastPage, briefingPageFooter, briefingPageSubHeader);

            // A PDF with no pages means no briefing section produced a page
            if (pdf.getPageCount() == 0) {
                errorLog.addEntry(new Object[] {}, 2, R.string.flightBriefing_Title, R.string.flightBriefing_NoContent);
                return R.string.flightBriefing_NoContent;
            }

            if (pdf.writeToFile(pdfFile)) {
                return 0;
            } else {
                errorLog.addEntry(new Object[]{pdfFile.getName()}, 3,
                        R.string.flightBriefing_Title, R.string.flightBriefingLog_Write);
                return R.string.dialogs_FileWriteError;
            }
        } catch (Throwable e) {
            errorLog.logException(R.string.flightBriefing_Title, e);
            return R.string.dialogs_FileWriteError;
        } finally {
            pdf.close();
        }
    }

    // Builds all selected sections of the briefing and writes the PDF file(s); runs on the background
    // thread. Returns 0 on success or the resource id of the error message
    public static int buildBriefing(FlightBriefing briefing) {
        // The flight log section counts as selected only when a template is set.
        final boolean buildLog = briefing.isSectionSelected(SECTION_FLIGHT_LOG) && briefing.data.flightLogTemplate != null;
        final boolean buildAirport = briefing.isSectionSelected(SECTION_AIRPORT_DOCS);
        final boolean buildFrequencies = briefing.isSectionSelected(SECTION_FREQUENCIES);
        final boolean buildWeightBalance = briefing.isSectionSelected(SECTION_WEIGHT_BALANCE);
        final boolean buildFuel = briefing.isSectionSelected(SECTION_FUEL);
        final boolean buildNotams = briefing.isSectionSelected(SECTION_NOTAM);
        final boolean buildWeather = briefing.isSectionSelected(SECTION_WEATHER);
        // The rainfall and cloud base flags are not checked here, so weather alone counts as a
        // selection even if neither map is selected.
        if (!buildLog && !buildAirport && !buildFrequencies && !buildWeightBalance && !buildFuel && !buildNotams && !buildWeather)
            return R.string.flightBriefing_NothingSelected;

        // Log for the sections that are built only for the checks and not selected; their messages are
        // not shown to the user
        final FlightBriefingLog briefingLog = briefing.errorLog.copy();

        RouteSummaryBuilder.BriefingSummary fuelPlanBriefing = null;
        HSSFWorkbook workbook = null;
        AirportBriefing.BriefingData airportDataBriefing = null;
        BriefingChecks.BriefingReport checksBriefing = null;
        BriefingFrequencies.BlockList frequencyPagesBriefing = null;
        WeightBalance.WeightBalanceResult weightBalanceBriefing = null;
        NotamBriefingPdf.Briefing notamBriefing = null;
        BriefingRenderer.BriefingData weatherData = null;
        WeatherBriefing.BriefingResult brir = null;
        NavDatabase ndb = new NavDatabase();
        if (!ndb.open()) {
            briefing.errorLog.addEntry(new Object[0], 3, R.string.flightBriefing_Title, R.string.flightBriefingLog_NavDb);
            return R.string.dialogs_DatabaseOpeningError;
        }
        try {
            // Route summary
            if (briefing.updateProgress(R.string.flightBriefing_ProgressSummary))
                fuelPlanBriefing = RouteSummaryBuilder.buildSummary(briefing, briefing.data, briefing.resolveAircraft(),
                        buildFuel ? briefing.errorLog : briefingLog);

            // Flight log from the template
            if (buildLog && briefing.updateProgress(R.string.flightBriefing_ProgressFlightLog)) {
                workbook = briefing.createWorkbook(ndb, briefing.data.flightLogTemplate);
                // A null workbook aborts the whole briefing and not just this section. The return
                // inside try still runs the finally block, so the database is closed.
                if (workbook == null) {
                    // The logged message contains the template name as argument
                    briefing.errorLog.addEntry(new Object[]{briefing.data.flightLogTemplate.mFileName},
                            3, R.string.flightBriefing_FlightLog, R.string.flightBriefingLog_Template);
                    return R.string.dialogs_FileReadError;
                }
            }

            // Airport information
            if (briefing.updateProgress(R.string.flightBriefing_ProgressAirportMaps))
                airportDataBriefing = AirportBriefing.buildBriefing(briefing, ndb, briefing.data, briefing.resolveAircraft(),
                        briefing.createPdfDocument(false), briefing.data.pageSize == PAGE_A5 ? 1 : 2, buildAirport,
                        buildAirport ? briefing.errorLog : briefingLog);

            // Frequencies
            if (buildFrequencies && briefing.updateProgress(R.string.flightBriefing_ProgressFrequencies))
                frequencyPagesBriefing = BriefingFrequencies.buildBriefingFrequencies(briefing, ndb, briefing.data,
                        briefing.resolveAircraft(), briefing.errorLog);

            // Weight and balance
            if (briefing.updateProgress(R.string.flightBriefing_ProgressWeightBalance))
                weightBalanceBriefing = WeightBalance.buildResult(briefing, briefing.resolveAircraft(),
                        buildWeightBalance ? briefing.errorLog : briefingLog);

            // NOTAM
            if (buildNotams && briefing.updateProgress(R.string.flightBriefing_ProgressNotams))
                notamBriefing = NotamBriefingPdf.buildBriefing(briefing, briefing.data, briefing.resolveAircraft(),
                        briefing.errorLog);

            // Rainfall and cloud base forecast maps
            boolean buildRainfall = buildWeather && briefing.isSectionSelected(SECTION_WX_RAINFALL);
            boolean buildCloudBase = buildWeather && briefing.isSectionSelected(SECTION_WX_CLOUD_BASE);
            // The progress label follows the rainfall section when both maps are selected, and the
            // cloud base section only when it is the only one selected.
            if ((buildRainfall || buildCloudBase) && briefing.updateProgress(buildRainfall ? R.string.flightBriefing_ProgressForecast : R.string.flightBriefing_ProgressCloudBase))
                weatherData = BriefingRenderer.buildBriefing(briefing, briefing.data, briefing.resolveAircraft(),
                        briefing.createPdfDocument(false), briefing.data.pageSize == PAGE_A5 ? 1 : 2, buildRainfall,
                        buildCloudBase, briefing.errorLog);

            // METAR and TAF
            if (buildWeather && briefing.updateProgress(R.string.flightBriefing_ProgressMetarTaf))
                brir = WeatherBriefing.buildBriefing(briefing, briefing.data, briefing.errorLog);

            // Checks of the briefing, based on the summary, weight and balance and airport data
            if (briefing.updateProgress(R.string.briefingCheck_Progress))
                checksBriefing = BriefingChecks.buildChecks(briefing, briefing.data, briefing.resolveAircraft(),
                        fuelPlanBriefing, weightBalanceBriefing, airportDataBriefing, briefing.errorLog);
        } catch (Exception e) {
            briefing.errorLog.logException(R.string.flightBriefing_Title, e);
            // Bitmaps built before the exception are released here, because the PDF block with its
            // own finally block is never reached on this path.
            if (airportDataBriefing != null)
                airportDataBriefing.recycleMaps();
            if (weatherData != null)
                weatherData.recycleBitmaps();
            return R.string.dialogs_FileReadError;
        } finally {
            // The database is closed before the PDF is written. writePdf() must therefore not need
            // ndb.
            ndb.close();
        }
        // PDF file; for A5 the file for viewing and the file for printing are written separately
        try {
            // A false result means the job was cancelled, and 0 is returned as if it succeeded.
            // showResult() checks job.cancelled first, so this value is never shown to the user.
            if (!briefing.updateProgress(R.string.flightBriefing_ProgressPdf))
                return 0;
            // The summary, airport data and weight and balance are built even when they are not
            // selected, because the checks need them. Here they are nulled so that only the
            // selected sections reach the PDF.
            HSSFWorkbook wb = buildLog ? workbook : null;
            AirportBriefing.BriefingData ad = buildAirport ? airportDataBriefing : null;
            WeightBalance.WeightBalanceResult wb2 = buildWeightBalance ? weightBalanceBriefing : null;
            RouteSummaryBuilder.BriefingSummary f = buildFuel ? fuelPlanBriefing : null;
            int r = briefing.writePdf(briefing.pdfViewFile, false, wb, ad, frequencyPagesBriefing, wb2, f,
                    checksBriefing, notamBriefing, weatherData, brir);
            // For A5 the printing file is written only after the view file succeeded. The same
            // section objects are rendered a second time, so their bitmaps must stay alive until
            // the finally block below recycles them.
            if (r == 0 && briefing.data.pageSize == PAGE_A5)
                r = briefing.writePdf(briefing.pdfFile, true, wb, ad, frequencyPagesBriefing, wb2, f,
                        checksBriefing, notamBriefing, weatherData, brir);
            return r;
        } finally {
            // Release the bitmaps of the airport and weather sections
            if (airportDataBriefing != null)
                airportDataBriefing.recycleMaps();
            if (weatherData != null)
                weatherData.recycleBitmaps();
        }
    }

    // Exports or shares the flight log on a worker thread while a progress dialog is shown
    public static void startExport(final FlightBriefing activity, final String uri, final String chosenName,
                                   final FlightLogTemplate template, final boolean isShare) {
        ProgressDlg dlg = ProgressDlg.showWithoutListener(activity,
                activity.getString(R.string.dialogs_Exporting),
                activity.getString(R.string.dialogs_PleaseWait), activity.hideUi);
        new FlightBriefingExportThread(activity, template, uri, chosenName, dlg, isShare).start();
    }

    // Returns the suggested .xls file name of the flight log
    public static String getExcelFileName(FlightBriefing activity) {
        String routeName = TextBuilder.appendConcat(new StringBuilder(),
                AppUtils.isNullOrEmpty(activity.data.name) ? "route" : activity.data.name, ".xls");
        return routeName;
    }

    // Prints the briefing PDF file; A5 briefings are printed as landscape A4
    public static void printPdf(FlightBriefing activity) {
        // An A5 briefing is printed on landscape A4.
        PdfPrinter.printFile(activity, activity, activity.pdfFile, activity.getBriefingFileName(),
                activity.data.pageSize == PAGE_A5 ? PrintAttributes.MediaSize.ISO_A4.asLandscape() :
                PrintAttributes.MediaSize.ISO_A4.asPortrait());
    }

    // Shares the briefing PDF file under the suggested file name
    public static void sharePdf(FlightBriefing activity) {
        // This does nothing until the briefing file has been written.
        if (activity.pdfFile == null || !activity.pdfFile.exists()) return;
        String chosenFileName = activity.getBriefingFileName();
        File copiedFile = null;
        // The file is copied to a separate share folder, so it can carry the suggested name
        File dir = new File(DataFolders.getTempDir(), SHARE_DIR_NAME);
        dir.mkdirs();
        // Remove old shared files
        File[] oldFiles = dir.listFiles();
        if (oldFiles != null)
            for (File f : oldFiles) f.delete();
        copiedFile = new File(dir, TextBuilder.concat(chosenFileName, ".pdf"));
        // If the copy fails, the original file is shared
        boolean copied = AppUtils.copyFile(activity.pdfFile, copiedFile);
        // The original file is shared if the copy fails, so sharing still works, just without the
        // suggested name.
        AppUtils.sendFileAsText(activity, copied ? copiedFile.getPath() : activity.pdfFile.getPath(), chosenFileName);
    }

    // Opens the file picker for saving the flight log
    public static void openSaveFlightLog(FlightBriefing activity) {
        Intent intent = new Intent(activity, FileOpenActivity.class);
        intent.putExtra("ExportRoute", "1");
        intent.putExtra("NameHint", activity.data.name);
        intent.putExtra("Type", 21);
        activity.saveFlightLogLauncher.launch(intent, null);
    }

    // Opens the file picker for exporting the briefing PDF file, if it exists
    public static void openExportBriefing(FlightBriefing activity) {
        if (activity.pdfFile == null || !activity.pdfFile.exists()) return;
        Intent intent = new Intent(activity, FileOpenActivity.class);
        intent.putExtra("NameHint", activity.getBriefingFileName());
        intent.putExtra("Type", 22);
        activity.exportBriefingLauncher.launch(intent, null);
    }

    // Menu section

    // Shows options for sharing and exporting the flight log and the briefing
    public static void showExportMenu(final FlightBriefing activity) {
        if (ListDialog.isAnyShown()) return;
        final ContextMenuBuilder cm = new ContextMenuBuilder(activity);
        cm.setType(1);
        cm.setColumns(2, 2);
        cm.enableIntelligentLandscape();
        cm.addItem(activity.getString(R.string.ExportFlightLog_Title), MENUITEM_EXPORT_FLIGHT_LOG,
                -1, R.drawable.icon_export_white, "");
        cm.addItem(activity.getString(R.string.routeeditmenu_ShareFlightLog), MENUITEM_SHARE_FLIGHT_LOG,
                -1, R.drawable.icon_share_white, "");
        cm.addItem(activity.getString(R.string.flightBriefing_ExportBriefing), MENUITEM_EXPORT_BRIEFING,
                -1, R.drawable.icon_export_white, "");
        cm.addItem(activity.getString(R.string.flightBriefing_ShareBriefing), MENUITEM_SHARE_BRIEFING,
                -1, R.drawable.icon_share_white, "");
        ListDialog dlg = new ListDialog(activity, cm, -1, new FlightBriefingOptionListener(activity),
                new FlightBriefingNoopCallback(activity), activity.hideUi);
        dlg.setLayout(1);
        // The dialog is not shown on a finishing activity, since its window would already be
        // leaving.
        if (!activity.isFinishing())
            dlg.show();
    }

    // Shows the dialog for the flight log export with the aircraft of the route
    public static void chooseFlightLogTemplate(FlightBriefing activity, String uri, String chosenName, boolean isShare) {
        FlightLogExportDialog dlg = new FlightLogExportDialog(activity, activity.data.aircraft,
                new FlightBriefingSaveCallback(activity, uri, chosenName, isShare), activity.hideUi);
        if (!activity.isFinishing())
            dlg.show();
    }

    // Shows the briefing log
    public static void showLog(FlightBriefing activity) {
        ConfirmDialog dlg = new ConfirmDialog(activity, null, new FileNameListener(activity), activity.hideUi);
        dlg.setTitle(R.string.flightBriefing_Log);
        if (activity.errorLog.isEmpty()) {
            dlg.setMessage(activity.getString(R.string.flightBriefing_LogEmpty));
        } else {
            SpannableStringBuilder sb = activity.errorLog.buildText();
            TextView textView = dlg.findViewById(R.id.message);
            textView.setText(sb);
            textView.setVisibility(View.VISIBLE);
        }
        dlg.setIcon(R.drawable.icon_log_white);
        // Use a smaller text - briefing log can be rather long
        int smallTextSize = (int) dlg.getContext().getResources().getDimension(R.dimen.dimenSmallTextSize);
        ((TextView) dlg.findViewById(R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        if (!activity.isFinishing()) dlg.show();
    }
}
