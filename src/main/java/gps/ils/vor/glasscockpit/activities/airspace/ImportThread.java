package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Background thread that imports an airspace data file into
 * the local database and then reloads the airspace list.
 *
 * Several file formats are supported: .GIA, .KML, and a range of .TXT
 * variants.
 * Each sub-format has its own parser in {@link AirspaceList}; this class
 * detects the format from the file name and calls the appropriate
 * method.
 *
 * On completion it posts a {@link FillFinishedRunnable} to the UI thread,
 * which dismisses the progress dialog and refreshes the adapter list.
 */

public final class ImportThread extends Thread
{
    /** Reference to the {@link AirspaceList} to post results and show dialogs. */
    final AirspaceList airspaceList;

    /** Name of the file to be imported (without directory prefix). */
    final String fileName;

    /** Default country code passed to the parsers. */
    final String defCountryCode;

    /** Blocking progress dialog shown during the import. */
    final ProgressDlg progressDlg;

    /** Path of the directory containing the file. */
    final String directory;

    /** Overwrite flag passed to the parsers. */
    final boolean overwrite;

    /**
     * Creates the import thread with all required context.
     *
     * @param airspaceList    The {@link AirspaceList} for callbacks and dialogs.
     * @param fileName        Name of the file to import.
     * @param progressDlg     Blocking progress dialog shown during import.
     * @param directory       Path of the input directory.
     * @param overwrite       Overwrite flag passed to the parsers.
     * @param defCountryCode  Default country code passed to the parsers.
     */
    public ImportThread(AirspaceList airspaceList, String fileName, ProgressDlg progressDlg,
                        String directory, boolean overwrite, String defCountryCode)
    {
        this.airspaceList = airspaceList;
        this.fileName = fileName;
        this.progressDlg = progressDlg;
        this.directory = directory;
        this.overwrite = overwrite;
        this.defCountryCode = defCountryCode;
    }

    /**
     * Background entry point: detects the file format, calls the
     * appropriate parser, rebuilds database indexes, and posts a
     * {@link FillFinishedRunnable} to the UI thread.
     */
    @Override
    public void run() {
        OperationResult fillResult = null;
        String message;
        try {
            // Open database
            NavDatabase db = new NavDatabase();
            // When the database cannot be opened, no parser runs and fillResult stays null, so the
            // list is not refreshed.
            if (db.open(null, true)) {

                // Import
                int count = 0;
                // Matching is case-insensitive on the extension; .gia and .kml share the KML
                // parser.
                if (fileName.toLowerCase().endsWith(".gia") || fileName.toLowerCase().endsWith(".kml"))
                    count = AirspaceList.importKml(airspaceList, progressDlg, db,
                            directory, fileName, overwrite, defCountryCode);
                else if (fileName.toLowerCase().endsWith(".txt")) {
                    // Specific .txt names are matched exactly and case-sensitively; a name
                    // differing only in case falls through to the OpenAir parser.
                    if (fileName.equals("PatternsUTF.txt"))
                        count = AirspaceList.importPatternsFile(airspaceList, progressDlg, db,
                                directory, fileName, overwrite, defCountryCode);
                    else if (fileName.equals("PlatzrundenANP.txt"))
                        count = airspaceList.importOpenAirPatternsFile(progressDlg, db,
                                directory, fileName, overwrite, defCountryCode);
                    else if (fileName.equals("TmzUTF.txt"))
                        count = AirspaceList.importTmzFile(airspaceList, progressDlg, db,
                                directory, fileName, overwrite, defCountryCode);
                    else if (fileName.equals("TmzUTF1.txt"))
                        count = AirspaceList.importCodedFile(airspaceList, progressDlg, db,
                                directory, fileName, overwrite, defCountryCode);
                    else if (fileName.equals("RmzUTF.txt"))
                        count = AirspaceList.importRmzFile(airspaceList, progressDlg, db,
                                directory, fileName, overwrite, defCountryCode);
                    else if (fileName.equals("parksUTF.txt"))
                        count = AirspaceList.importParkFile(airspaceList, progressDlg, db,
                                directory, fileName, overwrite, defCountryCode);
                    else if (fileName.equals("paraUTF.txt"))
                        count = AirspaceList.importParachuteFile(airspaceList, progressDlg, db,
                                directory, fileName, overwrite, defCountryCode);
                    else
                        // Any other .txt file
                        count = AirspaceList.importOpenAirFile(airspaceList, progressDlg, db,
                                directory, fileName, overwrite, defCountryCode);
                }

                // Rebuild indexes
                progressDlg.notifyMessage(airspaceList, airspaceList.getString(R.string.dialogs_RebuildingIndexes));
                // Indexes are dropped and recreated after every import so bulk inserts are not
                // slowed by index upkeep and the indexes reflect the new rows.
                db.dropIndexes();
                db.createIndexes();
                db.optimize();

                // The cache is reloaded before the list is loaded so the list sees the imported
                // data.
                db.reloadCache();
                // Example: with count 12 the message is the Imported text, then 12, then the Items
                // text, separated by spaces.
                message = airspaceList.getString(R.string.dialogs_Imported) + " " + count + " " + airspaceList.getString(R.string.dialogs_Items);
                // Loading happens here on the background thread; only the result is handed to the
                // UI thread.
                fillResult = AirspaceList.loadItems(airspaceList);
            }
            else
                message = airspaceList.getString(R.string.dialogs_DatabaseOpeningError);

        } catch (IOException e) {
            // Read errors and parse errors leave fillResult null, so only the error message is
            // shown.
            e.printStackTrace();
            message = airspaceList.getString(R.string.dialogs_FileReadError);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            message = airspaceList.getString(R.string.dialogs_ImportError);
        } catch (RuntimeException e) {
            e.printStackTrace();
            message = airspaceList.getString(R.string.dialogs_ImportError);
        }

        // Posted on every path that ends normally, so the progress dialog is dismissed.
        airspaceList.runOnUiThread(new FillFinishedRunnable(this, fillResult, message));
    }
}
