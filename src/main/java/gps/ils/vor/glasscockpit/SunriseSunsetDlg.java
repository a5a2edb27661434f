/*
 * Dialog that computes and shows sunrise and sunset times for a coordinate, a date and a
 * whole-hour UTC offset entered by the user. onCreate fills the coordinate fields from mLatitude
 * and mLongitude, so these must be set before the dialog is first shown. It then builds the offset
 * spinner, runs a first calculation, and wires the coordinate edits, date picker, daylight-saving
 * checkbox and spinner so that any change calls Calculate again. Calculate clears the results,
 * parses the coordinates and hands them, with the date and offset, to SunriseSunset.
 * SetTimeToTextView prints each time and adds an hour when daylight saving is ticked.
 */
package gps.ils.vor.glasscockpit;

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
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SunriseSunsetDlg extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	public float				mLatitude					= -1E06F;
	public float				mLongitude					= -1E06F;
	private Context				mParent;
	/**
	 * Static, so it is shared by every instance: it is set at the end of onCreate and cleared on
	 * detach, back press and the OK button.
	 */
	private static boolean		mIsOpened					= false;
	private Spinner				spinner;

	public static boolean IsAlreadyOpened()
	{
		return mIsOpened;
	}

	public static void ResetOpened()
	{
		mIsOpened = false;
	}

	public SunriseSunsetDlg( Context context )
	{
		super( context );
		mParent = context;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.sunrisesunset );

		if( MyPrefs.isOneCoordinateFormat( FIFActivity.mCoordinateUnit ) )
		{
			TableRow row = ( TableRow )findViewById( R.id.longitudeRow );
			row.setVisibility( View.GONE );
			TextView tv = ( TextView )findViewById( R.id.latLabel );
			tv.setText( MyPrefs.getOneCoordinateLabel( FIFActivity.mCoordinateUnit, true ) );
		}
		MyPrefs.fillLatLon( getWindow().getDecorView().getRootView(), R.id.editLatitude, R.id.editLongitude, mLatitude, mLongitude );

		FillSpinner();

		// FillSpinner must run first, because Calculate reads the spinner field that FillSpinner
		// assigns.
		Calculate( false );

		ImageButton btn = ( ImageButton )findViewById( R.id.okButton );
		btn.setOnClickListener( this );

		CheckBox cb = ( CheckBox )findViewById( R.id.daysavingtime );
		cb.setOnClickListener( this );

		spinner = ( Spinner )findViewById( R.id.timezone );
		spinner.setOnItemSelectedListener( this );

		// Recalculate whenever a coordinate is edited
		SetListener( R.id.editLongitude );
		SetListener( R.id.editLatitude );

		DatePicker dp = ( DatePicker )findViewById( R.id.datePicker1 );
		Calendar cal = Calendar.getInstance( TimeZone.getDefault() );
		// Starts the picker on today's date in the device time zone; each date change
		// recalculates.
		dp.init( cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DAY_OF_MONTH ), new DatePicker.OnDateChangedListener()
		{
			@Override
			public void onDateChanged( DatePicker view, int year, int monthOfYear, int dayOfMonth )
			{
				Calculate( false );
			}
		} );

		mIsOpened = true;
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		mIsOpened = false;
	}

	@Override
	public void onBackPressed()
	{
		FinishDlg();
	}

	private void FinishDlg()
	{
		mIsOpened = false;

		try
		{
			// Any exception from dismiss is swallowed, so closing never throws.
			dismiss();
		}
		catch( Exception e )
		{

		}
	}

	private void SetListener( int id )
	{
		EditText et = ( EditText )findViewById( id );

		et.addTextChangedListener( new TextWatcher()
		{

			@Override
			public void afterTextChanged( Editable s )
			{

			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				// Runs on every keystroke with toast false, so a half-typed coordinate gives no
				// error and just leaves the results empty.
				Calculate( false );
			}
		} );
	}

	private void FillSpinner()
	{
		spinner = ( Spinner )findViewById( R.id.timezone );

		// Spinner Drop down elements
		List<String> list = new ArrayList<String>();
		String str;
		// Builds 25 entries, so position = offset + 12: index 0 is -12, index 12 is plain UTC and
		// index 24 is +12.
		for( int i = -12; i <= 12; i++ )
		{
			if( i > 0 )
				str = getContext().getString( R.string.unit_UTC ) + " +" + i;
			else if( i == 0 )
				str = getContext().getString( R.string.unit_UTC );
			else
				str = getContext().getString( R.string.unit_UTC ) + " " + i;

			list.add( str );
		}

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>( mParent, android.R.layout.simple_spinner_item, list );

		// Drop down layout style
		dataAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

		// attaching data adapter to spinner
		spinner.setAdapter( dataAdapter );

		Calendar now = Calendar.getInstance();
		// Converts the raw offset from milliseconds to whole hours, truncating toward zero. For
		// example, +5:30 (19800000 ms) becomes 5.
		int tz = now.get( Calendar.ZONE_OFFSET ) / 1000 / 3600;

		// Offsets outside ±12 leave the spinner selection unchanged.
		if( tz <= 12 && tz >= -12 )
			spinner.setSelection( tz + 12 );

		// Ticks the daylight-saving box only if daylight saving is in effect now.
		if( now.get( Calendar.DST_OFFSET ) != 0 )
		{
			CheckBox cb = ( CheckBox )findViewById( R.id.daysavingtime );
			cb.setChecked( true );
		}
	}

	private void CleanSS()
	{
		( ( TextView )findViewById( R.id.sunrisetext ) ).setText( "" );
		( ( TextView )findViewById( R.id.sunsettext ) ).setText( "" );
		( ( TextView )findViewById( R.id.additionalinfo ) ).setText( "" );
		( ( TextView )findViewById( R.id.additionalinfo ) ).setText( "" );
	}

	private void Calculate( boolean toast )
	{
		CleanSS();

		double[] latLon;
		// Only the toast path passes error string ids; -1 suppresses them. A null result leaves
		// the just-cleared views empty.
		if( toast )
		{
			latLon = MyPrefs.getLatLon( getContext(), getWindow().getDecorView().getRootView(), R.id.editLatitude, R.id.editLongitude, R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS );
		}
		else
		{
			latLon = MyPrefs.getLatLon( getContext(), getWindow().getDecorView().getRootView(), R.id.editLatitude, R.id.editLongitude, -1, -1, -1 );
		}

		if( latLon != null )
		{
			// For an ArrayAdapter the item id equals the position, so id 0..24 maps to offsets
			// -12..+12.
			int tz = ( int )spinner.getSelectedItemId() - 12;

			Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
			DatePicker dp = ( DatePicker )findViewById( R.id.datePicker1 );
			// The DatePicker month is zero-based like Calendar's. The time-of-day fields keep the
			// current GMT time.
			cal.set( dp.getYear(), dp.getMonth(), dp.getDayOfMonth() );

			Date date = cal.getTime();
			CheckBox cb = ( CheckBox )findViewById( R.id.daysavingtime );

			SunriseSunset ss = new SunriseSunset( latLon[0], latLon[1], date, tz );

			SetTimeToTextView( ss.isSunrise(), R.id.sunrisetext, ss.getSunrise(), cb.isChecked() );
			SetTimeToTextView( ss.isSunset(), R.id.sunsettext, ss.getSunset(), cb.isChecked() );

			// Polar-day and polar-night messages go to the same view; if neither applies, it stays
			// empty from CleanSS.
			if( ss.isSunUp() )
			{
				TextView tv = ( TextView )findViewById( R.id.additionalinfo );
				tv.setText( R.string.ssSR_SunAllDay );
			}
			if( ss.isSunDown() )
			{
				TextView tv = ( TextView )findViewById( R.id.additionalinfo );
				tv.setText( R.string.ssSR_NightAllDay );
			}
		}
	}

	/**
	 * Pads only 0..9 with a leading zero: 7 gives "07", 12 gives "12", and negatives are
	 * unchanged.
	 */
	String FormatNum( int num )
	{
		if( num < 10 && num >= 0 )
			return "0" + num;

		return num + "";
	}

	/**
	 * Reads hour and minute in GMT with no further offset. When is is false, the view is cleared.
	 * The hour is not padded: with dst, 23:40 wraps to "0:40" and 5:05 becomes "6:05".
	 */
	public void SetTimeToTextView( boolean is, int viewId, Date date, boolean dst )
	{
		String str = "";
		if( is )
		{
			Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
			cal.setTime( date );

			int hour = cal.get( Calendar.HOUR_OF_DAY );
			if( dst )
			{
				hour++;
				if( hour >= 24 )
					hour = hour - 24;
			}
			str = hour + ":" + FormatNum( cal.get( Calendar.MINUTE ) );
		}
		TextView tv = ( TextView )findViewById( viewId );
		tv.setText( str );
	}

	@Override
	public void onClick( View v )
	{
		// Only the OK button closes the dialog; any other clicked view, which here is the
		// daylight-saving checkbox, triggers a recalculation.
		switch( v.getId() )
		{
			case R.id.okButton:
				mIsOpened = false;
				FinishDlg();
				break;
			default:
				Calculate( false );
		}
	}

	@Override
	public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
	{
		Calculate( false );
	}

	@Override
	public void onNothingSelected( AdapterView<?> parent )
	{
		Calculate( false );
	}
}
