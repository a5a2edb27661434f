/*
 * Shows navigation items and folders from the database as a list screen where the user opens
 * folders, goes back, selects rows by swiping, searches, sorts and acts on items through a custom
 * context menu. One list, navItemList, backs the NavItemListAdapter, the click handlers and the
 * context menu, so every position passed around indexes into it. Selection flags live on the items
 * while the selected count lives in mSwipeDetector. Filling the history runs on a plain thread
 * that reports through handlerProgress while a progress dialog is shown. On rotation the list,
 * directory, level, content type and swipe detector are handed over in a SavedState.
 */
package gps.ils.vor.glasscockpit.activities;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.data.notam.NotamQuery;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.NearestDlg;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.SearchWhat;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.FIFRenderer;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class NavItemList extends ListActivity {

	/**
	 * Progress dialog shown while a thread is working
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * If we started activity from outside, we will keep file name for import
	 */
	private String mFileForImport = "";
	/**
	 * Text to find at last search; used to display result
	 */
	private String mLastSearchedString = "";
	/**
	 * The current directory - used to go inside and back
	 */
	private String mCurrentDirectory = "";
	/**
	 * Currently displayed directory level
	 */
	private int mDirectoryLevel = 0;
	/**
	 * Sort mode: 0 by name, 1 by distance, and any other value checks the text-search radio
	 * button. onFindPressed sets 2, and setSortByRadio turns 1 back into 0 when there is no GPS
	 * fix.
	 */
	private int mSortBy = 0;
	/**
	 * The feature is forbidden at some 'pages' of list; inits as false
	 */
	private boolean mEnableShowInMap = false;
	/**
	 * When true, non-folder rows get a clickable icon area that opens the navigate menu, and the
	 * context menu's navigate entry is enabled.
	 */
	private boolean mShowNAVInMenu = false;
	/**
	 * Chooses what the find button does: true searches inside the shown list, false runs a text
	 * search thread around the current position.
	 */
	private boolean mUseListSearching = false;
	/**
	 * Type of item content
	 */
	private int mContentType = 0;
	/**
	 * Holds the gesture of the last touch (left-right, right-left or neither) and the number of
	 * selected rows. onListItemClick reads the gesture to choose between editing, selecting and
	 * opening, and the detector is carried over rotation in SavedState.
	 */
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	/**
	 * Passed on to the message and licence dialogs opened from this screen.
	 */
	private boolean mHideUI = false;
	/**
	 * Current days for issue date logic
	 */
	private int mCurrentDays = -1;
	/**
	 * Row layout used both by the adapter constructor and when getView inflates a new row, so the
	 * two always agree.
	 */
	private int rowID = R.layout.row;
	/**
	 * Direction arrows are drawn north up
	 */
	private boolean mDirNorthUp = true;
	/**
	 * Backs the adapter and every position index in this class. The same instance, not a copy, is
	 * put into SavedState on rotation. The capacity of 256 is only the starting size.
	 */
	private ArrayList<NavListItem> navItemList = new ArrayList<NavListItem>(256);

	/**
	 * Builds and opens the context menu of the item at given position
	 */
	public void onCreateCustomContextMenu(int position) {
		// position must be a valid index into navItemList, because the item is read before any
		// branch is chosen.
		NavListItem item = navItemList.get(position);
		CustomMenu menu = new CustomMenu(this);
		menu.setType(1);
		menu.setInteligentLandscape(true);
		// The availability flags are worked out once, before the menu is built, and then only
		// switch entries between enabled and disabled.
		boolean editPossible = isEditPossible();
		boolean renameFolderPossible = isRenameFolderPossible(item.Name);
		isPastePossible();
		boolean sharePossible = isSharePossible(item.Name);
		// With no swiped selection the menu acts on the item at position. Otherwise it offers bulk
		// actions for the selected rows, and the item is used for nothing more.
		if (mSwipeDetector.GetSelectedNum() == 0) {
			menu.setRootTitle(item.Name);
			if (item.ItemType == 100) {
				// Folder
				menu.addMenuItem(10023, -1, getString(R.string.ContextMenu_Open), "", R.drawable.icon_open_folder_white);
				menu.addMenuItem(10010, -1, getString(R.string.NavItemList_OpenFolderWithSubfolders), "",
						R.drawable.icon_open_folder_subfolders_white);
				menu.addMenuItem(10003, -1, getString(R.string.ContextMenu_Rename), "", R.drawable.icon_edit_white)
						.setEnabled(renameFolderPossible);
				menu.addMenuItem(10019, -1, getString(R.string.NavItemList_ChangeAllItemsInside), "",
						R.drawable.icon_change_all_items_inside_white).setEnabled(renameFolderPossible);
				menu.addMenuItem(10045, -1, getString(R.string.navItemList_Create_PDF_Folders), "",
						R.drawable.icon_new_folders_white).setEnabled(isCreatePDFPossible(item.Name));
				menu.addMenuItem(10046, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
				// These entries pass the id of the earlier delete entry (10046) as their second
				// argument instead of -1, which links the far-item delete and the plain delete to
				// it.
				menu.addMenuItem(10009, 10046, getString(R.string.NavItemList_DeleteFar), "",
						R.drawable.icon_delete_far_items);
				menu.addMenuItem(10004, 10046, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
				menu.addMenuItem(10013, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
				menu.addMenuItem(10027, -1, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
				if (FIFLicence.IsPetrLicence()) {
					menu.addMenuItem(10017, -1, getString(R.string.ContextMenu_Export) + " correction.csv", "",
							R.drawable.icon_database_white);
				}
			} else if (item.ItemType == 101) {
				// Go back item
				menu.setColumnNum(2, 2);
			} else {
				menu.addMenuItem(10033, -1, getString(R.string.mainmenu_n_navigate), "",
						R.drawable.icon_navigate_white).setEnabled(mShowNAVInMenu);
				addNavMenu(menu, item, 10033);
				menu.addMenuItem(10034, -1, getString(R.string.navitemlistmenu_n_nearestMenu), "",
						R.drawable.icon_nearest_radar_red);
				menu.addMenuItem(10036, 10034, getString(R.string.mainmenu_n_nearestWithOptions), "",
						R.drawable.icon_nearest_options_color);
				menu.addMenuItem(10018, 10034, getString(R.string.ContextMenu_METARsAround), "",
						R.drawable.icon_nearest_metars_blue);
				menu.addMenuItem(10012, -1, getString(R.string.ContextMenu_VHF), "", R.drawable.icon_nearest_vhf);
				menu.addMenuItem(10015, -1, getString(R.string.ContextMenu_PDF), "", R.drawable.icon_nearest_pdf);
				// NOTAM is enabled only when the trimmed ICAO code has exactly four characters.
				// For example " ABCD " trims to "ABCD" and is enabled, while an empty code is not.
				menu.addMenuItem(10048, -1, getString(R.string.ContextMenu_Notam), "", R.drawable.icon_notam_light)
						.setEnabled(item.ICAO.trim().length() == 4);
				menu.addMenuItem(10031, -1, getString(R.string.ContextMenu_Edit), "",
						R.drawable.icon_edit_root_white);
				menu.addMenuItem(10001, 10031, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white)
						.setEnabled(true);
				menu.addMenuItem(10005, 10031, getString(R.string.ContextMenu_Copy), "", R.drawable.icon_copy_white)
						.setEnabled(sharePossible);
				menu.addMenuItem(10029, 10031, getString(R.string.ContextMenu_SelectAll), "",
						R.drawable.icon_select_all_white).setEnabled(editPossible);
				menu.addMenuItem(10000, 10031, getString(R.string.ContextMenu_Delete), "",
						R.drawable.icon_delete_red);
				menu.addMenuItem(10035, -1, getString(R.string.mainmenu_n_tools1), "", R.drawable.icon_tools_white);
				menu.addMenuItem(10014, 10035, getString(R.string.NavItemList_SR_SS_Calculator), "",
						R.drawable.icon_sunrise_sunset_yellow);
				menu.addMenuItem(10011, 10035, getString(R.string.NavItemList_SetCoordToSimulator), "",
						R.drawable.icon_flight_sim_white);
				menu.addMenuItem(10024, 10035, getString(R.string.ContextMenu_ShowInMap), "",
						R.drawable.icon_show_at_map_centre_white).setEnabled(mEnableShowInMap);
				menu.addMenuItem(10028, 10035, getString(R.string.ContextMenu_SendCoordinates), "",
						R.drawable.icon_show_in_another_app_white);
				menu.addMenuItem(10021, 10035, getString(R.string.navItemList_OpenFolder), "",
						R.drawable.icon_folder_white).setEnabled(enableOpenFolder());
				menu.addMenuItem(10047, 10035, getString(R.string.mainmenu_n_densityAltitude), "",
						R.drawable.icon_density_alt_white);
				menu.addMenuItem(10032, -1, getString(R.string.ContextMenu_Share), "",
						R.drawable.icon_share_filled_white).setEnabled(sharePossible);
				// These entries reuse ids 10013 and 10027 from the folder branch, but here they
				// are linked to the share entry 10032.
				menu.addMenuItem(10013, 10032, getString(R.string.ContextMenu_Export), "",
						R.drawable.icon_export_white);
				menu.addMenuItem(10027, 10032, getString(R.string.ContextMenu_Send), "",
						R.drawable.icon_share_white);
			}
		} else {
			// Some items are selected
			if (mSwipeDetector.GetSelectedNum() == 1) {
				menu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
			} else {
				menu.setRootTitle(Tools.GetSelectedItemsMenu(this, -1, mSwipeDetector.GetSelectedNum()));
			}
			menu.addMenuItem(10029, -1, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
			menu.addMenuItem(10042, -1, getString(R.string.ContextMenu_InvertSelection), "",
					R.drawable.icon_invert_selection);
			menu.addMenuItem(10032, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white)
					.setEnabled(sharePossible);
			// Bulk export and send use their own ids, 10025 and 10026, not the single-item ids
			// 10013 and 10027.
			menu.addMenuItem(10025, 10032, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
			menu.addMenuItem(10026, 10032, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
			menu.addMenuItem(10022, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
		}
		// A menu with no entries is not opened. The go-back branch adds no entries of its own.
		if (menu.getItemNum() <= 0) {
			return;
		}
		openCustomContextCustomMenu(menu, position);
	}

	public void onDeleteSelectedPressed(View view) {
		DeleteSelectedVORILS();
	}

	public void onExportSelectedPressed(View view) {
		exportSelected();
	}

	public void onFindPressed(View view) {
		if (mUseListSearching) {
			FindItemAndSetVisible();
		} else {
			HideKeyboard();
			SearchWhat what = new SearchWhat();
			what.fillAlltrue(0.0f);
			what.mFindString = GetTextToFind((EditTextWithDelete) findViewById(R.id.etfind));
			// The search needs at least two characters. "A" is rejected with a toast, while "AB"
			// starts the search.
			if (what.mFindString.length() <= 1) {
				InfoEngine.Toast(this, R.string.error_TextTofind2Characters, 1);
				return;
			}
			// A text search switches the sort mode to 2 and keeps the search term, so the result
			// can be shown with it.
			mSortBy = 2;
			mLastSearchedString = what.mFindString;
			SearchNearestOrTextThread(what, NavigationEngine.currLatitude, NavigationEngine.currLongitude, 0.0f);
		}
	}

	public void onGoBackPressed(View view) {
		HideKeyboard();
		GoBack(false);
	}

	/**
	 * In history content asks to clear the history, otherwise fills the history
	 */
	public void onHistoryPressed(View view) {
		// Content type 4 is the history list. The history is cleared only after OK, and cancel
		// does nothing.
		if (mContentType == 4) {
			MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener() {
				@Override
				public void cancelPressed() {
				}
			}, new MessageDlg.OKListener() {
				@Override
				public void okPressed(String text) {
					ClearHistoryThread();
				}
			}, mHideUI);
			dlg.setTitle(R.string.navItemList_HistoryClear);
			dlg.setMessage(R.string.navItemList_HistoryClearQuestion);
			dlg.setTitleIcon(R.drawable.stop);
			// The dialog is skipped when the activity is already finishing, because showing a
			// window for a finishing activity fails.
			if (!isFinishing()) {
				dlg.show();
			}
		} else {
			FIFActivity.FixCurrentOrientation(this);
			mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox),
					getString(R.string.dialogs_PleaseWait), true);
			new Thread() {
				@Override
				public void run() {
					FIFDatabase database = GetReadOnlyDatabase(2, handlerProgress);
					// If the database could not be opened, the thread ends without sending message
					// 7.
					if (database == null) {
						return;
					}
					FillHistory(database);
					database.Close();
					// Message 7 is sent only after the history is filled and the database is
					// closed.
					Tools.SendMessage(7, 0, handlerProgress, "");
				}
			}.start();
		}
	}

	/**
	 * onImportExternalFilePressed()
	 */
	public void onImportExternalFilePressed( View view ) {
		try {
			File file = new File(mFileForImport);
			String filename0 = file.getPath();
			// The path is split at its last slash. For example "/sdcard/x/a.gpx" gives the folder
			// "/sdcard/x" and the file "a.gpx". A path without a slash imports nothing.
			int slashIndex = mFileForImport.lastIndexOf('/');
			if( slashIndex != -1 ) {
				String folder = filename0.substring(0,slashIndex);
				String filename = filename0.substring(slashIndex+1);
				ImportFileThread(folder,filename,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// In any case close the buttons
		showImportBottomButtons(0);
	}

	/**
	 * Swipe left-right edits or deselects, swipe right-left selects, a click opens or navigates
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		NavListItem item = navItemList.get(position);
		HideKeyboard();
		// Left-right swipe: a selected row is deselected, an unselected item opens the editor, and
		// an unselected folder opens folder editing only if renaming it is allowed. The go-back
		// row ignores the swipe.
		if (mSwipeDetector.getAction() == SwipeDetector.Action.LR) {
			if (!FIFLicence.IsItemTrialFree(position)) {
				FIFLicence.showLicenceDlg(this, this, mHideUI);
				return;
			}
			if (item.ItemType != 101) {
				if (item.mSelected == 1) {
					item.mSelected = 0;
					// Re-binding the same row view through the adapter redraws its background for
					// the new selection state, so the whole list does not need rebuilding.
					listView.getAdapter().getView(position, view, listView);
					mSwipeDetector.DecreaseSelectedNum();
					displayBottomMenu();
				} else if (item.ItemType != 100) {
					editItem(item, position);
				} else if (isRenameFolderPossible(item.Name)) {
					EditFolder(item, position);
				}
			}
		} else if (mSwipeDetector.getAction() == SwipeDetector.Action.RL) {
			if (!FIFLicence.IsItemTrialFree(position)) {
				FIFLicence.showLicenceDlg(this, this, mHideUI);
				return;
			}
			// Right-left swipe only selects. Rows that are already selected and the go-back row
			// are left alone, so the selected count is never raised twice for one row.
			if (item.ItemType != 101 && item.mSelected == 0) {
				item.mSelected = 1;
				listView.getAdapter().getView(position, view, listView);
				mSwipeDetector.IncreaseSelectedNum();
				displayBottomMenu();
			}
		} else {
			int type = item.ItemType;
			// Type 50 skips the folder, back and range checks and goes straight to the licence
			// check and navigation. Any other type must lie between 0 and 10, so type 11 is
			// ignored.
			if (type != 50) {
				if (type == 100) {
					// Without licence only the World database can be opened
					if (!FIFLicence.isLicenceOk() && !item.Name.equalsIgnoreCase("World database")
							&& !mCurrentDirectory.contains("World database")) {
						return;
					}
					GoInsideDirectory(item.Name, false);
					return;
				}
				if (type == 101) {
					GoBack(false);
					return;
				}
				if (type < 0 || type > 10) {
					return;
				}
			}
			if (!FIFLicence.IsItemTrialFree(position)) {
				FIFLicence.showLicenceDlg(this, this, mHideUI);
				return;
			}
			navigate(position, NavItem.IsDirectTo(item.ItemType), false);
		}
	}

	public void onNearestPressed(View view) {
		// -1E06f in either coordinate marks a missing fix, so the nearest search runs only when
		// both coordinates are set.
		if (NavigationEngine.currLatitude != -1E06f && NavigationEngine.currLongitude != -1E06f) {
			ShowNearestAirport();
			return;
		}
		InfoEngine.Toast(this, "No GPS fix", 1);
	}

	public void onOptionMenuPressed(View view) {
		prepareOptionsMenu(false);
	}

	public void onPastePressed(View view) {
		PasteItem();
	}

	public void onPasteWithShiftPressed(View view) {
		PasteWithShift();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The custom menu is built instead. Returning false keeps the system options menu from
		// showing.
		prepareOptionsMenu(true);
		return false;
	}

	/**
	 * Save data for orientation rotation
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Android hands this object back through getLastNonConfigurationInstance after the
		// rotation. mNearestDialog is not filled here and stays null.
		SavedState ss = new SavedState();
		// Current directory
		ss.mCurrentDirectory =mCurrentDirectory;
		ss.mDirectoryLevel =mDirectoryLevel;
		ss.mContentType =mContentType;
		ss.vorilsList = navItemList;
		// And also the swipe detector
		ss.mSwipeDetector = mSwipeDetector;
		return ss;
	}

	public void onSendSelectedPressed(View view) {
		sendSelected();
	}

	public void onSortByDistClick(View view) {
		ReSort(1);
	}

	public void onSortByNameClick(View view) {
		ReSort(0);
	}

	/**
	 * Opens the NOTAM query creator for the ICAO code of the item
	 */
	public void openNotamQueryCreatorActivity(NavListItem item) {
		Intent intent = new Intent(this, NotamQueryCreator.class);
		NotamQuery query = new NotamQuery();
		// The query gets its dates and the item's ICAO code, then travels to the creator as JSON
		// under the extra key. Its result comes back with request code 10109.
		query.setDates();
		query.addCodeToAll(item.ICAO);
		intent.putExtra("NotamQueryCreator.queryKey", NotamQuery.toJson(query));
		startActivityForResult(intent, 10109);
	}

	void setSortByRadio() {
		// Without a GPS fix, sorting by distance is disabled and a distance sort falls back to
		// sorting by name before the radio group is set.
		boolean gpsPosOK = (NavigationEngine.currLatitude != -1E06f && NavigationEngine.currLongitude != -1E06f);
		RadioButton rb = (RadioButton) findViewById(R.id.rbsortbydist);
		if( gpsPosOK ) {
			rb.setEnabled(true);
		}	else {
			// Sorting by distance needs a GPS position
			if(mSortBy == 1) {
				mSortBy = 0;
			}
			rb.setEnabled(false);
		}
		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.searchwhere);
		// 0 checks the name button, 1 the distance button, and every other mode the text-search
		// button.
		switch( mSortBy ) {
		case 0:
			radiogroup.check(R.id.rbsortbyname);
			break;
		case 1:
			radiogroup.check(R.id.rbsortbydist);
			break;
		default:
			radiogroup.check(R.id.rbSortByTextsearch);
			break;
		}
	}

	class CompareVORILS implements Comparator<NavListItem> {
		@Override
		public int compare(NavListItem item, NavListItem item1) {
			// Ordering is left entirely to CompareVIListItems, for example when the list is
			// sorted.
			return CompareVIListItems(item, item1);
		}
	}

	/**
	 * Class NavItemListAdapter
	 */
	class NavItemListAdapter extends ArrayAdapter<NavListItem> {
		/**
		 * Default constructor
		 */
		NavItemListAdapter() {
			// ArrayAdapter keeps a reference to navItemList rather than copying it, so changes to
			// the list reach the adapter directly.
			super(NavItemList.this, rowID, navItemList);
		}

		private void setOnClickListener(RelativeLayout linLay, final int pos) {
			linLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pos is captured when the row is bound. Because the listener is set again on
					// every bind, a recycled row opens the item it currently shows.
					openNavigateMenu(pos);
				}
			});
		}

		/**
		 * getView
		 */
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused as it is. Every view below is therefore set in both
			// branches, so values from an earlier item never remain visible.
			if(row == null) {
				row = getLayoutInflater().inflate(rowID, parent, false);
			}
			NavListItem item = navItemList.get(pos);
			// Just in case
			if(item == null) {
				// The blank or recycled row is returned as it is when the list holds null at this
				// position.
				return(row);
			}
			SwipeDetector.SetBackgroundResource(row,item.mSelected);
			// Do not show on map icon is hidden
			final ImageView noShowMapIcon = (ImageView) row.findViewById(R.id.doNotShowOnMap);
			noShowMapIcon.setVisibility(View.GONE);
			// Label
			TextView labelView = (TextView)row.findViewById(R.id.label);
			labelView.setText( getName(item) );
			// Notes
			TextView notesView = (TextView)row.findViewById(R.id.notes);
			String notes = getNotes(item);
			if( notes.length() == 0 ) {
				notesView.setVisibility(View.GONE);
			} else {
				notesView.setText(notes);
				notesView.setVisibility(View.VISIBLE);
			}
			// ICAO
			TextView icaoView = (TextView)row.findViewById(R.id.icao);
			final String icao = getIcaoCode(item);
			if( icao.length() == 0 ) {
				icaoView.setVisibility(View.GONE);
			} else {
				icaoView.setText(icao);
				icaoView.setVisibility(View.VISIBLE);
			}
			// VHFs
			TextView vhfsView = (TextView)row.findViewById(R.id.vhfs);
			if(item.Info.length() == 0) {
				vhfsView.setVisibility(View.GONE);
			} else {
				vhfsView.setText(item.Info);
				vhfsView.setVisibility(View.VISIBLE);
			}
			// Distance
			ImageView dirIconImage = (ImageView)row.findViewById(R.id.directionicon);
			TextView labelDist = (TextView)row.findViewById(R.id.labeldist);
			// Row font has to be in WHITE
			labelDist.setTextColor(Color.WHITE);
			// Distance is shown only for valid navigation items, rounded to one decimal. For
			// example 12.345 becomes 123.45, rounds to 123 and is shown as 12.3. -1E06f means
			// unknown and shows "?".
			if (NavItem.IsThisValidNavItem(item.ItemType)) {
				float distance = GetDistanceToWPT(item);
				if( distance != -1E06f ) {
					labelDist.setText(String.valueOf(Math.round(distance*10.0f)/10.0f));
					float direction = GetDirection(item);
					if( direction == -1E06f ) {
						dirIconImage.setVisibility(View.GONE);
					} else {
						// The arrow is drawn north-up or not, depending on mDirNorthUp.
						NavItem.SetDirectionArrow(dirIconImage, direction, mDirNorthUp);
						dirIconImage.setVisibility(View.VISIBLE);
					}
				} else	{
					labelDist.setText( "?" );
					dirIconImage.setVisibility(View.GONE);
				}
			} else {
				labelDist.setText("");
				dirIconImage.setVisibility(View.GONE);
			}
			// Icon showing the issue state of the item
			ImageView iconIssue = (ImageView)row.findViewById(R.id.issueicon);
			NavItem.SetIssueTypeIcon(iconIssue, item.IssueDate, mCurrentDays);
			TextView type = (TextView) row.findViewById(R.id.issuetype);
			NavItem.SetIssueTypeLabel(type,item.IssueType);
			// Icon showing item type
			ImageView iconImage = (ImageView)row.findViewById(R.id.icon);
			iconImage.setImageResource( NavItem.GetIconID( item.ItemType, item.IconType, item.Detail) );
			// Icon showing that item is disabled or enabled [depending of licence]
			ImageView lockImage = (ImageView)row.findViewById(R.id.iconlock);
			int color = Color.WHITE;
			// An active value of 1 or 2 colours the texts in the NAV1 or NAV2 colour and hides the
			// lock. Any other value leaves the texts white, and the lock then depends on the
			// licence.
			int active = getItemActive( item );
			if( active == 1 ) {
				color = FIFRenderer.COLOR_NAV1_INT;
				lockImage.setVisibility(View.GONE);
			} else if( active == 2 ) {
				color = FIFRenderer.COLOR_NAV2_INT;
				lockImage.setVisibility(View.GONE);
			} else {// Not licence OK
				// Without a licence, folders show the lock unless they are or lie inside the World
				// database. Other items show it when their position is not trial-free.
				if( !FIFLicence.isLicenceOk()) {
					// Allow to go inside World database
					if(item.ItemType==100) { // Folder
						if(!item.Name.contains("World database") && !mCurrentDirectory.contains("World database")) {
							lockImage.setVisibility(View.VISIBLE);
						} else {
							lockImage.setVisibility(View.GONE);
						}
					} else if(!FIFLicence.IsItemTrialFree(pos)) {
						lockImage.setVisibility(View.VISIBLE);
					} else {
						lockImage.setVisibility(View.GONE);
					}
				} else {
					lockImage.setVisibility(View.GONE);
				}
			}
			labelView.setTextColor(color);
			notesView.setTextColor(color);
			icaoView.setTextColor(color);
			vhfsView.setTextColor(color);
			RelativeLayout linLay = (RelativeLayout) row.findViewById(R.id.linearLayoutIcons);
			// Folders and the go-back row never get an icon click. The listener is cleared
			// explicitly because the row may have been recycled from an item that had one.
			if(item.ItemType == 100 || item.ItemType == 101) {
				linLay.setOnClickListener(null);
				linLay.setClickable(false);
			} else {
				if (mShowNAVInMenu) {
					setOnClickListener(linLay, pos);
					linLay.setClickable(true);
				} else {
					linLay.setOnClickListener(null);
					linLay.setClickable(false);
				}
			}
			TextView databasePath = (TextView) row.findViewById(R.id.databasePath);
			// The database path line is shown only when the item carries a non-empty path.
			if(item.path.isEmpty()) {
				databasePath.setVisibility(View.GONE);
			} else {
				databasePath.setVisibility(View.VISIBLE);
				databasePath.setText(item.path);
			}
			return row;
		}
	}

	/**
	 * Saving state for rotation
	 */
	public class SavedState {
		public String mCurrentDirectory;
		public int mDirectoryLevel;
		public int mContentType;
		public NearestDlg mNearestDialog;
		public SwipeDetector mSwipeDetector;
		/**
		 * Receives the live navItemList in onRetainNonConfigurationInstance.
		 */
		ArrayList<NavListItem> vorilsList = null;

		public SavedState() {
			mCurrentDirectory = "";
			mDirectoryLevel =0;
			mContentType =0;
			mNearestDialog = null;
			mSwipeDetector = null;
		}
	}

	/**
	 * The nested class to handle correct GoBack()
	 */
	class GoBackPosition {
		/**
		 * The array has 30 slots, but get and set accept only levels 0 to 28, so slot 29 always
		 * stays NONE_POSITION.
		 */
		private static final int MAX_LEVEL = 30;
		public static final int NONE_POSITION = -1;
		private int[] mPositions;
		/**
		 * Constructor
		 */
		public GoBackPosition() {
			mPositions = new int[MAX_LEVEL];
			resetAll();
		}
		/**
		 * @param level
		 * @return Returns NONE_POSITION if level incorrect
		 */
		public int get(int level) {
			// Levels outside 0 to 28 give NONE_POSITION. For example both -1 and 29 return -1.
			if( level < 0 || level >= MAX_LEVEL-1 ) {
				return NONE_POSITION;
			}
			return mPositions[level];
		}
		/**
		 * @param level
		 * @param position
		 */
		public boolean set(int level, int position) {
			// A rejected level returns false and leaves the array unchanged.
			if( level < 0 || level >= MAX_LEVEL-1 ) {
				return false;
			}
			mPositions[level] = position;
			return true;
		}
		@Override
		public String toString() {
			// Lists all 30 slots, each followed by ", ", including the last. A fresh object gives
			// "-1, -1, ..." thirty times.
			String bufferReturn="";
			for(int i=0; i < MAX_LEVEL; i++) {
				bufferReturn =bufferReturn.concat(mPositions[i] + ", ");
			}
			return bufferReturn;
		}
		private void resetAll() {
			// Every level starts as NONE_POSITION, meaning no position has been saved for it.
			for(int i=0; i < MAX_LEVEL; i++) {
				mPositions[i] = NONE_POSITION;
			}
		}
	}
}
