/*
 * Shows a scrollable list of navigation items and folders and turns menu choices on its rows into
 * actions: opening folders, navigating, showing charts, maps, weather or nearest items, editing,
 * copy and paste, selection, import and export. A long tap builds a CustomMenu for a row and shows
 * it in a CustomMenuDlg, which reports the chosen id back to onContextMenuItemPressed together
 * with the row position. The options menu goes to onCustomMenuItemPressed instead. Selections that
 * end the screen pack the chosen item or coordinates into a result intent and call finish. The
 * instance fields hold the shared state: current folder and depth, sort order, content type, list
 * rows, and the static copy buffer.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.DensityAltitudeDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.NearestDlg;
import gps.ils.vor.glasscockpit.dlgs.NewFeaturesDlg;
import gps.ils.vor.glasscockpit.dlgs.VNAVDlg;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.SearchWhat;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import java.util.ArrayList;
import java.util.Iterator;

public class NavItemList  extends ListActivity  
{
	/**
	 * Looks up the row first, so listItemPos must be a valid index into navItemList. Many paid
	 * actions are gated by FIFLicence.IsItemTrialFree(listItemPos), so whether an action is free
	 * depends on the row's position. When it is not, the licence dialog opens instead.
	 */
	private void onContextMenuItemPressed(int id, int listItemPos)
	{
		NavListItem navListItem = navItemList.get(listItemPos);
		
		switch (id)
		{

			case R.id.openFolderContext: openFolder(navListItem);  break;
			case R.id.editFolderContext: EditFolder(navListItem, listItemPos);  break;
			case R.id.deleteFolderContext:  DeleteFolder(navListItem, listItemPos); break;

			case R.id.setCoordinates:  
			{
				if(FIFLicence.IsItemTrialFree(listItemPos))
				{
					SetCoordinatesToSimulator(listItemPos);
				}else
				{
					FIFLicence.showLicenceDlg(this, this, mHideUI);
				}
			}
			break;
			
			case R.id.showInMap: 
			{
				showInMap(navListItem);
			} break;

			case R.id.metarForNearest:
			{
				if(FIFLicence.IsItemTrialFree(listItemPos))
				{
					OpenMetarNearest(navListItem.Longitude, navListItem.Latitude, navListItem.Name);
				}else
				{
					FIFLicence.showLicenceDlg(this, this, mHideUI);
				}
			} break;

			case R.id.sunsetSunrise: 
			{
				if(FIFLicence.IsItemTrialFree(listItemPos))
				{
					ShowSunriseSunsetDlg(navListItem.Longitude, navListItem.Latitude);
				}else
				{
					FIFLicence.showLicenceDlg(this, this, mHideUI);
				}
			} break;

			case R.id.nearestContext: 
			{
				showNearestDlg((float)navListItem.Latitude, (float)navListItem.Longitude);
			} break;

			// The three navigate calls differ only in their two flags: (true, false) here, (false,
			// false) for the procedure entry and (false, true) for the lat/lon entry.
			case R.id.Navigate:
				{
			     if(FIFLicence.IsItemTrialFree(listItemPos))  
				 {
				    navigate(listItemPos, true, false);
				 } else
					{
						FIFLicence.showLicenceDlg(this, this, mHideUI);
					}	
			     }break;

			case R.id.Navigate2:
			{
			     if(FIFLicence.IsItemTrialFree(listItemPos))
			     {
			    	 Navigate2(listItemPos);
			     } else
					{
						FIFLicence.showLicenceDlg(this, this, mHideUI);
					}	
			}  break;

			case R.id.NavigateProcMenu:
			{
			     if(FIFLicence.IsItemTrialFree(listItemPos))
			     {
			    	 navigate(listItemPos, false, false);
			     } else
					{
						FIFLicence.showLicenceDlg(this, this, mHideUI);
					}	
			}  break;

			case R.id.NavigateLatLon:
			{
			     if(FIFLicence.IsItemTrialFree(listItemPos))
			     {
			    	 navigate(listItemPos, false, true);
			     } else
					{
						FIFLicence.showLicenceDlg(this, this, mHideUI);
					}	
			}  break;

			
			// Items with altitude guidance are navigated as they are. Items with only a localizer
			// go through makeILS. Items with neither produce no action at all.
			case R.id.navigateILS_GS: 
			{
				if(FIFLicence.IsItemTrialFree(listItemPos))  
				{
					if(NavItem.HasAltitudeGuidance(navListItem.ItemType))
					{
						navigate(listItemPos, false, false);
					}
					else
					if(NavItem.HasLocalizer(navListItem.ItemType))
					{
						makeILS(listItemPos);
					}
				}else
				{
					FIFLicence.showLicenceDlg(this, this, mHideUI);
				}
			} break;

			case R.id.documentsMenu: 
			{
				if(FIFLicence.IsItemTrialFree(listItemPos))  
				{
					showPDF(this, navListItem.ItemID);
				}else
				{
					FIFLicence.showLicenceDlg(this, this, mHideUI);
				}	
			} break;
			case R.id.createPDF_FoldersMenu: 
			{
				createPDF_FoldersDialog(navListItem, listItemPos);
			} break;
			case R.id.showVHFContext: 
			{
				if(FIFLicence.IsItemTrialFree(listItemPos))  
				{
					ShowVHF(navListItem.ItemID);
				}else
				{
					FIFLicence.showLicenceDlg(this, this, mHideUI);
				}
			} break;
		
			// An export the current folder does not allow shows a toast and returns from the whole
			// method, not just the switch.
			case R.id.exportItemContext: 
			{
				if(FIFLicence.IsItemTrialFree(listItemPos))  
				{
					if( !IsExportPossible(mCurrentDirectory, navListItem.Name, -1) )
					{
						InfoEngine.Toast(this, R.string.navItemList_ExportWDNotAllowed, 0);
						return;
					}
					
					OpenExportActivity(listItemPos);
				}
				else
				{
					FIFLicence.showLicenceDlg(this, this, mHideUI);
				}
					
			}break;
			
			
			case R.id.on_AutoVNAV:
			{
				onAutoVNAVPressed(navListItem);
			} break;
			
			case R.id.onOptionsVNAV:
			{
				onOptionsVNAVPressed(navListItem);
			} break;

			// The row index is stored in mEditedPos before the dialog opens, so the position of
			// the row the dialog acts on stays known.
			case R.id.editAllInFolder: 
			{
				mEditedPos = listItemPos;
				EditAllInFolderDlg();
			} break;

			case R.id.editItem: 
			{
				editItem(navListItem, listItemPos);
			} break;

			case R.id.deleteItemContext: DeleteVORILS(navListItem, listItemPos) ; break;

			case R.id.deleteSelectedContext: DeleteSelectedVORILS() ; break;

			// -1E06F in either coordinate is the no-fix marker, so the far-item delete dialog
			// (request 10104) only opens once a position exists.
			case R.id.DeleteNotFarContext: 
			{
				if( (NavigationEngine.currLatitude != -1E06F) && (NavigationEngine.currLongitude != -1E06F) )
				{
					mEditedPos = listItemPos;
					OpenAddFolderDlg("","",getString(R.string.NavItemList_DeleteFar), 10104, 1);
				}else
					InfoEngine.Toast(this, "No GPS fix", 1);
			} break;

			case R.id.goInside: 
			{
				GoInsideDirectory(navListItem.Name, true);  
			} break;

			// A literal id rather than a resource id. It differs from goInside only in passing
			// false to GoInsideDirectory.
			case 10023: 
			{
				GoInsideDirectory(navListItem.Name, false);  
			} break;

			// Only the item ID is remembered. Because mCopyItemID is static, it outlives this
			// activity instance and can be pasted into another folder later.
			case R.id.copyContext:
			{
				mCopyItemID = navListItem.ItemID; 
				displayBottomMenu();
			} break;

			// -1 means nothing has been copied, so paste does nothing until a copy has happened.
			case R.id.pasteContext: if(mCopyItemID!=-1)PasteItem(); break;

			case R.id.pasteContext2: if(mCopyItemID!=-1)PasteWithShift(); break;

			case R.id.selectAllContext: selectAll(); break;

			case R.id.invertSelectionContext: invertSelection(); break;

			case R.id.exportSelected: exportSelected(); break;

			case R.id.sendSelected: sendSelected(); break;

			case R.id.exportSelectedtoMapsmeBookmarks: ExportCorrectionDlg(navListItem.Name); break;			

			case R.id.openWPTInAnotherApplication: 
			{
				if(FIFLicence.IsItemTrialFree(listItemPos))
				{
					openWPTInAnotherApplication(navListItem);
				} 
				else
				{
					FIFLicence.showLicenceDlg(this, this, mHideUI);
				}
			} break;			


			case R.id.sendSelectedContext: 
			{
				if(FIFLicence.IsItemTrialFree(listItemPos))  
				{
					if( !IsExportPossible(mCurrentDirectory, navListItem.Name, -1) )
					{
						InfoEngine.Toast(this, R.string.navItemList_ExportWDNotAllowed, 0);
						return;
					}
					
					SendDialog(listItemPos);
				}else
				{
					FIFLicence.showLicenceDlg(this, this, mHideUI);
				}	
			} break;

			case R.id.densityAltMenu: 
			{
				showDensityAltitudeDlg();
			} break;
			case R.id.notamMenu:
			{
				if(FIFLicence.isNewFeaturesOk()) openNotamQueryCreatorActivity(navListItem);
				else
				{
					openNewFeaturesDlg(this, mHideUI);
				}
			} break;
			
		}	
	}

	/**
	 * Handles the options menu, which always opens with position -1, so itemPosition carries no
	 * row here. New folders need a full licence, not the per-row trial check.
	 */
	private void onCustomMenuItemPressed(int id, int itemPosition)
	{
		switch (id)
		{
			case R.id.newFolder:
			{
				if(FIFLicence.isLicenceOk())
					OpenAddFolderDlg("","", getString(R.string.dialogs_NewFolder), 10101, 1);
				else
					FIFLicence.showLicenceDlg(this, this, mHideUI); 
			} break;
			case R.id.newItem:
			{
				AddItem();
			} break;
			case R.id.pasteItem: if(mCopyItemID!=-1)PasteItem(); break;
			case R.id.pasteWithShift: if(mCopyItemID!=-1)PasteWithShift(); break;
			case R.id.selectAll: selectAll(); break;
			case R.id.invertSelection: invertSelection(); break;
			
			case R.id.importItems:
			{  
					// Opens the file picker with Type 0; the result comes back under request code
					// 10103.
					Intent openFileIntent = new Intent(this, FileOpenActivity.class);
					openFileIntent.putExtra("Type", 0);
					startActivityForResult(openFileIntent, 10103);  
				  
			} break;
			
			case R.id.exportItems:
			{
				if( !IsExportPossible(mCurrentDirectory, "", -1) )
				{
					InfoEngine.Toast(this, R.string.navItemList_ExportWDNotAllowed, 0);
					return;
				}
				
				OpenExportActivity(-1);
			}; break;
			case R.id.nearestDialog:
			{
				// Both nearest searches need a fix. Without one they toast and return instead of
				// opening a search around the no-fix marker.
				if( NavigationEngine.currLatitude == -1E06F ||  NavigationEngine.currLongitude == -1E06F )
				{
					   InfoEngine.Toast(this, R.string.dialogs_noGPSFix, 1);
					   return;
				}
				ShowNearestDlg("");
			} break;
			
			case R.id.nearestAirport:
			{
				if( NavigationEngine.currLatitude == -1E06F ||  NavigationEngine.currLongitude == -1E06F )
				{
					   InfoEngine.Toast(this, R.string.dialogs_noGPSFix, 1);
					   return;
				}
				ShowNearestAirport();
			} break;
			
			case R.id.sortByName: ReSort(0); break;
			case R.id.sortByDist: ReSort(1); break;
		}	
	}

	
	
	/**
	 * isAlreadyOpened stops a second menu stacking on an open one. The position passed in is
	 * handed back with the chosen id, so the handler can find the row again.
	 */
	private void openCustomContextCustomMenu(CustomMenu customMenu, int itemPosition)
	{
		if(CustomMenuDlg.isAlreadyOpened())return;
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, customMenu, itemPosition, new CustomMenuDlg.OnMenuItemClickListener() {
			
			@Override
			public void menuItemPressed(int id, int itemPosition) {
				onContextMenuItemPressed(id, itemPosition);			
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			
			@Override
			public void detachedFromWindow() {
			}
		},  mHideUI);
		
		customMenuDlg.setTitleBarVisibility(1);
		// Showing a dialog on a finishing activity has no valid window, so it is skipped then.
		if(!isFinishing())customMenuDlg.show();
	}	
	
	/**
	 * Same as the context version, but with position -1 and routed to the options handler.
	 */
	private void openOptionsCustomMenu(CustomMenu customMenu)
	{
		if(CustomMenuDlg.isAlreadyOpened())return;
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, customMenu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
			
			@Override
			public void menuItemPressed(int id, int itemPosition) {
				onCustomMenuItemPressed(id, itemPosition);			
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			
			@Override
			public void detachedFromWindow() {
			}
		},  mHideUI);
		
		customMenuDlg.setTitleBarVisibility(1);
		if(!isFinishing())customMenuDlg.show();
	}
	
	private void openNavigateMenu(int pos)
	{
		NavListItem navListItem = navItemList.get(pos);
		CustomMenu customMenu = new CustomMenu(this);
		customMenu.setType(1);
		customMenu.setInteligentLandscape(true);
		customMenu.setRootTitle(navListItem.Name);
		// item types 100 and 101 get no navigation menu
		if(navListItem.ItemType != 100 && navListItem.ItemType != 101)
		{
			addNavMenu(customMenu, navListItem, -1);
			// addNavMenu may add nothing for some items. In that case no empty menu is shown.
			if(customMenu.getItemNum() <= 0)return;
			openCustomContextCustomMenu(customMenu, pos);
		}
	}
	
	/**
	 * The search is centred on the given point, which may be a list item rather than the current
	 * GPS position.
	 */
	private void showNearestDlg(float lat, float lon)
	{
		NearestDlg nDialog = new NearestDlg(this, "NavItem", "", new NearestDlg.OnOKPressedListener()
		{
			@Override
			public void okPressed(SearchWhat what)
			{
				SearchNearestOrTextThread(what, lat, lon, 0);
			}
		});
		
		if(!isFinishing())nDialog.show();
	}
	
	/**
	 * Reads the country and ICAO code from the database and closes it before the PDF dialog or
	 * activity starts. A null database means the chart request is dropped silently.
	 */
	private void showPDF(Context aCtx, int itemID)
	{
		FIFDatabase mainDB = GetReadOnlyDatabase(38, handlerProgress);
		if(mainDB == null)return;
		String[] countryIcao = getCountryAndICAOCode(mainDB, itemID);
		mainDB.Close();
		showPDF(aCtx, countryIcao[0], countryIcao[1], this, mHideUI);
	}
	
	/**
	 * Expects "country;ICAO", for example "XX;ABCD", split at the semicolon into the two-argument
	 * form.
	 */
	public static boolean showPDF(Context aCtx, String countryIcao, Activity activity, boolean hideUI)
	{
		String[] countryIcaoSplit = countryIcao.split("[;]");
		
		return showPDF(aCtx, countryIcaoSplit[0], countryIcaoSplit[1], activity, hideUI);
	}
	
	
	
	/**
	 * Returns false when there is no ICAO code or no PDF exists; "0" is the marker for a missing
	 * PDF. A name ending in .pdf opens directly under request 10106. Any other name goes to a
	 * chooser dialog.
	 */
	public static boolean showPDF(Context aCtx, String country, String ICAOCode, Activity activity, boolean hideUI)
	{

		if(ICAOCode.length() == 0)return false;
		
		String pdfName = Tools.getPDFNameFromICAODir(country, ICAOCode); 

		if(pdfName.equalsIgnoreCase("0") )
		{
			InfoEngine.Toast(activity, aCtx.getString(R.string.error_PDFNotavailable)+" "+DataFolderDlg.getPDF_ICAO_Directory(country, ICAOCode, 1), 1);
			return false;
		}else if(pdfName.toLowerCase().endsWith(".pdf"))
			Tools.OpenPDFActivity(activity, pdfName, 10106);
		else 
		{
			OpenPDFChooseDialog(aCtx, country, ICAOCode, pdfName, activity, hideUI);
		}
		
		return true;
	}
	
	/**
	 * Reserves room before rows are appended. For example, 10 existing rows and a 30-row cursor
	 * reserve 42 slots, so the add loop does not grow the array repeatedly.
	 */
	private void setItemListCapacity(Cursor navItemsCursor)
	{
		if(navItemsCursor == null) return;

		int offset = navItemList.size();
		int addCount = navItemsCursor.getCount();
		navItemList.ensureCapacity(offset+addCount+2);
	}
	
	/**
	 * A long touch also triggers the long-tap action before the menu is built. If the menu
	 * resource fails to load or is empty, nothing opens.
	 */
	private void prepareOptionsMenu(boolean longTouch)
	{
		if(longTouch) FIFActivity.LongTapAction(100, this);
		CustomMenu customMenu = new CustomMenu(this);
		customMenu.setType(1);
		customMenu.setColumnNum(2,2);
		customMenu.setInteligentLandscape(true);
		if(!customMenu.createMenu(R.menu.navitemmenu))return;
		if(customMenu.getItemNum() <= 0)return;
		
		boolean isEditPossible = isEditPossible();
		
		
		customMenu.findItem(R.id.editMenu).setEnabled(isEditPossible);
		customMenu.findItem(R.id.importItems).setEnabled(isEditPossible);
		customMenu.findItem(R.id.exportItems).setEnabled(isEditPossible);
		
		// Both sort entries, including sort by name, are disabled without a GPS fix.
		boolean isGPS =  NavigationEngine.currLatitude != -1E06F && NavigationEngine.currLongitude != -1E06F; 
		
		customMenu.findItem(R.id.nearestMenu).setEnabled(isGPS);
		customMenu.findItem(R.id.sortByDist).setEnabled(isGPS);
		customMenu.findItem(R.id.sortByName).setEnabled(isGPS);
		
		boolean isPastePossible = isPastePossible();
		customMenu.findItem(R.id.pasteItem).setEnabled(isPastePossible);	
		customMenu.findItem(R.id.pasteWithShift).setEnabled(isPastePossible);	
		
		// Marks the active sort: 0 is name and 1 is distance, matching ReSort's arguments.
		switch(mSortBy)
		{
			case 0: customMenu.findItem(R.id.sortByName).setSelected(true); break;
			case 1: customMenu.findItem(R.id.sortByDist).setSelected(true); break;
		}
		openOptionsCustomMenu(customMenu);
	}
   
	 /**
	  * When the VNAV dialog chooses navigation, its item is serialized and returned with id -1,
	  * bypassing the database lookup used for list rows.
	  */
	 private void onOptionsVNAVPressed(NavListItem navListItem)
     {
    	 VNAVDlg vnavDlg = new VNAVDlg(this, navListItem, mCurrentDirectory, new VNAVDlg.OnNavigateListener() {
    		 
			@Override
			public void navigate(NavItem navItem) {
				SaveSelectedItemAndFinish(navItem.FormatStringToFile(), false, -1);
			}
		}, mHideUI);
    		
    	 if(!isFinishing())vnavDlg.show(); 
     }
    
    /**
     * Hands the coordinates back to the calling activity under "ShowInMap" and closes this screen;
     * the map itself is shown by the caller.
     */
    private void showInMap(NavListItem aNavListItem)
    {
    	Intent resultIntent = new Intent();
   	 	resultIntent.putExtra("ShowInMap", true);
   	 	
   	 	resultIntent.putExtra("latitude", aNavListItem.Latitude);
   	 	resultIntent.putExtra("longitude", aNavListItem.Longitude);
   	 	
		setResult(RESULT_OK, resultIntent);
   	 	finish();
    };
    
	private void showImportBottomButtons(int type)
	{
		mBottomButtonsState = type;
		displayBottomMenu();
	}	
    
    private   void openWPTInAnotherApplication (NavListItem aItem)
    {
    	openWPTInAnotherApplication(this, aItem.Latitude, aItem.Longitude);
    }
    
    /**
     * Builds a geo URI with a query and zoom 16. For example, 50.1, 14.2 gives
     * "geo:50.1,14.2?q=50.1%2C14.2&z=16", because Uri.encode escapes the comma. Any failure, such
     * as no app handling the intent, is only printed.
     */
    public static void openWPTInAnotherApplication(Context aCtx, double aLat, double aLon)
    {
    	try
    	{
    		   String geoStr = "geo:"+aLat+","+aLon; 
    		   String queryStr="?q="+Uri.encode(aLat+","+aLon)+"&z=16"; 
    		   Uri locationURI = Uri.parse(geoStr+queryStr); 
    		   Intent intent = new Intent(android.content.Intent.ACTION_VIEW, locationURI); 
    		   aCtx.startActivity(intent); 
    	} catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * -2 stands for the selected rows, where -1 elsewhere means the whole folder.
     */
    private void sendSelected ()
    {
    	if( !IsExportPossible(mCurrentDirectory, "", -2) )
		{
			InfoEngine.Toast(this, R.string.navItemList_ExportWDNotAllowed, 0);
			return;
		}
    	
    	SendDialog(-2);
    	
    }
    
    private void showDensityAltitudeDlg()
    {
    	if(DensityAltitudeDlg.IsAlreadyOpened())return;
    	DensityAltitudeDlg dlg = new DensityAltitudeDlg(this);
    	if(!isFinishing())dlg.show();
    	
    }
    
    private void openNewFeaturesDlg(Context aCtx, boolean hideUI)
    {
    	// A purchase request is not handled here. It is returned to the calling activity as a
    	// result extra, and this screen finishes.
    	NewFeaturesDlg dlg = new NewFeaturesDlg(aCtx, hideUI, new NewFeaturesDlg.OnPurchaseListener()
		{
			@Override
			public void purchasePressed()
			{
				Intent resultIntent = new Intent();
	   	 		
	   	 		resultIntent.putExtra("FIFActivity.buySubscription", "buy subscription");
	   	 		
				setResult(RESULT_OK, resultIntent);
	   	 		finish();
			}
		});
		dlg.show();
    }

	/**
	 * Rows of type 101 are forced unselected and not counted. The count is passed to the swipe
	 * detector so its selection state matches the rows. Any exception leaves the list partly
	 * updated and is ignored.
	 */
	private void selectAll()
	{
		try
		{
			Iterator<NavListItem> it = navItemList.iterator();
			int selectedNum = 0;
			while(it.hasNext())
			{
				NavListItem navListItem = it.next();
				if(navListItem.ItemType == 101)
				{
					navListItem.mSelected = 0;
					continue;
				}
				navListItem.mSelected = 1;
				selectedNum++;
			}
			mSwipeDetector.SetSelectedNum(selectedNum);
			NotifyDataChanged();
			displayBottomMenu();
		} catch(Exception e) {}
	}

    /**
     * Searches forward from the row after the first visible one and wraps around, checking the
     * visible row last. With pos 3 and 5 rows, i runs 4 to 7, giving indexes 4, 0, 1, 2; then row
     * 3 is tested alone. That way a match on the current row is reported as "already first", not
     * moved to.
     */
    public void FindItemAndSetVisible()
     {
    	 if(navItemList.isEmpty())return;
    	
    	 EditTextWithDelete et = (EditTextWithDelete)findViewById(R.id.etfind);
    	 String name = GetTextToFind(et);
    	 int pos = getListView().getFirstVisiblePosition();
    	 int navItemListSize = navItemList.size();
    	 int navItemListSizeSecond = pos+navItemListSize;
    	 boolean found = false;
    	 // search from the item after the first visible one, wrapping around the end of the list
    	 for(int i = pos+1; i < navItemListSizeSecond; i++)
    	 {
    		int i2 = i < navItemListSize ? i : i - navItemListSize;
   			found = CompareItemtoFind(i2, name);
   			if(found) return;
    	 }
    	 if(CompareItemtoFind(pos, name))
    		 InfoEngine.Toast(this, R.string.dialogs_SearchedItemIsFirst, 1);
    	 else
    	 	 InfoEngine.Toast(this, R.string.dialogs_NoMatchTryLongClick, 1);
   		 
     }

	/**
	 * A single term matches Name, Notes or ICAO, ignoring case. "NAME;CODE" requires the first
	 * part in Name or Notes and the second part in ICAO. A match scrolls to the row and hides the
	 * keyboard.
	 */
	public boolean CompareItemtoFind(int i, String nameu)
	{
		NavListItem vinext = navItemList.get(i);
 		String[] items = nameu.split("[;]");
  		if(items.length <= 1)
  		{
  			if(vinext.Name.toUpperCase().contains(nameu.toUpperCase())||
  					vinext.Notes.toUpperCase().contains(nameu.toUpperCase())||
  					vinext.ICAO.toUpperCase().contains(nameu.toUpperCase()))
  			{
  				setSelection( i);  
  				HideKeyboard();
   				return true;				 

  			}
  		}else if((vinext.Name.toUpperCase().contains(items[0].toUpperCase())||
				vinext.Notes.toUpperCase().contains(items[0].toUpperCase())) &&
				(vinext.ICAO.toUpperCase().contains(items[1].toUpperCase())))
		{
	    	setSelection( i);  
	    	HideKeyboard();
			return true;				 

		}
  		return false;
	}
	
	/**
	 * ID of the item waiting to be pasted; -1 means none. Static, so it is shared by every
	 * instance.
	 */
	private static int mCopyItemID = -1;
	

	/**
	 * Chooses which bottom buttons displayBottomMenu shows; set through showImportBottomButtons.
	 */
	private int mBottomButtonsState = 0;
	
	/**
	 * Row that a pending dialog acts on; -1 when none.
	 */
	private int	mEditedPos = -1;
	

	private boolean mSaveToPreferences = true; 
	
	private String mCurrentDirectory = "";
	
	
	/**
	 * Folder depth of mCurrentDirectory. At 0 or below, the back button stays disabled.
	 */
	private int mDirectoryLevel = 0;

	/**
	 * 0 sorts by name, 1 by distance.
	 */
	private int mSortBy = 0;
	
	/**
	 * Kind of list shown. Types 1, 2 and 5 show a path, and type 3 rows are built from the list
	 * entry instead of the database.
	 */
	private int mContentType = 0;

	private SwipeDetector mSwipeDetector = new SwipeDetector();
	
	private boolean mHideUI = false;
	
	/**
	 * Tracked so that navigation buttons stay disabled while the list is still scrolling.
	 */
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	
	private ArrayList<NavListItem> navItemList = new ArrayList<NavListItem>(256);
	
	private GoBackPosition mGoBack = new GoBackPosition();

	/**
	 * The back button is usable only inside a subfolder and only when scrolling has stopped.
	 */
	void EnableButtons()
	{
		ImageButton b = (ImageButton)findViewById(R.id.gobackbutton); 
		if(mDirectoryLevel<=0 || mScrollState != OnScrollListener.SCROLL_STATE_IDLE) 
			b.setEnabled(false);
		else 
			b.setEnabled(true);
		
	}
	
	private boolean showPath()
	{
		return mContentType == 1 || mContentType == 2 || mContentType == 5;
	}
	
	/**
	 * Runs after a list reload. It refreshes the list and header first, restores the requested
	 * position only when it is in range, and dismisses the progress dialog last.
	 */
	private void onMsgFinish(int pos)
	{
		
		NotifyDataChanged();
		SetHistoryButtonText();
		if(pos>=0 && pos < navItemList.size()) setSelection(pos);
		((TextView)findViewById(R.id.directoryInfo)).setText(mCurrentDirectory);
		EnableButtons();
		displayBottomMenu();
		DismissProgress();  
	}
	
	/**
	 * The folder's stored path becomes the new directory, and its depth is recomputed from that
	 * path. The back history is cleared because it belonged to the old folder.
	 */
	private void openFolder(NavListItem folder)
	{
		FIFDatabase mainDB;
		
		mainDB = GetReadOnlyDatabase(38, handlerProgress); 
		if(mainDB == null)return;
		NavItem vi;
		
		    // vi is checked for null below, as in saveSelectedItemAndFinish.
		    vi = mainDB.GetVI(folder.ItemID);  
		
		mainDB.Close();    
		     
		if(vi==null)return;
		mCurrentDirectory = vi.Path; 
		mDirectoryLevel = FIFDatabase.getDirectoryLevel(mCurrentDirectory);
		
		mGoBack.resetAll();
		FillListBoxThread(mCurrentDirectory, "", -1, false, true);
		mContentType = 0;
		mEditedPos = -1;
	}
	
	 /**
	  * For content type 3, the item is built from the list row, returned with id 0 and not added
	  * to history. Otherwise it is loaded by ItemID, added to history when mSaveToPreferences is
	  * set, and returned with its own ID. The direct-to change runs before the localizer change,
	  * so both apply when both flags are set.
	  */
	 private void saveSelectedItemAndFinish(int pos,  boolean makeVorLocalizerOrNavigate, boolean makeIls) 
		{
		
		int id;
		
		NavListItem navListItem = navItemList.get(pos);
		if(mContentType == 3) 
		{
			NavItem ni = CreateVIFromWwwItem(navListItem);
			
			if(makeVorLocalizerOrNavigate)
			{
				changeNavItemToDirectToType(ni);
				
			}
			
			if(makeIls)
			{
				changeNavItemToLocalizerType(ni);
				
			}
			
			id = 0;
			SaveSelectedItemAndFinish(ni.FormatStringToFile(), makeVorLocalizerOrNavigate, id);
		}
		else
		{
			FIFDatabase mainDB;
			
			mainDB = GetReadOnlyDatabase(38, handlerProgress);  
			if(mainDB == null)return;
			NavItem vi;
			
			vi = mainDB.GetVI(navListItem.ItemID);
			
			
			mainDB.Close();    
			if(vi==null)return;
				
			if(makeVorLocalizerOrNavigate)
			{
				changeNavItemToDirectToType(vi);
				
			}
			
			if(makeIls)
			{
				changeNavItemToLocalizerType(vi);
				
			}
			if(mSaveToPreferences)AddVIToHistoryThread(vi);
			id = vi.ItemID;
			SaveSelectedItemAndFinish(vi.FormatStringToFile(), makeVorLocalizerOrNavigate, id);
		}
		
	}
	 
	 
/**
 * Returns 1 only when the item has real coordinates (not the -1E06 marker) and a non-empty name,
 * and both creating the ICAO path and inserting or updating the item succeed; otherwise it returns
 * 0.
 */
private int saveVIItemFromAntoineKML(FIFDatabase db, String ICAO, NavItem navItem, boolean isHTTPLink, String countryCode)
	{
			
				if( navItem.Latitude!=-1E06 && 
						navItem.Longitude!=-1E06 &&
						navItem.Name.length() != 0)
				{
					boolean success = db.CreateVIPath(ICAO, true, -1, countryCode);
					if(success) 
					{
						success = db.InsertOrUpdateVI(ICAO, navItem, isHTTPLink);
						if(success) 
						{
							return 1;
						}
					}
	
				}
				
				return 0;
	}
}
