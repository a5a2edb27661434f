/*
 * Builds and dispatches the menus of a list screen that shows navigation items and folders.
 * Numeric menu IDs from the per-row context menu and from the navigation submenu both come back
 * through onContextMenuItemPressed, which calls the matching action. Which entries are shown or
 * enabled depends on the row's ItemType, how many rows are swipe-selected, the current directory
 * and its level, and licence checks. The helpers gate editing, sharing, renaming and PDF folder
 * creation for anything under "World database". The helpers also open databases that report
 * failures through a Handler, and start dialogs whose request codes bring their results back.
 */
package gps.ils.vor.glasscockpit;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.Toast;
import java.util.ArrayList;

//    Request codes: "10101" New Folder done, "10103" import done, "10104" Delete Far folder name dialog
public class NavItemList extends ListActivity
{
	/**
	 * Rows shown in the list; every pos passed to the menu methods is an index into this list, so
	 * a stale or out-of-range pos throws.
	 */
	ArrayList<VORILSListItem> vorilsList = new ArrayList<VORILSListItem>();

	/**
	 * Static and false unless changed elsewhere; isEditPossible returns it as the edit permission
	 * inside "World database" when IsPetrLicence is false.
	 */
	private static boolean mEnableEditWorldDatabase = false;

	
	/**
	 * Static clipboard holding the ItemID of the copied item, or -1 when nothing is copied; being
	 * static, it is shared by every instance of this activity in the process.
	 */
	private static int mCopyItemID = -1;
	/**
	 * Row remembered between opening a dialog and handling its result; OpenAddFolderDlg with
	 * request code 10104 reads vorilsList.get(mEditedPos), so it must be set first.
	 */
	private int mEditedPos = -1;
	/**
	 * When false, addNavMenu disables the NAV2 entry and leaves out the LOC and ILS approach
	 * entries.
	 */
	private boolean mSaveToPreferences = true;

	private String mCurrentDirectory = "";
	/**
	 * isCreatePDFPossible switches on this value, and EnableButtons enables the go-back button
	 * only when it is above 0.
	 */
	private int mDirectoryLevel = 0; // 0 - root, 1 - sub directory, 2 - sub sub directory.

	private boolean mEnableShowInMap = false;
	private boolean mShowNAVInMenu = false;
		
	private SwipeDetector mSwipeDetector = new SwipeDetector();

	private boolean mHideUI = false;

	/**
	 * The go-back button is enabled only while this is 0.
	 */
	private int mScrollState = 0;

	
	/**
	 * This method handles custom menu events.
	 * @param id menu item id to be handled.
	 * @param pos position of the item.
	 */
	private void onCustomMenuItemPressed(int id, int pos)
	{
		// These cases use R.id resource IDs, unlike the numeric IDs handled in
		// onContextMenuItemPressed.
		switch (id) // context menu
		{
		case R.id.newFolder:
			// Without a valid licence the licence dialog opens instead; the folder-name dialog
			// result returns with request code 10101.
			if(FIFLicence.IsLicenceOK() == true)
				OpenAddFolderDlg("", "", getString(R.string.dialogs_NewFolder), 10101, 1);
			else
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			break;

		case R.id.nearestAirport:
			// -1E06F in either coordinate means no GPS fix. The return skips only the end of the
			// switch, so it has the same effect as break.
			if((NavigationEngine.currLatitude == -1E06F) || (NavigationEngine.currLongitude == -1E06F))
			{
				InfoEngine.Toast(this, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
				return;
			}			
			ShowNearestAirport();
			break;
			
		case R.id.sortByName:
			ReSort(0);
			break;
			
		case R.id.sortByDist:
			ReSort(1);
			break;

		case R.id.nearestDialog:
			if((NavigationEngine.currLatitude == -1E06F) || (NavigationEngine.currLongitude == -1E06F))
			{
				InfoEngine.Toast(this, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
				return;
			}			
			ShowNearestDlg("");
			break;

		case R.id.newItem:
			AddItem();
			break;

		case R.id.pasteItem:
			// Paste is ignored when nothing has been copied (mCopyItemID is -1).
			if(mCopyItemID != -1)
				PasteItem();
			break;
			
		case R.id.pasteWithShift:
			if(mCopyItemID != -1)
				PasteWithShift();
			break;
	
		case R.id.selectAll:
			selectAll();
			break;
	
		case R.id.invertSelection:
			invertSelection();
			break;

		case R.id.importItems:
			// The file picker is opened with Type 0, and its result comes back with request code
			// 10103.
			Intent i = new Intent(this, FileOpenActivity.class);
			i.putExtra("Type", 0);
			startActivityForResult(i, 10103);
			break;

		case R.id.exportItems:
			// An empty name and -1 check the current directory as a whole, and -1 is passed to
			// OpenExportActivity instead of a row position.
			if(IsExportPossible(mCurrentDirectory, "", -1) == true)
				OpenExportActivity(-1);
			else
				InfoEngine.Toast(this, R.string.navItemList_ExportWDNotAllowed, Toast.LENGTH_SHORT);
			break;
		
		default:
			break;
		}
	}
	
	

	/**
	 * This method opens the custom context menu for the NavItemList class.
	 * @param pos Position of the list
	 */
	public void onCreateCustomContextMenu(int pos)
	{
		// get parameters
		VORILSListItem vil = vorilsList.get(pos);
		
		// create the menu
		CustomMenu cm = new CustomMenu(this);
		cm.setType(1);
		cm.setInteligentLandscape(true);
		
		// Permission flags are computed once, before any entries are added, and reused by the
		// branches below.
		boolean editPossible = isEditPossible();
		boolean renameFolderPossible = isRenameFolderPossible(vil.Name);
		isPastePossible();
		boolean sharePossible = isSharePossible(vil.Name);
		
		// check if menu is correct for number of selected items
		if(mSwipeDetector.GetSelectedNum() == 0)
		{ // no selected item
			cm.setRootTitle(vil.Name);
			
			// 100 is a folder, 101 is the entry leading to the upper folder, and every other type
			// is a navigation item. In addMenuItem the second argument is the parent ID: -1 puts
			// an entry at the top level, and any other value nests it under that entry.
			switch (vil.ItemType)
	        {
	        case 100:    // folder
	        	cm.addMenuItem(10023, -1, getString(R.string.ContextMenu_Open), "", R.drawable.icon_open_folder_white);
	        	cm.addMenuItem(10010, -1, getString(R.string.NavItemList_OpenFolderWithSubfolders), "", R.drawable.icon_open_folder_subfolders_white);
	    		cm.addMenuItem(10003, -1, getString(R.string.ContextMenu_Rename), "", R.drawable.icon_edit_white).setEnabled(renameFolderPossible);
	    		cm.addMenuItem(10019, -1, getString(R.string.NavItemList_ChangeAllItemsInside), "", R.drawable.icon_change_all_items_inside_white).setEnabled(renameFolderPossible);
	    		cm.addMenuItem(10045, -1, getString(R.string.navItemList_Create_PDF_Folders), "", R.drawable.icon_new_folders_white).setEnabled(isCreatePDFPossible(vil.Name));
	    		cm.addMenuItem(10046, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
	    			// Both delete actions sit under the 10046 Delete group, so a folder is never
	    			// deleted by a single top-level tap.
	    			cm.addMenuItem(10009, 10046, getString(R.string.NavItemList_DeleteFar), "", R.drawable.icon_delete_far_items);
	    			cm.addMenuItem(10004, 10046, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
	    		cm.addMenuItem(10013, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
	    		cm.addMenuItem(10027, -1, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
	    		// The correction.csv export entry is added only when IsPetrLicence is true.
	    		if(FIFLicence.IsPetrLicence() == true)
	    			cm.addMenuItem(10017, -1, getString(R.string.ContextMenu_Export) + " correction.csv", "", R.drawable.icon_database_white);
	        	break;

	        case 101:    	// back to the upper folder
	        	// No entries are added for the back entry, so the item-count check at the end
	        	// decides whether a menu opens.
	        	cm.setColumnNum(2, 2);
	        	break;
	        	
	        default:    // all others
	    		// The Navigate group is disabled when mShowNAVInMenu is false; its entries come
	    		// from addNavMenu with 10033 as the parent.
	    		cm.addMenuItem(10033, -1, getString(R.string.mainmenu_n_navigate), "", R.drawable.icon_navigate_white).setEnabled(mShowNAVInMenu);
	    			addNavMenu(cm, vil, 10033);
	    		cm.addMenuItem(10034, -1, getString(R.string.navitemlistmenu_n_nearestMenu), "", R.drawable.icon_nearest_radar_red);
	    			cm.addMenuItem(10036, 10034, getString(R.string.mainmenu_n_nearestWithOptions), "", R.drawable.icon_nearest_options_white);
	    			cm.addMenuItem(10018, 10034, getString(R.string.ContextMenu_METARsAround), "", R.drawable.icon_nearest_metars_blue);
	    		cm.addMenuItem(10012, -1, getString(R.string.ContextMenu_VHF), "", R.drawable.icon_nearest_vhf);
				cm.addMenuItem(10015, -1, getString(R.string.ContextMenu_PDF), "", R.drawable.icon_nearest_pdf);
	    		cm.addMenuItem(10035, -1, getString(R.string.mainmenu_n_tools1), "", R.drawable.icon_tools_white);
		    		cm.addMenuItem(10014, 10035, getString(R.string.NavItemList_SR_SS_Calculator), "", R.drawable.icon_sunrise_sunset_white);
			    	cm.addMenuItem(10011, 10035, getString(R.string.NavItemList_SetCoordToSimulator), "", R.drawable.icon_flight_sim_white);
    				cm.addMenuItem(10024, 10035, getString(R.string.ContextMenu_ShowInMap), "", R.drawable.icon_show_at_map_centre_white).setEnabled(mEnableShowInMap);
					cm.addMenuItem(10028, 10035, getString(R.string.ContextMenu_SendCoordinates), "", R.drawable.icon_show_in_another_app_white);
	    		cm.addMenuItem(10031, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_root_white);
	    			// Items of type 50 cannot be edited; the same type gets the holding-pattern
	    			// entry in addNavMenu.
	    			cm.addMenuItem(10001, 10031, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white).setEnabled(vil.ItemType != 50);
					// Copy is gated by sharePossible rather than editPossible, so copying from
					// "World database" follows the licence rule in isSharePossible.
					cm.addMenuItem(10005, 10031, getString(R.string.ContextMenu_Copy), "", R.drawable.icon_copy_white).setEnabled(sharePossible);
					cm.addMenuItem(10029, 10031, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white).setEnabled(editPossible);
					cm.addMenuItem(10000, 10031, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
				cm.addMenuItem(10021, -1, getString(R.string.navItemList_OpenFolder), "", R.drawable.icon_folder_white).setEnabled(enableOpenFolder());
				cm.addMenuItem(10032, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white).setEnabled(sharePossible);
		    		cm.addMenuItem(10013, 10032, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
		    		cm.addMenuItem(10027, 10032, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
	        	break;
	        }
		} 
		else // this should be multiple selected part of the menu
		{
			// With one selected row the title is a fixed string; with more rows the title text
			// comes from MyPrefs, built from the selection count.
			String rootTitle = null;
			if(mSwipeDetector.GetSelectedNum() == 1)
			{
	    		rootTitle = getString(R.string.ContextMenu_SelectedItem1);
			}
			else
			{
				rootTitle = MyPrefs.GetSelectedItemsMenu(this, -1, mSwipeDetector.GetSelectedNum());
			}
			
			cm.setRootTitle(rootTitle);
    		cm.addMenuItem(10029, -1, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
    		cm.addMenuItem(10042, -1, getString(R.string.ContextMenu_InvertSelection), "", R.drawable.icon_invert_selection);
			cm.addMenuItem(10032, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white).setEnabled(sharePossible);
				// 10025 and 10026 act on the whole selection, while 10013 and 10027 export or send
				// only the pressed row.
				cm.addMenuItem(10025, 10032, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
				cm.addMenuItem(10026, 10032, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
    		cm.addMenuItem(10022, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
		}

		// open the menu
		if(cm.getItemNum() > 0)
			openCustomContextCustomMenu(cm, pos);
	}
	
	
	
	/**
	 * Shows only the navigation entries as a top-level menu; folders and the back entry get no
	 * menu.
	 */
	private void openNavigateMenu(int pos)
	{
		// get parameters
		VORILSListItem vil = vorilsList.get(pos);

		CustomMenu cm = new CustomMenu(this);
		cm.setType(1);
		cm.setInteligentLandscape(true);
		cm.setRootTitle(vil.Name);

		switch (vil.ItemType)
		{
		case 100:    // folder
		case 101:    // back to the upper folder
			break;
			
		default:
			addNavMenu(cm, vil, -1);
			if(cm.getItemNum() > 0)
				openCustomContextCustomMenu(cm, pos);
			break;
		}
	}
	
	
	
	/**
	 * Adds the navigation entries under rootID. Type 50 gets a holding pattern (10039) and every
	 * other type gets direct-to (10037). Items with a localizer get LOC and ILS approach entries
	 * when mSaveToPreferences is true; otherwise the two VNAV entries are added instead.
	 */
	private void addNavMenu(CustomMenu cm, VORILSListItem vil, int rootID)
	{
		if(vil.ItemType == 50)
    		cm.addMenuItem(10039, rootID, "NAV1\n" + getString(R.string.NavItemList_HoldingPattern), "", R.drawable.icon_direct_to_nav1);
		else
    		cm.addMenuItem(10037, rootID, "NAV1\n" + getString(R.string.NavItemList_DirectTo), "", R.drawable.icon_direct_to_nav1);
		cm.addMenuItem(10038, rootID, "NAV2\n" + getString(R.string.NavItemList_DirectTo), "", R.drawable.icon_direct_to_nav2).setEnabled(mSaveToPreferences);
		boolean enableLocApproach = NavItem.HasLocalizer(vil.ItemType);
		enableLocApproach = enableLocApproach && mSaveToPreferences;
		if(enableLocApproach == true)
		{
    		cm.addMenuItem(10040, rootID, "NAV1\n" + NavItem.GetAbbreviation(3) + " " + getString(R.string.NavItemList_Approach), "", R.drawable.icon_loc_nav1).setEnabled(enableLocApproach);
			cm.addMenuItem(10041, rootID, "NAV1\n" + NavItem.GetAbbreviation(0) + " " + getString(R.string.NavItemList_Approach), "", R.drawable.icon_ils_nav1).setEnabled(enableLocApproach);
		}
		else
		{
			cm.addMenuItem(10044, rootID, "NAV1\n" + getString(R.string.navItemList_VNAV_Options), "", R.drawable.icon_ils_nav1).setEnabled(VNAVDlg.enableVNAV());
			cm.addMenuItem(10043, rootID, "NAV1\n" + getString(R.string.navItemList_VNAV_Auto), "", R.drawable.icon_ils_nav1).setEnabled(VNAVDlg.enableAutoVNAV(vil));
		}
	}
	
	
	
	/**
	 * The isAlreadyOpened check stops a second menu dialog from stacking on one that is already
	 * open. The isFinishing check avoids showing a dialog on an activity that is closing.
	 */
	private void openCustomContextCustomMenu(CustomMenu cm, int pos)
	{
		if(CustomMenuDlg.isAlreadyOpened() == false)
		{
			CustomMenuDlg dlg = new CustomMenuDlg(this, cm, pos,
					// on menu item clicked
					new CustomMenuDlg.OnMenuItemClickListener()
			{
				@Override
				public void menuItemPressed(int id, int pos)
				{
					// The pos given to the dialog is passed back, so the pressed ID is applied to
					// the row that opened the menu.
					onContextMenuItemPressed(id, pos);
				}
			},
			// on dismiss
			new CustomMenuDlg.OnDetachedFromWindow()
			{
				@Override
				public void detachedFromWindow()
				{
					// Nothing needs to happen when the menu dialog is detached.
					;
				}
			}, mHideUI); 
			dlg.setTitleBarVisibility(1);

			if(isFinishing() == false)
				dlg.show();
		}
	}
	
	
	
	
	/**
	 * Handle context menu item selection.
	 * @param id Id of the selected menu item.
	 * @param pos Position of the list item.
	 */
	private void onContextMenuItemPressed(int id, int pos)
	{
		// get parameters
		VORILSListItem vil = vorilsList.get(pos);
		
		// find the function for selection
		switch(id)
		{
		// IDs arrive from both the context menu and the navigation submenu. Cases that end in
		// return instead of break behave the same, because nothing follows the switch.
		case 10000: // delete item
			DeleteVORILS(vil, pos);
			break;

		case 10001: // edit item
			EditItem(vil, pos);
			break;

		case 10003: // rename folder
			EditFolder(vil, pos);
			break;

		case 10004: // delete folder
			DeleteFolder(vil, pos);
			break;

		case 10005: // copy item
			{
				// The ItemID is stored rather than the position, so a later paste still finds the
				// item after the list changes or the directory changes.
				mCopyItemID = vil.ItemID;
				
				displayBottomMenu();
			}
			break;

		case 10006: // paste item
			if(mCopyItemID != -1)
				PasteItem();
			break;

		case 10009: // delete items far from my position
			// Deleting far items needs a GPS fix. The row is saved in mEditedPos because
			// OpenAddFolderDlg with code 10104 reads that row's name for the dialog.
			if((NavigationEngine.currLatitude != -1E06F) && (NavigationEngine.currLongitude != -1E06F))
			{
				mEditedPos = pos;
				OpenAddFolderDlg("", "", getString(R.string.NavItemList_DeleteFar), 10104, 1);
			}
			else
				InfoEngine.Toast(this, "No GPS fix", Toast.LENGTH_LONG);
			break;

		case 10010: // open the folder with subfolders
			GoInsideDirectory(vil.Name, true);
			break;

		case 10011: // Send selected coordinates to simulator
			// IsItemTrialFree is checked for this row position; if it fails, the licence dialog
			// replaces the action.
			if(FIFLicence.IsItemTrialFree(pos) == true)
				SetCoordinatesToSimulator(pos);
			else
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			return;

		case 10012: // VHF
			if(FIFLicence.IsItemTrialFree(pos) == true)
				ShowVHF(vil.ItemID);
			else
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			break;

		case 10013: // Export the selected item
			// The licence check runs first, and the export permission for the current directory
			// and item name is checked only after it passes.
			if(FIFLicence.IsItemTrialFree(pos) == false)
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			else if(IsExportPossible(mCurrentDirectory, vil.Name, -1) == true)
				OpenExportActivity(pos);
			else
				InfoEngine.Toast(this, R.string.navItemList_ExportWDNotAllowed, Toast.LENGTH_SHORT);
			break;

		case 10014: // Sunrise/sunset
			if(FIFLicence.IsItemTrialFree(pos) == true)
				ShowSunriseSunsetDlg(vil.Longitude, vil.Latitude);
			else
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			return;

		case 10015: // show PDF
			if(FIFLicence.IsItemTrialFree(pos) == true)
				showPDF(this, vil.ItemID);
			else
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			return;

		case 10017:
			ExportCorrectionDlg(vil.Name);
			break;

		case 10018: // show METARs around the item
			if(FIFLicence.IsItemTrialFree(pos) == true)
				OpenMetarNearest(vil.Longitude, vil.Latitude, vil.Name);
			else
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			return;

		case 10019: // change all items inside the folder
			// The row is saved for the dialog so that the later change can find the folder.
			mEditedPos = pos;
			EditAllInFolderDlg();
			break;

		case 10020: // paste with shift
			if(mCopyItemID != -1)
				PasteWithShift();
			break;

		case 10021: // open the folder of the item
			openFolder(vil);
			break;

		case 10022:
			DeleteSelectedVORILS();
			break;

		case 10023: // open the folder
			GoInsideDirectory(vil.Name, false);
			break;

		case 10024: // show item in map
			showInMap(vil);
			return;

		case 10025: // Export the selected items
			exportSelected();
			break;

		case 10026: // Send the selected items
			sendSelected();
			break;

		case 10027: // Send the item
			if(FIFLicence.IsItemTrialFree(pos) == false)
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			else if(IsExportPossible(mCurrentDirectory, vil.Name, -1) == true)
				SendDialog(pos);
			else
				InfoEngine.Toast(this, R.string.navItemList_ExportWDNotAllowed, Toast.LENGTH_SHORT);
			break;

		case 10028: // Send coordinates to another application
			if(FIFLicence.IsItemTrialFree(pos) == true)
				openWPTInAnotherApplication(vil);
			else
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			return;

		case 10029: // Select all items
			selectAll();
			break;

		case 10036: // show nearest with options
			showNearestDlg((float)vil.Latitude, (float)vil.Longitude);
			return;

		case 10037: // direct to NAV1
			if(FIFLicence.IsItemTrialFree(pos) == true)
				navigate(pos, true, false);
			else
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			break;
			
		case 10038: // create NAV2
			if(FIFLicence.IsItemTrialFree(pos) == true)
				Navigate2(pos);
			else
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			break;

		case 10039: // holding pattern
			if(FIFLicence.IsItemTrialFree(pos) == true)
				navigate(pos, false, false);
			else
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			break;

		case 10040: // approach to LOC
			if(FIFLicence.IsItemTrialFree(pos) == true)
				navigate(pos, false, true);
			else
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			break;
			
		case 10041: // approach to ILS
			// Types with altitude guidance navigate directly, the same call as the holding
			// pattern. Localizer-only types go through makeILS. A type with neither does nothing.
			if(FIFLicence.IsItemTrialFree(pos) == false)
			{
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			}
			else if(NavItem.HasAltitudeGuidance(vil.ItemType) == true)
			{
				navigate(pos, false, false);
			}
			else if(NavItem.HasLocalizer(vil.ItemType) == true)
			{
				makeILS(pos);
			}
			break;

		case 10042: // invert selection
			invertSelection();
			break;
			
		case 10043: // automatic VNAV
			onAutoVNAVPressed(vil);
			break;

		case 10044: // VNAV options
			onOptionsVNAVPressed(vil);
			break;

		case 10045:
			createPDF_FoldersDialog(vil, pos);
			break;

		default:
			break;
		}

	}
	
	
	



	// HELPERS========================================================
	private boolean isCreatePDFPossible(String folderName)
	{
		// Level 0 allows only a folder named "World database", compared case-insensitively. Level
		// 1 allows any folder while the current directory starts with "World database". Level 2
		// allows only "Airports" there. For example, at level 2 under "World database", a folder
		// named "airports" gives true and "Navaids" gives false.
		boolean enabled;

			switch(mDirectoryLevel)
			{
			case 0:
				enabled = folderName.equalsIgnoreCase("World database");
				break;
			case 1:
				enabled = mCurrentDirectory.startsWith("World database");
				break;
			case 2:
				enabled = mCurrentDirectory.startsWith("World database")
						&& folderName.equalsIgnoreCase("Airports");
				break;
			default:
				enabled = false;
				break;
			}
		return enabled;
	}
	
	
	private boolean isSharePossible(String folderName)
	{
		// The check uses contains, so any folder name or current directory that includes "World
		// database" blocks sharing unless IsPetrLicence is true.
		boolean sharePossible = true;
		if((folderName.contains("World database") 
				|| mCurrentDirectory.contains("World database")) 
				&& (FIFLicence.IsPetrLicence() == false))
		{
			sharePossible = false;
		}
		return sharePossible;
	}
	
	
	private boolean isRenameFolderPossible(String folderName)
	{
		// Starts from isEditPossible; at the root, the "World database" folder itself also needs
		// IsPetrLicence to be renamed.
		boolean renameFolderPossible = isEditPossible();
		if((mDirectoryLevel == 0) && folderName.equals("World database") && (FIFLicence.IsPetrLicence() == false))
		{
			renameFolderPossible = false;
		}
		return renameFolderPossible;
	}
	
	private boolean isEditPossible()
	{
		boolean editPossible = true;
		
		// Lists for which IsNearestOrFindOrWWW is true are never editable. Inside "World database"
		// without IsPetrLicence, mEnableEditWorldDatabase decides.
		if(IsNearestOrFindOrWWW() == true)
			editPossible = false;
		else if((FIFLicence.IsPetrLicence() == false) 
				&& (mCurrentDirectory.startsWith("World database") == true))
		{
			editPossible = mEnableEditWorldDatabase;
		}

		return editPossible;
	}
	private boolean isPastePossible()
	{
		// True only when something has been copied and the current directory allows edits.
		return (mCopyItemID != -1) && isEditPossible();
	}
	
	
	/**
	 * Keeps only the first two ";" separated parts of the text in the EditText view, trimmed, and writes them back.
	 * @param et EditText to be consolidated
	 * @return Consolidated text.
	 */
	public static String GetTextToFind(EditTextWithDelete et)
	{
		// Examples: " EDDF ; Frankfurt ; x" becomes "EDDF;Frankfurt". An empty field gives one
		// empty part, so the result is "". Text of only ";" splits into zero parts, because
		// trailing empty strings are dropped, so it also gives "". The field is overwritten with
		// the result.
		String consolidated = "";
		
		// split to parts
	    String[] splitted = et.getText().toString().split("[;]");
	    if(splitted.length == 1)
	    	consolidated = splitted[0].trim();
	    if(splitted.length > 1)
	    	consolidated = splitted[0].trim() + ";" + splitted[1].trim();
	    
	    et.setText(consolidated);

	    return consolidated;
	}
	
	
	/**
	 * Helper function that opens a database for reading. 
	 * This function handle the messages also.
	 * @param msg Message to be send on error.
	 * @param handler Handler object to handle the error.
	 * @return Database created on success or NULL on failture.
	 */
	public static FIFDatabase GetReadOnlyDatabase(int msg, Handler handler)
	{
		// Returns null when opening fails, so callers must check for null before use. With msg 38
		// the failure is silent. Any other msg sends message 47 with the opening-error text, then
		// msg.
		FIFDatabase fifDatabase1 = new FIFDatabase();

		if(fifDatabase1.OpenForReadOnly() == false)
		{
			if(msg != 38)
			{
				// inform user
				MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handler, "");
				MyPrefs.SendMessage(msg, 0, handler, "");
			}
			fifDatabase1 = null;
		}
		return fifDatabase1;
	}
	
	
	/**
	 * Helper function that open a database for reading and modyfing. 
	 * This function handle the messages also.
	 * @param msg Message to be send on error.
	 * @return Database created on success or NULL on failture.
	 */
	private FIFDatabase GetReadWriteDatabase(int msg)
	{
		// Same contract as GetReadOnlyDatabase, but it opens through Open(false, null) and posts
		// failure messages to this activity's handlerProgress.
		FIFDatabase fifDatabase1 = new FIFDatabase();
		if(fifDatabase1.Open(false, null) == false)
		{
			if(msg != 38)
			{
				// inform user
				MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
				MyPrefs.SendMessage(msg, 0, handlerProgress, "");
			}
			fifDatabase1 = null;
		}
		return fifDatabase1;
	}
	
	
	void EnableButtons()
	{
        // The go-back button is enabled only below the root and only while mScrollState is 0;
        // otherwise it is disabled.
        ImageButton gb = (ImageButton)findViewById(R.id.gobackbutton);
        if((mDirectoryLevel > 0) && (mScrollState == 0))
        {
        	gb.setEnabled(true);
        }
        else
        {
        	gb.setEnabled(false);
        }
		
	}
	
	@Override
	public void onBackPressed()
	{
		// While the bottom buttons are shown, Back hides them by calling
		// showImportBottomButtons(0) and the activity stays open. Otherwise the activity closes
		// with RESULT_CANCELED.
		if(isBottomButtonShown() == true)
			showImportBottomButtons(0);
		else
		{
			super.onBackPressed();

			Intent data = new Intent();
	    	this.setResult(RESULT_CANCELED, data);
		}
	}

	
	/**
	 * Open a dialog to add a new folder name.
	 */
	private void OpenAddFolderDlg(String folderName, String folderNotes, String labelName, int activity, int showOnMap)
	{
		// The activity argument is the request code used for the result. Any nonzero showOnMap
		// adds ShowOnMap=1.
		Intent i = new Intent(this, FolderName.class);
		i.putExtra("FolderName", folderName);
		i.putExtra("FolderNotes", folderNotes);
		i.putExtra("DialogLabel", labelName);
		if(showOnMap != 0)
			i.putExtra("ShowOnMap", 1);

		// For the delete-far request, the folder name comes from vorilsList at mEditedPos, so the
		// caller must set a valid position first.
		if(activity == 10104)
		{
			i.putExtra("DeleteFolder", vorilsList.get(mEditedPos).Name);
			i.putExtra("DeleteFar", "1");
		}
		startActivityForResult(i, activity);
	}

}
