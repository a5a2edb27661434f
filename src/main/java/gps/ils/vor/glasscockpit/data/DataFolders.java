/*
 * Resolves the app's data root folder and builds each data sub-path (database, maps, documents,
 * elevation, temp, weather) from it. A static table holds one candidate root per location type.
 * initDataFolders fills it from preferences and the storage state, and getDataRoot reads the slot
 * chosen by dataLocationType, so path getters are meaningful only after initDataFolders.
 * loadFolderSettings clears the whole table, so calling it after initDataFolders undoes that
 * setup. useTempDatabase and restoreDatabaseFromTemp copy the main database to and from a temp
 * file, and getFifDatabasePath points at the temp copy while that mode is active.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import geo.NavItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class DataFolders
{
	/**
	 * Location types double as indexes into dataRootLocations; initDataFolders writes the same
	 * path to the FIF_DEFAULT and USER_DEFINED slots.
	 */
	public static final	int	FIF_DEFAULT		= 0;
	
	public static final int USER_DEFINED	= 1;
	public static final int INTERNAL		= 2;
	public static final int EXTERNAL		= 3;
	
	public static final String SD_DIRECTORY = "GPS_ILS_VOR";
	public static final String MAP_DIRECTORY = "Maps";
	private static final String RMAP_DIRECTORY = "RMapSQLite";
	public static final String DATABASE_DIR = "Database";

	public static final String AIRSPACE_THUMBNAILS_DIR = "AirspaceThumbnails";

	public static final String WEATHER_DIRECTORY = "Weather";
	public static final String TEMPLATES = "Templates";
	public static final String ROUTE_TEMPLATES = "Templates/Routes";
	private static final String MBTILES_DIRECTORY = "MBTiles";
	public static final String DOC_NAME = "Documents";
	public static final String DOC_SYSTEM_NAME = "Documents_system";

	public static final int DOC_USER = 1;
	public static final int DOC_SYSTEM = 2;
	public static final String PDF_NAME = "PDF";
	public static final String PDF_SYSTEM_NAME = "PDF_system";
	/**
	 * Set from the checkExternalStorage setting in loadFolderSettings. When false, initDataFolders
	 * skips the removable-card scan, so the external root can then come only from a removable
	 * primary storage.
	 */
	private static boolean checkExternalStorage = true;
	
	public static final String PATH_KEY = "ApplicationPath";
	public static final String PATH_TYPE_KEY = "DataFolderType";

	/**
	 * Appended to a storage root to form the app-specific folder; getExternalDataRoot and
	 * getInternalDataRoot split on it to get the storage root back.
	 */
	public static String ANDROID_DATA_FOLDER = "Android/data/gps.ils.vor.glasscockpit/files";

	private static final String HELPER_VIEW_DIR = "Helper";

	public static final String ELEV_DATA_DIR = "ElevationData";
	public static final String MAP_PICTURE_OVERLAY_DIR = "MapPictureOverlay";
	public static final String SECOND_120_DIR = "120second";
	public static final String SECOND_240_DIR = "240second";
	
	/**
	 * These start as the PDF names; initDataFolders replaces them with whatever
	 * resolveDocFolderName returns.
	 */
	public static	String		docSystemFolderName = PDF_SYSTEM_NAME;
	public static	String		docUserFolderName = PDF_NAME;

	private static final String MAP_ASSETS_CACHE = "MapAssetsCache";
	public static final  String SECOND_60_DIR = "60second";
	public static final  String SECOND_30_DIR = "30second";
	public static final  String SECOND_9_DIR = "9second";
	private static final String GOOGLE_DISK_RESTORE_DIR = "GoogleDiskData";
	public static final String SOUND_DIRECTORY = "Sounds";
	private static final String WEATHER_TILE_SERVER_DIRECTORY = "WeatherTileServers";

	// 0 -- default FIF location
	// 1 -- user defined location
	// 2 -- internal
	// 3 -- external

	private static final String [] dataRootLocations = {
		"", 
		"",
		"",   // internal
		""    // external
	};
	/**
	 * Used by getDataRoot as an index into dataRootLocations, so it must stay within 0..3;
	 * initDataFolders loads it from PATH_TYPE_KEY.
	 */
	private static int			dataLocationType = FIF_DEFAULT;
	/**
	 * True only after useTempDatabase has copied the main database; while it is true,
	 * getFifDatabasePath returns the temp file.
	 */
	private static boolean 	useTempDatabaseDir = false;

	
	public	DataFolders() 
	{		
	}

	public static String getRootLocation(int type)
	{
		return (dataRootLocations[type]);
	}

	public static String getRouteTemplatesDir ()
	{
		return (getDataRoot() + "/" + ROUTE_TEMPLATES);
	}

	/**
	 * Unlike getDataRoot, this maps FIF_DEFAULT to the user-defined slot and returns "/" for an
	 * unknown type instead of indexing the table.
	 */
	public static String getCurrentRootLocation()
	{
		switch (dataLocationType)
		{
		case FIF_DEFAULT:
		case USER_DEFINED:
			return dataRootLocations[USER_DEFINED];

		case INTERNAL:
			return dataRootLocations[INTERNAL];

		case EXTERNAL:
			return dataRootLocations[EXTERNAL];

		default:
			return "/";
		}
	}

	/**
	 * Always under the internal root, whatever location type is selected. mkdir makes only the
	 * last level, so if the internal root is missing, Temp stays absent and an empty path tells
	 * callers the temp database cannot be used.
	 */
	public static String getTempDatabasePath ()
	{
		File checkFile;
		String path = dataRootLocations[INTERNAL] + "/Temp";

		checkFile = new File (path);
		checkFile.mkdir();

		if (checkFile.exists())
			return (dataRootLocations[INTERNAL] + "/Temp/tempUsewrDatabase.db");
		
		return ("");
	}

	/**
	 * A failure of mkdirs is only logged; the Temp path under the current root is returned either
	 * way.
	 */
	public static String getTempDir ()
	{
		try
		{
			File file = new File(getDataRoot() + "/Temp");
			file.mkdirs();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return (getDataRoot() + "/Temp");
	}

	public static String getWeatherDir ()
	{
		return (getDataRoot() + "/" + WEATHER_DIRECTORY);
	}
	
	/**
	 * Order matters: the roots are set first, and then the document folder names and the Sounds
	 * folder are resolved under the root they select.
	 */
	public static void initDataFolders (Context context, SharedPreferences sharedPref)
	{		
		String path = sharedPref.getString(DataFolders.PATH_KEY, "");
		dataLocationType = sharedPref.getInt(DataFolders.PATH_TYPE_KEY, 0);

		File externalDir = context.getExternalFilesDir(null);
		
		// With no saved user folder, both the default and user slots get GPS_ILS_VOR in public
		// storage, e.g. /storage/emulated/0/GPS_ILS_VOR.
		if (path.isEmpty())
		{
			dataRootLocations [USER_DEFINED] = getDefaultDataRoot();
			dataRootLocations [FIF_DEFAULT] = getDefaultDataRoot();
		}
		else
		{
			dataRootLocations [USER_DEFINED] = path;
			dataRootLocations [FIF_DEFAULT] = path;
		}


		// Stays empty if getFilesDir throws; the branches below can still replace the internal
		// slot with public storage.
		String internalPath = "";
		try
		{
			internalPath = context.getFilesDir().getAbsolutePath();
		}
		catch (Exception e)
		{

		}

		boolean isExternalMemory = false;
		boolean isRemovable = false;
		boolean isWritable = false;
		String externalPath = "";
		String extremalSDPath = "";
		if (checkExternalStorage)
		{
			try
			{
				// Finds the first removable volume among the external cache dirs and keeps the
				// part before "/Android", e.g. /storage/ABCD-1234/Android/data/... gives
				// /storage/ABCD-1234. The volume counts only if listFiles can read it.
				File[] outputDirs = context.getExternalCacheDirs();
				for (File outputDir : outputDirs)
				{
					if (Environment.isExternalStorageRemovable(outputDir))
					{
						extremalSDPath = outputDir.getPath().split("/Android")[0];
						break;
					}
				}
				if (extremalSDPath.length() > 0)
				{
					File tmpFile = new File(extremalSDPath);
					isExternalMemory = tmpFile.listFiles() != null;
					tmpFile = null;
				}
			}
			catch (Exception e)
			{
				extremalSDPath = "";
				isExternalMemory = false;
			}
		}

		try
		{
			// Primary storage is writable only in the MEDIA_MOUNTED state; a read-only or any
			// other state leaves isWritable false.
			externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

			if (externalPath!= null && externalPath.length() > 0)
			{
				isRemovable = Environment.isExternalStorageRemovable();
				String state = Environment.getExternalStorageState();

				if (Environment.MEDIA_MOUNTED.equals(state))
				{
					isWritable = true;
				}
				else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
				{
					isWritable = false;
				}
			}
			else
			{
				isRemovable = false;
				isWritable = false;
			}
		}
		catch (Exception e)
		{
			isRemovable = false;
			isWritable = false;
			externalPath = "";
		}


		// The internal slot starts as the private files dir; the branches below may move it to
		// public storage and fill the external slot.
		dataRootLocations [INTERNAL] = internalPath;
		dataRootLocations [EXTERNAL] = "";
		
		if (isWritable)
		{
			if (isRemovable)
			{
				// primary storage is removable, so it is used as external
				dataRootLocations [EXTERNAL] = externalPath + "/" + ANDROID_DATA_FOLDER;
			}
			else
			{
				// primary storage is built in; a removable card, if any, is external
				dataRootLocations [INTERNAL] = externalPath + "/" + ANDROID_DATA_FOLDER;
				if (isExternalMemory)
				{
					dataRootLocations [EXTERNAL] = extremalSDPath + "/" + ANDROID_DATA_FOLDER;
				}
			}
		}
		else if (isExternalMemory)
		{
			// When primary storage is not writable, only a readable removable card can become the
			// external root.
			dataRootLocations [EXTERNAL] = extremalSDPath + "/" + ANDROID_DATA_FOLDER;
		}

		// This must follow the root setup, because resolveDocFolderName looks under getDataRoot,
		// where it may rename an old PDF folder.
		docSystemFolderName = resolveDocFolderName(DataFolders.PDF_SYSTEM_NAME, DataFolders.DOC_SYSTEM_NAME);
		docUserFolderName = resolveDocFolderName(DataFolders.PDF_NAME, DataFolders.DOC_NAME);

		// Sounds 

		try
		{
			String name = getDataRoot() + "/" + DataFolders.SOUND_DIRECTORY;
			File soundDir = new File (name);
			// The folder and readme are created only when the folder is missing, so later starts
			// leave an existing readme untouched.
			if (!soundDir.exists ())
			{
				soundDir.mkdirs();
				try
				{
					PrintWriter writer = new PrintWriter (name + "/readme.txt");
					writer.println("You can use your own sounds if you copy here mp3 file(s).\n" +
					"Name of the file(s) must match names below:\n\n" +

					"downloading_finished.mp3\n" +
					"important_information.mp3\n" +
					"inner_marker.mp3\n" +
					"long_tap_beep.mp3\n" +
					"middle_marker.mp3\n" +
					"outer_marker.mp3\n");
					writer.close();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// DataLocation holds the same folders for its callers (NOTAM and weather tile files)
		DataLocation.loadDataLocationFromPref(context, sharedPref);
	}


	/**
	 * Resets temp-database mode and every root, then reads checkExternalStorage from the
	 * packageName_preferences file.
	 */
	public static void loadFolderSettings (FIFActivity parent)
	{		
		useTempDatabaseDir = false;
		dataRootLocations[FIF_DEFAULT] = "";
		dataRootLocations[USER_DEFINED] = "";
		dataRootLocations[INTERNAL] = "";
		dataRootLocations[EXTERNAL] = "";

		SharedPreferences settings = parent.getSharedPreferences ((parent.getPackageName() + "_preferences"), Context.MODE_PRIVATE); 

		checkExternalStorage	= settings.getBoolean ("checkExternalStorage", true);

		int licence = FIFActivity.RESULT_LICENCE;

		// at first start use the internal folder as default
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(parent);
		// Runs only when LaunchCount is 0 and the stored type is FIF_DEFAULT or absent; commit
		// writes synchronously.
		if (sharedPref.getInt("LaunchCount", 0) == 0)
			if (sharedPref.getInt(DataFolders.PATH_TYPE_KEY, DataFolders.FIF_DEFAULT) == DataFolders.FIF_DEFAULT)
			{
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt(DataFolders.PATH_TYPE_KEY, DataFolders.INTERNAL);
				editor.commit();
			}
	}

	/**
	 * The path is saved only for USER_DEFINED, so other types keep the old stored path. Nothing in
	 * memory changes until initDataFolders runs again.
	 */
	public static void saveFolderSettings (SharedPreferences sharedPref, String newPath, int pathType)
	{
		SharedPreferences.Editor editor = sharedPref.edit();
		if (pathType == DataFolders.USER_DEFINED)
			editor.putString(DataFolders.PATH_KEY, newPath);
		editor.putInt(DataFolders.PATH_TYPE_KEY, pathType);

		editor.commit();
	}

	/**
	 * The source path is read before the flag is set, so it names the main database. If the copy
	 * fails, the flag stays false and nothing changes.
	 */
	public static void useTempDatabase()
	{
		String tempdbPath = getTempDatabasePath();
		if (tempdbPath.isEmpty())
			return;

		String fifdbPath = getFifDatabasePath();
		Log.d ("AAA", "1 tempdbPath = " + tempdbPath);
		Log.d ("AAA", "1 fifdbPath = " + fifdbPath);

		File source = new File (fifdbPath);
		File destination = new File (tempdbPath);

		if (AppUtils.copyFile(source, destination))
		{
			useTempDatabaseDir = true;
		}
	}

	/**
	 * Clears the flag first so that getFifDatabasePath names the main database as the copy target;
	 * with copy false, the temp changes are simply dropped.
	 */
	public static void restoreDatabaseFromTemp (boolean copy)
	{
		if (!useTempDatabaseDir)
			return;
		useTempDatabaseDir = false;

		if (copy)
		{
			String tempdbPath = getTempDatabasePath();
			if (tempdbPath.isEmpty())
				return;

			String fifdbPath = getFifDatabasePath();
			Log.d("AAA", "2 tempdbPath = " + tempdbPath);
			Log.d("AAA", "2 fifdbPath = " + fifdbPath);

			File source = new File(tempdbPath);
			File destination = new File(fifdbPath);

			if (AppUtils.copyFile(source, destination))
			{
				Log.d("AAA", "Copy temp tu normal OK");
			}
			else
			{ 
				Log.d("AAA", "Copy temp tu normal Failed");
			}
		}

	}

	/**
	 * Recurses through subfolders and deletes files whose names end in "-journal". A folder that
	 * cannot be listed is skipped, and a failed delete does not stop the walk.
	 */
	public static void deleteJournalFiles (File dir) 
	{
		if (!dir.isDirectory()) 
		{
			return;
		}

		final File[] files = dir.listFiles();
		if (files == null) 
		{
			return;
		}

		for (final File file : files) 
		{
			if (file.isDirectory()) 
			{
				deleteJournalFiles(file);
			}
			else if (file.getName().endsWith("-journal")) 
			{
				try 
				{
					file.delete();
				}
				catch (Exception e) 
				{
					Log.e ("AAA", "deleteDatabaseJournalFiles: nelze smazat " + file.getAbsolutePath(), e);
				}
			}
		}

	}

	/**
	 * Creates the folder if needed; errors are only logged and the path is returned anyway.
	 */
	public static String getAirspaceThumbnailsDir ()
	{
		try
		{
			File file = new File(getDataRoot() + "/" + AIRSPACE_THUMBNAILS_DIR);
			file.mkdirs();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return (getDataRoot() + "/" + AIRSPACE_THUMBNAILS_DIR);
	}

	public static String getDefaultDataRoot()
	{
		return (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SD_DIRECTORY);
	}
	
	public static int getDataLocationType()
	{
		return (dataLocationType);
	}

	public static String getDataRoot()
	{
		return (dataRootLocations[dataLocationType]);
	}

	public static String getDatabaseDir ()
	{
		return (getDataRoot() + "/" + DATABASE_DIR);
	}

	/**
	 * In temp mode this path matches the one getTempDatabasePath builds under the internal root.
	 */
	public	static String getFifDatabasePath()
	{
		if (useTempDatabaseDir)
			return (dataRootLocations [INTERNAL] + "/Temp/tempUsewrDatabase.db");
		return (getDataRoot() + "/" + DATABASE_DIR + "/" + "gpsilsvor.db");
	}

	
	/**
	 * Any value other than DOC_SYSTEM, including DOC_USER, selects the user folder.
	 */
	public static String getDocDir (int docType)
	{
		if (docType != DOC_SYSTEM)
			return (getDataRoot() + "/" + docUserFolderName);
		
		return (getDataRoot() + "/" + docSystemFolderName);
	}

	/**
	 * Returns newName unless a rename was needed and failed. For example, with only PDF_system
	 * present, it is renamed to Documents_system and that name is returned; if the rename fails,
	 * PDF_system is kept.
	 */
	public static String resolveDocFolderName (String oldName, String newName)
	{
		File docUserDir = new File(getDataRoot() + "/" + newName);
		if (!docUserDir.exists())
		{
			File oldDir = new File (getDataRoot() + "/" + oldName);
			if (oldDir.exists())
			{
				if (!oldDir.renameTo(docUserDir))
					return (oldName);
			}
		}
		return (newName);
	}

	public static String getElevationData120Dir ()
	{
		return (getDataRoot() + "/" + ELEV_DATA_DIR + "/" + SECOND_120_DIR);
	}

	public static String getElevationData240Dir ()
	{
		return (getDataRoot() + "/" + ELEV_DATA_DIR + "/" + SECOND_240_DIR);
	}

	public static String getElevationDataDir ()
	{
		return (getDataRoot() + "/" + ELEV_DATA_DIR);
	}
	
	public static String getElevationData30Dir ()
	{
		return (getDataRoot() + "/" + ELEV_DATA_DIR + "/" + SECOND_30_DIR);
	}

	public static String getElevationData60Dir ()
	{
		return (getDataRoot() + "/" + ELEV_DATA_DIR + "/" + SECOND_60_DIR);
	}

	public static String getElevationData9Dir ()
	{
		return (getDataRoot() + "/" + ELEV_DATA_DIR + "/" + SECOND_9_DIR);
	}

	/**
	 * Strips the app folder suffix, so
	 * /storage/ABCD-1234/Android/data/gps.ils.vor.glasscockpit/files gives /storage/ABCD-1234; a
	 * root without that suffix comes back whole.
	 */
	public static String getExternalDataRoot ()
	{
		if (TextUtils.isEmpty(dataRootLocations [EXTERNAL]))
			return ("");
		return (dataRootLocations [EXTERNAL].split ("/" + ANDROID_DATA_FOLDER)[0]);
	}


	public static String getFlightPlansDbPath()
	{
		return (getDatabaseDir() + "/flight_plans.db");
	}
	
	/**
	 * Returns an empty path only when creating the folder throws; a false result from mkdirs still
	 * returns the path.
	 */
	public static String getGoogleDiskDataDir()
	{
		try
		{
			File file = new File(getDataRoot() + "/Temp/" + GOOGLE_DISK_RESTORE_DIR);
			file.mkdirs();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return ("");
		}
		return (getDataRoot() + "/Temp/" + GOOGLE_DISK_RESTORE_DIR);
	}

	public static String getInternalDataRoot ()
	{
		if (TextUtils.isEmpty(dataRootLocations [INTERNAL]))
			return ("");
		return (dataRootLocations [INTERNAL].split ("/" + ANDROID_DATA_FOLDER)[0]);
	}

	public static String getLogbookDbPath()
	{
		return (getDatabaseDir() + "/logbook.db");
	}

	public static String getMBTilesDir ()
	{
		return (getMapsDir() + "/" + MBTILES_DIRECTORY);
	}

	/**
	 * The check ignores case, so "Alps.MBTILES" goes to the MBTiles folder and anything else to
	 * the RMap folder.
	 */
	public static String getMapFileDir (String localFile)
	{
		if (localFile.toLowerCase().endsWith("mbtiles"))
			return (getMBTilesDir());
		else
			return (getRMapDir());
	}

	public static  String getMapPictureOverlayDir()
	{
		try
		{
			File file = new File(getDataRoot() + "/" + MAP_PICTURE_OVERLAY_DIR);
			file.mkdirs();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return (getDataRoot() + "/" + MAP_PICTURE_OVERLAY_DIR);
	}

	public static String getMapsDir ()
	{
		return (getDataRoot() + "/" + MAP_DIRECTORY);
	}

	/**
	 * An empty relPath derives the folder from the name: "KJFK.pdf" goes to K and "LKPR.pdf" to
	 * LK. Names under two characters give an empty result instead of a path.
	 */
	public	static String getMapFilePath (int docTyp, String relPath, String name)
	{
		String folder;

		if (relPath.isEmpty())
		{
			String airacCycle = NavItem.EXPORT_AIRAC_CYCLE;
			String code;
			if (name.length() < 2)
				code = "";
			else if (name.charAt(0) == 'K')
				code = "K";
			else
				code = name.substring(0, 2);

			if (code.length() == 0)
				return ("");

			folder = code;
		}
		else
			folder = relPath;

		return (getDocDir(docTyp) + "/" + folder + "/" + name);
	}

	public static String getRMapDir ()
	{
		return (getMapsDir() + "/" + RMAP_DIRECTORY);
	}

}
