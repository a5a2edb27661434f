/*
 * Builds the flight briefing workbook off the UI thread, saves it, and posts a FileSendTask with
 * the outcome to FlightBriefing's UI thread. A NavDatabase is open only while createWorkbook runs
 * and is closed in finally. success stays false if the database fails to open, if createWorkbook
 * returns null or throws, or if saveWorkbook reports failure. sendFile is not read here.
 * FileSendTask receives this thread object together with the success flag.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.RouteXlsExporter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Export flight briefing to file in background thread.
 * The result is handed over to the UI thread when finished.
 */

public final class FlightBriefingExportThread extends Thread
{
    final String filePath;
    final String fileName;
    final ProgressDlg progressDlg;
    final FlightBriefing flightBriefing;
    final FlightLogTemplate template;
    final boolean sendFile;

    public FlightBriefingExportThread(FlightBriefing flightBriefing, FlightLogTemplate template, String filePath, String fileName, ProgressDlg progressDlg, boolean sendFile)
    {
        this.flightBriefing = flightBriefing;
        this.template = template;
        this.filePath = filePath;
        this.fileName = fileName;
        this.progressDlg = progressDlg;
        this.sendFile = sendFile;
    }

    @Override
    public void run()
    {
        // A new database instance is opened for each export.
        NavDatabase navDatabase = new NavDatabase();
        boolean success = false;
        if (navDatabase.open())
        {
            try
            {
                HSSFWorkbook wb = flightBriefing.createWorkbook(navDatabase, template);
                // A null workbook skips saving, so success stays false.
                if (wb != null)
                {
                    RouteXlsExporter exporter = new RouteXlsExporter();
                    success = exporter.saveWorkbook(wb, filePath, fileName);
                }
            }
            catch (Exception e)
            {
                // The exception is printed and swallowed, and success keeps its last value.
                e.printStackTrace();
            }
            finally
            {
                navDatabase.close();
            }
        }

        // Posted outside the open check, so the UI is told even when the database never opened.
        flightBriefing.runOnUiThread(new FileSendTask(this, success));
    }
}
