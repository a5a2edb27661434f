package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.tools.HttpHelper;

/** Steps of the route, briefing and backup job tests: the start of FIFActivity, menus, list rows, stored routes. */
public final class RouteTripSupport {

    static {
        // The startup's certificate probe is the app's own switch; no request leaves the test
        HttpHelper.removeTestSSL = true;
    }

    /** Starts the app as a user does: the disclaimer agreed, the startup run up to the trial check. */
    public static FIFActivity startApp() {
        // Leftovers of an earlier test in this JVM are cleared before the activity is built, so
        // its start finds none of them.
        freshProcess();
        FIFActivity.enableShowDisclaimerDlg = true;
        // Servers are pointed at loopback before setup, since the startup runs inside setup.
        FIFActivityTest.useLoopbackServers();
        FIFActivity activity = Robolectric.buildActivity(FIFActivity.class).setup().get();
        FIFActivityTest.agreeDisclaimer();
        // Runs only after the disclaimer is agreed: the startup goes on from there up to the trial
        // check.
        FIFActivityTest.runStartup(activity);
        return activity;
    }

    /**
     * A menu left open by an earlier test of this JVM is no menu of this start (a new process starts with none); nor
     * are its info dialog, whose timer would close it in this test and show the next message, and the messages queued
     * behind it. The animation clock of the main thread (a thread-local that keeps the time an earlier test's clock
     * ran up to) is set to this test's clock by a read outside a frame: else a scroll started in a frame waits for
     * this clock to catch up with it.
     */
    public static void freshProcess() {
        gps.ils.vor.glasscockpit.dialogs.ListDialog.markClosed();
        android.view.animation.AnimationUtils.currentAnimationTimeMillis();
        gps.ils.vor.glasscockpit.dialogs.InfoDialogManager.onDialogClosed();
        // The queue is cleared while its lock is held, so a thread that locks the same queue sees
        // it wholly before or wholly after the clear.
        synchronized (gps.ils.vor.glasscockpit.dialogs.InfoDialogManager.getQueue()) {
            gps.ils.vor.glasscockpit.dialogs.InfoDialogManager.getQueue().clear();
        }
        gps.ils.vor.glasscockpit.dialogs.InfoDialogManager.clearLastUsedObject();
        gps.ils.vor.glasscockpit.dialogs.InfoDialogManager.resetDialogOpened();
    }

    /** The last shown dialog of this class that is still showing. */
    public static <T extends Dialog> T shownDialog(Class<T> cls) {
        // Keeps the last match: the shadow lists dialogs in the order they were shown, so a later
        // match overwrites an earlier one. The result is null when no dialog of this class is
        // still showing.
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (cls.isInstance(d) && d.isShowing()) found = cls.cast(d);
        return found;
    }

    /** Clicks the item with this text in the menu dialog shown last. */
    public static void clickMenuItem(String text) {
        // the menu's rows are laid out once the looper runs
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Dialog menu = shownDialog(gps.ils.vor.glasscockpit.dialogs.ListDialog.class);
        assertNotNull("a menu is shown", menu);
        assertTrue("menu item " + text, ScreenTestSupport.clickText(menu.getWindow().getDecorView(), text));
        // Idled again so the click's posts (the dismiss, a started screen) have run before the
        // caller checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The intent of the screen openFromMainMenu started last, to hand its result back. */
    public static Intent lastStarted;

    /** Opens the main menu with its button and picks the item: the screen it starts is built with the app's intent. */
    public static <T extends Activity> T openFromMainMenu(FIFActivity activity, int titleRes, Class<T> cls) {
        activity.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(activity.getString(titleRes));
        // Taking the next started intent consumes it. A second call gives the one after it, or
        // null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a screen is started", started);
        lastStarted = started;
        // Built with the intent the app started, so the extras the menu item put in reach the
        // screen.
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Long-clicks the nearest long-clickable parent of the shown text view with this text; that parent must be enabled. */
    public static boolean longClickText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            // The walk starts at the text view itself, so a long-clickable text view takes the
            // long tap.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.isLongClickable()) {
                    assertTrue("\"" + text + "\" is disabled: a long tap does nothing", p.isEnabled());
                    return p.performLongClick();
                }
        }
        // Depth first: the first match in child order wins. A hidden view's subtree was skipped
        // above.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (longClickText(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    public static Waypoint waypoint(NavItem item) {
        Waypoint w = new Waypoint();
        w.navItem = item;
        w.source = 2;
        return w;
    }

    public static NavItem item(String name, int type, double lat, double lon) {
        NavItem it = new NavItem();
        it.name = name;
        it.icao = name;
        it.itemType = type;
        it.latitude = lat;
        it.longitude = lon;
        it.notes = name;
        return it;
    }

    /** Stores a route of these points in the folder, as the route editor saves one. */
    public static void storeRoute(NavDatabase db, String path, String name, NavItem... points) {
        ArrayList<Waypoint> wpts = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (NavItem p : points) {
            wpts.add(waypoint(p));
            // Names are joined by single spaces, e.g. points A, B, C give "A B C".
            names.append(names.length() == 0 ? "" : " ").append(p.name);
        }
        assertTrue(db.insertRoute(path, name, 4, "", "", names.toString(), null, 0, false, "", -1e6f) >= 0);
        // The waypoints are stored after the route row, under the same path and name.
        assertTrue(db.insertRouteWaypoints(path, name, wpts));
    }

    public static int countWaypoints(NavDatabase db, String path, String name) {
        android.database.Cursor c = db.queryRouteWaypoints(path, name);
        int n = c.getCount();
        // The cursor is closed before the count is returned, so no caller leaves it open.
        c.close();
        return n;
    }
}
