/*
 * Shows a transient, draggable information panel at the top of the screen over the owning
 * activity. It builds one of four layouts from the info object it is given: a database waypoint,
 * an airspace or NOTAM area, a simple message with optional buttons, or a radar target. A timer
 * posts a message to a main-looper handler that closes the panel when the header's duration runs
 * out. Taps on active parts close the panel and report a type code to the dismiss listener, which
 * decides what to open next; back or a tap on the panel body report NO_ACTION. Dragging pauses
 * that timer and resumes it with the time left.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.Vhf;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.aup.Aup;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaa;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaDatabase;
import gps.ils.vor.glasscockpit.externaldata.BluetoothRadioSet;
import gps.ils.vor.glasscockpit.tools.AirspaceWarningItem;
import gps.ils.vor.glasscockpit.tools.MsgHeader;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.ButtonView;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each fill method must call setContentView before fillCommon, because fillCommon's background and
 * click setup look up views in the new layout.
 */
public class InfoDlg extends Dialog implements View.OnClickListener
{
	/**
	 * Codes passed to onDlgDismissListener.dismissDlg to say which part of the panel ended it;
	 * onClick maps view ids to them.
	 */
	public static final int NO_ACTION = 0;
	public static final int NAV1 = 1;
	public static final int VHF = 2;
	public static final int NAME = 3;
	public static final int NAV2 = 4;
	public static final int DOCUMENTS = 5;
	public static final int ROUTE = 6;
	public static final int LEFT_BUTTON = 7;
	public static final int RIGHT_BUTTON = 8;
	public static final int AIRSPACE_TAG = 9;
	public static final int NOTAM = 10;
	public static final int METAR = 11;
	public static final int NOTAM_FAA = 12;
	/**
	 * Ground speed in km/h that must be exceeded before ETE, ETA and fuel are shown, so a
	 * near-zero speed does not yield huge times.
	 */
	public static final float MIN_GS_FOR_ET = 2F;
	private boolean hideUI;
	private onDlgDismissListener listener = null;
	Context context = null;
	/**
	 * Guards dismissDlg so the listener is called at most once, even if the timer and a tap both
	 * try to close the panel; volatile because the timer runs on its own thread.
	 */
	private volatile boolean dismissPossible = false;
	private Handler handler = null;
	private long startTime = 0;
	/**
	 * Static, so the values read by loadPreferences apply to every later panel; alpha is applied
	 * in onCreate and playSound in fillCommon.
	 */
	private static float alpha = 1F;
	private static boolean playSound = true;
	private Timer timer = null;
	/**
	 * Colour category from the message header, kept so setDrawable can pick the matching
	 * background.
	 */
	private int infoType = 0;
	private boolean isDragging = false;
	private float dragStartX = 0F;
	private float dragStartY = 0F;
	private int windowStartX = 0;
	private int windowStartY = 0;
	/**
	 * Minimum finger travel, in pixels, before a move counts as a drag; set to 10
	 * density-independent pixels in the constructor.
	 */
	private int dragThreshold = 0;
	private boolean dragAllowed = false;
	/**
	 * timerDuration is the length of the current countdown; remainingTime is what was left of it
	 * when a drag began, used to restart it on release.
	 */
	private long timerDuration = 0;
	private long remainingTime = 0;
	/**
	 * Height of the owning screen; onCreate places the panel ownerHeight / 40 pixels below the
	 * top.
	 */
	public int ownerHeight = 0;

	public interface onDlgDismissListener
	{
		// type = NO_ACTION -> Back has been pressed - dismiss dialog
		// type != NO_ACTION -> Button has been pressed - dismiss dialog and start apropriate Activity
		public void dismissDlg(int type); // type = NO_ACTION -> Back has been pressed - dismiss dialog only
	}

	// filledDlg == null -> NONE
	public InfoDlg(Context context, InfoInterface filledDlg, int ownerHeight, onDlgDismissListener listener, boolean hideUI)
	{
		// The flags let touches outside the panel reach the activity underneath and keep the
		// screen on while it is shown.
		super(context);

		this.listener = listener;
		this.ownerHeight = ownerHeight;
		this.context = context;
		this.hideUI = hideUI;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setGravity(Gravity.TOP);
		// Must come before any setContentView, which fillDlg calls at the end of this constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		AppUtils.prepareWindow(getWindow());
		AppUtils.setBackCallback(this, () -> dismissDlg(NO_ACTION));

		// Example: on a screen with density 2.75, the threshold is (int) 27.5 = 27 pixels.
		dragThreshold = (int) (context.getResources().getDisplayMetrics().density * 10);
		// Set before fillDlg so that an unknown info type, which fillDlg dismisses at once, still
		// reaches the listener.
		dismissPossible = true;
		fillDlg(filledDlg);
	}

	/**
	 * Created in onCreate on the main looper, so the message sent from the timer thread is handled
	 * on the UI thread, where the dialog may be dismissed.
	 */
	private void createNewHandler()
	{
		handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				String message = msg.getData().getString("message");
				switch (msg.what)
				{
					// Message code 37 is the one dismissDlgUsingHandler sends; any other code is
					// ignored.
					case 37:
						dismissDlg(NO_ACTION);
						break;
				}
			}
		};
	}

	/**
	 * Stops the timer and closes the window through destroyDlg, then reports the type; the flag
	 * makes any second call a no-op.
	 */
	private void dismissDlg(int type)
	{
		if (!dismissPossible) return;
		dismissPossible = false;

		destroyDlg();
		listener.dismissDlg(type);
	}

	/**
	 * vhfs[0] fills the name and frequency rows; a second entry, when the array has exactly two,
	 * fills the ATIS row, otherwise the ATIS row is hidden. A null array hides the whole block.
	 */
	private void displayVhfs(LinearLayoutCompat vhfLayout, final Vhf[] vhfs)
	{
		if (vhfs == null)
		{
			if (vhfLayout != null) vhfLayout.setVisibility(View.GONE);
			return;
		}

		// A tap anywhere on the block closes the panel with VHF; the four buttons instead send a
		// frequency to the Bluetooth radio.
		vhfLayout.setOnClickListener(this);
		ButtonView setActiveVhf = vhfLayout.findViewById(R.id.setActiveVhf);
		ButtonView setStandbyVhf = vhfLayout.findViewById(R.id.setStandbyVhf);
		ButtonView setActiveAtis = vhfLayout.findViewById(R.id.setActiveAtis);
		ButtonView setStandbyAtis = vhfLayout.findViewById(R.id.setStandbyAtis);
		// The set-frequency buttons get listeners only while a Bluetooth radio is in use;
		// otherwise they are hidden. The last argument chooses active (true) or standby (false).
		if (BluetoothRadioSet.isInUse())
		{
			if (setActiveVhf != null)
				setActiveVhf.setListener(new ButtonView.ButtonListener()
				{
					@Override
					public void onClick()
					{
						if (vhfs[0] == null) return;
						new BluetoothRadioSet().setFrequencyAsync((Activity) context, vhfs[0], true);
					}
				});
			if (setStandbyVhf != null)
				setStandbyVhf.setListener(new ButtonView.ButtonListener()
				{
					@Override
					public void onClick()
					{
						if (vhfs[0] == null) return;
						new BluetoothRadioSet().setFrequencyAsync((Activity) context, vhfs[0], false);
					}
				});
			if (setActiveAtis != null)
				setActiveAtis.setListener(new ButtonView.ButtonListener()
				{
					@Override
					public void onClick()
					{
						if (vhfs[1] == null) return;
						new BluetoothRadioSet().setFrequencyAsync((Activity) context, vhfs[1], true);
					}
				});
			if (setStandbyAtis != null)
				setStandbyAtis.setListener(new ButtonView.ButtonListener()
				{
					@Override
					public void onClick()
					{
						if (vhfs[1] == null) return;
						new BluetoothRadioSet().setFrequencyAsync((Activity) context, vhfs[1], false);
					}
				});
		}
		else
		{
			if (setActiveVhf != null) setActiveVhf.setVisibility(View.GONE);
			if (setActiveAtis != null) setActiveAtis.setVisibility(View.GONE);
			if (setStandbyVhf != null) setStandbyVhf.setVisibility(View.GONE);
			if (setStandbyAtis != null) setStandbyAtis.setVisibility(View.GONE);
		}
		AppCompatTextView vhfName = findViewById(R.id.vhfName);
		// Uses the call sign when present, else the abbreviation of the first entry.
		if (vhfName != null) vhfName.setText(vhfs[0].callSign.isEmpty() ? vhfs[0].getAbbreviation() : vhfs[0].callSign);
		AppCompatTextView vhfFrequency = findViewById(R.id.vhfFrequency);

		if (vhfFrequency != null) vhfFrequency.setText(vhfs[0].frequency);
		AppCompatTextView atisText = findViewById(R.id.atis);
		if (atisText != null)
		{
			if (vhfs.length == 2)
				atisText.setText(vhfs[1].frequency);
			else
			{
				LinearLayoutCompat atisLayout = findViewById(R.id.atisLayout);
				if (atisLayout != null) atisLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the airspace layout: name, class, vertical limits, frequencies, squawk, AUP activation
	 * times and the optional tag.
	 */
	private void fillAirspace(InfoAirspace inf)
	{
		setContentView(R.layout.dlg_infodlg_airspace);
		fillCommon(inf.header);
		fillAirspaceApproachType(inf.airspace.result);
		TextView name = findViewById(R.id.name);
		name.setText(inf.airspace.name);
		name.setOnClickListener(this);
		String aClass = inf.airspace.code;
		// The code is shown alone when the class string matches it ignoring case, e.g. code "CTR"
		// and class string "ctr"; otherwise both are shown, separated by a space.
		String aClassAlt = AirspaceItem.getClassString(inf.airspace.airspaceClass, inf.airspace.type);
		if (aClass.equalsIgnoreCase(aClassAlt)) // class string adds nothing to the code
			((TextView) findViewById(R.id.aClass)).setText(aClass);
		else
			((TextView) findViewById(R.id.aClass)).setText(aClass + " " + aClassAlt);
		((TextView) findViewById(R.id.top)).setText(AirspaceItem.getAltitudeStringForDisplaying(inf.airspace.top, inf.airspace.topType, NavigationEngine.getAltUnit(), true));

		// For type 3 only the upper limit is shown; the lower limit and the separator line are
		// hidden.
		if (inf.airspace.type == 3)
		{
			((TextView) findViewById(R.id.bottom)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.line)).setVisibility(View.GONE);
		}
		else
			((TextView) findViewById(R.id.bottom)).setText(AirspaceItem.getAltitudeStringForDisplaying(inf.airspace.bottom, inf.airspace.bottomType, NavigationEngine.getAltUnit(), true));
		setAirspaceVhf(inf.airspace);
		if (inf.airspace.squawk.isEmpty())
			((LinearLayout) findViewById(R.id.linearLayoutSquawk)).setVisibility(View.GONE);
		else
			((TextView) findViewById(R.id.squawk)).setText(inf.airspace.squawk);

		TextView aupTimeView = findViewById(R.id.aupTime);
		// Activation periods current at the present UTC time, read from the database; null hides
		// the row.
		Aup[] aups = FIFDatabase.getAupsStatic(inf.airspace.countryCode, inf.airspace.code, AppUtils.getUtcNowMillis());
		if (aups == null)
			aupTimeView.setVisibility(View.GONE);
		else
		{
			// Each period becomes one "from - to" line in UTC, with newlines only between entries,
			// so the text has no trailing blank line.
			StringBuffer sb = new StringBuffer(128);
			for (int i = 0; i < aups.length; i++)
			{
				Aup aup = aups[i];
				sb.append(AppUtils.formatUtcDateTime(aup.timeFrom) + " - " + AppUtils.formatUtcDateTime(aup.timeTo));
				if (i < aups.length - 1) sb.append("\n");
			}
			aupTimeView.setText(sb.toString());
		}
		LinearLayout layoutTag = findViewById(R.id.linearLayoutTag);
		if (AirspaceItem.isTagPossible(inf.airspace.type))
		{
			// The stored tag replaces the one in the passed item, so the shown tag and the item
			// the caller holds match the database.
			inf.airspace.tag = readAirspaceTag(inf.airspace.id, inf.airspace.tag);
			layoutTag.setVisibility(View.VISIBLE);
			AirspaceItem.showTag(inf.airspace.tag, layoutTag);
			layoutTag.setOnClickListener(this);
		}
		else
			layoutTag.setVisibility(View.GONE);
	}

	/**
	 * Maps the relation code to a heading: 1 inside, 2 approaching, 3 below, 4 above; 5 hides both
	 * the result and heading views; any other value shows "approaching".
	 */
	private void fillAirspaceApproachType(int result)
	{
		TextView resultView = findViewById(R.id.result);
		TextView headingInfo = findViewById(R.id.headingInfo);
		if (resultView != null)
		{
			if (result == 1)
				resultView.setText(R.string.InfoDlg_Inside);
			else if (result == 2)
				resultView.setText(R.string.InfoDlg_Approaching);
			else if (result == 3)
				resultView.setText(R.string.InfoDlg_Below);
			else if (result == 4)
				resultView.setText(R.string.InfoDlg_Above);
			else if (result == 5)
			{
				resultView.setVisibility(View.GONE);
				if (headingInfo != null) headingInfo.setVisibility(View.GONE);
			}
			else
				resultView.setText(R.string.InfoDlg_Approaching);
		}
	}

	// Sets the background, starts the dismiss timer and plays the sound if enabled
	private void fillCommon(MsgHeader header)
	{
		// Sets the background, starts the dismiss timer and plays the sound only when both the
		// header and the user preference ask for it.
		infoType = header.infoType;
		setDrawable(infoType, false);
		setTimer(header.duration);
		LinearLayout scrollRoot = findViewById(R.id.linearLayoutSrollRoot);
		// A tap on the panel body acts like back and closes the panel with NO_ACTION.
		if (scrollRoot != null) scrollRoot.setOnClickListener(this);
		if (header.sound && playSound)
		{
			FIFActivity.playSound(context, R.raw.important_information, false);
		}
	}

	/**
	 * Shows a database item with its notes, coordinates or bearing and distance from the current
	 * fix, times and fuel, runway line and frequencies.
	 */
	private void fillDatabaseObject(InfoDatabaseObject inf)
	{
		setContentView(R.layout.dlg_infodlg_database_objects_new);
		fillCommon(inf.header);
		setDatabaseObjectListeners(inf);
		((TextView) findViewById(R.id.name)).setText(inf.navItem.name);

		if (inf.navItem.notes.trim().length() == 0)
			((TextView) findViewById(R.id.notes)).setVisibility(View.GONE);
		else
			((TextView) findViewById(R.id.notes)).setText(inf.navItem.notes);

		double brg;
		double rdl;
		double dist;

		// The do/while(false) lets the no-fix branch break out and skip all the position-based
		// fields.
		do
		{
			// Either coordinate equal to -1000000 means there is no current position: the item's
			// own coordinates and elevation are shown instead of bearing and distance.
			if (NavigationEngine.currLatitude == -1000000.0f || NavigationEngine.currLongitude == -1000000.0f)
			{
				LinearLayout fixLayout = findViewById(R.id.fixLayout);
				fixLayout.setVisibility(View.GONE);

				// MGRS gives one combined string, so it goes in the latitude row with its format
				// name as label and the longitude row is hidden.
				if (AppUtils.isMgrsFormat(FIFActivity.coordinateUnit))
				{
					TableRow rowLon = findViewById(R.id.tableRowLon);
					rowLon.setVisibility(View.GONE);
					TextView latitudeLabel = findViewById(R.id.latitudeLabel);
					latitudeLabel.setText(AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true));
					TextView latitudeValue = findViewById(R.id.latitudeValue);
					latitudeValue.setText(AppUtils.formatCoordinate(inf.navItem.latitude, inf.navItem.longitude, FIFActivity.coordinateUnit));
				}
				else
				{
					((TextView) findViewById(R.id.latitudeValue)).setText(AppUtils.formatCoordinate((float) inf.navItem.latitude, FIFActivity.coordinateUnit, true));
					((TextView) findViewById(R.id.longitudeValue)).setText(AppUtils.formatCoordinate((float) inf.navItem.longitude, FIFActivity.coordinateUnit, false));
				}
				((TextView) findViewById(R.id.elevValue)).setText(getElevString(inf.navItem.latitude, inf.navItem.longitude, inf.navItem.elev) + " " + NavigationEngine.getAltUnitStr());
				break;
			}

			((TableLayout) findViewById(R.id.tableLayoutNoGPS)).setVisibility(View.GONE);

			// dist is in metres, as the later division by 1000 for km shows.
			dist = NavigationEngine.getDistanceBetween(NavigationEngine.currLatitude, NavigationEngine.currLongitude, inf.navItem.latitude, inf.navItem.longitude);
			// rdl is the bearing from the item to the aircraft, i.e. the radial it is on; brg is
			// then recomputed as the bearing from the aircraft to the item.
			brg = NavigationEngine.getBearingTo(inf.navItem.latitude, inf.navItem.longitude, NavigationEngine.currLatitude, NavigationEngine.currLongitude);
			rdl = NavigationEngine.repairCourse(brg);
			brg = NavigationEngine.repairCourse(NavigationEngine.getBearingTo(NavigationEngine.currLatitude, NavigationEngine.currLongitude, inf.navItem.latitude, inf.navItem.longitude));

			String brgDir = getContext().getString(R.string.unit_true);
			String rdlDir = getContext().getString(R.string.unit_true);
			String geoStr = NavigationEngine.getGeoDirectionString((float) brg, false);
			((TextView) findViewById(R.id.brgGeoDir)).setText("(" + geoStr + ")");
			geoStr = NavigationEngine.getGeoDirectionString((float) rdl, false);
			((TextView) findViewById(R.id.rdlGeoDir)).setText("(" + geoStr + ")");

			inf.navItem.magVar = inf.navItem.calculateMagVar();
			// Magnetic values are shown only when magnetic mode is on and both the current
			// declination and the item's own variation are known; brg uses the local declination,
			// rdl the variation at the item.
			if (NavigationEngine.isDirMagnetic && (NavigationEngine.currDeclination != -1000000.0f) && (inf.navItem.magVar != -1000000.0f))
			{
				brgDir = getContext().getString(R.string.unit_mag);
				brg -= NavigationEngine.currDeclination;
				brg = NavigationEngine.repairCourse(brg);
				rdlDir = getContext().getString(R.string.unit_mag);
				rdl -= inf.navItem.magVar;
				rdl = NavigationEngine.repairCourse(rdl);
			}
			// Round value to nearest integer, count with 360 deg only
			brg = (int) (brg + 0.5);
			if (brg >= 360) brg = 0;
			rdl = (int) (rdl + 0.5);
			if (rdl >= 360) rdl = 0;
			((TextView) findViewById(R.id.brgValue)).setText(String.format("%03.0f", brg));
			((TextView) findViewById(R.id.brgUnit)).setText(brgDir);
			((TextView) findViewById(R.id.rdlValue)).setText(String.format("%03.0f", rdl));
			((TextView) findViewById(R.id.rdlUnit)).setText(rdlDir);

			((TextView) findViewById(R.id.dmeInfoValue)).setText(String.format("%.1f", NavigationEngine.convertDist(dist / 1000.0, 1)));
			((TextView) findViewById(R.id.dmeInfoUnit)).setText(NavigationEngine.getDistUnitStr());
			((TextView) findViewById(R.id.elevInfoUnit)).setText(NavigationEngine.getAltUnitStr());
			((TextView) findViewById(R.id.elevInfoValue)).setText(getElevString(inf.navItem.latitude, inf.navItem.longitude, inf.navItem.elev));

			if (NavigationEngine.gs_kmh > MIN_GS_FOR_ET)
			{
				// Example: 150000 m at 100 km/h gives 1.5 hours, which becomes 5,400,000 ms and
				// shows as 01:30:00.
				double msToProcess = dist / 1000.0 / NavigationEngine.gs_kmh; // in hours until converted below
				// Only times under 24 hours are converted and shown; the ETE field is left
				// unchanged otherwise.
				if (msToProcess < 24)
				{
					msToProcess *= 3600 * 1000;
					((TextView) findViewById(R.id.etInfoValue)).setText(formatEt(msToProcess));
					// ETA is the GPS UTC time plus the ETE, formatted as hours, minutes and
					// seconds in GMT.
					if (NavigationEngine.utc > 0)
					{
						Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						c.setTimeInMillis(NavigationEngine.utc + (long) msToProcess);
						String etStr = String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
						((TextView) findViewById(R.id.etaInfoValue)).setText(etStr);
					}
				}
				// Null means no usable aircraft or fuel flow, in which case the fuel row is
				// hidden.
				String[] fuelConsumption = getConsumptionString(context, msToProcess);
				if (fuelConsumption != null)
				{
					((TextView) findViewById(R.id.fuelInfoValue)).setText(fuelConsumption[1]);
					((TextView) findViewById(R.id.fuelInfoUnit)).setText(fuelConsumption[2] + " (" + fuelConsumption[0] + ")");
				}
				else
					((LinearLayout) findViewById(R.id.fuelLayout)).setVisibility(View.GONE);
			}
			else
			{
				TableRow tableRowETA = findViewById(R.id.tableRowETA);
				tableRowETA.setVisibility(View.GONE);
				TableRow tableRowETE = findViewById(R.id.tableRowETE);
				if (tableRowETE != null) tableRowETE.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.fuelLayout)).setVisibility(View.GONE);
			}
		}
		while (false);

		// Runway info
		String rwyInfo = "";
		int itemType = inf.navItem.itemType;
		// Types 0, 3 and 7 use the item's own runway data; type 8 looks up the best runway by ICAO
		// code; other types show no runway line.
		if (itemType == 0 || itemType == 3 || itemType == 7)
		{
			// runway data of the item itself
			rwyInfo = getRwyLine(inf.navItem);
		}
		else if (itemType == 8)
		{
			// look up the best runway by ICAO code
			FIFDatabase db = new FIFDatabase();
			// If the database cannot be opened, rwyInfo stays empty and the runway row is hidden.
			if (db.openForReadOnly())
			{
				NavItem bestRunway = db.getBestRwy(inf.navItem.icao);
				db.close();
				rwyInfo = getRwyLine(bestRunway);
			}
		}
		if (rwyInfo.length() > 0)
			((TextView) findViewById(R.id.rwyInfo)).setText(rwyInfo);
		else
			((TextView) findViewById(R.id.rwyInfo)).setVisibility(View.GONE);

		setWptVhf(inf.navItem.country, inf.navItem.icao);
	}

	/**
	 * Picks the layout from the runtime class of the info object; airspace items of type 12 use
	 * the NOTAM layout. An unknown class or null closes the panel at once with NO_ACTION.
	 */
	private void fillDlg(InfoInterface rawInfo)
	{
		if (rawInfo instanceof InfoDatabaseObject)
		{
			InfoDatabaseObject inf = (InfoDatabaseObject) rawInfo;
			fillDatabaseObject(inf);
		}
		else if (rawInfo instanceof InfoAirspace)
		{
			InfoAirspace inf = (InfoAirspace) rawInfo;
			if (inf.airspace.type == 12)
				fillNotam(inf);
			else
				fillAirspace(inf);
		}
		else if (rawInfo instanceof InfoSimpleMessage)
		{
			InfoSimpleMessage inf = (InfoSimpleMessage) rawInfo;
			fillSimpleMessage(inf);
		}
		else if (rawInfo instanceof InfoRadar)
		{
			InfoRadar inf = (InfoRadar) rawInfo;
			fillRadarObject(inf);
		}
		else
			dismissDlg(NO_ACTION);
	}

	/**
	 * Same header and limits as an airspace, plus the NOTAM text looked up by its id; the name
	 * opens NOTAM_FAA.
	 */
	private void fillNotam(InfoAirspace inf)
	{
		Log.d("AAA", "fillNotam, id = " + inf.airspace.notamId);
		setContentView(R.layout.dlg_infodlg_notam);
		fillCommon(inf.header);
		fillAirspaceApproachType(inf.airspace.result);
		TextView name = findViewById(R.id.notamFaaName);
		name.setText(inf.airspace.name);
		name.setOnClickListener(this);
		((TextView) findViewById(R.id.top)).setText(AirspaceItem.getAltitudeStringForDisplaying(inf.airspace.top, inf.airspace.topType, NavigationEngine.getAltUnit(), true));
		((TextView) findViewById(R.id.bottom)).setText(AirspaceItem.getAltitudeStringForDisplaying(inf.airspace.bottom, inf.airspace.bottomType, NavigationEngine.getAltUnit(), true));
		TextView text = findViewById(R.id.text);
		NotamFaa notamFaa = NotamFaaDatabase.getNotamByIdStatic(inf.airspace.notamId);
		if (notamFaa == null) // NotamFaa not found in NotamFaaDatabase by id
			text.setVisibility(View.GONE);
		else
			text.setText(notamFaa.text);
	}

	/**
	 * Shows a traffic target: call sign, designation, altitude, ground speed, track, age of the
	 * report and its source. A value of -1000000 leaves that field empty.
	 */
	private void fillRadarObject(InfoRadar inf)
	{
		setContentView(R.layout.dlg_infodlg_radar_objects);
		fillCommon(inf.header);
		((TextView) findViewById(R.id.registration)).setText(inf.radarObject.callSign);

		// Designation identifying the user of aircraft (flight number, ICAO number, UAS designation, ...)
		TextView designation = findViewById(R.id.designation);
		// The designation "ZZZZ" is not shown.
		if (inf.radarObject.designation.equalsIgnoreCase("ZZZZ"))
			designation.setVisibility(View.GONE);
		else
		{
			designation.setVisibility(View.VISIBLE);
			designation.setText(inf.radarObject.designation);
		}

		// altitude
		if (inf.radarObject.altitude_m != -1000000.0f)
		{
			// Converted to the user's altitude unit and rounded to a whole number.
			int alt = Math.round(NavigationEngine.convertAlt(inf.radarObject.altitude_m, 1));
			((TextView) findViewById(R.id.altValue)).setText(String.format("%d", alt));
			((TextView) findViewById(R.id.altUnit)).setText(NavigationEngine.getAltUnitStr());
		}
		else
			((TextView) findViewById(R.id.altValue)).setText("");

		// GS
		if (inf.radarObject.gs_kmh != -1000000.0f)
		{
			float speed = inf.radarObject.gs_kmh;
			// Speed arrives in km/h; the 0.5 added before the int cast rounds to nearest. Example:
			// 185.166 km/h / 1.85166 + 0.5 = 100.5, shown as 100 kn.
			switch (NavigationEngine.getSpeedUnit())
			{
				case 1:
					speed += 0.5F;
					((TextView) findViewById(R.id.gsUnit)).setText(R.string.unit_kmh);
					break;
				case 0:
					speed = speed / 1.85166F + 0.5F;
					((TextView) findViewById(R.id.gsUnit)).setText(R.string.unit_knot);
					break;
				case 2:
					speed = speed / 1.609344F + 0.5F;
					((TextView) findViewById(R.id.gsUnit)).setText(R.string.unit_mph);
					break;
			}
			((TextView) findViewById(R.id.gsValue)).setText(String.format("%d", (int) speed));
		}
		else
			((TextView) findViewById(R.id.gsValue)).setText("");

		// True Track Angle (flight direction relative to true north)
		int rawDirection;
		if (inf.radarObject.trk_true != -1000000.0f)
		{
			float track = inf.radarObject.trk_true;
			if (NavigationEngine.isDirMagnetic)
			{
				// The current declination is subtracted only when known; the unit label shows
				// magnetic either way.
				if (NavigationEngine.currDeclination != -1000000.0f) track -= NavigationEngine.currDeclination;
				((TextView) findViewById(R.id.trkUnit)).setText(R.string.unit_mag);
			}
			else
				((TextView) findViewById(R.id.trkUnit)).setText(R.string.unit_true);
			float roundedTrack = (int) (track + 0.5F);
			rawDirection = (int) NavigationEngine.repairCourse(roundedTrack);
			((TextView) findViewById(R.id.trkValue)).setText(String.format("%03d", rawDirection));
		}
		else
			((TextView) findViewById(R.id.trkValue)).setText("");

		// Age
		int seconds;
		int minutes;
		int hours;
		long time = inf.radarObject.time;
		// The report time is compared against epoch seconds; a report time in the future leaves
		// the field empty.
		long now = System.currentTimeMillis() / 1000;
		long age = now - time;
		if (age >= 0)
		{
			// Example: age 3725 s gives 1 h, 2 min, 5 s, shown as 01:02:05; under one hour only
			// mm:ss is shown. Hours wrap at 24.
			seconds = ((int) age) % 60;
			minutes = (int) (age / 60 % 60);
			hours = (int) (age / 3600 % 24);
			if (hours > 0)
				((TextView) findViewById(R.id.ageValue)).setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
			else
				((TextView) findViewById(R.id.ageValue)).setText(String.format("%02d:%02d", minutes, seconds));
		}
		else
			((TextView) findViewById(R.id.ageValue)).setText("");

		// source
		((TextView) findViewById(R.id.source)).setText(inf.radarObject.getSourceName());
	}

	/**
	 * Shows a heading, a main text, an optional second text, up to two buttons and frequencies for
	 * the given country and ICAO code.
	 */
	private void fillSimpleMessage(InfoSimpleMessage inf)
	{
		setContentView(R.layout.dlg_infodlg_message);
		fillCommon(inf.header);
		((TextView) findViewById(R.id.headingInfo)).setText(inf.headerInfo);
		((TextView) findViewById(R.id.message)).setText(inf.topMessage);
		TextView bottomMessage = findViewById(R.id.bottomMessage);
		if (inf.bottomMessage.length() == 0)
			bottomMessage.setVisibility(View.GONE);
		else
			bottomMessage.setText(inf.bottomMessage);

		// No button action hides both buttons; an empty label hides just that button. The buttons
		// close the panel with LEFT_BUTTON or RIGHT_BUTTON.
		if (inf.buttonsAction == null)
			((LinearLayout) findViewById(R.id.buttonsLayout)).setVisibility(View.GONE);
		else
		{
			if (inf.buttonsAction.leftButtonText.isEmpty())
				((LinearLayout) findViewById(R.id.leftButtonLayout)).setVisibility(View.GONE);
			else
			{
				TextView leftButton = findViewById(R.id.leftButton);
				if (leftButton != null)
				{
					leftButton.setText(inf.buttonsAction.leftButtonText);
					leftButton.setOnClickListener(this);
				}
			}
			if (inf.buttonsAction.rightButtonText.isEmpty())
				((LinearLayout) findViewById(R.id.rightButtonLayout)).setVisibility(View.GONE);
			else
			{
				TextView rightButton = findViewById(R.id.rightButton);
				if (rightButton != null)
				{
					rightButton.setText(inf.buttonsAction.rightButtonText);
					rightButton.setOnClickListener(this);
				}
			}
		}
		setWptVhf(inf.countryCode, inf.icaoCode);
	}

	/**
	 * Splits milliseconds into hh:mm:ss with hours taken modulo 24. Example: 5,430,000 ms gives
	 * 5430 s, so 01:30:30.
	 */
	public static String formatEt(double msToProcess)
	{
		int seconds = (int) (msToProcess / 1000) % 60;
		int minutes = (int) (msToProcess / (1000 * 60) % 60);
		int hours = (int) (msToProcess / (1000 * 3600) % 24);
		String etStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		return etStr;
	}

	/**
	 * Uses the active aircraft; see the overload below.
	 */
	public static String[] getConsumptionString(Context context, double msToProcess)
	{
		return getConsumptionString(context, msToProcess, AircraftItem.getActiveAircraft(context));
	}

	/**
	 * Returns {aircraft call sign, fuel amount with one decimal, unit string}, or null for a
	 * non-positive time, no aircraft or a fuel flow of -1000000. The litres burned are hours times
	 * the cruise flow, divided by AircraftItem.litreTo for the chosen unit; e.g. 1.5 h at 20
	 * litres per hour gives 30 litres before that division.
	 */
	public static String[] getConsumptionString(Context context, double msToProcess, AircraftItem aircraft)
	{
		if (msToProcess <= 0)
			return null;

		if (aircraft == null)
			return null;

		if (aircraft.cruiseFuelFlow_l == -1000000.0f)
			return null; // active aircraft has no cruise fuel flow

		String[] ret = new String[3];
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is stored as a string, so it is parsed; a non-numeric value throws.
		int consumptionSelect = Integer.valueOf(prefs.getString("consumptionselect", "0"));

		float remainingFuelAmount = (float) (msToProcess / (1000 * 3600) * aircraft.cruiseFuelFlow_l / AircraftItem.litreTo(consumptionSelect, aircraft.engineType));
		ret[0] = aircraft.callSign;
		ret[1] = String.format("%.1f", remainingFuelAmount);
		ret[2] = AircraftItem.getFuelAmountUnitStr(consumptionSelect);
		return ret;
	}

	/**
	 * A stored elevation other than -1000000 is used as is; otherwise the terrain lookup is used
	 * and shown in parentheses. Returns an empty string when neither is available.
	 */
	public static String getElevString(double latitude, double longitude, float alt0)
	{
		float elev = -1000000;
		boolean elevFromDatabase = false;

		if (alt0 != -1000000.0f)
		{
			elev = alt0;
			elevFromDatabase = true;
		}
		else
		{
			float srtmElev = ElevationData.getOnePointElevation3(latitude, longitude);
			// Values of -9999 or below from the lookup are treated as no data.
			if (srtmElev > -9999)
				elev = srtmElev / 0.3048F;
		}

		if (elev != -1000000.0f)
		{
			String valueStr = "?";
			int altitudeUnit = NavigationEngine.getAltUnit();
			// Any other unit code leaves "?" as the value.
			switch (altitudeUnit)
			{
				case 0:
					valueStr = String.format("%d", (int) (elev + 0.5F));
					break;
				case 1:
					valueStr = String.format("%d", (int) (elev * 0.3048F + 0.5F));
					break;
			}
			if (!elevFromDatabase) valueStr = "(" + valueStr + ")";
			String ret = valueStr;
			return ret;
		}
		else
			return "";
	}

	/**
	 * Both length and width must be present; each is converted from unit 0 to the user's runway
	 * unit and rounded, e.g. "RWY 1200 x 30 m" followed by the detail string.
	 */
	private String getRwyLine(NavItem bestRunway)
	{
		String rwyLine = "";
		if (bestRunway != null && bestRunway.rwyLength != -1000000 && bestRunway.rwyWidth != -1000000)
		{
			float runwayLength = NavigationEngine.convertRwyDimension(bestRunway.rwyLength, 0, NavigationEngine.getRwyLengthUnit());
			float runwayWidth = NavigationEngine.convertRwyDimension(bestRunway.rwyWidth, 0, NavigationEngine.getRwyLengthUnit());
			rwyLine = String.format("RWY %d x %d %s %s", (int) (runwayLength + 0.5F), (int) (runwayWidth + 0.5F), NavigationEngine.getRwyLengthUnitStr(), NavItem.getDetailString(7, bestRunway.detail));
		}
		return rwyLine;
	}

	/**
	 * Reads the sound switch and panel transparency; an alpha string that does not parse falls
	 * back to fully opaque.
	 */
	public static void loadPreferences(SharedPreferences prefs)
	{
		playSound = prefs.getBoolean("InfoDlgPlaySound", true);
		try
		{
			alpha = Float.valueOf(prefs.getString("InfoDlgAlphaChannel", "1.0"));
		}
		catch (Exception e)
		{
			alpha = 1.0F;
		}
	}

	// if not found in database returns the initial value
	private int readAirspaceTag(long airspaceId, int value)
	{
		FIFDatabase db = new FIFDatabase();
		if (db.openForReadOnly())
		{
			AirspaceItem asi = db.getAirspaceFromId(airspaceId, false);
			db.close();
			if (asi != null) return asi.tag;
		}
		return value;
	}

	/**
	 * Looks up frequencies for the airspace; if the database cannot be opened the frequency block
	 * is hidden.
	 */
	private void setAirspaceVhf(AirspaceWarningItem airspace)
	{
		LinearLayoutCompat vhfLayout = findViewById(R.id.vhfLayout);
		FIFDatabase db = new FIFDatabase();
		if (db.openForReadOnly())
		{
			Vhf[] vhfs = db.getAirspaceVhfs(airspace.name, airspace.countryCode, airspace.code, airspace.vhfCode, airspace.airspaceClass, airspace.type);
			db.close();
			displayVhfs(vhfLayout, vhfs);
		}
		else
		{
			if (vhfLayout != null) vhfLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Route is disabled while a route is paused or active; NOTAM and documents are disabled when
	 * the item has no ICAO code.
	 */
	private void setDatabaseObjectListeners(InfoDatabaseObject inf)
	{
		((TextView) findViewById(R.id.name)).setOnClickListener(this);
		setListenerEnable(findViewById(R.id.nav1Layout), true);
		setListenerEnable(findViewById(R.id.nav2Layout), true);
		setListenerEnable(findViewById(R.id.routeLayout), !RouteEngine.isPausedOrActive());
		setListenerEnable(findViewById(R.id.metarLayout), true);
		setListenerEnable(findViewById(R.id.notamLayout), !inf.navItem.icao.isEmpty());
		setListenerEnable(findViewById(R.id.pdfLayout), !inf.navItem.icao.isEmpty());
	}

	/**
	 * Backgrounds: 2 red, 1 white, 0 yellow, any other value white; pressed picks the pressed
	 * variant of each.
	 */
	private void setDrawable(int infoType, boolean pressed)
	{
		LinearLayout rl = getWindow().getDecorView().findViewById(R.id.linearLayoutSrollRoot);
		if (pressed)
		{
			switch (infoType)
			{
				case 2:
					rl.setBackgroundResource(R.drawable.alert_rectangle_red_pressed);
					break;
				case 1:
					rl.setBackgroundResource(R.drawable.alert_rectangle_white_pressed);
					break;
				case 0:
					rl.setBackgroundResource(R.drawable.alert_rectangle_yellow_pressed);
					break;
				default:
					rl.setBackgroundResource(R.drawable.alert_rectangle_white_pressed);
					break;
			}
		}
		else
		{
			switch (infoType)
			{
				case 2:
					rl.setBackgroundResource(R.drawable.alert_rectangle_red);
					break;
				case 1:
					rl.setBackgroundResource(R.drawable.alert_rectangle_white);
					break;
				case 0:
					rl.setBackgroundResource(R.drawable.alert_rectangle_yellow);
					break;
				default:
					rl.setBackgroundResource(R.drawable.alert_rectangle_white);
					break;
			}
		}
	}

	/**
	 * A disabled layout gets no click listener and is marked disabled; a null layout is ignored.
	 */
	private void setListenerEnable(LinearLayout layout, boolean enable)
	{
		if (layout == null) return;
		if (enable)
			layout.setOnClickListener(this);
		else
			layout.setEnabled(false);
	}

	/**
	 * The timer thread cannot touch the dialog, so its task only posts the dismiss message to the
	 * handler.
	 */
	private void setTimer(long timerDuration)
	{
		this.timerDuration = timerDuration;
		// startTime is what killTimer measures against to report elapsed time.
		startTime = SystemClock.elapsedRealtime();
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				dismissDlgUsingHandler();
			}
		}, timerDuration);
	}

	/**
	 * Same as setAirspaceVhf, but looks the frequencies up by country and ICAO code.
	 */
	private void setWptVhf(String countryCode, String icaoCode)
	{
		LinearLayoutCompat vhfLayout = findViewById(R.id.vhfLayout);
		FIFDatabase db = new FIFDatabase();
		if (db.openForReadOnly())
		{
			Vhf[] vhfs = db.getWptVhfs(countryCode, icaoCode, false);
			db.close();
			displayVhfs(vhfLayout, vhfs);
		}
		else
		{
			if (vhfLayout != null) vhfLayout.setVisibility(View.GONE);
		}
	}

	// External call OK
	public long destroyDlg() // returns the dialogue showing time, in millis
	{
		try
		{
			// The timer is cancelled before the dismiss so no pending task fires after the panel
			// is gone.
			long showingTime = killTimer(); // timer have to be killed here!!!
			if (isShowing()) dismiss();
			return showingTime;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On any exception, 0 is returned as the showing time.
			return 0;
		}
	}

	// dismissDlg dlg using handler
	// Can be called both from the handler thread (internal call) and from the main thread (external call)
	public void dismissDlgUsingHandler()
	{
		// Code 37 is the one handleMessage turns into dismissDlg(NO_ACTION).
		AppUtils.sendProgressMessage(37, 0, handler, "");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				dragStartX = ev.getRawX();
				dragStartY = ev.getRawY();
				WindowManager.LayoutParams params = getWindow().getAttributes();
				windowStartX = params.x;
				windowStartY = params.y;
				isDragging = false;
				// Dragging is allowed only when the touch starts outside the scroll root view, so
				// taps on its contents stay clicks.
				dragAllowed = !AppUtils.isPointInsideView(getWindow().getDecorView(), ev.getRawX(), ev.getRawY(), findViewById(R.id.linearLayoutSrollRoot));
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = ev.getRawX() - dragStartX;
				float deltaY = ev.getRawY() - dragStartY;
				// Movement is measured as |dx| + |dy|; once a drag has begun the threshold is no
				// longer checked.
				if (dragAllowed && (isDragging || Math.abs(deltaX) + Math.abs(deltaY) > dragThreshold))
				{
					if (!isDragging) // just started
					{
						// Example: with a 10000 ms countdown and a drag that starts after 4000 ms,
						// remainingTime is 6000 ms.
						long msElapsedAtStart = killTimer();  // destroyDlg timer; store remaining time
						remainingTime = timerDuration - msElapsedAtStart;
					}
					isDragging = true;
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.x = windowStartX + (int) deltaX;
					lp.y = windowStartY + (int) deltaY;
					// The window moves by the finger's offset from where the touch began; the
					// event is consumed so the content sees no click.
					getWindow().setAttributes(lp);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isDragging)
				{
					isDragging = false;
					// Restarts the countdown with the time left; if none is left the timer stays
					// off.
					if (remainingTime > 0) setTimer(remainingTime);
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// External call OK
	// Returns the time elapsed since the timer was started
	public long killTimer()
	{
		try
		{
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
			// Measured from the last setTimer call, so after a drag it counts from the restart.
			return SystemClock.elapsedRealtime() - startTime;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public void onBackPressed()
	{
		dismissDlg(NO_ACTION);
	}

	@Override
	public void onClick(View v)
	{
		// Maps the tapped view to a type code; the scroll root goes through onBackPressed, i.e.
		// NO_ACTION.
		switch (v.getId())
		{
			case R.id.name:
				dismissDlg(NAME);
				break;
			case R.id.linearLayoutSrollRoot:
				onBackPressed();
				break;
			case R.id.nav1Layout:
				dismissDlg(NAV1);
				break;
			case R.id.nav2Layout:
				dismissDlg(NAV2);
				break;
			case R.id.pdfLayout:
				dismissDlg(DOCUMENTS);
				break;
			case R.id.vhf:
			case R.id.vhfLayout:
				dismissDlg(VHF);
				break;
			case R.id.routeLayout:
				dismissDlg(ROUTE);
				break;
			case R.id.leftButton:
				dismissDlg(LEFT_BUTTON);
				break;
			case R.id.rightButton:
				dismissDlg(RIGHT_BUTTON);
				break;
			case R.id.linearLayoutTag:
				dismissDlg(AIRSPACE_TAG);
				break;
			case R.id.notamLayout:
				dismissDlg(NOTAM);
				break;
			case R.id.metarLayout:
				dismissDlg(METAR);
				break;
			case R.id.notamFaaName:
				dismissDlg(NOTAM_FAA);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The handler is created here, after the constructor has already started the timer through
		// fillDlg.
		createNewHandler();

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// No dimming of the activity behind the panel; alpha comes from loadPreferences.
		layoutParams.dimAmount = 0.0f;
		layoutParams.alpha = alpha;
		// Example: with ownerHeight 1600 the panel sits 40 pixels below the top edge.
		layoutParams.y = ownerHeight / 40;
		getWindow().setAttributes(layoutParams);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void show()
	{
		// The window is made non-focusable while it is shown so system bars can be hidden on it,
		// and the flag is then cleared; this also clears the same flag set in the constructor.
		if (hideUI)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
}
