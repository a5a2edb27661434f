/*
 * Builds and runs a floating, non-modal information popup pinned to the top of the screen for four
 * kinds of item: a navigation database object, an airspace or NOTAM area, a message with optional
 * buttons, or a radar traffic target. The constructor picks the layout from the runtime class of
 * the item and fills it from NavigationState, database lookups and preferences. It then calls
 * applyInfoStyle, which colours the frame, may play a sound and starts a Timer that runs
 * InfoRefreshTimerTask. Clicks, back and an item of unknown class all go through performAction,
 * which runs at most once per dialog, stops the timer, dismisses, dispatches the action and resets
 * InfoDialogManager's state. Dragging the window from outside its scroll root pauses the timer and
 * resumes it with the time left.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.NavigateActionListener;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListActivity;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.data.aup.AupRecord;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.notam.faa.Notam;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.externaldata.GarminRadioController;
import gps.ils.vor.glasscockpit.tools.AirspaceWarning;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.InfoMessageHeader;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.ButtonView;
import gps.ils.vor.glasscockpit.views.TagView;
import geo.NavItem;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

public final class InfoDialog extends Dialog implements View.OnClickListener {
	/**
	 * Ground speed in km/h that must be exceeded before time en route, ETA and fuel are computed.
	 * At or below it those rows are hidden.
	 */
	public static final float MIN_GS_FOR_ET = 2.0f; // km/h
	/**
	 * Height of the owner view. onCreate places the window a fortieth of it below the top, so 1600
	 * px gives 40 px.
	 */
	public int ownerHeight = 0;
	/**
	 * Static, so one loadPreferences call sets sound and window alpha for every dialog created
	 * afterwards. The alpha is applied in onCreate.
	 */
	private static boolean playSound = true;
	private static float alpha = 1.0f;
	private DialogBase listener = null;
	private Context context = null;
	/**
	 * Guards performAction. It is true from the constructor until the first action, so an action
	 * runs only once even if several close events arrive. Volatile so a write on one thread is
	 * seen by the others.
	 */
	private volatile boolean dismissPossible = false; 
	/**
	 * True between onStart and onStop or dismiss. Read through isShown.
	 */
	private volatile boolean shown = false;
	/**
	 * Created in onCreate on the main looper. requestRefresh posts to it, so it is null before the
	 * dialog is created.
	 */
	private Handler handler = null;
	/**
	 * startTime and timer track the auto-close countdown. applyInfoStyle sets both, getElapsedTime
	 * cancels the timer and measures from startTime, and a finished drag reschedules both.
	 */
	private long startTime = 0;
	private Timer timer = null;
	private int infoType = 0;

	// Drag handling
	private boolean isDragging = false;
	/**
	 * Raw screen position at ACTION_DOWN and the window offset at that moment. Each move places
	 * the window at the start offset plus the finger's displacement.
	 */
	private float dragStartX = 0, dragStartY = 0;
	private int windowStartX = 0, windowStartY = 0;
	/**
	 * Movement in pixels, measured as |dx| + |dy|, before a touch counts as a drag. It is 10 dp,
	 * so 30 px at density 3.
	 */
	private int dragThreshold = 0;
	/**
	 * Set on each ACTION_DOWN. Only touches that start outside the scroll root can move the
	 * window.
	 */
	private boolean dragAllowed = false;
	/**
	 * timerDuration is the length of the countdown now running. remainingTime holds what was left
	 * when a drag began, so the countdown can be rescheduled on release.
	 */
	private long timerDuration = 0;
	private long remainingTime = 0;

	/**
	 * Action codes passed to performAction. onClick maps view ids to them, and NAV1, NAV2 and
	 * ROUTE are also handed on to the item's navigate listener.
	 */
	public final static int NO_ACTION = 0;
	public final static int NAV1 = 1;
	public final static int VHF = 2;
	public final static int NAME = 3;
	public final static int NAV2 = 4;
	public final static int DOCUMENTS = 5;					
	public final static int ROUTE = 6;					
	public final static int LEFT_BUTTON = 7;					
	public final static int RIGHT_BUTTON = 8;					
	public final static int AIRSPACE_TAG = 9;					
	public final static int NOTAM = 10;					
	public final static int METAR = 11;					
	public final static int NOTAM_FAA = 12;					
	/**
	 * When true, show() hides the system UI on the dialog's decor view.
	 */
	private boolean hideUI;

	/**
	 * Builds the whole dialog before it is shown. The layout and content depend on the runtime
	 * class of infoBase, checked in a fixed order. Each recognised branch calls applyInfoStyle,
	 * which also starts the auto-close timer. An infoBase of any other class is closed at once
	 * with performAction(NO_ACTION).
	 */
	public InfoDialog(Context context, MenuMarker infoBase, int ownerHeight, DialogBase listener, boolean hideUI)
	{
		super(context);
		this.listener = listener;
		this.ownerHeight = ownerHeight;
		this.context = context;
		this.hideUI = hideUI;
		// Touches outside the window reach the windows behind it, and the screen is kept on while
		// the dialog is up. The dialog is not focusable unless show() clears that flag in hideUI
		// mode.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setGravity(Gravity.TOP);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only an explicit action closes the dialog; touching outside does nothing.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		AppUtils.prepareWindow(getWindow());
		AppUtils.registerDialogCallback(this, new DialogDispatchRunnable(9, this));
		dragThreshold = (int) (context.getResources().getDisplayMetrics().density * 10);

		// This must precede the content branches: for an unknown item class,
		// performAction(NO_ACTION) would otherwise return without closing.
		dismissPossible = true;
		if (infoBase instanceof NavItemListItem)
		{
			NavItemListItem ni = (NavItemListItem)infoBase;
			setContentView(R.layout.dlg_infodlg_database_objects_new);
			applyInfoStyle(ni.header);
			TextView tv = (TextView)findViewById(R.id.name);
			tv.setOnClickListener(this);
			// Navigation targets are always clickable. The route row is clickable only when no
			// route is running, and NOTAM and documents only when the item has an ICAO code. A
			// disabled row gets no listener, so it cannot trigger an action.
			setLayoutClickable((LinearLayout)findViewById(R.id.nav1Layout), true);
			setLayoutClickable((LinearLayout)findViewById(R.id.nav2Layout), true);
			setLayoutClickable((LinearLayout)findViewById(R.id.routeLayout), !RouteOpener.isRouteRunning());
			setLayoutClickable((LinearLayout)findViewById(R.id.metarLayout), true);
			setLayoutClickable((LinearLayout)findViewById(R.id.notamLayout), !ni.navItem.icao.isEmpty());
			setLayoutClickable((LinearLayout)findViewById(R.id.pdfLayout), !ni.navItem.icao.isEmpty());
			tv.setText(ni.navItem.name);
			// Notes that are blank or only whitespace hide the notes view.
			if (ni.navItem.notes.trim().length() == 0) ((TextView)findViewById(R.id.notes)).setVisibility(View.GONE);
			else ((TextView)findViewById(R.id.notes)).setText(ni.navItem.notes);
			// The -1E6f sentinel marks an unknown position. With a fix, the distance, bearing,
			// radial, timing and fuel block is shown; without one, plain coordinates are shown.
			if ((NavigationState.currLatitude != -1E6f) && (NavigationState.currLongitude != -1E6f))
			{
				((TableLayout)findViewById(R.id.tableLayoutNoGPS)).setVisibility(View.GONE);
				double dist = NavigationState.getDistance(NavigationState.currLatitude, NavigationState.currLongitude, ni.navItem.latitude, ni.navItem.longitude);
				// The radial is the bearing from the item to the aircraft; the bearing is the
				// reverse direction. Both are normalised before display.
				double rdl = NavigationState.normalizeAngle(NavigationState.getBearing(ni.navItem.latitude, ni.navItem.longitude, NavigationState.currLatitude, NavigationState.currLongitude));
				double brg = NavigationState.normalizeAngle(NavigationState.getBearing(NavigationState.currLatitude, NavigationState.currLongitude, ni.navItem.latitude, ni.navItem.longitude));
				((TextView)findViewById(R.id.brgGeoDir)).setText("(" + NavigationState.getCompassPoint((float)brg) + ")");
				((TextView)findViewById(R.id.rdlGeoDir)).setText("(" + NavigationState.getCompassPoint((float)rdl) + ")");
				String magLabelBrg = "";
				String magLabelRdl = "";
				// The variation is computed for the item and stored on it before the check below
				// uses it.
				ni.navItem.magVar = ni.navItem.getMagVariation();
				// Magnetic values are shown only when magnetic directions are selected and both
				// variations are known. The bearing is corrected with the declination at the
				// aircraft, and the radial with the variation at the item. Otherwise both stay
				// true and are labelled true.
				if (NavigationState.isDirMagnetic && (NavigationState.currDeclination != -1E6f) && (ni.navItem.magVar != -1E6f))
				{
					magLabelBrg = getContext().getString(R.string.unit_mag);
					magLabelRdl = getContext().getString(R.string.unit_mag);
					brg = NavigationState.normalizeAngle(brg - NavigationState.currDeclination);
					rdl = NavigationState.normalizeAngle(rdl - ni.navItem.magVar);
				}
				else
				{
					magLabelBrg = getContext().getString(R.string.unit_true);
					magLabelRdl = getContext().getString(R.string.unit_true);
				}
				// Rounding to whole degrees can reach 360: 359.6 becomes 360, which is folded to 0
				// and shown as 000.
				brg = (int)(brg + 0.5);
				if (brg >= 360) brg = 0;
				rdl = (int)(rdl + 0.5);
				if (rdl >= 360) rdl = 0;
				((TextView)findViewById(R.id.brgValue)).setText(String.format("%03.0f", brg));
				((TextView)findViewById(R.id.brgUnit)).setText(magLabelBrg);
				((TextView)findViewById(R.id.rdlValue)).setText(String.format("%03.0f", rdl));
				((TextView)findViewById(R.id.rdlUnit)).setText(magLabelRdl);
				((TextView)findViewById(R.id.dmeInfoValue)).setText(String.format("%.1f", NavigationState.convertDistance(dist / 1000.0, 1)));
				((TextView)findViewById(R.id.dmeInfoUnit)).setText(NavigationState.getDistanceUnitString());
				((TextView)findViewById(R.id.elevInfoUnit)).setText(NavigationState.getAltitudeUnitString());
				((TextView)findViewById(R.id.elevInfoValue)).setText(formatElevation(ni.navItem.latitude, ni.navItem.longitude, ni.navItem.elev));
				if (NavigationState.gs_kmh > MIN_GS_FOR_ET)
				{
					// dist is in metres, so dividing by 1000 gives km, and dividing by the ground
					// speed in km/h gives hours. For example, 50 km at 100 km/h is 0.5 h.
					double et = dist / 1000.0 / NavigationState.gs_kmh;
					// The value is converted to ms, so 0.5 h becomes 1,800,000 ms, shown as
					// 00:30:00. Times of 24 hours or more are not shown.
					et *= 3600 * 1000;
					if (et < 24 * 3600 * 1000)
					{
						TextView infoValue = (TextView)findViewById(R.id.etInfoValue);
						infoValue.setText(formatDuration(et));

						// ETA needs a UTC time above zero. It is the current UTC plus the en-route
						// time, printed as a UTC clock time, so 14:50:00 plus 30 minutes gives
						// 15:20:00.
						if (NavigationState.utc > 0)
						{
							Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
							calendar.setTimeInMillis(NavigationState.utc + (long)et);
							TextView timeValue = (TextView)findViewById(R.id.etaInfoValue);
							timeValue.setText(String.format("%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
						}
					}
					
					// Fuel is computed even when the en-route time is 24 hours or more and the ETE
					// and ETA texts were left unfilled. A null result hides the fuel row.
					// Otherwise the amount is shown with its unit and the aircraft's call sign in
					// brackets.
					String [] strings = computeFuel(context, et, Aircraft.getActiveAircraft(context));
					if (strings != null)
					{
						 ((TextView)findViewById(R.id.fuelInfoValue)).setText(strings[1]);
						 ((TextView)findViewById(R.id.fuelInfoUnit)).setText(strings[2] + " (" + strings[0] + ")");
					}
					else ((LinearLayout)findViewById(R.id.fuelLayout)).setVisibility(View.GONE);
				}
				else
				{
					((TableRow)findViewById(R.id.tableRowETA)).setVisibility(View.GONE);
					TableRow tableRow = (TableRow)findViewById(R.id.tableRowETE);
					if (tableRow != null) tableRow.setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.fuelLayout)).setVisibility(View.GONE);
				}
			}
			else
			{
				// No GPS fix						
				((LinearLayout)findViewById(R.id.fixLayout)).setVisibility(View.GONE);				
				// When isSingleFieldCoordinate holds for the current unit, the longitude row is
				// hidden and the latitude row shows both coordinates together through
				// formatCoordinate, with a matching label.
				if (AppUtils.isSingleFieldCoordinate(FIFActivity.coordinateUnit))
				{
					((TableRow)findViewById(R.id.tableRowLon)).setVisibility(View.GONE);
					((TextView)findViewById(R.id.latitudeLabel)).setText(AppUtils.getCoordinateLabel(FIFActivity.coordinateUnit, true));
					((TextView)findViewById(R.id.latitudeValue)).setText(AppUtils.formatCoordinate(ni.navItem.latitude, ni.navItem.longitude, FIFActivity.coordinateUnit));
				}
				else
				{
					((TextView)findViewById(R.id.latitudeValue)).setText(AppUtils.formatLatLon((float)ni.navItem.latitude, FIFActivity.coordinateUnit, true));
					((TextView)findViewById(R.id.longitudeValue)).setText(AppUtils.formatLatLon((float)ni.navItem.longitude, FIFActivity.coordinateUnit, false));
				}
				((TextView)findViewById(R.id.elevValue)).setText(formatElevation(ni.navItem.latitude, ni.navItem.longitude, ni.navItem.elev) + " " + NavigationState.getAltitudeUnitString());
			}
			// Runway text comes from the item itself for item types 0, 3 and 7. For type 8 it
			// comes from the database item with the same ICAO code. An empty result, including a
			// failed open or lookup, hides the runway line.
			String s = "";
			if (ni.navItem.itemType == 3 || ni.navItem.itemType == 0 || ni.navItem.itemType == 7) s = formatRunway(ni.navItem);
			else if (ni.navItem.itemType == 8)
			{
				NavDatabase db = new NavDatabase();
				if (db.openDatabase())
				{
					NavItem item = db.getNavItemByIcao(ni.navItem.icao);
					// The database is closed before formatting; formatRunway returns an empty
					// string for a null item.
					db.close();
					s = formatRunway(item);
				}
			}
			if (s.length() > 0) ((TextView)findViewById(R.id.rwyInfo)).setText(s);
			else ((TextView)findViewById(R.id.rwyInfo)).setVisibility(View.GONE);
			// VHF rows are filled from the stations the database returns for the item's country
			// and ICAO code.
			setupVhfFromCountry(ni.navItem.country,ni.navItem.icao);
		}
		else if (infoBase instanceof AirspaceListItem)
		{
			AirspaceListItem airspace = (AirspaceListItem)infoBase;
			// Type 12 items use the NOTAM layout: name, upper and lower limits, and the text of
			// the NOTAM looked up by notamId. The text view is hidden when no NOTAM is found.
			// Tapping the name maps to NOTAM_FAA.
			if (airspace.airspace.type == 12)
			{
				Log.d("AAA","fillNotam, id = " + airspace.airspace.notamId);
				setContentView(R.layout.dlg_infodlg_notam);
				applyInfoStyle(airspace.header);
				setResultText(airspace.airspace.result);
				TextView textView = (TextView)findViewById(R.id.notamFaaName);
				textView.setText(airspace.airspace.name);
				textView.setOnClickListener(this);
				textView = (TextView)findViewById(R.id.top);
				textView.setText(AirspaceItem.formatAltitudeWithUnit(airspace.airspace.top, airspace.airspace.topType, NavigationState.getAltitudeUnit(), true, ""));
				textView = (TextView)findViewById(R.id.bottom);
				textView.setText(AirspaceItem.formatAltitudeWithUnit(airspace.airspace.bottom, airspace.airspace.bottomType, NavigationState.getAltitudeUnit(), true, ""));
				textView = (TextView)findViewById(R.id.text);
				Notam notam = NotamDatabase.getNotam(airspace.airspace.notamId);
				if (notam == null) textView.setVisibility(View.GONE);
				else
				{
					textView.setText(notam.text);
				}
			}
			else
			{
				setContentView(R.layout.dlg_infodlg_airspace);
				applyInfoStyle(airspace.header);
				setResultText(airspace.airspace.result);
				TextView textView = (TextView)findViewById(R.id.name);
				textView.setText(airspace.airspace.name);
				textView.setOnClickListener(this);
				// Code and subtype name are shown once when they match ignoring case, so "ABC" and
				// "abc" give "ABC". Otherwise both are joined with a space.
				String acl = airspace.airspace.code;
				String cl = AirspaceItem.getSubTypeName(airspace.airspace.airspaceClass, airspace.airspace.type);
				if (acl.equalsIgnoreCase(cl)) ((TextView)findViewById(R.id.aClass)).setText(acl);
				else  ((TextView)findViewById(R.id.aClass)).setText(acl + " " + cl);
				textView = (TextView)findViewById(R.id.top);
				textView.setText(AirspaceItem.formatAltitudeWithUnit(airspace.airspace.top, airspace.airspace.topType, NavigationState.getAltitudeUnit(), true, ""));
				// Type 3 shows only the upper limit; the lower limit and the separator line are
				// hidden.
				if (airspace.airspace.type == 3)
				{
					textView = (TextView)findViewById(R.id.bottom);
					textView.setVisibility(View.GONE);
					textView = (TextView)findViewById(R.id.line);
					textView.setVisibility(View.GONE);					
				}
				else
				{
					textView = (TextView)findViewById(R.id.bottom);
					textView.setText(AirspaceItem.formatAltitudeWithUnit(airspace.airspace.bottom, airspace.airspace.bottomType, NavigationState.getAltitudeUnit(), true, ""));
				}
				LinearLayoutCompat vhfLayout = (LinearLayoutCompat)findViewById(R.id.vhfLayout);			
				AirspaceWarning airspaceItem = airspace.airspace;
				NavDatabase db = new NavDatabase();
				// Stations are matched on the airspace's name, country, code, VHF code, class and
				// type. The VHF row is hidden if the database cannot be opened.
				if (db.openDatabase())
				{
					VhfStation stations[] = db.getVhfStations(airspaceItem.name,airspaceItem.countryCode,airspaceItem.code,airspaceItem.vhfCode,airspaceItem.airspaceClass,airspaceItem.type);
					db.close();
					setupVhfButtons(vhfLayout,stations);
				}
				else
				{
					if (vhfLayout != null) vhfLayout.setVisibility(View.GONE);
				}
				// An empty squawk hides the squawk row.
				if (airspace.airspace.squawk.isEmpty()) ((LinearLayout)findViewById(R.id.linearLayoutSquawk)).setVisibility(View.GONE);
				else
				{
					TextView squawkTv = (TextView)findViewById(R.id.squawk);
					squawkTv.setText(airspace.airspace.squawk);
				}
				TextView aupText = (TextView)findViewById(R.id.aupTime);
				ImageView aupImage = (ImageView)findViewById(R.id.aupIcon);
				// AUP records are fetched for the current time before the display check. display
				// == 1 shows the fixed label icon instead of times. With no records the time text
				// is hidden. Otherwise each record becomes one line of range and zone; two records
				// give two lines with no trailing newline.
				AupRecord records[] = NavDatabase.getAupRecords(AppUtils.getCurrentTime(),airspace.airspace.countryCode,airspace.airspace.code);
				if (airspace.airspace.display == 1)
				{
					aupImage.setVisibility(View.VISIBLE);
					aupImage.setImageResource(R.drawable.aup_h24_label);
					aupText.setVisibility(View.GONE);
				}
				else if (records == null) aupText.setVisibility(View.GONE);
				else
				{
					aupImage.setVisibility(View.VISIBLE);
					aupImage.setImageResource(AupHelper.getIconResource(getContext(), airspace.airspace.tag == 2, records));
					// Times follow the UTC or local-time preference, and the text view is set
					// activated only for local time.
					boolean utc = TimeDisplayPrefs.isUtc(PreferenceManager.getDefaultSharedPreferences(getContext()));
					TimeZone timeZone = utc ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault();
					String timeZoneString = utc ? getContext().getString(R.string.unit_UTC) : getContext().getString(R.string.unit_LT);
					StringBuffer buffer = new StringBuffer(128);
					for (int i=0; i<records.length;i++)
					{
						buffer.append(AppUtils.formatTimeRange(records[i].timeFrom,records[i].timeTo,timeZone));
						buffer.append(" ");
						buffer.append(timeZoneString);
						if (i < records.length-1) buffer.append("\n");
					}
					aupText.setText(buffer.toString());
					aupText.setActivated(!utc);
				}
				LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutTag);
				int type = airspace.airspace.type;
				long id = airspace.airspace.id;
				int tag = airspace.airspace.tag;
				// The tag comes from the stored copy of the airspace when it loads, falling back
				// to the item's own value. It is written back so the item and the tag icon agree.
				// The tag row is always made visible here, and tapping it maps to AIRSPACE_TAG.
				db = new NavDatabase();
				if (db.openDatabase())
				{
					AirspaceItem item = db.loadAirspace(id, false);
					db.close();
					if (item != null) tag = item.tag;
				}
				airspace.airspace.tag = tag;
				layout.setVisibility(View.VISIBLE);
				TagView tagView = (TagView)findViewById(R.id.tagIcon);
				tagView.applyTheme(airspace.airspace.tag);
				layout.setOnClickListener(this);
			}
		}
		else if (infoBase instanceof MessageInfoItem)
		{
			MessageInfoItem messageInfoItem = (MessageInfoItem)infoBase;
			setContentView(R.layout.dlg_infodlg_message);
			applyInfoStyle(messageInfoItem.header);
			((TextView)findViewById(R.id.headingInfo)).setText(messageInfoItem.headerInfo);
			((TextView)findViewById(R.id.message)).setText(messageInfoItem.topMessage);
			TextView textView = (TextView)findViewById(R.id.bottomMessage);
			if (messageInfoItem.bottomMessage.length() == 0) textView.setVisibility(View.GONE);
			else textView.setText(messageInfoItem.bottomMessage);
			// A missing buttonsAction hides the whole button bar. Otherwise each side is hidden
			// when its text is empty and is wired only when its view exists.
			if (messageInfoItem.buttonsAction == null) ((LinearLayout)findViewById(R.id.buttonsLayout)).setVisibility(View.GONE);
			else
			{
				if (messageInfoItem.buttonsAction.leftButtonText.isEmpty()) ((LinearLayout)findViewById(R.id.leftButtonLayout)).setVisibility(View.GONE);
				else
				{
					TextView button = (TextView)findViewById(R.id.leftButton);
					if (button != null)
					{
						button.setText(messageInfoItem.buttonsAction.leftButtonText);
						button.setOnClickListener(this);
					}
				}
				if (messageInfoItem.buttonsAction.rightButtonText.isEmpty()) ((LinearLayout)findViewById(R.id.rightButtonLayout)).setVisibility(View.GONE);
				else
				{
					TextView button = (TextView)findViewById(R.id.rightButton);
					if (button != null)
					{
						button.setText(messageInfoItem.buttonsAction.rightButtonText);
						button.setOnClickListener(this);
					}
				}				
			}
			// Messages carry a country and ICAO code, and VHF rows are filled from them the same
			// way as for database objects.
			setupVhfFromCountry(messageInfoItem.countryCode,messageInfoItem.icaoCode);			
		}
		else if (infoBase instanceof RadarDataHolder)
		{
			RadarDataHolder holder = (RadarDataHolder)infoBase;
			setContentView(R.layout.dlg_infodlg_radar_objects);
			applyInfoStyle(holder.header);
			((TextView)findViewById(R.id.registration)).setText(holder.radarObject.callSign);
			TextView designation = (TextView)findViewById(R.id.designation);
			// Compared ignoring case, so "zzzz" is hidden too.
			if (holder.radarObject.designation.equalsIgnoreCase("ZZZZ")) designation.setVisibility(View.GONE);
			else
			{
				designation.setVisibility(View.VISIBLE);
				designation.setText(holder.radarObject.designation);
			}
			// Altitude, speed and track each treat -1E6f as unknown and then show an empty value.
			if (holder.radarObject.altitude_m != -1E6f)
			{
				((TextView)findViewById(R.id.altValue)).setText(String.format("%d", Math.round(NavigationState.convertAltitude(holder.radarObject.altitude_m, 1))));
				((TextView)findViewById(R.id.altUnit)).setText(NavigationState.getAltitudeUnitString());
			}
			else ((TextView)findViewById(R.id.altValue)).setText("");
			float gs = holder.radarObject.gs_kmh;
			if (gs != -1E6f)
			{
				// Speeds are in km/h. Each unit divides by its factor and adds 0.5 before
				// truncation, so 185 km/h in unit 0 gives 185 / 1.85166 + 0.5 ≈ 100.4, shown as
				// 100. Any other unit leaves the label unchanged and shows the raw speed
				// truncated.
				switch (NavigationState.getSpeedUnit())
				{
				case 0:
					gs = gs / 1.85166F + 0.5f;
					((TextView)findViewById(R.id.gsUnit)).setText(R.string.unit_knot);
					break;
				case 1:
					gs = gs + 0.5f;
					((TextView)findViewById(R.id.gsUnit)).setText(R.string.unit_kmh);
					break;
				case 2:
					gs = gs / 1.609344F + 0.5f;
					((TextView)findViewById(R.id.gsUnit)).setText(R.string.unit_mph);
					break;
				}
				((TextView)findViewById(R.id.gsValue)).setText(String.format("%d", (int)gs));
			}
			else ((TextView)findViewById(R.id.gsValue)).setText("");
			float trk = holder.radarObject.trk_true;
			if (trk != -1E6f)
			{
				// The declination is subtracted only if known, and rounding happens before
				// normalising. For example, 95.7 with a declination of 3 gives 92.7 + 0.5 = 93.2,
				// shown as 093.
				if (NavigationState.isDirMagnetic)
				{
					if (NavigationState.currDeclination != -1E6f) trk -= NavigationState.currDeclination;
					trk = (int)(trk + 0.5f);
					((TextView)findViewById(R.id.trkUnit)).setText(R.string.unit_mag);
				}
				else
				{
					trk = (int)(trk + 0.5f);
					((TextView)findViewById(R.id.trkUnit)).setText(R.string.unit_true);
				}
				((TextView)findViewById(R.id.trkValue)).setText(String.format("%03d", (int)NavigationState.normalizeHeading(trk)));			
			}
			else ((TextView)findViewById(R.id.trkValue)).setText("");
			// Age is current epoch seconds minus the target's time, so that field is in seconds.
			// 3725 s shows 01:02:05 and 125 s shows 02:05. Hours wrap at 24, and a negative age
			// shows nothing.
			long age = (System.currentTimeMillis() / 1000 - holder.radarObject.time);
			if (age >= 0)
			{
				int secs = (int)age % 60;
				int mins = (int)(age / 60 % 60);
				int hours = (int)(age / 3600 % 24);
				if (hours > 0) ((TextView)findViewById(R.id.ageValue)).setText(String.format("%02d:%02d:%02d", hours, mins, secs));
				else ((TextView)findViewById(R.id.ageValue)).setText(String.format("%02d:%02d", mins, secs));
			}
			else ((TextView)findViewById(R.id.ageValue)).setText("");
			TextView source = (TextView)findViewById(R.id.source);
			String sourceText = "";
			// Source codes 1 and 2 get short labels; any other code leaves the label empty.
			switch (holder.radarObject.source)
			{
			case 1: sourceText = "FIF"; break;
			case 2: sourceText = "GDL"; break;
			}
			source.setText(sourceText);
		}
		else performAction(NO_ACTION);
	}

	/**
	 * Static accessor for the Context given to the constructor.
	 */
	public static Context getDialogContext(InfoDialog dialog)
	{
		return dialog.context;
	}

	/**
	 * Opens the navigation database only for the query and closes it before building buttons. If
	 * it cannot be opened, the VHF row is hidden.
	 */
	public void setupVhfFromCountry(String country, String icao)
	{
		LinearLayoutCompat vhfLayout = (LinearLayoutCompat)findViewById(R.id.vhfLayout);			
		NavDatabase db = new NavDatabase();
		if (db.openDatabase())
		{
			VhfStation stations[] = db.getVhfStationsForCountry(country, icao);
			db.close();
			setupVhfButtons(vhfLayout, stations);
		}
		else
		{
			if (vhfLayout != null) vhfLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the VHF row from the first station, using the abbreviation of its type when its call
	 * sign is empty. The ATIS row gets the second station only when exactly two are given;
	 * otherwise it is hidden. A null array hides the VHF row. The four radio buttons get actions
	 * only while the radio controller reports a connection and are hidden otherwise. Tapping the
	 * row maps to VHF.
	 */
	public void setupVhfButtons(LinearLayoutCompat vhfLayout, VhfStation[] stations) 
	{
		if (stations == null)
		{
			if (vhfLayout != null) vhfLayout.setVisibility(View.GONE);
		}
		else
		{
			vhfLayout.setOnClickListener(this);
			ButtonView setActiveVhf = vhfLayout.findViewById(R.id.setActiveVhf);
			ButtonView setStandbyVahf = vhfLayout.findViewById(R.id.setStandbyVhf);
			ButtonView setActiveAtis = vhfLayout.findViewById(R.id.setActiveAtis);
			ButtonView setStandbyAtis = vhfLayout.findViewById(R.id.setStandbyAtis);
			if (GarminRadioController.isConnected())
			{
				if (setActiveVhf != null) setActiveVhf.setListener(new SetActiveVhfAction(this,stations));
				if (setStandbyVahf != null) setStandbyVahf.setListener(new SetStandbyVhfAction(this,stations));
				if (setActiveAtis != null) setActiveAtis.setListener(new SetActiveAtisAction(this,stations));
				if (setStandbyAtis != null) setStandbyAtis.setListener(new SetStandbyAtisAction(this,stations));
			}
			else
			{
				if (setActiveVhf != null) setActiveVhf.setVisibility(View.GONE);
				if (setActiveAtis != null) setActiveAtis.setVisibility(View.GONE);
				if (setStandbyVahf != null) setStandbyVahf.setVisibility(View.GONE);
				if (setStandbyAtis != null) setStandbyAtis.setVisibility(View.GONE);				
			}
			TextView vhf = (AppCompatTextView)findViewById(R.id.vhfName);
			if (vhf != null)
			{
				vhf.setText(stations[0].callSign.isEmpty() ? VhfStation.getAbbreviation(stations[0].type) : stations[0].callSign);
			}
			vhf = (AppCompatTextView)findViewById(R.id.vhfFrequency);
			if (vhf != null)
			{
				vhf.setText(stations[0].frequency);
			}
			vhf = (AppCompatTextView)findViewById(R.id.atis);
			if (vhf != null)
			{
				if (stations.length == 2)
				{
					vhf.setText(stations[1].frequency);
				}
				else
				{
					vhfLayout = (LinearLayoutCompat)findViewById(R.id.atisLayout);
					if (vhfLayout != null) vhfLayout.setVisibility(View.GONE);
				}
			}
		}
	}	
	
	/**
	 * Maps result codes to status text: 1 inside, 2 approaching, 3 below, 4 above. Code 5 hides
	 * both the result and the heading info, and any other code shows approaching, like 2. Nothing
	 * happens if the layout has no result view.
	 */
	public void setResultText(int result)
	{
		TextView textView = (TextView)findViewById(R.id.result);
		TextView info = (TextView)findViewById(R.id.headingInfo);
		if (textView != null)
		{
			switch(result)
			{
			case 1: 
				textView.setText(R.string.InfoDlg_Inside);
				break;
			case 2: 
				textView.setText(R.string.InfoDlg_Approaching);
				break;
			case 3: 
				textView.setText(R.string.InfoDlg_Below);
				break;
			case 4: 
				textView.setText(R.string.InfoDlg_Above);
				break;
			case 5:
				textView.setVisibility(View.GONE);
				if (info != null) info.setVisibility(View.GONE);
				break;
			default: 
				textView.setText(R.string.InfoDlg_Approaching);
				break;
			}			
		}
	}
	
	/**
	 * Must be called after the content view is set, since it looks up the layout root. Type 0
	 * gives the yellow frame, 2 the red one, and anything else white. It also starts the
	 * countdown: a new Timer runs InfoRefreshTimerTask header.duration ms from now.
	 */
	public void applyInfoStyle(InfoMessageHeader header)
	{
		int type = header.infoType;
		infoType = header.infoType;
		LinearLayout layout = (LinearLayout)getWindow().getDecorView().findViewById(R.id.linearLayoutSrollRoot);
		// Setting a background resource can replace the view's padding with the drawable's, so the
		// padding is saved first and restored afterwards.
		int left = layout.getPaddingLeft();
		int top = layout.getPaddingTop();
		int right = layout.getPaddingRight();
		int bottom = layout.getPaddingBottom();		
		switch (type)
		{
		case 0: layout.setBackgroundResource(R.drawable.alert_rectangle_yellow); break;
		case 2: layout.setBackgroundResource(R.drawable.alert_rectangle_red); break;
		case 1: layout.setBackgroundResource(R.drawable.alert_rectangle_white); break;
		default: layout.setBackgroundResource(R.drawable.alert_rectangle_white); break;
		}
		layout.setPadding(left, top, right, bottom);
		long duration = timerDuration = header.duration;
		startTime = SystemClock.elapsedRealtime();
		timer = new Timer();
		timer.schedule(new InfoRefreshTimerTask(this), duration);
		// Tapping the frame maps to NO_ACTION, which closes the dialog.
		layout = (LinearLayout)findViewById(R.id.linearLayoutSrollRoot);
		if (layout != null) layout.setOnClickListener(this);
		
		// Sound plays only when both the header and the user preference allow it. infoType 1 uses
		// the information sound; every other type uses the danger sound.
		if (header.sound && playSound)
		{
			int soundID = 0;
			switch (header.infoType)
			{
			case 1: soundID = R.raw.important_information; break;
			default: soundID = R.raw.danger; break;
			}
			FIFActivity.playSound(context,soundID, false);
		}
	}
	
	/**
	 * Reads the shared sound flag and window alpha. The alpha is stored as a string, and any parse
	 * failure, such as "abc", falls back to fully opaque 1.0.
	 */
	public static void loadPreferences(SharedPreferences preferences)
	{
		playSound = preferences.getBoolean("InfoDlgPlaySound", true);
		try
		{
			alpha = Float.valueOf(preferences.getString("InfoDlgAlphaChannel", "1.0"));
		}
		catch (Exception e) {alpha = 1.0f;}
	}
	
	/**
	 * A null layout is ignored. A disabled layout gets no listener and is marked not enabled.
	 */
	public void setLayoutClickable(LinearLayout layout,boolean enabled)
	{
		if (layout == null) return;
		if (enabled) layout.setOnClickListener(this);
		else layout.setEnabled(false);
	}

	public boolean isShown()
	{
		return shown;
	}
	
	/**
	 * Cancels the running countdown as a side effect and returns ms since the last start, or 0 on
	 * an exception. The drag code relies on this to pause the timer: with a 10000 ms duration and
	 * a drag after 4000 ms, 6000 ms remain.
	 */
	public long getElapsedTime()
	{
		try
		{
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
			return SystemClock.elapsedRealtime() - startTime;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Stops the countdown, then dismisses if the dialog is still showing. Returns the elapsed time
	 * measured before the dismiss.
	 */
	public long stopTimerAndGetElapsed()
	{
		try
		{
			long elapsed = getElapsedTime();
			if (isShowing()) dismiss();
			return elapsed; 
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Effective only after onCreate, when handler is set.
	 */
	public void requestRefresh()
	{
		AppUtils.sendMessage(37, 0, this.handler, "");
	}
	
	/**
	 * Runs once per dialog: the guard is cleared first, so later calls return at once. The timer
	 * is stopped and the dialog closed before the action is dispatched, and each action reads its
	 * target from InfoDialogManager.getLastUsedObject().
	 */
	public void performAction(int action)
	{
		if (!dismissPossible) return;
		dismissPossible = false;		
		stopTimerAndGetElapsed();
		switch (action)
		{
		case LEFT_BUTTON:
		case RIGHT_BUTTON: 
			InfoDialogManager.handleButtonAction(action);
			break;
		case NOTAM_FAA:
			if (InfoDialogManager.getLastUsedObject() instanceof AirspaceListItem)
			{
				AirspaceListItem airspace = (AirspaceListItem)InfoDialogManager.getLastUsedObject();
				NotamFaaListActivity.launchFromNotamId(InfoDialogManager.getContext(), airspace.airspace.notamId);
			}
			break;
		case NOTAM:
			// NOTAM and documents requests need an info string longer than four characters. For
			// documents, a shorter one sends the not-available message instead.
			String notamICAO = InfoDialogManager.getItemInfoString(InfoDialogManager.getLastUsedObject());
			if (notamICAO.length() > 4) AppUtils.sendMessage(99, 0, InfoDialogManager.getAppHandler(), notamICAO);
			break;
		case METAR:
			AppUtils.sendMessage(100, 0, InfoDialogManager.getAppHandler(), InfoDialogManager.getItemName(InfoDialogManager.getLastUsedObject()));
			break;
		case DOCUMENTS:
			String icao = InfoDialogManager.getItemInfoString(InfoDialogManager.getLastUsedObject());
			if (icao.length() > 4) AppUtils.sendMessage(24, 0, InfoDialogManager.getAppHandler(), icao);
			else AppUtils.sendMessage(47,R.string.InfoEngine_PDFNotAvailable,InfoDialogManager.getAppHandler(),"");
			break;
		case AIRSPACE_TAG:
			InfoDialogManager.toggleAirspace();
			break;
		case NAV1:
		case NAV2:
		case ROUTE:
			// Navigation actions go to the navigate listener of the current item's header, with
			// the action code telling which target was chosen.
			if (InfoDialogManager.getLastUsedObject() != null)
			{
				NavigateActionListener listener = InfoDialogManager.getHeader(InfoDialogManager.getLastUsedObject()).navigateListener;
				if (listener != null) listener.onLocationChosen(InfoDialogManager.getContext(), action);
			}
			break;
		case NAME: 
			// Airspace names send the airspace id and country code; any other item sends its id
			// and name.
			if (InfoDialogManager.getLastUsedObject() instanceof AirspaceListItem)
			{
				AirspaceListItem airspace = (AirspaceListItem)InfoDialogManager.getLastUsedObject();
				Log.d("AAA",airspace.airspace.countryCode + ", " + airspace.airspace.code + ", " + airspace.airspace.id);
				AppUtils.sendMessage(102, (int)airspace.airspace.id, InfoDialogManager.getAppHandler(), airspace.airspace.countryCode);
			}
			else AppUtils.sendMessage(44, InfoDialogManager.getItemId(InfoDialogManager.getLastUsedObject()), InfoDialogManager.getAppHandler(), InfoDialogManager.getItemName(InfoDialogManager.getLastUsedObject()));
			break;
		case VHF:
			// VHF needs an ICAO string of at least two characters.
			String s = InfoDialogManager.getItemIcao(InfoDialogManager.getLastUsedObject());
			if (s.length() > 1) AppUtils.sendMessage(43, 0, InfoDialogManager.getAppHandler(),s);
			break;
		case NO_ACTION:  
			break;				
		}
		// The current item and dialog are reset only after the action has read them, because every
		// case above queries InfoDialogManager.getLastUsedObject().
		InfoDialogManager.clearLastUsedObject();
		InfoDialogManager.resetDialogOpened();
		new MessageQueueThread(false).start();
	}

	/**
	 * Handles dragging before the views see touches. ACTION_DOWN records start positions, decides
	 * whether a drag is allowed and always passes through. A move is a drag only when allowed and,
	 * at first, only once |dx| + |dy| exceeds the threshold. Drag moves and the end of a drag are
	 * consumed, so a drag never becomes a click.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
		{
			dragStartX = event.getRawX();
			dragStartY = event.getRawY();
			WindowManager.LayoutParams params = getWindow().getAttributes();
			windowStartX = params.x;
			windowStartY = params.y;
			isDragging = false;
			View scrollRoot = findViewById(R.id.linearLayoutSrollRoot);
			dragAllowed = !AppUtils.isPointInsideView(getWindow().getDecorView(), event.getRawX(), event.getRawY(), scrollRoot);
			return super.dispatchTouchEvent(event);
		}
		if (action == MotionEvent.ACTION_MOVE)
		{
			float dx = event.getRawX() - dragStartX;
			float dy = event.getRawY() - dragStartY;
			if (!dragAllowed) return super.dispatchTouchEvent(event);
			if (!isDragging && !(Math.abs(dx) + Math.abs(dy) > dragThreshold)) return super.dispatchTouchEvent(event);
			// Pause the dismiss timer while the dialog is dragged
			if (!isDragging) remainingTime = timerDuration - getElapsedTime();
			isDragging = true;
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.x = windowStartX + (int)dx;
			params.y = windowStartY + (int)dy;
			getWindow().setAttributes(params);
			return true;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			if (isDragging)
			{
				isDragging = false;
				// Restart the dismiss timer with the time that was left
				if (remainingTime > 0)
				{
					// A new Timer is created because a cancelled one cannot schedule again.
					// startTime and timerDuration are reset so a second drag measures from this
					// point. If no time was left, no timer is restarted.
					timerDuration = remainingTime;
					startTime = SystemClock.elapsedRealtime();
					timer = new Timer();
					timer.schedule(new InfoRefreshTimerTask(this), remainingTime);
				}
				return true;
			}
			return super.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * In hideUI mode the window is kept non-focusable while it is shown and the system UI is
	 * hidden on its decor view. The flag is then cleared, so the dialog ends up focusable.
	 * Otherwise the constructor's non-focusable flag stays.
	 */
	@Override
	public void show()
	{
		if (hideUI)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else super.show();
	}
	
	@Override
	public void dismiss() 
	{
		// shown is cleared before the base dismiss runs.
		shown = false;
		super.dismiss();
	}
	
	/**
	 * The handler, zero dim, the preference alpha and the top offset are set here, once the window
	 * exists. With ownerHeight 2000, y becomes 50.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MessageHandler(this, Looper.getMainLooper());
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0f;
		params.alpha = alpha;
		params.y = ownerHeight / 40;
		getWindow().setAttributes(params);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		shown = true;
	}
	
	@Override
	public void onStop()
	{
		shown = false;
		super.onStop();
	}

	/**
	 * Back closes through performAction, so the manager's state is reset like any other close
	 * rather than by a plain cancel.
	 */
	@Override
	public void onBackPressed()
	{
		performAction(NO_ACTION);
	}
	
	/**
	 * Unknown view ids return without an action, so the dialog stays open. The frame id closes it
	 * with NO_ACTION.
	 */
	@Override
	public void onClick(View view) 
	{
		int action = NO_ACTION;
		switch(view.getId())
		{
		case R.id.nav1Layout: action = NAV1; break;
		case R.id.nav2Layout: action = NAV2; break;
		case R.id.routeLayout: action = ROUTE; break;
		case R.id.name: action = NAME; break;
		case R.id.linearLayoutSrollRoot: action = NO_ACTION; break;
		case R.id.leftButton: action = LEFT_BUTTON; break;
		case R.id.rightButton: action = RIGHT_BUTTON; break;
		case R.id.vhfLayout: 
		case R.id.vhf: action = VHF; break;				
		case R.id.pdfLayout: action = DOCUMENTS; break;
		case R.id.notamLayout: action = NOTAM; break;
		case R.id.metarLayout: action = METAR; break;		
		case R.id.linearLayoutTag: action = AIRSPACE_TAG; break;		
		case R.id.notamFaaName: action = NOTAM_FAA; break;		
		default: return;
		}
		performAction(action);
	}

	/**
	 * A database elevation (not -1E6f) is treated as feet. Otherwise the elevation map is used:
	 * values above -9999 are metres turned into feet, and lower ones give an empty string. For
	 * example, 100 m becomes 328.08 ft, shown as "(328)" in unit 0 and "(100)" in unit 1.
	 * Parentheses mark map values, and any other unit gives "?".
	 */
	public static String formatElevation(double lat, double lon, float elev)
	{
		boolean fromNavDatabase = true;
		if (elev != -1E6f)
		{
			// Elev from nav database
		}
		else
		{
			// Elevation from elevation map
			elev = ElevationField.lookupElevation3(lat, lon);
			fromNavDatabase = false;
			if (elev > -9999) elev = elev / 0.3048f;
			else elev = -1E6f;
		}
		String info = "";
		if (elev != -1E6f)
		{
			switch (NavigationState.getAltitudeUnit())
			{
			case 0: info = String.format("%d", (int)(elev+0.5f)); break;
			case 1: info = String.format("%d", (int)(elev*0.3048f+0.5f)); break;
			default: info = "?";
			}
			if (!fromNavDatabase) info = "(" + info + ")";			
		}
		return info;
	}
	
	/**
	 * Needs both length and width known. Each is converted from unit 0 to the runway unit and
	 * rounded with + 0.5, then the unit and detail name are appended. A null item or a missing
	 * size gives an empty string, which callers treat as no runway line.
	 */
	public static String formatRunway(NavItem navItem)
	{
		String runwayString = "";
		if (navItem != null)
		{
			if (navItem.rwyLength != -1E6f && navItem.rwyWidth != -1E6)
			{
				runwayString = String.format("RWY %d x %d %s %s", 
						(int)(NavigationState.convertRwyLength(navItem.rwyLength, 0, NavigationState.getRunwayUnit()) + 0.5f),
						(int)(NavigationState.convertRwyLength(navItem.rwyWidth, 0, NavigationState.getRunwayUnit()) + 0.5f),
						NavigationState.getRunwayUnitString(),
						NavItem.getDetailName(7, navItem.detail));
			}
		}
		return runwayString;
	}
	
	/**
	 * Splits ms into hours, minutes and seconds, each taken modulo its range. So 5,400,000 ms
	 * gives 01:30:00, and hours wrap at 24.
	 */
	public static String formatDuration(double duration_ms)
	{
		int seconds = (int)(duration_ms / 1000) % 60 ;
		int minutes = (int)(duration_ms / 1000 / 60 % 60);
		int hours   = (int)(duration_ms / 1000 / 60 / 60 % 24);
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * Returns null for zero or negative time, no aircraft, or an unknown cruise flow. The amount
	 * is hours times cruise flow, divided by the conversion factor for the chosen unit and engine:
	 * 1,800,000 ms is 0.5 h, and a flow of 30 with factor 1 gives "15.0". The array holds call
	 * sign, amount and unit name, in that order.
	 */
	public static String[] computeFuel(Context context, double duration_ms, Aircraft aircraft)
	{
		if (duration_ms <= 0) return null;
		if (aircraft == null) return null;
		if (aircraft.cruiseFuelFlow_l == -1E6f) return null;
		String strings[] = new String[3];
		int consumptionUnit = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("consumptionselect", "0"));
		float liters = (float)(duration_ms / 3600000D * aircraft.cruiseFuelFlow_l / Aircraft.fuelConversionFactor(consumptionUnit, aircraft.engineType));
		strings[0] = aircraft.callSign;
		strings[1] = String.format("%.1f", liters);
		strings[2] = Aircraft.fuelFlowUnitName(consumptionUnit);
		return strings;
	}
}
