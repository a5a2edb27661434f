/*
 * Shows two alternate airports and lets the user edit them. They arrive as strings in intent
 * extras and are decoded into mAirports, and each slot's name, notes, ICAO code, VHF list and
 * elevation are shown. While the activity is resumed, a one-second timer posts message 71 to
 * mHandlerProgress, and the handler redraws distance, bearing, radial, ETE, ETA and fuel from
 * NavigationEngine's current position on the UI thread. Picking an airport opens NavItemList. The
 * returned id is loaded on a worker thread into the slot recorded in mAirportOrder, which then
 * posts messages back to the same handler. Finishing returns an action code plus either both
 * airports serialized or the single direct-to airport.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

public class AlternateAirportActivity extends Activity
{
	/**
	 * Read once at construction and passed to the PDF viewer in onPDFPressed.
	 */
	private boolean mHideUI = false;
	
	/**
	 * The caller reads one of the ACTION_* codes under this key from the result intent.
	 * ACTION_NOTHING is sent on cancel and on back.
	 */
	public static final String ACTION_KEY = "Action";
	public static final int ACTION_NOTHING = 0;
	public static final int ACTION_DIRECT_TO_NAV1 = 1;
	public static final int ACTION_DIRECT_TO_NAV2 = 2;
	public static final int ACTION_SAVE = 3;
	
	/**
	 * DIRECT_TO_KEY carries one airport for the two direct-to actions. APT1_KEY and APT2_KEY carry
	 * both slots, both on input and on ACTION_SAVE.
	 */
	public static final String DIRECT_TO_KEY = "DirectToNavItem";
	public static final String APT1_KEY = "Airport1NavItem";
	public static final String APT2_KEY = "Airport2NavItem";

	/**
	 * Indexes into mAirports.
	 */
	private static final int APT1 = 0;
	private static final int APT2 = 1;
	/**
	 * Request code for NavItemList, the only one handled in onActivityResult.
	 */
	private static final int NAV_ITEM_ACTIVITY = 10005;
	private static final int VHF_ACTIVITY = 10006;
	
	/**
	 * Slot that the pending database selection will fill. It is set before NavItemList starts,
	 * then read by selecetAPT on the worker thread and by handler case 79.
	 */
	private int mAirportOrder = 0;
	/**
	 * When true, the pick and delete buttons are hidden and the direct-to buttons can be enabled.
	 * It stays false if the extra is absent.
	 */
	private boolean mThisRouteIsActive = false;
	
	private ProgressDialog mProgressDialog;

	private java.util.Timer mRefreshTimer = null;
	
	private AircraftItem mActiveAircraft = null;
	
	/**
	 * Both slots always hold a non-null NavItem. An empty Name marks an unused slot, and the
	 * button logic and directTo checks rely on that.
	 */
	private NavItem [] mAirports = new NavItem[2];
	
	/**
	 * Slots are filled before onCreate so that TranslateString has objects to decode into.
	 */
	public AlternateAirportActivity()
	{
		for (int a=0; a<mAirports.length; a++)
			mAirports[a] = new NavItem();
		mHideUI = FIFActivity.enableHideAndroidUIOtherScreens();
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		FIFActivity.SetScreen( this );
		setContentView( R.layout.alternate_airport_dlg );

		// The route-active flag is optional, but both airport extras are read unconditionally
		// below.
		Intent data = getIntent();
		if ( data.hasExtra("ThisRouteIsActive") )
		{
			Bundle bundle1 = data.getExtras();
			mThisRouteIsActive = bundle1.getBoolean( "ThisRouteIsActive" );
		}
		mAirports[APT1].TranslateString( data.getExtras().getString(APT1_KEY) );
		mAirports[APT2].TranslateString( data.getExtras().getString(APT2_KEY) );
		// Static fields are drawn here. The calculated fields appear only once the timer started
		// in onResume fires.
		fillAirportDatabaseData( APT1 );
		fillAirportDatabaseData( APT2 );
		
		mActiveAircraft = AircraftItem.GetActiveAircraft( this );

		setEnabledAllButtons();
	}

	/**
	 * Only a RESULT_OK from NavItemList carrying SelectedWPID triggers a load. Cancelling the list
	 * leaves the slot unchanged.
	 */
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		switch  ( requestCode )
		{
			case NAV_ITEM_ACTIVITY:
			{
				if ( resultCode == Activity.RESULT_OK )
				{
					if ( data.hasExtra( "SelectedWPID" ) )
					{
						Bundle bundle1 = data.getExtras();
						int id = bundle1.getInt( "SelectedWPID" );
						selectAPTFromNavDatabaseThread( id );
					}
				}
				break;
			}

			default:
				break;
		}
	}
	
	/**
	 * Back behaves exactly like Cancel and returns no airport data.
	 */
	public void onBackPressed ()
	{
		finishMyActivity( Activity.RESULT_CANCELED, ACTION_NOTHING, null );
	}

	/**
	 * Exceptions from dismiss are swallowed. SetRequestOrientation runs even when no dialog is
	 * showing, pairing with FixCurrentOrientation in selectAPTFromNavDatabaseThread.
	 */
	private void dismissProgressDlg()
	{
		if ( (mProgressDialog != null) && mProgressDialog.isShowing() )
		{
			try
			{
				mProgressDialog.dismiss(); 
				mProgressDialog = null;
			}
			catch (Exception e)
			{
			}
		}
		FIFActivity.SetRequestOrientation( this );
	}	
	
    /**
     * The refresh timer runs only between onResume and onPause, so no redraws are requested while
     * paused.
     */
    protected void onResume()
    {
        super.onResume();
		setTimer();
    }

    protected void onPause()
    {
        super.onPause();
        killTimer();
    }
    
	/**
	 * The null check prevents a second timer. The TimerTask runs on the timer's own thread, so it
	 * only posts message 71, and the handler does the view work on the UI thread. The zero delay
	 * makes the first refresh immediate.
	 */
	public void setTimer()
	{
		if ( mRefreshTimer == null )
		{
			mRefreshTimer = new java.util.Timer();
			mRefreshTimer.schedule( new java.util.TimerTask() {
				@Override
				public void run() {
					MyPrefs.SendMessage( 71, 0, mHandlerProgress, "" );
					}
				}, 0, 1000 );
		}
	}

	/**
	 * The reference is cleared so the next onResume can create a fresh timer, since a cancelled
	 * Timer cannot be rescheduled.
	 */
	public void killTimer() 
	{
		try
		{
			if ( mRefreshTimer != null )
			{
				mRefreshTimer.cancel();
				mRefreshTimer = null;
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * A direct-to action with a null item returns without setting a result or finishing. For
	 * example, OK gives RESULT_OK and ACTION_SAVE with both slots serialized, while Cancel gives
	 * RESULT_CANCELED with only ACTION_KEY set to 0.
	 */
	private void finishMyActivity( int result, int action, NavItem ni )
	{
		Intent data = new Intent();
		switch ( action )
		{
			case ACTION_DIRECT_TO_NAV1:
			case ACTION_DIRECT_TO_NAV2:
				if ( ni == null )
					return;
				data.putExtra( DIRECT_TO_KEY, ni.FormatStringToFile() );
				break;
				
			case ACTION_SAVE:
				data.putExtra( APT1_KEY, mAirports[APT1].FormatStringToFile() );
				data.putExtra( APT2_KEY, mAirports[APT2].FormatStringToFile() );
				break;
		}
		data.putExtra( ACTION_KEY, action );
		setResult( result, data );
		finish();
	}
	
	public void onNavItem1Pressed( View v )
	{
		OpenNavItemListActivity( APT1 );
	}
	
	public void onNavItem2Pressed( View v )
	{
		OpenNavItemListActivity( APT2 );
	}
	
	public void onDirectTo1Pressed( View v )
	{
		directToNAV1( APT1 );
	}

	public void onDirectTo2Pressed( View v )
	{
		directToNAV1( APT2 );
	}
	
	public void onDirectTo1Nav2Pressed( View v )
	{
		directToNAV2( APT1 );
	}

	public void onDirectTo2Nav2Pressed( View v )
	{
		directToNAV2( APT2 );
	}
	
	/**
	 * Moves slot 2 up into slot 1 and clears slot 2, so a lone remaining airport ends up in slot
	 * 1. This matches the rule that picking a second airport needs slot 1 filled.
	 */
	public void onDelete1Pressed( View v )
	{
		mAirports[APT1] = mAirports[APT2];
		mAirports[APT2] = new NavItem();
		fillAirportDatabaseData( APT1 );
		fillAirportDatabaseData( APT2 );
		fillCalculatedValues();
		setEnabledAllButtons();
	}

	/**
	 * Clears only slot 2. Slot 1 is untouched.
	 */
	public void onDelete2Pressed( View v )
	{
		mAirports[APT2] = new NavItem();
		fillAirportDatabaseData( APT2 );
		fillCalculatedValues();
		setEnabledAllButtons();
	}
	
	/**
	 * These buttons are enabled only when the slot's ICAO code is non-empty, per
	 * setEnabledPDF_VHF_Airport1 and setEnabledPDF_VHF_Airport2.
	 */
	public void onVHF1Pressed( View v )
	{
		onVHFPressed( mAirports[APT1].countryCode, mAirports[APT1].ICAOCode );
	}

	public void onVHF2Pressed( View v )
	{
		onVHFPressed( mAirports[APT2].countryCode, mAirports[APT2].ICAOCode );
	}
	
	public void onPDF1Pressed( View v )
	{
		onPDFPressed( mAirports[APT1].countryCode, mAirports[APT1].ICAOCode );
	}
	
	public void onPDF2Pressed( View v )
	{
		onPDFPressed( mAirports[APT2].countryCode, mAirports[APT2].ICAOCode );
	}
	
	/**
	 * Cancel discards any edits made here, because only ACTION_SAVE returns the slots.
	 */
	public void onCancelPressed( View v )
	{
		finishMyActivity( Activity.RESULT_CANCELED, ACTION_NOTHING, null );
	}
	
	public void onOKPressed( View v )
	{
		finishMyActivity( Activity.RESULT_OK, ACTION_SAVE, null );
	}
	
	/**
	 * mAirportOrder must be set before the list starts, because the later result carries only an
	 * id and not which slot it was for.
	 */
	private void OpenNavItemListActivity( int aptOrder )
	{
		Intent i = new Intent( this, NavItemList.class );
    	mAirportOrder = aptOrder;
		i.putExtra( "SelectedVORILS", mAirports[mAirportOrder].Name );
		i.putExtra( "SelectedPath", mAirports[mAirportOrder].Path );
		i.putExtra( "SelectedNotes", mAirports[mAirportOrder].Notes );
		i.putExtra( "VORILSList", "Select" );  
		startActivityForResult( i, NAV_ITEM_ACTIVITY );
	}
	
	/**
	 * Orientation is fixed and a modal progress dialog shown before the worker starts. On success
	 * the worker posts 79 (redraw the slot) and then 61 (dismiss and update buttons); on failure
	 * it posts only 61. The handler processes them in that order.
	 */
	private void selectAPTFromNavDatabaseThread( final int itemID )
	{
		FIFActivity.FixCurrentOrientation( this );
		mProgressDialog = ProgressDialog.show( this, getString(R.string.dialogs_Adding), getString(R.string.dialogs_PleaseWait), true );
		
		Thread CheckFilesThread = new Thread()
		{
			public void run()
			{
				if ( selecetAPT( itemID ) )
				{
					MyPrefs.SendMessage( 79, 0, mHandlerProgress, "" );
					MyPrefs.SendMessage( 61, 0, mHandlerProgress, "" );
				}
				else
					MyPrefs.SendMessage( 61, 0, mHandlerProgress, "" );
			}
		};
		CheckFilesThread.start();
    }
    
	/**
	 * Runs on the worker thread and writes mAirports there. The database is closed before the null
	 * check. Either failure posts message 47 carrying a string resource id and returns false.
	 */
	private boolean selecetAPT( int itemID )
	{
		boolean result = false;
		FIFDatabase db = new FIFDatabase();
		if ( ! db.OpenForReadOnly() )
		{
			MyPrefs.SendMessage( 47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "" );
		}
		else
		{
			NavItem ni = db.GetVI( itemID );
			db.Close();
			if ( ni == null )
				MyPrefs.SendMessage( 47, R.string.dialogs_DatabaseReadError, mHandlerProgress, "" );
			else
			{
				mAirports[mAirportOrder] = ni;
				result = true;
			}
		}
		return result;
	}
	
    /**
     * Receives messages from the timer thread and the worker thread and runs them on the UI
     * thread. A missing "message" string becomes empty.
     */
    Handler mHandlerProgress = new Handler() 
	{
		@Override
	    public void handleMessage( Message msg ) 
		{
			String title = msg.getData().getString("message");
			if ( title == null )
				title = "";
			switch  ( msg.what )
			{
				case 3:
				{
					InfoEngine.Toast( AlternateAirportActivity.this, title, Toast.LENGTH_LONG );
					break;
				}
				// Here "total" holds a string resource id, not a count; it is resolved with
				// getString.
				case 47:
				{
					Bundle b = msg.getData();
					InfoEngine.Toast( AlternateAirportActivity.this, getString(b.getInt("total")), Toast.LENGTH_LONG );
					break;
				}
					
				case 79:
				{
					fillAirportDatabaseData( mAirportOrder );
					setEnabledAllButtons();
					break;
				}
	    		case 61:
	    		{
	    			dismissProgressDlg();
	    			setEnabledAllButtons();
	    			break;
	    		}
	    		case 71:
	    		{
	    			fillCalculatedValues();
	    			break;
	    		}
			}
		}
	};
	
	/**
	 * Elevation is computed only when both coordinates differ from -1E06. An empty string from
	 * GetElevString still shows "...", and otherwise the altitude unit is appended after two
	 * spaces.
	 */
	private void fillAirportDatabaseData( int order )
	{
		switch ( order )
		{
			case APT1:
				((TextView)findViewById( R.id.name1TextView )).setText( mAirports[order].Name );
				((TextView)findViewById( R.id.notes1TextView )).setText( mAirports[order].Notes );
				((TextView)findViewById( R.id.icao1TextView )).setText( mAirports[order].ICAOCode );
				((TextView)findViewById( R.id.whf1TextView )).setText( getVHFs(mAirports[order].countryCode, mAirports[order].ICAOCode) );
				String elevString1 = "...";
				if ( mAirports[order].Latitude != -1E06 && mAirports[order].Longitude != -1E06 )
				{
					elevString1 = InfoDlg.GetElevString(mAirports[order].Latitude, mAirports[order].Longitude, mAirports[order].Elev);
					if ( elevString1.isEmpty() )
						elevString1 = "...";
					else
						elevString1 = elevString1 + "  " + NavigationEngine.getAltUnitStr();
				}
				((TextView)findViewById( R.id.elev1TextView )).setText( elevString1 );
				break;
			
			case APT2:
				((TextView)findViewById( R.id.name2TextView )).setText( mAirports[order].Name );
				((TextView)findViewById( R.id.notes2TextView )).setText( mAirports[order].Notes );
				((TextView)findViewById( R.id.icao2TextView )).setText( mAirports[order].ICAOCode );
				((TextView)findViewById( R.id.whf2TextView )).setText( getVHFs(mAirports[order].countryCode, mAirports[order].ICAOCode) );
				String elevString2 = "...";
				if ( mAirports[order].Latitude != -1E06 && mAirports[order].Longitude != -1E06 )
				{
					elevString2 = InfoDlg.GetElevString(mAirports[order].Latitude, mAirports[order].Longitude, mAirports[order].Elev);
					if ( elevString2.isEmpty() )
						elevString2 = "...";
					else
						elevString2 = elevString2 + "  " + NavigationEngine.getAltUnitStr();
				}
				((TextView)findViewById( R.id.elev2TextView )).setText( elevString2 );
				break;
		}
	}

	/**
	 * Newlines in the VHF list are replaced by three spaces so the list fits the single text view.
	 */
	private String getVHFs( String countryCode, String icao )
	{
		String vhf = InfoDlg.getWPTVHFfromICAO( countryCode, icao );
		vhf = vhf.replaceAll( "\n", "   " );
		return vhf;
	}

	private void onVHFPressed( String countryCode, String icao )
    {
		NavItemList.ShowVHF( countryCode, icao, this );
    }

	private void onPDFPressed( String countryCode, String icao )
    {
		NavItemList.showPDF( this, countryCode, icao, this, mHideUI );
    }	
	
	/**
	 * With an active route, pick and delete are hidden. Otherwise each delete button needs its
	 * slot named, and the second pick button needs slot 1 named. The direct-to and PDF/VHF states
	 * are then set in both cases.
	 */
	private void setEnabledAllButtons()
	{
		if ( mThisRouteIsActive )
		{
			((ImageButton)findViewById( R.id.navItemList1Button )).setVisibility( View.GONE );
			((ImageButton)findViewById( R.id.navItemList2Button )).setVisibility( View.GONE );
			((ImageButton)findViewById( R.id.delete1Button )).setVisibility( View.GONE );
			((ImageButton)findViewById( R.id.delete2Button )).setVisibility( View.GONE );
		}
		else
		{
			((ImageButton)findViewById( R.id.navItemList1Button )).setVisibility( View.VISIBLE );
			((ImageButton)findViewById( R.id.navItemList2Button )).setVisibility( View.VISIBLE );
			((ImageButton)findViewById( R.id.delete1Button )).setVisibility( View.VISIBLE );
			((ImageButton)findViewById( R.id.delete2Button )).setVisibility( View.VISIBLE );
			((ImageButton)findViewById( R.id.delete1Button )).setEnabled( ! mAirports[APT1].Name.isEmpty() );
			((ImageButton)findViewById( R.id.delete2Button )).setEnabled( ! mAirports[APT2].Name.isEmpty() );
			((ImageButton)findViewById( R.id.navItemList2Button )).setEnabled( ! mAirports[APT1].Name.isEmpty() );
		}
		setEnabledDirectToAirport1();
		setEnabledDirectToAirport2();
		setEnabledPDF_VHF_Airport1();
		setEnabledPDF_VHF_Airport2();
	}
	
	/**
	 * Direct-to is possible only on an active route and only when the airport's coordinates are
	 * known. The same flag drives both the NAV1 and NAV2 buttons.
	 */
	private void setEnabledDirectToAirport1()
	{
		boolean enabled = false;
		if ( mThisRouteIsActive )
		{
			if ( mAirports[APT1].Latitude != -1E06 && mAirports[APT1].Longitude != -1E06 )
				enabled = true;
		}
		((ImageButton)findViewById( R.id.directTo1Button )).setEnabled( enabled );
		((ImageButton)findViewById( R.id.directTo1Nav2Button )).setEnabled( enabled );
	}

	private void setEnabledDirectToAirport2()
	{
		boolean enabled = false;
		if ( mThisRouteIsActive )
		{
			if ( mAirports[APT2].Latitude != -1E06 && mAirports[APT2].Longitude != -1E06 )
				enabled = true;
		}
		((ImageButton)findViewById( R.id.directTo2Button )).setEnabled( enabled );
		((ImageButton)findViewById( R.id.directTo2Nav2Button )).setEnabled( enabled );
	}

	/**
	 * The VHF and PDF lookups key on the ICAO code, so both buttons depend only on it being
	 * non-empty.
	 */
	private void setEnabledPDF_VHF_Airport1()
	{
		boolean enable = true;
		if ( mAirports[APT1].ICAOCode.isEmpty() )
			enable = false ;
		((ImageButton)findViewById( R.id.vhf1Button )).setEnabled( enable );
		((ImageButton)findViewById( R.id.pdf1Button )).setEnabled( enable );
	}

	private void setEnabledPDF_VHF_Airport2()
	{
		boolean enable = true;
		if ( mAirports[APT2].ICAOCode.isEmpty() )
			enable = false ;
		((ImageButton)findViewById( R.id.vhf2Button )).setEnabled( enable );
		((ImageButton)findViewById( R.id.pdf2Button )).setEnabled( enable );
	}	

	/**
	 * Resets distance, bearing and radial, then the time and fuel fields that depend on them.
	 */
	private void disableAirport1Values()
	{
		((TextView)findViewById( R.id.dme1TextView )).setText( "..." );
		((TextView)findViewById( R.id.brg1TextView )).setText( "..." );
		((TextView)findViewById( R.id.rad1TextView )).setText( "..." );
		disableAirport1ETValues();
	}

	private void disableAirport2Values()
	{
		((TextView)findViewById( R.id.dme2TextView )).setText( "..." );
		((TextView)findViewById( R.id.brg2TextView )).setText( "..." );
		((TextView)findViewById( R.id.rad2TextView )).setText( "..." );
		disableAirport2ETValues();
	}

	private void disableAirport1ETValues()
	{
		((TextView)findViewById( R.id.eta1TextView )).setText( "..." );
		((TextView)findViewById( R.id.et1TextView )).setText( "..." );
		((TextView)findViewById( R.id.fuel1TextView )).setText( "..." );
	}

	private void disableAirport2ETValues()
	{
		((TextView)findViewById( R.id.eta2TextView )).setText( "..." );
		((TextView)findViewById( R.id.et2TextView )).setText( "..." );
		((TextView)findViewById( R.id.fuel2TextView )).setText( "..." );
	}

	/**
	 * Distance is converted from metres to km, then to the display unit. Bearing runs aircraft to
	 * airport using the declination at the aircraft, and the radial runs airport to aircraft using
	 * the airport's own declination. ETE is km divided by GS in hours, used only above 2 km/h and
	 * under 24 h; for example, 150 km at 300 km/h gives 0.5 h, which becomes 1,800,000 ms. ETA
	 * adds that to mUTC and formats the result in GMT, or shows "..." when mUTC is not positive.
	 */
	private void fillAirport1Values( float lat, float lon )
	{
		if ( mAirports[APT1].Latitude != -1E06 && mAirports[APT1].Longitude != -1E06 )
		{
			double dme_km = NavigationEngine.GetDistanceBetween( mAirports[APT1].Latitude, mAirports[APT1].Longitude, lat, lon ) / 1000.0;
			float dme = NavigationEngine.convertDist( dme_km, 1 );
			((TextView)findViewById( R.id.dme1TextView )).setText( String.format("%.1f  %s", dme, NavigationEngine.getDistUnitStr()) );

			double brg = NavigationEngine.ConsolidateBearing( NavigationEngine.GetBearingTo(lat, lon, mAirports[APT1].Latitude, mAirports[APT1].Longitude) );
			if ( NavigationEngine.ShowMagnetic )
			{
				double dec = NavigationEngine.GetDeclination( lat, lon );
				brg = NavigationEngine.ConsolidateBearing( brg - dec );
			}
			((TextView)findViewById( R.id.brg1TextView )).setText( String.format("%s  %s", NavItem.GetCourseString((float)brg), NavigationEngine.getDirectionUnitString()) );
	
			double rdl = NavigationEngine.ConsolidateBearing( NavigationEngine.GetBearingTo(mAirports[APT1].Latitude, mAirports[APT1].Longitude, lat, lon) );
			if ( NavigationEngine.ShowMagnetic )
			{
				double dec = mAirports[APT1].GetDeclination();
				rdl = NavigationEngine.ConsolidateBearing( rdl - dec );
			}
			((TextView)findViewById( R.id.rad1TextView )).setText( String.format("%s  %s", NavItem.GetCourseString((float)rdl), NavigationEngine.getDirectionUnitString()) );
	
			float GS = NavigationEngine.mGS_kmh;
			if ( GS > 2 )
			{
				double et = dme_km / GS;
				if ( et < 24 )
				{
					et = et * 3600000;
					((TextView)findViewById( R.id.et1TextView )).setText( InfoDlg.formatET(et) );
					long utc = NavigationEngine.mUTC;
					if ( utc > 0 )
					{
						Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("GMT") );
						cal.setTimeInMillis( (long)et + utc );
			    		((TextView)findViewById( R.id.eta1TextView )).setText( String.format("%02d:%02d:%02d  %s", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), getString(R.string.unit_UTC)) );
					}
					else
						((TextView)findViewById( R.id.eta1TextView )).setText( "..." );
					// A null array means no consumption figure. Otherwise elements 1 and 2 are
					// shown with element 0 in parentheses.
					String fuelArray [] = InfoDlg.getConsumptionString( this, et, mActiveAircraft );
					if ( fuelArray != null )
						((TextView)findViewById( R.id.fuel1TextView )).setText( fuelArray[1] + "  " + fuelArray[2] + "  (" + fuelArray[0] + ")" );
					else
						((TextView)findViewById( R.id.fuel1TextView )).setText( "..." );
				}
				else
					disableAirport1ETValues();
			}
			else
				disableAirport1ETValues();
		}
		else
			disableAirport1Values();
	}
	
	/**
	 * Same computation as fillAirport1Values, applied to slot 2 and its text views.
	 */
	private void fillAirport2Values( float lat, float lon )
	{
		if ( mAirports[APT2].Latitude != -1E06 && mAirports[APT2].Longitude != -1E06 )
		{
			double dme_km = NavigationEngine.GetDistanceBetween( mAirports[APT2].Latitude, mAirports[APT2].Longitude, lat, lon ) / 1000.0;
			float dme = NavigationEngine.convertDist( dme_km, 1 );
			((TextView)findViewById( R.id.dme2TextView )).setText( String.format("%.1f  %s", dme, NavigationEngine.getDistUnitStr()) );
	
			// brg -->
			double brg = NavigationEngine.ConsolidateBearing( NavigationEngine.GetBearingTo(lat, lon, mAirports[APT2].Latitude, mAirports[APT2].Longitude) );
			if ( NavigationEngine.ShowMagnetic )
			{
				double dec = NavigationEngine.GetDeclination( lat, lon );
				brg = NavigationEngine.ConsolidateBearing( brg - dec );
			}
			((TextView)findViewById( R.id.brg2TextView )).setText( String.format("%s  %s", NavItem.GetCourseString((float)brg), NavigationEngine.getDirectionUnitString()) );
	
			// Rdl -->
			double rdl = NavigationEngine.ConsolidateBearing( NavigationEngine.GetBearingTo(mAirports[APT2].Latitude, mAirports[APT2].Longitude, lat, lon) );
			if ( NavigationEngine.ShowMagnetic )
			{
				double dec = mAirports[APT2].GetDeclination();
				rdl = NavigationEngine.ConsolidateBearing( rdl - dec );
			}
			((TextView)findViewById( R.id.rad2TextView )).setText( String.format("%s  %s", NavItem.GetCourseString((float)rdl), NavigationEngine.getDirectionUnitString()) );
	
			float GS = NavigationEngine.mGS_kmh;
			if ( GS > 2 )
			{
				double et = dme_km / GS;
				if ( et < 24 )
				{
					et = et * 3600000; // ET in msec
					((TextView)findViewById( R.id.et2TextView )).setText( InfoDlg.formatET(et) );
					long utc = NavigationEngine.mUTC;
					if ( utc > 0 )
					{
						Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("GMT") );
						cal.setTimeInMillis( (long)et + utc );
			    		((TextView)findViewById( R.id.eta2TextView )).setText( String.format("%02d:%02d:%02d  %s", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), getString(R.string.unit_UTC)) );
					}
					else
			    		((TextView)findViewById( R.id.eta2TextView )).setText( "..." );
					String fuelArray [] = InfoDlg.getConsumptionString( this, et, mActiveAircraft );
					if ( fuelArray != null )
						((TextView)findViewById( R.id.fuel2TextView )).setText( fuelArray[1] + "  " + fuelArray[2] + "  (" + fuelArray[0] + ")" );
					else
						((TextView)findViewById( R.id.fuel2TextView )).setText( "..." );
				}
				else
					disableAirport2ETValues();
			}
			else
				disableAirport2ETValues();
		}
		else
			disableAirport2Values();
	}
	
	/**
	 * An unknown current position, either coordinate equal to -1E06F, blanks both slots instead of
	 * computing from the sentinel.
	 */
	private void fillCalculatedValues()
	{
		float lat = NavigationEngine.currLatitude;
		float lon = NavigationEngine.currLongitude;
		if ( lat == -1E06F || lon == -1E06F )
		{
			disableAirport1Values();
			disableAirport2Values();
			return;
		}
		
		fillAirport1Values( lat, lon );
		fillAirport2Values( lat, lon );
	}
	
    /**
     * An empty slot or unknown coordinates make this a no-op, and the activity stays open.
     */
    private void directToNAV1( int aptOrder )
    {
    	NavItem ni = mAirports[aptOrder];
    	if ( ni.Name.isEmpty() )
    		return;
    	if ( ni.Latitude == -1E06 || ni.Longitude == -1E06 )
    		return;
    	finishMyActivity( RESULT_OK, ACTION_DIRECT_TO_NAV1, ni );
    }

    /**
     * Same checks as directToNAV1, but it returns ACTION_DIRECT_TO_NAV2.
     */
    private void directToNAV2( int aptOrder )
    {
    	NavItem ni = mAirports[aptOrder];
    	if ( ni.Name.isEmpty() )
    		return;
    	if ( ni.Latitude == -1E06 || ni.Longitude == -1E06 )
    		return;
    	finishMyActivity( RESULT_OK, ACTION_DIRECT_TO_NAV2, ni );
    }
}
