/*
 * Builds a folder tree in the navigation database, then deletes one folder through the navigation
 * database screen as a user would. The user enters My points, swipes the Old row to select it,
 * long-taps it, picks Delete and confirms with OK. While the delete runs, a progress dialog must
 * show the Deleting text. Afterwards the test reopens the database to check that Old and its
 * sub-folder are gone and that Trips still holds its item.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

@RunWith(RobolectricTestRunner.class)
public class NavItemFolderDeleteTest {

    /** A drag of the row to the left, as a finger selects it. */
    private static void swipeLeft(View row) {
        // The touch events go to the row's parent, the list, with coordinates taken from the row's
        // bounds inside that parent.
        View rv = (View) row.getParent();
        // The drag starts 10 px inside the right edge and ends 10 px inside the left edge, across
        // the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x0 = row.getRight() - 10, x1 = row.getLeft() + 10;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Ten moves, 30 ms apart, each a tenth of the way. For a row from 0 to 480 px, x0 is 470,
        // x1 is 10, and move 5 lands at 240.
        for (int i = 1; i <= 10; i++)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        // The finger lifts 400 ms after it touched down, 100 ms after the last move.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y, 0));
        // Runs what the swipe posted to the main thread, for up to 2 seconds, before the next step
        // acts on the selection.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    // The navigation database from the main menu: a folder selected with a swipe, Delete, OK: the
    // folder goes with its items and sub-folders, the folder beside it stays
    @Test
    public void deleteSelectedRemovesTheFolderWithItsItems() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        // Old holds AAA, and its sub-folder Sub holds BBB, so the delete must also reach a nested
        // folder.
        assertTrue(db.insertItem("My points/Old", RouteTripSupport.item("AAA", 1, 50.0, 14.0)));
        assertTrue(db.insertItem("My points/Old/Sub", RouteTripSupport.item("BBB", 1, 50.1, 14.1)));
        // Trips sits beside Old and must survive with its one item.
        assertTrue(db.insertItem("My points/Trips", RouteTripSupport.item("CCC", 1, 50.2, 14.2)));
        db.close();

        NavItemList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuNavDatabase, NavItemList.class);
        AirspaceNotamMetarSteps.closeMenus();
        waitForText(list, "My points");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "My points"));
        waitForText(list, "Old");
        View row = AirspaceNotamMetarSteps.findText(list.getWindow().getDecorView(), "Old");
        // Climbs from the text view to the row view that is a direct child of the list, because
        // the swipe needs the whole row's bounds.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            row = (View) row.getParent();
        swipeLeft(row);
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "Old"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_Delete));
        RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        // The Old row leaving the list marks the end of the delete as the screen shows it.
        waitUntil(() -> AirspaceNotamMetarSteps.findText(list.getWindow().getDecorView(), "Old") == null);
        // while it works, the list says what it does
        boolean deleting = false;
        // Searches every dialog shown during the test, not only the current one, because the
        // progress dialog may already be closed.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            deleting |= d instanceof ProgressDlg && AirspaceNotamMetarSteps.findText(d.getWindow().getDecorView(), list.getString(R.string.dialogs_Deleting)) != null;
        assertTrue(deleting);
        waitForText(list, "Trips");
        // Reopens the database to check what was really deleted, not only what the list shows.
        assertTrue(db.open(fif, false));
        assertEquals(0, db.countFolderEntries("My points/Old", false));
        // A negative path id means that path no longer exists, so neither Old nor its nested Sub
        // is left.
        assertTrue(db.findPathId("My points/Old", false) < 0);
        assertTrue(db.findPathId("My points/Old/Sub", false) < 0);
        assertEquals(1, db.countFolderEntries("My points/Trips", false));
        db.close();
    }
}
