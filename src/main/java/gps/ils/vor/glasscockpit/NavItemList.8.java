package gps.ils.vor.glasscockpit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// Class to show database items in a ListView
public class NavItemList extends ListActivity {

	private ProgressDialog mProgressDialog; 
	

	///////////////////////////////////////////////////////////////////////////////////////////////// 
	//
	//   DATABASE IMPORT FUNCTIONS - KML IMPORT
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////
	// Import items from a KML file
	///////////////////////////////////////////////////////////////////
	
	// Returns the number of imported items
	private int ImportKMLFile( FIFDatabase db, String srcPath, String fileName, boolean overWrite )
		throws IOException, XmlPullParserException 
	{
	int addedVORILS = 0;							
	NavItem vi;
	String kmlPath;
	String folderNotes = "";
    Boolean insideVI = false;				// Am I inside FIF element
    Boolean insidePlacemark = false;
	ArrayList<String> tags = new ArrayList<String>();
	String text;
	String lastTag;
	String previousTag = "";
	boolean save;					// Should we save to database

		File f = new File( srcPath + "/" + fileName );
		// Milliseconds since the epoch divided by 86,400,000 and truncated. Example:
		// 1,728,000,000,000 ms gives day 20000.
		int fileIssueDate = (int)(f.lastModified() / (1000*60*60*24));	// Last modification date of this file in days
	
		kmlPath = "";									// Prepare kml path
		
		InputStream in = new FileInputStream(f);
		
	    // pull parser
	    XmlPullParserFactory ppf = XmlPullParserFactory.newInstance() ;	
	    XmlPullParser pp = ppf.newPullParser() ;
	    pp.setInput( in, null );					// Encoding detected from the file
	    vi = new NavItem();
	    for( int pEventType = pp.getEventType() ; pEventType != XmlPullParser.END_DOCUMENT; pEventType=pp.next() ) {
	    	switch( pEventType ) {
	    	
	    		///////////////////////
	    		// START OF XML TAG
	    		case XmlPullParser.START_TAG:
	    			String startTag = pp.getName();
	    			tags.add( startTag );							// Add it to list
	    			if( startTag.compareToIgnoreCase( "GPSILSVORWayPoint" ) == 0 ) {		// This is my new tag ?
	    				insideVI = true;
	    				// vi is reused for every item; Clean resets it so fields the next item
	    				// lacks do not carry over from the previous one.
	    				vi.Clean();
	    			}
	    			if( startTag.compareToIgnoreCase( "Placemark" ) == 0 ) {
	    				insidePlacemark = true;
	    				vi.Clean();
	    			}
	    			break;	
	    			
	    		///////////////////
	    		// END OF XML TAG	
	    		case XmlPullParser.END_TAG:
	    			String endTag = pp.getName();		// "endTag" is also last tag of a list
	    			if( endTag.compareToIgnoreCase( "Folder" ) == 0 ) {			// Remove last dir in kml path
	    				kmlPath = FIFDatabase.RemoveLastFolderFromPath( kmlPath, null );
	    				// Closing any folder clears the notes, so items that follow a nested
	    				// folder inside its parent get empty folder notes.
	    				folderNotes = "";
	    			}
	    			
	    			if( endTag.compareToIgnoreCase( "GPSILSVORWayPoint" ) == 0 ) {			// What is closing?
	    				insideVI = false;
	    				addedVORILS += SaveVIItemFromKML( db, kmlPath, vi, overWrite, folderNotes );		// We finished VI tag = this is an item to save
	    				// Every 1000 items close and reopen the database
	    				if( (addedVORILS % 1000) == 0 ) {
	    					db.Close();
	    					db.Open( false, null );
	    				}
	    			} 
	    			
	    			if( endTag.compareToIgnoreCase( "Placemark" ) == 0 ) {			// What is closing?
	    				insidePlacemark = false;
	    				save = true;
	    				// These are set at the end of the Placemark and so override anything read
	    				// inside it.
	    				vi.IssueType = 4;

	     				// Austria: check format
	    				vi.IssueDate = fileIssueDate;
	    				// Only this file name, compared ignoring case, goes through
	    				// CheckAustriaVRP, which may reject the item and rewrites its name, code
	    				// and notes.
	    				if( fileName.equalsIgnoreCase( "AustriaVRPs_FIF.kml" ) ) save = CheckAustriaVRP( vi );
	    				if( save ) {
		    				addedVORILS += SaveVIItemFromKML( db, kmlPath, vi, overWrite, folderNotes );		// We finished VI tag = this is an item to save
		    				// Every 1000 items close and reopen the database
		    				if( (addedVORILS % 1000) == 0 ) {
		    					db.Close();
		    					db.Open( false, null );
		    				}
	    				}
	    			} 

	    			// Pops the entry pushed at START_TAG, so tags always mirrors the path of open
	    			// elements.
	    			tags.remove( tags.size() -1 );	// Remove last element
	    			break;
		    			
	    		//////////////////////
	    		// CONTENT OF ELEMENT
	    		case XmlPullParser.TEXT:
	    			text = pp.getText();			// We assume, that XML content has no "children"
	    			lastTag = tags.get( tags.size() -1 );
	    			// The parent tag is taken only three or more levels deep. At depth two it is
	    			// empty, so the root element never counts as a parent.
	    			previousTag = (tags.size() > 2 ) ? tags.get( tags.size() -2 ) : "";
	    			// folder changes
	    			if( lastTag.compareToIgnoreCase( "name" ) == 0 && previousTag.compareToIgnoreCase( "Folder" ) == 0 ) {
	    				kmlPath = FIFDatabase.AddFolderToPath( kmlPath, NavItem.RemoveAllBadChars( text ) );
	    				MyPrefs.SendMessage( 4, 0, handlerProgress, kmlPath + "\n" + getString( R.string.dialogs_PleaseWait ) ); 	// display 
	    			}
	    			if( lastTag.compareToIgnoreCase( "notes" ) == 0 && previousTag.compareToIgnoreCase( "Folder" ) == 0 ) {
	    				folderNotes = text;					// Notes of this file for the folder
	    			}
	    			// NavItem itself
	    			if( insideVI ) {						// Process all elements inside one NavItem
		    			// Integer.valueOf throws NumberFormatException on any non-digit text, even
		    			// surrounding whitespace, and that ends the whole import. Float.valueOf
		    			// accepts leading and trailing whitespace.
		    			if( lastTag.compareToIgnoreCase( "viItemType" ) == 0 )                  vi.ItemType  = (int)Integer.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viName" ) == 0 )                      vi.Name = text;
		    			if( lastTag.compareToIgnoreCase( "viPath" ) == 0 )                      vi.Path = text;
		    			if( lastTag.compareToIgnoreCase( "viNotes" ) == 0 )                     vi.Notes = text;
		    			if( lastTag.compareToIgnoreCase( "viDescription" ) == 0 )               vi.Description = text;
		    			if( lastTag.compareToIgnoreCase( "viURL" ) == 0 )                       vi.URL = text;
		    			if( lastTag.compareToIgnoreCase( "viCountryCode" ) == 0 )               vi.countryCode = text;
		    			if( lastTag.compareToIgnoreCase( "viLongitude" ) == 0 )                 vi.Longitude = Float.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viLatitude" ) == 0 )                  vi.Latitude = Float.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viElev" ) == 0 )                      vi.Elev = Float.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viTrueDirection" ) == 0 )             vi.TrueDirection = Float.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viRWYLength" ) == 0 )      	        vi.RWYLength = Float.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viThresholdCrossAltitude" ) == 0 )    vi.ThresholdCrossAltitude = Float.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viIssueDate" ) == 0 )                 vi.IssueDate = (int)Integer.valueOf( text );			// Issue date
		    			if( lastTag.compareToIgnoreCase( "viRWYWidth" ) == 0 )                  vi.RWYWidth = Float.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viICAOCode" ) == 0 )                  vi.ICAOCode = text;									// For RWYs
		    			if( lastTag.compareToIgnoreCase( "viIssueType" ) == 0 )                 vi.IssueType = Integer.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viLocLongitude" ) == 0 )              vi.LocLongitude = Float.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viLocLatitude" ) == 0 )               vi.LocLatitude = Float.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viLocTrueDirection" ) == 0 )          vi.LocTrueDirection = Float.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viVFRIFR" ) == 0 )                    vi.VFRIFR = Integer.valueOf( text );
		    			if( lastTag.compareToIgnoreCase( "viDetail" ) == 0 ) 					vi.Detail = Integer.valueOf( text );	
		    			if( lastTag.compareToIgnoreCase( "viRWYMainDir" ) == 0 )          		vi.RWYMainTrueDirection = Float.valueOf( text );
		    		}					
	    			if( insidePlacemark ) {
		    			// Only direct children of Placemark count; a name or description nested
		    			// deeper is ignored.
		    			if( previousTag.compareToIgnoreCase( "Placemark" ) == 0 && lastTag.compareToIgnoreCase( "name" ) == 0 ) {
		    				vi.Name = NavItem.RemoveAllBadChars( text );
		    			}
		    			if( previousTag.compareToIgnoreCase( "Placemark" ) == 0 && lastTag.compareToIgnoreCase( "description" ) == 0 ) {
		    				vi.Notes = NavItem.RemoveAllBadChars( text );
		    			}
		    			if( previousTag.compareToIgnoreCase( "Point" ) == 0 && lastTag.compareToIgnoreCase( "coordinates" ) == 0 ) {
		    				if( text != null ) {
		    					TranslateKMLWPCoordinates( vi, text );
		    					vi.ItemType = 5;
		    				}
		    			}
		    			if( previousTag.compareToIgnoreCase( "LineString" ) == 0 && lastTag.compareToIgnoreCase( "coordinates" ) == 0 ) {
		    				if( text != null ) {
		    					TranslateKLMLineCoordinates( vi, text );							// Load head to vi
		    					vi.ItemType = 7;
		    				}
		    			}
		    		}	    			
	    			break;
	    	}
	    }
		
		in.close();
		
		return addedVORILS;
	}	   

	/////////////////////////////////////////////////////////////////////////////////////////
	// Import Italian runways from a KML file
	/////////////////////////////////////////////////////////////////////////////////////////
	
	// Returns the number of imported items
	private int ImportKMLFileItalyRWY( FIFDatabase db, String srcPath, String fileName, boolean overWrite )
		throws IOException, XmlPullParserException 
	{
	int addedVORILS = 0;							
	NavItem vi;
	String kmlPath;
	String folderNotes = "";
    Boolean insidePlacemark = false;
	ArrayList<String> tags = new ArrayList<String>();
	String text;
	String lastTag;
	String previousTag = "";
	String rwyType = "";
	String lastFolderName = "";

		File f = new File( srcPath + "/" + fileName );
		kmlPath = "";									// Prepare kml path
		
		InputStream in = new FileInputStream(f);
		
	    // pull parser
	    XmlPullParserFactory ppf = XmlPullParserFactory.newInstance();	
	    XmlPullParser pp = ppf.newPullParser();
	    pp.setInput( in, null );					// Encoding detected from the file
	    vi = new NavItem();
	    for( int pEventType = pp.getEventType() ; pEventType != XmlPullParser.END_DOCUMENT; pEventType=pp.next() ) {
	    	switch( pEventType ) {
	    	
	    		///////////////////////
	    		// START OF XML TAG
	    		case XmlPullParser.START_TAG:
	    			String startTag = pp.getName();
	    			tags.add( startTag );							// Add it to list
	    			if( startTag.compareToIgnoreCase( "GPSILSVORWayPoint" ) == 0 ) {		// This is my new tag ?
	    				vi.Clean();
	    			}
	    			if( startTag.compareToIgnoreCase( "Placemark" ) == 0 ) {
	    				insidePlacemark = true;
	    				vi.Clean();
	    			}
	    			break;	
	    			
	    		///////////////////
	    		// END OF XML TAG	
	    		case XmlPullParser.END_TAG:
	    			String endTag = pp.getName();		// "endTag" is also last tag of a list
	    			if( endTag.compareToIgnoreCase( "Folder" ) == 0 ) {			// Remove last dir in kml path
	    				kmlPath = FIFDatabase.RemoveLastFolderFromPath( kmlPath, null );
	    				folderNotes = "";
	    			}
	    			
	    			if( endTag.compareToIgnoreCase( "GPSILSVORWayPoint" ) == 0  ) {			// What is closing?
	    				addedVORILS += SaveVIItemFromKML( db, kmlPath, vi, overWrite, folderNotes );		// We finished VI tag = this is an item to save
	    				
	    				// Every 1000 items close and reopen the database
	    				if( (addedVORILS % 1000) == 0 ) {
	    					db.Close();
	    					db.Open( false, null );
	    				}
	    			} 
	    			
	    			if( endTag.compareToIgnoreCase( "Placemark" ) == 0 ) {			// What is closing?
	    				insidePlacemark = false;
	    				vi.IssueType = 6;
	    				// The AIRAC cycle is fixed, so every runway gets the same issue date
	    				// whatever the file date is.
	    				vi.IssueDate = NavItem.GetIntDateFromAiracCycle( "1802" );		// Locally hardcoded
	    				vi.countryCode = "LI";
	    				// The folder name overwrites the ICAO code read from the placemark
	    				// description, so that description value never reaches the database.
	    				// lastFolderName is the last Folder name read and is not restored when
	    				// that folder closes.
	    				vi.ICAOCode = lastFolderName;

	    				// Only placemarks whose coordinates came from a LineString are saved;
	    				// point placemarks are read and dropped.
	    				if( vi.ItemType == 7 ) {

	    					// rwyType is set only by folders named one of these three surfaces and
	    					// is never cleared. A runway in a folder with another name keeps the
	    					// surface of the last such folder; before any such folder, Detail and
	    					// RWYWidth keep whatever Clean left.
	    					if( rwyType.equalsIgnoreCase( "Hard paved" ) ) { vi.Detail = 1; vi.RWYWidth = 60.0f; }
	    					if( rwyType.equalsIgnoreCase( "Hard unpaved" ) ) { vi.Detail = 5; vi.RWYWidth = 80.0f; }
	    					if( rwyType.equalsIgnoreCase( "Soft" ) ) { vi.Detail = 2; vi.RWYWidth = 166.0f; }

	    					// Elevation at the threshold point, meters -> ft
	    					vi.Elev = ElevationData.getOnePointElevation3( vi.Latitude, vi.Longitude ) / 0.3048f;
	    				
	    					addedVORILS += SaveVIItemFromKML( db, kmlPath, vi, overWrite, folderNotes );		// We finished VI tag = this is an item to save

	    					// Every 1000 items close and reopen the database
	    					if( (addedVORILS % 1000) == 0 ) {
	    						db.Close();
	    						db.Open( false, null );
	    					}
	    				}	// RWY
	    			} 

	    			tags.remove( tags.size() -1 );	// Remove last element
	    			break;
		    			
	    		//////////////////////
	    		// CONTENT OF ELEMENT
	    		case XmlPullParser.TEXT:
	    			text = pp.getText();			// We assume, that XML content has no "children"
	    			lastTag = tags.get( tags.size() -1 );
	    			previousTag = (tags.size() > 2 ) ? tags.get( tags.size() -2 ) : "";
	    			// Categories
	    			if( lastTag.compareToIgnoreCase( "name" ) == 0 && previousTag.compareToIgnoreCase( "Folder" ) == 0 ) {
	    				if( text.equalsIgnoreCase( "Hard paved" ) ) rwyType = text;
	    				if( text.equalsIgnoreCase( "Hard unpaved" ) ) rwyType = text;
	    				if( text.equalsIgnoreCase( "Soft" ) ) rwyType = text;
	    				lastFolderName = text;

	    				kmlPath = FIFDatabase.AddFolderToPath( kmlPath, NavItem.RemoveAllBadChars( text ) );
	    				MyPrefs.SendMessage( 4, 0, handlerProgress, kmlPath + "\n" + getString( R.string.dialogs_PleaseWait ) ); 	// display 
	    			}
	    			if( lastTag.compareToIgnoreCase( "notes" ) == 0 && previousTag.compareToIgnoreCase( "Folder" ) == 0 ) {
	    				folderNotes = text;					// Notes of this file for the folder
	    			}
	    			if( insidePlacemark ) {
		    			if( previousTag.compareToIgnoreCase( "Placemark" ) == 0 && lastTag.compareToIgnoreCase( "name" ) == 0 ) {
		    				vi.Name = NavItem.RemoveAllBadChars( text );
		    			}
		    			if( previousTag.compareToIgnoreCase( "Placemark" ) == 0 && lastTag.compareToIgnoreCase( "description" ) == 0 ) {
		    				vi.ICAOCode = NavItem.RemoveAllBadChars( text );		// For RWY - stores ICAO code
		    			}
		    			if( previousTag.compareToIgnoreCase( "Point" ) == 0 && lastTag.compareToIgnoreCase( "coordinates" ) == 0 ) {
		    				if( text != null ) {
		    					TranslateKMLWPCoordinates( vi, text );
		    					vi.ItemType = 5;
		    				}
		    			}
		    			if( previousTag.compareToIgnoreCase( "LineString" ) == 0 && lastTag.compareToIgnoreCase( "coordinates" ) == 0 ) {
		    				if( text != null ) {
		    					TranslateKLMLineCoordinates( vi, text );							// Load head to vi
		    					vi.ItemType = 7;
		    				}
		    			}
		    		}
	    			break;
	    	}
	    }
		
		in.close();
		
		return addedVORILS;
	}	   	
	

	// Austria AIP VRPs - check the name and translate its first two letters to ICAO code
	private boolean CheckAustriaVRP( NavItem vi ) {
	
				if( vi.Name.length() < 3 ) { Log.d( "AAA", "Excluded1: " + vi.Name + "   /    " + vi.Notes ); return false; }
				char t0 = vi.Name.charAt(0);
				char t1 = vi.Name.charAt(1);
				// Only ASCII capitals qualify. Example: name "ABxyz" gives ICAOCode "LOAB" and
				// Name "XYZ". Names shorter than three characters were rejected above.
				if( t0 >= 'A' && t0 <= 'Z' && t1 >= 'A' && t1 <= 'Z' ) {		// Hopefully ICAO code

					vi.ICAOCode = "LO" + vi.Name.substring(0,2).toUpperCase().trim();	// Translate icaoCode
					vi.Name = vi.Name.substring(2).toUpperCase().trim();				// Truncate name & clean
			
					vi.ItemType = 6;
					vi.Detail = 1;

					vi.VFRIFR = 1; 							// default types
					// Remove ICAO code from notes
					vi.Notes = vi.Notes.replaceAll( vi.ICAOCode, "" ).trim();
					vi.Notes = FirstLetterUpperCase( vi.Notes );
					return true;
				}	
				Log.d( "AAA", "Excluded2: " + vi.Name + "   /    " + vi.Notes );
				return false;
	}
	
	
	// Translate coordinates to Lon (-180,180) and Lat (-90,90)
	// Input format: Lon,Lat,elev
	// NE is positive, decimal degrees
	// Returns if OK
	private boolean TranslateKMLWPCoordinates( NavItem ui, String coordinates ) 
	{
	// -1E06 in Latitude and Longitude marks an invalid position, and every false return leaves
	// both at that value. A number that does not parse throws NumberFormatException to the caller
	// instead of returning false.
	boolean OK = false;
	int ix;

	int length = coordinates.length();
		
		// Clean the structure before loading
		ui.Latitude = -1E06;
		ui.Longitude = -1E06;
		// The appended comma ends the last field when no elevation follows. The scan below stops
		// at the original length, so it never lands on this comma. Example: "16.5,48.2" gives
		// longitude 16.5 and latitude 48.2.
		coordinates += ",";				// Just for search to work

		// search for first number (ignore blanks)
		for( ix = 0; ix < length; ix++ ) {
			char c = coordinates.charAt( ix );
			// I compare real numbers
			if( c == '+' || c == '-' ||
				c == '0' || c == '1' || c == '2' || 
				c == '3' || c == '4' || c == '5' || 
				c == '6' || c == '7' || c == '8' || c == '9' 
			) break;
		}
		if( ix != length ) {				// A character found in real number format
			int lastix = ix;				// ix = starting position of the number
			ix = coordinates.indexOf( ",", ix );	// Now save until next ","
			if( ix == -1 ) { return false; };
			
			String sd = coordinates.substring( lastix, ix );		// Coordinate in String
			ui.Longitude = Double.valueOf( sd );

			if( ui.Longitude > 180.0 || ui.Longitude < -180 ) {    // Check for sanity
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;
			}    			
    			
			lastix = ix+1;					// shift to next number
			// Nothing follows the comma, so there is no latitude.
			if( lastix > (length-1) ) return false;
			ix = coordinates.indexOf( ",", lastix );  
			if( ix == -1 ) { return false; };
				
			ui.Latitude = Double.valueOf( coordinates.substring( lastix, ix ) );			
			if( ui.Latitude > 90.0 || ui.Latitude < -90 ) {		// check for sanity
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;
			}

			OK = true;
		}
			
		return OK;
	}	

	// Translate coordinates to Lon (-180,180) and Lat (-90,90), and lenght to feet and calculate bearings
	// Input format: Lon,Lat,elevation Lon,Lat,elevation
	// NE is positive
	// Returns if OK
	private boolean TranslateKLMLineCoordinates( NavItem ui, String coordinates ) 
	{
		// search for real number format
	int ix,lastix;
	boolean real = false;
	
		try {
			// Only the first two points are read: the first gives position and elevation, the
			// second the far end of the runway. Any exception, a bad number included, returns
			// false.
			int length = coordinates.length();
			ui.Latitude = -1E06;
			ui.Longitude = -1E06;
			coordinates += ",";				// Just for search to work

			// search for first number
			for( ix = 0; ix < length; ix++ ) {
				char c = coordinates.charAt( ix );
				// I compare real numbers, not integers
				if( c == '+' || c == '-' ||
					c == '0' || c == '1' || c == '2' || 
					c == '3' || c == '4' || c == '5' || 
					c == '6' || c == '7' || c == '8' || c == '9' ) 
				{
					real = true;
					break;
				}
			}
			if( real == false ) return false;  // I assume words do not use characters mentioned above
			// Here I found the real number, so the first number is starting at ix
			// Now read until ","
			lastix = ix;	// Starting position
			ix = coordinates.indexOf( ",", ix );

			if( ix == -1 ) {
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;    						// No "," found
			}
			String sd = coordinates.substring( lastix, ix );		// Coordinate in String
			ui.Longitude = Double.valueOf( sd );

			if( ui.Longitude > 180.0 || ui.Longitude < -180 ) {    // Check for sanity
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;
			}    			
    			
			lastix = ix+1;					// shift to next number
			if( lastix > (length-1) ) {
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;
			}
			ix = coordinates.indexOf( ",", lastix );        // Find next number
			if( ix == -1 ) {
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;    						// No "," found
			}
				
			ui.Latitude = Double.valueOf( coordinates.substring( lastix, ix ) );			
			if( ui.Latitude > 90.0 || ui.Latitude < -90 ) {		// check for sanity
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;
			}

			lastix = ix+1;					// shift to next number
			if( lastix > (length-1) ) {
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;
			}
			// The first point must be followed by a space; a line with a single point fails here.
			ix = coordinates.indexOf( " ", lastix ); 	// Find next number

			if( ix == -1 ) {
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;    						// No " " found
			}
				
			ui.Elev = Float.valueOf( coordinates.substring( lastix, ix ) ); 			// Altitude in meters			
			// Example: 120 m / 0.3048 = 393.7, rounded to 394 ft. The range check below is in
			// feet.
			ui.Elev = Math.round( ui.Elev/0.3048f );										// meters -> ft
				
			if( ui.Elev > 30000.0f || ui.Elev < -1000 ) {								// check for sanity
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;
			}
			
			
			lastix = ix+1;											// shift to next number
			ix = coordinates.indexOf( ",", lastix ); 	        // Find next number

			if( ix == -1 ) {
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;    						// No "," found
			}
			double endLon = Double.valueOf( coordinates.substring( lastix, ix ) );			
			if( endLon > 180.0 || endLon < -180 ) {		// check for sanity
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;
			}
				
				
			lastix = ix+1;					// shift to next number
			if( lastix > (length-1) ) {
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;
			}
			ix = coordinates.indexOf( ",", lastix ); 	// Find next number

			if( ix == -1 ) {
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;    						// No "," found
			}
			double endLat = Double.valueOf( coordinates.substring( lastix, ix ) );			
			if( endLat > 90.0 || endLat < -90 ) {		// check for sanity
				ui.Latitude = -1E06;
				ui.Longitude = -1E06;
				return false;
			}
				
			// Length, DirTrue, DirMag
			ui.RWYEndLongitude = endLon;
			ui.RWYEndLatitude = endLat;
			if( ui.calculateRWYLengthAndDirections() == false ) {
				// 0.30480000376701355 is the float 0.3048 widened to double, the same factor used
				// for elevation.
				ui.RWYLength = (float)Math.round( NavigationEngine.GetDistanceBetween( ui.Latitude, ui.Longitude, endLat, endLon ) / 0.30480000376701355 );
				ui.TrueDirection = (float)NavigationEngine.GetBearingTo( ui.Latitude, ui.Longitude, endLat, endLon );
						
				// Sanity check:
				if( ui.TrueDirection < 0 ) ui.TrueDirection += 360.0f;
			}
			
			// Applies to the computed and the fallback length alike: 100 to 15000 ft.
			if( ui.RWYLength > 15000 || ui.RWYLength < 100 ) {
				ui.Latitude = -1E06;				// Length exceeds sanity
				ui.Longitude = -1E06;
				return false;
			}

			ui.Declination = ui.GetDeclination();
			ui.MagDirection = ui.TrueDirection - ui.Declination;

			// Example: true 5, declination 10 gives -5, stored as 355.
			if( ui.MagDirection > 360 ) ui.MagDirection -= 360.0f;
			if( ui.MagDirection < 0 ) ui.MagDirection += 360.0f;

			// Fixed defaults for every imported runway.
			ui.ThresholdCrossAltitude = 50.0f;
			ui.DescentAngle = 3.0f;
			
		} catch ( Exception e ) { e.printStackTrace(); return false; }
		return true;	
	}	
	

	///////////////////////////////////////////////////////////////////////////////////////////////// 
	//
	//   NEAREST BUTTON PRESSED
	//
	///////////////////////////////////////////////////////////////////////////////////////////////// 
  
    public void onNearestPressed( View v ) {

    	// -1E06 is the no-fix marker, the same value the coordinate parsers use for an invalid
    	// position.
    	if( (NavigationEngine.currLatitude == -1E06F) || (NavigationEngine.currLongitude == -1E06F) ) {
    		InfoEngine.Toast( this, "No GPS fix", Toast.LENGTH_LONG );
    		return;
    	}
    	ShowNearestAirport();
    	
    }
    
    // Runs in a thread
    
    private void FillWWWThread( final String speedFileName ) {

    	// A rotation would recreate the activity while the progress dialog is shown.
    	FIFActivity.FixCurrentOrientation( this );			// Lock rotation to current state

    	// displays progress message
    	mProgressDialog = ProgressDialog.show( this, getString( R.string.navItemList_SearchingInternetWPTs ), getString(R.string.dialogs_PleaseWait), true );

    	Thread t = new Thread() {
    			public void run() { 

    				// The database is opened, filled and closed on this worker thread; message 2
    				// is sent only when it opened.
    				FIFDatabase db = GetReadWriteDatabase( 2 );
    				if( db != null ) {
    					FillWWW( db, speedFileName );
    					db.Close();					// Close database
    					MyPrefs.SendMessage( 2, 0, handlerProgress, "" );
    				}
    			}
    	};
    	t.start();			// Starts the thread 
    }
}
