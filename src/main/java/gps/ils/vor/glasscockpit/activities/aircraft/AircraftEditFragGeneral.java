/*
 * Fragment that edits the general data of one AircraftItem: registration, name, designator,
 * transponder address, plane and engine type, performance figures, fuel, minimum runway and
 * baro-altitude calibration. In edit mode onCreateView fills the form from the item, converting
 * each stored value into the display unit chosen in NavigationEngine or the consumption
 * preference. getValues reads the form back, converts it to the stored units, validates it and
 * writes it into the same item. setAircraft must be called before the view is created for the form
 * to be filled. The value -1E06F marks an empty number field in both directions.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.CheckListEditDlg;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.CabinBaroAltCorrection;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public class AircraftEditFragGeneral extends Fragment
{
	/**
	 * Inflated layout root; null until onCreateView runs, and every helper below looks up its
	 * widgets through it.
	 */
	private View fragmentView = null;
	/**
	 * Index of the fuel unit, read from the "consumptionselect" preference in setUnits;
	 * AircraftItem.litreTo uses it with the engine type to scale fuel values.
	 */
	private int consumptionUnit = 0;
	/**
	 * Passed unchanged to every dialog this fragment opens.
	 */
	private boolean hideUI = false;	
	/**
	 * Item being edited, held by reference: getValues and the check-list callback write straight
	 * into it.
	 */
	private AircraftItem aircraftItem = null;
	private boolean isEdit = false; 
	
  
	/**
	 * setUnits runs before fillAircraft because it loads consumptionUnit, which the fuel
	 * conversions need, and attaches the tank listeners so the usable-fuel total updates as
	 * fillAircraft sets the text.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragmentView = inflater.inflate(R.layout.frag_aircraft_edit_general, container, false);
		setUnits();
		setListeners();
		if (isEdit) fillAircraft();
		return fragmentView;
	}
	
	
	
	/**
	 * Copies the item into the form, converting each number from its stored unit to the current
	 * display unit.
	 */
	private void fillAircraft()
	{
		if (aircraftItem == null) return;
		((EditText)fragmentView.findViewById(R.id.editRegistration)).setText(aircraftItem.callSign);
		((EditText)fragmentView.findViewById(R.id.editName)).setText(aircraftItem.name);
		((EditText)fragmentView.findViewById(R.id.editDesignator)).setText(aircraftItem.designator);
		((EditText)fragmentView.findViewById(R.id.editNotes)).setText(aircraftItem.notes);
		// Only a positive address is shown, masked to 24 bits and printed as six upper-case hex
		// digits, e.g. 0x00A1B2 gives "00A1B2"; zero leaves the field blank.
		if (aircraftItem.transponderAddress > 0)
		{
			((EditText)fragmentView.findViewById(R.id.editXpdrAddress)).setText(String.format("%06X",aircraftItem.transponderAddress & 0xffffff));
		}
		((Button)fragmentView.findViewById(R.id.planeType)).setText(AircraftItem.getPlaneTypeString(aircraftItem.planeType));
		((Button)fragmentView.findViewById(R.id.engineType)).setText(AircraftItem.getEngineTypeString(aircraftItem.engineType));		
		((Button)fragmentView.findViewById(R.id.engineNumber)).setText(""+aircraftItem.engineNum);
		
		// Speeds are converted from unit index 0 to the display speed unit and shown with no
		// decimals.
		setSpeedValue(R.id.editCruiseSpeed, aircraftItem.cruiseTAS_kt);
		setSpeedValue(R.id.editClimbSpeed, aircraftItem.climbTAS_kt);		
		setSpeedValue(R.id.editDescendSpeed, aircraftItem.descendTAS_kt);
		setSpeedValue(R.id.editNoEngineSpeed, aircraftItem.noEngineTAS_kt);
		
		// Vertical speeds go through setVerticalSpeedValue, which picks the number of decimals
		// from the display unit.
		setVerticalSpeedValue(R.id.editClimbVSpeed, aircraftItem.climbVS_feetmin);
		setVerticalSpeedValue(R.id.editDescendVSpeed, aircraftItem.descendVS_feetmin);
		setVerticalSpeedValue(R.id.editNoEngineVSpeed, aircraftItem.noEngineVS_feetmin);
		
		// Fuel flows and amounts are divided by the litreTo factor for the current unit and this
		// item's engine type.
		setConsumptValue(R.id.editCruiseConsumpt, aircraftItem.cruiseFuelFlow_l,aircraftItem.engineType);
		setConsumptValue(R.id.editClimbConsumpt, aircraftItem.climbFuelFlow_l,aircraftItem.engineType);
		setConsumptValue(R.id.editDescendConsumpt, aircraftItem.descendFuelFlow_l,aircraftItem.engineType);
		setConsumptValue(R.id.editFuelTankCapacity, aircraftItem.fuelTankCapacity,aircraftItem.engineType);
		setConsumptValue(R.id.editFuelUnusable, aircraftItem.fuelUnusable,aircraftItem.engineType);
		setConsumptValue(R.id.editfuelTaxi, aircraftItem.fuelExtra,aircraftItem.engineType);

		// A length of zero or less, including the -1E06F empty marker, leaves the field blank.
		if (aircraftItem.minRwyLength_ft > 0)
		{
			// Converted from runway unit index 0 to the display runway unit and shown as a whole
			// number.
			float len = NavigationEngine.convertRwyDimension(aircraftItem.minRwyLength_ft,
					0,NavigationEngine.getRwyLengthUnit());

			((EditText)fragmentView.findViewById(R.id.minRWYLength)).setText(String.format("%.0f",len));			
		}
		
		// The parsed calibration holds speed, correct altitude and the second altitude, in that
		// order; null leaves the three fields blank.
		float[] baroParams = CabinBaroAltCorrection.parseBaroAltitudeCalibrationString(aircraftItem.baroCalibration);
		if (baroParams!=null)
		{
			// Unlike the fields above, these three are converted from unit index 1, matching the
			// conversion back to index 1 in getValues.
			setNumberValue(R.id.altCalibrationSpeed,
					NavigationEngine.convertSpeed(baroParams[0],1,NavigationEngine.getSpeedUnit()),0);
			setNumberValue(R.id.correctAlt,
					NavigationEngine.convertAlt(baroParams[1],1,NavigationEngine.getAltUnit()),0);
			setNumberValue(R.id.fifAlt,
					NavigationEngine.convertAlt(baroParams[2],1,NavigationEngine.getAltUnit()),0);
		}
		
		// Recomputes usable fuel once all three tank fields hold their final values.
		tankChanged();
	}
	
	
	
	/**
	 * Shows usable fuel from the three tank fields. The engine type comes from the button label,
	 * not the item, so a type picked but not yet saved is used. Each field is scaled to litres,
	 * combined by getMaxFuelForFlight, and the result is scaled back and shown with one decimal.
	 * For example, if litreTo returned 2.0 and the usable total were 50, the label would read
	 * "25.0".
	 */
	private void tankChanged() 
	{
		int eType = AircraftItem.getEngineType(((Button)fragmentView.findViewById(R.id.engineType)).getText().toString());
		float tank = getConsumptValue(R.id.editFuelTankCapacity, eType); 
		float unusable = getConsumptValue(R.id.editFuelUnusable, eType);
		float taxi = getConsumptValue(R.id.editfuelTaxi, eType);
		float usable = AircraftItem.getMaxFuelForFlight(tank, unusable, taxi);
		
		// A zero or negative result, which includes the -1E06F marker, blanks the label rather
		// than showing a number.
		if (usable > 0.0f)
		{
			((TextView)fragmentView.findViewById(R.id.textUsableFuel)).setText(
					String.format("%.1f",usable/AircraftItem.litreTo(consumptionUnit, eType))); 
		}
		else
		{
			((TextView)fragmentView.findViewById(R.id.textUsableFuel)).setText("");
		}
	}


	/**
	 * Converts from speed unit index 0 to the display unit, shown with no decimals.
	 */
	private void setSpeedValue(int rid, float value)
	{
		setNumberValue(rid,NavigationEngine.convertSpeed(value,0,NavigationEngine.getSpeedUnit()),0);
	}
	

	
	/**
	 * Inverse of setSpeedValue: reads the field and converts from the display unit back to unit
	 * index 0.
	 */
	private float getSpeedValue(int rid)
	{
		return NavigationEngine.convertSpeed(getNumberValue(rid),NavigationEngine.getSpeedUnit(),0);
	}
	

	
	/**
	 * Whole numbers when the display vertical-speed unit index is 0, one decimal for any other
	 * unit.
	 */
	private void setVerticalSpeedValue(int rid, float value)
	{
		float v = NavigationEngine.convertVerticalSpeed(value,0,NavigationEngine.getVerticalSpeedUnit());
		if (NavigationEngine.getVerticalSpeedUnit() != 0) setNumberValue(rid,v,1);
		else setNumberValue(rid,v,0);
	}	

	
	
	/**
	 * Reads the field and converts from the display vertical-speed unit back to unit index 0.
	 */
	private float getVerticalSpeedValue(int rid)
	{
		return NavigationEngine.convertVerticalSpeed(getNumberValue(rid),NavigationEngine.getVerticalSpeedUnit(),0);
	}	

		
	
	/**
	 * The -1E06F marker is passed through unscaled so setNumberValue still recognises it and
	 * blanks the field; dividing it would turn it into an ordinary number.
	 */
	private void setConsumptValue(int rid, float value, int eType)
	{
		setNumberValue(rid, value == -1E06F ? value : value/AircraftItem.litreTo(consumptionUnit, eType),1);
	}
	

	
	/**
	 * Scales the shown amount to litres by multiplying with the litreTo factor; the -1E06F marker
	 * is returned unchanged for the same reason as in setConsumptValue.
	 */
	private float getConsumptValue(int rid, int eType)
	{
		float c = getNumberValue(rid);
		return c != -1E06F ? c*AircraftItem.litreTo(consumptionUnit, eType) : c;
	}
	

	
	/**
	 * Builds the format from the decimals argument, e.g. 12.345 with 1 becomes "%.1f" and shows
	 * "12.3"; the -1E06F marker shows as an empty field.
	 */
	private void setNumberValue(int rid, float value, int decimals)
	{
		EditText editObj = (EditText)fragmentView.findViewById(rid);
		if (value == -1E06F) editObj.setText("");
		else editObj.setText(String.format("%."+decimals+"f",value));
	}
	

	
	/**
	 * Parses the trimmed field text; any exception is logged and turned into the -1E06F empty
	 * marker, so callers never see the exception.
	 */
	private float getNumberValue(int rid)
	{
		try 
		{
			return AppUtils.parseFloatSafe(((EditText)fragmentView.findViewById(rid)).getText().toString().trim());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1E06F;
		}		
	}	

	
	/**
	 * onTextChanged fires on each edit, including text set from code, so the usable-fuel label
	 * follows every change to a tank field.
	 */
	private void setTankListener(int rid)
	{
		((EditText)fragmentView.findViewById(rid)).addTextChangedListener(new TextWatcher() 
		{			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				tankChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
			}
		});

	}
	
	
    private void setUnits()
    {
    	// The preference holds the unit index as a string, default "0"; Integer.valueOf throws
    	// NumberFormatException if the stored text is not a number.
    	consumptionUnit = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("consumptionselect","0"));
    	
    	((TextView)fragmentView.findViewById(R.id.textSpeedUnit)).setText(NavigationEngine.getSpeedUnitStr());
    	((TextView)fragmentView.findViewById(R.id.textVSpeedUnit)).setText(NavigationEngine.getVerticalSpeedUnitStr());
    	((TextView)fragmentView.findViewById(R.id.textConsumptUnit)).setText(AircraftItem.getFuelFlowUnitStr(consumptionUnit));
    	((TextView)fragmentView.findViewById(R.id.altCalibrationSpeedUnit)).setText(NavigationEngine.getSpeedUnitStr());
    	((TextView)fragmentView.findViewById(R.id.correctAltUnit)).setText(NavigationEngine.getAltUnitStr());
    	((TextView)fragmentView.findViewById(R.id.fifAltUnit)).setText(NavigationEngine.getAltUnitStr());
    	((TextView)fragmentView.findViewById(R.id.textFuelTankCapacityUnit)).setText(AircraftItem.getFuelAmountUnitStr(consumptionUnit));
    	((TextView)fragmentView.findViewById(R.id.textFuelUnusableUnit)).setText(AircraftItem.getFuelAmountUnitStr(consumptionUnit));
    	((TextView)fragmentView.findViewById(R.id.textFuelTaxiUnit)).setText(AircraftItem.getFuelAmountUnitStr(consumptionUnit));
    	((TextView)fragmentView.findViewById(R.id.textFuelUsableUnit)).setText(AircraftItem.getFuelAmountUnitStr(consumptionUnit));
    	((TextView)fragmentView.findViewById(R.id.minRWYLengthUnit)).setText(NavigationEngine.getRwyLengthUnitStr());

    	// Only these three fields feed tankChanged, since they are the inputs to the usable-fuel
    	// total.
    	setTankListener(R.id.editFuelTankCapacity);
    	setTankListener(R.id.editFuelUnusable);
    	setTankListener(R.id.editfuelTaxi);    	
    }

    
    
    /**
     * Connects the four picker buttons to their handlers.
     */
    private void setListeners()
    {
    	fragmentView.findViewById(R.id.planeType).setOnClickListener(new View.OnClickListener()
    	{    			
    		@Override
    		public void onClick(View v) 
    		{
    			onPlaneTypePressed();
    		}
		});

    	fragmentView.findViewById(R.id.engineType).setOnClickListener(new View.OnClickListener()
    	{    			
    		@Override
    		public void onClick(View v) 
    		{
    			onEngineTypePressed();
    		}
		});

    	fragmentView.findViewById(R.id.engineNumber).setOnClickListener(new View.OnClickListener()
    	{    			
    		@Override
    		public void onClick(View v) 
    		{
    			onEngineNumberPressed();
    		}
		});  
    	
    	fragmentView.findViewById(R.id.checkList).setOnClickListener(new View.OnClickListener()
    	{    			
    		@Override
    		public void onClick(View v) 
    		{
    			onCheckListPressed();
    		}
		});  
    }

	
	/**
	 * Keeps the engine controls consistent with the plane type shown on its button. A type with an
	 * engine enables engine count and type, turning a count of "0" into "1" and the no-engine type
	 * into piston gasoline. Otherwise both are disabled and forced to "0" and the no-engine type.
	 * The powered cruise, climb and descent fields follow this result, while the two glide fields
	 * follow isGlidingPossible on their own.
	 */
	private void enableButtons()
	{
		boolean engEnab = true;
		Button pt = (Button)fragmentView.findViewById(R.id.planeType);
		Button num = (Button)fragmentView.findViewById(R.id.engineNumber);
		Button et = (Button)fragmentView.findViewById(R.id.engineType);
		
		if (AircraftItem.hasEngine(pt.getText().toString()))
		{
			num.setEnabled(true);
			if (num.getText().toString().equalsIgnoreCase("0")) num.setText("1");
			et.setEnabled(true);
			if (et.getText().toString().equalsIgnoreCase(AircraftItem.TYPE_NO_ENGINE_STR)) et.setText(AircraftItem.TYPE_PISTON_GASOLINE_STR);						
		}
		else
		{
			engEnab = false;
			num.setEnabled(false);
			num.setText("0");
			et.setEnabled(false);
			et.setText(AircraftItem.TYPE_NO_ENGINE_STR);
		}
		((EditText)fragmentView.findViewById(R.id.editCruiseSpeed)).setEnabled(engEnab);
		((EditText)fragmentView.findViewById(R.id.editCruiseConsumpt)).setEnabled(engEnab);
		((EditText)fragmentView.findViewById(R.id.editClimbSpeed)).setEnabled(engEnab);
		((EditText)fragmentView.findViewById(R.id.editClimbVSpeed)).setEnabled(engEnab);
		((EditText)fragmentView.findViewById(R.id.editClimbConsumpt)).setEnabled(engEnab);
		((EditText)fragmentView.findViewById(R.id.editDescendSpeed)).setEnabled(engEnab);
		((EditText)fragmentView.findViewById(R.id.editDescendVSpeed)).setEnabled(engEnab);
		((EditText)fragmentView.findViewById(R.id.editDescendConsumpt)).setEnabled(engEnab);
		((EditText)fragmentView.findViewById(R.id.editNoEngineSpeed)).setEnabled(AircraftItem.isGlidingPossible(pt.getText().toString()));
		((EditText)fragmentView.findViewById(R.id.editNoEngineVSpeed)).setEnabled(AircraftItem.isGlidingPossible(pt.getText().toString()));
	}
	
	
	/**
	 * Must be called before onCreateView so fillAircraft can populate the form; edit=false leaves
	 * the form as inflated.
	 */
	public void setAircraft(AircraftItem acraftItem, boolean edit)
	{
		aircraftItem = acraftItem;
		isEdit = edit;
	}

	/**
	 * @return true if values are valid otherwise false
	 */
	public boolean getValues()
	{
		// Nothing can be read before the view exists, so the call reports failure.
		if (fragmentView == null) return false;
		
		EditText editView = fragmentView.findViewById(R.id.editRegistration);
		// A bad registration only shows a warning and the method goes on; an empty name, in
		// contrast, rejects the form.
		aircraftItem.callSign = NavItem.removeAllBadChars(editView.getText().toString().trim());
		if (!AircraftItem.isRegistrationValid(aircraftItem.callSign))
		{
			InfoEngine.toast(getContext(),R.string.aircraftEdit_BadRegistration,Toast.LENGTH_LONG);
		}
		// Fields are written into aircraftItem as they are read, so an early false return leaves
		// the fields before that point already updated.
		editView = fragmentView.findViewById(R.id.editName);
		aircraftItem.name = NavItem.removeAllBadChars(editView.getText().toString().trim());
		if (aircraftItem.name.length() == 0)
		{
			InfoEngine.toast(getContext(),R.string.aircraftEdit_BadName,Toast.LENGTH_SHORT);
			return false;
		}
		editView = fragmentView.findViewById(R.id.editDesignator);
		aircraftItem.designator = NavItem.removeAllBadChars(editView.getText().toString().trim());
		// As with the registration, an invalid designator only warns.
		if (!AircraftItem.isDesignatorValid(aircraftItem.designator))
		{
			InfoEngine.toast(getContext(),R.string.aircraftEdit_BadDesignator,Toast.LENGTH_LONG);			
		}
		// An empty address stores 0; otherwise exactly six characters are required and parsed as
		// base-16, e.g. "FFFFFF" gives 16777215.
		String hex = ((EditText)fragmentView.findViewById(R.id.editXpdrAddress)).getText().toString().trim();
		if (hex.isEmpty()) aircraftItem.transponderAddress = 0; 
		else
		{
			if (hex.length() != 6)
			{
				InfoEngine.toast(getContext(),R.string.aircraftEdit_BadXpdrAddress,Toast.LENGTH_LONG);
				return false;				
			}
			try
			{
				aircraftItem.transponderAddress =  (int)Long.parseLong(hex,16);				
			}
			catch (NumberFormatException e)
			{
				InfoEngine.toast(getContext(),R.string.aircraftEdit_BadXpdrAddress,Toast.LENGTH_LONG);
				return false;
			}				
		}
		editView = fragmentView.findViewById(R.id.editNotes);
		aircraftItem.notes = NavItem.removeAllBadChars(editView.getText().toString().trim());
		// Plane and engine types are stored as codes looked up from the button labels.
		Button planeTypeView = fragmentView.findViewById(R.id.planeType);
		aircraftItem.planeType = AircraftItem.getPlaneType(planeTypeView.getText().toString());
		Button engineTypeView = fragmentView.findViewById(R.id.engineType);
		aircraftItem.engineType = AircraftItem.getEngineType(engineTypeView.getText().toString());
		Button engineNumView = fragmentView.findViewById(R.id.engineNumber);
		try
		{
			// The engine count is the button's label, set by enableButtons or the number picker.
			aircraftItem.engineNum = Integer.valueOf(engineNumView.getText().toString());					
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			InfoEngine.toast(getContext(),R.string.aircraftEdit_BadEngineNum,Toast.LENGTH_SHORT);
			return false;
		}
		// Speeds are stored in unit index 0; a blank field arrives as whatever convertSpeed makes
		// of the -1E06F marker.
		aircraftItem.cruiseTAS_kt = getSpeedValue(R.id.editCruiseSpeed);
		aircraftItem.climbTAS_kt = getSpeedValue(R.id.editClimbSpeed);
		aircraftItem.descendTAS_kt = getSpeedValue(R.id.editDescendSpeed);
		aircraftItem.noEngineTAS_kt = getSpeedValue(R.id.editNoEngineSpeed);
		aircraftItem.climbVS_feetmin = getVerticalSpeedValue(R.id.editClimbVSpeed);
		// Climb rate must be positive and descent and glide rates negative, unless the value
		// equals the -1E06F empty marker; e.g. a descent of -500 passes and 0 is rejected.
		if ((aircraftItem.climbVS_feetmin <= 0.0f) && (aircraftItem.climbVS_feetmin != -1E06F))
		{
			InfoEngine.toast(getContext(),R.string.aircraftEdit_BadClimb,Toast.LENGTH_SHORT);
			return false;
		}
		aircraftItem.descendVS_feetmin = getVerticalSpeedValue(R.id.editDescendVSpeed);
		if ((aircraftItem.descendVS_feetmin >= 0.0f) && (aircraftItem.descendVS_feetmin != -1E06F))
		{
			InfoEngine.toast(getContext(),R.string.aircraftEdit_BadDescend,Toast.LENGTH_SHORT);
			return false;
		}
		aircraftItem.noEngineVS_feetmin = getVerticalSpeedValue(R.id.editNoEngineVSpeed);
		if ((aircraftItem.noEngineVS_feetmin >= 0.0f) && (aircraftItem.noEngineVS_feetmin != -1E06F))
		{
			InfoEngine.toast(getContext(),R.string.aircraftEdit_BadNoEngine,Toast.LENGTH_SHORT);
			return false;
		}
		// Fuel values are stored in litres, scaled with the engine type read from the button just
		// above.
		aircraftItem.cruiseFuelFlow_l = getConsumptValue(R.id.editCruiseConsumpt,aircraftItem.engineType);
		aircraftItem.climbFuelFlow_l = getConsumptValue(R.id.editClimbConsumpt,aircraftItem.engineType);
		aircraftItem.descendFuelFlow_l = getConsumptValue(R.id.editDescendConsumpt,aircraftItem.engineType);
		aircraftItem.fuelTankCapacity = getConsumptValue(R.id.editFuelTankCapacity,aircraftItem.engineType);
		aircraftItem.fuelUnusable = getConsumptValue(R.id.editFuelUnusable,aircraftItem.engineType);
		aircraftItem.fuelExtra = getConsumptValue(R.id.editfuelTaxi,aircraftItem.engineType);
		
		// The calibration values are converted to unit index 1, the same unit fillAircraft
		// converts from.
		float baroAltCalibrationSpeed = NavigationEngine.convertSpeed(getNumberValue(R.id.altCalibrationSpeed),
				NavigationEngine.getSpeedUnit(),1);
		float baroAltCalibrationCorrectAlt = NavigationEngine.convertAlt(getNumberValue(R.id.correctAlt),
				NavigationEngine.getAltUnit(), 1);
		float baroAltCalibrationFifAlt = NavigationEngine.convertAlt(getNumberValue(R.id.fifAlt),
				NavigationEngine.getAltUnit(), 1);
		
		try 
		{
			// Blank text and any parse failure both store the -1E06F marker; other text is
			// converted from the display runway unit to unit index 0.
			String strval = ((EditText)fragmentView.findViewById(R.id.minRWYLength)).getText().toString().trim();
			if (strval.isEmpty()) aircraftItem.minRwyLength_ft = -1E06F;
			else
			{
				aircraftItem.minRwyLength_ft = NavigationEngine.convertRwyDimension(Float.valueOf(strval),
						NavigationEngine.getRwyLengthUnit(),0);					
			}
		}
		catch (Exception e)
		{
			aircraftItem.minRwyLength_ft = -1E06F;
		}
		
		// The calibration is cleared first and rebuilt only if all three values lie strictly
		// inside their ranges, speed 0 to 1000 and both altitudes 0 to 10000 in unit index 1; e.g.
		// 120, 3000 and 3100 are kept, while a zero speed leaves the string empty.
		aircraftItem.baroCalibration = "";
		if ((baroAltCalibrationSpeed > 0) && (baroAltCalibrationSpeed < 1000) &&
				(baroAltCalibrationCorrectAlt > 0) && (baroAltCalibrationCorrectAlt < 10000) && 
				(baroAltCalibrationFifAlt > 0) && (baroAltCalibrationFifAlt < 10000))
		{
			aircraftItem.baroCalibration = CabinBaroAltCorrection.getBaroAltitudeCalibrationString(
					baroAltCalibrationSpeed,baroAltCalibrationCorrectAlt,baroAltCalibrationFifAlt); 

		}		
		
		return true;
	}


    /**
     * Lists every plane type in one column, using each type's code as the item id and marking the
     * current one. A pick rewrites the button label and calls enableButtons so the engine fields
     * follow the new type. The dialog is only shown while the activity is not finishing.
     */
    public void onPlaneTypePressed()
	{
		final String[] planeTypes = AircraftItem.getPlaneTypes();
		CustomMenu menu = new CustomMenu(getContext());
		menu.setColumnNum(1, 2);
		menu.setType(3);
		menu.setRootTitle(R.string.OtherMenuHeaders_SelectPlaneType);
		
		int current = AircraftItem.getPlaneType(((Button)fragmentView.findViewById(R.id.planeType)).getText().toString());			
		for (int i=0; i<planeTypes.length; i++)
		{
			int planeType = AircraftItem.getPlaneType(planeTypes[i]);
			CustomMenu.Item it = menu.addMenuItem(planeType,
					-1, planeTypes[i], "", -1);
			if (planeType == current) it.setSelected(true);
		}
		
		CustomMenuDlg dlg = new CustomMenuDlg(getContext(),menu, -1,
	    	new CustomMenuDlg.OnMenuItemClickListener()
	    	{
				@Override
				public void menuItemPressed(int menuType, int item) 
				{
					((Button)fragmentView.findViewById(R.id.planeType)).setText(
							AircraftItem.getPlaneTypeString(menuType));
					enableButtons();
				}			
	    	},
	    	new CustomMenuDlg.OnDetachedFromWindow() 
	    	{				
				@Override
				public void detachedFromWindow() 
				{				
				}
			},hideUI);	
			dlg.setTitleBarVisibility(1);
		if (!getActivity().isFinishing()) dlg.show();
	}   

    
    
    /**
     * Same picker pattern for engine types. A pick only rewrites the button label; fillAircraft,
     * tankChanged and getValues read the engine type from that label.
     */
    public void onEngineTypePressed()
	{
		CustomMenu menu = new CustomMenu(getContext());
		menu.setColumnNum(1, 2);
		menu.setType(3);
		menu.setRootTitle(R.string.OtherMenuHeaders_SelectEngineType);
		
		int current = AircraftItem.getEngineType(((Button)fragmentView.findViewById(R.id.engineType)).getText().toString());
		String[] engineTypes = AircraftItem.getEngineTypes();
		
		for (int i=0; i<engineTypes.length; i++)
		{
			int eType = AircraftItem.getEngineType(engineTypes[i]);
			CustomMenu.Item it = menu.addMenuItem(eType,-1,engineTypes[i],"",-1);
			if (eType == current) it.setSelected(true);
		}
		CustomMenuDlg dlg = new CustomMenuDlg(getContext(),menu, -1,
			new CustomMenuDlg.OnMenuItemClickListener()
			{
				@Override
				public void menuItemPressed(int menuType, int item) 
				{
					((Button)fragmentView.findViewById(R.id.engineType)).setText(
							AircraftItem.getEngineTypeString(menuType));					
				}			
			},
		    new CustomMenuDlg.OnDetachedFromWindow()
		    {				
				@Override
				public void detachedFromWindow() 
				{				
				}
			},hideUI);	
			dlg.setTitleBarVisibility(1);
		if (!getActivity().isFinishing()) dlg.show();
	}   
    
    
    
    /**
     * The dialog edits the item's check-list text, and its callback stores the result straight
     * into aircraftItem, so the change does not wait for getValues.
     */
    public void onCheckListPressed()
    {
    	if (aircraftItem == null) return;
    	CheckListEditDlg dlg = new CheckListEditDlg(getContext(),aircraftItem.checkList,
    	new CheckListEditDlg.OnCheckListChanged()
    	{    			
    		@Override
    		public void onCheckListChanged(String checkList) 
    		{
    			aircraftItem.checkList = checkList;
    		}
		},hideUI);
    	if (!getActivity().isFinishing()) dlg.show();
	}   
    
    
    
    /**
     * Offers one to eight engines. The current label minus one selects the matching item, e.g. "2"
     * marks index 1. A non-numeric label or a missing item is ignored by the empty catch. On a
     * pick, menuType is used as the index into numbers, so 0 writes "1".
     */
    public void onEngineNumberPressed()
	{
		final String[] numbers = {"1","2","3","4","5","6","7","8"};
		
		CustomMenu menu = new CustomMenu(getContext());
		menu.setColumnNum(1, 2);
		menu.setType(3);
		menu.setRootTitle(R.string.OtherMenuHeaders_SelectEngineTypeNumber);
		menu.setItems(numbers);
		try
		{
			int current = Integer.valueOf(((Button)fragmentView.findViewById(R.id.engineNumber)).getText().toString())-1;
			menu.findItem(current).setSelected(true);
		}
		catch (Exception e)
		{
		}
		CustomMenuDlg dlg = new CustomMenuDlg(getContext(),menu, -1, 
		new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int menuType, int item) 
			{
				((Button)fragmentView.findViewById(R.id.engineNumber)).setText(numbers[menuType]);					
			}			
		},
		new CustomMenuDlg.OnDetachedFromWindow()
		{				
			@Override
			public void detachedFromWindow() 
			{				
			}
		},hideUI);	
		dlg.setTitleBarVisibility(1);
		if (!getActivity().isFinishing()) dlg.show();
	}   
    
}
