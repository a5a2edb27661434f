package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Background thread that exports airspaces from the database to a
 * file in the selected format.
 *
 * The thread:
 * <ol>
 *   <li>Opens a {@link FileOutputStream} for the target file.</li>
 *   <li>Opens the NavDatabase.</li>
 *   <li>Calls {@link AirspaceList#exportCountry} which writes the
 *       airspaces to the stream.</li>
 * </ol>
 * On completion it posts {@link ExportFinishedRunnable} to the UI thread.
 */

public final class ExportThread extends Thread
{
    /** Reference to the {@link AirspaceList} that owns this thread. */
    final AirspaceList airspaceList;

    /** Destination directory. */
    final String directory;

    /** Output file name. */
    final String fileName;

    /** Export format code. */
    final int format;

    /** Blocking progress dialog shown during the export. */
    final ProgressDlg progressDlg;

    /**
     * Creates an export thread.
     *
     * @param airspaceList The {@link AirspaceList} for callbacks and context.
     * @param directory    Destination directory path.
     * @param fileName     Output file name.
     * @param format       Export format code.
     * @param progressDlg  Blocking progress dialog.
     */
    public ExportThread(AirspaceList airspaceList, String directory, String fileName,
                        int format, ProgressDlg progressDlg)
    {
        this.airspaceList = airspaceList;
        this.directory = directory;
        this.fileName = fileName;
        this.format = format;
        this.progressDlg = progressDlg;
    }

    /**
     * Background entry point: exports the airspaces to file.
     */
    @Override
    public void run() {
        // The full path is derived from the format as well as the directory and name, so the same
        // name in another format may map to another file.
        File file = new File(FileOpenActivity.buildFilePath(format, directory, fileName));
        OperationResult result;
        try {
            // The second argument false truncates an existing file rather than appending to it.
            FileOutputStream stream = new FileOutputStream(file, false);
            try {
                NavDatabase db = new NavDatabase();
                // The stream is closed on both the success and the database-failure paths, so the
                // file is not held open after the thread ends.
                if (db.open(null, true)) {
                    result = airspaceList.exportToKml(db, format, stream);
                    stream.close();
                    db.close();
                } else {
                    stream.close();
                    // Failures use 2 as the second result argument; the finish runnable only
                    // checks isSuccess and shows the message.
                    result = new OperationResult(airspaceList.getString(R.string.dialogs_DatabaseOpeningError), 2);
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = new OperationResult(airspaceList.getString(R.string.dialogs_FileWriteError), 2);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = new OperationResult(airspaceList.getString(R.string.dialogs_FileOpenError), 2);
        }
        // Every path reaches this post, so the progress dialog is always dismissed on the UI
        // thread.
        airspaceList.runOnUiThread(new ExportFinishedRunnable(this, result));
    }
}
