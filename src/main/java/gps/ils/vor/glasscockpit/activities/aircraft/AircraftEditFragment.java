/*
 * Builds and runs the general settings page of an aircraft editor. onCreateView inflates the
 * layout and wires the plane type, engine type and engine count buttons to pickers. In edit mode
 * it also fills every field from the Aircraft stored by setAircraftItem. Each picker opens a
 * single-choice ListDialog and hands the choice to its own listener class. updateEngineControls
 * keeps the engine buttons consistent with the plane type and pushes the button values into the
 * Aircraft, which also triggers a refresh of the performance fragment. saveInputs validates the
 * text fields and copies every value into that same Aircraft.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Toast;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import aircraft.Aircraft;
import androidx.fragment.app.Fragment;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.ListUtils;

@SuppressWarnings("all")
public class AircraftEditFragment extends Fragment {
    /**
     * The Aircraft being edited, changed in place by saveInputs and updateAircraftFromUi.
     * saveInputs assumes it is non-null once the view exists.
     */
    private Aircraft aircraftItem = null;
    /**
     * Asked to refresh its field states after plane or engine type values change; may stay null,
     * in which case nothing is notified.
     */
    private AircraftPerformanceFragment performance = null;

    /**
     * Passed unchanged to every ListDialog this fragment opens.
     */
    private boolean hideUI = false;
    /**
     * When true, onCreateView copies the aircraft's values into the fields; otherwise the layout
     * defaults stay.
     */
    private boolean isEdit = false;

    /**
     * Null until onCreateView runs. saveInputs checks for null, but the pickers,
     * updateAircraftFromUi and updateEngineControls dereference it directly, so they must only run
     * after the view exists.
     */
    private View fragmentView = null;

    /**
     * Static accessor used from outside the instance; returns null before onCreateView.
     */
    public static View getFragmentView(AircraftEditFragment aircraftEditFragment) {
        return aircraftEditFragment.fragmentView;
    }

    /**
     * Offers engine counts 1 to 8 in a one-column list. It preselects the item whose id is the
     * current button value minus one, so a button showing "3" looks up id 2.
     */
    public final void showEngineNumberPicker() {
        String[] strArr = new String[]{
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8"
        };
        ContextMenuBuilder contextMenuBuilder = new ContextMenuBuilder(this.requireContext());
        contextMenuBuilder.setColumns(1, 2);
        contextMenuBuilder.setType(3);
        contextMenuBuilder.setRootTitleRes(R.string.OtherMenuHeaders_SelectEngineTypeNumber);
        contextMenuBuilder.addItems(strArr);
        // If the button text is not a number or the lookup throws, the exception is swallowed and
        // the list opens with nothing preselected.
        try {
            contextMenuBuilder.findItemById(Integer.valueOf(((Button) this.fragmentView.findViewById(R.id.engineNumber)).getText().toString())
                    .intValue() - 1)
                    .selected = true;
        } catch (Exception unused) {
        }
        // The listener receives the same label array that the menu was built from.
        ListDialog listDialog = new ListDialog(this.requireContext(), contextMenuBuilder, -1, new EngineNumberListener(this, strArr), new GeneralDialogCloseListener(this), this.hideUI);
        listDialog.setMode(1);
        // Skipped while the activity is finishing, so no dialog is shown over a window that is
        // being torn down.
        if (!this.requireActivity().isFinishing()) {
            listDialog.show();
        }
    }

    /**
     * Lists every engine type with its numeric code as the item id. It marks the item whose code
     * equals the code parsed from the current engine type button label.
     */
    public final void showEngineTypePicker() {
        ContextMenuBuilder contextMenuBuilder = new ContextMenuBuilder(this.requireContext());
        contextMenuBuilder.setColumns(1, 2);
        contextMenuBuilder.setType(3);
        contextMenuBuilder.setRootTitleRes(R.string.OtherMenuHeaders_SelectEngineType);
        View view = this.fragmentView;
        int i = Aircraft.planeEngineTypeFromString(((Button) view.findViewById(R.id.engineType)).getText().toString());
        String[] arrstring = Aircraft.getEngineTypes();
        int n = 0;
        while (n < arrstring.length) {
            int n2 = Aircraft.planeEngineTypeFromString(arrstring[n]);
            MenuItem menuItem = contextMenuBuilder.addItem(arrstring[n], n2, -1, -1, "");
            if (n2 == i) {
                menuItem.selected = true;
            }
            ++n;
        }
        ListDialog listDialog = new ListDialog(this.requireContext(), contextMenuBuilder, -1, new GeneralEngineTypeListener(this), new GeneralDialogCancelListener(this), this.hideUI);
        listDialog.setMode(1);
        if (!this.requireActivity().isFinishing()) {
            listDialog.show();
        }
    }

    /**
     * Lists every plane type with its numeric code as the item id. Both branches of the loop
     * advance the index, and only the entry whose code matches the current button label is marked
     * selected.
     */
    public final void showPlaneTypePicker() {
        ContextMenuBuilder contextMenuBuilder = new ContextMenuBuilder(this.requireContext());
        contextMenuBuilder.setColumns(1, 2);
        contextMenuBuilder.setType(3);
        contextMenuBuilder.setRootTitleRes(R.string.OtherMenuHeaders_SelectPlaneType);
        String string = ((Button) this.fragmentView.findViewById(R.id.planeType)).getText().toString();
        int n = Aircraft.planeTypeFromString(string);
        String[] arrstring = Aircraft.getPlaneTypes();
        int n2 = arrstring.length;
        int n3 = 0;
        while (n3 < n2) {
            int n4 = Aircraft.planeTypeFromString(arrstring[n3]);
            MenuItem menuItem = contextMenuBuilder.addItem(arrstring[n3], n4, -1, -1, "");
            if (n4 != n) {
                ++n3;
                continue;
            }
            menuItem.selected = true;
            ++n3;
        }
        ListDialog listDialog = new ListDialog(this.requireContext(), contextMenuBuilder, -1, new PlaneTypeSelectionListener(this), new EmptyDialogListener(this), this.hideUI);
        listDialog.setMode(1);
        if (!this.requireActivity().isFinishing()) {
            listDialog.show();
        }
    }

    /**
     * Copies the fields into aircraftItem in a fixed order, trimming text and passing it through
     * NavItem.stripBadChars. A bad registration or designator only shows a warning toast and is
     * still saved. An empty name, a bad transponder address or a non-numeric engine count stops
     * the method with false, and fields handled before that point stay written. It also returns
     * false if the view does not exist yet, and returns true only after the engine count parses.
     */
    public final boolean saveInputs() {
        EditText editText;
        Button button;
        Aircraft aircraftRef;
        String string;
        if (this.fragmentView == null) {
            return false;
        }
        editText = (EditText)this.fragmentView.findViewById(R.id.editRegistration);
        aircraftRef = this.aircraftItem;
        aircraftRef.callSign = string = NavItem.stripBadChars(editText.getText().toString().trim());
        // Accepts one or two uppercase letters or digits (or one of the listed prefixes), an
        // optional hyphen, then either 2 to 7 letters or digits, or three of them plus a space and
        // two digits. For example, "OK-ABC" passes and "ok-abc" only warns.
        if (!string.matches("([A-Z0-9]{1,2}|9XR|A4O|A9C|RDPL)-?(([A-Z0-9]{2,7})|([A-Z0-9]{3} [0-9]{2}))")) {
            InfoDialogManager.showToastResource(this.requireContext(), R.string.aircraftEdit_BadRegistration, Toast.LENGTH_LONG);
        }
        editText = (EditText)this.fragmentView.findViewById(R.id.editName);
        aircraftRef = this.aircraftItem;
        aircraftRef.name = string = NavItem.stripBadChars(editText.getText().toString().trim());
        if (string.length() == 0) {
            InfoDialogManager.showToastResource(this.requireContext(), R.string.aircraftEdit_BadName, Toast.LENGTH_SHORT);
            return false;
        }
        editText = (EditText)this.fragmentView.findViewById(R.id.editDesignator);
        aircraftRef = this.aircraftItem;
        aircraftRef.designator = string = NavItem.stripBadChars(editText.getText().toString().trim());
        // Expects 2 to 4 uppercase letters or digits: "C172" passes, while "c172" shows the
        // warning but is still stored.
        if (!string.matches("[A-Z0-9]{2,4}")) {
            InfoDialogManager.showToastResource(this.requireContext(), R.string.aircraftEdit_BadDesignator, Toast.LENGTH_LONG);
        }
        // An empty field stores 0. Exactly six characters are parsed as hexadecimal, so "4B1A2F"
        // becomes 4921903. Any other length is rejected.
        string = ListUtils.getText((EditText)this.fragmentView.findViewById(R.id.editXpdrAddress));
        if (string.isEmpty()) {
            this.aircraftItem.transponderAddress = 0;
        } else if (string.length() == 6) {
            try {
                this.aircraftItem.transponderAddress = (int) Long.parseLong(string, 16);
            }
            catch (NumberFormatException numberFormatException) {
                InfoDialogManager.showToastResource(this.requireContext(), R.string.aircraftEdit_BadXpdrAddress, Toast.LENGTH_LONG);
                return false;
            }
        } else {
            InfoDialogManager.showToastResource(this.requireContext(), R.string.aircraftEdit_BadXpdrAddress, Toast.LENGTH_LONG);
            return false;
        }
        editText = (EditText)this.fragmentView.findViewById(R.id.editNotes);
        aircraftRef = this.aircraftItem;
        aircraftRef.notes = string = NavItem.stripBadChars(editText.getText().toString().trim());
        // Plane and engine types are read back from the button labels through the same
        // string-to-code conversions the pickers use for preselection.
        button = (Button)this.fragmentView.findViewById(R.id.planeType);
        this.aircraftItem.planeType = Aircraft.planeTypeFromString(button.getText().toString());
        button = (Button)this.fragmentView.findViewById(R.id.engineType);
        this.aircraftItem.engineType = Aircraft.planeEngineTypeFromString(button.getText().toString());
        button = (Button)this.fragmentView.findViewById(R.id.engineNumber);
        // The engine count is parsed last, and success here is the only path that returns true.
        try {
            this.aircraftItem.engineNum = Integer.valueOf(button.getText().toString());
            return true;
        }
        catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
            InfoDialogManager.showToastResource(this.requireContext(), R.string.aircraftEdit_BadEngineNum, Toast.LENGTH_SHORT);
            return false;
        }
    }

    /**
     * Must be called before onCreateView, because onCreateView reads both values to decide whether
     * and what to fill in.
     */
    public final void setAircraftItem(Aircraft aircraftRef, boolean isEdit) {
        this.aircraftItem = aircraftRef;
        this.isEdit = isEdit;
    }

    public final void setPerformance(AircraftPerformanceFragment aircraftPerformanceFragment) {
        this.performance = aircraftPerformanceFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        this.fragmentView = layoutInflater.inflate(R.layout.frag_aircraft_edit_general, viewGroup, false);
        this.fragmentView.findViewById(R.id.planeType).setOnClickListener(new GeneralClickListener(this));
        this.fragmentView.findViewById(R.id.engineType).setOnClickListener(new EngineTypeClickListener(this));
        this.fragmentView.findViewById(R.id.engineNumber).setOnClickListener(new EngineNumberClickListener(this));
        ((EditText)this.fragmentView.findViewById(R.id.editRegistration)).addTextChangedListener(new AircraftOtherInfoWatcher(this));
        if (this.isEdit) {
            // In edit mode with no aircraft set, the view is returned with layout defaults only.
            if (this.aircraftItem == null) return this.fragmentView;
            ((EditText)this.fragmentView.findViewById(R.id.editRegistration)).setText(this.aircraftItem.callSign);
            ((EditText)this.fragmentView.findViewById(R.id.editName)).setText(this.aircraftItem.name);
            ((EditText)this.fragmentView.findViewById(R.id.editDesignator)).setText(this.aircraftItem.designator);
            ((EditText)this.fragmentView.findViewById(R.id.editNotes)).setText(this.aircraftItem.notes);
            // Shown only when positive, as six uppercase hex digits after masking to 24 bits, so
            // 4921903 displays as "4B1A2F". A zero leaves the field empty, which saveInputs reads
            // back as 0.
            if (this.aircraftItem.transponderAddress > 0) {
                ((EditText)this.fragmentView.findViewById(R.id.editXpdrAddress)).setText(String.format("%06X", this.aircraftItem.transponderAddress & 16777215));
            }
            ((Button)this.fragmentView.findViewById(R.id.planeType)).setText(Aircraft.planeTypeToString(this.aircraftItem.planeType));
            ((Button)this.fragmentView.findViewById(R.id.engineType)).setText(Aircraft.engineTypeToString(this.aircraftItem.engineType));
            ((Button)this.fragmentView.findViewById(R.id.engineNumber)).setText("" + this.aircraftItem.engineNum);
            return this.fragmentView;
        }
        return this.fragmentView;
    }

    /**
     * Copies plane and engine type from the button labels into aircraftItem when one is set, then
     * asks the performance fragment, if present, to update its field states.
     */
    public final void updateAircraftFromUi() {
        if (this.aircraftItem != null) {
            this.aircraftItem.planeType = Aircraft.planeTypeFromString(((Button)this.fragmentView.findViewById(R.id.planeType)).getText().toString());
            this.aircraftItem.engineType = Aircraft.planeEngineTypeFromString(((Button)this.fragmentView.findViewById(R.id.engineType)).getText().toString());
        }
        if (this.performance != null) {
            this.performance.updateFieldStates();
        }
    }

    /**
     * For plane type codes 3, 6 and 9, disables the engine count and type buttons and forces "0"
     * and the no-engine label. Any other type enables both buttons and replaces "0" with "1" and
     * the no-engine label with the piston gasoline label, so switching away from an engineless
     * type gives usable defaults. It always finishes by copying the values into the aircraft.
     */
    public static void updateEngineControls(AircraftEditFragment aircraftEditFragment) {
        Button button = (Button) aircraftEditFragment.fragmentView.findViewById(R.id.planeType);
        Button button2 = (Button) aircraftEditFragment.fragmentView.findViewById(R.id.engineNumber);
        Button button3 = (Button) aircraftEditFragment.fragmentView.findViewById(R.id.engineType);
        switch (Aircraft.planeTypeFromString(button.getText().toString())) {
            default: {
                button2.setEnabled(true);
                if (button2.getText().toString().equalsIgnoreCase("0")) {
                    button2.setText("1");
                }
                button3.setEnabled(true);
                if (!button3.getText().toString().equalsIgnoreCase(Aircraft.TYPE_NO_ENGINE_STR)) break;
                button3.setText(Aircraft.TYPE_PISTON_GASOLINE_STR);
                break;
            }
            // plane types without an engine
            case 3:
            case 6:
            case 9: {
                button2.setEnabled(false);
                button2.setText("0");
                button3.setEnabled(false);
                button3.setText(Aircraft.TYPE_NO_ENGINE_STR);
            }
        }
        aircraftEditFragment.updateAircraftFromUi();
    }

}
