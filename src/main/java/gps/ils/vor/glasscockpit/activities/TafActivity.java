/*
 * Shows the TAF forecast for one airport, whose ICAO code arrives in the launching intent under
 * ICAO_KEY. A background task downloads the TAF; then displayTaf reads the newest stored TAF for
 * that code from MetarTafDatabase and hands it to the TafAdapter. If the download fails, a TAF
 * already in the database is shown instead. The ICAO code and the loaded TAF are kept across
 * configuration changes through SavedState, so a rotation does not download again once a TAF is
 * loaded. The UTC/local time choice and the icon/text choice are stored as string preferences and
 * are applied to both the adapter and the landscape header.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.adapters.TafAdapter;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafDatabase;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.metar_taf.Taf;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherCondColorScheme;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.ArrayList;

public class TafActivity extends ListActivity {
	/**
	 * Look-back window in hours, passed to the download helper with the single ICAO code.
	 */
	private final static int HOURS_BEFORE_NOW = 24;
	/////////////////////////////////////////////////////////////////////////////////
	public static final String ICAO_KEY = "TafActivity.icaoKey";
		
	/**
	 * Set once in onCreate, either from the intent extra or from the retained state, and read by
	 * the download task.
	 */
	private String icao = "";
	private Taf taf = null;
	private TafAdapter adapter = null;
	private boolean hideUI = false;
	private boolean isUTC = true;		// Shows if time in UTC or local time
	private boolean isLandscape = false;
	private boolean showCloudIcons = true;
	/**
	 * Kept so onDestroy can cancel a download that is still running.
	 */
	private DownloadTafAndDisplayItAsync downloadTask = null;
	
	/**
	 * Object returned from onRetainNonConfigurationInstance; a null taf means no TAF had been
	 * loaded yet, so onCreate starts a new download.
	 */
	class SavedState {
		String icao = "";
		Taf taf = null;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	private class DownloadTafAndDisplayItAsync extends AsyncTask<Void, Void, Result> {
		
		/**
		 * Cleared after dismissing, so a second call to dismissProgress does nothing.
		 */
		private ProgressDialog progressDialog = null;
		private Context ownerContext = null;
		
		//-------------------------------------------------------------------
		public DownloadTafAndDisplayItAsync(Context _context) {
			ownerContext = _context;
		}

		//-------------------------------------------------------------------
		@Override
		protected Result doInBackground(Void... params) {
			// The helper takes a list, so the one code is wrapped in a one-item list.
			ArrayList<String> icaoList = new ArrayList<String>();
			icaoList.add(icao);
			// Runs off the UI thread and returns a Result; the downloaded data is read back later
			// from the database, not from this return value.
			return MetarTafHelper.downloadTafList(ownerContext, icaoList, HOURS_BEFORE_NOW, true);
		}	
			
		//-------------------------------------------------------------------
		@Override
		protected void onPostExecute(Result result) {
			dismissProgress();
			// A code of 0 means the download succeeded; on any other code displayTaf still tries
			// the database and only reports the failure.
			if (result.getCode().intValue() == 0) displayTaf(true);
			else displayTaf(false);
		}

		//-------------------------------------------------------------------
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(
					TafActivity.this, 
					getString(R.string.dialogs_FillingListBox), 
					getString(R.string.dialogs_PleaseWait), 
					true);
		}
		
		//-------------------------------------------------------------------
		// DismissProgress
		//-------------------------------------------------------------------
		private void dismissProgress() {
			// Skips the dialog when onPreExecute never created it or it is already closed; any
			// exception thrown by dismiss is ignored.
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch (Exception ex) {
				}
			}
		}			
	}

	//-------------------------------------------------------------------
	// Displays TAF from database
	//-------------------------------------------------------------------
	private void displayTaf(boolean downloadOk) {
		// Always reads from the database, so a TAF stored earlier can be shown even when this
		// download failed.
		taf = MetarTafDatabase.getLastTaf(icao, true);
		// With no TAF stored, the toast tells apart "not found after a good download" from
		// "download failed", and the activity closes.
		if (taf == null) {
			if (downloadOk) InfoEngine.Toast(this, R.string.Taf_NotFound, Toast.LENGTH_LONG);
			else InfoEngine.Toast(this, R.string.error_DownloadError, Toast.LENGTH_LONG);
			finishActivity();
		}
		else  {			
			// A TAF exists but the download failed, so the user is warned that stored data is
			// shown.
			if (!downloadOk) InfoEngine.Toast(this, R.string.error_DownloadErrorUsedDatabase, Toast.LENGTH_LONG);
			// Title and raw text are filled only in landscape mode
			if (isLandscape) fillTitleAndRaw();  	
			taf.setInitialChangeIndicator();
			adapter.setTaf(taf);
		}
	}
	
	//-------------------------------------------------------------------
	private void fillTitleAndRaw() {
		((TextView)findViewById(R.id.icaoCode)).setText(taf.icao);
		((TextView)findViewById(R.id.airportName)).setText(taf.airportName);
		// Issue and validity times are formatted with the adapter's time zone and the current
		// isUTC flag, so this must be called again after the time zone changes.
		Tools.setDateTimeTextView((TextView)findViewById(R.id.issued), taf.issueTime, adapter.getTimeZone(), true, isUTC, this);
		Tools.setDateTimeTextView((TextView)findViewById(R.id.validFrom), taf.validFrom, adapter.getTimeZone(), true, isUTC, this);
		Tools.setDateTimeTextView((TextView)findViewById(R.id.validTo), taf.validTo, adapter.getTimeZone(), true, isUTC, this);

		TextView remarksTextView = (TextView)findViewById(R.id.remarks);
		// An empty remarks field hides the view, so no blank line is left in the header.
		if (taf.remarks.isEmpty())
			remarksTextView.setVisibility(View.GONE);
		else {
			remarksTextView.setVisibility(View.VISIBLE);
			remarksTextView.setText(taf.remarks);
		}
		((TextView)findViewById(R.id.raw)).setText(taf.raw);
	}

	//-------------------------------------------------------------------
	// This method is called from Back button & Cancel button
	//-------------------------------------------------------------------
	private void finishActivity() {
		// Result code 0 equals Activity.RESULT_CANCELED, so the caller always gets a cancelled
		// result with an empty intent.
		setResult(0 , new Intent());
		finish();
	}

	//-----------------------------------------------------------------------
	// Returns true if cloud icons should be shown
	//-----------------------------------------------------------------------
	public static boolean isCloudIconsShowing(SharedPreferences _prefs) {
		// A missing preference defaults to "1", so cloud icons are shown until the user picks
		// text.
		String showCloudIcons = _prefs.getString("TafActivity.showCloudIcons", "1");
		return showCloudIcons.equalsIgnoreCase("1");
	}

	//-----------------------------------------------------------------------
	// Returns true if UTC time zone
	//-----------------------------------------------------------------------
	public static boolean isUTC(SharedPreferences _prefs) {
		// The stored flag is inverted: "0" means UTC and "1" means local time, so the default "0"
		// gives UTC.
		String isUtcStr = _prefs.getString("TafActivity.isUTC", "0");
		return isUtcStr.equalsIgnoreCase("0");
	}

	//----------------------------------------------------------------------------------------------------------------
	// This method is called from custom pop-up menu
	//----------------------------------------------------------------------------------------------------------------	
	private void onCustomMenuItemPressed(int menuItemId, int userParam) {
		switch (menuItemId) {
		case R.id.utcTime:
			// Stores the choice, updates the adapter and redraws the list; the landscape header is
			// refilled because it formats times on its own.
			setTimeZone(true);
			adapter.setTimeZone(true);
			adapter.notifyDataChanged();
			if (isLandscape) fillTitleAndRaw();
			break;
		case R.id.localTime:
			setTimeZone(false);
			adapter.setTimeZone(false);
			adapter.notifyDataChanged();
			if (isLandscape) fillTitleAndRaw();
			break;
		// Icon/text only affects list rows, so the header is not refilled.
		case R.id.showIcon:
			setShowCloudIcons(true);
			break;
		case R.id.showText:
			setShowCloudIcons(false);
			break;
		}
	}

	//-----------------------------------------------------------------------
	// Opens Options Menu
	//-----------------------------------------------------------------------
	private void openOptionsCustomMenu(CustomMenu _customMenu) {
		// Stops a second menu dialog from opening while one is already on screen.
		if (CustomMenuDlg.isAlreadyOpened()) return;
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(
				this, 
				_customMenu, 
				-1, 
				new CustomMenuDlg.OnMenuItemClickListener() {
					@Override
					public void menuItemPressed(int menuItemId, int userParam) {
						onCustomMenuItemPressed(menuItemId, userParam);
					}
				}, 
				new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				},
				hideUI);
		customMenuDlg.setTitleBarVisibility(1);
		// The dialog is not shown if the activity is already closing.
		if (!isFinishing()) customMenuDlg.show();
	}	

	//-----------------------------------------------------------------------
	// Prepares and then opens Options Menu
	//-----------------------------------------------------------------------
	private void prepareOptionsMenu(boolean _isLongTap) {
		// If it was long tap action, display FIF
		if (_isLongTap) FIFActivity.LongTapAction(100, this);
		// Here we open options menu
		CustomMenu customMenu = new CustomMenu(this);
		// The menu is built from R.menu.taf_menu; if building fails or yields no items, the method
		// returns without opening anything.
		customMenu.setType(1);
		customMenu.setColumnNum(2, 2);
		customMenu.setInteligentLandscape(true);
		customMenu.setRootTitle(R.string.term_DateTime);
		// Create TAF menu
		if (!customMenu.createMenu(R.menu.taf_menu)) return;
		// Nothing to show
		if (customMenu.getItemNum() <= 0) return;
		// UTC time
		if (isUTC)
			customMenu.findItem(R.id.utcTime).setSelected(true);
		else customMenu.findItem(R.id.localTime).setSelected(true);
		// Cloud icons
		if (showCloudIcons)
			customMenu.findItem(R.id.showIcon).setSelected(true);
		else customMenu.findItem(R.id.showText).setSelected(true);
		// Open menu
		openOptionsCustomMenu(customMenu);
	}

	//-----------------------------------------------------------------------
	// Reads and acts upon relevant preferences
	//-----------------------------------------------------------------------
	private void readPreferences() {
		// Must run before the adapter is built in onCreate, because the adapter's constructor
		// takes isUTC and showCloudIcons.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		isUTC = isUTC(prefs);
		showCloudIcons = isCloudIconsShowing(prefs);
		// Writes the value just read back to preferences; the stored value does not change.
		setTimeZone(isUTC);
	}

	//-----------------------------------------------------------------------
	// Saves if UTC times shall be shown
	//-----------------------------------------------------------------------
	public static void saveIsUtcToPrefs(SharedPreferences _sharedPrefs, boolean _isUtc) {
		// Uses the inverted encoding that isUTC reads: true is written as "0", false as "1".
		SharedPreferences.Editor editor = _sharedPrefs.edit();
		if (_isUtc)
			editor.putString("TafActivity.isUTC", "0");
		else
			editor.putString("TafActivity.isUTC", "1");
		// commit writes synchronously, so the value is on disk before the method returns.
		editor.commit();
	}

	//-----------------------------------------------------------------------
	// Saves whether to show cloud icons
	//-----------------------------------------------------------------------
	public static void saveShowCloudIcon(SharedPreferences _sharedPrefs, boolean _showCloudIcons) {
		// Same encoding that isCloudIconsShowing reads: "1" shows icons, "0" shows text.
		SharedPreferences.Editor editor = _sharedPrefs.edit();
		if (_showCloudIcons)
			editor.putString("TafActivity.showCloudIcons", "1");
		else
			editor.putString("TafActivity.showCloudIcons", "0");
		editor.commit();
	}

	//-----------------------------------------------------------------------
	// Sets whether to show cloud icons
	//-----------------------------------------------------------------------
	private void setShowCloudIcons(boolean _showCloudIcons) {
		// Apply change of icon/text
		showCloudIcons = _showCloudIcons;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		saveShowCloudIcon(prefs, _showCloudIcons);
		// The adapter keeps its own copy of the flag, so it is updated and the list redrawn
		// straight after saving.
		adapter.setShowCloudIcons(showCloudIcons);
		adapter.notifyDataChanged();
	}

	//-----------------------------------------------------------------------
	// Sets time zone to view
	//-----------------------------------------------------------------------
	private void setTimeZone(boolean _isUTC) {
		// Apply change of time zone
		isUTC = _isUTC;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the field and preference change here; callers update the adapter themselves.
		saveIsUtcToPrefs(prefs, _isUTC);
	}
	
	//-----------------------------------------------------------------------
	// Displays current color scheme
	//-----------------------------------------------------------------------
	private void showColorSchemeInfo() {
		// Builds the scheme name label and shows the possible scheme colours from MetarList in
		// this window.
		try {
			WeatherCondColorScheme colorScheme = new WeatherCondColorScheme(this);	
			String colorSchemeStr = getString(R.string.ColorSchemeDlg_Title) + ": " + colorScheme.getColorSchemeName(this); 
			((TextView)findViewById(R.id.colorSchemeInfo)).setText(colorSchemeStr);
			// Display all color scheme possibilities
			MetarList.displayColorSchemePossibilities(getWindow().getDecorView(), colorScheme);
		} catch (Exception ex) {
			// A failure here is only logged, so the TAF screen still opens without the scheme
			// information.
			ex.printStackTrace();
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	// Override methods
	public void onBackPressed() {
		finishActivity();
	} 
	// Cancel button pressed
    public void onCancelPressed(View vieww) {
    	finishActivity();
    } 

    //-----------------------------------------------------------------------
    // On Create
    //-----------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Screen setup
      FIFActivity.SetScreen(this);
      // Init this activity
      setContentView(R.layout.taf);
  	  Tools.SetListDivider(this, this.getListView());
      // Keeps the display on while this screen is in the foreground.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      // First read all preferences
      isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  	  // isLandscape is set just before this, and both are needed when the adapter is created
  	  // below.
  	  readPreferences();
      // List Adapter
      adapter = new TafAdapter(this, isUTC, isLandscape, showCloudIcons);
      // Set list adapter
      ListView listView = this.getListView();
      listView.setAdapter(adapter);
      Tools.SetListDivider(this, listView);
      // Not null only when the activity is being recreated after a configuration change and
      // onRetainNonConfigurationInstance returned a SavedState.
      SavedState retained = (SavedState)getLastNonConfigurationInstance();
      // First we determine from where to get the airport code
      if (retained == null) {
    	  Bundle extra = this.getIntent().getExtras();
    	  // A missing or empty code leaves nothing to show, so the activity closes before any
    	  // download starts.
    	  icao = extra.getString(ICAO_KEY, "");
    	  if (icao == null || icao.isEmpty()) {
    		  finishActivity();
    		  return;
    	  } else {
    		  // Now download and read TAF
    		  downloadTask = new DownloadTafAndDisplayItAsync(this);
    		  downloadTask.execute();
    	  }      
      } else {
    	  // The ICAO code is restored first, because the download task started below reads it.
    	  icao = retained.icao;
    	  taf = retained.taf; 
    	  // Now fill the list with what it was before, or download again if it had not finished
    	  if (taf == null) {
    		  // The earlier instance had no TAF yet, so its download is started again for this new
    		  // instance.
    		  downloadTask = new DownloadTafAndDisplayItAsync(this);
    		  downloadTask.execute();
    	  } else displayTaf(true);
      }
      // Show color scheme chosen
      showColorSchemeInfo();
    }

    // Custom options menu button
    public void onOptionMenuPressed(View view) {
    	prepareOptionsMenu(false);
    }

    // Remainder of override methods
    @Override
    public Object onRetainNonConfigurationInstance() {
	    // Only the code and the loaded TAF are kept; the download task and its dialog belong to
	    // the old instance and are not carried over.
	    SavedState state = new SavedState();
	    state.taf = this.taf;	       
	    state.icao = this.icao;	       
	    return state;
    }

    @Override
    protected void onDestroy() {
    	// cancel(false) does not interrupt a download in progress, but AsyncTask then skips
    	// onPostExecute, so displayTaf is not called on a destroyed activity.
    	if (downloadTask != null) downloadTask.cancel(false);
    	super.onDestroy();
    }
}
