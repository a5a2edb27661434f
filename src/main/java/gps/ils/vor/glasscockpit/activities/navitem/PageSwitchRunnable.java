/*
 * Does one of two UI jobs, chosen by pageType. For 0 it fills the NavItemEdit form: it sets
 * defaults and unit labels, then, if the launching intent carries an item line with the edit flag,
 * parses it into a NavItem and copies its set fields into the views. After that it applies a
 * saved-current-position request and an item path, adjusts coordinate rows for MGRS and attaches
 * focus listeners. For any other value it smooth-scrolls a ViewPager2. It touches views, so it
 * must run on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import geo.NavItem;

import java.util.Calendar;
import java.util.TimeZone;

public final class PageSwitchRunnable implements Runnable {

	/**
	 * Holds either the edit screen or a ViewPager2, and run casts it according to pageType.
	 */
	public final KeyEvent.Callback target;
	/**
	 * A value of 0 fills the edit form, and any other value switches the pager page.
	 */
	public final int pageType;
	
	public PageSwitchRunnable(KeyEvent.Callback target, int pageType) {
		this.pageType = pageType;
		this.target   = target;
	}
	
    @Override
    public final void run() {
    	
    	switch(pageType) {
    	// The cast throws ClassCastException if target is not a NavItemEdit. The defaults set next
    	// are overwritten by intent data below, so this order must stay.
    	case 0: NavItemEdit thiz = (NavItemEdit) target;
    	
                ((RadioButton) thiz.findViewById(R.id.locauto)).setChecked(true);
                thiz.setItemType(5);
                thiz.updateDetailSelect(0);
                ((TextView) thiz.findViewById(R.id.textVievCoordinate)).setText(FIFActivity.getCoordinateUnitLabel(true));
                ((TextView) thiz.findViewById(R.id.textlabellength)).setText(UnitConverter.getRwyLengthUnitLabel());
                ((TextView) thiz.findViewById(R.id.textlabelwidth)).setText(UnitConverter.getRwyLengthUnitLabel());
                ((TextView) thiz.findViewById(R.id.textlabelelev)).setText(UnitConverter.getCurrentAltUnitLabel());
                ((TextView) thiz.findViewById(R.id.heightUnit)).setText(UnitConverter.getCurrentAltUnitLabel());

                // The default threshold crossing height depends on the altitude unit code: 0 gives
                // "50" and 1 gives "15". Any other code leaves the field as the layout has it.
                switch (UnitConverter.getAltUnit()) {
                    case 0:
                        ((EditText) thiz.findViewById(R.id.editHeight)).setText("50");
                        break;
                    case 1:
                        ((EditText) thiz.findViewById(R.id.editHeight)).setText("15");
                        break;
                    default:
                        break;
                }
                ((EditText) thiz.findViewById(R.id.editAngle)).setText("3");
                thiz.setFlightRule(0);
                // isEdit becomes true as soon as both extras are present, before parsing. A line
                // that fails parseLine therefore still leaves the form in edit mode, holding the
                // defaults above.
                thiz.isEdit = false;
                // Check init command
                Intent intent = thiz.getIntent();    
                if (intent.hasExtra("VORILSActionEdit") && intent.hasExtra("VORILS")) {
                    // getExtras is non-null here because hasExtra returned true.
                    String vorils = intent.getExtras().getString("VORILS");
                    thiz.isEdit = true;
                    NavItem item = new NavItem();
                    // Fields from the line reach the form only when parseLine returns true.
                    if (item.parseLine(vorils)) {

                        // The parsed type replaces the default type 5 set above.
                        thiz.setItemType(item.itemType);
                      
                        NavItem.showIssueStatus(item.issueType, item.issueDate, 
                        		(TextView) thiz.findViewById(R.id.issuetype), 
                        		(TextView) thiz.findViewById(R.id.issuedate));
                        
                        ((Button  ) thiz.findViewById(R.id.countryCode)).setText(item.country);
                        ((EditText) thiz.findViewById(R.id.editname)).setText(item.name);
                        ((EditText) thiz.findViewById(R.id.editnotes)).setText(item.notes);
                        ((EditText) thiz.findViewById(R.id.editDescription)).setText(item.description);
                        // The URL field is filled only for item type 8; for every other type its
                        // row is hidden.
                        if (item.itemType == 8) {
                        	((EditText) thiz.findViewById(R.id.editURL)).setText(item.url);
                        } else 
                        thiz.findViewById(R.id.tableRowURL).setVisibility(View.GONE);
                        ((EditText) thiz.findViewById(R.id.editicao)).setText(item.icao);

                        // The window's root view is passed so that setCoordinateViews can find
                        // both coordinate fields by ID.
                        AppUtils.setCoordinateViews(thiz.getWindow().getDecorView().getRootView(), 
                                R.id.editlatitude, R.id.editlongitude, item.latitude, item.longitude);

                        // A value equal to -1E06F is skipped, leaving the field empty or at its
                        // default. For altitude unit 1 one decimal is kept, e.g. 12.34 gives
                        // Math.round(123.4)/10 = 12.3. Otherwise the value is rounded to a whole
                        // number, e.g. 1234.6 + 0.5 truncates to 1235.
                        if (item.elev != -1E06F) {
                            float elev = UnitConverter.convertAltitudeToCurrentUnit(item.elev, 0);
                            if (UnitConverter.getAltUnit() != 1) {
                                ((EditText) thiz.findViewById(R.id.editelev)).setText(String.valueOf((int) (elev + 0.5)));
                            } else {
                                ((EditText) thiz.findViewById(R.id.editelev)).setText(String.valueOf(Math.round(elev * 10) / 10.0f));
                            }
                        }
                        // The descent angle is shown as stored, with no unit conversion; when it
                        // is absent, the default "3" remains.
                        if (item.descentAngle != -1E06F) {
                            ((EditText) thiz.findViewById(R.id.editAngle)).setText(String.valueOf(item.descentAngle));
                        }
                        // Runway length follows the elevation pattern but uses the runway length
                        // unit: code 1 keeps one decimal and other codes round to whole numbers.
                        if (item.rwyLength != -1E06F) {
                            float rwl = UnitConverter.convertToRwyLength(item.rwyLength, 0);
                            if (UnitConverter.getRwyLengthUnit() != 1) {
                                ((EditText) thiz.findViewById(R.id.editlength)).setText(String.valueOf((int) (rwl + 0.5)));
                            } else {
                                ((EditText) thiz.findViewById(R.id.editlength)).setText(String.valueOf(Math.round(rwl * 10) / 10.0f));
                            }
                        }
                        if (item.trueDirection != -1E06F) {
                            float trueDirection;
                            EditText editdirection = ((EditText) thiz.findViewById(R.id.editdirection));
                            // In magnetic mode the variation is subtracted and the result rounded
                            // to five decimals, then wrapped once. For example, true 5 with
                            // variation 10 gives -5, which becomes 355. A result of exactly 360
                            // stays, because only values above 360 are reduced.
                            if (UnitConverter.isDirMagnetic) {
                                trueDirection = Math.round((item.trueDirection - item.getMagVariation()) * 100000) / 100000.0f;
                                if (trueDirection > 360) trueDirection -= 360;
                                if (trueDirection <   0) trueDirection += 360;
                            } else {
                                trueDirection = Math.round(item.trueDirection * 100000) / 100000.0f;
                            }
                            editdirection.setText(String.valueOf(trueDirection));
                        }
                        // A stored localizer direction means the localizer position was user
                        // defined. So the user-defined option is checked and the localizer
                        // coordinates are filled; otherwise the automatic option is checked again.
                        if (item.locTrueDir != -1E06F) {
                            EditText editdirection = ((EditText) thiz.findViewById(R.id.editlocdirection));
                            float locTrueDir;
                            if (UnitConverter.isDirMagnetic) {
                                locTrueDir = Math.round((item.locTrueDir - item.getMagVariation()) * 100000) / 100000.0f;
                                if (locTrueDir > 360) locTrueDir -= 360;
                                if (locTrueDir < 0) locTrueDir += 360;
                            } else {
                                locTrueDir = Math.round(item.locTrueDir * 100000) / 100000.0f;
                            }
                            editdirection.setText(String.valueOf(locTrueDir));
                            // User defined position
                            ((RadioButton) thiz.findViewById(R.id.locuserdefined)).setChecked(true);
                            AppUtils.setCoordinateViews(thiz.getWindow().getDecorView().getRootView(), 
                                    R.id.editllzlatitude, R.id.editllzlongitude, item.locLatitude, item.locLongitude);

                        } else {
                            ((RadioButton) thiz.findViewById(R.id.locauto)).setChecked(true);
                        }
                        // ILS threshold 
                        if (item.thrCrossAltitude != -1E06F) {
                            // When a threshold crossing altitude is present, it replaces the
                            // unit-based default height set above, rounded the same way as
                            // elevation.
                            float thrCross = UnitConverter.convertAltitudeToCurrentUnit(item.thrCrossAltitude, 0);
                            if (UnitConverter.getAltUnit() != 1) {
                                ((EditText) thiz.findViewById(R.id.editHeight)).setText(String.valueOf((int) (thrCross + 0.5)));
                            } else {
                                ((EditText) thiz.findViewById(R.id.editHeight)).setText(String.valueOf(Math.round(thrCross * 10) / 10.0f));
                            }
                        }
                        // Width is converted and rounded exactly like runway length.
                        if (item.rwyWidth != -1E06) {
                            float rwyWidth = UnitConverter.convertToRwyLength(item.rwyWidth, 0);
                            if (UnitConverter.getRwyLengthUnit() != 1) {
                                ((EditText) thiz.findViewById(R.id.editwidth)).setText(String.valueOf((int) (rwyWidth + 0.5)));
                            } else {
                                ((EditText) thiz.findViewById(R.id.editwidth)).setText(String.valueOf(Math.round(rwyWidth * 10) / 10.0f));
                            }
                        }
                        // This field is skipped when negative rather than when it equals the
                        // sentinel. In magnetic mode the variation is subtracted and the result is
                        // passed through normalizeCourse instead of the manual wrap used above.
                        if (item.rwyMainTrueDir >= 0) {
                            float rwyMainTrueDir = item.rwyMainTrueDir;
                            if (UnitConverter.isDirMagnetic) {
                                rwyMainTrueDir = UnitConverter.normalizeCourse(
                                        Math.round((rwyMainTrueDir - item.getMagVariation()) * 100000) / 100000.0f);
                            }
                            ((EditText) thiz.findViewById(R.id.editRWYMainDir)).setText(String.valueOf(rwyMainTrueDir));
                        }
                        // Flight rule and detail are applied after the fields, and
                        // calculateCoordinates runs last so it sees the values filled in above.
                        thiz.setFlightRule(item.flightRule);
                        thiz.updateDetailSelect(item.detail);
                        thiz.calculateCoordinates();
                    } // If parsed
                } // If data to add

                // This request is applied after any edit data, so it overrides the name, main
                // coordinates, description, item type and flight rule.
                if (intent.hasExtra("SaveCurrPos")){
                    // Float.valueOf throws if a coordinate extra is missing or not numeric.
                    float lat = Float.valueOf(intent.getExtras().getString("currLatitude"));
                    float lon = Float.valueOf(intent.getExtras().getString("currLongitude"));
                    ((EditText) thiz.findViewById(R.id.editname)).setText(R.string.navItemEdit_SavedPosition);
                    AppUtils.setCoordinateViews(thiz.getWindow().getDecorView().getRootView(), 
                            R.id.editlatitude, R.id.editlongitude, lat, lon);
                    // The timestamp uses GMT. The month is incremented because Calendar months
                    // start at zero. Year, month and day are joined with dots without padding,
                    // while hour and minute are padded, so 9:05 becomes "09:05 UTC".
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    String timeStamp = String.format("%02d:%02d UTC",
                            cal.get(Calendar.HOUR_OF_DAY),
                            cal.get(Calendar.MINUTE));
                    String desc = thiz.getString(R.string.navItemEdit_At) + " "+
                            cal.get(Calendar.YEAR) + "." +
                            (cal.get(Calendar.MONTH) + 1) + "." +
                            cal.get(Calendar.DAY_OF_MONTH)
                            + " " + timeStamp;
                    ((EditText) thiz.findViewById(R.id.editDescription)).setText(desc);
                    // This resets type 5 and flight rule 0, matching the top defaults, in case
                    // edit data changed them.
                    thiz.setItemType(5);
                    thiz.setFlightRule(0);
                }
                if (intent.hasExtra("Path")) {
                    ((TextView) thiz.findViewById(R.id.itempath)).setText(intent.getExtras().getString("Path"));
                }
                // updateFieldStates runs after the item type and flight rule hold their final
                // values.
                thiz.updateFieldStates();
                // MGRS writes a position as one grid string, so the longitude rows are hidden and
                // the latitude labels take the format name.
                if (AppUtils.isMgrsFormat(FIFActivity.coordinateUnit)) {
                    // Some layouts have no longitudeRow; then the longitude label and field are
                    // hidden one by one.
                    View view = thiz.findViewById(R.id.longitudeRow);
                    if (view != null) view.setVisibility(View.GONE);
                    else {
                    	thiz.findViewById(R.id.textView2).setVisibility(View.GONE);
                    	thiz.findViewById(R.id.editlongitude).setVisibility(View.GONE);
                    }
                    thiz.findViewById(R.id.llzlongitudeRow).setVisibility(View.GONE);
                    thiz.findViewById(R.id.tdzLongitudeRow).setVisibility(View.GONE);
                    String latLabel = AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true);
                    ((TextView) thiz.findViewById(R.id.latitudeLabel)).setText(latLabel);
                    ((TextView) thiz.findViewById(R.id.llzLatitudeLabel)).setText(thiz.getString(R.string.navItemEdit_Localizer) + " " + latLabel);
                    ((TextView) thiz.findViewById(R.id.tdzLatitudeLabel)).setText(thiz.getString(R.string.navItemEdit_Touchdown) + " " + latLabel);
                }
                
                // Each of these four fields gets its own focus listener, which holds the edit
                // screen.
                EditText editText = (EditText) thiz.findViewById(R.id.editlength);
                editText.setOnFocusChangeListener(new NavItemEditPageFocusListener(thiz));
                editText = (EditText) thiz.findViewById(R.id.editdirection);
                editText.setOnFocusChangeListener(new NavItemEditTitleFocusListener(thiz));
                editText = (EditText) thiz.findViewById(R.id.editlongitude);
                editText.setOnFocusChangeListener(new NavItemEditNotesFocusListener(thiz));
                editText = (EditText) thiz.findViewById(R.id.editlatitude);
                editText.setOnFocusChangeListener(new NavItemEditFieldFocusListener(thiz));

            // This makes the drawables of the layout and its children jump to their current state,
            // so the radio buttons checked above appear without a transition animation.
            View view = thiz.findViewById(R.id.mainLayout);
            view.jumpDrawablesToCurrentState();
            break;    
    	// Any pageType other than 0 casts target to ViewPager2 and smooth-scrolls to page index 1.
    	default: 
            ((ViewPager2) target).setCurrentItem(1, true);
    	}
    }
}
