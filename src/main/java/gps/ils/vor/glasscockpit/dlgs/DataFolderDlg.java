/*
 * Works out where the app keeps its data files and offers a preference dialog for choosing that
 * location. LoadDataPathFromPref reads the stored type and user path, fills a static four-slot
 * path table indexed by the type constants, and creates the sound folder. Every static getter then
 * builds its path from GetDataDirectory, so they depend on that load having run. A separate flag
 * points the main database file name at a temporary copy during import; switchDatabaseForImport
 * sets it and switchDatabaseForNormalUse clears it. The dialog shows the internal, external and
 * user-defined choices with disk sizes, checks and test-writes the chosen folder, and on OK saves
 * the type and path to shared preferences without reloading the static table itself.
 */
package gps.ils.vor.glasscockpit.dlgs;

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

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class DataFolderDlg extends DialogPreference
{
	/**
	 * Suffix appended to a storage root to build the INTERNAL and EXTERNAL paths; the root getters
	 * split on it to recover the storage root.
	 */
	private static String ANDROID_DATA_FOLDER = "Android/data/gps.ils.vor.glasscockpit/files"; 

	/**
	 * These type codes are also the indices into mPaths; GPS_ILS_VOR and USER_DEFINED always
	 * receive the same path in fillPaths.
	 */
	public static final int GPS_ILS_VOR = 0;
	public static final int USER_DEFINED = 1;
	public static final int INTERNAL = 2;
	public static final int EXTERNAL = 3;
	
	public static final String PATH_TYPE_KEY = "DataFolderType";
	public static final String PATH_KEY = "ApplicationPath";

	/**
	 * Type chosen at load time; it picks which mPaths slot GetDataDirectory returns for every
	 * caller.
	 */
	private static int mDataPathType;
	/**
	 * Filled by fillPaths; an empty string in a slot means no usable location was found for that
	 * type.
	 */
	private static final String[] mPaths = new String[4];


	// view
	private View mDlgView;
	private EditText mPathEdit; 
	private ImageButton mPathButton;
	private TextView mDeleteInfo;
	private TextView mSDCardInfo;
	private boolean mHideUI = false;
	
	// default directory name
	public static final String SD_DIRECTORY = "GPS_ILS_VOR";
	public static final String SOUND_DIRECTORY = "Sounds";
	public static final String MAP_DIRECTORY = "Maps";
	private static final String RMAP_DIRECTORY = "RMapSQLite";
    private static final String MBTILES_DIRECTORY = "MBTiles";
	private static final String WEATHER_TILE_SERVER_DIRECTORY = "WeatherTileServers";
	private static final String MAP_ASSETS_CACHE = "MapAssetsCache";
	private static final String HELPER_VIEW_DIR = "Helper";

	public static final String ELEV_DATA_DIR = "ElevationData";
	public static final String SECOND_9_DIR = "9second";
	public static final String SECOND_30_DIR = "30second";
	public static final String SECOND_60_DIR = "60second";

	public static final int PDF_USER = 1;
	public static final int PDF_SYSTEM = 2;
	
	public static final String TEMPLATES = "Templates";
	public static final String ROUTE_TEMPLATES = TEMPLATES + "/Routes";
	public static final String WEATHER_DIRECTORY = "Weather";

	public static void onCreate()
	{
		// Makes GetDatabaseFileName return the main database file until switchDatabaseForImport
		// succeeds.
		useTempDatabaseDir = false;
	}
	
	public static void SaveDataPathToPref(SharedPreferences pref, String path, int type)
	{
		SharedPreferences.Editor edit = pref.edit();

		// The path is stored only for USER_DEFINED, so choosing INTERNAL or EXTERNAL leaves the
		// earlier user path in the preferences.
		if (type == USER_DEFINED)
			edit.putString(PATH_KEY, path);

		edit.putInt(PATH_TYPE_KEY, type);

		// commit writes synchronously, so a LoadDataPathFromPref call right after this sees the
		// new values.
		edit.commit();
	}

	public static void LoadDataPathFromPref(Context context, SharedPreferences pref)
	{
		// Order matters: the type and the path table must be set before createDirectories, which
		// resolves its folder through GetDataDirectory.
		String defaultPath = getDefaultPath(pref);
		mDataPathType = getFolderType(pref);
		fillPaths(context, defaultPath);
		createDirectories();
	}

	private static void fillPaths(Context context, String defaultPath)
	{
		// The return value is discarded; the call is kept only for its side effect, since the
		// platform creates the app's external files folder when it is requested.
		context.getExternalFilesDir(null);

		boolean extDirRemovable = false, useCallPathAsExternalDir = false, extDirWritable = false;

		// With no stored path, both slots get the default folder, e.g. "<primary storage
		// root>/GPS_ILS_VOR".
		if (defaultPath.length() == 0) {
			mPaths[GPS_ILS_VOR] = GetDataDefaultDirectory();
			mPaths[USER_DEFINED] = GetDataDefaultDirectory();
		}
		else {
			mPaths[GPS_ILS_VOR] = defaultPath;
			mPaths[USER_DEFINED] = defaultPath;
		}

		// INTERNAL
		String internalPath = "";
		// If the app files folder cannot be read, internalPath stays "" and the INTERNAL slot is
		// later marked unusable.
		try {
			internalPath = context.getFilesDir().getAbsolutePath();
		}
		catch (Exception e) {
		}

		// try find removable storage
		String exsd = "";
		boolean removableStorageFound = false;

		try {
			exsd = getRemovableStorage(context);

			// can find access to files ? 
			if ((exsd.length() > 0) && (new File(exsd).listFiles() != null)) {
				removableStorageFound = true;
			}
		}
		catch (Exception e) {
		}

		// EXTERNAL - external directory, but check its state first
		String basePath = "";

		try {
			basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if ((basePath != null) && (basePath.length() > 0)) {
				// yes, we can do something here
				extDirRemovable = Environment.isExternalStorageRemovable();
				String state = Environment.getExternalStorageState();
				// Read-write media sets both flags; read-only media sets only the use flag, which
				// the decision below treats the same as unusable.
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// We can read and write the media
					useCallPathAsExternalDir = true;
					extDirWritable = true;
				}
				else
					if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
						// We can read but not write the media
						useCallPathAsExternalDir = true;
					}
					else
						basePath = "";
			}
		}
		catch (Exception e) {
			basePath = "";
		}

		// EXTERNAL
		mPaths[INTERNAL] = internalPath;
		mPaths[EXTERNAL] = "";

		// Primary storage writable and removable becomes EXTERNAL while INTERNAL keeps the app
		// files folder; writable and not removable replaces INTERNAL, and a found card then fills
		// EXTERNAL; otherwise only a found card can fill EXTERNAL.
		if (useCallPathAsExternalDir && extDirWritable) {
			// special removable 
			if (extDirRemovable) {
				mPaths[EXTERNAL] = basePath + "/" + ANDROID_DATA_FOLDER;
			}
			else {
				mPaths[INTERNAL] = basePath + "/" + ANDROID_DATA_FOLDER;

				if (removableStorageFound)
					mPaths[EXTERNAL] = exsd + "/" + ANDROID_DATA_FOLDER;
			}
		}
		else
			if (removableStorageFound) {
				mPaths[EXTERNAL] = exsd + "/" + ANDROID_DATA_FOLDER;
			}
	}

	public static String getInternalStorageRoot()
	{
		if (mPaths[INTERNAL].isEmpty())
			return "";

		// "/mnt/x/Android/data/gps.ils.vor.glasscockpit/files" yields "/mnt/x"; a slot without the
		// suffix, such as the app files folder, is returned whole.
		String[] files = mPaths[INTERNAL].split("/" + ANDROID_DATA_FOLDER);
		return files[0];
	}

	public static String getExternalStorageRoot()
	{
		if (mPaths[EXTERNAL].isEmpty())
			return "";

		String[] files = mPaths[EXTERNAL].split("/" + ANDROID_DATA_FOLDER);
		return files[0];
	}

	/**
	 * For EXTERNAL it returns the text before the suffix without its slash: for "/mnt/sd/" plus
	 * the suffix, idx is 8 and the result is "/mnt/sd". It falls back to "/" when the slot is
	 * empty or the suffix starts at index 0 or 1.
	 */
	public static String getStartPathForImportExport()
	{
		switch (mDataPathType) {
			case GPS_ILS_VOR:
			case USER_DEFINED: return mPaths[USER_DEFINED];
			case INTERNAL: return Environment.getExternalStorageDirectory().getAbsolutePath();
			case EXTERNAL:
				try {
					if (mPaths[EXTERNAL].length() > 0) {
						int idx = mPaths[EXTERNAL].indexOf(ANDROID_DATA_FOLDER);
						if (idx > 1)
							return mPaths[EXTERNAL].substring(0, idx - 1);
					}
				}
				catch (Exception e) {
				}
				return "/";
		}
		return "/";
	}

	public static int getFolderType(SharedPreferences pref)
	{
		return pref.getInt(DataFolderDlg.PATH_TYPE_KEY, GPS_ILS_VOR);
	}

	public static String getDefaultPath(SharedPreferences pref)
	{
		return pref.getString(DataFolderDlg.PATH_KEY, "");
	}

	public static String getRemovableStorage(Context context)
	{
		// From Marshmallow on, storage volumes are queried through the Context; older versions
		// read an environment variable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return getRemovableStorageMarshmallow(context);

		return getRemovableStorageBellowMarshmallow();
	}

	public static String getRemovableStorageBellowMarshmallow()
	{
		String ret = "";
		// The variable may list several folders separated by colons; the first that is an existing
		// directory wins, and "" is returned when none does.
		String strSDCardPath = System.getenv("SECONDARY_STORAGE");
		if (strSDCardPath != null && strSDCardPath != "" && !TextUtils.isEmpty(strSDCardPath)) {
			//may have multiple secondary storage, we need to take just one path
			String[] arraySdrcardPaths = strSDCardPath.split(":");
			for (String path : arraySdrcardPaths) {
				File sdCardFile = new File(path);
				if (sdCardFile.isDirectory()) {
					ret = sdCardFile.getAbsolutePath();
					break;
				}
			}
		}
		return ret;
	}

	public static String getRemovableStorageMarshmallow(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// There is one cache folder per storage volume; the first removable one is cut at
			// "/Android" to give the volume root, e.g. "/storage/card/Android/data/.../cache"
			// becomes "/storage/card".
			File arr[] = context.getExternalCacheDirs();
			for (File f : arr) {
				boolean canUse = Environment.isExternalStorageRemovable(f);
				if (canUse)
					return f.getPath().split("/Android")[0];
			}
		}
		return "";
	}

	public static String GetDataDefaultDirectory()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" +
				DataFolderDlg.SD_DIRECTORY;
	}

	public static String GetDataDirectory()
	{
		// Requires LoadDataPathFromPref to have run; before that, every slot is still null.
		return mPaths[mDataPathType];
	}

	public static String GetTempDirectory()
	{
		try {
			// The folder is made on each call; the path is returned even if mkdirs reports
			// failure.
			new File(GetDataDirectory() + "/Temp").mkdirs();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return GetDataDirectory() + "/Temp";
	}

	public static String getTempHelperViewDirectory()
	{
		// Unlike GetTempDirectory, this returns "" when an exception is thrown, though a false
		// result from mkdirs still returns the path.
		try {
			new File(GetDataDirectory() + "/Temp" + "/" + HELPER_VIEW_DIR).mkdirs();
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return GetDataDirectory() + "/Temp" + "/" + HELPER_VIEW_DIR;
	}

	public static String GetElevDataDirectory3()
	{
		// The base elevation folder, with no resolution subfolder, unlike the 9, 30 and 60
		// variants below.
		return GetDataDirectory() + "/" + DataFolderDlg.ELEV_DATA_DIR;
	}
	
	public static String GetElevDataDirectory9()
	{
		return GetDataDirectory() + "/" + DataFolderDlg.ELEV_DATA_DIR + "/" + DataFolderDlg.SECOND_9_DIR;
	}
	
	public static String GetElevDataDirectory30()
	{
		return GetDataDirectory() + "/" + DataFolderDlg.ELEV_DATA_DIR + "/" + DataFolderDlg.SECOND_30_DIR;
	}	

	public static String GetElevDataDirectory60()
	{
		return GetDataDirectory() + "/" + DataFolderDlg.ELEV_DATA_DIR + "/" + DataFolderDlg.SECOND_60_DIR;
	}	
	
	public static String GetDatabaseDirectory()
	{
		return GetDataDirectory() + "/Database";
	}
	
	/**
	 * True between a successful switchDatabaseForImport and switchDatabaseForNormalUse; the temp
	 * copy always lives under the INTERNAL slot, whichever type is active.
	 */
	private static boolean useTempDatabaseDir;
	
	public static String GetDatabaseFileName()
	{
		if (useTempDatabaseDir)
			return getTempDatabaseName();
		else
			return GetDataDirectory() + "/Database/gpsilsvor.db";
	}

	public static String GetLogBookFileName()
	{
		return GetDatabaseDirectory() + "/logbook.db";
	}

	public static String getNotamDatabaseFileName()
	{
		return GetDatabaseDirectory() + "/notam.db";
	}
	
	public static String getMetarTafFileName()
	{
		// Kept in the weather folder rather than the database folder.
		return GetWeatherDirectory() + "/metarsTafsRev07.db";
	}
	
	public static String GetFlightPlanFileName()
	{
		return GetDatabaseDirectory() + "/flight_plans.db";
	}	

	public static String getPDFDirectory(int type)
	{
		// Any other value, PDF_USER included, selects the plain "/PDF" folder.
		if (type == PDF_SYSTEM)
			return GetDataDirectory() + "/PDF_system";
		else
			return GetDataDirectory() + "/PDF";
	}

	public static String getSoundDirectory()
	{
		return GetDataDirectory() + "/" + SOUND_DIRECTORY;
	}
	
	/**
	 * Get directory where are stored .map files and RMap directory for both .map and rmap files
	 */
	public static String GetMapDirectory()
	{
		return GetDataDirectory() + "/" + MAP_DIRECTORY;
	}
	
	/**
	 * Get directory for RMap SQLite files
	 */
	public static String GetRMapDirectory()
	{
		return GetMapDirectory() + "/" + RMAP_DIRECTORY; 
	}
	
	public static String GetMBTilesDirectory()
	{
		return GetMapDirectory() + "/" + MBTILES_DIRECTORY;
	}
	
	
	/**
	 * Get directory for map tile servers of weather maps 
	 */
	public static String getWeatherTileServerDirectory()
	{
		return GetMapDirectory() + "/" + WEATHER_TILE_SERVER_DIRECTORY;
	}
	
	/**
	 * Get cache directory for map assets
	 */
	public static String getMapAssetsCacheDirectory()
	{
		return GetMapDirectory() + "/" + MAP_ASSETS_CACHE;
	}
	
	/**
	 * Get directory for downloaded weather maps  
	 */
	public static String GetWeatherDirectory()
	{
		return GetDataDirectory() + "/" + WEATHER_DIRECTORY;
	}
	
	public static String getPDF_ICAO_Directory(String strCountacode, String icao, int type)
	{
		Log.d("AAA","CountryCode: "+strCountacode+", "+" ICAO:"+icao);
		// An empty country code is derived from the ICAO code; if that also gives "", the method
		// returns "" instead of a path with an empty level.
		if (strCountacode.isEmpty()) {
			strCountacode = NavItem.getCountryCodeFromIcao(icao);
			if(strCountacode.length()==0) return "";
			return getPDFDirectory(type) + "/" + strCountacode + "/" + icao;
		}
		else
			return getPDFDirectory(type) + "/" + strCountacode + "/" + icao;
	}
	
	public static String GetRouteTemplateDirectory()
	{
		return GetDataDirectory() + "/" + ROUTE_TEMPLATES;
	}		

	/**
	 * Save info for mp3 directory 
	 * @param dir directory where the file will be saved
	 */
	private static void saveMP3Info(String dir)
	{
		try {
			// Opening the file by name truncates any existing readme before it is written.
			PrintWriter out = new PrintWriter(dir + "/" + "readme.txt");
			out.println("You can use your own sounds if you copy here mp3 " +
					"file(s).\n" +
					"Name of the file(s) must match names below:\n" +
					"\n" +
					"downloading_finished.mp3\n" +
					"important_information.mp3\n" +
					"inner_marker.mp3\n" +
					"long_tap_beep.mp3\n" +
					"middle_marker.mp3\n" +
					"outer_marker.mp3\n");
			out.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void createDirectories()
	{
		// necessary directories
		try {
			String dirName = getSoundDirectory();

			File sndDir = new File(dirName);
			// The readme is written only when the sound folder is first created; an existing
			// folder is left untouched.
			if (!sndDir.exists()) {
				sndDir.mkdirs();
				saveMP3Info(dirName);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String getTempDatabasePath()
	{
		return mPaths[INTERNAL] + "/" + "Temp";
	}
	
	private static String getTempDatabaseName()
	{
		return mPaths[INTERNAL] + "/" + "Temp" + "/tempUsewrDatabase" + ".db";
	}		

	
	private static String getTempDatabaseNameWithCreateDir()
	{
		String dbDir = getTempDatabasePath();
		File f = new File(dbDir);
		// mkdir creates only the last level, so this needs the INTERNAL slot folder to exist
		// already; "" is returned when Temp cannot be made.
		f.mkdir();		
		if (f.exists()) {
			return getTempDatabaseName(); 
		}
		return "";
	}
	
	public static boolean switchDatabaseForImport()
	{
		String tempDB = getTempDatabaseNameWithCreateDir();
		if (tempDB.isEmpty())
			return false; 
		
		// GetDatabaseFileName is read before the flag is set, so the copy goes from the main
		// database to the temp file; on failure the flag stays false.
		if (Tools.copyFile(GetDatabaseFileName(), tempDB)) {
			useTempDatabaseDir = true;
			return true;
		}
		
		return false;
	}
	
	public static boolean switchDatabaseForNormalUse(boolean copyChanges)
	{
		if (!useTempDatabaseDir)
			return true;

		// The flag is cleared before any copy, so GetDatabaseFileName below names the main file
		// and the copy runs from temp to main; it stays cleared even when the copy fails.
		useTempDatabaseDir = false;
		
		// Without copyChanges, edits made to the temp copy are not carried back into the main
		// database.
		if (!copyChanges)
			return true;
		
		String tempDB = getTempDatabaseNameWithCreateDir();
		if (tempDB.isEmpty())
			return false; 
		
		if (Tools.copyFile(tempDB, GetDatabaseFileName()))
			return true;
		
		return false;
	}

	// ---------------------------------------------------------------------------------------
	// -- GUI
	// ---------------------------------------------------------------------------------------
	public DataFolderDlg(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The framework stores no value for this preference; onOKClick writes its own keys
		// instead.
		setPersistent(false);
		setDialogLayoutResource(R.layout.dlg_data_folder);
	}

	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
		// Title and standard buttons are removed; the layout's own image buttons handle OK and
		// cancel.
		builder.setTitle(null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);		
        super.onPrepareDialogBuilder(builder);
    }

	@Override
	public void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		// The view fields set here are what getPathType, onSwitch and the other instance methods
		// rely on.
		mDlgView = view;
		mPathEdit = (EditText)mDlgView.findViewById(R.id.userDefinedPath);
		mPathButton = (ImageButton)mDlgView.findViewById(R.id.selectFolder); 
		mDeleteInfo = (TextView)mDlgView.findViewById(R.id.delete_info);
		mSDCardInfo = (TextView)mDlgView.findViewById(R.id.sd_card_info);
		
		// ok, cancel
        ImageButton button = (ImageButton)view.findViewById(R.id.cancelButton);
        button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					getDialog().dismiss();
				}
				catch (Exception e) {}
			}            	
        });

        button = (ImageButton)view.findViewById(R.id.okButton);
        button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onOKClick();
			}            	
        });

        button = (ImageButton)view.findViewById(R.id.selectFolder);
        button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onSelectFolder();
			}            	
        });        

        // Each radio button calls onSwitch, which refills the path box and toggles editing for
        // that type.
        RadioButton rbutton = (RadioButton)view.findViewById(R.id.internal);
        
        rbutton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				onSwitch(INTERNAL);
			}
        });
        
        rbutton = (RadioButton)view.findViewById(R.id.external);
        rbutton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				onSwitch(EXTERNAL);
			}
        });

        rbutton = (RadioButton)view.findViewById(R.id.usedDefined);
        rbutton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				onSwitch(USER_DEFINED);
			}
        });
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Runs after the listeners are attached, so the radios and the path box start in the
        // stored state.
        LoadData(view, pref);        
	}
	
	private int getPathType()
    {
        RadioButton internal = (RadioButton)mDlgView.findViewById(R.id.internal);
        if (internal.isChecked())
            return INTERNAL;
        
        RadioButton external = (RadioButton)mDlgView.findViewById(R.id.external);
        if (external.isChecked())
            return EXTERNAL;
        
        RadioButton userDefined = (RadioButton)mDlgView.findViewById(R.id.usedDefined);
        if (userDefined.isChecked())
            return USER_DEFINED;

        // INTERNAL is also the fallback when no radio is checked.
        return INTERNAL;
    }
	    
	private void onOKClick()
	{
		String path = mPathEdit.getText().toString();
		int type = getPathType();

		// An empty box falls back to the default folder; other text is normalised by
		// FolderSelectDlg.getCheckedPath.
		if (path.length() == 0) 
			path = GetDataDefaultDirectory();
		else
			path = FolderSelectDlg.getCheckedPath(path);

		// For INTERNAL and EXTERNAL the box holds the slot path set by onSwitch; isStorageOK also
		// creates the folder when it is missing.
		if (!isStorageOK(path)) {
			InfoEngine.toast(getContext(), R.string.DataFolderDlg_error, Toast.LENGTH_LONG);
			return;
		}

		switch (type) {
			case INTERNAL:
			case EXTERNAL:
				// Only the type is saved here; the stored user path is left as it was.
				SaveDataPathToPref(PreferenceManager.getDefaultSharedPreferences(getContext()), "", type);
				break;

			case USER_DEFINED:
				// Only user folders get a write probe; a failure keeps the dialog open without
				// saving.
				if (!canWrite(path)) {
					InfoEngine.toast(getContext(), R.string.DataFolderDlg_noWriteRights, Toast.LENGTH_LONG);
					return;
				}

				SaveDataPathToPref(PreferenceManager.getDefaultSharedPreferences(getContext()), path, type);
				break;
		}

		try {
			// The dialog closes only after a save; every error branch above has already returned.
			getDialog().dismiss();
		}
		catch (Exception e) {
		}
	}

	public static boolean canWrite(String path)
	{
		try {
			// Opening for write creates or truncates __test__.tmp; any failure to open gives
			// false, while close errors are ignored.
			File test = new File(path + "/__test__.tmp");
			FileOutputStream out = new FileOutputStream(test, false);

			try {
				out.close();
			}
			catch (IOException e) {
			}
			test.delete();
			return true;
		}
		catch (Exception e) {
		}
		return false;
	}      

	private void onSelectFolder()
	{
		new FolderSelectDlg(getContext(), mPathEdit.getText().toString(),
				getContext().getString(R.string.FolderSelectDlg_Header),
				new FolderSelectDlg.FolderSelectedListener()
        {
			@Override
			public void folderSelected(String folder) 
			{
				mPathEdit.setText(folder);	
			}
        },
        mHideUI).show();
	}

	private void enableFolderEdit(boolean enable)
	{
		mPathEdit.setEnabled(enable);
		mPathButton.setEnabled(enable);
	}

	private static boolean isStorageOK(String path)
	{
		if (path.length() < 0)
			return false;

		try {
			// A missing folder is created; true only if afterwards the path exists and is a
			// directory.
			File dir = new File(path);
			if (!dir.exists())
				dir.mkdirs();                    
			if (dir.exists() && dir.isDirectory())
				return true;
		}
		catch (Exception e) {
		}
		return false;
	}

	private void onSwitch(int id)
	{
		switch (id) {
			case USER_DEFINED:
				mPathEdit.setText(mPaths[USER_DEFINED]);
				mDeleteInfo.setText(R.string.DataFolderDlg_UserDefinedInfo);
				enableFolderEdit(true);
				mSDCardInfo.setVisibility(View.GONE);
				break;

			case INTERNAL:
				mPathEdit.setText(mPaths[INTERNAL]);
				mDeleteInfo.setText(R.string.DataFolderDlg_InternalInfo);
				// A slot whose folder cannot be made, including an empty one, disables its radio
				// button.
				if (!isStorageOK(mPaths[INTERNAL]))
					((RadioButton)mDlgView.findViewById(R.id.internal)).setEnabled(false);

				enableFolderEdit(false);
				mSDCardInfo.setVisibility(View.GONE);
				break;

			case EXTERNAL:
				mPathEdit.setText(mPaths[EXTERNAL]);
				// The external choice reuses the internal info text but also shows the SD card
				// note.
				mDeleteInfo.setText(R.string.DataFolderDlg_InternalInfo);
				if (!isStorageOK(mPaths[EXTERNAL]))
					((RadioButton)mDlgView.findViewById(R.id.external)).setEnabled(false);

				enableFolderEdit(false);
				mSDCardInfo.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	private void displayFreeSpace(RadioButton radio, int labelId, String path, boolean goUp)
	{
		String sLabel = getContext().getString(labelId);
		
		if (path.length() <= 0) {
			radio.setText(sLabel);
			return;
		}
		
		try {
			if (goUp) {
				// With goUp, the app suffix is cut off so sizes are measured on the volume root;
				// an idx of 3 or less shows the bare label.
				int idx = path.indexOf(ANDROID_DATA_FOLDER);
				if (idx <= 3) {
					radio.setText(sLabel);
					return;
				}
				else
					path = path.substring(0, idx - 1);
			}
			
			float freeSpace = AppUtils.getAvailableBytes(path);
			float wholeSpace = Tools.GetWholeSpace(path);
			if ((freeSpace > 0) && (wholeSpace > 0)) {
				// Total comes before free; both are divided by 1,024,000,000, so 32,768,000,000
				// bytes prints as "32.0". Sizes appear only when both values are positive.
				sLabel = String.format("%s  (%.1f / %.1f GB)", sLabel,
						wholeSpace / (1024.0f * 1000.0f * 1000.0f), 
						freeSpace / (1024.0f * 1000.0f * 1000.0f));	
			}
		}
		catch (Exception e) {
		}		
		radio.setText(sLabel);		
	}

	private void LoadData(View view, SharedPreferences pref)
	{
		// Each type is switched once so every radio is checked and disabled if its folder is
		// unusable; the final onSwitch below then leaves the box showing the stored type.
		onSwitch(USER_DEFINED);
		onSwitch(INTERNAL);
		onSwitch(EXTERNAL);
		
		RadioButton rbutton = (RadioButton)view.findViewById(R.id.internal);
		displayFreeSpace(rbutton, R.string.DataFolderDlg_Internal, mPaths[INTERNAL], true);
		rbutton = (RadioButton)view.findViewById(R.id.external);
		displayFreeSpace(rbutton, R.string.DataFolderDlg_External, mPaths[EXTERNAL], true);

		int type = getFolderType(pref);
		switch (type) {
			// The GPS_ILS_VOR type is shown as the user-defined choice, since both share one path.
			case GPS_ILS_VOR:
			case USER_DEFINED:
				rbutton = (RadioButton)view.findViewById(R.id.usedDefined);
				rbutton.setChecked(true);
				onSwitch(USER_DEFINED);
				break;
				
			case INTERNAL:
				rbutton = (RadioButton)view.findViewById(R.id.internal);
				rbutton.setChecked(true);
				onSwitch(INTERNAL);
				break;
				
			case EXTERNAL:
				rbutton = (RadioButton)view.findViewById(R.id.external);
				rbutton.setChecked(true);
				onSwitch(EXTERNAL);
				break;
		}
	}
}
