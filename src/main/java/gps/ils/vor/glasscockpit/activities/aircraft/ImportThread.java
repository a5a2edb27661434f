/*
 * Imports aircraft from an XML file on a background thread. It opens the logbook database, walks
 * the file with a pull parser and hands each aircraft start tag to AircraftList.readAircraft,
 * counting the tags it accepts. The overWrite flag is passed unchanged to every readAircraft call.
 * After closing the database it reloads the aircraft list on success and posts the outcome and
 * count to the UI thread through ImportResultRunnable.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.content.Context;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import gps.ils.vor.glasscockpit.tools.StringUtils;

public final class ImportThread extends Thread {
    final AircraftList aircraftList;
    final String directory;
    final String fileName;
    final boolean overWrite;
    final ProgressDlg progressDialog;

    public ImportThread(AircraftList aircraftList, String directory, String fileName, boolean overWrite, ProgressDlg progressDialog) {
        this.aircraftList = aircraftList;
        this.directory = directory;
        this.fileName = fileName;
        this.overWrite = overWrite;
        this.progressDialog = progressDialog;
    }

    public final void run() {
        OperationResult operationResult;
        // Code 2 is used for every failure built here, both database and parse errors.
        Integer errorCode = 2;
        LogbookDatabase logbookDatabase = new LogbookDatabase();
        // If the database cannot be opened, nothing is read and an error result is built instead.
        if (logbookDatabase.openAndUpgrade(false)) {
            Context context = aircraftList;
            String path = StringUtils
                    .join(directory, "/", fileName);
            File file = new File(path);
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // A null encoding lets the parser work it out from the XML declaration.
                parser.setInput(inputStream, null);
                int eventType = parser.getEventType();
                int importedCount = 0;
                // Only aircraft elements are read.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Only tags for which readAircraft returns true add to the count.
                        if (parser.getName().equals("aircraft") && AircraftList.readAircraft(parser, logbookDatabase, overWrite)) {
                            importedCount++;
                        }
                    }
                    eventType = parser.next();
                }
                inputStream.close();
                // Code 0 with the count as data signals success; a file with three accepted
                // aircraft gives data 3.
                operationResult = new OperationResult(Integer.valueOf(0), "", Integer.valueOf(importedCount));
            } catch (Exception e3) {
                operationResult = new OperationResult(context.getString(R.string.dialogs_ImportError), errorCode);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e4) {
                    }
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e5) {
                    }
                }
                throw th;
            }
            logbookDatabase.closeDatabase();
        } else {
            operationResult = new OperationResult(aircraftList.getString(R.string.dialogs_DatabaseOpeningError), errorCode);
        }
        Integer code = operationResult.getCode();
        int importedNum = 0;
        // Only on success is the count unpacked and the list reloaded; the reload result replaces
        // the import result, so a reload failure is what gets reported.
        if (code == 0) {
            importedNum = (Integer) operationResult.getData();
            operationResult = AircraftList.loadAircraft(aircraftList);
        }
        // Posted to the UI thread because the result handling touches the dialog, toasts and the
        // adapter.
        aircraftList.runOnUiThread(new ImportResultRunnable(this, operationResult, importedNum));
    }
}
