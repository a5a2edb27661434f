/*
 * Runs a WebView helper screen that shows one of three things: locally built status pages, an
 * advertisement with notes and buttons, or a page whose address arrives in the intent. onCreate
 * reads the starting page from the extras, sets up the views and, on a fresh start, hands off to
 * PagesExtractThread behind a progress dialog. Only the local pages get the "FIF" JavaScript
 * bridge, and its listener sends keywords to performAction, which starts other screens for result.
 * When one of them returns, onActivityResult reloads preferences if needed and runs the thread
 * again to refresh the pages. Static accessors let the helper classes (web client, threads,
 * listeners) reach this instance's private state.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import android.widget.Toast;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.activities.download.DownloadDocs;
import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;
import gps.ils.vor.glasscockpit.activities.download.DownloadTopoMap;
import gps.ils.vor.glasscockpit.activities.download.DownloadWizzard;
import gps.ils.vor.glasscockpit.activities.download.ElevDownload;
import gps.ils.vor.glasscockpit.activities.pilot.PilotList;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.MapSource;
import gps.ils.vor.glasscockpit.opengl.TileMapManager;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.DownloadState;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import aircraft.Aircraft;
import aircraft.Pilot;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

import java.io.File;
import java.util.regex.Matcher;

/**
 * JavaScript is switched on in onCreate so that the local pages can call the bridge, which is why
 * the lint warning is suppressed for the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HelperActivity extends base.BaseActivity {

	/**
	 * Intent extra keys. STARTING_PAGE_KEY picks the mode, and the other keys are read only when
	 * the mode is ADVERTISEMENT, or PAGE for LINK_KEY and TITLE_KEY.
	 */
	public static final String STARTING_PAGE_KEY = "startingPage"; 
	public static final String LINK_KEY = "advertismentLink";
	public static final String ADVERTISEMENT_DOWNLOAD_LINK_KEY = "advertismentDownloadLink";
	/**
	 * finishWithResult puts this key into the result as true only after a download or
	 * unit-settings screen has been opened.
	 */
	public static final String RESTART_KEY = "Restart";   
	public static final String TITLE_KEY = "advertismentTitle"; 
	public static final String ADVERTISEMENT_NOTES_KEY = "advertismentNotes";
	public static final String ADVERTISEMENT_ID_KEY = "advertismentID";

	public static final String SHOW_ON_START_UP_KEY = "ShowHelperOnStartUp";
	public static final String ACTION_KEY = "Action";
	// starting page
	public static final int ROOT = 0;
	public static final int DATA_DOWNLOADING = 1;
	public static final int ACTION_SUBSCRIPTION = 1;
	public static final int ADVERTISEMENT = 3;
	public static final int AVIATION_WEBS = 4;
	public static final int PAGE = 5;
	
	/**
	 * Keywords matched case-insensitively in performAction, beside the action keys listed below.
	 */
	private static final String SHARE = "SendMail";
	private static final String RATE_APPLICATION = "RateApp";
	private static final String OPEN_PARTNERS = "OpenPartners";

	// folders and files
	private static final String ASSETS_FOLDER = "HelperView";
	private static final String INDEX_HTML = "index.html";
	private static final String DOWNLOADING_HTML = "downloading.html";
	private static final String FLAG_FOLDER = "flags";
	
	// Action key list
	private static final String AIRCRAFT_SETTINGS = "AircraftSettings";
	private static final String PILOT_SETTINGS = "PilotSettings";
	private static final String UNIT_SETTINGS = "UnitSettings";
	private static final String DOWNLOAD_NAV_DATABASE = "DownloadNavDatabase";
	private static final String DOWNLOAD_TOPO = "DownloadTopo";
	private static final String DOWNLOAD_ELEV = "DownloadElev";
	private static final String DOWNLOAD_DOC = "DownloadDoc";
	private static final String DOWNLOAD_WIZZARD = "DownloadWizzard";
	private static final String HOW_TO_USE_APP = "HowToUseApp";

	private static final String GUIDES_HTML = "guides.html";
	
	// context menu
	private static final int MENUITEM_OPEN = 20001;
	private static final int MENUITEM_OPEN_IN_BROWSER = 20002;

	// Request codes
	private static final int DOC_DOWNLOAD_ACTIVITY = 10133;
	private static final int IMPORT_NAV_DATABASE_ACTIVITY = 10001;
	private static final int ELEV_DOWNLOAD_ACTIVITY = 10002;
	private static final int TOPO_DOWNLOAD_ACTIVITY = 10003;
	private static final int UNIT_SETTINGS_ACTIVITY = 10004;
	private static final int AIRCRAFT_LIST_ACTIVITY = 10005;
	private static final int PILOT_LIST_ACTIVITY = 10007;
	private static final int DOWNLOAD_WIZZARD_ACTIVITY = 10134;
	private static final int OPTIONS_MENU_HIDDEN = 0;
	private static final int OPTIONS_MENU_HELPER = 1;

	private static final long WEB_LOAD_PROGRESS_TIMEOUT_MS = 30_000L;

	
	private WebView webView;
	/**
	 * Value returned by ActivityHelper.setupActivity, passed on to every dialog this screen opens.
	 */
	private boolean hideUi = false;
	/**
	 * Set to true before a download or unit-settings screen is launched, and reported back to the
	 * caller in finishWithResult.
	 */
	private boolean restart = false;
	/**
	 * Link captured when the long-click menu opens, used later by handleLongClickOption once an
	 * item is picked.
	 */
	private String longClickUrl = "";
	private int startingPage = ROOT;
	/**
	 * Starts true. While true, the right title-bar button stops loading instead of opening the
	 * options menu; other classes update it through setPagesLoading.
	 */
	private boolean isPagesLoading = true;
	/**
	 * Held so dismissWebLoadProgressDlg can close it, including from onDestroy; null when no
	 * dialog is showing.
	 */
	private ProgressDlg webLoadProgressDlg = null;
	
	/**
	 * Static, so every instance and caller shares it. It mirrors the preference read by
	 * loadShowOnStartUp and written by saveShowOnStartUp.
	 */
	private static boolean showOnStartUp = true;

	// storing information for open downloading dialog
	private int advertisingId = -1;
	private String advertisingLink = ""; 
	private String downloadingLink = "";
	private String startUrl = "";

	// stores number of rate pressed
	private int rateApplicationPressedNum = 0;

	
	@Override
	public final void attachBaseContext(Context base) {
		// Wraps the base context with ActivityHelper.applyLocale before the activity uses it, so
		// resources resolve through that context.
		super.attachBaseContext(ActivityHelper.applyLocale(base));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		// call parent and set main view
		super.onCreate(savedInstanceState);		
		// Inflates the layout and returns the flag that every dialog here receives.
		hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_helper, R.id.mainLayout, false);

		ActivityHelper.lockOrientation(this);

		// get starting page parameter
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras the screen stays on ROOT.
		if (extras != null) {
			startingPage = extras.getInt(STARTING_PAGE_KEY, ROOT);
		}

		// hide advertisement notes and buttons by default
		TextView notes = (TextView)findViewById(R.id.notes);
		notes.setVisibility(View.GONE);
		LinearLayout bottomButtons = (LinearLayout)findViewById(R.id.bottomButtons);
		bottomButtons.setVisibility(View.GONE);
		switch (startingPage) {
		case ADVERTISEMENT:
			// The notes view appears only for non-empty notes, and the download button only when a
			// download link was supplied.
			advertisingLink = intent.getExtras().getString(LINK_KEY, "");  
			String title = intent.getExtras().getString(TITLE_KEY, ""); 
			advertisingId = intent.getExtras().getInt(ADVERTISEMENT_ID_KEY, -1);
			downloadingLink = intent.getExtras().getString(ADVERTISEMENT_DOWNLOAD_LINK_KEY, "");
			String notes_text = intent.getExtras().getString(ADVERTISEMENT_NOTES_KEY, "");
			TitleBarView tb = (TitleBarView)findViewById(R.id.titleBar);
			tb.setName(title);
			TextView notesTextView = (TextView)findViewById(R.id.notes);
			if(!notes_text.isEmpty())
			{
				notesTextView.setVisibility(View.VISIBLE);
				notesTextView.setText(notes_text);
			}
			bottomButtons.setVisibility(View.VISIBLE);
			if(!downloadingLink.isEmpty())
				findViewById(R.id.downloadButton).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.downloadButton).setVisibility(View.GONE);
			updateTitleBarIcon();
			break;
		case PAGE:
			// startUrl is kept for the loading code. An empty title leaves the layout's name, and
			// an exception here is only printed so setup can go on.
			startUrl = intent.getExtras().getString(LINK_KEY, "");  
			String title_2 = intent.getExtras().getString(TITLE_KEY, ""); 
			try
			{
				if(!title_2.isEmpty())
					((TitleBarView)findViewById(R.id.titleBar)).setName(title_2);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			updateTitleBarIcon();
			break;
		case ROOT:
		case DATA_DOWNLOADING:
		default:
			updateTitleBarIcon();
			break;
		}	
		webView = (WebView)findViewById(R.id.webView);
		TitleBarView titleBarView = (TitleBarView)findViewById(R.id.titleBar);
		// Progress shows until page loading ends. onRightButtonPressed also hides it when loading
		// is stopped by hand.
		titleBarView.setProgressVisible(true);


		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// File access is needed because the built pages are plain files on the device rather than
		// assets.
		settings.setAllowFileAccess(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(false);
		
		webView.setWebViewClient(new HelperWebViewClient(this));
		// Remote or advertisement pages never get the bridge, so only the locally built pages can
		// trigger performAction.
		if (startingPage != PAGE && startingPage != ADVERTISEMENT)
			webView.addJavascriptInterface(new JsBridge(this, new HelperJsListener(this)), "FIF");
		webView.setOnLongClickListener(new LinkLongClickListener(this));

		// After a configuration change or process restore, the WebView history comes back from the
		// bundle, which skips rebuilding the pages.
		if (savedInstanceState != null)
			webView.restoreState(savedInstanceState);
		else 
		{

			int titleResourceId = R.string.HelperView_Building;
			// The dialog title reads "building" for local pages and "downloading" for PAGE and
			// ADVERTISEMENT.
			if(startingPage == PAGE || startingPage == ADVERTISEMENT) 
				titleResourceId = R.string.dialogs_Downloading;

			ActivityHelper.lockOrientation(this);
			final ProgressDlg dlg = ProgressDlg.showWithoutListener(
					this, getString(titleResourceId),
					getString(R.string.dialogs_PleaseWait), hideUi);
			// The thread gets this activity, the dialog to work with and -1 as the request code,
			// because no returning screen caused this run.
			PagesExtractThread t = new PagesExtractThread(HelperActivity.this, dlg, this,
					-1, 62);
			t.start();
		}

		TitleBarView title = (TitleBarView)findViewById(R.id.titleBar);
		title.setListener(new DialogButtonListener(this));

		// add action to intercept Android OS Back Button
		getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this));

	}

	@Override
	public final void onDestroy() {
		// Closes any web-load dialog first so it does not outlive the window.
		dismissWebLoadProgressDlg();
		super.onDestroy();
	}

	@Override
	public final void onSaveInstanceState (Bundle outState) {
		// Saves the WebView history that onCreate restores instead of rebuilding the pages.
		webView.saveState(outState);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		case IMPORT_NAV_DATABASE_ACTIVITY:
		case ELEV_DOWNLOAD_ACTIVITY:
		case TOPO_DOWNLOAD_ACTIVITY:
		case PILOT_LIST_ACTIVITY:
		case DOC_DOWNLOAD_ACTIVITY:
		case DOWNLOAD_WIZZARD_ACTIVITY:
		case AIRCRAFT_LIST_ACTIVITY:
			break;

		case UNIT_SETTINGS_ACTIVITY:
			// The settings screen may have changed units, so air-data and unit preferences are
			// reloaded before the pages are rebuilt. The coordinate unit is stored as a numeric
			// string with "0" as the default.
			android.content.SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			AirDataHelper.loadPreferences(settings);
			UnitConverter.loadUnitPreferences(settings);
			FIFActivity.coordinateUnit = 
					Integer.valueOf(settings.getString("coordinateselect", "0"));
			break;
		default:
			return;
		}
		// updating webView
		ActivityHelper.lockOrientation(this);
		final ProgressDlg dlg = ProgressDlg.showWithoutListener(
				this, getString(R.string.HelperView_Refreshing),
				getString(R.string.dialogs_PleaseWait), hideUi);
		PagesExtractThread t = new PagesExtractThread(HelperActivity.this, dlg, this,
				requestCode, 68);
		t.start();
	}

	public static void handleLongClickOption(HelperActivity parent, int id) {

		switch (id) {
		case MENUITEM_OPEN:
			// Both items act only on links starting with "http". For open-in-place, the bridge is
			// removed first so the loaded remote page cannot call it, and the address goes through
			// AppUtils.ensureHttps.
			if(isHttpUrl(parent.longClickUrl)) {
				parent.webView.removeJavascriptInterface("FIF");
				parent.webView.loadUrl(AppUtils.ensureHttps(parent.longClickUrl));
			}
			break;
		case MENUITEM_OPEN_IN_BROWSER:
			if(isHttpUrl(parent.longClickUrl))
				parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parent.longClickUrl)));
			break;	
		default:
			break;
		}
	}	

	public static void performAction(final HelperActivity parent, final String link) {
		
        // Keywords are checked one after another with the first match returning, and a keyword
        // that matches nothing does nothing. Download and unit screens set restart, while the
        // aircraft and pilot lists do not.
        if (link.equalsIgnoreCase(DOWNLOAD_TOPO)) 
		{
			parent.restart = true;
			parent.startActivityForResult(new Intent(parent, DownloadTopoMap.class), TOPO_DOWNLOAD_ACTIVITY);
			return;
		}
		
        if (link.equalsIgnoreCase(DOWNLOAD_ELEV)) {
			parent.restart = true;
			parent.startActivityForResult(new Intent(parent, ElevDownload.class), ELEV_DOWNLOAD_ACTIVITY);
			return;
		}

        if (link.equalsIgnoreCase(DOWNLOAD_NAV_DATABASE)) {
			parent.restart = true;
			parent.startActivityForResult(new Intent(parent, DownloadNavDatabase.class), IMPORT_NAV_DATABASE_ACTIVITY);
			return;
		}

        if (link.equalsIgnoreCase(DOWNLOAD_DOC)) {
			parent.restart = true;
			parent.startActivityForResult(new Intent(parent, DownloadDocs.class), DOC_DOWNLOAD_ACTIVITY);
			return;
		}
		
        if (link.equalsIgnoreCase(DOWNLOAD_WIZZARD)) {
			parent.restart = true;
			parent.startActivityForResult(new Intent(parent, DownloadWizzard.class), DOWNLOAD_WIZZARD_ACTIVITY);
			return;
		}
			
        if (link.equalsIgnoreCase(UNIT_SETTINGS)) {
			parent.restart = true;
			Intent i = new Intent(parent, EditPreferences.class);
			i.putExtra(EditPreferences.OPEN_WHAT_KEY, EditPreferences.OPEN_UNITS);
			parent.startActivityForResult(i, UNIT_SETTINGS_ACTIVITY);
			return;
		}
	
        if (link.equalsIgnoreCase(AIRCRAFT_SETTINGS)) {
			Intent i = new Intent(parent, AircraftList.class);
			// Extras passed to AircraftList: "SelectItemPossible" and "OpenNew", both true.
			i.putExtra("SelectItemPossible", true);
			i.putExtra("OpenNew", true);
			parent.startActivityForResult(i, AIRCRAFT_LIST_ACTIVITY);
			return;
		}

        // This branch has no return, but none of the later checks can match the same keyword, so
        // control just falls to the end.
        if (link.equalsIgnoreCase(PILOT_SETTINGS)) 
			parent.startActivityForResult(new Intent(parent, PilotList.class), PILOT_LIST_ACTIVITY);

        if (link.equalsIgnoreCase(SHARE)) {
			String subject = parent.getString(R.string.HelperView_ShareSubject);
			// The share text is the share message plus the store link from resources, separated by
			// CRLF.
			String text = parent.getString(R.string.HelperView_ShareText) + "\r\n" + parent.getString(R.string.PlayGoogleLink);

			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");			
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

			parent.startActivity(Intent.createChooser(sharingIntent, parent.getString(R.string.ContextMenu_Send)));
			return;
		}

        if (link.equalsIgnoreCase(RATE_APPLICATION)) 
        {
	        // Press count 0 or 1 asks for an in-app review. From count 2 on, a market-scheme
	        // intent is tried. If no app handles it, the web store URL is tried, started only when
	        // the built intent is not null. The count then goes up every time, so presses 0 and 1
	        // review and press 2 onward opens the store.
	        if(parent.rateApplicationPressedNum < 2)
	        {
	        	FIFActivity.requestInAppReview(parent, parent);
	        }	
	        else
	        {
	        	try
				{
	        		parent.startActivity(FIFActivity.buildStoreIntent(parent, "market://details"));
				}
	        	catch (ActivityNotFoundException anfe) 
	        	{
	        		try
	        		{
	        			Intent intent = FIFActivity.buildStoreIntent(parent, "https://play.google.com/store/apps/details");
	        			if(intent != null)
	        				parent.startActivity(intent);
	        		}
	        		catch(Exception xx)
	        		{
	        			xx.printStackTrace();
	        		}
	        	}
	        }
	        parent.rateApplicationPressedNum++;
	        return;
        }
        if (link.equalsIgnoreCase(OPEN_PARTNERS)) 
        {
        	// Opens a fixed partners page through FIFActivity.openUrl, not in this WebView.
        	FIFActivity.openUrl(parent, "https://www.flightapp.example/downloads/helper/partners/partners.html");
        	return;
        }

	}
	
	public static String getDownloadPath(String longFilePathName)
	{
		// Keeps only the last name of the given path and places it in a fixed subfolder of the
		// public Downloads directory. For example, "/x/y/chart.pdf" becomes
		// "<Downloads>/<subfolder>/chart.pdf".
		String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/FLYisFUN";
		return destination + "/" + new File(longFilePathName).getName();
	}
	
	public void onOkPressed(android.view.View button)
	{
		// OK and Cancel both end with the same RESULT_OK result from finishWithResult.
		finishWithResult();
	}
	
	public void onCancelPressed(android.view.View button)
	{
		finishWithResult();
	}
	
	public void onDownloadPressed(android.view.View button)
	{
		String advertisingLink = downloadingLink;
		// Opens the advertisement's download link in whatever app handles ACTION_VIEW, and shows a
		// long toast if starting it throws.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisingLink));
		try {
	        startActivity(i);
		}
		catch(Exception e)
		{
			InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.error_NoViewerInstalled));
		}
	}

	public void onDoNotShowAgain(android.view.View button)
	{
		// Stores true under "DisabledAdvertismentID" followed by the id, for example
		// "DisabledAdvertismentID7". With no id extra this gives "DisabledAdvertismentID-1".
		// commit writes synchronously before the screen closes.
		int id = advertisingId;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("DisabledAdvertismentID" + id, true);
		edit.commit();
		finishWithResult();
	}

	
	public static boolean isShowOnStartUp() { return showOnStartUp; }
	
	public static void loadShowOnStartUp(SharedPreferences sharedPreferences)
	{
		// Default is true, so the helper shows at start-up until the user turns it off.
		showOnStartUp = sharedPreferences.getBoolean("showHelperOnStartUp", true);
	}

	public static void saveShowOnStartUp(Context context, boolean value)
	{
		// Writes the preference synchronously and then updates the static copy, so isShowOnStartUp
		// reflects the change without reloading.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = sharedPreferences.edit();
		prefEditor.putBoolean("showHelperOnStartUp", value);
		prefEditor.commit();
		
		showOnStartUp = value;		
	}
	
	/**
	 * Only ADVERTISEMENT and PAGE change the right icon, and the local pages keep the one the
	 * layout sets.
	 */
	public final void updateTitleBarIcon()
	{
        // update title bar right icon
		if(startingPage == ADVERTISEMENT || startingPage == PAGE)
			((TitleBarView)findViewById(R.id.titleBar)).setRightIcon(-1);
	}

	public static boolean isHttpUrl(String url) {
		// Null or empty gives false. The prefix test ignores case and covers both http and https.
		if(url == null || url.isEmpty())
			return false;
		return url.toLowerCase().startsWith("http");
	}

	public void onRightButtonPressed(android.view.View button)
	{
		// While pages load, the button acts as stop and hides the progress indicator. Otherwise it
		// opens the options menu without haptic feedback.
		if(this.isPagesLoading)
		{
			try {
				this.webView.stopLoading();
				TitleBarView titleBarView = (TitleBarView)findViewById(R.id.titleBar);
				titleBarView.setProgressVisible(false);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			showOptionsMenu(false);
	}

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
    	// Returns false so the system menu never appears and the custom dialog is used instead,
    	// here with long-tap feedback.
    	showOptionsMenu(true);
        return false;
    }

	public final void showOptionsMenu(boolean withFeedback) {
		if(withFeedback)
			AppUtils.playLongTapFeedback(HelperActivity.this, 100);
		ContextMenuBuilder builder = new ContextMenuBuilder(this);
		builder.setType(ContextMenuBuilder.ICON_TOP);
		builder.setColumns(2, 2);
		builder.enableIntelligentLandscape();

		// Selects appropriate xml menu resource
		if (builder.loadMenu(R.menu.helpermenu)) {
			if (builder.getItemCount() > 0) {
				// Exactly one of the two start-up items is enabled, always the one that would
				// change the current setting.
				builder.findItemById(R.id.showAtStartUp).enabled = showOnStartUp == false;
				builder.findItemById(R.id.hideAtStartUp).enabled = showOnStartUp;

				// only one list dialog may be open at a time
				if (ListDialog.isOpen())
					return;
				// Skipped when another list dialog is already open, and not shown once the
				// activity is finishing.
				ListDialog inputDlg = new ListDialog(this, builder, -1,
						new StartupOptionListener(this), 
						new NoOpStartupDialogListener(this), hideUi);
				inputDlg.setMenuType(1);
				if (!isFinishing())
					inputDlg.show();
			}
		}
	}

	public final void dismissWebLoadProgressDlg() {
		// The null check makes repeat calls harmless, and clearing the field stops a second
		// dismiss of the same dialog.
		if (webLoadProgressDlg == null)
			return;

		ProgressDlg.dismissSafely(webLoadProgressDlg, this);
		webLoadProgressDlg = null;
	}

	public final void finishWithResult() {
		// The result is always RESULT_OK. RESTART_KEY is added only when restart was set during
		// this visit.
		Intent intent = new Intent();
		if(restart)
			intent.putExtra(RESTART_KEY, true);
		setResult(RESULT_OK, intent);
		finish();		
	}

	public final void showLongClickMenu(String url) {

		ContextMenuBuilder builder = new ContextMenuBuilder(this);
		builder.setType(ContextMenuBuilder.ICON_TOP);
		builder.enableIntelligentLandscape();

		builder.addItem(this.getString(R.string.HelperActivity_Open), 
				MENUITEM_OPEN, -1, R.drawable.icon_open_link_white, "");
		builder.addItem(this.getString(R.string.HelperActivity_OpenInBrowser), 
				MENUITEM_OPEN_IN_BROWSER, -1, R.drawable.icon_open_link_in_browser_white, "");

		if (builder.getItemCount() > 0) {
			// The link is stored before the open-dialog check, so it replaces the previous one
			// even when no new menu appears.
			this.longClickUrl = url;

			// only one list dialog may be open at a time
			if (ListDialog.isOpen())
				return;
			ListDialog inputDlg = new ListDialog(this, builder, -1,
					new PageSelectionListener(this), 
					new NoOpDialogCloseListener(this), hideUi);
			inputDlg.setMenuType(1);
			if (!isFinishing())
				inputDlg.show();
		}
	}

	/**
	 * Static accessors let the web client, threads and listeners reach private fields through the
	 * activity instance they hold.
	 */
	public static WebView getWebView(HelperActivity parent) { return parent.webView; }
	public static ProgressDlg getWebLoadProgressDlg(HelperActivity parent) { return parent.webLoadProgressDlg; }
	public static void setWebLoadProgressDlg(HelperActivity parent, ProgressDlg dlg) { parent.webLoadProgressDlg = dlg; } 
	public static void setPagesLoading(HelperActivity parent, boolean state) { parent.isPagesLoading  = state; } 
	public static int getStartingPage(HelperActivity parent) { return parent.startingPage; } 
	public static String getStartUrl(HelperActivity parent) { return parent.startUrl; } 
	public static String getAdvertisingLink(HelperActivity parent) { return parent.advertisingLink; } 

	
	public static void runWithWaitDialog(final HelperActivity parent, String completePath) {
		
		final String waitText = parent.getString(R.string.dialogs_PleaseWait);
		// Shows an untitled "please wait" dialog and passes it, with the path, to
		// PageDownloadThread on a background thread.
		final ProgressDlg dlg = ProgressDlg.showWithoutListener(parent, "", waitText, parent.hideUi);
		final Thread task = new PageDownloadThread(parent, completePath, dlg);
		task.start();
	}	

	public final boolean buildDownloadingPage(String folder, DownloadState downloadState)
	{
		boolean isOk = false;
		String templateName = DOWNLOADING_HTML;
		// A missing or empty template returns false and nothing is written.
		String template = AppUtils.readAssetText(this, ASSETS_FOLDER, templateName);;
        if(template.isEmpty()) 
        	return isOk;
        
		// navigation database
		template = template.replaceFirst("#Data downloading", getString(R.string.HelperView_Index_DataDownloading));
		template = template.replaceFirst("#Download wizard", getString(R.string.mainmenu_n_downloadWizzard));
		template = template.replaceFirst("#Wizard info", getString(R.string.HelperView_Downloading_WizardInfo));
		template = template.replaceFirst("#Navigation database", getString(R.string.HelperView_Downloading_NavigationDatabase));
		// State 1 shows the "old" text. State 2 shows "found" plus the imported country list
		// joined with ", ", or "???" when that list is null. Any other state shows "not
		// downloaded". Every branch clears the placeholders it does not fill.
		switch (downloadState.getDatabaseState())
		{
			case 1: 
				{
					template = template.replaceFirst("#Nav OK", "");
					template = template.replaceFirst("#Nav Old", getString(R.string.aboutDlg_WD_Old));
					template = template.replaceFirst("#No Nav", "");
					template = template.replaceFirst("#Countries", "");
					break;
				}
			case 2:
				{
					String iso_codes = DownloadNavDatabase.getImportedCountries(null, ", ");
					if(iso_codes == null) iso_codes = "???";
					template = template.replaceFirst("#Nav OK", getString(R.string.HelperView_Downloading_Founded) + " ");
					template = template.replaceFirst("#Nav Old", "");
					template = template.replaceFirst("#No Nav", "");
					template = template.replaceFirst("#Countries", Matcher.quoteReplacement(iso_codes));
					break;
				}
			default:
				{
					template = template.replaceFirst("#Nav OK", "");
					template = template.replaceFirst("#Nav Old", "");
					template = template.replaceFirst("#No Nav", getString(R.string.aboutDlg_WD_NotDownloaded));
					template = template.replaceFirst("#Countries", "");
					break;
				}
		}
		
		// topographical maps
		template = template.replaceFirst("#Topograhical maps", getString(R.string.HelperView_Downloading_TopograhicalMaps));
		if(downloadState.isMapDownloaded())
		{
			template = template.replaceFirst("#Topo OK", getString(R.string.HelperView_Downloading_Founded) + " ");
			template = template.replaceFirst("#No Topo", "");
			String maps = "";
			// Map names are joined with ", ", so maps A, B and C give "A, B, C". A null list or an
			// exception while building leaves the text empty.
			MapSource[] maps_list = TileMapManager.listAvailableMaps("", true);
			if(maps_list != null) 
			{
				try {
					StringBuilder sb=new StringBuilder();
				    for(int i=0; i<maps_list.length; i++)   
			        {
				         sb.append(maps_list[i].name);							
				         if(i<maps_list.length-1)
				        	 sb.append(", ");
			        }
					maps = sb.toString();
				}
				catch(Exception xx)
				{
					maps = "";
				}
			}
			template = template.replaceFirst("#Maps", Matcher.quoteReplacement(maps));
		}
		else
		{
			template = template.replaceFirst("#Topo OK", "");
			template = template.replaceFirst("#No Topo", getString(R.string.aboutDlg_Map_NotDownloaded));
			template = template.replaceFirst("#Maps", "");
		}

		// elevation data
		template = template.replaceFirst("#Elevation data", getString(R.string.HelperView_Downloading_ElevationData));
		if(downloadState.isTerrainDownloaded())
		{
			template = template.replaceFirst("#Elev OK", getString(R.string.aboutDlg_ElevData_Found));
			template = template.replaceFirst("#No Elev", "");
		}
		else
		{
			template = template.replaceFirst("#Elev OK", "");
			template = template.replaceFirst("#No Elev", getString(R.string.aboutDlg_ElevData_NotDownloaded));
		}

		template = template.replaceFirst("#PDF", getString(R.string.term_Documents));
		// Document state 2 shows the "bad" text and 3 the "OK" text, while any other value clears
		// both placeholders.
		switch (downloadState.getDocumentState())
		{
			case 2:
				{
					template = template.replaceFirst("#PDF OK", "");
					template = template.replaceFirst("#No PDF", getString(R.string.HelperView_Downloading_PDFs_Bad));
					break;
				}
			case 3:
				{
					template = template.replaceFirst("#PDF OK", getString(R.string.HelperView_Downloading_PDFs_OK));
					template = template.replaceFirst("#No PDF", "");					
					break;
				}
			default:
				{
					template = template.replaceFirst("#PDF OK", "");
					template = template.replaceFirst("#No PDF", "");					
					break;
				}
		}

		// Returns whatever AppUtils.writeTextFile reports for the filled page.
		isOk = AppUtils.writeTextFile(folder, DOWNLOADING_HTML, template);
		return isOk;
	}
	
	public final boolean buildIndexPage(String folder, DownloadState downloadState)
	{
		boolean isOk = false;
        String templateName = INDEX_HTML;
		String template = AppUtils.readAssetText(this, ASSETS_FOLDER, templateName);;
        // An empty template returns false without writing.
        if(template.isEmpty()) 
        	return isOk;
        
        // build online guides section
        template = template.replaceFirst("#Online guides", getString(R.string.mainmenu_n_onlineGuides));
        
        // build downloading section
        template = template.replaceFirst("#Data downloading", getString(R.string.HelperView_Index_DataDownloading));
        
        // One of the two data placeholders gets text, depending on DownloadState.isReady, and the
        // other is cleared.
        if(downloadState.isReady())
        {
	        template = template.replaceFirst("#Data OK", getString(R.string.HelperView_Index_DataOK));
	        template = template.replaceFirst("#Data Attention", "");
        }
        else
        {
	        template = template.replaceFirst("#Data OK", "");
	        template = template.replaceFirst("#Data Attention", getString(R.string.HelperView_Index_DataNotOK));
        }
        

        // unit settings
        template = template.replaceFirst("#Unit settings", getString(R.string.HelperView_Index_UnitSettings));
        // Builds one summary line from the current unit labels, for example "GS <speed>, DME
        // <distance>, ALT <altitude>, …", with the coordinate label lowercased.
        template = template.replaceFirst("#Units", "GS " + UnitConverter.getSpeedUnitLabel() +  
        		", DME " + UnitConverter.getCurrentDistUnitLabel() +  
        		", ALT " + UnitConverter.getCurrentAltUnitLabel() +  
        		", VS " + UnitConverter.getVsUnitLabel() +  
        		", DIR " + UnitConverter.getDirectionModeLabel() +  
        		", RWY " + UnitConverter.getRwyLengthUnitLabel() +  
        		", COORD " + FIFActivity.getCoordinateUnitLabel(false).toLowerCase() +  
        		", T " + AirDataHelper.getTemperatureUnit() + 
        		", QNH " + AirDataHelper.getPressureUnit(AirDataHelper.mPressureUnit));
        
        // build aircraft settings section
        template = template.replaceFirst("#Aircraft settings", getString(R.string.HelperView_Index_AircraftSettings));
        Aircraft ac = downloadState.getAircraft();
        // Shows the call sign when an aircraft is set, and otherwise the "no aircraft" text.
        if(ac == null)
        {
	        template = template.replaceFirst("#Aircraft OK", "");
	        template = template.replaceFirst("#No Aircraft", getString(R.string.HelperView_Index_NoAircraftSelected));
        }
        else {
	        template = template.replaceFirst("#Aircraft OK", Matcher.quoteReplacement(downloadState.getAircraft().callSign));
	        template = template.replaceFirst("#No Aircraft", "");
        	
        }
        
        // build pilot database section
        template = template.replaceFirst("#Pilot settings", getString(R.string.HelperView_Index_Pilots));
        Pilot pilot1 = downloadState.getPilot1(); Pilot pilot2 = downloadState.getPilot2();
        // The second pilot is shown only if the first is set. Each pilot appears as "name surname
        // (position)", and the two lines are combined through TextBuilder with "<br/>" as the
        // separator.
        if(pilot1 == null)
        {
	        template = template.replaceFirst("#Pilot OK", "");
	        template = template.replaceFirst("#No Pilot", getString(R.string.HelperView_Index_NoPilotSelected));
        }
        else {
        	String pilot1_text = pilot1.name + " " + pilot1.surname + 
        			"  (" + Pilot.positionLabel(pilot1.position) + ")";
        	
        	if(pilot2 != null)
        		pilot1_text = TextBuilder.of(pilot1_text, "<br/>").append(
        			pilot2.name + " " + pilot2.surname +
        			"  (" + Pilot.positionLabel(pilot2.position) + ")").toString();

        	template = template.replaceFirst("#Pilot OK", Matcher.quoteReplacement(pilot1_text));
	        template = template.replaceFirst("#No Pilot", "");
        	
        }
        

        // build user guides section
        template = template.replaceFirst("#User guides", getString(R.string.HelperView_Index_UserGuides));
        
        // build aviation webs section
        template = template.replaceFirst("#Aviation webs", getString(R.string.HelperView_Index_AviationWebs));
        template = template.replaceFirst("#Forum", getString(R.string.HelperView_Index_Forum));
        
        // build share section
        template = template.replaceFirst("#Send mail", getString(R.string.HelperView_Index_Share));
        template = template.replaceFirst("#Rate app", getString(R.string.HelperView_RateApp));
        template = template.replaceFirst("#Partners", getString(R.string.HelperView_Partners));
        
        
        // Returns whatever AppUtils.writeTextFile reports for index.html in the given folder.
        isOk = AppUtils.writeTextFile(folder, INDEX_HTML, template);
		return isOk;
	}

}
