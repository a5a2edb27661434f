/*
 * Reads Flight Information Region boundaries from KML and stores them in SQLite. FirKmlHandler is
 * fed by a SAX parser and keeps each Placemark that has a LineString, a name and coordinates, and
 * skips those whose description marks them as FIS. getEntries is meant to be read after parsing
 * ends. parseCoordinates turns one entry's coordinate text into an ordered list of Coordinate
 * points. writeFirDatabase creates a fir table and inserts all entries in one transaction.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

//**************************** KML file support *********************************

// Support all actions with FIR data from KML file
public class FirKmlSupport {

    private final static String TAG = "NOTAM";

    private static final String KML_ASSET = "NOTAM/fir.kml";

    // Entry of KML file describing one FIR (Flight Information Region)
    public static class FirEntry {
        String name;
        String icao;
        /**
         * Raw coordinate text as found in the KML, kept unparsed until parseCoordinates is called.
         */
        String coordinates; // lon,lat pairs separated by whitespace
    }

    //**************************** KML file support *********************************

    // Parse SAX FIR KML Placemark entries
    public static class FirKmlHandler extends DefaultHandler {

        private final List<FirEntry> entries = new ArrayList<>();

        /**
         * These flags track where the parser is. Text is captured only while one of the name,
         * description or coordinates flags is set inside a Placemark.
         */
        private boolean inPlacemark = false;
        private boolean inLineString = false;
        private boolean inCoordinates = false;
        private boolean inName = false;
        private boolean inDescription = false;
        private boolean hasLineString = false;

        private final StringBuilder currentText = new StringBuilder();
        private String currentName;
        private String currentDescription;
        private String currentCoordinates;

        public final List<FirEntry> getEntries() {
            return entries;
        }

        @Override
        public final void startElement(String uri, String localName, String qName, Attributes attributes) {
            // The buffer is cleared at every start tag, so it holds only the text after the most
            // recent opening element.
            currentText.setLength(0);
            switch (qName) {
                case "Placemark":
                    inPlacemark = true;
                    // Per-placemark values are reset here so that nothing carries over from the
                    // previous placemark.
                    hasLineString = false;
                    currentName = null;
                    currentDescription = null;
                    currentCoordinates = null;
                    break;
                case "name":
                    if (inPlacemark) inName = true;
                    break;
                case "description":
                    if (inPlacemark) inDescription = true;
                    break;
                case "LineString":
                    // hasLineString is set only inside a placemark. Placemarks with other
                    // geometry, such as polygons or points, are dropped at the end tag.
                    if (inPlacemark) hasLineString = true;
                    inLineString = true;
                    break;
                case "coordinates":
                    if (inPlacemark) inCoordinates = true;
                    break;
            }
        }

        @Override
        public final void characters(char[] ch, int start, int length) {
            // SAX may deliver an element's text in several chunks, so the chunks are appended
            // rather than assigned.
            if (inName || inDescription || inCoordinates) {
                currentText.append(ch, start, length);
            }
        }

        @Override
        public final void endElement(String uri, String localName, String qName) {
            switch (qName) {

                case "name":
                    if (inPlacemark && inName) {
                        currentName = currentText.toString().trim();
                        inName = false;
                    }
                    break;
                case "description":
                    if (inPlacemark && inDescription) {
                        // The description is left untrimmed because it is split into lines and
                        // each line is trimmed later.
                        currentDescription = currentText.toString();
                        inDescription = false;
                    }
                    break;
                case "coordinates":
                    if (inPlacemark && inCoordinates) {
                        currentCoordinates = currentText.toString().trim();
                        inCoordinates = false;
                    }
                    break;
                case "LineString":
                    inLineString = false;
                    break;
                case "Placemark":
                    if (inPlacemark) {
                        FirEntry resultFir = null;

                        // Process new FIR
                        if (hasLineString && currentName != null && currentCoordinates != null) {
                            // Splits on both LF and CRLF line endings. A missing description gives
                            // no lines, so the entry is kept with a null ICAO.
                            String[] lines = (currentDescription != null) ? currentDescription.split("\\r?\\n") : new String[0];

                            // Remove empty lines
                            List<String> trimmedLines = new ArrayList<>();
                            for (String line : lines) {
                                String t = line.trim();
                                if (!t.isEmpty()) trimmedLines.add(t);
                            }

                            // Skip FIS placemarks: description of 4 or more lines, one of them containing "FIS"
                            boolean isFis = false;
                            // The FIS test applies only to descriptions with four or more
                            // non-empty lines. A four-line description with any line containing
                            // FIS is skipped, while a three-line one is kept even if it mentions
                            // FIS.
                            if (trimmedLines.size() >= 4) {
                                for (String line : trimmedLines) {
                                    if (line.contains("FIS")) {
                                        isFis = true;
                                        break;
                                    }
                                }
                            }

                            if (!isFis) {
                                FirEntry entry = new FirEntry();
                                entry.name = currentName;
                                // The ICAO value is taken as the first non-empty description line.
                                entry.icao = (!trimmedLines.isEmpty()) ? trimmedLines.get(0) : null;
                                entry.coordinates = currentCoordinates;

                                resultFir = entry;
                            }
                        }

                        // Add processed FIR
                        if (resultFir != null)
                            entries.add(resultFir);
                    }
                    // Cleared even when the placemark was rejected, so text outside placemarks is
                    // ignored until the next Placemark starts.
                    inPlacemark = false;
                    break;
            }
        }
    } // End KML SAX parser class

    //**************************** Support methods ***********************************************

    // Parse coordinates string of whitespace separated sequence of lon,lat pairs
    // Return list of coordinates, each with lat,lon, plus order; invalid pairs are skipped
    public static ArrayList<Coordinate> parseCoordinates(String coordinates) {
        // Never returns null: null, empty or all-invalid input gives an empty list.
        ArrayList<Coordinate> listOfPoints = new ArrayList<>();
        if (coordinates == null || coordinates.isEmpty())
            return listOfPoints;

        // Split by white space and write coordinates, and order
        String[] coordinatePairs = coordinates.trim().split("\\s+");
        int k = 0;
        for (String pair : coordinatePairs) {
            // Pairs are in KML order, longitude then latitude. A third altitude value is ignored,
            // and a token without a comma is skipped.
            String[] yx = pair.split(",");
            if (yx.length < 2) {
                continue;
            }
            // A pair whose numbers do not parse is skipped without an error.
            try {
                double x = Double.parseDouble(yx[0]);
                double y = Double.parseDouble(yx[1]);
                // The order is swapped here, because the constructor takes latitude first.
                Coordinate coordinate = new Coordinate(y, x);
                // order counts only accepted pairs, so it has no gaps: "1,2 x 3,4" gives orders 0
                // and 1.
                coordinate.order = k;
                k++;
                listOfPoints.add(coordinate);
            } catch (NumberFormatException ignored) {
            }
        }
        return listOfPoints;
    }

    // Write list of Fir entries to SQLite database
    public static void writeFirDatabase(String dbPath, List<FirEntry> entries) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);

        try {
            db.beginTransaction();

            // Create FIR table
            String CREATE_NOTAM_TABLE =
                    "CREATE TABLE fir (  name        TEXT,  icao        TEXT,  coordinates TEXT)";
            // A plain CREATE TABLE fails if fir already exists. The exception then reaches the
            // finally block before the transaction is marked successful, so nothing is committed
            // and the database is still closed.
            db.execSQL(CREATE_NOTAM_TABLE);

            // Add each parsed entry to the database
            for (FirEntry entry : entries) {

                ContentValues values = new ContentValues();
                values.put("name", entry.name);
                values.put("icao", entry.icao);
                values.put("coordinates", entry.coordinates);

                db.insert("fir", null, values);
            }

            // Only when this is reached does endTransaction below commit the table and all inserts
            // together.
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            db.close();
        }
    }

} // End FirKmlSupport class
