/*
 * Lets the user edit a duration as separate hour and minute fields and reports the result in
 * milliseconds to a Handler. onCreate splits the starting duration into the two fields, and the
 * arrow buttons step them. OK reads both fields back, rebuilds the millisecond value and posts it
 * as message 30 before dismissing.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

public class DurationDlg extends Dialog implements View.OnClickListener
{
	/**
	 * Milliseconds; overwritten by Set with the edited value.
	 */
	private long mDuration;
	private Handler mHandler;
	private boolean mHideUI = false;

	public DurationDlg( Context context, long duration, Handler handler, boolean hideUI )
	{
		super( context );
		mDuration = duration;
		mHandler = handler;
		this.mHideUI = hideUI;
	}
	 
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.duration );
		
		Button bt = (Button)findViewById( R.id.hour_up );
		bt.setOnClickListener( this );
		bt = (Button)findViewById( R.id.hour_down );
		bt.setOnClickListener( this );
		bt = (Button)findViewById( R.id.minute_up );
		bt.setOnClickListener( this );
		bt = (Button)findViewById( R.id.minute_down );
		bt.setOnClickListener( this );
		ImageButton cancelButton = (ImageButton)findViewById( R.id.cancelButton );
		cancelButton.setOnClickListener( this );
		ImageButton okButton = (ImageButton)findViewById( R.id.okButton );
		okButton.setOnClickListener( this );

		ShowValue();
	}

	@Override
	public void show()
	{
		if ( mHideUI )
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUI(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
		{
			super.show();
		}
	}

	@Override
	public void onClick( View v )
	{
		if ( v == findViewById( R.id.cancelButton ) )
			try
			{
				dismiss();
			}
			catch ( Exception e )
			{
			}
		else if( v == findViewById( R.id.okButton ) )
			Set();
		else if( v == findViewById( R.id.hour_up ) )
			Hour( 1 );
		else if( v == findViewById( R.id.hour_down ) )
			Hour( -1 );
		else if( v == findViewById( R.id.minute_up ) )
			Minute( 1 );
		else if( v == findViewById( R.id.minute_down ) )
			Minute( -1 );
	}

	private void ShowValue()
	{
		HourMinute hm = new HourMinute( mDuration );
		
		EditText text = (EditText)findViewById( R.id.editHour );
		// Both fields show at least two digits, e.g. 5 becomes 05.
		text.setText( String.format( "%02d", hm.GetHour() ) );
		text = (EditText)findViewById( R.id.editMinute );
		text.setText( String.format( "%02d", hm.GetMinute() ) );
	}
	
	private int GetValue( int id )
	{
		EditText text = (EditText)findViewById( id );
		
		int v = 0;
		try
		{
			// Empty or non-numeric text yields 0 after the exception is logged, so stepping and
			// Set never fail on bad text.
			v = Integer.valueOf( text.getText().toString() );
		}
		catch ( NumberFormatException e )
		{
			e.printStackTrace();
		}
		
		return v;
	}

	private void Hour( int value )
	{
		int v = GetValue( R.id.editHour );
		
		v += value;
		// Hours stop at zero but have no upper limit.
		if( v < 0 )
			v = 0;
		
		EditText text = (EditText)findViewById( R.id.editHour );
		text.setText( String.format( "%02d", v ) );
	}

	private void Minute( int value )
	{
		int v = GetValue( R.id.editMinute );
		
		v += value;
		// Minutes wrap around: stepping down from 00 gives 59 and up from 59 gives 00, and a typed
		// value above 59, such as 75, also resets to 00 on the next step up.
		if( v < 0 )
			v = 59;
		if( v > 59 )	// no else
			v = 0;
		
		EditText text = (EditText)findViewById( R.id.editMinute );
		text.setText( String.format( "%02d", v ) );
	}

	private void Set()
	{
		// Read as long so the millisecond product below is computed in 64-bit arithmetic.
		long hour = GetValue( R.id.editHour );
		long minute = GetValue( R.id.editMinute );
		// For example, 1 h 30 min gives 1000 * (60 * 30 + 3600 * 1) = 5,400,000 ms.
		mDuration = 1000 * (60 * minute + 3600 * hour);
		
		// The duration is sent as its decimal string inside the message.
		MyPrefs.SendMessage( 30, 0, mHandler, "" + mDuration );

		try
		{
			dismiss();
		}
		catch ( Exception e )
		{
		}
	}
}
