/*
 * Works out where the app keeps its data, saves that choice, and provides the preference dialog
 * for changing it. LoadDataPathFromPref reads the saved folder type and user path, fillPaths fills
 * the static table mPaths, and createDirectories makes sure the sounds folder exists. Every
 * Get...Directory helper builds on GetDataDirectory, which reads mPaths for the current type, so
 * LoadDataPathFromPref must run before any of them. The dialog shows the candidate folders with
 * their sizes and lets the user pick internal, external or a folder of their own. It checks that
 * the folder can be created (and written, for a user folder) and stores the choice with
 * SaveDataPathToPref; mPaths and the current type only change when LoadDataPathFromPref runs
 * again.
 */
package gps.ils.vor.glasscockpit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class DataFolderDlg extends DialogPreference 
	{
	/**
	 * Folder-type codes, which also serve as indices into mPaths. Type 0 is the stored default and
	 * resolves to the user-defined slot. PDF_USER and PDF_SYSTEM reuse the values 1 and 2 for the
	 * type argument of getPDFDirectory.
	 */
	public static final int GPS_ILS_VOR = 0;
	public static final int USER_DEFINED  = 1;
	public static final int PDF_USER  = 1;
	public static final int INTERNAL  = 2;
	public static final int PDF_SYSTEM  = 2;
	public static final int EXTERNAL  = 3;
	
	/**
	 * Holds the user-defined folder. SaveDataPathToPref writes it only when the type is
	 * USER_DEFINED.
	 */
	public static final String PATH_KEY = "ApplicationPath";    
    public static final String PATH_TYPE_KEY = "DataFolderType";    // Use this type for path selection
    public static final String MAP_DIRECTORY = "Maps";
    public static final String SD_DIRECTORY = "GPS_ILS_VOR";
    public static final String RMAP_CHART_FILENAME = "RMapSQLiteFileName";
    private static final String RMAP_DIRECTORY = "RMapSQLite";
    public static final String WEATHER_DIRECTORY = "Weather";
    public static final String SOUND_DIRECTORY = "Sounds";
	private TextView mDeleteInfo;
	private TextView mSDCardInfo;
	private boolean mHideUI = false;
	private EditText mPathEdit;
	private ImageButton	mPathButton;
	private View mDlgView;
	public static final String ELEV_DATA_DIR = "ElevationData";
	public static final String SECOND_9_DIR = "9second";
	public static final String SECOND_30_DIR = "30second";
	public static final String SECOND_60_DIR = "60second";
	public static final String TEMPLATES = "Templates";
	public static final String ROUTE_TEMPLATES = TEMPLATES+"/Routes";
	private static final String HELPER_VIEW_DIR = "Helper";
	/**
	 * Suffix added to a storage root to form the internal and external data paths; the root
	 * getters split it off again to recover the storage root.
	 */
	private static String ANDROID_DATA_FOLDER = "Android/data/gps.ils.vor.glasscockpit/files";
	/**
	 * Indexed by the type codes; fillPaths sets slots 1 to 3. Slot 0 is never assigned, which is
	 * why GetDataDirectory sends type 0 to slot 1.
	 */
	private static final String[] mPaths = new String[4];
	/**
	 * Set by LoadDataPathFromPref and read by GetDataDirectory and getStartPathForImportExport.
	 */
	private static int mDataPathType = GPS_ILS_VOR;
	
    public DataFolderDlg(Context context, AttributeSet attrs) 
		{
		super(context, attrs);
		// The preference stores nothing under its own key; the choice is saved explicitly under
		// PATH_KEY and PATH_TYPE_KEY.
		setPersistent(false);
		setDialogLayoutResource(R.layout.data_folder_dlg);
		}
	
	
    /**
     * Leaving the path untouched for internal and external keeps the last user folder, so
     * switching back to user-defined restores it.
     */
    public static void SaveDataPathToPref(SharedPreferences settings, String newPath, int datapathType)
		{
        SharedPreferences.Editor editor = settings.edit();

        if (datapathType == USER_DEFINED)
        	editor.putString(PATH_KEY, newPath);

        editor.putInt(PATH_TYPE_KEY, datapathType);
        // commit writes synchronously, so the new values are on disk before the dialog closes.
        editor.commit();
        }
    
    /**
     * The path is empty when the user never chose one, and fillPaths then falls back to
     * GetDataDefaultDirectory. The order matters: the table must be filled before
     * createDirectories resolves the sound folder through GetDataDirectory.
     */
    public static void LoadDataPathFromPref(Context context, SharedPreferences settings)
		{
        // Set default
        String newPath = getDefaultPath(settings);
        
        mDataPathType = getFolderType(settings);
        fillPaths(context, newPath);
        createDirectories();
		}

    /**
     * Slot 1 gets newPath, or the default folder when newPath is empty. Slot 2 starts as the app's
     * private files folder. Slot 3 stays empty unless some storage qualifies. When primary storage
     * is mounted writable and is removable, it becomes EXTERNAL. When it is not removable, it
     * replaces INTERNAL and a listable removable volume becomes EXTERNAL. For example, primary
     * /storage/emulated/0 (fixed) plus /storage/ABCD-1234 gives INTERNAL
     * /storage/emulated/0/Android/data/gps.ils.vor.glasscockpit/files and EXTERNAL
     * /storage/ABCD-1234/Android/data/gps.ils.vor.glasscockpit/files.
     */
    private static void fillPaths(Context context, String newPath)
    	{
    	boolean extOK = false;
    	boolean extIsWriteable = false;
    	boolean extIsSpecial = false;
		String extPath = "";
		String internalPath = "";

		context.getExternalFilesDir(null);
		
		
		// User defined
		if (newPath.length() == 0)
			{
			mPaths[USER_DEFINED] = GetDataDefaultDirectory();    // Default one if no user selection has been performed so far
			mPaths[PDF_USER] = GetDataDefaultDirectory();    // Default one if no user selection has been performed so far
			}
		else
			{
			mPaths[USER_DEFINED] = newPath;
			mPaths[PDF_USER] = newPath;
			}
		
		// Internal
		try
			{
			
			// If this throws, internalPath stays empty and so does the INTERNAL slot, unless
			// primary storage replaces it below.
			internalPath = context.getFilesDir().getAbsolutePath();
			}
		catch (Exception e)
			{
			}
				
		// External
		String removableMedia = "";
		boolean extRemovableMediaOK = false;
		try
			{
			// A removable volume counts only if listFiles returns non-null, meaning it exists as a
			// directory that can be read; any exception discards it.
			removableMedia = getRemovableStorage(context);
			if (removableMedia.length() > 0)
				{
				File storage = new File(removableMedia);

				File[] childs = storage.listFiles();
				if (childs != null) 
					extRemovableMediaOK = true;
				}
			}
		catch (Exception e)
			{
			removableMedia = "";
			}
		try
			{
			extPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (extPath != null && extPath.length() > 0)
				{
				// True when the primary storage is itself removable, as on devices without fixed
				// shared storage.
				extIsSpecial = Environment.isExternalStorageRemovable();
				String removable = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(removable))
					{
					extIsWriteable = true;
					extOK = true;
					}
				else
				if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(removable))
					{
					// A read-only mount sets extOK but not extIsWriteable, so the branch below
					// treats it the same as no primary storage.
					extOK = true;    // Read only not available for data
					}
				else
					extPath = "";
				}
			}
		catch (Exception e)
			{
			extPath = "";
			}
		
		mPaths[INTERNAL] = internalPath;
		mPaths[EXTERNAL] = "";
		// Primary external storage mounted and writeable
		if (extOK == true && extIsWriteable == true)
			{
			if (extIsSpecial == true)
				{
				mPaths[EXTERNAL] = extPath + "/" + ANDROID_DATA_FOLDER;
				}
			else
				{
				mPaths[INTERNAL] = extPath + "/" + ANDROID_DATA_FOLDER;

				if (extRemovableMediaOK == true)
					mPaths[EXTERNAL] = removableMedia + "/" + ANDROID_DATA_FOLDER;
				}
			}
		else
			{
			// Fall back to the secondary removable storage
			if (extRemovableMediaOK == true)
				{
				mPaths[EXTERNAL] = removableMedia + "/" + ANDROID_DATA_FOLDER;
				}			
			}

		}

    /**
     * Requires LoadDataPathFromPref first, since the slot is null until then. The split drops the
     * data-folder suffix, so /storage/emulated/0/Android/data/gps.ils.vor.glasscockpit/files gives
     * /storage/emulated/0. When the slot is the private files folder there is no suffix, and the
     * whole path comes back.
     */
    public static String getInternalStorageRoot()
    	{
    	if (mPaths[INTERNAL].isEmpty())
    		return("");
    	return(mPaths[INTERNAL].split("/" + ANDROID_DATA_FOLDER)[0]);
    	}

    public static String getExternalStorageRoot()
    	{
    	if (mPaths[EXTERNAL].isEmpty())
    		return("");
    	return(mPaths[EXTERNAL].split("/" + ANDROID_DATA_FOLDER)[0]);
    	}

    /**
     * Picks where a file browser opens for the current type. User-defined types open at the data
     * folder itself, the others at a storage root, and "/" is the fallback.
     */
    public static String getStartPathForImportExport()
    	{
        String path = "/";

        switch (mDataPathType)
			{
    		case GPS_ILS_VOR:
    		case USER_DEFINED:
		        path = mPaths[USER_DEFINED];
    			break;

    		// Opens at the primary storage root rather than at the INTERNAL slot, which may be the
    		// app's private folder.
    		case INTERNAL:
    			{		    
	            File sdcard = Environment.getExternalStorageDirectory();
	            path = sdcard.getAbsolutePath();
    			}
    			break;
    			
    		case EXTERNAL:
				try
					{
					if (mPaths[EXTERNAL].length() <= 0)
						{
						path = "/";
						}
					else
						{
						// Remove APLICATION DATA folder
						int pos = mPaths[EXTERNAL].indexOf(ANDROID_DATA_FOLDER);
						// pos-1 also removes the slash before the suffix, so
						// /storage/ABCD-1234/Android/data/gps.ils.vor.glasscockpit/files gives
						// /storage/ABCD-1234. A suffix at the very start, or no suffix at all,
						// falls back to "/".
						if (pos > 1)
							path = mPaths[EXTERNAL].substring(0, pos-1);
						else
							path = "/";
						}
					}
				catch (Exception e)
					{
					path = "/";
					}
    			break;

    		default:
    			path = "/";
    			break;
			}
    	
    	return(path);
    	}
    
    public static int getFolderType(SharedPreferences settings)
    	{
        // Defaults to GPS_ILS_VOR, which GetDataDirectory resolves to the user-defined path.
        return (settings.getInt(PATH_TYPE_KEY, GPS_ILS_VOR));
    	}
   

    public static String getDefaultPath(SharedPreferences settings)
    	{
        return (settings.getString(PATH_KEY, ""));
    	}
    
    /**
     * Both detection methods return "" when no removable volume is found, and fillPaths relies on
     * that.
     */
    public static String getRemovableStorage(Context context)
		{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return(getRemovableStorageMarshmallow(context));
		
		return(getRemovableStorageBellowMarshmallow());
		}
    	
    
	// Get external removable storage
	public static String getRemovableStorageBellowMarshmallow() 
		{
		String result = "";

	    // SECONDARY_STORAGE holds a colon-separated list of mount points; the first entry that is
	    // an existing directory is used.
	    String extId = System.getenv("SECONDARY_STORAGE");       
	    if ((extId != null) && ("" != extId))
	        {
	        if (!TextUtils.isEmpty(extId)) 
	            {
	            String[] extensions = extId.split(":");
	            for (String extension : extensions)        
	                {
	                File f = new File(extension);
	                if (f.isDirectory())            
	                    {
	                    result = f.getAbsolutePath();
	                    break;
	                    }
	                }
	            }
	        }    

		return(result);
		}
	
	
	public static String getRemovableStorageMarshmallow(Context context) 
		{
		String result = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		    {
			// The platform gives one app cache folder per storage volume. The first one on
			// removable media is cut at "/Android" to get the volume root, for example
			// /storage/ABCD-1234/Android/data/gps.ils.vor.glasscockpit/cache gives
			// /storage/ABCD-1234.
			File[] externalPathsMarshmallow = context.getExternalCacheDirs();
			for (File path : externalPathsMarshmallow)
				{
		
				if (Environment.isExternalStorageRemovable(path) == true)    // Removable one
					{
					result = path.getPath().split("/Android")[0];	
					break;
					}
				}
		    }
		
		return(result);
		}
	
	
    // Get default directory path
    public static String GetDataDefaultDirectory()
    	{
        // A folder named SD_DIRECTORY at the root of primary storage. It is used when no user
        // folder is stored, and when OK is pressed with an empty edit field.
        File sdcard = Environment.getExternalStorageDirectory();
        String dir = sdcard.getAbsolutePath() + "/" + DataFolderDlg.SD_DIRECTORY;
        return(dir);
    	}

    // Get directory path
    public static String GetDataDirectory()
    	{
    	// Returns whatever fillPaths stored for the current type (type 0 uses the user-defined
    	// slot), so it is only meaningful after LoadDataPathFromPref has run.
    	if (mDataPathType == GPS_ILS_VOR)
    		return(mPaths[USER_DEFINED]);
    	return(mPaths[mDataPathType]);
    	}
    
    // Get directory path
    public static String GetTempDirectory()
		{
		try
			{
			// Creates Temp and any missing parents so callers can write into it at once; the path
			// is returned even if an exception was logged.
			File directory = new File(GetDataDirectory() + "/" + "Temp");
			directory.mkdirs();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		
        String dir = GetDataDirectory() + "/" + "Temp";
        return(dir);
    	}
    
    // Get directory path
    public static String getTempHelperViewDirectory()
		{
		// Unlike GetTempDirectory, an exception here returns "" instead of the path.
		try
			{
			File directory = new File(GetDataDirectory() + "/Temp/" + HELPER_VIEW_DIR);
			directory.mkdirs();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			return("");
			}
		
        String dir = GetDataDirectory() + "/Temp/" + HELPER_VIEW_DIR;
        return(dir);
    	}
    
    
    // Get directory path
    public static String GetElevDataDirectory3()
    	{
    	// This is the ElevationData root itself; the 9, 30 and 60 second variants are subfolders
    	// of it.
    	String dir = GetDataDirectory() + "/" + ELEV_DATA_DIR;
    	return(dir);
    	}

    // Get directory path
    public static String GetElevDataDirectory9()
    	{
    	String dir = GetDataDirectory() + "/" + ELEV_DATA_DIR + "/" + SECOND_9_DIR;
    	return(dir);
    	}

    // Get directory path
    public static String GetElevDataDirectory30()
    	{
    	String dir = GetDataDirectory() + "/" + ELEV_DATA_DIR + "/" + SECOND_30_DIR;
    	return(dir);
    	}

    // Get directory path
    public static String GetElevDataDirectory60()
    	{
    	String dir = GetDataDirectory() + "/" + ELEV_DATA_DIR + "/" + SECOND_60_DIR;
    	return(dir);
    	}

    
    
    // Get directory path
    public static String GetDatabaseDirectory()
    	{
    	String dir = GetDataDirectory() + "/" + "Database";
    	return(dir);
    	}

    // Get directory path
    public static String GetDatabaseFileName()
    	{
    	// Builds the same path as GetDatabaseDirectory() + "/gpsilsvor.db".
    	String dir = GetDataDirectory() + "/" + "Database" + "/" + "gpsilsvor.db";    	
    	return(dir);
    	}
    
    // Get directory path
    public static String GetLogBookFileName()
    	{
    	String dir = GetDatabaseDirectory() + "/" + "logbook.db";    	
    	return(dir);
    	}
    
    // Get directory path
    public static String GetFlightPlanFileName()
    	{
    	String dir = GetDatabaseDirectory() + "/" + "flight_plans.db";    	
    	return(dir);
    	}
    
    /**
     * PDF_SYSTEM (2) maps to PDF_system; any other value, including PDF_USER, maps to PDF.
     */
    public static String getPDFDirectory(int type)
    	{
        String dir;
        
        switch (type)
			{
        	case PDF_SYSTEM:
        		dir = GetDataDirectory() + "/" + "PDF_system";
        		break;
        		
        	default:
        		dir = GetDataDirectory() + "/" + "PDF";
        		break;        		
			}
        
    	return(dir);
    	}
    
    public static String getSoundDirectory()
		{
		String dir = GetDataDirectory() + "/" + SOUND_DIRECTORY;
		return (dir);
		}

    // Get directory path
    public static String GetMapDirectory()
    	{
    	String dir = GetDataDirectory() + "/" + MAP_DIRECTORY;
    	return(dir);
    	}

    // Get directory path to RMAps1 data
    public static String GetRMapDirectory()
    	{
    	String dir = GetMapDirectory() + "/" + RMAP_DIRECTORY;
    	return(dir);
    	}
    
    // Get directory path to weather data
    public static String GetWeatherDirectory()
    	{
    	String dir = GetDataDirectory() + "/" + WEATHER_DIRECTORY;
    	return(dir);
    	}
    

    // Get directory path
    public static String getPDF_ICAO_Directory(final String countryCode, final String ICAO, int type)
    	{
        // Builds PDF root / country / ICAO; for example type 1, country "CZ" and ICAO "LKPR" give
        // <data>/PDF/CZ/LKPR. With an empty country code, the code comes from NavItem, and "" is
        // returned if none can be derived.
        String dir = "";

        
        Log.d("AAA", "CountryCode: " + countryCode + ",  ICAO:" + ICAO);
        if (countryCode.isEmpty())
			{
        	String code = NavItem.GetCountryCodeFromICAO(ICAO);
        	if (code.length() == 0)
        			return("");
        	
            dir = getPDFDirectory(type) + "/" + code + "/" + ICAO;
			}
        else
        	dir = getPDFDirectory(type) + "/" + countryCode + "/" + ICAO;

        return(dir);
    	}

    // Get directory path
    public static String GetRouteTemplateDirectory()
    	{
    	String dir = GetDataDirectory() + "/" + ROUTE_TEMPLATES;
    	return(dir);
    	}
    
    /**
     * Writes readme.txt listing the mp3 names the app will pick up from this folder; an unwritable
     * folder only logs the exception.
     */
    private static void saveMP3Info(String sounds)
		{
		try
			{
		     PrintWriter out = new PrintWriter(sounds + "/readme.txt");
		     out.println("You can use your own sounds if you copy here mp3 file(s).\nName of the file(s) must match names below:\n\ndownloading_finished.mp3\nimportant_information.mp3\ninner_marker.mp3\nlong_tap_beep.mp3\nmiddle_marker.mp3\nouter_marker.mp3\n");
		     out.close();
			}
		catch (FileNotFoundException e)
			{
			e.printStackTrace();
			}
		}

    
    // Make sure all folders are created
    public static void createDirectories()
		{
		try
			{
			String sounds = getSoundDirectory();
			Log.d("AAA", "createDirectories() = " + sounds);
			File file = new File(sounds);
			// The readme is written only when the folder is newly made, so an existing folder and
			// its files are left alone.
			if (!file.exists())
				{
				file.mkdirs();
				saveMP3Info(sounds);
				}
			
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
    	}    
    
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) 
		{
		// Hide standard OK/CANCEL
	    builder.setTitle(null);
	    // Clearing the standard buttons leaves the layout's own okButton and cancelButton image
	    // buttons to close the dialog.
	    builder.setPositiveButton(null, null);
	    builder.setNegativeButton(null, null);

	    super.onPrepareDialogBuilder(builder);
		}
    
    
	@Override
	public void onBindDialogView (View view) 
		{
		
		super.onBindDialogView(view);
        
		// The cached views are used later by onSwitch, getPathType and enableFolderEdit, so they
		// must be assigned before LoadData runs below.
		mDlgView = view;
		mPathEdit = (EditText) view.findViewById(R.id.userDefinedPath);
		mPathButton = (ImageButton) view.findViewById(R.id.selectFolder);
		mDeleteInfo =  (TextView) view.findViewById(R.id.delete_info);
		mSDCardInfo =  (TextView) view.findViewById(R.id.sd_card_info);

		
		ImageButton b = (ImageButton) view.findViewById(R.id.cancelButton);
        b.setOnClickListener(new View.OnClickListener() 
			{
			public void onClick(View v) 
				{
				try
					{
					// Cancel closes without writing any preference.
					getDialog().dismiss();
					}
				catch (Exception e)
					{
					}
				}
			});
        b = (ImageButton) view.findViewById(R.id.okButton);
        b.setOnClickListener(new View.OnClickListener() 
			{
			public void onClick(View v) 
				{
				onOKClick();
				}
			});
        b = (ImageButton) view.findViewById(R.id.selectFolder);
        b.setOnClickListener(new View.OnClickListener() 
			{
			public void onClick(View v) 
				{
				onSelectFolder();
				}
			});
		
		RadioButton rb = (RadioButton) view.findViewById(R.id.internal);
		rb.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v) 
				{
				onSwitch(INTERNAL);
				}
			});
 
	
		rb = (RadioButton) view.findViewById(R.id.external);
		rb.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v) 
				{
				onSwitch(EXTERNAL);
				}
			});

		rb = (RadioButton) view.findViewById(R.id.usedDefined);
		rb.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v) 
				{
				onSwitch(USER_DEFINED);
				}
			});

    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
    	LoadData(view, settings);
		}

	/**
	 * Falls back to INTERNAL when no radio is checked. GPS_ILS_VOR is never returned, so saving
	 * replaces the default type 0 with an explicit type.
	 */
	private int getPathType() 
		{
		if (((RadioButton) mDlgView.findViewById(R.id.internal)).isChecked())
			return(INTERNAL);
		
		else
		if (((RadioButton) mDlgView.findViewById(R.id.external)).isChecked())
			return(EXTERNAL);
		
		else
		if (((RadioButton) mDlgView.findViewById(R.id.usedDefined)).isChecked())
			return(USER_DEFINED);
		
		return(INTERNAL);
		}

	/**
	 * The dialog stays open when a check fails, showing a toast, and closes only after the
	 * preference is saved.
	 */
	private void onOKClick()
		{
		String path = mPathEdit.getText().toString();
		int pathType = getPathType();
		
		// Check if path is OK
		if (path.length() == 0)
			path = GetDataDefaultDirectory();
		else
			path = FolderSelectDlg.getCheckedPath(path);
		
		// isStorageOK creates the folder if needed. For internal or external, the edit text holds
		// that slot's path, so the slot's folder is the one checked.
		if (isStorageOK(path) == false)
			{
			InfoEngine.Toast(getContext(), R.string.DataFolderDlg_error, Toast.LENGTH_LONG);
			return;
			}
		
		// Additional check for Write flag
		switch (pathType)
			{
			case USER_DEFINED:
				if(canWrite(path) == false)
					{
					InfoEngine.Toast(getContext(), R.string.DataFolderDlg_noWriteRights, Toast.LENGTH_LONG);
					return;
					}
				
		    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
				SaveDataPathToPref(settings, path, pathType);
				break;
		
			case INTERNAL:
		    	settings = PreferenceManager.getDefaultSharedPreferences(getContext());
				// An empty path is passed, and SaveDataPathToPref ignores it for this type anyway,
				// so the stored user folder survives.
				SaveDataPathToPref(settings, "", pathType);
				break;
				
			case EXTERNAL:
		    	settings = PreferenceManager.getDefaultSharedPreferences(getContext());
				SaveDataPathToPref(settings, "", pathType);
				break;
			}
		
		try
			{
			getDialog().dismiss();
			}
		catch (Exception e)
			{
			}
		}
	
	/**
	 * Probes by creating and deleting __test__.tmp in the folder; any exception, such as a missing
	 * folder or no permission, yields false.
	 */
	public static boolean canWrite(String name)
		{
		String flagFile = name +"/__test__.tmp";
		FileOutputStream fos = null;
		
		try
			{
			File f = new File(flagFile);
		    fos = new FileOutputStream(f, false);
		    if (fos != null)
		    	{
			    try
					{
		    		fos.close();
					}
				catch (IOException e)
					{
					}

		    	f.delete();
		    	return(true);
		    	}
			}
		catch (Exception e)
			{
			}
		
		return(false);
		}
	

	private void onSelectFolder() 
		{
		// The browser opens at whatever the edit currently holds. A pick only updates the edit
		// through FolderSelectListener and is saved only on OK.
		FolderSelectDlg dlg = new FolderSelectDlg(getContext(), mPathEdit.getText().toString(), getContext().getString(R.string.FolderSelectDlg_Header), new FolderSelectListener(), mHideUI);
		dlg.show();
		}
	
	class FolderSelectListener implements FolderSelectDlg.FolderSelectedListener 
		{
		public void folderSelected(String folder) 
			{
			mPathEdit.setText(folder);
			}
		}
	

	/**
	 * The edit field and the browse button are toggled together; only user-defined mode enables
	 * them.
	 */
	private void enableFolderEdit(boolean enabled)
		{
		mPathEdit.setEnabled(enabled);
		mPathButton.setEnabled(enabled);
		}

	
	static private boolean isStorageOK(String path)
		{
		if (path.length() < 0)
			return(false);
		
		try
			{
			// mkdirs creates missing parents too. The result is true only if the path then exists
			// as a directory, and exceptions yield false.
			File d = new File(path);
			if(!d.exists())
				d.mkdirs();
			  
			if (d.exists() && d.isDirectory())
				return(true);
			}
		catch (Exception e)
			{
			}

		return(false);
		}
	

	/**
	 * Updates the edit text, the info text, the edit state and the SD-card note for the chosen
	 * type. For internal and external, isStorageOK also creates the slot's folder as a side
	 * effect. A failed check disables that radio, and nothing here enables it again while the
	 * dialog is open.
	 */
	private void onSwitch(int pressed) 
		{
		switch (pressed)
			{
			case GPS_ILS_VOR:
				break;
				
			case USER_DEFINED:
				mPathEdit.setText(mPaths[USER_DEFINED]);
				mDeleteInfo.setText(R.string.DataFolderDlg_UserDefinedInfo);
				enableFolderEdit(true);
				mSDCardInfo.setVisibility(View.GONE);
				break;
	
			case INTERNAL:
				mPathEdit.setText(mPaths[INTERNAL]);
				mDeleteInfo.setText(R.string.DataFolderDlg_InternalInfo);
				if (isStorageOK(mPaths[INTERNAL]) == false)
					((RadioButton) mDlgView.findViewById(R.id.internal)).setEnabled(false);
				enableFolderEdit(false);
				mSDCardInfo.setVisibility(View.GONE);
				break;
				
			case EXTERNAL:
				mPathEdit.setText(mPaths[EXTERNAL]);
				mDeleteInfo.setText(R.string.DataFolderDlg_InternalInfo);
				if (isStorageOK(mPaths[EXTERNAL]) == false)
					((RadioButton) mDlgView.findViewById(R.id.external)).setEnabled(false);
				enableFolderEdit(false);
				mSDCardInfo.setVisibility(View.VISIBLE);
				break;
			}
		}

	/**
	 * Labels the radio as "name  (total / free GB)". With check set, the data-folder suffix is
	 * trimmed so the sizes come from the volume root, not the app folder. The divisor is
	 * 1,024,000,000, so values of 64,000,000,000 and 16,384,000,000 show as 62.5 / 16.0.
	 */
	private void displayFreeSpace(RadioButton rb, int name_id, String space, boolean check)
		{
		String name = getContext().getString(name_id);
		if (space.length() <= 0)
			{
            rb.setText(name);		
            return;
			}
			
		try
			{
			if (check == true)
				{
				// Remove APLICATION DATA folder
				int pos = space.indexOf(ANDROID_DATA_FOLDER);
			
				// This also catches -1 when the suffix is absent, such as a private files folder,
				// so the label shows only the name.
				if (pos <= 3)
					{
					rb.setText(name);		
					return;
					}
				space = space.substring(0, pos-1);
				}
		
			float free = MyPrefs.GetFreeSpace(space);
			float whole = MyPrefs.GetWholeSpace(space);
			
			// A zero or negative result for either size means the sizes could not be read, and
			// only the name is shown.
			if (free > 0 && whole > 0)
				{
	            String desc = String.format("%s  (%.1f / %.1f GB)", name, whole / (1000.0f*1000.0f*1024.0f), free / (1000.0f*1000.0f*1024.0f));
	            rb.setText(desc);
				}
			else
	            rb.setText(name);		
			}
		catch (Exception e)
			{
	        rb.setText(name);		
			}
			
		}


	private void LoadData(View v, SharedPreferences settings)
		{
		// Clear all
		onSwitch(USER_DEFINED);
		// Visiting every type first validates (and creates) each storage folder and disables
		// unusable radios before the saved type is selected.
		onSwitch(INTERNAL);
		onSwitch(EXTERNAL);
		
		displayFreeSpace((RadioButton) v.findViewById(R.id.internal),  R.string.DataFolderDlg_Internal, mPaths[INTERNAL], true);
		displayFreeSpace((RadioButton) v.findViewById(R.id.external),  R.string.DataFolderDlg_External, mPaths[EXTERNAL], true);

		// The choice comes from preferences rather than mDataPathType, so the dialog shows the
		// stored choice even before the table is reloaded.
		int type = getFolderType(settings);
		switch (type)
			{
			// The stored default type 0 is shown as user-defined, matching how GetDataDirectory
			// resolves it.
			case GPS_ILS_VOR:
				((RadioButton) v.findViewById(R.id.usedDefined)).setChecked(true);
				onSwitch(USER_DEFINED);
				break;
				
			case USER_DEFINED:
				((RadioButton) v.findViewById(R.id.usedDefined)).setChecked(true);
				onSwitch(USER_DEFINED);
				break;
				
			case INTERNAL:
				((RadioButton) v.findViewById(R.id.internal)).setChecked(true);
				onSwitch(INTERNAL);
				break;
	
			case EXTERNAL:
				((RadioButton) v.findViewById(R.id.external)).setChecked(true);
				onSwitch(EXTERNAL);
				break;
				
			}
		}
	}
