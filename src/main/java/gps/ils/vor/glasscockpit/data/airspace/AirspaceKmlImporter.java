/*
 * Streams a KML file from the temp directory through an XML pull parser and collects each
 * Placemark's name, its Data name/value pairs and its LineString coordinates. Each collected set
 * goes to AirspaceItem.parseKmlItem, and items that parse are inserted into the NavDatabase.
 * Progress is counted in a caller-owned two-element array, and failures return false with a code
 * in errorCode[0]. The database is closed and reopened before parsing and again periodically
 * during it. A separate helper thins a coordinate ring by dropping neighbouring points that nearly
 * coincide.
 */
package gps.ils.vor.glasscockpit.data.airspace;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.ActivityActions;
import gps.ils.vor.glasscockpit.tools.Coordinate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AirspaceKmlImporter {

    public static final String AIRSPACES_FILE_NAME = "airspaces.kml";
    private static final String TAG = "Airspace";

    //-----------------------------------------------------------------------------
    public static boolean importKml(Activity activity, ActivityActions ac , NavDatabase nds, ArrayList airports,
                                 int[] checkedImportedAirspaces, int[] errorCode)
    {
        // Declared outside the try so the finally block can close it on every exit path.
        InputStream isr = null;

        nds.closeDatabase();
        // A failed reopen here reports code 4; the catch blocks below set 1, 2, 3 and 7, and
        // cancellation sets 5.
        if (!nds.openDatabase (null, true)) {
            InfoDialogManager.showToastOnUi (Toast.LENGTH_LONG, activity, activity.getString (R.string.FIFActivity_UnableReopenDatabase));
            errorCode[0] = 4;
            return false;
        }

        ac.notifyMessage (activity, activity.getString (R.string.databaseImport_ImportAirspaces));

        String dir = DataFolders.getTempDir ();
        // The file is read from the temp directory, where the nav database download unzips it,
        // under the fixed name airspaces.kml.
        File sourceFile = new File (dir + "/" + AIRSPACES_FILE_NAME);

        // insideAirspace is true only between a Placemark start tag and its end tag, so text
        // outside placemarks is ignored.
        boolean insideAirspace = false;
        AirspaceItem asi;
        String airspaceName = "";
        String coordinates = "";
        // Holds the name attribute of the latest Data element, so the text of its value child can
        // be stored under that key.
        String dataName = "";
        HashMap<String,String> data = new HashMap<>();
        // Stack of currently open element names, pushed on each start tag and popped on each end
        // tag; TEXT events read its top two entries to find their context.
        ArrayList<String> xmlPath = new ArrayList<>();

        try {
            isr = new FileInputStream(sourceFile);

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(isr, null);

            int eventType = parser.getEventType();
            String endPathName;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // The cancel flag is polled once per parser event, so a cancel stops the import
                // within one event.
                if (DownloadNavDatabase.finishImportThread){
                    errorCode[0] = 5;
                    return false;
                }

                String xmlPathName = "";
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        endPathName = parser.getName();
                        xmlPath.add (endPathName);
                        if (endPathName.equalsIgnoreCase ("Placemark")) {
                            insideAirspace = true;
                            // A new Placemark clears the fields of the previous one, so missing
                            // elements become empty rather than inherited.
                            airspaceName = "";
                            coordinates = "";
                            data.clear();
                        }
                        else if (insideAirspace && endPathName.equalsIgnoreCase ("Data")) {
                            dataName = parser.getAttributeValue (null, "name");
                            // A Data element without a name attribute stores its value under the
                            // empty key.
                            if (dataName == null)
                                dataName = "";
                        }
                        break;

                    case XmlPullParser.TEXT:
                        if (insideAirspace) {
                            xmlPathName = parser.getText();
                            // tag is the innermost open element and tag2 its parent; for example,
                            // <Data name="class"><value>D</value></Data> gives a path ending in
                            // Data, value, and the entry class maps to D.
                            String tag = xmlPath.get (xmlPath.size()-1);
                            String tag2 = "";
                            if (xmlPath.size() > 1)
                                tag2 = xmlPath.get (xmlPath.size()-2);
                            if (tag2.equalsIgnoreCase("Placemark") && tag.equalsIgnoreCase("name"))
                                airspaceName = xmlPathName;
                            else if (tag2.equalsIgnoreCase("Data") && tag.equalsIgnoreCase("value"))
                                data.put (dataName, xmlPathName);
                            else if (tag2.equalsIgnoreCase("LineString") && tag.equalsIgnoreCase("coordinates"))
                                coordinates = xmlPathName;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        endPathName = parser.getName();
                        if (endPathName.equalsIgnoreCase ("Placemark")) {
                            if (insideAirspace) {
                                // Index 0 counts every Placemark seen and index 1 only those that
                                // parsed and were inserted.
                                checkedImportedAirspaces [0]++;
                                asi = new AirspaceItem();
                                if (asi.parseKmlItem (airspaceName, data, coordinates, airports)) {
                                    if (nds.insertAirspace(asi, false))
                                        checkedImportedAirspaces [1]++;
                                }
                                // Sends a progress message at 17, 34, 51 and so on checked
                                // placemarks.
                                if (checkedImportedAirspaces[0] % 17 == 0) {
                                    ac.notifyMessage (activity,activity.getString (R.string.databaseImport_ImportAirspaces) + "\n" +
                                            activity.getString (R.string.FIFActivity_CheckedImported) + " " +  checkedImportedAirspaces [0] + "/" + checkedImportedAirspaces [1]);
                                }
                                // Runs at the end of any Placemark while the imported count is a
                                // multiple of 400, including zero, so a count stuck at 400 reopens
                                // after each further Placemark.
                                if (checkedImportedAirspaces [1] % 400 == 0) {
                                    boolean r = true;
                                    // reopen NavDatabase
                                    nds.closeDatabase();
                                    if (!nds.openDatabase (null, true)) {
                                        InfoDialogManager.showToastOnUi (Toast.LENGTH_LONG, activity, activity.getString (R.string.FIFActivity_UnableReopenDatabase));
                                        r = false;
                                    }
                                    if (!r)
                                        return false; ///////////// error reopen navDatabase
                                }
                            }
                            insideAirspace = false;
                        }
                        // Pops the element pushed by the matching start tag, keeping the stack in
                        // step for all elements, not only Placemark.
                        xmlPath.remove (xmlPath.size()-1);
                        break;
                }
                eventType = parser.next();
            }

        } catch (FileNotFoundException e) {
            errorCode[0] = 1;
            e.printStackTrace();
            return false;
        } catch (XmlPullParserException e) {
            errorCode[0] = 3;
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            errorCode[0] = 2;
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Log.e(TAG, "importKmlFile: " + e);
            errorCode[0] = 7;
            return false;
        } finally {
            try {
                if (isr != null)
                    isr.close();
            }
            catch (IOException ee) {
            }
        }
        // Checked again after the loop, so a cancel that arrives during the last events still
        // reports code 5.
        if (DownloadNavDatabase.finishImportThread){
            errorCode[0] = 5;
            return false;
        }

        return true;
    }
    //-----------------------------------------------------------------------------
    public static void removeDuplicateCoordinates (ArrayList<Coordinate> coordinatePoints) {

        // lp is the size before any removal; later reads only touch index i-1 or the current last
        // element, so they stay in range as the list shrinks.
        int lp = coordinatePoints.size();
        if (lp < 1)
            return;

        // Squared threshold, so points closer than 1e-4 in combined latitude and longitude units
        // count as duplicates.
        float sqrEpsilon = 1e-8f;

        // Walking backward means removing index i leaves indices below i unchanged for the steps
        // still to come.
        for (int i = lp -1 ; i >= 0; i--) {
            Coordinate lastPoint;
            Coordinate currentPoint = coordinatePoints.get (i);

            // the first point is compared with the last one (closed outline)
            if (i == 0)
                lastPoint = coordinatePoints.get (coordinatePoints.size() - 1);
            else
                lastPoint =  coordinatePoints.get (i-1);

            float dx = lastPoint.latitude - currentPoint.latitude;
            float dy =  ( lastPoint.longitude - currentPoint.longitude);
            float sqrDistance =  dx * dx + dy * dy;

            if (sqrDistance < sqrEpsilon)
                coordinatePoints.remove (i);
        }
    }
}
