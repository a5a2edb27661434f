/*
 * Imports navigation items from GPX, KML and WPT files into the app database on a background
 * thread, with progress shown in a dialog. ImportFileThread fixes the screen orientation, shows
 * the dialog and starts a worker that opens a writable database, drops the non-unique VI indexes,
 * picks an importer by exact file name or extension, rebuilds the indexes, refills the list and
 * closes the database. The GPX and generic KML importers stream the file with XmlPullParser, fill
 * one NavItem per waypoint or placemark, store it, and return how many items were stored. All user
 * feedback goes through Tools.SendMessage to handlerProgress, and mCurrentDirectory names the
 * folder that imported items go into.
 */
package gps.ils.vor.glasscockpit.activities;
import android.app.ListActivity;
import android.app.ProgressDialog;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** 
* -------------------------------------------------------
* Activity that shows a list of navigation items.
* -------------------------------------------------------
*/
public class NavItemList extends ListActivity
{        
    // Progress dialog handler
    private ProgressDialog mProgressDialog;

    // mCurrentDirectory:
    // Currently handled directory.
    private String mCurrentDirectory = "";
     
    // --------------------------------------------------------------------------------
    // ImportFileThread:
    // Will dispatch file import thread. 
    // --------------------------------------------------------------------------------
    private void ImportFileThread(String path, String fileName, boolean bForceOverwrite)
             throws IOException
    {
        // Keep current orientation.
        FIFActivity.FixCurrentOrientation(NavItemList.this);
        
        // Start progress dialog.
    	mProgressDialog = ProgressDialog.show(NavItemList.this, getString(R.string.dialogs_Importing),
    							 getString(R.string.dialogs_PleaseWait), true);

        // Dispatch file loading thread.
    	final String path2 = path;
    	// The arguments are copied into final locals because the anonymous Thread subclass below
    	// can only capture final local variables.
    	final String fileName2 = fileName;
    	final boolean bForceOverwrite2 = bForceOverwrite;
    	// The import runs off the UI thread. The worker never touches views and only posts
    	// messages to handlerProgress, which ends with the message that closes the progress
    	// dialog.
    	new Thread() 
    	{
            public void run() 
            {
            	// iRet starts at -1. If an importer throws, its return value is never assigned, so
            	// the result message below reports a file read error instead of a count.
            	int iRet = -1;
            	
                try
                {
                	// Get read/write database object.
                	FIFDatabase database = GetReadWriteDatabase(2);
             		// When no read/write database can be obtained, run returns at once, before any
             		// of the messages below are sent.
             		if (database == null)
            			return;

                	// Drop VI indexes.
                	Tools.SendMessage(4, 0, handlerProgress,
                			getString(R.string.dialogs_DroppingIndexes));
                	// The indexes are dropped before the bulk inserts and rebuilt once at the end.
                	// The chain below tests the exact special file names before the generic
                	// .kml/.giw test, so for example "ex_lada.kml" reaches its own importer and
                	// never ImportKMLFile. A name matching none of the tests imports 0 items.
                	database.DropVIItemNonUniqueIndexes();

                	// Import GPX file.
                	if (fileName2.toLowerCase().endsWith(".gpx"))
                		iRet = ImportGPXFile(database, path2, fileName2, 
									 bForceOverwrite2);

                    // Import files of known special formats.
                	else if (fileName2.equalsIgnoreCase("Avioportolano_Italy_free_data.xml"))
                		iRet = importAvioportolano(database, path2, fileName2, 
                											 bForceOverwrite2);
                    else if (fileName2.equalsIgnoreCase("Italia_RWY_Campo_di_Volo.kml"))
                        iRet = ImportKMLFileItalyRWY(database, path2, fileName2, 
                					  bForceOverwrite2);
                    else if (fileName2.equalsIgnoreCase("ex_lada.kml"))
                        iRet = ImportKMLFileLada(database, path2, fileName2, 
                  					  bForceOverwrite2);
                    else if (fileName2.equalsIgnoreCase("FranceULM_Antoine.kml"))
                        iRet = importKMLFileAntoine(database, path2, fileName2, 
                  					  bForceOverwrite2);
                    else if (fileName2.startsWith("FranceICAO_Antoine_"))
                        iRet = importKMLFileAntoineICAO(database, path2, fileName2, 
                        									bForceOverwrite2);

                    // Import Google Earth KML file.
                    else if (fileName2.toLowerCase().endsWith(".kml") ||
                    		 fileName2.toLowerCase().endsWith(".giw"))
                        iRet = ImportKMLFile(database, path2, fileName2, bForceOverwrite2);

                    // Import WPT file.
                    else if (fileName2.toLowerCase().endsWith(".wpt"))
                        iRet = ImportWPT(database, path2, fileName2, 
                        									mCurrentDirectory,
                        									bForceOverwrite2);

                    // Unknown file type, nothing imported.
                    else
                        iRet = 0;

                    // Rebuild indexes.
                	Tools.SendMessage(4, 0, handlerProgress,
               			getString(R.string.dialogs_RebuildingIndexes));
                	// The rebuild runs whenever the importer returned normally, even when 0 items
                	// were imported. If an importer throws, control jumps to a catch block and the
                	// rebuild, the list refill and Close are all skipped.
                	database.CreateVIItemNonUniqueIndexes();

                	// Fill list.
                	FillListBox(database, false);
                	
                	// Close database.
                    database.Close();
                }
                catch(IOException e)
                {
                    // Only IOException and XmlPullParserException are caught here. Both paths fall
                    // through to the result message with iRet still -1.
                    e.printStackTrace();
                }
                catch (XmlPullParserException e)
                {
                	// A malformed XML file lands here, and the user then sees the file read error
                	// message.
                	e.printStackTrace();
				}

                // Send import progress message. 
                if (iRet < 0)
            		Tools.SendMessage(3, R.string.dialogs_FileReadError,
                			handlerProgress, "");
                else    
            		Tools.SendMessage(3, 0, handlerProgress,
            				getString(R.string.dialogs_Imported) + " " + iRet + " " + 
            				getString(R.string.dialogs_Items));
                
        		// Close progress dialog.
            	Tools.SendMessage(2, 0, handlerProgress, "");
             }
      	}.start(); 
    }

    // --------------------------------------------------------------------------------
    // ImportGPXFile:
    // Will import POIs from GPX file
    // --------------------------------------------------------------------------------
	private int ImportGPXFile(FIFDatabase database, String path, String fileName, 
							  boolean bForceOverwrite)
             throws IOException, XmlPullParserException
    {
		// Get issue date.
		int nIssueDate;
		// The file path is built by joining the directory and the file name with "/".
		File fileObject = new File(path + "/" + fileName);
    	// lastModified is in milliseconds, so dividing by 86,400,000 gives whole days since the
    	// epoch. For example, 1,700,000,000,000 ms / 86,400,000 = 19675.9, which truncates to
    	// 19675. A missing file reports 0, which gives day 0.
    	nIssueDate = (int)(fileObject.lastModified() / (60 * 60 * 24 * 1000));

        // Prepare POI structure.
        NavItem navItem = new NavItem();

        // Open FileInputStream + XmlPullParser for the GPX file.
        InputStream inputStream = new FileInputStream(fileObject);
        // A fresh parser is created for each import, so no parser state carries over between
        // files.
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        // Passing a null encoding lets the parser detect the encoding from the document itself.
        parser.setInput(inputStream, null);
        
        // Prepare inner parameters.
        int nUploadedPoints = 0;
        // currentTag holds the name of the most recent START_TAG. TEXT events are matched against
        // it, and it is not cleared at END_TAG.
        String currentTag = "";
        
        // Go through elements in GPX file.
        int eventType = parser.getEventType();
        // isWptOpen gates all element handling. While it is false, every start tag other than a
        // waypoint tag is ignored.
        boolean isWptOpen = false;
        // The three "Tested" flags must all be true when the waypoint closes, or the waypoint is
        // dropped without being stored.
        boolean bLatitudeTested = false;
        boolean bLongitudeTested = false;
        boolean bNameTested = false;
        // The bRead flags are one-shot. A START_TAG sets a flag, and the first matching TEXT event
        // consumes it and clears it.
        boolean bReadName = false;
        boolean bReadElevation = false;
        boolean bReadComment = false;
        boolean bReadDescription = false;
		boolean bReadType = false;
		// nUploadedWPs counts every waypoint start, including rejected ones. It appears only in
		// the progress text, while nUploadedPoints counts successful stores.
		int nUploadedWPs = 0;
        // Events are handled one at a time until the end of the document. Each branch below only
        // updates local state; nothing is stored until a waypoint END_TAG.
        while(eventType != XmlPullParser.END_DOCUMENT)
        {
        	// Only START_TAG, TEXT and END_TAG are handled. Any other event type is skipped and
        	// the parser moves on.
        	switch (eventType)
        	{
        	// Tag names are tested with contains, so any tag whose name includes "wpt", "name",
        	// "ele" and so on also matches.
        	case XmlPullParser.START_TAG:

        		// Get current tag.
        		currentTag = parser.getName();
        		
        		// Is this a WPT tag ?
        		if (currentTag.contains("wpt"))
        		{
        			// We start new item.
    				navItem = new NavItem();
    				// Every GPX waypoint starts as item type 5 with the file's day number as its
    				// issue date. The type text read later may change the item type to 8.
    				navItem.ItemType = 5;
    				navItem.IssueDate = nIssueDate;
        			// The counter is incremented before the coordinates are checked, so waypoints
        			// rejected by the checks below are still counted.
        			nUploadedWPs++;
	                // Both coordinate flags are reset here, so values from the previous waypoint
	                // can never satisfy the checks for this one.
	                bLatitudeTested = false;
	                bLongitudeTested = false;
        			isWptOpen = true;
	                
        			// Lat/Lon attributes ? A rejected value closes the waypoint.
        			int nAttributeCount = parser.getAttributeCount();
        			// Each attribute is checked by its exact name. A waypoint with no "lat" or no
        			// "lon" attribute keeps that flag false and is dropped when it closes.
        			for (int i = 0; i < nAttributeCount; i++)
        			{
        				String attributeName = parser.getAttributeName(i);
        				if (attributeName.equals("lat"))
        				{
        					String attributeValue = parser.getAttributeValue(i);
        					// A true result from TestLatitude rejects the value and closes the
        					// waypoint. A later valid "lon" does not reopen it.
        					if (navItem.TestLatitude(attributeValue))
        						isWptOpen = false;
        					else
        						bLatitudeTested = true;
        				}
        				if (attributeName.equals("lon"))
        				{
        					String attributeValue = parser.getAttributeValue(i);
        					// TestLongitude follows the same rule: true rejects the value, and
        					// false marks the longitude as accepted.
        					if (navItem.TestLongitude(attributeValue))
        						isWptOpen = false;
        					else
        						bLongitudeTested = true;
        				}
        			}
	                // The name flag is reset only after the attribute loop. A name therefore
	                // counts only if it is read inside this waypoint.
	                bNameTested = false;
                }

        		// Don't process anything else until we open waypoint.
        		if (!isWptOpen)
        			break;
        		
        		// Current tag is name ?
        		if (currentTag.contains("name"))
    				bReadName = true;
			// Start tags only set flags here. For the value to be read, the following TEXT must
			// arrive while currentTag equals the exact tag name.
			if (isWptOpen && currentTag.contains("ele"))
    			bReadElevation = true;
			if (isWptOpen && currentTag.contains("cmt"))
    			bReadComment = true;
			if (isWptOpen && currentTag.contains("desc"))
    			bReadDescription = true;
			if (isWptOpen && currentTag.contains("type"))
    			bReadType = true;
			// Ends the START_TAG handling. A flag set by a longer tag name, such as one containing
			// "type", stays set until text arrives under the exact tag.
			break;
			
			// Is this text between tags ?
			case XmlPullParser.TEXT:
	            // The TEXT branch requires the exact tag name, so a flag raised by a longer tag
	            // name that merely contains "ele" has no effect here.
	            if (bReadElevation && "ele".equals(currentTag))
	            {
	            	String elevText = parser.getText();
	            	if (elevText != null)
	            		navItem.TestElev(elevText, 1);
	            	bReadElevation = false;
	            }
	            
	            // Name text is passed through RemoveAllBadChars, and any semicolons are replaced
	            // by spaces.
	            if (bReadName && "name".equals(currentTag))
	            {
	            	String nameText = parser.getText();
	               	if (nameText != null)
	               	{
	               		navItem.Name = NavItem.RemoveAllBadChars(nameText).replace(';', ' ');
	                   	// An empty <name/> element produces no TEXT event, so bNameTested stays
	                   	// false and the waypoint is not stored.
	                   	bNameTested = true;
	               	}
	               	bReadName = false;
	            }

	            // The comment text goes into Notes after the same cleaning and semicolon
	            // replacement as the name.
	            if (bReadComment && "cmt".equals(currentTag))
	            	{
	                String noteText = parser.getText();
	               	if (noteText != null)
               		navItem.Notes = NavItem.RemoveAllBadChars(noteText).replace(';', ' ');
	               	bReadComment = false;
	            	}

	            // The description text goes into Description after the same cleaning as the other
	            // text fields.
	            if (bReadDescription && "desc".equals(currentTag))
	            {
	                String descText = parser.getText();
	               	if (descText != null)
               		navItem.Description = NavItem.RemoveAllBadChars(descText).replace(';', ' ');
	               	bReadDescription = false;
	            }
	            // The type text is matched case-insensitively but must match a whole phrase. An
	            // unrecognised type leaves VFRIFR, Detail and ItemType as the NavItem constructor
	            // set them.
	            if (bReadType && "type".equals(currentTag))
	            {
	              String typeText = parser.getText();
	              if (typeText != null)
	              {
	              // "IFR WAYPOINT" sets only VFRIFR and leaves Detail unchanged.
	              if (typeText.equalsIgnoreCase("IFR WAYPOINT") )
	            	  { 
	            	  	navItem.VFRIFR = 2;  // IFR
	            	  }
	                
	                  	// Each VFR phrase sets VFRIFR to 1 and picks a Detail value. For example,
	                  	// "vfr check point" gives VFRIFR 1 and Detail 3.
	                  	if (typeText.equalsIgnoreCase("VFR WAYPOINT") )
	                  	{
	                  	navItem.VFRIFR = 1; 
	                  	navItem.Detail = 5;
	                  	}
	                  	
	                  	if (typeText.equalsIgnoreCase("VFR TRACKING POINT") )
	                  	{
	 	               	navItem.VFRIFR = 1; 
	 	               	navItem.Detail = 5;
	 	               	}
	                  	if (typeText.equalsIgnoreCase("VFR ENROUTE REPORTING POINT Compulsory") )
	                  	{
	 	               	navItem.VFRIFR = 1; 
	 	               	navItem.Detail = 1;  // Compulsory reporting point
	 	               	}
	                  	if (typeText.equalsIgnoreCase("VFR ENROUTE REPORTING POINT As required") )
	                  	{
	 	               	navItem.VFRIFR = 1; 
	 	               	navItem.Detail = 2;  // Reporting point as required
	 	               	}
	                  	if (typeText.equalsIgnoreCase("VFR CHECK POINT") )
	                  	{
	 	               	navItem.VFRIFR = 1; 
	 	               	navItem.Detail = 3;  // Check point
	 	               	}
	                  	if (typeText.equalsIgnoreCase("VFR APPROACH POINT") )
	                  	{
	 	               	navItem.VFRIFR = 1; 
	 	               	navItem.Detail = 4;  // Approach point
	 	               	}
	                  	// The last three phrases turn the item into type 8 instead. "AD" gives
	                  	// Detail 2, "HLS" gives Detail 6 and "ALA" gives Detail 8.
	                  	if (typeText.equalsIgnoreCase("AD") )
	                  	{
	 	               	navItem.ItemType = 8; 
	 	               	navItem.Detail = 2;  // Aerodrome
	 	               	}
	                  	if (typeText.equalsIgnoreCase("HLS") )
	                  	{
	 	               	navItem.ItemType = 8; 
	 	               	navItem.Detail = 6;  // Heliport
	 	               	}
	                  	if (typeText.equalsIgnoreCase("ALA") )
	                  	{
	 	               	navItem.ItemType = 8; 
	 	               	navItem.Detail = 8;  // Alternative Landing Area
	 	               	}
	              }
	              bReadDescription = false;
	            }
	            // Ends the TEXT handling. Text outside the flagged tags, such as the whitespace
	            // between elements, is ignored.
	            break;
            
	            // Is this end of current tag ?
	            case XmlPullParser.END_TAG:
                
	            	// Waypoint closed ?
	        		if (parser.getName().contains("wpt"))
	        		{
	            		// Handle only if we caught all essential items.
	        			if (bLatitudeTested && bLongitudeTested && bNameTested)
	        			{
	                	// Check if it is AustralianFIF format.
		        		boolean bProcessItem;
	                	// The file name is compared case-insensitively. Only this file gets the
	                	// item-type filtering and the name cleanup below.
	                	if (fileName.equalsIgnoreCase("AustraliaFIF.gpx"))
	                	{
	                		// Airports are cleaned up but not imported.
			    			if (navItem.ItemType == 8)
			    			{
	                			// Try extracting ICAO code of airport.
			    				if (navItem.Detail == 2 || navItem.Detail == 6)
			    				{
			    					// For Detail 2 or 6, the first space-separated word becomes
			    					// the ICAO code if it is 4 characters long and starts with
			    					// 'Y'. For example, "YABC TOWN" gives the ICAO code "YABC".
			    					String[] itemNameArray = navItem.Name.split("[ ]"); 
			    					if (itemNameArray.length > 0)
			    					{
				    					if (itemNameArray[0].length() == 4 &&
				    						itemNameArray[0].charAt(0) == 'Y')
				    					{
				    						navItem.ICAOCode = itemNameArray[0];
				    					}
			    					}
			    				}
			    				else if (navItem.Detail == 8)
			    				{
			    					// For Detail 8, the whole name must be exactly 4 characters
			    					// long and start with 'Y' to be used as the ICAO code.
			    					if (navItem.Name.length() == 4 &&
			    						navItem.Name.charAt(0) == 'Y')
			    					{
			    						navItem.ICAOCode = navItem.Name;
			    					}
			    				}

			    				// Check item found by ICAO code in database.
			    				int[] nRetVIItemIndex = new int[1];
			    				// The stored item at nRetVIItemIndex[0] is fetched only when an
			    				// ICAO code was extracted and IsThisSmallAirport returns false.
			    				if (navItem.ICAOCode.length() != 0 &&
			    					!database.IsThisSmallAirport(navItem.ICAOCode, 8, nRetVIItemIndex))
			    				{
			    					NavItem checkDistantItem = database.GetVI(nRetVIItemIndex[0]);
			    					double distance = NavigationEngine.GetDistanceBetween(checkDistantItem.Latitude, checkDistantItem.Longitude, 
			    														 navItem.Latitude, navItem.Longitude);

									// Item was far, make ICAO empty and update name.
			    					if (!(distance < 10000.0))
			    					{
			    						// A distant match clears the ICAO code and, if notes
			    						// exist, replaces the name with the notes.
			    						navItem.ICAOCode = "";
			    						if (navItem.Notes.length() != 0)
			    							navItem.Name = navItem.Notes;
			    					}
			    				}

			    				// Is item name valid ?
	                			if (!navItem.Name.contains("CLOSED"))
	                			{
	                				// Clean up item name and FIRST letter UPPER.
	                				navItem.Name = navItem.Name.replaceAll(" STATION", "");
	                				// The " STATION" suffix is removed first, then any remaining
	                				// "STATION". A slash after index 2 cuts the name. For example,
	                				// "BIG CREEK STATION/ALT" becomes "BIG CREEK/ALT", and the
	                				// slash at index 9 cuts it to "BIG CREEK".
	                				navItem.Name = navItem.Name.replaceAll("STATION", "");
	                				int nIndex = navItem.Name.indexOf("/");
	                				if (nIndex > 2)
	                					navItem.Name = navItem.Name.substring(0, nIndex);
		                			navItem.Name = navItem.Name.trim();
		                			// A 4-character name starting with 'Y' is left as it is. Every
		                			// other name goes through FirstLetterUpper.
		                			if (navItem.Name.length() != 4)
		                				navItem.Name = Tools.FirstLetterUpper(navItem.Name);
		                			if (navItem.Name.length() == 4 && navItem.Name.charAt(0) != 'Y')
		                				navItem.Name = Tools.FirstLetterUpper(navItem.Name);
			                		navItem.Notes = Tools.FirstLetterUpper(navItem.Notes);
	                			}

			                	// Items of type 8 from this file are never stored, whatever the
			                	// cleanup above produced. Other items are stored only when their
			                	// Detail is not 0.
			                	bProcessItem = false;
			    			}
			    			else if (navItem.Detail != 0)
			    				bProcessItem = true;
			    			else
			    				bProcessItem = false;
			    			// Items from this file get issue type 1, and items from every other
			    			// GPX file get issue type 4.
			    			navItem.IssueType = 1;
	                	}

	                	// Automatically process other formats.
	                	else 
	                	{
	                		// Every other GPX file passes all waypoints that reached this point,
	                		// unless the Poland check below overrides the decision.
	                		navItem.IssueType = 4;
	                		bProcessItem = true;
	                	}
		                
		                // Check if it is PolandVRP_UTF (same as PolandVRP_FIF)
		                if (fileName.equalsIgnoreCase("PolandVRP_UTF.gpx"))
		                	bProcessItem = CheckPolandVRPs(navItem);
		                
		                // Import item.
		                if (bProcessItem)
		                {
		                	// Insert or update item in database.
		                	if (database.InsertOrUpdateVI(mCurrentDirectory, navItem, 
		                								  bForceOverwrite))
		                		nUploadedPoints++;
		                }

		                // Send progress message.
		                if (nUploadedPoints % 3 == 1)
			        		Tools.SendMessage(4, 0, handlerProgress, 
			        						  getString(R.string.dialogs_CheckedImported) + " " +
		                			          nUploadedWPs + "/" +
		                			          nUploadedPoints + " " + getString(R.string.dialogs_Items));

		                // Reopen database after every 1000 items.
        				if (nUploadedPoints % 1000 == 0)
        				{
        					database.Close();
        					database.Open(false, null);
        				}
	        			}
	        		
	        		// Send progress message.
				    if (nUploadedWPs % 13 == 1)
		        		Tools.SendMessage(4, 0, handlerProgress, 
		        						  getString(R.string.dialogs_CheckedImported) + " " +
	                			          nUploadedWPs + "/" +
	                			          nUploadedPoints + " " + getString(R.string.dialogs_Items));
				    
				    // Reset parameters for next point.
    				bReadElevation = false;
                    bLatitudeTested = false;
                    bLongitudeTested = false;
    				isWptOpen = false;
                    bNameTested = false;
    				bReadName = false;
    				bReadComment = false;
				}
        		// Ends the END_TAG handling. Closing tags other than waypoint tags change no
        		// state.
        		break;
            }
        	
        	// Go to next event line.
        	eventType = parser.next();
        }

        // Close InputStream.
        inputStream.close();

        // Return number of uploaded items.
        return (nUploadedPoints);
    }

    // --------------------------------------------------------------------------------
    // ImportKMLFile:
    // Will import POIs from KML file (from GPSILSVOR data containers).
    // --------------------------------------------------------------------------------
    private int ImportKMLFile(FIFDatabase database, String path, String fileName, 
    						  boolean bForceOverwrite)
             throws IOException, XmlPullParserException
    {
        // XML TAG stack is used to describe the full current position.
    	ArrayList<String> listXMLTagStack = new ArrayList<String>();

    	// Get issue date.
		int nIssueDate;
		// The issue date is computed as in ImportGPXFile. Here it is applied only to KML
		// placemarks, not to GPSILSVORWayPoint entries.
		File fileObject = new File(path + "/" + fileName);
    	nIssueDate = (int)(fileObject.lastModified() / (60 * 60 * 24 * 1000));

    	// State flags.
        boolean isVIItemDefinitionOpen = false;
        boolean isPlacemarkOpen = false;

        // Temporary variables.
    	String currentTag = "";
    	// currentText holds the text of the latest TEXT event.
    	String currentText = "";

    	// Current folder name.
    	String currentFolder = "";
    	// The folder notes are cleared whenever any Folder closes. An outer folder's notes are not
    	// restored when an inner folder closes.
    	String currentFolderNotes = "";
    	
        // Prepare POI structure.
        NavItem currentVI = new NavItem();

        // Open FileInputStream + XmlPullParser for the KML file.
        InputStream inputStream = new FileInputStream(fileObject);
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        parser.setInput(inputStream, null);
        
        // Go through elements in KML file.
        int nUploadedPoints = 0;
        int eventType = parser.getEventType();
        // Each event is handled against the tag stack. Items are saved only when their closing tag
        // arrives.
        while(eventType != XmlPullParser.END_DOCUMENT)
        {
        	switch (eventType)
        	{
        		case XmlPullParser.START_TAG:

        			// Push tag to XML TAG STACK.
        			currentTag = parser.getName();
        			// Every start tag is pushed here and every end tag pops one, so the list
        			// always mirrors the currently open elements.
        			listXMLTagStack.add(currentTag);

        			// Process VI item definition ?
                    if (currentTag.compareToIgnoreCase("GPSILSVORWayPoint") == 0)
                    {
                    	currentVI.Clean();
                    	isVIItemDefinitionOpen = true;
                    }
                    
                    // Process placemark ?
                    if (currentTag.compareToIgnoreCase("Placemark") == 0)
                    {
                    	currentVI.Clean();
                    	isPlacemarkOpen = true;
                    }

                    break;
                    
    			// Is this text between tags ?
                case XmlPullParser.TEXT:
                	// Text is read for every TEXT event. What it means depends on the open tags
                	// around it.
                	currentText = parser.getText();
          
                	// Get current and parent tags.
                	String grandParentTag = listXMLTagStack.get(listXMLTagStack.size() - 1);
                	// grandParentTag holds the innermost open tag and parentTag the one enclosing
                	// it, which is read only when more than two tags are open. For example, the
                	// stack [kml, Folder, name] gives parentTag "Folder" and grandParentTag
                	// "name".
                	String parentTag = "";
                	if (listXMLTagStack.size() > 2)
                		parentTag = listXMLTagStack.get(listXMLTagStack.size() - 2);
                	
                	// --------------------------------------------------------------------------------
                	// ------------- Read folder tags
                	// --------------------------------------------------------------------------------

                    // Read folder name.
                	if (grandParentTag.compareToIgnoreCase("name") == 0 && parentTag.compareToIgnoreCase("Folder") == 0)
                	{
                		// Add folder name to path.
                		String convertedString = NavItem.RemoveAllBadChars(currentText);
                		// The folder name is appended to the path, and each folder name read sends
                		// a progress message showing the path.
                		currentFolder = FIFDatabase.AddFolderToPath(currentFolder, convertedString);
                		
                		// Send progress message.
						Tools.SendMessage(4, 0, handlerProgress, 
					       			  (currentFolder + "\n" + getString(R.string.dialogs_PleaseWait)));
                	}

                	// Read folder notes (info).
                	if (grandParentTag.compareToIgnoreCase("notes") == 0 && parentTag.compareToIgnoreCase("Folder") == 0)
                		currentFolderNotes = currentText;

                	// --------------------------------------------------------------------------------
                	// ------------- Read VI item tags
                	// --------------------------------------------------------------------------------
                	if (isVIItemDefinitionOpen)
                	{
                    	// The vi tags are matched case-insensitively against the innermost open
                    	// tag only. Malformed numeric text makes Integer.valueOf or Float.valueOf
                    	// throw NumberFormatException.
                    	if (grandParentTag.compareToIgnoreCase("viItemType") == 0)
                    		currentVI.ItemType = Integer.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viName") == 0)
                    		currentVI.Name = currentText;
                    	if (grandParentTag.compareToIgnoreCase("viPath") == 0)
                    		currentVI.Path = currentText;
                    	if (grandParentTag.compareToIgnoreCase("viNotes") == 0)
                    		currentVI.Notes = currentText;
                    	if (grandParentTag.compareToIgnoreCase("viDescription") == 0)
                    		currentVI.Description = currentText;
                    	if (grandParentTag.compareToIgnoreCase("viURL") == 0)
                    		currentVI.URL = currentText;
                    	if (grandParentTag.compareToIgnoreCase("viCountryCode") == 0)
                    		currentVI.countryCode = currentText;
                    	if (grandParentTag.compareToIgnoreCase("viLongitude") == 0)
                    		currentVI.Longitude = Float.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viLatitude") == 0)
                    		currentVI.Latitude = Float.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viElev") == 0)
                    		currentVI.Elev = Float.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viTrueDirection") == 0)
                    		currentVI.TrueDirection = Float.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viRWYLength") == 0)
                    		currentVI.RWYLength = Float.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viThresholdCrossAltitude") == 0)
                    		currentVI.ThresholdCrossAltitude = Float.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viIssueDate") == 0)
                    		currentVI.IssueDate = Integer.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viRWYWidth") == 0)
                    		currentVI.RWYWidth = Float.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viICAOCode") == 0)
                    		currentVI.ICAOCode = currentText;
                    	if (grandParentTag.compareToIgnoreCase("viIssueType") == 0)
                    		currentVI.IssueType = Integer.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viLocLongitude") == 0)
                    		currentVI.LocLongitude = Float.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viLocLatitude") == 0)
                    		currentVI.LocLatitude = Float.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viLocTrueDirection") == 0)
                    		currentVI.LocTrueDirection = Float.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viVFRIFR") == 0)
                    		currentVI.VFRIFR = Integer.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viDetail") == 0)
                    		currentVI.Detail = Integer.valueOf(currentText);
                    	if (grandParentTag.compareToIgnoreCase("viRWYMainDir") == 0)
                    		currentVI.RWYMainTrueDirection = Float.valueOf(currentText);
                	}
                    
                	// --------------------------------------------------------------------------------
                	// ------------- Read KML placemark tags
                	// --------------------------------------------------------------------------------
                	if (isPlacemarkOpen)
                	{
                    	// Get name of placemark.
                    	if (parentTag.compareToIgnoreCase("Placemark") == 0 && grandParentTag.compareToIgnoreCase("name") == 0)
                    	{
                    		// A name counts as the item name only when its element sits directly
                    		// inside Placemark, so a name nested deeper is ignored.
                    		String convertedString = NavItem.RemoveAllBadChars(currentText);
                    		currentVI.Name = convertedString;
                    	}
                    	
                    	// Get notes for placemark.
                    	if (parentTag.compareToIgnoreCase("Placemark") == 0 && grandParentTag.compareToIgnoreCase("description") == 0)
                    	{
                       		String convertedString = NavItem.RemoveAllBadChars(currentText);                  		
                    		currentVI.Notes = convertedString;
                    	}
                    	
                    	// Get parameters for waypoints.
                    	if (parentTag.compareToIgnoreCase("Point") == 0 && grandParentTag.compareToIgnoreCase("coordinates") == 0)
                    	{
                    		// The coordinates inside a Point are decoded by
                    		// TranslateKMLWPCoordinates, and the item becomes type 5.
                    		if (currentText != null)
                    		{
                    			TranslateKMLWPCoordinates(currentVI, currentText);
                    			currentVI.ItemType = 5;
                    		}
                    	}

                    	// Get parameters for lines.
                    	if (parentTag.compareToIgnoreCase("LineString") == 0 && grandParentTag.compareToIgnoreCase("coordinates") == 0)
                    	{
                    		if (currentText != null)
                    		{
                    			// The coordinates inside a LineString are decoded by
                    			// TranslateKLMLineCoordinates, and the item becomes type 7.
                    			TranslateKLMLineCoordinates(currentVI, currentText);
                    			currentVI.ItemType = 7;
                    		}
                    	}
                	}
            		// Ends the TEXT handling. Text under tags that none of the checks name is
            		// ignored.
            		break;
                    
    			// Is this end of current tag ?
                case XmlPullParser.END_TAG:
                	// currentTag now holds the closing tag's name. The stack still holds that tag
                	// until the pop at the end of this case.
                	currentTag = parser.getName();

                	// Folder closed ?
                	if (currentTag.compareToIgnoreCase("Folder") == 0)
                	{
                		// Closing a Folder drops the last segment from the path, which returns to
                		// the enclosing folder's path.
                		currentFolder = FIFDatabase.RemoveLastFolderFromPath(currentFolder, null);
                		currentFolderNotes = "";
                	}

                	// GPSILSVORWayPoint closed ?
                    if (currentTag.compareToIgnoreCase("GPSILSVORWayPoint") == 0)
                    {
                    	// Process this VI entry.
                    	nUploadedPoints += SaveVIItemFromKML(database, currentFolder, currentVI, 
                    										 bForceOverwrite, currentFolderNotes);
                    	
        				// Reopen database after every 1000 items.
        				if (nUploadedPoints % 1000 == 0)
        				{
        					// The database is reopened after every 1000 stored items, the same
        					// rule as in ImportGPXFile, so the count 0 also triggers it.
        					database.Close();
        					database.Open(false, null);
        				}
	        			// The definition flag is cleared so that vi tags outside any definition
	        			// are not read into the reused item.
	        			isVIItemDefinitionOpen = false; 
                    }
                    
                    // Placemark closed ?
                    if (currentTag.compareToIgnoreCase("Placemark") == 0)
                    {
                		// Set default values for placemark items.
                		currentVI.IssueType = 4;
                		// A closed placemark gets issue type 4 and the file's day number. A
                		// GPSILSVORWayPoint instead keeps the values read from its own viIssueType
                		// and viIssueDate tags.
                		currentVI.IssueDate = nIssueDate;

                        // Check if it is AustriaVRPs_FIF.
                		boolean bProcessItem = true;
                        // Only this exact file name, compared case-insensitively, filters its
                        // placemarks through CheckAustriaVRP. Every other file saves all
                        // placemarks.
                        if (fileName.equalsIgnoreCase("AustriaVRPs_FIF.kml"))
                        	bProcessItem = CheckAustriaVRP(currentVI);

    		            // Import item.
    		            if (bProcessItem)
    		            {
    		            	// Process this VI entry.
	    		        	nUploadedPoints += SaveVIItemFromKML(database, currentFolder, currentVI,
    		            									 		 bForceOverwrite, currentFolderNotes);
	    	                
	    	                // Reopen database after every 1000 items.
	    	                if (nUploadedPoints % 1000 == 0)
	    	                {
	    	                	// The database is reopened after every 1000 stored items here as
	    	                	// well.
	    	                	database.Close();
	    	                	database.Open(false, null);
	    	                }
    		            }
                        // The placemark flag is cleared whether or not the item was saved.
                        isPlacemarkOpen = false; 
    				}

                    // Pop tag from XML TAG STACK.
                    listXMLTagStack.remove(listXMLTagStack.size() - 1);
                	// The tag stack was popped just before this break, so the next TEXT event sees
                	// the enclosing element on top.
                	break;
                }
        	
        	// Go to next event line.
        	eventType = parser.next();
        }

        // Close InputStream.
        inputStream.close();

        // Return number of uploaded items.
        return (nUploadedPoints);
    }    

 }
