/*
 * Writes the VHF list as a KML document to a file on a worker thread, then hands an
 * OperationResult to ExportDoneRunnable on the UI thread. The path comes from
 * FileOpenActivity.buildFilePath using the format, directory and file name. The database is opened
 * and the activity writes the document into the stream. Each caught failure still produces a
 * result, so a result is posted for those cases too.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ExportThread extends Thread {
    final VhfList vhfList;

    final String directory;

    final String fileName;

    final int format;

    final ProgressDlg progressDlg;

    public ExportThread(final VhfList vhfList, final String directory, final String fileName, final int format, final ProgressDlg progressDlg) {
        this.vhfList = vhfList;
        this.directory = directory;
        this.fileName = fileName;
        this.format = format;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        final File file = new File(FileOpenActivity.buildFilePath(format, directory, fileName));
        OperationResult result;
        try {
            // The false flag truncates an existing file rather than appending to it. An unwritable
            // or missing path throws FileNotFoundException, which is reported as the file-open
            // error.
            final FileOutputStream streamWriter = new FileOutputStream(file, false);
            try {
                final NavDatabase navDatabase = new NavDatabase();
                if (navDatabase.open(null, true)) {
                    // On this path the result is whatever writeKmlDocument returns, so a
                    // writer-side error is reported the same way as a successful write.
                    result = vhfList.writeKmlDocument(navDatabase, streamWriter);
                    streamWriter.close();
                    navDatabase.close();
                } else {
                    streamWriter.close();
                    result = new OperationResult(vhfList.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = new OperationResult(vhfList.getString(R.string.dialogs_FileWriteError), OperationResult.ERROR);
                try {
                    streamWriter.close();
                } catch (Exception exception) {
                }
            } catch (Throwable t) {
                try {
                    streamWriter.close();
                } catch (Exception exception) {
                }
                throw t;
            }
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            result = new OperationResult(vhfList.getString(R.string.dialogs_FileOpenError), OperationResult.ERROR);
        }
        // The result has been assigned on every path that reaches this line.
        vhfList.runOnUiThread(new ExportDoneRunnable(this, result));
    }
}
