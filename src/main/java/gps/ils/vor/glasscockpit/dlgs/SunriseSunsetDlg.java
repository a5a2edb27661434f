/*
 * Shows a dialog that computes sunrise and sunset times for a position and date the user enters.
 * onCreate fills the latitude and longitude fields, builds the UTC-offset spinner and sets the
 * date picker to today. It then wires every input (text edits, date, spinner, daylight-saving
 * checkbox) so that any change reruns Calculate. Calculate reads the fields, builds a
 * SunriseSunset for the chosen date and offset, and writes the formatted times plus an all-day-sun
 * or all-night note. A static flag shared by all instances is set at the end of onCreate and
 * cleared on dismissal, back or detach.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.SunriseSunset;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SunriseSunsetDlg extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Static, so it reflects any instance: set true only at the end of onCreate, and cleared by
     * FinishDlg, the OK branch of onClick and onDetachedFromWindow.
     */
    private static boolean mIsOpened = false;
    private float mLatitude = 0, mLongitude = 0;
    private Spinner spinner;
    private Context mParent;
    /**
     * The initializer value is replaced by the constructor argument before onCreate reads it. When
     * true, the spinner starts at UTC and the date picker reads today's date in GMT.
     */
    private boolean initShowUTC = getDefaulShowUTC();



    public static boolean IsAlreadyOpened() { return mIsOpened; }

    public SunriseSunsetDlg(Context parent, float latitude, float longitude, boolean showUTC)
    {
        super(parent);
        mParent = parent;
        mLatitude = latitude;
        mLongitude = longitude;
        initShowUTC = showUTC;
        // Back navigation registered here also ends in FinishDlg, so the opened flag is cleared
        // the same way as in onBackPressed.
        Tools.registerOnBack(this, () -> { FinishDlg(); });
    }

    public static void resetOpened()
    { mIsOpened = false; }

    /**
     * Builds 25 entries for offsets -12 to +12, so position p means offset p-12, and Calculate
     * relies on that mapping. Example: position 14 is labelled with " +2" and gives zone 2.
     */
    private void FillSpinner() {

        spinner = findViewById(R.id.timezone);
        List<String> items = new ArrayList<>();
        for (int i = -12; i <= 12; i++) {   /** to add numbers to spinner */
            if( i > 0)
                items.add(getContext().getString(R.string.unit_UTC)+ " +"+i);
            else
            if( i == 0)
                items.add(getContext().getString(R.string.unit_UTC));
            else
                items.add(getContext().getString(R.string.unit_UTC) +" "+i);
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mParent,
                android.R.layout.simple_spinner_item, items);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // Index 12 is the plain UTC entry.
        if(initShowUTC)
            spinner.setSelection(12);
        else
        {
            Calendar cal = Calendar.getInstance();
            // Standard zone offset of the device in whole hours, truncated by integer division.
            // Example: +5:30 is 19800000 ms, and 19800000/1000/3600 gives 5.
            int timezone = cal.get(Calendar.ZONE_OFFSET)/1000/3600;
            // Offsets outside ±12 have no spinner entry, so the selection is left at its default.
            if( !(timezone > 12 || timezone < -12 ) )
                spinner.setSelection(timezone+12);
            // A nonzero DST offset at the current moment pre-ticks the checkbox. SetTimeToTextView
            // then adds one hour to each shown time.
            int isSaving = cal.get(Calendar.DST_OFFSET);
            if( isSaving != 0 )
            {
                CheckBox daySavingTime = (CheckBox)findViewById(R.id.daySavingTime);
                daySavingTime.setChecked(true);
            }
        }
    }

    /**
     * Recalculates on every text change with showMsg false, so half-typed coordinates are handled
     * without the error string ids being passed.
     */
    private void SetListener(int id)  {
        EditText edit = findViewById(id);
        edit.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Calculate(false);
            }
        });
    }

    public static boolean getDefaulShowUTC() {
        return true;
    }

    /**
     * Clears the static flag before dismissing. A failing dismiss is swallowed so closing never
     * throws.
     */
    private void FinishDlg()
    {
        mIsOpened = false;
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_sunrise_sunset);
        // For single-coordinate formats the longitude row is hidden and the latitude label is
        // renamed, so one field holds the whole position.
        if( Tools.isOneCoordinateFormat(FIFActivity.coordinateUnit) ) {
            ((TableRow)findViewById(R.id.longitudeRow)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.latLabel)).setText(Tools.getOneCoordinateLabel(FIFActivity.coordinateUnit, true));
        }
        Tools.fillLatLon(getWindow().getDecorView().getRootView(), R.id.editLatitude, R.id.editLongitude , mLatitude, mLongitude);
        // The spinner must be filled before Calculate, which reads its selection.
        FillSpinner();
        // Runs before picker.init below, so this first pass uses whatever date the picker already
        // holds.
        Calculate(false);
        findViewById(R.id.okButton).setOnClickListener(this);
        ((CheckBox)findViewById(R.id.daySavingTime)).setOnClickListener(this);
        ((Spinner)findViewById(R.id.timezone)).setOnItemSelectedListener(this);
        SetListener(R.id.editLongitude);
        SetListener(R.id.editLatitude);
        // Set current date
        DatePicker picker = (DatePicker) findViewById(R.id.datePicker1);
        // Today's date is taken in GMT when UTC is shown, otherwise in the device zone. Near
        // midnight the two can differ by a day.
        Calendar cal = initShowUTC ? Calendar.getInstance(TimeZone.getTimeZone("GMT")): Calendar.getInstance(TimeZone.getDefault());
        picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                Calculate(false);
            }
        });
        mIsOpened = true;
    }

    private void CleanSS()
    {
        ((TextView)findViewById(R.id.sunrisetext)).setText("");
        ((TextView)findViewById(R.id.sunsettext)).setText("");
        ((TextView)findViewById(R.id.additionalInfo)).setText("");
        ((TextView)findViewById(R.id.additionalInfo)).setText("");
    }

    /**
     * Zero-pads 0 to 9 to two digits; negatives and values of 10 or more are returned unchanged.
     * Example: 7 gives "07" and 42 gives "42".
     */
    String FormatNum(int val)
    {
        if( val < 10 && val >= 0)
            return "0"+val;
        else
            return ""+val;
    }

    /**
     * Reads hour and minute from a GMT calendar, adds one hour when daySavingTime is set, and
     * writes an unpadded "H:mm". When valid is false the view gets an empty string. Example: 6:05
     * with daylight saving shows "7:05".
     */
    public void SetTimeToTextView(boolean valid, int id, Date date, boolean daySavingTime)
    {
        String time = "";
        if( valid) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTime(date);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            if (daySavingTime) {
                hour += 1;
                if (hour > 24)
                    hour = hour - 24;
            }
            time = hour + ":" + FormatNum(cal.get(Calendar.MINUTE));
        }
        TextView view = (TextView)findViewById(id);
        view.setText(time);
    }

    /**
     * showMsg chooses between passing the three error string ids and passing -1 for each. A null
     * result leaves the just-cleared fields empty.
     */
    private void Calculate(boolean showMsg)
    {
        CleanSS();
        double [] latLon = showMsg ? Tools.getLatLon(getContext(), getWindow().getDecorView().getRootView(), R.id.editLatitude, R.id.editLongitude, R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS) :
                Tools.getLatLon(getContext(), getWindow().getDecorView().getRootView(), R.id.editLatitude, R.id.editLongitude,-1,-1,-1);
        if( latLon == null )
            return;
        // Converts the spinner position back to an hour offset. Example: position 10 gives -2.
        int zone = (int)spinner.getSelectedItemId()-12;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        DatePicker picker = (DatePicker) findViewById(R.id.datePicker1);
        // Only the date is set on a GMT calendar, so the time of day stays at the current GMT
        // clock time.
        cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        Date date = cal.getTime();
        CheckBox daySavingTime = (CheckBox)findViewById(R.id.daySavingTime);
        SunriseSunset sunriseSunset = new SunriseSunset(latLon[0], latLon[1], date, zone);
        SetTimeToTextView(sunriseSunset.isSunrise(), R.id.sunrisetext,sunriseSunset.getSunrise(), daySavingTime.isChecked());
        SetTimeToTextView(sunriseSunset.isSunset(), R.id.sunsettext,sunriseSunset.getSunset(), daySavingTime.isChecked());
        TextView view = (TextView)findViewById(R.id.additionalInfo);
        // The extra note is shown only for the all-day-sun or all-night cases and is hidden
        // otherwise.
        if(sunriseSunset.isSunUp())
        {
            view.setText(R.string.ssSR_SunAllDay);
            view.setVisibility(View.VISIBLE);
        }
        else
        if(sunriseSunset.isSunDown())
        {
            view.setText(R.string.ssSR_NightAllDay);
            view.setVisibility(View.VISIBLE);
        }
        else
            view.setVisibility(View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsOpened = false;
    }

    /**
     * OK closes the dialog. The other view registered here, the daylight-saving checkbox, triggers
     * a recalculation.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                mIsOpened = false;
                FinishDlg();
                break;
            default:
                Calculate(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        FinishDlg();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Calculate(false);
    }

    /**
     * A cleared selection also recalculates, using the spinner's current selected id.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Calculate(false);
    }

}
