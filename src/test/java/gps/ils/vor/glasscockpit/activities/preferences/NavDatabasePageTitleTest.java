/*
 * Opens the settings screen, scrolls its preference list until the navigation database row is
 * shown, taps that row and checks that the title bar changes from the root title to "Navigation
 * database". findList finds the list by walking the window's view tree, and the loop scrolls one
 * position at a time until the row's name appears.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;

/** Settings: the navigation database page, opened from the settings list, is titled by its name. */
@RunWith(RobolectricTestRunner.class)
public class NavDatabasePageTitleTest {

    /**
     * Depth-first search: returns v itself if it is a RecyclerView, otherwise the first match
     * found among its children in child order, or null when there is none below v.
     */
    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView)
            return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
                if (r != null)
                    return r;
            }
        return null;
    }

    @Test
    public void navigationDatabasePageHasItsTitle() throws Exception {
        EditPreferences prefs = Robolectric.buildActivity(EditPreferences.class,
                new Intent(RuntimeEnvironment.getApplication(), EditPreferences.class)).setup().get();
        String name = prefs.getString(R.string.prefs_r_navDatabase);
        ScreenTestSupport.waitForText(prefs, prefs.getString(R.string.prefs_t_generalSettings));
        // the list scrolls to the page's row, as a user's swipe would
        RecyclerView list = findList(prefs.getWindow().getDecorView());
        // The loop stops at the first position where the page's name is on screen, or after the
        // adapter's last item; if the name never appears, the click below fails its assertion.
        for (int i = 0; i < list.getAdapter().getItemCount() && !ScreenTestSupport.shownText(prefs).contains(name); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        TextView title = prefs.findViewById(R.id.titleBar).findViewById(R.id.title);
        String rootTitle = title.getText().toString();
        assertTrue(ScreenTestSupport.clickText(prefs.getWindow().getDecorView(), name));
        // The root title is read before the click so that this wait can notice the change, because
        // the page switch is not finished when the click returns.
        waitUntil(() -> !rootTitle.equals(title.getText().toString()));
        assertEquals("Navigation database", title.getText().toString());
    }
}
