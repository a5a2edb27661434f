/*
 * VhfList is an Android screen for browsing stored VHF stations at three depths: countries, then
 * airports by ICAO code, then single stations. directoryLevel (0 to 2) works with
 * filterCountryCode, prevFilterCountryCode and filterICAO to pick the NavDatabase query that
 * loadItems runs on a background thread started by fillListInBackground. setDirectory and goBack
 * change those fields and reload. Context and options menus pass their choices to handleMenuAction
 * and handleOptionsMenuAction, which start deletion, default-priority changes, radio commands,
 * import and export, most of them on threads behind a progress dialog. Export targets are stored
 * in the ...ForExport fields before the file picker opens, and the writer methods read them back
 * later.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import androidx.recyclerview.widget.DividerItemDecoration;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.inputmethod.InputMethodManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemExporter;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.dialogs.VhfEditDialog;
import gps.ils.vor.glasscockpit.externaldata.GarminRadioController;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.views.SearchView;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class VhfList extends BaseActivity
{
	//bundle key
	public static final String HIDE_SEARCH_AND_BACK = "VhfList.hideSearchAndBack";
	/**
	 * Bundle key under which onSaveInstanceState stores the Gson JSON of SavedState and onCreate
	 * reads it back.
	 */
	private static final String KEY_SAVED_STATE = "VHFList.SavedState";
	
	//menu item ids
	private static final int MENUITEM_DELETE = 10000;
	/**
	 * Ids for the per-item context menu built in showItemMenu and dispatched in handleMenuAction.
	 * They are separate from the R.id values that the options menu loads from R.menu.vhf_menu.
	 */
	private static final int MENUITEM_EXPORT = 10001;
	private static final int MENUITEM_EXPORT_CORR = 10002;
	private static final int MENUITEM_SET_DEFAULT = 10003;
	private static final int MENUITEM_REMOVE_DEFAULT = 10004;
	private static final int MENUITEM_EXPORT_DEFAULT = 10005;
	private static final int MENUITEM_DELETE_SEL = 10006;
	private static final int MENUITEM_SET_ACTIVE = 10007;
	private static final int MENUITEM_SET_STANDBY = 10008;

	/**
	 * Static, so every VhfList instance shares it. When true, loadItems sorts level-2 station
	 * lists with VhfItemComparator.
	 */
	private static boolean vhfPrioritySort = true;

	/**
	 * Result of ActivityHelper.setupActivity. It is passed to every dialog and progress dialog
	 * this screen opens.
	 */
	private boolean hideUi = false;
	/**
	 * Read from the "closeOnBackPressed" preference (default false) in onCreate. The back-press
	 * callback reads it through isCloseOnBackPressed.
	 */
	private boolean closeOnBackPressed = false;
	
	//UI
	private RecyclerView recyclerView;
	/**
	 * Shared with the adapter and with ScrollState.capture, so scroll positions can be saved and
	 * restored per level.
	 */
	private LinearLayoutManager layoutManager;
    /**
     * One saved scroll position per directory level, indexed by directoryLevel (0 country, 1
     * airport, 2 station). goBack passes the stored entry into setDirectory so the list comes back
     * where the user left it.
     */
    private ScrollState[] recyclerViewStates = new ScrollState[3];
	private SearchView searchView = null;
	
	/**
	 * True when the launching intent carries HIDE_SEARCH_AND_BACK. It hides the search box and
	 * back button, and loadItems then adds no BACK row.
	 */
	private boolean hideSearchAndBack = false;
    /**
     * Country of the airport being shown at level 2. Level-2 queries and titles use it instead of
     * filterCountryCode, which setDirectory may have set to "" when jumping straight to an
     * airport.
     */
    private String prevFilterCountryCode = "";
    private int directoryLevel = 0;
    /**
     * Current search-box text. Every database query in this class passes it as the last argument,
     * so list, export and correction output all follow the active search.
     */
    private String searchString = "";
    private String findString = "";
    /**
     * ICAO filter. It is empty at levels 0 and 1, and at level 2 it names the airport whose
     * stations are listed.
     */
    private String filterICAO = "";
    /**
     * Country filter. It is set at level 1 and is empty after a return to level 0.
     */
    private String filterCountryCode = "";
    
    //export params
	private int vhfIdForExport = -1;
	/**
	 * Export targets. launchExportFile and launchExportDefaultFile set them, and the export
	 * writers read them once the file picker returns. vhfIdForExport -1 means no single station,
	 * so countryCodeForExport or icaoCodeForExport decides the scope.
	 */
	private String countryCodeForExport = "";
	private String icaoCodeForExport = "";

	//adapter
	private VhfListAdapter adapter;

	//file dialog launchers
	private ActivityResultLauncher<Intent> exportActivityLauncher = 
			registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
				new VhfListFileResult(this));
	
	/**
	 * All four launchers are registered as field initializers, because registerForActivityResult
	 * must be called before the activity reaches the started state. Each launcher sends its picker
	 * result to its own callback class.
	 */
	private ActivityResultLauncher<Intent> importActivityLauncher = 
			registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
				new VhfListResultCallback(this));

	private ActivityResultLauncher<Intent> importDefaultVhfsLauncher = 
			registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
				new VhfListOpenFileResult(this));

	private ActivityResultLauncher<Intent> exportDefaultVhfsLauncher = 
			registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
				new VhfListSaveFileResult(this));

	/**
	 * Static accessors let the separate listener, callback and thread classes of this package read
	 * and set the activity's private fields.
	 */
	public static VhfListAdapter getAdapter(VhfList list)								{return list.adapter;}
	public static boolean isCloseOnBackPressed(VhfList list)							{return list.closeOnBackPressed;}
	public static int getDirectoryLevel(VhfList list)									{return list.directoryLevel;}
	public static String getFilterCountryCode(VhfList list)								{return list.filterCountryCode;}
	public static boolean isHideSearchAndBack(VhfList list)								{return list.hideSearchAndBack;}
	public static LinearLayoutManager getLayoutManager(VhfList list)					{return list.layoutManager;}
	public static RecyclerView getRecyclerView(VhfList list)							{return list.recyclerView;}
	public static ScrollState[] getRecyclerViewStates(VhfList list)						{return list.recyclerViewStates;}
	public static SearchView getSearchView(VhfList list)								{return list.searchView;}
	public static void setPrevFilterCountryCode(VhfList list, String prevFilterCountryCode)	{list.prevFilterCountryCode = prevFilterCountryCode;}
	public static void setSearchString(VhfList list, String searchString)				{list.searchString = searchString;}

	/**
	 * Wraps the incoming context with the app's chosen locale before the base class attaches it,
	 * so resources resolve in that language.
	 */
	@Override
	public final void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(ActivityHelper.applyLocale(newBase));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Reads the back-press preference, then inflates the layout through setupActivity and
		// keeps its hide-UI flag.
		super.onCreate(savedInstanceState);

		closeOnBackPressed = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("closeOnBackPressed", false);
		this.hideUi = ActivityHelper.setupActivity(this.getClass().getName(), this, R.layout.activity_vhf_list, R.id.mainLayout,true);

		// Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		((TitleBarView)findViewById(R.id.titleBar)).setListener(new VhfListSearchViewListener(this));

		//adapter
		recyclerView = findViewById(R.id.recyclerView);
		// The same LinearLayoutManager goes to both the adapter and the RecyclerView.
		// ScrollState.capture and the load thread rely on that shared instance.
		layoutManager = new LinearLayoutManager(this);
		adapter = new VhfListAdapter(this, layoutManager, new VhfListItemClickListener(this));

		//recycler view
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);	// Set adapter to RecyclerView
		// Enables multi-swipe on list rows, with the swipe icon width taken from SwipeHelper for
		// this context.
		com.github.ygngy.multiswipe.MultiSwipeAdapterKt.multiSwiping(recyclerView, null, false, true, SwipeHelper.getSwipeIconWidthRatio(this));
		DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
		divider.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
		recyclerView.addItemDecoration(divider);

		//btn
		((ImageButton)findViewById(R.id.goBackbutton)).setOnLongClickListener(new VhfListLongClickListener(this));
		
		//search box
		this.searchView = findViewById(R.id.searchView);
		// The search view may be absent in some layouts, so callbacks are attached only when it
		// was found.
		if (this.searchView != null)
		{
			this.searchView.setCallbacks(new VhfListSearchListener(this), true);
		}
		
		//portrait orientation
		if (AppUtils.isPortrait(this)) 
		{
			((ImageButton)findViewById(R.id.goBackbutton)).setVisibility(View.GONE);
		}
		
		//get saved state
		VhfList.SavedState currentState = null;
		// Restoring from a saved instance takes priority over intent extras. Malformed JSON only
		// logs the error and falls back to the fresh-start path below.
		if (savedInstanceState != null)
		{
			String jsonString = savedInstanceState.getString(KEY_SAVED_STATE);

			try
			{
				if (!AppUtils.isNullOrEmpty(jsonString))
				{
					final Gson gson = new Gson();
					currentState = (SavedState) gson.fromJson(jsonString, SavedState.class);
				}
			} catch (JsonSyntaxException e)
			{
				e.printStackTrace();
				currentState = null;
			}
		}

		// Restores navigation, then reloads with the scroll state saved for the restored level, so
		// recreation keeps both depth and position.
		if (currentState != null)
		{
			this.filterICAO = currentState.filterICAO;
			this.filterCountryCode = currentState.filterCountryCode;
			this.prevFilterCountryCode = currentState.prevFilterCountryCode;
			this.directoryLevel = currentState.directoryLevel;
			this.searchString = currentState.searchString;
			this.hideSearchAndBack = currentState.hideSearchAndBack;
			this.recyclerViewStates = currentState.recyclerViewStates;
			fillListInBackground(recyclerViewStates[directoryLevel]);
		} else
		{
			// Fresh start. The presence of HIDE_SEARCH_AND_BACK, not its value, sets the flag. If
			// getExtras() returns null, the NPE is swallowed here and the screen opens at level 0.
			try
			{
				//get extras
				Intent intent = this.getIntent();
				hideSearchAndBack = intent.hasExtra(HIDE_SEARCH_AND_BACK);
				Bundle bundle = intent.getExtras();
				filterICAO = bundle.getString("FilterICAO", "");

				// A non-empty FilterICAO extra opens the screen straight at that airport's
				// stations (level 2). Because filterCountryCode is still "" here,
				// initPrevFilterCountryCode looks the country up in the database.
				if (!AppUtils.isNullOrEmpty(filterICAO))
				{
					directoryLevel = 2;
					initPrevFilterCountryCode(filterCountryCode, filterICAO);
				}

			} catch (Exception ignored)
			{
			}
			//fill list box
			fillListInBackground(null);
		}
		
		//hide
		if (hideSearchAndBack)
		{
			((SearchView)findViewById(R.id.searchView)).setVisibility(View.GONE);
			((ImageButton)findViewById(R.id.goBackbutton)).setVisibility(View.GONE);
		}
		
		//handle back presses
		this.getOnBackPressedDispatcher().addCallback(this, new VhfListBackPressedCallback(this));
	}

	public void onDeleteSelectedPressed(@SuppressWarnings("unused") View callerView) 					{this.showDeleteConfirmDialog();}
	public void onGoBackPressed(@SuppressWarnings("unused") View callerView) 							{this.goBack();}
	/**
	 * Returns false so the platform shows no menu of its own. The custom options dialog from
	 * showOptionsMenu is shown in its place.
	 */
	@Override
	public final boolean onPrepareOptionsMenu(@SuppressWarnings("NullableProblems") Menu menu)		{this.showOptionsMenu(true); return false;}
	
	/**
	 * Saves navigation state as JSON. Before serialising, the current level's scroll position is
	 * captured into the array that recyclerViewStates also refers to, so the live array is updated
	 * too.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		final SavedState currentState = new SavedState();
		currentState.filterICAO = this.filterICAO;
		currentState.filterCountryCode = this.filterCountryCode;
		currentState.prevFilterCountryCode = this.prevFilterCountryCode;
		currentState.directoryLevel = this.directoryLevel;
		currentState.searchString = this.searchString;
		currentState.hideSearchAndBack = this.hideSearchAndBack;
		currentState.recyclerViewStates = this.recyclerViewStates;
		currentState.recyclerViewStates[directoryLevel] = ScrollState.capture(recyclerView, layoutManager);

		final GsonBuilder gsonBuilder = new GsonBuilder();
		// Lets Gson write NaN or infinite floating-point values inside the state instead of
		// throwing on them.
		gsonBuilder.serializeSpecialFloatingPointValues();
		final Gson gson = gsonBuilder.create();
		outState.putString(KEY_SAVED_STATE, gson.toJson(currentState));
	}
	
	/**
	 * Asks for confirmation before deleting the selected rows. The message comes from AppUtils
	 * using the adapter's current selected count, and TextEntryCallback handles the confirm path.
	 */
	public final void showDeleteConfirmDialog()
	{
		String message;
		final ConfirmDialog dlg = new ConfirmDialog(this, new VhfListCancelListener(this),
				new TextEntryCallback(this), hideUi);
		
		dlg.setTitle(R.string.dialogs_Delete);
		message = AppUtils.getDeleteConfirmMessage(this, this.adapter.getSelectedCount());
		dlg.setMessage(message);
		dlg.setIconResource(R.drawable.icon_stop_red);

		if (!this.isFinishing()) dlg.show();
	}

	/**
	 * The back button is enabled only below the root, that is when directoryLevel is 1 or 2.
	 */
	public final void updateGoBackButton()
	{
		final ImageButton button = findViewById(R.id.goBackbutton);
		
		if (this.directoryLevel <= 0)
		{
			button.setEnabled(false);
		} else
		{
			button.setEnabled(true);
		}		
	}

	/**
	 * Locks orientation and shows a progress dialog, then VhfListLoadThread runs the load, using
	 * the activity's current level and filter fields, and receives the scroll state to restore.
	 * onCreate passes null on a fresh start.
	 */
	public final void fillListInBackground(final ScrollState updateScrollState)
	{
		ActivityHelper.lockOrientation(this);
		final ProgressDlg dlg = ProgressDlg.showWithoutListener(this, this.getString(R.string.dialogs_FillingListBox),
				this.getString(R.string.dialogs_PleaseWait), this.hideUi);

		//start loading in background
		final VhfListLoadThread task = new VhfListLoadThread(this, dlg, updateScrollState);
		task.start();
	}

	/**
	 * Moves up one level. From level 2, an ICAO filter shorter than 2 characters or an unknown
	 * country goes to the country list. Otherwise it goes to the airports of
	 * prevFilterCountryCode. For example, with "ABCD" and prevFilterCountryCode "XX" it goes to
	 * level 1 with country "XX". At level 0 nothing happens.
	 */
	public final void goBack()
	{
		if (this.directoryLevel == 2)
		{
			if (this.filterICAO.length() < 2)
			{
				setDirectory(0, "", "", recyclerViewStates[1]);
			} else
			{
				if (this.prevFilterCountryCode.length() != 0)
				{
					setDirectory(1, this.prevFilterCountryCode, "", recyclerViewStates[1]);
				} else
				{
					setDirectory(0, "", "", recyclerViewStates[1]);
				}
			}
		} else if (this.directoryLevel == 1)
		{
			setDirectory(0, "", "", recyclerViewStates[0]);
		}
    }

	/**
	 * Builds the long-press menu for one row. The choices depend on the row type and are offered
	 * only while no rows are selected.
	 */
	public final void showItemMenu(final int listItemIndex)
	{
		String title;
		ContextMenuBuilder builder;
		
		final VhfListItem item = (VhfListItem)this.adapter.getItems().get(listItemIndex);
		final int selCount = this.adapter.getSelectedCount();
		
		//create
		builder = new ContextMenuBuilder(this);
		builder.setType(1);
		builder.enableIntelligentLandscape();
		
		// With a selection active, no items are added, so getItemCount is 0 below and no menu
		// opens.
		if (selCount==0)
		{
			switch (item.itemType)
			{
				case VhfListAdapter.COUNTRY:
					final CountryItem countryItem = (CountryItem)item.data;
					builder.setRootTitle(countryItem.code + " " + countryItem.name);
					title = this.getString(R.string.ContextMenu_Export);
					builder.addItem(title, MENUITEM_EXPORT, -1, R.drawable.icon_export_white, "");
					title = this.getString(R.string.VHFList_ExportDefault);
					builder.addItem(title, MENUITEM_EXPORT_DEFAULT, -1, R.drawable.icon_export_white, "");
	
					if (LicenceManager.isWhitelisted())
					{
						title = this.getString(R.string.ContextMenu_Export) + " correction.csv";
						builder.addItem(title, MENUITEM_EXPORT_CORR, -1, R.drawable.icon_database_white, "");
					}
					title = this.getString(R.string.ContextMenu_Delete);
					builder.addItem(title, MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");
					break;
				case VhfListAdapter.AIRPORT:
					final AirportItem airport = (AirportItem)item.data;
					builder.setRootTitle(airport.code);
					title = this.getString(R.string.ContextMenu_Export);
					builder.addItem(title, MENUITEM_EXPORT, -1, R.drawable.icon_export_white, "");
					title = this.getString(R.string.ContextMenu_Delete);
					builder.addItem(title, MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");
					break;
				case VhfListAdapter.VHF:
					final VhfStation station = (VhfStation)item.data;
					builder.setRootTitle(VhfStation.getAbbreviation(station.type) + " "  + station.frequency);
					title = this.getString(R.string.VHFList_SetDefault);
					// "Set default" is enabled only when the station is not already
					// PRIORITY_DEFAULT, and "Remove default" only when it is. This way exactly one
					// of the two can be chosen.
					builder.addItem(title, MENUITEM_SET_DEFAULT, -1, R.drawable.icon_ok_green, "").enabled = station.priority != VhfStation.PRIORITY_DEFAULT;
					title = this.getString(R.string.VHFList_RemoveDefault);
					builder.addItem(title, MENUITEM_REMOVE_DEFAULT, -1, R.drawable.icon_ok_stop, "").enabled = station.priority == VhfStation.PRIORITY_DEFAULT;
					title = this.getString(R.string.ContextMenu_Export);
					builder.addItem(title, MENUITEM_EXPORT, -1, R.drawable.icon_export_white, "");
					title = this.getString(R.string.ContextMenu_Delete);
					builder.addItem(title, MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");

					//set radio frequencies
					if (GarminRadioController.isUseIt())
					{
						title = this.getString(R.string.VHFList_SetActive);
						builder.addItem(title, MENUITEM_SET_ACTIVE, -1, R.drawable.icon_set_active_frq_white, "");
						title = this.getString(R.string.VHFList_SetStandby);
						builder.addItem(title, MENUITEM_SET_STANDBY, -1, R.drawable.icon_set_standby_frq_white, "");
					}

					break;
				default:
			}
		}
		
		// Returns without opening a dialog when the menu is empty or another ListDialog is already
		// open, so dialogs never stack.
		if (builder.getItemCount() <= 0) return;
		if (ListDialog.isDialogOpen()) return;
		
		final ListDialog dlg = new ListDialog(this, builder, listItemIndex,
				new VhfListSwapListener(this), new VhfListDismissListener(this), hideUi);
		dlg.setMenuType(1);
		if (!this.isFinishing()) dlg.show();			
	}
	
	/**
	 * Shows the screen's options dialog, loaded from R.menu.vhf_menu in two columns. A long tap
	 * also plays tactile feedback first.
	 */
	public final void showOptionsMenu(final boolean longTap)
	{
		//tactile feedback
		if (longTap) 
		{
			AppUtils.playLongTapFeedback(this, 100);
		}

		//create the builder
		final ContextMenuBuilder builder = new ContextMenuBuilder(this);
		builder.setType(1);
		builder.setColumns(2, 2);
		builder.enableIntelligentLandscape();
		if (!builder.loadMenu(R.menu.vhf_menu)) return;
		if (builder.getItemCount() <= 0) return;
		
		//disable
		MenuItem menuItem = builder.findItemById(R.id.goBack);
		if (menuItem != null)
		{
			// "Go back" is enabled only below the root, and only when search and back are not
			// hidden.
			menuItem.enabled = (this.directoryLevel > 0) && (!this.hideSearchAndBack); 
		}
		
		//show
		if (!ListDialog.isDialogOpen())
		{
			final ListDialog dlg = new ListDialog(this, builder, -1,
					new VhfListPositionListener(this), new VhfListEmptyListener(this), hideUi);
			dlg.setMenuType(1);
			if (!this.isFinishing()) dlg.show();
		}
	}

	/**
	 * Sets the level and both filters, then reloads the list. Callers pass the scroll state to
	 * apply after loading, for example goBack passes the saved entry of recyclerViewStates.
	 */
	public final void setDirectory(final int level, final String countryCode, final String icao, final ScrollState updateScrollState)
	{
		this.directoryLevel = level;
		this.filterCountryCode = countryCode;
		this.filterICAO = icao;
	    fillListInBackground(updateScrollState);
	}

	/**
	 * Resolves the country of an airport. A non-empty argument is taken as is. An empty one makes
	 * it query stations by ICAO and copy the first row's country code. With no rows or a failed
	 * database open, prevFilterCountryCode keeps its old value.
	 */
	public final void initPrevFilterCountryCode(final String prevFilterCountryCode, final String icao)
	{
		if (prevFilterCountryCode.isEmpty())
		{
			final NavDatabase db = new NavDatabase();

			if (db.open())
			{	
				Cursor cursor = db.query("", icao, false, false, searchString);
				
				if (cursor != null)
				{
					try
					{
						if (cursor.getCount() != 0)
						{
							cursor.moveToFirst();
							final VhfStation station  = new VhfStation();
							NavDatabase.fillStation(station, cursor);	
							this.prevFilterCountryCode = station.countryCode;
						}
						cursor.close();				
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				db.close();
			}
		} else this.prevFilterCountryCode = prevFilterCountryCode;		
	}

	/**
	 * Runs off the UI thread. It builds the rows for the current level from one database query and
	 * returns them in the OperationResult. A BACK row goes first below the root unless search and
	 * back are hidden.
	 */
	public static OperationResult loadItems(VhfList activity)
	{
		final ArrayList<VhfListItem> items = new ArrayList<>();
		
		//go back item
		if ((activity.directoryLevel > 0) && (!activity.hideSearchAndBack))
		{
			items.add(new VhfListItem(VhfListAdapter.BACK));
		}

		//open the data db
		final NavDatabase db = new NavDatabase();
		// A database that cannot be opened gives an ERROR result with no items.
		if (!db.open())
		{
			return new OperationResult(activity.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
		}
		
		//do the query
		Cursor cursor;
		// Level 2 queries with prevFilterCountryCode, because filterCountryCode may be empty after
		// a direct jump to an airport.
		if (activity.directoryLevel != 2) cursor = db.query(activity.filterCountryCode, activity.filterICAO, false, true, activity.searchString);
		else cursor = db.query(activity.prevFilterCountryCode, activity.filterICAO, false, true, activity.searchString);
		if (cursor != null)
		{	
			//get the items
			VhfStation station;
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				station  = new VhfStation();
				NavDatabase.fillStation(station, cursor);	

				// Each cursor row becomes one row of the current level's kind: a CountryItem with
				// its name looked up per row, an AirportItem with the ICAO code, or the VhfStation
				// itself.
				switch (activity.directoryLevel)
				{			
					case 0:
						final VhfListItem newCountryItem = new VhfListItem(VhfListAdapter.COUNTRY);						
						final CountryItem countryItem = new CountryItem();
						countryItem.code = station.countryCode;					
						countryItem.name = db.getCountryName(countryItem.code);
						newCountryItem.data = countryItem;
						items.add(newCountryItem);
						break;

					case 1:
						final VhfListItem newAirportItem = new VhfListItem(VhfListAdapter.AIRPORT);
						final AirportItem airportItem = new AirportItem();				
						airportItem.code = station.icaoCode;
						newAirportItem.data = airportItem;
						items.add(newAirportItem);
						break;
						
					case 2:		
						final VhfListItem newStationItem = new VhfListItem(VhfListAdapter.VHF);
						newStationItem.data = station;
						items.add(newStationItem);
						break;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}

		//close db
		db.close();

		//special sorting for vhf
		if (activity.directoryLevel == 2)
		{
			try
			{
				// Only station lists are priority-sorted. A comparator exception is logged and
				// leaves the query order as it was.
				if (VhfList.vhfPrioritySort) Collections.sort(items, new VhfItemComparator(activity));
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return new OperationResult(0, "", items);
	}

	/**
	 * Plain field holder that Gson serialises into the saved instance state. Field names form the
	 * JSON keys, so renaming one drops that value from older saved states.
	 */
	public static class SavedState
	{
		private String filterICAO = "";
		private String filterCountryCode = "";
		private String prevFilterCountryCode = "";
		private int directoryLevel = 0;
		private String searchString = "";
		private boolean hideSearchAndBack = false;
		private ScrollState[] recyclerViewStates = null;
	}

	/**
	 * Reads a ';'-separated correction file and deletes every stored station that matches a line.
	 * A line needs exactly four fields: country, ICAO, frequency and integer type, for example
	 * "XX;ABCD;118.100;2". Lines with any other field count are skipped.
	 */
	public static boolean importCorrectionsCsv(NavDatabase db, String dir, String file)
	{
		InputStream fis;
		try
		{
			File fo = new File(dir + "/" + file);
			fis = new FileInputStream(fo);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		} 
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader br = new BufferedReader(isr);
		
		String line;
		try
		{
			while ((line = br.readLine()) != null)
			{
				String[] items = line.split("[;]");
				
				if (items.length == 4)
				{
					int[] retId = new int[1];
					// findExisting returns a count and writes the matching id into retId[0]. The
					// station is loaded by that id so deleteStation gets a full object.
					if (db.findExisting(items[0], items[1], items[2], Integer.valueOf(items[3]), retId) > 0)
					{
						VhfStation station = db.getStation(retId[0]);
						if (station != null) db.deleteStation(station);
					}
				}
			}
		
			fis.close();
		} catch (IOException e)
		{
			e.printStackTrace();
			// A read error or a non-numeric type field stops processing with false. Deletions from
			// earlier lines have already been applied.
			return false;
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
			return false;			
		}
		
		return true;
	}

	/**
	 * Starts the background export of default VHFs behind a progress dialog, with orientation
	 * locked while it runs.
	 */
	public static void exportDefaultVhfsInBackground(final VhfList vhfList, final String exportToDirectory, final String exportToFile)
	{
		ActivityHelper.lockOrientation(vhfList);
		final ProgressDlg progressDlg = ProgressDlg.showWithoutListener(vhfList, vhfList.getString(R.string.vhfList_ExportingDefaultVHF), vhfList.getString(R.string.dialogs_PleaseWait), vhfList.hideUi);
		new LoadFileThread(vhfList, exportToDirectory, exportToFile, progressDlg).start();
	}

	/**
	 * Starts deleting the stations behind one row on a VhfListDeleteThread behind a progress
	 * dialog.
	 */
	public static void deleteItemInBackground(final VhfList vhfList, final int listBoxIndex)
	{
		ActivityHelper.lockOrientation(vhfList);
		final ProgressDlg progressDlg = ProgressDlg.showWithoutListener(vhfList, vhfList.getString(R.string.dialogs_Deleting), vhfList.getString(R.string.dialogs_PleaseWait), vhfList.hideUi);
		new VhfListDeleteThread(vhfList, listBoxIndex, progressDlg).start();
	}

	/**
	 * Starts deleting the selected rows on VhfListLoaderThread, after the user confirmed the
	 * dialog from showDeleteConfirmDialog.
	 */
	public static void startDeleteSelected(final VhfList vhfList)
	{
		ActivityHelper.lockOrientation(vhfList);
		final ProgressDlg progressDlg = ProgressDlg.showWithoutListener(vhfList, vhfList.getString(R.string.dialogs_Deleting), vhfList.getString(R.string.dialogs_PleaseWait), vhfList.hideUi);
		new VhfListLoaderThread(vhfList, progressDlg).start();
	}

	/**
	 * Logs the target, locks orientation and starts ExportThread with the chosen format behind a
	 * progress dialog.
	 */
	public static void exportInBackground(final VhfList vhfList, final String exportToDirectory, final String exportToFile, final int exportFormat)
	{
		Log.i("AAA", exportToDirectory + "   " + exportToFile + ", " + exportFormat);
		ActivityHelper.lockOrientation(vhfList);
		final ProgressDlg progressDlg = ProgressDlg.showWithoutListener(vhfList, vhfList.getString(R.string.dialogs_Exporting), vhfList.getString(R.string.dialogs_PleaseWait), vhfList.hideUi);
		new ExportThread(vhfList, exportToDirectory, exportToFile, exportFormat, progressDlg).start();
	}
	
	/**
	 * Writes the stations in the current export scope as "country;icao;frequency;type" lines, the
	 * same four-field layout that importCorrectionsCsv reads. The scope comes from
	 * countryCodeForExport and icaoCodeForExport plus the search string. Returns OK, or ERROR on a
	 * file or database failure.
	 */
	public static OperationResult exportVhfsToCsv(VhfList vhfList, String exportToDirectory, String exportToFile)
	{
		String fileName = exportToFile;
		// Only ".csv" or ".CSV" endings count. "list.Csv" becomes "list.Csv.csv".
		if (!(fileName.endsWith(".csv") || fileName.endsWith(".CSV"))) fileName += ".csv";
		
		VhfStation station;
		File exportFile = new File(exportToDirectory + "/" + fileName);

		//create
		FileOutputStream exportFileStream;
		try
		{
			exportFileStream = new FileOutputStream(exportFile, false);
		} catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			return new OperationResult(vhfList.getString(R.string.dialogs_FileOpenError), OperationResult.ERROR);
		}		
				
		//open db
		final NavDatabase db = new NavDatabase();
		// If the database fails to open, the already created output file is closed before
		// returning the error.
		if (!db.open(null, true))
		{
			try
			{
				exportFileStream.close();
			} catch (IOException ignored)
			{			}
			return new OperationResult(vhfList.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
		}	
		
		//query
		final Cursor cursor = db.query(vhfList.countryCodeForExport, vhfList.icaoCodeForExport, true, false, vhfList.searchString);
		if (cursor != null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				station  = new VhfStation();
				NavDatabase.fillStation(station, cursor);			

				//write station
				byte[] buffer = (station.countryCode + ";" + station.icaoCode + ";" + station.frequency + ";" + station.type + "\n").getBytes();

				// On the first write failure the file and cursor are closed and ERROR is returned.
				// Lines written before it remain in the file.
				try
				{
					exportFileStream.write(buffer);
				} catch (IOException e1)
				{				
					e1.printStackTrace();

					try
					{
						exportFileStream.close();
					} catch (IOException ignored)
					{			}
					cursor.close();
					return new OperationResult(vhfList.getString(R.string.dialogs_FileWriteError), OperationResult.ERROR);	
				}

				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		
		//close file
		try
		{
			exportFileStream.close();
		} catch (IOException e)
		{			
			e.printStackTrace();
			return new OperationResult(vhfList.getString(R.string.dialogs_FileWriteError), OperationResult.ERROR);
		}
		
		return new OperationResult("", OperationResult.OK);
	}

    /**
     * Writes an XML document with a kml root and a Document element around the stations chosen by
     * the ...ForExport fields. The closing tags are written even when writeVhfs reports failure,
     * so the document stays well formed and only the result is ERROR.
     */
    public final OperationResult writeKmlDocument(final NavDatabase db, final FileOutputStream fileOutputStream)
	{
		XmlSerializer serializer = Xml.newSerializer();

		try
		{
			serializer.setOutput(fileOutputStream, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag("", "kml");
			serializer.startTag("", "Document");
			
			final boolean successWriteVhfs = writeVhfs(db, serializer, this.countryCodeForExport, this.icaoCodeForExport, this.vhfIdForExport);
			OperationResult or = successWriteVhfs ? new OperationResult("", OperationResult.OK) : new OperationResult(this.getString(R.string.dialogs_FileWriteError), OperationResult.ERROR);

			serializer.endTag("", "Document");
			serializer.endTag("", "kml");
			serializer.endDocument();

			return or;
		} catch (Exception e1)
		{
			e1.printStackTrace();
			return new OperationResult(this.getString(R.string.dialogs_FileWriteError), OperationResult.ERROR);
		}
	}
		
	/**
	 * Picks the export scope by precedence: a single station id (not -1), then an ICAO code, then
	 * a country code, otherwise every country in the query. For example, the airport menu passes
	 * ("", "ABCD", -1) and writes one ICAO group.
	 */
	public final boolean writeVhfs(final NavDatabase db, final XmlSerializer serializer, final String countryCode, final String icao, final long vhfId)
	{
		// A missing station, a serializer error, or a station that writePlacemark skips all give
		// false.
		if (vhfId != -1)
		{
			VhfStation station = db.getStation(vhfId);
			if (station != null)
			{
				try
				{
					return writePlacemark(serializer, station);
				} catch (IllegalArgumentException e)
				{
					e.printStackTrace();
					return false;
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
					return false;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					return false;
				}
			} else return false;
		}
		
		if (icao.length() != 0) return writeIcaoGroup(db, serializer, countryCode, icao); 
		if (countryCode.length() != 0) return writeFolder(db, serializer, countryCode); 
				
		// With no scope, one Folder is written for each row of this query, and each Folder runs
		// its own country query.
		Cursor cursor = db.query("", "", false, true, this.searchString);

		if (cursor != null)
		{
			try
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					VhfStation station = new VhfStation();
					NavDatabase.fillStation(station, cursor);	

					// The result of writeFolder is ignored here, so this path returns true even
					// when a folder fails.
					writeFolder(db, serializer, station.countryCode);

					cursor.moveToNext();
				}
			} finally
			{
				cursor.close();
			}
		}
		
		return true;
	}

	/**
	 * Writes a Folder named by the country code with open set to 0. Inside it, one ICAO group is
	 * written for each row of a country query. Serializer errors give false, and the cursor is
	 * closed in every case.
	 */
	public final boolean writeFolder(final NavDatabase db, XmlSerializer serializer, final String countryCode)
	{
		boolean result = true;
		Cursor cursor = null;
		
		try
		{
			serializer.startTag("", "Folder");
			serializer.startTag("", "name");
			serializer.text(countryCode);
			serializer.endTag("", "name");
			serializer.startTag("", "open");
			serializer.text("0");
			serializer.endTag("", "open");

			cursor = db.query(countryCode, "", false, true, this.searchString);
			if (cursor != null)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					VhfStation station = new VhfStation();
					NavDatabase.fillStation(station, cursor);
					Log.i("AAA", station.icaoCode);
					
					// Each row's ICAO code gets its own group, which runs a further query for that
					// airport's stations.
					writeIcaoGroup(db, serializer, countryCode, station.icaoCode);

					cursor.moveToNext();
				}
			}

			serializer.endTag("", "Folder");

		} 
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			result = false;
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			result = false;
		} catch (IOException e) 
		{
			e.printStackTrace();
			result = false;
		}
		finally
		{
			if (cursor != null) cursor.close();
		}

		return result;
	}

	/**
	 * Writes an ICAO element with a name child, then a Placemark for each station matching country
	 * and ICAO. An empty countryCode leaves the country unrestricted at the query level, as the
	 * airport export uses it.
	 */
	public final boolean writeIcaoGroup(final NavDatabase db, XmlSerializer serializer, final String countryCode, final String icao)
	{
		boolean result = true;
		Cursor cursor = null;
		
		try
		{
			serializer.startTag("", "ICAO");				
			serializer.startTag("", "name");
			serializer.text(icao);
			serializer.endTag("", "name");		

			//query VHF stations
			cursor = db.query(countryCode, icao, false, true, this.searchString);
			if (cursor != null)
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					VhfStation station  = new VhfStation();
					NavDatabase.fillStation(station, cursor);	

					// The return value is ignored, so stations that writePlacemark declines simply
					// do not appear in the group.
					writePlacemark(serializer, station);

					cursor.moveToNext();
				}
			}

			serializer.endTag("", "ICAO");
		} 
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			result = false;
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			result = false;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			result = false;
		}
		finally
		{
			if (cursor != null) cursor.close();
		}

		return result;
	}
	
	/**
	 * Writes one station as a Placemark with VHFType, countryCode, icaoCode, frequency, name (the
	 * call sign), issueDate and issueType children. These are the tag names importKmlFile reads
	 * back. Stations with issueType 1 are written only for whitelisted licences; otherwise nothing
	 * is written and false is returned.
	 */
	public static boolean writePlacemark(XmlSerializer serializer, VhfStation station) throws IOException
	{
		String temp;
		int issueType = station.issueType;
		
		if (LicenceManager.isWhitelisted() || (issueType != 1))
		{
	    	serializer.startTag("", "Placemark");

	    	serializer.startTag("", "VHFType");
	    	temp = station.type + "";
	    	serializer.text(temp);
	    	serializer.endTag("", "VHFType");

	    	serializer.startTag("", "countryCode");
	    	temp = station.countryCode;
	    	serializer.text(temp);
	    	serializer.endTag("", "countryCode");

	    	serializer.startTag("", "icaoCode");
	    	temp = station.icaoCode;
	    	serializer.text(temp);
	    	serializer.endTag("", "icaoCode");

	    	serializer.startTag("", "frequency");
	    	temp = station.frequency;
	    	serializer.text(temp);
	    	serializer.endTag("", "frequency");

	    	serializer.startTag("", "name");
	    	temp = station.callSign;
	    	serializer.text(temp);
	    	serializer.endTag("", "name");

	    	serializer.startTag("", "issueDate");
	    	temp = station.issueDate + "";
	    	serializer.text(temp);            	
	    	serializer.endTag("", "issueDate");

	    	serializer.startTag("", "issueType");
	    	serializer.text(station.issueType + "");            	
	    	serializer.endTag("", "issueType");

	    	serializer.endTag("", "Placemark");		
	    	
	    	return true;
		} 
		
		return false;
	}	

	public static void importVhfsInBackground(final VhfList vhfList, final String importFromDir, final String file, final boolean overwrite)
	{
		final String name = file.toLowerCase();

		//import
		if (name.endsWith(".gic"))
		{
			// Only files ending in ".gic" (any case) start an import. Any other name returns
			// without feedback.
			ActivityHelper.lockOrientation(vhfList);
			final ProgressDlg progressDlg = ProgressDlg.showWithoutListener(vhfList, vhfList.getString(R.string.dialogs_Importing), vhfList.getString(R.string.dialogs_PleaseWait), vhfList.hideUi);
			new ImportThread(vhfList, importFromDir, file, overwrite, progressDlg).start();
		}
	}

	/**
	 * Starts setting default VHFs from a CSV file. Only names ending in ".csv" (any case) start
	 * VhfImportThread; any other name returns without feedback.
	 */
	public static void importDefaultVhfsInBackground(final VhfList vhfList, final String importFromDir, final String file)
	{
		final String name = file.toLowerCase();

		//import
		if (name.endsWith(".csv"))
		{
			ActivityHelper.lockOrientation(vhfList);
			final ProgressDlg progressDlg = ProgressDlg.showWithoutListener(vhfList, vhfList.getString(R.string.vhfList_SetingDefaultVHF), vhfList.getString(R.string.dialogs_PleaseWait), vhfList.hideUi);
			new VhfImportThread(vhfList, importFromDir, file, progressDlg).start();
		}
	}

	/**
	 * Parses a file in writePlacemark's format and saves each Placemark as a station. Returns how
	 * many saves succeeded.
	 */
	public static int importKmlFile(VhfList vhfList, final NavDatabase db, String exportToDirectory, String exportToFile, final boolean overwrite) throws IOException, XmlPullParserException
	{
		// import_date, computed below, is the file's modification time in whole days since the
		// epoch. For example, 1,728,000,000,000 ms divided by 86,400,000 gives day 20000.
		File exportFile = new File(exportToDirectory + "/" + exportToFile);
		InputStream in_s;
		
		//days since epoch
		int import_date = (int)(exportFile.lastModified() / 86400000L);
		
		//xml parsing
		int eventType;		
		// tagHierarchy mirrors the stack of open elements, so a TEXT event is assigned to the
		// innermost open tag.
		ArrayList<String> tagHierarchy = new ArrayList<String>();
		int placemarkNestingLevel = 0;
		
		int addedVHFs = 0;
		int[] retId;
		String tagName;
		VhfStation station = null;

		in_s = new FileInputStream(exportFile);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in_s, null);
		  
		eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) 
		{
		    switch (eventType) 
		    {
		        case XmlPullParser.START_TAG:
		        	//begin tag
		        	tagName = parser.getName();
		        	
		        	//add to hierarchy
		        	tagHierarchy.add(tagName);
		        		
		        	//detect placemark tag
			    	if (tagName.compareToIgnoreCase("Placemark") == 0)
			    	{
			    		station = new VhfStation();
			    		// A non-zero nesting level means text events now fill the station created
			    		// here.
			    		placemarkNestingLevel = 1;
			    	}
			    	
		            break;
		            
		        case XmlPullParser.END_TAG:
			    	if (parser.getName().compareToIgnoreCase("Placemark") == 0)
			    	{
			    		// Whatever issueType and issueDate the file holds, every imported station
			    		// is stamped with type 4 and the file's day number before saving.
			    		station.issueType = 4;
			    		station.issueDate = import_date;
			    		
			    		//an existing station is kept unless overwrite is set and it can be replaced
			    		boolean exists = false; 
			    		retId = new int[1];
			    		// A station counts as a match when country, ICAO, frequency and type all
			    		// agree. Without overwrite a match is skipped, and a match whose id has no
			    		// row index is also skipped.
			    		if (db.findExisting(station.countryCode, station.icaoCode, station.frequency, station.type, retId) > 0)
			    		{
			    			// With overwrite set and a valid row, the stored station is updated in place.
			    			exists = !overwrite || (db.getRowIndex(retId[0]) < 0);
			    			station.id = retId[0];
			    		}
			    		
			    		if (!exists) 
			    		{
			    			boolean success = db.saveStation(station);
			    			if (success) addedVHFs++;
			    		}
			    		
			    		// The database is reopened after every 1000th successful save. While
			    		// addedVHFs is still 0, this also happens after each Placemark.
			    		if ((addedVHFs % 1000) == 0)
		    			{
			    			db.close();
			    			db.open(null, false);
		    			}
			    		
			    		placemarkNestingLevel = 0;
			    	}
		        	// Removing the last entry keeps tagHierarchy in step with the closing tag.
		        	tagHierarchy.remove(tagHierarchy.size() - 1);
		            break;
		            
		        // Text is applied only inside a Placemark, to the field named by the innermost
		        // tag, compared case-insensitively.
		        case XmlPullParser.TEXT:
		            String text = parser.getText();
		            tagName = tagHierarchy.get(tagHierarchy.size() - 1);
		            
		            if (placemarkNestingLevel != 0)
		            {
				    	if (tagName.compareToIgnoreCase("VHFType") == 0)
				    	{
				    		// Non-numeric VHFType, issueDate or issueType text throws
				    		// NumberFormatException out of this method. Stations saved earlier
				    		// stay saved.
				    		station.type = Integer.valueOf(text);
				    	}		             	

				    	if (tagName.compareToIgnoreCase("countryCode") == 0)
				    	{
				    		station.countryCode = text;
				    	}	

				    	if (tagName.compareToIgnoreCase("icaoCode") == 0)
				    	{
				    		station.icaoCode = text;
				    	}	

				    	if (tagName.compareToIgnoreCase("frequency") == 0)
				    	{
				    		station.frequency = text;
				    	}	

				    	if (tagName.compareToIgnoreCase("name") == 0)
				    	{
				    		station.callSign = text;
				    	}	

				    	if (tagName.compareToIgnoreCase("issueDate") == 0)
				    	{
				    		station.issueDate = Integer.valueOf(text);
				    	}	

				    	if (tagName.compareToIgnoreCase("issueType") == 0)
				    	{
				    		station.issueType = Integer.valueOf(text);
				    	}	
		            }
		            break;
		    }
		    eventType = parser.next();
		}
		
		in_s.close();

		return addedVHFs;
	}

   /**
    * Runs off the UI thread. For each selected row it checks the row against the database through
    * getDbIdAt, removes it from the adapter's list and counts it. The count goes back in the
    * OperationResult.
    */
   public static OperationResult deleteSelectedInBackground(VhfList vhfList)
   {
		int rowIndex;
		int deleted;
   		
   		//open db
   		final NavDatabase db = new NavDatabase();
   		if (!db.open(null, true))
   		{
   			return new OperationResult(vhfList.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
   		}
   		
   		deleted = 0;
   		final ArrayList<VhfListItem> items = vhfList.adapter.getItems();
   		if (items != null)
   		{
   			// Walks backwards so that removing a row does not shift the unvisited rows. With rows
   			// 2 and 5 selected, removing 5 first leaves row 2 at index 2.
   			for (int i=items.size()-1; i>=0; i--)
   			{
   				VhfListItem item = items.get(i);
   				// The BACK row has no data, so it is never affected.
   				if ((item.data == null) || !item.isSelected) continue;
   				rowIndex = vhfList.getDbIdAt(db, items, i);
   				// A negative value stops the loop with an error. Rows removed before that point
   				// stay removed from the list.
   				if (rowIndex < 0)
   				{
   					db.close();
   					return new OperationResult(vhfList.getString(R.string.dialogs_DeletingError), OperationResult.ERROR);
   				}
   				deleted += 1;
   				items.remove(i);
   			}
   		}

   		//close
   		db.close();
   		
   		return new OperationResult(0, "", deleted);
   }
   
   /**
    * Returns a database value for the row at index, chosen by level: the station count of a
    * country (level 0), the station count of an ICAO code (level 1), or the station's row index
    * (level 2). Any other level gives -1, which callers treat as an error.
    */
   public final int getDbIdAt(final NavDatabase db, final ArrayList<VhfListItem> items, final int index)
   {
	   switch (this.directoryLevel)
	   {
   		case 0:
   			CountryItem country = (CountryItem)items.get(index).data;
   			return db.countByCountry(country.code, false);
   			
   		case 1:
   			AirportItem airport = (AirportItem) items.get(index).data;
   			return db.countByIcao(airport.code);
   			
   		case 2:
   			VhfStation station = (VhfStation)items.get(index).data;
   			return db.getRowIndex(station.id);
   			
   		default:
   			return -1;
	   }
   }
	
	/**
	 * Stores the export target in fields before opening the picker, because the picker's result
	 * callback runs later and the writers read these fields rather than parameters.
	 */
	public final void launchExportFile(int vhfId, String countryCode, String icaoCode)
	{
		this.vhfIdForExport = vhfId;
		this.countryCodeForExport = countryCode;
		this.icaoCodeForExport = icaoCode;
		
		//Open file dialog
		Intent intent = new Intent(this, FileOpenActivity.class);
		intent.putExtra("Type", 6);
		this.exportActivityLauncher.launch(intent, null); 
	}
	
	/**
	 * Same as launchExportFile, but the picker result goes to the default-VHF export callback.
	 */
	public final void launchExportDefaultFile(int vhfId, String countryCode, String icaoCode)
	{
		this.vhfIdForExport = vhfId;
		this.countryCodeForExport = countryCode;
		this.icaoCodeForExport = icaoCode;

		//Open file dialog
		Intent intent = new Intent(this, FileOpenActivity.class);
		intent.putExtra("Type", 13);
		this.exportDefaultVhfsLauncher.launch(intent, null); 
	}

	/**
	 * Handles a choice from the options dialog. The "Type" extra tells FileOpenActivity which kind
	 * of file dialog to show, and each import or export choice uses its own launcher.
	 */
	public static void handleOptionsMenuAction(VhfList list, int itemId)
	{
		Intent intent;

		switch (itemId)
		{
			// A new station is pre-filled with the current place: nothing at level 0, the country
			// at level 1, and at level 2 the airport together with prevFilterCountryCode.
			case R.id.addItem:
			{
				String countryCode;
				String icao;
				if (list.directoryLevel == 0)
				{
					countryCode = "";
					icao = "";
				} else if (list.directoryLevel == 1)
				{
					countryCode = list.filterCountryCode;
					icao = "";
				} else if (list.directoryLevel == 2)
				{
					countryCode = list.prevFilterCountryCode;
					icao = list.filterICAO;
				} else break;

				// The current scroll position is captured so the restore callback can put the list
				// back after the dialog closes.
				final ScrollState scrollState = ScrollState.capture(list.recyclerView, list.layoutManager);
				final VhfEditDialog dlg = new VhfEditDialog(list, countryCode, icao, list.hideUi, new VhfListRestoreCallback(list, scrollState));
				if (!list.isFinishing()) dlg.show();
				break;
			}
			case R.id.exportVHF:
				list.launchExportFile(-1, list.filterCountryCode, list.filterICAO);
				break;
			case R.id.goBack:
				list.goBack();
				break;
			case R.id.importDefVHF:
				intent = new Intent(list, FileOpenActivity.class);
				intent.putExtra("Type", 14);
				list.importDefaultVhfsLauncher.launch(intent, null);
				break;
			case R.id.importVHF:
				intent = new Intent(list, FileOpenActivity.class);
				intent.putExtra("Type", 7);
				list.importActivityLauncher.launch(intent, null);
				break;
			default:
				break;
		}
	}

	/**
	 * Fills the directory caption for the level. A country name the database cannot supply stays
	 * empty, so the text still reads "prefix XX - ".
	 */
	public static void updateDirectoryInfo(VhfList list)
	{
		final TitleBarView titleBar = list.findViewById(R.id.titleBar);
		final TextView directoryInfo = list.findViewById(R.id.directoryInfo);
		String countryName = "";
		StringBuilder builder;
		NavDatabase db;

		switch (list.directoryLevel)
		{
			case 0:
				directoryInfo.setText(R.string.vhfList_Countries);
				titleBar.setName(R.string.vhfList_Heading);
				break;
			case 1:
				builder = new StringBuilder().append(list.getString(R.string.vhfList_AirportsAt)).append(" ")
						.append(list.filterCountryCode).append(" - ");
				db = new NavDatabase();
				if (db.open())
				{
					countryName = db.getCountryName(list.filterCountryCode);
					db.close();
				}
				directoryInfo.setText(builder.append(countryName).toString());
				titleBar.setName(R.string.vhfList_Heading);
				break;
			// Level 2 names country and airport, for example "prefix XX - name / ABCD", using
			// prevFilterCountryCode as the loaders do.
			case 2:
				builder = new StringBuilder().append(list.getString(R.string.vhfList_VHFsAt)).append(" ")
						.append(list.prevFilterCountryCode).append(" - ");
				db = new NavDatabase();
				if (db.open())
				{
					countryName = db.getCountryName(list.prevFilterCountryCode);
					db.close();
				}
				directoryInfo.setText(builder.append(countryName).append(" / ").append(list.filterICAO).toString());
				titleBar.setName(R.string.vhfList_Heading);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Carries out a context-menu choice for the row at listBoxIndex. Delete and delete-selected
	 * ask for confirmation, changes to stored data run on threads behind progress dialogs, and
	 * exports go through launchExportFile or launchExportDefaultFile.
	 */
	public static void handleMenuAction(final VhfList list, final int menuItemId, final int listBoxIndex)
	{
		AirportItem airport;
		VhfStation station;
		ConfirmDialog confirmDialog;
		
		final ArrayList<VhfListItem> items = list.adapter.getItems();
		if (items == null) return;
		final VhfListItem item = items.get(listBoxIndex);
		
		switch (menuItemId)
		{
			// Sends the row's station to the Garmin radio: false sets the standby frequency, true
			// the active one.
			case MENUITEM_SET_STANDBY:
				station = (VhfStation)item.data;
				new GarminRadioController().sendRadioCommand(list, station, false);
				break;
			case MENUITEM_SET_ACTIVE:
				station = (VhfStation)item.data;
				new GarminRadioController().sendRadioCommand(list, station, true);
				break;

			case MENUITEM_DELETE:
				confirmDialog = new ConfirmDialog(list, new VhfListCancelListener(list), new VhfListDeleteConfirmListener(list, listBoxIndex), list.hideUi);
				confirmDialog.setTitle(R.string.dialogs_Delete);
				confirmDialog.setMessageResource(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
				confirmDialog.setIconResource(R.drawable.icon_stop_red);
				if (!list.isFinishing()) confirmDialog.show();
				break;
				
			// Country rows export by country code, airport rows by ICAO code with an empty
			// country, and station rows by id. writeVhfs gives the id the highest precedence, so a
			// station export writes only that station.
			case MENUITEM_EXPORT:
				if (item == null) return;
				if (item.data == null) return;
				
				try
				{
					switch (item.itemType)
					{
						case VhfListAdapter.COUNTRY:
							CountryItem countryItem = (CountryItem)item.data;
							list.launchExportFile(-1, countryItem.code, "");
							break;
						case VhfListAdapter.AIRPORT:
							airport = (AirportItem)item.data;
							list.launchExportFile(-1, "", airport.code);
							break;
						case VhfListAdapter.VHF:
							station = (VhfStation)item.data;
							list.launchExportFile(station.id, "", "");
							break;
						default:
							return;
					}
				} catch (Exception ignored)
				{}
				break;
				
			case MENUITEM_EXPORT_DEFAULT:
				if ((item != null) && (item.data != null))
				{
					try
					{
						switch (list.directoryLevel)
						{
							case 0: 
								CountryItem countryItem = (CountryItem)item.data;
								list.launchExportDefaultFile(-1, countryItem.code, "");
								return;
							case 1: 
								airport = (AirportItem)item.data;
								// At level 1 the default export passes the current country
								// together with the airport code.
								list.launchExportDefaultFile(-1, list.filterCountryCode, airport.code);
								return;
							case 2: 
								station = (VhfStation)item.data;
								String countryCode = list.filterCountryCode;
								String icaoCode = list.filterICAO;
								list.launchExportDefaultFile(station.id, countryCode, icaoCode);
								return;
							default:
								return;
						}
					} catch (Exception e)
					{
						// Any failure while launching this export is rethrown unchecked.
						throw new RuntimeException(e);
					}
				}
				//without item data continues as delete selected

			case MENUITEM_DELETE_SEL:
				list.showDeleteConfirmDialog();
				break;
				
			// Acts only at the country level. Writes one correction line per station of the
			// country (within the current search) to vhfCorrections_<code>.csv in the app's temp
			// folder. Empty lines from formatFrequencyLine are skipped, and failed writes are
			// logged while the loop goes on.
			case MENUITEM_EXPORT_CORR:				
				if (list.directoryLevel == 0)
				{
					String countryCode = ((CountryItem)item.data).code;
					
					NavDatabase db = new NavDatabase();
					if (!db.open(null, true))
					{
						InfoDialogManager.showToast(Toast.LENGTH_LONG, list, list.getString(R.string.dialogs_DatabaseOpeningError));
						return;
					}

					Cursor cursor = db.query(countryCode, "", false, false, list.searchString);
					if (cursor != null)
					{
						//local temp dir
						new File(DataFolders.getTempDir()).mkdirs();
						File file = new File(DataFolders.getTempDir() + "/vhfCorrections_" + countryCode + ".csv"); 
						FileOutputStream fileOutputStream;

						try
						{
							fileOutputStream = new FileOutputStream(file, false);
						} catch (FileNotFoundException e1)
						{
							e1.printStackTrace();
							
							db.close();							

							InfoDialogManager.showToast(Toast.LENGTH_LONG, list, list.getString(R.string.dialogs_FileOpenError));
							return;
						}
	
						cursor.moveToFirst();
						while (!cursor.isAfterLast())
						{
							station  = new VhfStation();
							NavDatabase.fillStation(station, cursor);	
	
							//get corrections
							String data = NavItemExporter.formatFrequencyLine(station, countryCode);	
							
							//save
							if (data.length() != 0)
							{
								byte[] buffer = data.getBytes();
								try
								{
									fileOutputStream.write(buffer);
								} catch (IOException e1)
								{
									e1.printStackTrace();
								}
							}
	
							cursor.moveToNext();
						}
						cursor.close();
	
						//close file
						AppUtils.flushAndClose(fileOutputStream);
					}
	
					// The "Exported" toast is shown whenever the database opened and the file
					// could be created. It also shows when the query returned no cursor.
					InfoDialogManager.showToast(Toast.LENGTH_LONG, list, list.getString(R.string.dialogs_Exported));
					db.close();	
				}
				break;
				
			case MENUITEM_SET_DEFAULT:
				if (item.itemType != VhfListAdapter.VHF) return;
				if (item.data == null) return;
				station = (VhfStation)item.data;
				// The in-memory station is marked default before SaveVhfThread runs, so the thread
				// saves the station with that priority.
				station.priority = VhfStation.PRIORITY_DEFAULT;

				ActivityHelper.lockOrientation(list);
				final ProgressDlg progressDlg = ProgressDlg.showWithoutListener(list, list.getString(R.string.vhfList_SetingDefaultVHF), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
				new SaveVhfThread(list, station, progressDlg).start();
				break;
				
			// Unlike set-default, the station is passed to UpdateVhfThread with its priority
			// unchanged here.
			case MENUITEM_REMOVE_DEFAULT:
				if (item.itemType != VhfListAdapter.VHF) return;
				if (item.data == null) return;
				station = (VhfStation)item.data;

				ActivityHelper.lockOrientation(list);
				final ProgressDlg removeProgressDlg = ProgressDlg.showWithoutListener(list, list.getString(R.string.vhfList_RemovingDefaultVHF), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
				new UpdateVhfThread(list, station, removeProgressDlg).start();				
				break;
		}
	}
	
	/**
	 * The selection bar is shown while at least one row is selected and hidden at zero.
	 */
	public static void updateSelectionLayout(VhfList list, int selectedCount)
	{
		if (selectedCount <= 0) 
		{
			((LinearLayout)list.findViewById(R.id.layoutSelection)).setVisibility(View.GONE);
		}
		else
		{
			((LinearLayout)list.findViewById(R.id.layoutSelection)).setVisibility(View.VISIBLE);
		}
	}

	// Hide keyboard; HideKeyboardRunnable catches the exception when no view has focus
	public final void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() returns null when no view has focus, and then this line throws
		// NullPointerException.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Deletes the stations behind one list row: every station of the country (level 0) or of the
	 * airport (level 1), or the station itself (level 2). Returns how many stations were deleted.
	 */
	public final int deleteFromDatabase(final NavDatabase db, final ArrayList<VhfListItem> items, final int index)
	{
		// A station row deletes just itself and counts 1 or 0. Levels outside 0 to 2 delete
		// nothing.
		if (this.directoryLevel == 2)
			return db.deleteStation((VhfStation) items.get(index).data) ? 1 : 0;
		if (this.directoryLevel != 0 && this.directoryLevel != 1)
			return 0;
		// Level 0 takes the country from the row with an empty ICAO code. Level 1 takes the
		// current filterCountryCode with the row's airport code.
		final String countryCode = (this.directoryLevel == 0) ? ((CountryItem) items.get(index).data).code : this.filterCountryCode;
		final String icao = (this.directoryLevel == 0) ? "" : ((AirportItem) items.get(index).data).code;
		int cnt = 0;
		Cursor c = db.query(countryCode, icao, true, false, "");
		if (c == null) return 0;
		// A fresh cursor is positioned before the first row, so moveToNext visits every row
		// starting with the first.
		while (c.moveToNext())
		{
			// Each row's _id is used to load the full station, because deleteStation takes a
			// VhfStation. Only successful deletions are counted.
			VhfStation station = db.getStation(c.getInt(c.getColumnIndexOrThrow("_id")));
			if ((station != null) && db.deleteStation(station)) cnt++;
		}
		c.close();
		return cnt;
	}
}
