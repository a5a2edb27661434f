/*
 * Edits a NOTAM query as a form and hands it back to the caller as JSON. onCreate decodes the
 * query passed under the "NotamQueryCreator.queryKey" extra, copies it into the code fields, text
 * field, checkbox and date/time buttons, and keeps it in notamQuery. The date and time pickers
 * write straight into notamQuery.timeFrom and timeTo as GMT milliseconds. The code fields, text
 * and checkbox are read back only when OK is pressed. OK validates the codes, serializes the query
 * under the same key and returns RESULT_OK; back and cancel finish without setting a result, so
 * the caller sees RESULT_CANCELED.
 */
package gps.ils.vor.glasscockpit.activities.notam;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.notam.NotamQuery;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.Calendar;
import java.util.TimeZone;

public class NotamFilterActivity extends Activity 
{
    private boolean hideUI = false;
    private NotamQuery notamQuery = new NotamQuery();
    /**
     * Every picker value and button label is read and written in GMT, not the device zone, so a
     * button showing 14:00 means 14:00 GMT.
     */
    private TimeZone timeZone = TimeZone.getTimeZone("GMT");
    /**
     * Passed as the theme argument to each date and time picker dialog this activity opens.
     */
    private int pickerThemeResId = 2;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState); 
        LocaleHelper.setScreen(this);
        
        this.hideUI = FIFActivity.enableHideAndroidUIOtherScreens();
        
        this.setContentView(R.layout.activity_notam_filter);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND); 
		
        Intent intent = getIntent();
        // The extra is optional: without it, or when fromJson returns null, the empty default
        // query stays and the widgets keep their layout state, including the enabled state of the
        // date/time buttons.
        if (intent.hasExtra("NotamQueryCreator.queryKey")) 
        {	
            String json = intent.getExtras().getString("NotamQueryCreator.queryKey");
            NotamQuery _criteria = NotamQuery.fromJson(json);
            if (_criteria != null) 
            {
            	this.notamQuery = _criteria;
            	this.fillDialog(_criteria);
            	// Must follow fillDialog, because it reads the checkbox that fillDialog has just
            	// set.
            	this.enableDateTime();
            }
        }
        
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setListener(new TitleBarView.ButtonListener() 
		{
            @Override
            public void onLeftButtonClick() 
            {
            	onCancelPressed(null);
            }
            @Override
            public void onRightButtonClick() 
            {      
                onOkPressed(null);
            }
         });
	}
	
    @Override
    protected void attachBaseContext(Context newBase) 
    {
        super.attachBaseContext(LocaleHelper.setLanguage(newBase));
    }
	 
    /**
     * Copies every field of the query into the widgets; the two time values go through
     * setDateTimeButtons, so unset times show as blank buttons.
     */
    private void fillDialog(NotamQuery _notamQuery)
    {
    	((EditTextWithDelete)findViewById(R.id.IcaoIntCodesAll)).setText(_notamQuery.allArrToString());
    	((EditTextWithDelete)findViewById(R.id.IcaoIntCodesAirport)).setText(_notamQuery.airportsArrToString());
    	((EditTextWithDelete)findViewById(R.id.IcaoIntCodesAirspaces)).setText(_notamQuery.airspacesArrToString());
    	((EditTextWithDelete)findViewById(R.id.text)).setText(_notamQuery.text);
    	
    	((CheckBox)findViewById(R.id.useTimeFilter)).setChecked(_notamQuery.useTimeFilter);
    	
    	this.setDateTimeButtons(_notamQuery.timeFrom, R.id.buttonDateFrom, R.id.buttonTimeFrom);
    	this.setDateTimeButtons(_notamQuery.timeTo, R.id.buttonDateTo, R.id.buttonTimeTo);
    }
    
	@Override
	public void onBackPressed() 
	{
		this.finishActivityNoAction();
	}

	public void onCancelPressed(View v) 
	{
		this.finishActivityNoAction();
	}

	public void onOkPressed(View v) 
	{
		this.onOkPressed();
	}	
	
	private void finishActivityNoAction()
	{
	    this.finish();
	}
	   
	/**
	 * getCurrentFocus returns null when no view has focus; the exception is swallowed, so the
	 * keyboard state is simply left as it is.
	 */
	private void hideKeyboard()
	{
		try 
		{
			InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} 
		catch (Exception e) 
		{
		}
	}
	
	public void onUseTimeFilterPressed(View v) 
	{
		this.enableDateTime();
	}
	
	public void onButtonDateFromPressed(View v)
	{
	    // getCalendar replaces an unset time with the current time, so the picker opens on today's
	    // GMT date rather than on an epoch date.
	    Calendar calendar = this.getCalendar(this.notamQuery.timeFrom);

	    DatePickerDialog dialog;
        	    
        dialog = new DatePickerDialog(this, this.pickerThemeResId, new DatePickerDialog.OnDateSetListener() 
	    {
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	        {
	        	// getDate keeps the stored hour and minute and replaces only the date; if timeFrom
	        	// was unset, the current GMT time of day is kept with the chosen date.
	        	notamQuery.timeFrom = getDate(notamQuery.timeFrom, year, monthOfYear, dayOfMonth);
	        	setDateTimeButtons(notamQuery.timeFrom, R.id.buttonDateFrom, R.id.buttonTimeFrom);
	        }
	    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        
	    dialog.show();
	}

	public void onButtonDateToPressed(View v)
	{
	    Calendar cal = getCalendar(this.notamQuery.timeTo);

	    
	    new DatePickerDialog(this, this.pickerThemeResId, new DatePickerDialog.OnDateSetListener() 
	    {
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	        {
	        	notamQuery.timeTo = getDate(notamQuery.timeTo, year, monthOfYear, dayOfMonth);
	        	setDateTimeButtons(notamQuery.timeTo, R.id.buttonDateTo, R.id.buttonTimeTo);
	        }
	    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	public void onButtonTimeFromPressed(View v)
	{
		Calendar cal = getCalendar(this.notamQuery.timeFrom);
	    
	    
	    new TimePickerDialog(this, this.pickerThemeResId, new TimePickerDialog.OnTimeSetListener() 
	    {
	        @Override
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	        {
	            // Keeps the stored date and replaces only hour and minute, so choosing a time with
	            // no date set yet gives today's GMT date at that time.
	            notamQuery.timeFrom = getTime(notamQuery.timeFrom, hourOfDay, minute);
	            setDateTimeButtons(notamQuery.timeFrom, R.id.buttonDateFrom, R.id.buttonTimeFrom);
	        }
	    }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
	}
	
	public void onButtonTimeToPressed(View v)
	{
		Calendar cal = getCalendar(this.notamQuery.timeTo);
	    
	    
	    new TimePickerDialog(this, this.pickerThemeResId, new TimePickerDialog.OnTimeSetListener() 
	    {
	        @Override
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	        {
	            notamQuery.timeTo = getTime(notamQuery.timeTo, hourOfDay, minute);
	            setDateTimeButtons(notamQuery.timeTo, R.id.buttonDateTo, R.id.buttonTimeTo);
	        }
	    }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
	}
	
	private void setDateTimeButtons(long timeMilis, int dateViewId, int timeViewId)
	{
	    // A time of zero or less counts as unset and blanks both buttons instead of showing a date
	    // near the epoch.
	    if (timeMilis <= 0)
	    {
	        ((Button)findViewById(dateViewId)).setText("");
	        ((Button)findViewById(timeViewId)).setText("");
	    }
	    else
	    {
    		Calendar cal = this.getCalendar(timeMilis);
    		
    		((Button)findViewById(dateViewId)).setText(Tools.FormatDate(cal));
    		((Button)findViewById(timeViewId)).setText(Tools.FormatHourAndMinute(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
	    }
	}
	
	
    /**
     * Month is zero-based as DatePickerDialog delivers it, which matches Calendar.MONTH, so it is
     * set without adjustment; the seconds and milliseconds of the base time carry over into the
     * result.
     */
    private long getDate(long time, int year, int m, int d)
    {
        Calendar cal = this.getCalendar(time);
        
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, m);
        cal.set(Calendar.DAY_OF_MONTH, d);
        
        return cal.getTimeInMillis();
    }
	
    
    private long getTime(long time, int hourOfDay, int minute)
    {
        Calendar cal = this.getCalendar(time);
        
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        
        return cal.getTimeInMillis();
    }
    
    /**
     * Any time of zero or less, i.e. unset, becomes now before conversion to a GMT calendar.
     */
    private Calendar getCalendar(long time)
    {
        if (time <= 0)
            time = Tools.getNowMilis();
        
        Calendar cal = Tools.getCalendar(time, this.timeZone);
        
        return cal;
    }
	
    
    /**
     * The four date/time buttons follow the checkbox; the time values themselves are kept when the
     * filter is switched off.
     */
    private void enableDateTime()
    {
    	boolean enabled = ((CheckBox)findViewById(R.id.useTimeFilter)).isChecked();
    	
    	findViewById(R.id.buttonDateFrom).setEnabled(enabled);
    	findViewById(R.id.buttonTimeFrom).setEnabled(enabled);
    	
    	findViewById(R.id.buttonDateTo).setEnabled(enabled);
    	findViewById(R.id.buttonTimeTo).setEnabled(enabled);
    }
    
    
	/**
	 * Runs only from the title bar's right button; the keyboard is hidden before the fields are
	 * read.
	 */
	private void onOkPressed()
	{
		this.hideKeyboard();
					
		NotamQuery query = this.getValues();
		// invalid ICAO codes: the error was already shown, stay in the dialog
		if (query == null)
			return;
	 	// getValues returns the same object it edited, so this assignment does not change which
	 	// object notamQuery refers to.
	 	this.notamQuery = query;
	    
		Intent intent = new Intent();
	    intent.putExtra("NotamQueryCreator.queryKey", NotamQuery.toJson (this.notamQuery));
	     
        this.setResult(RESULT_OK, intent); 
	    
	    this.finish();
	}	
	

	/**
	 * Builds the result in place on notamQuery: code lists first, which can abort the whole read,
	 * then the trimmed free text and the checkbox state, then consolidateTime on the query.
	 */
	private NotamQuery getValues()
	{
		// ARRs
		if (this.getArrValues() == null)
			return null;
		
		// text
		EditTextWithDelete editText = (EditTextWithDelete)this.findViewById(R.id.text);
		String text = editText.getText().toString().trim();
		this.notamQuery.text = text;
		
		
		// time filter
		boolean useTimeFilter = ((CheckBox)findViewById(R.id.useTimeFilter)).isChecked();
		
		this.notamQuery.useTimeFilter = useTimeFilter;
		
		this.notamQuery.consolidateTime();
		
		return this.notamQuery;
	}

	/**
	 * Each OK press rebuilds the code lists: clearArrs runs first, then the three fields in order
	 * all, airports, airspaces. The first field whose add call returns false shows the bad-codes
	 * toast and returns null, and the fields after it are not read.
	 */
	private NotamQuery getArrValues()
	{
		this.notamQuery.clearArrs();
		
		EditTextWithDelete editText = (EditTextWithDelete)this.findViewById(R.id.IcaoIntCodesAll);
		String text = editText.getText().toString();

		// The raw field text is passed unparsed; only the boolean returned by the add method
		// decides whether it is accepted.
		if (!this.notamQuery.addCodesToAll(text))
		{
			InfoEngine.toast(this, this.getString(R.string.NotamQueryCreator_BadIcaoCodes), Toast.LENGTH_LONG);
			return null;
		}
		
		
		editText = (EditTextWithDelete)this.findViewById(R.id.IcaoIntCodesAirport);
		text = editText.getText().toString();
		
		if (!this.notamQuery.addCodesToAirport(text))
		{
            InfoEngine.toast(this, this.getString(R.string.NotamQueryCreator_BadIcaoCodes), Toast.LENGTH_LONG);
            return null;
		}
		
		
		editText = (EditTextWithDelete)this.findViewById(R.id.IcaoIntCodesAirspaces);
		text = editText.getText().toString();
		
		if (!this.notamQuery.addCodesToAirspace(text))
		{
            InfoEngine.toast(this, this.getString(R.string.NotamQueryCreator_BadIcaoCodes), Toast.LENGTH_LONG);
            return null;
		}
		
		return this.notamQuery;
	}

}
