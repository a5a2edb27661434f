package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListFilterActivity;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceFilter;
import gps.ils.vor.glasscockpit.data.navitem.NavItemFilter;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFilterFaa;
import gps.ils.vor.glasscockpit.dlgs.ColorSelectDlg;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDlgNew;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.opengl.MapScale;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.OpenGLRadar;
import gps.ils.vor.glasscockpit.opengl.RadarToShowResolution;
import gps.ils.vor.glasscockpit.opengl.ScreenGeoMap;
import gps.ils.vor.glasscockpit.opengl.ScreenTerrainMap;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

/**
 * Customize displays
 */
public class ScreenCustomize extends Activity  {

    private boolean hideUi = false;

    /** The currently selected map scale order */
    int scaleOrder;

    // nav item filters per scale order
    private NavItemFilter navItemFilter[];
    // radar aircraft resolutions/labels
    private RadarToShowResolution whatToShowRadar[];
    // airspace filtering and display data
    private AirspaceFilter airspaceFilters[];
    private boolean airspaceMasterSwitch;

    /**
     * Type of the customized screen
     */
    private int screenDisplaying;
    /**
     * If this flag is set the phone is horizontal
     */
    private boolean landscape;

    /**
     * value of terrain display vertical cut - displayed on the screen
     */
    private boolean oldTerrainDisplayVerticalCut;

    // values of map display vertical cut - displayed on the screen
    private boolean oldMapDisplayVerticalCut;

    // CRS colors
    private float crsFillR, crsFillG, crsFillB, crsFillA, crsOutlineR, crsOutlineG, crsOutlineB, crsOutlineA;
    // HP colors
    private float hpFillR, hpFillG, hpFillB, hpFillA, hpOutlineR, hpOutlineG, hpOutlineB, hpOutlineA;
    // BRG 2 definitions
    private GLColor nav2_BrgFillColor, nav2_BrgOutlineColor;

    // array with all possible line widths
    private float mapLineWidths[];

	/**
	 * The same pattern is used by all six colour buttons: the dialog starts from the stored
	 * colour, and its callback both tints the button and saves the new components.
	 */
	public void brg2ColorFillPressed(View v){
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                nav2_BrgFillColor.r, nav2_BrgFillColor.g, nav2_BrgFillColor.b, nav2_BrgFillColor.a,
                "NAV2 BRG fill", new ColorSelectDlg.OnColorChangedListener() {
            public void colorChanged(float r, float g, float b, float a) {
                Button btn = findViewById(R.id.brg2ColorFill);
                // The button tint always uses full alpha so the colour stays visible; the chosen
                // alpha is kept only in the stored colour.
                btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                        ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                nav2_BrgFillColor.r = r;
                nav2_BrgFillColor.g = g;
                nav2_BrgFillColor.b = b;
                nav2_BrgFillColor.a = a;
            }
        }, hideUi);
        // Showing a dialog while the activity is finishing can fail because its window is going
        // away, so the dialog is shown only while the activity is alive.
        if (!isFinishing())
            dlg.show();
    }
	
    public void brg2ColorOutlinePressed(View v){
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                nav2_BrgOutlineColor.r, nav2_BrgOutlineColor.g, nav2_BrgOutlineColor.b, nav2_BrgOutlineColor.a,
                "NAV2 BRG outline", new ColorSelectDlg.OnColorChangedListener() {
            public void colorChanged(float r, float g, float b, float a) {
                Button btn = findViewById(R.id.brg2ColorOutline);
                btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                        ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                nav2_BrgOutlineColor.r = r;
                nav2_BrgOutlineColor.g = g;
                nav2_BrgOutlineColor.b = b;
                nav2_BrgOutlineColor.a = a;
            }
        }, hideUi);
        if (!isFinishing())
            dlg.show();
    }
	
	
	public void crsColorFillPressed(View v){
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                crsFillR, crsFillG, crsFillB, crsFillA, "CRS fill",
                new ColorSelectDlg.OnColorChangedListener() {
            public void colorChanged(float r, float g, float b, float a) {
                Button btn = findViewById(R.id.crsColorFill);
                btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                        ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                crsFillR = r;
                crsFillG = g;
                crsFillB = b;
                crsFillA = a;
            }
        }, hideUi);
	    if (!isFinishing())
            dlg.show();
	}

	public void crsColorOutlinePressed(View v){
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                crsOutlineR, crsOutlineG, crsOutlineB, crsOutlineA, "CRS outline",
                new ColorSelectDlg.OnColorChangedListener() {
            public void colorChanged(float r, float g, float b, float a) {
                Button btn = findViewById(R.id.crsColorOutline);
                btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                        ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                crsOutlineR = r;
                crsOutlineG = g;
                crsOutlineB = b;
                crsOutlineA = a;
            }
        }, hideUi);
        if (!isFinishing())
            dlg.show();
	}
	
	public void crsDisplayPressed(View v){
        CustomMenu filterMenu = new CustomMenu(this);
        filterMenu.setColumnNum(1, 1);

        filterMenu.setType(3);
        filterMenu.setRootTitle(R.string.screen_DisplayCRS);
        filterMenu.setItems(getResources().getStringArray(R.array.CRSDisplayArray));
        // Items 0 to 2 are mutually exclusive CRS display modes, and items 3 and 4 switch the
        // arrows on and off. A crsDisplay outside 0..2 leaves no mode preselected.
        switch (crsDisplay){
            case 0: filterMenu.findItem(0).setSelected(true);
            break;
            case 1: filterMenu.findItem(1).setSelected(true);
            break;
            case 2: filterMenu.findItem(2).setSelected(true);
            break;
        }

        // display CRS arrows
        if (displayCrsArrows)
            filterMenu.findItem(3).setSelected(true);
        else
            filterMenu.findItem(4).setSelected(true);

        CustomMenuDlg dlg = new CustomMenuDlg(this, filterMenu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int menuItemSelected, int menuItemSubSelected) {
                // Each pick updates only the fields in memory; nothing is written to preferences
                // here.
                switch (menuItemSelected){
                    case 0:
                        crsDisplay = 0;
                        break;
                    case 1:
                        crsDisplay = 1;
                        break;
                    case 2:
                        crsDisplay = 2;
                        break;
                    case 3:
                        displayCrsArrows = true;
                        break;
                    case 4:
                        displayCrsArrows = false;
                        break;
                }
            }
        }, new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {
            }
        }, hideUi);
        dlg.setTitleBarVisibility(1);

        if (!isFinishing())
            dlg.show();
	}

    /**
     * orderNumber must be a valid index into navItemFilter and whatToShowRadar. The second
     * argument of each checkbox call is that item type's number, not its position on screen.
     */
    void displayShowWhatMap(int orderNumber){
        setNavItemCheckBox(R.id.cbils, 0, navItemFilter[orderNumber].ils, orderNumber);
        setNavItemCheckBox(R.id.cbloc, 3, navItemFilter[orderNumber].loc, orderNumber);
        setNavItemCheckBox(R.id.cbrwy, 7, navItemFilter[orderNumber].rwy, orderNumber);

        setNavItemCheckBox(R.id.cbvor, 1, navItemFilter[orderNumber].vor, orderNumber);
        setNavItemCheckBox(R.id.cbndb, 4, navItemFilter[orderNumber].ndb, orderNumber);
        setNavItemCheckBox(R.id.cbapt, 8, navItemFilter[orderNumber].apt, orderNumber);

        String txt;
        // wpt
        setNavItemCheckBox(R.id.cbwpt, 5, navItemFilter[orderNumber].wpt, orderNumber);
        // twpt
        setNavItemCheckBox(R.id.cbtwpt, 6, navItemFilter[orderNumber].twpt, orderNumber);
        // fix
        setNavItemCheckBox(R.id.cbfix, 2, navItemFilter[orderNumber].fix, orderNumber);

        setNavItemCheckBox(R.id.cbOBST, 9, navItemFilter[orderNumber].obst, orderNumber);
        setNavItemCheckBox(R.id.cbMB, 10, navItemFilter[orderNumber].marker, orderNumber);

        // NOTAMs use type number 99 rather than continuing the 0 to 10 sequence.
        setNavItemCheckBox(R.id.cbNotam, 99, navItemFilter[orderNumber].notam, orderNumber);

        setCheckBoxStates();
        enableRwyCheckBoxes(orderNumber);

        CheckBox b = (CheckBox)findViewById(R.id.cbUserDefinded);
        b.setChecked(navItemFilter[orderNumber].forceUserDefined);

        txt = navItemFilter[orderNumber].forceString;
        EditText forceText = (EditText)findViewById(R.id.forceText);
        forceText.setText(txt);

        b = (CheckBox)findViewById(R.id.cbIFR);
        b.setChecked(navItemFilter[orderNumber].ifr);
        b = (CheckBox)findViewById(R.id.cbVFR);
        b.setChecked(navItemFilter[orderNumber].vfr);
        b = (CheckBox)findViewById(R.id.cbNotSpecified);
        b.setChecked(navItemFilter[orderNumber].flightRulesNotSpec);

        b = (CheckBox)findViewById(R.id.rwyLabels);
        b.setChecked(navItemFilter[orderNumber].rwyLabel);

        Button rb = findViewById(R.id.radarAircraftLabel);
        rb.setText(RadarToShowResolution.getLabelDisplayedName(this, whatToShowRadar[orderNumber].label));

        fillAirspaceButton(orderNumber);
    }

    public void enablePortraitRows(SharedPreferences pref, String prefKey){
        int val = getMapPortraitValueRowNum(pref, prefKey);
        // Stored row counts other than 2, 3 or 4 fall back to 2 rows.
        switch (val){
            case 2: ((RadioGroup)findViewById(R.id.portraitRowSwitch)).check(R.id.portratitRow2);
                break;
            case 3: ((RadioGroup)findViewById(R.id.portraitRowSwitch)).check(R.id.portratitRow3);
                break;
            case 4: ((RadioGroup)findViewById(R.id.portraitRowSwitch)).check(R.id.portratitRow4);
                break;
            default: ((RadioGroup)findViewById(R.id.portraitRowSwitch)).check(R.id.portratitRow2);
        }

        // display rows
        enablePortraitRows();

    }

    /**
     * Retrieve value from radio button.
     * @return number of rows to display / default 2 rows
     */
    public int getPortraitRowNum(){
        // If no radio button is checked, the id is -1 and the default of 2 rows is returned.
        RadioGroup rg = (RadioGroup)findViewById(R.id.portraitRowSwitch);
        int buttonNum = rg.getCheckedRadioButtonId();
        switch (buttonNum){
            case R.id.portratitRow2: return 2;
            case R.id.portratitRow3: return 3;
            case R.id.portratitRow4: return 4;
            default: return 2;
        }
    }


    /**
     * The buttons are checked from 9 to 12; when none of them is checked, the result is 8 rows.
     */
    public int getLandscapeRowNum(){
        if (((RadioButton)findViewById(R.id.landscapeRows09)).isChecked())
            return 9;
        if (((RadioButton)findViewById(R.id.landscapeRows10)).isChecked())
            return 10;
        if (((RadioButton)findViewById(R.id.landscapeRows11)).isChecked())
            return 11;
        if (((RadioButton)findViewById(R.id.landscapeRows12)).isChecked())
            return 12;
        return 8;
    }

    /**
     * mapLineWidths must hold at least FIFRenderer.WIDTH_NUM entries; the widths are read for the
     * current screen type.
     */
    public void getAllWidths(SharedPreferences pref){
        for (int i = 0; i < FIFRenderer.WIDTH_NUM; i++)
            mapLineWidths[i] = FIFRenderer.getLineWidthKoef(pref, screenDisplaying, i);
    }

    /**
     * This fills the same slots with default factors without reading preferences.
     */
    public void getAllDefaultWidths(){
        for (int i = 0; i < FIFRenderer.WIDTH_NUM; i++)
            mapLineWidths[i] = FIFRenderer.getDefWidthKoef(i);
    }

    public void hpColorFillPressed(View v){
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                hpFillR, hpFillG, hpFillB, hpFillA, "HP fill",
                new ColorSelectDlg.OnColorChangedListener() {
            public void colorChanged(float r, float g, float b, float a) {
                Button btn = findViewById(R.id.hpColorFill);
                btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                        ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                hpFillR = r;
                hpFillG = g;
                hpFillB = b;
                hpFillA = a;
            }
        }, hideUi);
	    if (!isFinishing())
            dlg.show();
	}

	public void hpColorOutlinePressed(View v){
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                hpOutlineR, hpOutlineG, hpOutlineB, hpOutlineA, "HP outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        Button btn = findViewById(R.id.hpColorOutline);
                        btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                                ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                        btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                        hpOutlineR = r;
                        hpOutlineG = g;
                        hpOutlineB = b;
                        hpOutlineA = a;
                    }
                }, hideUi);
        if (!isFinishing())
            dlg.show();

	}

    public void loadCRSDisplaying(SharedPreferences pref){
        // The CRS mode and arrow setting are read for the screen type being customized.
        crsDisplay = FIFRenderer.getCrsDisplaying(pref, screenDisplaying);
        displayCrsArrows = FIFRenderer.getCrsArrowDisplaying(pref, screenDisplaying);
    }

    private boolean displayCrsArrows;
    private int crsDisplay;
    private NotamFilterFaa notamFilters[];


    /**
     * Set default database objects filter (with no pressing of a button)
     */
    public void loadDefaultDatabaseObjectsFilter(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // navItemFilter, airspaceFilters and whatToShowRadar must each hold at least
        // MapScale.getScaleCount() entries. All scales are reset, not only the one shown.
        for (int i = 0; i < MapScale.getScaleCount(); i++) {
            OpenGLDatabaseObjects.LoadDefaultObjectToShow(pref, navItemFilter[i], i);
            airspaceFilters[i].loadDefault();
            OpenGLRadar.loadDefaultPlaneToShow(pref, whatToShowRadar[i], i);
        }
        // The screen is refreshed only after all the filters are reset, so it shows the defaults
        // for the current scale.
        setScaleTextAndDisplayShowWhat(scaleOrder);
        loadDefaultNotamDisplaying();
        // The default state turns the airspace master switch on, and the on-screen switch is kept
        // in step with the field.
        airspaceMasterSwitch = true;
        ((SwitchCompat)findViewById(R.id.airspaceMainSwitch)).setChecked(true);
    }

    public void loadDisplayNaMetarsFromPreferencies(SharedPreferences pref, String prefKey){
        CheckBox b = (CheckBox)findViewById(R.id.displayNaMetars);
        b.setChecked(OpenGLDatabaseObjects.readDisplayNaMetarsFromPreferencies(pref, prefKey));
    }

    /**
     * The old scale's checkboxes must be read back into its filter before scaleOrder changes.
     * Otherwise the user's edits would be lost or written to the new scale.
     */
    public void newMapOrder(int newScale, int oldScale){
        // store the filter state shown for the old scale
        getShowWhatMap(oldScale);
        scaleOrder = newScale;
        setScaleTextAndDisplayShowWhat(scaleOrder);
        displayMobacZoom(scaleOrder);
    }

    private int maxOrder = 1000;
    /**
     * An airspace filter for a specific scale order
     * @param v
     */
    public void onAirspaceButtonPressed(View v){
        // The dialog gets the whole filter array and may change entries for other scales. On OK,
        // only the button for the current scale is refreshed.
        AirspaceFilterDlgNew d = new AirspaceFilterDlgNew(this, airspaceFilters, scaleOrder, maxOrder,
                new AirspaceFilterDlgNew.onOkPressedListener() {
                    public void okPressed() {
                        fillAirspaceButton(scaleOrder);
                    }
                }, hideUi);
        if (!isFinishing())
            d.show();
    }

    /**
     * onActivityResult
     * @param req - requested value
     * @param resultCode - resultCode
     * @param data - returned data
     */
    @Override
    protected void onActivityResult(int req, int resultCode, Intent data) {
        super.onActivityResult(req, resultCode, data);
        // Only request code 12000 with RESULT_OK and a filter extra is handled; any other result
        // leaves the NOTAM filters and layout untouched.
        if (req == 12000 && resultCode == RESULT_OK && data != null
                && data.hasExtra("NotamFaaListFilterActivity.filterKey")) {
            String json = data.getExtras().getString("NotamFaaListFilterActivity.filterKey", "");
            NotamFilterFaa filter = NotamFilterFaa.fromJson(json);
            // If the JSON does not parse, no filter is replaced, but the NOTAM layout below is
            // still refreshed.
            if (filter != null) {
                boolean doApply = NotamFaaListFilterActivity.getApplyToAllState(this);
                if (doApply) {
                    // The JSON is parsed again for every scale order, so each slot gets its own
                    // filter object and a later edit to one scale does not change the others.
                    for (int i = 0; i < notamFilters.length; i++)
                        notamFilters[i] = NotamFilterFaa.fromJson(json);
                } else
                    notamFilters[scaleOrder] = filter;
            }
            setNotamLayoutState();
        }
    }

    // a changed vertical cut setting needs a restart of the display
    public boolean needRestart(SharedPreferences prefs){
        // Only screen types 1 (terrain map) and 3 (geo map) have a vertical cut setting; every
        // other type never needs a restart.
        switch (screenDisplaying) {
            case 1:
                // The key is chosen for the opposite of the landscape flag, and a missing
                // preference counts as true. A restart is needed only when the stored value
                // differs from the one shown when the screen was opened.
                boolean value = prefs.getBoolean(ScreenTerrainMap.getDisplayVerticalCutPrefKey(!landscape), true);
                if (oldTerrainDisplayVerticalCut != value)
                    return true;
                break;
            case 3:
                boolean mapDisplayVerticalCut = prefs.getBoolean(ScreenGeoMap.getDisplayVerticalCutPrefKey(!landscape), true);
                if (oldMapDisplayVerticalCut != mapDisplayVerticalCut)
                    return true;
                break;
        }
        return false;
    }
}
