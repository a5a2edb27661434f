/*
 * Edits the route wizard's altitude and separation limits. onCreate fills the layout from a
 * RouteWizardPrefs snapshot and converts stored altitudes and distances into the current display
 * units. The OK button runs saveSettings, which parses every field back, converts it to storage
 * units and writes all nine preference keys with one apply. The two altitude types are changed
 * through an MSL/FL list dialog that reports back through setAltType, and the hard and soft
 * airspace-avoid filters are edited in an AirspaceFilterDialog. A static flag tracks whether a
 * wizard dialog is attached, and after a save the owning route dialog's menu handler is told to
 * close its menu.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FIFMenuHandler;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.route.RouteWizardPrefs;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDialog;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public final class AltitudeWizardDialog extends Dialog implements View.OnClickListener {

    /**
     * When true, show() keeps the system bars hidden, and the flag is passed on to each child
     * dialog this one opens.
     */
    private boolean hideUi;

    private Callback listener;

    /**
     * These two fields, not the stored preferences, decide how the edit boxes are parsed in
     * saveSettings. setAltType updates them, so once onCreate has run they hold the loaded types.
     */
    private int preferredAltType = 1;       // Type of preferred altitude: 1 = MSL, 2 = FL
    private int maxAltType = 2;             // Type of highest altitude: 1 = MSL, 2 = FL
    /**
     * Snapshot read once in the constructor. onCreate fills the fields from it, but saveSettings
     * writes the preferences directly and does not refresh it.
     */
    private RouteWizardPrefs settings;

    /**
     * Static, so one flag covers every instance: it is set in the constructor and cleared when any
     * instance's window detaches.
     */
    private static boolean isOpened;


    /**
     * Preferences are read here rather than in onCreate, so the values shown are those stored when
     * the dialog was built. Touching outside does not close the dialog, and the back key goes
     * through AppUtils.setBackCallback with a DialogDispatchRunnable.
     */
    public AltitudeWizardDialog(Context context, boolean hideUI, SaBridgeListener listener) {
        super(context);
        hideUi = hideUI;
        this.listener = listener;
        settings = new RouteWizardPrefs(PreferenceManager.getDefaultSharedPreferences(context));
        isOpened = true;
        setCanceledOnTouchOutside(false);
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(16, this));
    }

    public static boolean isOpened() {
        return isOpened;
    }

    /**
     * Flight levels are shown as stored, truncated to an integer. Other types are converted to the
     * current altitude unit and rounded half up by adding 0.5 before truncating: a converted
     * 3499.6 becomes 3500.1 and shows as 3500. The edit box must exist, so call this only after
     * setContentView.
     */
    public final void setAltitudeText(int editId, float altitude_m, int altitudeType) {
        if (altitudeType == 2) altitude_m = (int) altitude_m;
        else altitude_m = (int) (NavigationState.convertAltitudeToCurrentUnit(altitude_m, 0)
                + 0.5f);
        EditText edit = ((EditText) findViewById(editId));
        edit.setText("" + (int) altitude_m);
    }


    /**
     * Does nothing unless this dialog is on screen. Builds a one-column list of MSL and FL whose
     * positions match the values array and preselects the entry equal to the chosen field's
     * current type. It opens the list in a ListDialog whose TypeSelectListener maps the picked
     * position back through values.
     */
    public final void showAltTypeDialog(final boolean isPreferredAlt) {
        if (!isShowing()) return;
        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(getContext());
        menuBuilder.setColumns(1, 1);
        menuBuilder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menuBuilder.setRootTitle(getContext().getString(R.string.OtherMenuHeaders_SelectALTType));
        String[] items = new String[]{"MSL", "FL"};
        int[] values = new int[]{1, 2};
        menuBuilder.addItems(items);
        int selected = isPreferredAlt ? preferredAltType : maxAltType;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == selected) {
                try {
                    // Items are looked up by list position. If the lookup fails, the list opens
                    // with nothing preselected.
                    menuBuilder.findItemById(i).selected = true;
                } catch (Exception ignored) {
                }
                break;
            }
        }

        ListDialog dialog = new ListDialog(getContext(), menuBuilder, -1,
                new TypeSelectListener(AltitudeWizardDialog.this, isPreferredAlt, values),
                new WizardListNoOpCallback(AltitudeWizardDialog.this), hideUi);
        dialog.setMode(ListDialog.SHOW_ALWAYS);
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the type for later parsing and relabels the matching button. Only MSL gets the
     * current altitude unit appended in brackets. The edit box text is not converted, so a number
     * typed under the old type is read under the new one.
     */
    public final void setAltType(int type, boolean isPreferredAlt) {
        if (isPreferredAlt) preferredAltType = type;
        else maxAltType = type;
        String name = AirspaceItem.getAltTypeName(type);
        if (type == 1)
            name = name + " (" + NavigationState.getCurrentAltUnitLabel() + ")";
        Button btn = (Button) findViewById(isPreferredAlt ? R.id.preferredAltTypeBtn : R.id.maxAltTypeBtn);
        btn.setText(name);
    }

    /**
     * Parsing is split into two try blocks so that a bad altitude and a bad percentage or distance
     * get different toasts. On either failure the method returns before anything is written, and
     * the dialog stays open. Preferred and max altitude are parsed with their selected MSL/FL
     * type, while min AGL and min vertical separation are always converted from the current
     * altitude unit.
     */
    public final void saveSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        float preferredAlt = prefs.getFloat("RouteWizard_preferredAlt", 3500.0f);
        int preferredAltType = prefs.getInt("RouteWizard_preferredAltType", 1);
        float maxAlt = prefs.getFloat("RouteWizard_maxAlt", 5000.0f);
        int maxAltType = prefs.getInt("RouteWizard_maxAltType", 1);
        float minAgl = prefs.getFloat("RouteWizard_minAgl_ft", 500.0f);
        float maxExtension = prefs.getFloat("RouteWizard_maxExtensionPercent", 20.0f);
        float minHorizSep = prefs.getFloat("RouteWizard_minHorizSep_km", 0.5f);
        float minVertSep = prefs.getFloat("RouteWizard_minVertSep_ft", 300.0f);
        boolean ctrEntryExit = prefs.getBoolean("RouteWizard_ctrEntryExit", true);

        try {
            preferredAlt = readAltitude(R.id.preferredAltEdit, this.preferredAltType);
            preferredAltType = this.preferredAltType;
            maxAlt = readAltitude(R.id.maxAltEdit, this.maxAltType);
            maxAltType = this.maxAltType;
            minAgl = readAltitude(R.id.minAglEdit, 3);
            minVertSep = readAltitude(R.id.minVertSepEdit, 1);
        } catch (NumberFormatException e) {
            InfoDialogManager.showToastResource(getContext(), R.string.error_BadAltitude, InfoDialogManager.LENGTH_SHORT);
            return;
        }

        try {
            maxExtension = readFloat(R.id.maxExtensionEdit);
            // Horizontal separation is converted from the current distance unit to distance unit
            // 1, the same unit onCreate converts from for display.
            minHorizSep = NavigationState.convertDistance(readFloat(R.id.minHorizSepEdit), NavigationState.getDistUnit(), 1);
        } catch (NumberFormatException e) {
            InfoDialogManager.showToastResource(getContext(), R.string.dmeAlert_BadValue, InfoDialogManager.LENGTH_SHORT);
            return;
        }

        SwitchCompat ctrEntryExitSwitch = findViewById(R.id.ctrEntryExitSwitch);
        // The switch needs no parsing, so it is read only after every numeric field has passed.
        ctrEntryExit = ctrEntryExitSwitch.isChecked();

        // Save to preferences
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        e.putFloat("RouteWizard_preferredAlt", preferredAlt);
        e.putInt("RouteWizard_preferredAltType", preferredAltType);
        e.putFloat("RouteWizard_maxAlt", maxAlt);
        e.putInt("RouteWizard_maxAltType", maxAltType);
        e.putFloat("RouteWizard_minAgl_ft", minAgl);
        e.putFloat("RouteWizard_maxExtensionPercent", maxExtension);
        e.putFloat("RouteWizard_minHorizSep_km", minHorizSep);
        e.putFloat("RouteWizard_minVertSep_ft", minVertSep);
        e.putBoolean("RouteWizard_ctrEntryExit", ctrEntryExit);
        // apply() writes asynchronously. All keys go through this single editor, so they are
        // committed together.
        e.apply();

        // dismiss() comes before notifying the owner. The listener is cast to
        // SaBridgeListener, so passing a different Callback implementation would throw
        // ClassCastException here.
        try {
            dismiss();
        } catch (Exception ignored) {
        }
        // The owning RouteEditDialog's listener must be a FIFMenuHandler, or this cast throws.
        if (listener != null) {
            RouteEditDialog routeDialog = ((SaBridgeListener) listener).owner;
            FIFMenuHandler menuHandler = (FIFMenuHandler) RouteEditDialog.getListener(routeDialog);
            menuHandler.onCloseMenu();
        }
    }

    /**
     * Loads the hard or soft avoid filter from preferences under the matching key prefix into a
     * one-element array. That array is handed to both the filter dialog and the
     * AirspaceSavePrefsListener, so both work on the same slot. Pattern and other-airspace hiding
     * and NOTAM display are turned on in the editor, and when the soft filter is edited, the
     * current hard filter is passed through setForcedBy.
     */
    public final void showAirspaceDialog(final boolean isHardAvoid) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        Context context = getContext();
        final AirspaceSettings[] buffer = new AirspaceSettings[1];
        if (isHardAvoid) {
            buffer[0] = RouteWizardPrefs.createAirspaceFilter(context, "RouteWizardAvoidHard");
        } else {
            buffer[0] = RouteWizardPrefs.createAirspaceFilter(context, "RouteWizardAvoidSoft");
        }
        AirspaceFilterDialog dlg = new AirspaceFilterDialog(getContext(), buffer, 0, 0,
                new AirspaceSavePrefsListener(AltitudeWizardDialog.this, prefs, buffer), hideUi);
        dlg.enableHidePattern();
        dlg.enableHideOther();
        dlg.setShowNotam(true);
        if (!isHardAvoid) {
            AirspaceSettings forcedFilter = RouteWizardPrefs.createAirspaceFilter(getContext(), "RouteWizardAvoidHard");
            dlg.setForcedBy(forcedFilter);
        }
        dlg.show();
    }

    // Returns altitude value from the edit box, converted from the current altitude unit unless it is a flight level
    public final float readAltitude(int settingsEditId, int altitudeType) {
        float value = readFloat(settingsEditId);
        if (altitudeType != 2)
            value = NavigationState.convertAltitude(value, NavigationState.getAltUnit(), 0);
        return value;
    }

    // Returns float value from the edit box
    public final float readFloat(int settingsEditId) {
        // Commas are replaced by dots so values typed with a comma decimal separator parse. Empty
        // or non-numeric text makes Float.valueOf throw NumberFormatException, which the callers
        // catch.
        return Float.valueOf(((EditText) findViewById(settingsEditId)).getText().toString().replaceAll(",", "."));
    }

    @Override
    public void onClick(View v) {
        // OK dismisses only when saveSettings succeeds, and Cancel dismisses without writing
        // anything. The type and avoid buttons open child dialogs while this one stays open.
        switch (v.getId()) {
            case R.id.okButton:
                saveSettings();
                break;
            case R.id.cancelButton:
                try {
                    dismiss();
                } catch (Exception ignored) {
                }
                break;
            case R.id.preferredAltTypeBtn:
                showAltTypeDialog(true);
                break;
            case R.id.maxAltTypeBtn:
                showAltTypeDialog(false);
                break;
            case R.id.hardAvoidBtn:
                showAirspaceDialog(true);
                break;
            case R.id.softAvoidBtn:
                showAirspaceDialog(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_route_wizard);
        TitleBarView tb = findViewById(R.id.titleBar);
        tb.setListener(new WizardTitleBarListener(AltitudeWizardDialog.this));

        // OK/Cancel
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);

        // Altitude types
        findViewById(R.id.preferredAltTypeBtn).setOnClickListener(this);
        findViewById(R.id.maxAltTypeBtn).setOnClickListener(this);

        // Units
        ((TextView) findViewById(R.id.minAglUnit)).setText(NavigationState.getCurrentAltUnitLabel());
        ((TextView) findViewById(R.id.minHorizSepUnit)).setText(NavigationState.getCurrentDistUnitLabel());
        ((TextView) findViewById(R.id.minVertSepUnit)).setText(NavigationState.getCurrentAltUnitLabel());

        // Airspace filters
        findViewById(R.id.hardAvoidBtn).setOnClickListener(this);
        findViewById(R.id.softAvoidBtn).setOnClickListener(this);
        // The types are applied before the altitude texts because setAltitudeText below reads
        // preferredAltType and maxAltType, which hold their defaults until setAltType runs.
        setAltType(settings.preferredAltitudeType, true);
        setAltType(settings.maxAltitudeType, false);

        // Set values on UI
        setAltitudeText(R.id.preferredAltEdit, settings.preferredAltitude, preferredAltType);
        // Min AGL, vertical separation and extension percent are rounded half up to whole numbers.
        // Horizontal separation keeps two decimals: a converted 0.2699 becomes 26.99 + 0.5 =
        // 27.49, is truncated to 27 and is shown as 0.27.
        setAltitudeText(R.id.maxAltEdit, settings.maxAltitude, maxAltType);
        ((EditText) findViewById(R.id.minAglEdit)).setText(""
                + (int) (NavigationState.convertAltitudeToCurrentUnit(settings.minHeightAgl_ft, 0) + 0.5f));
        ((EditText) findViewById(R.id.maxExtensionEdit)).setText(""
                + (int) (settings.maxExtensionPercent + 0.5f));
        ((EditText) findViewById(R.id.minHorizSepEdit)).setText(""
                + (int) (NavigationState.convertToCurrentDistance(settings.minHorizSeparation_km, 1) * 100
                + 0.5f) / 100.0f);
        ((EditText) findViewById(R.id.minVertSepEdit)).setText(""
                + (int) (NavigationState.convertAltitudeToCurrentUnit(settings.minVertSeparation_ft, 0) + 0.5f));

        SwitchCompat ctrEntryExitSwitch = findViewById(R.id.ctrEntryExitSwitch);
        ctrEntryExitSwitch.setChecked(settings.ctrUseEntryExitPoints);
    }

    /**
     * The window is made non-focusable while it is shown and the system UI is hidden, so the bars
     * do not come back when the dialog appears. Clearing the flag afterwards lets the edit boxes
     * take input again. Any exception while showing is swallowed.
     */
    @Override
    public void show() {
        try {
            if (hideUi) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                FIFActivity.hideSystemUi(getWindow().getDecorView());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else
                super.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the shared open flag on every kind of dismissal, whether from OK, Cancel or back.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isOpened = false;
    }

}
