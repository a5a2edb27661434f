/*
 * Shows and edits the flight plan defaults of one aircraft. onCreateView inflates the page,
 * attaches a listener object to each button and, when editing, copies the aircraft's FPL_AFCT data
 * into the views. Each show...Dialog method fills a fresh ContextMenuBuilder from FlightPlan's
 * code lists, ticks the current FPL_AFCT value and opens a ListDialog whose listeners take the
 * result. validateOtherInfo runs the other way: it checks the other-info text for deprecated
 * entries and copies the view fields back into FPL_AFCT. aircraftItem, isEdit and hideUI are
 * fragment state that every one of these reads.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import aircraft.Aircraft;
import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.flightplan.FlightPlanEditActivity;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

/**
 * Flight plan page of the aircraft editor. setAircraft must be called before the view is created
 * or a dialog is shown, since every dialog reads aircraftItem without a null check.
 */
public class AircraftFplFragment extends Fragment {

    /**
     * Inflated root, kept so validateOtherInfo and getFragmentView can reach the fields later. It
     * is null until onCreateView runs.
     */
    private View fragmentView = null;
    /**
     * Passed to every ListDialog this page opens. No code in this class changes it, so it stays
     * false.
     */
    private boolean hideUI = false;
    /**
     * The model this page edits in place: the dialogs read FPL_AFCT and validateOtherInfo writes
     * into it.
     */
    private Aircraft aircraftItem = null;
    private boolean isEdit = false;

    /**
     * Returns the same instance given to setAircraft, including whatever validateOtherInfo has
     * written into it.
     */
    public Aircraft getAircraftItem() {
        return aircraftItem;
    }

    /**
     * Null before onCreateView has run.
     */
    public View getFragmentView() {
        return fragmentView;
    }

    /**
     * Shows a multi-select list of every known surveillance code, pre-ticking the ones already
     * stored on the aircraft.
     */
    public void showSurveillanceDialog()
    {
        // A new builder is made on each call, so every opening rebuilds its items and ticks from
        // the current aircraft.
        final ContextMenuBuilder surveillanceBuilder = new ContextMenuBuilder(requireContext());
        surveillanceBuilder.setColumns(1,1);
        surveillanceBuilder.setType(3);
        surveillanceBuilder.setRootTitle(getString(R.string.FPLEdit_Surveillance));
        // Allow multiple selection
        surveillanceBuilder.enableMultiSelect();
        // List all items
        for (int i = 0; i< FlightPlan.mAllSurveillances.length; i++)
        {
            // Id of the item
            int id = FlightPlan.mAllSurveillances[i];
            // Each option reads as code, dash, label, and the item id is the surveillance value,
            // so the selection listener can map ticks back to values.
            String optionText = FlightPlan.surveillanceCode(FlightPlan.mAllSurveillances[i]) + " - " + FlightPlan.surveillanceLabel(requireContext(),FlightPlan.mAllSurveillances[i]);
            // addItem returns the created item, which lets the loop below set its ticked state
            // directly.
            MenuItem menuItem = surveillanceBuilder.addItem(optionText, id, -1, -1, "");
            // Set dialog options
            if(aircraftItem.FPL_AFCT.surveillances != null) {
                // Each stored value is compared with the current option. A stored value missing
                // from mAllSurveillances has no row and can never show ticked.
                for (int j = 0; j < aircraftItem.FPL_AFCT.surveillances.length; j++) {
                    if (aircraftItem.FPL_AFCT.surveillances[j] == FlightPlan.mAllSurveillances[i]) {
                        menuItem.selected = true;
                        // Stopping at the first match means a value stored twice still ticks its
                        // row only once.
                        break;
                    }
                }
            }
        }
        // Set up a dialog content
        ListDialog surveillanceDialog = new ListDialog(requireContext(),surveillanceBuilder,-1,new SurveillanceSelectListener(this, surveillanceBuilder),new DialogCancelListener(this), hideUI);
        // The builder also goes to the selection listener, since the ticks live on its MenuItems.
        // The dialog is shown only if the activity is not finishing; otherwise it is dropped
        // unshown.
        surveillanceDialog.setMode(1);
        // Show the dialog
        if(!requireActivity().isFinishing())
            surveillanceDialog.show();
    }

    /**
     * Single-choice list whose items come from addItems with the label list. The current value is
     * ticked only if the builder's item ids equal the stored typeOfFlight values.
     */
    public void showTypeOfFlightDialog()
    {
        // Setup options menu
        final ContextMenuBuilder typeOfFlightBuilder = new ContextMenuBuilder(requireContext());
        typeOfFlightBuilder.setColumns(1,2);
        typeOfFlightBuilder.setType(3);
        typeOfFlightBuilder.setRootTitle(getString(R.string.FPLEdit_TypeOfFlight));
        // Create menu items
        typeOfFlightBuilder.addItems(FlightPlan.getTypeOfFlightLabels(requireContext()));
        // If the stored type of flight matches no item, findItemById may return null or throw;
        // either way the dialog opens with nothing selected.
        try
        {
            MenuItem currentItem = typeOfFlightBuilder.findItemById(aircraftItem.FPL_AFCT.typeOfFlight);
            currentItem.selected = true;
        }
        catch (Exception ex)
        {

        }
        // Set up a dialog content
        ListDialog typeOfFlightDialog = new ListDialog(requireContext(),
                typeOfFlightBuilder, -1,
                new TypeOfFlightListener(this),
                new FplDialogDismissListener(this), hideUI);
        typeOfFlightDialog.setMode(1);
        // Show the dialog
        if(!requireActivity().isFinishing())
            typeOfFlightDialog.show();
    }

    /**
     * Same single-choice pattern as the type of flight dialog, with one column and the stored
     * wakeTurbulence value picking the ticked item.
     */
    public void showWakeTurbulenceDialog()
    {
        // Setup options menu
        final ContextMenuBuilder WakeTurbulenceBuilder = new ContextMenuBuilder(requireContext());
        WakeTurbulenceBuilder.setColumns(1,1);
        WakeTurbulenceBuilder.setType(3);
        WakeTurbulenceBuilder.setRootTitle(getString(R.string.FPLEdit_WakeTurbulenceCat));
        WakeTurbulenceBuilder.addItems(FlightPlan.getWakeTurbulenceLabels(requireContext()));
        try
        {
            // An unmatched wake turbulence value leaves the dialog without a selection instead of
            // aborting it.
            MenuItem currentItem = WakeTurbulenceBuilder.findItemById(aircraftItem.FPL_AFCT.wakeTurbulence);
            currentItem.selected = true;
        }
        catch (Exception ex)
        {

        }
        // Set up a dialog content
        ListDialog WakeTurbulenceDialog = new ListDialog(requireContext(),
                WakeTurbulenceBuilder, -1,
                new WakeTurbulenceListener(this),
                new FlightPlanDismissListener(this), hideUI);
        WakeTurbulenceDialog.setMode(1);
        // Show the dialog
        if(!requireActivity().isFinishing())
            WakeTurbulenceDialog.show();
    }

    /**
     * isEdit controls whether onCreateView fills the fields from the aircraft; a new aircraft
     * keeps the layout defaults.
     */
    public void setAircraft(Aircraft aircraft, boolean isEdit)
    {
        // Only stores the references and does not refill views already created, so a call after
        // onCreateView shows nothing new until the view is rebuilt.
        this.aircraftItem = aircraft;
        this.isEdit = isEdit;
    }

    /**
     * Runs on every view creation, so when editing, the fields are refilled from aircraftItem each
     * time the view is recreated. Every listener receives this fragment.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.frag_aircraft_edit_fpl, container, false);
        // Setup all touch listeners
        fragmentView.findViewById(R.id.flightRulesButton).setOnLongClickListener(new FlightRulesLongClickListener(this));
        // Flight rules, type of flight and level buttons get a long-click handler besides the
        // click handler set below.
        fragmentView.findViewById(R.id.typeOfFlightButton).setOnLongClickListener(new TypeOfFlightLongClickListener(this));
        fragmentView.findViewById(R.id.levelButton).setOnLongClickListener(new LevelLongClickListener(this));

        // Setup dinghies number change listener
        EditText dinghiesNumberEditText = (EditText)fragmentView.findViewById(R.id.dinghiesNumber);
        // The watcher is added before writeToView runs below, so any text that call puts into this
        // field also passes through the watcher.
        dinghiesNumberEditText.addTextChangedListener(new DinghiesTextWatcher(this));
        // Setup all click listeners
        fragmentView.findViewById(R.id.flightRulesButton).setOnClickListener(new FplClickListener(this));
        fragmentView.findViewById(R.id.typeOfFlightButton).setOnClickListener(new AircraftFragmentOkClickListener(this));
        fragmentView.findViewById(R.id.wakeTurbulenceButton).setOnClickListener(new AircraftFragmentCancelClickListener(this));
        fragmentView.findViewById(R.id.equipmentButton).setOnClickListener(new AircraftFragmentSaveClickListener(this));
        fragmentView.findViewById(R.id.surveillanceButton).setOnClickListener(new AircraftFragmentAddClickListener(this));
        fragmentView.findViewById(R.id.levelButton).setOnClickListener(new AircraftFragmentEngineClickListener(this));

        // initialize other fields
        if(isEdit && aircraftItem!= null) {
            // Set other info fields
            ((EditText)fragmentView.findViewById(R.id.otherInfoAircraft)).setText(aircraftItem.FPL_AFCT.otherInfo);
            // Fill the view with the FPL data
            aircraftItem.FPL_AFCT.writeToView(fragmentView);
        }
        // For a new aircraft, or when no aircraft was set, the view is returned with its layout
        // defaults.
        return fragmentView;
    }

    // Validate other info, return true if valid
    public boolean validateOtherInfo(){
        // Validate other combo box
        boolean valid = true;
        // insert data
        aircraftItem.FPL_AFCT.otherInfo = TextBuilder.getText((EditText)fragmentView.findViewById(R.id.otherInfoAircraft));
        // Check if deprecated items are in other
        String otherInfo = aircraftItem.FPL_AFCT.otherInfo;
        // The match ignores case because the text is upper-cased first; for example "rmk/x"
        // matches an entry "RMK/". The deprecated entries are assumed to be upper case.
        for (int i = 0; i < FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS.length; i++)
            if (otherInfo.toUpperCase().contains(FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS[i])) {
                // Show error
                String message = getString(R.string.aircraftEdit_BadOtherInfo);
                // The message lists every deprecated entry, not only the one found, so the user
                // sees the whole set at once.
                for (int j = 0; j < FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS.length; j++)
                    message += (" " + FlightPlanEditActivity.DEPRECATED_AFCT_OTHER_INFOS[j]);
                // Show message
                InfoDialogManager.showToast(0, requireContext(), message);
                // For example, with an entry "XYZ/" in the list, the text "abc xyz/1" upper-cases
                // to "ABC XYZ/1" and contains matches. The toast appears and false is returned
                // without readFromView running.
                valid = false;
                // The first match is enough to fail, so only one toast is shown.
                break;
            }
        // Store the view's values if everything was fine
        if (valid) {
            // The other fields are saved only when the text is valid, which leaves the model
            // partly updated on failure.
            aircraftItem.FPL_AFCT.readFromView(fragmentView);
        }
        // Update validity status
        return valid;
    }

    /**
     * Multi-select equipment list, built the same way as the surveillance dialog; a null equipment
     * array leaves nothing ticked.
     */
    public void showEquipmentDialog()
    {
        // Setup options menu
        final ContextMenuBuilder equipmentBuilder = new ContextMenuBuilder(requireContext());
        equipmentBuilder.setColumns(1,1);
        equipmentBuilder.setType(3);
        equipmentBuilder.setRootTitle(getString(R.string.FPLEdit_Equipment));
        // Allow multiple selection
        equipmentBuilder.enableMultiSelect();
        // List all items
        for (int i = 0; i< FlightPlan.mAllEquipments.length; i++)
        {
            // Id of the item
            int id = FlightPlan.mAllEquipments[i];
            String optionText = FlightPlan.equipmentCode(FlightPlan.mAllEquipments[i]) + " - " + FlightPlan.equipmentLabel(requireContext(),FlightPlan.mAllEquipments[i]);
            MenuItem menuItem = equipmentBuilder.addItem(optionText, id, -1, -1, "");
            // Set dialog options
            if(aircraftItem.FPL_AFCT.equipments != null) {
                // A stored equipment value absent from mAllEquipments has no row, so it is never
                // shown ticked.
                for (int j = 0; j < aircraftItem.FPL_AFCT.equipments.length; j++) {
                    if (aircraftItem.FPL_AFCT.equipments[j] == FlightPlan.mAllEquipments[i]) {
                        menuItem.selected = true;
                        break;
                    }
                }
            }
        }
        // Set up a dialog content
        ListDialog equipmentDialog = new ListDialog(requireContext(),equipmentBuilder,-1,new EquipmentSelectionListener(this, equipmentBuilder),new DialogDismissListener(this), hideUI);
        // equipmentBuilder is handed to the selection listener as well, because the ticks are kept
        // on its MenuItems.
        equipmentDialog.setMode(1);
        // Show the dialog
        if(!requireActivity().isFinishing())
            equipmentDialog.show();
    }

    /**
     * Single-choice flight rules list. The ticked row is the one whose builder id equals
     * FPL_AFCT.flightRules.
     */
    public void showFlightRulesDialog()
    {
        // Setup options menu
        final ContextMenuBuilder flightRulesBuilder = new ContextMenuBuilder(requireContext());
        flightRulesBuilder.setColumns(1,1);
        flightRulesBuilder.setType(3);
        flightRulesBuilder.setRootTitle(getString(R.string.FPLEdit_FlightRules));
        // Create menu items
        flightRulesBuilder.addItems(FlightPlan.getFlightRuleLabels(requireContext()));
        // Show current item as selected
        try
        {
            // A flight rules value with no matching item is skipped silently, and the dialog still
            // opens.
            MenuItem currentItem = flightRulesBuilder.findItemById(aircraftItem.FPL_AFCT.flightRules);
            currentItem.selected = true;
        }
        catch (Exception ex)
        {

        }
        // Set up a dialog content
        ListDialog flightRulesDialog = new ListDialog(requireContext(),
                flightRulesBuilder, -1,
                new FlightRulesSelectListener(this),
                new DialogCloseListener(this),
                hideUI);
        flightRulesDialog.setMode(1);
        // Show the dialog
        if(!requireActivity().isFinishing())
            flightRulesDialog.show();
    }

    /**
     * Single-choice level list keyed on FPL_AFCT.levelType. A value with no matching id falls into
     * the empty catch and nothing is ticked.
     */
    public void showLevelDialog()
    {
        // Setup options menu
        final ContextMenuBuilder levelBuilder = new ContextMenuBuilder(requireContext());
        // The level list uses two columns, like type of flight; the others use one.
        levelBuilder.setColumns(1,2);
        levelBuilder.setType(3);
        levelBuilder.setRootTitle(getString(R.string.FPLEdit_Level));
        // Create menu items
        levelBuilder.addItems(FlightPlan.getLevelLabels(requireContext()));
        try
        {
            MenuItem currentItem = levelBuilder.findItemById(aircraftItem.FPL_AFCT.levelType);
            currentItem.selected = true;
        }
        catch (Exception ex)
        {
        }
        // Set up a dialog content
        ListDialog levelDialog = new ListDialog(requireContext(),
                levelBuilder, -1,
                new FplLevelTypeListener(this),
                new FplDialogCloseListener(this), hideUI);
        levelDialog.setMode(1);
        // Show the dialog
        if(!requireActivity().isFinishing())
            levelDialog.show();
    }
}
