package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ygngy.multiswipe.MultiSwipeAdapterKt;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.FolderName;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftEditPager;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.activities.fpl.FlightPlanEditActivity;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookList;
import gps.ils.vor.glasscockpit.activities.metar_taf.MetarList;
import gps.ils.vor.glasscockpit.activities.notam.NotamList;
import gps.ils.vor.glasscockpit.activities.notam.NotamQueryCreator;
import gps.ils.vor.glasscockpit.adapters.RecyclerViewState;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.Wind;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.notam.NotamQuery;
import gps.ils.vor.glasscockpit.data.route.RouteListItem;
import gps.ils.vor.glasscockpit.data.route.RouteSummaryData;
import gps.ils.vor.glasscockpit.data.route.RouteWpt;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.FlightLogExportDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.NewFeaturesDlg;
import gps.ils.vor.glasscockpit.opengl.AirspaceFilter;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.ICAOCodeValidator;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.RouteCalculator;
import gps.ils.vor.glasscockpit.tools.RouteEngine;
import gps.ils.vor.glasscockpit.tools.RouteExport;
import gps.ils.vor.glasscockpit.tools.RouteMapEdit;
import gps.ils.vor.glasscockpit.tools.Template;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.SearchView;
import gps.ils.vor.glasscockpit.views.TitleBarActions;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

//************************************************************
public class RoutesList extends AppCompatActivity
{
	/**
	 * Bundle key under which onSaveInstanceState stores the JSON from SavedState.serialize and
	 * from which SavedState.getInstance reads it back in onCreate.
	 */
	private final static String KEY_SAVED_STATE = "RouteList.SavedState";
	/**
	 * Style id written once into each KML document header by exportRoutes and referenced through
	 * styleUrl by every exported placemark, so both uses must carry the same value.
	 */
	private final static String KML_ROUTE_STYLE = "routestyle0";
	/**
	 * Capacity of recyclerViewStates, one scroll state per directory depth; at this depth or
	 * deeper, navigation still works but the scroll position is neither stored nor restored.
	 */
	private final static int MAX_LEVEL = 100;
	
	/**
	 * Ids passed to CustomMenu.addMenuItem in onCreateCustomContextMenu and dispatched in
	 * onContextMenuItemPressed; folder and route deletion share a single case there.
	 */
	private final static int MENUITEM_DELETE_FOLDER = 10000 + 0; // -> delete selected folder or selected route
	private final static int MENUITEM_DELETE_ROUTE = 10000 + 1; // -> delete selected folder or selected route
	private final static int MENUITEM_RENAME_FOLDER = 10000 + 2; // -> rename selected folder
	
	private final static int MENUITEM_EDIT = 10000 + 5;// -> edit selected route
	private final static int MENUITEM_COPY_ROUTE = 10000 + 7; // -> copy current route
	private final static int MENUITEM_PASTE_ROUTENAME = 10000 + 8; // -> paste copied route
	private final static int MENUITEM_METAR = 10000 + 10; // -> show nearest metars
	private final static int MENUITEM_SUMMARY = 10000 + 11; // -> show route summary
	private final static int MENUITEM_DUPLICATE_INV = 10000 + 12; // -> Duplicate and invert route
	private final static int MENUITEM_DELETE_SEL = 10000 + 13; // -> delete selected rows
	private final static int MENUITEM_SHOW_IN_MAP = 10000 + 14; // -> Edit route in map
	private final static int MENUITEM_EXPORT_SEL = 10000 + 15; // -> Export selected rows
	private final static int MENUITEM_SEND_SEL = 10000 + 16;   // -> Send selected rows
	private final static int MENUITEM_EXPORT = 10000 + 17; // -> Export selected row
	private final static int MENUITEM_SEND = 10000 + 18; // -> Send selected row
	private final static int MENUITEM_SELECT_ALL = 10000 + 19; // -> Select all
	/**
	 * The two root ids only group child items that name them as parent in addMenuItem;
	 * onContextMenuItemPressed has no case of their own for them.
	 */
	private final static int MENUITEM_EDIT_ROOT = 10000 + 20; // -> edit submenu
	private final static int MENUITEM_SHARE_ROOT = 10000 + 21; // -> share submenu
	private final static int MENUITEM_AIRCRAFT = 10000 + 25; // -> edit route aircraft
	
	private final static int MENUITEM_NEW_FPL = 10000 + 23;   // -> New FPL
	private final static int MENUITEM_NOTAM = 10000 + 24;     // -> Notam menu
	/**
	 * Request code handed to NotamList.openNotamList when the NOTAM query screen returns action 1.
	 */
	private final static int NOTAM_LIST_ACTIVITY = 10100 + 10;
	
	/**
	 * Bottom bar modes kept in bottomButtonsState; in import mode displayBottomMenu shows the
	 * import bar in place of the selection and paste bars.
	 */
	private final static int BOTTOM_BUTTON_NO_IMPORT = 0;
	private final static int BOTTOM_BUTTON_IMPORT_FILE = 1;

	private static int colorAircraft = Color.argb(255, 255, 255, 255);

	private int bottomButtonsState = BOTTOM_BUTTON_NO_IMPORT;
	/**
	 * Full path of a file passed in through the ImportExternalFile extra, empty when the activity
	 * was not opened for an import; onImportExternalFilePressed splits it at the last slash.
	 */
	private String fileForImport = "";
	private RouteListAdapter adapter;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	/**
	 * Scroll state per directory depth, indexed by directoryLevel: goInsideDirectory saves the
	 * current level before descending, goBack reads the level it returns to, and the whole array
	 * travels inside SavedState across recreation.
	 */
	private RecyclerViewState[] recyclerViewStates = new RecyclerViewState [MAX_LEVEL];
	private ImageButton addFolderButton;
	private ImageButton newRouteButton;
	private ImageButton goBackButton;
	private SearchView searchView = null;
	
	/**
	 * Adapter position of the row being edited or renamed, -1 for a new route.
	 * routeEditActivityFinish and renameFolderAsync remove the row at this position when the child
	 * screen returns, so it must still point to that row by then.
	 */
	private int editedPos = -1;
	/**
	 * Export target: -1 is the whole current directory, -2 the checked rows, 0 or more a single
	 * adapter position. The export and send paths set it before the writers read it on the worker
	 * thread.
	 */
	private int exportSelected = -1;
	/**
	 * Slash-separated folder path of the list on screen, empty at the root; directoryLevel counts
	 * its segments, e.g. "A/B" is level 2.
	 */
	private String currentDirectory = "";
	private int directoryLevel = 0;
	/**
	 * Set from the SelectOnly extra; a tap on a route then returns its path and name without
	 * storing it as the navigation route, and the create and edit actions are disabled.
	 */
	private boolean selectOnly = false;
	/**
	 * Source of a pending copy; a non-empty copyRouteName is what isPastePossible tests, and it is
	 * cleared after a successful paste or by the back key.
	 */
	private String copyRouteName = "";
	private String copyRoutePath = "";
	/**
	 * Read at start and again by checkDefaultAircraft whenever a child screen returns; used in
	 * place of a route's own aircraft when that one is not valid.
	 */
	private AircraftItem defaultAircraft = null;
	private boolean mHideUI = false;
	/**
	 * Read from the global preferences; when true the back key closes the activity at any depth
	 * instead of stepping up one folder.
	 */
	private boolean closeOnBackPressed = false;

	//************************************************************
	private static class SavedState
	//************************************************************
	{
		/**
		 * Snapshot of the navigation fields stored in the instance-state Bundle as one JSON string
		 * by Gson; the field names become the JSON keys, so renaming one drops that value from
		 * state saved earlier.
		 */
		private String currentDirectory = "";
		private int directoryLevel = 0;
		private boolean selectOnly = false;
		private int editedPos = -1;
		private int exportSelected = -1;
		private RecyclerViewState[] recyclerViewStates = null;

		//************************************************************
		public SavedState()
		//************************************************************
		{
		}

		//************************************************************
		public static SavedState getInstance(Bundle savedInstanceState)
		//************************************************************
		{
			// Null is returned both for a fresh start without a Bundle and for a Bundle without
			// usable state, and onCreate treats all these cases as a fresh start.
			if (savedInstanceState == null)
				return null;
			return parse(savedInstanceState.getString(KEY_SAVED_STATE));
		}

		//************************************************************
		public static SavedState parse(String jsonString)
		//************************************************************
		{
			SavedState item = null;
			try
			{
				// A null or empty string returns null before any parsing; a JSON syntax error is
				// only logged, leaving item null as the result.
				if (AppUtils.isNullOrEmpty(jsonString))
					return null;
				Gson gson = new Gson();
				item = gson.fromJson(jsonString, SavedState.class);
			}
			catch (JsonSyntaxException e)
			{
				e.printStackTrace();
			}
			return item;
		}

		//************************************************************
		public String serialize()
		//************************************************************
		{
			// serializeNulls writes null fields into the JSON instead of leaving them out.
			GsonBuilder builder = new GsonBuilder();
			builder.serializeNulls();
			Gson gson = builder.create();
			return gson.toJson(this);
		}
	}

	//************************************************************
	@Override
	protected void attachBaseContext(Context newBase)
	//************************************************************
	{
		// The language from LocaleHelper is applied to the base context before the activity uses
		// it, so resources and getString follow that language.
		Context context = LocaleHelper.setLanguage(newBase);
		super.attachBaseContext(context);
	}

	//************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState)
	//************************************************************
	{
		// Order matters: setViews must run before changeBottomMenu, because that calls
		// displayBottomMenu with adapter.getSelectedItemNum, and the list itself is loaded last on
		// a worker thread.
		super.onCreate(savedInstanceState);
		loadPreferences();
		LocaleHelper.setScreen(this);
		setContentView(R.layout.activity_route_list);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setViews();
		defaultAircraft = AircraftItem.getDefaultAircraft(this);

		SavedState savedState = SavedState.getInstance(savedInstanceState);
		Intent intentFromUp = getIntent();

		// SelectOnly is read in every case; a restored SavedState later overwrites it with the
		// saved value.
		if (intentFromUp.hasExtra("SelectOnly"))
		{
			Bundle bundle = intentFromUp.getExtras();
			selectOnly = bundle.getBoolean("SelectOnly");
		}

		// Extras such as ImportExternalFile and IsFromEdit act only on a fresh start, so a
		// recreation does not show the import bar again or reopen the edit screen.
		if (savedState == null)
		{
			if (intentFromUp.hasExtra("ImportExternalFile"))
			{
				// When this activity is activated from other app and we want to import other route list
				// or gpx file, the file name is stored here
				// We cannot know at this point of the program, if this file is GPX or route list format
				// We recognize it by extension in importRoutesAsync
				Bundle bundle = intentFromUp.getExtras();
				fileForImport = bundle.getString("ImportExternalFile");
			}

			if (fileForImport.length() == 0)
				changeBottomMenu(BOTTOM_BUTTON_NO_IMPORT);
			else
				changeBottomMenu(BOTTOM_BUTTON_IMPORT_FILE);

			if (fileForImport.length() == 0)
			{
				// During route navigation the list opens in that route's folder, but only if a
				// route (type 4) of that name still exists there. The level is 1 for a non-empty
				// path plus one per slash, e.g. "A/B" gives 2.
				if (RouteEngine.isPausedOrActive())
				{
					// Just reload list box from old position before last navigation was stopped
					// We know that we have this information if route exists in database
					int[] foldExists = new int[1];
					FIFDatabase database = new FIFDatabase();
					if (database.open(true, null) == true)
					{
						if (database.checkIfRouteFolderExists(RouteEngine.getRoutePath(), RouteEngine.getRouteName(), foldExists) == true)
						{
							if (foldExists[0] == 4)
							{
								currentDirectory = RouteEngine.getRoutePath();
								if (currentDirectory.length() > 0)
									directoryLevel++;
								for (int i = 0 ; i < currentDirectory.length() ; i++)
								{
									if (currentDirectory.charAt(i) == '/')
										directoryLevel++;
								}
							}
						}
						database.close();
					}
				}
				else if (intentFromUp.hasExtra("IsFromEdit"))
				{
					// Coming back from map editing, the folder, the row position and the route
					// edit screen are restored from values RouteMapEdit kept while the map was
					// open; passing true sends IsFromEdit unless the route is the active one.
					if (savedState == null)
					{
						// Route name was not selected, we returned from map editing from RouteEdit and we should restore activity and reopen relevant edit dialog
						currentDirectory = RouteMapEdit.getDirectory();
						directoryLevel = Tools.GetDirectoryLevelFromPath(currentDirectory);
						editedPos = RouteMapEdit.getRouteListEditPos();
						openRouteEditActivity(RouteMapEdit.getName(), RouteMapEdit.getRouteNotes(), true, editedPos);
					}
				}
			}
		}

		// A restored state overrides everything chosen above, including a folder reached through
		// the active route.
		RecyclerViewState recyclerViewState = null;
		if (savedState != null)
		{
			currentDirectory = savedState.currentDirectory;
			directoryLevel = savedState.directoryLevel;
			selectOnly = savedState.selectOnly;
			editedPos = savedState.editedPos;
			exportSelected = savedState.exportSelected;
			recyclerViewStates = savedState.recyclerViewStates;
			// The scroll state for the restored depth is used only when that depth fits in the
			// array.
			if (directoryLevel < MAX_LEVEL)
				recyclerViewState = recyclerViewStates[directoryLevel];
		}

		// Load list and scroll to the last route
		fillListBoxAsync(recyclerViewState, RouteEngine.getRouteName(), RouteEngine.getRoutePath());
	}

	//************************************************************
	public void onBackPressed()
	//************************************************************
	{
		// The back key first clears transient state: a shown import bar, a pending paste or a
		// selection is dropped in one press without leaving the folder. Only when none of these is
		// present does it close the activity or step up.
		if (isBottomMenuShown() || (adapter.getSelectedItemNum() > 0) || (isPastePossible() == true))
		{
			copyRouteName = "";
			adapter.removeSelection();
			changeBottomMenu(BOTTOM_BUTTON_NO_IMPORT);
		}
		else
		{
			if (closeOnBackPressed)
			{
				finishActivity(RESULT_CANCELED, null);
			}
			else
			{
				// At the root the activity closes with RESULT_CANCELED; below it the list moves up
				// one folder.
				if (directoryLevel == 0)
					finishActivity(RESULT_CANCELED, null);
				else
					goBack(false);
			}
		}
	}

	//************************************************************
	@Override
	public void onSaveInstanceState(Bundle outState)
	//************************************************************
	{
		// The scroll position of the level on screen is stored into recyclerViewStates before the
		// array is serialized, so recreation returns to the same row.
		super.onSaveInstanceState(outState);
		SavedState savedState = new SavedState();
		savedState.currentDirectory = currentDirectory;
		savedState.directoryLevel = directoryLevel;
		savedState.selectOnly = selectOnly;
		savedState.editedPos = editedPos;
		savedState.exportSelected = exportSelected;
		if (directoryLevel < MAX_LEVEL)
			recyclerViewStates[directoryLevel] = RecyclerViewState.getInstance(recyclerView, layoutManager);
		savedState.recyclerViewStates = recyclerViewStates;
		outState.putString(KEY_SAVED_STATE, savedState.serialize());
	}
	
    //************************************************************
    private void loadPreferences()
	//************************************************************
    {
		// Read once per onCreate; a change to this preference takes effect the next time the
		// activity is created.
		SharedPreferences preferencesGlobal = PreferenceManager.getDefaultSharedPreferences(this);
		closeOnBackPressed = preferencesGlobal.getBoolean("closeOnBackPressed", false);
	}

	//************************************************************
	private void setViews()
	//************************************************************
	{
		// Binds the bottom buttons, title bar, search box and RecyclerView, and connects the
		// adapter callbacks to the navigation and edit methods of this activity.
		addFolderButton = findViewById(R.id.newFolder);
		newRouteButton = findViewById(R.id.newRoute);
		goBackButton = findViewById(R.id.goBack);

		TitleBarView titleBarView = findViewById(R.id.titleBar);
		// The title bar back arrow closes the activity at once, unlike the back key, which may
		// only step up one folder; the right button opens the options menu without vibration.
		titleBarView.setListener(new TitleBarActions()
		{
			@Override
			public void onBackClick()
			{
				finishActivity(RESULT_CANCELED, null);
			}

			@Override
			public void onRightClick()
			{
				prepareOptionsMenu(false);
			}
		});

		{
			// Search text goes to findItemAndSetVisible; the null check lets layouts without a
			// search view work.
			final SearchView searchView = findViewById(R.id.searchView);
			if (searchView != null)
			{
				searchView.setListener(new SearchView.OnSearchListener()
				{	
					public void onClick(String searchString, boolean forward)
					{
						findItemAndSetVisible(searchString, forward);
					}

					@Override
					public void onRemoveTextClicked()
					{
					}
				}, true);
			}
		}

		recyclerView = findViewById(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(this);

		// Row callbacks: a long press on a folder or route opens the context menu for that
		// position, a short press enters the folder or picks the route, and onSelectionChanged
		// keeps the bottom bar in step with the number of checked rows.
		adapter = new RouteListAdapter(this, layoutManager, new RouteListAdapter.ClickListener()
		{
			@Override
			public void onBackClicked(boolean onLongClick)
			{
				goBack(onLongClick);
			}

			@Override
			public void onFolderClicked(RouteListItem item, int pos, boolean onLongClick)
			{
				if (onLongClick)
					onCreateCustomContextMenu(pos);
				else
					goInsideDirectory(item.name);
			}

			@Override
			public void onFolderEdit(RouteListItem item, int pos)
			{
				renameFolder(item, pos);
			}

			@Override
			public void onRouteClicked(RouteListItem item, int pos, boolean onLongClick)
			{
				if (onLongClick)
					onCreateCustomContextMenu(pos);
				else
				{
					// In select-only mode the route goes back to the caller without being stored
					// as the navigation route.
					if (selectOnly == true)
						selectAndFinish(item.name);
					else
						saveSelectedItemAndFinish(item.name);
				}
			}

			@Override
			public void onRouteEdit(RouteListItem item, int pos)
			{
				editRoute(item, pos);
			}

			@Override
			public void onSelectionChanged(int num)
			{
				displayBottomMenu(num);
			}
		});
		
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// Enables swipe actions on the rows, using the threshold from SwipeHelper.
		MultiSwipeAdapterKt.multiSwiping(recyclerView, null, false, true, SwipeHelper.getSwipeThreshold(this));
		DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
		decoration.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
		recyclerView.addItemDecoration(decoration);

		// A long press on the back button jumps straight to the root folder after a short tap
		// feedback and hiding the keyboard.
		ImageButton goBackImageButton = findViewById(R.id.goBack);
		goBackImageButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Tools.longTapAction(100, RoutesList.this);
				hideKeyboard();
				goBack(true);
				return true;
			}
		});
	}

	//**********************************************
	private void hideKeyboard()
	//**********************************************
	{
		// Any failure, for example getCurrentFocus returning null when no view has focus, is
		// caught and ignored, so callers need not check whether a keyboard is open.
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			View view = getCurrentFocus();
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception ignored) {}
	}

	//************************************************************
	private void onContextMenuItemPressed(int item, final int selectedPos)
	//************************************************************
	{
		// selectedPos is the row the menu was opened for, returned as the tag by
		// openCustomContextCustomMenu; a position that no longer resolves to a RouteListItem ends
		// the call.
		RouteListItem selectedItem = adapter.getRouteListItem(selectedPos);
		if (selectedItem == null)
			return;

		switch (item)
		{
			case MENUITEM_DELETE_FOLDER:
			case MENUITEM_DELETE_ROUTE:
			{
				// Deleting one folder or route asks for confirmation first; only OK starts the
				// background delete of that position.
				MessageDlg.CancelListener cancelListener = new MessageDlg.CancelListener()
				{
					@Override
					public void cancelPressed()
					{
					}
				};

				MessageDlg.OkListener okListener = new MessageDlg.OkListener()
				{
					@Override
					public void okPressed(String restoredMessage)
					{
						deleteFolderOrRouteAsync(selectedPos);
					}
				};

				MessageDlg messageDlg = new MessageDlg(this, cancelListener, okListener, mHideUI);
				messageDlg.setTitle(R.string.dialogs_Delete);
				messageDlg.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
				messageDlg.setTitleIcon(R.drawable.icon_stop_red);
				if (isFinishing() == false)
					messageDlg.show();
				break;
			}

			case MENUITEM_EDIT:
			{
				editRoute(selectedItem, selectedPos);
				return;
			}

			case MENUITEM_SELECT_ALL:
			{
				adapter.setSelection(true);
				break;
			}

			case MENUITEM_COPY_ROUTE:
			{
				copyRoute(selectedItem.name);
				return;
			}

			case MENUITEM_PASTE_ROUTENAME:
			{
				pasteRouteAsync(true);
				return;
			}

			// -2 makes the export and send paths work on all checked rows instead of one position.
			case MENUITEM_EXPORT_SEL:
			{
				openExportActivity(-2);
				return;
			}

			case MENUITEM_SEND_SEL:
			{
				sendDialog(-2);
				return;
			}
		
			case MENUITEM_DELETE_SEL:
			{
				deleteSelectedItems();
				return;
			}

			case MENUITEM_DUPLICATE_INV:
			{
				duplicateRouteAndInvertOrder(selectedItem.name);
				return;
			}
			
			case MENUITEM_SHOW_IN_MAP:
			{
				editRouteInMapInMap(selectedItem, selectedPos);
				return;
			}
			
			case MENUITEM_RENAME_FOLDER:
			{
				renameFolder(selectedItem, selectedPos);
				break;
			}
			
			case MENUITEM_METAR:
			{
				openMetarNearest(selectedItem.name);
				break;
			}

			case MENUITEM_SUMMARY:
			{
				openSummary(selectedItem);
				break;
			}

			// Export and send of a single item are gated by the trial licence for that position;
			// outside the trial-free range the licence dialog opens instead.
			case MENUITEM_EXPORT:
			{
				if(FIFLicence.isItemTrialFree(selectedPos) == false)
				{
					FIFLicence.showLicenceDlg(this, this, mHideUI);
					break;
				}
				openExportActivity(selectedPos);
				break;
			}
				
			case MENUITEM_SEND:
			{
				if(FIFLicence.isItemTrialFree(selectedPos) == false)
				{
					FIFLicence.showLicenceDlg(this, this, mHideUI);
					break;
				}
				sendDialog(selectedPos);
				break;
			}

			case MENUITEM_NEW_FPL:
			{
				openFlightPlanEditActivity(selectedPos);
				break;
			}

			case MENUITEM_NOTAM:
			{
				openNotamQueryActivity(selectedItem.name);
				break;
			}

			case MENUITEM_AIRCRAFT:
			{
				openAircraftEdit(selectedItem);
				break;
			}
		}
	}

	//************************************************************
	private void onCustomMenuItemPressed(int item, int usedTag)
	//************************************************************
	{
		// Handles the options menu built from R.menu.route_list_menu; export with -1 writes the
		// whole current folder.
		switch (item)
		{
			case R.id.selectAll:
			{
				adapter.setSelection(true);
				break;
			}

			case R.id.pasteRoute:
			{
				pasteRouteAsync(true);
				break;
			}

			case R.id.exportRoute:
			{
				openExportActivity(-1);
				break;
			}

			case R.id.importRoute:
			{
				openImportActivity(-1);
				break;
			}
		}
	}

	//************************************************************
	private void copyRoute(String routeName)
	//************************************************************
	{
		// Only the source is remembered here; nothing is copied until a paste, which may happen in
		// another folder because the source path is stored with the name.
		copyRouteName = routeName;
		copyRoutePath = currentDirectory;
		displayBottomMenu(adapter.getSelectedItemNum());
	}
	
	//************************************************************
	private void renameFolder(RouteListItem folderItem, int editedPosition)
	//************************************************************
	{
		// The position is stored before the folder screen opens, because its result arrives later
		// in folderActivityLauncher and renameFolderAsync finds the row through editedPos.
		editedPos = editedPosition;
		openFolderActivity(folderItem.name, getString(R.string.dialogs_RenameFolder));
	}

	//************************************************************
	private void editRoute(RouteListItem selectedItem, int editedPosition)
	//************************************************************
	{
		// Stores the row position for routeEditActivityFinish and clears RouteEdit's last
		// map-edited route before the editor opens for this route.
		editedPos = editedPosition;
		RouteEdit.resetLastMapEditedRoute();
		openRouteEditActivity(selectedItem.name, selectedItem.notes, false, editedPos);
	}
	
	//************************************************************
	private void editRouteInMapInMap(RouteListItem selectedItem, int editedPosition)
	//************************************************************
	{
		// Loads every waypoint of the route, hands the list and the original path, name and notes
		// to RouteMapEdit, and closes with a RouteMapEdit result carrying the first waypoint. A
		// read error or a route with fewer than two waypoints ends the call without a message.
		FIFDatabase database = new FIFDatabase();

		if (database.openForReadOnly() == false)
			return;

		ArrayList<RouteWpt> navItemList = new ArrayList<RouteWpt>();
		Cursor cursor = database.getRouteItemCursor(currentDirectory, selectedItem.name);

		if (cursor == null)
		{
			database.close();
			return;
		}

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false)
		{
			RouteWpt wptItem = new RouteWpt();
			if (database.fillWptItemForListBox(wptItem, cursor, true) == false)
			{
				cursor.close();
				database.close();
				return;
			}
			navItemList.add(wptItem);
			cursor.moveToNext();
		}
		cursor.close();
		database.close();
		if (navItemList.size() < 2)
			return;

		RouteEdit.lastMapEditedRoute = selectedItem.name; // Remember route edited in map
		RouteMapEdit.setActive(false);
		RouteMapEdit.setEditedList(navItemList, -1);
		RouteMapEdit.setStringFields(currentDirectory , selectedItem.name , selectedItem.name, selectedItem.notes); // Backup route original parameters
		RouteMapEdit.setEdited(false);
		editedPos = editedPosition;
		String wpt = navItemList.get(0).navItem.serialize();
		routeMapEdit(wpt);
	}

	//************************************************************
	private void duplicateRouteAndInvertOrder(String routeName)
	//************************************************************
	{
		// Reuses the paste path with isCopy false, which reverses the waypoints and, when the name
		// is taken, names the result with getInvertedRouteName; the source is the route itself in
		// the current folder.
		copyRouteName = routeName;
		copyRoutePath = currentDirectory;
		pasteRouteAsync(false);
	}

	//************************************************************
	private Result pasteRoute(boolean isCopy)
	//************************************************************
	{
		if (copyRouteName.length() == 0)
			new Result(2, getString(R.string.error_Internal));

		// Runs on a worker thread. The source name is kept when free in the current folder;
		// otherwise a copy becomes the localized copy prefix plus the name, and an inversion uses
		// getInvertedRouteName, e.g. "AAAA-BBBB" becomes "BBBB-AAAA". If that name is taken too,
		// the paste fails without overwriting.
		FIFDatabase database = new FIFDatabase();
		if (database.open(false, this) == false)
			return (new Result(2, getString(R.string.dialogs_DatabaseOpeningError)));

		if (database.checkIfRouteFolderExists(copyRoutePath, copyRouteName, null) == false)
		{
			database.close();
			return (new Result(2, getString(R.string.routeList_RouteNotExist)));
		}

		String newRouteName = copyRouteName;
		if (database.checkIfRouteFolderExists(currentDirectory, newRouteName, null) == true)
		{
			if (isCopy)
				newRouteName = getString(R.string.routeList_CopyOf) + " " + copyRouteName;
			else
				newRouteName = getInvertedRouteName(copyRouteName, " " + getString(R.string.routeList_inverted));

			if (database.checkIfRouteFolderExists(currentDirectory, newRouteName, null) == true)
			{
				database.close();
				if (isCopy)
					return (new Result(2, getString(R.string.routeList_CopyExists)));
				return (new Result(2, getString(R.string.routeList_RouteExistsInverting)));
			}
		}

		ArrayList<RouteWpt> wpList = new ArrayList<>();
		Cursor cursor = database.getRouteItemCursor(copyRoutePath, copyRouteName);
		if (cursor == null)
		{
			database.close();
			return (new Result(2, getString(R.string.dialogs_DatabaseReadError)));
		}

		// A route needs at least two waypoints; fewer is reported as damaged before anything is
		// written.
		if (cursor.getCount() < 2)
		{
			cursor.close();
			database.close();
			return (new Result(2, getString(R.string.routeList_DamagedRoute)));
		}

		cursor.moveToFirst();
		boolean isWindDefined = false;
		while (cursor.isAfterLast() == false)
		{
			RouteWpt wpListItem = new RouteWpt();
			if (database.fillWptItemForListBox(wpListItem, cursor, false) == false)
			{
				cursor.close();
				database.close();
				return (new Result(2, getString(R.string.dialogs_DatabaseReadError)));
			}
			// -1E06F is the value for a waypoint without wind; the flag only affects the list row
			// of the new route.
			if (wpListItem.windSpeed_kmh != -1E06F)
				isWindDefined = true;
			wpList.add(wpListItem);
			cursor.moveToNext();
		}
		cursor.close();

		ArrayList<RouteWpt> newWpList = new ArrayList<>();
		// For an inversion the waypoints are placed in reverse order by inserting each at the
		// front, and checkCrossingFir then adjusts the FIR crossing data for the new order.
		if (isCopy == false)
		{
			// Reverse waypoint order
			for (int i = 0; i < wpList.size(); i++)
				newWpList.add(0, wpList.get(i));
			checkCrossingFir(this, newWpList);
		}
		else
			newWpList = wpList;

		// Alternates are carried over only when both are present; otherwise both are written
		// empty.
		NavItem[] altnAirports = database.getAltnAirports(copyRoutePath, copyRouteName);
		String altn1;
		String altn2;
		if ((altnAirports != null) && (altnAirports.length >= 2))
		{
			altn1 = altnAirports[0].serialize();
			altn2 = altnAirports[1].serialize();
		}
		else
		{
			altn1 = "";
			altn2 = "";
		}

		// Aircraft and departure time come from the source route's entry when it can be read, and
		// fall back to no aircraft and 0.
		RouteListItem routeListItem = database.getRouteListItem(copyRoutePath, copyRouteName);
		AircraftItem aircraftItem = null;
		long departureTime = 0;
		if (routeListItem != null)
		{
			aircraftItem = routeListItem.aircraftItem;
			departureTime = routeListItem.departureTime;
		}

		// Writes into the current folder with an empty sub-folder name and overwriting off, so an
		// existing name or a route that fails checkRoute ends as a write error.
		if (addKmlRoute(database, "", newRouteName, newWpList, false, altn1, altn2, aircraftItem) == false)
		{
			database.close();
			return (new Result(2, getString(R.string.dialogs_DatabaseWriteError)));
		}
		database.close();

		// The new row is placed at its sorted position in the adapter list and that position is
		// returned as the Result data for the UI callback; distance comes from the source entry
		// when it exists, otherwise it is computed.
		int pos = addNewItemToList(newRouteName, 4, RouteEdit.getWptString(newWpList), aircraftItem, departureTime, isWindDefined, altnAirports, (routeListItem != null) ? routeListItem.notes : "", (routeListItem != null) ? routeListItem.total_Distance_km : (float) RouteEdit.calculateTotalDistance(newWpList));
		return (new Result(0, "", pos));
	}

	//************************************************************
	private void pasteRouteAsync(final boolean isCopy)
	//************************************************************
	{
		// The current orientation is fixed before the progress dialog opens, as in every
		// background operation here.
		LocaleHelper.fixCurrentOrientation(this);
		final ProgressDialog progressDialog = Tools.showProgressDialog(this, getString(R.string.dialogs_Pasting), getString(R.string.dialogs_PleaseWait));

		Thread thread = new Thread()
		{
			public void run()
			{
				final Result result = pasteRoute(isCopy);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Tools.dismissProgress(progressDialog, RoutesList.this);
						// On failure the pending copy is kept so the user can try again elsewhere;
						// on success it is cleared and the new row is scrolled into view.
						if (result.getCode() != 0)
						{
							InfoEngine.toast(RoutesList.this, result.getMessage(), Toast.LENGTH_LONG);
							return;
						}
						copyRouteName = "";
						copyRoutePath = "";
						InfoEngine.toast(RoutesList.this, R.string.dialogs_ActionCompleted, Toast.LENGTH_LONG);
						int pos = (Integer) result.getData();
						adapter.notifyItemInserted(pos);
						adapter.makeItemVisible(recyclerView, pos);
						displayBottomMenu(adapter.getSelectedItemNum());
					}
				});
			}
		};
		thread.start();
	}

	//************************************************************
	private void goInsideDirectory(String folderName)
	//************************************************************
	{
		// Descending saves the scroll position of the level being left and loads the new level
		// from the top, since no state and no highlight are passed. Example: at level 1 in "A",
		// entering "B" gives "A/B" at level 2.
		if (directoryLevel == 0)
			currentDirectory = folderName;
		else
			currentDirectory = currentDirectory + "/" + folderName;

		if (directoryLevel < MAX_LEVEL)
			recyclerViewStates[directoryLevel] = RecyclerViewState.getInstance(recyclerView, layoutManager);

		directoryLevel++;
		fillListBoxAsync(null, null, null);
	}

	//************************************************************
	private void goBack(boolean direct)
	//************************************************************
	{
		// With direct true the list jumps to the root; otherwise the last path segment is removed,
		// its name returned in oldDirectoryName, and the saved scroll state of the parent level is
		// applied when the list reloads.
		if (directoryLevel == 0)
			return;

		String oldDirectoryName[] = new String[1];
		if (direct)
		{
			currentDirectory = "";
			directoryLevel = 0;
			oldDirectoryName[0] = "";
		}
		else
		{
			currentDirectory = FIFDatabase.removeLastFolderFromPath(currentDirectory, oldDirectoryName);
			directoryLevel--;
		}

		RecyclerViewState recyclerViewState = null;
		if (directoryLevel < MAX_LEVEL)
			recyclerViewState = recyclerViewStates[directoryLevel];
		fillListBoxAsync(recyclerViewState, oldDirectoryName[0], currentDirectory);
	}

	//************************************************************
	public void onNewFolderPressed(View view)
	//************************************************************
	{
		// Test licence - in trial version, we are not allowed to create folder
		if(FIFLicence.isLicenceOk() == false)
		{
			FIFLicence.showLicenceDlg(this, this, mHideUI);
			return;
		}

		// An empty old name tells FolderName and folderActivityLauncher that a new folder is being
		// created rather than renamed.
		openFolderActivity("", getString(R.string.dialogs_NewFolder));
	}
	
	//************************************************************
	public void onNewRoutePressed(View view)
	//************************************************************
	{
		// editedPos -1 means no existing row is replaced when the editor returns with the saved
		// route.
		editedPos = -1;
		RouteEdit.resetLastMapEditedRoute();
		openRouteEditActivity("", "", false, -1);
	}
	

	//************************************************************
	public void onGoBackPressed(View view)
	//************************************************************
	{
		hideKeyboard();
		goBack(false);
	}
	
	//************************************************************
	public void onOpenAircraftList(View view)
	//************************************************************
	{
		Intent intent = new Intent(this, AircraftList.class);
		aircraftListActivityLauncher.launch(intent);
	}

	
	//************************************************************
	public void onOpenFlightPlanList(View view)
	//************************************************************
	{
		// Returns OpenFlighPlan to the caller and closes; the flight plan list is not opened from
		// here.
		Intent intent = new Intent();
		intent.putExtra("OpenFlighPlan", true);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	//************************************************************
	public void onPastePressed(View view)
	//************************************************************
	{
		pasteRouteAsync(true);
	}
		
	//************************************************************
	public void onDeleteSelectedPressed(View view)
	//************************************************************
	{
		deleteSelectedItems();
	}
	
	//************************************************************
	public void onExportSelectedPressed(View view)
	//************************************************************
	{
		openExportActivity(-2);
	}

	//************************************************************
	public void onSendSelectedPressed(View view)
	//************************************************************
	{
		sendDialog(-2);
	}

	//************************************************************
	public void onImportExternalFilePressed(View view)
	//************************************************************
	{
		try
		{
			// Splits the handed-in path at its last slash into folder and file name, e.g.
			// "/d/r.gpx" gives "/d" and "r.gpx"; a path without a slash is not imported.
			// Overwriting is enabled, and the import bar is hidden afterwards whatever happened.
			File file = new File(fileForImport);
			String path = file.getPath();
			int pos = fileForImport.lastIndexOf('/');
			if (pos != -1)
				importRoutesAsync(path.substring(0, pos), path.substring(pos + 1), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		changeBottomMenu(BOTTOM_BUTTON_NO_IMPORT);
	}

	//************************************************************
	private ActivityResultLauncher<Intent> exportActivityLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			// The file chooser returns Directory, FileName and FileType; exportRoutes then writes
			// the target stored earlier in exportSelected.
			@Override
			public void onActivityResult(ActivityResult result)
			{
				if (result.getResultCode() == Activity.RESULT_OK)
				{
					Intent data = result.getData();
					if (data.hasExtra("FileName") == true)
						exportRoutes(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.getExtras().getInt("FileType"));
				}
			}
		});

	//************************************************************
	private ActivityResultLauncher<Intent> importActivityLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			// Existing routes may be overwritten only when the chooser result carries the Internal
			// extra.
			@Override
			public void onActivityResult(ActivityResult result)
			{
				if (result.getResultCode() == Activity.RESULT_OK)
				{
					Intent data = result.getData();
					if (data.hasExtra("FileName") == true)
						importRoutesAsync(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.hasExtra("Internal"));
				}
			}
		});

	//************************************************************
	private ActivityResultLauncher<Intent> folderActivityLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			// An empty OriginalFolderName means a new folder; otherwise the folder at editedPos is
			// renamed. Both paths use item type 3.
			@Override
			public void onActivityResult(ActivityResult result)
			{
				if (result.getResultCode() == Activity.RESULT_OK)
				{
					Intent data = result.getData();
					if ((data.hasExtra("FolderName") == true) && (data.hasExtra("OriginalFolderName") == true))
					{
						String originalFolderName = data.getExtras().getString("OriginalFolderName");
						if (originalFolderName.isEmpty())
							addFolderOrRoute(data.getExtras().getString("FolderName"), 3); // New folder insertion
						else
							renameFolderAsync(originalFolderName, data.getExtras().getString("FolderName"), 3); // Folder renaming
					}

				}
			}
		});

	//************************************************************
	private ActivityResultLauncher<Intent> editRouteActivityLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			// The default aircraft is refreshed on every return, including cancel. The extras are
			// tested in a fixed order and only the first match acts; the last case, RouteName with
			// OriginalRouteName, is a normal save that refreshes the edited row.
			@Override
			public void onActivityResult(ActivityResult result)
			{
				checkDefaultAircraft();
				if (result.getResultCode() == Activity.RESULT_OK)
				{
					Intent data = result.getData();
					if (data.hasExtra("RouteAltnAirportSelectedNAV1"))
					{
						directToAltnAirport("RouteAltnAirportSelectedNAV1", data.getExtras().getString("RouteAltnAirportSelectedNAV1"));
					}
					else if (data.hasExtra("RouteAltnAirportSelectedNAV2"))
					{
						directToAltnAirport("RouteAltnAirportSelectedNAV2", data.getExtras().getString("RouteAltnAirportSelectedNAV2"));
					}
					else if (data.hasExtra("WPSelected"))
					{
						wptSelected(data.getExtras().getString("WPSelected"));
					}
					else if (data.hasExtra("StopRouteNavigation"))
					{
						stopNavigation();
					}
					else if (data.hasExtra("RouteNavigation"))
					{
						// The named route is stored as the navigation route and returned with the
						// current folder.
						saveSelectedItemAndFinish(data.getExtras().getString("RouteName"));
					}
					else if (data.hasExtra("RouteMapEdit"))
					{
						routeMapEdit(data.getExtras().getString("SelectedWP"));
					}
					else if (data.hasExtra("RouteShowWPTInMap"))
					{
						showWptInMap(data.getExtras().getString("RouteShowWPTInMap"));
					}
					else if ((data.hasExtra("RouteName") == true) && (data.hasExtra("OriginalRouteName") == true))
					{
						routeEditActivityFinish(data.getExtras().getString("RouteName"), data.getExtras().getString("OriginalRouteName"));
					}
				}
			}
		});

	//************************************************************
	private void checkDefaultAircraft()
	//************************************************************
	{
		// Re-reads the default aircraft and redraws every row, so rows shown with it reflect
		// changes made in a child screen.
		defaultAircraft = AircraftItem.getDefaultAircraft(this);
		adapter.setDefaultAircraft(defaultAircraft);
		adapter.notifyDataSetChanged();
	}

	//************************************************************
	private ActivityResultLauncher<Intent> aircraftListActivityLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			// Any return from the aircraft list, saved or cancelled, refreshes the default
			// aircraft.
			@Override
			public void onActivityResult(ActivityResult result)
			{
				checkDefaultAircraft();
			}
		});

	//************************************************************
	private ActivityResultLauncher<Intent> aircraftEditActivityLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			@Override
			public void onActivityResult(ActivityResult result)
			{
				checkDefaultAircraft();
			}
		});

	//************************************************************
	private ActivityResultLauncher<Intent> summaryActivityLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			// Nothing is done with the summary screen's result.
			@Override
			public void onActivityResult(ActivityResult result)
			{
			}
		});

	//************************************************************
	private ActivityResultLauncher<Intent> notamQueryActivityLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			@Override
			public void onActivityResult(ActivityResult result)
			{
				// Action 1 asks for the NOTAM list for the returned query; other actions are not
				// handled.
				if (result.getResultCode() == RESULT_OK)
				{
					Intent data = result.getData();
					if (data.hasExtra("NotamQueryCreator.actionKey"))
					{
						int actionId = data.getExtras().getInt("NotamQueryCreator.actionKey", -1);
						if (actionId == 1)
							NotamList.openNotamList(RoutesList.this, RoutesList.this, data.getExtras().getString("NotamQueryCreator.queryKey", ""), NOTAM_LIST_ACTIVITY);
					}
				}
			}
		});

	//************************************************************
	private ActivityResultLauncher<Intent> flightPlanActivityLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			// Nothing is done with the flight plan screen's result.
			@Override
			public void onActivityResult(ActivityResult result)
			{
			}
		});

	//************************************************************
	private ActivityResultLauncher<Intent> metarTafLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			@Override
			public void onActivityResult(androidx.activity.result.ActivityResult activityResult)
			{
				// Only an OK result that carries a Wind extra is passed to Wind.parse.
				Intent data = activityResult.getData();
				if ((activityResult.getResultCode() == RESULT_OK) && (data != null) && (data.hasExtra("Wind") == true))
				{
					String wind = data.getExtras().getString("Wind", "");
					Wind.parse(wind);
				}
			}
		}
	);

	//************************************************************
	private void directToAltnAirport(String key, String icao)
	//************************************************************
	{
		// Forwards the chosen alternate to the caller under the same key it arrived with, NAV1 or
		// NAV2, and closes the list.
		Intent intent = new Intent();
		intent.putExtra(key, icao);	
		setResult(RESULT_OK, intent);                     
		finish();
	}

	//************************************************************
	private void wptSelected(String wpt)
	//************************************************************
	{
		// Passes the chosen waypoint straight through to the caller.
		Intent intent = new Intent();
		intent.putExtra("WPSelected", wpt);	
		setResult(RESULT_OK, intent);                     
		finish();
	}

	//************************************************************
	private void showWptInMap(String wpt)
	//************************************************************
	{
		Intent intent = new Intent();
		intent.putExtra("RouteShowWPTInMap", wpt);
		setResult(RESULT_OK, intent);
		finish();
	}
	//************************************************************
	private void stopNavigation()
	//************************************************************
	{
		// Returns empty path and name together with the StopRouteNavigation flag.
		Intent intent = new Intent();
		intent.putExtra("RoutePath", "");
		intent.putExtra("RouteName", "");
		intent.putExtra("StopRouteNavigation", "true");
		setResult(RESULT_OK, intent);                     
		finish();
	}

	//************************************************************
	private void selectAndFinish(String routeName)
	//************************************************************
	{
		// Unlike saveSelectedItemAndFinish, the route is not stored through RouteEngine here.
		Intent intent = new Intent();
		intent.putExtra("RoutePath", currentDirectory);
		intent.putExtra("RouteName", routeName);
		setResult(RESULT_OK, intent);                     
		finish();
	}

	//************************************************************
	private void saveSelectedItemAndFinish(String routeName)
	//************************************************************
	{
		// The route is stored through RouteEngine before being returned, so the choice is kept
		// beyond this result.
		RouteEngine.saveRouteToPreferences(this, currentDirectory, routeName, 1, 1);
		Intent intent = new Intent();
		intent.putExtra("RoutePath", currentDirectory);
		intent.putExtra("RouteName", routeName);
		setResult(RESULT_OK, intent);                     
		finish();
	}

	//************************************************************
	private void finishActivity(int result, Intent intent)
	//************************************************************
	{
		// An empty intent is sent when none is given, so the caller receives a data intent from
		// every call of this method.
		if (intent == null)
			intent = new Intent();
		setResult(result, intent);
		finish();
	}
	
	//************************************************************
	private void openRouteEditActivity(String routeName, String routeNotes, boolean invertButtonVisible, int editedPosition)
	//************************************************************
	{
		// An empty name opens the editor for a new route. ThisRouteIsActive takes priority over
		// IsFromEdit, so at most one of the two flags is sent.
		Intent intent = new Intent(this, RouteEdit.class);
		intent.putExtra("RouteName", routeName);
		intent.putExtra("RouteNotes", routeNotes);
		intent.putExtra("RoutePath", currentDirectory);
		intent.putExtra("RouteListEditedPos", editedPosition);
		if (RouteEngine.isThisRouteActive(currentDirectory, routeName) == true)
			intent.putExtra("ThisRouteIsActive", "true");
		else if (invertButtonVisible == true)
			intent.putExtra("IsFromEdit", "true");
		editRouteActivityLauncher.launch(intent);
	}

	//************************************************************
	private void openFolderActivity(String oldFolderName, String windowTitle)
	//************************************************************
	{
		// The result arrives in folderActivityLauncher, which tells creation from renaming by
		// OriginalFolderName.
		Intent intent = new Intent(this, FolderName.class);
		intent.putExtra("FolderName", oldFolderName);	// Old folder name for renaming, empty for inserting
		intent.putExtra("FolderNoNotes", "1");
		intent.putExtra("DialogLabel", windowTitle);	// Label name in edit window
		folderActivityLauncher.launch(intent);
	}

	//************************************************************
	private void openNewFeaturesDlg(Context context, boolean mHideUI)
	//************************************************************
	{
		// Choosing purchase closes the list with the FIFActivity.buySubscription extra, leaving
		// the purchase to the caller.
		NewFeaturesDlg newFeaturesDlg = new NewFeaturesDlg(context, mHideUI, new NewFeaturesDlg.OnPurchaseListener()
		{
			@Override
			public void purchasePressed()
			{
				Intent intent = new Intent();
				intent.putExtra("FIFActivity.buySubscription", "buy subscription");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		newFeaturesDlg.show();
	}

	//************************************************************
	private void openNotamQueryActivity(String routeName)
	//************************************************************
	{
		// Needs the new-features licence, otherwise the purchase dialog opens. The query starts
		// from setDates and is filled from the route; if that fails, for an unreadable route, one
		// with fewer than two waypoints or a failed airspace lookup, nothing opens.
		if (FIFLicence.isNewFeaturesOk() == true)
		{
			Intent intent = new Intent(this, NotamQueryCreator.class);
			NotamQuery notamQuery = new NotamQuery();
			notamQuery.setDates();
			if (fillNotamQueryByRoute(notamQuery, currentDirectory, routeName) == false)
				return;
			intent.putExtra("NotamQueryCreator.queryKey", NotamQuery.toJson(notamQuery));
			notamQueryActivityLauncher.launch(intent);
		}
		else
		{
			openNewFeaturesDlg(this, mHideUI);
		}
	}

	//************************************************************
	private void openFlightPlanEditActivity(int pos)
	//************************************************************
	{
		// OpenedFrom 1 with the route's path and name seeds a new flight plan; the aircraft is
		// sent only when the route has one with a non-empty call sign.
		Intent intent = new Intent(this, FlightPlanEditActivity.class);
		RouteListItem routeListItem = adapter.getRouteListItem(pos);
		if (routeListItem == null)
			return;
		intent.putExtra("OpenedFrom", 1);
		intent.putExtra("RouteName", routeListItem.name);
		intent.putExtra("RoutePath", currentDirectory);
		if ((routeListItem.aircraftItem != null) && (routeListItem.aircraftItem.callSign.isEmpty() == false))
			intent.putExtra("AircraftKey", AircraftItem.serialize(routeListItem.aircraftItem));
		flightPlanActivityLauncher.launch(intent);
	}

	//************************************************************
	private void openImportActivity(int pos)
	//************************************************************
	{
		// The chooser result arrives in importActivityLauncher.
		Intent intent = new Intent(this, FileOpenActivity.class);
		intent.putExtra("Type", 3);
		importActivityLauncher.launch(intent);
	}

	//************************************************************
	private void openExportActivity(int selected)
	//************************************************************
	{
		// exportSelected is stored before launching because the chooser result brings back only
		// the file. For one row, its trimmed name becomes the file name hint and the Type extra is
		// replaced: folders keep 2, routes get 20; -1 and -2 keep 2.
		exportSelected = selected;
		Intent intent = new Intent(this, FileOpenActivity.class);
		intent.putExtra("Type", 2);

		if (selected >= 0)
		{
			try
			{
				RouteListItem item = adapter.getRouteListItem(selected);
				if (item != null)
					intent.putExtra("NameHint", item.name.trim());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (selected >= 0)
		{
			int type = adapter.getItemViewType(selected);
			switch (type)
			{
				case 3:
					intent.putExtra("Type", 2);
					break;

				case 4:
					intent.putExtra("Type", 20);
					break;
			}
		}
		exportActivityLauncher.launch(intent);
	}

	//************************************************************
	private void openAircraftEdit(RouteListItem routeListItem)
	//************************************************************
	{
		// getAircraftId picks the route's aircraft or the default one and returns -1 when neither
		// resolves, in which case nothing opens.
		long id = getAircraftId(routeListItem);
		if (id == -1)
			return;

		Intent intent = new Intent(this, AircraftEditPager.class);
		intent.putExtra("AircraftID", id);
		aircraftEditActivityLauncher.launch(intent);
	}

	//************************************************************
	private void openSummary(RouteListItem selectedItem)
	//************************************************************
	{
		// Legs are built here as one string by getRouteLegs and passed to RouteSummary; a route
		// that cannot be read shows the error and opens nothing.
		Result legsResult = getRouteLegs(this, currentDirectory, selectedItem.name);
		if (legsResult.isOK() == false)
		{
			InfoEngine.toast(this, legsResult.getMessage(), Toast.LENGTH_LONG);
			return;
		}
		Intent intent = new Intent(this, RouteSummary.class);
		intent.putExtra("RouteName", selectedItem.name);
		intent.putExtra("RouteLegs", (String) legsResult.getData());
		if ((selectedItem.aircraftItem != null) && (selectedItem.aircraftItem.callSign.isEmpty() == false))
			intent.putExtra("RouteSummary.aircraftJson", AircraftItem.serialize(selectedItem.aircraftItem));
		summaryActivityLauncher.launch(intent);
	}

	//************************************************************
	private void sendDialog(int selected)
	//************************************************************
	{
		// Offers share formats: EXPORT_ONE_ROUTE_AS for a single route row, EXPORT_ROUTE_AS for a
		// folder row, the selection (-2) or the whole folder. Format 15 first asks for aircraft
		// and template in FlightLogExportDlg; other formats go straight to sendItemsAsync. The
		// last choice is remembered under RouteList.SendChoiceTag.
		int[] types;
		if (selected >= 0)
		{
			RouteListAdapter.Item item = adapter.getItems().get(selected);
			if (item.itemType == 4)
				types = FileOpenActivity.EXPORT_ONE_ROUTE_AS;
			else
				types = FileOpenActivity.EXPORT_ROUTE_AS;
		}
		else
		{
			types = FileOpenActivity.EXPORT_ROUTE_AS;
		}

		String[] fileTypeStrings = new String[types.length];
		for (int i = 0; i < types.length; i++)
			fileTypeStrings[i] = FileOpenActivity.getFileTypeDescription(types[i]);

		CustomMenu dialogMenu = new CustomMenu(this);
		dialogMenu.setColumnNum(1, 1);
		dialogMenu.setType(3);
		dialogMenu.setRootTitle(getString(R.string.ContextMenu_SelectFormat));
		dialogMenu.setItems(fileTypeStrings);
		dialogMenu.rememberLastChoice("RouteList.SendChoiceTag");

		CustomMenuDlg customContextMenuDlg = new CustomMenuDlg(this, dialogMenu, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int item, int usedTag)
			{
				final int exportFileType = types[item];
				if (exportFileType != 15)
					sendItemsAsync(selected, exportFileType, null, null);
				else
					openFlightLogSendDlg(selected);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow()
			{
			}
		}, mHideUI);
		customContextMenuDlg.setTitleBarVisibility(1);
		if (isFinishing() == false)
			customContextMenuDlg.show();
	}

	//************************************************************
	private void openFlightLogSendDlg(int selected)
	//************************************************************
	{
		// The dialog starts with the row's aircraft, or the active aircraft when the row has none,
		// and sends format 15 with what the dialog returns.
		Log.d("AAA", "openFlightLogSendDlg, selected = " + selected);
		FlightLogExportDlg flightLogExportDlg = new FlightLogExportDlg(RoutesList.this, getAircraftFromRouteListItem(selected), new FlightLogExportDlg.OnExportListener()
		{
			@Override
			public void onExportXLS(AircraftItem aircraftItem, Template template)
			{
				sendItemsAsync(selected, 15, aircraftItem, template);
			}
		}, mHideUI);
		if (isFinishing() == false)
			flightLogExportDlg.show();
	}

	//**********************************************
	private AircraftItem getAircraftFromRouteListItem(int pos)
	//**********************************************
	{
		// Any failure while resolving the row, for example a negative position, yields null
		// instead of an exception.
		try
		{
			RouteListItem routeListItem = adapter.getRouteListItem(pos);
			return getAircraftFromRouteListItem(routeListItem);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	//**********************************************
	private AircraftItem getAircraftFromRouteListItem(RouteListItem routeListItem)
	//**********************************************
	{
		// A missing aircraft is replaced by an empty AircraftItem so the call-sign test can run;
		// an empty call sign then falls back to the active aircraft.
		AircraftItem aircraftItem = routeListItem.aircraftItem;
		if (aircraftItem == null)
			aircraftItem = new AircraftItem();

		if (aircraftItem.callSign.isEmpty())
			aircraftItem = AircraftItem.getActiveAircraft(this);

		return aircraftItem;
	}

	//************************************************************
	private void sendItemsAsync(int selected, final int exportFileType, final AircraftItem aircraft, final Template template)
	//************************************************************
	{
		// The file is written to the temp directory and then shared. Its name is the subject, an
		// underscore, a timestamp and an extension chosen by format, e.g. format 2 for a route
		// named R gives "R_<timestamp>.gpx"; an unknown format returns before anything starts. A
		// successful share clears the selection.
		exportSelected = selected;
		final String emailAddress = getEmailSubject(selected);
		final String fileName;
		switch (exportFileType)
		{
			case 0:
				fileName = emailAddress + "_" + AppUtils.getTimestampForFileName() + ".kml";
				break;

			case 7:
				fileName = emailAddress + "_" + AppUtils.getTimestampForFileName() + ".gir";
				break;

			case 2:
				fileName = emailAddress + "_" + AppUtils.getTimestampForFileName() + ".gpx";
				break;

			case 17:
				fileName = emailAddress + "_" + AppUtils.getTimestampForFileName() + ".fpl";
				break;

			case 15:
				fileName = emailAddress + "_" + AppUtils.getTimestampForFileName() + ".xls";
				break;

			default:
				return;
		}

		LocaleHelper.fixCurrentOrientation(this);
		final ProgressDialog progressDialog = Tools.showProgressDialog(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait));

		Thread thread = new Thread()
		{
			public void run()
			{
				final Result result = exportRoutesBegin(progressDialog, DataLocation.getTempDirectory(), fileName, exportFileType, aircraft, template);

				runOnUiThread(new Runnable()
				{
					
					public void run()
					{
						Tools.dismissProgress(progressDialog, RoutesList.this);
						if (result.getCode() != 0)
							InfoEngine.toast(RoutesList.this, result.getMessage(), Toast.LENGTH_LONG);
						else
						{
							if (AppUtils.sendFileAsText(RoutesList.this, DataLocation.getTempDirectory() + "/" + fileName, emailAddress) == true)
							{
								adapter.setSelection(false);
								displayBottomMenu(adapter.getSelectedItemNum());
							}
						}
					}
				});
			}
		};
		thread.start();
	}

	//************************************************************
	private Result exportRoutesBegin(final ProgressDialog progressDialog, String currentDirectory, String fileName, final int exportFileType, AircraftItem aircraft, Template template)
	//************************************************************
	{
		// Shared writer for export and send: opens the target file, truncating it, opens the
		// database and dispatches by format. The currentDirectory parameter is the output folder
		// and hides the field of the same name, which exportRouteXls reads as
		// this.currentDirectory.
		final File file = new File(FileOpenActivity.GetPath(currentDirectory, fileName, exportFileType));
		FileOutputStream outputStream;

		try
		{
			outputStream = new FileOutputStream(file, false);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return (new Result(2, getString(R.string.dialogs_FileOpenError)));
		}

		try
		{
			FIFDatabase database = new FIFDatabase();
			if (database.open(true, null) == false)
			{
				outputStream.close();
				return (new Result(2, getString(R.string.dialogs_DatabaseOpeningError)));
			}

			switch (exportFileType)
			{
				case 0:
					exportRoutes(progressDialog, database, exportFileType, outputStream);
					outputStream.close();
					break;

				case 7:
					exportRoutes(progressDialog, database, exportFileType, outputStream);
					outputStream.close();
					break;

				case 2:
					exportRoutesGpx(progressDialog, database, outputStream);
					outputStream.close();
					break;

				case 15:
					// The XLS writer produces its file by name through RouteExport, so the stream
					// opened above is closed first.
					outputStream.close();
					exportRouteXls(progressDialog, database, currentDirectory, fileName, aircraft, template);
					break;

				case 17:
					exportRoutesFpl(database, outputStream);
					outputStream.close();
					break;

				default:
					outputStream.close();
					break;
			}
			database.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return (new Result(2, getString(R.string.dialogs_FileWriteError)));
		}
		return (new Result(0, ""));
	}

	//************************************************************
	private boolean exportRouteXls(ProgressDialog progressDialog, FIFDatabase database, String currentDirectory, String fileName, AircraftItem aircraft, Template template)
	//************************************************************
	{
		// Exports one row only: a negative or out-of-range exportSelected, or no template, returns
		// false before any work. An aircraft chosen in the dialog takes priority over the route's
		// own.
		RouteExport routeExport = new RouteExport();
		ArrayList<RouteListAdapter.Item> items = adapter.getItems();

		if (exportSelected < 0)
			return false;
		if (exportSelected >= items.size())
			return false;
		if (template == null)
			return false;

		RouteListItem routeListItem = adapter.getRouteListItem(exportSelected);
		RouteSummaryData routeSummaryData = new RouteSummaryData();

		AircraftItem aircraftItem = (aircraft != null) ? aircraft : getAircraftFromRouteListItem(routeListItem);
		routeSummaryData.copyFromAircraftItem(aircraftItem);

		return routeExport.exportRouteXls(template, this, progressDialog, database, currentDirectory, fileName, this.currentDirectory, routeListItem.name, null, routeSummaryData, aircraftItem);
	}

	//************************************************************
	private void openMetarNearest(String routeName)
	//************************************************************
	{
		// The range preference is scaled by a fixed factor before being sent; the current position
		// and the route's path and name go with it, and the four boolean flags are sent set to
		// true.
		SharedPreferences preferencesGlobal = PreferenceManager.getDefaultSharedPreferences(this);
    	float metarRange = MetarTafHelper.getDefaultRange(preferencesGlobal) * 1.85166F;

		Intent intent = new Intent(this, MetarList.class);
		intent.putExtra("MetarListType", 2);
		intent.putExtra("MetarListRange", metarRange);
		intent.putExtra("MetarListLatitude", NavigationEngine.currLatitude);
		intent.putExtra("MetarListLongitude", NavigationEngine.currLongitude);
		intent.putExtra("MetarListName", routeName);
		intent.putExtra("MetarListRoutePath", currentDirectory);

		intent.putExtra("MetarListExitOnWindSet", true);
		intent.putExtra("MetarListDoNotSetAppWindQNH", true);
		intent.putExtra("MetarListDisableQnhSet", true);
		intent.putExtra("MetarListDisableWindSet", true);

		metarTafLauncher.launch(intent);
	}
	    
	//************************************************************
	public boolean compareItemToFind(int position, String findString) 
	//************************************************************
	{
		// Case-insensitive substring match on the row name, e.g. "nor" matches "North leg".
		RouteListItem routeListItem = adapter.getRouteListItem(position);

		if(routeListItem.name.toUpperCase().indexOf(findString.toUpperCase()) >= 0)
			return true;
		else
			return false;
	}
	
	//************************************************************
	public void findItemAndSetVisible(final String findString, final boolean findForward)
	//************************************************************
	{
		// Searches circularly starting after the first fully visible row and checks every other
		// row once, e.g. with 5 rows and row 3 first visible it checks 4, 0, 1, 2. With no fully
		// visible row firstPos is -1, so rows 0 to size-2 are checked.
		int offset;
		int pos;
		ArrayList<RouteListAdapter.Item> items = adapter.getItems();
		int listSize = items.size();
		int firstPos;

		if (listSize == 0)
			return;

		firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
		
		for (offset = 1; offset < listSize; offset++)
		{
			pos = firstPos + offset; // Searching for next item
			if (pos >= listSize)
				pos -= listSize; // If we reach the end, skip to head
			
			if (compareItemToFind(pos, findString) == true)
			{
				layoutManager.scrollToPositionWithOffset(pos, 0);
				return;
			}
		}
		InfoEngine.toast(this, getString(R.string.dialogs_NoMatch), Toast.LENGTH_LONG);
	}
	
	//************************************************************
	private void deleteSelectedItems()
	//************************************************************
	{
		// Asks once for all checked rows, with a message built from their count; OK starts
		// deleteSelectedItemAsync.
		final MessageDlg.CancelListener cancelListener = new MessageDlg.CancelListener()
		{
			@Override
			public void cancelPressed()
			{
			}
		};

		final MessageDlg.OkListener okListener = new MessageDlg.OkListener()
		{
			@Override
			public void okPressed(String restoredMessage)
			{
				deleteSelectedItemAsync();
			}
		};

		MessageDlg messageDlg = new MessageDlg(this, cancelListener, okListener, mHideUI);
		messageDlg.setTitle(R.string.dialogs_Delete);
		messageDlg.setMessage(AppUtils.getDeleteConfirmMessage(this, adapter.getSelectedItemNum()));
		messageDlg.setTitleIcon(R.drawable.icon_stop_red);
		if (isFinishing() == false)
			messageDlg.show();
	}

	//************************************************************
	private void deleteFolderOrRouteAsync(final int selectedPos)
	//************************************************************
	{
		// Deletes one row on a worker thread. The row is read by position when the thread starts
		// and removed from the list by the same position after success, so the list must not
		// change in between.
		LocaleHelper.fixCurrentOrientation(this);
		final ProgressDialog progressDialog = Tools.showProgressDialog(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait));
		
		Thread thread = new Thread()
		{
			public void run()
			{
				FIFDatabase database = new FIFDatabase();
				
				if (database.open(true, null) == false)
				{
					final Result result = new Result(2, getString(R.string.dialogs_DatabaseOpeningError));
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Tools.dismissProgress(progressDialog, RoutesList.this);
							InfoEngine.toast(RoutesList.this, result.getMessage(), Toast.LENGTH_LONG);
							return;
						}
					});
					return;
				}
				
				final RouteListItem routeListItem = adapter.getRouteListItem(selectedPos);
				final int deleteResult = deleteItem(database, routeListItem);
				database.close();
				// deleteItem reports failure as a negative value, including for rows that are
				// neither folder nor route.
				final Result deleteResultCode = (deleteResult < 0 ? new Result(2, getString(R.string.error_DeletingError)) : new Result(0, ""));

				runOnUiThread(new Runnable()
				{
					 
					public void run()
					{
						Tools.dismissProgress(progressDialog, RoutesList.this);
						if(deleteResultCode.getCode() != 0)
						{
							InfoEngine.toast(RoutesList.this, deleteResultCode.getMessage(), Toast.LENGTH_LONG);
							return;
						}
						InfoEngine.toast(RoutesList.this, R.string.dialogs_ActionCompleted, Toast.LENGTH_LONG);
						adapter.getItems().remove(selectedPos);
						adapter.notifyItemRemoved(selectedPos);
						displayBottomMenu(adapter.getSelectedItemNum());
					}
				});
			}
		};
		thread.start();
	}

	//************************************************************
	private void deleteSelectedItemAsync()
	//************************************************************
	{
		// After the batch, the list is redrawn and buttons and bottom bar recomputed even when a
		// delete failed, so rows deleted before the failure disappear from view.
		LocaleHelper.fixCurrentOrientation(this);
		final ProgressDialog progressDialog = Tools.showProgressDialog(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait));

		Thread thread = new Thread()
		{
			public void run()
			{
				final Result result = deleteSelectedItem();
				runOnUiThread(new Runnable()
				{
					
					public void run()
					{
						Tools.dismissProgress(progressDialog, RoutesList.this);

						if(result.getCode() != 0)
						{
							InfoEngine.toast(RoutesList.this, result.getMessage(), Toast.LENGTH_LONG);
						}

						adapter.notifyDataSetChanged();
						enableButtons();
						displayBottomMenu(adapter.getSelectedItemNum());
					}
				});
			}
		};
		thread.start();
	}

	//************************************************************
	private int deleteItem(FIFDatabase database, RouteListItem routeListItem)
	//************************************************************
	{
		// Folder rows (3) go through removeRouteFolder and route rows (4) through removeRoute in
		// the current folder; any other type returns -1.
		switch (routeListItem.type)
		{
			case 3:
				return database.removeRouteFolder(currentDirectory, routeListItem.name, true);
			case 4:
				return database.removeRoute(currentDirectory, routeListItem.name, true);
		}
		return -1;
	}

	//************************************************************
	private Result deleteSelectedItem()
	//************************************************************
	{
		// Walks from the last row to the first so that removing a row does not shift the positions
		// still to visit; each removal is posted to the UI thread right after its database delete.
		// The first failure stops the walk, and the Result data is the count deleted.
		FIFDatabase database = new FIFDatabase();
		int retVal;
		int deletedCount = 0;

		if (database.open(true, null) == false)
			return (new Result(2, getString(R.string.dialogs_DatabaseOpeningError)));

		ArrayList<RouteListAdapter.Item> items = adapter.getItems();
		for (int pos = items.size() - 1; pos >= 0; pos--)
		{
			final RouteListAdapter.Item item = items.get(pos);
			if(item.isSelected == false)
				continue;
			if(item.data == null)
				continue;
			if((item.itemType != 3) && (item.itemType != 4))
				continue;
			if(!(item.data instanceof RouteListItem))
				continue;
			RouteListItem routeListItem = (RouteListItem) items.get(pos).data;
			retVal = deleteItem(database, routeListItem);
			if (retVal < 0)
				return (new Result(2, getString(R.string.error_DeletingError)));
			deletedCount++;
			// The row goes on the UI thread together with the adapter refresh.
			final int removedPos = pos;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					items.remove(removedPos);
					adapter.notifyDataSetChanged();
				}
			});
		}
		database.close();
		return (new Result(0, "", deletedCount));
	}
	
	//************************************************************
	void enableButtons()
	//************************************************************
	{
		// Back is enabled only below the root; creating folders and routes is disabled in
		// select-only mode.
		if (directoryLevel <= 0)
			goBackButton.setEnabled(false);
		else
			goBackButton.setEnabled(true);

		addFolderButton.setEnabled(!selectOnly);
		newRouteButton.setEnabled(!selectOnly);
	}

	//************************************************************
	private void addFolderOrRoute(String newItemName, int itemType)
	//************************************************************
	{
		// Runs on the UI thread. NavItem.testName true means the name holds forbidden characters,
		// which the toast lists. The insert returns -1 on failure and -2 when the name exists;
		// otherwise the new row goes to its sorted position and is highlighted for 2000 ms.
		long retVal;
		String directoryPath = currentDirectory;

		FIFDatabase database = new FIFDatabase();
		if(database.open(false, null) == false)
		{
			InfoEngine.toast(this, getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);
			return;
		}

		String itemName = getString(R.string.routeList_route);
		if(itemType == 3)
			itemName = getString(R.string.routeList_folder);

		if(NavItem.testName(newItemName) == true)
		{
			InfoEngine.toast(this, getString(R.string.error_BadName) + " " + NavItem.getBadString(), Toast.LENGTH_LONG);
			database.close();
			return;
		}

		retVal = database.insertNewRouteFolderOrRoute(directoryPath, newItemName, itemType,"", "", "", null, 0, true, "", -1E06F);
		if(retVal == -1)
			InfoEngine.toast(this, getString(R.string.routeList_UnableCreate) + " " + itemName, Toast.LENGTH_LONG);
		else if(retVal == -2)
			InfoEngine.toast(this, R.string.routeEdit_FolderOrRouteExists, Toast.LENGTH_LONG);
		else
		{
			int pos = addNewItemToList(newItemName, itemType, FIFDatabase.getRouteWptStringStatic(directoryPath, newItemName), null, 0, false, null, "", -1E06F);
			adapter.getItems().get(pos).isHighlighted = true;
			adapter.notifyItemInserted(pos);
			adapter.makeItemVisible(recyclerView, pos);
			adapter.postResetHighlight(pos, 2000);
		}
		database.close();
	}
		
	//************************************************************
	private int addNewItemToList(String itemName, int itemType, String wtString, AircraftItem aircraftItem, long departureTime, boolean isWindDefined, NavItem[] altnAirports, String notes, float total_Distance_km)
	//************************************************************
	{
		// Builds the row and inserts it into the adapter list only; the caller must notify the
		// adapter. Returns the insertion index.
		RouteListItem routeListItem = new RouteListItem();

		routeListItem.name = itemName;
		routeListItem.notes = notes;
		routeListItem.type = itemType;
		routeListItem.wpts = wtString;
		routeListItem.aircraftItem = aircraftItem;
		routeListItem.departureTime = departureTime;
		routeListItem.isWindDefined = isWindDefined;
		routeListItem.altnAirports = altnAirports;
		routeListItem.total_Distance_km = total_Distance_km;

		int position = findListPositionToAdd(routeListItem);
		adapter.getItems().add(position, new RouteListAdapter.Item(itemType, routeListItem));
		return position;
	}
	
	//************************************************************
	private int findListPositionToAdd(RouteListItem routeListItem)
	//************************************************************
	{
		// Linear scan for the first row that sorts after the new one. Example: rows [back 1,
		// folder "B" 3, route "A" 4, route "C" 4]; a route "b" goes to index 3 before "C", a
		// folder "A" to index 1. An equal name sorts after the existing row.
		String itemName;
		int itemType;

		// If adapter is empty, return 0
		ArrayList<RouteListAdapter.Item> items = adapter.getItems();
		int size = items.size();
		if (size == 0)
			return 0;

		// Iterate items and find first item which is higher in type and alphabetical order
		int pos;
		for(pos = 0; pos < size; pos++)
		{
			RouteListAdapter.Item listItem = items.get(pos);
			itemName = listItem.getName();
			itemType = listItem.itemType;

			int compareResult = compareRouteListItems(routeListItem.type, routeListItem.name, itemType, itemName);

			if(compareResult < 0)
				return pos;
		}
		return pos;
	}

	//************************************************************
	private int findRoutePosition(String path, String routeName)
	//************************************************************
	{
		// Only route rows in the folder on screen match; path and name compare case-insensitively,
		// and -1 means not found or another folder.
		if(path.equalsIgnoreCase(currentDirectory) == false)
			return -1;

		for (int pos = 0 ; pos < adapter.getItems().size() ; pos++)
		{
			RouteListAdapter.Item listItem = adapter.getItems().get(pos);
			if (listItem.itemType == 4)
			{
				RouteListItem routeListItem = adapter.getRouteListItem(pos);
				if (routeListItem != null)
				{
					if (routeListItem.name.equalsIgnoreCase(routeName))
						return pos;
				}
			}
		}
		return -1;
	}

	//************************************************************
	private int compareRouteListItems(int type1, String name1, int type2, String name2)
	//************************************************************
	{
		// Lower type sorts first, so the back row (1) stays above folders (3), which stay above
		// routes (4); within a type names compare case-insensitively.
		if (type1 < type2)
			return (-1);
		else if (type1 > type2)
			return (1);
		return name1.compareToIgnoreCase(name2);
	}

	//************************************************************
	private void renameFolderAsync(final String originalFolderName, final String folderName, final int itemType)
	//************************************************************
	{
		// The checks run on the UI thread before the worker starts: a bad name, an unchanged name
		// or a name already used in this folder ends the call. The unchanged-name test is
		// case-sensitive.
		if(NavItem.testName(folderName) == true)
		{
			InfoEngine.toast(this, getString(R.string.error_BadName) + " " + NavItem.getBadString(), Toast.LENGTH_SHORT);
			return;
		}

		if(originalFolderName.equals(folderName)) // Original name equaling to new name
		{
			return;
		}

		FIFDatabase database = new FIFDatabase();
		if(database.open(true, null) == false) 
		{
			InfoEngine.toast(this, getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_SHORT);
			return;
		}

		if(database.checkIfRouteFolderExists(currentDirectory, folderName, null) == true)
		{
			database.close();
			InfoEngine.toast(RoutesList.this, R.string.routeEdit_FolderOrRouteExists, Toast.LENGTH_LONG);
			return;
		}
		database.close();

		LocaleHelper.fixCurrentOrientation(this);
		final ProgressDialog progressDialog = Tools.showProgressDialog(this, getString(R.string.dialogs_Renaming), getString(R.string.dialogs_PleaseWait));

		Thread thread = new Thread()
		{
			public void run()
			{
				final Result result;
				// The row is found through editedPos, set by renameFolder when the dialog opened.
				final RouteListItem routeListItem = adapter.getRouteListItem(editedPos);
				if (routeListItem == null)
					result = new Result(2, getString(R.string.error_Internal));
				else
				{
					FIFDatabase renameDatabase = new FIFDatabase();
					if(renameDatabase.open(true, null) == false)
						result = new Result(2, getString(R.string.dialogs_DatabaseOpeningError));
					else if(renameDatabase.renameRouteFolder(currentDirectory, originalFolderName, folderName) == false)
						result = new Result(2, getString(R.string.dialogs_DatabaseWriteError));
					else
					{
						renameDatabase.close();
						result = new Result(0, "");
					}
				}

				runOnUiThread(new Runnable()
				{
					
					public void run()
					{
						Tools.dismissProgress(progressDialog, RoutesList.this);
						
						if(result.getCode() != 0)
						{
							InfoEngine.toast(RoutesList.this, result.getMessage(), Toast.LENGTH_LONG);
							return;
						}
						InfoEngine.toast(RoutesList.this, R.string.dialogs_ActionCompleted, Toast.LENGTH_LONG);
						// The renamed folder is removed and reinserted here, on the UI thread, so
						// it lands at its new sorted position.
						adapter.getItems().remove(editedPos);
						int pos = addNewItemToList(folderName, routeListItem.type, "", null, 0, false, null,"", -1E06F);
						// Highlighted for 2000 ms like a newly created row.
						adapter.getItems().get(pos).isHighlighted = true;
						adapter.notifyDataSetChanged();
						adapter.makeItemVisible(recyclerView, pos);
						adapter.postResetHighlight(pos, 2000);
					}
				});
			}
		};
		thread.start();
	}

	//************************************************************
	private void exportRoutes(String fileDirectory, String fileName, int exportFileType)
	//************************************************************
	{
		// Format 15, the XLS flight log, needs an aircraft and a template from FlightLogExportDlg
		// before writing; every other format starts writing at once.
		if (exportFileType != 15)
		{
			exportRoutesAsync(fileDirectory, fileName, exportFileType, null, null);
		}
		else
		{
			FlightLogExportDlg flightLogExportDlg = new FlightLogExportDlg(RoutesList.this, getAircraftFromRouteListItem(exportSelected), new FlightLogExportDlg.OnExportListener()
			{
				@Override
				public void onExportXLS(AircraftItem aircraftItem, Template template)
				{
					exportRoutesAsync(fileDirectory, fileName, exportFileType, aircraftItem, template);
				}
			}, mHideUI);

			if (isFinishing() == false)
				flightLogExportDlg.show();
		}
	}

	//************************************************************
	private void exportRoutesAsync(String fileDirectory, String fileName, int exportFileType, AircraftItem aircraft, Template template)
	//************************************************************
	{
		// On success the selection is cleared, releasing the rows a -2 export used.
		LocaleHelper.fixCurrentOrientation(this);
		final ProgressDialog progressDialog = Tools.showProgressDialog(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait));
		
		Thread	thread = new Thread()
		{
			public void run()
			{
				final Result result = exportRoutesBegin(progressDialog, fileDirectory, fileName, exportFileType, aircraft, template);
				runOnUiThread(new Runnable()
				{
					
					public void run()
					{
						Tools.dismissProgress(progressDialog, RoutesList.this);
						if(result.getCode() != 0)
						{
							InfoEngine.toast(RoutesList.this, result.getMessage(), Toast.LENGTH_LONG);
							return;
						}
						
						InfoEngine.toast(RoutesList.this, R.string.dialogs_Exported, Toast.LENGTH_LONG);
						adapter.setSelection(false);
					}
				});
			}
		};
		thread.start();
	}

	//************************************************************
	private void importRoutesAsync(final String fileDirectory, final String fileName, final boolean overwriteEnabled)
	//************************************************************
	{
		// The format is picked by extension alone: a name ending in .gpx, in any case, goes to
		// importGpx and anything else to importRoutes. The folder is then reloaded and shown from
		// the top; an exception reports an import error, but routes stored before it remain
		// because each one commits its own transaction.
		LocaleHelper.fixCurrentOrientation(this);
		final ProgressDialog progressDialog = Tools.showProgressDialog(this, getString(R.string.dialogs_Importing), getString(R.string.dialogs_PleaseWait));

		Thread thread = new Thread()
		{
			public void run()
			{
				Result result;
				FIFDatabase database = new FIFDatabase();
				if (database.open(true, null) == false)
					result = new Result(2, getString(R.string.dialogs_DatabaseOpeningError));
				else
				{
					try
					{
						if (fileName.toUpperCase().endsWith(".GPX") == true)
							importGpx(database, fileDirectory, fileName, overwriteEnabled);
						else
							importRoutes(progressDialog, database, fileDirectory, fileName, overwriteEnabled);
						database.close();
						result = fillListBox(null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						result = new Result(2, getString(R.string.dialogs_ImportError));
						database.close();
					}
				}

				final Result finalResult = result;
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						Tools.dismissProgress(progressDialog, RoutesList.this);
						if (finalResult.getCode() != 0)
						{
							InfoEngine.toast(RoutesList.this, finalResult.getMessage(), Toast.LENGTH_LONG);
						}
						else
						{
							ArrayList<RouteListAdapter.Item> tempItemList = (ArrayList<RouteListAdapter.Item>) finalResult.getData();
							adapter.setNewList(tempItemList, currentDirectory, null); // This puts "null" as parameter to reset old list box scroll position to the zero
							InfoEngine.toast(RoutesList.this, getString(R.string.dialogs_Imported), Toast.LENGTH_LONG);
						}
						enableButtons();
						displayBottomMenu(adapter.getSelectedItemNum());
					}
				});
			}
		};
		thread.start();
	}

	//************************************************************
	private void importGpx(FIFDatabase database, String fileDirectory, String fileName, boolean overwriteEnabled) throws Exception
	//************************************************************
	{
		// Pull parser over GPX with a stack of open tags, so text events know their enclosing tag.
		// Each rte whose points pass checkRoute becomes one route in the current folder; an rtept
		// needs at least two attributes and only the first two are read for lat and lon. Unnamed
		// routes get Route0, Route1 and so on in file order.
		File file = new File(fileDirectory + "/" + fileName);
		int issueDate = (int) (file.lastModified() / 86400000L); // Days since epoch
		ArrayList<String> tagStack = new ArrayList<>();
		ArrayList<RouteWpt> wpList = new ArrayList<>();
		RouteWpt routeWpt = new RouteWpt();
		InputStream inputStream = new FileInputStream(file);
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(inputStream, null);

		int eventType = parser.getEventType();
		String routeName = "";
		boolean inRoute = false;
		int unnamedRouteNum = 0;
		boolean inRoutePoint = false;

		for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				String tagName = parser.getName();
				tagStack.add(tagName);
				// A new rte resets the current point; name text seen before any rtept becomes the
				// route name.
				if (tagName.compareToIgnoreCase("rte") == 0)
				{
					routeWpt = new RouteWpt();
					inRoute = true;
				}
				if ((tagName.compareToIgnoreCase("rtept") == 0) && inRoute && (parser.getAttributeCount() >= 2))
				{
					routeWpt = new RouteWpt();
					// Each point gets the fixed source, item type and issue type set here, and the
					// file's modification day as issue date.
					routeWpt.source = 2;
					routeWpt.navItem.itemType = 5;
					routeWpt.navItem.issueType = 4;
					routeWpt.navItem.issueDate = issueDate;
					for (int attr = 0; attr < 2; attr++)
					{
						if (parser.getAttributeName(attr).equalsIgnoreCase("lat"))
							routeWpt.navItem.parseLatitude(parser.getAttributeValue(attr));
						if (parser.getAttributeName(attr).equalsIgnoreCase("lon"))
							routeWpt.navItem.parseLongitude(parser.getAttributeValue(attr));
					}
					// A point outside -90..90 latitude or -180..180 longitude clears inRoute, so
					// the closing rte tag does not store this route.
					if (!(routeWpt.navItem.latitude < -90.0) && !(routeWpt.navItem.latitude > 90.0)
							&& !(routeWpt.navItem.longitude < -180.0) && !(routeWpt.navItem.longitude > 180.0))
						inRoutePoint = true;
					else
					{
						// Invalid coordinates - skip the rest of this route
						inRoute = false;
						inRoutePoint = false;
					}
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				String tagName = parser.getName();
				if ((tagName.compareToIgnoreCase("rte") == 0) && inRoute)
				{
					if (routeName.length() == 0)
					{
						// The counter starts at 0 for each file and grows only for routes that
						// reach their closing tag unnamed.
						routeName = "Route" + unnamedRouteNum;
						unnamedRouteNum++;
					}
					addKmlRoute(database, "", routeName, wpList, overwriteEnabled, "", "", null);
					wpList.clear();
					routeName = "";
					inRoute = false;
				}
				if ((tagName.compareToIgnoreCase("rtept") == 0) && inRoutePoint)
				{
					wpList.add(routeWpt);
					inRoutePoint = false;
				}
				// The stack is popped on every end tag so the next text event sees its innermost
				// open tag.
				tagStack.remove(tagStack.size() - 1);
			}
			else if (eventType == XmlPullParser.TEXT)
			{
				String text = parser.getText();
				String currentTag = tagStack.get(tagStack.size() - 1);
				if (inRoute && (currentTag.compareToIgnoreCase("name") == 0))
				{
					// Forbidden characters and the listed substrings are removed; inside a point
					// the text names the waypoint, otherwise the route.
					text = NavItem.removeAllBadChars(text).replaceAll(".xml", "").replaceAll("FlightPlans", "");
					if (inRoutePoint)
						routeWpt.navItem.name = text;
					else
						routeName = text;
				}
				if (inRoute && (currentTag.compareToIgnoreCase("cmt") == 0))
				{
					text = NavItem.removeAllBadChars(text);
					if (inRoutePoint)
						routeWpt.navItem.notes = text;
				}
				if (inRoute && (currentTag.compareToIgnoreCase("desc") == 0))
				{
					String description = NavItem.removeAllBadChars(text);
					if (inRoutePoint)
						routeWpt.navItem.description = description;
				}
			}
		}
		inputStream.close();
	}

	//************************************************************
	private void importRoutes(ProgressDialog progressDialog, FIFDatabase database, String fileDirectory, String fileName, boolean overwriteEnabled) throws Exception
	//************************************************************
	{
		// Reads the KML-based files written by exportRoutes. Folder names nest into a path, Route
		// elements of the internal format carry WayPoint<n> children whose tags fill each
		// RouteWpt, and a LineString in a first-level Placemark is taken as a plain coordinate
		// route. Each finished route goes through addKmlRoute under the current folder.
		File file = new File(fileDirectory + "/" + fileName);
		ArrayList<String> tagStack = new ArrayList<>();
		ArrayList<RouteWpt> wpList = new ArrayList<>();
		RouteWpt routeWpt = new RouteWpt();
		InputStream inputStream = new FileInputStream(file);
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(inputStream, null);

		int eventType = parser.getEventType();
		String folderPath = "";
		String altnString = "";
		String aircraftString = "";
		String routeName = "";
		int placemarkLevel = 0;
		boolean inRoute = false;
		boolean inWayPoint = false;

		for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				String tagName = parser.getName();
				tagStack.add(tagName);
				// placemarkLevel counts open Placemark tags so that only coordinates in a
				// first-level Placemark are imported.
				if (tagName.compareToIgnoreCase("Placemark") == 0)
					placemarkLevel++;
				if (tagName.compareToIgnoreCase("Route") == 0)
					inRoute = true;
				// Any tag containing WayPoint except WayPointNum opens a waypoint, matching the
				// WayPoint<n> names from createXmlFileRouteInternal.
				if (inRoute && tagName.contains("WayPoint") && (tagName.compareToIgnoreCase("WayPointNum") != 0))
				{
					routeWpt = new RouteWpt();
					inWayPoint = true;
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				String tagName = parser.getName();
				// Closing a Folder removes one segment from the imported path.
				if (tagName.compareToIgnoreCase("Folder") == 0)
					folderPath = FIFDatabase.removeLastFolderFromPath(folderPath, null);
				if (tagName.compareToIgnoreCase("Placemark") == 0)
					placemarkLevel--;
				if (tagName.compareToIgnoreCase("Route") == 0)
				{
					String altn1;
					String altn2;
					String[] parts;
					// The ALTN text holds two serialized alternates joined by %%%%, as
					// createXmlFileRouteInternal writes it; any other shape stores no alternates.
					if (!altnString.isEmpty() && ((parts = altnString.split("%%%%")).length == 2))
					{
						altn1 = parts[0];
						altn2 = parts[1];
					}
					else
					{
						altn1 = "";
						altn2 = "";
					}
					addKmlRoute(database, folderPath, routeName, wpList, overwriteEnabled, altn1, altn2, AircraftItem.parse(aircraftString));
					wpList.clear();
					altnString = "";
					aircraftString = "";
					inRoute = false;
				}
				if (inRoute && tagName.contains("WayPoint") && (tagName.compareToIgnoreCase("WayPointNum") != 0))
				{
					wpList.add(routeWpt);
					inWayPoint = false;
				}
				tagStack.remove(tagStack.size() - 1);
			}
			else if (eventType == XmlPullParser.TEXT)
			{
				String text = parser.getText();
				String currentTag = tagStack.get(tagStack.size() - 1);
				// A name clears earlier ALTN and Aircraft text, so those must come after the route
				// name. Under Folder it extends folderPath, under Placemark or GPSILSVORroute it
				// names the next route.
				if (currentTag.compareToIgnoreCase("name") == 0)
				{
					text = NavItem.removeAllBadChars(text);
					if (tagStack.size() > 2)
					{
						String parentTag = tagStack.get(tagStack.size() - 2);
						if (parentTag.compareToIgnoreCase("Folder") == 0)
						{
							folderPath = FIFDatabase.addFolderToPath(folderPath, text);
							Tools.setProgressMessageAsync(this, progressDialog, folderPath + "\nplease wait...");
						}
						if (parentTag.compareToIgnoreCase("Placemark") == 0)
							routeName = text;
						if (parentTag.compareToIgnoreCase("GPSILSVORroute") == 0)
							routeName = text;
					}
					altnString = "";
					aircraftString = "";
				}
				if (currentTag.compareToIgnoreCase("ALTN") == 0)
					altnString = text;
				// createXmlFileRouteInternal writes the serialized aircraft wrapped in double
				// quotes, and AircraftItem.parse receives it without them.
				if (currentTag.compareToIgnoreCase("Aircraft") == 0)
					aircraftString = text.substring(1, text.length() - 1); // Strip surrounding quotes
				if ((currentTag.compareToIgnoreCase("coordinates") == 0) && (tagStack.size() > 2))
				{
					String parentTag = tagStack.get(tagStack.size() - 2);
					// The coordinate text becomes waypoints WP1, WP2 and so on through
					// FillWptListfromKmlText.
					if ((placemarkLevel == 1) && (parentTag.compareToIgnoreCase("LineString") == 0))
						addKmlRoute(database, folderPath, routeName, text, overwriteEnabled);
				}
				if (inRoute)
				{
					currentTag.compareToIgnoreCase("WayPointNum");
					if (inWayPoint)
					{
						// Numbers are read with Integer.valueOf and Float.valueOf; a malformed
						// value throws and ends the whole import as an error.
						if (currentTag.compareToIgnoreCase("viItemType") == 0)
							routeWpt.navItem.itemType = Integer.valueOf(text);
						if (currentTag.compareToIgnoreCase("viName") == 0)
							routeWpt.navItem.name = text;
						if (currentTag.compareToIgnoreCase("viPath") == 0)
							routeWpt.navItem.path = text;
						if (currentTag.compareToIgnoreCase("viNotes") == 0)
							routeWpt.navItem.notes = text;
						if (currentTag.compareToIgnoreCase("viDescription") == 0)
							routeWpt.navItem.description = text;
						if (currentTag.compareToIgnoreCase("viURL") == 0)
							routeWpt.navItem.url = text;
						if (currentTag.compareToIgnoreCase("viCountryCode") == 0)
							routeWpt.navItem.country = text;
						if (currentTag.compareToIgnoreCase("viLongitude") == 0)
							routeWpt.navItem.longitude = Float.valueOf(text).floatValue();
						if (currentTag.compareToIgnoreCase("viLatitude") == 0)
							routeWpt.navItem.latitude = Float.valueOf(text).floatValue();
						if (currentTag.compareToIgnoreCase("viElev") == 0)
							routeWpt.navItem.elev = Float.valueOf(text);
						if (currentTag.compareToIgnoreCase("viTrueDirection") == 0)
							routeWpt.navItem.trueDirection = Float.valueOf(text);
						if (currentTag.compareToIgnoreCase("viRWYLength") == 0)
							routeWpt.navItem.rwyLength = Float.valueOf(text);
						if (currentTag.compareToIgnoreCase("viThresholdCrossAltitude") == 0)
							routeWpt.navItem.thrCrossAltitude = Float.valueOf(text);
						if (currentTag.compareToIgnoreCase("viIssueDate") == 0)
							routeWpt.navItem.issueDate = Integer.valueOf(text);
						if (currentTag.compareToIgnoreCase("viRWYWidth") == 0)
							routeWpt.navItem.rwyWidth = Float.valueOf(text).floatValue();
						if (currentTag.compareToIgnoreCase("viICAOCode") == 0)
							routeWpt.navItem.icao = text;
						if (currentTag.compareToIgnoreCase("viIssueType") == 0)
							routeWpt.navItem.issueType = Integer.valueOf(text);
						if (currentTag.compareToIgnoreCase("viLocLongitude") == 0)
							routeWpt.navItem.locLongitude = Float.valueOf(text).floatValue();
						if (currentTag.compareToIgnoreCase("viLocLatitude") == 0)
							routeWpt.navItem.locLatitude = Float.valueOf(text).floatValue();
						if (currentTag.compareToIgnoreCase("viLocTrueDirection") == 0)
							routeWpt.navItem.locTrueDir = Float.valueOf(text);
						if (currentTag.compareToIgnoreCase("viVFRIFR") == 0)
							routeWpt.navItem.flightRule = Integer.valueOf(text);
						if (currentTag.compareToIgnoreCase("viDetail") == 0)
							routeWpt.navItem.detail = Integer.valueOf(text);
						if (currentTag.compareToIgnoreCase("wpAltitude") == 0)
							routeWpt.altitude = Float.valueOf(text);
						if (currentTag.compareToIgnoreCase("wpAltitudeType") == 0)
							routeWpt.altitudeType = Integer.valueOf(text);
						if (currentTag.compareToIgnoreCase("wpResource") == 0)
							routeWpt.source = Integer.valueOf(text);
						if (currentTag.compareToIgnoreCase("wpItemOrder") == 0)
							routeWpt.itemOrder = Integer.valueOf(text);
						if (currentTag.compareToIgnoreCase("wpTimeOverWPT") == 0)
							routeWpt.timeOverWPT = Long.valueOf(text);
						if (currentTag.compareToIgnoreCase("wpReminder") == 0)
							routeWpt.reminder = text;
						if (currentTag.compareToIgnoreCase("legElev") == 0)
							routeWpt.legElev_m = Float.valueOf(text);
						if (currentTag.compareToIgnoreCase("legObst") == 0)
							routeWpt.legObst_m = Float.valueOf(text);
						if (currentTag.compareToIgnoreCase("WindSpeed_kmh") == 0)
							routeWpt.windSpeed_kmh = Float.valueOf(text);
						if (currentTag.compareToIgnoreCase("WindDir_true") == 0)
							routeWpt.windDir_true = Float.valueOf(text);
						if (currentTag.compareToIgnoreCase("CrossingFIR") == 0)
							routeWpt.fir = text;
						if (currentTag.compareToIgnoreCase("PositionTypeForFPL") == 0)
							routeWpt.positionTypeForFPL = Integer.valueOf(text);
					}
				}
			}
		}
		inputStream.close();
	}

	//************************************************************
	public void onCreateCustomContextMenu(int listPosition)
	//************************************************************
	{
		// Builds the long-press menu. With no checked rows, folders get rename, delete, export and
		// send, and routes a full menu with Edit and Share submenus; with checked rows only share
		// and delete for the selection are offered. Other row types get no menu.
		if(FIFLicence.isItemTrialFree(listPosition) == false)
		{
			FIFLicence.showLicenceDlg(this, this, mHideUI);
			return;
		}

		int selectedItems = adapter.getSelectedItemNum();
		RouteListAdapter.Item listItem;
		RouteListItem routeListItem;

		// A position outside the list, or row data of another class, ends the call through the
		// caught exception.
		try
		{
			listItem = adapter.getItems().get(listPosition);
			routeListItem = (RouteListItem) listItem.data;
		}
		catch(Exception e)
		{
			return;
		}

		CustomMenu dialogMenu = new CustomMenu(this);
		dialogMenu.setType(1);
		dialogMenu.setInteligentLandscape(true);

		if(selectedItems == 0)
		{
			dialogMenu.setRootTitle(routeListItem.name);

			switch (listItem.itemType)
			{
				case 3:
				{
					dialogMenu.addMenuItem(MENUITEM_RENAME_FOLDER, -1, getString(R.string.ContextMenu_Rename), "", R.drawable.icon_edit_white);
					dialogMenu.addMenuItem(MENUITEM_DELETE_FOLDER, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
					dialogMenu.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
					dialogMenu.addMenuItem(MENUITEM_SEND, -1, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
					break;
				}

				case 4:
				{
					// Deletion is disabled for the route under navigation; the map entry also
					// needs no active or paused navigation and select-only off.
					boolean isRouteActive = RouteEngine.isThisRouteActive(currentDirectory, routeListItem.name);

					// The aircraft entry is enabled when either the route's aircraft or the
					// default aircraft is valid.
					dialogMenu.addMenuItem(MENUITEM_AIRCRAFT, -1, getString(R.string.aircraftEdit_Header), "", R.drawable.icon_aircrafts_white).setEnabled(isAircraftAvailable(routeListItem));
					dialogMenu.addMenuItem(MENUITEM_SUMMARY, -1, getString(R.string.ContextMenu_Summary), "", R.drawable.icon_sumary_white);
					dialogMenu.addMenuItem(MENUITEM_METAR, -1, getString(R.string.ContextMenu_METARsAround), "", R.drawable.icon_nearest_metars_blue);
					dialogMenu.addMenuItem(MENUITEM_NOTAM, -1, getString(R.string.ContextMenu_Notam), "", R.drawable.icon_notam_light);
					dialogMenu.addMenuItem(MENUITEM_SHOW_IN_MAP, -1, getString(R.string.ContextMenu_ShowInMap), "", R.drawable.icon_show_at_map_centre_white).setEnabled((RouteEngine.isPausedOrActive() == false) && (selectOnly == false));
					dialogMenu.addMenuItem(MENUITEM_EDIT_ROOT, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_root_white).setEnabled(selectOnly == false);
					dialogMenu.addMenuItem(MENUITEM_EDIT, MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);
					dialogMenu.addMenuItem(MENUITEM_COPY_ROUTE, MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Copy), "", R.drawable.icon_copy_white);
					dialogMenu.addMenuItem(MENUITEM_PASTE_ROUTENAME, MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Paste), "", R.drawable.icon_paste_white).setEnabled(!copyRouteName.isEmpty());
					dialogMenu.addMenuItem(MENUITEM_DUPLICATE_INV, MENUITEM_EDIT_ROOT, getString(R.string.RouteList_DuplicateAndInvert), "", R.drawable.icon_duplicate_and_invert_white);
					dialogMenu.addMenuItem(MENUITEM_SELECT_ALL, MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
					dialogMenu.addMenuItem(MENUITEM_DELETE_ROUTE, MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red).setEnabled(isRouteActive == false);
					dialogMenu.addMenuItem(MENUITEM_NEW_FPL, -1, getString(R.string.RouteList_NewFlightPlan), "", R.drawable.icon_flight_plan_new_white).setEnabled(selectOnly == false);
					dialogMenu.addMenuItem(MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white);
					dialogMenu.addMenuItem(MENUITEM_EXPORT, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
					dialogMenu.addMenuItem(MENUITEM_SEND, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
					break;
				}

				default:
					return;
			}
		}
		else
		{
			// A single checked row gets a fixed title, several get a title built from the count.
			if (selectedItems == 1)
				dialogMenu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
			else
				dialogMenu.setRootTitle(Tools.getSelectedItemsMenu(this, -1, selectedItems));
			dialogMenu.addMenuItem(MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white);
			dialogMenu.addMenuItem(MENUITEM_EXPORT_SEL, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
			dialogMenu.addMenuItem(MENUITEM_SEND_SEL, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
			dialogMenu.addMenuItem(MENUITEM_DELETE_SEL, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
		}
		if (dialogMenu.getItemNum() <= 0)
			return;
		openCustomContextCustomMenu(dialogMenu, listPosition);
	}

	//************************************************************
	private String getEmailSubject(int selected) // If selected >= 0, we use this as selected route
	//************************************************************
	{
		// Used as the share subject and file name prefix in sendItemsAsync: -1 and -2 give the
		// generic routes title, a row position gives its name, and a position without a
		// RouteListItem gives an empty string.
		switch(selected)
		{
			case -1:
				return (getString(R.string.routeList_Routes));

			case -2:
				return (getString(R.string.routeList_Routes));
		}

		RouteListItem routeListItem;
		routeListItem = adapter.getRouteListItem(selected);
		if(routeListItem == null)
			return("");
		return (routeListItem.name);
	}

	//************************************************************
	private void openOptionsCustomMenu(CustomMenu dialogMenu)
	//************************************************************
	{
		// Only one custom menu dialog opens at a time; a request while one is open is ignored.
		if(CustomMenuDlg.isAlreadyOpened() == true)
			return;

		CustomMenuDlg customContextMenuDlg = new CustomMenuDlg(this, dialogMenu, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int item, int usedTag)
			{
				onCustomMenuItemPressed(item, usedTag);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow()
			{
			}
		}, mHideUI);
		customContextMenuDlg.setTitleBarVisibility(1);
		if (isFinishing() == false)
			customContextMenuDlg.show();
	}

	//************************************************************
	private void openCustomContextCustomMenu(CustomMenu dialogMenu, int listPosition)
	//************************************************************
	{
		// listPosition is given to the dialog and returns as usedTag, which
		// onContextMenuItemPressed treats as the row position.
		if(CustomMenuDlg.isAlreadyOpened() == true)
			return;

		CustomMenuDlg customContextMenuDlg = new CustomMenuDlg(this, dialogMenu, listPosition, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int item, int usedTag)
			{
				onContextMenuItemPressed(item, usedTag);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow()
			{
			}
		}, mHideUI);
		customContextMenuDlg.setTitleBarVisibility(1);
		if (isFinishing() == false)
			customContextMenuDlg.show();
	}

	//************************************************************
	private void displayBottomMenu(int selectedItems)
	//************************************************************
	{
		// At most one of three bars is visible: the import bar wins over the others, then the
		// selection bar when rows are checked, otherwise the paste bar if a copy is pending.
		if(bottomButtonsState == BOTTOM_BUTTON_IMPORT_FILE)
		{
			findViewById(R.id.layoutImportMain).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutSelection).setVisibility(View.GONE);
			findViewById(R.id.layoutPasteMain).setVisibility(View.GONE);
		}
		else if(selectedItems == 0)
		{
			if(isPastePossible())
				findViewById(R.id.layoutPasteMain).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.layoutPasteMain).setVisibility(View.GONE);
			findViewById(R.id.layoutSelection).setVisibility(View.GONE);
			findViewById(R.id.layoutImportMain).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.layoutSelection).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutPasteMain).setVisibility(View.GONE);
			findViewById(R.id.layoutImportMain).setVisibility(View.GONE);
		}
	}

	//************************************************************
	private boolean FillWptListfromKmlText(ArrayList <RouteWpt> list, String kmlString)
	//************************************************************
	{
		// Each "lon,lat,elev" or "lon,lat" tuple, ended by a space, a line break or the end of the
		// text, becomes one waypoint numbered from 1. The first tuple that fails to parse stops the
		// whole import of that route.
		int firstPos = 0;
		int wpListPos = 1;
		int lastPos;
		// Example: "14.2,50.1,300 14.5,50.3" gives WP1 at 14.2,50.1 with elevation 300 and WP2 at
		// 14.5,50.3. Pieces that are only whitespace are skipped and do not use up a number.
		for(lastPos = 0; lastPos <= kmlString.length(); lastPos++)
		{
			if(lastPos < kmlString.length() && !Character.isWhitespace(kmlString.charAt(lastPos)))
				continue;
			String sentence = kmlString.substring(firstPos, lastPos);
			if(sentence.trim().isEmpty())
			{
				firstPos = lastPos + 1;
				continue;
			}
			RouteWpt routeWpt = new RouteWpt();
			if(translateCoordinatePair(routeWpt, sentence, wpListPos++) == false)
				return false;
			list.add(routeWpt);
			lastPos++;
			firstPos = lastPos;
		}
		return true;
	}

	//************************************************************
	private boolean addKmlRoute(FIFDatabase database, String folderName, String routeName, String kmlText, boolean overwriteEnabled)
	//************************************************************
	{
		// Plain-coordinate variant: no alternates and no aircraft, and a coordinate that fails to
		// parse rejects the route before the database is touched.
		ArrayList<RouteWpt> wpList = new ArrayList<>();
		if (FillWptListfromKmlText(wpList, kmlText) == false)
			return false;
		return addKmlRoute(database, folderName, routeName, wpList, overwriteEnabled, "", "", null);
	}

	//************************************************************
	private boolean addKmlRoute(FIFDatabase database, String folderName, String routeName, ArrayList<RouteWpt> wpList, boolean overwriteEnabled, String altn1, String altn2, AircraftItem aircraftItem)
	//************************************************************
	{
		// Stores one route under currentDirectory plus folderName in one transaction that is
		// marked successful only after the route row and all its waypoints are written, so a
		// failed step keeps nothing of this route. checkRoute runs first and may change waypoint
		// sources in place.
		String routePath = FIFDatabase.addFolderToPath(currentDirectory, folderName);
		int[] foldExists = new int[1];

		if (checkRoute(database, wpList) == false)
			return false;

		if (database.checkIfRouteFolderExists(routePath, routeName, foldExists) == true)
		{
			// Only an existing route may be replaced, and only when overwriting is enabled
			if ((overwriteEnabled == false) || (foldExists[0] != 4))
				return false;
			// Removing the old route happens inside the same transaction, so a later failure keeps
			// the old route too.
			database.getDatabase().beginTransaction();
			if (database.removeRoute(routePath, routeName, false) < 0)
			{
				database.getDatabase().endTransaction();
				return false;
			}
		}
		else
			database.getDatabase().beginTransaction();

		if (database.createRoutePath(routePath, false) == false)
		{
			database.getDatabase().endTransaction();
			return false;
		}

		if (database.insertNewRouteFolderOrRoute(routePath, routeName, 4, altn1, altn2, RouteEdit.getWptString(wpList), aircraftItem, 0L, false, "", (float) RouteEdit.calculateTotalDistance(wpList)) == -1L)
		{
			database.getDatabase().endTransaction();
			return false;
		}

		if (database.InsertWpts(routePath, routeName, wpList) == false)
		{
			database.getDatabase().endTransaction();
			return false;
		}

		database.getDatabase().setTransactionSuccessful();
		database.getDatabase().endTransaction();
		return true;
	}

	//************************************************************
	private Result fillListBox(RecyclerViewState recyclerViewState)
	//************************************************************
	{
		// Builds a fresh item list off the UI thread: a back row first when below the root, then
		// one row per cursor entry in cursor order, folders as type 3 and everything else as type
		// 4, each with its alternates loaded. A null cursor gives a list with only the back row.
		ArrayList<RouteListAdapter.Item> tempItemList = new ArrayList<>();
		RouteListAdapter.Item folderItem;
		RouteListItem routeListItem;
		Cursor cursor;

		if(directoryLevel > 0)	// Add back button into list box
		{
			folderItem = new RouteListAdapter.Item(1);
			tempItemList.add(folderItem);
		}

		FIFDatabase database = new FIFDatabase();
		if(database.openForReadOnly() == false)
			return (new Result(2, getString(R.string.dialogs_DatabaseOpeningError)));

		cursor = database.getRouteListBoxCursor(currentDirectory);

		if (cursor != null)
		{
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
			{
				routeListItem = new RouteListItem();
				database.fillRouteListItemForListBox(routeListItem, cursor);
				routeListItem.altnAirports = RouteEdit.getAltnAirports(database, currentDirectory, routeListItem.name);

				if (routeListItem.type != 3)
					folderItem = new RouteListAdapter.Item(4, routeListItem);
				else
					folderItem = new RouteListAdapter.Item(3, routeListItem);
				tempItemList.add(folderItem);
				cursor.moveToNext();
			}
			cursor.close();
		}
		database.close();
		return (new Result(0, "", tempItemList));
	}

	//************************************************************
	private void fillListBoxAsync(RecyclerViewState recyclerViewState, String highlightedItemName, String highlightedDir)
	//************************************************************
	{
		// Loads the list for currentDirectory on a worker thread; on the UI thread it swaps the
		// list into the adapter with the given scroll state, shows the path, updates buttons and
		// bottom bar, and scrolls to the named route if it is in this folder. On failure the old
		// list stays.
		LocaleHelper.fixCurrentOrientation(this);
		final ProgressDialog progressDialog = Tools.showProgressDialog(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait));

		Thread	thread = new Thread()
		{
			public void run()
			{
				final Result result = fillListBox(recyclerViewState);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Tools.dismissProgress(progressDialog, RoutesList.this);
						if(result.getCode() != 0)
						{
							InfoEngine.toast(RoutesList.this, result.getMessage(), Toast.LENGTH_LONG);
						}
						else
						{
							ArrayList<RouteListAdapter.Item> tempItemList = (ArrayList<RouteListAdapter.Item>) result.getData();
							adapter.setNewList(tempItemList, currentDirectory, recyclerViewState);
							TextView directoryInfo = findViewById(R.id.directoryInfo); 
							directoryInfo.setText(currentDirectory); 
						}

						enableButtons();
						displayBottomMenu(adapter.getSelectedItemNum());

						if ((highlightedItemName != null) && (highlightedDir != null))
						{
							int highlightedItemPos = findRoutePosition(highlightedDir, highlightedItemName);
							if (highlightedItemPos >= 0)
								layoutManager.scrollToPositionWithOffset(highlightedItemPos, 0);
						}
					}
				});
			}
		};
		thread.start();
	}

	//************************************************************
	private boolean translateCoordinatePair(RouteWpt wpListItem, String sentence, int wpListPos)
	//************************************************************
	{
		try
		{
			// Fills one waypoint from "lon,lat" or "lon,lat,elev" after setting defaults and
			// skipping characters before the first digit or sign. Longitude outside -180..180,
			// latitude outside -90..90, text ending right after the first comma or an unparsable
			// number fails, e.g. " +14.5,-50,12" gives 14.5, -50 and 12.
			wpListItem.altitude = -1.0F;
			wpListItem.altitudeType = -1;

			wpListItem.source = 2;
			wpListItem.itemOrder = -1;
			wpListItem.navItem.name = "WP" + wpListPos;
			wpListItem.navItem.itemType = 5;
			wpListItem.navItem.path = "";

			int pos;
			for (pos = 0; pos < sentence.length(); pos++)
			{
				char c = sentence.charAt(pos);
				if ((c == '+') || (c == '-') || (c == '0') || (c == '1') || (c == '2') || (c == '3') || (c == '4') || (c == '5') || (c == '6') || (c == '7') || (c == '8') || (c == '9'))
					break;
			}
			int comma = sentence.indexOf(",", pos);
			if(comma == -1)
				return true;
			String substring1 = sentence.substring(pos, comma);
			wpListItem.navItem.longitude = Double.valueOf(substring1);
			if ((wpListItem.navItem.longitude > 180) || (wpListItem.navItem.longitude < -180))
				return false;

			pos = comma + 1;
			if(pos > (sentence.length() - 1))
				return false;
			comma = sentence.indexOf(",", pos);
			if(comma == -1)
				comma = sentence.length(); // "lon,lat": no elevation
			substring1 = sentence.substring(pos, comma);
			wpListItem.navItem.latitude = Double.valueOf(substring1);
			if ((wpListItem.navItem.latitude > 90) || (wpListItem.navItem.latitude < -90))
				return false;
			if(comma < sentence.length())
			{
				substring1 = sentence.substring(comma + 1, sentence.length());
				wpListItem.navItem.elev = Float.valueOf(substring1);
			}

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	//************************************************************
	private boolean isBottomMenuShown()
	//************************************************************
	{
		// True in import mode or while a copy is pending; checked rows are not counted here,
		// because onBackPressed tests the selection on its own.
		if ((bottomButtonsState != BOTTOM_BUTTON_NO_IMPORT) || (isPastePossible()))
			return true;
		return false;
	}

	//************************************************************
	private boolean isPastePossible()
	//************************************************************
	{
		if (copyRouteName.isEmpty() == false)
			return true;
		return false;
	}

	//************************************************************
	private void changeBottomMenu(int requiredState)
	//************************************************************
	{
		// Stores the mode and redraws the bars immediately.
		bottomButtonsState = requiredState;
		displayBottomMenu(adapter.getSelectedItemNum());
	}

	//************************************************************
	private boolean exportRoutes(ProgressDialog progressDialog, FIFDatabase database, int exportFileType, FileOutputStream outputStream)
	//************************************************************
	{
		// Writes one KML document for formats 0 and 7: a name (the folder path, or a fixed title
		// at the root), one line style, then the routes chosen by exportSelected. Format 0 writes
		// placemarks with a LineString, format 7 the internal route element; an exception returns
		// false with the file partly written.
		XmlSerializer serializer = Xml.newSerializer();

		try
		{
			serializer.setOutput(outputStream, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag("", "kml");
			serializer.startTag("", "Document");
			serializer.startTag("", "name");

			if(directoryLevel > 0)
				serializer.text(currentDirectory);
			else
				serializer.text("FLY is FUN");

			serializer.endTag("", "name");
			
			serializer.startTag("", "Style");
			serializer.attribute("", "id", KML_ROUTE_STYLE);
			serializer.startTag("", "LineStyle");
			serializer.startTag("", "color");
			serializer.text("ff00aaff");
			serializer.endTag("", "color");
			serializer.startTag("", "width");
			serializer.text("5");
			serializer.endTag("", "width");
			serializer.endTag("", "LineStyle");
			serializer.endTag("", "Style");

			if(exportSelected == -1)	// Export whole current directory
				exportRouteFolder(progressDialog, database, serializer, currentDirectory, "", exportFileType);
			else if(exportSelected == -2)	// Export by selection
			{
				ArrayList<RouteListAdapter.Item> items = adapter.getItems();
				int size = items.size();
				for(int pos = 0; pos < size; pos++)
				{
					if(items.get(pos).isSelected == true)
						exportRouteFromList(progressDialog, database, serializer, exportFileType, pos);
				}
			}
			else if(exportSelected >= 0)	// One single route selected for export
				exportRouteFromList(progressDialog, database, serializer, exportFileType, exportSelected);

			serializer.endTag("", "Document");
			serializer.endTag("", "kml");
			serializer.endDocument();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	//************************************************************
	private void exportRouteFromList(ProgressDialog progressDialog,FIFDatabase database, XmlSerializer serializer, int exportFileType, int pos) throws Exception
	//************************************************************
	{
		// A selected route is written from the current folder; a selected folder is written
		// recursively inside a KML Folder named after it.
		RouteListItem routeListItem = adapter.getRouteListItem(pos);
		switch (routeListItem.type)
		{
		case 4:
			exportOneRoute(database, serializer, currentDirectory, routeListItem.name, exportFileType);
			break;

		case 3:
			String folderPath = FIFDatabase.addFolderToPath(currentDirectory, routeListItem.name);
			exportRouteFolder(progressDialog, database, serializer, folderPath, routeListItem.name, exportFileType);
			break;
		}
	}

	//************************************************************
	private void exportOneRoute(FIFDatabase database, XmlSerializer serializer, String directory, String routeName, int exportFileType) throws Exception
	//************************************************************
	{
		// Formats other than 0 and 7 write nothing here.
		switch (exportFileType)
		{
		case 0:
			createXmlFileRouteKml(database, serializer, directory, routeName);
			break;

		case 7:
			createXmlFileRouteInternal(database, serializer, directory, routeName);
			break;
		}
	}

	//************************************************************
	boolean exportRouteFolder(ProgressDialog progressDialog,FIFDatabase database, XmlSerializer serializer, String directory, String folderName, int exportFileType) throws Exception
	//************************************************************
	{
		// Recursive: routes are written in cursor order and subfolders through a call with the
		// extended path, so Folder nesting follows the database. The top call passes an empty
		// folderName and writes no Folder wrapper; a null cursor returns false with nothing
		// written for that folder.
		RouteListItem routeListItem;
		Cursor cursor;

		Tools.setProgressMessageAsync(this, progressDialog, directory + "\n" + getString(R.string.dialogs_PleaseWait));

		cursor = database.getRouteListBoxCursor(directory);

		if (cursor != null)
		{
			if(folderName.length() != 0)
			{
				serializer.startTag("", "Folder");
				serializer.startTag("", "name");
				serializer.text(folderName); // Folder name
				serializer.endTag("", "name");
				serializer.startTag("", "open");
				serializer.text("1");
				serializer.endTag("", "open");
			}

			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
			{
				routeListItem = new RouteListItem();
				database.fillRouteListItemForListBox(routeListItem, cursor);

				switch (routeListItem.type)
				{
				case 4:
					exportOneRoute(database, serializer, directory, routeListItem.name, exportFileType);
					break;

				case 3:
					String folderPath = FIFDatabase.addFolderToPath(directory, routeListItem.name);
					exportRouteFolder(progressDialog, database, serializer, folderPath, routeListItem.name, exportFileType);
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();

			if(folderName.length() != 0)
			{
				serializer.endTag("", "Folder");
			}
		}
		else
			return false;
		return true;
	}

	//************************************************************
	boolean createXmlFileRouteKml(FIFDatabase database, XmlSerializer serializer, String directory, String routeName) throws Exception
	//************************************************************
	{
		// Writes one placemark whose coordinates are "lon,lat,elev " per waypoint; elevations
		// below -10000, such as -1E06, become 0. Unreadable waypoints are skipped and make the
		// result false, but the placemark is still closed.
		float elev;
		String wpListString = "";
		Cursor cursor = database.getRouteItemCursor(directory, routeName);
		if (cursor == null)
			return (false);

		cursor.moveToFirst();
		
		serializer.startTag("", "Placemark");

		serializer.startTag("", "name");
		serializer.text(routeName);
		serializer.endTag("", "name");

		serializer.startTag("", "styleUrl");
		serializer.text(KML_ROUTE_STYLE);
		serializer.endTag("", "styleUrl");

		serializer.startTag("", "LineString");
		serializer.startTag("", "coordinates");

		boolean error = false;
		while (cursor.isAfterLast() == false)
		{
			RouteWpt wpListItem = new RouteWpt();
			if (database.fillWptItemForListBox(wpListItem, cursor, false) == false)
			{
				error = true;
				cursor.moveToNext();
				continue;
			}
			elev = wpListItem.navItem.elev;
			if(elev < -10000)
				elev = 0;
			wpListString += "" + wpListItem.navItem.longitude + "," + wpListItem.navItem.latitude  + ","  + elev + " ";
			
			cursor.moveToNext();
		}

		serializer.text(wpListString);
		
		serializer.endTag("", "coordinates");
		serializer.endTag("", "LineString");
		serializer.endTag("", "Placemark");
		cursor.close();
		return (error == true ? false : true);
	}

	//************************************************************
	public static void serializeSingleTag(XmlSerializer serializer, String tag, String text) throws Exception
    //************************************************************
    {
		// Writes one element with the given text and no namespace.
		serializer.startTag("", tag);
		serializer.text(text);
		serializer.endTag("", tag);
    }

	//************************************************************
	public static String getGarminWptType(NavItem navItem)
	//************************************************************
	{
		// Used for both the waypoint table and the route points, so both list the same type for
		// each waypoint.
		switch(navItem.itemType)
		{
		case 8:	return "AIRPORT";
		case 4:	return "NDB";
		case 1:	return "VOR";
		}
		return "USER WAYPOINT";
	}

	//************************************************************
	boolean exportRoutesFpl(FIFDatabase database, FileOutputStream outputStream)
	//************************************************************
	{
		// Writes a flight-plan XML for one row: a waypoint table with identifier, type, country
		// and coordinates as float text, then a route naming the same waypoints in order. When
		// exportSelected gives no row or the waypoints cannot be read, it returns false before
		// writing.
		XmlSerializer serializer = Xml.newSerializer();
		
		RouteListItem routeListItem = adapter.getRouteListItem(exportSelected);
		if (routeListItem == null)
			return false;

		ArrayList<RouteWpt> routeWptArr = database.getRouteWptArr(currentDirectory, routeListItem.name);
		if (routeWptArr == null)
			return false;

		int	wptNum = routeWptArr.size();

		try
		{
			serializer.setOutput(outputStream, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag("", "flight-plan");
			serializer.attribute("", "xmlns", "http://www8.garmin.com/xmlschemas/FlightPlan/v1");

			if(exportSelected >= 0)	// One single route selected for export
			{
				serializeSingleTag(serializer, "created", Tools.formatNowToXmlString());

				serializer.startTag("", "waypoint-table");
				for(int i = 0; i < wptNum; i++)
				{
					serializer.startTag("", "waypoint");
					RouteWpt routeWpt = routeWptArr.get(i);
					serializeSingleTag(serializer, "identifier", routeWpt.navItem.name);
					serializeSingleTag(serializer, "type", getGarminWptType(routeWpt.navItem));
					serializeSingleTag(serializer, "country-code", routeWpt.navItem.country);
					serializeSingleTag(serializer, "lat", "" + (float)routeWpt.navItem.latitude);
					serializeSingleTag(serializer, "lon", "" + (float)routeWpt.navItem.longitude);
					serializer.endTag("", "waypoint");
				}
				serializer.endTag("", "waypoint-table");

				serializer.startTag("", "route");
				serializeSingleTag(serializer, "route-name", routeListItem.name);
				serializeSingleTag(serializer, "flight-plan-index", "1");

				for(int i = 0; i < wptNum; i++)
				{
					serializer.startTag("", "route-point");
					RouteWpt routeWpt = routeWptArr.get(i);
					serializeSingleTag(serializer, "waypoint-identifier", routeWpt.navItem.name);
					serializeSingleTag(serializer, "waypoint-type", getGarminWptType(routeWpt.navItem));
					serializeSingleTag(serializer, "waypoint-country-code", routeWpt.navItem.country);
					serializer.endTag("", "route-point");

				}
				serializer.endTag("", "route");
			}
			serializer.endTag("", "flight-plan");
			serializer.endDocument();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	//**************************************
	boolean createXmlFileRouteInternal(FIFDatabase database, XmlSerializer serializer, String routePath, String routeName) throws Exception
	//**************************************
	{
		// Writes one route in the internal format read back by importRoutes: name, optional ALTN
		// pair joined by %%%%, the aircraft in quotes (an empty AircraftItem when the route has
		// none), a style reference, then Route with WayPointNum and one WayPoint<n> element per
		// readable waypoint. Tag names here must match the ones importRoutes tests.
		NavItem[] altnAirports = database.getAltnAirports(routePath, routeName);
		RouteListItem routeItem = database.getRouteListItem(routePath, routeName);
		AircraftItem aircraftItem = new AircraftItem();
		if ((routeItem != null) && (routeItem.aircraftItem != null))
			aircraftItem = routeItem.aircraftItem;

		Cursor cursor = database.getRouteItemCursor(routePath, routeName);
		if (cursor == null)
			return (false);

		cursor.moveToFirst();

		serializer.startTag("", "GPSILSVORroute"); // File contents
		serializer.startTag("", "name");
		serializer.text(routeName); // Route name
		serializer.endTag("", "name");

		if ((altnAirports != null) && (altnAirports.length >= 2))
		{
			serializer.startTag("", "ALTN");
			serializer.text(altnAirports[0].serialize() + "%%%%" + altnAirports[1].serialize());
			serializer.endTag("", "ALTN");
		}

		serializer.startTag("", "Aircraft");
		serializer.text("\"" + AircraftItem.serialize(aircraftItem) + "\"");
		serializer.endTag("", "Aircraft");

		serializer.startTag("", "styleUrl");
		serializer.text(KML_ROUTE_STYLE);
		serializer.endTag("", "styleUrl");

		serializer.startTag("", "Route"); // Route contents
		serializer.startTag("", "WayPointNum");
		// WayPointNum is the cursor count, so it includes waypoints skipped below after read
		// errors.
		serializer.text(cursor.getCount() + "");
		serializer.endTag("", "WayPointNum");

		int wpListPos = 0;
		boolean error = false;

		while (cursor.isAfterLast() == false)
		{
			RouteWpt wpListItem = new RouteWpt();
			if (database.fillWptItemForListBox(wpListItem, cursor, false) == false)
			{
				error = true;
				cursor.moveToNext();
				continue;
			}
			
			cursor.moveToNext();
			
			// Numbering counts written waypoints only, starting at WayPoint0.
			String wayPoint = "WayPoint" + wpListPos++;

			serializer.startTag("", wayPoint); // WayPoint contents
			serializer.startTag("", "viItemType");
			serializer.text("" + wpListItem.navItem.itemType);
			serializer.endTag("", "viItemType");

			serializer.startTag("", "viName");
			serializer.text("" + wpListItem.navItem.name);
			serializer.endTag("", "viName");

			serializer.startTag("", "viPath");
			serializer.text("" + wpListItem.navItem.path);
			serializer.endTag("", "viPath");

			serializer.startTag("", "viNotes");
			serializer.text("" + wpListItem.navItem.notes);
			serializer.endTag("", "viNotes");

			serializer.startTag("", "viDescription");
			serializer.text("" + wpListItem.navItem.description);
			serializer.endTag("", "viDescription");

			serializer.startTag("", "viURL");
			serializer.text("" + wpListItem.navItem.url);
			serializer.endTag("", "viURL");

			serializer.startTag("", "viCountryCode");
			serializer.text("" + wpListItem.navItem.country);
			serializer.endTag("", "viCountryCode");

			serializer.startTag("", "viLongitude");
			serializer.text("" + wpListItem.navItem.longitude);
			serializer.endTag("", "viLongitude");

			serializer.startTag("", "viLatitude");
			serializer.text("" + wpListItem.navItem.latitude);
			serializer.endTag("", "viLatitude");

			serializer.startTag("", "viElev");
			serializer.text("" + wpListItem.navItem.elev);
			serializer.endTag("", "viElev");

			serializer.startTag("", "viTrueDirection");
			serializer.text("" + wpListItem.navItem.trueDirection);
			serializer.endTag("", "viTrueDirection");

			serializer.startTag("", "viRWYLength");
			serializer.text("" + wpListItem.navItem.rwyLength);
			serializer.endTag("", "viRWYLength");

			serializer.startTag("", "viIssueDate");
			serializer.text("" + wpListItem.navItem.issueDate);
			serializer.endTag("", "viIssueDate");

			serializer.startTag("", "viRWYWidth");
			serializer.text("" + wpListItem.navItem.rwyWidth);
			serializer.endTag("", "viRWYWidth");

			serializer.startTag("", "viICAOCode");
			serializer.text("" + wpListItem.navItem.icao);
			serializer.endTag("", "viICAOCode");
			
			serializer.startTag("", "viIssueType");
			serializer.text("" + wpListItem.navItem.issueType);
			serializer.endTag("", "viIssueType");
			
			serializer.startTag("", "viLocLongitude");
			serializer.text("" + wpListItem.navItem.locLongitude);
			serializer.endTag("", "viLocLongitude");

			serializer.startTag("", "viLocLatitude");
			serializer.text("" + wpListItem.navItem.locLatitude);
			serializer.endTag("", "viLocLatitude");			
			
			serializer.startTag("", "viLocTrueDirection");
			serializer.text("" + wpListItem.navItem.locTrueDir);
			serializer.endTag("", "viLocTrueDirection");	
			
			serializer.startTag("", "viThresholdCrossAltitude");
			serializer.text("" + wpListItem.navItem.thrCrossAltitude);
			serializer.endTag("", "viThresholdCrossAltitude");	
			
			serializer.startTag("", "viVFRIFR");
			serializer.text("" + wpListItem.navItem.flightRule);
			serializer.endTag("", "viVFRIFR");
			
			serializer.startTag("", "viDetail");
			serializer.text("" + wpListItem.navItem.detail);
			serializer.endTag("", "viDetail");	
			
			serializer.startTag("", "wpAltitude");
			serializer.text("" + wpListItem.altitude);
			serializer.endTag("", "wpAltitude");	

			serializer.startTag("", "wpAltitudeType");
			serializer.text("" + wpListItem.altitudeType);
			serializer.endTag("", "wpAltitudeType");	

			serializer.startTag("", "wpResource");
			serializer.text("" + wpListItem.source);
			serializer.endTag("", "wpResource");	

			serializer.startTag("", "wpItemOrder");
			serializer.text("" + wpListItem.itemOrder);
			serializer.endTag("", "wpItemOrder");	

			serializer.startTag("", "wpTimeOverWPT");
			serializer.text("" + wpListItem.timeOverWPT);
			serializer.endTag("", "wpTimeOverWPT");	

			serializer.startTag("", "wpReminder");
			serializer.text(wpListItem.reminder);
			serializer.endTag("", "wpReminder");	

			serializer.startTag("", "legElev");
			serializer.text("" + wpListItem.legElev_m);
			serializer.endTag("", "legElev");	

			serializer.startTag("", "legObst");
			serializer.text("" + wpListItem.legObst_m);
			serializer.endTag("", "legObst");	

			serializer.startTag("", "WindSpeed_kmh");
			serializer.text("" + wpListItem.windSpeed_kmh);
			serializer.endTag("", "WindSpeed_kmh");

			serializer.startTag("", "WindDir_true");
			serializer.text("" + wpListItem.windDir_true);
			serializer.endTag("", "WindDir_true");

			serializer.startTag("", "CrossingFIR");
			serializer.text(wpListItem.fir);
			serializer.endTag("", "CrossingFIR");

			serializer.startTag("", "PositionTypeForFPL");
			serializer.text("" + wpListItem.positionTypeForFPL);
			serializer.endTag("", "PositionTypeForFPL");

			serializer.endTag("", wayPoint);
		}
		serializer.endTag("", "Route");
		serializer.endTag("", "GPSILSVORroute");
		cursor.close();
		return (error == true ? false : true);
	}

	//************************************************************
	boolean exportRoutesGpx(ProgressDialog progressDialog, FIFDatabase database, FileOutputStream outputStream)
	//************************************************************
	{
		// GPX counterpart of exportRoutes: the header comes from LogbookList.writeGpxHeader,
		// routes are chosen by exportSelected the same way, and folders are flattened because GPX
		// has no folder element.
		XmlSerializer serializer = Xml.newSerializer();
		
		try
		{
			serializer.setOutput(outputStream, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag("", "gpx"); // File contents

			LogbookList.writeGpxHeader(serializer);

			if(exportSelected == -1)	// Export whole current directory
				exportRouteFolderGpx(progressDialog, database, serializer, currentDirectory, "");
			else if(exportSelected == -2)	// Export by selection
			{
				ArrayList<RouteListAdapter.Item> items = adapter.getItems();
				int size = items.size();
				for(int pos = 0; pos < size; pos++)
				{
					if(items.get(pos).isSelected == true)
						exportRouteFromListGpx(progressDialog, database, serializer, pos);
				}
			}
			else if(exportSelected >= 0)	// One single route selected for export
				exportRouteFromListGpx(progressDialog, database, serializer, exportSelected);

			serializer.endTag("", "gpx"); // File contents
			serializer.endDocument();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	//************************************************************
	private boolean exportOneRouteGPX(FIFDatabase database, XmlSerializer serializer, String path, String routeName) throws Exception
	//************************************************************
	{
		// Writes rte with the name and a fixed description, then one rtept per readable waypoint
		// with lat and lon attributes and name, cmt and desc children, which importGpx reads back;
		// unreadable waypoints make the result false.
		boolean error = false;

		serializer.startTag("", "rte"); // Route contents

		serializer.startTag("", "name");
		serializer.text(routeName); // Route name
		serializer.endTag("", "name");

		serializer.startTag("", "desc");
		serializer.text(getString(R.string.homePage1));
		serializer.endTag("", "desc");

		Cursor cursor = database.getRouteItemCursor(path, routeName);
		if (cursor == null)
			return (false);

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false)
		{
			RouteWpt wpListItem = new RouteWpt();

			if (database.fillWptItemForListBox(wpListItem, cursor, false) == false)
			{
				error = true;
				cursor.moveToNext();
				continue;
			}

			serializer.startTag("", "rtept");
			serializer.attribute("", "lat", wpListItem.navItem.latitude + "");
			serializer.attribute("", "lon", wpListItem.navItem.longitude + "");
			
			serializer.startTag("", "name");
			serializer.text(wpListItem.navItem.name);
			serializer.endTag("", "name");
			
			serializer.startTag("", "cmt");
			serializer.text(wpListItem.navItem.notes);
			serializer.endTag("", "cmt");

			serializer.startTag("", "desc");
			serializer.text(wpListItem.navItem.description);
			serializer.endTag("", "desc");
			serializer.endTag("", "rtept");

			cursor.moveToNext();
		}
		
		cursor.close();
		serializer.endTag("", "rte");
		return (error == true ? false : true);
	}
	
	//************************************************************
	private void exportRouteFromListGpx(ProgressDialog progressDialog, FIFDatabase database, XmlSerializer serializer, int selected) throws Exception
	//************************************************************
	{
		// A route row is written from the current folder; a folder row contributes every route
		// beneath it.
		RouteListItem routeListItem = adapter.getRouteListItem(selected);
		switch (routeListItem.type)
		{
		case 4:
			exportOneRouteGPX(database, serializer, currentDirectory, routeListItem.name);
			break;

		case 3:
			String folderPath = FIFDatabase.addFolderToPath(currentDirectory, routeListItem.name);
			exportRouteFolderGpx(progressDialog, database, serializer, folderPath, routeListItem.name);
			break;
		}
	}

	//************************************************************
	boolean exportRouteFolderGpx(ProgressDialog progressDialog, FIFDatabase database, XmlSerializer serializer, String directory, String folderName) throws Exception
	//************************************************************
	{
		// Recurses into subfolders like exportRouteFolder but writes only rte elements, so the
		// folder structure is not kept in GPX.
		RouteListItem routeListItem;
		Cursor cursor;

		Tools.setProgressMessageAsync(this, progressDialog, directory + "\n" + getString(R.string.dialogs_PleaseWait));

		cursor = database.getRouteListBoxCursor(directory);

		if (cursor != null)
		{
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
			{
				routeListItem = new RouteListItem();
				database.fillRouteListItemForListBox(routeListItem, cursor);

				switch (routeListItem.type)
				{
				case 4:
					exportOneRouteGPX(database, serializer, directory, routeListItem.name);
					break;

				case 3:
					String folderPath = FIFDatabase.addFolderToPath(directory, routeListItem.name);
					exportRouteFolderGpx(progressDialog, database, serializer, folderPath, routeListItem.name);
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		else
			return false;
		return true;
	}

	//************************************************************
	private void routeEditActivityFinish(String routeName, String originalRouteName)
	//************************************************************
	{
		// After a save, the old row at editedPos is removed when there was an original name, and
		// the route is re-read from the database and inserted at its sorted position, so a renamed
		// route moves to its new place. Missing database data still gives a row with defaults.
		ArrayList<RouteListAdapter.Item> items = adapter.getItems();

		try
		{
			if(originalRouteName.length() != 0)
			{
				items.remove(editedPos);
				adapter.notifyItemRemoved(editedPos);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		RouteListItem listItem = FIFDatabase.getRouteListItemStatic(currentDirectory, routeName);

		AircraftItem aircraftItem = null;
		long routeDate = 0;
		if (listItem != null)
		{
			aircraftItem = listItem.aircraftItem;
			routeDate = listItem.departureTime;
		}

		int pos = addNewItemToList(routeName, 4, FIFDatabase.getRouteWptStringStatic(currentDirectory, routeName), aircraftItem, routeDate, (listItem != null) && listItem.isWindDefined, (listItem != null) ? listItem.altnAirports : null, (listItem != null) ? listItem.notes : "", (listItem != null) ? listItem.total_Distance_km : -1E06F);
		adapter.getItems().get(pos).isHighlighted = true;
		adapter.notifyItemInserted(pos);
		adapter.makeItemVisible(recyclerView, pos);
		adapter.postResetHighlight(pos, 2000);
	}

	//************************************************************
	private boolean isAircraftAvailable(RouteListItem routeListItem)
	//************************************************************
	{
		// Controls the aircraft menu entry: enabled when either the route's aircraft or the
		// default aircraft is valid.
		if (AircraftItem.validateAircraft(routeListItem.aircraftItem) == true)
			return true;
		if (AircraftItem.validateAircraft(defaultAircraft) == true)
			return true;
		return false;
	}

	//************************************************************
	private long getAircraftId(RouteListItem routeListItem)
	//************************************************************
	{
		// A valid route aircraft is looked up in the logbook by call sign to get its id; if it is
		// not there, a toast is shown and -1 returned without trying the default. Only a route
		// without a valid aircraft falls back to the default.
		if (AircraftItem.validateAircraft(routeListItem.aircraftItem) == true)
		{
			AircraftItem aircraftItem = Logbook.getAircraftFromDatabaseByRegistration(routeListItem.aircraftItem.callSign);
			if (AircraftItem.validateAircraft(aircraftItem) == true)
				return aircraftItem.id;
			InfoEngine.toast(this, R.string.RouteList_AircraftNotFound, Toast.LENGTH_LONG);
			return -1;
		}
		else if (AircraftItem.validateAircraft(defaultAircraft) == true)
		{
			return defaultAircraft.id;
		}
		return -1;
	}

	//************************************************************
	private void routeMapEdit(String wpt)
	//************************************************************
	{
		// Hands map editing back to the caller; the serialized waypoint is included only when one
		// is given.
		Intent intent = new Intent();
		intent.putExtra("RouteMapEdit", true);    // Request route editing in map
		if(wpt != null)
			intent.putExtra("SelectedWP", wpt);
		setResult(RESULT_OK, intent);                     
		finish();
	}

	//************************************************************
	public static Result checkCrossingFir(Context context, ArrayList<RouteWpt> routeWpts)
	//************************************************************
	{
		// Each inner waypoint is passed with its two neighbours to RouteWpt.invertCrossingFir;
		// first and last are not visited, and lists shorter than three do nothing. A failing
		// waypoint gets the fir value set here, and the last failure is returned without stopping
		// the loop.
		Result result = new Result(0, "");
		RouteWpt wpt1;
		RouteWpt wpt2;
		RouteWpt wpt3;
		int count = routeWpts.size();
		for (int wptNum = 1; wptNum < (count - 1); wptNum++)
		{
			wpt1 = routeWpts.get(wptNum - 1);
			wpt2 = routeWpts.get(wptNum);
			wpt3 = routeWpts.get(wptNum + 1);
			Result resultIter = RouteWpt.invertCrossingFir(context, wpt1, wpt2, wpt3);
			if (resultIter.isOK() == false)
			{
				routeWpts.get(wptNum).fir = "ZZZZ";
				result = resultIter;
			}
		}
		return result;
	}

	//************************************************************
	public static Result getRouteLegs(Context context, String routePath, String routeName)
	//************************************************************
	{
		// Builds the leg text for RouteSummary: one entry per consecutive waypoint pair, with the
		// first point's declination and the second point's wind, then an alternate leg from the
		// last waypoint to the first alternate. Example: three waypoints give two legs plus the
		// optional alternate leg.
		NavItem navItem1;
		NavItem navItem2;
		NavItem altn1;
		String legBuff = "";

		FIFDatabase database = new FIFDatabase();
		if (database.open(true, null) == false)
			return (new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError)));

		Cursor cursor = database.getRouteItemCursor(routePath, routeName);
		if (cursor == null)
		{
			database.close();
			return (new Result(2, context.getString(R.string.dialogs_DatabaseReadError)));
		}

		if(cursor.getCount() < 2) // Less than two items?
		{
			cursor.close();
			database.close();
			return (new Result(2, context.getString(R.string.routeList_DamagedRoute)));
		}

		RouteWpt[] routeWpts = new RouteWpt[cursor.getCount()];
		RouteWpt wpt;
		int wptNum = 0;
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			wpt = new RouteWpt();
			if (database.fillWptItemForListBox(wpt, cursor, false) == false)
			{
				cursor.close();
				database.close();
				return (new Result(2, context.getString(R.string.dialogs_DatabaseReadError)));
			}
			routeWpts[wptNum++] = wpt;
			cursor.moveToNext();
		}
		cursor.close();

		NavItem[] wpts = database.getAltnAirports(routePath, routeName);
		database.close();

		for (wptNum = 0; wptNum < routeWpts.length - 1; wptNum++)
		{
			navItem1 = routeWpts[wptNum].navItem;
			navItem2 = routeWpts[wptNum + 1].navItem;
			legBuff += RouteCalculator.formatItemToString(navItem1.latitude, navItem1.longitude, navItem2.latitude, navItem2.longitude,
						routeWpts[wptNum].getDeclination(), routeWpts[wptNum + 1].windDir_true, routeWpts[wptNum + 1].windSpeed_kmh);
		}

		String altnLeg = "";

		try
		{
			// After the loop wptNum is the last index, so the alternate leg starts at the
			// destination; any exception here leaves the alternate leg empty.
			if ((wpts != null) && (wpts[0].name.isEmpty() == false))
			{
				navItem1 = routeWpts[wptNum].navItem;
				altn1 = wpts[0];
				altnLeg = RouteCalculator.formatItemToString(navItem1.latitude, navItem1.longitude, altn1.latitude, altn1.longitude,
						routeWpts[wptNum].getDeclination(), routeWpts[wptNum].windDir_true, routeWpts[wptNum].windSpeed_kmh);
			}
		}
		catch (Exception e)
		{
		}

		legBuff = RouteCalculator.addALTN(legBuff, altnLeg);

		return (new Result(0, "", legBuff));
	}

	//************************************************************
	public static String getInvertedRouteName(String copyRouteName, String inverted)
	//************************************************************
	{
		// A name that splits at hyphens into exactly two parts is swapped, e.g. "AAAA-BBBB"
		// becomes "BBBB-AAAA"; any other name gets the suffix, e.g. "Loop" with " inverted" gives
		// "Loop inverted". An empty name returns empty.
		if(copyRouteName.length() == 0)
			return "";

		String parts[] = copyRouteName.split("[-]");
		if(parts.length == 2) // Format is DEP-DEST ?
			return (parts[1] + "-" + parts[0]);
		return (copyRouteName + inverted);
	}

	//************************************************************
	public boolean checkRoute(FIFDatabase database, ArrayList<RouteWpt> wpListEdit)
	//************************************************************
	{
		int i;
		RouteWpt navItem;
		RouteWpt navItem2;

		// Rejects fewer than two waypoints or any leg shorter than RouteEdit.getMinWptDist(1) km,
		// e.g. two identical points give 0 km and fail. It then turns, in place, database-sourced
		// waypoints (source 1) that no longer resolve into source 2.
		int listSize = wpListEdit.size();
		if (listSize < 2)
			return false;

		for (i = 0; i < listSize - 1; i++)
		{
			navItem = wpListEdit.get(i);
			navItem2 = wpListEdit.get(i + 1);
			double distance_km = NavigationEngine.getDistanceBetween(navItem.navItem.latitude, navItem.navItem.longitude, navItem2.navItem.latitude, navItem2.navItem.longitude) / 1000.0;
			if(distance_km < RouteEdit.getMinWptDist(1))
				return false;
		}

		for (i = 0; i < listSize; i++)
		{
			navItem = wpListEdit.get(i);
			if (navItem.source == 1)
			{
				// Waypoint no longer in database - keep it as user waypoint
				if(database.checkIfNavItemExists(navItem.navItem.path, navItem.navItem.name, navItem.navItem.notes, null, null) <= 0)
					navItem.source = 2;
			}
		}
		return true;
	}

	//************************************************************
	public static void addOriginAndDestAirportsToNotamQuery(NotamQuery notamQuery, ArrayList<RouteWpt> routeWpts)
	//************************************************************
	{
		// Only the first and last waypoints are used, each added only when its ICAO field passes
		// ICAOCodeValidator; the list must not be empty.
		ICAOCodeValidator icaoCodeValidator = new ICAOCodeValidator();
		String firstCode = routeWpts.get(0).navItem.icao;
		String lastCode = routeWpts.get(routeWpts.size() - 1).navItem.icao;
		if (icaoCodeValidator.validate(firstCode) == true)
			notamQuery.addCodeToAll(firstCode);
		if (icaoCodeValidator.validate(lastCode) == true)
			notamQuery.addCodeToAll(lastCode);
	}

	//************************************************************
	public static void addAlternateAirportsToNotamQuery(NotamQuery notamQuery, NavItem altn1, NavItem altn2)
	//************************************************************
	{
		// Both alternates must be non-null; each code is added only when valid.
		ICAOCodeValidator icaoCodeValidator = new ICAOCodeValidator();
		if (icaoCodeValidator.validate(altn1.icao) == true)
			notamQuery.addCodeToAll(altn1.icao);
		if (icaoCodeValidator.validate(altn2.icao) == true)
			notamQuery.addCodeToAll(altn2.icao);
	}

	//************************************************************
	private static boolean addAlternateAirportsToNotamQuery(NotamQuery notamQuery, String path, String routeName)
	//************************************************************
	{
		// A null array adds nothing and returns false; the array must hold at least two entries.
		NavItem[] altnAirports = RouteEdit.getAltnAirports(path, routeName);
		if (altnAirports == null)
			return false;
		addAlternateAirportsToNotamQuery(notamQuery, altnAirports[0], altnAirports[1]);
		return true;
	}

	//************************************************************
	private static void addAirspacesToNotamQuery(NotamQuery notamQuery, ArrayList<RouteWpt> routeWpts, ArrayList<AirspaceItem> airspaceList)
	//************************************************************
	{
		// An airspace code is added when valid, not yet in the query's airspace or general codes,
		// and the route crosses its border or has a waypoint inside it; the crossing test runs
		// first.
		AirspaceItem airspaceItem;
		ICAOCodeValidator icaoCodeValidator = new ICAOCodeValidator();

		int listSize = airspaceList.size();

		for (int wpIndex = 0; wpIndex < listSize; wpIndex++)
		{
			airspaceItem = airspaceList.get(wpIndex);
			if (icaoCodeValidator.validate(airspaceItem.code) == false)
				continue;
			if (notamQuery.isCodeInAirspaces(airspaceItem.code) == true)
				continue;
			if (notamQuery.isCodeInAll(airspaceItem.code) == true)
				continue;
			if (isRouteCrossingAirspace(airspaceItem, routeWpts) || isRouteInsideAirspace(airspaceItem, routeWpts))
			{
				notamQuery.addCodeToAirspace(airspaceItem.code);
			}
		}
	}

	//************************************************************
	public static boolean addAirspacesToNotamQuery(NotamQuery notamQuery, ArrayList<RouteWpt> routeWpts)
	//************************************************************
	{
		// Limits the airspace lookup to the bounding box of the route's waypoints with the NOTAM
		// filter; a null list returns false.
		CoordArea coordArea = RouteWpt.getBoundingBox(routeWpts);

		AirspaceFilter airspaceFilter = new AirspaceFilter();
		airspaceFilter.setForNotam();

		ArrayList<AirspaceItem> airspaceList = FIFDatabase.getAirspaceArray(coordArea, airspaceFilter);
		if (airspaceList == null)
			return false;
		addAirspacesToNotamQuery(notamQuery, routeWpts, airspaceList);
		return true;
	}

	//************************************************************
	private static boolean isRouteCrossingAirspace(AirspaceItem airspaceItem, ArrayList<RouteWpt> routeWpts)
	//************************************************************
	{
		// Tests every route leg against every border edge, the last edge closing back to the first
		// point; e.g. 3 legs and a 10-point border give up to 30 tests. The first intersection
		// returns true.
		RouteWpt routeWpt1;
		RouteWpt routeWpt2;
		int	wptNum = routeWpts.size();

		for (int w = 0; w < wptNum - 1; w++)
		{
			routeWpt1 = routeWpts.get(w);
			routeWpt2 = routeWpts.get(w + 1);
			int crvWptNum = airspaceItem.coordsList.size();

			for (int wc = 0; wc < crvWptNum; wc++)
			{
				LatLon airspaceWpt1 = airspaceItem.coordsList.get(wc);
				LatLon airspaceWpt2;
				if (wc + 1 < crvWptNum)
					airspaceWpt2 = airspaceItem.coordsList.get(wc + 1);
				else
					airspaceWpt2 = airspaceItem.coordsList.get(0);
				if (AirspaceItem.hasIntersection(routeWpt1.navItem.latitude, routeWpt1.navItem.longitude, routeWpt2.navItem.latitude, routeWpt2.navItem.longitude,
						airspaceWpt1.latitude, airspaceWpt1.longitude, airspaceWpt2.latitude, airspaceWpt2.longitude, null))
				{
					return true;
				}
			}
		}
		return false;
	}

	//************************************************************
	private static boolean isRouteInsideAirspace(AirspaceItem airspaceItem, ArrayList<RouteWpt> routeWpts)
	//************************************************************
	{
		// Covers routes lying wholly inside an airspace, which have no border crossing; one
		// waypoint inside is enough.
		NavItem navItem;
		int	wptNum = routeWpts.size();

		for (int w = 0; w < wptNum; w++)
		{
			navItem = routeWpts.get(w).navItem;
			if (airspaceItem.isInside(navItem.latitude, navItem.longitude) == true)
				return true;
		}
		return false;
	}

	//************************************************************
	public static boolean fillNotamQueryByRoute(NotamQuery notamQuery, String routePath, String routeName)
	//************************************************************
	{
		// Adds departure and destination, then alternates, then airspaces; false comes only from
		// an unreadable or too short route or a failed airspace lookup.
		ArrayList<RouteWpt> routeWpts = getRouteWpts(routePath, routeName);
		if (routeWpts == null)
			return false;
		addOriginAndDestAirportsToNotamQuery(notamQuery, routeWpts);
		addAlternateAirportsToNotamQuery(notamQuery, routePath, routeName);
		if (addAirspacesToNotamQuery(notamQuery, routeWpts) == false)
			return false;
		return true;
	}

	//************************************************************
	private static ArrayList<RouteWpt> getRouteWpts(String routePath, String routeName)
	//************************************************************
	{
		// Opens read-only, reads and closes; null means the database could not be read or the
		// route has fewer than two waypoints.
		FIFDatabase database = new FIFDatabase();
		if (database.openForReadOnly() == false)
			return null;

		ArrayList<RouteWpt> routeWpts = database.getRouteWptArr(routePath, routeName);
		database.close();

		if (routeWpts == null)
			return null;
		if (routeWpts.size() < 2)
			return null;
		return routeWpts;
	}

	//************************************************************
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	//************************************************************
	{
		// Shows the custom options dialog instead; returning false keeps the platform menu from
		// opening.
		prepareOptionsMenu(true);
		return(false);
	}

	//************************************************************
	private void prepareOptionsMenu(boolean vibrate)
	//************************************************************
	{
		// Builds a two-column dialog from R.menu.route_list_menu; paste is enabled only while a
		// copy is pending, and the tap feedback runs only when vibrate is true.
		CustomMenu dialogMenu;

		if(vibrate)
			Tools.longTapAction(100, this);

		dialogMenu = new CustomMenu(this);
		dialogMenu.setType(1);
		dialogMenu.setColumnNum(2,2);
		dialogMenu.setInteligentLandscape(true);
		boolean created = dialogMenu.createMenu(R.menu.route_list_menu);
		if(created == false)
			return;

		if(dialogMenu.getItemNum() <= 0)	// No menu items available
			return;

		dialogMenu.findItem(R.id.pasteRoute).setEnabled(!copyRouteName.isEmpty());
		openOptionsCustomMenu(dialogMenu);
	}
}
