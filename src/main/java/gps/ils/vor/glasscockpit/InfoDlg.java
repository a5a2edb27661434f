/*
 * Shows a borderless information pop-up at the top of the screen for one of four payload kinds: a
 * database navigation object, an airspace, a plain message with optional buttons, or a radar
 * target. The constructor sets up the window and calls FillDlg, which picks a Fill method by
 * runtime type; each Fill method inflates its layout and then calls FillCommon, which colours the
 * background, starts the auto-dismiss timer and may play a sound. Taps, back, the timer or a
 * handler message all end in dismissDlg. dismissDlg acts only once, stops the timer, closes the
 * window and passes an action code to the owner's listener.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.activities.AirspaceList;
import gps.ils.vor.glasscockpit.data.AircraftItem;
import gps.ils.vor.glasscockpit.data.AirspaceItem;
import gps.ils.vor.glasscockpit.data.ElevationData;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.NavItem;
import gps.ils.vor.glasscockpit.tools.MsgHeader;
import gps.ils.vor.glasscockpit.tools.MyPrefs;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteEngine;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class InfoDlg extends Dialog implements View.OnClickListener {
	/**
	 * Ground speed, in the km/h units of NavigationEngine.mGS_kmh, that must be exceeded before
	 * time en route, ETA and fuel are shown; at or below it those rows are hidden.
	 */
	public static final float MIN_GS_FOR_ET = 2.0f;
	/**
	 * Action codes handed to onDlgDismissListener.dismissDlg so the owner knows which part of the
	 * dialog was tapped; NO_ACTION covers timeout, back and taps on the body.
	 */
	public static final int AIRSPACE_TAG = 9;
	public static final int METAR = 11;
	public static final int NOTAM = 10;
	public static final int NO_ACTION = 0;
	public static final int NAV1 = 1;
	public static final int NAV2 = 4;
	public static final int NAME = 3;
	public static final int VHF = 2;
	public static final int PDF = 5;
	public static final int ROUTE = 6;
	public static final int LEFT_BUTTON = 7;
	public static final int RIGHT_BUTTON = 8;
	/**
	 * Height of the owner's screen area, read in onCreate to set the vertical offset of the
	 * window.
	 */
	public int mOwnerHeight = 0;
	private onDlgDismissListener mListener = null;
	private Context mOwnerContext = null;
	/**
	 * One-shot latch for dismissDlg. It is volatile because the timer thread, the handler and the
	 * UI thread can all reach dismissDlg.
	 */
	private volatile boolean mDismissPossible = false;
	private Handler mHandler = null;
	private boolean mHideUI = false;
	/**
	 * elapsedRealtime at the moment the timer was armed; KillTimer subtracts it to report how long
	 * the dialog was up.
	 */
	private long mStartTime = 0;
	private Timer mTimer = null;
	/**
	 * Header info type of the current payload, used to choose the background colour.
	 */
	private int mInfoType = 0;
	/**
	 * Static, so one LoadPreferences call sets transparency and sound for every dialog created
	 * after it.
	 */
	private static float mAlpha = 1.0f;
	private static boolean mPlaySound = true;

	public InfoDlg(Context ownerContext, InfoInterface id, int ownerHeight, onDlgDismissListener listener, boolean hideUI)
	{
		super(ownerContext);
		mListener = listener;
		mOwnerHeight = ownerHeight;
		mOwnerContext = ownerContext;
		mHideUI = hideUI;
		// Not-touch-modal lets touches outside the dialog reach the screen underneath, and
		// not-focusable keeps input focus with the owner; keep-screen-on holds the display on
		// while the pop-up is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setGravity(Gravity.TOP);
		// Must run before FillDlg, because window features have to be requested before
		// setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Set before FillDlg so that the fallback dismissDlg(NO_ACTION) for an unknown payload
		// type is not ignored by the latch.
		mDismissPossible = true;
		FillDlg(id);
	}

	private void CreateNewHandler() {
		// mHandler exists only after onCreate has run, so DismissDlgUsingHandler sends its message
		// to this handler only after that point.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				String message = msg.getData().getString("message");
				switch (msg.what) {
					// The only message code handled. It matches the 37 that DismissDlgUsingHandler
					// sends, which lets other threads close the dialog through this handler
					// instead of calling dismissDlg themselves.
					case 37:
						dismissDlg(NO_ACTION);
						break;
				}
			}
		};
	}

	private void FillAirspace(InfoAirspace ia)
	{
		setContentView(R.layout.infodlg_airspace);
		FillCommon(ia.mHeader);
		// Maps the airspace result code to a status text: 4 above, 3 below, 1 inside, 2 and
		// unknown codes approaching; 5 hides both the status and heading lines.
		switch (ia.mAirspace.mResult)
		{
			case 4:
				((TextView) findViewById(R.id.result)).setText(R.string.InfoDlg_Above);
				break;
			case 3:
				((TextView) findViewById(R.id.result)).setText(R.string.InfoDlg_Below);
				break;
			case 1:
				((TextView) findViewById(R.id.result)).setText(R.string.InfoDlg_Inside);
				break;
			case 2:
				((TextView) findViewById(R.id.result)).setText(R.string.InfoDlg_Approaching);
				break;
			case 5:
				((TextView) findViewById(R.id.result)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.headingInfo)).setVisibility(View.GONE);
				break;
			default:
				((TextView) findViewById(R.id.result)).setText(R.string.InfoDlg_Approaching);
				break;
		}
		((TextView) findViewById(R.id.name)).setText(ia.mAirspace.mName);
		String code = ia.mAirspace.mCode;
		String classType = AirspaceItem.GetClassString(ia.mAirspace.mClass, ia.mAirspace.mType);
		// When the airspace code already equals the class/type text it is shown once; otherwise
		// both are joined, for example code "X" and class "Y" give "X Y".
		if (code.equalsIgnoreCase(classType))
			((TextView) findViewById(R.id.aClass)).setText(code);
		else
			((TextView) findViewById(R.id.aClass)).setText(code + " " + classType);
		((TextView) findViewById(R.id.top)).setText(AirspaceItem.GetAltitudeStringForDisplaying(ia.mAirspace.mTop, ia.mAirspace.mTopType, NavigationEngine.getAltUnit(), true));
		// For airspace type 3 only the top altitude is shown, and the bottom value and separator
		// line are hidden.
		if (ia.mAirspace.mType == 3)
		{
			((TextView) findViewById(R.id.bottom)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.line)).setVisibility(View.GONE);
		}
		else
			((TextView) findViewById(R.id.bottom)).setText(AirspaceItem.GetAltitudeStringForDisplaying(ia.mAirspace.mBottom, ia.mAirspace.mBottomType, NavigationEngine.getAltUnit(), true));
		// Frequencies are looked up in the database only when the airspace has none. The result is
		// written back into the airspace object, so a later dialog for the same object skips the
		// query.
		if (ia.mAirspace.mVHF.length() == 0)
		{
			FIFDatabase db = new FIFDatabase();
			if (db.OpenForReadOnly() == true) {
				ia.mAirspace.mVHF = db.getVHFsToAirspaceInfo(ia.mAirspace.mName, ia.mAirspace.mCountryCode, ia.mAirspace.mCode, ia.mAirspace.mVHFCode, ia.mAirspace.mClass, ia.mAirspace.mType);
				// Three-space separators in the database text become line breaks, giving one
				// frequency per line.
				ia.mAirspace.mVHF = ia.mAirspace.mVHF.replaceAll("   ", "\n");
				db.Close();
			}
		}
		// With no frequencies the view is made INVISIBLE with text size 1, not GONE. It keeps its
		// layout slot at minimal height and gets no click listener, so the VHF action cannot fire.
		if (ia.mAirspace.mVHF.length() > 0)
		{
			TextView tv = ((TextView) findViewById(R.id.vhf));
			tv.setText(ia.mAirspace.mVHF);
			tv.setOnClickListener(this);
		}
		else
		{
			((TextView) findViewById(R.id.vhf)).setTextSize(1);
			((TextView) findViewById(R.id.vhf)).setVisibility(TextView.INVISIBLE);
		}
		if (ia.mAirspace.mSquawk.isEmpty() == true)
			((LinearLayout) findViewById(R.id.linearLayoutSquawk)).setVisibility(LinearLayout.GONE);
		else
			((TextView) findViewById(R.id.squawk)).setText(ia.mAirspace.mSquawk);
		LinearLayout tagLayout = (LinearLayout)findViewById(R.id.linearLayoutTag);
		// The tag is read again from the database by ID before it is displayed, so a tag changed
		// elsewhere shows its current value; if the read fails the stored value stays.
		if (AirspaceItem.isTagPossible(ia.mAirspace.mType) == true)
		{
			ia.mAirspace.mTag = readAirspaceTag(ia.mAirspace.mID, ia.mAirspace.mTag);
			tagLayout.setVisibility(LinearLayout.VISIBLE);
			AirspaceList.showTag(ia.mAirspace.mTag, tagLayout);
			tagLayout.setOnClickListener(this);
		}
		else
			tagLayout.setVisibility(LinearLayout.GONE);
	}

	private void FillCommon(MsgHeader mh)
	{
		// The background can only be set after the caller's setContentView, because SetDrawable
		// looks up scrollViewRoot in the inflated layout.
		mInfoType = mh.mInfoType;
		SetDrawable(mInfoType, false);
		// The dismiss countdown starts when the content is filled, in the constructor, not when
		// show is called.
		SetTimer(mh.mDuration);
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutSrollRoot);
		if (ll != null)
			ll.setOnClickListener(this);
		// Sound plays only if the message asks for it and the InfoDlgPlaySound preference has not
		// turned it off.
		if (mh.mSound == true && mPlaySound == true)
		{
			FIFActivity.playSound(mOwnerContext, R.raw.important_information, false);
		}
	}

	private void FillDatabaseObject(InfoDatabaseObject ido) {
		setContentView(R.layout.infodlg_database_objects_new);
		FillCommon(ido.mHeader);
		((LinearLayout) findViewById(R.id.linearLayoutSrollRoot)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long press on the body runs the owner's long-tap action with code 100 and then
				// closes the dialog as if NAV1 had been chosen.
				FIFActivity.LongTapAction(100, getContext());
				dismissDlg(NAV1);
				return true;
			}
		});
		setDatabaseObjectListeners(ido);
		((TextView) findViewById(R.id.name)).setText(ido.mVI.Name);
		if(ido.mVI.Notes.trim().length() == 0)
			((TextView) findViewById(R.id.notes)).setVisibility(View.GONE);
		else
			((TextView) findViewById(R.id.notes)).setText(ido.mVI.Notes);
		// -1.0E6f in either coordinate means no position. In that case the bearing, distance and
		// timing block is replaced by the object's own coordinates and elevation.
		if(NavigationEngine.currLatitude != -1.0E6f && NavigationEngine.currLongitude != -1.0E6f) {
			((TableLayout) findViewById(R.id.tableLayoutNoGPS)).setVisibility(View.GONE);
			double dist = NavigationEngine.GetDistanceBetween(NavigationEngine.currLatitude, NavigationEngine.currLongitude, ido.mVI.Latitude, ido.mVI.Longitude);
			// The radial is the bearing from the object to the aircraft, and the bearing is from
			// the aircraft to the object; both are normalised by RepairCourse.
			double rdl = NavigationEngine.GetBearingTo(ido.mVI.Latitude, ido.mVI.Longitude, NavigationEngine.currLatitude, NavigationEngine.currLongitude);
			rdl = NavigationEngine.RepairCourse(rdl);
			double brg = NavigationEngine.GetBearingTo(NavigationEngine.currLatitude, NavigationEngine.currLongitude, ido.mVI.Latitude, ido.mVI.Longitude);
			brg = NavigationEngine.RepairCourse(brg);
			String tmpStr = getContext().getString(R.string.unit_true);
			((TextView) findViewById(R.id.brgGeoDir)).setText("(" + NavigationEngine.getGeoDirectionString((float) brg, false) + ")");
			((TextView) findViewById(R.id.rdlGeoDir)).setText("(" + NavigationEngine.getGeoDirectionString((float) rdl, false) + ")");
			ido.mVI.Declination = ido.mVI.GetDeclination();
			// Magnetic values are used only if the preference is on and both declinations are
			// known. The bearing is corrected with the aircraft's declination and the radial with
			// the object's own.
			if (NavigationEngine.ShowMagnetic == true && NavigationEngine.currDeclination != -1.0E6f && ido.mVI.Declination != -1.0E6f) {
				tmpStr = getContext().getString(R.string.unit_mag);
				brg -= NavigationEngine.currDeclination;
				rdl -= ido.mVI.Declination;
				brg = NavigationEngine.RepairCourse(brg);
				rdl = NavigationEngine.RepairCourse(rdl);
			}
			// Rounds to whole degrees and folds 360 into 0. For example, 359.6 gives (int)360.1 =
			// 360, which becomes 0 and is printed as "000".
			double brg1 = (int)(brg + 0.5);
			if (brg1 >= 360.0)
				brg1 = 0.0;
			double rdl1 = (int)(rdl + 0.5);
			if (rdl1 >= 360.0)
				rdl1 = 0.0;
			((TextView) findViewById(R.id.brgValue)).setText(String.format("%03.0f", brg1));
			((TextView) findViewById(R.id.brgUnit)).setText(tmpStr);
			((TextView) findViewById(R.id.rdlValue)).setText(String.format("%03.0f", rdl1));
			((TextView) findViewById(R.id.rdlUnit)).setText(tmpStr);
			((TextView) findViewById(R.id.dmeInfoValue)).setText(String.format("%.1f", NavigationEngine.convertDist(dist / 1000.0, 1)));
			((TextView) findViewById(R.id.dmeInfoUnit)).setText(NavigationEngine.getDistUnitStr());
			((TextView) findViewById(R.id.elevInfoUnit)).setText(NavigationEngine.getAltUnitStr());
			((TextView) findViewById(R.id.elevInfoValue)).setText(GetElevString(ido.mVI.Latitude, ido.mVI.Longitude, ido.mVI.Elev));
			if(NavigationEngine.mGS_kmh > MIN_GS_FOR_ET) {
				// Time en route in hours (km / km/h)
				double et = dist / 1000.0 / NavigationEngine.mGS_kmh;
				// Hours become milliseconds. For example, 50,000 m at 100 km/h gives 0.5 h, which
				// is 1,800,000 ms and is shown as "00:30:00".
				et *= 3.6E06;
				// ET and ETA are shown only under 24 hours, because formatET wraps hours modulo
				// 24. Fuel below is still computed for longer legs.
				if(et < 24.0 * 3.6E06) {
					((TextView) findViewById(R.id.etInfoValue)).setText(formatET(et));
					// The ETA is the current GPS UTC time in milliseconds plus ET, read in the GMT
					// zone; with no UTC time the ETA field is left as the layout has it.
					if (NavigationEngine.mUTC > 0) {
						Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						c.setTimeInMillis(NavigationEngine.mUTC + (long) et);
						((TextView) findViewById(R.id.etaInfoValue)).setText(String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY),
								c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
					}
				}
				// A null result, from no active aircraft or no cruise consumption, hides the fuel
				// row. Otherwise it shows the amount followed by the unit and the aircraft name.
				String[] fa = getConsumptionString(mOwnerContext, et);
				if(fa != null ) {
					((TextView) findViewById(R.id.fuelInfoValue)).setText(fa[1]);
					((TextView) findViewById(R.id.fuelInfoUnit)).setText(fa[2] + " (" + fa[0] + ")");
				} else
					((LinearLayout) findViewById(R.id.fuelLayout)).setVisibility(View.GONE);
			} else {
				((TableRow) findViewById(R.id.tableRowETA)).setVisibility(View.GONE);
				// Null-checked, so a layout variant without this row still works.
				TableRow tmpTR = ((TableRow)findViewById(R.id.tableRowETE));
				if(tmpTR != null)
					tmpTR.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.fuelLayout)).setVisibility(View.GONE);
			}
		} else {
			((LinearLayout) findViewById(R.id.fixLayout)).setVisibility(View.GONE);
			// Some coordinate formats fit in a single string; then the longitude row is hidden and
			// the latitude row gets that combined value and a matching label.
			if (MyPrefs.isOneCoordinateFormat(FIFActivity.mCoordinateUnit) == true) {
				((TableRow) findViewById(R.id.tableRowLon)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.latitudeLabel)).setText(MyPrefs.getOneCoordinateLabel(FIFActivity.mCoordinateUnit, true));
				((TextView) findViewById(R.id.latitudeValue)).setText(MyPrefs.getOneCoordinatesString(ido.mVI.Latitude, ido.mVI.Longitude, FIFActivity.mCoordinateUnit));
			} else {
				((TextView) findViewById(R.id.latitudeValue)).setText(MyPrefs.ConvertCoordinate((float) ido.mVI.Latitude, FIFActivity.mCoordinateUnit, true));
				((TextView) findViewById(R.id.longitudeValue)).setText(MyPrefs.ConvertCoordinate((float) ido.mVI.Longitude, FIFActivity.mCoordinateUnit, false));
			}
			((TextView) findViewById(R.id.elevValue)).setText(GetElevString(ido.mVI.Latitude, ido.mVI.Longitude, ido.mVI.Elev) + " " + NavigationEngine.getAltUnitStr());
		}
		//Add runway information
		String sRWYInfo = "";
		// Item types 0, 3 and 7 carry their own runway data, and type 8 takes the longest runway
		// of the airport with the same ICAO code. Other types get no runway line.
		switch(ido.mVI.ItemType) {
			case 0:
			case 3:
			case 7:
				sRWYInfo = GetRWYLine(ido.mVI);
				break;
			case 8:
				FIFDatabase db = new FIFDatabase();
				if (db.OpenForReadOnly()) {
					NavItem airport = db.GetLongestRWY(ido.mVI.ICAOCode);
					db.Close();
					sRWYInfo = GetRWYLine(airport);
				}
				break;
		}
		if(sRWYInfo.length() > 0)
			((TextView) findViewById(R.id.rwyInfo)).setText(sRWYInfo);
		else
			((TextView) findViewById(R.id.rwyInfo)).setVisibility(TextView.GONE);
		//Add VHF frequencies
		String sFreq = getWPTVHFfromICAO(ido.mVI.countryCode, ido.mVI.ICAOCode);
		// An empty result, including an empty ICAO code, hides the VHF line; its click listener
		// was already attached in setDatabaseObjectListeners.
		if(sFreq.length() > 0)
			((TextView) findViewById(R.id.vhf)).setText(sFreq);
		else
			((TextView) findViewById(R.id.vhf)).setVisibility(TextView.GONE);
	}

	private void FillDlg(InfoInterface ii)
	{
		// Dispatches on the runtime payload type. A payload of any other type closes the dialog at
		// once with NO_ACTION, still inside the constructor.
		if (ii instanceof InfoDatabaseObject)
		{
			InfoDatabaseObject ido = (InfoDatabaseObject)ii;
			FillDatabaseObject(ido);
		}
		else if (ii instanceof InfoAirspace)
		{
			InfoAirspace ia = (InfoAirspace)ii;
			FillAirspace(ia);
		}
		else if (ii instanceof InfoSimpleMessage)
		{
			InfoSimpleMessage ims = (InfoSimpleMessage) ii;
			FillSimpleMessage(ims);
		}
		else if (ii instanceof InfoRadar)
		{
			InfoRadar ir = (InfoRadar)ii;
			FillRadarObject(ir);
		}
		else
			dismissDlg(NO_ACTION);
	}

	private void FillRadarObject(InfoRadar ir)
	{
		setContentView(R.layout.infodlg_radar_objects);
		FillCommon(ir.mHeader);
		((TextView)findViewById(R.id.registration)).setText(ir.mRadarObject.mRegistration);
		TextView tv = (TextView)findViewById(R.id.designation);
		// "ZZZZ" designations are hidden; any other value is shown.
		if(ir.mRadarObject.mDesignation.equalsIgnoreCase("ZZZZ"))
			tv.setVisibility(TextView.GONE);
		else {
			tv.setVisibility(TextView.VISIBLE);
			tv.setText(ir.mRadarObject.mDesignation);
		}
		float value = ir.mRadarObject.mAltitude;
		if (value == -1.0E6f)
			((TextView)findViewById(R.id.altValue)).setText("");
		else {
			// Altitude arrives in metres. Unit 0 converts to feet, for example 1000 m / 0.3048 =
			// 3280.8, which rounds to 3281. Unit 1 only rounds, and any other unit prints the raw
			// value truncated with the label unchanged.
			switch (NavigationEngine.getAltUnit()) {
				case 0:
					value /= 0.3048f;
					value += 0.5f;
					((TextView) findViewById(R.id.altUnit)).setText(R.string.unit_feet);
					break;
				case 1:
					value += 0.5f;
					((TextView) findViewById(R.id.altUnit)).setText(R.string.unit_m);
					break;
			}
			((TextView)findViewById(R.id.altValue)).setText(String.format("%d", (int)value));
		}
		value = ir.mRadarObject.mGS;
		if (value == -1.0E6f)
			((TextView)findViewById(R.id.gsValue)).setText("");
		else {
			// Speed arrives in km/h. Unit 0 divides by 1.85166 for knots, unit 1 only rounds, and
			// unit 2 divides by 1.609344 for mph; for example 185 km/h gives about 99.9 and is
			// shown as 100 kt.
			switch (NavigationEngine.getSpeedUnit()) {
				case 0:
					value /= 1.85166f;
					value += 0.5f;
					((TextView) findViewById(R.id.gsUnit)).setText(R.string.unit_knot);
					break;
				case 1:
					value += 0.5f;
					((TextView) findViewById(R.id.gsUnit)).setText(R.string.unit_kmh);
					break;
				case 2:
					value /= 1.609344f;
					value += 0.5f;
					((TextView) findViewById(R.id.gsUnit)).setText(R.string.unit_mph);
					break;
			}
			((TextView)findViewById(R.id.gsValue)).setText(String.format("%d", (int)value));
		}
		value = ir.mRadarObject.mTRK;
		if (value == -1.0E6f)
			((TextView)findViewById(R.id.trkValue)).setText("");
		else {
			// In magnetic mode the declination is subtracted only when known, yet the unit still
			// reads magnetic; RepairCourse then wraps the rounded value before printing it with
			// three digits.
			if (NavigationEngine.ShowMagnetic == true) {
				if (NavigationEngine.currDeclination != -1.0E6f)
					value -= NavigationEngine.currDeclination;
				value = (int)(0.5f + value);
				((TextView)findViewById(R.id.trkUnit)).setText(R.string.unit_mag);
			}
			else {
				value = (int)(0.5f + value);
				((TextView)findViewById(R.id.trkUnit)).setText(R.string.unit_true);
			}
			value = (float) NavigationEngine.RepairCourse(value);
			((TextView)findViewById(R.id.trkValue)).setText(String.format("%03d", (int)value));
		}
		// mTime is in epoch seconds. A future time stamp, which gives a negative age, shows blank.
		long seconds = (System.currentTimeMillis() / 1000) - ir.mRadarObject.mTime;
		if(seconds >= 0) {
			// The age is split into h/m/s, and hours appear only if non-zero. For example, 3725 s
			// gives "01:02:05" and 125 s gives "02:05"; ages of 24 h or more wrap.
			int sec = (int)seconds % 60;
			int min = (int)((seconds / 60) % 60);
			int hr = (int)((seconds / 3600) % 24);
			if (hr > 0)
				((TextView) findViewById(R.id.ageValue)).setText(String.format("%02d:%02d:%02d", hr, min, sec));
			else
				((TextView) findViewById(R.id.ageValue)).setText(String.format("%02d:%02d", min, sec));
		} else
			((TextView) findViewById(R.id.ageValue)).setText("");
	}

	private void FillSimpleMessage(InfoSimpleMessage ims)
	{
		setContentView(R.layout.infodlg_message);
		FillCommon(ims.mHeader);
		((TextView) findViewById(R.id.headingInfo)).setText(ims.mHeaderInfo);
		((TextView) findViewById(R.id.message)).setText(ims.mTopMessage);
		TextView tmpTV = (TextView) findViewById(R.id.bottomMessage);
		if (ims.mBottomMessage.length() == 0)
			tmpTV.setVisibility(TextView.GONE);
		else
			tmpTV.setText(ims.mBottomMessage);
		// A null button action hides the whole button bar; otherwise each button is shown only
		// when its text is non-empty.
		if (ims.mButtonsAction == null)
			((LinearLayout) findViewById(R.id.buttonsLayout)).setVisibility(View.GONE);
		else
		{
			if (ims.mButtonsAction.mLeftButtonText.isEmpty() == true)
				((LinearLayout) findViewById(R.id.leftButtonLayout)).setVisibility(View.GONE);
			else
			{
				TextView tv = ((TextView) findViewById(R.id.leftButton));
				if (tv != null)
				{
					tv.setText(ims.mButtonsAction.mLeftButtonText);
					tv.setOnClickListener(this);
				}
			}
			if (ims.mButtonsAction.mRightButtonText.isEmpty() == true)
				((LinearLayout) findViewById(R.id.rightButtonLayout)).setVisibility(View.GONE);
			else
			{
				TextView tv = ((TextView) findViewById(R.id.rightButton));
				if (tv != null)
				{
					tv.setText(ims.mButtonsAction.mRightButtonText);
					tv.setOnClickListener(this);
				}
			}
		}
		String vhfs = getWPTVHFfromICAO(ims.mCountryCode, ims.mICAOCode);
		// Same triple-space to newline conversion as in the airspace view, giving one frequency
		// per line.
		vhfs = vhfs.replaceAll("   ", "\n");
		if (vhfs.isEmpty() == true)
			((LinearLayout) findViewById(R.id.linearLayoutVHF)).setVisibility(LinearLayout.GONE);
		else
		{
			TextView tv = ((TextView) findViewById(R.id.vhf));
			tv.setText(vhfs);
			tv.setOnClickListener(this);
		}
	}

	/**
	 * Returns the elevation in the current altitude unit. A known item elevation is printed plain.
	 * Otherwise terrain elevation is looked up and shown in brackets to mark it as derived, and ""
	 * is returned if neither is known.
	 */
	public static String GetElevString(double lat, double lon, float el)
	{
		boolean bracket = false;
		if(el != -1.0E6f)
			bracket = true;
		else {
			// Terrain values above -9999 count as valid and are divided by 0.3048, so el is in
			// feet from here on, like a stored item elevation.
			float terrEl = ElevationData.getOnePointElevation3(lat, lon);
			if(terrEl > -9999)
				el = terrEl / 0.3048f;
		}
		if(el != -1.0E6f) {
			String sEl;
			switch (NavigationEngine.getAltUnit()) {
				case 0:
					sEl = String.format("%d", ((int) (el + 0.5)));
					break;
				case 1:
					// Feet become metres with rounding; for example 1000 ft gives 304.8 + 0.5,
					// which is printed as "305".
					el = 0.3048f * el + 0.5f;
					sEl = String.format("%d", ((int) el));
					break;
				default:
					// Altitude units other than 0 and 1 print "?".
					sEl = "?";
			}
			if(bracket)
				return sEl;
			else
				return "(" + sEl + ")";
		} else
			return "";
	}

	private String GetRWYLine(NavItem ni)
	{
		// Both length and width must be known, otherwise "". Values are converted from unit 0 to
		// the current runway unit and rounded, for example 1199.6 becomes 1200, then followed by
		// the unit and surface detail.
		if(ni != null && ni.RWYLength != -1.0E6f && ni.RWYWidth != -1.0E6f) {
			float val1 = NavigationEngine.convertRWYDimension(ni.RWYLength, 0, NavigationEngine.getRWYUnit());
			float val2 = NavigationEngine.convertRWYDimension(ni.RWYWidth, 0, NavigationEngine.getRWYUnit());
			return String.format("RWY %d x %d %s %s", (int)(val1 + 0.5f), (int)(val2 + 0.5f), NavigationEngine.getRWYUnitStr(), NavItem.GetDetailString(7, ni.Detail));
		}
		else
			return "";
	}

	/**
	 * Implemented by the owner to learn how the dialog closed; it receives one of the action
	 * constants.
	 */
	public interface onDlgDismissListener
	{
		void dismissDlg(int action);
	}

	/**
	 * Reads the sound switch and the window alpha, which is stored as a string. Text that does not
	 * parse sets the alpha back to fully opaque 1.0.
	 */
	public static void LoadPreferences(SharedPreferences prefs)
	{
		mPlaySound = prefs.getBoolean("InfoDlgPlaySound", true);
		try
		{
			String sAlpha = prefs.getString("InfoDlgAlphaChannel", "1.0");
			mAlpha = Float.valueOf(sAlpha);
		}
		catch(Exception e)
		{
			mAlpha = 1.0f;
		}
	}

	private void SetDrawable(int iType, boolean bPressed)
	{
		// The colour depends on the info type: 0 yellow, 2 red, 1 and any other value white. The
		// pressed flag switches to the pressed drawable of the same colour.
		ScrollView sv = (ScrollView)getWindow().getDecorView().findViewById(R.id.scrollViewRoot);
		if(bPressed)
		{
			switch(iType)
			{
				case 1:
					sv.setBackgroundResource(R.drawable.alert_rectangle_white_pressed);
					break;
				case 2:
					sv.setBackgroundResource(R.drawable.alert_rectangle_red_pressed);
					break;
				case 0:
					sv.setBackgroundResource(R.drawable.alert_rectangle_yellow_pressed);
					break;
				default:
					sv.setBackgroundResource(R.drawable.alert_rectangle_white_pressed);
					break;
			}
		}
		else
		{
			switch(iType)
			{
				case 1:
					sv.setBackgroundResource(R.drawable.alert_rectangle_white);
					break;
				case 2:
					sv.setBackgroundResource(R.drawable.alert_rectangle_red);
					break;
				case 0:
					sv.setBackgroundResource(R.drawable.alert_rectangle_yellow);
					break;
				default:
					sv.setBackgroundResource(R.drawable.alert_rectangle_white);
					break;
			}
		}
	}

	/**
	 * duration is in milliseconds. The task runs on the Timer's own thread, not the UI thread, and
	 * goes through the same one-shot dismissDlg as a tap.
	 */
	private void SetTimer(long duration)
	{
		mStartTime = SystemClock.elapsedRealtime();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				dismissDlg(NO_ACTION);
			}
		}, duration);
	}

	/**
	 * Every close path runs through here. The listener is called after the window is gone and at
	 * most once, because the latch is cleared first.
	 */
	private void dismissDlg(int iAction)
	{
		//Guards against the dialog being dismissed more than once
		if(mDismissPossible == false)
			return;
		mDismissPossible = false;
		DestroyDlg();
		mListener.dismissDlg(iAction);
	}

	/**
	 * et is in milliseconds, and hours wrap at 24. For example, 5,430,000 ms gives 1 h, 90.5 % 60
	 * = 30 min and 5430 % 60 = 30 s, which is "01:30:30".
	 */
	public static String formatET(double et)
	{
		int seconds = (int)(et / 1000.0) % 60;
		return String.format("%02d:%02d:%02d", (int)(et / 3.6E06 % 24), (int)(et / 60000.0 % 60), seconds);
	}

	public static String[] getConsumptionString(Context context, double et)
	{
		return getConsumptionString(context, et, AircraftItem.GetActiveAircraft(context));
	}

	/**
	 * Returns {aircraft name, amount with one decimal, unit}, or null for a non-positive time, no
	 * aircraft or unknown cruise consumption.
	 */
	public static String[] getConsumptionString(Context context, double et, AircraftItem ai)
	{
		if(et <= 0)
			return null;
		if(ai == null)
			return null;
		if(ai.mCruiseC == -1.0E6f)
			return null;
		String[] va = new String[3];
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The consumptionselect preference picks the fuel unit. It is stored as a string, so a
		// non-numeric value makes Integer.valueOf throw.
		int panelType = Integer.valueOf(sp.getString("consumptionselect", "0"));
		// Cruise consumption per hour times hours flown, divided by the unit factor for this panel
		// and engine type. For example, a cruise value of 20 over 1,800,000 ms gives 10 before
		// that division.
		double litres = ai.mCruiseC * (et / 3.6E06) / AircraftItem.LitreTo(panelType, ai.mEngineType);
		va[0] = ai.mName;
		va[1] = String.format("%.1f", (float)litres);
		va[2] = AircraftItem.GetFuelAmountUnitStr(panelType);
		return va;
	}

	public static String getWPTVHFfromICAO(String countryCode, String ICAOCode)
	{
		// An empty ICAO code returns "" without opening the database; a database that fails to
		// open also gives "".
		if(ICAOCode.length() != 0) {
			FIFDatabase db = new FIFDatabase();
			if (db.OpenForReadOnly() == true) {
				String vhf = db.GetVHFsToListBox(countryCode, ICAOCode);
				db.Close();
				return vhf;
			}
		}
		return "";
	}

	/**
	 * Returns the tag stored for this airspace ID, or oldTag when the database cannot be opened or
	 * holds no such row.
	 */
	private int readAirspaceTag(long id, int oldTag)
	{
		FIFDatabase db = new FIFDatabase();
		if (db.OpenForReadOnly() == true)
		{
			AirspaceItem as = db.GetAirspaceFromID(id, false);
			db.Close();
			if (as == null)
				return oldTag;
			else
				return as.mTag;
		}
		else
			return oldTag;
	}

	private void setDatabaseObjectListeners(InfoDatabaseObject ido)
	{
		((TextView) findViewById(R.id.name)).setOnClickListener(this);
		((TextView) findViewById(R.id.vhf)).setOnClickListener(this);
		setListenerEnable((LinearLayout) findViewById(R.id.nav1Layout), true);
		setListenerEnable((LinearLayout) findViewById(R.id.nav2Layout), true);
		// The route row accepts taps only when no route is active or paused. NOTAM and PDF need an
		// ICAO code, while NAV1, NAV2 and METAR are always enabled.
		setListenerEnable((LinearLayout) findViewById(R.id.routeLayout), !RouteEngine.IsPausedOrActive());
		setListenerEnable((LinearLayout) findViewById(R.id.metarLayout), true);
		setListenerEnable((LinearLayout) findViewById(R.id.notamLayout), !ido.mVI.ICAOCode.isEmpty());
		setListenerEnable((LinearLayout) findViewById(R.id.pdfLayout), !ido.mVI.ICAOCode.isEmpty());
	}

	private void setListenerEnable(LinearLayout ll, boolean enable)
	{
		if (ll == null)
			return;
		// A disabled row gets no listener and is marked disabled, so tapping it produces no action
		// code.
		if (enable == true)
			ll.setOnClickListener(this);
		else
			ll.setEnabled(false);
	}

	/**
	 * Returns how long the dialog was up, in ms. Exceptions are caught and give 0, so callers
	 * always get a number.
	 */
	public long DestroyDlg() {
		try {
			long et = KillTimer();
			if(isShowing() == true)
				dismiss();
			return et;
		} catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Posts code 37 to the handler so the dismissal runs on the handler's thread, which makes it
	 * usable from other threads.
	 */
	public void DismissDlgUsingHandler() {
		MyPrefs.SendMessage(37, 0, mHandler, "");
	}

	/**
	 * Cancelling stops a dismissal that is still pending. The returned time is measured from the
	 * timer start, even if the timer was already cleared.
	 */
	public long KillTimer() {
		try {
			if(mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			return SystemClock.elapsedRealtime() - mStartTime;
		} catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back closes with NO_ACTION instead of the default cancel, so the listener is still told.
		dismissDlg(NO_ACTION);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{

			// Each tappable view ID maps to one action code. Taps on the scroll body go through
			// onBackPressed and so report NO_ACTION.
			case R.id.leftButton:
				dismissDlg(LEFT_BUTTON);
				break;

			case R.id.linearLayoutSrollRoot:
				onBackPressed();
				break;

			case R.id.linearLayoutTag:
				dismissDlg(AIRSPACE_TAG);
				break;

			case R.id.metarLayout:
				dismissDlg(METAR);
				break;

			case R.id.name:
				dismissDlg(NAME);
				break;

			case R.id.nav1Layout:
				dismissDlg(NAV1);
				break;

			case R.id.nav2Layout:
				dismissDlg(NAV2);
				break;

			case R.id.notamLayout:
				dismissDlg(NOTAM);
				break;

			case R.id.pdfLayout:
				dismissDlg(PDF);
				break;

			case R.id.rightButton:
				dismissDlg(RIGHT_BUTTON);
				break;

			case R.id.routeLayout:
				dismissDlg(ROUTE);
				break;

			case R.id.vhf:
				dismissDlg(VHF);
				break;
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CreateNewHandler();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// No dimming, so the owner screen stays fully visible. The alpha comes from the static
		// preference value loaded earlier.
		params.dimAmount = 0.0f;
		params.alpha = mAlpha;
		// With top gravity the window sits 1/40 of the owner height below the top, for example 30
		// px for an owner 1200 px tall.
		params.y = mOwnerHeight / 40;
		getWindow().setAttributes(params);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void show() {
		// With hideUI the system bars are hidden on the dialog's own decor view right after it
		// appears, and the not-focusable flag is then removed.
		if (mHideUI == true) {
			//Keep the window unfocusable while showing so the system UI stays hidden
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUI(this.getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else
			super.show();
	}
}
