/*
 * Hosts the five-tab aircraft editor (general, weight and balance, performance, checklist, flight
 * plan) in a ViewPager and chooses between adding and editing from the AircraftID extra. When
 * editing, the aircraft is read from the logbook database and handed to the pager adapter; when
 * adding, a new empty Aircraft is handed over instead. Results from the envelope and arm editors
 * come back through onActivityResult and go to the adapter as JSON strings. saveAircraft inserts
 * or updates the record, and returnResult reports the aircraft id to the caller with an Edit or
 * Add marker.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public class AircraftEditPager extends androidx.fragment.app.FragmentActivity {
    public static final int TAB_GENERAL = 0;
    public static final int TAB_WB = 1;
    public static final int TAB_PERFORMANCE = 2;
    public static final int TAB_CHECKLIST = 3;
    public static final int TAB_FPL = 4;
    /**
     * Equals the number of TAB_ constants above and doubles as the off-screen page limit.
     */
    public static final int PAGE_NUM = 5;

    /**
     * Intent extra holding the index of the tab to open first; TAB_GENERAL is used when it is
     * missing.
     */
    public static final String KEY_INITIAL_TAB = "AircraftEditPager.initialTab";

    private boolean hideUi = false;
    // Activity requests
    public static final int ENVELOPE_ACTIVITY = 11101;
    public static final int ARM_ACTIVITY = 11102;
    // data
    private Aircraft aircraftItem = null;
    /**
     * -1 marks a new aircraft; any other value is the database id being edited, and it decides
     * between insert and update in saveAircraft.
     */
    private long aircraftId = -1;
    private boolean isEdit = false;
    // tabs and pages
    private AircraftEditPagerAdapter pagerAdapter = null;
    private androidx.viewpager.widget.ViewPager viewPager = null;

    // controls
    private TitleBarView titleBarView = null;

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(ActivityHelper.applyLocale(context));
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideUi = ActivityHelper.setupActivity(
                getClass().getName(), this, R.layout.activity_aircraft_edit, R.id.mainLayout,
                true);
        ActivityHelper.lockOrientation(this);

        // controls
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);

        pagerAdapter = new AircraftEditPagerAdapter(this, getSupportFragmentManager());

        // View Pager
        viewPager = (androidx.viewpager.widget.ViewPager)findViewById(R.id.pager);

        // With a limit equal to the page count, every tab's page stays alive while the user swipes
        // instead of being destroyed and rebuilt.
        viewPager.setOffscreenPageLimit(PAGE_NUM);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // init aircraft data
        Intent intent = getIntent();
        // Without the AircraftID extra the id stays -1 and the screen opens in add mode.
        if (intent.hasExtra("AircraftID"))
            aircraftId = intent.getExtras().getLong("AircraftID");

        if (aircraftId == -1)
        // click on "add"
        {
            isEdit = false;
            aircraftItem = new Aircraft();
            pagerAdapter.setAircraftItem(aircraftItem, isEdit);
        } else
        // click on "edit"
        {
            isEdit = true;
            aircraftItem = null;
            LogbookDatabase db = new LogbookDatabase();
            // If the database cannot be opened, aircraftItem stays null and the read-error branch
            // below handles it like a missing record.
            if (db.openAndUpgrade(false)) {
                aircraftItem = db.getAircraft(aircraftId);
                db.closeDatabase();
            }

            if (aircraftItem == null) {
                InfoDialogManager.showToastResource(this, R.string.dialogs_DatabaseReadError,
                        Toast.LENGTH_LONG);
                closeKeyboardAndFinish();
            } else {
                setTitleName(aircraftItem.callSign);
                pagerAdapter.setAircraftItem(aircraftItem, isEdit);
            }
        }

        // The index goes straight to the pager, e.g. TAB_WB (1) opens on the weight and balance
        // tab.
        int initialTab = getIntent().getIntExtra(KEY_INITIAL_TAB, TAB_GENERAL);

        viewPager.setCurrentItem(initialTab, false);

        // listener for actions
        titleBarView.setListener(new AircraftEditPagerListener(this));

        // Back presses are routed to AircraftEditBackCallback rather than finishing the activity
        // directly.
        getOnBackPressedDispatcher().addCallback(this, new AircraftEditBackCallback(this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without extras, leave the adapter untouched.
        if (resultCode != RESULT_OK)
            return;
        if (data == null)
            return;
        Bundle params = data.getExtras();
        if (params == null)
            return;
        switch (requestCode) {
            case ENVELOPE_ACTIVITY:
                // A missing key is passed on as an empty string.
                pagerAdapter.setWeightBalanceRemark(params.getString("AircraftEditFragWb.envelopeArr",
                        ""));
                break;

            case ARM_ACTIVITY: {
                pagerAdapter.setWeightBalanceNote(params.getString("AircraftEditFragWb.armItemArr",
                        ""));
            }
            break;
        }
    }

    public static void returnResult(AircraftEditPager m) {
        // Return to Aircraft list
        Intent intent = new Intent();
        // The caller receives the id of the aircraft, plus exactly one of the keys Edit or Add set
        // to the string true, chosen by isEdit.
        intent.putExtra("AircraftID", m.aircraftItem.id);
        if (m.isEdit)
            intent.putExtra("Edit", "true");
        else
            intent.putExtra("Add", "true");
        m.setResult(RESULT_OK, intent);
        m.closeKeyboardAndFinish();
    }

    public final void setTitleName(String name) {
        if (titleBarView == null)
            return;
        if (name == null)
            name = "";
        else
            name = name.trim();
        // Example: "  OK-ABC " is shown as OK-ABC, while null or only blanks fall back to the
        // generic aircraft edit header.
        if (AppUtils.isNullOrEmpty(name))
            titleBarView.setName(getString(R.string.aircraftEdit_Header));
        else
            titleBarView.setName(name);
    }

    public final void closeKeyboardAndFinish() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the catch absorbs the resulting
            // exception so finish still runs.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Returns true on success; on failure a long toast shows the message for the error code and
     * false is returned.
     */
    public static boolean saveAircraft(AircraftEditPager m) {
        LogbookDatabase db = new LogbookDatabase();
        int error;
        if (!db.openAndUpgrade(false)) {
            // A failure to open is reported as error 1 and goes through the same error-to-message
            // mapping as insert and update errors.
            error = 1;
        } else {
            // aircraftId -1 inserts a new row; any other id updates that row from aircraftItem.
            if (m.aircraftId == -1)
                error = db.insertAircraft(m.aircraftItem);
            else
                error = db.updateAircraft(m.aircraftItem, m.aircraftId);
            db.closeDatabase();
        }
        if (error != 0) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, m, m.getString(LogbookDatabase.errorToStringRes(error)));
            return false;
        }
        return true;
    }

    public static AircraftEditPagerAdapter getPagerAdapter(AircraftEditPager m) {
        return m.pagerAdapter;
    }

}
