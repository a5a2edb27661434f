/*
 * Imports navigation items from files into the database, searches the loaded list, and deletes
 * items that lie beyond a given distance from the current position. Import and delete each run on
 * a worker thread while a progress dialog is shown. Each worker drops the non-unique item indexes,
 * does its bulk work, rebuilds the indexes, and reports progress and results to handlerProgress
 * through MyPrefs.SendMessage. The GPX reader walks the file one parse event at a time, builds one
 * NavItem per wpt element, and stores it at that element's end tag after adjustments for specific
 * files.
 */
package gps.ils.vor.glasscockpit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NavItemList extends ListActivity {  
		private ProgressDialog mProgressDialog;
		/**
		 * Position in vorilsList that DeleteFarItemsThread reads. It must hold a valid index
		 * before that thread starts, because -1 would make vorilsList.get fail.
		 */
		private int mEditedPos = -1;
		/**
		 * Database folder path that imported items are stored under and that far items are deleted
		 * from.
		 */
		private String mCurrentDirectory = "";
		/**
		 * When true, the find button searches the items already loaded in vorilsList. When false,
		 * it starts a text search around the current position.
		 */
		private boolean mUseListSearching = false;
	
	   /**
	    * Holder that ReadDeleteFarItem refills for each cursor row, so one instance is reused
	    * across the whole delete loop.
	    */
	   class DeleteFarItem
	   {
		   int    ItemID;
		   double Latitude;
		   double Longitude;
	   }
	
	/**
	 * Items behind the list rows, indexed by list position in CompareItemtoFind and
	 * FindItemAndSetVisible.
	 */
	ArrayList<VORILSListItem> vorilsList = new ArrayList<VORILSListItem>();

	// *****************************************************************************
	// Import file (GPX, KML, GIW, WPT)
	private void ImportFileThread(final String directory, final String filename, final boolean overwrite) throws IOException {
	 FIFActivity.FixCurrentOrientation(this); 
	 mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Importing),
			                                     getString(R.string.dialogs_PleaseWait), true);
	 // Import runs off the UI thread and reaches the UI only through handlerProgress messages and
	 // FillListBox.
	 Thread importThread= new Thread() {

	  @Override
	  public void run() {
      int addedVI = 0;
      FIFDatabase importDatabase = null;
      try {
       // When no writable database is returned, the thread ends at once and sends no further
       // messages.
       FIFDatabase database = GetReadWriteDatabase(2); 		   
	      if (database == null) return; 	
        MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_DroppingIndexes));
        // Dropping the non-unique indexes before bulk inserts is paired with rebuilding them
        // after, both on success and in each catch block.
        database.DropVIItemNonUniqueIndexes();
        // Assigned only after the indexes are dropped, so the catch blocks rebuild indexes and
        // close only a database that reached this point.
        importDatabase = database;
		   
       // Checked in order: any .gpx first, then two exact file names, then .kml/.giw, then .wpt.
       // Italia_RWY_Campo_di_Volo.kml therefore reaches its own importer before the generic KML
       // one. An unmatched extension leaves addedVI at 0, which is reported as zero items
       // imported.
       if (filename.toLowerCase().endsWith(".gpx"))
           addedVI = ImportGPXFile(database, directory, filename, overwrite);
		   else
		   if (filename.equalsIgnoreCase("Avioportolano_Italy_free_data.xml"))
         addedVI = importAvioportolano(database, directory, filename, overwrite);
		   else
		   if (filename.equalsIgnoreCase("Italia_RWY_Campo_di_Volo.kml"))
         addedVI = ImportKMLFileItalyRWY(database, directory, filename, overwrite);
		   else
			 if (filename.toLowerCase().endsWith(".kml") || filename.toLowerCase().endsWith(".giw"))
         addedVI = ImportKMLFile(database, directory, filename, overwrite);
			 else
			 if (filename.toLowerCase().endsWith(".wpt"))
         addedVI = ImportWPT(database, directory, filename, mCurrentDirectory, overwrite);

        MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_RebuildingIndexes));
        database.CreateVIItemNonUniqueIndexes();

		    // The list is reloaded from the database before it is closed.
		    FillListBox(database, false);
		    database.Close();
      } 
      catch (IOException e)
      {
       if (importDatabase != null) { importDatabase.CreateVIItemNonUniqueIndexes(); importDatabase.Close(); }
   	   addedVI = -1;
   	   e.printStackTrace();
      }
      catch (XmlPullParserException e)
      {
       if (importDatabase != null) { importDatabase.CreateVIItemNonUniqueIndexes(); importDatabase.Close(); }
   	   addedVI = -1;
   	   e.printStackTrace();
      }		  
		  
      // Any negative count, including the -1 set in both catch blocks, is reported as a file read
      // error instead of a count.
      if (addedVI < 0)
      	 MyPrefs.SendMessage(3, R.string.dialogs_FileReadError, handlerProgress, "");	    
      else
      	 MyPrefs.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_Imported) + " " + addedVI + " " + getString(R.string.dialogs_Items));
	  	    
      // Sent last, after the result message, on both the success and the error path.
      MyPrefs.SendMessage(2, 0, handlerProgress, "");
	  }
	 };
	 importThread.start(); 	   	   
	}
	
	// ******************************************************************
	// Find button handler
	public void onFindPressed(View v) {
	 
	 if (mUseListSearching)
  	 FindItemAndSetVisible();
	 else
	 {
	  HideKeyboard();
 	  SearchWhat sw = new SearchWhat();
 	  sw.fillAlltrue (0f);
		sw.mFindString = GetTextToFind((EditTextWithDelete) findViewById(R.id.etfind));
		// A find string of zero or one character is refused with a toast. Two or more characters
		// start a search around the current coordinates.
		if (sw.mFindString.length() <= 1)
  	  InfoEngine.Toast(this, R.string.error_TextTofind2Characters, 1);		  
	  else
  	  SearchNearestOrTextThread(sw, NavigationEngine.currLatitude, NavigationEngine.currLongitude, 0f);
	 }		
	}		
	
	/**
	 * Matching ignores case. Text without a semicolon matches if Name, Notes or ICAO contains it.
	 * Text "A;B" needs A in Name or Notes and B in ICAO. For example, ";XY" splits into "" and
	 * "XY", so any name passes and only the ICAO matters. A match selects the row, hides the
	 * keyboard and returns true.
	 */
	public boolean CompareItemtoFind(int position, String textToFind) {
	 boolean found = true;
		   
   VORILSListItem vil = vorilsList.get(position);
   // String.split drops trailing empty parts, so "abc;" yields one part and the whole text,
   // semicolon included, is searched as a single string.
   String[] splitted = textToFind.split("[;]");
   if (splitted.length <= 1)
   {						  
    if (vil.Name.toUpperCase().contains(textToFind.toUpperCase()) || vil.Notes.toUpperCase().contains(textToFind.toUpperCase()) || vil.ICAO.toUpperCase().contains(textToFind.toUpperCase()))
	   {
     setSelection(position);	 
     HideKeyboard();
	    return found;	    			
	   }
   }
   else
   {
    if ((vil.Name.toUpperCase().contains(splitted[0].toUpperCase()) || vil.Notes.toUpperCase().contains(splitted[0].toUpperCase())) && vil.ICAO.toUpperCase().contains(splitted[1].toUpperCase()))
	   {
     setSelection(position);	 
     HideKeyboard();
	    return found;	    			
	   }
   }
   return false;
	}	
	
	public void FindItemAndSetVisible() {		
	 // Returning on an empty list also keeps the firstVisible lookup below from indexing an empty
	 // list.
	 if (vorilsList.isEmpty()) return;		

	 String textToFind = GetTextToFind((EditTextWithDelete) findViewById(R.id.etfind));
		   
	 // Search cyclically, starting after the first visible item
	 int firstVisible = this.getListView().getFirstVisiblePosition();
	 int length  = vorilsList.size();
	 int loopEnd = firstVisible + length;

	 // Positions wrap around the list end. With 10 items and firstVisible 7, i runs from 8 to 16,
	 // giving positions 8, 9, 0 … 6, so every other item is tried once before the visible one.
	 for (int i = (firstVisible + 1); i < loopEnd; i++)
	 {
	  int itemPos = i; if (itemPos >= length) itemPos -= length;
	  if (CompareItemtoFind(itemPos, textToFind)) return;
	 }

	 // Finally check the first visible item itself
	 if (CompareItemtoFind(firstVisible, textToFind))
	 {
	  InfoEngine.Toast(this, R.string.dialogs_SearchedItemIsFirst, 1);
	  return;
	 }
	   
	 InfoEngine.Toast(this, R.string.dialogs_NoMatchTryLongClick, 1);
	}		
	
	// ******************************************************************
	// Delete far items from the list
	private void DeleteFarItemsThread(float distance) {
	 FIFActivity.FixCurrentOrientation(this);
	 mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting),
				                                     getString(R.string.dialogs_PleaseWait), true);
	 Thread DeleteFarThread = new Thread() {
		  
  @Override
  public void run() {
   FIFDatabase database = GetReadWriteDatabase(2); 		   
   if (database == null) return; 
		  
   // The name of the item at mEditedPos is passed, together with the current folder, to choose the
   // rows that are checked.
   VORILSListItem vil = vorilsList.get(mEditedPos);
   MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_DroppingIndexes));
   database.DropVIItemNonUniqueIndexes();
   DeleteFarItems(database, mCurrentDirectory, vil.Name, distance);
   MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_RebuildingIndexes));
   database.CreateVIItemNonUniqueIndexes();
		  
   database.Close();
   MyPrefs.SendMessage(2, 0, handlerProgress, "");
  }
 };
 DeleteFarThread.start(); 	   	   
	}		
	
	private void DeleteFarItems (FIFDatabase database, String path, String name, float distance) {
	 DeleteFarItem dfi   = new DeleteFarItem();
	 int deleted = 0;
	 int checked = 0;

	 // No known position
	 if (NavigationEngine.currLatitude == -1E06F) return;
	   
	 Cursor cursor = database.GetAllItemsFromFolderForDeleteFar(path, name);
	 if (cursor == null)
	 {
    MyPrefs.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_DatabaseReadError));
	   return;
	 }
		   
	 // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped and "0"
	 // deleted is reported.
	 cursor.moveToFirst();
	 while (!cursor.isAfterLast()) {
	   checked++;		
    database.ReadDeleteFarItem(cursor, dfi);
    // The threshold is compared directly with GetDistanceBetween's result, so distance must be in
    // the same unit that method returns.
    if (NavigationEngine.GetDistanceBetween (NavigationEngine.currLatitude, NavigationEngine.currLongitude, dfi.Latitude, dfi.Longitude) > distance)
    { 
	    int delResult = database.DeleteVI(dfi.ItemID);
	    // Only positive delete results are added, so a failed delete never lowers the count.
	    if (delResult > 0)
	    	 deleted += delResult;
    }
			
    // Progress as "checked/deleted" is sent after every third row checked.
    if ((checked % 3) == 0)
	   {
	    MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + checked + "/" + deleted);
	   }
			
	   cursor.moveToNext();
	 } // while (!cursor.isAfterLast())
		   
	 cursor.close();
		
	 MyPrefs.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_Deleted) + " " + deleted + " " + getString(R.string.dialogs_Items));
	}		

		
  // ================================================================================================
  // *****************************************************************************
  // Import Avioportolano
  private int importAvioportolano(FIFDatabase database, String filePath, String fileName, boolean overWrite) throws IOException, XmlPullParserException
  {
	 AvioportolanoImport ai = new AvioportolanoImport();
	 return ai.importAirports(this, database, mCurrentDirectory, filePath, fileName);
  }		
	
	// ================================================================================================
  // *****************************************************************************
  // Import GPX file
  private int ImportGPXFile(FIFDatabase database, String directory, String fileName, boolean overWrite) throws IOException, XmlPullParserException {
  
   File file = new File (directory + "/" + fileName);
   // File modification time in whole days since the epoch. For example, 172,800,000 ms divided by
   // 86,400,000 gives day 2. Every waypoint from this file gets that issue date.
   int issueDateFile = (int) (file.lastModified() / (24*3600*1000));   // One day
   int tagAttrNum;
   NavItem vi = new NavItem();
   String tagName = ""; 
   // isWPT and the read flags record which child element's text the next TEXT event should be
   // stored as. latOK, lonOK and nameOK record what a waypoint has collected so far.
   boolean  isWPT = false;
   boolean readElev = false;
   boolean readName = false;
   boolean readCmt  = false;
   boolean readDesc = false;
   boolean readType = false;
   boolean latOK    = false;
   boolean lonOK    = false;
   boolean nameOK   = false;
   int addedVORILS   = 0;
   int checkedVORILS = 0;

   InputStream is = new FileInputStream(file);        
   XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
   XmlPullParser parser = pullParserFactory.newPullParser();
   // A null encoding lets the pull parser detect it from the document.
   parser.setInput(is, null); 
   int eventType = parser.getEventType();

   String attrValue;

   while (eventType != XmlPullParser.END_DOCUMENT)
   {
    switch (eventType) {
    case XmlPullParser.START_DOCUMENT:	break;
    case XmlPullParser.START_TAG:
     tagName = parser.getName();

     // Any tag whose name contains "wpt" starts a fresh NavItem, with type 5 and the file's day,
     // and counts as checked.
     if (tagName.contains("wpt")) {
      isWPT = true; latOK = false; lonOK = false; nameOK   = false;
      vi = new NavItem();
      vi.ItemType  = 5; 
      vi.IssueDate = issueDateFile;
      checkedVORILS++;
	      
	  tagAttrNum = parser.getAttributeCount();       
	  for (int i = 0; i < tagAttrNum; i++) {
       String attrName = parser.getAttributeName(i);
       if (attrName.equals("lat")) {
        attrValue = parser.getAttributeValue(i);
        // A true result from TestLatitude is treated as invalid and stops this element from being
        // read as a waypoint. False marks the latitude as accepted.
        if (vi.TestLatitude(attrValue)) 
         isWPT = false; 
        else
         latOK = true;	            	 
       }
       if (attrName.equals("lon")) {
        attrValue = parser.getAttributeValue(i);
      	if (vi.TestLongitude(attrValue)) 
          isWPT = false;
        else
          lonOK = true;	            	 
       }
      } 
     } // (tagName.contains("wpt"))

     // Read name later, all parsing parameters are OK
     if (isWPT && tagName.contains("name"))
       readName = true;             	 
     if (isWPT && tagName.contains("ele"))
       readElev = true;
          
     if (isWPT && tagName.contains("cmt"))
       readCmt  = true;
     if (isWPT && tagName.contains("desc"))
       readDesc = true;
     if (isWPT && tagName.contains("type"))
       readType = true;
     break;
	   
    case XmlPullParser.END_TAG:
     // End tags other than the waypoint's are ignored. Storing happens only when the waypoint
     // element closes.
     if (!parser.getName().contains("wpt")) break;
           	   
     // A waypoint is stored only with a valid latitude, a valid longitude, and non-null name text.
     if ((latOK) && (lonOK) && (nameOK))
     {             	   
      boolean save = true;
     
      // In the Australian file, items whose type text set ItemType 8 (AD, HLS, ALA) are
      // normalised, but save is then set to false, so they are not inserted. Other points are kept
      // only when a VFR type text set a nonzero Detail.
      if (fileName.equalsIgnoreCase("AustraliaFIF.gpx"))
      {
      	if (vi.ItemType == 8)
      	{
      	 switch (vi.Detail)
      	 {
      	 case 2:	       					
      	 case 6:
           // For AD and HLS, a first word of exactly four letters starting with Y becomes the ICAO
           // code, so "YABC TOWN" gives YABC. For ALA, the whole name must be such a code.
           String splitted[] = vi.Name.split("[ ]");
           if ((splitted.length > 0) && (splitted[0].length() == 4) )
    	     if (splitted[0].charAt(0) == 'Y')
    	       vi.ICAOCode = splitted[0];
    	     break;
      	 case 8:
    	   if ((vi.Name.length() == 4) )
    	     if (vi.Name.charAt(0) == 'Y')
    	       vi.ICAOCode = vi.Name;
    	   break;
         default: break;
      	 }

    	 // Check closest large airport and if it is less than 10km, keep it as based airport
    	 int itemID[] = new int[1];
    	 // IsThisSmallAirport fills itemID[0]. When it returns false, that stored item's position
    	 // is compared, and a distance of 10000 or more clears the ICAO code and uses non-empty
    	 // Notes as the name.
    	 if ((vi.ICAOCode.length() != 0) && (!database.IsThisSmallAirport(vi.ICAOCode, 8, itemID)))
    	 {
           NavItem dVI = database.GetVI(itemID[0]);    	      
           if (NavigationEngine.GetDistanceBetween(dVI.Latitude, dVI.Longitude, vi.Latitude, vi.Longitude) < 10000)
           {}
    	   else
       	   {
    		vi.ICAOCode = ""; 
    	    if (vi.Notes.length() != 0) vi.Name = vi.Notes;
       	   }
    	 }

     	 // Don't fix CLOSED
    	 if (!vi.Name.contains("CLOSED"))
     	 {
     	  // Names marked CLOSED are left as they are. Otherwise "STATION" is removed, text from a
     	  // slash after position 2 is cut, and the result is trimmed. Four-letter names starting
     	  // with Y are exempt from MyPrefs.FirstLetterUpper.
     	  vi.Name  = vi.Name.replaceAll(" STATION", "");
     	  vi.Name  = vi.Name.replaceAll("STATION",  "");
     	  int slashPos = vi.Name.indexOf("/");
     	  if (slashPos > 2) vi.Name = vi.Name.substring(0, slashPos); 
      	  vi.Name = vi.Name.trim();
      	  if (vi.Name.length() != 4)
      	  	vi.Name  = MyPrefs.FirstLetterUpper(vi.Name); 
      	  if ((vi.Name.length() == 4) && (vi.Name.charAt(0) != 'Y'))
      		vi.Name  = MyPrefs.FirstLetterUpper(vi.Name); 
      	  vi.Notes = MyPrefs.FirstLetterUpper(vi.Notes);
     	 }
     	 save = false;
      	}
      	else
	      save = (vi.Detail != 0);
      	
      	// IssueType 1 marks items from the Australian file, and 4 marks items from any other GPX
      	// file.
      	vi.IssueType = 1;
      } // (fileName.equalsIgnoreCase("AustraliaFIF.gpx"))
      else
      {        
       vi.IssueType = 4;
	   }
      // For the Polish file, CheckPolandVRPs alone decides whether to save, and it also rewrites
      // the item.
      if (fileName.equalsIgnoreCase("PolandVRP_UTF.gpx"))
    	 save = CheckPolandVRPs(vi);
           	   
      if (save)
       if (database.InsertOrUpdateVI(mCurrentDirectory, vi, overWrite))
        addedVORILS++;
      
      // Fires for every stored waypoint while the added count is 1, 4, 7 and so on, even when that
      // waypoint itself was not added.
      if ((addedVORILS % 3) == 1)
       MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + checkedVORILS + "/" + addedVORILS + " " + getString(R.string.dialogs_Items));
   	  
      // The database is closed and reopened whenever the added count is a multiple of 1000,
      // including while it is still 0.
      if ((addedVORILS % 1000) == 0) 
      { database.Close(); database.Open(false, null); }
     } // if ((latOK) && (lonOK) && (nameOK))
          
     // A checked-count update is also sent after waypoints 1, 14, 27 and so on.
     if ((checkedVORILS % 13) == 1)
      MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + checkedVORILS + "/" + addedVORILS + " " + getString(R.string.dialogs_Items));
            
     // Clearing the flags at the waypoint end stops later text outside a waypoint from being
     // stored into the finished item.
     isWPT   = false; readName = false; readElev = false; readCmt  = false;
     latOK   = false; lonOK    = false; nameOK   = false;	           

     break;
    case XmlPullParser.TEXT:
     {	 
      // tagName is the name from the most recent start tag, so text is assigned only when it
      // directly follows that child tag.
      if (readElev && ("ele".equals(tagName))) 
      {
    	String text = parser.getText();
    	if (text != null)
          vi.TestElev(text, 1);
        readElev = false;
      }  
	           	   
      if (readName  && ("name".equals(tagName))) 
      {
       String text = parser.getText();
       if (text != null)
       {
    	 // Unwanted characters are removed, and semicolons are turned into spaces in names, notes
    	 // and descriptions.
    	 text = NavItem.RemoveAllBadChars(text).replace(';', ' ');   
         vi.Name = text;
         nameOK   = true;
       }
       readName = false;
      } 
      if (readCmt  && ("cmt".equals(tagName))) {
       String text = parser.getText();
       if (text != null)
       {
    	 text = NavItem.RemoveAllBadChars(text).replace(';', ' '); 
         vi.Notes = text;
       }
       readCmt  = false;
      } 
      if (readDesc  && ("desc".equals(tagName))) {
       String text = parser.getText();
       if (text != null)
       {
  	 	 text = NavItem.RemoveAllBadChars(text).replace(';', ' '); 
         vi.Description = text;
       }
       readDesc = false;
      } 
      if (readType  && ("type".equals(tagName))) {
       String text = parser.getText();
       if (text != null)
       {
        // Type texts match exactly, ignoring case. IFR WAYPOINT gives VFRIFR 2. The VFR kinds give
        // VFRIFR 1 with Detail 1 to 5. AD, HLS and ALA give ItemType 8 with Detail 2, 6 and 8,
        // which the Australian branch then reads.
        if (text.equalsIgnoreCase("IFR WAYPOINT"))
         vi.VFRIFR = 2;
        if (text.equalsIgnoreCase("VFR WAYPOINT"))
       	{
         vi.VFRIFR = 1; vi.Detail = 5;
       	}
        if (text.equalsIgnoreCase("VFR TRACKING POINT"))
       	{
         vi.VFRIFR = 1; vi.Detail = 5;
       	}
        if (text.equalsIgnoreCase("VFR ENROUTE REPORTING POINT Compulsory"))
         { vi.VFRIFR = 1; vi.Detail = 1; }
        if (text.equalsIgnoreCase("VFR ENROUTE REPORTING POINT As required"))
         { vi.VFRIFR = 1; vi.Detail = 2; }
        if (text.equalsIgnoreCase("VFR CHECK POINT"))
         { vi.VFRIFR = 1; vi.Detail = 3;    }
        if (text.equalsIgnoreCase("VFR APPROACH POINT"))
         { vi.VFRIFR = 1; vi.Detail = 4; }
        if (text.equalsIgnoreCase("AD"))  
        { vi.ItemType = 8; vi.Detail = 2; }
        if (text.equalsIgnoreCase("HLS")) 
        { vi.ItemType = 8; vi.Detail = 6; }
        if (text.equalsIgnoreCase("ALA"))  
        { vi.ItemType = 8; vi.Detail = 8; }
       }
       readDesc = false;
      } 
     }	
     break;
    } // switch (eventType) {
         
    eventType = parser.next(); 
   } // while (eventType != XmlPullParser.END_DOCUMENT)
	   
   is.close();
   return addedVORILS;
 }
  
  
  // **************************************************************************
  // Poland VPRs
  private boolean CheckPolandVRPs(NavItem vi) {
	boolean valid = true;
   	
    // Notes containing "NDB " or "VOR " exclude the point, and each exclusion is logged under tag
    // AAA.
    if (vi.Notes.contains("NDB ") || vi.Notes.contains("VOR "))
	{
	 Log.d("AAA", "Excluded1: " + vi.Name + " / " + vi.Notes);
	 valid = false;
	}
    else
    {
   	 // The name must be at least six characters with a space at index 4. For example, "ABCD CHARL"
   	 // gives ICAO "ABCD" and name "CHARL".
   	 if ((vi.Name.length() < 6) || (vi.Name.charAt(4) != ' '))
   	 {
   	 	Log.d("AAA", "Excluded2: " + vi.Name + " / " + vi.Notes); 
   	 	valid = false;  
   	 }
   	 else
   	 {
   	  vi.ICAOCode = vi.Name.substring(0, 4).trim();
   	  vi.Name     = vi.Name.substring(4).trim();
  	  // Accepted points become ItemType 6, Detail 1, VFRIFR 1.
  	  vi.ItemType = 6;
  	  vi.Detail   = 1;
      vi.VFRIFR = 1; 
  	  
      // Five-letter truncated phonetic words are expanded, so "CHARL" becomes "CHARLIE" and then
      // "Charlie" after capitalising.
      if      (vi.Name.equalsIgnoreCase("ALPHA")) vi.Name = "ALFA";
      else if (vi.Name.equalsIgnoreCase("CHARL")) vi.Name = "CHARLIE";
      else if (vi.Name.equalsIgnoreCase("FOXTR")) vi.Name = "FOXTROT";
      else if (vi.Name.equalsIgnoreCase("JULIE")) vi.Name = "JULIETT";
      else if (vi.Name.equalsIgnoreCase("NOVEM")) vi.Name = "NOVEMBER";
      else if (vi.Name.equalsIgnoreCase("SIERR")) vi.Name = "SIERRA";
      else if (vi.Name.equalsIgnoreCase("UNIFO")) vi.Name = "UNIFORM";
      else if (vi.Name.equalsIgnoreCase("WHISK")) vi.Name = "WHISKY";
      vi.Name = FirstLetterUpperCase(vi.Name);	
      vi.Notes = FirstLetterUpperCase(vi.Notes);	 
   	 }// if ((vi.Name.length() < 6) || (vi.Name.charAt(4) != ' '))
    }// if (vi.Notes.contains("NDB ") || vi.Notes.contains("VOR "))
	return valid; 
  }

  /**
   * Splits on single spaces and rebuilds the words. The listed airspace and procedure
   * abbreviations stay upper case. Longer words get a capital first letter, so "NORTH CTR" becomes
   * "North CTR".
   */
  public static String FirstLetterUpperCase(String str) {
  	String[] splitted = str.split("[ ]");
  	String result = "";
  	for (int i = 0; i < splitted.length; i++)
  	  if (splitted[i].equalsIgnoreCase("CTR") || splitted[i].equalsIgnoreCase("MCTR") || splitted[i].equalsIgnoreCase("ATZ") || 
  		  splitted[i].equalsIgnoreCase("RWY") || splitted[i].equalsIgnoreCase("APP") || splitted[i].equalsIgnoreCase("ARR") ||
  		  splitted[i].equalsIgnoreCase("MGTR"))
  		result += splitted[i].toUpperCase() + " ";
  	  else {
  		if (splitted[i].length() >= 2) 	result += splitted[i].substring(0, 1).toUpperCase() + splitted[i].substring(1).toLowerCase() + " ";
  		else  							result += splitted[i].toUpperCase();
  	  }
  	return result.trim();
  } // FirstLetterUpperCase		
	
  // *****************************************************************************
  private int SaveVIItemFromKML(FIFDatabase database, String kmlDir, NavItem vi, boolean overWrite, String folderNotes) {
  	// Returns 1 when the item is stored and 0 otherwise, so callers can add the result to a count.
  	int addedVI = 1;
  	// -1E06 marks an unset coordinate. Items with either coordinate unset, or with an empty name,
  	// are skipped before the folder is touched.
  	if ((vi.Latitude == -1E06) || (vi.Longitude == -1E06) || (vi.Name.length() == 0))
  	  addedVI = 0;
  	else
  	if (!database.CreateVIPath(FIFDatabase.AddFolderToPath(mCurrentDirectory, kmlDir), true, -1, folderNotes))
  	  addedVI = 0;
  	else
  	if (!database.InsertOrUpdateVI(FIFDatabase.AddFolderToPath(mCurrentDirectory, kmlDir), vi, overWrite))
  	  addedVI = 0;
  	return addedVI; 
  } 
} // public class NavItemList extends ListActivity
