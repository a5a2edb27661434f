package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.location.SimulatorLocation;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.GeoidCalc;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Dialog for setting the simulated position, altitude, speeds and heading. The "Set GPS" button
 * just reports false to the listener and changes nothing.
 */
public class FlightSimulatorSet extends Dialog implements View.OnClickListener {
	/**
	 * This interface is used for button pressed listener
	 */
	public interface OnButtonPressedListener {
		public void buttonPressed( boolean isSimulator );
	}

	/**
	 *  Context of the activity
	 */
	private Context context = null;
	
	/**
	 * Simulator location it the object to set
	 */
	private SimulatorLocation simulatorLocation = null;
	
	// This is the listener that processes button pressed events
	private OnButtonPressedListener listener = null;

	/**
	 * When shown Hide Android UI
	 */
	private boolean hideUI = false;

	/** Constructor
	* @param context is context of the activity
	* @param simulatorLocation is the simulator location data
	* @param listener is the listener to inform after Set simulator or Set GPS is pressed
    * @param hideUI is true when need to hide Android UI
    */
	public FlightSimulatorSet( Context context, SimulatorLocation simulatorLocation,
			OnButtonPressedListener listener, boolean hideUI )
	{
		// Call super
		super( context );
		
		// Remember parameters to local variables
		this.context = context;
		this.simulatorLocation = simulatorLocation;
		this.listener = listener;
		this.hideUI = hideUI;
	}

	
	/**
	 * Get altitude geoid correction in metres.
	 * 
	 * @param latitude is the current latitude in degrees
	 * @param longitude is the current longitude in degrees
	 * 
	 * @return Altitude geoid correction in metres.
	 */
	private float getAltitudeMetreCorrection(float latitude, float longitude)
	{
		// The value returned is added to the displayed altitude when saving and subtracted when
		// loading, so that the two directions stay symmetric.
		if (GeoidCalc.mUseAutomaticCorrection)
		{
			return getGeoidCorrection(latitude, longitude);
		}
		else
		{
			float correction = AltitudeEngine.getAltCorrection_m();
			
			// Unknown correction
			if (correction == -1E06F)
			{
				correction = 0;
			}
			
			return -correction;
		}
	}
	
	/**
	 * Gets the string of text boxes without throwing null pointer
	 * @param editId is the text box id
	 * @return Text of the text box
	 */
	private String getNumberString( int editId )
	{
		String number = ((EditText)findViewById( editId )).getText().toString();
		// Decimal commas are accepted. For example, "12,5" becomes "12.5" before it is validated
		// and parsed.
		number = number.replace( ',', '.' );
		return number;
	}

	/**
	 * This function is called when GPS button is pressed. The task of this function is to
	 * fill coordinate boxes with coordinates shown with GPS
	 */
	private void onGpsClicked()
	{
		// If GPS location is available
		if ( NavigationEngine.currLatitude != -1E06F &&
			 NavigationEngine.currLongitude != -1E06F )
		{
			// Fill coordinates in format chosen by user
			AppUtils.setCoordinateViews(
				getWindow().getDecorView().getRootView(),
			    R.id.editSimLatitude,
			    R.id.editSimLongitude,
			    NavigationEngine.currLatitude,
			    NavigationEngine.currLongitude );
		}
		else InfoEngine.toast(context, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);	
	}

	/**
	 * Set the help text
	 * @param id is the string resource id of the text to show
	 */
	private void setHelpText( int id )
	{		
		String tekst = getContext().getString( id );
		// Show help text
		InfoEngine.toast( getContext(), tekst, Toast.LENGTH_LONG );
	}


	/**
	 * When OK or Use simulator is pressed - is checked that all entered data are correct
	 * and data are passed to activity in a callback. After that dialog was closed if everything went right
	 * 
	 * @param isUseSimulator Set to true when use simulator location is requested
	 */
	private void setValues( boolean isUseSimulator )
	{
		if ( isUseSimulator )
		{
			// Test that all coordinates are in correct format
			double coord[] = AppUtils.getCoordinatesFromViews(
					getContext(),
					getWindow().getDecorView().getRootView(),
					R.id.editSimLatitude,
					R.id.editSimLongitude,
					R.string.error_BadLatitude,
					R.string.error_BadLongitude,
					R.string.error_BadMGRS );
			// If bad
			if ( coord == null )
				return;

			// Get number for altitude and speed from the text fields without causing null pointer
			// even when field is empty
			String numberString = getNumberString( R.id.editaltitude );
			if ( NavItem.testNumber( numberString ) == false )
			{
				setHelpText( R.string.error_BadAltitude );
				return;
			}
			// testNumber has already accepted the string, so parsing is assumed to succeed.
			float altitude = Float.valueOf( numberString );
			numberString = getNumberString( R.id.editspeed );
			if ( NavItem.testNumber( numberString ) == false )
			{
				setHelpText( R.string.error_BadSpeed );
				return;
			}
			float speed = Float.valueOf( numberString );
			numberString = getNumberString( R.id.editvspeed );
			if ( NavItem.testNumber( numberString ) == false )
			{
				setHelpText( R.string.error_BadVerticalSpeed );
				return;
			}
			float vspeed = Float.valueOf( numberString );
			numberString = getNumberString(R.id.editSimDirection);
			
			if ( NavItem.testNumber( numberString ) == false )
			{
				setHelpText( R.string.error_BadHeading );
				return;
			}
			
			float direction = Float.valueOf(numberString);
			
			// 360 is accepted here. repairCourse or the 359.9 check on load will map it back to 0.
			if ( direction < 0 || direction > 360)
			{
				setHelpText( R.string.error_BadHeading );
				return;
			}

			// Assign data to simulator location object
			simulatorLocation.setLatitude( coord[0] );
			simulatorLocation.setLongitude( coord[1] );
			// The altitude is converted from the user's unit to metres and the geoid or manual
			// correction is added. For example, 1000 ft becomes about 304.8 m plus the correction.
			simulatorLocation.setAltitude_m( NavigationEngine.convertAlt( altitude, NavigationEngine.getAltUnit(), 1 ) +
					getAltitudeMetreCorrection((float)simulatorLocation.getLatitude(), (float)simulatorLocation.getLongitude()));
			simulatorLocation.setSpeed_kmh( NavigationEngine.convertSpeed( speed, NavigationEngine.getSpeedUnit(), 1 ) );
			simulatorLocation.setVerticalSpeed_ms(NavigationEngine.convertVerticalSpeed(vspeed, NavigationEngine.getVerticalSpeedUnit(), 1 ));
			
			// If course is in magnetic
			if (NavigationEngine.isDirMagnetic)
			{
				// Add magnetic variation to get true course
				float magVar = NavItem.calculateMagVar( simulatorLocation.getLatitude(), simulatorLocation.getLongitude() );				
				// With magnetic headings selected, true course equals magnetic plus variation. For
				// example, 350 plus a variation of 15 gives 365, which repairCourse brings back
				// into range.
				simulatorLocation.setDirection_true(NavigationEngine.repairCourse( direction+magVar ));
			}			
			// If course is in True
			else
			{
				// Set it directly
				simulatorLocation.setDirection_true( direction );
			}
		}

		// Call listener that will process Set simulator and Set GPS events		
		listener.buttonPressed( isUseSimulator );
		
		// Close dialog
		try  { dismiss(); } catch ( Exception e ) {}
	}
	
    public float getGeoidCorrection(float latitude, float longitude)
    {
		
    	float correction = 0;
    	
		// Coordinates out of range get no correction and return 0 instead of calling GeoidCalc.
		if (!(latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180))
		{
			correction = GeoidCalc.GetCorrection(latitude, longitude, context);
			
			if (correction != GeoidCalc.BAD_CORRECTION)
			{
				// The sign is flipped so that adding the result converts the entered altitude to
				// the stored one, matching the negated manual correction.
				correction = -correction;
			}
			else
			{
				correction = 0;
			}
		}
		
		return correction;		
    }	

	
	@Override
	public void onClick(View v) {
		switch ( v.getId() )
		{
			case R.id.gpsPressed1:
			case R.id.gpsPressed2:
				onGpsClicked();
				break;
			case R.id.setsimulator:
				setValues( true );
				break;
			case R.id.setgps:
				setValues( false );
				break;
        }
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is built here, not in the constructor, so the views exist only once the
		// dialog has been created.
		super.onCreate(savedInstanceState);
      
		requestWindowFeature( Window.FEATURE_NO_TITLE );
	    setContentView( R.layout.dlg_flight_simulator_set );
	    
	    // Set UNIT labels
		((TextView)findViewById(R.id.textViewCoordinate)).setText(FIFActivity.GetCoordintesFormat(true));
		((TextView)findViewById(R.id.textaltitude)).setText(NavigationEngine.getAltUnitStr());
		((TextView)findViewById(R.id.textspeed)).setText(NavigationEngine.getSpeedUnitStr());
		((TextView)findViewById(R.id.textvspeed)).setText(NavigationEngine.getVerticalSpeedUnitStr());
		
		if (!NavigationEngine.isDirMagnetic)
		{
			((TextView)findViewById(R.id.directionUnit)).setText(R.string.unit_true);
			
		}
		
	    // If coordinate format contains one coordinate format - separate latitude and longitude label must be
	    // replaced with one txt
	    if ( AppUtils.isMgrsFormat(FIFActivity.coordinateUnit) )
	    {
	    	((TableRow) findViewById( R.id. longitudeRow )).setVisibility( View.GONE );
	    	((TextView) findViewById( R.id. textLatitude )).setText( AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true) );
	    }

	    // Set simulation location values to edit text boxes
	    // If coordinates are OK
	    if ( simulatorLocation.isCoordinatesOk() )
	    	// Set them to edit boxes
	    	AppUtils.setCoordinateViews(
	    			getWindow().getDecorView().getRootView(),
	    			R.id.editSimLatitude,
	    			R.id.editSimLongitude,
	    			simulatorLocation.getLatitude(),
	    			simulatorLocation.getLongitude() );
	    // If altitude is OK - set it to edit box
	    if ( simulatorLocation.getAltitude_m() != -1E06F)
	    {	    		
	    	
	    	// This reverses the correction applied in setValues, so the box shows the same
	    	// altitude the user entered.
	    	float geoidAltitude = getAltitudeMetreCorrection((float)simulatorLocation.getLatitude(), (float)simulatorLocation.getLongitude());			    
	    	
	    	((EditText)findViewById(R.id.editaltitude)).setText(  ""+Math.round(NavigationEngine.convertAlt(simulatorLocation.getAltitude_m() - geoidAltitude, 1 )) );
	    }
	    // Set speed
	    if ( simulatorLocation.getSpeed_kmh() != -1E06F )
	    	((EditText)findViewById( R.id.editspeed )).setText( ""+Math.round( NavigationEngine.convertSpeed(simulatorLocation.getSpeed_kmh(), 1) ) );
	    else ((EditText)findViewById( R.id.editspeed )).setText( "0" );
	    // Set vertical speed
	    if ( SimulatorLocation.getVerticalSpeed_ms() != -1E06F )
	    	((EditText)findViewById( R.id.editvspeed )).setText( ""+Math.round( NavigationEngine.convertVerticalSpeed(SimulatorLocation.getVerticalSpeed_ms(), 1) ) );
	    else ((EditText)findViewById( R.id.editvspeed )).setText( "0" );
	    // Set direction
	    if ( simulatorLocation.getDirection_true() != -1E06F )
	    {
	    	float direction = 0;
	    	
	    	// Without valid coordinates the variation stays 0 and the true heading is shown as
	    	// magnetic.
	    	if (NavigationEngine.isDirMagnetic)
	    	{
		    	// If coordinates are OK
		    	if ( simulatorLocation.isCoordinatesOk() )
		    		// Calculate magnetic variation based on current coordinate
		    		direction = NavItem.calculateMagVar( simulatorLocation.getLatitude(), simulatorLocation.getLongitude() );
		    	// We must subtract magnetic variation from true to get magnetic course. Values are corrected to always stay in
		    	// range of [0 - 360] interval
		    	direction = NavigationEngine.repairCourse( simulatorLocation.getDirection_true() - direction );
		    }
	    	else
	    	{
	    		direction = simulatorLocation.getDirection_true();
	    	}
	    	// This avoids showing "360.0" after the value is rounded to one decimal place.
	    	if ( direction > 359.9 )
	    			direction = 0; 

	    	// Set direction
	    	((EditText)findViewById(R.id.editSimDirection)).setText( String.format( "%.1f", direction ) );
	    }
 	    else ((EditText)findViewById( R.id.editSimDirection )).setText( "0" );
	    
	    // Set button listeners
	    findViewById( R.id.setsimulator ).setOnClickListener( this );
	    findViewById( R.id.setgps ).setOnClickListener( this );
	    findViewById( R.id.gpsPressed1 ).setOnClickListener( this );
	    findViewById( R.id.gpsPressed2 ).setOnClickListener( this );
    }

    /**
	 * If Android UI needs to be hidden, we need to temporary set dialog non focusable,
	 * then show dialog and then hide AndroidUI. After that we can make dialog focusable
	 * again by removing the focusable flag
	 */
	@Override
	public void show()
	{
		// Same focus handling as in FlightLogExportDlg. The dialog is made non-focusable while it
		// is shown so the system bars do not reappear, and it becomes focusable again afterwards
		// so the text fields can use the keyboard.
		if ( hideUI )
		{
			// Set dialog to be non focusable to avoid automatic show of Android UI,
			// when dialog is displayed
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
			// Show dialog
			super.show();
			// Make Android UI invisible
			FIFActivity.hideSystemUi( getWindow().getDecorView() );
			// Make dialog again focusable, because keyboard will need to be used
			// by dialog text controls
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
		}
		else super.show();
	}
}
