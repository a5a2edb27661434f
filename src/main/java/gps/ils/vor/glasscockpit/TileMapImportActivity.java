package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/**
 * Imports a folder map laid out as zoom/column/row image files into a single .sqlitedb file. The
 * activity finishes at once unless the intent carries a known import type and a root folder.
 */
public class TileMapImportActivity extends Activity
{
	//keys
	public static final String IMPORT_TYPE_KEY = "ImportTypeKey";
	public static final String IMPORT_ROOT_FOLDER = "ImportRootFolder";

	//importing types
	public static final int ZOOM_COLUMN_ROW = 1;
	
	/**
	 * Stays -1 when no type extra is given; importMap then does nothing for it.
	 */
	private int mType = -1;
	
	private Handler mHandler = null;
	private ProgressDialog mProgressDialog = null;
	private boolean mHideUI = false;
	private AnalyzedMap mAnalyzedMap = new AnalyzedMap();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		FIFActivity.SetScreen(this);
		setContentView(R.layout.tile_map_import);

		createHandler();
		
		//get extras
		Intent intent = getIntent();
		if(intent.hasExtra(IMPORT_TYPE_KEY))
		{
			mType = intent.getExtras().getInt(IMPORT_TYPE_KEY, -1);

			switch(mType)
			{
			case ZOOM_COLUMN_ROW:
				if(intent.hasExtra(IMPORT_ROOT_FOLDER))
					analyzeZoomColumnRowThread(intent.getExtras().getString(IMPORT_ROOT_FOLDER));
				else
					finish();
				break;

			default:
				finish();
			}
		}
		else
			finish();
		
		return;
	}
	
	public void onCancelPressed(View v)
	{
		onBackPressed();
	}

	public void onImportPressed(View v)
	{
		getValues();
		
		// getValues has just copied the trimmed edit text here, so a name of only spaces also
		// counts as empty.
		if(mAnalyzedMap.mMapFileName.isEmpty())
		{
			InfoEngine.Toast(this, getString(R.string.TileMapImportActivity_EmptyName), Toast.LENGTH_SHORT);
			return;
		}
		
		//build destination file path and test if it already exists
		mAnalyzedMap.mMapPath = DataFolderDlg.GetRMapDirectory() + "/" + mAnalyzedMap.mMapFileName + ".sqlitedb";
		final File file = new File(mAnalyzedMap.mMapPath);
		// An existing map of the same name is deleted only after the user confirms; cancelling
		// leaves both the file and the dialog state untouched.
		if(file.exists())
		{
			MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
			{
				@Override
				public void cancelPressed()
				{
					return;
				}
				
			}, new MessageDlg.OKListener()
			{
				@Override
				public void okPressed(String edit)
				{
					//remove the old map
					file.delete();
					importMap();
				}
			}, mHideUI);
			
			dlg.setTitle(R.string.TileMapImportActivity_MapExistsTitle);
			dlg.setMessage(R.string.TileMapImportActivity_MapExistsText);
			dlg.setTitleIcon(R.drawable.stop);
			if(!isFinishing())
				dlg.show();
		}
		else
			importMap();
	}

	public void onOptionMenuPressed(View v)
	{
	}

	private void createHandler()
	{
		// Worker threads report through this handler so that every UI change runs on the main
		// thread. Codes: 20 finish with an optional toast resource in "total", 47 toast a string
		// resource, 3 toast text, 4 progress text, 72 analysis done, 73 import succeeded, 74
		// import failed.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Bundle bundle = msg.getData();
				String message = bundle.getString("message");
				if(message == null)
					message = "";
				
				final String title;

				switch(msg.what)
				{
				/*
				 * Finish the activity, optionally showing a toast
				 */
				case 20:
						int resId = msg.getData().getInt("total");
						// A resource id of 0 means finish silently; getString(0) would throw.
						if(resId != 0)
							InfoEngine.Toast(TileMapImportActivity.this, getString(resId), Toast.LENGTH_LONG);
						dismissProgress();
						finish();
					break;
				//toast from string resource
				case 47:
							InfoEngine.Toast(TileMapImportActivity.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
					break;

				//toast with message text
				case 3:
							InfoEngine.Toast(TileMapImportActivity.this, message, Toast.LENGTH_LONG);
					break;
					
				//progress text
				case 4:
						if(mProgressDialog != null)
							mProgressDialog.setMessage(message);
					break;

				//map analyzed
				case 72:
					dismissProgress();
					setValues();
					break;
				//map imported
				case 73:
					dismissProgress();
					title = getString(R.string.FIFActivity_ImportOK);
					String msgOK = getString(R.string.TileMapImportActivity_MapImported);
					openImportLastInfoDlg(title, msgOK, true);
					break;
				//map import failed
				case 74:
					dismissProgress();
					title = getString(R.string.FIFActivity_ImportWDError);
					String msgError = getString(R.string.TileMapImportActivity_MapImportFailed);
					openImportLastInfoDlg(title, msgError, false);
					break;
				}
			}
		};
		
		return;
	}

	private void dismissProgress()
	{
		// Called from several paths, some of which never showed a dialog, so it tolerates a null
		// or hidden dialog. The orientation is unlocked in every case, so each
		// FixCurrentOrientation is balanced.
		if( (mProgressDialog != null) && (mProgressDialog.isShowing()) )
		{
			try
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			catch(Exception ex)
			{
			}
		}
		
		//unlock the orientation
		FIFActivity.SetRequestOrientation(this);
	}
	
	/**
	 * The orientation stays locked while the progress dialog is up, so a rotation cannot recreate
	 * the activity under the running thread. The thread always answers with 72 or 20, and both end
	 * by dismissing the dialog.
	 */
	private void analyzeZoomColumnRowThread(final String path)
	{
		//lock the orientation
		FIFActivity.FixCurrentOrientation(this);
		
		mProgressDialog = ProgressDialog.show(this, getString(R.string.TileMapImportActivity_AnalyzingMap), getString(R.string.dialogs_PleaseWait), true);
		
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{

				File file = new File(path);
				if(file.isDirectory())
				{
					if(analyzeZoomColumnRow(path))
						MyPrefs.SendMessage(72, 0, mHandler, "");
					else
						MyPrefs.SendMessage(20, 0, mHandler, "");
				}
				else
					MyPrefs.SendMessage(20, 0, mHandler, "");
				return;
			}
		};
		thread.start();
		return;
	}

	/**
	 * Analyzes map and saves result to mAnalyzedMap
	 * @param path Map root path
	 * @return true if success
	 */
	private boolean analyzeZoomColumnRow(final String path)
	{
		mAnalyzedMap.mSourceRootPath = path;

		//scan the zooms
		return analyzeZooms(path);
	}
	
	private boolean analyzeZooms(final String path)
	{
		int zooms = 0;
		boolean ret = false;
		File root = new File(path);
		if(root.isDirectory())
		{
			// Only folders named with a number from 1 to 15 count as zoom levels; other names
			// throw during parsing and are skipped without a message.
			File[] files = root.listFiles();
			for(File file : files)
			{
				if(file.isDirectory())
				{
					try
					{
						int zoom = Integer.valueOf(file.getName()).intValue();
						if( (zoom >= 1) && (zoom <= 15) )
						{
							mAnalyzedMap.mZooms[zoom] = true;
							if(!analyzeColumns(file))
								return false;

							zooms++;
						}
					}
					catch(Exception ex)
					{
					}
				}
			}
			
			// With no zoom level found, the user first gets a NoData toast, then the caller sends
			// 20 to close the activity.
			if(zooms == 0)	//no zooms present
			{
				MyPrefs.SendMessage(47, R.string.TileMapImportActivity_NoData, mHandler, "");
				return false;
			}
			else
				mAnalyzedMap.mMapFileName = createMapFileName(root.getName());

			ret = true;
		}
		
		return ret;
	}
	
	private boolean analyzeColumns(File file)
	{
		//columns are not checked
		return true;
	}

	/**
	 * Found levels start checked and missing levels are disabled. The user can only uncheck, and
	 * unchecked levels are skipped by the import.
	 */
	private void setZoomCheckBox(final int id, boolean enabled)
	{
		if(enabled)
		{
			CheckBox cb = (CheckBox)findViewById(id);
			cb.setChecked(true);
		}
		else
		{
			CheckBox cb = (CheckBox)findViewById(id);
			cb.setEnabled(false);
		}
		return;
	}
	
	private void getValues()
	{
		// Index 0 is read from the UI although analysis never sets it, so mZooms must keep
		// MAX_ZOOM + 1 slots.
		mAnalyzedMap.mZooms[0] = ((CheckBox)findViewById(R.id.cbZL0)).isChecked();
		mAnalyzedMap.mZooms[1] = ((CheckBox)findViewById(R.id.cbZL1)).isChecked();
		mAnalyzedMap.mZooms[2] = ((CheckBox)findViewById(R.id.cbZL2)).isChecked();
		mAnalyzedMap.mZooms[3] = ((CheckBox)findViewById(R.id.cbZL3)).isChecked();
		mAnalyzedMap.mZooms[4] = ((CheckBox)findViewById(R.id.cbZL4)).isChecked();
		mAnalyzedMap.mZooms[5] = ((CheckBox)findViewById(R.id.cbZL5)).isChecked();
		mAnalyzedMap.mZooms[6] = ((CheckBox)findViewById(R.id.cbZL6)).isChecked();
		mAnalyzedMap.mZooms[7] = ((CheckBox)findViewById(R.id.cbZL7)).isChecked();
		mAnalyzedMap.mZooms[8] = ((CheckBox)findViewById(R.id.cbZL8)).isChecked();
		mAnalyzedMap.mZooms[9] = ((CheckBox)findViewById(R.id.cbZL9)).isChecked();
		mAnalyzedMap.mZooms[10] = ((CheckBox)findViewById(R.id.cbZL10)).isChecked();
		mAnalyzedMap.mZooms[11] = ((CheckBox)findViewById(R.id.cbZL11)).isChecked();
		mAnalyzedMap.mZooms[12] = ((CheckBox)findViewById(R.id.cbZL12)).isChecked();
		mAnalyzedMap.mZooms[13] = ((CheckBox)findViewById(R.id.cbZL13)).isChecked();
		mAnalyzedMap.mZooms[14] = ((CheckBox)findViewById(R.id.cbZL14)).isChecked();
		mAnalyzedMap.mZooms[15] = ((CheckBox)findViewById(R.id.cbZL15)).isChecked();
		
		mAnalyzedMap.mMapFileName = ((EditText)findViewById(R.id.editfileName)).getText().toString().trim();
		return;
	}
	
	private void setValues()
	{
		setZoomCheckBox(R.id.cbZL0, mAnalyzedMap.mZooms[0]);
		setZoomCheckBox(R.id.cbZL1, mAnalyzedMap.mZooms[1]);
		setZoomCheckBox(R.id.cbZL2, mAnalyzedMap.mZooms[2]);
		setZoomCheckBox(R.id.cbZL3, mAnalyzedMap.mZooms[3]);
		setZoomCheckBox(R.id.cbZL4, mAnalyzedMap.mZooms[4]);
		setZoomCheckBox(R.id.cbZL5, mAnalyzedMap.mZooms[5]);
		setZoomCheckBox(R.id.cbZL6, mAnalyzedMap.mZooms[6]);
		setZoomCheckBox(R.id.cbZL7, mAnalyzedMap.mZooms[7]);
		setZoomCheckBox(R.id.cbZL8, mAnalyzedMap.mZooms[8]);
		setZoomCheckBox(R.id.cbZL9, mAnalyzedMap.mZooms[9]);
		setZoomCheckBox(R.id.cbZL10, mAnalyzedMap.mZooms[10]);
		setZoomCheckBox(R.id.cbZL11, mAnalyzedMap.mZooms[11]);
		setZoomCheckBox(R.id.cbZL12, mAnalyzedMap.mZooms[12]);
		setZoomCheckBox(R.id.cbZL13, mAnalyzedMap.mZooms[13]);
		setZoomCheckBox(R.id.cbZL14, mAnalyzedMap.mZooms[14]);
		setZoomCheckBox(R.id.cbZL15, mAnalyzedMap.mZooms[15]);
		
		((EditText)findViewById(R.id.editfileName)).setText(mAnalyzedMap.mMapFileName);
		return;
	}

	/**
	 * Creates map file name from the root path and zooms
	 * @param mapName Imported map root name
	 * @return map name with the zoom range appended
	 */
	private String createMapFileName(String mapName)
	{
		// The sentinels are only safe because analyzeZooms calls this after finding at least one
		// zoom. Example: levels 3 to 7 under "alps" give "alps-ZL3-7".
		int zoomFrom = 1000;
		int zoomTo = -1;
		
		for(int i = 0; i <= 15; i++)
		{
			if(mAnalyzedMap.mZooms[i])
			{
				if(i < zoomFrom)
					zoomFrom = i;
				if(i > zoomTo)
					zoomTo = i;
			}
		}
		
		String fname = mapName + "-ZL" + zoomFrom + "-" + zoomTo;

		return fname;
	}
	
	/**
	 * Imports the map according to map source type, starts import thread
	 */
	private void importMap()
	{
		switch(mType)
		{
		case ZOOM_COLUMN_ROW:
			importZoomColumnRowThread();
			break;
		}
		return;
	}
	
	/**
	 * Imports zoom-column-row map
	 */
	private void importZoomColumnRowThread()
	{
		//lock the orientation
		FIFActivity.FixCurrentOrientation(this);

		mProgressDialog = ProgressDialog.show(this, getString(R.string.TileMapImportActivity_Importing), getString(R.string.dialogs_PleaseWait), true);
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				if(importZoomColumnRow())
					MyPrefs.SendMessage(73, 0, mHandler, "");
				else
					MyPrefs.SendMessage(74, 0, mHandler, "");
			}
		};
		thread.start();

		return;
	}
	
	private void openImportLastInfoDlg(final String title, final String message, boolean result)
	{
		FIFActivity.playSound(this, R.raw.downloading_finished, false);

		//if success, finish this activity after pressing the ok button
		final boolean finishActivity = result;
		
		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
		{
			@Override
			public void cancelPressed()
			{
				return;
			}
		}, new MessageDlg.OKListener()
		{
			@Override
			public void okPressed(String edit)
			{
				if(finishActivity)
				{
					Intent i = new Intent();
					setResult(RESULT_OK, i);
					finish();
				}
				return;
			}
		}, mHideUI);
		
		dlg.setTitle(title);
		dlg.setMessage(message);
		dlg.setTitleIcon(R.drawable.info);
		if(!isFinishing())
			dlg.show();
		return;
	}
	
	/**
	 * Creates mbtiles file from the ZoomColumnRow format map
	 * @return true if success
	 */
	private boolean importZoomColumnRow()
	{
		SQLiteDatabase db;
		try
		{
			// CREATE_IF_NECESSARY makes the file at mMapPath. Any failure to open it is reported
			// as a write error through message 47.
			db = SQLiteDatabase.openDatabase(mAnalyzedMap.mMapPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		}
		catch(Exception ex)
		{
			MyPrefs.SendMessage(47, R.string.dialogs_FileWriteError, mHandler, "");
			return false;
		}

		//create the map table in the mbtiles
		if(!MBTiles.createRMapsTable(db))
		{
			db.close();
			MyPrefs.SendMessage(47, R.string.dialogs_FileWriteError, mHandler, "");
			return false;
		}

		// The database is closed on every path after a successful open.
		if(importZoomColumnRowAllTiles(db))
		{
			db.close();
			return true;
		}
		
		db.close();
		return false;
	}
	
	private boolean importZoomColumnRowAllTiles(SQLiteDatabase db)
	{
		int count = 0;
		int zoom;
		// Zoom 0 is included here even though analysis only records 1 to 15, so a folder named "0"
		// is imported as well when its box is checked.
		for(zoom = 0; zoom <= 15; zoom++)
		{
			if(!mAnalyzedMap.mZooms[zoom])
				continue;
			String pathSrcZoom = mAnalyzedMap.mSourceRootPath + "/" + zoom;
			File fileZoom = new File(pathSrcZoom);
			if(fileZoom.isDirectory())
			{
				for(File fileColumns : fileZoom.listFiles())
				{
					if(fileColumns.isDirectory())
					{
						int column = 0;
						try
						{
							column = Integer.valueOf(fileColumns.getName());
						}
						catch(NumberFormatException ex)
						{
							continue;
						}

						for(File fileImage : fileColumns.listFiles())
						{
							if(fileImage.isFile())
							{
								//get row number
								String tileFileName = fileImage.getName();
								// Only names ending in .jpg or .png are taken; cutting the last 4
								// characters relies on both extensions being four characters long.
								// Example: "12.png" gives row 12.
								if(tileFileName.toLowerCase().endsWith(".jpg") || tileFileName.toLowerCase().endsWith(".png"))
								{
									String rowNum = tileFileName.substring(0, tileFileName.length() - 4);//remove extension
									int row = 0;
									try
									{
										row = Integer.valueOf(rowNum);
									}
									catch(NumberFormatException ex)
									{
										continue;
									}
									
									//insert the tile to the table
									//the zoom is stored inverted as 17 - zoom
									if(MBTiles.insertTileToTable(db, 17 - zoom, column, row, fileImage))
									{
										count++;
										// Progress goes out only after every 10th inserted tile,
										// to keep the message queue small; failed inserts are
										// skipped and not counted.
										if(count % 10 == 0)//send feedback each 10 tiles
											MyPrefs.SendMessage(4, 0, mHandler,
										    		count + " " + getString(R.string.TileMapImportActivity_TilesImported));
									}
								}
							}
						}
					}
				}
			}
		}
		
		// This is false when no tile was inserted, so an empty source reports failure.
		return count > 0;
	}

	/**
	 * Containing info about a map
	 */
	class AnalyzedMap
	{
		/**
		 * Zoom levels are used as array indexes from 0 through MAX_ZOOM.
		 */
		static final int MAX_ZOOM = 15;
		//true if the zoom is/should be processed
		boolean mZooms[] = new boolean[MAX_ZOOM + 1];
		//source, unzipped map files
		//Structure in the path:
		//[root]/[zoom level]/[column]/[row]
		//Example:
		//[root]/3/0/4.jpg
		String mSourceRootPath = ""; 
		long mSize = 0;		//map size
		//destination map file name
		String mMapFileName = "";
		//target, generated map full path
		String mMapPath = "";
		
		public AnalyzedMap()
		{
			cleanZooms();
		}
		
		public void cleanZooms()
		{
			for(int i = 0; i <= MAX_ZOOM; i++)
				mZooms[i] = false;
			
			return;
		}
	}
}
