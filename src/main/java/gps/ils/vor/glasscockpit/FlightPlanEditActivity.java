/*
 * Lets the user fill in and edit a flight plan form. It starts either from a stored route (a
 * worker thread reads the waypoints, builds the route string, the airports and the EET figures) or
 * from the plan list, where it either loads a saved plan on a worker thread or starts a new one
 * from the active aircraft and pilot. Worker threads touch only fields and post numbered messages
 * to mHandlerProgress, which runs the matching fill methods on the UI thread. The automatic
 * other-information text is rebuilt from a set of mOtherInfo token fields whenever an airport,
 * date, EET, aircraft or pilot value changes. getFPL snapshots the whole form, which is then
 * saved, copied, exported or sent.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.CustomMenuDlg.OnDetachedFromWindow;
import gps.ils.vor.glasscockpit.CustomMenuDlg.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class FlightPlanEditActivity extends Activity
{
	/**
	 * Intent extra read in onCreate; any value other than the two OPENED_FROM constants closes the
	 * screen at once with result 0.
	 */
	public static final String OPENED_FROM_KEY="OpenedFrom";
	public static final int OPENED_FROM_ROUTE_LIST=1;
	public static final int OPENED_FROM_FPL_LIST=2;
	/**
	 * Action codes carried as the int argument of message 92; each one picks which fill methods
	 * the handler runs on the UI thread.
	 */
	private static final int ACTION_FROM_ROUTE_LIST=1;
	private static final int ACTION_FROM_FPL_LIST=2;
	private static final int ACTION_FILL_ROUTE_FIELDS=3;
	/**
	 * The route keys are read only when opened from the route list; an FPL_ID_KEY that is absent
	 * or negative starts a new plan.
	 */
	public static final String ROUTE_PATH_KEY="RoutePath";
	public static final String ROUTE_NAME_KEY="RouteName";
	public static final String FPL_ID_KEY="FPL_ID";
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int PILOT_LIST_ACTIVITY=10101;
	private static final int AIRCRAFT_LIST_ACTIVITY=10102;
	private static final int SUMMARY_ACTIVITY=10103;
	private static final int EXPORT_ACTIVITY=10104;
	private static final int ROUTE_LIST_ACTIVITY=10105;
	/**
	 * Selector button text colours: black after the user picks from a list, gray when the value
	 * came from a loaded plan.
	 */
	private static final int COLOR_ITEM_WAS_SELECTED=Color.BLACK;
	private static final int COLOR_ITEM_FILLED_FRON_FPL=Color.GRAY;
	/**
	 * Stays -1 until onCreate reads the extra; enableButtons also switches on it.
	 */
	private int mOpenedFrom=-1;
	private ProgressDialog mProgressDialog=null;
	/**
	 * Constant true flags that let getWPTNameForFPL use the short name of item types 1 and 4.
	 */
	private static final boolean mPossibleUse2charsVOR=true;
	private static final boolean mPossibleUse2charsNDB=true;
	/**
	 * Passed unchanged to every CustomMenuDlg opened by this screen.
	 */
	private boolean mHideUI=false;
	/**
	 * Database id of the plan being edited; -1 makes save() insert a new record instead of
	 * updating one.
	 */
	private long mID=-1;
	/**
	 * Set only after fillAllRouteFields has loaded a route into mCalculator; it gates
	 * fillEETFields and the enabled state of the route summary button.
	 */
	private boolean mRouteUsed=false;
	private String mRouteName="";
	private String mRoutePath="";
	/**
	 * Alternates read with the route: index 0 feeds ALTN1 and index 1 feeds ALTN2, and an empty
	 * Name means the slot is unused.
	 */
	private NavItem[] mAltnAirports=null;
	
	/**
	 * Holds the route legs: fillArray loads them, calculate recomputes them, and the EET and
	 * endurance getters read the results.
	 */
	private RouteCalculator mCalculator=null;
	
	//these variables define fpl format
	private String mRoute="";
	/**
	 * Texts put into the route, departure, destination and alternate edits. ZZZZ is used when a
	 * point fails ICAO validation or is not item type 8, and the detail then goes into the
	 * matching mOtherInfo token.
	 */
	private String mDeparture="";
	private String mDestination="";
	private String mALTN1="";
	private String mALTN2="";
	
	/**
	 * Tokens of the automatic other-information text. Each is either empty or a complete prefixed
	 * item; fillOtherInformationField joins the non-empty ones in a fixed order.
	 */
	private String mOtherInfoDEP="";
	private String mOtherInfoDEST="";
	private String mOtherInfoEET="";
	private String mOtherInfoTYP="";
	private String mOtherInfoALTN1="";
	private String mOtherInfoALTN2="";
	private String mOtherInfoRMK_Phone="";
	private String mOtherInfoAircraft="";
	
	/**
	 * -1E06 is the "unknown" sentinel used across this class for speeds, times and fuel values,
	 * and it is always tested by exact equality.
	 */
	private double mCruisingSpeed_kmh=-1E06;
	
	/**
	 * Both start as empty items, so the fill methods and getFPL can read their fields before
	 * anything has been selected.
	 */
	private PilotItem mPIC=new PilotItem();
	private AircraftItem mAircraft=new AircraftItem();
	
	/**
	 * Filled by onEditFPLThread on the worker thread and read by fillFlightPlan once message 92
	 * arrives.
	 */
	private FlightPlanDef mEditedFPL=null;
	
	/**
	 * Codes picked in the selector dialogs and shown on their buttons; -1 means nothing chosen
	 * yet. getFPL copies them into the saved plan.
	 */
	private int mFlightRules=-1;
	private int mTypeOfFlight=-1;
	private int mNumber=0;
	private int mWakeTurbulence=-1;
	/**
	 * Null when nothing is selected; if code 0 is selected, it is the only entry.
	 */
	private int[] mEquipments=null;
	private int[] mSurveillances=null;
	private int mCruisingSpeedType=-1;
	private int mLevelType=-1;
	
	/**
	 * Loaded from preferences by loadLastValues; the two reserves are converted from minutes to
	 * hours.
	 */
	private double mTimeReserve_h=-1E06;
	private double mRouteReserve_h=-1E06;
	private double mMinRestFuel=-1E06;
	private double mFuelFlow=-1E06;
	/**
	 * Third flag passed to the endurance estimate in fillEETFields.
	 */
	private boolean mUseALTN1=false;
	
	public static final String[] DEPRECATED_AFCT_OTHER_INFOS=
	{
		"DEP/", "DEST/", "EET/","ALTN/"
	}; 
	

	/**
	 * The handler is created with the activity on the UI thread, so worker threads reach it
	 * through MyPrefs.SendMessage and it performs all view changes. msg.what selects the action,
	 * the int "total" is the argument, and the strings "message" and "message2" carry text.
	 */
	Handler mHandlerProgress = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String message=msg.getData().getString("message");
			int what=msg.what;
			int total=msg.getData().getInt("total");
			
			// Messages sent with no text still reach the toast and email cases, with an empty
			// string.
			if (message==null)
			{
				message="";
			}
			
			switch (what)
			{
				case 3:
					InfoEngine.Toast(FlightPlanEditActivity.this, message, Toast.LENGTH_LONG);
					break;
				// For 47 the int argument is a string resource id to show, not a count.
				case 47:
					InfoEngine.Toast(FlightPlanEditActivity.this, getString(total), Toast.LENGTH_LONG);
					break;
				// Sent when loading fails: the progress dialog closes and the screen leaves with
				// result 0 and id -1.
				case 2:
					dismissProgress();
					finishMyActivity(0, -1);
					break;
				// Ends every successful worker run; it is queued after 92, so the fields are
				// already filled when the dialog closes and the buttons update.
				case 61:
					dismissProgress();
					enableButtons();
					break;
				case 92:
					{
						// For route loads, aircraft and pilot are filled first, then the EET and
						// route edits and the date. The other-information text is rebuilt last so
						// that it sees every token.
						switch (total)
						{
							case ACTION_FROM_ROUTE_LIST:
								fillAircraftItems();
								fillPilotItems();
								fillEETFields();
								fillRouteFields();
								fillToday();
								fillOtherInformationField();
								break;
							case ACTION_FROM_FPL_LIST:
								fillFlightPlan(mEditedFPL);
								break;
							case ACTION_FILL_ROUTE_FIELDS:
								fillEETFields();
								fillRouteFields();
								fillOtherInformationField();
								break;						
						}
						break;
					}
				case 91:
					// The two message strings go straight to MyPrefs.SendFileByEmail.
					MyPrefs.SendFileByEmail(FlightPlanEditActivity.this, message, msg.getData().getString("message2"));
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The calculator must exist before any path can call recalculateEET or fillEETFields.
		mCalculator=new RouteCalculator();
		
		FIFActivity.SetScreen(this);
		setContentView(R.layout.flight_plan_edit);
		
		// Reserves and fuel must already be in their fields before a route thread calls
		// recalculateEET.
		loadLastValues();
		loadUnits();
		
		Intent data=getIntent();
		// Assumes the intent carries extras; the key alone picks the start-up path.
		mOpenedFrom=data.getExtras().getInt(OPENED_FROM_KEY, -1);
		
		switch (mOpenedFrom)
		{
			case OPENED_FROM_ROUTE_LIST:
				// The route computation runs on a worker thread, and its result arrives later as
				// message 92 with ACTION_FROM_ROUTE_LIST.
				calculateRouteFieldsThread(data.getExtras().getString(ROUTE_PATH_KEY), data.getExtras().getString(ROUTE_NAME_KEY));
				break;
			case OPENED_FROM_FPL_LIST:
				mID=data.getExtras().getLong(FPL_ID_KEY, -1);
				// A new plan is filled at once on the UI thread; an existing plan is loaded from
				// the database off the UI thread.
				if (mID<0)
				{
					onNewFPL();
				}
				else
				{
					onEditFPLThread(mID);
				}
				break;
			default:
				// Unknown opener: the activity closes before any watcher is attached.
				finishMyActivity(0, -1);
				break;
		}
		
		//calculate New EET
		setEditTextEETCalcListener(R.id.departureTimeEdit);
		// The watchers are attached after the start-up branch. onNewFPL's setText calls therefore
		// run before they exist, while results posted from worker threads are handled after
		// onCreate returns and do trigger them.
		setEditTextEETCalcListener(R.id.cruisingSpeedEdit);
		
		//calculate new Other Information Field
		setEditTextDEPChanged(R.id.departureAirportEdit);
		setEditTextDESTChanged(R.id.destinationAirportEdit);
		setEditTextALTN1Changed(R.id.altnAirport1);
		setEditTextALTN2Changed(R.id.altnAirport2);
		setEditDateOfFlightChanged(R.id.dateOfFlightEdit);
		
		// Keeps the dinghy detail fields enabled only while a positive dinghy count is entered.
		setDinghiesEditListener();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back leaves without saving, with result 0 and id -1.
		finishMyActivity(0, -1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed child activities change nothing.
		if (resultCode==RESULT_OK)
		{
			switch (requestCode)
			{
				case PILOT_LIST_ACTIVITY:
					// The button turns black only when both names come back, but selectPilot runs
					// either way, with whatever the extras hold.
					if (data.hasExtra("PilotName") && data.hasExtra("PilotSurname" ))
					{
						Button b=(Button)findViewById(R.id.pilotButton);
						b.setTextColor(COLOR_ITEM_WAS_SELECTED);
					}
					selectPilot(data.getExtras().getString("PilotName"), data.getExtras().getString("PilotSurname"));
					break;
				case AIRCRAFT_LIST_ACTIVITY:
					if (data.hasExtra("AircraftID"))
					{
						Button b=(Button)findViewById(R.id.aircraftButton);
						b.setTextColor(COLOR_ITEM_WAS_SELECTED);
						selectAircraft(data.getExtras().getLong("AircraftID"));
					}
					break;
				case SUMMARY_ACTIVITY:
					// The summary may return a speed in knots. The reserve and fuel preferences
					// are re-read before recalculating, so values stored meanwhile are used.
					if (data.hasExtra("Speed_knot"))
					{
						setSpeed(data.getExtras().getFloat("Speed_knot", -1E06F));
					}
					loadLastValues();
					onEETValuesChanged();
					break;
				case EXPORT_ACTIVITY:
					if (resultCode==RESULT_OK)
					{
						if (data.hasExtra("FileName"))
						{
							// Export uses the directory, file name and file type chosen in the
							// file activity.
							exportFPLThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.getExtras().getInt("FileType"));
						}
					}
				case ROUTE_LIST_ACTIVITY:
					if (resultCode==RESULT_OK)
					{
						// Choosing another route recomputes on a worker thread and refills only
						// the route-dependent fields (ACTION_FILL_ROUTE_FIELDS), keeping the
						// aircraft and pilot.
						if (data.hasExtra("RoutePath") && data.hasExtra("RouteName"))
						{
							Button b=(Button)findViewById(R.id.routeButton);
							b.setTextColor(COLOR_ITEM_WAS_SELECTED);
							routeSelectedThread(data.getExtras().getString("RoutePath"), data.getExtras().getString("RouteName"));
						}
					}		
					break;
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{		
		// The custom dialog replaces the system options menu; returning false keeps the system
		// menu from showing.
		prepareOptionsMenu(true);
		return false;
	}
		
	private void prepareOptionsMenu(boolean vibrate)
	{
		// The menu is laid out as a grid of at most two rows by two columns.
		final int maxColumns=2;
		final int maxRows=2;
		
		if (vibrate)
		{
			FIFActivity.LongTapAction(100, this);
		}
		
		CustomMenu cm=new CustomMenu(this);
		cm.setType(1);
		cm.setColumnNum(maxRows, maxColumns);
		cm.setInteligentLandscape(true);
		
		// Nothing opens if building the menu from R.menu.flight_plan_edit fails or it has no
		// items.
		if (!cm.createMenu(R.menu.flight_plan_edit))
		{
			return;
		}
		
		if (cm.getItemNum()>0)
		{
			openOptionsCustomMenu(cm);
		}
	}	
	
	private void openOptionsCustomMenu(CustomMenu cm)
	{
		// Stops a second menu dialog from stacking on one that is already open.
		if (CustomMenuDlg.isAlreadyOpened())
		{
			return;
		}
		
		CustomMenuDlg dlg=new CustomMenuDlg(this, cm, -1, new OnMenuItemClickListener()
			{	
				@Override
				public void menuItemPressed(int id, int priority)
				{
					onCustomMenuItemPressed(id, priority);
				}
			}, 
			new OnDetachedFromWindow()
			{	
				@Override
				public void detachedFromWindow()
				{
					
				}
			},
			mHideUI);
		dlg.setTitleBarVisibility(1);
		// No dialog is shown while the activity is finishing.
		if (!isFinishing())
		{
			dlg.show();
		}
	}
	
	private void onCustomMenuItemPressed(int id, int priority)
	{
		// The ids come from the menu resource and match the items in R.menu.flight_plan_edit.
		switch (id)
		{
			case R.id.save:
				saveFlightPlanAndFinish();
				break;
			case R.id.copy_to_clip:
				copyFPLToClipboard();
				break;
			case R.id.export:
				exportFPLActivity();
				break;
			case R.id.send:
				sendDlg();
				break;
		}
	}
	
	/**
	 * Any change to the time or speed edit, including setText from code, reruns the EET chain.
	 */
	private void setEditTextEETCalcListener(int id)
	{
		EditText et=(EditText)findViewById(id);
		et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s){}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				onEETValuesChanged();
			}
		});
	}
	
	private void setEditTextDEPChanged(int id)
	{
		final EditText et=(EditText)findViewById(id);
		et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s){}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// Text of ZZZZ keeps the DEP/ detail built from the route. Any other text, such as
				// a typed ICAO code, drops that detail and rebuilds the other-information field.
				if (s.toString().equalsIgnoreCase("ZZZZ"))
				{
					return;
				}
				
				mOtherInfoDEP="";
				fillOtherInformationField();
			}
		});
	}
	
	private void setEditTextDESTChanged(int id)
	{
		final EditText et=(EditText)findViewById(id);
		et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s){}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// Same rule as departure: only ZZZZ keeps the DEST/ detail.
				if (s.toString().equalsIgnoreCase("ZZZZ"))
				{
					return;
				}
				
				mOtherInfoDEST="";
				fillOtherInformationField();
			}
		});
	}
	
	private void setEditTextALTN1Changed(int id)
	{
		final EditText et=(EditText)findViewById(id);
		et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s){}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// Same rule: only ZZZZ keeps the first ALTN/ detail.
				if (s.toString().equalsIgnoreCase("ZZZZ"))
				{
					return;
				}
				
				mOtherInfoALTN1="";
				fillOtherInformationField();
			}
		});
	}
	
	private void setEditDateOfFlightChanged(int id)
	{
		final EditText et=(EditText)findViewById(id);
		et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s){}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// The DOF token is derived from this edit every time, so any change rebuilds the
				// text.
				fillOtherInformationField();
			}
		});
	}
	
	
	private void setEditTextALTN2Changed(int id)
	{
		final EditText et=(EditText)findViewById(id);
		et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s){}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// Same rule: only ZZZZ keeps the second ALTN/ detail.
				if (s.toString().equalsIgnoreCase("ZZZZ"))
				{
					return;
				}
				
				mOtherInfoALTN2="";
				fillOtherInformationField();

			}
		});
	}
	
	/**
	 * Order matters: the speed is read first, then the calculator runs, then the fields (and the
	 * other-information text) show the new result.
	 */
	private void onEETValuesChanged()
	{
		readValuesForEETCalculating();
		recalculateEET();
		fillEETFields();
	}
	
	private void readValuesForEETCalculating()
	{
		// Only the speed comes from the form; reserves and fuel flow come from fields set
		// elsewhere.
		mCruisingSpeed_kmh=getCruisingSpeed_kmh();
	}
	
	private void loadUnits()
	{
		
	}
	
	/**
	 * The preferences store minutes, and missing keys read as 0. Example: 45 min gives
	 * mTimeReserve_h 0.75; a stored -1E06 passes through unchanged as "unknown".
	 */
	private void loadLastValues() 
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		
		double timeReserve_min=prefs.getFloat("RouteSummaryReserveMinute", 0);
		if (timeReserve_min==-1E06)
		{
			mTimeReserve_h=-1E06;
		}
		else
		{
			mTimeReserve_h=timeReserve_min/60;
		}
		
		double routeReserve_min=prefs.getFloat("RouteSummaryRouteExtraTime", 0);
		if (routeReserve_min==-1E06)
		{
			mRouteReserve_h=-1E06;
		}
		else
		{
			mRouteReserve_h=routeReserve_min/60;
		}

		// Stored as is; mFuelFlow is later replaced by fillAircraftItems from the aircraft's
		// consumption.
		mMinRestFuel=prefs.getFloat("RouteSummaryMinFuel", 0);
		mFuelFlow=prefs.getFloat("RouteSummaryFuelFlow", 0);
		
		mUseALTN1=prefs.getBoolean("UseALTN1ForRouteCalculating", false);
	}

	private void dismissProgress()
	{
		// Any exception from dismiss is swallowed, and in that case the field keeps its reference.
		if ((mProgressDialog!=null) && (mProgressDialog.isShowing()))
		{
			try
			{
				mProgressDialog.dismiss();
				mProgressDialog=null;
			}
			catch (Exception e){}
		}
	}
	
	public void onOptionMenuPressed(View v)
	{
		prepareOptionsMenu(false);
	}	
	
	public void onCancelPressed(View v)
	{
		finishMyActivity(0, -1);
	}
	
	public void onSavePressed(View v)
	{
		saveFlightPlanAndFinish();
	}
	
	public void onRouteButtonPressed(View v)
	{
		Intent i=new Intent(this,RoutesList.class);
		// The route list is opened for picking only; its answer arrives under ROUTE_LIST_ACTIVITY.
		i.putExtra("SelectOnly", true);
		startActivityForResult(i, ROUTE_LIST_ACTIVITY);
	}
	
	public void onAircraftButtonPressed(View v)
	{
		Intent i=new Intent(this,AircraftList.class);
		i.putExtra("SelectItemPossible", true);
		// The current registration is passed along so that the list can mark it.
		if (mAircraft!=null)
		{
			i.putExtra("selectedRegistration", mAircraft.mRegistration);
		}
		startActivityForResult(i, AIRCRAFT_LIST_ACTIVITY);
	}
	
	public void onPilotButtonPressed(View v)
	{
		Intent i=new Intent(this,PilotList.class);
		i.putExtra("SelectItemPossible", true);
		if (mPIC!=null)
		{
			// The current pilot's names are passed so that the list can mark them.
			i.putExtra("selectedPilotName", mPIC.mName);
			i.putExtra("selectedPilotSurname", mPIC.mSurname);
		}
		startActivityForResult(i, PILOT_LIST_ACTIVITY);
	}
	
	/**
	 * All single-choice selectors follow this pattern: build the list from FlightPlanDef,
	 * preselect the current code, store the picked code and update the button.
	 */
	public void onFlightRulesPressed(View v)
	{
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_FlightRules));
		cm.setItems(FlightPlanDef.getFlightRulesAll(this));
		try
		{
			// Any exception from marking the current code, for example while it is still -1, is
			// ignored and the list opens with nothing selected.
			cm.findItem(mFlightRules).setSelected(true);
		}
		catch (Exception e){}

		CustomMenuDlg dlg=new CustomMenuDlg(this, cm, -1, new OnMenuItemClickListener()
		{	
			@Override
			public void menuItemPressed(int id, int priority)
			{
				// The menu id is mapped back to a rules code, and the button shows that code's
				// symbol.
				mFlightRules=FlightPlanDef.getFlightRules(id);
				Button b=(Button)findViewById(R.id.flightRulesButton);
				b.setText(FlightPlanDef.getFlightRulesSymbol(mFlightRules));
			}
		}, 
		new OnDetachedFromWindow()
		{	
			@Override
			public void detachedFromWindow()
			{
				
			}
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
		{
			dlg.show();
		}
	}
	
	public void onTypeOfFlightPressed(View v)
	{
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_TypeOfFlight));
		cm.setItems(FlightPlanDef.getTypeOfFlightAll(this));
		try
		{
			cm.findItem(mTypeOfFlight).setSelected(true);
		}
		catch (Exception e){}

		CustomMenuDlg dlg=new CustomMenuDlg(this, cm, -1, new OnMenuItemClickListener()
		{	
			@Override
			public void menuItemPressed(int id, int priority)
			{
				mTypeOfFlight=FlightPlanDef.getTypeOfFlight(id);
				Button b=(Button)findViewById(R.id.typeOfFlightButton);
				b.setText(FlightPlanDef.getTypeOfFlightSymbol(mTypeOfFlight));
			}
		}, 
		new OnDetachedFromWindow()
		{	
			@Override
			public void detachedFromWindow()
			{
			}
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
		{
			dlg.show();
		}
	}
	
	public void onNumberPressed(View v)
	{
		CustomMenu cm=new CustomMenu(this);		
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setItemsGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		cm.setRootTitle(getString(R.string.FPLEdit_Number));
		
		// The list position equals the count, with "-" first, so id 0 means no number.
		String[] items= {"-","1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
		cm.setItems(items);
		
		try
		{
			cm.findItem(mNumber).setSelected(true);
		}
		catch (Exception e){}

		CustomMenuDlg dlg=new CustomMenuDlg(this, cm, -1, new OnMenuItemClickListener()
		{	
			@Override
			public void menuItemPressed(int id, int priority)
			{
				// The item id is stored directly as the count.
				mNumber=id;
				setNumberButton(mNumber);
			}
		}, 
		new OnDetachedFromWindow()
		{	
			@Override
			public void detachedFromWindow()
			{
			}
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
		{
			dlg.show();
		}
	}

	public void onWakeTurbulencePressed(View v)
	{
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1, 1);

		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_WakeTurbulenceCat));
		cm.setItems(FlightPlanDef.getWakeTurbulenceAll(this));
		try
		{
			cm.findItem(mWakeTurbulence).setSelected(true);
		}
		catch (Exception e){}

		CustomMenuDlg dlg=new CustomMenuDlg(this, cm, -1, new OnMenuItemClickListener()
		{	
			@Override
			public void menuItemPressed(int id, int priority)
			{
				// The chosen category is stored and its symbol shown on the button.
				mWakeTurbulence=FlightPlanDef.getWakeTurbulence(id);
				Button b=(Button)findViewById(R.id.wakeTurbulenceButton);
				b.setText(FlightPlanDef.getWakeTurbulenceSymbol(mWakeTurbulence));
			}
		}, 
		new OnDetachedFromWindow()
		{	
			@Override
			public void detachedFromWindow()
			{
			}
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
		{
			dlg.show();
		}
	}
	
	public void onEquipmentPressed(View v)
	{
		final CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_Equipment));
		// Several items can be selected; each press delivers the whole current selection.
		cm.setMultiSelect(true);
		
		// Every item is added with its equipment code as its id, so getSelectedItemsID returns
		// codes; items already in mEquipments start selected.
		for (int i=0; i<FlightPlanDef.mAllEquipments.length; i++)
		{
			CustomMenu.Item item= cm.addMenuItem(FlightPlanDef.mAllEquipments[i], -1, FlightPlanDef.getEquipmentSymbol(FlightPlanDef.mAllEquipments[i])+" - "+FlightPlanDef.getEquipmentName(FlightPlanDef.mAllEquipments[i], this), "", -1);
			
			if (mEquipments!=null)
			{
				for (int k=0; k<mEquipments.length; k++)
				{
					if (mEquipments[k]==FlightPlanDef.mAllEquipments[i])
					{
						item.setSelected(true);
						break;
					}
				}
			}
		}

		CustomMenuDlg dlg=new CustomMenuDlg(this, cm, -1, new OnMenuItemClickListener()
		{	
			@Override
			public void menuItemPressed(int id, int priority)
			{
				// Null from getSelectedItemsID means nothing is selected, which clears both the
				// array and the button.
				int[] ids=cm.getSelectedItemsID();
				String equipmentsStr="";

				if (ids==null)
				{
					equipmentsStr="";
					mEquipments=null;
				}
				else
				{
					mEquipments=new int[ids.length];
					for (int i=0; i<ids.length; i++)
					{
						// Code 0 overrides everything else: the array becomes {0} and the string
						// only its symbol, discarding symbols added before it. Example: selection
						// {2,0,5} gives sym(2), then at 0 the string is replaced by sym(0) and the
						// loop stops.
						if (ids[i]==0)
						{
							equipmentsStr=FlightPlanDef.getEquipmentSymbol(0);
							mEquipments=new int[1];
							mEquipments[0]=0;
							break;
						}
						// Without code 0, the symbols are joined in selection order with no
						// separator, e.g. codes {3,5} give sym(3)+sym(5).
						equipmentsStr+=FlightPlanDef.getEquipmentSymbol(ids[i]);
						mEquipments[i]=ids[i];
					}
				}
				Button b=(Button)findViewById(R.id.equipmentButton);
				b.setText(equipmentsStr);
			}
		}, 
		new OnDetachedFromWindow()
		{	
			@Override
			public void detachedFromWindow()
			{
			}
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
		{
			dlg.show();
		}
	}
	
	public void onSurveillancePressed(View v)
	{
		final CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_Surveillance));
		cm.setMultiSelect(true);
		
		for (int i=0; i<FlightPlanDef.mAllSurveillances.length; i++)
		{
			CustomMenu.Item item= cm.addMenuItem(FlightPlanDef.mAllSurveillances[i], -1, FlightPlanDef.getSurveillanceSymbol(FlightPlanDef.mAllSurveillances[i])+" - "+FlightPlanDef.getSurveillanceName(FlightPlanDef.mAllSurveillances[i], this), "", -1);
			
			if (mSurveillances!=null)
			{
				for (int k=0; k<mSurveillances.length; k++)
				{
					if (mSurveillances[k]==FlightPlanDef.mAllSurveillances[i])
					{
						item.setSelected(true);
						break;
					}
				}
			}
		}

		CustomMenuDlg dlg=new CustomMenuDlg(this, cm, -1, new OnMenuItemClickListener()
		{	
			@Override
			public void menuItemPressed(int id, int priority)
			{
				int[] ids=cm.getSelectedItemsID();
				String surveillancesStr="";
				if (ids==null)
				{
					surveillancesStr="";
					mSurveillances=null;
				}
				else
				{
					mSurveillances=new int[ids.length];
					
					for (int i=0; i<ids.length; i++)
					{
						// Surveillance has no overriding code; every selected symbol is appended
						// in order.
						surveillancesStr+=FlightPlanDef.getSurveillanceSymbol(ids[i]);
						mSurveillances[i]=ids[i];
					}
				}
				Button b=(Button)findViewById(R.id.surveillanceButton);
				b.setText(surveillancesStr);
			}
		}, 
		new OnDetachedFromWindow()
		{	
			@Override
			public void detachedFromWindow()
			{
			}
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
		{
			dlg.show();
		}
	}
	
	public void onCruisingSpeedPressed(View v)
	{
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_CruisingSpeed));
		cm.setItems(FlightPlanDef.getCruisingSpeedsAll(this));
		
		try
		{
			cm.findItem(mCruisingSpeedType).setSelected(true);
		}
		catch (Exception e){}

		CustomMenuDlg dlg=new CustomMenuDlg(this, cm, -1, new OnMenuItemClickListener()
		{	
			@Override
			public void menuItemPressed(int id, int priority)
			{
				// Only the unit label changes, not the number. Example: "120" read as km/h becomes
				// 120 × 1.85166 ≈ 222.2 km/h when switched to knots, so the EET is recomputed.
				mCruisingSpeedType=FlightPlanDef.getCruisingSpeed(id);
				setCruisingSpeedType(mCruisingSpeedType);
				onEETValuesChanged();
			}
		}, 
		new OnDetachedFromWindow()
		{	
			@Override
			public void detachedFromWindow()
			{
			}
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
		{
			dlg.show();
		}
	}
	
	public void onLevelPressed(View v)
	{
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.FPLEdit_Level));
		cm.setItems(FlightPlanDef.getLevelsAll(this));
		try
		{
			cm.findItem(mLevelType).setSelected(true);
		}
		catch (Exception e){}

		CustomMenuDlg dlg=new CustomMenuDlg(this, cm, -1, new OnMenuItemClickListener()
		{	
			@Override
			public void menuItemPressed(int id, int priority)
			{
				mLevelType=FlightPlanDef.getLevel(id);
				// The level code is pushed into the aircraft part of the form through the decor
				// view.
				FlightPlanAircraft.setLevelType(getWindow().getDecorView(), mLevelType);
			}
		}, 
		new OnDetachedFromWindow()
		{	
			@Override
			public void detachedFromWindow()
			{
			}
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
		{
			dlg.show();
		}
	}
	
	/**
	 * Every exit goes through here: result 0 and id -1 for cancel or failure, or RESULT_OK and the
	 * saved id after a save; the caller reads "itemID".
	 */
	private void finishMyActivity(int result, long id)
	{
		writeLastValues();
		
		Intent data=new Intent();
		data.putExtra("itemID", id);

		setResult(result, data);
		
		finish();
	}
	
	private void writeLastValues()
	{
	}
	
	/**
	 * Reads the speed edit in km/h. A comma is accepted as the decimal point ("95,5" → 95.5). Type
	 * 0 is used as is, type 1 is multiplied by 1.85166 ("120" → 222.2), and type 2, any other
	 * type, or text that does not parse gives -1E06.
	 */
	private double getCruisingSpeed_kmh()
	{
		EditText et=(EditText)findViewById(R.id.cruisingSpeedEdit);
		double val;   
		try
		{
			val=Double.valueOf(et.getText().toString().replaceAll(",", "."));
		}
		catch (NumberFormatException e)
		{
			return -1E06;
		}
		
		switch (mCruisingSpeedType)
		{
			case 0:
				break;
			case 1:
				//knots to km/h
				val*=1.85166F;
				break;
			case 2:
				val=-1E06;
				break;
			default:
				val=-1E06;
				break;
		}
		return val;
	}
	
	/**
	 * The pilot's phone becomes a "RMK/CREW CONTACT <number>" token, or nothing if the phone is
	 * empty.
	 */
	private void fillOtherInfoPhone()
	{
		if (mPIC.mTelephone.isEmpty())
		{
			mOtherInfoRMK_Phone="";
		}
		else
		{
			mOtherInfoRMK_Phone="RMK/CREW CONTACT "+mPIC.mTelephone;
		}
	}
	
	/**
	 * Route change while editing: the worker stores the name and path, then recomputes everything
	 * that depends on the route.
	 */
	private void routeSelectedThread(final String path, final String name)
	{
		mProgressDialog=ProgressDialog.show(this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait), true);
		
		Thread thread=new Thread()
		{
			public void run()
			{
				mRouteName=name;
				mRoutePath=path;
				
				// A failure sends 2, which closes the whole screen, not just the dialog.
				if (!fillAllRouteFields(path, name))
				{
					//hide dialog and close
					MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
					return;
				}

				// 92 is queued before 61, and the handler processes them in order, so the fields
				// are filled before the dialog closes.
				MyPrefs.SendMessage(92, ACTION_FILL_ROUTE_FIELDS, mHandlerProgress, "");
				//hide dialog
				MyPrefs.SendMessage(61, 0, mHandlerProgress, "");
			}
		};
		thread.start();
	}
	
		
	private void calculateRouteFieldsThread(final String path, final String name)
	{
		mProgressDialog=ProgressDialog.show(this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait), true);
		
		Thread thread=new Thread()
		{
			public void run()
			{
				mRouteName=name;
				mRoutePath=path;
				
				// The active aircraft and pilot are read on the worker thread; the handler then
				// shows them through fillAircraftItems and fillPilotItems.
				mAircraft = AircraftItem.GetActiveAircraft(FlightPlanEditActivity.this);
				if (mAircraft==null)
				{
					mAircraft=new AircraftItem();
				}
				
				// GetActivePilot fills the existing mPIC in place.
				PilotItem.GetActivePilot(mPIC, FlightPlanEditActivity.this, 1);

				// The phone token is built before the handler's final rebuild of the
				// other-information text, so it is included there.
				fillOtherInfoPhone();
				
				if (!fillAllRouteFields(path, name))
				{
					//hide dialog and close
					MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
					return;
				}

				MyPrefs.SendMessage(92, ACTION_FROM_ROUTE_LIST, mHandlerProgress, "");
				//hide dialog
				MyPrefs.SendMessage(61, 1, mHandlerProgress, "");
			}
		};
		thread.start();
	}
	
	private boolean fillAltnAirportsFromRoute(String path, String name)
	{
		
		// Both slots are decided the same way: an empty name clears the slot, a valid ICAO code on
		// item type 8 is used directly, and anything else becomes ZZZZ with an ALTN/ detail token.
		mAltnAirports=RouteEdit.readAltnAirports(path, name);
        
		ICAOCodeValidator validator=new ICAOCodeValidator();
		
		if (mAltnAirports[0].Name.isEmpty())
		{
			mALTN1="";
			mOtherInfoALTN1="";
		}
		else
		{

			if (validator.validate(mAltnAirports[0].ICAOCode) && mAltnAirports[0].ItemType==8)
			{
				mALTN1=mAltnAirports[0].ICAOCode;
			}
			else
			{
				mALTN1="ZZZZ";
				mOtherInfoALTN1=createZZZZOtherInfoString("ALTN", mAltnAirports[0]);
			}
		}
		
		if (mAltnAirports[1].Name.isEmpty())
		{
			mALTN2="";
		}
		else
		{
			if (validator.validate(mAltnAirports[1].ICAOCode) && mAltnAirports[1].ItemType==8)
			{
				mALTN2=mAltnAirports[1].ICAOCode;
			}
			else
			{
				mALTN2="ZZZZ";
				mOtherInfoALTN2=createZZZZOtherInfoString("ALTN", mAltnAirports[1]);
			}
		}
		
		// Always reports success; fillAllRouteFields still checks the result.
		return true;
	}
	
	/**
	 * Steps: alternates, database opened read-only, waypoint rows read in order, airports and
	 * route string built, calculator loaded, EET recalculated. Every failure posts a 47 toast
	 * (where one applies) and returns false, which makes the callers send 2.
	 */
	private boolean fillAllRouteFields(String path, String name)
	{
		if (!fillAltnAirportsFromRoute(path, name))
		{
			return false;
		}
		
        FIFDatabase db=new FIFDatabase();
        if (!db.OpenForReadOnly())
        {
        	MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "");
        	return false;
        }
        
		ArrayList<RouteWPT> wpList=new ArrayList<RouteWPT>();
				
        Cursor cursor=db.GetRouteItemCursor(path, name);
		if (cursor!=null)
		{
			RouteWPT wpi;
			
			// Each row becomes a RouteWPT. A row that fails conversion closes the cursor and the
			// database before the error is reported.
			cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{
	    		wpi=new RouteWPT();
	    		if (!db.FillWPItemForListBox(wpi, cursor, true))
	    		{
		        	cursor.close();
		        	db.Close();
		        	MyPrefs.SendMessage(47, R.string.dialogs_DatabaseReadError, mHandlerProgress, "");
		        	return false;
	    		}
	    		
	    		wpList.add(wpi);	    			    		
        		cursor.moveToNext();
	    	}
	    	cursor.close();
        	// The database is closed before fillRouteAirportsVariables, which may open its own
        	// connections inside getWPTNameForFPL.
        	db.Close();

        	// The first alternate goes to the calculator only when its name is set.
        	NavItem altn1=null;
        	if (mAltnAirports!=null)
        	{
        		if (!mAltnAirports[0].Name.isEmpty())
        		{
        			altn1=mAltnAirports[0];
        		}
        	}
        	
	    	// Short-circuit order: with fewer than two waypoints the route check fails and the
	    	// calculator is never filled.
	    	if ((!fillRouteAirportsVariables(wpList)) || (!mCalculator.fillArray(wpList, altn1)))
			{
				return false;
			}
	    			    	
	    	//calculate whole route
			mRouteUsed=true;
	    	// Also builds the EET/ token for the handler to show.
	    	recalculateEET();
		}
		else
		{
        	db.Close();
        	MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "");
        	return false;
		}
		
		return true;
	}
		
	private boolean recalculateEET()
	{
		// The calculation uses the current cruise speed, fuel flow, reserves and minimum rest
		// fuel.
		mCalculator.calculate(1, -1E06, -1E06, mFuelFlow, mTimeReserve_h, mCruisingSpeed_kmh, mMinRestFuel, mRouteReserve_h);
		
		// The token is reset first, so when the total time is unknown the method returns with no
		// EET/ token.
		mOtherInfoEET="";
		double time_h;
		long legEET_miliss;
		RouteCalculator.RouteLeg leg;
		int eet_h, eet_min;
		
		time_h=mCalculator.getEstimatedElapsedTime_h(false, false, false);
		
		if (time_h==-1E06)
		{
			return true;
		}

		int size=mCalculator.getRegularLegsNum();
		// Only regular legs that have a FIR add an item: the FIR followed by hhmm of that leg's
		// mTotalEET_h. Example: FIRs AAAA at 1.5 h and BBBB at 2.75 h give "EET/AAAA0130
		// BBBB0245".
		for (int i=0; i<size; i++)
		{
			leg=mCalculator.getLeg(i);
			if (!leg.mFIR.isEmpty())
			{
				legEET_miliss=getTime_milis(leg.mTotalEET_h);
			
				if (mOtherInfoEET.isEmpty())
				{
					mOtherInfoEET+="EET/";
					mOtherInfoEET+=leg.mFIR;
				}
				else
				{
					mOtherInfoEET+=" ";
					mOtherInfoEET+=leg.mFIR;					
				}
					
				// Milliseconds to hours and minutes: 5,400,000 → 90 min → 1 h 30 min.
				eet_min=(int) (legEET_miliss/60000);
				eet_h=(int) (eet_min/60);
				eet_min=(int) (eet_min%60);
	
				if (eet_min>=60)
				{
					eet_min=0;
					eet_h++;
				}
				// Hours wrap at 24, so a 25 h 10 min value prints as 0110.
				eet_h=eet_h%24;
					
				mOtherInfoEET+=String.format("%02d%02d", eet_h, eet_min);
			}
		}
		mOtherInfoEET=mOtherInfoEET.trim();
		
		return true;
	}	
	
	
	/**
	 * Rounds to the nearest minute and wraps at 24 h. Example: 1.9958 h → 1 h and
	 * (int)(59.75+0.5)=60 min, which carries to 2 h 0 min = 7,200,000 ms.
	 */
	public static long getTime_milis(double time_h)
	{
		int eet_h=(int) time_h;
		int eet_min=(int) ((60*(time_h-eet_h))+0.5);
	
		if (eet_min>=60)
		{
			eet_min=0;
			eet_h++;
		}
		eet_h=eet_h%24;
		
		long eet_sec=(3600L*eet_h)+(eet_min*60);
		long eet_millis=1000*eet_sec;
		
		return eet_millis;
	}
	
	private boolean fillRouteAirportsVariables(ArrayList<RouteWPT> list)
	{
		// The departure and destination values are cleared first; with fewer than two waypoints
		// the method returns with them empty and mRoute unchanged.
		mOtherInfoDEP="";
		mOtherInfoDEST="";
		mDeparture="";
		mDestination="";
				
		int size=list.size();
		
		if (size<2)
		{
			return false;
		}
		else if (size==2)
		{
			// With only two points there are no intermediate points, so the route text is empty.
			mRoute="";
		}
		else
		{
			RouteWPT wpi;
			mRoute="";
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			String maxNearestDistance_str = sharedPref.getString("maxnearestdistance", "100.0");
	        // The preference is scaled by 1851.66 into metres; the default "100.0" gives 185,166 m
	        // for the nearest-navaid search.
	        float nearestRange_m = Float.valueOf(maxNearestDistance_str)*1851.6600F;

	        String coordinate;
			for (int i=1;i<size-1;i++)
			{
				wpi=list.get(i);
				// Intermediate points only, each preceded by DCT. Example: waypoints S, A, B, E
				// give "DCT A DCT B DCT"; the end points are not part of the route.
				mRoute+=" DCT ";
			
				// Every point's text comes from getWPTNameForFPL with spaces removed.
				coordinate=getWPTNameForFPL(wpi.vi, wpi.mPositionTypeForFPL, nearestRange_m, true);
				
				mRoute+=coordinate;
			}
			
			mRoute+=" DCT";
			mRoute=mRoute.trim();
		}
		
		ICAOCodeValidator validator=new ICAOCodeValidator();
		
		RouteWPT wpi=list.get(0);
		// First waypoint: a valid ICAO code on item type 8 is used directly; otherwise ZZZZ plus a
		// DEP/ detail token.
		if (validator.validate(wpi.vi.ICAOCode) && wpi.vi.ItemType==8)
		{
			mDeparture=wpi.vi.ICAOCode;
		}
		else
		{
			mDeparture="ZZZZ";
			mOtherInfoDEP=createZZZZOtherInfoString("DEP", wpi.vi);
		}
		
		// The last waypoint is treated the same way as the destination, with a DEST/ token.
		wpi=list.get(list.size()-1);
		if (validator.validate(wpi.vi.ICAOCode) && wpi.vi.ItemType==8)
		{
			mDestination=wpi.vi.ICAOCode;
		}
		else
		{
			mDestination="ZZZZ";
			mOtherInfoDEST=createZZZZOtherInfoString("DEST", wpi.vi);
		}
								
		return true;
	}
	
	private void fillRouteFields()
	{
		EditText et;
		
		//Route
		et=(EditText)findViewById(R.id.routeEdit);
		// Each setText below fires the watchers from onCreate. Airport text of ZZZZ keeps its
		// detail token and any other text clears it; since ZZZZ is written exactly when a detail
		// exists, the detail survives.
		et.setText(mRoute);
		
		Button b=(Button)findViewById(R.id.routeButton);
		// The route button shows the route's name, not its path.
		b.setText(mRouteName);

		//Departure
		et=(EditText)findViewById(R.id.departureAirportEdit);
		et.setText(mDeparture);
		
		//Desitination
		et=(EditText)findViewById(R.id.destinationAirportEdit);
		et.setText(mDestination);
		
		//ALTN1
		et=(EditText)findViewById(R.id.altnAirport1);
		et.setText(mALTN1);
		
		//ALTN2
		et=(EditText)findViewById(R.id.altnAirport2);
		et.setText(mALTN2);
	}
	
	/**
	 * Does nothing until a route has been loaded. Times are formatted by RouteSummary and the
	 * colon removed, giving hhmm.
	 */
	private void fillEETFields()
	{
		if (mRouteUsed)
		{
			EditText et;
			
			et=(EditText)findViewById(R.id.totalEETEdit);		
			double totalEET_h=mCalculator.getEstimatedElapsedTime_h(false, false, false);

			if (totalEET_h!=-1E06)
			{
				et.setText(RouteSummary.formatHourTimeToString(totalEET_h).replaceAll(":", ""));
			}
			else
			{
				et.setText("");
			}
			
			et=(EditText)findViewById(R.id.endurance);		
			// Endurance uses the calculator's first two flags set and the third taken from the
			// UseALTN1 preference; an unknown value leaves the edit blank.
			totalEET_h=mCalculator.getEstimatedElapsedTime_h(true, true, mUseALTN1);
			if (totalEET_h!=-1E06)
			{
				et.setText(RouteSummary.formatHourTimeToString(totalEET_h).replaceAll(":", ""));
			}
			else
			{
				et.setText("");
			}
			
			// The EET/ token may have changed, so the other-information text is rebuilt too.
			fillOtherInformationField();
		}
	}
	
	private void fillOtherInformationField()
	{
		// Order: DEP, DEST, DOF, EET, TYP, ALTN, RMK, then the aircraft's own other info. Each is
		// followed by a space, and the whole is trimmed and uppercased.
		String oi="";
		
		if (!mOtherInfoDEP.isEmpty())
		{
			oi+=mOtherInfoDEP+" ";
		}
		
		if (!mOtherInfoDEST.isEmpty())
		{
			oi+=mOtherInfoDEST+" ";
		}
		
		// DOF is derived fresh from the date edit on every call.
		String otherInfoDOF=FlightPlanDef.getDOF(getDateOfFlight());
		if (!otherInfoDOF.isEmpty())
		{
			oi+=otherInfoDOF+" ";
		}
		
		if (!mOtherInfoEET.isEmpty())
		{
			oi+=mOtherInfoEET+" ";
		}
		
		if (!mOtherInfoTYP.isEmpty())
		{
			oi+=mOtherInfoTYP+" ";
		}
		
		// Two alternates share one ALTN/ prefix. Example: "ALTN/X p" and "ALTN/Y q" become "ALTN/X
		// p Y q"; either one alone is added as is.
		if (mOtherInfoALTN1.isEmpty())
		{
			if (!mOtherInfoALTN2.isEmpty())
			{
				oi+=mOtherInfoALTN2+" ";
			}
		}
		else
		{
			if (mOtherInfoALTN2.isEmpty())
			{
				oi+=mOtherInfoALTN1+" ";
			}
			else
			{
				oi+=mOtherInfoALTN1+" "+mOtherInfoALTN2.replaceFirst("ALTN/", "")+" ";
			}
		}
		
		if (!mOtherInfoRMK_Phone.isEmpty())
		{
			oi+=mOtherInfoRMK_Phone+" ";
		}
		
		if (!mOtherInfoAircraft.isEmpty())
		{
			oi+=mOtherInfoAircraft+" ";
		}
		
		EditText et=(EditText)findViewById(R.id.otherInfoAuto);
		// Overwrites whatever the user typed in the automatic field; manual additions belong in
		// otherInfoManual.
		et.setText(oi.trim().toUpperCase());
	}

	/**
	 * Builds "PREF/name coordinates" for a point that has no usable ICAO code. Type 8 uses Notes
	 * when Name contains the ICAO code, otherwise Name; types 0, 3 and 7 use the ICAO code; an
	 * empty result falls back to Name. Example: pref "DEST", name "Field 2", coordinate string "c
	 * d" → "DEST/Field 2 cd".
	 */
	public static String createZZZZOtherInfoString(String pref, NavItem ni)
	{
		pref+="/";
		String name;
		
		switch (ni.ItemType)
		{
			case 8:
				if (ni.Name.contains(ni.ICAOCode))
				{
					name=ni.Notes;
				}
				else
				{
					name=ni.Name;
				}
				break;
			case 0:
			case 3:
			case 7:
				name=ni.ICAOCode;
				break;
			default:
				name="";
				break;
		}
		
		if (name.isEmpty())
		{
			name=ni.Name;
		}
		
		// Only letters, digits and spaces of the name are kept.
		name=removeAllBadCharForFPL(name);
		
		name=pref+name.trim()+" "+MyPrefs.getRouteCoordinateString(ni.Latitude, ni.Longitude).replaceAll(" ", "");
    	
    	return name;
	}
	
	public static String removeAllBadCharForFPL(String name)
	{
		// ASCII letters, digits and spaces survive: "A-B.C 1" becomes "ABC 1".
		name=name.replaceAll("[^a-zA-Z0-9 ]", "");
		
		return name;
	}
	
	/**
	 * Picks the text for one route point, preferring a short name, then the mode's navaid
	 * reference, then coordinates.
	 */
	public static String getWPTNameForFPL(NavItem ni, int positionTypeForFPL, float nearestRange_m, boolean removeAllSpaces)
	{
		String position="";
		
		switch (ni.ItemType)
		{
			// For types 1 and 4, a name of 3 or 2 characters is used; any other length leaves the
			// position empty.
			case 1:
				if (mPossibleUse2charsNDB && ni.Name.length()==3)
				{
					position=ni.Name;
				}
				if (mPossibleUse2charsVOR && ni.Name.length()==2)
				{
					position=ni.Name;
				}
				break;
			case 4:
				if (mPossibleUse2charsNDB && ni.Name.length()==3)
				{
					position=ni.Name;
				}
				if (mPossibleUse2charsVOR && ni.Name.length()==2)
				{
					position=ni.Name;
				}
				break;
			case 5:
				// Type 5 uses its name only when VFRIFR is not 1, the name has five characters and
				// the Path starts and ends with the given text.
				if (ni.VFRIFR!=1)
				{
					if (ni.Name.length()==5)
					{
						if (ni.Path.startsWith("World database") && ni.Path.endsWith("WPTs"))
						{
							position=ni.Name;
						}
					}
				}			
				break;
		}
		
		// Mode 0 returns the short name if one was found, otherwise it falls through to the
		// coordinates of mode 1. Modes 2 and 3 look up the nearest VOR or NDB string within
		// nearestRange_m; if the database fails to open, the position stays empty.
		switch (positionTypeForFPL)
		{
			case 0:
				if (!position.isEmpty())
				{
					return position;
				}
			case 1:
				position=MyPrefs.getRouteCoordinateString(ni.Latitude, ni.Longitude);
				break;
			case 2:
				{
					FIFDatabase db = new FIFDatabase();
			        if (!db.OpenForReadOnly())
			        {
			        	break;
			        }
			        
		        	position=RouteEdit.getNearestVORString(db, nearestRange_m, ni.ItemType, ni.Latitude, ni.Longitude);
		        	db.Close();
				}
				break;
			case 3:
				{
					FIFDatabase db = new FIFDatabase();
			        if (!db.OpenForReadOnly())
			        {
			        	break;
			        }
			        
		        	position=RouteEdit.getNearestNDBString(db, nearestRange_m, ni.ItemType, ni.Latitude, ni.Longitude);
		        	db.Close();
				}
				break;
		}

		// Any empty result falls back to the coordinate string.
		if (position.isEmpty())
		{
			position=MyPrefs.getRouteCoordinateString(ni.Latitude, ni.Longitude);
		}
		
		// Route building always passes true, so every route item is free of spaces.
		position=removeAllSpaces?position.replaceAll(" ", ""):position;
		
		return position;
	}
	
	/**
	 * Reads the picked aircraft from the logbook on the UI thread, then refreshes the form, the
	 * cruise speed and the EET in that order.
	 */
	private void selectAircraft(long id)
	{
		Logbook logBook=new Logbook();
		if (!logBook.Open(false))
		{
			InfoEngine.Toast(FlightPlanEditActivity.this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
			return;
		}
		mAircraft=logBook.GetAircraft(id);
		logBook.Close();

		fillAircraftItems();
		setAircraftCruisingSpeed();
		onEETValuesChanged();
	}	
	
	/**
	 * The speed arrives in knots: type 1 takes it as is, type 0 converts it to km/h, and any other
	 * type keeps the old value without recalculating.
	 */
	private void setSpeed(float speed_knot)
	{
		switch (mCruisingSpeedType)
		{
			case 1:
				setCruisingSpeed(mCruisingSpeedType, speed_knot);
				break;
			case 0:
				float speed_kmh=NavigationEngine.convertSpeed(speed_knot, 0, 1);
				setCruisingSpeed(mCruisingSpeedType, speed_kmh);
				break;
			default:
				return;
		}
		onEETValuesChanged();
	}
	
	/**
	 * Copies the aircraft into the form and into the selector codes, replacing what the user had
	 * chosen.
	 */
	private void fillAircraftItems()
	{
		if (mAircraft==null)
		{
			mAircraft=new AircraftItem();
		}
		
		Button b;
		EditText et;	
		
		//aircraft button
		b=(Button)findViewById(R.id.aircraftButton);
		b.setText(mAircraft.mRegistration);
		
		//Aircraft Ident
		et=(EditText)findViewById(R.id.AircraftIdentEdit);
		// The aircraft ident is the registration with only letters, digits and spaces kept.
		et.setText(removeAllBadCharForFPL(mAircraft.mRegistration));
		
		//Type of Aircraft (ICAO designator)
		et=(EditText)findViewById(R.id.typeOfAircraftEdit);
		et.setText(mAircraft.mDesignator);
		
		setAircraftCruisingSpeed();
		
		mOtherInfoTYP="";
		
		// A TYP/ token is added only for designator ZZZZ or ULAC, when the aircraft has a name and
		// its own other info has no TYP/ (compared in upper case).
		if (mAircraft.mDesignator.equalsIgnoreCase("ZZZZ") || mAircraft.mDesignator.equalsIgnoreCase("ULAC"))
		{
			if (!mAircraft.mName.isEmpty())
			{
				if (!mAircraft.mFPL_AFCT.mOtherInfo.toUpperCase().contains("TYP/"))
				{
					mOtherInfoTYP="TYP/"+mAircraft.mName;
				}
			}
		}
		
		// The aircraft's stored plan defaults overwrite the current codes and the aircraft
		// other-info token.
		mWakeTurbulence=mAircraft.mFPL_AFCT.mWakeTurbulence;
		mEquipments=mAircraft.mFPL_AFCT.mEquipments;
		mSurveillances=mAircraft.mFPL_AFCT.mSurveillances;
		mFlightRules=mAircraft.mFPL_AFCT.mFlightRules;
		mTypeOfFlight=mAircraft.mFPL_AFCT.mTypeOfFlight;
		mLevelType=mAircraft.mFPL_AFCT.mLevelType;
		mOtherInfoAircraft=mAircraft.mFPL_AFCT.mOtherInfo;
		
		if (mAircraft.mFPL_AFCT!=null)
		{
			// The aircraft part of the form is written to the views.
			mAircraft.mFPL_AFCT.setValues(getWindow().getDecorView());
		}
		
		if (mAircraft.mCruiseC!=-1E06F)
		{		
			// The cruise consumption is divided by the factor that LitreTo gives for the
			// "consumptionselect" unit (default "0") and the engine type; an unknown consumption
			// sets the fuel flow to -1E06.
			int consumtionUnit=Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(FlightPlanEditActivity.this)
				.getString("consumptionselect", "0"));
			mFuelFlow=mAircraft.mCruiseC/=AircraftItem.LitreTo(consumtionUnit, mAircraft.mEngineType);
		}
		else
		{
			mFuelFlow=-1E06;
		}
	}
	
	/**
	 * Only the names come from the list; readPilotFromDatabase fills in the rest of mPIC,
	 * including the phone used for the RMK token.
	 */
	private void selectPilot(String pilotName, String pilotSurname)
	{
		mPIC.mName=pilotName;
		mPIC.mSurname=pilotSurname;
		PilotItem.readPilotFromDatabase(mPIC);
		fillPilotItems();
	}
	
	/**
	 * Shows the pilot, writes the uppercased name into the PIC field, then rebuilds the phone
	 * token and the other-information text.
	 */
	private void fillPilotItems()
	{
		if (mPIC==null)
		{
			mPIC=new PilotItem();
		}
		
		Button b;
		TextView tv;
		
		b=(Button)findViewById(R.id.pilotButton);
		b.setText(mPIC.mName+" "+mPIC.mSurname);		

		tv=(TextView)findViewById(R.id.pic);
		tv.setText((mPIC.mName+" "+mPIC.mSurname).toUpperCase());
		
		fillOtherInfoPhone();
		fillOtherInformationField();
	}
	
	private void setNumberButton(int number)
	{
		String str=" ";
		// 0 or less shows a blank, matching "-" in the list.
		if (number>0)
		{
			str=String.valueOf(number);
		}
		Button b=(Button)findViewById(R.id.numberButton);
		b.setText(str);
	}
	
	/**
	 * Speed unit 1 selects type 0 with the aircraft speed converted through convertSpeed(…,0,1);
	 * any other unit selects type 1 with the stored value. An unknown speed stays -1E06, so the
	 * edit is left blank.
	 */
	private void setAircraftCruisingSpeed()
	{
		float speed;

		switch (NavigationEngine.getSpeedUnit())
		{
			case 1:
				mCruisingSpeedType=0;
				
				if (mAircraft.mCruiseS==-1E06F)
				{
					speed=-1E06F;
				}
				else
				{
					speed=NavigationEngine.convertSpeed(mAircraft.mCruiseS, 0, 1);
				}
				break;
			default:
				mCruisingSpeedType=1;
				speed=mAircraft.mCruiseS;
				break;
		}
		setCruisingSpeed(mCruisingSpeedType, speed);
	}
	
	/**
	 * Only the button symbol and the edit hint change; the number in the edit is not converted.
	 */
	private void setCruisingSpeedType(int type)
	{
		Button b=(Button)findViewById(R.id.cruisingSpeedButton);
		b.setText(FlightPlanDef.getCruisingSpeedSymbol(type));

		EditText et=(EditText)findViewById(R.id.cruisingSpeedEdit);
		et.setHint(FlightPlanDef.getCruisingSpeedHint(type));
	}
	
	private void setCruisingSpeed(int type, float speed)
	{
		setCruisingSpeedType(type);
		
		EditText et=(EditText)findViewById(R.id.cruisingSpeedEdit);
		// setText fires the speed watcher, so the EET is recomputed from the new text.
		et.setText(getCruisingSpeedString(type, speed));
	}
	
	/**
	 * Rounds half up and zero-pads: 119.6 with type 0 or 1 gives "0120"; type 2 uses three digits,
	 * so 85.4 gives "085". The sentinel or an unknown type gives "".
	 */
	public static String getCruisingSpeedString(int type, float speed)
	{
		int spd;
		String str;
		
		if (speed==-1E06F)
		{
			str="";
		}
		else
		{
			spd=(int)(0.5F+speed);
			
			switch (type)
			{
				case 1:
					str=String.format("%04d", spd);
					break;
				case 0:
					str=String.format("%04d", spd);
					break;
				case 2:
					str=String.format("%03d", spd);
					break;
				default:
					str="";
					break;
			}
		}
		
		return str;
	}
	
	private void fillToday()
	{
        //get today date
		Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		
		//write to edit
		EditText et=(EditText)findViewById(R.id.dateOfFlightEdit);
		et.setText(getDateOfFlightString(cal));
	}
	
	/**
	 * Values under one minute, including the 0 used for "no date", show as blank.
	 */
	public static String getDateOfFlightString(long time)
	{
		String str;
		if (time<60000L)
		{
			str="";
		}
		else
		{
			Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTimeInMillis(time);
			str=getDateOfFlightString(cal);
		}
		
		return str;
	}
	
	private static String getDateOfFlightString(Calendar cal)
	{
		int y=(cal.get(Calendar.YEAR))%100;
		int d=cal.get(Calendar.DAY_OF_MONTH);
		int m=cal.get(Calendar.MONTH)+1;
        
        // Produces YYMMDD from a two-digit year, the month (Calendar months start at 0, hence +1)
        // and the day, each zero-padded.
        return String.format("%02d%02d%02d", y,m,d);
	}
	
	private void fillDateOfFlight(long dof)
	{
		EditText et=(EditText)findViewById(R.id.dateOfFlightEdit);
		et.setText(getDateOfFlightString(dof));
	}
	
	private void copy(String edit)
	{
		// Empty text copies nothing and shows no toast.
		if (edit.isEmpty())
		{
			return;
		}
		
		ClipboardManager clipboard=(ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
		ClipData clip=ClipData.newPlainText("text", edit);
		clipboard.setPrimaryClip(clip);
		InfoEngine.Toast(this, R.string.dialogs_TextCopied, Toast.LENGTH_LONG);
	}
	
	public void onEquipmentCopyPressed(View v)
	{
		Button b=(Button)findViewById(R.id.equipmentButton);
		// Copies the symbol string shown on the button.
		String edit=b.getText().toString().trim();
	
		copy(edit);
	}
	
	public void onSurvellianceCopyPressed(View v)
	{
		Button b=(Button)findViewById(R.id.surveillanceButton);
		
		String edit=b.getText().toString().trim();
	
		copy(edit);
	}	
	
	public void onRouteCopyPressed(View v)
	{
		EditText et=(EditText)findViewById(R.id.routeEdit);
		String edit=et.getText().toString().trim();
	
		copy(edit);
	}
	
	public void onOtherInfoCopyPressed(View v)
	{
		EditText et;

		//auto inf
		et=(EditText)findViewById(R.id.otherInfoAuto);
		String edit2=et.getText().toString().trim();		
		
		//manual info
		et=(EditText)findViewById(R.id.otherInfoManual);
		String manual=et.getText().toString().trim();		
		
		// The automatic and manual other info are joined with one space; if both are empty,
		// nothing is copied.
		String res=edit2+" "+manual;
		res=res.trim();
		
		copy(res);
	}

	public void onRouteSummaryButtonPressed(View v) 
	{
    	// Without legs from the calculator the summary is not opened.
    	String legs=getRouteLegs();
		if (legs.length()==0)
		{
			return;
		}

		Intent i=new Intent(FlightPlanEditActivity.this,RouteSummary.class);
		i.putExtra("RouteName", mRouteName);
		i.putExtra("RouteLegs", legs);
		
		double cs_kmh=getCruisingSpeed_kmh();
		// The speed is passed in knots and the fuel flow as a float, each only when known; the
		// answer is handled under SUMMARY_ACTIVITY.
		if (cs_kmh!=-1E06)
		{
			i.putExtra("Speed_knot", NavigationEngine.convertSpeed(cs_kmh, 1, 0));
		}
		if (mFuelFlow!=-1E06)
		{
			i.putExtra("FuelFlow", (float)mFuelFlow);
		}
		
		startActivityForResult(i, SUMMARY_ACTIVITY);
	}
	
	private String getRouteLegs()
	{
		// The regular legs and the alternate legs are merged into one string by
		// RouteCalculator.addALTN.
		String legs=mCalculator.getAllRegularLegs();
		String alternateLegs=mCalculator.getALTNLegs();
		
		return RouteCalculator.addALTN(legs, alternateLegs);
	}
	
	private void enableButtons()
	{
		switch (mOpenedFrom)
		{
			case OPENED_FROM_ROUTE_LIST:
				Button b=(Button)findViewById(R.id.routeButton);
				// A screen opened for a given route keeps that route; its button stops responding
				// to clicks.
				b.setClickable(false);
				break;
			case OPENED_FROM_FPL_LIST:
				break;
		}	
		((ImageButton)findViewById(R.id.routeSumaryButton)).setEnabled(mRouteUsed);
	}

	/**
	 * Works on any root view that holds the dinghy fields: capacity, colour and cover are enabled
	 * only for a positive whole number.
	 */
	public static void enableDinghies(View v)
	{
		EditText et=(EditText)v.findViewById(R.id.dinghiesNumber);
		
		boolean isEnabled=false;
		
		try
		{
			String str=et.getText().toString().trim();
			if (!str.isEmpty())
			{		
				// Non-numeric text makes Integer.valueOf throw, and the catch leaves the fields
				// disabled.
				int number=Integer.valueOf(str);
				if (number>0)
				{
					isEnabled=true;
				}
			}
		}
		catch (Exception e){}
		
		EditText et1=(EditText)v.findViewById(R.id.dinghiesCapacity);
		et1.setEnabled(isEnabled);
		EditText et2=(EditText)v.findViewById(R.id.dinghiesColor);
		et2.setEnabled(isEnabled);
		CheckBox chk=(CheckBox)v.findViewById(R.id.dinghiesCover);
		chk.setEnabled(isEnabled);
	}
	
	private void setDinghiesEditListener()
	{
		EditText et=(EditText)findViewById(R.id.dinghiesNumber);
		et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s){}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				enableDinghies(getWindow().getDecorView());
			}
		});
	}
	
	private long save()
	{
		long savedId=-1;
		
		// The form is read from the views, so this must run on the UI thread.
		FlightPlanDef fpl=getFPL();
		
		FlightPlanDatabase db =new FlightPlanDatabase();
		// A non-zero return from open, saveFpl or updateFpl means failure, and the method then
		// returns -1.
		if (db.open(true)!=0)
		{
			return savedId;
		}
		
		// saveFpl writes the new id into fpl.mID on success.
		if (mID<0)
		{
			//the FPL item is new
			if (db.saveFpl(fpl)==0)
			{
				//new ID was saved to fpl.mID
				savedId=fpl.mID;
			}
		}
		else
		{
			//update flight plan
			if (db.updateFpl(fpl, mID)==0)
			{
				savedId=mID;
			}
		}
		
		db.close();
		
		return savedId;
    }
	
	/**
	 * Builds a new FlightPlanDef from the fields and the current view texts; it is also used for
	 * copy, export and send.
	 */
	private FlightPlanDef getFPL()
	{
		FlightPlanDef fpl=new FlightPlanDef();

		fpl.mID=mID;
				
		//mBtnRouteName
		fpl.mBtnRouteName=mRouteName;
		
		//mBtnRoutePath
		fpl.mBtnRoutePath=mRoutePath;
				
		//mBtnAircraftReg
		if (mAircraft!=null)
		{
			fpl.mBtnAircraftReg=mAircraft.mRegistration;
		}
		else
		{
			fpl.mBtnAircraftReg="";
		}
				
		//mBtnPilotName
		//mBtnPilotSurname
		if (mPIC!=null)
		{
			fpl.mBtnPilotName=mPIC.mName;
			fpl.mBtnPilotSurname=mPIC.mSurname;
		}
		else
		{
			fpl.mBtnPilotName="";
			fpl.mBtnPilotSurname="";
		}
			
		//mOtherInfoDEP
		fpl.mOtherInfoDEP=mOtherInfoDEP;
			
		//mOtherInfoDEST
		fpl.mOtherInfoDEST=mOtherInfoDEST;
			
		//mOtherInfoEET
		fpl.mOtherInfoEET=mOtherInfoEET;
			
		//mOtherInfoTYP
		fpl.mOtherInfoTYP=mOtherInfoTYP;
			
		//mOtherInfoALTN1
		fpl.mOtherInfoALTN1=mOtherInfoALTN1;
			
		//mOtherInfoALTN2
		fpl.mOtherInfoALTN2=mOtherInfoALTN2;
		
		//mOtherInfoRMK_Phone
		fpl.mOtherInfoRMK_Phone=mOtherInfoRMK_Phone;
		
		fpl.mFPL_AFCT.mWakeTurbulence=mWakeTurbulence;
		fpl.mFPL_AFCT.mEquipments=mEquipments;
		fpl.mFPL_AFCT.mSurveillances=mSurveillances;
		fpl.mFPL_AFCT.mFlightRules=mFlightRules;
		fpl.mFPL_AFCT.mTypeOfFlight=mTypeOfFlight;
		fpl.mFPL_AFCT.mLevelType=mLevelType;
		fpl.mFPL_AFCT.mOtherInfo=mOtherInfoAircraft;
		
		// After the stored codes are copied, getValues reads the rest of the aircraft part from
		// the views.
		fpl.mFPL_AFCT.getValues(getWindow().getDecorView());
		
		fpl.mDateOfFlight=getDateOfFlight();
		
		//R.id.AircraftIdentEdit
		EditText et=(EditText)findViewById(R.id.AircraftIdentEdit);
		fpl.mAircraftIdent=et.getText().toString().trim();
		
		//R.id.numberButton
		fpl.mNumber=mNumber;
		
		//R.id.typeOfAircraftEdit
		et=(EditText)findViewById(R.id.typeOfAircraftEdit);
		fpl.mTypeOfAircraft=et.getText().toString().trim();	
			
		//R.id.departureAirportEdit
		et=(EditText)findViewById(R.id.departureAirportEdit);
		fpl.mDepAPT=et.getText().toString().trim();
		
		//R.id.departureTimeEdit
		fpl.mDepTime=getTime_milis(R.id.departureTimeEdit);
		
		fpl.mSpeedType=mCruisingSpeedType;
		// The speed is stored as the whole number typed, in the unit of mSpeedType, not converted.
		fpl.mSpeedValue=getSpeedValue();
			
		//R.id.routeEdit
		et=(EditText)findViewById(R.id.routeEdit);
		fpl.mRoute=et.getText().toString().trim();
			
		//R.id.destinationAirportEdit
		et=(EditText)findViewById(R.id.destinationAirportEdit);
		fpl.mDestAPT=et.getText().toString().trim();
			
		//mTotalEET
		fpl.mTotalEET=getTime_milis(R.id.totalEETEdit);		
			
		//mALTN1
		et=(EditText)findViewById(R.id.altnAirport1);
		fpl.mAltn1APT=et.getText().toString().trim();
			
		//mALTN2
		et=(EditText)findViewById(R.id.altnAirport2);
		fpl.mAltn2APT=et.getText().toString().trim();
			
		//R.id.otherInfoAuto
		et=(EditText)findViewById(R.id.otherInfoAuto);
		fpl.mOtherInfoFIF=et.getText().toString().trim();
		
		//R.id.otherInfoManual
		et=(EditText)findViewById(R.id.otherInfoManual);
		fpl.mOtherInfoUser=et.getText().toString().trim();
		
		//R.id.endurance
		fpl.mEndurance=getTime_milis(R.id.endurance);
			
		//mPersons
		fpl.mPersons=getPersons();
		
		//mRemarks
		et=(EditText)findViewById(R.id.remarks);
		fpl.mRemarks=et.getText().toString().trim();
		
		//mPIC
		et=(EditText)findViewById(R.id.pic);
		fpl.mPIC=et.getText().toString().trim();
		
		return fpl;
	}
	
	/**
	 * Turns YYMMDD into midnight GMT of year 2000+YY. Any other length or non-digit text gives 0,
	 * meaning no date. Calendar is lenient by default, so out-of-range months or days roll over
	 * instead of failing.
	 */
	private long getDateOfFlight()
	{
		EditText et=(EditText)findViewById(R.id.dateOfFlightEdit);
		String str=et.getText().toString().trim();
		
		long dof=0;
		
		if (str.length()!=6)
		{
			dof=0;
		}
		else
		{
			try
			{
				Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				int y=Integer.valueOf(str.substring(0,2))+2000;
				int m=Integer.valueOf(str.substring(2,4))-1;
				int d=Integer.valueOf(str.substring(4,6));

				cal.set(Calendar.YEAR, y);
				cal.set(Calendar.MONTH, m);
				cal.set(Calendar.DAY_OF_MONTH, d);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				
				dof=cal.getTimeInMillis();				
			}
			catch (NumberFormatException e)
			{
				dof=0;
			}
		}
		
		return dof;
	}		

	/**
	 * Parses HHMM into milliseconds: "0930" → (9×3600+30×60)×1000 = 34,200,000. "2460", any other
	 * length or non-digits give 0.
	 */
	private long getTime_milis(int id)
	{
		EditText et=(EditText)findViewById(id);
		String str=et.getText().toString().trim();

		if (str.length()!=4)
		{
			return 0;
		}
		
		long time=0;
		
		try
		{
			int h=Integer.valueOf(str.substring(0,2));
			int m=Integer.valueOf(str.substring(2,4));
			
			if ((h<0) || (h>=24) || (m<0) || (m>=60))
			{
				time=0;
			}
			else
			{
				time=(h*3600+m*60)*1000;
			}
		}
		catch (NumberFormatException e)
		{
			time=0;
		}
		
		return time;
	}	
	
	/**
	 * Inverse of the parser: 34,200,000 → 570 min → "09:30"; under one minute gives "". Callers
	 * remove the colon for the edits.
	 */
	public static String getTimeString(long time_miliss)
	{
		String str;
		if (time_miliss<60000L)
		{
			str="";
		}
		else
		{
			int min=(int)(time_miliss/60000);
			int m=(int)(min%60);
			int h=(int)(min/60);
	
			str=String.format("%02d:%02d", h, m);
		}
		
		return str;
	}
	
	/**
	 * Whole numbers only: "0120" → 120, while "95.5" or empty text → 0.
	 */
	private int getSpeedValue()
	{
		EditText et=(EditText)findViewById(R.id.cruisingSpeedEdit);
		String str=et.getText().toString().trim();

		if (str.isEmpty())
		{
			return 0;
		}
		
		int speed=0;
		
		try
		{
			speed=Integer.valueOf(str);
		}
		catch (NumberFormatException e)
		{
			speed=0;
		}
		
		return speed;
	}	
	
	private int getPersons()
	{
		// A missing or non-numeric person count is stored as 0.
		EditText et=(EditText)findViewById(R.id.personsOnBoard);
		String str=et.getText().toString().trim();
				
		if (str.isEmpty())
		{
			return 0;
		}
		
		int persons=0;
		
		try
		{
			persons=Integer.valueOf(str);
		}
		catch (NumberFormatException e)
		{
			persons=0;
		}
		
		return persons;
	}
	
	/**
	 * New plan: the active aircraft and pilot are filled in on the UI thread before the watchers
	 * from onCreate exist.
	 */
	private void onNewFPL()
	{
		mAircraft = AircraftItem.GetActiveAircraft(FlightPlanEditActivity.this);
		if (mAircraft==null)
		{
			mAircraft=new AircraftItem();
		}
		
		PilotItem.GetActivePilot(mPIC, FlightPlanEditActivity.this, 1);

		fillAircraftItems();
		setAircraftCruisingSpeed();
		fillPilotItems();
	}
	
	private void onEditFPLThread(final long id)
	{
		// On failure the worker sends a 47 toast and then 2, which closes the screen.
		mProgressDialog=ProgressDialog.show(this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait), true);
		
		Thread thread=new Thread()
		{			
			public void run()
			{
				FlightPlanDatabase db=new FlightPlanDatabase();
				if (db.open(true)!=0)
				{
					MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "");
					//hide dialog and close
					MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
					return;
				}
				
				// The database is closed before the result is checked, so it is closed on both
				// paths.
				mEditedFPL=db.getFlightPlan(id);
				db.close();
				
				if (mEditedFPL==null)
				{
					MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "");
					//hide dialog and close
					MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
					return;
				}
				
				MyPrefs.SendMessage(92, ACTION_FROM_FPL_LIST, mHandlerProgress, "");				
				//hide dialog
				MyPrefs.SendMessage(61, 0, mHandlerProgress, "");
			}
		};
		thread.start();
	}
	
	/**
	 * Restores the fields first and the views after them. The setText calls fire the watchers from
	 * onCreate, which can clear restored airport tokens and rewrite the automatic text;
	 * otherInfoAuto is written after them, so it ends up with the stored text.
	 */
	private boolean fillFlightPlan(FlightPlanDef fpl)
	{
		if (fpl==null)
		{
			return false;
		}
		
		//mBtnRouteName
		mRouteName=fpl.mBtnRouteName;
		
		//mBtnRoutePath
		mRoutePath=fpl.mBtnRoutePath;
		
		//mBtnRouteName
		((Button)findViewById(R.id.routeButton)).setText(mRouteName);
		((Button)findViewById(R.id.routeButton)).setTextColor(COLOR_ITEM_FILLED_FRON_FPL);
		
		//mBtnAircraftReg
		mAircraft.mRegistration=fpl.mBtnAircraftReg;
		((Button)findViewById(R.id.aircraftButton)).setText(mAircraft.mRegistration);
		((Button)findViewById(R.id.aircraftButton)).setTextColor(COLOR_ITEM_FILLED_FRON_FPL);
				
		//mBtnPilotName
		mPIC.mName=fpl.mBtnPilotName;
		mPIC.mSurname=fpl.mBtnPilotSurname;
		((Button)findViewById(R.id.pilotButton)).setText(mPIC.mName+" "+mPIC.mSurname);
		((Button)findViewById(R.id.pilotButton)).setTextColor(COLOR_ITEM_FILLED_FRON_FPL);
			
		//mOtherInfoDEP
		mOtherInfoDEP=fpl.mOtherInfoDEP;
			
		//mOtherInfoDEST
		mOtherInfoDEST=fpl.mOtherInfoDEST;
			
		//mOtherInfoEET
		mOtherInfoEET=fpl.mOtherInfoEET;
			
		//mOtherInfoTYP
		mOtherInfoTYP=fpl.mOtherInfoTYP;
			
		//mOtherInfoALTN1
		mOtherInfoALTN1=fpl.mOtherInfoALTN1;
			
		//mOtherInfoALTN2
		mOtherInfoALTN2=fpl.mOtherInfoALTN2;
		
		//mOtherInfoRMK_Phone
		mOtherInfoRMK_Phone=fpl.mOtherInfoRMK_Phone;
		
		mWakeTurbulence=fpl.mFPL_AFCT.mWakeTurbulence;
		mEquipments=fpl.mFPL_AFCT.mEquipments;
		mSurveillances=fpl.mFPL_AFCT.mSurveillances;
		mFlightRules=fpl.mFPL_AFCT.mFlightRules;
		mTypeOfFlight=fpl.mFPL_AFCT.mTypeOfFlight;
		mOtherInfoAircraft=fpl.mFPL_AFCT.mOtherInfo;
		
		mNumber=fpl.mNumber;
		mLevelType=fpl.mFPL_AFCT.mLevelType;
		mCruisingSpeedType=fpl.mSpeedType;		
		
		// The aircraft part of the stored plan is written to the views.
		fpl.mFPL_AFCT.setValues(getWindow().getDecorView());
	
		// A stored date of 0 shows as a blank edit.
		fillDateOfFlight(fpl.mDateOfFlight);
				
		//R.id.numberButton
		if (mNumber>0)
		{
			((Button)findViewById(R.id.numberButton)).setText(""+mNumber);
		}
		
		//R.id.typeOfAircraftEdit	
		((EditText)findViewById(R.id.typeOfAircraftEdit)).setText(fpl.mTypeOfAircraft);
		
		//R.id.AircraftIdentEdit
		((EditText)findViewById(R.id.AircraftIdentEdit)).setText(fpl.mAircraftIdent);
					
		//R.id.departureAirportEdit
		((EditText)findViewById(R.id.departureAirportEdit)).setText(fpl.mDepAPT);
		
		//R.id.departureTimeEdit
		((EditText)findViewById(R.id.departureTimeEdit)).setText(getTimeString(fpl.mDepTime).replaceAll(":", ""));
		
		//mSpeedValue
		setCruisingSpeed(mCruisingSpeedType, fpl.mSpeedValue);
			
		//R.id.routeEdit
		((EditText)findViewById(R.id.routeEdit)).setText(fpl.mRoute);
		
		//R.id.destinationAirportEdit
		((EditText)findViewById(R.id.destinationAirportEdit)).setText(fpl.mDestAPT);
			
		//mTotalEET
		((EditText)findViewById(R.id.totalEETEdit)).setText(getTimeString(fpl.mTotalEET).replaceAll(":", ""));
			
		//mALTN1
		((EditText)findViewById(R.id.altnAirport1)).setText(fpl.mAltn1APT);
			
		//mALTN2
		((EditText)findViewById(R.id.altnAirport2)).setText(fpl.mAltn2APT);
			
		//R.id.otherInfoAuto
		((EditText)findViewById(R.id.otherInfoAuto)).setText(fpl.mOtherInfoFIF);
		
		//R.id.otherInfoManual
		((EditText)findViewById(R.id.otherInfoManual)).setText(fpl.mOtherInfoUser);
		
		//R.id.endurance
		((EditText)findViewById(R.id.endurance)).setText(getTimeString(fpl.mEndurance).replaceAll(":", ""));
			
		//R.id.personsOnBoard
		if (fpl.mPersons>0)
		{
			((EditText)findViewById(R.id.personsOnBoard)).setText(""+fpl.mPersons);
		}
				
		//mRemarks
		((EditText)findViewById(R.id.remarks)).setText(fpl.mRemarks);
		
		//mPic
		((EditText)findViewById(R.id.pic)).setText(fpl.mPIC.toUpperCase());
		
		// No route is loaded on this path, so mRouteUsed is still false and the summary button
		// stays disabled.
		enableButtons();
		
		return true;
	}

	/**
	 * The menu lists the format descriptions, and the picked item's id indexes
	 * FileOpenActivity.EXPORT_ONE_FPL_AS.
	 */
	private void sendDlg()
	{
		String[] menuItems=new String[FileOpenActivity.EXPORT_ONE_FPL_AS.length];
		for (int i=0; i<FileOpenActivity.EXPORT_ONE_FPL_AS.length; i++)
		{
			menuItems[i]=FileOpenActivity.getFileTypeDescription(FileOpenActivity.EXPORT_ONE_FPL_AS[i]);
		}
		
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1, 1);
		
		cm.setType(3);
		cm.setRootTitle(getString(R.string.ContextMenu_SelectFormat));
		cm.setItems(menuItems);
		
		CustomMenuDlg dlg=new CustomMenuDlg(this, cm, 
				-1,
			new OnMenuItemClickListener()
			{
				@Override
				public void menuItemPressed(int id, int priority)
				{
					sendFPLThread(FileOpenActivity.EXPORT_ONE_FPL_AS[id]);
				}
			},
			new OnDetachedFromWindow()
			{
				@Override
				public void detachedFromWindow()
				{
				}
			},
			mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
		{
			dlg.show();
		}
	}
	
	private void exportFPLActivity()
	{
		// The file activity returns the directory, file name and file type under EXPORT_ACTIVITY.
		Intent i=new Intent(this,FileOpenActivity.class);
		i.putExtra("Type", 18);
		startActivityForResult(i, EXPORT_ACTIVITY);
	}
	
	private void copyFPLToClipboard()
	{
		FlightPlanDef fpl=getFPL();
	
		if (fpl!=null)
		{
			// The clipboard gets the plan's text form, with a toast on success.
			String text=fpl.toString(this);
			
			ClipboardManager clipboard=(ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData clip=ClipData.newPlainText("text", text);
			clipboard.setPrimaryClip(clip);
			
			InfoEngine.Toast(this, R.string.dialogs_TextCopied, Toast.LENGTH_LONG);
		}
	}
	
	private void saveFlightPlanAndFinish()
	{
		// On failure the screen stays open with the form unchanged.
		long itemID=save();
		if (itemID!=-1)
		{
			finishMyActivity(RESULT_OK, itemID);
		}
	}
	
	private void exportFPLThread(final String directory, final String fileName, final int format)
	{
		// The snapshot is taken on the UI thread before the worker starts, because getFPL reads
		// the views.
		final FlightPlanDef fpl=getFPL();
		
		FIFActivity.FixCurrentOrientation(this);
		
		mProgressDialog=ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
		Thread thread=new Thread()
		{
			public void run()
			{				

				// Export reports through mHandlerProgress; the 61 that follows closes the progress
				// dialog.
				FlightPlanDef.exportFlighPlan(FlightPlanEditActivity.this, mHandlerProgress, directory, fileName, fpl, format);
				
				//hide dialog
				MyPrefs.SendMessage(61, 0, mHandlerProgress, "");
			}
		};
		thread.start();
	}

	private void sendFPLThread(final int format)
	{
		final FlightPlanDef fpl=getFPL();
		
		FIFActivity.FixCurrentOrientation(this);
		
		mProgressDialog=ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
		Thread thread=new Thread()
		{
			public void run()
			{
				// Sending uses the same snapshot pattern and reports through mHandlerProgress, for
				// example with message 91 for email.
				FlightPlanDef.sendFlighPlan(FlightPlanEditActivity.this, mHandlerProgress, fpl, format);
				
				//hide dialog
				MyPrefs.SendMessage(61, 0, mHandlerProgress, "");
			}
		};
		thread.start();
	}
}
