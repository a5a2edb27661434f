/*
 * Edits one flight plan form, either prefilled from a saved route with an aircraft and the active
 * pilot, or loaded from the flight plan database by ID, and then saves, exports, sends or copies
 * it. Route prefill and database loading run on worker threads that only set fields and then post
 * codes to mHandlerProgress, which fills the views and dismisses the progress dialog on the main
 * thread. Airports without a valid ICAO code become ZZZZ with a DEP/, DEST/ or ALTN/ description.
 * These descriptions, the date, per-FIR EET, type, alternates and crew phone are merged into the
 * generated other-information field. Text watchers keep EET, other information, dinghy fields and
 * endurance colour in step with edits, and getFPL reads everything back from the views when saving
 * or exporting.
 */
package gps.ils.vor.glasscockpit.activities;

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
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanAircraft;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanDatabase;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanDef;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.logbook.PilotItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.route.RouteWPT;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.ICAOCodeValidator;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteCalculator;
import gps.ils.vor.glasscockpit.tools.RouteLeg;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class FlightPlanEditActivity extends Activity {
    /**
     * Internal action codes. Values 1 and 2 equal OPENED_FROM_ROUTE_LIST and OPENED_FROM_FPL_LIST,
     * so onCreate compares the caller's extra against them. All three are also the int carried by
     * handler message 92, where they pick which groups of views to fill.
     */
    private static final int ACTION_FROM_ROUTE_LIST = 1;
    private static final int ACTION_FROM_FPL_LIST = 2;
    private static final int ACTION_FILL_ROUTE_FIELDS = 3;
    /**
     * Holds the OPENED_FROM_KEY extra after onCreate; enableButtons reads it to lock the route
     * button when the form started from a route.
     */
    private int mOpenedFrom=-1;
    /**
     * Button text colours: black marks a pilot, aircraft or route picked in this session, grey one
     * restored from a saved plan by fillFlightPlan.
     */
    private static final int COLOR_ITEM_WAS_SELECTED = Color.BLACK;
    private static final int COLOR_ITEM_FILLED_FRON_FPL = Color.GRAY;

    /**
     * Intent extras read in onCreate. OPENED_FROM_KEY selects the start mode, the route keys and
     * AIRCRAFT_KEY feed route mode, and FPL_ID_KEY feeds edit mode. The two route keys are also
     * expected back from the route list in onActivityResult.
     */
    public static final String OPENED_FROM_KEY = "OpenedFrom";
    public static final int OPENED_FROM_ROUTE_LIST = 1;
    public static final int OPENED_FROM_FPL_LIST = 2;
    public static final String ROUTE_NAME_KEY = "RouteName";
    public static final String ROUTE_PATH_KEY = "RoutePath";
    public static final String AIRCRAFT_KEY="AircraftKey";
    public static final String FPL_ID_KEY="FPL_ID";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int PILOT_LIST_ACTIVITY = 10101;
    private static final int AIRCRAFT_LIST_ACTIVITY=10102;
    private static final int SUMMARY_ACTIVITY=10103;
    private static final int EXPORT_ACTIVITY=10104;
    private static final int ROUTE_LIST_ACTIVITY=10105;

    /**
     * Lets getWPTNameForFPL accept two-character names for items of type 4, as
     * mPossibleUse2charsVOR does for type 1.
     */
    private static final boolean mPossibleUse2charsNDB=true;
    private static final boolean mPossibleUse2charsVOR=true;             // two-character beacon names are accepted in the route
    /**
     * Shown by each background task and cleared by dismissProgress when the handler receives code
     * 2 or 61.
     */
    private ProgressDialog mProgressDialog=null;
    private boolean mHideUI=false;
    /**
     * Database ID of the plan being edited; -1 marks a new plan, so save inserts a row instead of
     * updating one.
     */
    private long mID=-1;
    /**
     * Set once a route has been loaded into mCalculator; until then recalculateEET and
     * fillEETFields do nothing and the route summary button stays disabled.
     */
    private boolean mRouteUsed=false;

    private String mRouteName="";
    private String mRoutePath="";
    /**
     * Holds the legs built by fillAllRouteFields and supplies total EET, endurance, FIR legs and
     * the leg string for the summary screen.
     */
    private RouteCalculator mCalculator=null;
    /**
     * Route text of DCT-separated waypoint names; the airport strings below hold ICAO codes, ZZZZ
     * or nothing.
     */
    private String mRoute="";
    private NavItem[] mAltnAirports=null;
    private String mDeparture="";
    private String mDestination="";
    private String mALTN1="";
    private String mALTN2="";
    public static final String[] DEPRECATED_AFCT_OTHER_INFOS={"DEP/","DEST/","EET/","ALTN/"};
    /**
     * Generated other-information parts, each either empty or a complete item such as DEP/... or
     * EET/...; fillOtherInformationField joins them and getFPL stores them with the plan.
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
     * -1E06 is the not-set marker for this and the other doubles below, and every reader checks
     * for it before using the value.
     */
    private double mCruisingSpeed_kmh=-1E06;
    private PilotItem mPIC=new PilotItem();
    private AircraftItem mAircraft=new AircraftItem();
    private FlightPlanDef mEditedFPL=null; // variable is used just between threads, no need to remember
    /**
     * Selector codes stay -1 until set from an aircraft or a saved plan; the equipment and
     * surveillance arrays stay null when nothing is chosen, and mNumber 0 shows a blank button.
     */
    private int mFlightRules=-1;
    private int mTypeOfFlight=-1;
    private int mNumber=0;
    private int mWakeTurbulence=-1;
    private int mEquipments[]=null;
    private int mSurveillances[]=null;
    private int mCruisingSpeedType=-1;
    private int mLevelType=-1;
    /**
     * Reserves are kept in hours, converted from the minute preferences by loadLastValues;
     * mMinRestFuel is only passed through to the calculator.
     */
    private double mTimeReserve_h = -1E06;
    private double mRouteReserve_h = -1E06;
    private double mMinRestFuel = -1E06;
    private double mFuelFlow = -1E06;
    /**
     * Read from the UseALTN1ForRouteCalculating preference and passed as the last flag of the
     * endurance query in fillEETFields.
     */
    private boolean mUseALTN1=false;

    /**
     * The route thread's EET calculation uses the reserves and fuel flow loaded here. Route mode
     * parses an optional serialized aircraft and builds everything in a worker thread. FPL mode
     * either fills a new plan synchronously from the default aircraft and active pilot, or loads
     * the saved plan by ID in a worker thread. Any other value cancels. Watchers are attached
     * last, so the synchronous new-plan fill does not trigger them, while the threaded fills,
     * which reach the handler only after onCreate returns, do.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent activity;
        
        super.onCreate(savedInstanceState);
        mCalculator=new RouteCalculator();
        FIFActivity.SetScreen(this);
        setContentView(R.layout.flight_plan_edit);
        loadLastValues();
        loadUnits();

        activity=getIntent();
        // getExtras() is dereferenced directly, so callers must always supply extras.
        mOpenedFrom=activity.getExtras().getInt(OPENED_FROM_KEY, -1);
        switch(mOpenedFrom) {
        case ACTION_FROM_ROUTE_LIST:
            AircraftItem ac=null;
            if (activity.hasExtra(AIRCRAFT_KEY))
                ac=AircraftItem.parse(activity.getExtras().getString(AIRCRAFT_KEY));
            calculateRouteFieldsThread(activity.getExtras().getString(ROUTE_PATH_KEY), activity.getExtras().getString(ROUTE_NAME_KEY), ac);
            break;
        case ACTION_FROM_FPL_LIST:
            mID=activity.getExtras().getLong(FPL_ID_KEY, -1);
            // A negative or missing ID starts an empty plan instead of loading one.
            if(mID<0) {
                onNewFPL();
            }
            else
                onEditFPLThread(mID);
            break;
        default:
            finishMyActivity(RESULT_CANCELED, -1);
        }
        // Runs on every path, including the one that has just called finishMyActivity.
        setListeners();
    }


    /**
     * Back behaves like Cancel: it returns RESULT_CANCELED with itemID -1 and saves nothing.
     */
    @Override
    public void onBackPressed() {
        finishMyActivity(RESULT_CANCELED, -1);
    }

    /**
     * The menu key opens the app's custom menu dialog instead; returning false keeps the system
     * options menu from appearing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        prepareOptionsMenu(true);
        return false;
    }
    
    /**
     * Stores the minute preferences as hours, e.g. 45 becomes 0.75. The -1E06 marker passes
     * through unconverted, and a missing key gives 0 hours. Fuel flow and the alternate flag are
     * read as stored. A later fillAircraftItems call replaces mFuelFlow with the aircraft's own
     * value.
     */
    private void loadLastValues() {
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
        double reserveMinutes=prefs.getFloat("RouteSummaryReserveMinute", 0.0f);
        if(reserveMinutes==-1E06)
            mTimeReserve_h=-1E06;
        else
            mTimeReserve_h=reserveMinutes/60.0;
        reserveMinutes=prefs.getFloat("RouteSummaryRouteExtraTime", 0.0f);
        if(reserveMinutes==-1E06)
            mRouteReserve_h=-1E06;
        else
            mRouteReserve_h=reserveMinutes/60.0;
        mFuelFlow=prefs.getFloat("RouteSummaryFuelFlow", 0.0f);
        mUseALTN1=prefs.getBoolean("UseALTN1ForRouteCalculating", false);
    }
    
    private void loadUnits() {
    }

    /**
     * Any result other than RESULT_OK is ignored. For the pilot list, selectPilot runs on every OK
     * result, but the button turns black only when both name extras came back. An aircraft is
     * reloaded by ID from the logbook. The summary may return a new speed in knots and may have
     * changed the reserve preferences, so the preferences are reloaded before EET is recalculated.
     * An export result starts the file-writing thread, and a route result recalculates in the
     * background.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent activity) {
        super.onActivityResult(request, result, activity);
        if(result!=RESULT_OK)
            return;
        switch(request) {
        case PILOT_LIST_ACTIVITY:
            if(activity.hasExtra("PilotName") && activity.hasExtra("PilotSurname")) {
                Button button=((Button)findViewById(R.id.pilotButton));
                button.setTextColor(COLOR_ITEM_WAS_SELECTED);
            }
            selectPilot(activity.getExtras().getString("PilotName"), activity.getExtras().getString("PilotSurname"));
            break;
        case AIRCRAFT_LIST_ACTIVITY:
            if(activity.hasExtra("AircraftID")) {
                Button button=((Button)findViewById(R.id.aircraftButton));
                button.setTextColor(COLOR_ITEM_WAS_SELECTED);
                selectAircraft(activity.getExtras().getLong("AircraftID"));
            }
            break;
        case SUMMARY_ACTIVITY:
            if(activity.hasExtra("Speed_knot")) {
                float knots=activity.getExtras().getFloat("Speed_knot", -1E06f);
                setSpeed(knots);
            }
            loadLastValues(); // new reserve value could be set
            onEETValuesChanged();   // new reserve values could are set;
            break;
        case EXPORT_ACTIVITY:
            if(result==RESULT_OK && activity.hasExtra("FileName")) {
                exportFPLThread(activity.getExtras().getString("Directory"), activity.getExtras().getString("FileName"), activity.getExtras().getInt("FileType"));
            }
        case ROUTE_LIST_ACTIVITY:
            if(result==RESULT_OK && activity.hasExtra(ROUTE_PATH_KEY) && activity.hasExtra(ROUTE_NAME_KEY)) {
                Button button=((Button)findViewById(R.id.routeButton));
                button.setTextColor(COLOR_ITEM_WAS_SELECTED);
                routeSelectedThread(activity.getExtras().getString(ROUTE_PATH_KEY), activity.getExtras().getString(ROUTE_NAME_KEY));
            }
            break;
        default:
            break;
        }
    }

    /**
     * On-screen menu button; it opens the same menu as the menu key, but passes false so the
     * long-tap action is skipped.
     */
    public void onOptionMenuPressed(View view) {
        prepareOptionsMenu(false);
    }
    
    /**
     * Builds a two-column menu from R.menu.flight_plan_edit; nothing opens if creation fails or
     * the menu has no items.
     */
    private void prepareOptionsMenu(boolean longTap) {
        if(longTap) {
            FIFActivity.LongTapAction(100, this);
        }
        CustomMenu menu=new CustomMenu(this);
        menu.setType(1);
        menu.setColumnNum(2, 2);
        menu.setInteligentLandscape(true);
        if(menu.createMenu(R.menu.flight_plan_edit)==false)
            return;
        if(menu.getItemNum()<=0)
            return;
        openOptionsCustomMenu(menu);
    }

    /**
     * Only one custom menu dialog may be open at a time, and the dialog is not shown while the
     * activity is finishing.
     */
    private void openOptionsCustomMenu(CustomMenu menu) {
        if(CustomMenuDlg.isAlreadyOpened())
            return;
        CustomMenuDlg dlg=new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            public void menuItemPressed(int itemType, int itemPosition) {
                onCustomMenuItemPressed(itemType, itemPosition);
            }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
            public void detachedFromWindow() {
            }

        }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if(isFinishing()==false)
            dlg.show();
    }

    /**
     * Dispatches menu item IDs. Save closes the activity only if the database write succeeds.
     */
    private void onCustomMenuItemPressed(int itemType, int itemPosition) {
        switch(itemType) {
        case R.id.save:
            saveFlightPlanAndFinish();
            break;
        case R.id.export:
            exportFPLActivity();
            break;
        case R.id.copy_to_clip:
            copyFPLToClipboard();
            break;
        case R.id.send:
            sendDlg();
            break;
        default:
            break;
        }
    }
    
    /**
     * Copies the whole plan as text, built from the current view values through getFPL.
     */
    private void copyFPLToClipboard() {
        FlightPlanDef fpl=getFPL();
        if(fpl==null)
            return;
        String text=fpl.toString(this);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
        InfoEngine.Toast(this, R.string.dialogs_TextCopied, 1);
    }

    
    /**
     * Runs on the main thread and is the only place where worker results reach the views. Code 2
     * closes the activity as cancelled. Code 61 ends a task by dismissing the progress dialog and
     * refreshing the buttons. Codes 3 and 47 show a toast from text or from a string resource.
     * Code 91 e-mails the file named in message along with message2. Code 92 fills views for the
     * action held in the "total" int. Workers send 92 before 61, so the views are filled before
     * the progress dialog disappears.
     */
    Handler mHandlerProgress=new Handler() {
        public void handleMessage(Message msg) {
            String message=msg.getData().getString("message");
            int param=msg.getData().getInt("total");
            if(message==null)
                message="";
            switch(msg.what) {
            case 2:     // finish activity
                dismissProgress();
                finishMyActivity(RESULT_CANCELED, -1);
                break;
            case 61:    // background work done
                dismissProgress();
                enableButtons();
                break;
            case 3:     // toast with text
                InfoEngine.Toast(FlightPlanEditActivity.this, message, 1);
                break;
            case 91:    // send file by e-mail
                Tools.SendFileByEmail(FlightPlanEditActivity.this, message, msg.getData().getString("message2"));
                break;
            case 47:    // toast with string resource
                InfoEngine.Toast(FlightPlanEditActivity.this, getString(param), 1);
                break;
            // Route mode fills every group, including today's UTC date, which only this mode sets.
            // FPL mode copies mEditedFPL into the form. A newly chosen route refreshes only the
            // EET, route and other-information fields, and leaves aircraft and pilot as they are.
            case 92:    // fill UI items, param is the action
                switch(param) {
                case 0:
                    break;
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
                default:
                    break;
                }
                break;
            }
        }
    };

    
    /**
     * Writes today's UTC date as YYMMDD; the date watcher then rebuilds other information with the
     * matching DOF item.
     */
    private void fillToday() {
        Calendar now=Calendar.getInstance(TimeZone.getTimeZone("GMT")); // UTC
        EditText dateOfFlightEdit=(EditText) findViewById(R.id.dateOfFlightEdit);
        dateOfFlightEdit.setText(getDateOfFlightString(now));
    }

    /**
     * Shows the symbol of the speed type on the button and its hint in the speed field; the number
     * already in the field is not touched.
     */
    private void setCruisingSpeedType(int type) {
        Button button=((Button)findViewById(R.id.cruisingSpeedButton));
        button.setText(FlightPlanDef.getCruisingSpeedSymbol(type));
        EditText editText=((EditText)findViewById(R.id.cruisingSpeedEdit));
        editText.setHint(FlightPlanDef.getCruisingSpeedHint(type));
    }
    
    /**
     * 0 or less shows a single space, so the button has no number.
     */
    private void setNumberButton(int number) {
        Button button=((Button)findViewById(R.id.numberButton));
        String text=" ";
        if(number>0)
            text=String.valueOf(number);
        button.setText(text);
    }
    
    /**
     * For a new plan, the default aircraft (or an empty one) and the pilot from
     * PilotItem.GetActivePilot fill the form directly on the UI thread. No route is involved, so
     * no EET is calculated.
     */
    private void onNewFPL() {
        mAircraft=AircraftItem.getDefaultAircraft(this);
        if(mAircraft==null)
            mAircraft=new AircraftItem();
        PilotItem.GetActivePilot(mPIC, this, 1);
        fillAircraftItems();
        setAircraftCruisingSpeed();
        fillPilotItems();
    }

    /**
     * After an aircraft is picked, fills its fields, resets the speed from its cruise TAS and
     * recalculates EET with that speed.
     */
    private void setAircraft() {
        fillAircraftItems();
        setAircraftCruisingSpeed();
        onEETValuesChanged();
    }
    
    /**
     * Picks the speed type from the app's speed unit. Unit 1 gives type 0 (km/h, converted from
     * the aircraft's knots), and anything else gives type 1 (knots as stored). The -1E06 marker is
     * kept, so an aircraft without a cruise speed leaves the field empty. The type codes here run
     * opposite to convertSpeed's unit codes, where 0 is knots and 1 is km/h.
     */
    private void setAircraftCruisingSpeed() {
        float speed=-1E06f;
        if(NavigationEngine.getSpeedUnit()!=1) {
            mCruisingSpeedType=1;   // knots
            speed=mAircraft.cruiseTAS_kt;
        }
        else {
            mCruisingSpeedType=0;   // km/h
            if(mAircraft.cruiseTAS_kt!=-1E06f)
                speed=NavigationEngine.convertSpeed(mAircraft.cruiseTAS_kt, 0, 1);
        }
        setCruisingSpeed(mCruisingSpeedType, speed);
    }
    
    /**
     * Sets the type display and the value text together, with the value formatted by
     * getCruisingSpeedString.
     */
    private void setCruisingSpeed(int speedType, float value) {
        setCruisingSpeedType(speedType);
        EditText editText=((EditText)findViewById(R.id.cruisingSpeedEdit));
        editText.setText(getCruisingSpeedString(speedType, value));
    }

    /**
     * Takes a speed in knots, from the summary screen, and writes it in the current speed type.
     * For types other than 0 and 1 nothing changes and EET is not recalculated.
     */
    private void setSpeed(float knots) {
        switch(mCruisingSpeedType) {
        case 0:
            setCruisingSpeed(mCruisingSpeedType, NavigationEngine.convertSpeed(knots, 0, 1));
            break;
        case 1:
            setCruisingSpeed(mCruisingSpeedType, knots);
            break;
        default:
            return;
        }
        onEETValuesChanged();
    }
    
    /**
     * Recreates a missing pilot so the texts never read null. The PIC field is uppercased, and the
     * phone remark and other information are rebuilt because the phone belongs to the pilot.
     */
    private void fillPilotItems() {
        if(mPIC==null)
            mPIC=new PilotItem();
        Button button=((Button)findViewById(R.id.pilotButton));
        button.setText(mPIC.mName+" "+mPIC.mSurname);
        TextView text=((TextView)findViewById(R.id.pic));
        text.setText((mPIC.mName+" "+mPIC.mSurname).toUpperCase());
        fillOtherInfoPhone();
        fillOtherInformationField();
    }
    
    /**
     * Copies the aircraft's registration (only letters, digits and spaces kept), designator and
     * flight plan defaults into the views and the selector fields, replacing any earlier choices
     * made on this form.
     */
    private void fillAircraftItems() {
        if(mAircraft==null)
            mAircraft=new AircraftItem();
        Button button=((Button)findViewById(R.id.aircraftButton));
        button.setText(mAircraft.registration);
        EditText editText=((EditText)findViewById(R.id.AircraftIdentEdit));
        editText.setText(removeAllBadCharForFPL(mAircraft.registration));
        editText=((EditText)findViewById(R.id.typeOfAircraftEdit));
        editText.setText(mAircraft.designator);
        setAircraftCruisingSpeed();
        mOtherInfoTYP="";
        // TYP/ with the aircraft name is added only for ZZZZ or ULAC designators, and not when the
        // aircraft's own other info already carries a TYP/ item, so the item never appears twice.
        if(mAircraft.designator.equalsIgnoreCase("ZZZZ") || mAircraft.designator.equalsIgnoreCase("ULAC")) {
            if(mAircraft.name.isEmpty()==false && mAircraft.FPL_AFCT.otherInfo.toUpperCase().contains("TYP/")==false)
                mOtherInfoTYP="TYP/"+mAircraft.name;
        }
        mWakeTurbulence=mAircraft.FPL_AFCT.wakeTurbulence;
        mEquipments=mAircraft.FPL_AFCT.equipments;
        mSurveillances=mAircraft.FPL_AFCT.surveillances;
        mFlightRules=mAircraft.FPL_AFCT.flightRules;
        mTypeOfFlight=mAircraft.FPL_AFCT.typeOfFlight;
        mLevelType=mAircraft.FPL_AFCT.levelType;
        mOtherInfoAircraft=mAircraft.FPL_AFCT.otherInfo;

        if(mAircraft.FPL_AFCT!=null)
            mAircraft.FPL_AFCT.setValues(getWindow().getDecorView());

        // The aircraft's cruise fuel flow is divided by the AircraftItem.litreTo factor for the
        // consumptionselect unit and engine type. The result is written back into mAircraft and
        // into mFuelFlow; an aircraft without a flow leaves the marker.
        if(mAircraft.cruiseFuelFlow_l!=-1E06f) {
            SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
            int selectedUnit=Integer.valueOf(prefs.getString("consumptionselect", "0"));
            mAircraft.cruiseFuelFlow_l/=AircraftItem.litreTo(selectedUnit, mAircraft.engineType);
            mFuelFlow=mAircraft.cruiseFuelFlow_l;
        }
        else
            mFuelFlow=-1E06;
    }

    /**
     * Looks up the full pilot record for the returned names, so the phone number used in the RMK
     * item matches that pilot.
     */
    private void selectPilot(String name, String surname) {
        mPIC.mName=name;
        mPIC.mSurname=surname;
        PilotItem.readPilotFromDatabase(mPIC);
        fillPilotItems();
    }
    
    /**
     * Reads the aircraft from the logbook and closes it before updating the form; if the logbook
     * can't be opened, a toast is shown and the current aircraft stays.
     */
    private void selectAircraft(long id) {
        Logbook log=new Logbook();
        if(log.Open(false)==false) {
            InfoEngine.Toast(this, R.string.dialogs_DatabaseOpeningError, 1);
            return;
        }
        mAircraft=log.GetAircraft(id);
        log.Close();
        setAircraft();
    }
    
    /**
     * Every exit goes through here; itemID carries the saved plan ID, or -1.
     */
    private void finishMyActivity(int result, long id) {
        writeLastValues();
        Intent output=new Intent();
        output.putExtra("itemID", id);
        setResult(result, output);
        finish();
    }

    /**
     * Route mode worker. The progress dialog is shown on the UI thread first. The thread stores
     * the route name, the aircraft (the passed one if it has a registration, else the default),
     * the active pilot and the phone remark in fields, then builds all route data. It posts 92
     * then 61 on success, or 2 on failure, which closes the activity. Views are only touched later
     * by the handler.
     */
    private void calculateRouteFieldsThread(final String routePath, final String routeName, final AircraftItem ac) {
        mProgressDialog=ProgressDialog.show(this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait), true); // in UI thread
        Thread thread=new Thread() {
            public void run() {
                mRouteName=routeName;
                mRoutePath=routePath;
                if(ac==null || ac.registration.isEmpty()==true) {
                    mAircraft=AircraftItem.getDefaultAircraft(FlightPlanEditActivity.this);
                    if(mAircraft==null)
                        mAircraft=new AircraftItem();
                }
                else
                    mAircraft=ac;
                PilotItem.GetActivePilot(mPIC, FlightPlanEditActivity.this, 1);
                fillOtherInfoPhone();
                if(fillAllRouteFields(routePath, routeName)==true) {
                    Tools.SendMessage(92, ACTION_FROM_ROUTE_LIST, mHandlerProgress, "");
                    Tools.SendMessage(61, 1, mHandlerProgress, "");
                }
                else
                    Tools.SendMessage(2, RESULT_CANCELED, mHandlerProgress, "");
            }
        };
        thread.start();
    }
    
    /**
     * Worker-side builder. It reads the alternates, loads every waypoint of the route from the FIF
     * database into RouteWPT items, derives the airport codes and route text, feeds mCalculator
     * with the first alternate and computes EET. The cursor and database are closed on every path,
     * and each read failure posts a toast code and returns false. The first alternate takes part
     * only when its name is not empty.
     */
    private boolean fillAllRouteFields(String routePath, String routeName) {
        NavItem airport=null;
        if(fillAltnAirportsFromRoute(routePath, routeName)==false)
            return(false);
        FIFDatabase fif=new FIFDatabase();
        if(fif.OpenForReadOnly()==false) {
            Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "");
            return(false);
        }
        ArrayList<RouteWPT> list=new ArrayList<RouteWPT>();
        Cursor cursor=fif.GetRouteItemCursor(routePath, routeName);
        if(cursor==null) {
            fif.Close();
            Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "");
            return(false);
        }
        cursor.moveToFirst();
        while(cursor.isAfterLast()==false) {
            RouteWPT wpt=new RouteWPT();
            if(fif.FillWPItemForListBox(wpt, cursor, true)==false) {
                cursor.close();
                fif.Close();
                Tools.SendMessage(47, R.string.dialogs_DatabaseReadError, mHandlerProgress, "");
                return(false);
            }
            list.add(wpt);
            cursor.moveToNext();
        }
        cursor.close();
        fif.Close();
        if(mAltnAirports!=null && mAltnAirports[0].Name.isEmpty()==false)
            airport=mAltnAirports[0];
        
        if(fillRouteAirportsVariables(list)==false)
            return(false);
        if(mCalculator.fillArray(list, airport)==false)
                return(false);
        mRouteUsed=true;
        recalculateEET();
        return(true);
    }

    /**
     * Turns the route's two alternates into codes. An empty name gives an empty code, and a type 8
     * item with a code accepted by ICAOCodeValidator gives that code. Anything else gives ZZZZ
     * plus an ALTN/ description. It indexes entries 0 and 1 directly, so readAltnAirports must
     * return at least two, and it always returns true.
     */
    private boolean fillAltnAirportsFromRoute(String routePath, String routeName) {
        mAltnAirports=RouteEdit.readAltnAirports(routePath, routeName);
        ICAOCodeValidator validator=new ICAOCodeValidator();
        if(mAltnAirports[0].Name.isEmpty()) {
            mALTN1="";
            mOtherInfoALTN1="";
        }
        else if(validator.validate(mAltnAirports[0].ICAOCode) && mAltnAirports[0].ItemType==8) {
            mALTN1=mAltnAirports[0].ICAOCode;
        }
        else {
            mALTN1="ZZZZ";
            mOtherInfoALTN1=createZZZZOtherInfoString("ALTN", mAltnAirports[0]);
        }
        if(mAltnAirports[1].Name.isEmpty()) {
            mALTN2="";
        }
        else if(validator.validate(mAltnAirports[1].ICAOCode) && mAltnAirports[1].ItemType==8) {
            mALTN2=mAltnAirports[1].ICAOCode;
        }
        else {
            mALTN2="ZZZZ";
            mOtherInfoALTN2=createZZZZOtherInfoString("ALTN", mAltnAirports[1]);
        }
        return(true);
    }
    
    // Fills departure, destination and route strings; airports without a valid ICAO code become ZZZZ
    // and are described in "other info".
    private boolean fillRouteAirportsVariables(ArrayList<RouteWPT> allWPTsList) {
        RouteWPT wpt;
        ICAOCodeValidator validator=new ICAOCodeValidator();

        mOtherInfoDEP="";
        mOtherInfoDEST="";
        mDeparture="";
        mDestination="";
        // Fewer than two waypoints cannot give both departure and destination, so the route is
        // rejected; with exactly two, the route text stays empty.
        int size=allWPTsList.size();
        if(size<2)
            return(false);
        if(size==2)
            mRoute="";
        else {
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
        // The nautical-mile preference is scaled by 1851.66 into metres for the nearest-beacon
        // search, e.g. the default 100.0 becomes 185166.
        float eliminateDistance=Float.valueOf(prefs.getString("maxnearestdistance", "100.0"))*1851.66f; // preference distance in nm
            mRoute="";
            // Only intermediate waypoints go into the route, each preceded by DCT with a final DCT
            // added, so departure, A, B, destination gives DCT A DCT B DCT.
            for(int i=1;i<size-1;i++) {
                wpt=allWPTsList.get(i);
                String name=getWPTNameForFPL(wpt.navItem, wpt.positionTypeForFPL, eliminateDistance, true);
                mRoute+=" DCT "+name;
            }
            mRoute+=" DCT";
            mRoute=mRoute.trim();
        }
        wpt=allWPTsList.get(0);
        // The first waypoint becomes a code only if it is type 8 and its code passes the
        // validator; otherwise it is ZZZZ with a DEP/ description.
        if(validator.validate(wpt.navItem.ICAOCode) && wpt.navItem.ItemType==8) {
            mDeparture=wpt.navItem.ICAOCode;
        }
        else {
            mDeparture="ZZZZ";
            mOtherInfoDEP=createZZZZOtherInfoString("DEP", wpt.navItem);
        }
        // The last waypoint follows the same rule, with a DEST/ description.
        wpt=allWPTsList.get(allWPTsList.size()-1);
        if(validator.validate(wpt.navItem.ICAOCode) && wpt.navItem.ItemType==8) {
            mDestination=wpt.navItem.ICAOCode;
        }
        else {
            mDestination="ZZZZ";
            mOtherInfoDEST=createZZZZOtherInfoString("DEST", wpt.navItem);
        }
        return(true);
    }

    // ICAO or user name of WPT, type of coordinates, remove spaces from coordinates
    public static String getWPTNameForFPL(NavItem item, int positionType, float distanceLimit, boolean removeSpaces) {
        // A name is taken first when the item qualifies. Types 1 and 4 need 3-character names, or
        // 2-character ones while the flags allow them. Type 5 needs a 5-character name, VFRIFR
        // other than 1, and a path that starts with World database and ends with WPTs. Everything
        // else starts empty.
        String name="";

        switch(item.ItemType) {
        case 1:
            if(item.Name.length()==3)
                name=item.Name;
            if(mPossibleUse2charsVOR && (item.Name.length()==2)) // two-character beacon names are accepted too
                name=item.Name;
            break;
        case 4:
            if(item.Name.length()==3)
                name=item.Name;
            if(mPossibleUse2charsNDB && (item.Name.length()==2)) // two-character beacon names are accepted too
                name=item.Name;
            break;
        case 5:
            if(item.VFRIFR!=1)
                if(item.Name.length()==5) {
                    if(item.Path.startsWith("World database") && item.Path.endsWith("WPTs"))
                        name=item.Name;
                }
            break;
        default:
            break;
        }
        
        switch(positionType) { // name is prefilled, now it can be replaced by coordinates or the nearest VOR/NDB
        // Position type 0 keeps a qualifying name, 1 always uses coordinates, and 2 and 3 ask
        // RouteEdit for the nearest VOR or NDB string within distanceLimit; other values keep the
        // prefilled name.
        case 0:
            if(name.isEmpty()==false)
                return(name);
            name=Tools.getRouteCoordinateString(item.Latitude, item.Longitude);
            break;
        case 1:
            name=Tools.getRouteCoordinateString(item.Latitude, item.Longitude);
            break;
        case 2:
            {
                FIFDatabase fif=new FIFDatabase(); // switch possible, open and close
                if(fif.OpenForReadOnly()==true) {
                    name=RouteEdit.getNearestVORString(fif, distanceLimit, item.ItemType, item.Latitude, item.Longitude);
                    fif.Close();
                }
            }
            break;
        case 3:
            {
                FIFDatabase fif=new FIFDatabase(); // switch possible, open and close
                if(fif.OpenForReadOnly()==true) {
                    name=RouteEdit.getNearestNDBString(fif, distanceLimit, item.ItemType, item.Latitude, item.Longitude);
                    fif.Close();
                }
            }
            break;
        default:
            break;
        }
        // Any empty result, including a database that failed to open, falls back to coordinates;
        // removeSpaces then strips every space.
        if(name.isEmpty())
            name=Tools.getRouteCoordinateString(item.Latitude, item.Longitude);
        if(removeSpaces)
            name=name.replaceAll(" ", "");
        return(name);
    }
    
    /**
     * Builds a ZZZZ description: prefix/, a name, a space, and the coordinates with spaces
     * removed. Types 0, 3 and 7 use the ICAO code. Type 8 uses Notes when its name contains its
     * ICAO code, and otherwise the name. An empty result falls back to the name. Characters other
     * than letters, digits and spaces are stripped, so a type 5 item named Field #2 with ALTN
     * gives ALTN/Field 2 followed by its coordinates; uppercasing happens later.
     */
    public static String createZZZZOtherInfoString(String name, NavItem item) {
        String result=name+"/";
        String added="";
        switch(item.ItemType) {
        case 0:
        case 3:
        case 7:
            added=item.ICAOCode;
            break;
        case 8:
            if(item.Name.contains(item.ICAOCode))
                added=item.Notes; // there airport can be described in other info!!!
            else
                added=item.Name;

            break;
        }
        if(added.isEmpty())
            added=item.Name;
        added=removeAllBadCharForFPL(added).trim();
        result+=added+" ";
        String coord=Tools.getRouteCoordinateString(item.Latitude, item.Longitude);
        coord=coord.replaceAll(" ", "");
        result+=coord;
        return(result);
    }
    
    /**
     * Either RMK/CREW CONTACT plus the pilot's phone, or empty when no phone is stored.
     */
    private void fillOtherInfoPhone() {
        if(mPIC.mTelephone.isEmpty())
            mOtherInfoRMK_Phone="";
        else
            mOtherInfoRMK_Phone="RMK/CREW CONTACT "+mPIC.mTelephone;
    }
    /**
     * Joins the generated parts in a fixed order: DEP, DEST, DOF from the date field, EET, TYP,
     * alternates, phone remark, then aircraft other info. The result is trimmed, uppercased and
     * written to the generated field, replacing its text. With two described alternates the second
     * loses its ALTN/ prefix, so ALTN/A ... and ALTN/B ... become the single item ALTN/A ... B
     * ....
     */
    private void fillOtherInformationField() {
        String str="";
        if(mOtherInfoDEP.isEmpty()==false)
            str+=mOtherInfoDEP+" ";
        if(mOtherInfoDEST.isEmpty()==false)
            str+=mOtherInfoDEST+" ";
        String date=FlightPlanDef.getDOF(getDateOfFlight());
        if(date.isEmpty()==false)
            str+=date+" ";
        if(mOtherInfoEET.isEmpty()==false)
            str+=mOtherInfoEET+" ";
        if(mOtherInfoTYP.isEmpty()==false)
            str+=mOtherInfoTYP+" ";
        if(mOtherInfoALTN1.isEmpty()) {
            if(mOtherInfoALTN2.isEmpty()==false)
                str+=mOtherInfoALTN2+" ";
        }
        else {    // first alternate airpor is not empty
            if(mOtherInfoALTN2.isEmpty())
                str+=mOtherInfoALTN1+" ";
            else {
                str+=mOtherInfoALTN1+" ";
                String alt=mOtherInfoALTN2.replaceFirst("ALTN/", ""); // add just second altn airpot code without ALTN/ text
                str+=alt+" ";
            }
        }
        if(mOtherInfoRMK_Phone.isEmpty()==false)
            str+=mOtherInfoRMK_Phone+" ";
        if(mOtherInfoAircraft.isEmpty()==false)
            str+=mOtherInfoAircraft+" ";
        str=str.trim();
        str=str.toUpperCase();
        EditText otherInfoAuto=(EditText) findViewById(R.id.otherInfoAuto);
        otherInfoAuto.setText(str);
    }
    
    /**
     * Copies the route text, route name and four airport codes to the views; the airport watchers
     * fire here and clear a stored description unless the code is ZZZZ.
     */
    private void fillRouteFields() {
        EditText editText=((EditText)findViewById(R.id.routeEdit));
        editText.setText(mRoute);
        Button button=((Button)findViewById(R.id.routeButton));
        button.setText(mRouteName);
        editText=((EditText)findViewById(R.id.departureAirportEdit));
        editText.setText(mDeparture);
        editText=((EditText)findViewById(R.id.destinationAirportEdit));
        editText.setText(mDestination);
        editText=((EditText)findViewById(R.id.altnAirport1));
        editText.setText(mALTN1);
        editText=((EditText)findViewById(R.id.altnAirport2));
        editText.setText(mALTN2);
    }
    
    /**
     * Writes total EET and endurance from mCalculator with colons removed, to match the HHMM form
     * parsed by getTime_milis(int); the marker gives an empty field. Other information is rebuilt
     * because EET/ may have changed, and writing the endurance field triggers checkEndurance.
     */
    private void fillEETFields() {
        if(mRouteUsed==false)
            return;
        double value;
        EditText editText=(EditText) findViewById(R.id.totalEETEdit);
        value=mCalculator.getEstimatedElapsedTime_h(true, false, false, false);
        if(value!=-1E06) {
            String txt=RouteSummary.formatHourTimeToString(value);
            txt=txt.replaceAll(":", "");
            editText.setText(txt);
        }
        else
            editText.setText("");
        editText=(EditText) findViewById(R.id.endurance);
        value=mCalculator.getEstimatedElapsedTime_h(true, true, false, mUseALTN1);
        if(value!=-1E06) {
            String txt=RouteSummary.formatHourTimeToString(value);
            txt=txt.replaceAll(":", "");
            editText.setText(txt);
        }
        else
            editText.setText("");
        fillOtherInformationField();
    }
    
    /**
     * Rounds half up and zero-pads: types 0 and 1 get four digits and type 2 gets three. For
     * example, 120.4 as type 1 gives 0120, and 85.6 as type 2 gives 086. The marker or an unknown
     * type gives an empty string.
     */
    public static String getCruisingSpeedString(int type, float speed) {
        int val;
        if(speed==-1E06f) {
            return("");
        }
        else
            val=(int)(speed+0.5f);
        switch(type) {
        case 0:
            return(String.format("%04d", val));
        case 1:
            return(String.format("%04d", val));
        case 2:
            return(String.format("%03d", val));
        default:
            return("");
        }
    }

    /**
     * Reruns the route calculation with the current fuel flow, reserves and speed. It then
     * rebuilds EET/ from each regular leg that has a FIR, taking the elapsed hours to that leg,
     * rounding to minutes, wrapping at 24 h and appending HHMM after the FIR code. Example: a leg
     * in FIR X at 1.25 h gives 4500000 ms, 75 minutes, 0115, so EET/X0115, with later FIRs added
     * after a space. Without a route nothing happens, and a missing total leaves EET/ empty.
     */
    private boolean recalculateEET() {
        long time;
        if(mRouteUsed==false)
            return(true);
        mCalculator.calculate(1, -1E06, -1E06, mFuelFlow, mTimeReserve_h, mCruisingSpeed_kmh, mMinRestFuel, mRouteReserve_h);
        mOtherInfoEET="";
        double value=mCalculator.getEstimatedElapsedTime_h(true, false, false, false);
        if(value==-1E06)
            return(true);
        else {
            int size=mCalculator.getRegularLegsNum();
            String txt2;
            for(int i=0;i<size;i++) {
                RouteLeg leg=mCalculator.getLeg(i);
                if(leg.mFIR.isEmpty())
                    continue;
                time=getTime_milis(leg.mTotalEET_h);
                if(mOtherInfoEET.isEmpty())
                    mOtherInfoEET+="EET/"+leg.mFIR;
                else
                    mOtherInfoEET+=" "+leg.mFIR;
                // Milliseconds become whole minutes, then split into hours and minutes.
                time/=60000;
                int hour=(int)(time/60);
                int minute=(int)(time%60);
                if(minute>=60) {
                    minute=0;
                    hour++;
                }
                hour%=24;
                txt2=String.format("%02d%02d", hour, minute); // ZZZZ, not active airports could give over 24 hour!!!
                mOtherInfoEET+=txt2;
            }
            mOtherInfoEET=mOtherInfoEET.trim();
        }
        return(true);
    }
    
    /**
     * Route mode keeps the route button from being clicked; the summary button needs a calculated
     * route.
     */
    private void enableButtons() {
        Button vr;
        if(mOpenedFrom==ACTION_FROM_ROUTE_LIST) {
            vr=(Button) findViewById(R.id.routeButton);
            vr.setClickable(false);
        }
        ImageButton summary=(ImageButton) findViewById(R.id.routeSumaryButton);
        summary.setEnabled(mRouteUsed);
    }
    
    /**
     * Opens the aircraft list in selection mode with the current registration preselected; the
     * pick comes back as AircraftID.
     */
    public void onAircraftButtonPressed(View view) {
        Intent activity=new Intent(this, AircraftList.class);
        activity.putExtra("SelectItemPossible", true);
        if(mAircraft!=null)
            activity.putExtra("selectedRegistration", mAircraft.registration);
        startActivityForResult(activity, AIRCRAFT_LIST_ACTIVITY);
    }
    
    /**
     * The route list returns the route path and name, which routeSelectedThread loads in the
     * background.
     */
    public void onRouteButtonPressed(View view) {
        Intent activity=new Intent(this, RoutesList.class);
        activity.putExtra("SelectOnly", true);
        startActivityForResult(activity, ROUTE_LIST_ACTIVITY);
    }
    
    /**
     * Opens the pilot list in selection mode with the current pilot preselected; the pick comes
     * back as PilotName and PilotSurname.
     */
    public void onPilotButtonPressed(View view) {
        Intent activity=new Intent(this, PilotList.class);
        activity.putExtra("SelectItemPossible", true);
        if(mPIC!=null) {
            activity.putExtra("selectedPilotName", mPIC.mName);
            activity.putExtra("selectedPilotSurname", mPIC.mSurname);
        }
        startActivityForResult(activity, PILOT_LIST_ACTIVITY);
    }

    /**
     * Closes only if the save succeeds; a failed write leaves the form open with no message.
     */
    public void onSavePressed(View view) {
        saveFlightPlanAndFinish();
    }
    
    public void onCancelPressed(View view) {
        finishMyActivity(RESULT_CANCELED, -1);
    }
    
    /**
     * Changes only the speed type, not the number, so the EET recalculation reads the same digits
     * in the new unit: 0120 as knots gives about 222 km/h, while as km/h it stays 120.
     */
    public void onCruisingSpeedPressed(View view) {
        CustomMenu menu=new CustomMenu(this);
        menu.setColumnNum(1, 2);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.FPLEdit_CruisingSpeed));
        menu.setItems(FlightPlanDef.getCruisingSpeedsAll(this));
        // An exception while preselecting the stored value is swallowed, so the dialog still
        // opens.
        try {
            menu.findItem(mCruisingSpeedType).setSelected(true);
        }
        catch (Exception e) {}
        CustomMenuDlg dlg=new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            public void menuItemPressed(int itemType, int itemPosition) {
                mCruisingSpeedType=FlightPlanDef.getCruisingSpeed(itemType);
                setCruisingSpeedType(mCruisingSpeedType);
                onEETValuesChanged();
            }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
            public void detachedFromWindow() {
            }

        }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if(isFinishing()==false)
            dlg.show();
    }
    
    /**
     * Offers - and 1 to 10. The picked item's type is stored directly in mNumber, and 0 or less
     * leaves the button blank.
     */
    public void onNumberPressed(View view) {
        CustomMenu menu=new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setItemsGravity(17);
        menu.setRootTitle(getString(R.string.FPLEdit_Number));
        String[] strs={"-","1","2","3","4","5","6","7","8","9","10"};
        menu.setItems(strs);
        try {
            menu.findItem(mNumber).setSelected(true);
        }
        catch (Exception e) {}
        CustomMenuDlg dlg=new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            public void menuItemPressed(int itemType, int itemPosition) {
                mNumber=itemType;
                setNumberButton(mNumber);
            }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
            public void detachedFromWindow() {
            }

        }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if(isFinishing()==false)
            dlg.show();
    }

    /**
     * Stores the code returned by FlightPlanDef.getTypeOfFlight for the picked item and shows its
     * symbol on the button.
     */
    public void onTypeOfFlightPressed(View view) {
        CustomMenu menu=new CustomMenu(this);
        menu.setColumnNum(1, 2);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.FPLEdit_TypeOfFlight));
        menu.setItems(FlightPlanDef.getTypeOfFlightAll(this));
        try {
            menu.findItem(mTypeOfFlight).setSelected(true);
        }
        catch (Exception e) {}
        CustomMenuDlg dlg=new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            public void menuItemPressed(int itemType, int itemPosition) {
                mTypeOfFlight=FlightPlanDef.getTypeOfFlight(itemType);
                Button button=((Button)findViewById(R.id.typeOfFlightButton));
                button.setText(FlightPlanDef.getTypeOfFlightSymbol(mTypeOfFlight));
            }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
            public void detachedFromWindow() {
            }

        }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if(isFinishing()==false)
            dlg.show();
    }

    /**
     * Stores the flight rules code for the picked item and shows its symbol; getFPL saves it with
     * the plan.
     */
    public void onFlightRulesPressed(View view) {
        CustomMenu menu=new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.FPLEdit_FlightRules));
        menu.setItems(FlightPlanDef.getFlightRulesAll(this));
        try {
            menu.findItem(mFlightRules).setSelected(true);
        }
        catch (Exception e) {}
        CustomMenuDlg dlg=new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            public void menuItemPressed(int itemType, int itemPosition) {
                mFlightRules=FlightPlanDef.getFlightRules(itemType);
                Button button=((Button)findViewById(R.id.flightRulesButton));
                button.setText(FlightPlanDef.getFlightRulesSymbol(mFlightRules));
            }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
            public void detachedFromWindow() {
            }

        }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if(isFinishing()==false)
            dlg.show();
    }
    
    /**
     * Stores the wake turbulence category for the picked item and shows its symbol on the button.
     */
    public void onWakeTurbulencePressed(View view) {
        CustomMenu menu=new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.FPLEdit_WakeTurbulenceCat));
        menu.setItems(FlightPlanDef.getWakeTurbulenceAll(this));
        try {
            menu.findItem(mWakeTurbulence).setSelected(true);
        }
        catch (Exception e) {}
        CustomMenuDlg dlg=new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            public void menuItemPressed(int itemType, int itemPosition) {
                mWakeTurbulence=FlightPlanDef.getWakeTurbulence(itemType);
                Button button=((Button)findViewById(R.id.wakeTurbulenceButton));
                button.setText(FlightPlanDef.getWakeTurbulenceSymbol(mWakeTurbulence));
            }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
            public void detachedFromWindow() {
            }

        }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if(isFinishing()==false)
            dlg.show();
    }

    /**
     * Copies the equipment letters currently shown on the button.
     */
    public void onEquipmentCopyPressed(View view) {
        Button button=((Button) findViewById(R.id.equipmentButton));
        String str=button.getText().toString().trim();
        copy(str);
    }

    /**
     * Multi-select list of every equipment code, preselecting those in mEquipments. On confirm,
     * the selected IDs become mEquipments and the button shows their symbols joined. ID 0
     * overrides everything else: the array becomes just {0} and only its symbol is shown. A null
     * selection sets the array to null and empties the button.
     */
    public void onEquipmentPressed(View view) {
        final CustomMenu menu=new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.FPLEdit_Equipment));
        menu.setMultiSelect(true);
        for(int i=0;i<FlightPlanDef.mAllEquipments.length;i++) {
            String text=FlightPlanDef.getEquipmentSymbol(FlightPlanDef.mAllEquipments[i])+" - "+FlightPlanDef.getEquipmentName(FlightPlanDef.mAllEquipments[i], this);
            CustomMenu.Item item=menu.addMenuItem(FlightPlanDef.mAllEquipments[i], -1, text, "", -1);
            if(mEquipments==null)
                continue;
            for(int j=0;j<mEquipments.length;j++) {
                if(mEquipments[j]==FlightPlanDef.mAllEquipments[i]) {
                    item.setSelected(true);
                    break;
                }
            }
        }
        CustomMenuDlg dlg=new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            public void menuItemPressed(int itemType, int itemPosition) {
                String text="";
                int[] aircrafts=menu.getSelectedItemsID();
                if(aircrafts==null)
                    mEquipments=null;
                else {
                    mEquipments=new int[aircrafts.length];
                    for(int i=0;i<aircrafts.length;i++) {
                        if(aircrafts[i]==0) {    // no
                            text=FlightPlanDef.getEquipmentSymbol(aircrafts[i]);
                            mEquipments=new int[1];
                            mEquipments[0]=0;
                            break;
                        }
                        else {
                            text+=FlightPlanDef.getEquipmentSymbol(aircrafts[i]);
                            mEquipments[i]=aircrafts[i];
                        }
                    }
                }
                Button button=((Button)findViewById(R.id.equipmentButton));
                button.setText(text);
            }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
            public void detachedFromWindow() {
            }

        }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if(isFinishing()==false)
            dlg.show();
    }
    public void onSurvellianceCopyPressed(View view) {
        Button button=((Button) findViewById(R.id.surveillanceButton));
        String str=button.getText().toString().trim();
        copy(str);
    }
    /**
     * Like onEquipmentPressed, but no code is exclusive: every selected surveillance ID is kept
     * and its symbol appended.
     */
    public void onSurveillancePressed(View view) {
        final CustomMenu menu=new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.FPLEdit_Surveillance));
        menu.setMultiSelect(true);
        for(int i=0;i<FlightPlanDef.mAllSurveillances.length;i++) {
            String text=FlightPlanDef.getSurveillanceSymbol(FlightPlanDef.mAllSurveillances[i])+" - "+FlightPlanDef.getSurveillanceName(FlightPlanDef.mAllSurveillances[i], this);
            CustomMenu.Item item=menu.addMenuItem(FlightPlanDef.mAllSurveillances[i], -1, text, "", -1);
            if(mSurveillances==null)
                continue;
            for(int j=0;j<mSurveillances.length;j++) {
                if(mSurveillances[j]==FlightPlanDef.mAllSurveillances[i]) {
                    item.setSelected(true);
                    break;
                }
            }
        }
        CustomMenuDlg dlg=new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            public void menuItemPressed(int itemType, int itemPosition) {
                String text="";
                int[] equipments=menu.getSelectedItemsID();
                if(equipments==null)
                    mSurveillances=null;
                else {
                    mSurveillances=new int[equipments.length];
                    for(int i=0;i<equipments.length;i++) {
                        text+=FlightPlanDef.getSurveillanceSymbol(equipments[i]);
                        mSurveillances[i]=equipments[i];
                    }
                }
                Button button=((Button)findViewById(R.id.surveillanceButton));
                button.setText(text);
            }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
            public void detachedFromWindow() {
            }

        }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if(isFinishing()==false)
            dlg.show();
    }
    
    /**
     * Stores the level code and lets FlightPlanAircraft update the level views under the root
     * view.
     */
    public void onLevelPressed(View view) {
        CustomMenu menu=new CustomMenu(this);
        menu.setColumnNum(1, 2);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.FPLEdit_Level));
        menu.setItems(FlightPlanDef.getLevelsAll(this));
        try {
            menu.findItem(mLevelType).setSelected(true);
        }
        catch (Exception e) {}
        CustomMenuDlg dlg=new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            public void menuItemPressed(int itemType, int itemPosition) {
                mLevelType=FlightPlanDef.getLevel(itemType);
                FlightPlanAircraft.setLevelType(getWindow().getDecorView(), mLevelType);
            }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
            public void detachedFromWindow() {
            }
        }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if(isFinishing()==false)
            dlg.show();
    }
    
    /**
     * Copies the generated and manual other information joined by one space; the trims drop the
     * extra space when either part is empty.
     */
    public void onOtherInfoCopyPressed(View view) {
        EditText autoEdit=(EditText) findViewById(R.id.otherInfoAuto);
        String str1=autoEdit.getText().toString().trim();
        EditText manEdit=(EditText) findViewById(R.id.otherInfoManual);
        String str2=manEdit.getText().toString().trim();
        String all=str1+" "+str2;
        all=all.trim();
        copy(all);
    }

    /**
     * Lists the single-plan export formats. The chosen item's type indexes EXPORT_ONE_FPL_AS to
     * pick the format to send.
     */
    private void sendDlg() {
        final String[] types=new String[FileOpenActivity.EXPORT_ONE_FPL_AS.length];
        for(int i=0;i<FileOpenActivity.EXPORT_ONE_FPL_AS.length;i++) {
            String des=FileOpenActivity.getFileTypeDescription(FileOpenActivity.EXPORT_ONE_FPL_AS[i]);
            types[i]=des;
        }
        CustomMenu menu=new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.ContextMenu_SelectFormat));
        menu.setItems(types);
        CustomMenuDlg dlg=new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            public void menuItemPressed(int itemType, int itemPosition) {
                sendFPLThread(FileOpenActivity.EXPORT_ONE_FPL_AS[itemType]);
            }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
            public void detachedFromWindow() {
            }

        }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if(isFinishing()==false)
            dlg.show();
    }
    
    /**
     * The plan is read from the views here, on the UI thread, before the worker starts; the worker
     * only calls FlightPlanDef.sendFlighPlan with the handler and then posts 61 to end the
     * progress dialog.
     */
    private void sendFPLThread(final int type) {
        final FlightPlanDef fpl=getFPL();
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog=ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true); // in UI thread
        Thread thread=new Thread() {
            public void run() {
                FlightPlanDef.sendFlighPlan(FlightPlanEditActivity.this, mHandlerProgress, fpl, type);
                Tools.SendMessage(61, 0, mHandlerProgress, "");
            }
        };
        thread.start();
    }

    /**
     * Opens the file picker with Type 19; the chosen Directory, FileName and FileType come back
     * under EXPORT_ACTIVITY.
     */
    private void exportFPLActivity() {
        Intent activity;
        activity=new Intent(this, FileOpenActivity.class);
        activity.putExtra("Type", 19);
        startActivityForResult(activity, EXPORT_ACTIVITY);
    }

    /**
     * Same split as sendFPLThread: the snapshot is taken on the UI thread, and the worker writes
     * the file and posts 61.
     */
    private void exportFPLThread(final String exportDirectory, final String fileName, final int fileType) {
        final FlightPlanDef fpl=getFPL();
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog=ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true); // in UI thread
        Thread thread=new Thread() {
            public void run() {
                FlightPlanDef.exportFlighPlan(FlightPlanEditActivity.this, mHandlerProgress, exportDirectory, fileName, fpl, fileType);
                Tools.SendMessage(61, 0, mHandlerProgress, "");
            }
        };
        thread.start();
    }
    
    /**
     * Does nothing without calculated legs. It passes the legs with alternates, the aircraft as
     * JSON when it has a registration, the speed converted from km/h to knots, and the fuel flow,
     * each only when set. The returned speed and any changed reserves are applied in
     * onActivityResult.
     */
    public void onRouteSummaryButtonPressed(View view) {
        Intent activity;
        String legs=getRouteLegs();
        if(legs.length()==0)
            return;
        activity=new Intent(this, RouteSummary.class);
        activity.putExtra("RouteName", mRouteName);
        activity.putExtra("RouteLegs", legs);
        if(mAircraft!=null && mAircraft.registration.isEmpty()==false)
            activity.putExtra("RouteSummary.aircraftJson", AircraftItem.serialize(mAircraft));
        double value=getCruisingSpeed_kmh();
        if(value!=-1E06)
            activity.putExtra("Speed_knot", NavigationEngine.convertSpeed(value, 1, 0));
        if(mFuelFlow!=-1E06)
            activity.putExtra("FuelFlow", (float)mFuelFlow);
        startActivityForResult(activity, SUMMARY_ACTIVITY);
    }
    
    /**
     * Copies the route text as currently edited, not the generated mRoute.
     */
    public void onRouteCopyPressed(View view) {
        EditText routeEdit=(EditText) findViewById(R.id.routeEdit);
        String route=routeEdit.getText().toString().trim();
        copy(route);
    }

    /**
     * Regular legs and alternate legs joined by RouteCalculator.addALTN;
     * onRouteSummaryButtonPressed treats an empty result as no route.
     */
    private String getRouteLegs() {
        return(RouteCalculator.addALTN(mCalculator.getAllRegularLegs(), mCalculator.getALTNLegs()));
    }

    /**
     * Parses the speed field, accepting a comma as the decimal point, into km/h. Type 0 is taken
     * as is and type 1 is multiplied by 1.85166, so 100 knots gives 185.166. Other types or
     * unparsable text give -1E06.
     */
    private double getCruisingSpeed_kmh() {
        EditText editText=((EditText)findViewById(R.id.cruisingSpeedEdit));
        String str=editText.getText().toString().replaceAll(",", ".");
        double value;
        try {
            value=Double.valueOf(str);
            switch(mCruisingSpeedType) {
                case 0:
                    break;
                case 1:
                    value*=1.85166f;    // knots to km/h
                    break;
                default:
                    return(-1E06);
            }
        }
        catch (NumberFormatException e) {
            return(-1E06);
        }
        return(value);
    }
    
    /**
     * Inserts when mID is negative, taking the new ID from fpl.mID after saveFpl, and otherwise
     * updates row mID. The open and both writes report success as 0. A failed write closes the
     * database, and any failure returns -1.
     */
    private long save() {
        long id;
        FlightPlanDef fpl=getFPL();
        FlightPlanDatabase db = new FlightPlanDatabase();
        if(db.open(true)!=0)
            return(-1);
        if(mID<0) {
            if(db.saveFpl(fpl)==0)
                id=fpl.mID;
            else {
                db.close();
                return(-1);
            }
        }
        else {
    		if(db.updateFpl(fpl, mID)==0)
    			id=mID;
    		else {
                db.close();
    			return(-1);
    		}
        }
        db.close();
        return(id);
    }
    
    private void saveFlightPlanAndFinish() {
        long id=save();
        if(id!=-1)
            finishMyActivity(RESULT_OK, id);
    }
    
    /**
     * Builds a snapshot of the whole form. Selector codes and generated parts come from fields,
     * then mFPL_AFCT.getValues and the views supply the rest, so this must run on the UI thread.
     * Times are HHMM fields turned into milliseconds since midnight, and invalid ones become 0.
     */
    private FlightPlanDef getFPL() {
        FlightPlanDef fpl=new FlightPlanDef();
        fpl.mID=mID;
        fpl.mBtnRouteName=mRouteName;
        fpl.mBtnRoutePath=mRoutePath;
        if(mAircraft!=null)
            fpl.mBtnAircraftReg=mAircraft.registration;
        else
            fpl.mBtnAircraftReg="";
        if(mPIC!=null) {
            fpl.mBtnPilotName=mPIC.mName;
            fpl.mBtnPilotSurname=mPIC.mSurname;
        }
        else {
            fpl.mBtnPilotName="";
            fpl.mBtnPilotSurname="";
        }
        fpl.mOtherInfoDEP=mOtherInfoDEP;
        fpl.mOtherInfoDEST=mOtherInfoDEST;
        fpl.mOtherInfoEET=mOtherInfoEET;
        fpl.mOtherInfoTYP=mOtherInfoTYP;
        fpl.mOtherInfoALTN1=mOtherInfoALTN1;
        fpl.mOtherInfoALTN2=mOtherInfoALTN2;
        fpl.mOtherInfoRMK_Phone=mOtherInfoRMK_Phone;
        fpl.mFPL_AFCT.wakeTurbulence=mWakeTurbulence;
        fpl.mFPL_AFCT.equipments=mEquipments;
        fpl.mFPL_AFCT.surveillances=mSurveillances;
        fpl.mFPL_AFCT.flightRules=mFlightRules;
        fpl.mFPL_AFCT.typeOfFlight=mTypeOfFlight;
        fpl.mFPL_AFCT.levelType=mLevelType;
        fpl.mFPL_AFCT.otherInfo=mOtherInfoAircraft;
        fpl.mFPL_AFCT.getValues(getWindow().getDecorView()); // read the current values from the UI items
        fpl.mDateOfFlight=getDateOfFlight();
        EditText editText;
        editText=(EditText)findViewById(R.id.AircraftIdentEdit);
        fpl.mAircraftIdent=editText.getText().toString().trim();
        fpl.mNumber=mNumber;
        editText=(EditText)findViewById(R.id.typeOfAircraftEdit);
        fpl.mTypeOfAircraft=editText.getText().toString().trim();
        editText=(EditText)findViewById(R.id.departureAirportEdit);
        fpl.mDepAPT=editText.getText().toString().trim();
        fpl.mDepTime=getTime_milis(R.id.departureTimeEdit);
        fpl.mSpeedType=mCruisingSpeedType;
        fpl.mSpeedValue=getSpeedValue();
        editText=(EditText)findViewById(R.id.routeEdit);
        fpl.mRoute=editText.getText().toString().trim();
        editText=(EditText)findViewById(R.id.destinationAirportEdit);
        fpl.mDestAPT=editText.getText().toString().trim();
        fpl.mTotalEET=getTime_milis(R.id.totalEETEdit);
        editText=(EditText)findViewById(R.id.altnAirport1);
        fpl.mAltn1APT=editText.getText().toString().trim();
        editText=(EditText)findViewById(R.id.altnAirport2);
        fpl.mAltn2APT=editText.getText().toString().trim();
        editText=(EditText)findViewById(R.id.otherInfoAuto);
        fpl.mOtherInfoFIF=editText.getText().toString().trim();
        editText=(EditText)findViewById(R.id.otherInfoManual);
        fpl.mOtherInfoUser=editText.getText().toString().trim();
        fpl.mEndurance=getTime_milis(R.id.endurance);
        fpl.mPersons=getPersons();
        editText=(EditText)findViewById(R.id.remarks);
        fpl.mRemarks=editText.getText().toString().trim();
        editText=(EditText)findViewById(R.id.pic);
        fpl.mPIC=editText.getText().toString().trim();
        editText=(EditText)findViewById(R.id.notesForUser);
        fpl.mNotes=editText.getText().toString().trim();
        return(fpl);
    }

    /**
     * The speed is reread from its field before recalculating, and the EET fields are written
     * afterwards from the new result.
     */
    private void onEETValuesChanged() {
        readValuesForEETCalculating();
        recalculateEET();
        fillEETFields();
    }
    
    private void readValuesForEETCalculating() {
        mCruisingSpeed_kmh=getCruisingSpeed_kmh();
    }

    /**
     * Empty or non-numeric text gives 0, which fillFlightPlan later shows as an empty field.
     */
    private int getPersons() {
        EditText edit=((EditText)findViewById(R.id.personsOnBoard));
        String str=edit.getText().toString().trim();
        if(str.isEmpty())
            return(0);
        else {
            try {
                return(Integer.valueOf(str));
            }
            catch (NumberFormatException e) {
                return(0);
            }
        }
    }

    /**
     * Whole numbers only: Integer.valueOf rejects 120.5 or 120,5, so these are stored as 0, as is
     * an empty field.
     */
    private int getSpeedValue() {
        EditText edit=((EditText)findViewById(R.id.cruisingSpeedEdit));
        String str=edit.getText().toString().trim();
        if(str.isEmpty())
            return(0);
        else {
            try {
                return(Integer.valueOf(str));
            }
            catch (NumberFormatException e) {
                return(0);
            }
        }
    }
    
    /**
     * Reads an HHMM field: exactly four characters, hour 0 to 23 and minute 0 to 59. For example,
     * 1345 gives (13*3600+45*60)*1000 = 49500000. Anything else, such as 2460, 13:45 or an empty
     * field, gives 0.
     */
    private long getTime_milis(int fieldID) {
        EditText edit=((EditText)findViewById(fieldID));
        String str=edit.getText().toString().trim();
        if(str.length()!=4)
            return(0);
        int hour,minute;
        try {
            hour=Integer.valueOf(str.substring(0,2));
            minute=Integer.valueOf(str.substring(2,4));
            if(hour>=0 && hour<24 && minute>=0 && minute<60)
                return((hour*3600+minute*60)*1000);
        }
        catch (NumberFormatException e) {
            return(0);
        }
        return(0);
    }
    
    /**
     * Converts hours to milliseconds since midnight, rounded to the nearest minute and wrapped at
     * 24 h. For example, 1.25 gives 4500000. 1.9999 rounds to 60 minutes, which is carried into 2
     * h for 7200000. 25.5 gives 1 h 30 min, or 5400000.
     */
    public static long getTime_milis(double hours) {
        long wholeHours=(long)hours;
        long minutes=(long)((hours-wholeHours)*60+0.5);
        if(minutes>=60) {
            minutes=0;
            wholeHours+=1;
        }
        return((wholeHours%24*3600+minutes*60)*1000);
    }

    /**
     * Parses YYMMDD as UTC midnight in year 2000 plus YY and returns its epoch milliseconds; any
     * length other than six, or non-digit text, gives 0. Calendar's default leniency rolls an
     * out-of-range month or day over instead of failing.
     */
    private long getDateOfFlight() {
        EditText edit=((EditText)findViewById(R.id.dateOfFlightEdit));
        String str=edit.getText().toString().trim();
        if(str.length()!=6)
            return(0);
        int year,month,day;
        try {
            Calendar thisDate=Calendar.getInstance(TimeZone.getTimeZone("GMT")); // UTC
            year=Integer.valueOf(str.substring(0,2))+2000;
            month=Integer.valueOf(str.substring(2,4));
            day=Integer.valueOf(str.substring(4,6));
            thisDate.set(Calendar.YEAR, year);
            thisDate.set(Calendar.MONTH, month-1);
            thisDate.set(Calendar.DAY_OF_MONTH, day);
            thisDate.set(Calendar.HOUR_OF_DAY, 0);
            thisDate.set(Calendar.MINUTE, 0);
            thisDate.set(Calendar.SECOND, 0);
            return(thisDate.getTimeInMillis());
        }
        catch (NumberFormatException e) {
            return(0);
        }
    }
    
    /**
     * Times below one minute count as unset and give an empty string, matching the 0 that
     * getDateOfFlight returns for an empty field.
     */
    public static String getDateOfFlightString(long arrival) {
        if(arrival<60000)
            return("");
        Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("GMT")); // UTC
        calendar.setTimeInMillis(arrival);
        return(getDateOfFlightString(calendar));
    }
    
    /**
     * Formats YYMMDD from a calendar: year modulo 100, Calendar's zero-based month plus one, and
     * the day, each padded to two digits.
     */
    private static String getDateOfFlightString(Calendar calendar) {
        int year=calendar.get(Calendar.YEAR);
        year%=100;
        int day=calendar.get(Calendar.DAY_OF_MONTH);
        int month=calendar.get(Calendar.MONTH);
        month++;
        return(String.format("%02d%02d%02d", year, month, day));
    }

    /**
     * Converts milliseconds to HH:MM; values under one minute, including a stored 0000, give an
     * empty string, and hours above 23 are not wrapped.
     */
    public static String getTimeString(long arrival) {
        if(arrival<60000)
            return("");
        int min=(int)(arrival/60000);
        int minutes=min%60;
        int hours=min/60;
        String str=String.format("%02d:%02d", hours, minutes);
        return(str);
    }

    /**
     * Restores a saved plan. Names go onto the buttons in grey, and only the registration and
     * pilot names are set on the current aircraft and pilot objects. Selector codes and generated
     * parts go back into fields so a later save keeps them. The number and persons fields are left
     * alone when the stored value is 0. The date and airport watchers rebuild the generated field
     * while they are set, but it is written from the stored text after them, so the stored text is
     * what remains.
     */
    private void fillFlightPlan(FlightPlanDef fpl) {
        if(fpl==null)
            return;
        mRouteName=fpl.mBtnRouteName;
        mRoutePath=fpl.mBtnRoutePath;
        Button button;

        button=((Button)findViewById(R.id.routeButton));
        button.setText(mRouteName);
        button.setTextColor(COLOR_ITEM_FILLED_FRON_FPL);
        mAircraft.registration=fpl.mBtnAircraftReg;

        button=((Button)findViewById(R.id.aircraftButton));
        button.setText(mAircraft.registration);
        button.setTextColor(COLOR_ITEM_FILLED_FRON_FPL);
        mPIC.mName=fpl.mBtnPilotName;
        mPIC.mSurname=fpl.mBtnPilotSurname;

        button=((Button)findViewById(R.id.pilotButton));
        button.setText(mPIC.mName+" "+mPIC.mSurname);
        button.setTextColor(COLOR_ITEM_FILLED_FRON_FPL);

        mOtherInfoDEP=fpl.mOtherInfoDEP;
        mOtherInfoDEST=fpl.mOtherInfoDEST;
        mOtherInfoEET=fpl.mOtherInfoEET;
        mOtherInfoTYP=fpl.mOtherInfoTYP;
        mOtherInfoALTN1=fpl.mOtherInfoALTN1;
        mOtherInfoALTN2=fpl.mOtherInfoALTN2;
        mOtherInfoRMK_Phone=fpl.mOtherInfoRMK_Phone;
        mWakeTurbulence=fpl.mFPL_AFCT.wakeTurbulence;
        mEquipments=fpl.mFPL_AFCT.equipments;
        mSurveillances=fpl.mFPL_AFCT.surveillances;
        mFlightRules=fpl.mFPL_AFCT.flightRules;
        mTypeOfFlight=fpl.mFPL_AFCT.typeOfFlight;
        mOtherInfoAircraft=fpl.mFPL_AFCT.otherInfo;
        mNumber=fpl.mNumber;
        mLevelType=fpl.mFPL_AFCT.levelType;
        mCruisingSpeedType=fpl.mSpeedType;
        fpl.mFPL_AFCT.setValues(getWindow().getDecorView()); // set UI items
        fillDateOfFlight(fpl.mDateOfFlight);
        if(mNumber>0)
            ((Button)findViewById(R.id.numberButton)).setText(""+mNumber);
        ((EditText)findViewById(R.id.typeOfAircraftEdit)).setText(fpl.mTypeOfAircraft);
        ((EditText)findViewById(R.id.AircraftIdentEdit)).setText(fpl.mAircraftIdent);
        ((EditText)findViewById(R.id.departureAirportEdit)).setText(fpl.mDepAPT);
        ((EditText)findViewById(R.id.departureTimeEdit)).setText(getTimeString(fpl.mDepTime).replaceAll(":", ""));
        // Setting the speed text fires its watcher, which only rereads the speed here because no
        // route is loaded.
        setCruisingSpeed(fpl.mSpeedType, fpl.mSpeedValue);
        ((EditText)findViewById(R.id.routeEdit)).setText(fpl.mRoute);
        ((EditText)findViewById(R.id.destinationAirportEdit)).setText(fpl.mDestAPT);
        ((EditText)findViewById(R.id.totalEETEdit)).setText(getTimeString(fpl.mTotalEET).replaceAll(":", ""));
        ((EditText)findViewById(R.id.altnAirport1)).setText(fpl.mAltn1APT);
        ((EditText)findViewById(R.id.altnAirport2)).setText(fpl.mAltn2APT);
        ((EditText)findViewById(R.id.otherInfoAuto)).setText(fpl.mOtherInfoFIF);
        ((EditText)findViewById(R.id.otherInfoManual)).setText(fpl.mOtherInfoUser);
        ((EditText)findViewById(R.id.endurance)).setText(getTimeString(fpl.mEndurance).replaceAll(":", ""));
        if(fpl.mPersons>0)
            ((EditText)findViewById(R.id.personsOnBoard)).setText(""+fpl.mPersons);
        ((EditText)findViewById(R.id.remarks)).setText(fpl.mRemarks);
        ((EditText)findViewById(R.id.pic)).setText(fpl.mPIC.toUpperCase());
        ((EditText)findViewById(R.id.notesForUser)).setText(fpl.mNotes);

        enableButtons();
    }
    
    /**
     * Edit mode worker. It loads the plan by ID into mEditedFPL, which the handler passes to
     * fillFlightPlan. An open failure or a missing plan shows a database error toast and closes
     * the activity.
     */
    private void onEditFPLThread(long id) {
        mProgressDialog=ProgressDialog.show(this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait), true); // in UI thread
        final long flightID=id;
        Thread thread=new Thread() {
            public void run() {
                FlightPlanDatabase db=new FlightPlanDatabase();
                if(db.open(true)!=0) {
                    Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "");
                    Tools.SendMessage(2, RESULT_CANCELED, mHandlerProgress, "");
                    return;
                }
                mEditedFPL=db.getFlightPlan(flightID);
                db.close();
                if(mEditedFPL==null) {
                    Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "");
                    Tools.SendMessage(2, RESULT_CANCELED, mHandlerProgress, "");
                    return;
                }
                Tools.SendMessage(92, ACTION_FROM_FPL_LIST, mHandlerProgress, "");  // fill UI from the loaded flight plan
                Tools.SendMessage(61, 0, mHandlerProgress, "");
            }
        };
        thread.start();
    }

    /**
     * Re-evaluates the dinghy detail fields on every change of the dinghy count.
     */
    private void setDinghiesEditListener() {
        EditText nbr=(EditText) findViewById(R.id.dinghiesNumber);
        nbr.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,  int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableDinghies(getWindow().getDecorView());
            }

        });
    }
    
    /**
     * Enables capacity, colour and cover only when the dinghy count parses to a number above 0;
     * empty, zero or non-numeric text disables them. It takes any root view that holds these IDs.
     */
    public static void enableDinghies(View aircraft) {
        boolean enabled=false;
        try {
            String dnbrStr=((EditText) aircraft.findViewById(R.id.dinghiesNumber)).getText().toString().trim();
            if(dnbrStr.isEmpty()==false) {
                int dnbr=Integer.valueOf(dnbrStr);
                if(dnbr>0)
                    enabled=true;
            }
        }
        catch (Exception e) {enabled=false;}
        ((EditText) aircraft.findViewById(R.id.dinghiesCapacity)).setEnabled(enabled);
        ((EditText) aircraft.findViewById(R.id.dinghiesColor)).setEnabled(enabled);
        ((CheckBox) aircraft.findViewById(R.id.dinghiesCover)).setEnabled(enabled);
    }
    /**
     * Used for departure time and cruising speed, which recompute EET on every keystroke.
     */
    private void setEditTextEETCalcListener(int item) {
        ((EditText)findViewById(item)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,  int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onEETValuesChanged();
            }
        });
    }
    /**
     * Any text other than ZZZZ, including each partial keystroke, drops the generated DEP/
     * description and rebuilds other information. Typing ZZZZ again does not restore it, since
     * descriptions are only created when a route is loaded.
     */
    private void setEditTextDEPChanged(int item) {
        ((EditText)findViewById(item)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,  int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().equalsIgnoreCase("ZZZZ")==false) {
                    mOtherInfoDEP="";
                    fillOtherInformationField();
                }
            }
        });
    }
    /**
     * Same rule as setEditTextDEPChanged, applied to the DEST/ description.
     */
    private void setEditTextDESTChanged(int item) {
        ((EditText)findViewById(item)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,  int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().equalsIgnoreCase("ZZZZ")==false) {
                    mOtherInfoDEST="";
                    fillOtherInformationField();
                }
            }
        });
    }
    /**
     * Same rule for the first alternate's ALTN/ description.
     */
    private void setEditTextALTN1Changed(int item) {
        ((EditText)findViewById(item)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,  int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().equalsIgnoreCase("ZZZZ")==false) {
                    mOtherInfoALTN1="";
                    fillOtherInformationField();
                }
            }
        });
    }
    /**
     * Same rule for the second alternate's description.
     */
    private void setEditTextALTN2Changed(int item) {
        ((EditText)findViewById(item)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,  int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().equalsIgnoreCase("ZZZZ")==false) {
                    mOtherInfoALTN2="";
                    fillOtherInformationField();
                }
            }
        });
    }
    /**
     * Registers all field watchers; onCreate calls it once, after the start mode has been
     * dispatched.
     */
    private void setListeners() {
        setEditTextEETCalcListener(R.id.departureTimeEdit);
        setEditTextEETCalcListener(R.id.cruisingSpeedEdit);
        setEditTextDEPChanged(R.id.departureAirportEdit);
        setEditTextDESTChanged(R.id.destinationAirportEdit);
        setEditTextALTN1Changed(R.id.altnAirport1);
        setEditTextALTN2Changed(R.id.altnAirport2);
        setEditDateOfFlightChanged(R.id.dateOfFlightEdit);
        setDinghiesEditListener();
        // Endurance is recoloured on every change, including the value written by fillEETFields.
        EditText endurance=(EditText) findViewById(R.id.endurance);
        endurance.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,  int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkEndurance();
            }

        });
    }
    /**
     * The date feeds the DOF item, so other information is rebuilt on each change.
     */
    private void setEditDateOfFlightChanged(int item) {
        ((EditText)findViewById(item)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,  int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fillOtherInformationField();
            }
        });
    }
    /**
     * Colours the endurance field. A value of 0 (empty or invalid HHMM) is shown as an error.
     * Otherwise the hours are compared with the aircraft's cruise speed endurance, so 0430 is 4.5
     * h and shows as an error against an aircraft good for 4.0 h. Without a registration or an
     * endurance value, the normal text colour is used.
     */
    private void checkEndurance() {
        long endurance=getTime_milis(R.id.endurance);
        EditText vrEdit=((EditText)findViewById(R.id.endurance));
        if(endurance==0) {
            vrEdit.setTextColor(OpenGLLabel.getDarkErrorTextColor());
            return;
        }
        if(mAircraft!=null && mAircraft.registration.isEmpty()==false) {
            float value=mAircraft.getCruiseSpeedEndurance_h();
            if(value!=-1E06f) {
                float required_h=endurance/3600000.0f;
                if(required_h>value)
                    vrEdit.setTextColor(OpenGLLabel.getDarkErrorTextColor());
                else
                    vrEdit.setTextColor(OpenGLLabel.getDarkOkTextColor());
            }
            else  // aircraft has no cruise speed endurance
                vrEdit.setTextColor(ContextCompat.getColor(this, R.color.EditText_text_normal));
        }
        else
            vrEdit.setTextColor(ContextCompat.getColor(this, R.color.EditText_text_normal));
    }
    
    /**
     * Keeps only ASCII letters, digits and spaces, e.g. OK-ABC becomes OKABC.
     */
    public static String removeAllBadCharForFPL(String text) {
        return(text.replaceAll("[^a-zA-Z0-9 ]", "")); // regex nonstandadr chars away, spaces are OK in aircraft name, the calling function has to trim spaces
    }
    
    /**
     * The reference is cleared only after a successful dismiss; exceptions from dismissing are
     * ignored.
     */
    private void dismissProgress() {
        if(mProgressDialog!=null) {
            if(mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                    mProgressDialog=null;
                }
                catch (Exception e) {}
            }
        }            
    }

    /**
     * Empty text is not copied and shows no toast.
     */
    private void copy(String text) {
        if(text.isEmpty())
            return;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
        InfoEngine.Toast(this, R.string.dialogs_TextCopied, 1);
    }
    /**
     * Handles a route picked from the list. Like calculateRouteFieldsThread, but it keeps the
     * aircraft and pilot and refreshes only route-dependent fields through action 3. A failed load
     * closes the whole activity.
     */
    private void routeSelectedThread(final String routePath, final String routeName) {     
        mProgressDialog=ProgressDialog.show(this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait), true); // in UI thread
        Thread thread=new Thread() {
            public void run() {
                mRouteName=routeName;
                mRoutePath=routePath;
                if(fillAllRouteFields(routePath, routeName)==true) {
                    Tools.SendMessage(92, ACTION_FILL_ROUTE_FIELDS, mHandlerProgress, ""); // refill route fields
                    Tools.SendMessage(61, 0, mHandlerProgress, "");
                }
                else
                    Tools.SendMessage(2, RESULT_CANCELED, mHandlerProgress, "");
            }
        };
        thread.start();
    }
    
    /**
     * 0 means no date and empties the field; any other value is written as YYMMDD in UTC.
     */
    private void fillDateOfFlight(long date) {
        if(date==0) {
            EditText text=((EditText)findViewById(R.id.dateOfFlightEdit));
            text.setText("");
        }
        else
            ((EditText)findViewById(R.id.dateOfFlightEdit)).setText(getDateOfFlightString(date));
    }
    
    private void writeLastValues() {
    }
}
