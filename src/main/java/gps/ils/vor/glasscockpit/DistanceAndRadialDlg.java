/*
 * Computes the coordinate reached from a fixed origin by going a given distance along a given
 * radial, and hands it to a listener when OK is pressed. Each edit of the distance or radial field
 * reruns Recalculate, which checks both inputs and colours their labels. It then either clears the
 * result and disables OK, or fills the result fields and enables OK. The result lives in two
 * fields that hold -1000000 while no valid result exists, and OKPressed reads them. The magnetic
 * declination at the origin is fetched once in onCreate, before the first Recalculate.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

public class DistanceAndRadialDlg extends Dialog implements View.OnClickListener
{
	public static interface OnNewCoordinatesListener
	{
		public void coordinatesChanged( double latitude, double longitude );
	}
	
	public static final int PASTE = 1;
	public static final int DIRECT_TO = 2;
	
	private double mOrigLatitude;
	private double mOrigLongitude;
	private OnNewCoordinatesListener mListener;
	private static final int COLOR_RED = Color.rgb( 0xff, 0x3c, 0x3c );
	private static final int COLOR_GREEN = Color.rgb( 0, 0xff, 0 );
	/**
	 * -1000000 is the no-result marker, outside any valid latitude or longitude; comparing it with
	 * == works because it is only ever assigned exactly.
	 */
	private double mCountedLatitude = -1000000;
	private double mCountedLongitude = -1000000;
	private float mDeclination;
	private boolean mHideUI = false;

	public DistanceAndRadialDlg( Context context, double latitude, double longitude, int direction, OnNewCoordinatesListener listener, boolean mHideUI )
	{
		super( context );
		mOrigLatitude = latitude;
		mOrigLongitude = longitude;
		mListener = listener;
		this.mHideUI = mHideUI;
	}
	 
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.distance_radial );
		
		TextView tw = (TextView)findViewById( R.id.distanceUnit );
		tw.setText( NavigationEngine.getDistUnitStr() );

		// With magnetic display on, the typed radial is treated as magnetic and corrected by the
		// declination in Recalculate.
		if( NavigationEngine.ShowMagnetic )
		{
			tw = (TextView)findViewById( R.id.radialUnit );
			tw.setText( R.string.unit_mag );
		}
		
		// In single-string coordinate formats the longitude rows are hidden, and the latitude row,
		// with new captions, shows the whole coordinate pair.
		if( MyPrefs.isOneCoordinateFormat( FIFActivity.mCoordinateUnit ) )
		{
			TableRow row = (TableRow)findViewById( R.id.originalLongitudeRow );
			row.setVisibility( View.GONE );

			row = (TableRow)findViewById( R.id.countedLongitudeRow );
			row.setVisibility( View.GONE );

			TextView twLatitude = (TextView)findViewById( R.id.originalLatitudeLabel );
			twLatitude.setText( R.string.distanceRadial_OriginalCoord );
			twLatitude = (TextView)findViewById( R.id.countedLatitudeLabel );
			twLatitude.setText( R.string.distanceRadial_CalculatedCoord );

			twLatitude = (TextView)findViewById( R.id.originalLatitude );
			twLatitude.setText( MyPrefs.getOneCoordinatesString( mOrigLatitude, mOrigLongitude, FIFActivity.mCoordinateUnit ) );
		}
		else
		{
			SetCoordinate( mOrigLatitude, R.id.originalLatitude, true );
			SetCoordinate( mOrigLongitude, R.id.originalLongitude, false );
		}
		
		ImageButton bt = (ImageButton)findViewById( R.id.okButton );
		bt.setOnClickListener( this );
		bt = (ImageButton)findViewById( R.id.cancelButton );
		bt.setOnClickListener( this );

		SetListener( R.id.distance );
		SetListener( R.id.radial );
		
		// Declination is taken at 500 m altitude and the current time, with the origin narrowed to
		// float as the constructor requires.
		GeomagneticField geoField = new GeomagneticField( (float)mOrigLatitude, (float)mOrigLongitude, 500, System.currentTimeMillis() );
		mDeclination = geoField.getDeclination();

		// Runs once on the fields as laid out, so OK starts disabled unless both fields already
		// hold valid values.
		Recalculate();
	}

	@Override
	public void show()
	{
		if ( mHideUI )
		{
			// The window stays non-focusable while it is shown and the system bars are hidden on
			// its decor view, then becomes focusable again so its fields can take input.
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

	private void SetListener( int id )
	{
		EditTextWithDelete et = (EditTextWithDelete)findViewById( id );
		et.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void afterTextChanged( Editable arg0 )
			{
			}

			@Override
			public void beforeTextChanged( CharSequence arg0, int arg1, int arg2, int arg3 )
			{
			}

			// Fires on every keystroke, so the result and the OK button follow the fields live;
			// the other two callbacks do nothing.
			@Override
			public void onTextChanged( CharSequence arg0, int arg1, int arg2, int arg3 )
			{
				Recalculate();
			}
		} );
	}
	
	private void SetCoordinate( double latitude, int id, boolean onlyLatitude )
	{
		TextView tw = (TextView)findViewById( id );
		// Formatted as latitude when the flag is true and as longitude when false, as called here;
		// comma separators become dots.
		String s = MyPrefs.ConvertCoordinate( (float)latitude, FIFActivity.mCoordinateUnit, onlyLatitude );
		tw.setText( s.replace( ',', '.' ) );
	}

	@Override
	public void onClick( View v )
	{
		if ( v == findViewById( R.id.okButton ) )
			OKPressed();
		else if ( v == findViewById( R.id.cancelButton ) )
			try
			{
				dismiss();
			}
			catch ( Exception e )
			{
			}
	}

	private void OKPressed()
	{
		// Refuses to report an invalid result, even though Recalculate already disables OK in that
		// case.
		if( mCountedLatitude == -1000000 || mCountedLongitude == -1000000 )
			return;
		
		mListener.coordinatesChanged( mCountedLatitude, mCountedLongitude );

		try
		{
			dismiss();
		}
		catch ( Exception e )
		{
		}
	}
	
	private double GetEditTextDoubleValue( int editID, int labelID, double minValue, double maxValue )
	{
		TextView tw = (TextView)findViewById( labelID );
		EditTextWithDelete et = (EditTextWithDelete)findViewById( editID );
		double doubleValue = -1000000;
		
		try
		{
			// Commas are accepted as decimal separators, so "12,5" parses as 12.5; empty or
			// non-numeric text throws and leaves the -1000000 marker.
			doubleValue = Double.valueOf( et.getText().toString().replaceAll( ",", "." ) ).doubleValue();
			// Out-of-range input also becomes the marker, so callers need only one check, while
			// the label colour shows which field is wrong.
			if ( doubleValue < minValue || doubleValue > maxValue )
			{
				tw.setTextColor( COLOR_RED );
				doubleValue = -1000000;
			}
			else
				tw.setTextColor( COLOR_GREEN );
		}
		catch ( NumberFormatException e )
		{
			tw.setTextColor( COLOR_RED );
		}

		return doubleValue;
	}

	private void Recalculate()
	{
		// Radial must lie from 0 to 359.999, so 360 is rejected; distance must be at least 0.001,
		// so zero is rejected.
		double radial = GetEditTextDoubleValue( R.id.radial, R.id.radialLabel, 0, 359.999 );
		double distance = GetEditTextDoubleValue( R.id.distance, R.id.distanceLabel, 0.001, 1000000 );
		ImageButton bt = (ImageButton)findViewById( R.id.okButton );
		
		if( radial == -1000000 || distance == -1000000 )
		{
			mCountedLatitude = -1000000;
			mCountedLongitude = -1000000;

			TextView twCountedLatitude = (TextView)findViewById( R.id.countedLatitude );
			TextView twCountedLongitude = (TextView)findViewById( R.id.countedLongitude );
			twCountedLatitude.setText( "" );
			twCountedLongitude.setText( "" );
			
			bt.setEnabled( false );
			return;
		}
		
		// Magnetic radial plus declination gives the true bearing, e.g. 358 + 5 = 363, which is
		// passed through RepairCourse.
		if( NavigationEngine.ShowMagnetic )
			radial = NavigationEngine.RepairCourse( mDeclination + radial );

		// The typed distance is converted from the display unit to unit code 1 and multiplied by
		// 1000 before the bearing calculation uses it.
		distance = 1000 * NavigationEngine.convertDist( distance, NavigationEngine.getDistUnit(), 1 );
		
		double[] latLon = new double[2];
		// Fills latLon with latitude at index 0 and longitude at index 1.
		NavigationEngine.GetCoord2FromCoord1AndBearing( mOrigLatitude, mOrigLongitude, radial, distance, latLon );
		
		mCountedLatitude = latLon[ 0 ];
		mCountedLongitude = latLon[ 1 ];

		if( MyPrefs.isOneCoordinateFormat( FIFActivity.mCoordinateUnit ) )
		{
			TextView twCountedLatitude = (TextView)findViewById( R.id.countedLatitude );
			twCountedLatitude.setText( MyPrefs.getOneCoordinatesString( mCountedLatitude, mCountedLongitude, FIFActivity.mCoordinateUnit ) );
		}
		else
		{
			SetCoordinate( mCountedLatitude, R.id.countedLatitude, true );
			SetCoordinate( mCountedLongitude, R.id.countedLongitude, false );
		}
		
		bt.setEnabled( true );
	}
}
