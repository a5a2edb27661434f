/*
 * Edits the flight-plan aircraft data (aircraftItem.FPL_AFCT) of an AircraftItem inside a
 * Fragment. The caller hands over the item with setAircraft; onCreateView then inflates the
 * layout, wires the listeners and, in edit mode, copies the stored values into the views. Each
 * choice button opens a CustomMenuDlg whose callback writes the chosen code straight into FPL_AFCT
 * and updates the button text, and long presses reset some codes to -1. Free-text fields reach the
 * item only when the host calls getValues, which validates them and reports failure as false.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.fpl.FlightPlanEditActivity;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanAircraft;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanDef;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

/**
 * All handlers share fragmentView and aircraftItem, so every listener and dialog assumes both were
 * set by setAircraft and onCreateView before any user interaction.
 */
public class AircraftEditFragFpl extends Fragment
{
    /**
     * Assigned in onCreateView; every findViewById in this class goes through it, so calling
     * getValues or a menu handler before the view exists would dereference null.
     */
    private View fragmentView = null;
    /**
     * Passed unchanged as the last argument of every CustomMenuDlg this fragment creates.
     */
    private boolean hideUI = false;
    /**
     * Held by reference, not copied: dialog callbacks and long presses mutate its FPL_AFCT
     * immediately, so the caller's object changes even if getValues later fails.
     */
    private AircraftItem aircraftItem = null;
    private boolean isEdit = false;     // true for edit aircraft item, false for add

    /**
     * Pushes the stored values into the views; the other-info text is set here and all remaining
     * fields are delegated to FPL_AFCT.setValues, which reads the same fragmentView.
     */
    private void fillAircraft()
    {
        if (aircraftItem == null)
            return;

        // Aircraft
        EditText otherInfoAircraftEdit = fragmentView.findViewById(R.id.otherInfoAircraft);
        otherInfoAircraftEdit.setText(aircraftItem.FPL_AFCT.otherInfo);

        aircraftItem.FPL_AFCT.setValues(fragmentView);
    }

    /**
     * Re-runs FlightPlanEditActivity.enableDinghies on every keystroke in the dinghies-number
     * field, so dependent views follow the number as it is typed rather than only on save.
     */
    private void setDinghiesListener()
    {
        EditText dinghiesNumberEdit = fragmentView.findViewById(R.id.dinghiesNumber);
        dinghiesNumberEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                FlightPlanEditActivity.enableDinghies(fragmentView);
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Long-press listeners come first, then the dinghies watcher, then one click listener per
     * choice button, each opening its own menu dialog.
     */
    private void setListeners()
    {
        setLongPressButtonListeners();
        setDinghiesListener();

        Button flightRulesButton = fragmentView.findViewById(R.id.flightRulesButton);
        flightRulesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFlightRulesPressed();
            }
        });

        Button typeOfFlightButton = fragmentView.findViewById(R.id.typeOfFlightButton);
        typeOfFlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTypeOfFlightPressed();
            }
        });

        Button wakeTurbulenceButton = fragmentView.findViewById(R.id.wakeTurbulenceButton);
        wakeTurbulenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWakeTurbulencePressed();
            }
        });

        Button equipmentButton = fragmentView.findViewById(R.id.equipmentButton);
        equipmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEquipmentPressed();
            }
        });

        Button surveillanceButton = fragmentView.findViewById(R.id.surveillanceButton);
        surveillanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSurveillancePressed();
            }
        });

        Button levelButton = fragmentView.findViewById(R.id.levelButton);
        levelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLevelPressed();
            }
        });
    }

    /**
     * Only flight rules, type of flight and level get a long-press reset to -1; wake turbulence,
     * equipment and surveillance have no long-press handler here.
     */
    private void setLongPressButtonListeners()
    {
        Button flightRulesButton = fragmentView.findViewById(R.id.flightRulesButton);
        flightRulesButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Tools.longTapAction(100, getContext());
                // -1 is the unset code; the matching preselect lookup in onFlightRulesPressed then
                // finds nothing and the dialog opens with no row selected.
                aircraftItem.FPL_AFCT.flightRules = -1;
                Button flightRulesButton = fragmentView.findViewById(R.id.flightRulesButton);
                flightRulesButton.setText("");
                return true;
            }
        });

        Button typeOfFlightButton = fragmentView.findViewById(R.id.typeOfFlightButton);
        typeOfFlightButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Tools.longTapAction(100, getContext());
                aircraftItem.FPL_AFCT.typeOfFlight = -1;
                Button typeOfFlightButton = fragmentView.findViewById(R.id.typeOfFlightButton);
                typeOfFlightButton.setText("");
                return true;
            }
        });

        Button levelButton = fragmentView.findViewById(R.id.levelButton);
        levelButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Tools.longTapAction(100, getContext());
                // Only the level type is reset; levelValue is left as it was and is re-rendered
                // below with formatLevelValue for type -1, so the edit box shows the unset-type
                // format of the old value.
                aircraftItem.FPL_AFCT.levelType = -1;
                FlightPlanAircraft.setLevelType(fragmentView, aircraftItem.FPL_AFCT.levelType);
                EditText editLevel = fragmentView.findViewById(R.id.levelEdit);
                editLevel.setText(FlightPlanDef.formatLevelValue(aircraftItem.FPL_AFCT.levelType, aircraftItem.FPL_AFCT.levelValue));
                return true;
            }
        });
    }

    /**
     * Upper-cases the input before a plain substring search, so a match depends on the deprecated
     * entries themselves being upper case. On the first hit the toast lists every deprecated
     * entry, not just the one found: with entries A and B the message becomes the base string
     * followed by " A B". Returns true when nothing matches, including for an empty string.
     */
    private boolean testOtherInfo(String s)
    {
        for (int i=0;i<FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS.length;i++)
            if (s.toUpperCase().contains(FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS[i]))
            {
                String msg = getString(R.string.aircraftEdit_BadOtherInfo);
                for (int j=0;j<FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS.length;j++)
                    msg += (" " + FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS[j]);
                InfoEngine.toast(getContext(), msg, Toast.LENGTH_SHORT);
                return false;
            }

        return true;
    }

    /**
     * Called by the host to commit the text fields. The trimmed other info is stored on the item
     * before it is tested, so a rejected value still stays in FPL_AFCT. Returns true only if that
     * test and FPL_AFCT.getValues both pass, and stops at the first failure.
     */
    public boolean getValues()
    {
        EditText otherInfoAircraftEdit = fragmentView.findViewById(R.id.otherInfoAircraft);

        aircraftItem.FPL_AFCT.otherInfo = otherInfoAircraftEdit.getText().toString().trim();
        if (!testOtherInfo(aircraftItem.FPL_AFCT.otherInfo))
            return false;   // invalid aircraft other info

        if (!aircraftItem.FPL_AFCT.getValues(fragmentView))
            return false;  // invalid aircraft fields

        return true;    // no error
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // Listeners are set before filling, so every value shown is already backed by a handler;
        // in add mode the layout defaults remain.
        fragmentView = inflater.inflate(R.layout.frag_aircraft_edit_fpl, container, false);
        setListeners();

        if (isEdit)
            fillAircraft();

        return fragmentView;
    }

    /**
     * Multi-select list of every code in FlightPlanDef.mAllEquipments, with a row preselected when
     * its code already appears in FPL_AFCT.equipments; a null array preselects nothing.
     */
    public void onEquipmentPressed()
    {
        CustomMenu cm = new CustomMenu(getContext());
        cm.setColumnNum(1, 1);
        cm.setType(3);
        cm.setRootTitle(getString(R.string.FPLEdit_Equipment));
        cm.setMultiSelect(true);

        for (int i=0;i<FlightPlanDef.mAllEquipments.length;i++)
        {
            // The menu item id is the equipment code itself, which is what getSelectedItemsID
            // hands back in the callback; the label is "symbol - name".
            CustomMenu.Item item = cm.addMenuItem(FlightPlanDef.mAllEquipments[i], -1, FlightPlanDef.getEquipmentSymbol(FlightPlanDef.mAllEquipments[i]) + " - " + FlightPlanDef.getEquipmentName(FlightPlanDef.mAllEquipments[i], getContext()), "", -1);
            if (aircraftItem.FPL_AFCT.equipments != null)
            {
                for (int j = 0; j < aircraftItem.FPL_AFCT.equipments.length; j++)
                    if (aircraftItem.FPL_AFCT.equipments[j] == FlightPlanDef.mAllEquipments[i])
                    {
                        item.setSelected(true);
                        break;
                    }
            }
        }

        CustomMenuDlg dlg = new CustomMenuDlg(getContext(), cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int indexInGroup, int actionID)
            {
                Button equipmentButton = fragmentView.findViewById(R.id.equipmentButton);
                String equipmentStr = "";

                // Rebuilds the whole array from the dialog's current selection instead of applying
                // one tapped row, so indexInGroup and actionID are not used here.
                int[] selectedItems = cm.getSelectedItemsID();
                if (selectedItems != null)
                {
                    // Sized to the full selection first; code 0 replaces it with a one-element
                    // array. Example: selection {3, 0, 5} stores 3 at i=0, then at i=1 finds 0, so
                    // the string becomes only the symbol of 0, the array becomes [0], and 5 is
                    // never read.
                    aircraftItem.FPL_AFCT.equipments = new int[selectedItems.length];
                    for (int i = 0; i < selectedItems.length; i++)
                    {
                        // equipment 0 excludes all other equipments
                        if (selectedItems[i] == 0)
                        {
                            equipmentStr = FlightPlanDef.getEquipmentSymbol(0);
                            aircraftItem.FPL_AFCT.equipments = new int[1];
                            aircraftItem.FPL_AFCT.equipments[0] = 0;
                            break;
                        }
                        equipmentStr += FlightPlanDef.getEquipmentSymbol(selectedItems[i]);
                        aircraftItem.FPL_AFCT.equipments[i] = selectedItems[i];
                    }
                }
                else
                    aircraftItem.FPL_AFCT.equipments = null;

                equipmentButton.setText(equipmentStr);
            }
        },
        new CustomMenuDlg.OnDetachedFromWindow()
        {
            @Override
            public void detachedFromWindow()
            {
            }
        },
        hideUI);

        dlg.setTitleBarVisibility(1);
        if (!getActivity().isFinishing())       // if this activity is not running any more, skip displaying the dialog
            dlg.show();
    }

    /**
     * Single-select menu of all flight-rules options; the current code is preselected through
     * findItem.
     */
    public void onFlightRulesPressed()
    {
        CustomMenu cm = new CustomMenu(getContext());
        cm.setColumnNum(1, 1);
        cm.setType(3);
        cm.setRootTitle(getString(R.string.FPLEdit_FlightRules));

        cm.setItems(FlightPlanDef.getFlightRulesAll(getContext()));

        // Any exception from the lookup, for example when the stored code such as -1 has no item,
        // is swallowed so the dialog still opens, just without a preselection.
        try {
            cm.findItem(aircraftItem.FPL_AFCT.flightRules).setSelected(true);
        }
        catch (Exception e) {}

        CustomMenuDlg dlg = new CustomMenuDlg(getContext(), cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int indexInGroup, int actionID)
            {
                // Converts the tapped row's position to the stored code with getFlightRules, so
                // the row order from getFlightRulesAll must match that mapping.
                aircraftItem.FPL_AFCT.flightRules = FlightPlanDef.getFlightRules(indexInGroup);
                Button flightRulesButton = fragmentView.findViewById(R.id.flightRulesButton);
                flightRulesButton.setText(FlightPlanDef.getFlightRulesSymbol(aircraftItem.FPL_AFCT.flightRules));
            }
        },
        new CustomMenuDlg.OnDetachedFromWindow()
        {
            @Override
            public void detachedFromWindow()
            {
            }
        },
        hideUI);

        dlg.setTitleBarVisibility(1);
        if (!getActivity().isFinishing())       // if this activity is not running any more, skip displaying the dialog
            dlg.show();
    }

    /**
     * Single-select menu of level types with the same preselect-and-ignore-failure pattern as the
     * other single-choice menus.
     */
    public void onLevelPressed()
    {
        CustomMenu cm = new CustomMenu(getContext());
        cm.setColumnNum(1, 2);
        cm.setType(3);
        cm.setRootTitle(getString(R.string.FPLEdit_Level));

        cm.setItems(FlightPlanDef.getLevelsAll(getContext()));

        try {
            cm.findItem(aircraftItem.FPL_AFCT.levelType).setSelected(true);
        }
        catch (Exception e) {}

        CustomMenuDlg dlg = new CustomMenuDlg(getContext(), cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int indexInGroup, int actionID)
            {
                // Choosing a type only updates the stored levelType and the type views through
                // setLevelType; unlike the long-press reset, the level edit text is not
                // reformatted here.
                aircraftItem.FPL_AFCT.levelType = FlightPlanDef.getLevel(indexInGroup);
                FlightPlanAircraft.setLevelType(fragmentView, aircraftItem.FPL_AFCT.levelType);
            }
        },
        new CustomMenuDlg.OnDetachedFromWindow()
        {
            @Override
            public void detachedFromWindow()
            {
            }
        },
        hideUI);

        dlg.setTitleBarVisibility(1);
        if (!getActivity().isFinishing())       // if this activity is not running any more, skip displaying the dialog
            dlg.show();
    }

    /**
     * Multi-select list built like the equipment menu from FlightPlanDef.mAllSurveillances,
     * preselecting codes already in FPL_AFCT.surveillances.
     */
    public void onSurveillancePressed()
    {
        CustomMenu cm = new CustomMenu(getContext());
        cm.setColumnNum(1, 1);
        cm.setType(3);
        cm.setRootTitle(getString(R.string.FPLEdit_Surveillance));
        cm.setMultiSelect(true);

        for (int i=0;i<FlightPlanDef.mAllSurveillances.length;i++)
        {
            CustomMenu.Item item = cm.addMenuItem(FlightPlanDef.mAllSurveillances[i], -1, FlightPlanDef.getSurveillanceSymbol(FlightPlanDef.mAllSurveillances[i]) + " - " + FlightPlanDef.getSurveillanceName(FlightPlanDef.mAllSurveillances[i], getContext()), "", -1);
            if (aircraftItem.FPL_AFCT.surveillances != null)
            {
                for (int j = 0; j < aircraftItem.FPL_AFCT.surveillances.length; j++)
                    if (aircraftItem.FPL_AFCT.surveillances[j] == FlightPlanDef.mAllSurveillances[i])
                    {
                        item.setSelected(true);
                        break;
                    }
            }
        }

        CustomMenuDlg dlg = new CustomMenuDlg(getContext(), cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int indexInGroup, int actionID)
            {
                String surveillancesStr = "";
                // No code is exclusive here: every selected id is copied in the order the dialog
                // returns it, and the button shows the concatenated symbols, or nothing when the
                // selection is null.
                int[] selectedItems = cm.getSelectedItemsID();
                if (selectedItems == null)
                    aircraftItem.FPL_AFCT.surveillances = null;
                else
                {
                    aircraftItem.FPL_AFCT.surveillances = new int[selectedItems.length];
                    for (int i = 0; i < selectedItems.length; i++)
                    {
                        surveillancesStr += FlightPlanDef.getSurveillanceSymbol(selectedItems[i]);
                        aircraftItem.FPL_AFCT.surveillances[i] = selectedItems[i];
                    }
                }

                Button surveillanceButton = fragmentView.findViewById(R.id.surveillanceButton);
                surveillanceButton.setText(surveillancesStr);
            }
        },
        new CustomMenuDlg.OnDetachedFromWindow()
        {
            @Override
            public void detachedFromWindow()
            {
            }
        },
        hideUI);

        dlg.setTitleBarVisibility(1);
        if (!getActivity().isFinishing())       // if this activity is not running any more, skip displaying the dialog
            dlg.show();
    }

    /**
     * Single-select menu of flight types; the current code is preselected if findItem succeeds.
     */
    public void onTypeOfFlightPressed()
    {
        CustomMenu cm = new CustomMenu(getContext());
        cm.setColumnNum(1, 2);
        cm.setType(3);
        cm.setRootTitle(getString(R.string.FPLEdit_TypeOfFlight));

        cm.setItems(FlightPlanDef.getTypeOfFlightAll(getContext()));

        try {
            cm.findItem(aircraftItem.FPL_AFCT.typeOfFlight).setSelected(true);
        }
        catch (Exception e) {}

        CustomMenuDlg dlg = new CustomMenuDlg(getContext(), cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int indexInGroup, int actionID)
            {
                // Position-to-code mapping as for flight rules: getTypeOfFlight must agree with
                // the order of getTypeOfFlightAll.
                aircraftItem.FPL_AFCT.typeOfFlight = FlightPlanDef.getTypeOfFlight(indexInGroup);
                Button typeOfFlightButton = fragmentView.findViewById(R.id.typeOfFlightButton);
                typeOfFlightButton.setText(FlightPlanDef.getTypeOfFlightSymbol(aircraftItem.FPL_AFCT.typeOfFlight));
            }
        },
        new CustomMenuDlg.OnDetachedFromWindow()
        {
            @Override
            public void detachedFromWindow()
            {
            }
        },
        hideUI);

        dlg.setTitleBarVisibility(1);
        if (!getActivity().isFinishing())       // if this activity is not running any more, skip displaying the dialog
            dlg.show();
    }

    /**
     * Single-select wake-turbulence menu; because no long-press reset exists, once a category is
     * picked the user can only switch it to another one from this menu.
     */
    public void onWakeTurbulencePressed()
    {
        CustomMenu cm = new CustomMenu(getContext());
        cm.setColumnNum(1, 1);
        cm.setType(3);
        cm.setRootTitle(getString(R.string.FPLEdit_WakeTurbulenceCat));

        cm.setItems(FlightPlanDef.getWakeTurbulenceAll(getContext()));

        try {
            cm.findItem(aircraftItem.FPL_AFCT.wakeTurbulence).setSelected(true);
        }
        catch (Exception e) {}

        CustomMenuDlg dlg = new CustomMenuDlg(getContext(), cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int indexInGroup, int actionID)
            {
                // Stores the code mapped from the row position and shows its symbol on the button,
                // keeping the button text in step with FPL_AFCT.
                aircraftItem.FPL_AFCT.wakeTurbulence = FlightPlanDef.getWakeTurbulence(indexInGroup);
                Button wakeTurbulenceButton = fragmentView.findViewById(R.id.wakeTurbulenceButton);
                wakeTurbulenceButton.setText(FlightPlanDef.getWakeTurbulenceSymbol(aircraftItem.FPL_AFCT.wakeTurbulence));
            }
        },
        new CustomMenuDlg.OnDetachedFromWindow()
        {
            @Override
            public void detachedFromWindow()
            {
            }
        },
        hideUI);

        dlg.setTitleBarVisibility(1);
        if (!getActivity().isFinishing())       // if this activity is not running any more, skip displaying the dialog
            dlg.show();
    }

    // Must be called before the fragment view is created
    public void setAircraft(AircraftItem aircraftItem, boolean isEdit)
    {
        this.aircraftItem = aircraftItem;
        this.isEdit = isEdit;
    }
}
