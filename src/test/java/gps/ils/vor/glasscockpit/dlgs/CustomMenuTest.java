/*
 * Checks CustomMenu's remembered choice and its item list. rememberLastChoice sets a tag, and
 * setLastChoice stores the index in default shared preferences under "CustomMenu." plus the tag. A
 * later menu with the same tag reads the index back as its selected item. The first test relies on
 * a single preferences store for its whole run. The second test checks that source items keep
 * their order, names and icons, with each id taken from its position.
 */
package gps.ils.vor.glasscockpit.dlgs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.tools.CustomMenuSourceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomMenuTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private CustomMenu menuOf(String... names) {
        CustomMenu menu = new CustomMenu(context);
        menu.setItems(names);
        return menu;
    }

    @Test
    public void theLastChoiceIsSavedPerTagAndReadBack() {
        CustomMenu first = menuOf("NM", "KM", "SM");
        // The tag has spaces around it, yet the later "units" reads the same key, so surrounding
        // spaces are dropped.
        first.rememberLastChoice(" units ");
        // Nothing is stored yet, so there is no selected item.
        assertNull(first.getSelectedItemsID());
        first.setLastChoice(2);

        CustomMenu again = menuOf("NM", "KM", "SM");
        again.rememberLastChoice("units");
        assertArrayEquals(new int[]{2}, again.getSelectedItemsID());
        // The index is stored as an int under "CustomMenu.units".
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("CustomMenu.units", -1));

        // Another tag has its own choice; without a tag nothing is stored.
        CustomMenu other = menuOf("NM", "KM", "SM");
        other.rememberLastChoice("speed");
        assertNull(other.getSelectedItemsID());
        CustomMenu untagged = menuOf("a", "b");
        untagged.setLastChoice(1);
        // Exactly one entry exists after all calls: reading the "speed" tag and the untagged
        // setLastChoice added nothing.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getAll().size());
    }

    @Test
    public void itemsKeepTheirOrderNamesAndIcons() {
        CustomMenuSourceItem vor = new CustomMenuSourceItem();
        vor.mName = "VOR";
        vor.mIconID = 7;
        CustomMenuSourceItem ndb = new CustomMenuSourceItem();
        ndb.mName = "NDB";
        CustomMenu menu = new CustomMenu(context);
        menu.setItems(new CustomMenuSourceItem[]{vor, ndb});

        assertEquals(2, menu.getItemNum());
        // Ids follow the position in the source array, starting at 0.
        assertEquals(0, menu.getItem(0).id);
        assertEquals("VOR", menu.getItem(0).title);
        assertEquals(7, menu.getItem(0).iconResId);
        assertEquals("NDB", menu.getItem(1).title);
        // ndb's icon was never set, and its menu item shows -1.
        assertEquals(-1, menu.getItem(1).iconResId);
    }
}
