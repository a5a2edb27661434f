/*
 * Shows recent METAR weather reports as a scrollable list in one of three modes: stations within a
 * range of a point or a route, the user's favourite stations, or the recent history of one
 * station. Downloads and database reads run on background threads that lock mMetarList, and then
 * post integer codes to handlerProgress. Its case 2 refreshes the adapter on the UI thread, closes
 * the progress dialog and re-enables the buttons. Display options, sort order per mode and the
 * favourite list are stored in SharedPreferences. The list state is carried across configuration
 * changes through SavedState.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.adapters.TafAdapter;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.Wind;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.metar_taf.Metar;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarQuery;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafDatabase;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherCondColorScheme;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherStringDecoder;
import gps.ils.vor.glasscockpit.data.route.RouteWPT;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.SelectWeatherColorSchemeActivityDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.ICAOCodeValidator;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class MetarList extends ListActivity
{
	/**
	 * Either the cancellable download dialog or the indeterminate list-filling dialog, whichever
	 * was opened last; handlerProgress case 2 dismisses it and sets it to null.
	 */
	ProgressDialog           mProgressDialog;
	public static final int  MAX_HISTORY_COLORS_NUM = 4; 
	/**
	 * Snapshot of the UTC time in milliseconds, taken in notifyDataChanged, so that every row's
	 * "minutes ago" value is measured against the same moment.
	 */
	private long             mCurrentTime = 0;
	/**
	 * Cleared by the mode and refresh buttons and set again by handlerProgress case 2, so a second
	 * tap is ignored while a background fill is still running.
	 */
	private boolean          mButtonPressEnable = true;
	private Thread           mCheckFilesThread = null;
	private boolean          mHideUI = false;
	/**
	 * List source from the launching intent: 1 is a range around mLatitude/mLongitude, 2 is a
	 * route; onCreate finishes the activity for any other value.
	 */
	private int              mType = 0;
	/**
	 * Search radius in kilometres, compared with distances divided by 1000 in the range and route
	 * filters.
	 */
	private float            mRange = 50.0f;
	private String           mName = "???";
	private float            mLongitude = 0.0f;
	private float            mLatitude = 0.0f;
	private boolean          mExitOnQNHSet = false;
	private String           mRoutePath = "";
	private String           mRouteCoords = "";
	/**
	 * Route waypoints filled by readRouteCoords; stays null when the route comes as a ready
	 * coordinate string, and isPointsOK then keeps every station.
	 */
	private LatLon           mRouteLatLonArr[] = null;
	private String           historyIcaoCode = "";
	private int              whatIsDisplayingPrev = 0;
	/**
	 * First visible list position saved before entering history mode, restored by
	 * notifyDataChanged when going back.
	 */
	private int              listBoxPosPrevFirstPos = 0;
	/**
	 * Pixel offset of that first visible row from the list's top padding, passed to
	 * setSelectionFromTop.
	 */
	private int              listBoxPosPrevTopViev = 0;
	private boolean          backButtonPressed = false;
	private boolean          setPrevListPos = false;
	private SwipeDetector    mSwipeDetector = new SwipeDetector();

	private ArrayList<Metar> mMetarList = new ArrayList<Metar>();
	private ArrayList<String> mFavoriteIcaoList = new ArrayList<String>();
	private MetarAdapter     adapter = null;
	/**
	 * Current mode, one of METAR_LIST, METAR_FAVOURITE or METAR_HISTORY; it selects the query in
	 * fillMetarArray, the sort-preference key and the menu contents.
	 */
	private int              whatIsDisplaying = 0;
	/**
	 * Last scroll state reported by the list; buttons are enabled only while it is 0, the idle
	 * state.
	 */
	private int              listScrollState = 0;
	private boolean          isUTC = true;
	/**
	 * Time zone used by the adapter to format observation times; setTimeZone sets it to GMT or to
	 * the device default.
	 */
	private TimeZone         timeZone = null;
	private boolean          showRawData = true;
	private boolean          showDensityAlt = true;
	private boolean          showCloudIcons = true;
	private boolean          showDecodedWx = true;
	private boolean          showDecodedData = true;
	private WeatherCondColorScheme colorScheme = null;
	private WeatherStringDecoder decoder = new WeatherStringDecoder();
	private static final int METAR_LIST = 0;
	private static final int METAR_FAVOURITE = 1;
	private static final int METAR_HISTORY = 2;
	private static final int MENUITEM_ADJUST_QNH = 10000;
	private static final int MENUITEM_ADDTOFAVORITES = 10002;
	private static final int MENUITEM_DELFROMFAVORITES = 10003;
	private static final int MENUITEM_SHOW_HISTORY = 10006;
	private static final int MENUITEM_ADJUST_WIND = 10004;
	private static final int MENUITEM_ADJUST_QNH_WIND = 10005;
	private static final int TAF_ACTIVITY = 10201;
	private static final int MENUITEM_SHOW_TAF = 10007;
	private static final int SORT_BY_ICAO = 1;
	private static final int SORT_BY_DIST = 2;
	/**
	 * Age window in hours, passed to every download call and to the history query.
	 */
	private static final int HOURS_BEFORE_NOW = 3;
	
	/**
	 * Holder returned by onRetainNonConfigurationInstance so that a rotation reuses the already
	 * loaded list, favourites and route instead of downloading again.
	 */
	class SavedState { public ArrayList<Metar> mMetarList;
					   private ArrayList<String> mFavoriteIcaoList;
					   private String mRouteCoords;
					   private LatLon routeLatLonArr[];
					   private int whatIsDisplaying;
	}
	
	/**
	 * Interrupts the download thread if it is running, then sends code 20, which handlerProgress
	 * handles by finishing the activity. Cancelling a download therefore always closes the list.
	 */
	private void CancelThread() {
		if (mCheckFilesThread!=null)
			if (!mCheckFilesThread.isInterrupted())
				mCheckFilesThread.interrupt();
		AppUtils.sendProgressMessage(20, 0, handlerProgress, "");
	}
	
	/**
	 * Orders two reports by their distance from the centre point. If either report has the
	 * -1000000 sentinel in latitude or longitude, it returns 0, so that pair counts as equal
	 * rather than being placed by a meaningless distance.
	 */
	private int CompareMetarDistance(Metar metar1, Metar metar2, float centerlat, float centerlon)
	{	
		if ((metar1.latitude==-1000000.0f)||(metar1.longitude==-1000000.0f)||(metar2.latitude==-1000000.0f)||(metar2.longitude==-1000000.0f))
			return 0;
		double lat = metar1.latitude;
		double lon = metar1.longitude;
		double dist1 = NavigationEngine.GetDistanceBetween(centerlat, centerlon, lat, lon);
		lat = metar2.latitude;
		lon = metar2.longitude;
		double dist2 = NavigationEngine.GetDistanceBetween(centerlat, centerlon, lat, lon);
		if (dist1<dist2)
			return -1;
		if (dist1>dist2)
			return +1;
		return 0;
	}
	
	/**
	 * The dialog is not cancelable by the platform, so the overridden back press and the Cancel
	 * button are the only ways out, and both go through CancelThread. It is shown only while the
	 * activity is not finishing, which avoids showing a window for a dying activity.
	 */
	private void ShowImportProgressDialog() {
		mProgressDialog = new ProgressDialog(this) {			
			@Override
			public void onBackPressed() {
				CancelThread();
			}			
		};	
		mProgressDialog.setButton(getString(R.string.dialogs_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CancelThread();
			}
		});
		mProgressDialog.setTitle(getString(R.string.metarList_Downloading));
   		mProgressDialog.setMessage(getString(R.string.dialogs_PleaseWait));
        mProgressDialog.setCancelable(false);
        if (!isFinishing()) mProgressDialog.show();
	}	
	
	/**
	 * Rejects codes that fail ICAOCodeValidator with a toast. Otherwise it stores the code and
	 * starts a fresh download, so the new station's report appears in the list.
	 */
	private void addNewUserFavourite(String icao) {
		ICAOCodeValidator validator = new ICAOCodeValidator();
		if (validator.validate(icao)==false) {
			InfoEngine.Toast(this, R.string.vhfEdit_NoICAO, Toast.LENGTH_LONG);
			return;
		}
		addToFavorites(icao);
		downloadMetarsAndFillListBoxThread();
	}
	
	/**
	 * Adds a placeholder for each favourite with no matching report, compared case-insensitively,
	 * so that every favourite is still listed. For example, with favourites LKPR and XXXX and only
	 * LKPR returned, a bare XXXX entry is appended.
	 */
	private void addNotFoundInDatabaseFavouriteMetars() {
		int favCount = mFavoriteIcaoList.size();
		for (int i=0; i<favCount; i++) {
			String icao = mFavoriteIcaoList.get(i);
			boolean found = false;
			int metarCount = mMetarList.size();
			for (int j=0; j<metarCount; j++) {
				Metar metar = mMetarList.get(j);
				if (metar.icao.equalsIgnoreCase(icao)) {
					found = true;
					break;
				}
			}
			if (found==false) {
				// Placeholder Metar holding only the icao code
				Metar metar = new Metar();
				metar.icao = icao;
				// metarType -1 marks the placeholder: the adapter shows "not available" for it,
				// and the QNH action refuses it.
				metar.metarType = -1;
				mMetarList.add(metar);
			}
		}
	}
	
	private void addToFavorites(Metar metar) {
		addToFavorites(metar.icao);
	}
	
	/**
	 * Adds the code only when it is not already present, ignoring case, and persists the list
	 * right away; duplicates are never stored.
	 */
	private void addToFavorites(String icao) {
		int pos = getFavoritePos(icao);
		if (pos==-1) {
			mFavoriteIcaoList.add(icao);
			saveFavoritesToPref();
		}		
	}
	
	/**
	 * Passes the QNH to AltitudeEngine together with the default preferences, with index 0 as the
	 * first argument.
	 */
	private void adjustQNH(float qnh) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AltitudeEngine.SetQNH(0, qnh, prefs);
	}
	
	/**
	 * Copies the report's wind direction, speed, gusts, observation time and station position into
	 * a Wind object and stores it through Wind.setWindToPreferences.
	 */
	private void adjustWind(Metar metar) {
		Wind wind = new Wind();
		wind.dir_true = metar.windDir;
		wind.speed_ms = metar.windSpeed;
		wind.gusts_ms = metar.windGustSpeed;
		wind.timeStamp = metar.observationTime;
		wind.latitude = metar.latitude;
		wind.longitude = metar.longitude;
		Wind.setWindToPreferences(this, "", 2, wind);
	}
	
	private void checkAllMetarsInList() {
		for (Metar metar:mMetarList) {
			metar.check();
		}
	}
	
	/**
	 * Removes the station from the stored favourites when present, and always removes row pos from
	 * the displayed list. The row goes away even if the code was not found in the favourites.
	 */
	private void delFromFavorites(Metar metar, int pos) {
		int favPos = getFavoritePos(metar.icao);
		if (favPos!=-1) {
			mFavoriteIcaoList.remove(favPos);
			saveFavoritesToPref();
		}
		mMetarList.remove(pos);
		notifyDataChanged(false);
	}
	
	/**
	 * Shows one legend text per colour rule. It first makes rule0 to rule8 visible, then uses
	 * switch fall-through to hide every view from rule[ruleNum] to rule8. For example, ruleNum 3
	 * enters at case 3 and hides rule3 through rule8, leaving rule0 to rule2. Each remaining view
	 * then gets its rule's text colour. With ruleNum 0 or 9 or more, no case matches and all nine
	 * stay visible. Indexes above 8 are skipped in the colouring loop.
	 */
	public static void displayColorSchemePossibilities(View mainView, WeatherCondColorScheme colorScheme) throws Exception {
	    int ruleNum = colorScheme.getRuleNum();
		TextView vi = null;
		vi = (TextView)mainView.findViewById(R.id.rule0);
		vi.setVisibility(View.VISIBLE);
		vi = (TextView)mainView.findViewById(R.id.rule1);
		vi.setVisibility(View.VISIBLE);
		vi = (TextView)mainView.findViewById(R.id.rule2);
		vi.setVisibility(View.VISIBLE);
		vi = (TextView)mainView.findViewById(R.id.rule3);
		vi.setVisibility(View.VISIBLE);
		vi = (TextView)mainView.findViewById(R.id.rule4);
		vi.setVisibility(View.VISIBLE);
		vi = (TextView)mainView.findViewById(R.id.rule5);
		vi.setVisibility(View.VISIBLE);
		vi = (TextView)mainView.findViewById(R.id.rule6);
		vi.setVisibility(View.VISIBLE);
		vi = (TextView)mainView.findViewById(R.id.rule7);
		vi.setVisibility(View.VISIBLE);
		vi = (TextView)mainView.findViewById(R.id.rule8);
		vi.setVisibility(View.VISIBLE);
		switch (ruleNum) {
		case 1: vi = (TextView)mainView.findViewById(R.id.rule1);
		 	    vi.setVisibility(View.GONE);
		case 2: vi = (TextView)mainView.findViewById(R.id.rule2);
 	            vi.setVisibility(View.GONE);
		case 3: vi = (TextView)mainView.findViewById(R.id.rule3);
 	            vi.setVisibility(View.GONE);
		case 4: vi = (TextView)mainView.findViewById(R.id.rule4);
 	            vi.setVisibility(View.GONE);
		case 5: vi = (TextView)mainView.findViewById(R.id.rule5);
 	            vi.setVisibility(View.GONE);
		case 6: vi = (TextView)mainView.findViewById(R.id.rule6);
 	            vi.setVisibility(View.GONE);
		case 7: vi = (TextView)mainView.findViewById(R.id.rule7);
 	            vi.setVisibility(View.GONE);
		case 8: vi = (TextView)mainView.findViewById(R.id.rule8);
 	            vi.setVisibility(View.GONE);
		 }
		for (int i=0; i<ruleNum; i++) {
		    switch (i) {
		    case 0: vi = (TextView)mainView.findViewById(R.id.rule0); break;		      
		    case 1: vi = (TextView)mainView.findViewById(R.id.rule1); break;
		    case 2: vi = (TextView)mainView.findViewById(R.id.rule2); break;
		    case 3: vi = (TextView)mainView.findViewById(R.id.rule3); break;
		    case 4: vi = (TextView)mainView.findViewById(R.id.rule4); break;
		    case 5: vi = (TextView)mainView.findViewById(R.id.rule5); break;
		    case 6: vi = (TextView)mainView.findViewById(R.id.rule6); break;
		    case 7: vi = (TextView)mainView.findViewById(R.id.rule7); break;
		    case 8: vi = (TextView)mainView.findViewById(R.id.rule8); break;
	        default: continue;
		    }
	        vi.setTextColor(colorScheme.getRuleTextColor(i));     
		}
	}
	
	/**
	 * Hidden when the option is off or when the density altitude is the -1000000 sentinel.
	 * Otherwise it shows the elevation part (only when elevation is known) followed by the density
	 * altitude. trim removes the leading spaces when the elevation part is empty.
	 */
	private void displayDensityAlt(Metar metar, View vi) {
		TextView densView = (TextView) vi.findViewById(R.id.densityAlt);
		if (this.showDensityAlt==false) {
			densView.setVisibility(View.GONE);
			return;
		}
		float densAlt = metar.getDensityAltitude_m(NavigationEngine.getAltUnit());
		if (densAlt==-1000000) {
			densView.setVisibility(View.GONE);
		} else {
			String s = "";
			if (metar.elev_m!=-1000000.0f)
				s = getString(R.string.term_Elevation) + " "+(int)NavigationEngine.convertAltitude(metar.elev_m, 1)+" "+NavigationEngine.getAltUnitStr();
			s = s + "   "+getString(R.string.DensityAltitude_Header) + " " + (int)densAlt + " "+NavigationEngine.getAltUnitStr();
			densView.setVisibility(View.VISIBLE);
			densView.setText(s.trim());
		}
	}
	
	/**
	 * Switches to favourites mode, puts the selected star on the button and refills from the
	 * database without downloading.
	 */
	private void displayFavourite() {
		int resId = R.drawable.icon_favorite_outline_black_selected;
		ImageButton fav = (ImageButton)findViewById(R.id.favoriteButton);
		fav.setImageResource(resId);
		whatIsDisplaying = METAR_FAVOURITE;
		setInfo();
		fillListBoxThread();
	}
	
	/**
	 * Draws up to four coloured circles from the report's history colours. It returns false when
	 * there are none, or when history mode is showing, so the caller falls back to
	 * displayThisHistory. The fall-through switch hides the unused circles: length 2 enters at
	 * case 2 and hides history2 and history3. Indexes from 4 upward are ignored by the early
	 * return.
	 */
	private boolean displayHistoryCircles(View vi, int colors[]) {
		if (colors==null) return false;
		if (colors.length==0) return false;
		if (whatIsDisplaying==METAR_HISTORY) return false;
		TextView hist0 = (TextView)vi.findViewById(R.id.history0);
		hist0.setVisibility(View.VISIBLE);
		TextView hist1 = (TextView)vi.findViewById(R.id.history1);
		hist1.setVisibility(View.VISIBLE);
		TextView hist2 = (TextView)vi.findViewById(R.id.history2);
		hist2.setVisibility(View.VISIBLE);
		TextView hist3 = (TextView)vi.findViewById(R.id.history3);
		hist3.setVisibility(View.VISIBLE);
		switch (colors.length) {
		    case 1: hist1.setVisibility(View.GONE);
		    case 2: hist2.setVisibility(View.GONE);
			case 3: hist3.setVisibility(View.GONE);
		}
		for (int i=0; i<colors.length; i++) {
		    switch (i) {
		    case 0: hist0.setTextColor(colors[0]); break;		      
		    case 1: hist1.setTextColor(colors[1]); break;
		    case 2: hist2.setTextColor(colors[2]); break;
		    case 3: hist3.setTextColor(colors[3]); break;
		    default: return true;
		    }
		}
		return true;
	}
	
	/**
	 * Switches back to range or route mode with the unselected star and refills from the database.
	 */
	private void displayList() {
		int resId = R.drawable.icon_favorite_outline_black;
		ImageButton fav = (ImageButton)findViewById(R.id.favoriteButton);
		fav.setImageResource(resId);
		whatIsDisplaying = METAR_LIST;
		setInfo();
		fillListBoxThread();
	}
	
	/**
	 * Type 0 shows the METAR label and type 1 shows SPECI with the layout activated, so its style
	 * can differ. Any other value, including the -1 placeholder, hides the label. The auto icon
	 * follows isAuto() separately.
	 */
	private void displayMetarType(Metar metar, View vi) {
		TextView textView = (TextView)vi.findViewById(R.id.metarType);
		ImageView autoView = (ImageView)vi.findViewById(R.id.auto);
		LinearLayout layout = (LinearLayout)vi.findViewById(R.id.metarTypeLayout);
		switch (metar.metarType) {
		    case 0: {
		    	layout.setVisibility(View.VISIBLE);
		    	layout.setActivated(false);
		    	textView.setText(R.string.metarList_METAR); } break;
		    case 1: {
				layout.setVisibility(View.VISIBLE);
				layout.setActivated(true);
		    	textView.setText(R.string.metarList_SPECI); } break;
		    default: layout.setVisibility(View.GONE);
		}
		if (metar.isAuto()) autoView.setVisibility(View.VISIBLE);
		    else autoView.setVisibility(View.GONE);
		}
	
	/**
	 * Single-circle view used for the current report: only history0 stays visible, coloured by the
	 * scheme's colour for this report.
	 */
	private void displayThisHistory(View vi, Metar metar) {
		TextView hist = (TextView)vi.findViewById(R.id.history0);
		hist.setVisibility(View.VISIBLE);
		hist = (TextView)vi.findViewById(R.id.history1);
		hist.setVisibility(View.GONE);
		hist = (TextView)vi.findViewById(R.id.history2);
		hist.setVisibility(View.GONE);
		hist = (TextView)vi.findViewById(R.id.history3);
		hist.setVisibility(View.GONE);
		hist = (TextView)vi.findViewById(R.id.history0);
		hist.setTextColor(colorScheme.getTextColor(metar));
	}
	
	/**
	 * The sentinel hides the field. For alt unit 0 the value is shown as a whole number. For unit
	 * 1 it is rounded to the nearest ten, for example 1234 becomes 123.4, which rounds to 123,
	 * giving 1230. Any other unit shows "???".
	 */
	private void displayVerticalVisibility(Metar metar, View vi) {
		TextView vertVis = (TextView)vi.findViewById(R.id.verticalVisibility);
		if (metar.verticalVisibility==-1000000) {
			vertVis.setVisibility(View.GONE);
			return;
		} else {
			vertVis.setVisibility(View.VISIBLE);
			String s = getString(R.string.wx_VV)+"\n";
			int altUnit = NavigationEngine.getAltUnit();
			switch (altUnit) {
			case 0: {
				s = s + (int)metar.verticalVisibility+" "+NavigationEngine.getAltUnitStr();
				vertVis.setText(s);
			} break;
			case 1: {
				int ivv = Math.round(metar.verticalVisibility / 10.0f);
				ivv = ivv * 10;
				s = s + ivv+" "+NavigationEngine.getAltUnitStr();
				vertVis.setText(s);
			} break;
			default:  vertVis.setText(s + "???"); return;
			}
		}
	}
	
	/**
	 * Downloads range or route reports first, then the favourites, and reports success only when
	 * both result codes are 0. For any mType other than 1 or 2 it returns false at once, without
	 * downloading favourites.
	 */
	private boolean downloadMetars() {
		Result downloadResult = null;
		switch (mType) {
		case 1: downloadResult = MetarTafHelper.downloadMetarRange(this, mLatitude, mLongitude, mRange, HOURS_BEFORE_NOW, false); 
		        break;
		case 2: downloadResult = MetarTafHelper.downloadMetarRoute(this, mRouteCoords, mRange, HOURS_BEFORE_NOW, false);
				break;
		default: return false;
		}
		Result result = null;
		result = MetarTafHelper.downloadMetarList(this, mFavoriteIcaoList, HOURS_BEFORE_NOW, false);
		if (downloadResult.getCode()!=0) return false;
		if (result.getCode()!=0) return false;
		return true;
	}
	
	/**
	 * The orientation is fixed before the dialog appears and is released in handlerProgress case
	 * 2. The thread holds the lock on mMetarList while it downloads, reloads from the database,
	 * checks and sorts. A failed download only raises a toast (code 47); the list is still filled
	 * from whatever the database holds.
	 */
	private void downloadMetarsAndFillListBoxThread() {
		FIFActivity.FixCurrentOrientation(this);
        ShowImportProgressDialog();
        
		mCheckFilesThread = new Thread() {

			public void run() {
				synchronized(mMetarList) {
					if (downloadMetars()==false)
						AppUtils.sendProgressMessage(47, R.string.error_DownloadErrorUsedDatabase, handlerProgress, "");
					fillMetarArray();
					checkAllMetarsInList();
					sortList(mLatitude, mLongitude);
				    AppUtils.sendProgressMessage(2, 0, handlerProgress, "");
				}
			}
		};	
		mCheckFilesThread.start();
	}
	
	/**
	 * Buttons work only when the list is not scrolling. The back button is enabled only in history
	 * mode, because the list and favourites modes have nowhere to go back to.
	 */
	private void enableButtons() {
		View button = findViewById(R.id.favoriteButton);
		button.setEnabled(listScrollState==0);
		button = findViewById(R.id.refreshButton);
		button.setEnabled(listScrollState==0);
		button = findViewById(R.id.addButton);
		button.setEnabled(listScrollState==0);
		switch (whatIsDisplaying) {
		case METAR_LIST:
		case METAR_FAVOURITE: {
			button = findViewById(R.id.backButton);
			button.setEnabled(false); } break;
		case METAR_HISTORY: {
				button = findViewById(R.id.backButton);
				button.setEnabled(listScrollState==0);
			}  break;
		}
	}
	
	/**
	 * Same pipeline as the download thread without the network step: it reloads, checks and sorts
	 * under the list lock, then posts code 2 to refresh the view.
	 */
	private void fillListBoxThread() {
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
		new Thread() {
			public void run() {
				synchronized(mMetarList) {
					fillMetarArray();
					checkAllMetarsInList();
					sortList(mLatitude, mLongitude);
				    AppUtils.sendProgressMessage(2, 0, handlerProgress, "");
				}
			}
		}.start();
	}
	
	/**
	 * Builds a MetarQuery for the current mode and lets MetarTafDatabase fill mMetarList. Query
	 * type 1 is a range, 2 a route, 3 the favourites and 4 the history. The range and route
	 * results are then filtered again locally by distance. The favourites result is padded with
	 * placeholders for stations missing from the database.
	 */
	private boolean fillMetarArray() {
		boolean result = false;
		MetarQuery query = new MetarQuery();
		switch (whatIsDisplaying) {
		case METAR_LIST: {
			switch (mType) {
			case 1: query.type = 1;
					query.range_lat = mLatitude;
					query.range_lon = mLongitude;
					query.range_km = mRange;
			        result = MetarTafDatabase.fillLastMetarArray(this, query, mMetarList, true, true);
			        removeRangeFarMetars();
			        break;
			case 2: query.type = 2;
			        query.range_km = mRange;
			        // readRouteCoords builds the string as ";lon,lat;lon,lat", for example
			        // ";14.2,50.1;16.6,49.2", so the first separator is stripped before the query.
			        if (mRouteCoords.startsWith(";"))
			        	query.routeCoords = mRouteCoords.replaceFirst(";", "");
			        else
			        	query.routeCoords = mRouteCoords;
			        result = MetarTafDatabase.fillLastMetarArray(this, query, mMetarList, true, true);
			        removeRouteFarMetars();
			        break;
			default: result = MetarTafDatabase.fillLastMetarArray(this, query, mMetarList, true, true);
		    }
		    break; }
		case METAR_FAVOURITE: query.type = 3;
		    query.icaoList = mFavoriteIcaoList;
			result = MetarTafDatabase.fillLastMetarArray(this, query, mMetarList, true, true);
			addNotFoundInDatabaseFavouriteMetars();
			break;
		case METAR_HISTORY: query.type = 4;
		    query.historyIcaoCode = historyIcaoCode;
			query.hoursBeforeNow = HOURS_BEFORE_NOW;
			result = MetarTafDatabase.fillHistoryMetarArray(this, query, mMetarList, true);
			break;
		default: result = MetarTafDatabase.fillLastMetarArray(this, query, mMetarList, true, true);
		}
		return result;
	}
	
	/**
	 * Always returns result code 0 with an empty intent, whether the user cancelled or set a
	 * value.
	 */
	private void finishActivity() {
		setResult(0, new Intent());
		finish();
	}

	/**
	 * Example: 212 °F gives (212 − 32) × 5 / 9 = 100 °C.
	 */
	public static float getCelsiusFromFahrenheit(float temperatureF) {
		return (temperatureF - 32.0f) * 5.0f / 9.0f;
	}
	
	/**
	 * Example: 15 °C gives 1.8 × 15 + 32 = 59 °F.
	 */
	public static float getFahrenheitFromCelsius(float temperatureC) {
		return 1.8f*temperatureC + 32.0f;
	}
	
	/**
	 * Case-insensitive linear search; returns -1 when the code is not a favourite.
	 */
	private int getFavoritePos(String icao) {
		for (int i=0; i<mFavoriteIcaoList.size(); i++) {
			String s = mFavoriteIcaoList.get(i);
			if (s.equalsIgnoreCase(icao)) return i;
		}
		return -1;
	}
	
	/**
	 * Reads the order stored for the current mode, defaulting to sorting by distance.
	 */
	private int getSortBy() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int sortBy = prefs.getInt(getSortKey(), SORT_BY_DIST);
		return sortBy;
	}
	
	/**
	 * Each mode has its own key, so list, favourites and history remember separate sort choices.
	 */
	private String getSortKey() {
		String key = "MetarList.sortBy.Undefined";
		switch (whatIsDisplaying) {
		case METAR_LIST: return "MetarList.sortBy.List";
		case METAR_FAVOURITE: return "MetarList.sortBy.Favourite";
		case METAR_HISTORY: return "MetarList.sortBy.History";
		}
		return key;
	}
	
	/**
	 * The history action is offered only from the list or favourites modes, never from history
	 * itself.
	 */
	private boolean isHistoryEnabled() {
		if (whatIsDisplaying==METAR_LIST)
			return true;
		if (whatIsDisplaying==METAR_FAVOURITE)
			return true;
		return false;
	}

	/**
	 * Keeps a report lying within mRange kilometres of any route leg between consecutive
	 * waypoints. With fewer than two waypoints the loop does not run and the result is false. It
	 * is reached only after isPointsOK has returned false, so mRouteLatLonArr is not null here.
	 */
	private boolean isLegsOK(Metar metar) {
		for (int i=0; i<mRouteLatLonArr.length-1; i++) {
		    LatLon item1 = mRouteLatLonArr[i];
		    LatLon item2 = mRouteLatLonArr[i+1];
		    double dist = AirspaceItem.GetDistFromUseckaGeoCoord(metar.latitude, metar.longitude, item1.mLatitude, item1.mLongitude, item2.mLatitude, item2.mLongitude);
		    dist = dist / 1000.0;
		    if (dist<=mRange) return true;
		}
		return false;
	}

	/**
	 * True when there is no waypoint array, or when the report is within mRange kilometres of any
	 * waypoint.
	 */
	private boolean isPointsOK(Metar metar) {
		if (mRouteLatLonArr==null) return true;
		for (int i=0; i<mRouteLatLonArr.length; i++) {
		    double range = NavigationEngine.GetDistanceBetween(mRouteLatLonArr[i].mLatitude, mRouteLatLonArr[i].mLongitude, metar.latitude, metar.longitude);
		    range = range / 1000.0; // In km
		    if (range<=mRange) return true;
		}
		return false;
	}
	
	/**
	 * The favourites are stored as one semicolon-separated string, for example "LKPR;LKTB". The
	 * early return matters because splitting an empty string would add one empty code.
	 */
	private void loadFavoritesFromPref() {
		mFavoriteIcaoList.clear();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String favIcaoList = prefs.getString("MetarFavorites", "");
		if (favIcaoList.length()==0) return;
		String[] tmp = favIcaoList.split("[;]");
		for (int i=0; i<tmp.length; i++) {
			mFavoriteIcaoList.add(tmp[i]);
		}
	}
	
	/**
	 * The adapter is created lazily around mMetarList, so the list instance must be final before
	 * the first call. Later calls only notify it. When the selection is reset, the saved scroll
	 * position is restored after a back navigation if it is still within the list; otherwise the
	 * list jumps to the first row. Both flags are cleared every time so that a restore happens
	 * only once.
	 */
	private void notifyDataChanged(boolean resetSelection) {
		mCurrentTime = AppUtils.getUtcNowMillis();
		if (adapter==null) {
			adapter = new MetarAdapter();
			setListAdapter(adapter);
		} else
		    adapter.notifyDataSetChanged();
		if (resetSelection) {
			if ((backButtonPressed==true)||(setPrevListPos==true)) {
				if ((listBoxPosPrevFirstPos>=0)&&(listBoxPosPrevFirstPos<mMetarList.size()))
				    try {ListView lv = getListView();
				         lv.setSelectionFromTop(listBoxPosPrevFirstPos, listBoxPosPrevTopViev);
				        } catch (Exception e) {
				        	e.printStackTrace();
				        }
				  else {
				      int count = mMetarList.size();
				      if (count>0)
				    	  setSelection(0);
				  }
			  } else {
			      int count = mMetarList.size();
			      if (count>0)
			    	  setSelection(0);
			  }
		}
		backButtonPressed = false;
		setPrevListPos = false;
	}
	
	/**
	 * pos is the list row the menu was opened for. QNH values are rounded to one decimal, for
	 * example 1013.27 becomes 1013.3, before being applied. When the activity was opened to set
	 * QNH, applying QNH and/or wind also closes it.
	 */
	private void onContextMenuItemPressed(int id, int pos) {
		Metar metar = mMetarList.get(pos);
		switch (id) {
		case MENUITEM_ADJUST_QNH: {
			// Placeholder rows and reports without a QNH cannot set the altimeter, so a toast is
			// shown instead.
			if ((metar.metarType==-1)||(metar.qnh==-1000000.0f)) {
				InfoEngine.Toast(this, R.string.dialogs_NotAvailable, Toast.LENGTH_LONG);
				break;
			}
			float qnh = metar.qnh;
			qnh = Math.round(qnh * 10.0f) / 10.0f;
			adjustQNH(qnh);
			InfoEngine.Toast(this, getString(R.string.metarList_QNHAdjusted) + " " + AltitudeEngine.FormatPressureToString(AltitudeEngine.mPressureUnit,qnh, true), Toast.LENGTH_LONG);
			if (mExitOnQNHSet) finishActivity(); } break;
		case MENUITEM_ADJUST_WIND: {
			adjustWind(metar);
			if (mExitOnQNHSet) finishActivity();
			InfoEngine.Toast(this, R.string.metarList_WindAdjusted, Toast.LENGTH_LONG); } break;
		case MENUITEM_ADJUST_QNH_WIND: {
			float qnh = metar.qnh;
			qnh = Math.round(qnh * 10.0f) / 10.0f;
			adjustQNH(qnh);
			adjustWind(metar);
			if (mExitOnQNHSet) finishActivity();
			InfoEngine.Toast(this, R.string.metarList_WindQnhAdjusted, Toast.LENGTH_LONG); } break;
		case MENUITEM_ADDTOFAVORITES: {
			addToFavorites(metar); } break;
		case MENUITEM_DELFROMFAVORITES: {
			delFromFavorites(metar, pos); } break;
		case MENUITEM_SHOW_HISTORY: {
			showMetarHistory(metar); } break;
		case MENUITEM_SHOW_TAF: {
			showTaf(metar); } break;
		}
	}
	
	/**
	 * Each display toggle is stored in preferences and then redraws the rows in place without
	 * moving the selection. The sort items re-sort and jump to the top through setSortBy.
	 */
	private void onCustomMenuItemPressed(int id, int pos) {
		switch (id) {
		case R.id.hideRaw: {
			setShowRaw(false); notifyDataChanged(false); } break;
		case R.id.showRaw: {
			setShowRaw(true); notifyDataChanged(false); } break;
		case R.id.hideDensityAlt: {
			setShowDensityAlt(false); notifyDataChanged(false); } break;
		case R.id.showDensityAlt: {
			setShowDensityAlt(true); notifyDataChanged(false); } break;
		case R.id.hideDecodedData: {
			setShowDecodedData(false); notifyDataChanged(false); } break;
		case R.id.showDecodedData: {
			setShowDecodedData(true); notifyDataChanged(false); } break;
		case R.id.localTime: {
			setTimeZone(false);
			notifyDataChanged(false); } break;
		case R.id.utcTime: {
			setTimeZone(true);
			notifyDataChanged(false); } break;
		case R.id.showIcon: {
			setShowCloudIcons(true);
			notifyDataChanged(false); } break;
		case R.id.showText: {
			setShowCloudIcons(false);
			notifyDataChanged(false); } break;
		case R.id.colorScheme: {
			openColorSchemeDlg();
			} break;
		case R.id.sortByIcao: {
			setSortBy(SORT_BY_ICAO); } break;
		case R.id.sortByDist: {
			setSortBy(SORT_BY_DIST); } break;
		}
	}

	/**
	 * The current scheme id is captured before the dialog opens. After OK, colours are reloaded
	 * and the list is refilled only when the id actually changed.
	 */
	private void openColorSchemeDlg() {
		final int origColorScheme = WeatherCondColorScheme.getColorSchemeIdFromPrefs(this);
        SelectWeatherColorSchemeActivityDlg userDlg = new SelectWeatherColorSchemeActivityDlg(this, new SelectWeatherColorSchemeActivityDlg.OnOkPressedListener() {					    					
		                  @Override
		                  public void okPressed() {
		                	  int actualColorScheme = WeatherCondColorScheme.getColorSchemeIdFromPrefs(MetarList.this);
		                	  if (origColorScheme!=actualColorScheme) {
		                		  colorScheme.loadAll(MetarList.this);
		                		  showColorSchemeInfo();
		                		  fillListBoxThread();
		                	  }
		                   }
                      }, mHideUI);
        userDlg.show();
	}
	
	/**
	 * Context menu for a long-pressed row; the row position travels as obj and comes back to
	 * onContextMenuItemPressed. Nothing opens while another custom menu is already showing.
	 */
	private void openCustomContextCustomMenu(CustomMenu menu, int obj) {
		if (CustomMenuDlg.isAlreadyOpened()) return;
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, menu, obj, 
				new CustomMenuDlg.OnMenuItemClickListener() {		
			@Override
			public void menuItemPressed(int id, int obj) {
				onContextMenuItemPressed(id, obj);
			}
		},
		new CustomMenuDlg.OnDetachedFromWindow() {
			
			@Override
			public void detachedFromWindow() {
			}
		}, mHideUI);
		customMenuDlg.setTitleBarVisibility(1);
	    if (!isFinishing()) customMenuDlg.show();
	}

	/**
	 * Menu for a short tap on a row; its items also go through onContextMenuItemPressed with the
	 * row position.
	 */
	private void openCustomCustomMeatrMenu(CustomMenu menu, int obj) {
		if (CustomMenuDlg.isAlreadyOpened()) return;
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, menu, obj, 
				new CustomMenuDlg.OnMenuItemClickListener() {		
			@Override
			public void menuItemPressed(int id, int obj) {
				onContextMenuItemPressed(id, obj);
			}
		},
		new CustomMenuDlg.OnDetachedFromWindow() {			
			@Override
			public void detachedFromWindow() {
			}
		}, mHideUI);
		customMenuDlg.setTitleBarVisibility(1);
	    if (!isFinishing()) customMenuDlg.show();
	}
	
	/**
	 * Options menu with no row attached (-1); its choices go to onCustomMenuItemPressed.
	 */
	private void openOptionsCustomMenu(CustomMenu menu) {
		if (CustomMenuDlg.isAlreadyOpened()) return;
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, menu, -1,
				new CustomMenuDlg.OnMenuItemClickListener() {		
			@Override
			public void menuItemPressed(int id, int pos) {
				onCustomMenuItemPressed(id, pos);
			}
		},
		new CustomMenuDlg.OnDetachedFromWindow() {			
			@Override
			public void detachedFromWindow() {
			}
		}, mHideUI);
		customMenuDlg.setTitleBarVisibility(1);
	    if (!isFinishing()) customMenuDlg.show();
	}


	
	/**
	 * Marks the current setting in each pair of radio-like items. Both sort items are cleared
	 * first so that only the stored order is selected. The order of history mode is not
	 * changeable.
	 */
	private void prepareOptionsMenu(boolean isCustom) {
		if (isCustom) FIFActivity.LongTapAction(100, this);
		CustomMenu customMenu = new CustomMenu(this);
		customMenu.setType(1);
		customMenu.setColumnNum(2, 2);
		customMenu.setInteligentLandscape(true);
		customMenu.setRootTitle(R.string.ContextMenu_Header);
		if (customMenu.createMenu(R.menu.metar_menu)==false)
			return;	
		if (customMenu.getItemNum()<=0) return;
		
		if (isUTC)
			customMenu.findItem(R.id.utcTime).setSelected(true);
		    else
		    	customMenu.findItem(R.id.localTime).setSelected(true);
		if (showRawData)
			customMenu.findItem(R.id.showRaw).setSelected(true);
		    else
		    	customMenu.findItem(R.id.hideRaw).setSelected(true);
		if (showCloudIcons)
			customMenu.findItem(R.id.showIcon).setSelected(true);
		    else
		    	customMenu.findItem(R.id.showText).setSelected(true);
		if (this.showDensityAlt)
			customMenu.findItem(R.id.showDensityAlt).setSelected(true);
		    else
		    	customMenu.findItem(R.id.hideDensityAlt).setSelected(true);
		if (this.showDecodedData)
			customMenu.findItem(R.id.showDecodedData).setSelected(true);
		    else
		    	customMenu.findItem(R.id.hideDecodedData).setSelected(true);			
		customMenu.findItem(R.id.sortByIcao).setSelected(false);
		customMenu.findItem(R.id.sortByDist).setSelected(false);
		if (getSortBy()==SORT_BY_ICAO)
			customMenu.findItem(R.id.sortByIcao).setSelected(true);
		if (getSortBy()==SORT_BY_DIST)
			customMenu.findItem(R.id.sortByDist).setSelected(true);
		// History is not sorted
		customMenu.findItem(R.id.sortByIcao).setEnabled(whatIsDisplaying!=METAR_HISTORY);
		customMenu.findItem(R.id.sortByDist).setEnabled(whatIsDisplaying!=METAR_HISTORY);
		openOptionsCustomMenu(customMenu);
	}
	
	/**
	 * The boolean options are stored as the strings "1" and "0", with "1" as the default.
	 * setTimeZone also writes the UTC choice back through TafActivity, which keeps the two screens
	 * in step.
	 */
	private void readPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.showCloudIcons = TafActivity.isCloudIconsShowing(prefs);
		this.isUTC = TafActivity.isUTC(prefs);
		setTimeZone(this.isUTC);
		String s = prefs.getString("MetarList.showRawData", "1");
		this.showRawData = (s.equalsIgnoreCase("1"));
		s = prefs.getString("MetarList.showDensityAlt", "1");
		this.showDensityAlt = (s.equalsIgnoreCase("1"));
		s = prefs.getString("MetarList.showDecodedData", "1");
		this.showDecodedData = (s.equalsIgnoreCase("1"));
		colorScheme = new WeatherCondColorScheme(this); 
		showColorSchemeInfo();
	}

	/**
	 * Does nothing when a coordinate string already exists. Otherwise it reads the route's
	 * waypoints from the database, adding each to mRouteCoords as ";lon,lat" and to
	 * mRouteLatLonArr. It returns false if the database, the cursor or any waypoint fails, and
	 * onCreate then closes the activity.
	 */
	private boolean readRouteCoords() {
		if (mRouteCoords.length()!=0) return true;
        FIFDatabase database = new FIFDatabase();
		if (database.Open(true, null)==false)
           return false;
		Cursor cursor = database.GetRouteItemCursor(mRoutePath,mName);
		if (cursor==null) {
	    	   database.Close();
	           return false;
		}
	    mRouteLatLonArr = new LatLon[cursor.getCount()];
	    int i = 0;
	    cursor.moveToFirst();
	    while (cursor.isAfterLast()==false) {
	    	RouteWPT item = new RouteWPT();
		    if (database.FillWPItemForListBox(item, cursor, false)==false) {
			   cursor.close();
		       database.Close();
               return false;
		    }
		    mRouteCoords = mRouteCoords + ";" + item.navItem.Longitude + "," + item.navItem.Latitude;
            mRouteLatLonArr[i] = new LatLon();
            mRouteLatLonArr[i].mLatitude = (float)item.navItem.Latitude;
            mRouteLatLonArr[i].mLongitude = (float)item.navItem.Longitude;
	    	i++;
	    	cursor.moveToNext();
	    }
	    cursor.close();
	    database.Close();
	    // The first waypoint becomes the centre for distance sorting.
	    if (mRouteLatLonArr.length>0) {
	    	LatLon item = mRouteLatLonArr[0];
	    	mLatitude = item.mLatitude;
	    	mLongitude = item.mLongitude;
	    }
	    return true;
	}
	
	/**
	 * Walks the list backwards so that removing index i does not shift entries not yet visited.
	 * For example, with mRange 50, a station 63 400 m away (63.4 km) is removed. Any exception is
	 * only printed, which leaves the list partly filtered.
	 */
	private void removeRangeFarMetars() {
		int i = mMetarList.size()-1;
		try {
		while (i>=0) {
			Metar metar = mMetarList.get(i);
		    double range = NavigationEngine.GetDistanceBetween(mLatitude, mLongitude, metar.latitude, metar.longitude);
		    range = range / 1000.0; // In km
		    if (range>mRange)
		    	mMetarList.remove(i);
		    i--;
		}
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Backwards walk as in the range filter. A report is removed only when it is too far from
	 * every waypoint and from every leg. isPointsOK is tested first so the && short-circuit
	 * protects isLegsOK from a null waypoint array.
	 */
	private void removeRouteFarMetars() {
		int i = mMetarList.size()-1;
		try {
			while (i>=0) {
				Metar metar = mMetarList.get(i);
				if ((isPointsOK(metar)==false)&&(isLegsOK(metar)==false))
					mMetarList.remove(i);
				i--;
			}
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Rounds to the nearest ten degrees: 247 becomes 24.7, which rounds to 25, giving 250.
	 */
	public static float roundDirection(float dir) {
		dir = Math.round(dir / 10.0f);
		dir = dir * 10.0f;
		return dir;
	}

	
	/**
	 * Joins the favourites with ";" and no trailing separator, the form loadFavoritesFromPref
	 * splits. commit writes synchronously.
	 */
	private void saveFavoritesToPref() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String favIcaoList = "";
		for (int i=0; i<mFavoriteIcaoList.size(); i++) {
			if (i==mFavoriteIcaoList.size()-1) favIcaoList += mFavoriteIcaoList.get(i);
			  else
				favIcaoList += mFavoriteIcaoList.get(i)+";";
		}
		Editor e = prefs.edit();
		e.putString("MetarFavorites", favIcaoList);
		e.commit();
	}
	
	/**
	 * In list mode the header names the centre point for a range list and stays generic for a
	 * route; other modes have fixed titles.
	 */
	private void setInfo() {
		TextView info = (TextView)findViewById(R.id.info);
		switch (whatIsDisplaying) {
	    case METAR_LIST: {
	    	switch (mType) {
	    	case 1: info.setText(getString(R.string.metarList_METARsAround) + " "+mName); break;
	    	case 2: info.setText(getString(R.string.metarList_METARsAroundRoute)); break;
	    	}	        
	        break; }
		case METAR_FAVOURITE: info.setText(getString(R.string.metarList_FavoriteMETARs)); break;
		case METAR_HISTORY: info.setText(getString(R.string.metarList_Metar_history)); break;
		}
	}
			
	/**
	 * Records the first visible position and its pixel offset so that notifyDataChanged can
	 * restore the scroll later. firstView is null when the list has no rows, and the offset is
	 * then 0.
	 */
	private void setListBoxPosition(boolean only_setPrevListPos) {
        ListView lv = getListView();
        listBoxPosPrevFirstPos = lv.getFirstVisiblePosition();
        View firstView = lv.getChildAt(0);
        if (firstView!=null)
        	listBoxPosPrevTopViev = firstView.getTop() - lv.getPaddingTop();
        	  else
        		listBoxPosPrevTopViev = 0;
        this.setPrevListPos = only_setPrevListPos;
	}
	
	private void setShowCloudIcons(boolean value) {
		showCloudIcons = value;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		saveShowCloudIconsToPrefs(prefs); 		
	}
	
	private void setShowDecodedData(boolean value) {
		showDecodedData = value;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		saveShowDecodedDataToPrefs(prefs); 		
	}
	
	private void setShowDensityAlt(boolean value) {
		showDensityAlt = value;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		saveShowDensityAltToPrefs(prefs); 		
	}
	
	private void setShowRaw(boolean value) {
		showRawData = value;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		saveShowRawToPrefs(prefs); 		
	}
	
	/**
	 * Persists the order under the current mode's key, sorts right away on the UI thread and jumps
	 * to the top.
	 */
	private void setSortBy(int typeSort) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor e = prefs.edit();
		e.putInt(getSortKey(), typeSort);
		e.commit();		
		sortList(mLatitude, mLongitude);
		notifyDataChanged(true);
	}

	/**
	 * Also stores the choice, so calling it from readPreferences writes back the value just read.
	 */
	private void setTimeZone(boolean utc) {
		this.isUTC = utc;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		TafActivity.saveIsUtcToPrefs(prefs, utc);
		if (this.isUTC)
		      timeZone = TimeZone.getTimeZone("GMT");
		  else
		      timeZone = TimeZone.getDefault();
	}
	
	/**
	 * Posted with runOnUiThread so it can be called from any thread. A failure in finding or
	 * colouring the views is only printed.
	 */
	private void showColorSchemeInfo() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {	
	   		        String name = MetarList.this.colorScheme.getColorSchemeName(MetarList.this);
	 		        name = getString(R.string.ColorSchemeDlg_Title)+": "+name;
			        TextView vi = (TextView)findViewById(R.id.colorSchemeInfo);
			        vi.setText(name);
			        displayColorSchemePossibilities(getWindow().getDecorView(), MetarList.this.colorScheme);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});		
	}

	/**
	 * Saves the scroll position and the mode being left; onBackButtnonPressed uses them to return.
	 */
	private void showMetarHistory(Metar metar) {
		setListBoxPosition(false);
		whatIsDisplayingPrev = whatIsDisplaying;
		whatIsDisplaying = METAR_HISTORY;
		historyIcaoCode = metar.icao;
		setInfo();
		fillListBoxThread();
	}
	
	/**
	 * Opens the forecast for this station; onActivityResult re-reads the preferences afterwards,
	 * because that screen may change the shared options.
	 */
	private void showTaf(Metar metar) {
		Intent i = new Intent(this, TafActivity.class);
		i.putExtra("TafActivity.icaoKey", metar.icao);
		startActivityForResult(i, TAF_ACTIVITY);	
	}
	
	/**
	 * Skipped for fewer than two reports, or when the centre has the -1000000 sentinel.
	 */
	private void sortByDist(float latitude, float longitude) {
		if (mMetarList.size()<2) return;
		if ((latitude==-1000000.0f)||(longitude==-1000000.0f))
			return;
		CompareByDistance compDistance = new CompareByDistance(latitude, longitude);
		Collections.sort(mMetarList, compDistance);
	}

	private void sortByIcao() {
		if (mMetarList.size()<2) return;
		CompareByIcao comparator = new CompareByIcao();
		Collections.sort(mMetarList, comparator);
	}
	
	/**
	 * History keeps the database order. Any stored value other than SORT_BY_ICAO sorts by distance
	 * from the given centre.
	 */
	private void sortList(float latitude, float longitude) {
		if (whatIsDisplaying==METAR_HISTORY) return;// History METAR not sorted
		int sortBy = getSortBy();
		if (sortBy!=SORT_BY_ICAO) sortByDist(latitude, longitude);
		  else
		    sortByIcao();
	}
	
	
    /**
     * Rows are bound straight to mMetarList. Recycled views keep their old visibility, so every
     * branch below sets the visibility of each part it uses explicitly.
     */
    class MetarAdapter extends ArrayAdapter<Metar> {
		MetarAdapter() {
			super(MetarList.this,R.layout.metar_row,mMetarList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row=inflater.inflate(R.layout.metar_row, parent, false);
			}
			Metar m = mMetarList.get(position);
            
            TextView icao = (TextView)row.findViewById(R.id.icaocode);
            icao.setText(m.icao);
            
            TextView airportName = (TextView)row.findViewById(R.id.airportName);
            airportName.setText(m.airportName);
            
            // Placeholder for a favourite with no data: only the code, the name and a "not
            // available" label in the error colour are shown.
            if (m.metarType==-1) {
            	row.findViewById(R.id.mainLayout).setVisibility(View.GONE);
            	row.findViewById(R.id.rawData).setVisibility(View.GONE);
            	row.findViewById(R.id.decodedWx).setVisibility(View.GONE);
            	row.findViewById(R.id.densityAlt).setVisibility(View.GONE);
            	TextView cat = (TextView)row.findViewById(R.id.FlightCathegory);
            	cat.setText(R.string.dialogs_NotAvailable);
            	cat.setTextColor(OpenGLLabel.getErrorTextColor());
            } else {
            	row.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
            	row.findViewById(R.id.rawData).setVisibility(View.VISIBLE);

            	TextView wx = (TextView)row.findViewById(R.id.wxstring);
            	wx.setText(m.wxString);
            
            	TextView qnh = (TextView)row.findViewById(R.id.qnh);
            	if (m.qnh!=-1000000.0f)
            	    qnh.setText(AltitudeEngine.FormatPressureToString(AltitudeEngine.mPressureUnit, m.qnh, true));
            	  else
            	    qnh.setText("??? "+AltitudeEngine.GetPressureUnit(AltitudeEngine.mPressureUnit));
            	// The flight-category label is coloured by the scheme from visibility, the sky
            	// layers and vertical visibility.
            	colorScheme.setTextView((TextView)row.findViewById(R.id.FlightCathegory), m.visibility, m.skyConditionArr, m.verticalVisibility);
            	TextView vi = (TextView)row.findViewById(R.id.visibility);
            	String s;
            	if (m.visibility!=-1000000.0f)
            		s = TafAdapter.getVisibilityString(m.visibility);
            	  else
            	    s = "??? "+NavigationEngine.getVisibilityUnitStr();
        	    vi.setText(s);
            
                TafAdapter.displayWind(MetarList.this, row, m.windDir, m.windSpeed, m.windGustSpeed, m.latitude, m.longitude, m.windDirMin, m.windDirMax);
                TafAdapter.fillLayerString(MetarList.this, row, m.skyConditionArr[0], R.id.rowLayer0, 
	                           	   					  R.id.iconLayer0, R.id.typeLayer0, R.id.altLayer0, showCloudIcons);
                TafAdapter.fillLayerString(MetarList.this, row, m.skyConditionArr[1], R.id.rowLayer1, 
	       	                                     	  R.id.iconLayer1, R.id.typeLayer1, R.id.altLayer1, showCloudIcons);
                TafAdapter.fillLayerString(MetarList.this, row, m.skyConditionArr[2], R.id.rowLayer2, 
	       		                                 	  R.id.iconLayer2, R.id.typeLayer2, R.id.altLayer2, showCloudIcons);
                TafAdapter.fillLayerString(MetarList.this, row, m.skyConditionArr[3], R.id.rowLayer3, 
        		                                      R.id.iconLayer3, R.id.typeLayer3, R.id.altLayer3, showCloudIcons);
            
                // Temperature and dew point are shown only when both are known. In Fahrenheit each
                // is converted and rounded, for example 15/10 °C becomes 59/50.
                if ((m.temperature!=-1000000.0f)&&(m.dewPoint!=-1000000.0f)) {
                	TextView temp = (TextView)row.findViewById(R.id.temperature);
                	s = "";
                	if (AltitudeEngine.mShowCelsiusUnit) {
                		s = ((int)m.temperature)+"/"+((int)m.dewPoint)+" "+getString(R.string.unit_C);
                	} else {
                		float value = getFahrenheitFromCelsius(m.temperature);
                		s = Math.round(value)+"/";
                		value = getFahrenheitFromCelsius(m.dewPoint);
                		s = s + Math.round(value); 
                		s = s + " " + getString(R.string.unit_F);
                	}
                    temp.setText(s);
                } else {
                	((TextView)row.findViewById(R.id.temperature)).setText("");
                }
                
                long nowMilis = mCurrentTime;
                long metarMilis = m.observationTime;
                long diffMilis = nowMilis - metarMilis;
                // Age in whole minutes against the shared snapshot. Under an hour it is shown as
                // minutes; otherwise as hours:minutes, for example 135 minutes gives "2:15".
                long minutes = diffMilis / (long)60000;
                
                TextView timeago = (TextView)row.findViewById(R.id.timeago);
                if (minutes<60) timeago.setText(minutes+getString(R.string.unit_minute));
                  else
                	timeago.setText(minutes/60+":"+String.format("%02d", minutes%60));
            
                TextView time = (TextView)row.findViewById(R.id.time);
                // The clock time is shown in the chosen zone with its UTC or LT suffix.
                Calendar calendar = Calendar.getInstance(timeZone);
                calendar.setTimeInMillis(m.observationTime);
                String timeZoneStr;
                if (MetarList.this.isUTC)
       	             timeZoneStr = getString(R.string.unit_UTC);
                   else
       	             timeZoneStr = getString(R.string.unit_LT);
                String timeStr = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))+":"+
            		             String.format("%02d", calendar.get(Calendar.MINUTE))+" "+timeZoneStr;
                 time.setText(timeStr);
                 // Age colours: up to 30 minutes green, up to 60 yellow, older ones the warning
                 // red from resources.
                 if (minutes<=30) { // Green color
                	 time.setTextColor(0xff00ff00);
                     timeago.setTextColor(0xff00ff00);
                 } else if (minutes<=60) { // Yellow color
                	 time.setTextColor(0xffffff00);
                     timeago.setTextColor(0xffffff00);
                 } else { // Red color
            	     int warningRedColor = MetarList.this.getResources().getColor(R.color.warning_red);
            	     time.setTextColor(warningRedColor);
                     timeago.setTextColor(warningRedColor);
                 }
                 
                 if (MetarList.this.showRawData) {
            	     TextView rawData = (TextView)row.findViewById(R.id.rawData);
            	     rawData.setVisibility(View.VISIBLE);
            	     rawData.setText(m.raw);
                 } else {
            	     row.findViewById(R.id.rawData).setVisibility(View.GONE);
                 }
            
                 // Shows the history circles when available, else a single circle for this report.
                 if (displayHistoryCircles(row, m.historyColorArr)==false)
                	 displayThisHistory(row, m);
                 
                 displayMetarType(m, row);
                 TafAdapter.displayDecodedWx(MetarList.this, decoder, m.wxString, row, showDecodedWx);
                 displayVerticalVisibility(m, row);
                 displayDensityAlt(m, row);
                 // Runs after the helpers above so that hiding decoded data wins over the
                 // visibility they set for the main layout and decoded weather.
                 if (showDecodedData)
                	 row.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
                 else {
                	 row.findViewById(R.id.mainLayout).setVisibility(View.GONE);
                	 row.findViewById(R.id.decodedWx).setVisibility(View.GONE);
                 }
             }
             return row;
		}
    }

    /**
     * Holds the sort centre so that Collections.sort can use the shared distance comparison.
     */
    class CompareByDistance implements Comparator<Metar> {

    	private float mSortLatitude;
		private float mSortLongitude;
    	
    	public CompareByDistance(float centerlat, float centerlon) {
    		mSortLatitude = centerlat;
    		mSortLongitude = centerlon;
    	}

		@Override
		public int compare(Metar metar1, Metar metar2) {
			return CompareMetarDistance(metar1, metar2, mSortLatitude, mSortLongitude);
		}
    }

    /**
     * Alphabetical order of station codes, ignoring case.
     */
    class CompareByIcao implements Comparator<Metar> {

		@Override
		public int compare(Metar metar1, Metar metar2) {
			return metar1.icao.compareToIgnoreCase(metar2.icao);
		}
    }

    // The handler methods (updating GUI components) communicate with Threads through Messages.
 	Handler handlerProgress = new Handler() {

		// Runs on the UI thread and is the only place where background work reaches the views.
		// msg.what selects the action; bundle key "total" carries a number or a string resource
		// id, and "message" carries text.
		public void handleMessage(Message msg) {
			String message = msg.getData().getString("message");
			if (message==null) message = "";
			switch (msg.what) {
			case 1: // Set progress position, data.total=total
				    mProgressDialog.setProgress(msg.getData().getInt("total"));
			        break;
			case 2: {// Loading of the list finished
				// Case 2 redraws with the selection reset, closes whichever progress dialog is
				// open, re-enables the buttons and releases the orientation fixed when the work
				// started.
				notifyDataChanged(true);
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						try {
							mProgressDialog.dismiss();
							mProgressDialog=null;
						} catch (Exception  e) {
						}
					}
				}
				mButtonPressEnable = true;
				enableButtons();
				FIFActivity.SetRequestOrientation(MetarList.this);
			}
			    break;
			case 3: // Toast(msg.data.message)
				    InfoEngine.Toast(MetarList.this, message, Toast.LENGTH_LONG);
			        break;
			case 4: // Set progress message, msg.data.message
				    mProgressDialog.setMessage(message);
			        break;
			case 5: // Set max progress size (=total)
				    mProgressDialog.setMax(msg.getData().getInt("total"));
			        break;
			case 6: // SetSelection(int)
				    setSelection(msg.getData().getInt("total"));
			        break;
			case 19: // Refill the list box
	            fillListBoxThread();
	        	break;
			case 20: // Download thread was cancelled
				finishActivity();
				break;
			case 47: // Message with int R.string.id
			    InfoEngine.Toast(MetarList.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
			    break;
			case 48: if (mProgressDialog!=null) 
				         mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
			         break;
		}
	}
 	};

 	/**
 	 * Only the forecast screen is handled: its option changes are read back and the rows redrawn.
 	 */
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 		if (requestCode==TAF_ACTIVITY) {
 		    readPreferences();
 		    notifyDataChanged(false);
 		}
 	}

 	/**
 	 * Asks for a four-character, all-caps code; OK passes the text to addNewUserFavourite for
 	 * validation.
 	 */
 	public void onAddFavouritePressed(View v) {
 		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener() {
			
			@Override
			public void cancelPressed() {
				
			}
		}, new MessageDlg.OKListener() {
			
			@Override
			public void okPressed(String text) {
				addNewUserFavourite(text);
			}
		}, mHideUI);
 		dlg.setTitle(R.string.term_AddFavourite);
 		dlg.setMessage(R.string.term_AddValidICAO);
 		dlg.setTitleIcon(R.drawable.icon_add_white);
 		dlg.setEdit("");
 		dlg.setEditAllCapsAndLenght(4);
 		if (!isFinishing()) dlg.show();
 	}

 	/**
 	 * Returns from history to the mode it was opened from, defaulting to the range or route list.
 	 * backButtonPressed makes the next redraw restore the saved scroll position.
 	 */
 	public void onBackButtnonPressed(View v) {
		if (!mButtonPressEnable) return;		
		mButtonPressEnable = false;
		backButtonPressed = true;
		switch (whatIsDisplayingPrev) {
		case METAR_LIST: displayList();
		                break;
		case METAR_FAVOURITE: displayFavourite();
		                break;
		              default: displayList();
		}
 	}

 	/**
 	 * From history the system back key returns to the previous mode; from any other mode it closes
 	 * the activity.
 	 */
 	@Override
 	public void onBackPressed() {
 		if (whatIsDisplaying!=METAR_HISTORY)
 		    finishActivity(); 			
 		  else
 		    onBackButtnonPressed(null);
 	}

 	public void onCancelPressed(View v) {
 		finishActivity();
 	}
 	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Setup order matters. The preferences load first so the adapter has its options. The
        // intent extras are read next, and mType must be 1 or 2 or the activity closes. A route
        // without a coordinate string is read from the database. Only after that is the list
        // either downloaded or restored from the retained state.
        super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
        setContentView(R.layout.metar_list);
        AppUtils.setDividerStyle(this, getListView());
        getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        readPreferences();
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long arg3) {
					FIFActivity.LongTapAction(100, MetarList.this);
					onCreateCustomContextMenu(position);
					return true;
				}
		});
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {       	
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
			@Override
			public void onScrollStateChanged(AbsListView arg0, int newState) {
				listScrollState = newState;
				enableButtons();
			}
		});
        enableButtons();
        // Non-null after a configuration change; it then holds the state returned by
        // onRetainNonConfigurationInstance.
        SavedState stored = (SavedState) getLastNonConfigurationInstance();
        Intent i = getIntent();
        if (i.hasExtra("MetarListType"))
        	mType = i.getExtras().getInt("MetarListType");
        if (i.hasExtra("MetarListRange"))
           	mRange = i.getExtras().getFloat("MetarListRange");
        if (i.hasExtra("MetarListName"))
           	mName = i.getExtras().getString("MetarListName");
        if (i.hasExtra("MetarListLatitude"))
           	mLatitude = i.getExtras().getFloat("MetarListLatitude");
        if (i.hasExtra("MetarListLongitude"))
           	mLongitude = i.getExtras().getFloat("MetarListLongitude");
        switch (mType) {
        default: finishActivity();
                return;
        case 1: if (i.hasExtra("MetarListExitOnQNHSet"))
        	        mExitOnQNHSet = i.getExtras().getBoolean("MetarListExitOnQNHSet");
        		setInfo();
        	    break;
        case 2: if (i.hasExtra("MetarListRoutePath"))
        	        mRoutePath = i.getExtras().getString("MetarListRoutePath");
        		if (i.hasExtra("RouteCoordsString")) {
        			mRouteCoords = i.getExtras().getString("RouteCoordsString");
        			Log.d("AAA", "RouteCoordsString = " + mRouteCoords);
        		} else
        			    if (readRouteCoords()==false) {
        	                finishActivity();
        	                return;
        			    }
        		setInfo();
        	    break;
        }
        // A fresh start loads favourites and downloads. A restart reuses the retained list,
        // favourites, route and mode, replacing any route string read from the intent, and redraws
        // without resetting the scroll.
        if (stored==null) { 
        	loadFavoritesFromPref();
        	downloadMetarsAndFillListBoxThread();
        } else {
        	mMetarList = stored.mMetarList;
        	mFavoriteIcaoList = stored.mFavoriteIcaoList;
        	mRouteCoords = stored.mRouteCoords;
        	whatIsDisplaying = stored.whatIsDisplaying;
        	mRouteLatLonArr = stored.routeLatLonArr;
        	notifyDataChanged(false);
        	enableButtons();
        }
        ListView listView = getListView();
        listView.setOnTouchListener(mSwipeDetector);  
        listView.setBackgroundColor(0x00000000); // Transparent
    }

    /**
     * Long-press menu. The wind actions are enabled only when FIFLicence.isNewFeaturesOk() is
     * true. The last item depends on the mode: delete in favourites, add to favourites elsewhere.
     */
    public void onCreateCustomContextMenu(int pos) {
		CustomMenu menu = new CustomMenu(this);
		menu.setType(1);
		menu.setInteligentLandscape(true);
		menu.addMenuItem(MENUITEM_ADJUST_QNH, -1, getString(R.string.MetarList_AdjustQNH), "", R.drawable.icon_qnh_white);
	    menu.addMenuItem(MENUITEM_ADJUST_WIND, -1, getString(R.string.MetarList_AdjustWind), "", R.drawable.icon_wind_white).setEnabled(FIFLicence.isNewFeaturesOk());
	    menu.addMenuItem(MENUITEM_ADJUST_QNH_WIND, -1, getString(R.string.MetarList_AdjustQNHAndWind), "", R.drawable.icon_qnh_wind_white).setEnabled(FIFLicence.isNewFeaturesOk());
	    switch (whatIsDisplaying) {
	    case METAR_FAVOURITE: menu.addMenuItem(MENUITEM_DELFROMFAVORITES, -1, getString(R.string.MetarList_DeleteFromFavorites), "", R.drawable.icon_delete_red); break;
	    case METAR_HISTORY: menu.addMenuItem(MENUITEM_ADDTOFAVORITES, -1, getString(R.string.MetarList_AddToFavorites), "", R.drawable.icon_favorite_add_filled_white); break;
        default: menu.addMenuItem(MENUITEM_ADDTOFAVORITES, -1, getString(R.string.MetarList_AddToFavorites), "", R.drawable.icon_favorite_add_filled_white);
	    }
	    if (menu.getItemNum()<=0) return;
		openCustomContextCustomMenu(menu, pos);
	}
    
    
    /**
     * Toggles between list and favourites. From history it toggles relative to the mode history
     * was opened from, for example history entered from the list leads to favourites.
     */
    public void onFavoritePressed(View v) {
		if (!mButtonPressEnable) return;		
		mButtonPressEnable = false;
		switch (whatIsDisplaying) {
		case METAR_LIST: displayFavourite();
		                 break;
		case METAR_FAVOURITE: displayList();
		                 break;
		case METAR_HISTORY: switch (whatIsDisplayingPrev) {
			                case METAR_LIST: displayFavourite();
			                                 break;
			                case METAR_FAVOURITE: displayList();
			                                  break;
			                default: displayList();
			                }
			                break;
		default: displayList();
		}
	}
    
    /**
     * A short tap offers the station's history (disabled inside history mode) and its forecast.
     */
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CustomMenu menu = new CustomMenu(this);
		menu.setType(1);
		menu.setInteligentLandscape(true);
		menu.setRootTitle(R.string.dialogs_Show);
		menu.addMenuItem(MENUITEM_SHOW_HISTORY, -1, getString(R.string.metarList_Metar_history), "", R.drawable.icon_trend_white).setEnabled(isHistoryEnabled());
	    menu.addMenuItem(MENUITEM_SHOW_TAF, -1, getString(R.string.metarList_TAF), "", R.drawable.icon_weather_forecast_white);
	    if (menu.getItemNum()<=0) return;
		openCustomCustomMeatrMenu(menu, position);
    }

	public void onOptionMenuPressed(View v) {
		prepareOptionsMenu(false);
	}

    /**
     * Re-downloads the current data; the button stays blocked until handlerProgress case 2 runs.
     */
    public void onRefreshPressed(View v) {
		if (!mButtonPressEnable) return;		
		mButtonPressEnable = false;
		downloadMetarsAndFillListBoxThread();
    }

	/**
	 * Returns the live objects, not copies, so the next instance keeps working on the same list
	 * and favourites.
	 */
	@Override
    public Object onRetainNonConfigurationInstance() {
    	final SavedState state = new SavedState(); 
    	state.mMetarList = mMetarList;
    	state.mFavoriteIcaoList = mFavoriteIcaoList;
    	state.mRouteCoords = mRouteCoords;
    	state.whatIsDisplaying = whatIsDisplaying;
    	state.routeLatLonArr = mRouteLatLonArr;
    	return state;
    }

    public void saveShowCloudIconsToPrefs(SharedPreferences prefs) {
    	TafActivity.saveShowCloudIcon(prefs, this.showCloudIcons);
    }

    /**
     * Writes "1" or "0", the form readPreferences compares against.
     */
    public void saveShowDecodedDataToPrefs(SharedPreferences prefs) {
    	Editor e = prefs.edit();
    	if (this.showDecodedData)
    		e.putString("MetarList.showDecodedData", "1");
    	  else
    	    e.putString("MetarList.showDecodedData", "0");
    	e.commit();
    }

    public void saveShowDensityAltToPrefs(SharedPreferences prefs) {
    	Editor e = prefs.edit();
    	if (this.showDensityAlt)
    		e.putString("MetarList.showDensityAlt", "1");
    	  else
    	    e.putString("MetarList.showDensityAlt", "0");
    	e.commit();
    }
    
    public void saveShowRawToPrefs(SharedPreferences prefs) {
    	Editor e = prefs.edit();
    	if (this.showRawData)
    		e.putString("MetarList.showRawData", "1");
    	  else
    	    e.putString("MetarList.showRawData", "0");
    	e.commit();
    }
    
}
