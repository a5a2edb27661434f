package gps.ils.vor.glasscockpit.data.notam.faa;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds and queries the FIR boundary database (fir.db).
 *
 * The database is built from the bundled {@code assets/NOTAM/fir.kml} file and
 * then opened directly on later calls.
 */
public class CountryCoordHelper {

    private static final String TAG = "NOTAM";
    private static final String KML_ASSET = "NOTAM/fir.kml";

    // -------------------------------------------------------------------------
    // Query
    // -------------------------------------------------------------------------

    /**
     * Queries the fir table and returns all coordinates for the first row
     * matching {@code icao} as a list. Returns an empty list if no matching row is found.
     *
     * @param icao       ICAO code of the FIR/UIR
     * @param dbFullName full path to the SQLite database file
     * @return list of {@link CoordinateExtractor.Coordinate} objects
     */
    public static List<CoordinateExtractor.Coordinate> getCoordinates(String icao, String dbFullName) {
        if (icao == null || icao.isEmpty())
            return Collections.emptyList();

        SQLiteDatabase db = null;
        try {
            // The database is opened read-only, and it is closed in the finally block even when
            // the query throws.
            db = SQLiteDatabase.openDatabase(dbFullName, null, SQLiteDatabase.OPEN_READONLY);
            // Coordinates are stored in the `fir` table as a
            // "lon,lat lon,lat ..." KML string.
            Cursor cursor = db.rawQuery(
                    "SELECT coordinates FROM fir WHERE icao = ? LIMIT 1",
                    new String[]{icao}
            );
            try {
                // Only the first matching row is read, so when an ICAO code appears more than
                // once, the rows after the first are ignored.
                if (cursor.moveToFirst())
                    return parseKmlCoordinates(cursor.getString(0));
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "CountryCoordHelper.getCoordinates(" + icao + "): " + e.getMessage());
        } finally {
            if (db != null) db.close();
        }
        return Collections.emptyList();
    }

    // -------------------------------------------------------------------------
    // Init
    // -------------------------------------------------------------------------

    /**
     * Ensures the FIR/UIR database exists at {@code dbFullPath}. If it
     * does not exist (or {@code overwrite} is true, which forces a rebuild),
     * parses the bundled {@code assets/NOTAM/fir.kml} and writes the database.
     *
     * @param overwrite  if true, delete any existing database and rebuild
     * @param dbFullPath full path where the SQLite database should be written
     * @param assets     AssetManager for reading the bundled fir.kml
     */
    public static void init(boolean overwrite, String dbFullPath, AssetManager assets) {
        File dbFile = new File(dbFullPath);
        if (dbFile.exists()) {
            if (!overwrite) {
                Log.d(TAG, "CountryCoordHelper: fir.db already exists, skipping.");
                return;
            }
            // The return value of delete is not checked. If the file is still there, saveToDb
            // fails on CREATE TABLE because the table already exists.
            dbFile.delete();
            Log.d(TAG, "CountryCoordHelper: deleted existing fir.db.");
        }

        // ---- Parse fir.kml ----
        List<FirEntry> entries;
        try {
            InputStream kmlStream = assets.open(KML_ASSET);
            entries = parseKml(kmlStream);
        } catch (Exception e) {
            Log.e(TAG, "CountryCoordHelper: failed to parse " + KML_ASSET + ": " + e.getMessage());
            // When parsing fails, no database file is created, so the next call to init tries the
            // build again.
            return;
        }

        // ---- Write to SQLite ----
        try {
            saveToDb(entries, dbFullPath);
        } catch (Exception e) {
            Log.e(TAG, "CountryCoordHelper: failed to save to " + dbFullPath + ": " + e.getMessage());
            return;
        }

        Log.d(TAG, "CountryCoordHelper: saved " + entries.size() + " FIR entries to " + dbFullPath);
    }

    // -------------------------------------------------------------------------
    // KML parser (SAX-based)
    // -------------------------------------------------------------------------

    private static class FirEntry {
        String name;        // Placemark name
        String icao;        // first non-blank line of the description
        String coordinates; // raw "lon,lat" pairs separated by spaces (KML order)
    }

    /**
     * KML stores each point as lon,lat, so the two values are swapped into Coordinate(lat, lon). A
     * third altitude value is ignored.
     */
    private static List<CoordinateExtractor.Coordinate> parseKmlCoordinates(String coordinates) {
        List<CoordinateExtractor.Coordinate> coords = new ArrayList<>();
        if (coordinates == null || coordinates.isEmpty())
            return coords;
        String[] pairs = coordinates.trim().split("\\s+");
        int order = 0;
        for (String pair : pairs) {
            String[] ll = pair.split(",");
            if (ll.length < 2) continue;
            try {
                double lon = Double.parseDouble(ll[0]);
                double lat = Double.parseDouble(ll[1]);
                CoordinateExtractor.Coordinate coord = new CoordinateExtractor.Coordinate(lat, lon);
                // The order counter only goes up for pairs that parse, so the order values stay
                // continuous when malformed pairs are skipped.
                coord.order = order++;
                coords.add(coord);
            } catch (NumberFormatException e) {
                // skip malformed pairs
            }
        }
        return coords;
    }

    private static List<FirEntry> parseKml(InputStream inputStream) throws Exception {
        FirKmlHandler handler = new FirKmlHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.newSAXParser().parse(inputStream, handler);
        return handler.getEntries();
    }

    private static class FirKmlHandler extends DefaultHandler {
        private final List<FirEntry> entries = new ArrayList<>();
        private final StringBuilder currentText = new StringBuilder();
        private String currentName;
        private String currentDescription;
        private String currentCoordinates;
        private boolean inPlacemark = false;
        private boolean inLineString = false;
        private boolean inName = false;
        private boolean inDescription = false;
        private boolean inCoordinates = false;
        private boolean hasLineString = false;

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // External entities are never loaded
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // The buffer is cleared at every start tag, so text from a nested element overwrites
            // the text collected for its parent.
            currentText.setLength(0);
            switch (qName) {
                case "Placemark":
                    inPlacemark = true;
                    // All per-placemark state is reset here, so values from the previous placemark
                    // cannot leak into this one.
                    hasLineString = false;
                    currentName = null;
                    currentDescription = null;
                    currentCoordinates = null;
                    break;

                case "LineString":
                    if (inPlacemark) {
                        hasLineString = true;
                    }
                    inLineString = true;
                    break;

                case "name":
                    if (inPlacemark) inName = true;
                    break;

                case "description":
                    if (inPlacemark) inDescription = true;
                    break;

                case "coordinates":
                    if (inPlacemark) inCoordinates = true;
                    break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Text is collected only inside the tracked elements, and it is appended because SAX
            // can deliver one text node in several chunks.
            if (inName || inDescription || inCoordinates) {
                currentText.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            switch (qName) {
                case "name":
                    if (inPlacemark && inName) {
                        currentName = currentText.toString().trim();
                        inName = false;
                    }
                    break;

                case "description":
                    if (inPlacemark && inDescription) {
                        // The description is stored untrimmed because buildEntry splits it into
                        // lines and trims each one itself.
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
                    // Only keep Placemark entries that have at least one LineString.
                    if (inPlacemark && hasLineString) {
                        FirEntry entry = buildEntry();
                        if (entry != null) {
                            entries.add(entry);
                        }
                    }
                    // This is cleared even when no entry is kept, so name and coordinates tags
                    // outside a placemark are ignored.
                    inPlacemark = false;
                    break;
            }
        }

        /**
         * Builds a FirEntry from current placemark fields.
         * Returns null if name or coordinates are missing, or if the description
         * has at least 4 non-blank lines and one of them contains "FIS".
         */
        private FirEntry buildEntry() {
            if (currentName == null || currentCoordinates == null) {
                return null;
            }

            String description = currentDescription != null ? currentDescription : "";

            // Split description into lines; filter out blank lines
            String[] lines = description.split("\\r?\\n");
            List<String> cleanLines = new ArrayList<>();
            for (String line : lines) {
                String trimmed = line.trim();
                if (!trimmed.isEmpty()) {
                    cleanLines.add(trimmed);
                }
            }

            // With at least 4 non-blank lines, any entry mentioning "FIS" is discarded.
            if (cleanLines.size() >= 4) {
                for (String line : cleanLines) {
                    if (line.contains("FIS")) {
                        return null;
                    }
                }
            }

            FirEntry entry = new FirEntry();
            entry.name = currentName;
            // With no description, icao is null, and getCoordinates can never find that row.
            entry.icao = cleanLines.isEmpty() ? null : cleanLines.get(0);
            entry.coordinates = currentCoordinates;
            return entry;
        }

        List<FirEntry> getEntries() {
            return entries;
        }
    }

    // -------------------------------------------------------------------------
    // SQLite writer
    // -------------------------------------------------------------------------

    /**
     * Writes the parsed entries to the SQLite database at {@code dbFullPath}
     * in a single `fir` table. {@link #getCoordinates(String, String)}
     * reads {@code coordinates} (the raw KML "lon,lat ..." string)
     * directly from this table by ICAO.
     */
    private static void saveToDb(List<FirEntry> entries, String dbFullPath) {
        // The table is created without IF NOT EXISTS, so this needs a fresh file, which init
        // ensures by deleting any existing one first.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFullPath, null);
        try {
            // All inserts run in one transaction. If any step throws, the table and its rows are
            // rolled back, but the empty file may remain.
            db.beginTransaction();
            db.execSQL(
                    "CREATE TABLE fir (" +
                    "  name        TEXT," +
                    "  icao        TEXT," +
                    "  coordinates TEXT" +
                    ")"
            );
            for (FirEntry e : entries) {
                ContentValues cv = new ContentValues();
                cv.put("name", e.name);
                cv.put("icao", e.icao);
                cv.put("coordinates", e.coordinates);
                // The result of insert is ignored, so a failed row is skipped without stopping the
                // build.
                db.insert("fir", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
