/*
 * A list screen over navigation items (NavListItem entries in navItemList) that reads waypoint
 * coordinates from KML coordinate text and from semicolon or tab separated lines, writes changes
 * back to the wp_item table, and rebuilds list entries after an edit. It also builds the per-item
 * navigation context menu, creates per-airport PDF folders on a background thread, switches the
 * bottom button panels, and exports items or whole folder trees through an XmlSerializer. The
 * methods share mCurrentDirectory, mDirectoryLevel and mEditedPos. editItem must record mEditedPos
 * before the editor opens, because UpdateItemInList later removes and re-adds the entry at that
 * position.
 */
package gps.ils.vor.glasscockpit.activities;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.VNAVDlg;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import org.xmlpull.v1.XmlSerializer;

public class NavItemList
			extends   ListActivity
{
	/**
	 * Value 1 makes displayBottomMenu show the import panel; any other value lets the current
	 * selection count choose the panel.
	 */
	private int					 mBottomButtonsState = 0;		   // state of the bottom buttons
	/**
	 * When false, addNavMenu disables the NAV2 entry and both localizer approach entries.
	 */
	private boolean				 mSaveToPreferences  = true;   // save to preferences enabled
	private SwipeDetector		 mSwipeDetector      = new SwipeDetector();	// swipe detector
	private ProgressDialog		 mProgressDialog;			// progress dialog
	/**
	 * enableOpenFolder returns true only when this is 1, 2, 4 or 5.
	 */
	private int					 mContentType        = 0;		// type of items to be displayed
	private boolean				 mHideUI   			 = false;	// hide system UI in dialogs
	/**
	 * Set by editItem and used by UpdateItemInList as the index to remove; it is then replaced by
	 * the index that AddNewItemToList returns. -1 means no edit is pending.
	 */
	private int	       			 mEditedPos			 = -1;		// position of edited item
 	/**
 	 * Slash-separated folder path; at directory level 2, createPDF_Folders takes its second
 	 * segment as the country name.
 	 */
 	private String				 mCurrentDirectory	 = "";		// current directory
 	/**
 	 * compareVIListItemsTextsearch puts items whose ICAO code equals this string, ignoring case,
 	 * ahead of all others.
 	 */
 	private String				 mLastSearchedString = "";      // last searched string
	/**
	 * Selects how far createPDF_Folders reaches: 0 covers every country, 1 the selected country, 2
	 * the country named in mCurrentDirectory.
	 */
	private int					 mDirectoryLevel     = 0;		// directory level
	/**
	 * Entries shown in the list; the export methods and UpdateItemInList address them by position.
	 */
	private ArrayList<NavListItem>  navItemList		 = new ArrayList<NavListItem>(256);	// nav item list
	
	/***
	 * Try to find latitude and longitude and group of them
	 */
	private boolean TranslateKMLWPCoordinates(NavItem item, String text)
		{
		// Scan index; the loops below compare it with len, which is the length before the extra
		// comma is added.
		int i = 0;
	
		// len is taken before the comma is appended, so the scan and the bounds check only cover
		// the caller's text.
		int len    = text.length();
		// -1000000 marks a coordinate as unset; every failure after parsing resets both values to
		// it.
		item.Latitude  = -1000000;
		item.Longitude = -1000000;
		
		// The trailing comma ends the last number. For "14.5,50.1" the latitude "50.1" ends at the
		// added comma, at index 9.
		text = text + ",";
		
		// Skip spaces and garbage
		while (i < len)
		   {
			// Skips leading spaces or other characters up to the first sign or digit. For "
			// 14.5,50.1,300", i stops at 2.
			char c = text.charAt(i);
			if (c == '-' ||
				c == '+' ||
				c == '0' ||
				c == '1' ||
				c == '2' ||
				c == '3' ||
				c == '4' ||
				c == '5' ||
				c == '6' ||
				c == '7' ||
				c == '8' ||
				c == '9')
		           break;
			i++;
		   }
	
		// The text holds no sign or digit, so no coordinate can start.
		if (i == len)
			return false;	
		
		// KML coordinate text lists longitude first, then latitude, then an optional altitude that
		// is never read.
		int iBegLng = i;

		// Find end of longitude
		i = text.indexOf(",", i);
		
		if (i == -1)
			return false;
		
		int iEndLng = i;		
		
		// Double.valueOf throws NumberFormatException on text such as "14.5x", and this method
		// does not catch it.
		item.Longitude = Double.valueOf((text.substring(iBegLng, iEndLng)));
		// A longitude outside -180..180 rejects the pair and resets both values to the sentinel.
		if (item.Longitude > 180  ||
			item.Longitude < -180 )
		   {
			item.Longitude = -1000000;
			item.Latitude =  -1000000;
			return false;
		   }
		
		int iBegLat = iEndLng+1;
		
		// The longitude's comma was the last character of the caller's text, so no latitude
		// follows, as in "14.5,".
		if ( iBegLat > len-1 )
			 return false;

		// Find end of latitude
		i = text.indexOf(",", iBegLat);
		 
		if (i == -1)
			return false;
				 
		int iEndLat = i;		 
		 
		 // For "14.5,50.1" the padded text is "14.5,50.1,": longitude spans indexes 0 to 4 and
		 // latitude spans 5 to 9, giving 14.5 and 50.1.
		 item.Latitude = Double.valueOf((text.substring(iBegLat, iEndLat)));
		 
		 // Check latitude
		 if (item.Latitude  > 90  ||
			 item.Latitude  < -90 )
			{
			item.Latitude =  -1000000;
			item.Longitude = -1000000;
			return false;
			}
		 
		 return true;
		}	

	/**
	 * Parses one delimited line into item. Field order is longitude, latitude, name, notes, type,
	 * ICAO code, VFR/IFR, lighting, elevation and threshold crossing altitude. It returns false as
	 * soon as a field is rejected, and item may already be partly filled when that happens.
	 */
	private boolean TranslateWPTLine (NavItem item, String line, int issueDate)
		{
		// The class "[;\t]" splits on either a semicolon or a tab, so both separators can appear
		// in one line.
		String[] segments = line.split("[;\t]");
		
		// Only longitude, latitude and name are required; every later field is optional and read
		// by position.
		if ( segments.length < 3)
	          return false;
		
		try
			{
	        // Longitude
			String sLongitude = segments[0].trim().replaceAll(",", ".");
			// A true result from TestLongitude or TestLatitude rejects the line.
			if ( item.TestLongitude(sLongitude) )
              return false;
			
			// Latitude
		 	String sLatitude  = segments[1].trim().replaceAll(",", ".");
			if ( item.TestLatitude(sLatitude) )
              return false;
			
			// Name
			item.Name = segments[2].trim();
			if ( item.Name.length() == 0 )
 	          return false;
			
			// Notes
			if ( segments.length >= 4)
			   item.Notes  = segments[3].trim().replaceAll("'", " ");
			
			// Type of the point
			if ( segments.length >= 5)
			   {
	 		   // A type that GetItemType does not recognise (-1), or one with a localizer, is
	 		   // ignored, and item keeps the type it already had.
	 		   int type = NavItem.GetItemType(segments[4].trim().toUpperCase());
	 		   if ( type != -1   &&
	 			    NavItem.HasLocalizer(type) == false )
	 		      item.ItemType = type;
	 		   }
			
			// ICAO code
			if ( segments.length >= 6)
			  item.ICAOCode = segments[5].trim();
			
			// VFRIFR
			if ( segments.length >= 7)
			   {
		       // "VFR" sets 1 and "IFR" sets 2, ignoring case; any other text leaves VFRIFR
		       // unchanged.
		       if ( segments[6].trim().equalsIgnoreCase("VFR") )
		          item.VFRIFR = 1;
		       if ( segments[6].trim().equalsIgnoreCase("IFR") )
		          item.VFRIFR = 2;
			   }
			
			// Light on/off
			if ( segments.length >= 8)
			   {
		       // "LIT" sets Detail to 2 and "UNLIT" sets it to 1; other text leaves Detail
		       // unchanged.
		       if ( segments[7].trim().equalsIgnoreCase("LIT") )
		          item.Detail = 2;
		       if ( segments[7].trim().equalsIgnoreCase("UNLIT") )
		          item.Detail = 1;
			   }
			
		    // Elevation and threshold crossing altitude
			if ( item.ItemType == 9 )
			   {
			   // For type 9, fields 9 and 10 must be present. With fewer fields Elev and
			   // ThresholdCrossAltitude keep their incoming values, so the check below rejects the
			   // line if either is still -1000000.
			   if ( segments.length >= 10 )
			      {
				  item.Elev                   = Float.valueOf(segments[8]);
				  item.ThresholdCrossAltitude = Float.valueOf(segments[9]);
			      }
			   if ( item.Elev == -1000000 || item.ThresholdCrossAltitude == -1000000 )
				    return false;
			   }
			
			item.RemoveBadCharsFromAllFields();
			// Every imported point is stamped with issue type 4 and the caller's issue date.
			item.IssueType = 4;
			item.IssueDate = issueDate;
	
			return true;
			} 
		catch (NumberFormatException e)
			{
			// Any field that fails to parse as a number rejects the whole line.
			return false;
			}
		}

	/**
	 * Update item in the list
	 */
	private void UpdateItemInList(FIFDatabase database, NavItem item)
		{
		// Delete from the current list
   	    navItemList.remove(mEditedPos);
   	    
   	    // Add to the list
        NavItem storedItem = database.GetVI(item.ItemID);
        // The PathID comes from the stored record when one exists, so the re-added entry carries
        // the database's path id.
        if ( storedItem != null )
         item.PathID = storedItem.PathID;
   	    // The old entry was already removed at mEditedPos, so the new index returned here replaces
   	    // it for any later update.
   	    mEditedPos = AddNewItemToList(database, item.Name, item.Notes, item.ItemType, item, false, 1, true);
		}

	/**
	 * Update nav item record in the database
	 */
	private boolean UpdateNavItem(FIFDatabase database, int oldItemID, int oldItemType, int newItemType, int itemTypeDetail, int vfrIFR, String textRes1, int unversionedType)
		{
		// Only the columns put into values are written. A newItemType, vfrIFR or itemTypeDetail of
		// -1, or an empty textRes1, leaves that column unchanged. Whenever a new type other than 8
		// is given, rwy_md is reset to -1E06F.
		ContentValues values = new ContentValues();
		
		// If we want to set new item type
		if ( newItemType != -1 )
		   values.put("item_type", newItemType);
		
		// If we want to set text_res1
		if ( textRes1.length() > 0 )
		   values.put("text_res1", textRes1);
		
		// If we do not want to set runway end type
		if ( newItemType != -1 && newItemType != 8 )
	       values.put("rwy_md", -1E06F);
		
		// Update VFR/IFR if it was defined
		int usedItemType = oldItemType;
		// usedItemType is the type the record will have after the update, and it decides whether a
		// VFR/IFR value is allowed.
		if ( newItemType != -1 )
			 usedItemType = newItemType;
		
		// If the resulting type does not allow VFR/IFR selection, vfrifr is forced to 0, whether
		// or not a value was passed. For example, vfrIFR 2 on such a type stores 0. Otherwise a
		// given value is stored, and -1 leaves the column alone.
		if ( vfrIFR != -1 )
			{
		    if ( NavItem.GetEnableVFRIFRSelect(usedItemType) == true )
		       values.put("vfrifr", vfrIFR);
		    else
		       values.put("vfrifr", 0);
			}
		else
			{
			if ( NavItem.GetEnableVFRIFRSelect(usedItemType) == false )
				 values.put("vfrifr", 0);
			}
		
		// If have to set item type detail
		if ( itemTypeDetail != -1 )
		   values.put("item_type_detail", itemTypeDetail);
		else
		   {
		   // If detail has to be set to 0 - type was modified
		   if ( newItemType != -1 && oldItemType != newItemType )
		      {
			  // The detail is reset only when the type really changes: to 0 if the new type is 8
			  // or has no surface detail, or if the new type has surface detail but the old one
			  // did not. A change between two surface-detail types keeps the stored detail.
			  if ( newItemType == 8                                   ||
				   NavItem.HasSurfaceDetail(newItemType) == false )
				   values.put("item_type_detail", 0);
			  else
				 {
                 if ( NavItem.HasSurfaceDetail(newItemType) && NavItem.HasSurfaceDetail(oldItemType) == false )
                      values.put("item_type_detail", 0);
				 }
		      }
		   }
		
	   // Store the issue type and unversioned type in reserved fields
	   values.put("int_res2", 3);
	   values.put("int_res1", unversionedType);
	
		// Update the record
		int ret;
		try
			{
			// Exactly the row with this _id is targeted. A SQLException returns false.
			ret = database.db.update("wp_item",  values, "(_id = ?)", new String[] {"" + oldItemID});
			}
		catch (SQLException e)
			{
			return false;
			}
		
		// Zero affected rows means no record had oldItemID, so the update is reported as failed.
		if ( ret <= 0 )
			 return false;
		else
			 return true;
		} 
	
			/**
			 * Adds the navigation entries for one list item to menu, tagged with pos. The first
			 * entry is a holding-pattern action for type 50 and a direct-to action for every other
			 * type.
			 */
			private void addNavMenu(CustomMenu menu, NavListItem item, int pos)
		{
		if ( item.ItemType == 50 )
			 {
			 menu.addMenuItem(10039, pos, getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.NavItemList_HoldingPattern),"", R.drawable.icon_direct_to_nav1);
			 }
		else
			 {
			 menu.addMenuItem(10037,      pos, getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.NavItemList_DirectTo),       "", R.drawable.icon_direct_to_nav1);
			 }
		menu.addMenuItem(10038,      pos, getString(R.string.ContextMenu_NAV2) + "\n" + getString(R.string.NavItemList_DirectTo),       "", R.drawable.icon_direct_to_nav2).setEnabled(mSaveToPreferences);		
		
		// Both flags also require mSaveToPreferences. An elevation equal to -1E06F counts as
		// unset, which disables the second localizer approach entry.
		boolean hasLoc   = NavItem.HasLocalizer(item.ItemType)   && mSaveToPreferences == true;
		boolean hasVNAV  = item.Elev != -1E06F     && mSaveToPreferences == true;
		
		// If the item has a localizer
		if ( hasLoc == true  )
		   {
		   // Localizer items get two approach entries. The second also needs an elevation, so a
		   // localizer without one shows it disabled.
		   menu.addMenuItem(10040, pos, getString(R.string.ContextMenu_NAV1) + "\n" + NavItem.GetAbbreviation(3) + " " + getString(R.string.NavItemList_Approach),"", R.drawable.icon_loc_nav1).setEnabled(hasLoc);
		   menu.addMenuItem(10041, pos, getString(R.string.ContextMenu_NAV1) + "\n" + NavItem.GetAbbreviation(0) + " " + getString(R.string.NavItemList_Approach),"", R.drawable.icon_ils_nav1).setEnabled(hasLoc && hasVNAV);
		   }
		else
			{
			// Items without a localizer get the two VNAV entries instead, each enabled by the
			// matching VNAVDlg check.
			menu.addMenuItem(10044, pos, getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.navItemList_VNAV_Options),"", R.drawable.icon_ils_nav1).setEnabled(VNAVDlg.enableVNAV());
			menu.addMenuItem(10043,    pos, getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.navItemList_VNAV_Auto),   "", R.drawable.icon_ils_nav1).setEnabled(VNAVDlg.enableAutoVNAV(item));
			}
		}	

	/***
	 * Change NavItem type to Direct to
	 */
	private void changeNavItemToDirectToType(NavItem item)
		{
		// Any type that is not already a direct-to type becomes type 5; direct-to types keep their
		// value.
		if ( NavItem.IsDirectTo(item.ItemType) == false )
			 item.ItemType = 5;
		}

	/***
	 * Change navigation aid to type suitable for localizer
	 */
	private void changeNavItemToLocalizerType(NavItem item)
		{
		// Only types that have both altitude guidance and a localizer become type 3; all others
		// are unchanged.
		if (NavItem.HasAltitudeGuidance(item.ItemType) &&
			NavItem.HasLocalizer(item.ItemType) )
			item.ItemType = 3;
		}
	
	/**
	 * Compare two Nav List Items.
	 */
	private int compareVIListItemsTextsearch(NavListItem vi1, NavListItem vi2)
	    {
		// Ordering rules: an exact ICAO match with the last search text sorts first, then the
		// type's text-search order, then the name ignoring case. Searching "lkpr" puts ICAO "LKPR"
		// ahead of every non-matching item whatever its type.
		boolean v1s = vi1.ICAO.equalsIgnoreCase(mLastSearchedString);
		boolean v2s = vi2.ICAO.equalsIgnoreCase(mLastSearchedString);
		
		if ( v1s == true && v2s == false)
		   return -1;
		if ( v1s == false && v2s == true)
		   return 1;
		
		int search1 = NavItem.getTextSearchOrder(vi1.ItemType);
		int search2 = NavItem.getTextSearchOrder(vi2.ItemType);

		if ( search1 <  search2 )
		   return -1;
		else 
		if ( search1 >  search2 )
		   return 1;
		else
		   return vi1.Name.compareToIgnoreCase(vi2.Name);
	    }
	
	public static boolean createPDF_FolderForAllWorldDatabase(FIFDatabase database)
		{
		// Each subfolder name under "World database" is taken as a country, and its airport
		// folders are created with provider type 1. The method returns true even when the cursor
		// is null.
		Cursor vsCursor = database.GetVIFolderListBoxCursor("World database");
		if ( vsCursor != null )
   	 	   {
		   vsCursor.moveToFirst();
		   while (vsCursor.isAfterLast() == false) 
			  {
			  NavListItem vi = new NavListItem();
			  database.FillVIFolderForListBox(vi, vsCursor);
			  createPDF_FolderForCountry(database, vi.Name, 1);
			  vsCursor.moveToNext();
			  }
		   vsCursor.close();
		   }
		
		return true;
		}
	
	public static boolean createPDF_FolderForCountry(FIFDatabase database, String country, int providerType)
		{
		// Airports are read only from the "World database/<country>/Airports" folder.
		String currentDirectory = "World database/" + country + "/Airports";
		
		
		// Get all airports of the active folder
		Cursor cursor = database.getAllICAOCodesCursorInFolder(currentDirectory);
		
		// If we could get all ICAO codes
		if ( cursor != null )
	  		 {
	   		 cursor.moveToFirst();
		     while (cursor.isAfterLast() == false) 
		       {
			   // Get one airport
			   String icao   = cursor.getString(0);
			   // Column 0 holds the ICAO code and column 1 the region; airports whose region is
			   // shorter than 3 characters get no folder.
			   String region = cursor.getString(1);
			   
			   // if we have region code
			   if ( region.length() >= 3)
			   	  {
			   	  // Create the PDF folder of the airport
		  	  	  File standardFolder = new File(DataFolderDlg.getPDF_ICAO_Directory(icao, region, providerType));
		 	   	  // The result of mkdirs is not checked, so folders that already exist are simply
		 	   	  // left as they are.
		 	   	  standardFolder.mkdirs();		  				    	  		  
			   	  }
			   
			   
			   // Read next record
			   cursor.moveToNext();
		   	   }
		
		   cursor.close();
		   }

		
		// Returns true whether or not the cursor opened or any folder was created.
		return true;
		}

	
	private boolean createPDF_Folders(FIFDatabase database, NavListItem selectedItem)
		{
		// Any directory level other than 0, 1 or 2 creates nothing and returns false.
		switch (mDirectoryLevel)
		   {
		   case 1 :
		  		return createPDF_FolderForCountry(database, selectedItem.Name, 1); 

		   case 0 :
		   		return createPDF_FolderForAllWorldDatabase(database);

		   case 2 :
			    // At level 2 the path looks like "World database/Germany/Airports", so index 1 of
			    // the split gives "Germany".
			    String stringArray[] = mCurrentDirectory.split("[/]"); 
				return createPDF_FolderForCountry(database, stringArray[1], 1);
		   }
		
		return false;
		}

	private void createPDF_FoldersDialog(final NavListItem selectedItem, final int pos)
		{
		// Cancel does nothing; OK starts the background folder creation for selectedItem.
		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
					{
					public void cancelPressed() 
						{
						}
					}				  , 
					  new MessageDlg.OKListener()    
						{
						public void okPressed(String editString)
							{
							createPDF_FoldersThread(selectedItem);
							}
						},
					  mHideUI);
		
		dlg.setTitle(R.string.navItemList_WantCreateFoldersTitle);
		dlg.setMessage(R.string.navItemList_WantCreateFoldersText);
		
		dlg.setTitleIcon(R.drawable.stop);
			
		// The dialog is not shown once the activity is finishing.
		if ( this.isFinishing() == false )
		   dlg.show();
		}

	private void createPDF_FoldersThread(final NavListItem selectedItem)
		{
		// Fix orientation to changing
		FIFActivity.FixCurrentOrientation(this);
		
		// show progress dialog
		mProgressDialog = ProgressDialog.show(NavItemList.this, getString(R.string.navItemList_CreatingFolders), getString(R.string.dialogs_PleaseWait), true);
		
		// start thread
		Thread t = new Thread() 
			{
			public void run() 
				{
				// Get read-only database
				FIFDatabase database;
				// The thread opens its own read-only database and closes it after the folders are
				// built.
				database = GetReadOnlyDatabase(2, handlerProgress);
				if ( database != null )
				   {
				   createPDF_Folders(database, selectedItem);
				   database.Close();		
				   }
				
		        // Message 2 is sent on every path, so handlerProgress is notified whether or not
		        // the database could be opened.
		        Tools.SendMessage(2, 0, handlerProgress, "");           	    
				}

			};

		t.start();
		}

	private void displayBottomMenu()
		{
		// At most one of the import, selection and paste panels is visible. State 1 shows import.
		// Otherwise, with nothing selected, paste is shown only when isPastePossible is true, and
		// with a selection the selection panel is shown.
		if ( mBottomButtonsState == 1 )
		   {
		   ((LinearLayout)findViewById(R.id.layoutImportMain)).setVisibility(LinearLayout.VISIBLE);
		   ((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(LinearLayout.GONE);
		   ((LinearLayout)findViewById(R.id.layoutPasteMain)).setVisibility(LinearLayout.GONE);
		   }
		else
	       if ( mSwipeDetector.GetSelectedNum() == 0 )
               {
               if ( isPastePossible() == true )
                  ((LinearLayout)findViewById(R.id.layoutPasteMain)).setVisibility(LinearLayout.VISIBLE);
               else
                  ((LinearLayout)findViewById(R.id.layoutPasteMain)).setVisibility(LinearLayout.GONE);
		       ((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(LinearLayout.GONE);
		       ((LinearLayout)findViewById(R.id.layoutImportMain)).setVisibility(LinearLayout.GONE);
               }
	       else
               {
               ((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(LinearLayout.VISIBLE);
				// Export and Send are enabled together, based on IsExportPossible for the current
				// directory.
				if ( IsExportPossible(mCurrentDirectory, null, -2) )
					 {
					 ((LinearLayout)findViewById(R.id.layoutExport)).setEnabled(true);
					 ((LinearLayout)findViewById(R.id.layoutSend)).setEnabled(true);
					 }
				else
					 {
					 ((LinearLayout)findViewById(R.id.layoutExport)).setEnabled(false);
					 ((LinearLayout)findViewById(R.id.layoutSend)).setEnabled(false);
					 }
               
               ((LinearLayout)findViewById(R.id.layoutPasteMain)).setVisibility(LinearLayout.GONE);
               ((LinearLayout)findViewById(R.id.layoutImportMain)).setVisibility(LinearLayout.GONE);
               }
		}

	private void editItem(NavListItem navListItem, int pos)
		{
		// The position is stored before the editor starts, because UpdateItemInList relies on it
		// when the edited item comes back.
		mEditedPos = pos;
		
		FIFDatabase database = GetReadOnlyDatabase(38, handlerProgress);
		if ( database != null )
 	       {
		   NavItem item    = database.GetVI(navListItem.ItemID);
		   // The database is closed right after the read; the editor receives the item as the text
		   // from FormatStringToFile.
		   database.Close();
		   if ( item != null )
			  {
			  Intent intent;
			  
			  // Use holding pattern editor for holds
			  if ( navListItem.ItemType == 50)
			  	   intent = new Intent(this, HoldingPatternEdit.class);	  
			  else
			       intent = new Intent(this, NavItemEdit.class);
					  
			  intent.putExtra("VORILSActionEdit", "Edit");
			  intent.putExtra("Name",         item.Name);
			  intent.putExtra("Path",         item.Path);
			  intent.putExtra("VORILS", item.FormatStringToFile());
			  
			  // Different request codes let the result for the holding-pattern editor (type 50) be
			  // told apart from the general item editor.
			  if ( navListItem.ItemType == 50)
			       startActivityForResult(intent, 10108);  
			  else
				   startActivityForResult(intent, 10100);  
			  }
		   else
			   InfoEngine.Toast(this, R.string.navItemList_NavItemNotFound, 1);
		   }
		}

	private boolean enableOpenFolder()
		{
		// Only content types 1, 2, 4 and 5 allow folders to be opened.
		if ( mContentType == 1                  ||
 		  	 mContentType == 2              || 	
		  	 mContentType == 4                 || 	
		  	 mContentType == 5         )
		  	 return true;
		else
			 return false;
		}

	/**
	 * Export one folder to GPX
	 */
	private boolean exportNavItemFolderGPX(FIFDatabase database, XmlSerializer serializer, String currentDirectory, String folderName) throws IllegalArgumentException, IllegalStateException, IOException
		{
		// Show progress
		Tools.SendMessage(4, 0, handlerProgress, currentDirectory + "\n" + getString(R.string.dialogs_PleaseWait));
		
		// Export folders
		Cursor vsCursor = database.GetVIFolderListBoxCursor(currentDirectory);
		// Subfolders are handled first: each entry of type 100 for which IsExportPossible is true
		// is exported recursively with its name added to the path. Items follow, so the output is
		// depth-first, with folders before items at each level.
		if ( vsCursor != null )
   	 	   {
		   vsCursor.moveToFirst();
		   while (vsCursor.isAfterLast() == false) 
			  {
			  NavListItem vi = new NavListItem();
			  database.FillVIFolderForListBox(vi, vsCursor);
			  
			  // If it is a folder
			  if ( vi.ItemType == 100 && IsExportPossible(currentDirectory, vi.Name, -1) == true )
			     // Export it
			     exportNavItemFolderGPX(database, serializer, FIFDatabase.AddFolderToPath(currentDirectory, vi.Name), vi.Name);
			 
			  vsCursor.moveToNext();
			  }
		   vsCursor.close();
		   }
		
		// Export all items in this folder
		Cursor viCursor = database.GetVIItemsCursor(currentDirectory);
		if ( viCursor != null )
   	 	   {
		   viCursor.moveToFirst();
		   while (viCursor.isAfterLast() == false) 
			  {
			  NavItem item = new NavItem();
			  // Each row is read into a fresh NavItem, so no fields carry over between items.
			  database.ReadVIItemFromCursor(item, viCursor);
			  
			  // Export one nav item
			  exportOneNavItemGPX(serializer, item);
		
			  viCursor.moveToNext();
			  }
		   viCursor.close();
		   }
		
		// Returns true even when neither cursor could be opened.
		return true;
		}

	/**
	 * Exports one item or a folder from the navigation item list to XML
	 */
	private void exportNavItemFromList(FIFDatabase database, XmlSerializer serializer, int level, int pos) throws IllegalArgumentException, IllegalStateException, IOException
		{
		// A folder entry (type 100) exports its whole subtree through exportNavItemFolder at the
		// given level. Any other entry is reloaded by ItemID and skipped silently if the record no
		// longer exists.
		NavListItem vi = navItemList.get(pos);
		if ( vi.ItemType == 100 )
		   { 
		   // Export folder
		   exportNavItemFolder(database, serializer, FIFDatabase.AddFolderToPath(mCurrentDirectory, vi.Name), vi.Name, level, "");
		   } 
		else
		   {
   		   NavItem storedItem = database.GetVI(vi.ItemID);
		   if ( storedItem != null )
		      exportOneNavItem(serializer, storedItem, level);         
		   }
		}

	/**
	 * Same as exportNavItemFromList, just for GPX format
	 */
	private void exportNavItemFromListGPX(FIFDatabase database, XmlSerializer serializer, int level, int pos) throws IllegalArgumentException, IllegalStateException, IOException
		{
		// Same branching as the XML export, but the GPX path has no level, and folders go through
		// exportNavItemFolderGPX.
		NavListItem vi = navItemList.get(pos);
		if ( vi.ItemType == 100 )
		   { 
		   // Export folder
		   exportNavItemFolderGPX(database, serializer, FIFDatabase.AddFolderToPath(mCurrentDirectory, vi.Name), vi.Name);
		   } 
		else
		   {
   		   NavItem storedItem = database.GetVI(vi.ItemID);
		   if ( storedItem != null )
		      exportOneNavItemGPX(serializer, storedItem);         
		   }
		}

	/***
	 * Export one nav item to GIW format
	 */
	private void exportNavItemGIW(XmlSerializer serializer, NavItem item)
		{
		// Writes one GPSILSVORWayPoint element with one child per field. Each value goes through
		// string concatenation, so a null field is written as "null". Note that viRWYMainDir holds
		// RWYMainTrueDirection. Exceptions are printed and swallowed, so the caller continues with
		// whatever tags were already written.
		try {
		serializer.startTag("", "GPSILSVORWayPoint");
		
		serializer.startTag("", "viItemType");
 	    serializer.text("" + item.ItemType);
 	    serializer.endTag("", "viItemType");
 	    
		serializer.startTag("", "viName");
 	    serializer.text("" + item.Name);
 	    serializer.endTag("", "viName");
 	    
 	    serializer.startTag("", "viPath");
 	    serializer.text("" + item.Path);
 	    serializer.endTag("", "viPath");

 	    serializer.startTag("", "viNotes");
 	    serializer.text("" + item.Notes);
 	    serializer.endTag("", "viNotes");
 	    
 	    serializer.startTag("", "viDescription");
 	    serializer.text("" + item.Description);
 	    serializer.endTag("", "viDescription");

 	    serializer.startTag("", "viURL");
 	    serializer.text("" + item.URL);
 	    serializer.endTag("", "viURL");
 	    
 	    serializer.startTag("", "viCountryCode");
 	    serializer.text("" + item.countryCode);
 	    serializer.endTag("", "viCountryCode");
 	    
 	    serializer.startTag("", "viLongitude");
 	    serializer.text("" + item.Longitude);
 	    serializer.endTag("", "viLongitude");

 	    serializer.startTag("", "viLatitude");
 	    serializer.text("" + item.Latitude);
 	    serializer.endTag("", "viLatitude");
 	    
 	    serializer.startTag("", "viElev");
 	    serializer.text("" + item.Elev);
 	    serializer.endTag("", "viElev");

 	    serializer.startTag("", "viTrueDirection");
 	    serializer.text("" + item.TrueDirection);
 	    serializer.endTag("", "viTrueDirection");
 	    
 	    serializer.startTag("", "viRWYLength");
 	    serializer.text("" + item.RWYLength);
 	    serializer.endTag("", "viRWYLength");

 	    serializer.startTag("", "viThresholdCrossAltitude");
 	    serializer.text("" + item.ThresholdCrossAltitude);
 	    serializer.endTag("", "viThresholdCrossAltitude");
 	    
 	    serializer.startTag("", "viIssueDate");
 	    serializer.text("" + item.IssueDate);
 	    serializer.endTag("", "viIssueDate");

 	    serializer.startTag("", "viRWYWidth");
 	    serializer.text("" + item.RWYWidth);
 	    serializer.endTag("", "viRWYWidth");
 	    
 	    serializer.startTag("", "viICAOCode");
 	    serializer.text("" + item.ICAOCode);
 	    serializer.endTag("", "viICAOCode");

 	    serializer.startTag("", "viIssueType");
 	    serializer.text("" + item.IssueType);
 	    serializer.endTag("", "viIssueType");

 	    serializer.startTag("", "viLocLongitude");
 	    serializer.text("" + item.LocLongitude);
 	    serializer.endTag("", "viLocLongitude");

 	    serializer.startTag("", "viLocLatitude");
 	    serializer.text("" + item.LocLatitude);
 	    serializer.endTag("", "viLocLatitude");
 	    
 	    serializer.startTag("", "viLocTrueDirection");
 	    serializer.text("" + item.LocTrueDirection);
 	    serializer.endTag("", "viLocTrueDirection");

 	    serializer.startTag("", "viVFRIFR");
 	    serializer.text("" + item.VFRIFR);
 	    serializer.endTag("", "viVFRIFR");
 	    
 	    serializer.startTag("", "viDetail");
 	    serializer.text("" + item.Detail);
 	    serializer.endTag("", "viDetail");
 	    
 	    serializer.startTag("", "viRWYMainDir");
 	    serializer.text("" + item.RWYMainTrueDirection);
 	    serializer.endTag("", "viRWYMainDir");
 	    
 	    serializer.endTag("", "GPSILSVORWayPoint");             		   
		} 
		catch (java.lang.IllegalArgumentException e)
			{e.printStackTrace();} 
		catch (IllegalStateException e)
			{e.printStackTrace();} 
		catch (IOException e)
			{e.printStackTrace();} 
		}
	}
