/*
 * Imports airspace polygons from KML files in the temporary directory into the navigation
 * database. importAirspaces runs importKmlFile over a fixed sequence of files, each tagged with an
 * item type. It stops at the first failure, or when DownloadNavDatabase.finishImportThread is
 * raised, and reports the cause through errorCode[0]. importKmlFile pull-parses each Placemark,
 * lets AirspaceItem.fill build an item, adjusts its limits, class and name, and inserts it. The
 * counters in importedCount drive the progress text and a periodic database reopen.
 * removeBadPoints is a separate helper that thins polygon points.
 */
package gps.ils.vor.glasscockpit.data.airspace;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.CountryCodeFromICAO;
import gps.ils.vor.glasscockpit.tools.CountryNameCode;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Airspace {

    /**
     * Names of the KML files that importKmlFile looks up in DataLocation's temporary directory.
     */
    public static final String ARA_FILE_NAME = "ara.kml";
    public static final String CONTROLLED_FILE_NAME = "zonecont.kml";
    public static final String FIR_FILE_NAME = "fir.kml";
    public static final String GOLF_FILE_NAME = "golf.kml";
    public static final String PARA_FILE_NAME = "para.kml";
    public static final String PARK_FILE_NAME = "park.kml";
    public static final String PATTERNS_FILE_NAME = "patterns.kml";
    public static final String TMZ_FILE_NAME = "tmz.kml";
    public static final String ZODAN_FILE_NAME = "zodan.kml";

	// Item Types for AirspaceItem.type:
	private static final int AIRSPACE_ZODAN = 1; // zodan.kml
	private static final int AIRSPACE_CTR = 2; // zonecont.kml (controlled airspaces + ATZ)
	private static final int AIRSPACE_PATTERN = 3; // patterns.kml
	private static final int AIRSPACE_PARK = 6; // park.kml
	private static final int AIRSPACE_FIR = 7; // fir.kml
	private static final int AIRSPACE_PARA = 8; // para.kml
	private static final int AIRSPACE_ARA = 10; // ara.kml



    // Method returns true if it has changed the airspace class to ATZ. Use it only with airspaces from KML
    private static boolean checkATZ(AirspaceItem as)
    {
        // Only controlled-zone items whose class is 7 or 0 qualify. A name containing " ATZ" gets
        // class 8 and loses every " ATZ" occurrence, so "ABC ATZ" becomes "ABC". A name with "
        // MATZ" does not match here, because the space comes before the M, and is handled by the
        // next test instead.
        if ( as.type==AIRSPACE_CTR && ( as.airspaceClass==7 || as.airspaceClass==0 ) &&
			 ( as.name.contains(" ATZ") ) )
        {
            as.airspaceClass = 8;
            as.name = as.name.replace(" ATZ", "");
            return true;
        }

        // " MATZ" names also get class 8 but keep their full name.
        if ( as.type==AIRSPACE_CTR && ( as.airspaceClass==7 || as.airspaceClass==0 ) &&
                ( as.name.contains(" MATZ") ) )
        {
            as.airspaceClass = 8;
            return true;
        }

        return false;
    }

    // Import all airspace KML files to the database
    // Method returns false in case of unsuccessful import
	// errorCode value is written in errorCode[0]
	// importedCount[0] (checked) and importedCount[1] (imported) are updated
    public static boolean importAirspaces(Activity activity, ProgressDlg progressDlg, NavDatabase m_FIFDB,
										  ArrayList<CountryNameCode> magneticVariation, int[] importedCount,
										  int[] errorCode, Context context)
	{
        // The database is closed and reopened before the first file. If that fails, reopenDatabase
        // has already shown the toast and this method records code 4.
        if ( !reopenDatabase(activity, m_FIFDB, errorCode) ) {
            errorCode[0] = 4; // could not reopen database
            return false;
        }

        // Show progress dlg
        progressDlg.setTextAsync(activity, activity.getString(R.string.databaseImport_ImportAirspaces));

 		// Built once and passed to every importKmlFile call, so all files share the same lookup
 		// instance.
 		CountryCodeFromICAO countryCodeFromICAO = new CountryCodeFromICAO(context);

		// Files are imported in this fixed order. importedCount is not reset between files, so
		// both counters accumulate over all of them. A failing file keeps whatever errorCode
		// importKmlFile set and skips the remaining files.
		if ( !importKmlFile(activity, progressDlg, m_FIFDB, magneticVariation, importedCount,
							CONTROLLED_FILE_NAME, AIRSPACE_CTR, errorCode,
							countryCodeFromICAO) )
        	return false;

        // The flag is also polled inside importKmlFile's parse loop; this check catches a stop
        // request raised between two files.
        if ( DownloadNavDatabase.finishImportThread ) {
            errorCode[0] = 5; // interrupted by finishImportThread by user
            return false;
        }

        if ( !importKmlFile(activity, progressDlg, m_FIFDB, magneticVariation, importedCount,
				ZODAN_FILE_NAME, AIRSPACE_ZODAN, errorCode,
				countryCodeFromICAO) )
            return false;

        if ( DownloadNavDatabase.finishImportThread ) {
            errorCode[0] = 5; // interrupted by finishImportThread by user
            return false;
        }

        if (  !importKmlFile(activity, progressDlg, m_FIFDB, magneticVariation, importedCount,
				PATTERNS_FILE_NAME, AIRSPACE_PATTERN, errorCode, countryCodeFromICAO))
            return false;

        if ( DownloadNavDatabase.finishImportThread ) {
            errorCode[0] = 5; // interrupted by finishImportThread by user
            return false;
        }

		// The TMZ file is tagged with type 4, which has no named constant above.
		if ( !importKmlFile(activity, progressDlg, m_FIFDB, magneticVariation, importedCount,
				TMZ_FILE_NAME, 4, errorCode, countryCodeFromICAO) )
			return false;

        if ( DownloadNavDatabase.finishImportThread ) {
            errorCode[0] = 5; // interrupted by finishImportThread by user
            return false;
        }

		if (  !importKmlFile(activity, progressDlg, m_FIFDB, magneticVariation, importedCount,
				PARK_FILE_NAME, AIRSPACE_PARK, errorCode, countryCodeFromICAO) )
            return false;

        if ( DownloadNavDatabase.finishImportThread ) {
            errorCode[0] = 5; // interrupted by finishImportThread by user
            return false;
        }

		if (  !importKmlFile(activity, progressDlg, m_FIFDB, magneticVariation, importedCount,
				FIR_FILE_NAME, AIRSPACE_FIR, errorCode, countryCodeFromICAO) )
            return false;

        if ( DownloadNavDatabase.finishImportThread ) {
            errorCode[0] = 5; // interrupted by finishImportThread by user
            return false;
        }

		if (  !importKmlFile(activity, progressDlg, m_FIFDB, magneticVariation, importedCount,
				PARA_FILE_NAME, AIRSPACE_PARA, errorCode, countryCodeFromICAO) )
            return false;

        if ( DownloadNavDatabase.finishImportThread ) {
            errorCode[0] = 5; // interrupted by finishImportThread by user
            return false;
        }

		if (  !importKmlFile(activity, progressDlg, m_FIFDB, magneticVariation, importedCount,
				ARA_FILE_NAME, AIRSPACE_ARA, errorCode, countryCodeFromICAO) )
            return false;

        if ( DownloadNavDatabase.finishImportThread ) {
            errorCode[0] = 5; // interrupted by finishImportThread by user
            return false;
        }

        return true;
	}

    // Import one file
	public static boolean importKmlFile(Activity activity, ProgressDlg progressDlg, NavDatabase m_FIFDB,
										ArrayList<CountryNameCode> magneticVariation, int[] importedCount,
										String fileName, int type, int[] errorCode,
										CountryCodeFromICAO countryCodeFromICAO)
	{
		// The file is looked up by name in DataLocation's temporary directory; a missing file
		// gives error code 1.
		File filePath = new File(DataLocation.getTempDirectory() + "/" + fileName);
		
        // Input Stream
        ArrayList<String> 	XMLTree = new ArrayList<>(); // List of opened XML tree nodes
        // XMLTree acts as a stack of open element names. START_TAG pushes a name, END_TAG pops
        // one, and TEXT reads the top one or two entries to learn where the text sits.
        FileInputStream KMLStream;
        try {
            KMLStream = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            errorCode[0] = 1; // file not found
            e.printStackTrace();
            return false;
        }

        // Parse file
        try {
            XmlPullParserFactory factory;
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser;

            parser = factory.newPullParser();
            // A null encoding lets the parser detect the encoding from the XML declaration.
            parser.setInput(KMLStream, null);
            int eventType = parser.getEventType();

            // Info collected for one airspace (until end tag)
            String name = "";
            // These hold the text of the current Placemark. They are cleared whenever a new
            // Placemark opens, so values never carry over from one airspace to the next.
            String description = "";
            String coordinates = "";
            boolean insidePlacemark = false;
            
            // Iterate through tags
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Checked before every parser event, so a stop request ends the parse mid-file
                // with code 5.
                if ( DownloadNavDatabase.finishImportThread ) {
                    errorCode[0] = 5; // interrupted by finishImportThread by user
                    return false;
                }

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG: {
                        String startName = parser.getName();
                        XMLTree.add(startName);

                        // Tag names are compared ignoring case here and below, so a lowercase
                        // placemark tag also matches.
                        if (startName.compareToIgnoreCase("Placemark") == 0) {
                            insidePlacemark = true;
                            name = "";
                            description = "";
                            coordinates = "";
                        }
                    }
                    break;

                    case XmlPullParser.END_TAG:
                        String tag = parser.getName();

                        // If end of one airspace
                        if (tag.compareToIgnoreCase("Placemark") == 0) {
                            insidePlacemark = false;

                            // Placemarks whose coordinates were never captured, because they have
                            // no LineString child, are skipped without being counted.
                            AirspaceItem nd = new AirspaceItem();
                            // If this is not point/airport data
                            if ( coordinates.length() != 0 ) {

                                importedCount[0]++; // Total checked

                                // Parse this airspace data to the special structure

                                if ( nd.fill(name, description, coordinates, type,
                                        magneticVariation, countryCodeFromICAO) )
                                {
                                    // Correct the altitude reference type of low and high limits
                                    if ( ( nd.type == AIRSPACE_ZODAN || nd.type == AIRSPACE_CTR ||
                                            nd.type == 5) &&
                                            ( !nd.countryCode.equalsIgnoreCase("OI") || !nd.code.equalsIgnoreCase("R56") ) ) {
                                        // This correction applies only to ZODAN, CTR and type 5
                                        // items, and skips the one airspace whose country code is
                                        // OI and code is R56. A limit below 1001 with reference
                                        // type 1 becomes type 3. A limit of 1500 or more with type
                                        // 3 becomes type 1. Values from 1001 up to 1500 keep their
                                        // type. For example, bottom 500 with type 1 becomes type
                                        // 3, and top 2500 with type 3 becomes type 1.
                                        if ( nd.bottom < 1001f && nd.bottomType == 1 )
                                            nd.bottomType = 3;
                                        if ( nd.bottom >= 1500f && nd.bottomType == 3 )
                                            nd.bottomType = 1;

                                        if ( nd.top < 1001f && nd.topType == 1 )
                                            nd.topType = 3;
                                        if ( nd.top >= 1500f && nd.topType == 3 )
                                            nd.topType = 1;
                                    }

                                    // For country code LK, a code containing TSA or TRA maps to
                                    // class 28 or 29, and that prefix is removed from the name, so
                                    // "TSA ABC" becomes "ABC". If a code contains both, the TRA
                                    // test runs second and its class 29 wins.
                                    if ( nd.countryCode.equalsIgnoreCase("LK") ) {
                                        if ( nd.code.contains("TSA") ) {
                                            nd.airspaceClass = 28;
                                            nd.name = nd.name.replaceAll("TSA ", "").trim();
                                        }
                                        if ( nd.code.contains("TRA") ) {
                                            nd.airspaceClass = 29;
                                            nd.name = nd.name.replaceAll("TRA ", "").trim();
                                        }
                                    }

                                    // Get ATZ class
                                    checkATZ(nd);
                                    // Import airspace to the database, FBZ airspaces are skipped
                                    if ( !nd.name.toUpperCase().endsWith(" FBZ") && !nd.name.toUpperCase().contains(" FBZ ") ) {
                                        // The check above skips names ending in " FBZ" or
                                        // containing " FBZ ", in any letter case. The insert is
                                        // committed at once, and only inserts that return true
                                        // raise the imported count.
                                        if (m_FIFDB.insertAirspace(nd, true)) // commit = true
                                            importedCount[1]++; // Direct imported
                                    }
                                }

                                // Refresh progress each 17th airspace
                                if( importedCount[0] % 17 == 0) {
                                    // The text refreshes whenever the checked count reaches a
                                    // multiple of 17, such as 17, 34 or 51, and shows
                                    // checked/imported.
                                    progressDlg.setTextAsync(activity,
                                            activity.getString(R.string.databaseImport_ImportAirspaces) + "\n" +
                                            activity.getString(R.string.FIFActivity_CheckedImported) + " " + importedCount[0] +
                                            "/"+ importedCount[1]);
                                }

                                // Reopen database each 400 imported airspaces
                                if ( importedCount[1] % 400 == 0 ) {
                                    // After each counted Placemark, the database is reopened
                                    // whenever the imported count stands at a multiple of 400,
                                    // such as 400 or 800. A failed reopen ends the import with
                                    // false.
                                    if (!reopenDatabase(activity, m_FIFDB, errorCode)) {
                                        return false;
                                    }
                                }
                            }
                        }
                        
                        // Remove current tag
                        XMLTree.remove(XMLTree.size()-1);
                        break;

                        case XmlPullParser.TEXT:
                            if ( insidePlacemark ) {
                                String txt = parser.getText();
                                // tag1 is the innermost open element and tag2 is its parent, or an
                                // empty string when fewer than three elements are open. So name
                                // and description are taken only as direct children of Placemark,
                                // and coordinates only from inside LineString.
                                String tag1 = XMLTree.get(XMLTree.size()-1);
                                String tag2 = XMLTree.size() > 2 ? XMLTree.get(XMLTree.size() - 2) : "";

                                // Name - TEXT
                                if (tag2.compareToIgnoreCase("Placemark") == 0 &&
                                        tag1.compareToIgnoreCase("name") == 0)
                                    name = txt;

                                // Description - TEXT
                                if (tag2.compareToIgnoreCase("Placemark") == 0 &&
                                        tag1.compareToIgnoreCase("description") == 0) {
                                    description = txt;
                                }

                                // Coordinates - TEXT
                                if (tag2.compareToIgnoreCase("LineString") == 0 &&
                                        tag1.compareToIgnoreCase("coordinates") == 0)
                                    coordinates = txt;
                            }
                            break;

                    default:;

                }

                eventType = parser.next();
                
            } // while tags

        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            errorCode[0] = 3; // XML parsing error
            return false;
        }
        catch (IOException e)
        {
            errorCode[0] = 2; // IO error
            e.printStackTrace();
            return false;
        }
		catch (Exception e)
		{
			// Any other exception thrown during parsing or import is reported as code 7 without a
			// stack trace.
			errorCode[0] = 7; // other error
			return false;
		}

		return true;
    }


	// Remove duplicate consecutive points
    public static void removeBadPoints(ArrayList<LatLon> points)
    {
     	// Each point is compared with the point before it. Point 0 is compared with the current
     	// last point, which treats the list as a closed ring.
     	int numberOfPoints = points.size();
     	
     	if ( numberOfPoints >= 1 ) {
            LatLon uPrev;
            // Walking from the end means that removing index j never shifts the indices still to
            // be visited.
            for ( int j=numberOfPoints-1; j>=0; j-- ) {
                LatLon uActual = points.get(j);

                // Previous point
                if ( j == 0 )
                	uPrev = points.get(points.size()-1);
                else
                	uPrev = points.get(j-1);
                
                // Make distance. If distance is too small, remove this point

                double distance = (uPrev.latitude-uActual.latitude)*(uPrev.latitude-uActual.latitude) +
                						(uPrev.longitude-uActual.longitude)*(uPrev.longitude-uActual.longitude);

                // The squared difference in degrees is used, with no scaling for latitude, so a
                // point is removed when it lies closer than 1e-4 degrees to its predecessor. For
                // example, a latitude offset of 0.00005 gives 2.5e-9 and is removed. A
                // single-point list compares that point with itself and ends up empty.
                if ( distance < 1e-8f )
                    points.remove(j);
            }
       }
    }
	

    // Reopen database, probe for errors
    private static boolean reopenDatabase(Activity activity, NavDatabase m_FIFDB, int[] errorCode)
    {
        // Closes the database and reopens it with open(null, true). On failure the user sees a
        // long toast, and errorCode is left untouched.
        m_FIFDB.close();
        if (!m_FIFDB.open(null, true) ) {
            InfoEngine.toastAsync(activity, activity.getString(R.string.FIFActivity_UnableReopenDatabase), Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

	/**
	 * Same close-and-reopen sequence, but failure is reported through AppUtils.sendProgressMessage
	 * on the given Handler instead of a toast.
	 */
	@Deprecated
	private static boolean reopenDatabase(NavDatabase m_FIFDB, Handler m_Handler, int[] errorCode)
	{
		m_FIFDB.close();
		if (!m_FIFDB.open(null, true) ) {
            AppUtils.sendProgressMessage(3, 0, m_Handler, "Unable to reopen database");
			return false;
		}
		
		return true;
	}

}
