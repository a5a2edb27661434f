/*
 * Lets the user enter or pick a start and end point, a strip width and an overlap, then computes
 * on a background thread the highest terrain and obstacle elevation that MaxTerrain finds along
 * the route, and shows and returns it. calculateThread checks the inputs and writes them into the
 * shared MaxTerrain. It then saves them to preferences, checks the trial allowance and starts a
 * worker. The worker reports through a Handler whose message codes drive the progress dialog, and
 * code 2 leads to showResults. MaxTerrain and the running flag survive a rotation, and onCreate
 * gives the retained object the new Handler so the finished message reaches the live screen.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

// Finds the highest terrain and obstacle elevation along a strip between two points
public class MaxTerrainElevCalculator extends Activity
{
	/**
	 * Trial allowance checked by IsLicenceOK when FIFLicence reports no licence.
	 */
	private static final int MAX_TRIAL_CALCULATE = 10; // 10 calculate

	/**
	 * Upper bound for the strip width after it is converted to metres; calculateThread allows one
	 * extra metre so that a limit typed in another unit is not rejected by float rounding.
	 */
	private static final float MAX_STRIP_WIDTH_METRES = 18516.6f; // 10 NM
	private static final float MAX_STRIP_OVERLAP_METRES = 3703.32f; // 2 NM

	/**
	 * Request codes for the NavItemList picker; onActivityResult uses them to decide whether the
	 * picked item fills the From or the To fields.
	 */
	static private final int	VORILSLIST_ACTIVITY_FROM	= 10100;
	static private final int	VORILSLIST_ACTIVITY_TO		= 10101;
	
	/**
	 * Intent extra that, when true on a fresh start, runs the calculation straight away and
	 * scrolls to the results.
	 */
	public static final String CALCULATE_NOW_KEY = "CalculateNow"; 

	private ProgressDialog mProgressDialog;
	/**
	 * Not read anywhere in the code shown.
	 */
	private boolean mHideUI = false;
	private Handler mHandlerProgress = null;

	/**
	 * Holds the inputs, the progress flag and the results; it is shared with the worker thread and
	 * handed over across configuration changes.
	 */
	private MaxTerrain mMaxTerrain = new MaxTerrain();
	private boolean mIsInCalculating = false;
	/**
	 * Set only by the CALCULATE_NOW_KEY path; showResults reads it to scroll the results into
	 * view.
	 */
	private boolean mCalculateNow = false; 

	/**
	 * Object returned by onRetainNonConfigurationInstance and read back in onCreate.
	 */
	class SavedState {
		public MaxTerrain mMaxTerrain;
		// If the calculation is running
		public boolean mIsInCalculating;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Coordinates from the caller fill the fields before the text listeners are attached at
		// the end of onCreate, so these names are not cleared by the filling.
		FIFActivity.SetScreen(this);
		setContentView(R.layout.max_terrain_elev_dlg);
		Intent data = getIntent();
		
		if (data.hasExtra("WPT1Name")) {
			SetCoordinates(data.getExtras().getFloat("WPT1Latitude"), data.getExtras().getFloat("WPT1Longitude"),
					"", true, data.getExtras().getString("WPT1Name"));
		}
		if (data.hasExtra("WPT2Name")) {
			SetCoordinates(data.getExtras().getFloat("WPT2Latitude"), data.getExtras().getFloat("WPT2Longitude"),
					"", false, data.getExtras().getString("WPT2Name"));
		}

		// A non-null value means this is a recreation during a running or finished calculation, so
		// the retained MaxTerrain replaces the fresh one and the progress dialog is shown again if
		// the worker is still busy.
		SavedState savedState = (SavedState) getLastNonConfigurationInstance();
		if (savedState != null) {
			mMaxTerrain = savedState.mMaxTerrain;
			mIsInCalculating = savedState.mIsInCalculating;
			if (mIsInCalculating) {
				ShowImportProgress(mMaxTerrain, getString(R.string.dialogs_Calculating));
			}
		}

		CreateNewHandlerProgress();
		mMaxTerrain.mHandler = mHandlerProgress;
		
		((EditText) findViewById(R.id.editFromlatitude)).setHint(FIFActivity.GetCoordintesFormat(true));
		((EditText) findViewById(R.id.editFromLongitude)).setHint(FIFActivity.GetCoordintesFormat(false));
		((EditText) findViewById(R.id.editTolatitude)).setHint(FIFActivity.GetCoordintesFormat(true));
		((EditText) findViewById(R.id.editToLongitude)).setHint(FIFActivity.GetCoordintesFormat(false));

		((TextView) findViewById(R.id.altitudeStripUnit)).setText(NavigationEngine.getDistUnitStr());
		((TextView) findViewById(R.id.overlapUnit)).setText(NavigationEngine.getDistUnitStr());

		((TextView) findViewById(R.id.altitudeUnitTerrain)).setText(NavigationEngine.getAltUnitStr());
		((TextView) findViewById(R.id.altitudeUnitOBST)).setText(NavigationEngine.getAltUnitStr());
		((TextView) findViewById(R.id.altitudeUnitTotal)).setText(NavigationEngine.getAltUnitStr());

		LoadPreferences();

		// Any edit to a coordinate field clears the matching waypoint name, so a name stays
		// visible only while the fields hold what was picked.
		SetListenerFrom(R.id.editFromlatitude);
		SetListenerFrom(R.id.editFromLongitude);
		SetListenerTo(R.id.editTolatitude);
		SetListenerTo(R.id.editToLongitude);

		// In a one-field coordinate format the longitude fields and rows are hidden and the
		// latitude fields carry the whole position.
		if (MyPrefs.isOneCoordinateFormat(FIFActivity.mCoordinateUnit)) {
			((TextView) findViewById(R.id.textFromlongitude)).setVisibility(View.INVISIBLE);
			((EditText) findViewById(R.id.editFromLongitude)).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.textFromLatitude)).setText(MyPrefs.getOneCoordinateLabel(
					FIFActivity.mCoordinateUnit, true));
			((TextView) findViewById(R.id.textTolongitude)).setVisibility(View.INVISIBLE);
			((EditText) findViewById(R.id.editToLongitude)).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.textToLatitude)).setText(MyPrefs.getOneCoordinateLabel(
					FIFActivity.mCoordinateUnit, true));

			((TableRow) findViewById(R.id.obstacleLongitudeRow)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.terrainElevLatitudeLabel)).setText(MyPrefs.getOneCoordinateLabel(
					FIFActivity.mCoordinateUnit, true));
			((TableRow) findViewById(R.id.terrainElevLongitudeRow)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.obstacleLatitudeLabel)).setText(MyPrefs.getOneCoordinateLabel(
					FIFActivity.mCoordinateUnit, true));
		}

		// The savedState check stops a rotation from starting a second calculation when the
		// original intent still carries the flag.
		if (savedState == null && data.hasExtra(CALCULATE_NOW_KEY) && data.getExtras().getBoolean(CALCULATE_NOW_KEY, false)) {
			mCalculateNow = true;
			calculateThread(); // Fresh start with an immediate calculation request
		}

	}

	// Keep MaxTerrain across a configuration change (e.g. screen rotation)
	@Override
	public Object onRetainNonConfigurationInstance() {
		SavedState state = new SavedState();
		state.mIsInCalculating = mIsInCalculating;
		state.mMaxTerrain = mMaxTerrain;
		return state;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case VORILSLIST_ACTIVITY_FROM:
				// The picker result must carry SelectedWPID; the item itself is rebuilt from the
				// SelectedWP string.
				if (data.hasExtra("SelectedWPID")) {
					/* Item selected */
					GetCoordinatesFromVIString(data.getExtras().getString("SelectedWP"), VORILSLIST_ACTIVITY_FROM);
				}
				break;
			case VORILSLIST_ACTIVITY_TO:
				if (data.hasExtra("SelectedWPID")) {
					/* Item selected */
					GetCoordinatesFromVIString(data.getExtras().getString("SelectedWP"), VORILSLIST_ACTIVITY_TO);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finishMyActivity(Activity.RESULT_CANCELED);
		return;
	}

	/**
	 * Reports the total shown on screen as text, plus the raw metre maxima and the summed count of
	 * failed locations, whatever status is passed; the results are the sentinel or zero when no
	 * calculation ran.
	 */
	private void finishMyActivity(int status) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor ed = prefs.edit();
		ed.commit();
		try {
			String maxAltitude;

			maxAltitude = ((TextView) findViewById(R.id.maxTotalaltitude)).getText().toString();
			Intent data = new Intent();
			data.putExtra("MaxAltitude", maxAltitude);
			data.putExtra("MaxElevMetre", mMaxTerrain.mMaxTerrainAltitude);
			data.putExtra("MaxObstMetre", mMaxTerrain.mMaxObstacleAltitude);
			data.putExtra("MaxElevErrors", mMaxTerrain.mOutOfRangeLocations + mMaxTerrain.mNoDataLocations
					+ mMaxTerrain.mOtherErrorLocations);
			setResult(status, data);

		} catch (NumberFormatException e) {
		}

		// Dropped after the result is built so the finishing activity no longer holds it.
		mMaxTerrain = null;
		finish();
		return;
	}

	private void SetListenerFrom(int id) {
		EditText et = (EditText) findViewById(id);
		((EditText) et).addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setWPTNameFrom("");
			}
		});

	}

	private void SetListenerTo(int id) {
		EditText et = (EditText) findViewById(id);
		((EditText) et).addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setWPTNameTo("");
			}
		});

	}

	private void setWPTNameFrom(String name) {
		TextView tv = (TextView) findViewById(R.id.wptNamefrom);
		setWPTName(tv, name);
	}

	private void setWPTNameTo(String name) {
		TextView tv = (TextView) findViewById(R.id.wptNameTo);
		setWPTName(tv, name);
	}

	/**
	 * An empty name hides the label instead of leaving a blank line.
	 */
	private void setWPTName(TextView tv, String name) {
		if (tv != null) {
			tv.setText(name);
			if (name.isEmpty())
				tv.setVisibility(View.GONE);
			else
				tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without a licence, the stored count is compared first and then incremented and committed;
	 * once it exceeds MAX_TRIAL_CALCULATE, every later call returns false and writes nothing.
	 */
	public boolean IsLicenceOK() {
		if (!FIFLicence.IsLicenceOK()) {
			// Define a trial period
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			int trialNum;

			trialNum = prefs.getInt("MaxTerrainElevTrialNum1", 0);
			if (trialNum > MaxTerrainElevCalculator.MAX_TRIAL_CALCULATE) {
				return (false);
			} else {
				trialNum++;
				Editor ed = prefs.edit();
				ed.putInt("MaxTerrainElevTrialNum1", trialNum);
				ed.commit();
				return (true);
			}

		}

		return (true);
	}

	public void onCalculatePressed(View v) {
		calculateThread();
	}
	
	public void onListFromPressed(View v) {
		OpenNavItemListActivity(VORILSLIST_ACTIVITY_FROM);
	}

	public void onListToPressed(View v) {
		OpenNavItemListActivity(VORILSLIST_ACTIVITY_TO);
	}

	/**
	 * -1000000f marks an unknown position; both branches call SetCoordinates, which shows the
	 * no-fix toast and leaves the fields untouched when it sees the marker.
	 */
	public void onGPSFromPressed(View v) {
		if (NavigationEngine.currLatitude == -1000000f || NavigationEngine.currLongitude == -1000000f)
			SetCoordinates(NavigationEngine.currLatitude, NavigationEngine.currLongitude, getString(R.string.dialogs_noGPSFix), true,
				getString(R.string.maxElevCalc_GPSPosition));
		else
			SetCoordinates(NavigationEngine.currLatitude, NavigationEngine.currLongitude, "", true,
					getString(R.string.maxElevCalc_GPSPosition));

	}

	/**
	 * Fills only the To point, from the current NAV1 item, with a toast if it has no coordinates.
	 */
	public void onNextWPTPressed(View v) {
		SetCoordinates((float) NavigationEngine.mNAV1.Latitude, (float) NavigationEngine.mNAV1.Longitude,
				getString(R.string.maxElevCalc_NoCoordinates), false, NavigationEngine.mNAV1.Name);

	}

	/**
	 * The fields are filled before the name is set, because filling them fires the text listeners,
	 * which clear the name; in the reverse order the new name would be erased at once.
	 */
	private void SetCoordinates(float latitude, float longitude, String errMsg, boolean isFrom, String wptName) {
		if (latitude == -1000000 || longitude == -1000000) {
			if (errMsg.length() != 0) {
				InfoEngine.Toast(this, errMsg, Toast.LENGTH_SHORT);
			}
		} else {
			if (isFrom) {
				MyPrefs.fillLatLon(getWindow().getDecorView().getRootView(), R.id.editFromlatitude,
						R.id.editFromLongitude, latitude, longitude);
				setWPTNameFrom(wptName);
			} else {
				MyPrefs.fillLatLon(getWindow().getDecorView().getRootView(), R.id.editTolatitude, R.id.editToLongitude,
						latitude, longitude);
				setWPTNameTo(wptName);
			}
		}
	}

	/**
	 * Rebuilds the picked item from its string form and sends its position to the From or To
	 * fields according to the request code.
	 */
	private void GetCoordinatesFromVIString(String viString, int activity) {
		NavItem vi = new NavItem(viString);

		if (activity == VORILSLIST_ACTIVITY_FROM) 
			SetCoordinates((float) vi.Latitude, (float) vi.Longitude, getString(R.string.maxElevCalc_NoCoordinates),
					true, vi.Name);
		else
			SetCoordinates((float) vi.Latitude, (float) vi.Longitude, getString(R.string.maxElevCalc_NoCoordinates),
					false, vi.Name);

	}

	private void OpenNavItemListActivity(int activityID) {
		Intent i = new Intent(this, NavItemList.class);
		i.putExtra("VORILSList", "Select");
		i.putExtra("DisableSaveToPref", true);
		startActivityForResult(i, activityID);

	}

	private void calculateThread() {

		double[] latLon;

		// A null result means the From fields could not be parsed; the -1 arguments are passed
		// through to MyPrefs.getLatLon unchanged.
		latLon = MyPrefs.getLatLon(this, getWindow().getDecorView().getRootView(), R.id.editFromlatitude,
				R.id.editFromLongitude, -1, -1, -1);
		if (latLon == null) {
			InfoEngine.Toast(this, R.string.maxElevCalc_BadWPTCoord, Toast.LENGTH_LONG);
			return;
		}
		mMaxTerrain.mFromLatitude = (float) latLon[0];
		mMaxTerrain.mFromLongitude = (float) latLon[1];

		latLon = MyPrefs.getLatLon(this, getWindow().getDecorView().getRootView(), R.id.editTolatitude, R.id.editToLongitude, -1, -1,
				-1);
		if (latLon == null) {
			InfoEngine.Toast(this, R.string.maxElevCalc_BadWPTCoord, Toast.LENGTH_LONG);
			return;
		}
		mMaxTerrain.mToLatitude = (float) latLon[0];
		mMaxTerrain.mToLongitude = (float) latLon[1];

		// The route must be at least 1 NM long
		if (NavigationEngine.GetDistanceBetween(mMaxTerrain.mFromLatitude, mMaxTerrain.mFromLongitude,
				mMaxTerrain.mToLatitude, mMaxTerrain.mToLongitude) < 1851.66f) {
			InfoEngine.Toast(this, getString(R.string.maxElevCalc_Error1), Toast.LENGTH_SHORT);
			return;
		}
		
		try {

			// The typed width is in the display distance unit; convertDist turns it into unit 1
			// and the factor 1000 stores metres, the inverse of the conversion in LoadPreferences.
			mMaxTerrain.mStripWidthMetres = Float.valueOf(((EditText) findViewById(R.id.editStripWidth)).getText()
					.toString());
			mMaxTerrain.mStripWidthMetres = 1000f
					* NavigationEngine.convertDist(mMaxTerrain.mStripWidthMetres, NavigationEngine.getDistUnit(),
							1);
		} catch (NumberFormatException e) {
			InfoEngine.Toast(this, getString(R.string.maxElevCalc_Error2), Toast.LENGTH_SHORT);
			return;
		}
		// Each check returns early with a toast, so MaxTerrain may already hold the new points
		// when the calculation does not start.
		if (mMaxTerrain.mStripWidthMetres > MAX_STRIP_WIDTH_METRES + 1)
		{	InfoEngine.Toast(this, getString(R.string.maxElevCalc_Error3), Toast.LENGTH_SHORT);
			return;
		}
		if (mMaxTerrain.mStripWidthMetres < 0)
		{	InfoEngine.Toast(this, getString(R.string.maxElevCalc_Error2), Toast.LENGTH_SHORT);
			return;
		}
			
		
		try {
			mMaxTerrain.mStripOverlapMetres = Float.valueOf(((EditText) findViewById(R.id.editOverlap)).getText()
					.toString());
			// Same unit path as the strip width; for example, in a unit where convertDist returns
			// 2.0 for the typed value, 2000 metres are stored and checked against the 2 NM limit.
			mMaxTerrain.mStripOverlapMetres = 1000f
					* NavigationEngine.convertDist(mMaxTerrain.mStripOverlapMetres, NavigationEngine.getDistUnit(),
							1);
		} catch (NumberFormatException e) {
			InfoEngine.Toast(this, "Bad Overlap", Toast.LENGTH_SHORT);
			return;
		}
		if (mMaxTerrain.mStripOverlapMetres > MAX_STRIP_OVERLAP_METRES + 1)
		{	InfoEngine.Toast(this, getString(R.string.maxElevCalc_Error4), Toast.LENGTH_SHORT);
			return;
		}
		if (mMaxTerrain.mStripOverlapMetres < 0)
		{
			InfoEngine.Toast(this, getString(R.string.maxElevCalc_Error5), Toast.LENGTH_SHORT);
			return;
		}


		mMaxTerrain.mUseTerrain = ((CheckBox) findViewById(R.id.useTerrain)).isChecked();
		mMaxTerrain.mUseObstacle = ((CheckBox) findViewById(R.id.useObstacles)).isChecked();
		// At least one source must be selected, or there is nothing to search.
		if (!mMaxTerrain.mUseTerrain && !mMaxTerrain.mUseObstacle) {
			InfoEngine.Toast(this, getString(R.string.maxElevCalc_Error6), Toast.LENGTH_SHORT);
				return;
		}
		// The inputs are saved before the licence check, so they persist even when the trial is
		// used up.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor ed = prefs.edit();
		ed.putBoolean("MaxTerrainElevCalculatorUseTerrain", mMaxTerrain.mUseTerrain);
		ed.putBoolean("MaxTerrainElevCalculatorUseOBST", mMaxTerrain.mUseObstacle);
		ed.putFloat("MaxTerrainElevCalculatorstripWidthMetres", mMaxTerrain.mStripWidthMetres);
		ed.putFloat("MaxTerrainElevCalculatorOverlapMetres", mMaxTerrain.mStripOverlapMetres);
		ed.commit();

		
		// Each validated attempt uses one trial, so this check comes last, after every input has
		// passed.
		if (!IsLicenceOK()) {
			InfoEngine.Toast(this, getString(R.string.maxElevCalc_Trial) + " " + MaxTerrainElevCalculator.MAX_TRIAL_CALCULATE
						+ "x", Toast.LENGTH_SHORT);
				return;
		}

		// The dialog is shown on the UI thread before the worker starts, so the worker's first
		// progress messages find it in place.
		ShowImportProgress(mMaxTerrain, getString(R.string.dialogs_Calculating));
		Thread importThread = new Thread() {
			public void run() {
				// The stop flag is reset so that a cancel from an earlier run does not end this
				// one at once.
				mMaxTerrain.mFinishImportThread = false;
				mIsInCalculating = true;
				try {

					// A false return and any exception both store the -1000000f marker in both
					// maxima, so showResults shows the not-found texts; in every case message 2 is
					// sent so that the dialog is closed.
					if (!mMaxTerrain.calculateMaxElev(mHandlerProgress,getString(R.string.dialogs_Calculating))) {
						mMaxTerrain.mMaxTerrainAltitude = -1000000f;
						mMaxTerrain.mMaxObstacleAltitude = -1000000f;
					}
					MyPrefs.SendMessage(2, 0, mMaxTerrain.mHandler, "");
				} catch (Exception e) {
					mMaxTerrain.mMaxTerrainAltitude = -1000000f;
					mMaxTerrain.mMaxObstacleAltitude = -1000000f;
					MyPrefs.SendMessage(2, 0, mMaxTerrain.mHandler, "");
				}
				mIsInCalculating = false;
			}
		};

		importThread.start();
	}

	public void onOptionMenuPressed(View v) {

	}

	public void onCancelPressed(View v) {

		finishMyActivity(Activity.RESULT_CANCELED);

	}

	public void onOKPressed(View v) {

		finishMyActivity(Activity.RESULT_OK);

	}

	// Handler for the calculation progress messages
	private void CreateNewHandlerProgress() {
		// Runs on the UI thread and turns the worker's message codes into dialog and toast
		// updates; codes 1 and 5 carry numbers, and 47 and 48 carry string resource ids, all in
		// the total entry.
		mHandlerProgress = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String message;

				Bundle bundle = msg.getData();
				message = bundle.getString("message");
				if (message == null)
					message = "";
				switch (msg.what) {
				case 3: // error
					InfoEngine.Toast(MaxTerrainElevCalculator.this, message, Toast.LENGTH_LONG);
					break;
				case 4: // update message
					if (mProgressDialog != null) {
						mProgressDialog.setMessage(message);
					}
					break;
				case 5: // update max
					if (mProgressDialog != null)
						mProgressDialog.setMax(msg.getData().getInt("total"));
					break;
				case 1: // update progress
					if (mProgressDialog != null)
						mProgressDialog.setProgress(msg.getData().getInt("total"));
					break;
				case 48: // update message from resource
					if (mProgressDialog != null)
						mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
					break;
				case 47: // toast from resource
					InfoEngine.Toast(MaxTerrainElevCalculator.this, getString(msg.getData().getInt("total")),
							Toast.LENGTH_LONG);
					break;
				case 2: // finished
					// The worker also clears the flag after sending this message, so the value is
					// right whichever runs first.
					mIsInCalculating = false;
					if (!(mProgressDialog == null)) {
						if (mProgressDialog.isShowing()) {
							try {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							} catch (Exception e) {
							}

						}
					}
					showResults();
					break;
				}

			}

		};
	}


	/**
	 * Values are converted from metres to the display altitude unit and rounded by adding 0.5 and
	 * truncating; for example, 1234.6 is shown as 1235.
	 */
	private void showResults() {
		float maxTerrainAltitude, maxObstAltitude, maxAltitude;
		TextView tw;

		// The total starts at the marker and takes the obstacle value, then the terrain value if
		// it is higher; it stays at the marker, shown as ???, only when neither was found.
		maxAltitude = -1000000f;
		
		if (mMaxTerrain.mMaxObstacleAltitude != -1000000f) {
			maxObstAltitude = NavigationEngine.convertAltitude(mMaxTerrain.mMaxObstacleAltitude,
					1);
			maxAltitude = maxObstAltitude;

			tw = (TextView) findViewById(R.id.maxOBSTName);
			tw.setText(mMaxTerrain.mMaxObstacleName);

			tw = (TextView) findViewById(R.id.maxOBSTaltitude);
			tw.setText("" + (int) (0.5f + maxObstAltitude));

			MyPrefs.fillLatLon(getWindow().getDecorView().getRootView(), R.id.OBSTLatitude, R.id.OBSTLongitude,
					mMaxTerrain.mMaxObstacleLatitude, mMaxTerrain.mMaxObstacleLongitude);

		} else {
			((TextView) findViewById(R.id.maxOBSTName)).setText(R.string.maxElevCalc_NotFound);
			((TextView) findViewById(R.id.maxOBSTaltitude)).setText("");
			((TextView) findViewById(R.id.OBSTLatitude)).setText("");
			((TextView) findViewById(R.id.OBSTLongitude)).setText("");
		}

		if (mMaxTerrain.mMaxTerrainAltitude != -1000000f) {
			maxTerrainAltitude = NavigationEngine.convertAltitude(mMaxTerrain.mMaxTerrainAltitude,
					1);
			if (maxTerrainAltitude > maxAltitude)
				maxAltitude = maxTerrainAltitude;

			tw = (TextView) findViewById(R.id.maxTerrainElev);
			tw.setText("" + (int) (0.5f + maxTerrainAltitude));

			MyPrefs.fillLatLon(getWindow().getDecorView().getRootView(),R.id.terrainLatitude, R.id.terrainLongitude,
					mMaxTerrain.mMaxTerrainLatitude, mMaxTerrain.mMaxTerrainLongitude);
			// Total colour: green when terrain was found with no failed locations, yellow when
			// some locations failed, red when terrain was requested but none was found, and white
			// when terrain was not used.
			if ((mMaxTerrain.mOutOfRangeLocations + mMaxTerrain.mNoDataLocations + mMaxTerrain.mOtherErrorLocations) == 0) 
				SetTotalColor( Color.GREEN);
			else
				SetTotalColor( Color.YELLOW);
		} else {
			((TextView) findViewById(R.id.maxTerrainElev)).setText(R.string.maxElevCalc_NoTerrain);
			((TextView) findViewById(R.id.terrainLatitude)).setText("");
			((TextView) findViewById(R.id.terrainLongitude)).setText("");
			if (mMaxTerrain.mUseTerrain)
				SetTotalColor( Color.RED);
			else
				SetTotalColor( Color.WHITE);
		}

		tw = (TextView) findViewById(R.id.maxTotalaltitude);
		if (maxAltitude != -1000000f)
			tw.setText("" + (int) (0.5f + maxAltitude));
		else
			tw.setText("???");

		tw = (TextView) findViewById(R.id.checkedObstacles);
		tw.setText("" + mMaxTerrain.mCheckedObstacles);

		tw = (TextView) findViewById(R.id.checkedLocations);
		tw.setText("" + mMaxTerrain.mCheckedLocations);

		tw = (TextView) findViewById(R.id.outOfRangeLocations);
		tw.setText("" + mMaxTerrain.mOutOfRangeLocations);

		tw = (TextView) findViewById(R.id.noDataLocations);
		tw.setText("" + mMaxTerrain.mNoDataLocations);

		tw = (TextView) findViewById(R.id.errorLocations);
		tw.setText("" + mMaxTerrain.mOtherErrorLocations);
		// Posted to the ScrollView so that the scroll runs after the new texts are laid out.
		if (mCalculateNow) { // Scroll down to see all numbers
			final ScrollView scroll = (ScrollView) findViewById(R.id.scrollView);

			scroll.post(new Runnable() {
				@Override
				public void run() {
					scroll.fullScroll(View.FOCUS_DOWN);
				}
			});
		}
	}

	private void SetTotalColor( int color) {
			((TextView) findViewById(R.id.maxTotalaltitudeLabel)).setTextColor(color);
			((TextView) findViewById(R.id.maxTotalaltitude)).setTextColor(color);
			((TextView) findViewById(R.id.altitudeUnitTotal)).setTextColor(color);
	}

	/**
	 * Cancel and Back only set mFinishImportThread on the given MaxTerrain; the dialog itself is
	 * not cancelable and is dismissed by the finished message.
	 */
	private boolean ShowImportProgress(final MaxTerrain maxTerrain, String msg) {
		boolean ret = false;

		mProgressDialog = new ProgressDialog(this) {
			public void onBackPressed() {
				maxTerrain.mFinishImportThread = true;
			}
		};

		mProgressDialog.setButton(getString(R.string.dialogs_Cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				maxTerrain.mFinishImportThread = true;
			}
		});
		mProgressDialog.setTitle(msg);
		mProgressDialog.setMessage(getString(R.string.dialogs_PleaseWait));
		mProgressDialog.setCancelable(false);
		// The dialog is not shown on a finishing activity, which could not display it; the result
		// is false in that case, though callers ignore it.
		if (!isFinishing()) {
			mProgressDialog.show();

			ret = true;
		}
		return (ret);
	}

	// Loads all (persistent) preferences from the shared preferences
	private void LoadPreferences() {
		final boolean bUseTerrainDefault = true;
		final boolean bUseOBSTDefault = true;
		final float stripWithDefault = 4000.0f; // metres
		final float stripOverlapDefault = 0.0f;
		CheckBox cb;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (prefs.getBoolean("MaxTerrainElevCalculatorUseTerrain", bUseTerrainDefault)) {
			cb = (CheckBox) findViewById(R.id.useTerrain);
			cb.setChecked(true);
		}

		if (prefs.getBoolean("MaxTerrainElevCalculatorUseOBST", bUseOBSTDefault)) {
			cb = (CheckBox) findViewById(R.id.useObstacles);
			cb.setChecked(true);
		}

		// Stored metres are divided by 1000 and converted from unit 1 to the display unit; for
		// example, the default of 4000 becomes the value for 4.0 in unit 1.
		float width = prefs.getFloat("MaxTerrainElevCalculatorstripWidthMetres", stripWithDefault) / 1000.0f;
		width = NavigationEngine.convertDist(width, 1);
		((EditText) findViewById(R.id.editStripWidth)).setText(String.format("%.1f", width).replace(',', '.'));

		width = prefs.getFloat("MaxTerrainElevCalculatorOverlapMetres", stripOverlapDefault) / 1000.0f;
		width = NavigationEngine.convertDist(width, 1);
		((EditText) findViewById(R.id.editOverlap)).setText(String.format("%.1f", width).replace(',', '.'));
	}

}
