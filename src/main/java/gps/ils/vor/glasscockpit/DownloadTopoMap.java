/*
 * Lets the user browse a catalogue of downloadable tile map files, grouped into virtual folders,
 * together with map files already on local storage, select catalogue maps to download, and delete
 * local files. On first creation a worker thread fetches the catalogue text, parses it into
 * mAllMapList, adds local ".sqlitedb" files the catalogue lacks, and builds mList, the rows for
 * the folder path held in mListBoxPath. Worker threads for filling, downloading and deleting
 * report through handlerProgress, where message 2 refreshes the info label, the download panel and
 * the adapter and then closes the progress dialog. Rows refer to maps by index into mAllMapList,
 * so that list is rebuilt only together with a fresh row list. SavedState carries these lists
 * across configuration changes.
 */
package gps.ils.vor.glasscockpit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class DownloadTopoMap extends ListActivity {
	/**
	 * Filled by onRetainNonConfigurationInstance and read back in onCreate; the lists travel by
	 * reference, so the recreated activity keeps working on the same objects.
	 */
	public class SavedState {
		String mListBoxPath = "";
		String mInfo = "";
		ArrayList<ListItem> mList = null;
		ArrayList<MapInfo> mAllMapList = null;
	}
	/**
	 * Request code for TileMapImportActivity; a RESULT_OK reply to it reloads the catalogue and
	 * the list.
	 */
	public static final int TILE_MAP_IMPORT_ACTIVITY = 10001;
	/**
	 * Passed with INFO_FILE_NAME to MyPrefs.DownloadFileToString in DownloadInfo to fetch the
	 * catalogue text.
	 */
	public static final String WWW_INFO_PATH = "http://www.mapserver.example/downloads/maps/";
	public static final String INFO_FILE_NAME = "map2.info";

	/**
	 * Ids for context menu items, matched in onContextMenuItemPressed; they share a number range
	 * with the request code above but are only compared in a different switch.
	 */
	private static final int MENUITEM_SHOW_URL = 10000;
	private static final int MENUITEM_DELETE_FIF_MAP = 10001;
	/**
	 * Derived from the previous id so the two delete actions stay distinct.
	 */
	private static final int MENUITEM_DELETE_USER_MAP = MENUITEM_DELETE_FIF_MAP + 1;

	/**
	 * Row kinds kept in ListItem.mType; they decide how TopoAdapter draws a row, what a tap does
	 * and where compareListItems places it.
	 */
	private static final int FIF_MAP = 0;
	private static final int USER_MAP = 1;
	private static final int FOLDER = 2;
	private static final int BACK = 3;

	/**
	 * One shared dialog reference; each starter of a worker thread replaces it and dismissProgress
	 * clears it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Header text from the catalogue shown above the list; emptying it hides the label, which
	 * happens on scroll or on any row tap.
	 */
	private String mInfo = "";
	/**
	 * Current virtual folder: "" at top level, otherwise segments joined by "/", such as
	 * "Europe/Alps".
	 */
	private String mListBoxPath = "";

	/**
	 * Rows of the current folder and also the backing list of TopoAdapter, so it is changed on the
	 * UI thread and followed by a notify.
	 */
	private ArrayList<ListItem> mList = new ArrayList<ListItem>(20);
	/**
	 * Every known map, from the catalogue and from local storage; ListItem.mMapInfoPos indexes
	 * into it.
	 */
	private ArrayList<MapInfo> mAllMapList = new ArrayList<MapInfo>(300);
	private TopoAdapter mAdapter = null;

	/**
	 * Passed to every dialog this screen opens; nothing here changes it.
	 */
	private boolean mHideUI = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FIFActivity.SetScreen(this);

		setContentView(R.layout.download_topo_map);
		
		MyPrefs.SetListDivider(getListView());

		// Keeps the screen on so long downloads are not interrupted by the display turning off.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A long press vibrates and opens the row's custom context menu instead of a system one.
		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View v, int position, long id) {
						FIFActivity.LongTapAction(100, DownloadTopoMap.this);
						onCreateCustomContextMenu(position);
						return true;
					}
				});

		// A retained state means a configuration change: reuse the loaded data instead of fetching
		// the catalogue again.
		SavedState rmpas_state = (SavedState) getLastNonConfigurationInstance();
		if (rmpas_state == null) {
			// First Activity creation
			FillInfoAndListBoxThread();
		} else {
			// Activity has already existed
			mListBoxPath = rmpas_state.mListBoxPath;
			mList = rmpas_state.mList;
			mAllMapList = rmpas_state.mAllMapList;
			mInfo = rmpas_state.mInfo;
			setInfo();
			NotifyDataChanged();
		}
		// On first creation the map list is still empty, so this hides the download panel; message
		// 2 calls it again after loading.
		enableDownload();

		// Any change of scroll state removes the info header to give the list more room.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				removeInfo();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		SavedState rmpas_state = new SavedState();
		rmpas_state.mListBoxPath = mListBoxPath;
		rmpas_state.mList = mList;
		rmpas_state.mAllMapList = mAllMapList;
		rmpas_state.mInfo = mInfo;

		return rmpas_state;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful tile import the whole catalogue and local file scan are redone so new
		// map files appear.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case TILE_MAP_IMPORT_ACTIVITY:
			if (resultCode == RESULT_OK) {
				FillInfoAndListBoxThread();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		prepareOptionsMenu(true);
		return false;
	}

	/**
	 * Builds the options menu as a two-column custom dialog; the vibration is skipped when the
	 * on-screen menu button calls it.
	 */
	private void prepareOptionsMenu(boolean vibrate) {
		if (vibrate)
			FIFActivity.LongTapAction(100, DownloadTopoMap.this);
		
		CustomMenu cm = new CustomMenu(this);
		
		cm.setType(1);
		cm.setColumnNum(2, 2);

		if (cm.createMenu(R.menu.download_topo_map) && cm.getItemNum() > 0) {
    		// The download item is enabled exactly when enableDownload left the download panel
    		// visible, i.e. some maps are checked and fit in free space.
    		cm.findItem(R.id.downloadTopoMap).setEnabled(((LinearLayout) findViewById(R.id.layoutDownload)).getVisibility() == View.VISIBLE);
    		openOptionsCustomMenu(cm);
    	}
	}

	private void openOptionsCustomMenu(CustomMenu cm) {
		// Prevents stacking a second menu dialog over one that is already open; -1 tells the
		// dialog there is no row position.
		if (!CustomMenuDlg.isAlreadyOpened()) {
			CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1,
			    new CustomMenuDlg.OnMenuItemClickListener() {
					@Override
					public void menuItemPressed(int id, int pos) {
						onCustomMenuItemPressed(id, pos);
					}
				}, new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				}, mHideUI);
			dlg.setTitleBarVisibility(1);
			if (!isFinishing())
				dlg.show();
		}
	}

	private void onCustomMenuItemPressed(int id, int pos) {
		switch (id) {
		case R.id.downloadTopoMap:
			// Same action as the on-screen download button, which passes its view; the view is not
			// used.
			onDownloadPressed(null);
			break;
		case R.id.importSlippyMercatorZoomColRow:
			importSlippyMercatorZoomColRow();
			break;
		default:
			break;
		}
	}

	/**
	 * Catalogue maps get "show URL" and a delete item enabled only when the file is on disk; user
	 * maps have no web path, so their URL item is disabled. Folder and back rows add no items, so
	 * no menu opens for them.
	 */
	public void onCreateCustomContextMenu(int pos) {
		ListItem li = mList.get(pos);
		MapInfo mi;

		CustomMenu cm = new CustomMenu(this);
		cm.setType(1);
		cm.setInteligentLandscape(true);

		// A failure looking up the row or its map silently abandons the menu.
		try {
			switch (li.mType) {
			case FIF_MAP:
				mi = mAllMapList.get(li.mMapInfoPos);
				cm.addMenuItem(MENUITEM_SHOW_URL, -1,
						getString(R.string.TopoMapDownload_ShowURL), "",
						R.drawable.icon_url_white).setEnabled(true);
				cm.addMenuItem(MENUITEM_DELETE_FIF_MAP, -1,
						getString(R.string.ContextMenu_Delete), "",
						R.drawable.icon_delete_red).setEnabled(
						mi.mDownloaded);
				break;
			case USER_MAP:
				mi = mAllMapList.get(li.mMapInfoPos);
				cm.addMenuItem(MENUITEM_SHOW_URL, -1,
						getString(R.string.TopoMapDownload_ShowURL), "",
						R.drawable.icon_url_white).setEnabled(false);
				cm.addMenuItem(MENUITEM_DELETE_USER_MAP, -1,
						getString(R.string.ContextMenu_Delete), "",
						R.drawable.icon_delete_red).setEnabled(
						mi.mDownloaded);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			return;
		}

		if (cm.getItemNum() > 0)
			openCustomContextCustomMenu(cm, pos);
	}

	private void openCustomContextCustomMenu(CustomMenu cm, int pos) {
		if (!CustomMenuDlg.isAlreadyOpened()) {
			CustomMenuDlg dlg = new CustomMenuDlg(this, cm, pos,
					new CustomMenuDlg.OnMenuItemClickListener() {
						@Override
						public void menuItemPressed(int id, int pos) {
							onContextMenuItemPressed(id, pos);
						}
					}, new CustomMenuDlg.OnDetachedFromWindow() {
						@Override
						public void detachedFromWindow() {
						}
					}, mHideUI);
			dlg.setTitleBarVisibility(1);
			if (!isFinishing())
				dlg.show();
		}
	}

	/**
	 * pos is the row index given when the dialog opened; the map is looked up before the switch,
	 * so it must still be valid then.
	 */
	private void onContextMenuItemPressed(int id, int pos) {
		ListItem li = mList.get(pos);
		MapInfo mi = mAllMapList.get(li.mMapInfoPos);

		switch (id) {
		case MENUITEM_SHOW_URL:
			showMapURL(mi);
			break;
		case MENUITEM_DELETE_FIF_MAP:
			deleteFIFMapDialog(mi);
			break;
		case MENUITEM_DELETE_USER_MAP:
			deleteUserMapDialog(pos);
			break;
		default:
			break;
		}
	}

	private void removeInfo() {
		mInfo = "";
		setInfo();
	}

	/**
	 * The label is hidden rather than shown empty when there is no info text.
	 */
	private void setInfo() {
		TextView label = (TextView) findViewById(R.id.infotext);
		if (mInfo.isEmpty()) {
			label.setVisibility(View.GONE);
		} else {
			label.setVisibility(View.VISIBLE);
			label.setText(mInfo);
		}
	}

	/**
	 * The URL is offered in an editable field; OK copies whatever text the field holds at that
	 * moment to the clipboard and confirms with a toast.
	 */
	private void showMapURL(MapInfo mi) {
		MessageDlg dlg = new MessageDlg(this,
			new MessageDlg.CancelListener() {
				@Override
				public void cancelPressed() {
				}
			}, new MessageDlg.OKListener() {
				@Override
				public void okPressed(String edit) {
		            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  
	                ClipData clip = ClipData.newPlainText("text", edit);         
	                clipboard.setPrimaryClip(clip);
	                InfoEngine.Toast(DownloadTopoMap.this, R.string.dialogs_TextCopied, Toast.LENGTH_LONG);

				}
			}, mHideUI);
		dlg.setTitle(R.string.rmpasDownload_MapURL);
		// The URL is the web path and the file name joined by a slash, e.g. "maps" and
		// "alps.sqlitedb" give "maps/alps.sqlitedb".
		dlg.setEdit(mi.mWWWPath + "/" + mi.mFileName);
		dlg.setTitleIcon(R.drawable.info);
		dlg.setOKIcon(R.drawable.icon_copy_black);
		if (!isFinishing())
			dlg.show();
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		MyPrefs.SendMessage(56, 0, handlerProgress, "");
		ListItem li = mList.get(position);
		switch (li.mType) {
		case FOLDER:
			onGoInside(li);
			break;
		case BACK:
			onGoBack();
			break;
		default:
			break;
		}
	}

	/**
	 * The adapter is created on the first call and bound to mList; later calls only notify it.
	 */
	private void NotifyDataChanged() {
		if (mAdapter == null) {
			mAdapter = new TopoAdapter();
			setListAdapter(mAdapter);
		} else
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * The orientation fixed while the list is filled is released here on every finish.
	 */
	private void dismissProgress() {
		// Only a showing dialog is dismissed; an exception from dismiss is ignored and leaves the
		// reference set.
		if (mProgressDialog != null && mProgressDialog.isShowing())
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
		
		FIFActivity.SetRequestOrientation(this);
	}

	/**
	 * Green marks maps whose file is on local storage, white the others.
	 */
	private void SetColor(TextView label, boolean downloaded) {
		if (downloaded)
			label.setTextColor(Color.GREEN);
		else
			label.setTextColor(Color.WHITE);
	}

	/**
	 * Full load: fetch the catalogue, scan local files, then build the rows for the current path.
	 */
	private void FillInfoAndListBoxThread() {
		// Orientation is fixed so a rotation cannot recreate the activity mid-work;
		// dismissProgress releases it.
		FIFActivity.FixCurrentOrientation(this);

		mProgressDialog = ProgressDialog.show(DownloadTopoMap.this,
				getString(R.string.dialogs_FillingListBox),
				getString(R.string.dialogs_PleaseWait), true);

		Thread CheckFilesThread = new Thread() {
			@Override
			public void run() {
				ConnectivityManager ni = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// A result of 1 from the connection check, or a failed catalogue fetch, sends 57
				// to show the no-internet dialog that finishes the screen, then 2 to close the
				// progress dialog.
				if (MyPrefs.CheckInternetConnection(ni, true) == 1 || !DownloadInfo()) {
					MyPrefs.SendMessage(57, 0, handlerProgress, "");
					MyPrefs.SendMessage(2, 0, handlerProgress, "");
				} else {
					// The rows are built on this worker thread and swapped into mList on the UI
					// thread, with the adapter told, before message 2 arrives.
					fillListBox();
					MyPrefs.SendMessage(2, 0, handlerProgress, "");
				}
			}
		};
		CheckFilesThread.start();
	}

	/**
	 * A path without "/" is one level deep, so going back returns to the top; deeper paths are
	 * trimmed by FIFDatabase.RemoveLastFolderFromPath.
	 */
	private void onGoBack() {
		if (!mListBoxPath.contains("/"))
			mListBoxPath = "";
		else
			mListBoxPath = FIFDatabase.RemoveLastFolderFromPath(mListBoxPath,
					null);

		fillListBoxThread();
	}

	/**
	 * Appends the tapped folder: "" becomes "Europe", then "Europe" becomes "Europe/Alps".
	 */
	private void onGoInside(ListItem li) {
		if (mListBoxPath.isEmpty())
			mListBoxPath += li.mName;
		else
			mListBoxPath += "/" + li.mName;
		fillListBoxThread();
	}

	/**
	 * Rebuilds the rows for a new path from the maps already loaded, without fetching anything.
	 */
	private void fillListBoxThread() {
		FIFActivity.FixCurrentOrientation(this);

		mProgressDialog = ProgressDialog.show(DownloadTopoMap.this,
				getString(R.string.dialogs_FillingListBox),
				getString(R.string.dialogs_PleaseWait), true);

		Thread CheckFilesThread = new Thread() {
			@Override
			public void run() {
				fillListBox();
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		CheckFilesThread.start();
	}

	private void fillListBox() {
		MapInfo mi;
		ListItem li;
		// Runs on a worker thread, so the rows are built into a local list and swapped into
		// mList, which the adapter reads, on the UI thread.
		final ArrayList<ListItem> list = new ArrayList<ListItem>(20);

		// A back row exists only below the top level.
		if (!mListBoxPath.isEmpty()) {
			li = new ListItem();
			li.mType = BACK;
			list.add(li);
		}

		List<String> folderList = new ArrayList<String>();

		int size = mAllMapList.size();
		for (int i = 0; i < size; i++) {
			mi = mAllMapList.get(i);
			// Entries with mShow off, such as deleted user maps, never become rows.
			if (!mi.mShow)
				continue;

			// A map whose folder equals the current path (ignoring case) becomes a map row here.
			if (mi.mListBoxPath.toLowerCase().equalsIgnoreCase(
					mListBoxPath.toLowerCase())) {
				li = new ListItem();
				if (mi.mWWWPath.isEmpty())
					li.mType = USER_MAP;
				else
					li.mType = FIF_MAP;

				li.mMapInfoPos = i;

				list.add(li);
			} else if (mListBoxPath.isEmpty() || mi.mListBoxPath.toLowerCase().startsWith(
					mListBoxPath.toLowerCase() + "/")) {
				String[] splitted;
				// At top level the whole path is split; below it the current path and its slash
				// are cut off first. With path "Europe", a map in "Europe/Alps/East" yields folder
				// "Alps".
				if (!mi.mListBoxPath.contains("/") || mListBoxPath.isEmpty())
					// Main directory
					splitted = mi.mListBoxPath.substring(mListBoxPath.length())
							.split("[/]");
				else
					splitted = mi.mListBoxPath.substring(
							mListBoxPath.length() + 1).split("[/]");
				String folder = splitted[0];
				// An empty first segment, as from a leading or doubled slash, adds no folder.
				if (folder.isEmpty())
					continue;
				// Many maps in one subfolder produce a single folder row.
				if (!folderList.contains(folder)) {
					folderList.add(folder);
				}
			}
		}

		// Folder rows are appended after map rows; sortList fixes the final order.
		size = folderList.size();
		for (int i = 0; i < size; i++) {
			li = new ListItem();
			li.mType = FOLDER;
			li.mName = folderList.get(i);
			list.add(li);
		}

		// The new rows replace the old ones and are sorted before the adapter is told, all on the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				mList.addAll(list);
				sortList();
				NotifyDataChanged();
			}
		});
	}

	/**
	 * Adapts compareListItems to Collections.sort.
	 */
	class CompareListItem implements Comparator<ListItem> {

		@Override
		public int compare(ListItem obj1, ListItem obj2) {
			return compareListItems(obj1, obj2);
		}
	}
	
	/**
	 * Any exception raised while sorting is logged and the list is shown in the order it is left
	 * in.
	 */
	private void sortList() {
		CompareListItem cli = new CompareListItem();
		try
		{
			Collections.sort(mList, cli);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Back row first; user maps after everything else; catalogue maps and folders are interleaved
	 * by case-insensitive name, as are user maps among themselves.
	 */
	private int compareListItems(ListItem item1, ListItem item2) {
		int res;
		if (item1.mType == BACK)
			res = -1;
		else if (item2.mType == BACK)
			res = 1;
		else if (item1.mType == FIF_MAP && item2.mType == FIF_MAP)
			res = getName(item1).compareToIgnoreCase(getName(item2));
		else if (item1.mType == USER_MAP && item2.mType != USER_MAP)
			res = 1;
		else if (item1.mType != USER_MAP && item2.mType == USER_MAP)
			res = -1;
		else
			res = getName(item1).compareToIgnoreCase(getName(item2));

		return res;
	}

	/**
	 * Map rows take the map's display name, folder rows their segment name, and a back row gives
	 * "".
	 */
	private String getName(ListItem li) {
		MapInfo mi;
		String name = "";

		switch (li.mType) {
		case FIF_MAP:
			mi = mAllMapList.get(li.mMapInfoPos);
			name = mi.mMapName;
			break;
		case USER_MAP:
			mi = mAllMapList.get(li.mMapInfoPos);
			name = mi.mMapName;
			break;
		case FOLDER:
			name = li.mName;
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * Fetches the catalogue: the text before the first "#" is the header, the part after it holds
	 * the map lines, and anything after a second "#" is not read. Returns false without touching
	 * mAllMapList when offline or when the fetch gives empty text.
	 */
	private boolean DownloadInfo() {

		mInfo = "";

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (MyPrefs.CheckInternetConnection(connectivityManager, true) == 1)
			return false;
		String info = MyPrefs.DownloadFileToString(WWW_INFO_PATH, INFO_FILE_NAME);
		if (info.length() == 0)
			return false;

		String[] splitted = info.split("[#]");
		if (splitted.length > 0)
			mInfo = splitted[0];
			mInfo = getString(R.string.rmpasDownload_Info);

		// The map list is cleared only after a successful fetch, so a failed fetch keeps the
		// earlier entries.
		mAllMapList.clear();
		if (splitted.length > 1) {
			addFIFMapsToList(splitted[1]);
		}
		// Local files are added after the catalogue so isMapInList can skip files the catalogue
		// already describes.
		addUserMapsToList();

		return true;
	}

	/**
	 * Splits on runs of CR/LF, so blank lines vanish. Each line is
	 * "file;size;time;name;zooms;notes;webpath;folder"; lines of 10 characters or fewer, or with
	 * fewer than 8 fields, are skipped, and extra fields are ignored.
	 */
	private void addFIFMapsToList(String maps) {
		String fileNames[] = maps.split("[\n\r]+");
		String mapSplitted[];

		for (int i = 0; i < fileNames.length; i++) {
			String mapString = fileNames[i].trim();
			if (mapString.length() <= 10)
				continue;
			MapInfo mi = new MapInfo();
			mapSplitted = mapString.split("[;]");
			if (mapSplitted.length < 8)
				continue;

			mi.mFileName = mapSplitted[0];
			mi.mFileSize = mapSplitted[1];
			mi.mFileTime = mapSplitted[2];
			mi.mMapName = mapSplitted[3];
			mi.mZooms = mapSplitted[4];
			mi.mNotes = mapSplitted[5];
			mi.mWWWPath = mapSplitted[6];
			// The folder field "root", in any case, puts the map at top level.
			if (mapSplitted[7].equalsIgnoreCase("root"))
				mi.mListBoxPath = "";
			else
				mi.mListBoxPath = mapSplitted[7];
			// An entry is kept only when it has a web path and its file name resolves inside the
			// map directory; whether it is on disk is checked once here.
			if (!mi.mWWWPath.isEmpty() && isInRMapDirectory(mi.mFileName)) {
				mi.mDownloaded = CheckIfDownloaded(mi.mFileName);
				mAllMapList.add(mi);
			}
		}
	}

	/**
	 * Compares canonical paths, so names like "../x.sqlitedb" or absolute paths that lead out of
	 * the map directory give false; the added separator also rejects the directory itself. An
	 * IOException gives false.
	 */
	private boolean isInRMapDirectory(String fileName) {
		try {
			File base = new File(DataFolderDlg.GetRMapDirectory()).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Matches file names ignoring case, so "Alps.sqlitedb" and "alps.sqlitedb" count as the same
	 * map.
	 */
	private boolean isMapInList(String mapName) {
		for (MapInfo mapInfo : mAllMapList) {
			if (mapInfo.mFileName.equalsIgnoreCase(mapName))
				return true;
		}
		return false;
	}

	/**
	 * Adds local ".sqlitedb" files the catalogue lacks as user maps at top level, with no web
	 * path. If the folder cannot be listed, listFiles returns null and the resulting exception is
	 * logged, returning false.
	 */
	private boolean addUserMapsToList() {
		File mapFolder = new File(DataFolderDlg.GetRMapDirectory());
		Calendar cal;
		String mapName;
		MapInfo mi;

		try {
			for (File map : mapFolder.listFiles()) {
				mapName = map.getName();
				if (!mapName.endsWith(".sqlitedb"))
					continue;
				if (isMapInList(mapName))
					continue;
				long time = map.lastModified();
				cal = Calendar.getInstance(TimeZone.getDefault());
				cal.setTimeInMillis(time);
				mi = new MapInfo();
				mi.mFileName = mapName;
				// Size is stored as gigabytes with two decimals: 1,250,000,000 bytes gives "1.25".
				mi.mFileSize = String.format("%.2f", map.length() / 1000000000f);
				// Calendar.MONTH counts from 0, hence the +1; a file changed in March gives the
				// year, a dot and 3.
				mi.mFileTime = String.format("%d.%d",
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
				// The display name is the file name without ".sqlitedb", e.g. "alps.sqlitedb"
				// gives "alps".
				mi.mMapName = mapName.substring(0, mapName.length()
						- ".sqlitedb".length());
				mi.mZooms = "";
				mi.mNotes = "";
				mi.mWWWPath = "";
				mi.mListBoxPath = "";
				// A user map exists only as a local file, so it always counts as on disk.
				mi.mDownloaded = true;
				mAllMapList.add(mi);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Existence of the file in the map directory is the only test of being downloaded.
	 */
	private boolean CheckIfDownloaded(String fileName) {
		File file = new File(DataFolderDlg.GetRMapDirectory() + "/" + fileName);
		return file.exists();

	}

	/**
	 * Sums the sizes of checked maps and shows or hides the download panel. Sizes are in GB, so
	 * "1.25" adds 1250 MB; a size that fails to parse adds nothing but the map still counts as
	 * selected.
	 */
	private void enableDownload() {
		boolean enable = false;
		String maps = "";
		MapInfo mi;
		long neededSpace = 0;
		long freeSpace;

		for (int i = 0; i < mAllMapList.size(); i++) {
			mi = mAllMapList.get(i);
			if (mi.mIsChecked) {
				if (!maps.isEmpty())
					maps += ", ";
				maps += mi.mMapName;
				enable = true;
				try {
					neededSpace += (long) (Float.valueOf(mi.mFileSize) * 1000);
				} catch (NumberFormatException e) {
				}
			}
		}
		// Free space is converted from bytes to MB so it compares with the needed total.
		freeSpace = MyPrefs.GetFreeSpace() / 1000000;

		TextView label = (TextView) findViewById(R.id.sizeInfo);
		// When the value is -1 the label says space cannot be calculated, turns orange, and
		// downloading stays enabled if any map is checked.
		if (freeSpace == -1) {
			label.setText(R.string.rmpasDownload_ImpossibleCalculate);
			label.setTextColor(Color.rgb(255, 165, 0));
		} else {
			label.setText(getString(R.string.rmpasDownload_AvailableSpace) + " "
					+ freeSpace + " MB, " + getString(R.string.rmpasDownload_Needed)
					+ " " + neededSpace + " MB");
			// Checked maps that need more than the free space hide the panel, which also disables
			// the menu's download item.
			if (neededSpace > freeSpace) {
				enable = false;
				label.setTextColor(Color.RED);
			} else {
				label.setTextColor(Color.GREEN);
			}
		}
		if (enable)
			((LinearLayout) findViewById(R.id.layoutDownload)).setVisibility(View.VISIBLE);
		else
			((LinearLayout) findViewById(R.id.layoutDownload)).setVisibility(View.GONE);

		// The checked maps' names joined by ", ", hidden when none are checked.
		TextView mapToDownload = (TextView) findViewById(R.id.mapToDownload);
		mapToDownload.setText(maps);
		if (maps.isEmpty())
			mapToDownload.setVisibility(View.GONE);
		else
			mapToDownload.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds "file#webpath" pairs joined by ";", e.g. "a.sqlitedb#p1;b.sqlitedb#p2", from the
	 * checked maps. If any checked file is already on disk the user must confirm before it is
	 * downloaded again.
	 */
	public void onDownloadPressed(View view) {
		String files = "";
		boolean downloadDownloaded = false;
		MapInfo mi;
		for (int i = 0; i < mAllMapList.size(); i++) {
			mi = mAllMapList.get(i);
			if (mi.mIsChecked) {
				if (files.length() != 0)
					files += ";";
				files += mi.mFileName;
				files += "#";
				files += mi.mWWWPath;
				if (mi.mDownloaded)
					downloadDownloaded = true;
			}
		}

		final String finalFiles = files;
		if (downloadDownloaded) {
			MessageDlg dlg = new MessageDlg(DownloadTopoMap.this,
				new MessageDlg.CancelListener() {
					@Override
					public void cancelPressed() {
					}
				}, new MessageDlg.OKListener() {
					@Override
					public void okPressed(String edit) {
						FinishAndDownload(finalFiles);
					}
				}, mHideUI);
			dlg.setTitle(R.string.dialogs_Download);
			dlg.setMessage(R.string.rmpasDownload_AlreadyDownloaded);
			dlg.setTitleIcon(R.drawable.icon_question);
			if (!isFinishing())
				dlg.show();
		} else {
			FinishAndDownload(files);
		}
	}

	/**
	 * Starts the download thread; an empty file list returns there at once.
	 */
	void FinishAndDownload(String files) {
		DownloadMapsThread(files);
	}

	public void onOptionMenuPressed(View view) {
		prepareOptionsMenu(false);
	}

	/**
	 * Leaves the screen with RESULT_CANCELED and an empty intent.
	 */
	public void onCancelPressed(View view) {
		Intent data = new Intent();
		setResult(RESULT_CANCELED, data);
		finish();
	}

	private void deleteFIFMapDialog(final MapInfo mi) {
		MessageDlg dlg = new MessageDlg(DownloadTopoMap.this,
			new MessageDlg.CancelListener() {
				@Override
				public void cancelPressed() {
				}
			}, new MessageDlg.OKListener() {
				@Override
				public void okPressed(String edit) {
					deleteFIFMapThread(mi);
				}
			}, mHideUI);
		dlg.setTitle(R.string.rmpasDownload_DeleteTitle);
		dlg.setMessage(R.string.rmpasDownload_Delete);
		dlg.setTitleIcon(R.drawable.stop);
		if (!isFinishing())
			dlg.show();
	}

	/**
	 * Deletes the file off the UI thread; on success the row stays but turns white, since mi is
	 * the shared object from mAllMapList. Message 2 then redraws and closes the dialog.
	 */
	private void deleteFIFMapThread(final MapInfo mi) {
		FIFActivity.FixCurrentOrientation(this);

		mProgressDialog = ProgressDialog.show(DownloadTopoMap.this,
				getString(R.string.dialogs_Deleting),
				getString(R.string.dialogs_PleaseWait), true);

		Thread thread = new Thread() {
			@Override
			public void run() {
				File file = new File(DataFolderDlg.GetRMapDirectory() + "/"
						+ mi.mFileName);
				if (file.delete()) {
					mi.mDownloaded = false;
				}
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		thread.start();
	}

	/**
	 * Only the row position is captured; the map behind it is looked up when deletion runs.
	 */
	private void deleteUserMapDialog(final int position) {
		MessageDlg dlg = new MessageDlg(DownloadTopoMap.this,
			new MessageDlg.CancelListener() {
				@Override
				public void cancelPressed() {
				}
			}, new MessageDlg.OKListener() {
				@Override
				public void okPressed(String edit) {
					deleteUserMapThread(position);
				}
			}, mHideUI);
		dlg.setTitle(R.string.rmpasDownload_DeleteTitle);
		dlg.setMessage(R.string.rmpasDownload_Delete);
		dlg.setTitleIcon(R.drawable.icon_question);
		if (!isFinishing())
			dlg.show();
	}

	private void deleteUserMapThread(final int position) {
		FIFActivity.FixCurrentOrientation(this);

		mProgressDialog = ProgressDialog.show(DownloadTopoMap.this,
				getString(R.string.dialogs_Deleting),
				getString(R.string.dialogs_PleaseWait), true);

		Thread thread = new Thread() {
			@Override
			public void run() {
				// The position is the one held when the dialog opened; removing that entry shifts
				// every later adapter position down by one. The entry is removed only if the file
				// was really deleted, on the UI thread together with the adapter's notification.
				int allListPosition = mList.get(position).mMapInfoPos;
				MapInfo mi = mAllMapList.get(allListPosition);
				File file = new File(DataFolderDlg.GetRMapDirectory() + "/"
						+ mi.mFileName);
				if (file.delete()) {
					mi.mDownloaded = false;
					mi.mShow = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mList.remove(position);
							NotifyDataChanged();
						}
					});
				}
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		thread.start();
	}

	/**
	 * Created on the UI thread, so worker threads use it to touch views; data arrives under the
	 * keys "message" and "total".
	 */
	Handler handlerProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = msg.getData().getString("message");
			if (message == null)
				message = "";
			switch (msg.what) {
			case 1:
				// Progress
				if (mProgressDialog != null) {
					mProgressDialog.setProgress(msg.getData().getInt("total"));
				}
				break;
			// Sent by every worker thread when done: redraw the header, recompute the download
			// panel, refresh rows, then release the dialog and orientation.
			case 2:
				// Finish progress dialog
				setInfo();
				enableDownload();
				NotifyDataChanged();
				dismissProgress();
				break;
			case 3:
				// Toast
				InfoEngine.Toast(DownloadTopoMap.this, message,
						Toast.LENGTH_LONG);
				break;
			case 4:
				if (mProgressDialog != null)
					mProgressDialog.setMessage(message);
				break;
			// Sets the maximum of the progress bar to the "total" value.
			case 5:
				mProgressDialog.setMax(msg.getData().getInt("total"));
				break;
			// Scrolls the list to the row index in "total".
			case 6:
				setSelection(msg.getData().getInt("total"));
				break;
			// Success message from DownloadMaps, carrying the imported file names and the time
			// taken.
			case 8:
				// Import OK
				openImportDlgLastInfo(message);
				break;
			// Failure or cancel message from DownloadMaps.
			case 16:
				// Error download
				openImportDlgBadInfo(message);
				break;
			case 20:
				finish();
				break;
			// "total" holds a string resource id, resolved here for the toast.
			case 47:
				InfoEngine.Toast(DownloadTopoMap.this,
						getString(msg.getData().getInt("total")),
						Toast.LENGTH_LONG);
				break;
			// Like 47, but the resolved string becomes the progress dialog's message.
			case 48:
				if (mProgressDialog != null)
					mProgressDialog.setMessage(getString(msg.getData()
							.getInt("total")));
				break;
			case 56:
				removeInfo();
				break;
			// Shows the no-internet dialog, which also finishes the screen.
			case 57:
				MyPrefs.displayNoInternetAndFinish(DownloadTopoMap.this, 0, mHideUI);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Plays the finished sound and shows the import summary; any exception while doing so is
	 * logged and the dialog skipped.
	 */
	private void openImportDlgLastInfo(String message) {
		try {
			FIFActivity.playSound(DownloadTopoMap.this,
					R.raw.downloading_finished, false);
			MessageDlg dlg = new MessageDlg(DownloadTopoMap.this, null,
				new MessageDlg.OKListener() {
					@Override
					public void okPressed(String edit) {
					}
				}, mHideUI);
			dlg.setTitle(R.string.FIFActivity_ImportOK);
			dlg.setMessage(message);
			dlg.setTitleIcon(R.drawable.info);
			if (!isFinishing())
				dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same sound as success, with the error title and the failure text.
	 */
	private void openImportDlgBadInfo(String message) {
		try {
			FIFActivity.playSound(DownloadTopoMap.this,
					R.raw.downloading_finished, false);
			MessageDlg dlg = new MessageDlg(DownloadTopoMap.this, null,
				new MessageDlg.OKListener() {
					@Override
					public void okPressed(String edit) {
					}
				}, mHideUI);
			dlg.setTitle(R.string.FIFActivity_ImportWDError);
			dlg.setMessage(message);
			dlg.setTitleIcon(R.drawable.info);
			if (!isFinishing())
				dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and volatile so the UI thread can signal a running download thread; set by the
	 * dialog's cancel button or the back key and cleared when a download thread starts.
	 */
	public static volatile boolean mFinishImportThread = false;

	@SuppressWarnings("deprecation")
	private void showImportProgressDialog() {
		// The back key does not close this dialog; it only raises the cancel flag, and the dialog
		// stays until message 2 arrives.
		mProgressDialog = new ProgressDialog(this) {
			@Override
			public void onBackPressed() {
				mFinishImportThread = true;
			}
		};
		mProgressDialog
				.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialogs_Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mFinishImportThread = true;
							}
						});
		mProgressDialog.setTitle(getString(R.string.dialogs_Importing));
		mProgressDialog.setMessage(getString(R.string.dialogs_PleaseWait));
		mProgressDialog.setCancelable(false);
		if (!isFinishing())
			mProgressDialog.show();
	}

	/**
	 * Downloads the given "file#webpath" list on a worker thread behind a cancellable progress
	 * dialog, then returns the view to the top level.
	 */
	private void DownloadMapsThread(final String mapFileNames) {

		if (mapFileNames.length() == 0)
			return;

		FIFActivity.FixCurrentOrientation(this);

		showImportProgressDialog();

		Thread importThread = new Thread() {
			@Override
			public void run() {
				// Cleared here so a cancel from an earlier download does not stop this one.
				mFinishImportThread = false;
				long importBeginTime = SystemClock.elapsedRealtime();

				DownloadMaps(mapFileNames, importBeginTime);

				// After downloading, the view returns to the top level. Maps that are now on disk
				// are unchecked, the top-level list is refilled, and message 2 then rebuilds the panels.
				mListBoxPath = "";
				reCheckMaps();
				fillListBox();
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		importThread.start();
	}

	/**
	 * Downloads the maps one by one into the map directory. A true result from
	 * ImportNavDatabase.downloadFile, or a raised cancel flag, deletes that file, sends message 16
	 * with an error or cancel text and stops; files finished earlier stay on disk. Returns true
	 * and sends message 8 when all succeed.
	 */
	private boolean DownloadMaps(String mapFileNames, long importBeginTime) {
		String[] maps = mapFileNames.split("[;]");
		String filePath[];
		String imported = "";

		for (int i = 0; i < maps.length; i++) {
			filePath = maps[i].split("[#]");
			if (ImportNavDatabase.downloadFile(DataFolderDlg
					.GetRMapDirectory(), filePath[0], filePath[1],
					filePath[0], 0, 100, handlerProgress, false, true, null)
					|| mFinishImportThread) {
				String msg = getString(R.string.dialogs_ImportError);
				if (mFinishImportThread)
					msg = getString(R.string.FIFActivity_CanceledByUser);

				File deleteFile = new File(DataFolderDlg.GetRMapDirectory()
						+ "/" + filePath[0]);
				deleteFile.delete();

				MyPrefs.SendMessage(16, 0, handlerProgress, msg);
				return false;
			}
			if (imported.length() != 0)
				imported += ", ";
			imported += filePath[0];
		}

		// Whole minutes elapsed, split into hours and minutes: 135 minutes give 2 h 15 min. A run
		// under one minute is reported as 1 minute.
		long elapsedTime = (SystemClock.elapsedRealtime() - importBeginTime) / 60000;
		int minute = (int) elapsedTime % 60;
		int hour = (int) elapsedTime / 60;
		if (minute == 0 && hour == 0)
			minute = 1;
		MyPrefs.SendMessage(8, 0, handlerProgress,
				getString(R.string.FIFActivity_ImportedColon) + " "
						+ imported + "\n"
						+ getString(R.string.FIFActivity_TotalTime) + " "
						+ NavItem.GetTimeString(hour, minute) + "\n\n"
						+ getString(R.string.FIFActivity_SelMapInfo));

		return true;
	}
	
	/**
	 * Only checked maps are tested; those now on disk are unchecked so they are not offered for
	 * download again, while failed ones stay checked.
	 */
	private void reCheckMaps() {
		for (MapInfo mi : mAllMapList) {
			if (mi.mIsChecked) {
				mi.mDownloaded = CheckIfDownloaded(mi.mFileName);
				if (mi.mDownloaded)
					mi.mIsChecked = false;
			}
		}
	}
	
	/**
	 * The user picks a folder under the data directory, which TileMapImportActivity receives with
	 * import type 1; its result returns through onActivityResult.
	 */
	private void importSlippyMercatorZoomColRow() {
		FolderSelectDlg dlg = new FolderSelectDlg(DownloadTopoMap.this,
			 DataFolderDlg.GetDataDirectory(), getString(R.string.FolderSelectDlg_SelectRootDirectory),
			    new FolderSelectDlg.FolderSelectedListener() {
					@Override
					public void folderSelected(String path) {
						Intent intent = new Intent(DownloadTopoMap.this, TileMapImportActivity.class);
						intent.putExtra("ImportTypeKey", 1);
						intent.putExtra("ImportRootFolder", path);
						startActivityForResult(intent, TILE_MAP_IMPORT_ACTIVITY);
					}}, mHideUI);
		
		if (!isFinishing())
			dlg.show();
	}
	
	/**
	 * One list row: mMapInfoPos indexes mAllMapList for map rows and stays -1 otherwise; mName is
	 * used only by folder rows.
	 */
	class ListItem {
		int mType = FIF_MAP;
		int mMapInfoPos = -1;
		String mName = "";
	}

	/**
	 * One map entry; mFileSize is gigabytes as text, mIsChecked is the download selection, and
	 * mShow off hides it from the list.
	 */
	class MapInfo {
		String mListBoxPath = "";
		String mFileName = "";
		String mFileSize = "";
		String mFileTime = "";
		String mMapName = "";
		String mZooms = "";
		String mNotes = "";
		String mWWWPath = "";
		boolean mIsChecked = false;
		boolean mDownloaded = false;
		boolean mShow = true;
	}

	/**
	 * Backed directly by mList, so changes to that list show after a notify.
	 */
	class TopoAdapter extends ArrayAdapter<ListItem> {

		TopoAdapter() {
			super(DownloadTopoMap.this, R.layout.topo_download_row, mList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			MapInfo mi = null;
			ListItem li = mList.get(position);

			// Rows are recycled; the click listener is attached once per inflated row and reads
			// the row position from the checkbox tag, which every bind below rewrites so a reused
			// row acts on its current position.
			if (convertView == null) {
				row = getLayoutInflater().inflate(R.layout.topo_download_row,
						parent, false);

				final CheckBox cb = (CheckBox) row
						.findViewById(R.id.downloadCheckBox);
				cb.setTag(Integer.valueOf(position));
				cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						int pos = ((Integer) cb.getTag()).intValue();
						ListItem li = mList.get(pos);
						// Only catalogue maps can be selected; a tick updates the map and
						// recomputes the download panel right away.
						if (li.mType == FIF_MAP) {
							MapInfo mi = mAllMapList.get(li.mMapInfoPos);
							mi.mIsChecked = cb.isChecked();
							enableDownload();
						}
					}
				});
			}

			// Each row holds a map layout and a folder layout; exactly one is made visible for the
			// row's kind.
			switch (li.mType) {
			case FIF_MAP:
				mi = mAllMapList.get(li.mMapInfoPos);
				((LinearLayout) row.findViewById(R.id.map_row))
						.setVisibility(View.VISIBLE);
				((LinearLayout) row.findViewById(R.id.no_map_row))
						.setVisibility(View.GONE);
				TextView label = (TextView) row.findViewById(R.id.countryname);
				SetColor(label, mi.mDownloaded);
				label.setText(mi.mMapName);
				label = (TextView) row.findViewById(R.id.fileSize);
				SetColor(label, mi.mDownloaded);
				// The size field is shown in GB, the unit it was stored in.
				label.setText(mi.mFileSize + " " + "GB");
				label = (TextView) row.findViewById(R.id.zoomLevels);
				SetColor(label, mi.mDownloaded);
				label.setText(getString(R.string.rmpasDownload_ZoomLevels)
						+ " " + mi.mZooms + ", "
						+ getString(R.string.rmpasDownload_Created) + " " + mi.mFileTime);
				label = (TextView) row.findViewById(R.id.notes);
				label.setText(mi.mNotes);
				if (mi.mNotes.length() > 0) {
					label.setVisibility(View.VISIBLE);
					SetColor(label, mi.mDownloaded);
				} else {
					label.setVisibility(View.GONE);
				}

				CheckBox cb = (CheckBox) row
						.findViewById(R.id.downloadCheckBox);
				cb.setVisibility(View.VISIBLE);
				cb.setChecked(mi.mIsChecked);
				cb.setTag(Integer.valueOf(position));
				break;
			case USER_MAP:
				mi = mAllMapList.get(li.mMapInfoPos);
				((LinearLayout) row.findViewById(R.id.map_row))
						.setVisibility(View.VISIBLE);
				((LinearLayout) row.findViewById(R.id.no_map_row))
						.setVisibility(View.GONE);
				TextView mapLabel = (TextView) row
						.findViewById(R.id.countryname);
				SetColor(mapLabel, mi.mDownloaded);
				mapLabel.setText(mi.mMapName);
				mapLabel = (TextView) row.findViewById(R.id.fileSize);
				SetColor(mapLabel, mi.mDownloaded);
				mapLabel.setText(mi.mFileSize + " " + "GB");
				mapLabel = (TextView) row.findViewById(R.id.zoomLevels);
				SetColor(mapLabel, mi.mDownloaded);
				mapLabel.setText(getString(R.string.rmpasDownload_Created) + " "
						+ mi.mFileTime);
				mapLabel = (TextView) row.findViewById(R.id.notes);
				mapLabel.setVisibility(View.GONE);
				CheckBox cb1 = (CheckBox) row
						.findViewById(R.id.downloadCheckBox);
				// INVISIBLE keeps the row layout aligned with catalogue rows while making the box
				// untickable; it is also unchecked in case the view is reused.
				cb1.setVisibility(View.INVISIBLE);
				cb1.setChecked(false);
				cb1.setTag(Integer.valueOf(position));
				break;
			case FOLDER:
				((LinearLayout) row.findViewById(R.id.map_row))
						.setVisibility(View.GONE);
				((LinearLayout) row.findViewById(R.id.no_map_row))
						.setVisibility(View.VISIBLE);
				((TextView) row.findViewById(R.id.folder_name)).setText(li.mName);
				((ImageView) row.findViewById(R.id.icon))
						.setImageResource(R.drawable.foldericon);
				break;
			// The back row is drawn as a folder named "[..]" with the back icon.
			case BACK:
				((LinearLayout) row.findViewById(R.id.map_row))
						.setVisibility(View.GONE);
				((LinearLayout) row.findViewById(R.id.no_map_row))
						.setVisibility(View.VISIBLE);
				((TextView) row.findViewById(R.id.folder_name)).setText("[..]");
				((ImageView) row.findViewById(R.id.icon))
						.setImageResource(R.drawable.folderback);
				break;
			default:
				break;
			}
			return (row);
		}
	}
}
