/*
 * Downloads zipped navigation data, unpacks its CSV and KML files into the temp directory and
 * imports them into NavDatabase country by country. runImport reads the files that
 * downloadDatabase leaves there: it creates folders, drops indexes, runs the per-kind import
 * methods, rebuilds indexes, runs checks and records versions. All import methods share the
 * checkedImported counters, the errorCode slot and the static
 * DownloadNavDatabase.finishImportThread cancel flag, which is polled throughout. Long insert runs
 * are split into transactions by commitAndReopenDatabase, and two folder caches let repeated lines
 * skip folder inserts.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.vhf.VhfList;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceKmlImporter;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceRefList;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.ActivityActions;
import gps.ils.vor.glasscockpit.tools.AiracImportOptions;
import gps.ils.vor.glasscockpit.tools.CodeName;
import gps.ils.vor.glasscockpit.tools.FileDownloader;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import geo.NavItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

//*************************************************************************
// NavDatabaseImporter
//*************************************************************************
public final class NavDatabaseImporter
{
	/**
	 * Context for strings, preferences and toasts, passed along with every progress call.
	 */
	private final Activity			activity;
	/**
	 * Progress sink that every step reports to, each time with the activity passed along.
	 */
	private final ActivityActions progress;
	/**
	 * Chooses which kinds are imported and supplies the country list, the built number and the
	 * AIRAC cycle written into the version rows.
	 */
	private final AiracImportOptions options;		// import settings
	/**
	 * Fixed in the constructor; runImport uses it to switch to the temporary database and to
	 * restore from it afterwards.
	 */
	private final boolean useTempDatabaseForImport;
	// setting: address of the folder the nav database files are downloaded from
	public static final String SERVER_URL_KEY = "NavDatabaseImporter.serverUrl";

	/**
	 * checkedImported[0] counts lines read and [1] lines imported, across all import steps of one
	 * run; runImport sets both to zero at its start.
	 */
	int[] checkedImported = new int[2];
	/**
	 * One-element array so the import methods can report an error code back through a parameter;
	 * runImport clears it at the start of each run.
	 */
	int[] errorCode = new int[1];
	// elapsed import time
	int elapsedHour = 0;
	/**
	 * elapsedHour and elapsedMinute are set only after a successful run and keep their earlier
	 * values otherwise.
	 */
	int elapsedMinute = 0;
	/**
	 * Set once runImport gets past the import steps, whether they succeeded or not; it stays false
	 * when the database cannot be opened or folder setup fails.
	 */
	boolean finishedWholeRun = false;

	// used to avoid inserting the same folder into the database for every item
	private String insertNewAirportPath = "";
	/**
	 * Last airport folder path and name inserted by importAirports, compared without regard to
	 * case so that repeated lines skip the folder insert.
	 */
	private String insertNewAirportFolder = "";
	private String insertNewTWPTPath = "";
	/**
	 * The same kind of cache for insertTwptFolder, shared by the marker import and the airport
	 * subfolders.
	 */
	private String insertNewTWPTFolder = "";

	/**
	 * Stores the collaborators and fixes the temp-database choice at construction, so a later
	 * change of data location type does not affect this instance.
	 */
	public NavDatabaseImporter(Activity activity, ActivityActions progress,
			AiracImportOptions options)
	{
		super();
		this.activity = activity;
		this.progress = progress;
		this.options = options;
		// Only data location type 2 writes straight into the live database; every other type
		// imports into a temporary copy.
		if(DataFolders.getDataLocationType() != 2)
			useTempDatabaseForImport = true;
		else
			useTempDatabaseForImport = false;
	}

	// Static accessors for the activity and progress of a dialog
	public static Activity getActivity(NavDatabaseImporter dialog) {
		return dialog.activity;
	}

	public static ActivityActions getProgress(NavDatabaseImporter dialog) {
		return dialog.progress;
	}
	
	/**
	 * Removes the nine extracted import files from the temp directory; File.delete returns false
	 * for a missing file, so files that are not there are skipped silently.
	 */
	public static void deleteOldCsvFiles() {
		File f = null;
		f = new File(DataFolders.getTempDir() + "/" + "merged_airports_utf.csv");
		f.delete();
		f = new File(DataFolders.getTempDir() + "/" + "defaultvhfs.csv");
		f.delete();
		f = new File(DataFolders.getTempDir() + "/" + "holdingpatterns.csv");
		f.delete();
		f = new File(DataFolders.getTempDir() + "/" + "markers.csv");
		f.delete();
		f = new File(DataFolders.getTempDir() + "/" + "navaids.csv");
		f.delete();
		f = new File(DataFolders.getTempDir() + "/" + "obstacles.csv");
		f.delete();
		f = new File(DataFolders.getTempDir() + "/" + "waypoints.csv");
		f.delete();
		f = new File(DataFolders.getTempDir() + "/" + "waypoints1.csv");
		f.delete();
		f = new File(DataFolders.getTempDir() + "/" + "airspaces.kml");
		f.delete();		
	}
	
	/**
	 * Downloads one archive into the temp directory, extracts its CSV and KML entries next to it
	 * and deletes the archive. It returns true only when all of that finished without a cancel.
	 * With options.useDownloaded it returns true at once, and showProgress is only passed on to
	 * the progress listener.
	 */
	public boolean downloadDatabase(String filename, boolean showProgress) {
		String path, downloadURL;
		boolean ok = true;
		
		// When the user chose already downloaded files, nothing is fetched and the CSV/KML files
		// in the temp directory are used as they are.
		if (options.useDownloaded) return true;
		// Without a network, a toast is shown and false is returned before anything is written.
		boolean isNetwork = DownloadNavDatabase.isNetworkAvailable(activity);
		if (!isNetwork) {
			InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
					activity.getString(R.string.dialogs_InternetError));
			return false;
		} else {
			progress.notifyMessage(activity, activity.getString(R.string.dialogs_Downloading) + " " + filename);
			path = DataFolders.getTempDir();
			// The server address is read from preferences under SERVER_URL_KEY, with a built-in
			// default, and the file name is appended after a slash.
			downloadURL = PreferenceManager.getDefaultSharedPreferences(activity)
					.getString(SERVER_URL_KEY, "https://maps.navdata.example/nav/v1") + "/" + filename;
			// One-element array so the download and its listener share the cancel flag; it starts
			// from the current cancel state.
			boolean waitingForDownload[] = { DownloadNavDatabase.finishImportThread };
			// The call returns only when the download has ended, since its result decides whether
			// unzipping starts.
			OperationResult result = FileDownloader.download(path, filename, downloadURL, waitingForDownload, 
					new NavDbProgressListener(this, waitingForDownload, filename, showProgress));
			// A successful download still counts as failed if the import was cancelled meanwhile.
			if (result.isSuccess()) ok = !DownloadNavDatabase.finishImportThread;
			else {
				ok = false;
				// Result code CANCELED and a cancelled import get no error toast; every other failure
				// is logged and shown.
				if (result.getCode() != OperationResult.CANCELED && !DownloadNavDatabase.finishImportThread) {
					Log.e("AAA", "Nav database download failed: " + filename + ", " + result.getMessage());
					InfoDialogManager.showToastResourceOnUi(activity, R.string.FIFActivity_DownloadError,
							Toast.LENGTH_LONG);
				}
			}
		}
		if (ok) {
			progress.notifyStop(activity, R.string.FIFActivity_Unzipping);
			FileInputStream fis = null;
			try {
				// The archive is opened again from disk by name, so it must have been saved under
				// filename in the temp directory.
				fis = new FileInputStream(DataFolders.getTempDir() + "/" + filename);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
						activity.getString(R.string.FIFActivity_UnzipError));
				return false;				
			}	
			// Entries are read one after another; each kept entry is written under its own name in
			// the temp directory and replaces any earlier file of that name.
			ZipInputStream zin = new ZipInputStream(fis);     
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					String unzipFileName = ze.getName();
					// Only .csv and .kml entries are extracted; every other entry is skipped
					// without being written.
					if (!FileOpenActivity.endsWithIgnoreCase(unzipFileName, ".csv")
							&& !unzipFileName.toLowerCase().endsWith(".kml".toLowerCase())) {
						zin.closeEntry();
						continue;
					}
					byte[] buffer = new byte[32768];
					progress.notifyStop(activity, R.string.FIFActivity_Unzipping);
					File unzipFile = new File(DataFolders.getTempDir(), unzipFileName);
					String canonicalPath = unzipFile.getCanonicalPath();
					// Resolves ".." parts in the entry name, so an entry that would land outside
					// the temp directory is refused and the whole unzip aborts with an error
					// toast.
					if (!canonicalPath.startsWith(new File(DataFolders.getTempDir()).getCanonicalPath())) {
						Log.d("AAA", "DownloadNavDatabase Traversal Vulnerability, " + canonicalPath);
						throw new SecurityException("Traversal Vulnerability, \n" + canonicalPath
								+ "\n\n" + DataFolders.getTempDir());
					}
					FileOutputStream fout = new FileOutputStream(unzipFile); 
					int bytesRead;
					while ((bytesRead = zin.read(buffer)) != -1) {
						// Cancellation is checked per 32 KB buffer, so a large entry stops
						// quickly; the partly written file is left in the temp directory and the
						// zip itself is not deleted.
						if (DownloadNavDatabase.finishImportThread) {
							fout.close(); 
							zin.close();
							return false;
						}
						fout.write(buffer, 0, bytesRead);
					}
					fout.close();  
					// closeEntry moves the stream on to the next entry header, so the outer loop
					// can read it.
					zin.closeEntry();
				}
				zin.close();
			} catch (IOException e) {
				// A read or write error on any entry aborts the whole unzip; entries already
				// extracted stay in the temp directory.
				e.printStackTrace();
				try {
					zin.close();
				} catch (IOException e1) {	}
				InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
						activity.getString(R.string.FIFActivity_UnzipError));
				return false;
			} catch (SecurityException e) {
				// A refused entry path ends up here, and its message, which names the resolved
				// path and the temp directory, is appended to the toast.
				e.printStackTrace();
				try {
					zin.close();
				} catch (IOException e1) {	
					e1.printStackTrace();
				}
				InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
						activity.getString(R.string.FIFActivity_UnzipError) + "\n\n" + e.getMessage());
				return false;
			}
			// The zip is deleted only after every entry was extracted; on any failure above it
			// stays in the temp directory.
			File f = new File(DataFolders.getTempDir() + "/" + filename);
			f.delete();
			return true;
		}
		// Reached only when the download failed or was cancelled.
		return false;
	}
	
	
	/**
	 * Runs the whole import: creates folders, loads each enabled CSV/KML kind, checks the data and
	 * records versions. Returns false on any failure or cancel; errorCode[0] is 6 when the
	 * database could not be reopened and 5 when the import was cancelled.
	 */
	public boolean runImport(long startTime)
	{
		// The in-progress flag and the temporary database are both undone at the end of this
		// method on every path, including a failed open.
		NavDatabase.setImportInProgress(true);
		// Unless the data location type is 2, the import goes into a temporary
		// database that is restored afterwards.
		if(useTempDatabaseForImport)
			DataFolders.useTempDatabase();

		// startTime1 times only this method for the log line at the end, while the caller's
		// startTime drives the elapsed time stored for the user.
		long startTime1 = SystemClock.elapsedRealtime();
		NavDatabase db;
		boolean ok = true;
		int i;
		
		// Reset at each run, so a code left over from an earlier run is not reported again.
		errorCode[0] = 0;

		// statistics
		checkedImported[0] = 0;
		checkedImported[1] = 0;

		// Country name, code
		ArrayList<CodeName> codeList = new ArrayList<CodeName>();
		// One NavDatabase object serves the whole run; every reopen closes and opens this same
		// object.
		db = new NavDatabase();
		// If the database cannot be opened at all, no step runs and only an opening error toast is
		// shown.
		if(db.openDatabase(activity, true))
		{
			AirspaceRefList airspaceList = new AirspaceRefList();
			// Loaded before any country's airspaces are deleted, and saved again after the KML
			// import near the end.
			if (options.importAirspaces) airspaceList.load(db);

			progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_PreparingFolders) + "\n" +
					activity.getString(R.string.dialogs_PleaseWait));
			// Stays false when the root folder insert fails or the country loop stops early.
			boolean foldersCreated = false;
			// The root folder must exist before any country folder; if it cannot be created, no
			// folders are made and the import fails.
			if (db.insertFolder("", "World database", true, "" , -1) != -1) {
				// countryList holds name;code pairs, e.g. "Austria;LO;Germany;ED" gives two
				// entries. An odd trailing token is ignored.
				String[] temp = options.countryList.split("[;]");
				int countryCount = temp.length / 2;
				for (i = 0; i < countryCount; i++) {
					CodeName countryCode = new CodeName();
					countryCode.name = temp[i * 2];
					countryCode.code = temp[i * 2 + 1];
					codeList.add(countryCode);
				}
				String pathHelper = "";
				int c = codeList.size();
				CodeName countryCode;
				for (i = 0; i < c; i++) {
					countryCode = codeList.get(i);
					String code = countryCode.code;
					// Each country starts on a freshly reopened database; a failed reopen sets
					// errorCode[0] to 6 and stops the loop.
					if (!reopenDatabase(db, errorCode)) break;
					// The country code's existing airports, and then its airspaces, are deleted
					// before new data is loaded, so a re-import replaces them instead of adding to
					// them.
					if (options.importAirport) {
						db.deleteCountryAirports(code, true);
					}
					// The cancel flag is polled between each deletion and folder step, so a cancel
					// stops setup at the next check.
					if (DownloadNavDatabase.finishImportThread) break;
					if (options.importAirspaces) {
						db.deleteCountryAirspaces(code);
					}
					if (DownloadNavDatabase.finishImportThread) break;
					// Folder deletion and creation run only when the country name changes, so
					// consecutive entries with the same name (several codes for one country) share
					// one set of folders. Entries with the same name that are not consecutive are
					// deleted and created again.
					if (!pathHelper.equalsIgnoreCase(countryCode.name)) {
						pathHelper = countryCode.name;
						// The country folder under World database is inserted each time a new name
						// appears; a failure here ends folder setup.
						if (!reopenDatabase(db, errorCode) || db.insertFolder("World database", pathHelper, true, "", -1) == -1)
							break;
						if (options.importObstacles) {
							// Obstacles sit in one world-wide folder, yet it is deleted and
							// created again for each new country name.
							db.deleteFolder("World database", "Obstacles");
							if (db.insertFolder("World database", "Obstacles", true, "", -1) < 0) 
								break;
						}
						if (options.importFIX) {
							// Each enabled kind's subfolder is deleted and inserted again, and a
							// negative id from the insert ends folder setup.
							db.deleteFolder("World database/" + pathHelper, "WPTs");
							if (db.insertFolder("World database/" + pathHelper, "WPTs", true, "", -1) < 0)
								break;
						}
						if (DownloadNavDatabase.finishImportThread) break;
						if (options.importNavAid) {
							db.deleteFolder("World database/" + pathHelper, "Navaids");
							if (db.insertFolder("World database/" + pathHelper, "Navaids", true, "", -1) < 0)
								break;
						}
						if (DownloadNavDatabase.finishImportThread) break;
						if (options.importAirport) {
							db.deleteFolder("World database/" + pathHelper, "Airports");
							if (db.insertFolder("World database/" + pathHelper, "Airports", true, "", -1) < 0)
								break;
						}
						if (DownloadNavDatabase.finishImportThread) break;
						if (options.importIFR_HP) {
							db.deleteFolder("World database/" + pathHelper, "Holding patterns");
							if (db.insertFolder("World database/" + pathHelper, "Holding patterns", true, "", -1) < 0)
								break;
						}				
						if (DownloadNavDatabase.finishImportThread) break;
						if (DownloadNavDatabase.finishImportThread) break;
					}
				}
				// Any break above leaves i below c, so a cancel or database error during folder
				// setup counts as a folder creation error.
				foldersCreated = i >= c;
			}

			// The database is closed here; the temporary database and the import flag are dealt
			// with after the outer if.
			if (!foldersCreated) {
				db.close();
				InfoDialogManager.showToastResourceOnUi(activity, R.string.FIFActivity_FolderCreatingError,
						Toast.LENGTH_LONG);
				ok = false;
			} else {
				progress.notifyMessage(activity, activity.getString(R.string.dialogs_DroppingIndexes) + "\n" +
						activity.getString(R.string.dialogs_PleaseWait));
				// Indexes are dropped during the bulk inserts and rebuilt afterwards. Holding
				// patterns are imported only after the rebuild, because their import queries the
				// database for each line (countItems and the parser receives db).
				db.dropItemIndexes();
				db.dropFolderIndexes();
				db.dropVhfIndexes();

				// importing fix
				if (!DownloadNavDatabase.finishImportThread && options.importFIX 
						&& !importWaypoints(db, progress, codeList, checkedImported, errorCode, "waypoints.csv", true))
					ok = false;
				// This second pass reads waypoints1.csv with resetFlag false, after waypoints.csv
				// with true. A step that fails only clears ok, and the later steps still run
				// unless the cancel flag is set.
				if (!DownloadNavDatabase.finishImportThread && options.importFIX 
						&& !importWaypoints(db, progress, codeList, checkedImported, errorCode, "waypoints1.csv", false))
					ok = false;

				// importing navaids
				if (!DownloadNavDatabase.finishImportThread && options.importNavAid 
						&& !importNavaids(db, progress, codeList, checkedImported, errorCode))
					ok = false;

				// importing airports
				if (!DownloadNavDatabase.finishImportThread && options.importAirport 
						&& !importAirports(db, progress, codeList, checkedImported, options, errorCode))
					ok = false;

				// Markers are filed under airport folders, so they are imported after airports and
				// only when airports are enabled.
				if (!DownloadNavDatabase.finishImportThread && options.importAirport 
						&& !importMarkers(db, progress, codeList, checkedImported, errorCode))
					ok = false;

				// importing obstacles
				if (!DownloadNavDatabase.finishImportThread && options.importObstacles 
						&& !importObstacles(db, progress, codeList, checkedImported, errorCode))
					ok = false;

				progress.notifyMessage(activity, activity.getString(R.string.dialogs_RebuildingIndexes) + "\n" +
						activity.getString(R.string.dialogs_PleaseWait));
				// Indexes are rebuilt whether or not the steps above succeeded or were cancelled.
				db.createItemIndexes();
				db.createFolderIndexes();
				db.createVhfIndexes();

				// importing IFRHP
				if (!DownloadNavDatabase.finishImportThread && options.importIFR_HP 
						&& !importHoldingPatterns(db, progress, codeList, checkedImported, errorCode))
					ok = false;

				// Runway direction and marker beacon checks reopen the database before each
				// country, which keeps every country's work on a fresh connection.
				if (!DownloadNavDatabase.finishImportThread && options.importAirport) {
					if (reopenDatabase(db, errorCode)) {
						progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_CheckingRWYDir) + "\n" +
								activity.getString(R.string.dialogs_PleaseWait));
						// A reopen failure inside the loop skips the remaining countries and
						// clears ok, but the later checks still run.
						for (i = 0; i < codeList.size(); i++) {
							if (!reopenDatabase(db, errorCode)) {
								ok = false;
								break;
							}
							CodeName countryCode = codeList.get(i);
							progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_CheckingRWYDir) + "\n" +
									countryCode.code + "-" + countryCode.name + "\n" +
									activity.getString(R.string.dialogs_PleaseWait));
							db.checkRunwayDirections(activity, activity, progress, countryCode.code, countryCode.code, countryCode.name);
						}
					} else
						ok = false;
				}

				if (!DownloadNavDatabase.finishImportThread && options.importAirport) {
					if (!reopenDatabase(db, errorCode))
						ok = false;
					else {
						progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_CheckingAirports) + "\n" +
								activity.getString(R.string.dialogs_PleaseWait));
						// Airport checks run once for the whole database, not per country.
						db.checkAirports();
					}
				}

				if (!DownloadNavDatabase.finishImportThread && options.importAirport) {
					if (reopenDatabase(db, errorCode)) {
						for (i = 0; i < codeList.size(); i++) {
							if (!reopenDatabase(db, errorCode)) {
								ok = false;
								break;
							}
							CodeName countryCode = codeList.get(i);
							progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_CheckingMB) + "\n" +
									countryCode.code + "-" + countryCode.name + "\n" +
									activity.getString(R.string.dialogs_PleaseWait));
							db.checkMarkerBeacons(countryCode.code);						
						}
					} else
						ok = false;
				}

				// importing default vhf frequencies
				if (!DownloadNavDatabase.finishImportThread && options.importAirport) {
					progress.notifyMessage(activity, activity.getString(R.string.vhfList_SetingDefaultVHF) + "\n" +
							activity.getString(R.string.dialogs_PleaseWait));
					// Default VHF corrections come from defaultvhfs.csv in the temp directory;
					// they run only with the airport import and without a reopen first.
					if (!VhfList.importCorrectionsCsv(db, DataFolders.getTempDir(), "defaultvhfs.csv"))
						ok = false;
				}

				// building airspaces
				if (!DownloadNavDatabase.finishImportThread && options.importAirspaces) {
					progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_DroppingAirspaceIndexes) + "\n" +
							activity.getString(R.string.dialogs_PleaseWait)); 
					// Airspace indexes are dropped and rebuilt around the KML import, the same
					// pattern as the item indexes above.
					db.dropAirspaceIndexes();
					db.dropAirspacePointIndexes();
					if (!AirspaceKmlImporter.importKml(activity, progress, db,
							codeList, checkedImported, errorCode))
						ok = false;
					progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_RebuildingAirspaceIndexes) + "\n" +
							activity.getString(R.string.dialogs_PleaseWait));
					db.createAirspaceIndexes();
					db.createAirspacePointIndexes();
					// Saved even when the KML import failed.
					airspaceList.save(db);
				}

				// creating new version
				if (ok && !DownloadNavDatabase.finishImportThread && reopenDatabase(db, new int[1])) {
					// Reached only on full success, after a reopen that reports into a separate
					// array, so a failure there leaves errorCode alone. One version row is written
					// per distinct country name, all stamped with the same current time as airac.
					// For example, Germany;ED;Germany;ET gives one Germany row.
					long airac = System.currentTimeMillis();
					ArrayList<String> usedCountries = new ArrayList<String>();
					int c = codeList.size();
					i = 0;
					while (i < c) {
						CodeName countryCode = codeList.get(i);
						boolean isUsed = false;
						int usedCount = usedCountries.size();
						for (int k = 0; k < usedCount; k++) {
							if (usedCountries.get(k).equalsIgnoreCase(countryCode.name)) {
								isUsed = true;
								break;
							}
						}
						if (!isUsed) {
							db.insertVersion(options.builtNum, airac, countryCode.name,
									options.airacCycle);
							usedCountries.add(countryCode.name);
						}
						i++;
					}
				}

				db.close();
				
				finishedWholeRun = true;
				// A cancel that arrives during the final steps still turns the run into a failure.
				if (DownloadNavDatabase.finishImportThread) ok = false;
				
				if (ok) {					
					// Whole minutes since the caller's startTime, which includes the download,
					// e.g. 135 minutes gives 2 h 15 min.
					i = (int) ((SystemClock.elapsedRealtime() - startTime ) / 60000);
					elapsedMinute = i % 60;
					elapsedHour = i / 60;					
					
					SharedPreferences settings;
					SharedPreferences.Editor editor;
					settings = PreferenceManager.getDefaultSharedPreferences(activity);					
					i = options.builtNum;
					editor = settings.edit();
					// The built number of this import is stored only on success, and commit writes
					// it before returning.
					editor.putInt("LastImportedWorldDatabaseBuilt", i);
					editor.commit();
				} else 
					if (DownloadNavDatabase.finishImportThread) errorCode[0] = 5;
				
				// Called on success and on failure alike, after the database was closed.
				GlScreenRenderer.requestRenderIfDirty();

				// The extracted files are deleted after the run whether it succeeded or not,
				// unless the licence keeps import files.
				if (!LicenceManager.keepsImportFiles()) {
					deleteOldCsvFiles();
				}
			}
		}		
		else
		{
			ok = false;
			InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_DatabaseOpeningError,
					Toast.LENGTH_LONG);
		}
		Log.d("AAA", "ImportTime [s]: " +(SystemClock.elapsedRealtime() - startTime1)/1000);
		// ok is passed so that the restore knows whether the import succeeded.
		if(useTempDatabaseForImport)
			DataFolders.restoreDatabaseFromTemp(ok);
		NavDatabase.setImportInProgress(false);
		return ok;
	}

	/**
	 * Closes the database and opens it again, with one retry after 100 ms. On failure it sets
	 * errorCode[0] to 6 and shows a toast; the database is then left closed.
	 */
	public boolean reopenDatabase(NavDatabase db, int[] errorCode) {
		db.close();
		if (!db.openDatabase(activity, false)) {
			try {			
				// A failed open is retried once after a short pause; an interrupt during the pause
				// is ignored, and the retry still happens.
				Thread.sleep(100);
			} catch (InterruptedException e) {			
			}
			if (!db.openDatabase(activity, false)) {
				errorCode[0] = 6;
				InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
						activity.getString(R.string.FIFActivity_UnableReopenDatabase));
				return false;
			}
		}
		return true;
	}

	/**
	 * Like reopenDatabase, but commits the open transaction first and starts a new one afterwards,
	 * so a caller's insert loop continues inside a transaction. On failure no transaction is open.
	 */
	public boolean commitAndReopenDatabase(NavDatabase db, int[] errorCode) {
		// The commit comes before close, so the pending inserts are ended by a commit and not by
		// closing the connection.
		db.commitTransaction();			
		db.close();
		if (!db.openDatabase(activity, false)) {
			try {			
				Thread.sleep(100);
			} catch (InterruptedException e) {			
			}
			if (!db.openDatabase(activity, false)) {
				errorCode[0] = 6;
				InfoDialogManager.showToastResourceOnUi(activity, R.string.FIFActivity_UnableReopenDatabase,
						Toast.LENGTH_LONG);
				return false;
			}
		}
		db.beginTransaction();
		return true;
	}
	
	/**
	 * Remembers only the last folder created. A repeat of the same path and folder (ignoring case)
	 * skips the insert and returns 1 instead of a real id, so callers may only test the result
	 * against -1.
	 */
	public long insertTwptFolder(NavDatabase db, String aPath, String aFolder, boolean doCommit, int kind) {
		long id = -1;
		if (insertNewTWPTPath.equalsIgnoreCase(aPath) && insertNewTWPTFolder.equalsIgnoreCase(aFolder))
			id = 1;
		else {
			// Only a successful insert updates the cache, so a folder that failed is tried again
			// on the next line.
			id  = db.insertFolder(aPath, aFolder, doCommit, "", kind);
			if (id != -1) {
				insertNewTWPTPath = aPath;
				insertNewTWPTFolder = aFolder;
			}
		}
		return id;
	}
	
	/**
	 * Reads markers.csv line by line inside a transaction and files each parsed marker under its
	 * airport. It returns false on a missing file, a read error, a failed reopen or a cancel, and
	 * true once the whole file is read. The other import methods follow the same loop.
	 */
	public boolean importMarkers(NavDatabase db, ActivityActions progress, ArrayList<CodeName> codeList,
			int[] checkedImported, int[] errorCode) {
		progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_ImportingMarkers) + "\n" +
				activity.getString(R.string.dialogs_PleaseWait));

		long id = -1;
		BufferedReader in = null;
		NavItem item;
		String navLine;

		File file = new File(DataFolders.getTempDir() + "/" + "markers.csv");
		if (!file.exists()) {
			InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
					activity.getString(R.string.dialogs_FileOpenError) + " markers.csv");
			return false;
		}
		try {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(file);

			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
						activity.getString(R.string.dialogs_FileReadError) + " markers.csv");
				db.commitTransaction();
				return false;
			}			

			InputStreamReader isr = new InputStreamReader(fis);
			in = new BufferedReader(isr);

			try {
				// The transaction begun here is committed at the normal end, on cancel and on an
				// exception; when a reopen fails, none is left open.
				db.beginTransaction();
				
				while ((navLine = in.readLine()) != null) {
					// checkedImported[0] counts every line read and [1] only the lines inserted;
					// both arrays are shared by all import steps, so the counts run on across
					// files.
					checkedImported[0]++;
					item = new NavItem();
					String[] folder = new String[1];
					// parseMarkerLine also puts the country folder into folder[0], which together
					// with the airport icao builds the path.
					if (item.parseMarkerLine(navLine, codeList, folder)) {
						String airportPath = "World database/" + folder[0] + "/" + "Airports" + "/" +
								item.icao;
						// Markers go into a "TWPTs, VRPs, MBs" subfolder of their airport; a line
						// whose folder cannot be created is skipped without counting it as
						// imported.
						id = insertTwptFolder(db, airportPath, "TWPTs, VRPs, MBs", false, -1);
						if (id == -1) 
							continue;
						db.insertItem(airportPath + "/TWPTs, VRPs, MBs", item);
						checkedImported[1]++;
					}

					// Progress is refreshed every 67 lines to keep UI messages infrequent.
					if (checkedImported[0] % 67 == 0) progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_ImportingMarkers) + "\n" 
							+ activity.getString(R.string.FIFActivity_CheckedImported) + " " + checkedImported[0] + "/" + checkedImported[1] + "\n" + 
							activity.getString(R.string.dialogs_PleaseWait)); 

					// A commit is made every 1000 lines read, and another every 400 inserts. While
					// no new insert happens, checkedImported[1] stays at a multiple of 400, so
					// that check fires again on every following line.
					if (checkedImported[0] % 1000 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					if (checkedImported[1] % 400 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					// On cancel, what was inserted so far is committed, not rolled back.
					if (DownloadNavDatabase.finishImportThread) {
						db.commitTransaction();
						return false;
					}
				}

				// At the normal end of the file the remaining inserts are committed before true is
				// returned.
				db.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
						activity.getString(R.string.dialogs_FileReadError) + " markers.csv");
				db.commitTransaction();
				return false;
			}
		}
		finally {
			// The reader is closed in finally on every return, including the early returns inside
			// the loop; if opening failed, it is still null and nothing is closed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {					
				}
			}
		}
		return true;
	}
	
	/**
	 * Same loop as importMarkers for the one waypoint file named by mode. Every parsed item goes
	 * straight into its country's WPTs folder without creating any folder, and resetFlag is handed
	 * to parseWaypointLine.
	 */
	public boolean importWaypoints(NavDatabase db, ActivityActions progress, ArrayList<CodeName> codeList, int[] checkedImported, int[] errorCode, 
			String mode, boolean resetFlag) {
		progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_ImportingWPTs) + "\n" +
				activity.getString(R.string.dialogs_PleaseWait));
		BufferedReader in = null;
		NavItem item;
		String navLine;

		File file = new File(DataFolders.getTempDir() + "/" + mode);
		if (!file.exists()) {
			// Unlike the marker import, this error toast does not name the file.
			InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_FileOpenError,
					Toast.LENGTH_LONG);
			return false;
		}
		try {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(file);

			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_FileReadError, Toast.LENGTH_LONG);
				db.commitTransaction();
				return false;
			}			

			InputStreamReader isr = new InputStreamReader(fis);
			in = new BufferedReader(isr);

			try {
				db.beginTransaction();
				while ((navLine = in.readLine()) != null) {
					checkedImported[0]++;
					item = new NavItem();
					String[] folder = new String[1];
					// The parser fills folder[0] with the country folder name.
					if (item.parseWaypointLine(navLine, codeList, folder, resetFlag)) {
						String airportPath = "World database" + "/" + folder[0] + "/" +
								"WPTs";
						// The WPTs folder must already exist; runImport creates it during folder
						// setup when importFIX is on.
						db.insertItem(airportPath, item);
						checkedImported[1]++;
					}

					if (checkedImported[0] % 67 == 0) progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_ImportingWPTs) + "\n" 
							+ activity.getString(R.string.FIFActivity_CheckedImported) + " " + checkedImported[0] + "/" + checkedImported[1] + "\n" + 
							activity.getString(R.string.dialogs_PleaseWait)); 

					if (checkedImported[0] % 1000 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					if (checkedImported[1] % 400 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					if (DownloadNavDatabase.finishImportThread) {
						db.commitTransaction();
						return false;
					}
				}
				db.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_FileReadError,
						Toast.LENGTH_LONG);
				db.commitTransaction();
				return false;
			}
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {					
				}
			}
		}
		return true;
	}
	
	/**
	 * Imports obstacles.csv with the shared loop and also times the whole insert phase for the
	 * log.
	 */
	private boolean importObstacles(NavDatabase db, ActivityActions progress, ArrayList<CodeName> codeList, int[] checkedImported, int[] errorCode) {
		progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_ImportingOBST) + "\n" +
				activity.getString(R.string.dialogs_PleaseWait));

		long startTime;
		BufferedReader in = null;
		NavItem item;
		String navLine;

		File file = new File(DataFolders.getTempDir() + "/" + "obstacles.csv");
		if (!file.exists()) {
			InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_FileOpenError,
					Toast.LENGTH_LONG);
			return false;
		}
		try {
			FileInputStream fis = null;

			try {
				// Timing starts just before the file is opened, so the logged time covers reading,
				// parsing and inserting.
				startTime = SystemClock.elapsedRealtime();
				fis = new FileInputStream(file);
			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_FileReadError, Toast.LENGTH_LONG);
				db.commitTransaction();
				return false;
			}			

			InputStreamReader isr = new InputStreamReader(fis);
			in = new BufferedReader(isr);

			try {
				db.beginTransaction();
				while ((navLine = in.readLine()) != null) {
					checkedImported[0]++;
					item = new NavItem();
					// Obstacles all go into the single world-wide Obstacles folder, without a
					// country.
					if (item.parseObstacleLine(navLine)) {
						db.insertItem("World database" + "/" +
								"Obstacles", item);
						checkedImported[1]++;
					} 

					if (checkedImported[0] % 67 == 0) progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_ImportingOBST) + "\n" 
							+ activity.getString(R.string.FIFActivity_CheckedImported) + " " + checkedImported[0] + "/" + checkedImported[1] + "\n" + 
							activity.getString(R.string.dialogs_PleaseWait)); 

					if (checkedImported[0] % 1000 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					if (checkedImported[1] % 400 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					if (DownloadNavDatabase.finishImportThread) {
						db.commitTransaction();
						return false;
					}

				}
				db.commitTransaction();
				// Logged only when the whole file was read; a cancel or an error returns before
				// this line.
				Log.d("AAA", "Obstacles save time =  " + (SystemClock.elapsedRealtime() - startTime) );
			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_FileReadError,
						Toast.LENGTH_LONG);
				db.commitTransaction();
				return false;
			}
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {					
				}
			}
		}
		return true;		
	}

	/**
	 * Imports merged_airports_utf.csv, where each line is either an airport item or a VHF station.
	 * Airport items are filed under a per-index folder below the country's Airports folder, which
	 * is created when first needed and then cached. p is handed to the parser.
	 */
	public boolean importAirports(NavDatabase db, ActivityActions progress, ArrayList<CodeName> codeList, int[] checkedImported, 
			AiracImportOptions p, int[] errorCode)
	{
		progress.notifyMessage
		(activity, activity.getString(R.string.FIFActivity_ImportingAirports) + "\n" +
				activity.getString(R.string.dialogs_PleaseWait));

		BufferedReader in = null;
		NavItem item;
		VhfStation cvor;
		String navLine;

		File file = new File(DataFolders.getTempDir() + "/" + "merged_airports_utf.csv");
		if (!file.exists()) {
			InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
					activity.getString(R.string.dialogs_FileOpenError));
			return false;
		}
		try {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(file);
			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
						activity.getString(R.string.dialogs_FileReadError));
				db.commitTransaction();				
				return false;
			}	

			InputStreamReader isr = new InputStreamReader(fis);
			in = new BufferedReader(isr);

			try {

				db.beginTransaction();
				while ((navLine = in.readLine()) != null) {
					checkedImported[0]++;

					item = new NavItem();
					cvor = new VhfStation();
					String[] folder = new String[1];
					String[] subFolder = new String[1];
					String[] index = new String[1];
					// parseImportLine fills cvor, folder, subFolder and index from the line; a
					// false return skips the line, but it still counts as read.
					if (item.parseImportLine(navLine, codeList, cvor, folder, subFolder, index, p)) {
						// Type 0 means the line is an airport item; any other type is stored as a
						// VHF station and gets no folder.
						if (cvor.type == 0) {							
							String departureNotes = "";
							// Only items of type 8 carry their notes into the new folder's notes.
							if (item.itemType == 8) 
								departureNotes = item.notes; 
							String indexFolder = index[0];
							// folder notes are kept only for airports with an ICAO code
							if (indexFolder.length() == 0) {
								indexFolder = " APTs without ICAO code";
								departureNotes = "";
							}
							long airportID = -1;
							// Path of the country's Airports folder; the airport's own folder is
							// inserted beneath it.
							String airportPath = "World database" + "/" + folder[0] + "/" + "Airports";
							// Consecutive lines of the same airport reuse the folder created for
							// the first one; as with insertTwptFolder, 1 stands for "already
							// exists".
							if (insertNewAirportPath.equalsIgnoreCase(airportPath) && insertNewAirportFolder.equalsIgnoreCase(indexFolder))
								airportID = 1;
							else {
								// false is passed as doCommit here, whereas runImport passes true
								// for the root and country folders.
								airportID = db.insertFolder(airportPath, indexFolder, false, departureNotes, -1);
								if (airportID != -1) {
									insertNewAirportPath = airportPath;
									insertNewAirportFolder = indexFolder;
								} else {
									airportID = -1;
								}
							}							
							// When the airport folder cannot be created, the line is dropped
							// without an error and is not counted.
							if (airportID != -1) {
								// From here on, the path points into the airport's own folder.
								airportPath = "World database" + "/" + folder[0] + "/" + "Airports" + "/" + indexFolder;
								// A non-empty subFolder places the item one level deeper, in a
								// subfolder of the airport; if that subfolder cannot be created
								// the line is skipped.
								if (subFolder[0].length() != 0) {
									// The subfolder goes through insertTwptFolder with doCommit
									// true, so it shares that cache with the marker import.
									if (insertTwptFolder(db, airportPath, subFolder[0], true, -1) == -1)
										continue;
									airportPath += "/" + subFolder[0];									
								}
								db.insertItem(airportPath, item);
								checkedImported[1]++;
							}
						} else {
							// VHF stations count as imported just like items, so they also drive
							// the commit every 400 inserts.
							db.insertVhfStation(cvor);
							checkedImported[1]++;
						}
					} 

					if (checkedImported[0] % 67 == 0) progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_ImportingAirports) + "\n" 
							+ activity.getString(R.string.FIFActivity_CheckedImported) + " " + checkedImported[0] + "/" + checkedImported[1] + "\n" + 
							activity.getString(R.string.dialogs_PleaseWait)); 

					if (checkedImported[0] % 1000 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					if (checkedImported[1] % 400 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					if (DownloadNavDatabase.finishImportThread) {
						db.commitTransaction();
						return false;
					}

				}

				db.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
						activity.getString(R.string.dialogs_FileReadError));
				db.commitTransaction();
				return false;
			}
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {					
				}
			}
		}
		return true;
	}

	/**
	 * Imports holdingpatterns.csv with the shared loop. The parser receives db, and before
	 * insertion each item is made unique by name and notes within its country's Holding patterns
	 * folder.
	 */
	public boolean importHoldingPatterns(NavDatabase db, ActivityActions progress, ArrayList<CodeName> codeList, int[] checkedImported, int[] errorCode) {
		progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_ImportingHP) + "\n" +
				activity.getString(R.string.dialogs_PleaseWait));

		long i;
		BufferedReader in = null;
		NavItem item;
		String navLine;

		File file = new File(DataFolders.getTempDir() + "/" + "holdingpatterns.csv");
		if (!file.exists()) {
			InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_FileOpenError,
					Toast.LENGTH_LONG);			
			return false;
		}
		try {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(file);

			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_FileReadError,
						Toast.LENGTH_LONG);
				db.commitTransaction();
				return false;
			}			

			InputStreamReader isr = new InputStreamReader(fis);
			in = new BufferedReader(isr);

			try {

				db.beginTransaction();
				while ((navLine = in.readLine()) != null) {
					checkedImported[0]++;
					item = new NavItem();
					String[] index = new String[1];
					// parseHoldingPattern puts the country folder name into index[0], which is
					// used for both the uniqueness query and the insert path.
					if (item.parseHoldingPattern(db, navLine, codeList, index)) {
						// Dots are added until no item matches. For example, if notes N through
						// N.... all exist, i reaches 5 and the pattern is dropped without being
						// counted.
						i = 0;
						// append dots to the notes until the holding pattern is unique (at most 5 tries)
						while (i < 5 && db.countItems("World database" + "/" + index[0] + "/" +
								"Holding patterns", item.name, item.notes, null, null) != 0) {
							item.notes += ".";
							i++;
						}
						if (i < 5)  {
							db.insertItem("World database" + "/" + index[0] + "/" +
									"Holding patterns", item);
							checkedImported[1]++;
						}
					} 

					if (checkedImported[0] % 67 == 0) progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_ImportingHP) + "\n" 
							+ activity.getString(R.string.FIFActivity_CheckedImported) + " " + checkedImported[0] + "/" + checkedImported[1] + "\n" + 
							activity.getString(R.string.dialogs_PleaseWait)); 

					if (checkedImported[0] % 1000 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					if (checkedImported[1] % 400 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					if (DownloadNavDatabase.finishImportThread) {
						db.commitTransaction();
						return false;
					}

				}
				db.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_FileReadError,
						Toast.LENGTH_LONG);
				db.commitTransaction();
				return false;
			}
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {					
				}
			}
		}
		return true;
	}

	/**
	 * Imports navaids.csv with the shared transaction loop of importMarkers, inserting every
	 * parsed navaid into the folder runImport created for its country; its toasts name the file.
	 */
	private boolean importNavaids(NavDatabase db, ActivityActions progress, ArrayList<CodeName> codeList, int[] checkedImported, int[] errorCode) {
		progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_ImportingNavaids) + "\n" +
				activity.getString(R.string.dialogs_PleaseWait));

		BufferedReader in = null;
		NavItem item;
		String navLine;

		File file = new File(DataFolders.getTempDir() + "/" + "navaids.csv");
		if (!file.exists()) {
			InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
					activity.getString(R.string.dialogs_FileOpenError) + " navaids.csv");
			return false;
		}
		try {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(file);

			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
						activity.getString(R.string.dialogs_FileReadError) + " navaids.csv");
				db.commitTransaction();
				return false;
			}			

			InputStreamReader isr = new InputStreamReader(fis);
			in = new BufferedReader(isr);

			try {

				db.beginTransaction();
				while ((navLine = in.readLine()) != null) {
					checkedImported[0]++;

					item = new NavItem();
					String[] folder = new String[1];
					// Navaids are filed under the country folder returned by the parser, in its
					// Navaids subfolder.
					if (item.parseNavaidLine(navLine, codeList, folder)) {
						String navaidPath = "World database" + "/" + folder[0] + "/" +
								"Navaids";
						db.insertItem(navaidPath, item);
						checkedImported[1]++;
					} 

					if (checkedImported[0] % 67 == 0) progress.notifyMessage(activity, activity.getString(R.string.FIFActivity_ImportingNavaids) + "\n" 
							+ activity.getString(R.string.FIFActivity_CheckedImported) + " " + checkedImported[0] + "/" + checkedImported[1] + "\n" + 
							activity.getString(R.string.dialogs_PleaseWait)); 

					if (checkedImported[0] % 1000 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					if (checkedImported[1] % 400 == 0) { // commit and reopen db
						if (!commitAndReopenDatabase(db, errorCode)) return false;
					}

					if (DownloadNavDatabase.finishImportThread) {
						db.commitTransaction();
						return false;
					}
				}

				db.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, 
						activity.getString(R.string.dialogs_FileReadError) + " navaids.csv");
				db.commitTransaction();
				return false;
			}
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {					
				}
			}
		}			

		return true;		
	}
}
