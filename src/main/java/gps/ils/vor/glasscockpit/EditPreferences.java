/*
 * Shows the app's settings screen from an XML preference resource and hides categories that the
 * licence or the device's sensors don't support. Some buttons change stored values in place and
 * reload the screen; others close it and hand an action code back to the caller. On open it
 * records sensor, language, screen size and data-path values. When it closes through back, a
 * VFR/IFR choice or a reload, it first checks the airspace values and then compares the recorded
 * values with the current ones, flagging a restart in the result if any differ. While open, a
 * change listener keeps the Bluetooth, Wi-Fi and compass options consistent with each other.
 */
package gps.ils.vor.glasscockpit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class EditPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{	
    private static final int ENABLE_SD_CARD_ACTIVITY = 10100;
	/**
	 * Intent extra holding the key of a preference; onCreate opens the entry at that preference's
	 * order as if the user had tapped it.
	 */
	public static final String OPEN_WHAT_KEY = "openWhat";
	public static final String NEED_RESTART = "need_restart";
	/**
	 * Result extra carrying one of the action codes below; the caller decides what each code does.
	 */
	public static final String ACTION_KEY = "action";
	public static final int BACKUP_PREFERENCES = 0;
	public static final int RESTORE_PREFERENCES = 1;
	public static final int RESET_PREFERENCES = 2;
	public static final int REBUILD_INDEXES = 3;
	public static final int DELETE_DATA = 4;

    private int mPositionSourceOrigin = 0;
    /**
     * Values recorded in onCreate and compared in NeedRestart; the defaults used to read them must
     * match in both places, or an unset key would look changed.
     */
    private String mLanguageOrigin = "0",mScreenSizeOrigin="0";
    private boolean mEnableBarometerOrigin = false,mEnableCompassOrigin=false,mEnableAccelerometerOrigin=false,mEnableTemperatureOrigin=false,mEnableHumidityOrigin=false;
    /**
     * Data folder path and type are recorded too, so moving the data folder also counts as needing
     * a restart.
     */
    private String mDataPath = "";
    private int mDataPathType = 0;

    
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        FIFActivity.SetScreen(this);

		// Must run before any findPreference call, since every lookup below searches the hierarchy
		// this inflates.
		addPreferencesFromResource(R.xml.preferences);
				
		try
		{
			// Each removal looks up the parent screen and the category by key. If a key is
			// missing, the cast or call throws and control jumps to the catch below, so later
			// buttons get no listener.
			if (!FIFLicence.IsDebugLicence())
			{
				Preference screen = (Preference) findPreference("virtualRadarSettings");
				PreferenceCategory category = (PreferenceCategory) findPreference("privateSettingsCategory");
				((PreferenceGroup) screen).removePreference(category);
			}

	        if (!AltitudeEngine.mHasBarometer)
	        {
	            Preference screen = (Preference) findPreference("sensorsScreen");
	            PreferenceCategory category = (PreferenceCategory) findPreference("baroCategory");
	            ((PreferenceGroup)screen).removePreference(category);
	        }
             
            if (!AltitudeEngine.mHasTemperature)
            {
                Preference screen = (Preference) findPreference("sensorsScreen");
                PreferenceCategory category = (PreferenceCategory) findPreference("temperatureCategory");
                ((PreferenceGroup)screen).removePreference(category);
            }

            if (!AltitudeEngine.mHasHumidity)
            {
                Preference screen = (Preference) findPreference("sensorsScreen");
                PreferenceCategory category = (PreferenceCategory) findPreference("humidityCategory");
                ((PreferenceGroup)screen).removePreference(category);
            }

			// Writes the default colour set into shared preferences, then rebuilds the screen so
			// its widgets show the new values.
			Preference pref = (Preference) findPreference("loadDefaultTerrainFIF");
	        pref.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {
	            
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {
	                // 0 = FIF terrain color set
	                AGLColorsDlg.SetDefault(PreferenceManager.getDefaultSharedPreferences(EditPreferences.this), 0);
	                InfoEngine.Toast(EditPreferences.this, R.string.EditPreferences_FIFTerrain, Toast.LENGTH_SHORT);
	                EditPreferences.this.ReloadPrefs();
	                return true;
	            }
	        });

            pref = (Preference) findPreference("loadDefaultTerrainGarmin");
            pref.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {
	            
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {	                
	                // 1 = Garmin terrain color set
	                AGLColorsDlg.SetDefault(PreferenceManager.getDefaultSharedPreferences(EditPreferences.this), 1);
	                InfoEngine.Toast(EditPreferences.this,R.string.EditPreferences_GarminTerrain,Toast.LENGTH_SHORT);
	                // Without this reload the widgets keep showing the colours loaded before the
	                // reset.
	                EditPreferences.this.ReloadPrefs();
	                return true;
	            }
	        });

			// The data actions pass false, so their result never carries the restart flag and the
			// airspace values are not checked on this path.
			pref = (Preference) findPreference("backupPreferences");
	        pref.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {
	            	finishWithAction(BACKUP_PREFERENCES, false);
	                return true;
	            }
	        });

			pref = (Preference) findPreference("restorePreferences");
	        pref.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {
	            	finishWithAction(RESTORE_PREFERENCES, false);
	                return true;
	            }
	        });

			pref = (Preference) findPreference("resetPreferences");
	        pref.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {
	            	finishWithAction(RESET_PREFERENCES, false);
	                return true;
	            }
	        });

			// The three VFR/IFR buttons differ only in which flags they pass; setVFR_IFR saves the
			// choice and closes the screen.
			pref = (Preference) findPreference("useVFR_IFR");
	        pref.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {
	            	setVFR_IFR(true, true);
	                return true;
	            }
	        });

			pref = (Preference) findPreference("useVFR");
	        pref.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {
	            	setVFR_IFR(true, false);
	                return true;
	            }
	        });

			pref = (Preference) findPreference("useIFR");
	        pref.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {
	            	setVFR_IFR(false, true);
	                return true;
	            }
	        });

			pref = (Preference) findPreference("rebuiltAlldatabaseIndexes");
	        pref.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {
	            	finishWithAction(REBUILD_INDEXES, false);
	                return true;
	            }
	        });

			pref = (Preference) findPreference("deleteData");
	        pref.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {
	            	finishWithAction(DELETE_DATA, false);
	                return true;
	            }
	        });
	        
		}
		catch (Exception e)
		{
			// Setup errors are only logged and reported with a toast. Preference reading and
			// listener registration below still run.
			e.printStackTrace();
            InfoEngine.Toast(this, R.string.EditPreferences_Error, Toast.LENGTH_SHORT);
		}

		// register for shared pref. change
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Sets the initial enabled state of the dependent options; the listener registered below
        // only keeps them in step with later changes.
        EnableCompassSettings(preferences);

        onBluetoothSettingsChanged(ExternalDataEngine.getBluetoothSource(preferences));
        onWiFiSettingsChanged(ExternalDataEngine.getWiFiSource(preferences));
        // Record the values NeedRestart compares against, before any edit on this screen can
        // change them.
        mEnableBarometerOrigin = preferences.getBoolean("enablebaroaltitude", true);
        mEnableCompassOrigin = preferences.getBoolean("enableCompass", false);
        mEnableAccelerometerOrigin = preferences.getBoolean("enableAccelerometer", true);
        mEnableTemperatureOrigin = preferences.getBoolean("enableTemperatureSensor", false);
        mEnableHumidityOrigin = preferences.getBoolean("enableHumiditySensor", false);
        mLanguageOrigin = preferences.getString("languageSelect", "0");
        mScreenSizeOrigin = preferences.getString("screenSizeSelect", "0");
        mDataPath = preferences.getString("ApplicationPath", "");
        mDataPathType = preferences.getInt("DataFolderType", 0);
       
        preferences.registerOnSharedPreferenceChangeListener(this);
		
		// Subscreen entries are opened by simulating a click on the root screen at the target's
		// order. This assumes the order matches the list position; any failure is only logged.
		Intent intent = getIntent();
		if (intent.hasExtra(OPEN_WHAT_KEY))
		{			
			try
			{
				PreferenceScreen fifprefs = (PreferenceScreen)findPreference("FIFPreferences");
				int pos = findPreference(intent.getExtras().getString(OPEN_WHAT_KEY)).getOrder();
				fifprefs.onItemClick(null,null,pos,0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
   }

    @Override
    public void onBackPressed()
    {
        // Back goes through FinishActivity instead of the default finish, so the airspace check
        // and the restart flag happen.
        FinishActivity();
    }

    /**
     * Compares each recorded value with its current one; strings are compared ignoring case. For
     * example, languageSelect going from "0" to "2" returns true, and so does a changed data
     * folder type.
     */
    private boolean NeedRestart()
    {
        // check of something changed
        boolean needRestart = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (mEnableBarometerOrigin!=preferences.getBoolean("enablebaroaltitude", true)) needRestart=true;
        if (mEnableCompassOrigin!=preferences.getBoolean("enableCompass", false)) needRestart=true;
        if (mEnableAccelerometerOrigin!=preferences.getBoolean("enableAccelerometer", true)) needRestart=true;
        if (mEnableTemperatureOrigin!=preferences.getBoolean("enableTemperatureSensor", false)) needRestart=true;
        if (mEnableHumidityOrigin!=preferences.getBoolean("enableHumiditySensor", false)) needRestart=true;
        if (!mLanguageOrigin.equalsIgnoreCase(preferences.getString("languageSelect", "0"))) needRestart=true;
        if (!mScreenSizeOrigin.equalsIgnoreCase(preferences.getString("screenSizeSelect", "0"))) needRestart=true;
        if (!mDataPath.equalsIgnoreCase(preferences.getString("ApplicationPath", ""))) needRestart=true;
        if (mDataPathType!=preferences.getInt("DataFolderType", 0)) needRestart=true;

        return needRestart;
    }

    private void FinishActivity()
    {
        // Runs first so that invalid airspace values are corrected and saved before the screen
        // closes.
        checkAirspaceAltitudes();
        // With nothing changed no result is set, so the caller gets the platform's default
        // cancelled result.
        if (NeedRestart())
        {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(NEED_RESTART,"true");
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    /**
     * Restarts this activity with its own launch intent, so an OPEN_WHAT_KEY extra reopens the
     * same subscreen. The closing instance reports its restart flag to the caller, and the new
     * instance records fresh values.
     */
    private void ReloadPrefs()
    {
        Intent intent = getIntent();
        // Zero transitions around both the finish and the start, plus the no-animation flag, make
        // the reload appear in place.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        FinishActivity();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

	public void EnableCompassSettings(SharedPreferences preferences)
	{
		// Compass options are usable only while the accelerometer is enabled; an unset key counts
		// as enabled.
		boolean enabled = preferences.getBoolean("enableAccelerometer", true);
		PreferenceCategory category = (PreferenceCategory) findPreference("compassCategory");
		category.setEnabled(enabled);
	}
	
	/**
	 * Every caller here passes false for checkNeedRestart, so the result carries only ACTION_KEY.
	 */
	private void finishWithAction(int action, boolean checkNeedRestart)
	{
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ACTION_KEY,action);
        if (checkNeedRestart && NeedRestart())
        {
            returnIntent.putExtra(NEED_RESTART,"true");
        }
        setResult(RESULT_OK, returnIntent);
        finish();
	}
	
	/**
	 * Reads three airspace values stored as strings and replaces any that fail to parse with the
	 * defaults from OpenGLAirspaces. If the normal-display distance exceeds the hide distance,
	 * both are reset. All three are then written back, even when unchanged.
	 */
	private void checkAirspaceAltitudes()
    {
		// get airspace altitudes
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	float MaxDistToShowNormalF,MinDistToHideF;
    	boolean showToast = false;
    	try
    	{
    		MaxDistToShowNormalF = Float.valueOf(preferences.getString("maxdisttoshownormal", "500")); 
    	}
    	catch(NumberFormatException excp)
    	{
    		MaxDistToShowNormalF = OpenGLAirspaces.GetDefaultMaxDistToShowNormalM(true);
    		showToast = true;
    	}
    	try
    	{
    		MinDistToHideF = Float.valueOf(preferences.getString("mindisttohide", "2000")); 
    	}
    	catch(NumberFormatException excp)
    	{
    		MinDistToHideF = OpenGLAirspaces.GetDefaultMinDistToHideM(true);
    		showToast = true;
    	}

    	// For example, a normal-display distance of 3000 with a hide distance of 2000 resets both
    	// to their defaults and shows the toast.
    	if(MaxDistToShowNormalF > MinDistToHideF)
    	{
    		MaxDistToShowNormalF = OpenGLAirspaces.GetDefaultMaxDistToShowNormalM(true);
    		MinDistToHideF = OpenGLAirspaces.GetDefaultMinDistToHideM(true);
    		showToast = true;
    	}
    	if(showToast)
    	{
    		InfoEngine.Toast(this, R.string.EditPreferences_ErrorMaxFlightAltitudes, Toast.LENGTH_LONG);
    	}
    	float MaxNoFlightAltitudeF;
    	try
    	{
    		MaxNoFlightAltitudeF = Float.valueOf(preferences.getString("altToHideAirspacesNoFlying", "15000")); 
    	}
    	catch(NumberFormatException excp)
    	{
    		MaxNoFlightAltitudeF = OpenGLAirspaces.GetDefaultmMaxNoFlightAltitudeM(true);
    	}
    	// A no-flight altitude below 3000, such as 2500, is replaced by the default, with its own
    	// toast.
    	if(MaxNoFlightAltitudeF < 3000)
    	{
    		MaxNoFlightAltitudeF = OpenGLAirspaces.GetDefaultmMaxNoFlightAltitudeM(true);
    		InfoEngine.Toast(this, R.string.EditPreferences_ErrorMaxNoFlightAltitude, Toast.LENGTH_LONG);
    	}

		Editor editor = preferences.edit();
		// The int cast truncates, so an entry of "1500.7" is stored back as "1500".
		editor.putString("maxdisttoshownormal", ""+(int)MaxDistToShowNormalF);
		editor.putString("mindisttohide", ""+(int)MinDistToHideF);
		editor.putString("altToHideAirspacesNoFlying", ""+(int)MaxNoFlightAltitudeF);
		editor.commit();
    }
	

	/**
	 * Applies the flags to every database object setting and sets the nav list filter: "0" for
	 * both, "1" for VFR only, "2" for IFR only. The commit happens before FinishActivity, so the
	 * restart check sees the new values.
	 */
	private void setVFR_IFR(boolean VFR,boolean IFR)
	{
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
		OpenGLDatabaseObjects.setVFR_IFR_ToAll(editor, VFR, IFR, true);
		if (VFR && IFR) 
        {
            editor.putString("navItemListVFR_IFR_Filter", "0");
			InfoEngine.Toast(this, R.string.EditPreferences_SetVFR_IFR, Toast.LENGTH_LONG);
        }
		else if (VFR) 
        {
            editor.putString("navItemListVFR_IFR_Filter", "1");
			InfoEngine.Toast(this, R.string.EditPreferences_SetVFR, Toast.LENGTH_LONG);
        }
		else if (IFR) 
        {
            editor.putString("navItemListVFR_IFR_Filter", "2");
			InfoEngine.Toast(this, R.string.EditPreferences_SetIFR, Toast.LENGTH_LONG);
        }
		// With both flags false no filter is written and no toast is shown, though the object
		// settings are still updated.
		editor.commit();
		FinishActivity();
		
	}

    /**
     * The three Bluetooth keys share one recalculation, because the chosen source depends on all
     * of them together.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        if (key.equalsIgnoreCase("useBluetoothGPS"))
        {            
            setExternalBluetoothSource(preferences);
		}
        if (key.equalsIgnoreCase("useBluetoothSkylabFlybox"))
        {
            setExternalBluetoothSource(preferences);
        }
        if (key.equalsIgnoreCase("useBluetoothNMEA_Altimeter"))
        {
            setExternalBluetoothSource(preferences);
        }
        if (key.equalsIgnoreCase("useWiFiAeolusSense"))
        {
            setExternalWiFiSource(preferences);
        }
        if (key.equalsIgnoreCase("enableAccelerometer"))
        {
            EnableCompassSettings(preferences);            
        }
    }

    /**
     * Later checks override earlier ones. If both GPS and the NMEA altimeter are on, the source
     * becomes 3; with all switches off it stays 0.
     */
    private void setExternalBluetoothSource(SharedPreferences preferences)
    {
        // 0 = no device, 1 = NMEA GPS, 2 = Skylab Flybox, 3 = NMEA altimeter
        int source = 0;
        if (preferences.getBoolean("useBluetoothGPS", false)) source = 1;
        if (preferences.getBoolean("useBluetoothSkylabFlybox", false)) source = 2;
        if (preferences.getBoolean("useBluetoothNMEA_Altimeter", false)) source = 3;

        // The source is stored first, then the dependent preferences are enabled or disabled to
        // match it.
        ExternalDataEngine.setBluetoothSource(preferences, source);
        onBluetoothSettingsChanged(source);
    }

    private void setExternalWiFiSource(SharedPreferences preferences)
    {
        // 0 = no device, 101 = Aeolus Sense
        int source = 0;
        // The only Wi-Fi device is tested, so the source is either 0 or 101.
        if (preferences.getBoolean("useWiFiAeolusSense", false)) source = 101;

        ExternalDataEngine.setWiFiSource(preferences, source);
        onWiFiSettingsChanged(source);
    }

	/**
	 * Changes only the NMEA and NMEA-altimeter preferences; the flybox one passed in keeps its
	 * state.
	 */
	private void setEnabled(boolean enabled,Preference nmea,Preference skylabFlybox,Preference nmeaAltimeter)
	{
		nmea.setEnabled(enabled);
        nmeaAltimeter.setEnabled(enabled);
	}

    private void onBluetoothSettingsChanged(int bluetoothSource)
    {
        enableBluetoothSettings(bluetoothSource);
    }

    /**
     * Everything is disabled first, so any source other than 101 leaves all Aeolus Sense options
     * greyed out.
     */
    private void onWiFiSettingsChanged(int bluetoothSource)
    {
        enableAeolusSenseValues(false);

        switch (bluetoothSource)
        {
            case 101:
                enableAeolusSenseValues(true);
                break;

            case 0:
            default:
                break;
        }
    }
	
	/**
	 * Each of the nine Aeolus Sense preferences is looked up by key and receives the same enabled
	 * state.
	 */
	private void enableAeolusSenseValues(boolean enable)
	{
        Preference pref = (Preference) findPreference("AeolusSenseGPS");
        pref.setEnabled(enable);

        pref = (Preference) findPreference("AeolusSenseAttitude");
        pref.setEnabled(enable);

        pref = (Preference) findPreference("AeolusSenseStaticPressure");
        pref.setEnabled(enable);

        pref = (Preference) findPreference("AeolusSenseStaticPressureCalibrating");
        pref.setEnabled(enable);

        pref = (Preference) findPreference("AeolusSensePitotPressure");
        pref.setEnabled(enable);

        pref = (Preference) findPreference("AeolusSenseSlip");
        pref.setEnabled(enable);

        pref = (Preference) findPreference("AeolusSenseTemperature");
        pref.setEnabled(enable);

        pref = (Preference) findPreference("AeolusSenseGForce");
        pref.setEnabled(enable);

        pref = (Preference) findPreference("AeolusSenseCompass");
        pref.setEnabled(enable);
	}

	/**
	 * Updates three groups in the same order: device names, use switches and external-source
	 * options. In the name group only the chosen device's entry is enabled. In the other two, a
	 * chosen device (1 or 3) leaves only its own entry enabled, so another can't be switched on
	 * alongside it. Sources 0 and 2 enable both. For example, source 3 enables only the
	 * NMEA-altimeter entry in each group.
	 */
	private void enableBluetoothSettings(int bluetoothSource)
	{
		Preference nmea = (Preference) findPreference("bluetoothNameGPS");
        Preference skylabFlybox = (Preference) findPreference("bluetoothNameSkylabFlybox");
        Preference nmeaAltimeter = (Preference) findPreference("bluetoothNameNMEA_Altimeter");

		// Reset to disabled before the switch enables the one entry for the chosen device.
		setEnabled(false, nmea, skylabFlybox, nmeaAltimeter);

		switch(bluetoothSource) 
		{
		case 1:
            nmea.setEnabled(true);
			break;

		case 2:
            break;

        case 3:
            nmeaAltimeter.setEnabled(true);
            break;

		case 0:
		default:
            break;
		}

		nmea = (Preference) findPreference("useBluetoothGPS");
        skylabFlybox = (Preference) findPreference("useBluetoothSkylabFlybox");
        nmeaAltimeter = (Preference) findPreference("useBluetoothNMEA_Altimeter");

        setEnabled(false, nmea, skylabFlybox, nmeaAltimeter);

		switch(bluetoothSource)
		{
		    case 1:
                nmea.setEnabled(true);
                break;

            case 3:
                nmeaAltimeter.setEnabled(true);
                break;

			// With no device or the flybox chosen, the NMEA and altimeter switches stay selectable
			// so the user can pick a source.
			case 0:
			case 2:
			default:
                setEnabled(true, nmea, skylabFlybox, nmeaAltimeter);
                break;
		}

		nmea = (Preference) findPreference("externalSourceBluetoothGPS");
        skylabFlybox = (Preference) findPreference("externalSourceBluetoothSkylabFlybox");
        nmeaAltimeter = (Preference) findPreference("externalSourceBluetoothNMEA_Altimeter");

        setEnabled(false, nmea, skylabFlybox, nmeaAltimeter);

		switch(bluetoothSource)
		{
            case 1:
                nmea.setEnabled(true);
                break;

            case 3:
                nmeaAltimeter.setEnabled(true);
                break;

			// The same rule as the use switches applies, so each source option is available
			// exactly when its switch is.
			case 0:
			case 2:
			default:
                setEnabled(true, nmea, skylabFlybox, nmeaAltimeter);
                break;
		}
	}

}
