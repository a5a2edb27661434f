package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The edit dialog for ELEM, VOR and ILS data 
 *
 */
public class NavItemEdit extends Activity {

	private final static int PDF_ACTIVITY = 10101;
	private final static int VHF_ACTIVITY = 10100;
	private boolean mHideUI = false;

	/**
	 * Is this for Edit or Add Action 
	 */
	boolean isEdit;
	
	/**
	 * Recomputes the magnetic declination, the terrain elevation label, and the localizer and
	 * touchdown-zone positions from the form's current entries. It only writes back to the derived
	 * fields. Any value that cannot be computed is written as an empty field rather than a stale
	 * one.
	 */
	private void CalculateLocalizerCorrdinates() {
		NavItem item = new NavItem();
		int ItemType = GetItemType();
		if(ItemType == -1){
			return;
		}
		// An empty string marks a value that was not computed. The fill step further down checks
		// for emptiness and blanks the field instead of showing a number.
		String locLatitude = ""; // we use strings for not calculated values in order to skip them
		String locLongitude = "";
		String tdzLatitude = "";
		String tdzLongitude = "";
		float magneticDeclination = 0F;
		String debugDeclinationText = "";
		// This stays true unless the localizer step rejects the runway length or direction. When
		// it is false, the touchdown step is skipped as well, because both positions are projected
		// along the same runway direction.
		boolean rwyDataValid = true;
		
		double[] latitudelongitude;
		// The -1 message ids ask for parsing without an error toast. This runs on every focus
		// change, so half-typed coordinates must not pop up errors; save uses real ids instead.
		latitudelongitude = Tools.getLatLon(NavItemEdit.this, this.getWindow().getDecorView().getRootView(), R.id.editlatitude, R.id.editlongitude, -1, -1, -1);
		if(latitudelongitude == null){
			// no valid entered position 
		}else{
			item.Latitude = latitudelongitude[0];
			item.Longitude = latitudelongitude[1];
			// count declination 
			magneticDeclination = (float)GetDeclination(item);
			// Rounds to two decimals for display. For example, 4.567 becomes 456.7, rounds to 457,
			// and ends as 4.57. The rounded value is also the one used for the projections below.
			magneticDeclination = (float)Math.round(magneticDeclination*100F)/100F;
			debugDeclinationText = String.valueOf(magneticDeclination);
			// Calculate ELEV
			TextView elevView = (TextView)findViewById(R.id.countedelevation);
			float f = (float)NavigationEngine.convertAltitude(ElevationData.getOnePointElevation3(item.Latitude, item.Longitude), 1);
			// Rounds half up to a whole unit, so 123.5 becomes 124. Values at or below -9999 are
			// not elevations and select one of the messages below.
			int elev = (int)(f + 0.5F);
			if(elev > -9999){
				elevView.setText(getString(R.string.navItemEdit_CalculatedElevation)+" " + elev + " " + NavigationEngine.getAltUnitStr());
			}else if(elev == -10002){
				elevView.setText(R.string.navItemEdit_ElevDisabled);
			}else{
				elevView.setText(R.string.navItemEdit_ElevNotAvailable);
			}
			
			
			// The position is only projected when the item type has a localizer and the user left
			// the switch on automatic. A user-defined localizer position is never overwritten
			// here.
			if(NavItem.HasLocalizer(ItemType) && ((RadioGroup)findViewById(R.id.locswitch)).getCheckedRadioButtonId() == R.id.locauto) {
				// AUTO LOCALIZER POSITION COUNTING 
				
				if(!(
					 item.TestRWYLength(GetNumberString(R.id.editlength), NavigationEngine.getRWYUnit())
					|| item.TestMagDirection(GetNumberString(R.id.editdirection), NavigationEngine.ShowMagnetic, GetDeclination(item))
				   )){
					// Calculate position of localizer  
					float PosunAzimut = (item.RWYLength+1312.3359F)/(121500F*3F);  // distance in feet converted to degrees of latitude (364500 ft per degree)
					// Near the pole, cos(latitude) tends to 0 and the east-west degree count blows
					// up. Above 89.9 degrees nothing is projected and the fields stay empty.
					if(item.Latitude < 89.9f){	 
						// A degree of longitude shrinks with cos(latitude). For a 3000 ft runway,
						// (3000+1312.3359)/364500 is about 0.01183 degrees of latitude; at 60
						// degrees latitude, cos is 0.5, giving about 0.02366 degrees of longitude.
						float PosunWE = PosunAzimut/(float)Math.cos(item.Latitude/180*(float)Math.PI); // If reaching the Pole, we have infiniti number of decees for one Npm 
						// The declination is added to the magnetic direction to get a true
						// bearing. Zero degrees points north, so the cosine term moves latitude
						// and the sine term moves longitude.
						float directionRad = (item.MagDirection+magneticDeclination)/180F*(float)Math.PI;
						
						item.LocLatitude = item.Latitude + (PosunAzimut * (float)Math.cos(directionRad));
						item.LocLongitude = item.Longitude + (PosunWE * (float)Math.sin(directionRad)); 
						if(item.LocLongitude <= 180 || item.LocLongitude >= -180){
							locLongitude = Tools.ConvertCoordinate((float)item.LocLongitude,  FIFActivity.mCoordinateUnit, false);
							// Commas are swapped for dots so locale-formatted output is only used
							// as an empty/non-empty marker. The numeric fill below takes the
							// double values directly.
							locLongitude = locLongitude.replace(',','.');
						}
						if(item.LocLatitude <= 90 || item.LocLatitude >= -90){
							locLatitude = Tools.ConvertCoordinate((float)item.LocLatitude,  FIFActivity.mCoordinateUnit, true);
							locLatitude = locLatitude.replace(',','.');
						}
					}
				}else{
					// without valid RWY length and direction the touchdown position is not calculated either
					rwyDataValid = false;
				}
			}
			
			// Touchdown is only computed when the runway direction, the glide slope angle and the
			// threshold crossing height parse. Because of the Test* side effect, item then holds
			// MagDirection, DescentAngle and ThresholdCrossAltitude.
			if(rwyDataValid && NavItem.HasAltitudeGuidance(ItemType) &&
			    !item.TestMagDirection(GetNumberString(R.id.editdirection), NavigationEngine.ShowMagnetic, GetDeclination(item)) &&
			    !item.TestDescentAngle(GetNumberString(R.id.editdescent)) && 
			    !item.TestThresholdCrossHeight(GetNumberString(R.id.editheightoverthreshold), 
			    		NavigationEngine.getAltUnit(), true )){
				// TDZ position calculate
				if(item.DescentAngle < 2f || item.DescentAngle > 7f){
					item.DescentAngle = 3f;
				}
				// The ground distance at which the glide path reaches the crossing height is
				// height / tan(angle). For example, 50 ft / tan(3 degrees) is about 954 ft, which
				// is about 0.002618 degrees of latitude.
				float PosunAzimut = (item.ThresholdCrossAltitude / (float)Math.tan(item.DescentAngle/180F*(float)Math.PI))/(121500F*3F); // distance in feet converted to degrees of latitude (364500 ft per degree)
				if(item.Latitude < 89.9f){	 
					float PosunWE = PosunAzimut/(float)Math.cos(item.Latitude/180*(float)Math.PI); // If reaching the Pole, we have infiniti number of decees for one Npm 
					// The same true bearing as the localizer is used. item.MagDirection was
					// parsed from the runway direction field in the condition above.
					float directionRad = (item.MagDirection+magneticDeclination) / 180F*(float)Math.PI;
					item.TDZLatitude = item.Latitude + (PosunAzimut * (float)Math.cos(directionRad));
					item.TDZLongitude = item.Longitude + (PosunWE * (float)Math.sin(directionRad));
					if(item.TDZLongitude <= 180 || item.TDZLongitude >= -180){
						tdzLongitude = Tools.ConvertCoordinate((float)item.TDZLongitude,  FIFActivity.mCoordinateUnit, false);
						tdzLongitude = tdzLongitude.replace(',','.');
					}
					if(item.TDZLatitude <= 90 || item.TDZLatitude >= -90){
						tdzLatitude = Tools.ConvertCoordinate((float)item.TDZLatitude,  FIFActivity.mCoordinateUnit, true);
						tdzLatitude = tdzLatitude.replace(',','.');
					}
				}
			}			
		}
		
		// fill coordinates
		if(((RadioGroup)findViewById(R.id.locswitch)).getCheckedRadioButtonId() == R.id.locauto) {
			// automatic counted coordinates 
			if(locLongitude.isEmpty() || locLatitude.isEmpty()){
				((EditText)findViewById(R.id.editllzlongitude)).setText("");
				((EditText)findViewById(R.id.editllzlatitude)).setText("");
			}else{
				Tools.fillLatLon(this.getWindow().getDecorView().getRootView(), R.id.editllzlatitude, R.id.editllzlongitude, item.LocLatitude, item.LocLongitude);
			}
		}		
		((EditText)findViewById(R.id.editdeclination)).setText(debugDeclinationText);
		// Touchdown fields are always rewritten. They are disabled for editing, and an empty
		// result clears them.
		if(tdzLongitude.isEmpty() || tdzLatitude.isEmpty()){
			((EditText)findViewById(R.id.edittdzlongitude)).setText("");
			((EditText)findViewById(R.id.edittdzlatitude)).setText("");
		}else{
			Tools.fillLatLon(this.getWindow().getDecorView().getRootView(), R.id.edittdzlatitude, R.id.edittdzlongitude, item.TDZLatitude, item.TDZLongitude);
		}
	}
	
	/**
	 * Loads an item serialized by NavItem into the form and marks the activity as editing, which
	 * later sets the issue type and the "Edit" result extra. If TranslateString returns true,
	 * parsing failed and the form keeps its defaults.
	 */
	private void FillDialogByFormatedString(String formatedString){
		isEdit = true;
		NavItem item = new NavItem();
		if(item.TranslateString(formatedString)){
			return;
		}
		// The item type must be set first, because ShowDetails and CalculateLocalizerCorrdinates
		// read it back from the type button.
		SetItemTypeText(item.ItemType, true);
		
		// filling number of day and text with type of issue 
		NavItem.SetIssueTypeAndDate(item.IssueType, item.IssueDate, (TextView)findViewById(R.id.issuetype), (TextView)findViewById(R.id.issuedate));
		
		// Country code 
		((Button)findViewById(R.id.countryCode)).setText(item.countryCode);
		
		// Name
		((EditText)findViewById(R.id.editname)).setText(item.Name);
		((EditText)findViewById(R.id.editnotes)).setText(item.Notes);
		((EditText)findViewById(R.id.editDescription)).setText(item.Description);
		if(item.ItemType == 8){
			((EditText)findViewById(R.id.editURL)).setText(item.URL);
		}else{
			((TableRow)findViewById(R.id.tableRowURL)).setVisibility(View.GONE); // URL row only for item type 8
		}
		
		// ICAO Code		
		((EditText)findViewById(R.id.editicao)).setText(item.ICAOCode);

		// Coordinates 
		Tools.fillLatLon(this.getWindow().getDecorView().getRootView(), R.id.editlatitude, R.id.editlongitude, item.Latitude, item.Longitude);
		
		// ELEV 
		if(item.Elev !=  -1000000F){
			// -1000000 marks an unset value throughout NavItem, so unset fields stay empty.
			// Conversion mode 0 here versus 1 in the calculation suggests opposite directions
			// between stored and display units.
			float elev = (float)NavigationEngine.convertAltitude(item.Elev, 0);
			// A display unit other than 1 is shown as a whole number rounded half up; unit 1 keeps
			// one decimal.
			if(NavigationEngine.getAltUnit() !=   1F){
				((EditText)findViewById(R.id.editelev)).setText(String.valueOf((int)(elev+0.5)));
			}else{
				((EditText)findViewById(R.id.editelev)).setText(String.valueOf(((float)Math.round(elev*10f))/ (float)10)); 	}
		}
		// GS ANGLE
		if(item.DescentAngle != -1000000F){
			((EditText)findViewById(R.id.editdescent)).setText(String.valueOf(item.DescentAngle));
		}
		
		// RWY LENGHT 
		if(item.RWYLength != -1000000F){
			float lenght = (float)NavigationEngine.convertRWYDimension(item.RWYLength, 0);
			if(NavigationEngine.getRWYUnit() !=   1F){
				((EditText)findViewById(R.id.editlength)).setText(String.valueOf((int)(lenght +0.5)));
			}else{
				((EditText)findViewById(R.id.editlength)).setText(String.valueOf(((float)Math.round(lenght*10f))/ (float)10)); 
			}
		}
		
		// DIRECTION
		if(item.TrueDirection != -1000000F){
			float showedDirection;
			if(NavigationEngine.ShowMagnetic){
				// The stored value is true; it is converted to magnetic for display by subtracting
				// declination and rounding to five decimals. For example, true 5 with declination
				// 10 gives -5, which is wrapped to 355.
				showedDirection = Math.round((item.TrueDirection - GetDeclination(item))*100000F)/(float)100000;
				// One wrap in each direction is enough, because input is expected within 0 to 360
				// and declination is well under 360.
				if(showedDirection > 360F){
					showedDirection = showedDirection - 360F;
				}
				if(showedDirection < 0F){
					showedDirection = showedDirection + 360F;
				}
			}else{
				showedDirection = Math.round(item.TrueDirection*100000F)/(float)100000;
			}
			((EditText)findViewById(R.id.editdirection)).setText(String.valueOf(showedDirection));
		}
		
		// LOCALIZER DIRECTION
		if(item.LocTrueDirection != -1000000F){
			float showedLocDirection;
			if(NavigationEngine.ShowMagnetic){
				showedLocDirection = Math.round((item.LocTrueDirection - GetDeclination(item))*100000F)/(float)100000;
				if(showedLocDirection > 360F){
					showedLocDirection = showedLocDirection - 360F;
				}
				if(showedLocDirection < 0F){
					showedLocDirection = showedLocDirection + 360F;
				}
			}else{
				showedLocDirection = Math.round(item.LocTrueDirection*100000F)/(float)100000;
			}
			((EditText)findViewById(R.id.editlocdirection)).setText(String.valueOf(showedLocDirection));
			((RadioButton)findViewById(R.id.locuserdefined)).setChecked(true);			
			Tools.fillLatLon(this.getWindow().getDecorView().getRootView(), R.id.editllzlatitude, R.id.editllzlongitude, item.LocLatitude, item.LocLongitude);
		}else{
			((RadioButton)findViewById(R.id.locauto)).setChecked(true);
		}
		
		// THRESHOUD CROSS HEIGHT
		if(item.ThresholdCrossAltitude != -1000000F){
			float height = (float)NavigationEngine.convertAltitude(item.ThresholdCrossAltitude, 0);
			if(NavigationEngine.getAltUnit() !=   1F){
				((EditText)findViewById(R.id.editheightoverthreshold)).setText(String.valueOf((int)(height +0.5)));
			}else{
				((EditText)findViewById(R.id.editheightoverthreshold)).setText(String.valueOf(((float)Math.round(height*10f))/ (float)10)); 
			}
		}
		
		if(item.RWYWidth != -1000000F){
			float width = (float)NavigationEngine.convertRWYDimension(item.RWYWidth, 0);
			if(NavigationEngine.getRWYUnit() !=   1F){
				((EditText)findViewById(R.id.editwidth)).setText(String.valueOf((int)(width +0.5)));
			}else{
				((EditText)findViewById(R.id.editwidth)).setText(String.valueOf(((float)Math.round(width*10f))/ (float)10)); 
			}
		}
		
		// Negative values, including the unset marker, hide this direction. RepairCourse is
		// applied to the magnetic result to bring it back into range.
		if(item.RWYMainTrueDirection >= 0F){
			float showedDirection = item.RWYMainTrueDirection;
			if(NavigationEngine.ShowMagnetic){
				showedDirection =NavigationEngine.RepairCourse(Math.round((item.RWYMainTrueDirection - GetDeclination(item))*100000F)/(float)100000);
			}
			((EditText)findViewById(R.id.editRWYMainDir)).setText(String.valueOf(showedDirection));
		}
		
		SetVFRIFRTypeText(item.VFRIFR);
		ShowDetails(item.Detail);	
		
		// --- recalculate the derived values --- 
		CalculateLocalizerCorrdinates();
	}
	
	private void FinishActivity(){
		HideKeyboard();
		finish();
	}
	
	private String GetNumberString(int id){
		return ((EditText)findViewById(id)).getText().toString().replace(',', '.');   
	}
	
	private void HideKeyboard(){
		// getCurrentFocus may return null when no view has focus. The resulting exception is
		// caught so closing the screen never fails on it.
		try{
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * if this activity is run for save the current GPS position 
	 * @param lat		current latitiude
	 * @param lon		current longitude
	 */
	private void SetPositionForSave(float lat, float lon){
		((EditText)findViewById(R.id.editname)).setText(R.string.navItemEdit_SavedPosition);
		Tools.fillLatLon(this.getWindow().getDecorView().getRootView(), R.id.editlatitude, R.id.editlongitude, lat, lon);
		// UTC keeps timestamps comparable across devices. Calendar.MONTH is zero-based, hence the
		// +1 below.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT")); 		// filling current UTC date
		String sTime = "";
		String p = "UTC";
		sTime = String.format("%02d:%02d "+p, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)); 
		String datumStr = getString(R.string.navItemEdit_At) + " "+c.get(Calendar.YEAR) +"."+(c.get(Calendar.MONTH)+1) +"."+c.get(Calendar.DAY_OF_MONTH) + " "+sTime;
		((EditText)findViewById(R.id.editDescription)).setText(datumStr);
		SetItemTypeText(5, true);
		SetVFRIFRTypeText(0);
	}
	
	/**
	 * Enables only the fields that apply to the current item type. It must run again after a type
	 * change or a localizer switch click, which onItemTypeSelect and onRadioClick do.
	 */
	private void SetTextEnable(){
		int itemType = GetItemType();
		if(itemType == -1) return;
		
		if(NavItem.HasRWYParameters(itemType)){
			((TextView)findViewById(R.id.textrwytheshold)).setText(R.string.navItemEdit_RWYThresholdELEV);
		}else{
			((TextView)findViewById(R.id.textrwytheshold)).setText(R.string.navItemEdit_Elevation);
		}

		((EditText)findViewById(R.id.editdirection)).setEnabled(NavItem.HasRWYParameters(itemType));
		((EditText)findViewById(R.id.editlength)).setEnabled(NavItem.HasRWYParameters(itemType));
		((EditText)findViewById(R.id.editwidth)).setEnabled(NavItem.HasRWYParameters(itemType));
		
		((EditText)findViewById(R.id.editdescent)).setEnabled(NavItem.HasAltitudeGuidance(itemType));
		TextView heightTextField = (TextView)findViewById(R.id.heightTextField);
		// For type 9 the threshold height field is reused as an obstacle height. It is always
		// editable and is validated without the threshold range on save.
		if(itemType == 9){
			((EditText)findViewById(R.id.editheightoverthreshold)).setEnabled(true);
			heightTextField.setText(this.getResources().getString(R.string.navItemEdit_ObstacleHeight));
		}else {
			((EditText)findViewById(R.id.editheightoverthreshold)).setEnabled(NavItem.HasAltitudeGuidance(itemType));
			heightTextField.setText(this.getResources().getString(R.string.navItemEdit_THRCrossingHeight));
		}
	
		
		if(NavItem.HasLocalizer(itemType)){ // got localizer -> enable the radio buttons
			((RadioButton)findViewById(R.id.locauto)).setEnabled(true);
			((RadioButton)findViewById(R.id.locuserdefined)).setEnabled(true);
			int checkedId = ((RadioGroup)findViewById(R.id.locswitch)).getCheckedRadioButtonId();
			// With no radio checked, the localizer fields keep their current enabled state.
			if(checkedId != -1){
				if(checkedId == R.id.locauto){
					((EditText)findViewById(R.id.editllzlongitude)).setEnabled(false);
					((EditText)findViewById(R.id.editllzlatitude)).setEnabled(false);
					((EditText)findViewById(R.id.editlocdirection)).setEnabled(false);
				}else{
					((EditText)findViewById(R.id.editllzlongitude)).setEnabled(true);
					((EditText)findViewById(R.id.editllzlatitude)).setEnabled(true);
					((EditText)findViewById(R.id.editlocdirection)).setEnabled(true);
				}
			}
		}else{
			((EditText)findViewById(R.id.editllzlongitude)).setEnabled(false);
			((EditText)findViewById(R.id.editllzlatitude)).setEnabled(false);
			((EditText)findViewById(R.id.editlocdirection)).setEnabled(false);
			((RadioButton)findViewById(R.id.locuserdefined)).setEnabled(false);
			((RadioButton)findViewById(R.id.locauto)).setEnabled(false);
		}
		
		((EditText)findViewById(R.id.editdeclination)).setEnabled(false);
		((EditText)findViewById(R.id.edittdzlongitude)).setEnabled(false);
		((EditText)findViewById(R.id.edittdzlatitude)).setEnabled(false);
		
		Button vfrifrselect = (Button)findViewById(R.id.vfrifrselect);
		if(NavItem.GetEnableVFRIFRSelect(itemType)){
			vfrifrselect.setEnabled(true);	
		}else{
			vfrifrselect.setEnabled(false);
		}
	}
		
	/**
	 * 
	 * @return		magnetic variation to true courses 
	 */
	public float GetDeclination(NavItem item){
		// Uses a fixed altitude of 500 and the current time, so the same position can give a
		// slightly different declination on another day.
		GeomagneticField gmf = new GeomagneticField((float)item.Latitude, (float)item.Longitude, (float)500, System.currentTimeMillis());
		return gmf.getDeclination();
	}	

	
	public String GetICAOCode(){
		String icao = ((EditText)findViewById(R.id.editicao)).getText().toString().trim();
		// Codes shorter than three characters are rejected with a toast and returned as empty.
		// Callers treat empty as "do nothing".
		if(icao.length() < 3){
			InfoEngine.Toast(this, R.string.navItemList_NotValidICAO, Toast.LENGTH_SHORT);
			icao = "";
		}	
		return icao;
	}
	
	public int GetItemType(){
		// The type button shows the abbreviation first, so only the first space-separated token is
		// mapped back to a type number.
		String richt = ((Button)findViewById(R.id.itemtypeselect)).getText().toString();
		String[] split = richt.split("[ ]");
		if(split.length < 0){
			return -1; // error
		}else{ 
			return NavItem.GetItemType(split[0]);
		}
	}
	
	public void SetItemTypeText(int type, boolean isAbbr){
		String s = NavItem.GetAbbreviation(type);	
		((Button)findViewById(R.id.itemtypeselect)).setText(s);
	}
	// Operation Type text 
	public void SetVFRIFRTypeText(int type){
		((Button)findViewById(R.id.vfrifrselect)).setText(NavItem.GetVFRIFRString(type));
	}
	
	/**
	 * Shows or hides the detail selector and the main runway direction row for the current type,
	 * and labels the direction units as magnetic or true according to the global setting.
	 */
	public void ShowDetails(int detail){
		int itemType = GetItemType();
		
		Button detailSelect = (Button)findViewById(R.id.detatilSelect);
		TextView textViewDetail = (TextView)findViewById(R.id.textViewDetail);
		if(NavItem.HasDetail(itemType)){
			detailSelect.setVisibility(View.VISIBLE);
			textViewDetail.setVisibility(View.VISIBLE);
			detailSelect.setText(NavItem.GetDetailString(itemType, detail));
			textViewDetail.setText(NavItem.GetAbbreviation(itemType) + " "+ getString(R.string.navItemEdit_type));
			switch (itemType) {
			// These types share the surface detail list, labeled with type 7's abbreviation.
			case 0: case 3: case 7:
				textViewDetail.setText(NavItem.GetAbbreviation(7) + " "+getString(R.string.navItemEdit_surface));
				break;
			case 8:
				textViewDetail.setText(NavItem.GetAbbreviation(itemType) + " "+ getString(R.string.navItemEdit_type));
				break;
			default:
				textViewDetail.setText(R.string.navItemEdit_Type);
				break;
			}
		}else{
			detailSelect.setVisibility(View.GONE);
			textViewDetail.setVisibility(View.GONE);
		}
		
		TableRow tableRWYMainDir = (TableRow)findViewById(R.id.tableRWYMainDir);
		// Only types 8 and 10 use the main runway direction row. Type 10 requires it on save.
		if(itemType == 8 || itemType == 10 ){
			tableRWYMainDir.setVisibility(View.VISIBLE);
			TextView textRWYMainDir1 = (TextView)findViewById(R.id.textRWYMainDir1);
			if(itemType == 8){
				textRWYMainDir1.setText(R.string.navItemEdit_MainRWYDir);
			}else{
				textRWYMainDir1.setText(R.string.navItemEdit_RWYDirection);
			}
		}else{
			tableRWYMainDir.setVisibility(View.GONE);
		}
		
		if(NavigationEngine.ShowMagnetic){
			((TextView)findViewById(R.id.textRWYMainDirUnit)).setText(R.string.unit_mag);
			((TextView)findViewById(R.id.rwyDirectionUnit)).setText(R.string.unit_mag);
			((TextView)findViewById(R.id.localizerDirectionUnit)).setText(R.string.unit_mag);
		}else{
			((TextView)findViewById(R.id.textRWYMainDirUnit)).setText(R.string.unit_true);
			((TextView)findViewById(R.id.rwyDirectionUnit)).setText(R.string.unit_true);
			((TextView)findViewById(R.id.localizerDirectionUnit)).setText(R.string.unit_true);
		}
	}
	
	public String getCountryCode(){
		return ((Button)findViewById(R.id.countryCode)).getText().toString().trim();
	}

	@Override
	public void onBackPressed() {
		FinishActivity();
		return;
	}
	
	public void onCancelPressed (View v)
	{
		FinishActivity();
		return;
	}
	
	public void onCountryCodeSelect(View v){
		final FIFDatabase database = new FIFDatabase();
		// The database is closed right after reading, before any dialog opens, so the menu works
		// from the copied array.
		if(!database.Open(true, null)){
			InfoEngine.Toast(this, getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);
			return;
		}
		final String[] ccArray = database.GetAllCountryCodesWithDescription();
		database.Close();
		if(ccArray == null){
			InfoEngine.Toast(this, R.string.dialogs_CountryCodeNotFound, Toast.LENGTH_LONG);
			return;
		}
		CustomMenu menu = new CustomMenu(this);
		menu.setColumnNum(1, 2);
		menu.setType(3);
		menu.setRootTitle( R.string.OtherMenuHeaders_AirspaceImportInfo);
		menu.setItems(ccArray);

		// set actual country code to the menu 
		String actSelCC = ((Button)findViewById(R.id.countryCode)).getText().toString().trim();
		if(actSelCC.isEmpty() == false){
			for(int i = 0; i < ccArray.length; i++){
				// Menu entries start with the code followed by a description. Only the leading
				// token is compared, ignoring case.
				if(actSelCC.equalsIgnoreCase(ccArray[i].split("[ ]")[0])){
					menu.getItem(i).setSelected(true);
				}
			}
		}
		
		final CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
				new CustomMenuDlg.OnMenuItemClickListener() {

					@Override
					public void menuItemPressed(int itemIndex, int icon) {
						String[] selectedCC = ccArray[itemIndex].split("[ ]"); // splitting by space - only the first part (the country code) is used 
						if(selectedCC.length >= 1){
							((Button)findViewById(R.id.countryCode)).setText(selectedCC[0]);
						}
					}
				}, new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				}, mHideUI);
		dlg.setTitleBarVisibility(1);
		// This avoids showing a dialog on a closing activity, which would leak its window.
		if (!isFinishing()){
			dlg.show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
		mHideUI = FIFActivity.enableHideAndroidUIOtherScreens();
		setContentView(R.layout.nav_item_edit);
		((RadioButton)findViewById(R.id.locauto)).setChecked(true);
		
		SetItemTypeText(5, true); // DEFAULT 
		ShowDetails(0);
		((TextView)findViewById(R.id.textVievCoordinate)).setText(FIFActivity.GetCoordintesFormat(true));
		((TextView)findViewById(R.id.textlabellength)).setText(NavigationEngine.getRWYUnitStr());
		((TextView)findViewById(R.id.textlabelwidth)).setText(NavigationEngine.getRWYUnitStr());
		((TextView)findViewById(R.id.textlabelelev)).setText(NavigationEngine.getAltUnitStr());
		((TextView)findViewById(R.id.textheightoverthreshold)).setText(NavigationEngine.getAltUnitStr());
		// These are default threshold heights per altitude unit. Other units leave the field
		// empty.
		switch(NavigationEngine.getAltUnit()){
			case 0: 
				((EditText)findViewById(R.id.editheightoverthreshold)).setText("50");
				break;
			case 1:
				((EditText)findViewById(R.id.editheightoverthreshold)).setText("15");
				break;
		}
		((EditText)findViewById(R.id.editdescent)).setText("3");
		SetVFRIFRTypeText(0);
		isEdit = false;

		Intent i = getIntent(); 
		// "VORILS" is only read together with the edit flag. Without it, the activity opens as an
		// add.
		if(i.hasExtra("VORILSActionEdit")){
			if(i.hasExtra("VORILS")) {
				String s = i.getExtras().getString("VORILS");
				FillDialogByFormatedString(s);
			}
		}
		// Position extras arrive as strings. A missing or malformed value makes Float.valueOf
		// throw.
		if(i.hasExtra("SaveCurrPos")){
             SetPositionForSave(Float.valueOf(i.getExtras().getString("currLatitude")),  
            		 Float.valueOf(i.getExtras().getString("currLongitude")));
		}
		if(i.hasExtra("ReadOnly")){
			((ImageButton)findViewById(R.id.saveButton)).setEnabled(false);
		}
		if(i.hasExtra("Path")){
			((TextView)findViewById(R.id.itempath)).setText(i.getExtras().getString("Path"));
		}
		// Runs after the edit or save-position filling, so the enabled states follow the final
		// item type and switch.
		SetTextEnable();	
		
		// COORDINATE FORMAT CHANGE
		if(Tools.isOneCoordinateFormat(FIFActivity.mCoordinateUnit)){
			((TableRow)findViewById(R.id.longitudeRow)).setVisibility(View.GONE);
			((TableRow)findViewById(R.id.llzlongitudeRow)).setVisibility(View.GONE);
			((TableRow)findViewById(R.id.tdzLongitudeRow)).setVisibility(View.GONE);
			String latitudeLabel = Tools.getOneCoordinateLabel(FIFActivity.mCoordinateUnit, true);
			String llzLabel =  getString(R.string.navItemEdit_Localizer) + " " + latitudeLabel;
			String tdzLabel =  getString(R.string.navItemEdit_Touchdown) + " " + latitudeLabel;
			((TextView)findViewById(R.id.latitudeLabel)).setText(latitudeLabel);
			((TextView)findViewById(R.id.llzLatitudeLabel)).setText(llzLabel);
			((TextView)findViewById(R.id.tdzLatitudeLabel)).setText(tdzLabel);
		}
		
		((EditText)findViewById(R.id.editlength)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Fires on both gaining and losing focus, so the derived fields refresh as the
				// user moves between inputs.
				CalculateLocalizerCorrdinates();
			}
		});
		
		((EditText)findViewById(R.id.editdirection)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				CalculateLocalizerCorrdinates();
			}
		});
		
		((EditText)findViewById(R.id.editlongitude)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				CalculateLocalizerCorrdinates();
			}
		});
		
		((EditText)findViewById(R.id.editlatitude)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				CalculateLocalizerCorrdinates();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onDetailSelect (View v){
		final int itemType = GetItemType();
		if(itemType==-1) return;

		CustomMenu menu = new CustomMenu(this);
		menu.setColumnNum(1, 2);
		menu.setType(2);
		menu.setRootTitle(NavItem.GetAbbreviation(itemType));
		menu.setItems(NavItem.GetDetailStringsForMenu(itemType));
		
		try {
			// findItem may fail for an unknown detail. The exception just leaves nothing
			// preselected.
			menu.findItem(NavItem.GetDetail(itemType, 
					((Button)findViewById(R.id.detatilSelect)).getText().toString())).setSelected(true);
		} catch (Exception e) {
			// do not set the item, if not found 
		}
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
				new CustomMenuDlg.OnMenuItemClickListener() {

					@Override
					public void menuItemPressed(int itemIndex, int icon) {
						((Button)findViewById(R.id.detatilSelect)).setText(NavItem.GetDetailString(itemType, itemIndex));
						
					}
				}, new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing()){
			dlg.show();
		}
	}

	public void onGPSPressed (View v)
	{
		// -1000000 marks that there is no GPS fix yet.
		if(NavigationEngine.currLatitude == -1000000
				|| NavigationEngine.currLongitude == -1000000)
		{
			InfoEngine.Toast (this,R.string.dialogs_noGPSFix, Toast.LENGTH_SHORT);
		}else{
			Tools.fillLatLon(this.getWindow().getDecorView().getRootView(), R.id.editlatitude, R.id.editlongitude, NavigationEngine.currLatitude, NavigationEngine.currLongitude);
		}
	}
	
	public void onItemTypeSelect (View v){
		CustomMenu menu = new CustomMenu(this);
		menu.setColumnNum(1, 2);
		menu.setType(2);
		menu.setRootTitle(getString(R.string.OtherMenuHeaders_SelectItemType));
		menu.setItems(NavItem.GetAllItemTypeWithDescriptionForMenu() );

		try {
			menu.findItem(GetItemType()).setSelected(true);
		} catch (Exception e) {
			// do not set the item, if not found 
		}
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
				new CustomMenuDlg.OnMenuItemClickListener() {

					@Override
					public void menuItemPressed(int itemIndex, int icon) {
						// The menu index is used directly as the item type number. The dependent
						// views are then rebuilt in order: detail, enabled fields, derived values.
						SetItemTypeText(itemIndex, true);
						ShowDetails(0);
						SetTextEnable(); 
						CalculateLocalizerCorrdinates();	
					}
				}, new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing()){
			dlg.show();
		}
	}
		
	/**
	 * Open the internet browser with URL
	 */
	public void onOpenURLPressed(View v){
		String url = ((EditText)findViewById(R.id.editURL)).getText().toString().trim();
		if(url.length() == 0){
			return; // if not typed anything 
		}else if (!url.startsWith("http://") && !url.startsWith("https://")){
			url = "http://" + url;
		}
		try{
			Uri uri = Uri.parse(url); 
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void onOptionMenuPressed (View v)
	{

	}
	
	public void onPDFDisplayPressed (View v)
	{
		String ICAOCode = GetICAOCode();
		if(ICAOCode.length() == 0) return; // if not typed anything 
		NavItemList.showPDF(this, getCountryCode(), ICAOCode, this, mHideUI);

	}

	
	public void onRadioClick (View v)
	{
		SetTextEnable();
	}

	
	/**
	 * Validates every field and returns the item serialized as "VORILS", with an Edit or Add
	 * marker. Any invalid field that the type requires shows a toast and aborts without a result.
	 */
	public void onSavePressed (View v)
	{
		NavItem newItem = new NavItem(); 
		newItem.ItemType = GetItemType();
		if(newItem.ItemType == -1){
			InfoEngine.Toast(this, R.string.navItemEdit_SelectNavItemType, Toast.LENGTH_SHORT);
			return;
		}
		Button detailSelect = (Button)findViewById(R.id.detatilSelect);
		newItem.Detail = NavItem.GetDetail(newItem.ItemType, detailSelect.getText().toString());
	
		Button vfrifrselect = (Button)findViewById(R.id.vfrifrselect);
		newItem.VFRIFR = NavItem.GetVFRIFRFromString(newItem.ItemType, vfrifrselect.getText().toString());
		
		newItem.countryCode = getCountryCode();
		// Refreshes the derived fields first, so that the localizer and declination read below
		// reflect the current entries.
		CalculateLocalizerCorrdinates();
		
		// Issue date and type
		newItem.IssueDate = (int)(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / (1000*60*60*24l));
		// Edited and newly added items are given different issue types.
		if(isEdit){
			newItem.IssueType = 3;
		}else{
			newItem.IssueType = 4;
		}
		
		// NAME
		newItem.Name = ((EditText)findViewById(R.id.editname)).getText().toString();
		if(NavItem.TestName(newItem.Name)){
			InfoEngine.Toast(this, this.getString(R.string.error_BadName) + NavItem.GetBadString(), Toast.LENGTH_SHORT);
			return;
		}

		// NOTES
		newItem.Notes = ((EditText)findViewById(R.id.editnotes)).getText().toString();
		if(NavItem.TestName(newItem.Notes)){
			InfoEngine.Toast(this, this.getString(R.string.error_BadNotes) + NavItem.GetBadString(), Toast.LENGTH_SHORT);
			return;
		}
		
		// DESCRIPTION 
		newItem.Description = ((EditText)findViewById(R.id.editDescription)).getText().toString().trim();
		
		// URL
		newItem.URL = ((EditText)findViewById(R.id.editURL)).getText().toString().trim();
		
		// ICAO Code		
		newItem.ICAOCode = ((EditText)findViewById(R.id.editicao)).getText().toString();
		if(NavItem.TestName(newItem.ICAOCode)){
			InfoEngine.Toast(this, this.getString(R.string.error_BadICAO) + NavItem.GetBadString(), Toast.LENGTH_SHORT);
			return;
		}

		// LATITUDE AND LONGITUDE TEST
		double[] latitudelongitude;
		latitudelongitude = Tools.getLatLon(NavItemEdit.this, this.getWindow().getDecorView().getRootView(), R.id.editlatitude, R.id.editlongitude, R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);
		if(latitudelongitude == null){
			return;
		}else{
			newItem.Latitude = latitudelongitude[0];
			newItem.Longitude = latitudelongitude[1];
		}

		if(newItem.TestDeclination(GetNumberString(R.id.editdeclination))){
			InfoEngine.Toast(this, R.string.navItemEdit_BadVariation, Toast.LENGTH_SHORT);
			return;
		}
		// test ELEVATION
		if(newItem.TestElev(GetNumberString(R.id.editelev), NavigationEngine.getAltUnit())){
			// A bad elevation only blocks saving for runway types and type 9. Other types save
			// with whatever TestElev left.
			if(NavItem.HasRWYParameters(newItem.ItemType) || newItem.ItemType == 9){
				InfoEngine.Toast(this, R.string.navItemEdit_BadElevation, Toast.LENGTH_SHORT);
				return;
			}
		}
		
		if(newItem.TestMagDirection(GetNumberString(R.id.editdirection), NavigationEngine.ShowMagnetic, GetDeclination(newItem))){
				if(NavItem.HasRWYParameters(newItem.ItemType)){
					InfoEngine.Toast(this, R.string.navItemEdit_BadDirection, Toast.LENGTH_SHORT);
					return;
				}
		}
		
		if(newItem.TestRWYLength(GetNumberString(R.id.editlength), NavigationEngine.getRWYUnit())){
			if(NavItem.HasRWYParameters(newItem.ItemType)){
				InfoEngine.Toast(this, R.string.navItemEdit_BadRWYLenght, Toast.LENGTH_SHORT);
				return;
			}
		}
		
		if(newItem.TestRWYWidth(GetNumberString(R.id.editwidth), NavigationEngine.getRWYUnit())){
			if(NavItem.HasRWYParameters(newItem.ItemType)){
				InfoEngine.Toast(this, R.string.navItemEdit_BadRWYWidth, Toast.LENGTH_SHORT);
				return;
			}
		}
		
		String s = GetNumberString(R.id.editheightoverthreshold);
		// Type 9 validates an obstacle height, so the threshold range flag is false here.
		if(newItem.ItemType == 9){
			if(newItem.TestThresholdCrossHeight(s, NavigationEngine.getAltUnit(), false)){
				InfoEngine.Toast(this, R.string.navItemEdit_BadObstacleHeight, Toast.LENGTH_SHORT);
				return;
			}
		}else{
			if(newItem.TestThresholdCrossHeight(s, NavigationEngine.getAltUnit(), true)){
				if(NavItem.HasAltitudeGuidance (newItem.ItemType)){
					InfoEngine.Toast(this,this. getString(R.string.navItemEdit_BadRWYTHR) + " 0-150 ft (0-45 m)", Toast.LENGTH_SHORT);
					return;
				}			
			}
		}
		
		if(newItem.TestDescentAngle(GetNumberString(R.id.editdescent))){
			if(NavItem.HasAltitudeGuidance(newItem.ItemType)){
				InfoEngine.Toast(this, R.string.navItemEdit_BadGSAngle, Toast.LENGTH_SHORT);
				return;
			}
		}
		
		double[] llzLatitudeLongitude;
		if(NavItem.HasLocalizer(newItem.ItemType)){
			// Errors are only reported when the type needs a localizer. Otherwise, an unparsable
			// position is stored as the unset marker.
			llzLatitudeLongitude = Tools.getLatLon(NavItemEdit.this, this.getWindow().getDecorView().getRootView(), R.id.editllzlatitude, R.id.editllzlongitude, R.string.navItemEdit_BadLocalizerLatitude, R.string.navItemEdit_BadLocalizerLongitude, R.string.error_BadMGRS);
		}else{
			llzLatitudeLongitude = Tools.getLatLon(NavItemEdit.this, this.getWindow().getDecorView().getRootView(), R.id.editllzlatitude, R.id.editllzlongitude, -1, -1, -1);
		}
		if(llzLatitudeLongitude == null){
			if(NavItem.HasLocalizer(newItem.ItemType)){
				// still no position -> cancel processing
				return;
			}else{
				newItem.LocLatitude = -1000000.0;
				newItem.LocLongitude = -1000000.0;
			}
		}else{
			newItem.LocLatitude = llzLatitudeLongitude[0];
			newItem.LocLongitude = llzLatitudeLongitude[1];
		}
		
		// TestLocDirection stores the parsed value. In automatic mode, the direction is forced to
		// unset so it is derived later.
		if(((RadioGroup)findViewById(R.id.locswitch)).getCheckedRadioButtonId() == R.id.locuserdefined){
			if(newItem.TestLocDirection(GetNumberString(R.id.editlocdirection), NavigationEngine.ShowMagnetic, GetDeclination(newItem))){
				if(NavItem.HasLocalizer(newItem.ItemType)){
						InfoEngine.Toast(this, R.string.navItemEdit_BadLocalizerDirection, Toast.LENGTH_SHORT);
						return;
				}
			}
		}else{
			newItem.LocTrueDirection = -1000000F;
		}
		// The result is ignored here; only type 10 requires the direction to be set.
		newItem.TestRWYMainTrueDirection(GetNumberString(R.id.editRWYMainDir), NavigationEngine.ShowMagnetic, GetDeclination(newItem));
		if(newItem.ItemType == 10){ 
			if(newItem.RWYMainTrueDirection == -1000000F){
				InfoEngine.Toast(this, R.string.navItemEdit_BadRWYDirection, Toast.LENGTH_SHORT);
				return;
			}
		}

		HideKeyboard();
		// The serialized string is the payload the caller reads. "Name" is passed separately.
		String s0 = newItem.FormatStringToFile();
		Intent output = new Intent();
		output.putExtra("Name", newItem.Name);
		output.putExtra("VORILS", s0);

		if(isEdit){
			output.putExtra("Edit", "Edit");
		}else{
			output.putExtra("Add", "Add");
		}
		setResult(RESULT_OK, output);
		finish();
	}
	
	public void onVFRIFRSelect (View v){
		CustomMenu menu = new CustomMenu(this);
		menu.setColumnNum(1, 2);
		menu.setType(3);
		menu.setRootTitle(getString(R.string.OtherMenuHeaders_Select));
		menu.setItems(NavItem.GetAllVFRIFRDescription());
		
		try {
			menu.findItem(NavItem.GetVFRIFRFromString(GetItemType(), 
					((Button)findViewById(R.id.vfrifrselect)).getText().toString())).setSelected(true);
		} catch (Exception e) {
			// do not set the item, if not found 
		}
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
				new CustomMenuDlg.OnMenuItemClickListener() {

					@Override
					public void menuItemPressed(int itemIndex, int icon) {
						SetVFRIFRTypeText(itemIndex);
					}
				}, new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing()){
			dlg.show();
		}
	}
	
	
	public void onVHFPressed (View v)
	{
		String filterICAO = GetICAOCode();
		if(filterICAO.length() == 0) return; // if not typed anything 
		Intent intent = new Intent(this, gps.ils.vor.glasscockpit.activities.VHFList.class);
		intent.putExtra("FilterICAO", filterICAO);
		// The VHF list is filtered to the entered code. The request code identifies its result.
		startActivityForResult(intent, VHF_ACTIVITY);
		
	}
	

}
