/*
 * Robolectric tests export a saved route from RouteEdit into an xls flight log and read the result
 * back with Apache POI. exportFromEditor runs the whole flow and only returns the expected path.
 * It writes a template workbook into the route templates folder, confirms Export in the editor's
 * menu and names the output "out" in the picker. It then picks the template in
 * FlightLogExportDialog and presses OK. Each test waits for the progress dialog to close before
 * judging the file.
 */
package gps.ils.vor.glasscockpit.activities.route;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.FlightLogExportDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/** A saved route exported from the editor's menu into a flight log template (.xls, HSSF) and read back with POI. */
@RunWith(RobolectricTestRunner.class)
public class RouteXlsExportTest {

    /**
     * A two-point route has one leg, so the export has something to write.
     */
    @Test
    public void exportedWorkbookHoldsTheWaypoints() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        RouteTripSupport.storeRoute(db, "", "PRG-OSR", RouteTripSupport.item("LKPR", 1, 50.1008, 14.26),
                RouteTripSupport.item("LKMT", 1, 49.6963, 18.1111));
        db.close();

        File out = exportFromEditor(fif, "PRG-OSR");
        // Waits for a non-empty file and a closed progress dialog before POI opens it.
        ScreenTestSupport.waitUntil(() -> out.length() > 0 && RouteTripSupport.shownDialog(ProgressDlg.class) == null);

        StringBuilder cells = new StringBuilder();
        // Every cell of raw_data is appended as text with '|' between cells, so the assertion
        // message shows the whole sheet.
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(out))) {
            HSSFSheet sheet = wb.getSheet("raw_data");
            for (Row row : sheet)
                for (Cell cell : row)
                    cells.append(cell.toString()).append('|');
        }
        assertTrue(cells.toString(), cells.indexOf("LKPR") >= 0 && cells.indexOf("LKMT") >= 0);
    }

    @Test
    public void oneWaypointRouteExportEnds() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        RouteTripSupport.storeRoute(db, "", "PRG", RouteTripSupport.item("LKPR", 1, 50.1008, 14.26));
        db.close();

        // a route of one point has no leg to write: the export ends without a file
        File out = exportFromEditor(fif, "PRG");
        // Only the progress dialog is awaited, because no file is expected to appear.
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(ProgressDlg.class) == null);
        assertFalse(out.exists());
    }

    /** Exports the saved route from the editor's menu into the user's template; returns the file it writes. */
    private static File exportFromEditor(FIFActivity fif, String routeName) throws Exception {
        // the user's template: a workbook with the sheet the exporter fills
        File templates = new File(DataFolders.getRouteTemplatesDir());
        // Creates the templates folder if it is absent; an existing folder is fine, so the result
        // is not checked.
        templates.mkdirs();
        // The template's name, log.xls, is the entry picked later from the dialog's template list.
        try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(new File(templates, "log.xls"))) {
            // Only the raw_data sheet is created, the same sheet the tests read back.
            wb.createSheet("raw_data");
            wb.write(out);
        }

        // the saved route opened in the editor; its menu's Export, confirmed, opens the app's file picker
        RouteEdit edit = RouteLayoutJobsTest.editRoute(
                RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class), routeName);
        // The title bar's right button opens the editor's menu, which holds Export.
        edit.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        RouteTripSupport.clickMenuItem(edit.getString(R.string.ContextMenu_Export));
        RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        Intent started = shadowOf(edit).getNextStartedActivity();
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, started).setup().get();
        ((EditText) picker.findViewById(R.id.editfilename)).setText("out");
        assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), picker.getString(R.string.layoutMain_Save)));
        // The picker's answer, with the chosen folder under "Directory", goes back to the editor,
        // which then shows FlightLogExportDialog.
        shadowOf(edit).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the flight log dialog: the template picked from its list, OK writes the file
        FlightLogExportDialog dialog = RouteTripSupport.shownDialog(FlightLogExportDialog.class);
        dialog.findViewById(R.id.templateButton).performClick();
        RouteTripSupport.clickMenuItem("log.xls");
        dialog.findViewById(R.id.okButton).performClick();
        // The path is the picker's folder plus the typed "out" with the ".xls" suffix; the file
        // may not exist yet when this returns.
        return new File(shadowOf(picker).getResultIntent().getStringExtra("Directory"), "out.xls");
    }
}
