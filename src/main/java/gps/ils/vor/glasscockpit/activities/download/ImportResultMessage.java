/*
 * Builds a multi-line report of a failed text navigation data import from the importer's counters
 * and shows it through DownloadNavDatabase; it is meant to run on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.R;

// Handles showing messages while textual navigation data import
public final class ImportResultMessage implements java.lang.Runnable {

    final DownloadNavDatabase database;
    final NavDatabaseImporter engine;
    final String errorString;

    public ImportResultMessage(final DownloadNavDatabase database, final NavDatabaseImporter engine,
                        final String errorString)
    {
        this.database = database;
        this.engine = engine;
        this.errorString = errorString;
    }

    /**
     * Element 0 of checkedImported is the checked count and element 1 the imported count. With 120
     * checked, 118 imported, and error code 3, the last line reads "<error code label> = 3
     * (errorString)".
     */
    @Override
    public void run()
    {
        // Report checked and imported counts together with the error code
        DownloadNavDatabase.showImportError(database, database.getString(R.string.FIFActivity_CheckedItems)
                + ' ' +  engine.checkedImported[0] + '\n'
                + database.getString(R.string.FIFActivity_ImportedItems)
                + ' ' + engine.checkedImported[1] + '\n' +
                database.getString(R.string.FIFActivity_ImportError) + '\n' +
                database.getString(R.string.FIFActivity_ErrorCode) + " = " + engine.errorCode[0] +
                " (" + errorString + ')' );
    }
}
