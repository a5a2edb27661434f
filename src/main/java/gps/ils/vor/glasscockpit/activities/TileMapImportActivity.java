/*
 * Imports a tile map laid out as numbered folders (zoom, then column, then row image files) into a
 * new SQLite file with a tiles table. onCreate accepts only an intent with import type 1 and a
 * root folder, then starts TileMapImportThread with a progress dialog. scanSourceFolder flags zoom
 * folders 1 to 15 and proposes a file name, and updateZoomChecks copies both into the views.
 * onImportPressed reads the checkboxes and the name back, builds mapPath, and either asks before
 * replacing an existing file or calls startImport, which starts TileMapDatabaseThread;
 * createMapDatabase opens mapPath, creates the table and runs importTiles. All of these steps
 * share their state through analyzedMap.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.TileMapManager;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.tools.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class TileMapImportActivity extends base.BaseActivity
{
    // Konštanty pre intent volajúci tento activity.
	public static final String		IMPORT_TYPE_KEY	 = "ImportTypeKey";			//!< int, udáva ako je mapa udaná
	public static final String		IMPORT_ROOT_FOLDER	  = "ImportRootFolder";	//!< String, absolútna cesta k rodičovskému adresáru
	public static final int			ZOOM_COLUMN_ROW = 1;
	
	
	private int						type			= -1;							// Typ mapy podľa IMPORT_TYPE_KEY
	private boolean					hideUi			= false;						// Ukázať alebo neukázať status line.
	/**
	 * Shared by the scan, the checkboxes and the import: the zooms flags indexed 0 to 15,
	 * sourceRootPath, mapFileName, and mapPath, which is set in onImportPressed and read by
	 * createMapDatabase.
	 */
	private TileMapImportState      analyzedMap     = new TileMapImportState(this);	// Mapa/priečinok ktorá sa práve spracúva.


	/**
	 * Zisti aké LOD mapy prítomné v priečinku.
	 * Ak nič nenájde dá toast.
	 * @return true - niečo tam bolo, false - nič nebolo alebo chyba
	 */
	public static boolean scanSourceFolder(TileMapImportActivity activity, String fullPath)
	{
		// Stored before the directory check, so the path is kept even when the scan fails;
		// importTiles builds each zoom folder path from it.
		activity.analyzedMap.sourceRootPath = fullPath;
		File analyzedFolder = new File(fullPath);
		if (!analyzedFolder.isDirectory())
			return false;
		
		File[] files = analyzedFolder.listFiles();
		int dirCount = 0;
		for (File file : files)
		{
			if (file.isDirectory())
			{
				try
				{
					// Folder names must parse as integers; any other name throws and is skipped by
					// the empty catch. Only 1 to 15 are flagged, so a folder named 0 is never
					// picked up. Example: folders 3, 7, abc and 0 give zooms[3], zooms[7] and
					// dirCount 2.
					Integer lodSubDir = Integer.valueOf(file.getName());
					if (lodSubDir > 0 && lodSubDir <= 15)
					{
						activity.analyzedMap.zooms[lodSubDir] = true;
						dirCount++;
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		
		if (dirCount == 0)
		{
			// A folder with no numbered subfolder in range shows the NoData toast and returns
			// false.
			InfoDialogManager.showToastResourceOnUi(activity, R.string.TileMapImportActivity_NoData, Toast.LENGTH_LONG);
			return false;
		}

		// Both bounds start outside the 0 to 15 range, so the first set flag replaces each of
		// them.
		int minZoom = 1000;
		int maxZoom = -1;
		for (int zoom = 0; zoom <= 15; zoom++)
		{
			if (activity.analyzedMap.zooms[zoom])
			{
				if (zoom < minZoom)
					minZoom = zoom;
				if (zoom > maxZoom)
					maxZoom = zoom;
			}
		}

		// Example: a source folder named Alps with zooms 3 and 7 gives the proposed name
		// Alps-ZL3-7.
		activity.analyzedMap.mapFileName = analyzedFolder.getName() + "-ZL" + minZoom + "-" + maxZoom;
		return true;
	}

	
	/**
	 * Vytvorí databázu a naimportuj mapu.
	 * Ak nastane nejaká chyba dá toast a vráti false.
	 */
	public static boolean createMapDatabase(TileMapImportActivity activity, ProgressDlg progressDlg)
	{
		SQLiteDatabase db = null;
		try
		{
			// mapPath must already be set by onImportPressed. CREATE_IF_NECESSARY makes a new file
			// when none exists, and a failure to open it becomes a write-error toast.
			db = SQLiteDatabase.openDatabase(activity.analyzedMap.mapPath, null, SQLiteDatabase.CREATE_IF_NECESSARY, TileMapManager.NO_DELETE_ERROR_HANDLER);
		}
		catch (Exception e)
		{
			InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_FileWriteError, Toast.LENGTH_LONG);
			return false;
		}

		try
		{
			// A plain CREATE TABLE throws when the file already holds a tiles table; that case is
			// reported as a write error and the database is closed.
			db.execSQL("CREATE TABLE tiles (x INTEGER,y INTEGER,z INTEGER,s INTEGER,image BLOB,PRIMARY KEY (x,y,z,s))");
		}
		catch (Exception e)
		{
			InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_FileWriteError, Toast.LENGTH_LONG);
			db.close();
			return false;
		}
		
		// The database is closed even if the import throws; rows already inserted stay.
		// An import that inserted no tile is reported as failed.
		try
		{
			return activity.importTiles(db, progressDlg);
		}
		finally
		{
			db.close();
		}
	}
	
	
	
	/**
	 * Returns true when at least one row was inserted. Tiles that cannot be parsed, decoded or
	 * inserted are skipped without stopping the run, and progressDlg gets a message on every tenth
	 * imported tile.
	 */
	public final boolean importTiles(SQLiteDatabase db, ProgressDlg progressDlg)
	{
		// Ideme po LOD adresároch od 0 do 15.
		int imported = 0;

		// Walks the zoom folders 0 to 15 on disk whose zooms flags are set from the checkboxes.
		for (int zoom = 0; zoom <= 15; zoom++)
		{
			if (! analyzedMap.zooms[zoom])
				continue;
			String zoomDir = analyzedMap.sourceRootPath + "/" + zoom;
			File dirDir = new File(zoomDir);
			if (! dirDir.isDirectory())
				continue;

			File[] dirs = dirDir.listFiles();
			for (File dir : dirs)
			{
				if (! dir.isDirectory())
					continue;
			
				// The column folder name becomes x, and folders whose names are not numbers are
				// skipped.
				Integer tileCol = 0;
				try
				{
					tileCol = Integer.valueOf(dir.getName());
				}
				catch (NumberFormatException ignored)
				{
					continue;
				}
			
				File[] tiles = dir.listFiles();
				for (File tile : tiles)
				{
					if (! tile.isFile())
						continue;
					
					String tileFileName = tile.getName();
					boolean isJpg = tileFileName.toLowerCase().endsWith(".jpg");
					boolean isPng = tileFileName.toLowerCase().endsWith(".png");
					// Only .jpg and .png files are imported, whatever the letter case of the
					// extension.
					if (! (isJpg || isPng))
						continue;
					
					// The row y is parsed from what ListUtils.substring returns for the file name;
					// when that is not an integer, the file is skipped.
					String s = ListUtils.substring(tileFileName, 4, 0);
					Integer tileRow = 0;
					try
					{
						tileRow = Integer.valueOf(s);
					}
					catch (NumberFormatException ignored)
					{
						continue;
					}
			
					// Máme x y z. Teraz iba treba načítať obrázok a uložiť ho do databázy.

					// Zoom v databáze je 17 - zoom priečinka.
					int newZoom = 17 - zoom;

					// Načítaj obrázok zo súboru.
					String mapFileName = TileMapManager.OLD_MAP_FILE_NAME_KEY;
					String tilePath = tile.getAbsolutePath();
					Bitmap bitmap = null;
					try
					{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
						// decodeFile returns null for an unreadable or undecodable image, and the
						// null check below then skips the file.
						bitmap = BitmapFactory.decodeFile(tilePath, opts);
					}
					catch (Exception ignored)
					{
						ignored.printStackTrace();
					}
				
					if (bitmap == null)
						continue;
				
					ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
					// Every tile, JPEG ones included, is stored as PNG. PNG is lossless, so the
					// quality value 0 does not lower the quality. The bitmap is recycled only
					// after its bytes have been copied.
					bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteOutStream);
					byte[] tileData = byteOutStream.toByteArray();
					bitmap.recycle();
					
					if (tileData == null)
						continue;
				
					// The tile has been loaded. Now let's import it to DB.
					ContentValues cv = new ContentValues();
					// z holds the converted level, not the folder number: folder 15 is stored as 2
					// and folder 0 as 17. Column s is not set.
					cv.put("z", newZoom);
					cv.put("x", tileCol);
					cv.put("y", tileRow);
					cv.put("image", tileData);
					try
					{
						// A SQLException from the insert is logged, and that tile is neither
						// counted nor fatal to the run.
						db.insertOrThrow("tiles", null, cv);
					}
					catch (SQLException e){ e.printStackTrace(); continue; }
					imported++;
					
					// The progress text is refreshed at imported counts 10, 20, 30 and so on;
					// skipped files do not count.
					if (imported % 10 == 0)
					{
						progressDlg.notifyMessage(this, StringUtils.padStart(imported, "", " ").append(getString(R.string.TileMapImportActivity_TilesImported)).toString());
					}
				}	// tile loop
			}	// dir loop
		}	// zoom loop
		// When this returns false, the empty database file created earlier stays on disk.
		return imported > 0;
	}

	
	
	@Override
	public final void attachBaseContext(Context newBase)
	{
     	super.attachBaseContext(ActivityHelper.applyLocale(newBase));
	}


	/**
	 * Button pre cancel button.
	 * @param view kliknutý view
	 */
	public void onCancelPressed(@SuppressWarnings("unused") View view)
	{
		// Cancel goes through the back dispatcher, so any registered back callback runs instead of
		// a direct finish.
		getOnBackPressedDispatcher().onBackPressed();
	}
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The returned hideUi is passed to every progress and confirm dialog this activity shows.
		hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_tile_map_import, R.id.mainLayout, true);
		ActivityHelper.applyScreenSize(this);
		Intent intent = getIntent();
		
		// Vyfiltruj extras intentu
		if (!intent.hasExtra(IMPORT_TYPE_KEY))
		{
			finish();
			return;
		}
		
		Bundle extras = intent.getExtras();
		type = extras.getInt(IMPORT_TYPE_KEY, -1);
		// Only import type 1 is handled. Any other value, including the -1 default for a missing
		// or non-int extra, closes the activity.
		if (type != 1)
		{
			finish();
			return;
		}
		
		// Je vstup dobrý?
		if (!intent.hasExtra(IMPORT_ROOT_FOLDER))
		{
			finish();
			return;
		}
		
		String importRootFolder = intent.getExtras().getString(IMPORT_ROOT_FOLDER);

		// Máme všetko. Teraz môžeme dať do vlákna a počkať.
		ActivityHelper.lockOrientation(this);
		// The progress dialog is shown before the scan thread starts and is handed to that thread.
		ProgressDlg dlg = ProgressDlg.showWithoutListener(this, getString(R.string.TileMapImportActivity_AnalyzingMap), getString(R.string.dialogs_PleaseWait), hideUi);
		TileMapImportThread importThread = new TileMapImportThread(this, importRootFolder, dlg);
		importThread.start();

		TitleBarView titleBar = findViewById(R.id.titleBar);
		titleBar.setListener(new TileMapImportListener(this));
	}


	/**
	 * Zaškrtnúť zaškrtávátka.
	 */
	public static void updateZoomChecks(TileMapImportActivity activity)
	{
		// This method touches views, so it must run on the UI thread, and only after
		// scanSourceFolder has filled zooms and mapFileName.
		activity.setZoomCheckState(R.id.cbZL0, activity.analyzedMap.zooms[0]);
		activity.setZoomCheckState(R.id.cbZL1, activity.analyzedMap.zooms[1]);
		activity.setZoomCheckState(R.id.cbZL2, activity.analyzedMap.zooms[2]);
		activity.setZoomCheckState(R.id.cbZL3, activity.analyzedMap.zooms[3]);
		activity.setZoomCheckState(R.id.cbZL4, activity.analyzedMap.zooms[4]);
		activity.setZoomCheckState(R.id.cbZL5, activity.analyzedMap.zooms[5]);
		activity.setZoomCheckState(R.id.cbZL6, activity.analyzedMap.zooms[6]);
		activity.setZoomCheckState(R.id.cbZL7, activity.analyzedMap.zooms[7]);
		activity.setZoomCheckState(R.id.cbZL8, activity.analyzedMap.zooms[8]);
		activity.setZoomCheckState(R.id.cbZL9, activity.analyzedMap.zooms[9]);
		activity.setZoomCheckState(R.id.cbZL10, activity.analyzedMap.zooms[10]);
		activity.setZoomCheckState(R.id.cbZL11, activity.analyzedMap.zooms[11]);
		activity.setZoomCheckState(R.id.cbZL12, activity.analyzedMap.zooms[12]);
		activity.setZoomCheckState(R.id.cbZL13, activity.analyzedMap.zooms[13]);
		activity.setZoomCheckState(R.id.cbZL14, activity.analyzedMap.zooms[14]);
		activity.setZoomCheckState(R.id.cbZL15, activity.analyzedMap.zooms[15]);
		
		EditText fileName = activity.findViewById(R.id.editfileName);
		fileName.setText(activity.analyzedMap.mapFileName);
	}

	
	public final void setZoomCheckState(int id, boolean state)
	{
		// A true flag checks the box. A false flag only disables it and leaves the checked state
		// the layout gave it, so the user cannot turn on a level the scan did not find.
		if (state)
		{
			CheckBox cb = findViewById(id);
			cb.setChecked(true);
		}
		else
		{
			CheckBox cb = findViewById(id);
			cb.setEnabled(false);
		}
	}
	
	
	@SuppressWarnings("static-method")
	public void onOptionMenuPressed(@SuppressWarnings("unused") View view)
	{
	}


	/**
	 * Slúži na spustenie importu naskenovaného priečinka.
	 * Najprv sa získajú údaje zo zaškrtávátok v activite, potom sa skontroluje cieľový súbor a spustí sa import.
	 */
	public void onImportPressed(@SuppressWarnings("unused") View view)
	{
		// The checkbox states overwrite the scanned flags, so unchecking a level keeps its folder
		// out of importTiles.
		analyzedMap.zooms[0] = ((CheckBox) findViewById(R.id.cbZL0)).isChecked();
		analyzedMap.zooms[1] = ((CheckBox) findViewById(R.id.cbZL1)).isChecked();
		analyzedMap.zooms[2] = ((CheckBox) findViewById(R.id.cbZL2)).isChecked();
		analyzedMap.zooms[3] = ((CheckBox) findViewById(R.id.cbZL3)).isChecked();
		analyzedMap.zooms[4] = ((CheckBox) findViewById(R.id.cbZL4)).isChecked();
		analyzedMap.zooms[5] = ((CheckBox) findViewById(R.id.cbZL5)).isChecked();
		analyzedMap.zooms[6] = ((CheckBox) findViewById(R.id.cbZL6)).isChecked();
		analyzedMap.zooms[7] = ((CheckBox) findViewById(R.id.cbZL7)).isChecked();
		analyzedMap.zooms[8] = ((CheckBox) findViewById(R.id.cbZL8)).isChecked();
		analyzedMap.zooms[9] = ((CheckBox) findViewById(R.id.cbZL9)).isChecked();
		analyzedMap.zooms[10] = ((CheckBox) findViewById(R.id.cbZL10)).isChecked();
		analyzedMap.zooms[11] = ((CheckBox) findViewById(R.id.cbZL11)).isChecked();
		analyzedMap.zooms[12] = ((CheckBox) findViewById(R.id.cbZL12)).isChecked();
		analyzedMap.zooms[13] = ((CheckBox) findViewById(R.id.cbZL13)).isChecked();
		analyzedMap.zooms[14] = ((CheckBox) findViewById(R.id.cbZL14)).isChecked();
		analyzedMap.zooms[15] = ((CheckBox) findViewById(R.id.cbZL15)).isChecked();
		
		EditText editFileName = findViewById(R.id.editfileName);
		analyzedMap.mapFileName = ListUtils.readText(editFileName);
		// An empty name shows a toast and returns without building mapPath or starting anything.
		if (analyzedMap.mapFileName.isEmpty())
		{
			InfoDialogManager.showToastOnUi(0, this, getString(R.string.TileMapImportActivity_EmptyName));
			return;
		}
		
		// Kontrola, či cieľový súbor existuje.
		analyzedMap.mapPath = StringUtils.joinParts(new StringBuilder().append(DataFolders.getRMapDir()).append("/"), analyzedMap.mapFileName, ".sqlitedb");
		File mapFile = new File(analyzedMap.mapPath);
		if (mapFile.exists())
		{
			// When the file already exists, the import is not started here; the dialog receives
			// TileMapImportCallback and a FileDeleteConfirmListener for that file.
			ConfirmDialog confirm = new ConfirmDialog(this, new TileMapImportCallback(this), new FileDeleteConfirmListener(this, mapFile), hideUi);
			confirm.setTitle(R.string.TileMapImportActivity_MapExistsTitle);
			confirm.setMessageResource(R.string.TileMapImportActivity_MapExistsText);
			confirm.setIconResource(R.drawable.icon_stop_red);
			if (! this.isFinishing())
				confirm.show();
			return;
		}

		// Nie je. Rovno spusti import.
		startImport();
	}
	
	
	/**
	 * Spustí vlákno ktoré naimportuje obsah mapy.
	 */
	public final void startImport()
	{
		// Does nothing unless onCreate accepted import type 1.
		if (type != 1)
			return;
		
		// Máme všetko. Teraz môžeme dať do vlákna a počkať.
		ActivityHelper.lockOrientation(this);
		ProgressDlg dlg = ProgressDlg.showWithoutListener(this, getString(R.string.TileMapImportActivity_Importing), getString(R.string.dialogs_PleaseWait), hideUi);
		// The work runs on a new TileMapDatabaseThread that receives the progress dialog; the
		// orientation is locked first, as in onCreate.
		TileMapDatabaseThread databaseThread = new TileMapDatabaseThread(this, dlg);
		databaseThread.start();
	}

	
	/**
	 * Informuj o skončení importu.
	 */
	public static void showImportInfo(TileMapImportActivity activity, String info, String detail)
	{
		FIFActivity.playSound(activity, R.raw.downloading_finished, false);
		// Plays the finished sound, then shows a confirm dialog whose headingInfo view is set to
		// info and made visible, with detail as its message.
		ConfirmDialog importInfo = new ConfirmDialog(activity, new TileMapImportCancelListener(activity), new TileImportOkListener(activity), activity.hideUi);
		TextView infoView = importInfo.findViewById(R.id.headingInfo);
		infoView.setText(info);
		infoView.setVisibility(View.VISIBLE);
		importInfo.setMessage(detail);
		importInfo.setIconResource(R.drawable.icon_circle_info_white);
		if (! activity.isFinishing())
			importInfo.show();		
	}
	
}
