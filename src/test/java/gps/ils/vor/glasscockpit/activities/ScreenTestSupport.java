package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import gps.ils.vor.glasscockpit.data.DataFolders;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the screen tests: data folders in a temp dir, waiting for loader threads, reading what a screen shows. */
public final class ScreenTestSupport {

    /** Points the app's data folders (navigation and weather databases) at a new temp folder. */
    public static Context useTempDataFolders() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        // The nanoTime suffix gives each call a new folder, so no databases of an earlier test are
        // reused.
        File root = new File(context.getCacheDir(), "screen" + System.nanoTime());
        // commit, not apply: the values are written before initDataFolders reads them.
        prefs.edit().putString(DataFolders.PATH_KEY, root.getPath()).putInt(DataFolders.PATH_TYPE_KEY, DataFolders.FIF_DEFAULT).commit();
        DataFolders.initDataFolders(context, prefs);
        return context;
    }

    /** Runs the main looper (posts of loader threads, layout) until the condition holds, at most 20 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Advances the looper clock by 50 ms, running the posts due by then, delayed ones too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            // A real sleep gives the loader threads time to run, since they do not move with the
            // paused looper clock.
            Thread.sleep(20);
        }
        // One last check after the deadline, failing with this message when the condition still
        // does not hold.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Waits until the activity shows this text; a failure tells what it shows. */
    public static void waitForText(Activity activity, String text) throws InterruptedException {
        try {
            waitUntil(() -> shownText(activity).contains(text));
        } catch (AssertionError e) {
            // The timeout is rethrown with what the screen shows at that moment.
            throw new AssertionError("\"" + text + "\" not shown in:\n" + shownText(activity));
        }
    }

    /** Texts of all shown TextViews (buttons and edits too) of the activity, one per line. */
    public static String shownText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** A button of the activity's title bar (R.id.leftButton / rightButton), checked to be shown with its parents, so a user can tap it. */
    public static View titleBarButton(Activity activity, int buttonId) {
        return titleBarButton(activity.findViewById(gps.ils.vor.glasscockpit.R.id.titleBar), buttonId);
    }

    /** A button of this title bar (of a dialog too), checked to be shown with its parents and laid out with a size. */
    public static View titleBarButton(View titleBar, int buttonId) {
        // Idled first so layout has run before visibility and sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        View button = titleBar.findViewById(buttonId);
        for (View p = button; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            assertTrue("title bar button shown", p.getVisibility() == View.VISIBLE);
        // A visible view with no size cannot take a tap, so a size is required too.
        assertTrue("title bar button has a size", button.getWidth() > 0 && button.getHeight() > 0);
        return button;
    }

    /** The name this title bar shows, checked to be shown with a width a user can read. */
    public static String titleBarName(View titleBar) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = titleBar.findViewById(gps.ils.vor.glasscockpit.R.id.title);
        assertTrue("title shown", title.getVisibility() == View.VISIBLE && title.getText().length() > 0);
        assertTrue("title has width, not " + title.getWidth() + " px", title.getWidth() > 0);
        return title.getText().toString();
    }

    /**
     * Clicks the nearest clickable parent of the shown text view with this text. That parent takes the tap: it must be
     * enabled, as a tap on a disabled view does nothing (a disabled text that is not clickable passes the tap on to it).
     */
    public static boolean clickText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.isClickable()) {
                    assertTrue("\"" + text + "\" is disabled: a tap does nothing", p.isEnabled());
                    // performClick is false when the parent has no click listener. The search then
                    // goes on with the siblings of this branch.
                    return p.performClick();
                }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
