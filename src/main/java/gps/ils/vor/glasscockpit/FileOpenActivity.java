/*
 * Lets the user browse the device's folders and pick a file to import or a name and format to
 * export, then hands the choice back to the calling activity as a result intent. onCreate reads
 * the dialog type extra and calls setImportDialog or setExportDialog, which set the allowed suffix
 * list and the import/export mode; FillListBox then fills fileList, which backs the adapter, with
 * subfolders and matching files. In export mode, tapping a file copies its name into the edit
 * field and onSavePressed returns name, directory and type; in import mode, tapping a file returns
 * it at once, first extracting a KMZ's KML into the temp folder. currentDirectory and
 * DirectoryLevel are kept in step by GoBack, GoInsideDirectory and setNewPath, and the suffix list
 * must be set before FillListBox runs, since isSuffixOK filters by it.
 */
package gps.ils.vor.glasscockpit;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileOpenActivity extends ListActivity
{	
	/**
	 * Renders fileList; every change to the list is followed by notifyDataSetChanged.
	 */
	private IconicAdapter adapter;
	/**
	 * One of the dialog-type constants from the DLG_TYPE_KEY extra; without the extra it stays 0,
	 * which is IMPORT_NAV_ITEMS.
	 */
	private int mDlgType = 0;
	/**
	 * Set by setImportDialog or setExportDialog; decides whether a file tap fills the name field
	 * (export) or finishes with that file (import).
	 */
	private boolean mIsExport =  true;
	/**
	 * Type constants (indexes into SUFFIXES) allowed for this dialog; while null, isSuffixOK
	 * accepts no file and the suffix button shows UNKNOWN_SUFFIX.
	 */
	private int[] mAvailableSuffixes = null;
	/**
	 * Stays -1 until setSuffix succeeds; onSavePressed returns early while it is negative.
	 */
	private int mSelectedSuffixType = -1;
	/**
	 * Number of '/' characters in currentDirectory, 0 at the root; when above 0, FillListBox puts
	 * a "[..]" row on top.
	 */
	private int DirectoryLevel = 0;
	/**
	 * Holds plain file names, directory names prefixed with DIRECTORY_CHAR, and possibly "[..]" at
	 * index 0.
	 */
	private ArrayList<String> fileList = new ArrayList<String>();
	private String currentDirectory = "";
	/**
	 * Passed to every dialog opened here; only read in this class.
	 */
	private boolean mHideUI = false;
	
	public static final String NAME_HINT = "NameHint";
	public static final String DLG_TYPE_KEY = "Type";
	public static final String FILE_TYPE_KEY = "FileType";

	private static final int MENUITEM_DELETE = 10001;

	/**
	 * These type constants index both SUFFIXES and SUFFIXES_DECRIPTION. Some share an extension
	 * (TXT and FPL_TXT are both "txt", FPL_XLS and ROUTE_XLS are both "xls"), so callers must go
	 * by the returned type, not by the extension.
	 */
	public static final int KML = 0;
	public static final int KMZ = 1;
	public static final int GPX = 2;
	public static final int CSV = 3;
	public static final int WPT = 4;
	public static final int TXT = 5;
	public static final int GIW = 6;
	public static final int GIR = 7;
	public static final int GIA = 8;	
	public static final int GIC = 9;
	public static final int GIL = 10;
	public static final int GIP = 11;
	public static final int GIT = 12;
	public static final int FPL_XLS = 13;
	public static final int FPL_TXT = 14;
	public static final int ROUTE_XLS = 15;
	public static final int XML = 16;

	/**
	 * Text appended after the extension by getFileTypeDescription when not empty, to tell apart
	 * types that share an extension.
	 */
	public static final String[] SUFFIXES_DECRIPTION = 
	{
		"",
		"",
		"",
		"",
		"",
		"",
		" - Internal",
		" - Internal",
		" - Internal",
		" - Internal",
		" - Internal",
		" - Internal",
		" - Internal",
		" - FPL proforma",
		" - Plain text",
		" - Flight log",
	};

	/**
	 * Extensions without the leading dot, in type-constant order; removeAllKmownSuffixes also
	 * walks this array in this order.
	 */
	private static final String[] SUFFIXES =
	{
		"kml",
		"kmz",
		"gpx",
		"csv",
		"wpt",
		"txt",
		"giw",
		"gir",
		"gia",
		"gic",
		"gil",
		"gip",
		"git",
		"xls",
		"txt",
		"xls",
		"xml"
	};

	private static final String UNKNOWN_SUFFIX = "???";
	/**
	 * Prefix that marks a directory in fileList; it is stripped for display and before a path is
	 * built.
	 */
	private static final String DIRECTORY_CHAR = "[%]";
	/**
	 * Fixed name under which UnzipKMZ writes the extracted KML in the temp folder and under which
	 * the import result reports it.
	 */
	private static final String KML_FILE_NAME = "doc.kml";
	
	// DIALOGS' PARAMETERS SETTING
	public static final int IMPORT_NAV_ITEMS = 0;
	/**
	 * Values of the DLG_TYPE_KEY extra; onCreate maps each one to a heading, possibly an overwrite
	 * label, and one of the suffix arrays below.
	 */
	public static final int EXPORT_NAV_ITEMS = 1;
	public static final int EXPORT_ROUTE = 2;
	public static final int IMPORT_ROUTE = 3;
	public static final int EXPORT_AIRSPACE = 4;
	public static final int IMPORT_AIRSPACE = 5;
	public static final int EXPORT_VHF = 6;
	public static final int IMPORT_VHF = 7;
	public static final int EXPORT_LOGBOOK_HEADER = 8;
	public static final int EXPORT_LOGBOOK_TRACK = 9;
	public static final int EXPORT_LOGBOOK = 10;
	public static final int IMPORT_LOGBOOK = 11;
	public static final int EXPORT_DEFAULT_VHF = 12;
	public static final int IMPORT_DEFAULT_VHF = 13;
	public static final int EXPORT_PILOT = 14;
	public static final int IMPORT_PILOT = 15;
	public static final int EXPORT_AIRCRAFT = 16;
	public static final int IMPORT_AIRCRAFT = 17;
	public static final int EXPORT_ONE_FPL = 18;
	public static final int EXPORT_ONE_ROUTE = 19;
	
	/**
	 * For export dialogs, the first entry of each array is the format preselected by
	 * setSuffix(-1).
	 */
	private static final int[] IMPORT_NAV_ITEMS_AS =
	{
		FileOpenActivity.GIW,
		FileOpenActivity.WPT,
		FileOpenActivity.KML,
		FileOpenActivity.KMZ,
		FileOpenActivity.GPX,
	};

	/**
	 * Chosen by onCreate instead of the list above when the FIFLicence check passes; it adds XML.
	 */
	private static final int[] IMPORT_NAV_ITEMS_PETR_AS =
	{
		FileOpenActivity.GIW,
		FileOpenActivity.WPT,
		FileOpenActivity.KML,
		FileOpenActivity.KMZ,
		FileOpenActivity.GPX,
		FileOpenActivity.XML
	};
	
	private static final int[] EXPORT_NAV_ITEMS_AS =
		{
			FileOpenActivity.GIW,
			FileOpenActivity.KML,
			FileOpenActivity.GPX,
		};
	
	public static final int[] EXPORT_ROUTE_AS =
	{
		FileOpenActivity.GIR,
		FileOpenActivity.KML,
		FileOpenActivity.GPX,
	};
	
	private static final int[] IMPORT_ROUTE_AS =
		{
			FileOpenActivity.GIR,
			FileOpenActivity.KML,
			FileOpenActivity.KMZ,
			FileOpenActivity.GPX,
		};

	private static final int[] EXPORT_AIRSPACE_AS =
		{
			FileOpenActivity.GIA,
			FileOpenActivity.KML,
		};

	private static final int[] IMPORT_AIRSPACE_AS =
		{
			FileOpenActivity.GIA,
			FileOpenActivity.KML,
			FileOpenActivity.KMZ,
			FileOpenActivity.TXT
		};

	private static final int[] EXPORT_VHF_AS =
		{
			FileOpenActivity.GIC,
		};
	
	private static final int[] IMPORT_VHF_AS =
		{
			FileOpenActivity.GIC,
		};

	private static final int[] EXPORT_LOGBOOK_HEADER_AS =
		{
			FileOpenActivity.CSV,
		};

	private static final int[] EXPORT_LOGBOOK_TRACK_AS =
		{
			FileOpenActivity.KML,
			FileOpenActivity.GPX,
		};
	
	private static final int[] EXPORT_LOGBOOK_AS =
		{
			FileOpenActivity.GIL,
		};

	private static final int[] IMPORT_LOGBOOK_AS =
		{
			FileOpenActivity.GIL,
		};
	
	private static final int[] EXPORT_DEFAULT_VHF_AS =
		{
			FileOpenActivity.CSV,
		};

	private static final int[] IMPORT_DEFAULT_VHF_AS =
		{
			FileOpenActivity.CSV,
		};

	private static final int[] EXPORT_PILOT_AS =
		{
			FileOpenActivity.GIP,
		};

	private static final int[] IMPORT_PILOT_AS =
		{
			FileOpenActivity.GIP,
		};
	
	private static final int[] EXPORT_AIRCRAFT_AS =
		{
			FileOpenActivity.GIT,
		};

	private static final int[] IMPORT_AIRCRAFT_AS =
		{
			FileOpenActivity.GIT,
		};

	public static final int[] EXPORT_ONE_FPL_AS =
		{
			FileOpenActivity.FPL_TXT,
			FileOpenActivity.FPL_XLS,
	};

	public static final int[] EXPORT_ONE_ROUTE_AS =
	{
		FileOpenActivity.GIR,
		FileOpenActivity.KML,
		FileOpenActivity.GPX,
		FileOpenActivity.ROUTE_XLS,
	};
	
	/**
	 * Row adapter over fileList that picks a folder or file-type icon for each entry.
	 */
	class IconicAdapter extends ArrayAdapter<String> 
	{
		IconicAdapter() 
		{
			super(FileOpenActivity.this, R.layout.filerow, fileList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
	  		// Reuses a recycled row when the ListView passes one, inflating filerow only
	  		// otherwise.
	  		View row = convertView;
	  		if (convertView == null) 
	  		{
	  			row = getLayoutInflater().inflate(R.layout.filerow, parent, false);
	  		}
	  		
	  		TextView label = (TextView) row.findViewById(R.id.label);
	  		ImageView icon = (ImageView) row.findViewById(R.id.icon);
	  			
	  		label.setTextColor(Color.WHITE);

	  		String fileName = (String) fileList.get(position);
	  		// Directory entries are shown without their prefix, e.g. "[%]Maps" shows as "Maps".
	  		if (fileName.contains(DIRECTORY_CHAR)) label.setText(fileName.substring(DIRECTORY_CHAR.length()));
	  		else label.setText(fileName);
	  		// "[..]" is tested before the directory prefix so the parent row gets the back icon;
	  		// extension tests are on the lowercased name, and any other file falls through to the
	  		// delete icon.
	  		if (fileName.contains("[..]")) icon.setImageResource(R.drawable.folderback);
	  		else if (fileName.contains(DIRECTORY_CHAR)) icon.setImageResource(R.drawable.foldericon);
	  		else if (fileName.toLowerCase().endsWith(".gpx")) icon.setImageResource(R.drawable.gpx);
	  		else if (fileName.toLowerCase().endsWith(".txt")) icon.setImageResource(R.drawable.txt);
	  		else if (fileName.toLowerCase().endsWith(".kml")) icon.setImageResource(R.drawable.kml);
	  		else if (fileName.toLowerCase().endsWith(".kmz")) icon.setImageResource(R.drawable.kml);
	  		else if (fileName.toLowerCase().endsWith(".asc")) icon.setImageResource(R.drawable.elevation);
	  		else if (fileName.toLowerCase().endsWith(".gir")) icon.setImageResource(R.drawable.routeicon);
	  		else if (fileName.toLowerCase().endsWith(".giw")) icon.setImageResource(R.drawable.wpicon);
	  		else if (fileName.toLowerCase().endsWith(".gia")) icon.setImageResource(R.drawable.airspaces);
	  		else if (fileName.toLowerCase().endsWith(".gic")) icon.setImageResource(R.drawable.vhf);
	  		else if (fileName.toLowerCase().endsWith(".gip")) icon.setImageResource(R.drawable.pilot);
	  		else if (fileName.toLowerCase().endsWith(".git")) icon.setImageResource(R.drawable.aircraft);
	  		else if (fileName.toLowerCase().endsWith(".gil")) icon.setImageResource(R.drawable.logbook);
	  		else if (fileName.toLowerCase().endsWith(".wpt")) icon.setImageResource(R.drawable.wpticon);
	  		else if (fileName.toLowerCase().endsWith(".csv")) icon.setImageResource(R.drawable.csv);
	  		else if (fileName.toLowerCase().endsWith(".xls")) icon.setImageResource(R.drawable.icon_excel_green);
	  		else if (fileName.toLowerCase().endsWith(".xlsx")) icon.setImageResource(R.drawable.icon_excel_green);
	  		else icon.setImageResource(R.drawable.delete);
	  		return row;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Screen setup and list divider styling come first, before the layout's views are looked
		// up below.
		FIFActivity.SetScreen(this);
		setContentView(R.layout.fileopen);
		MyPrefs.SetListDivider(getListView());

		// A long press opens the delete menu; returning true stops it being treated as a normal
		// click too.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> a, View v, int pos, long id) 
			{
				FIFActivity.LongTapAction(100, FileOpenActivity.this);
				onCreateCustomContextMenu(pos);
				return true;
			}
		});

		Intent data = getIntent();
		if (data.hasExtra(DLG_TYPE_KEY)) mDlgType = data.getExtras().getInt(DLG_TYPE_KEY);

		// Pre-fills the file name field, e.g. with a suggested export name.
		if (data.hasExtra(NAME_HINT)) 
		{
			EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.editfilename);
			et.setText(data.getExtras().getString(NAME_HINT));
		}
		((RadioButton) findViewById(R.id.rboverwrite)).setChecked(true);

		// An unknown dialog type matches no case and leaves mAvailableSuffixes null, so the list
		// then shows folders only.
		switch(mDlgType)
		{
		case IMPORT_NAV_ITEMS:
			if (FIFLicence.IsPetrLicence()) 
			{
				setImportDialog(R.string.fileOpen_Heading2, R.string.fileOpen_OverwriteLabel1, IMPORT_NAV_ITEMS_PETR_AS);
			}
			else
			{
				setImportDialog(R.string.fileOpen_Heading2, R.string.fileOpen_OverwriteLabel1, IMPORT_NAV_ITEMS_AS);
			}
			break;
			
		case EXPORT_NAV_ITEMS:
			setExportDialog(R.string.fileOpen_Heading3, EXPORT_NAV_ITEMS_AS);
			break;

		case EXPORT_ROUTE:
			setExportDialog(R.string.fileOpen_Heading8, EXPORT_ROUTE_AS);
			break;

		case IMPORT_ROUTE:
			setImportDialog(R.string.fileOpen_Heading7, R.string.fileOpen_OverwriteLabel2, IMPORT_ROUTE_AS);
			break;

		case EXPORT_AIRSPACE:
			setExportDialog(R.string.fileOpen_Heading9, EXPORT_AIRSPACE_AS);
			break;

		case IMPORT_AIRSPACE:
			setImportDialog(R.string.fileOpen_Heading10, R.string.fileOpen_OverwriteLabel3, IMPORT_AIRSPACE_AS);
			break;

		case EXPORT_VHF:
			setExportDialog(R.string.fileOpen_Heading11, EXPORT_VHF_AS);
			break;

		case IMPORT_VHF:
			setImportDialog(R.string.fileOpen_Heading12, R.string.fileOpen_OverwriteLabel4, IMPORT_VHF_AS);
			break;
		
		case EXPORT_LOGBOOK_HEADER:
			setExportDialog(R.string.fileOpen_Heading5, EXPORT_LOGBOOK_HEADER_AS);
			break;

		case EXPORT_LOGBOOK_TRACK:
			setExportDialog(R.string.fileOpen_Heading4, EXPORT_LOGBOOK_TRACK_AS);
			break;

		case EXPORT_LOGBOOK:
			setExportDialog(R.string.fileOpen_Heading19, EXPORT_LOGBOOK_AS);
			break;

		case IMPORT_LOGBOOK:
			setImportDialog(R.string.fileOpen_Heading20, R.string.fileOpen_OverwriteLabel7, IMPORT_LOGBOOK_AS);
			break;

		case EXPORT_DEFAULT_VHF:
			setExportDialog(R.string.fileOpen_Heading13, EXPORT_DEFAULT_VHF_AS);
			break;

		case IMPORT_DEFAULT_VHF:
			setImportDialog(R.string.fileOpen_Heading14, R.string.fileOpen_OverwriteLabel4, IMPORT_DEFAULT_VHF_AS);
			break;

		case EXPORT_PILOT:
			setExportDialog(R.string.fileOpen_Heading15, EXPORT_PILOT_AS);
			break;

		case IMPORT_PILOT:
			setImportDialog(R.string.fileOpen_Heading16, R.string.fileOpen_OverwriteLabel5, IMPORT_PILOT_AS);
			break;

		case EXPORT_AIRCRAFT:
			setExportDialog(R.string.fileOpen_Heading17, EXPORT_AIRCRAFT_AS);
			break;

		case IMPORT_AIRCRAFT:
			setImportDialog(R.string.fileOpen_Heading18, R.string.fileOpen_OverwriteLabel6, IMPORT_AIRCRAFT_AS);
			break;

		case EXPORT_ONE_FPL:
			setExportDialog(R.string.fileOpen_Heading21, EXPORT_ONE_FPL_AS);
			break;

		case EXPORT_ONE_ROUTE:
			setExportDialog(R.string.fileOpen_Heading8, EXPORT_ONE_ROUTE_AS);
			break;
		}

		// Runs after the switch because FillListBox filters by the suffix list the switch just
		// set; the level must be derived from the start path so "[..]" appears correctly.
		currentDirectory = DataFolderDlg.getStartPathForImportExport();
		DirectoryLevel = getPathLevelFromPath(currentDirectory);
		adapter = new IconicAdapter();
		setListAdapter(adapter);

		FillListBox();

		// Disables the storage-root buttons whose path is empty.
		enableRootButtons();
	}
	
    /**
     * Only plain files get a menu; "[..]" and directory rows are ignored on long press.
     */
    public void onCreateCustomContextMenu(int pos) 
    {
    	String name = fileList.get(pos);
    	if (!name.contains("[..]") && !name.contains(DIRECTORY_CHAR))
		{
			CustomMenu cm = new CustomMenu(this);
			cm.setType(1);
			cm.setInteligentLandscape(true);
			cm.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);  	
			if (cm.getItemNum() > 0) openCustomContextCustomMenu(cm, pos);
		}
    }

	private void openCustomContextCustomMenu(CustomMenu cm, int pos)
	{
		// Skips opening when a custom menu dialog is already showing, so repeated long presses do
		// not stack menus.
		if (!CustomMenuDlg.isAlreadyOpened())
		{
			CustomMenuDlg dlg = new CustomMenuDlg(FileOpenActivity.this, cm, pos,    
					new CustomMenuDlg.OnMenuItemClickListener() 
			{
				public void menuItemPressed(int id, int pos) { onContextMenuItemPressed(id, pos); }
			}, 
			new CustomMenuDlg.OnDetachedFromWindow()
			{
				@Override
				public void detachedFromWindow() {	}
			}, mHideUI);

			dlg.setTitleBarVisibility(1);
			if (!isFinishing()) dlg.show();
		}
	}	

	/**
	 * The position is read when the menu item is chosen, and the same position is handed to
	 * DeleteFile once the user confirms.
	 */
	private void onContextMenuItemPressed(int id, int pos)
	{
    	String name = fileList.get(pos);
		switch (id)
		{
		// DELETE ITEM
		case MENUITEM_DELETE:
			MessageDlg dlg = new MessageDlg(FileOpenActivity.this, 
					new MessageDlg.CancelListener()
			{
				@Override
				public void cancelPressed() {}
			}, 
			new MessageDlg.OKListener()
			{
				@Override
				public void okPressed(String editText) 
				{
					DeleteFile(pos);
				}
			}, 
			mHideUI);
			dlg.setTitle(R.string.dialogs_Delete);
			dlg.setMessage(getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + name + "?");
			dlg.setTitleIcon(R.drawable.stop);
			if (!isFinishing()) dlg.show();
			break;
		}
	}

 	/**
 	 * A type of -1 means the first allowed suffix. Any exception (null list, type out of range)
 	 * shows UNKNOWN_SUFFIX and leaves mSelectedSuffixType unchanged. For example, EXPORT_ROUTE_AS
 	 * gives GIR, the button reads ".gir" and mSelectedSuffixType becomes 7.
 	 */
 	private void setSuffix(int type)
 	{
 		try
 		{
 			if (type == -1) type = mAvailableSuffixes[0];
 			((Button) findViewById(R.id.fileSuffix)).setText("." + SUFFIXES[type]);
 			mSelectedSuffixType = type;
 		}
 		catch (Exception e) 
 		{
 			((Button) findViewById(R.id.fileSuffix)).setText(UNKNOWN_SUFFIX);
 		}
 	}
 	
 	/**
 	 * Returns -1, so each export dialog starts on the first format of its list.
 	 */
 	private int getLastSuffix()
 	{
 		return -1;
 	}
 
 	/**
 	 * Appends the description after a space when it is not empty, e.g. GIA gives "gia" + " " + " -
 	 * Internal" = "gia  - Internal", while KML gives just "kml".
 	 */
 	public static String getFileTypeDescription(int type)
 	{
 		String s = SUFFIXES[type];
 		if (!SUFFIXES_DECRIPTION[type].isEmpty()) s += " " + SUFFIXES_DECRIPTION[type];
 		return s;
 	}
 	
 	/**
 	 * Menu item ids are positions in mAvailableSuffixes, so the click handler maps the id back to
 	 * a type; the current type is shown selected.
 	 */
 	public void onFileSuffixPressed(View v)
 	{
 		if (mAvailableSuffixes != null)
 		{
			CustomMenu cm = new CustomMenu(this);
			cm.setColumnNum(1, 2);
			cm.setType(3);
			cm.setRootTitle(R.string.fileOpen_SelectFormat);
	 		for (int i = 0; i < mAvailableSuffixes.length; i++)
	 		{
	 			String suff = getFileTypeDescription(mAvailableSuffixes[i]);
				CustomMenu.Item item = cm.addMenuItem(i, -1, suff, "", -1);	  	
	 			if (mAvailableSuffixes[i] == mSelectedSuffixType)	item.setSelected(true);
	 		}

			CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1,    
					new CustomMenuDlg.OnMenuItemClickListener() 
			{
				public void menuItemPressed(int id, int pos) 
				{ 
					setSuffix(mAvailableSuffixes[id]);
				}
			}, 
			new CustomMenuDlg.OnDetachedFromWindow()
			{
				@Override
				public void detachedFromWindow() {	}
			}, mHideUI);

			dlg.setTitleBarVisibility(1);
			if (!isFinishing()) dlg.show();
 		}
 		else ((Button) findViewById(R.id.fileSuffix)).setText(UNKNOWN_SUFFIX);
 	}
 	
	/**
	 * Counts slashes, with "/" treated as level 0: "/storage/emulated/0" gives 3, and a trailing
	 * slash adds one more.
	 */
	public static int getPathLevelFromPath (String Path)
	{
		int counter = 0;
		if (Path.equalsIgnoreCase("/")) counter = 0;
		else for (int i = 0; i < Path.length(); i++) if (Path.charAt(i) == '/') counter++;
		return counter;
	}
	
	public void onRadioClick(View v) 
	{
	}
	
	/**
	 * Saves only when a format is chosen, the name is not empty and a radio button is checked. A
	 * known suffix typed by the user is stripped first, e.g. "route.gir" is returned as "route",
	 * and the caller gets FileName, Directory and FileType.
	 */
	public void onSavePressed(View v) 
	{
		if (mSelectedSuffixType < 0) return;

		EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.editfilename);
		String fileName = et.getText().toString();
		if (fileName.equals(""))
		{
		    InfoEngine.Toast(FileOpenActivity.this, R.string.fileOpen_NoFileName, Toast.LENGTH_SHORT);
		} 
		else
		{			
		    RadioGroup rb = (RadioGroup) findViewById(R.id.rbuttons);
		    int CheckedButton = rb.getCheckedRadioButtonId();
			if (CheckedButton != -1)
			{
				fileName = removeAllKmownSuffixes(fileName);
				Intent data = new Intent();
				data.putExtra("FileName", fileName);
				data.putExtra("Directory", currentDirectory);
				data.putExtra(FILE_TYPE_KEY, mSelectedSuffixType);
				setResult(RESULT_OK, data);
		    	HideKeyboard();
				finish();
			}
		}
	}
	
	public static boolean ContaninAppendix (String fileName, String appendix)
	{
		//Returns true if fileName ends with appendix, ignoring case
		return fileName.toLowerCase().endsWith(appendix.toLowerCase());
	}

	/**
	 * Case-insensitive match against each allowed extension with its dot, so "TRACK.GPX" passes
	 * when GPX is allowed; with no list it returns false.
	 */
	private boolean isSuffixOK(String fileName)
	{
		if (mAvailableSuffixes != null)
		{
	 		for (int i = 0; i < mAvailableSuffixes.length; i++)
			{
				if (fileName.toLowerCase().endsWith("." + SUFFIXES[mAvailableSuffixes[i]].toLowerCase())) return true;
			}
		}
		return false;
	}
	
	/**
	 * Does nothing when currentDirectory is null or not a directory, which leaves the previous
	 * list on screen. Otherwise it rebuilds fileList from the folder's children.
	 */
	private void FillListBox() 
	{
		if (currentDirectory == null) return;
		File dir = new File(currentDirectory);
		if (dir.isDirectory())
		{
			TextView label = (TextView) findViewById(R.id.directoryCurrentFolder);
		    label.setText(currentDirectory);
			
			fileList.clear();

			File[] dirlistfiles = dir.listFiles();
			if (dirlistfiles != null) 
			{
				for (File child : dirlistfiles) 
				{
					if (child.isDirectory()) 
					{
						// The app's own working subfolders are hidden only when listing the data
						// directory itself; folders with the same names elsewhere are still shown.
						if (!currentDirectory.equals(DataFolderDlg.GetDataDirectory()) || (!child.getName().equalsIgnoreCase("ElevationData")
							&& !child.getName().equalsIgnoreCase("Weather") && !child.getName().equalsIgnoreCase("Maps") 
							&& !child.getName().equalsIgnoreCase("Templates") && !child.getName().equalsIgnoreCase("PDF") && !child.getName().equalsIgnoreCase("PDF_system")
							&& !child.getName().equalsIgnoreCase("Temp") && !child.getName().equalsIgnoreCase("Database")))
						{
							fileList.add(DIRECTORY_CHAR + child.getName());
						}
					}
					else if (isSuffixOK(child.getName())) fileList.add(child.getName());
			    }
			}
			
			// Case-insensitive sort on the stored strings, prefix included. '[' sorts after digits
			// but before letters, so folders come after names starting with a digit and before
			// names starting with a letter.
			SortArray();
		
			// Added after sorting so the parent row stays at index 0.
			if (DirectoryLevel > 0) fileList.add(0, "[..]");

			adapter.notifyDataSetChanged();
		}
	}
	
	private void SortArray() 
	{
		Collections.sort(fileList, new Comparator<String>()
		{  
			public int compare(String s1, String s2)
			{  
				return s1.compareToIgnoreCase(s2);
			}
		});
	}	
	
	/**
	 * Cuts currentDirectory at its last slash, e.g. "/storage/emulated/0" becomes
	 * "/storage/emulated" with "0" as the folder left; "/sdcard" becomes "" and is turned into
	 * "/". It then selects that folder's row in the refreshed list.
	 */
	private void GoBack()
	{
		int LastPos = -1;
		String up;
		int length;
		length = currentDirectory.length();
		for (int i = 0; i < length; i++) if (currentDirectory.charAt(i) == '/') LastPos = i;
		if (LastPos != -1)
		{
			
			up = currentDirectory.substring(LastPos + 1, length);
			currentDirectory = currentDirectory.substring(0, LastPos);
			if (currentDirectory.length() == 0) currentDirectory = "/";
			DirectoryLevel--;
			FillListBox();
			int size = fileList.size();
			for (int i = 0; i < size; i++)
			{
				String str = fileList.get(i);
				// Drops prefix-length characters so directory entries compare by their bare name
				// with the folder just left.
				if (str.length() > DIRECTORY_CHAR.length()) str = str.substring(DIRECTORY_CHAR.length());
				if (str.equals(up)) 
				{
					setSelection(i);
					break;
				}
			}
		}		
	}
	
	/**
	 * Appends the bare folder name, without a double slash at the root, e.g. "/" plus "[%]sdcard"
	 * gives "/sdcard", and scrolls back to the top.
	 */
	private void GoInsideDirectory(String newdirectory)
	{
		if (currentDirectory.equalsIgnoreCase("/"))
			currentDirectory = "/" + newdirectory.substring(DIRECTORY_CHAR.length());
		else 
			currentDirectory = currentDirectory + "/" + newdirectory.substring(DIRECTORY_CHAR.length());
		DirectoryLevel++;
		FillListBox();
		if (fileList.size() > 0) setSelection(0);
	}
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id)
	{
		String str = (String)fileList.get(position);
	
		if (str.contains("[..]")) 
		{
			GoBack();
		}
		else if (str.contains(DIRECTORY_CHAR)) 
		{
			GoInsideDirectory(str);
		}
		else
		{
			// In export mode a tap only proposes the name, without its suffix; saving is still
			// done by onSavePressed.
			if (mIsExport)
			{
				((EditTextWithDelete) findViewById(R.id.editfilename)).setText(removeAllKmownSuffixes(str));
			}
			else
			{
			    RadioGroup rb = (RadioGroup) findViewById(R.id.rbuttons);
			    int CheckedButton = rb.getCheckedRadioButtonId();

			    if (CheckedButton != -1)
				{
					Intent data = new Intent();
					// A KMZ is unpacked first and the result points at the extracted KML in the
					// temp folder; if unpacking fails the activity stays open.
					if (ContaninAppendix(str, ".KMZ"))
					{
						if (!UnzipKMZ(currentDirectory, str)) return;
						data.putExtra("FileName", KML_FILE_NAME);
						data.putExtra("Directory", DataFolderDlg.GetTempDirectory());
					}
					else
					{
						data.putExtra("FileName", str);
						data.putExtra("Directory", currentDirectory);
					}
					// The radio choice is sent as two extras, "Overwrite" and "Internal" for the
					// overwrite button, "DoNotUse" and "KML" for the other.
					if (CheckedButton == R.id.rboverwrite) 
					{
						data.putExtra("Overwrite", "1");
						data.putExtra("Internal", "1");
					}
					else
					{
						data.putExtra("DoNotUse", "1");
						data.putExtra("KML", "1");
					}
			    	setResult(RESULT_OK, data);
			    	HideKeyboard();
					finish();
					}
		}		
	}
}

/**
 * Opens the archive, writes every entry ending in ".kml" to the same temp file (so a later entry
 * replaces an earlier one) and returns true once all entries are read, even if none matched. It
 * returns false when the file cannot be opened or an IOException occurs.
 */
private boolean UnzipKMZ(String Path, String fileName)
{
	boolean result = false;
	InputStream fileStream;
	try 
	{
		fileStream = new FileInputStream(Path+"/"+fileName);
	}
	catch (FileNotFoundException e1) 
	{
		e1.printStackTrace();
		return result;
	}
	ZipInputStream zis = new ZipInputStream(fileStream);
	ZipEntry ze;
	try 
	{
		while ((ze = zis.getNextEntry()) != null) 
		{
           if (ContaninAppendix(ze.getName(), ".KML"))
       	   {
				int zipReaded, totalZIPReaded=0;
				byte[] buff = new byte[32768];
				// Copies the entry in 32 KB chunks until read returns -1, which marks the end of
				// the current entry.
				FileOutputStream os = new FileOutputStream(DataFolderDlg.GetTempDirectory() + "/" + KML_FILE_NAME);
				while (true)
				{
					zipReaded = zis.read(buff);
					if (zipReaded != -1)
					{
						os.write(buff, 0, zipReaded);
						totalZIPReaded+=zipReaded;
					}
					else
						break;
				}
				os.close();
       	   }
       	   zis.closeEntry();
		}
		zis.close();
		return true;
	} 
	catch (IOException e) 
	{
		e.printStackTrace();
	}

    return result;
}

/**
 * getCurrentFocus can be null when no view has focus; any exception is ignored, so a missing
 * keyboard is not an error.
 */
public void HideKeyboard() 
{
	try
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	catch (Exception e) 
	{
	}
}

public void onOptionMenuPressed(View v)
{
}

/**
 * Finishes without setting a result, so the caller gets the default cancelled result.
 */
public void onCancelPressed(View v)
{
	HideKeyboard();
	finish();
   }   
   
	/**
	 * Strips only the first known extension that matches, case-insensitively: "a.KML" gives "a",
	 * and "a.gpx.kml" gives "a.gpx".
	 */
	public static String removeAllKmownSuffixes(String fileName) 
	{
		for (int i = 0; i < SUFFIXES.length; i++)
		{
			if (fileName.toLowerCase().endsWith("." + SUFFIXES[i].toLowerCase()))
			{
				fileName = fileName.substring(0, fileName.length()-SUFFIXES[i].length()-1);
				break;
			}
		}
		return fileName;
	}

	/**
	 * Replaces a known extension with the one for the type, e.g. ("/data", "track.kml", GPX) gives
	 * "/data/track.gpx"; a type outside SUFFIXES returns "".
	 */
	public static String GetPath(String Path, String fileName, int type)
	{
		String s = "";
		try
		{
			fileName = removeAllKmownSuffixes(fileName);
			s = Path + "/" + fileName + "." + SUFFIXES[type];
		}
		catch (Exception e) 
		{
		}
		return s;
	}

	/**
	 * The row is removed from the list only if the file was really deleted; otherwise a toast
	 * reports the error and the list is left as it is.
	 */
	private void DeleteFile(int position)
    {
    	File file = new File(currentDirectory + "/" + fileList.get(position));
    	if (file.delete()) 
		{
    		fileList.remove(position);	
    		adapter.notifyDataSetChanged();
		}
		else
		{
		    InfoEngine.Toast(FileOpenActivity.this,R.string.dialogs_DeletingError, Toast.LENGTH_SHORT);
		}
    }
  
	/**
	 * Import mode hides the name field and the save button, because picking a file finishes the
	 * activity.
	 */
	private void setImportDialog(int captionID, int rewriteID, int[] suffixList)
	{
		((TextView) findViewById(R.id.headingInfo)).setText(captionID);
		((TextView) findViewById(R.id.infodelete)).setText(rewriteID);
		((LinearLayout) findViewById(R.id.textfilenameLayout)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.linearLayoutButton)).setVisibility(View.GONE);
		mAvailableSuffixes = suffixList;
	 	mIsExport = false;
	}

	/**
	 * Export mode hides the overwrite options and preselects the first format of the list.
	 */
	private void setExportDialog(int captionID, int[] suffixList)
	{
		((TextView) findViewById(R.id.headingInfo)).setText(captionID);
		((LinearLayout) findViewById(R.id.overwriteLayout)).setVisibility(View.GONE);
		mAvailableSuffixes = suffixList;
	 	mIsExport = true;
	 	setSuffix(getLastSuffix());
	}

	/**
	 * The checked path becomes currentDirectory, while the level is counted from the path passed
	 * in before refreshing.
	 */
	private void setNewPath(String path)
	{
		currentDirectory = FolderSelectDlg.getCheckedPath(path);
		DirectoryLevel = getPathLevelFromPath(path);		
		FillListBox();
	}
	
	public void onInternalPathPressed(View v)
	{
		setNewPath(DataFolderDlg.getInternalStorageRoot());		
	}
	
	public void onExternalPathPressed(View v)
	{
		setNewPath(DataFolderDlg.getExternalStorageRoot());			
	}
	
	public void onRoothPathPressed(View v)
	{
		setNewPath("/");		
	}
	
	/**
	 * A button stays enabled only when its storage root path is not empty.
	 */
	public void enableRootButtons()
	{
		String path = DataFolderDlg.getInternalStorageRoot();
		if (path.isEmpty()) ((ImageButton) findViewById(R.id.internalPath)).setEnabled(false);
		
		path = DataFolderDlg.getExternalStorageRoot();
		if (path.isEmpty()) ((ImageButton) findViewById(R.id.externalPath)).setEnabled(false);
	}
}
