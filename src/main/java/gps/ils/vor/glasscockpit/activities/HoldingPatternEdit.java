/*
 * Edits or creates a holding-pattern navigation item on a single form screen. onCreate fills the
 * form from a serialized item when launched for editing, or from defaults otherwise; further
 * intent extras can set the path, coordinates, compact layout and an inbound direction worked out
 * from the current position. The selection buttons open ListDialog pickers, and listener objects
 * handle the choice. onSavePressed reads the form back into a NavItem, converting values to feet,
 * knots and nautical miles, and returns the serialized item with its list position and an Edit or
 * Add flag. Holding data goes into NavItem fields with runway and approach names: descentAngle
 * holds the turn direction, rwyMainTrueDir the speed, rwyLength the leg distance, rwyWidth the leg
 * time, thrCrossAltitude the maximum altitude and elev the minimum altitude.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import gps.ils.vor.glasscockpit.tools.TextHandler;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Form state lives mostly in the views. The fields below only record whether an existing item is
 * being edited, the dialog display flag and the caller's list position.
 */
public class HoldingPatternEdit extends AppCompatActivity {

    public static final int DEFAULT_STATE = 0;

    boolean isQuickFill = false;
    /**
     * Set true only when an existing item's line is handed in for editing, and cleared by
     * resetFields. It decides whether the result carries the "Edit" or the "Add" extra.
     */
    boolean isEdit = false;
    /**
     * Value returned by ActivityHelper.setupActivity in onCreate. It is passed unchanged to every
     * ListDialog this screen opens.
     */
    private boolean hideUi = false;

    /**
     * Taken from the "Position" extra with a default of -1, and sent back unchanged in the result
     * so the caller can locate the entry.
     */
    private int listPosition = -1;

    /**
     * Whole numbers drop the decimal part: 2.0 gives "2". Other values keep one decimal: 1.25
     * gives "1.3". String.format uses the default locale, so the output can contain a decimal
     * comma, which getFieldText turns back into a dot.
     */
    public static String formatFloat(float value) {
        if (Math.round(value) == value) {
            return "" + (int) value;
        }
        return String.format("%.1f", value);
    }

    /**
     * getCurrentFocus can return null when no view has focus, which throws inside the try. The
     * catch makes sure finish still runs in that case.
     */
    public final void hideKeyboardAndFinish() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    // A flight level (per the MSL/FL button) is kept as entered; MSL values are converted
    public final float readAltitude(int editID) {
        // Float.valueOf throws on an empty or non-numeric field, so a blank altitude becomes
        // NONE_FVALUE. The parsed value is also converted from the current altitude unit to feet,
        // and the type button then picks which of the two is returned: with FL, an entry of 120 is
        // returned as 120 unchanged.
        try {
            float parsedValue = Float.valueOf(getFieldText(editID));
            float alt = NavigationState.convertAltitude(parsedValue,
                    NavigationState.getAltUnit(), NavigationState.FEET);
            // Only maxAlt and minAlt have a type button. Any other id gets 0 and falls through to
            // the 800-foot rule below.
            int typeBtnId = editID == R.id.maxAlt ? R.id.maxSelect
                    : (editID == R.id.minAlt ? R.id.minSelect : 0);
            if (typeBtnId != 0) {
                String typeText = ((Button) findViewById(typeBtnId)).getText().toString();
                if ("FL".equalsIgnoreCase(typeText)) return parsedValue;
                if ("MSL".equalsIgnoreCase(typeText)) return alt;
            }
            // Without a chosen type, converted values below 800 count as a flight level.
            return alt >= 800 ? alt : parsedValue;
        } catch (NumberFormatException e) {
            return NavigationState.NONE_FVALUE;
        }
    }

    /**
     * Commas are turned into dots so a decimal comma still parses, for example "1,5" becomes
     * "1.5".
     */
    public final String getFieldText(int editId) {
        return ((EditText) findViewById(editId)).getText()
                .toString().replace(',', '.').trim();
    }

    /**
     * Returns 1 only for the localized Left label. Every other text, including the "?" that
     * onCreate shows for an unknown stored value, gives 2. These codes match the ones decoded into
     * the turn button in onCreate.
     */
    public final int getTurnsDirection() {
        String dirText = ((Button) findViewById(R.id.turnsBtn)).getText().toString();
        return dirText.equalsIgnoreCase(getString(R.string.term_Left))
                ? 1 : 2;
    }

    /**
     * The dialog items use id 1 for MSL and 2 for FL. The entry matching the button's current
     * label is preselected, and ButtonTextUpdater is given the button id, so the same method
     * serves both altitude buttons.
     */
    public final void showAltTypeDialog(int buttonId) {
        String label = ((Button) findViewById(buttonId)).getText().toString();

        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setColumns(1, 1);
        menuBuilder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menuBuilder.setRootTitleRes(R.string.OtherMenuHeaders_SelectALTType);

        menuBuilder.addItem("MSL", 1, -1, -1, "").selected = "MSL".equalsIgnoreCase(label);

        menuBuilder.addItem("FL", 2, -1, -1, "").selected = "FL".equalsIgnoreCase(label);

        ListDialog dialog = new ListDialog(this, menuBuilder, -1,
                new ButtonTextUpdater(this, buttonId), new HoldingPatternEmptyCallback(this), hideUi);

        dialog.setSelectionMode(1);
        // Skips showing the dialog once the activity is finishing, because a dialog cannot be
        // attached to a window that is going away.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Applies the same 800 threshold as readAltitude to a stored value, so the button matches what
     * the field will mean on save. For example, 350 shows FL, 5000 shows MSL, and a missing value
     * shows MSL.
     */
    public final void updateAltTypeButton(float altitude, int altButtonId) {
        if (altitude == NavigationState.NONE_FVALUE) {
            ((Button) findViewById(altButtonId)).setText("MSL");
        } else if (altitude < 800) {
            ((Button) findViewById(altButtonId)).setText("FL");
        } else {
            ((Button) findViewById(altButtonId)).setText("MSL");
        }
    }

    /**
     * Defaults for a new item. Clearing isEdit makes a later save report "Add". The leg time
     * starts at 1, which formatFloat writes as "1", so updateLegLengthEnabled then disables the
     * distance field.
     */
    public final void resetFields() {
        isEdit = false;
        ((Button) findViewById(R.id.detail)).setText(NavItem.getDetailName(NavItem.ITEMTYPE_HP, 0));
        ((Button) findViewById(R.id.flightRuleSelect)).setText(NavItem.NOT_SPECIFIED_STRING);
        ((Button) findViewById(R.id.turnsBtn)).setText(getString(R.string.term_Left));
        ((EditText) findViewById(R.id.name)).setText(getString(R.string.HoldingPatternDlg_Title));
        ((EditText) findViewById(R.id.legLengthTime)).setText(formatFloat(1.0f));
    }

    // Leg length is entered either as distance or as time, not both
    public final void updateLegLengthEnabled() {
        EditText distEdit = (EditText) findViewById(R.id.legLengthDist);
        EditText timeEdit = (EditText) findViewById(R.id.legLengthTime);
        String distText = TextHandler.readText(distEdit);
        String timeText = TextHandler.readText(timeEdit);
        // Whichever field holds text stays enabled and the other is disabled. If both hold text,
        // distance wins: with distance "5" and time "1", only the distance field can be edited.
        // When both are empty, both are enabled.
        if (distText.isEmpty() && timeText.isEmpty()) {
            distEdit.setEnabled(true);
            timeEdit.setEnabled(true);
        } else if (!distText.isEmpty()) {
            distEdit.setEnabled(true);
            timeEdit.setEnabled(false);
        } else if (!timeText.isEmpty()) {
            distEdit.setEnabled(false);
            timeEdit.setEnabled(true);
        } else {
            distEdit.setEnabled(true);
            timeEdit.setEnabled(true);
        }
    }

    /**
     * The base context is wrapped by ActivityHelper.applyLocale before the activity uses it, so
     * resources and getString follow the locale it applies.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ActivityHelper.applyLocale(newBase));
    }

    public void onCancelPressed(View view) {
        hideKeyboardAndFinish();
    }

    /**
     * Opens the navigation database only long enough to read the country codes, closing it before
     * any dialog is built.
     */
    public void onCountryCodeSelect(View view) {
        NavDatabase db = new NavDatabase();
        // If the database cannot be opened, a long toast is shown and no dialog appears.
        if (!db.open(null, true)) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this,
                    getString(R.string.dialogs_DatabaseOpeningError));
            return;
        }
        String[] countries = db.getCountryCodes();
        db.close();

        // A null code list produces a "not found" toast instead of an empty picker.
        if (countries == null) {
            InfoDialogManager.showToastResource(this, R.string.dialogs_CountryCodeNotFound,
                    Toast.LENGTH_LONG);
            return;
        }

        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setColumns(1, 2);
        menuBuilder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menuBuilder.setRootTitleRes(R.string.OtherMenuHeaders_AirspaceImportInfo);
        menuBuilder.addItems(countries);

        String currentCode = ((Button) findViewById(R.id.countryCode)).getText().toString().trim();
        if (!currentCode.isEmpty()) {
            for (int i = 0; i < countries.length; i++) {
                // Only the first space-separated token of each entry is compared with the button
                // text, so an entry such as "AB Some name" matches a button showing "AB", ignoring
                // case.
                String code = countries[i].split("[ ]")[0];
                if (currentCode.equalsIgnoreCase(code)) {
                    menuBuilder.getItemAt(i).selected = true;
                }
            }
        }

        ListDialog dialog = new ListDialog(this, menuBuilder, -1,
                new CountryPickListener(this, countries), new HoldingCancelCallback(this), hideUi);
        dialog.setSelectionMode(1);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupActivity receives the layout resource, so the findViewById calls that follow depend
        // on it running first.
        hideUi = ActivityHelper.setupActivity(getClass().getName(), this,
                R.layout.activity_holding_pattern_edit, R.id.mainLayout, true);

        ((TextView) findViewById(R.id.inboundDirUnit)).setText(NavigationState.getDirectionModeLabel());
        ((TextView) findViewById(R.id.speedUnit)).setText(NavigationState.getSpeedUnitLabel());
        ((TextView) findViewById(R.id.legLengthDistUnit)).setText(NavigationState.getCurrentDistUnitLabel());
        ((TextView) findViewById(R.id.maxAltUnit)).setText(NavigationState.getCurrentAltUnitLabel());
        ((TextView) findViewById(R.id.minAltUnit)).setText(NavigationState.getCurrentAltUnitLabel());
        ((TextView) findViewById(R.id.textVievCoordinate)).setText(FIFActivity.getCoordinateUnitLabel(true));

        Intent intent = getIntent();

        // The form is filled from an item only when both "VORILSActionEdit" and "VORILS" are
        // present; otherwise the defaults are used. If parseLine fails, the layout's own field
        // values remain but isEdit stays true.
        if (intent.hasExtra("VORILSActionEdit")) {
            if (intent.hasExtra("VORILS")) {
                String line = intent.getExtras().getString("VORILS");
                isEdit = true;

                NavItem item = new NavItem();
                if (item.parseLine(line)) {
                    NavItem.showIssueStatus(item.issueType, item.issueDate,
                            (TextView) findViewById(R.id.issueType), (TextView) findViewById(R.id.issueDate));

                    ((Button) findViewById(R.id.countryCode)).setText(item.country);
                    ((EditText) findViewById(R.id.icaoCode)).setText(item.icao);
                    ((Button) findViewById(R.id.detail)).setText(NavItem.getDetailName(NavItem.ITEMTYPE_HP, item.detail));
                    ((Button) findViewById(R.id.flightRuleSelect)).setText(NavItem.flightRuleName(item.flightRule));
                    ((EditText) findViewById(R.id.name)).setText(item.name);
                    ((EditText) findViewById(R.id.notes)).setText(item.notes);
                    ((EditText) findViewById(R.id.description)).setText(item.description);

                    AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(),
                            R.id.latitude, R.id.longitude, item.latitude, item.longitude);

                    // Directions are stored as true values. In magnetic mode the item's variation
                    // is subtracted and the course normalized: a true 010 with variation 15 gives
                    // -5, which normalizes to 355.
                    if (item.trueDirection != NavigationState.NONE_FVALUE) {
                        String dirText;
                        if (NavigationState.isDirMagnetic) {
                            dirText = NavItem.formatDirection(NavigationState.normalizeCourse(
                                    item.trueDirection - item.getMagVariation()));
                        } else {
                            dirText = NavItem.formatDirection(item.trueDirection);
                        }
                        ((EditText) findViewById(R.id.inboundDir)).setText(dirText);
                    }

                    ((Button) findViewById(R.id.turnsBtn)).setText(
                            (int) item.descentAngle == 1 ? getString(R.string.term_Left) :
                            ((int) item.descentAngle == 2 ? getString(R.string.term_Right) : "?"));

                    // Speed is stored in knots. It is converted to the display unit and rounded to
                    // a whole number.
                    if (item.rwyMainTrueDir != NavigationState.NONE_FVALUE) {
                        String speedText = "" + Math.round(NavigationState.convertToCurrentSpeed(
                                item.rwyMainTrueDir, NavigationState.KNOT));
                        ((EditText) findViewById(R.id.speed)).setText(speedText);
                    }

                    // A stored leg distance in nautical miles takes priority. The leg time is
                    // shown only when no distance is stored and rwyWidth is not the -1E06 marker
                    // that onSavePressed writes for an empty time.
                    if (item.rwyLength != NavigationState.NONE_FVALUE) {
                        float distValue = NavigationState.convertToCurrentDistance(item.rwyLength, NavigationState.NM);
                        ((EditText) findViewById(R.id.legLengthDist)).setText(formatFloat(distValue));
                    } else if (item.rwyWidth != -1E06) {
                        ((EditText) findViewById(R.id.legLengthTime)).setText(formatFloat((float) item.rwyWidth));
                    }

                    ((EditText) findViewById(R.id.maxAlt)).setText(
                            NavItem.formatAltitude(item.thrCrossAltitude, false, false)
                                    .replaceAll("FL", "").trim());
                    ((EditText) findViewById(R.id.minAlt)).setText(
                            NavItem.formatAltitude(item.elev, true, false)
                                    .replaceAll("FL", "").trim());

                    // The altitude fields hold only the number, because "FL" is stripped from the
                    // formatted text. The FL or MSL meaning is restored on the type buttons from
                    // the stored value.
                    updateAltTypeButton(item.thrCrossAltitude, R.id.maxSelect);
                    updateAltTypeButton(item.elev, R.id.minSelect);
                }
            } else {
                resetFields();
            }
        } else {
            resetFields();
        }

        if (intent.hasExtra("Path")) {
            String path = intent.getExtras().getString("Path");
            ((TextView) findViewById(R.id.itemPath)).setText(path);
        }

        // These extras are applied after the item was loaded, so they overwrite its coordinates.
        // The raw float is written in plain decimal form.
        if (intent.hasExtra("latitude")) {
            ((EditText) findViewById(R.id.latitude)).setText(
                    "" + intent.getExtras().getFloat("latitude"));
        }

        if (intent.hasExtra("longitude")) {
            ((EditText) findViewById(R.id.longitude)).setText(
                    "" + intent.getExtras().getFloat("longitude"));
        }

        // Compact mode only hides rows. Fields inside hidden rows keep their values and are still
        // read by onSavePressed.
        if (intent.hasExtra("compact")) {
            findViewById(R.id.pathLayout).setVisibility(View.GONE);
            findViewById(R.id.rowCountryCode).setVisibility(View.GONE);
            findViewById(R.id.rowIcaoCode).setVisibility(View.GONE);
            findViewById(R.id.rowType).setVisibility(View.GONE);
            findViewById(R.id.rowUsedFor).setVisibility(View.GONE);
            findViewById(R.id.rowName).setVisibility(View.GONE);
            findViewById(R.id.rowNotes).setVisibility(View.GONE);
            findViewById(R.id.rowDescription).setVisibility(View.GONE);
            findViewById(R.id.rowCoordUnits).setVisibility(View.GONE);
            findViewById(R.id.rowLatitude).setVisibility(View.GONE);
            findViewById(R.id.rowLongitude).setVisibility(View.GONE);
            findViewById(R.id.rowSpeed).setVisibility(View.GONE);
            findViewById(R.id.rowMinAlt).setVisibility(View.GONE);
            findViewById(R.id.rowMaxAlt).setVisibility(View.GONE);
        }

        // The inbound direction is the bearing from the current position to the given point, and
        // it is set only when all four coordinates are known. In magnetic mode the declination at
        // the current position is subtracted, unlike the edit path, which uses the item's own
        // variation.
        if (intent.hasExtra("setInboundDir")) {
            if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
                float targetLat = intent.getExtras().getFloat("latitude");
                float targetLon = intent.getExtras().getFloat("longitude");
                float currentLat = NavigationState.currLatitude;
                float currentLon = NavigationState.currLongitude;

                if (targetLat != NavigationState.NONE_FVALUE && targetLon != NavigationState.NONE_FVALUE &&
                        currentLat != NavigationState.NONE_FVALUE && currentLon != NavigationState.NONE_FVALUE) {
                    float bearing = (float) NavigationState.calculateBearing(
                            currentLat, currentLon, targetLat, targetLon);
                    String dirText = NavItem.formatDirection(NavigationState.normalizeCourse(
                            NavigationState.isDirMagnetic
                                    ? bearing - NavItem.magneticDeclination(currentLat, currentLon) : bearing));
                    ((EditText) findViewById(R.id.inboundDir)).setText(dirText);
                }
            }
        }

        // Defaults to -1 when the caller sent no position.
        listPosition = intent.getExtras().getInt("Position", -1);

        // Sets the enabled state for the text loaded above before the watchers are attached.
        updateLegLengthEnabled();

        ((EditText) findViewById(R.id.legLengthDist)).addTextChangedListener(new HoldingPatternTextWatcher(this));
        ((EditText) findViewById(R.id.legLengthTime)).addTextChangedListener(new HoldingPatternTextWatcher(this));

        ((TitleBarView) findViewById(R.id.titleBar)).setListener(new HoldingPatternButtonListener(this));
        // Back presses are routed to HoldingBackPressCallback instead of the default handling.
        getOnBackPressedDispatcher().addCallback(this, new HoldingBackPressCallback(this));
    }

    public void onDetailSelect(View view) {
        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setColumns(1, 2);
        menuBuilder.setType(ContextMenuBuilder.WIDE_ICON_LEFT);
        menuBuilder.setRootTitle(NavItem.getItemTypeAbbrev(NavItem.ITEMTYPE_HP));
        menuBuilder.addItemsFromDefs(NavItem.buildDetailItems(NavItem.ITEMTYPE_HP));

        // If the current detail text cannot be found, the exception is swallowed and the dialog
        // opens with nothing preselected.
        try {
            String currentDetail = ((Button) findViewById(R.id.detail)).getText().toString();
            int index = NavItem.findDetailIndex(NavItem.ITEMTYPE_HP, currentDetail);
            menuBuilder.findItemById(index).selected = true;
        } catch (Exception e) {
        }

        ListDialog dialog = new ListDialog(this, menuBuilder, -1,
                new HoldingPatternValueListener(this), new HoldingPatternCancelListener(this), hideUi);
        dialog.setSelectionMode(1);
        if (!isFinishing()) dialog.show();
    }

    public void onFlightRuleSelect(View view) {
        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setColumns(1, 2);
        menuBuilder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menuBuilder.setRootTitle(getString(R.string.OtherMenuHeaders_Select));

        // The three options are fixed strings. The entry matching the button is found through
        // NavItem.flightRuleOf, again ignoring any lookup failure.
        String[] rules = {NavItem.NOT_SPECIFIED_STRING, "VFR", "IFR"};
        menuBuilder.addItems(rules);

        try {
            String currentRule = ((Button) findViewById(R.id.flightRuleSelect)).getText().toString();
            int ruleId = NavItem.flightRuleOf(NavItem.ITEMTYPE_HP, currentRule);
            menuBuilder.findItemById(ruleId).selected = true;
        } catch (Exception e) {
        }

        ListDialog dialog = new ListDialog(this, menuBuilder, -1,
                new FlightRuleSelectListener(this), new HoldingCancelCallbackB(this), hideUi);
        dialog.setSelectionMode(1);
        if (!isFinishing()) dialog.show();
    }

    public void onMaxSelect(View view) {
        showAltTypeDialog(R.id.maxSelect);
    }

    public void onMinSelect(View view) {
        showAltTypeDialog(R.id.minSelect);
    }

    public void onSavePressed(View view) {
        NavItem item = new NavItem();
        item.itemType = NavItem.ITEMTYPE_HP;

        // The issue date is the count of whole days since the epoch in UTC: 1,728,000,000,000 ms
        // divided by 86,400,000 gives 20000.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long dayNumber = cal.getTimeInMillis() / (1000L * 3600L * 24L);
        item.issueDate = (int) dayNumber;
        item.issueType = NavItem.ISSUE_USER_DEFINED;

        String detailText = ((Button) findViewById(R.id.detail)).getText().toString();
        item.detail = NavItem.findDetailIndex(NavItem.ITEMTYPE_HP, detailText);

        String ruleText = ((Button) findViewById(R.id.flightRuleSelect)).getText().toString();
        item.flightRule = NavItem.flightRuleOf(NavItem.ITEMTYPE_HP, ruleText);

        item.country = ((Button) findViewById(R.id.countryCode)).getText().toString().trim();
        item.icao = TextHandler.readText((EditText) findViewById(R.id.icaoCode));
        item.name = TextHandler.readText((EditText) findViewById(R.id.name));
        item.notes = TextHandler.readText((EditText) findViewById(R.id.notes));
        item.description = TextHandler.readText((EditText) findViewById(R.id.description));

        double[] coords = AppUtils.getCoordinatesFromViews(this,
                getWindow().getDecorView().getRootView(),
                R.id.latitude, R.id.longitude,
                R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);
        // Bad coordinates set item to null. Each later step is skipped and the check before
        // serializing returns, so the activity stays open.
        if (coords == null) {
            item = null;
        } else {
            item.latitude = coords[0];
            item.longitude = coords[1];

            String dirText = getFieldText(R.id.inboundDir);
            boolean isDirMagnetic = NavigationState.isDirMagnetic;
            // The inbound direction is required. If setMagneticDirection rejects it, a toast
            // appears and the save stops.
            if (!item.setMagneticDirection(item.getMagVariation(), dirText, isDirMagnetic)) {
                InfoDialogManager.showToastResource(this, R.string.error_MissingOrBadValue,
                        Toast.LENGTH_LONG);
                item = null;
            } else {

                // Stores turn code 1 for left or 2 for right, the same codes onCreate reads back
                // into the turn button.
                item.descentAngle = getTurnsDirection();

                // Speed is optional. Blank or unparsable text stores NONE_FVALUE; otherwise the
                // value is converted from the display unit to knots.
                try {
                    float speed = Float.valueOf(getFieldText(R.id.speed));
                    item.rwyMainTrueDir = NavigationState.convertSpeedBasic(speed,
                            NavigationState.getSpeedUnit(), NavigationState.KNOT);
                } catch (NumberFormatException e) {
                    item.rwyMainTrueDir = NavigationState.NONE_FVALUE;
                }

                try {
                    float distVal = Float.valueOf(getFieldText(R.id.legLengthDist));
                    item.rwyLength = NavigationState.convertDistance(distVal,
                            NavigationState.getDistUnit(), NavigationState.NM);
                } catch (NumberFormatException e) {
                    item.rwyLength = NavigationState.NONE_FVALUE;
                }

                // Leg time is stored as entered, without unit conversion. -1E06 marks it as
                // absent.
                try {
                    float timeVal = Float.valueOf(getFieldText(R.id.legLengthTime));
                    item.rwyWidth = timeVal;
                } catch (NumberFormatException e) {
                    item.rwyWidth = -1E06;
                }

                // At least one leg length is required. If both the distance and time fields are
                // blank or invalid, a toast appears and nothing is saved.
                if (item.rwyLength == NavigationState.NONE_FVALUE && item.rwyWidth == -1E06) {
                    InfoDialogManager.showToastResource(this, R.string.error_MissingOrBadValue,
                            Toast.LENGTH_LONG);
                    item = null;
                } else {
                    // Altitudes are optional. readAltitude returns NONE_FVALUE for blank fields
                    // and decides between FL and feet for each one.
                    item.thrCrossAltitude = readAltitude(R.id.maxAlt);
                    item.elev = readAltitude(R.id.minAlt);
                }
            }
        }

        if (item == null) return;

        // The caller receives the name, the serialized line, the list position, and either an
        // "Edit" or an "Add" key.
        String serialized = item.serialize();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("Name", item.name);
        resultIntent.putExtra("VORILS", serialized);
        resultIntent.putExtra("Position", listPosition);
        if (isEdit) {
            resultIntent.putExtra("Edit", "Edit");
        } else {
            resultIntent.putExtra("Add", "Add");
        }
        // The result is set before finishing, so the caller receives it when this activity closes.
        setResult(RESULT_OK, resultIntent);
        finish();
        hideKeyboardAndFinish();
    }

    public void onTurnsDirectionSelect(View view) {
        int currentDir = getTurnsDirection();
        // A "?" label counts as right here, because getTurnsDirection returns 2 for any text that
        // is not Left.
        boolean isLeft = (currentDir == 1);

        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setColumns(1, 2);
        menuBuilder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menuBuilder.setRootTitle(getString(R.string.OtherMenuHeaders_Select));

        menuBuilder.addItem(getString(R.string.term_Left), 1, -1, -1, "").selected = isLeft;

        menuBuilder.addItem(getString(R.string.term_Right), 2, -1, -1, "").selected = !isLeft;

        ListDialog dialog = new ListDialog(this, menuBuilder, -1,
                new HoldingTurnsListener(this), new HoldingPatternEditCallback(this), hideUi);
        dialog.setSelectionMode(1);
        if (!isFinishing()) dialog.show();
    }
}
