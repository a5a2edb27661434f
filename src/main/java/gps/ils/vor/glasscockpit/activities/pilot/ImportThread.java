/*
 * Imports pilots from an XML file into the logbook database on a background thread. An
 * XmlPullParser reads the file, and each start tag named "pilot" goes to PilotList.importPilotXml;
 * each true return counts as one imported pilot. After a successful import the pilot list is
 * reloaded here, still off the UI thread. ImportResultRunnable then gets the reload result
 * together with the count.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.tools.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Paralelne vlakno importu.
 */
public final class ImportThread extends Thread {
    final PilotList pilotList;
    final String directory, fileName;
    final boolean overWrite;
    final ProgressDlg progressDlg;

    public ImportThread(PilotList pilotList, String directory, String fileName, boolean overWrite, ProgressDlg progressDlg) {
        super();
        this.pilotList = pilotList;
        this.directory = directory;
        this.fileName = fileName;
        this.overWrite = overWrite;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        OperationResult finalResult;
        int importedNum = 0;
        InputStream is = null;

        LogbookDatabase logbookDatabase = new LogbookDatabase();

        if (logbookDatabase.openAndUpgrade(false)) {
            // vyriesim cielovy suborovy system
            File file = new File(StringUtils.joinPath(directory, "/", fileName));

            try {
                is = new FileInputStream(file);

                // vytiahnem si data zo suboru do importu
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser  parser = parserFactory.newPullParser();
                parser.setInput(is, null);
                int eventType = parser.getEventType();

                finalResult = null;
                // Walks every parser event up to END_DOCUMENT, so "pilot" start tags at any
                // nesting depth are passed to the importer.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && parser.getName().equals("pilot")) {
                        if (PilotList.importPilotXml(parser, logbookDatabase, overWrite))
                            importedNum++;
                    }
                    eventType = parser.next();
                }
                is.close();
            } catch (Exception e) {
                // A failure can happen before the stream exists, so it is closed only when it was
                // opened, and an error while closing is ignored.
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException ignored) {}

                // Any exception while opening or parsing gives code 2 with the import-error text,
                // even if some pilots were counted before the failure.
                finalResult = new OperationResult(pilotList.getString(R.string.dialogs_ImportError), 2);
            }

            // The success result carries the imported count as its data. That count is read back
            // below before the result is replaced.
            if (finalResult == null)
                finalResult = new OperationResult(0, "", importedNum);
            logbookDatabase.closeDatabase();
        } else
            finalResult = new OperationResult(pilotList.getString(R.string.dialogs_DatabaseOpeningError), 2);

        // The list is reloaded only for code 0. The reload result is what the UI gets, so a failed
        // reload shows its message instead of the import count.
        if (finalResult.getCode() == 0) {
            importedNum = (Integer)finalResult.getData();
            finalResult = PilotList.loadPilots(pilotList);
        }

        pilotList.runOnUiThread(new ImportResultRunnable(this, finalResult, importedNum));
    }
}
